/*
 * Reads the signing block of a ZIP file and returns that block's entries. a(FileChannel) searches
 * backward for the end-of-central-directory record, follows it to the central directory offset,
 * and reads the block stored just before that offset. a(ByteBuffer) splits the block into
 * id-to-value slices in file order. a(String) chains these two steps on a file path and turns each
 * value into a String. Any failure along that chain leaves only the entries gathered so far. Apart
 * from this, a() and b() report whether a given class can be loaded.
 */
package ms.bd.o.Pgl;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class pbly {
    /**
     * Immutable pair; a(FileChannel) uses it to return the block buffer together with its file
     * offset.
     */
    static final class pgla<A, B> {
        private final A a;
        private final B b;

        private pgla(A a, B b) {
            this.a = a;
            this.b = b;
        }

        public static <A, B> pgla<A, B> a(A a, B b) {
            return new pgla<>(a, b);
        }

        public A a() {
            return this.a;
        }

        /**
         * Two pairs are equal only when both components match, with null equal only to null.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || pgla.class != obj.getClass()) {
                return false;
            }
            pgla pgla = (pgla) obj;
            A a = this.a;
            if (a == null) {
                if (pgla.a != null) {
                    return false;
                }
            } else if (!a.equals(pgla.a)) {
                return false;
            }
            B b = this.b;
            Object otherB = pgla.b;
            return b == null ? otherB == null : b.equals(otherB);
        }

        @Override
        public int hashCode() {
            A a = this.a;
            int i = 0;
            // Computes (31 + hash(a)) * 31 + hash(b), taking null as 0. For example, a with hash 1
            // and b null gives (1 + 31) * 31 = 992.
            int hashCode = ((a == null ? 0 : a.hashCode()) + 31) * 31;
            B b = this.b;
            if (b != null) {
                i = b.hashCode();
            }
            return hashCode + i;
        }
    }

    /**
     * Checked exception thrown when the ZIP layout or the block structure is malformed.
     */
    public static class pblb extends Exception {
        public pblb(String str) {
            super(str);
        }
    }

    /**
     * Returns true only if every named class loads, and stops at the first one that fails. An
     * empty argument list returns true, since z starts as true.
     */
    private static boolean a(String... strArr) {
        boolean z = true;
        for (String str : strArr) {
            try {
                Class.forName(str);
                z = true;
            } catch (Throwable unused) {
                z = false;
            }
            if (!z) {
                return false;
            }
        }
        return z;
    }

    // Locates the signing block that precedes the ZIP central directory and returns it with its file offset.
    public static pgla<ByteBuffer, Long> a(FileChannel fileChannel) throws IOException, pblb {
        // Files shorter than 22 bytes, the smallest end-of-central-directory record, skip the loop
        // and reach the IOException at the end.
        long size = fileChannel.size();
        if (size >= 22) {
            long maxEocdOffset = size - 22;
            // The record can be followed by a comment of at most 65535 bytes, so the search walks
            // back at most that far from the last possible record start.
            long maxCommentLength = Math.min(maxEocdOffset, 65535);
            int commentLength = 0;
            while (true) {
                if (commentLength > maxCommentLength) {
                    throw new IOException((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
                }
                long eocdOffset = maxEocdOffset - commentLength;
                ByteBuffer signatureBuffer = ByteBuffer.allocate(4);
                fileChannel.position(eocdOffset);
                fileChannel.read(signatureBuffer);
                signatureBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // end of central directory record signature
                if (signatureBuffer.getInt(0) == 101010256) {
                    ByteBuffer commentLengthBuffer = ByteBuffer.allocate(2);
                    fileChannel.position(20 + eocdOffset);
                    fileChannel.read(commentLengthBuffer);
                    commentLengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    short s = commentLengthBuffer.getShort(0);
                    // A signature match counts only when the record's own comment-length field
                    // equals the distance from the file end. This rejects signature bytes that
                    // happen to appear inside a comment.
                    if (s == commentLength) {
                        ByteBuffer centralDirBuffer = ByteBuffer.allocate(4);
                        centralDirBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        // The central directory offset field sits 16 bytes into the record, which
                        // is size - comment - 6. For example, size 1000 with no comment reads it
                        // at byte 994.
                        fileChannel.position((fileChannel.size() - ((long) s)) - 6);
                        fileChannel.read(centralDirBuffer);
                        long centralDirOffset = (long) centralDirBuffer.getInt(0);
                        if (centralDirOffset < 32) {
                            throw new pblb((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
                        }
                        // The 24-byte footer directly before the central directory holds an 8-byte
                        // block size and then the 16-byte magic.
                        fileChannel.position(centralDirOffset - 24);
                        ByteBuffer footer = ByteBuffer.allocate(24);
                        fileChannel.read(footer);
                        footer.order(ByteOrder.LITTLE_ENDIAN);
                        // footer magic "APK Sig Block 42"
                        if (footer.getLong(8) == 2334950737559900225L && footer.getLong(16) == 3617552046287187010L) {
                            long blockSize = footer.getLong(0);
                            // The size has to cover at least the footer and must fit an int buffer
                            // once the 8-byte leading size field is added.
                            if (blockSize >= ((long) footer.capacity()) && blockSize <= 2147483639) {
                                // The size field does not count itself. For example, a central
                                // directory at 5000 with a block size of 100 reads 108 bytes
                                // starting at 4892.
                                int totalSize = (int) (8 + blockSize);
                                long blockOffset = centralDirOffset - ((long) totalSize);
                                if (blockOffset >= 0) {
                                    fileChannel.position(blockOffset);
                                    ByteBuffer block = ByteBuffer.allocate(totalSize);
                                    fileChannel.read(block);
                                    block.order(ByteOrder.LITTLE_ENDIAN);
                                    // The block begins with a copy of its size, and the two copies
                                    // must agree.
                                    if (block.getLong(0) == blockSize) {
                                        return pgla.a(block, Long.valueOf(blockOffset));
                                    }
                                }
                            }
                        }
                        // Reached when the record is found but the footer, sizes or leading copy
                        // do not check out; there is no further search.
                        return null;
                    }
                }
                commentLength++;
            }
        }
        throw new IOException((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
    }

    // Splits the signing block into its id-value pairs, keeping their order.
    public static Map<Integer, ByteBuffer> a(ByteBuffer byteBuffer) throws pblb {
        // The block must be in little-endian order, as a(FileChannel) sets it.
        if (byteBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
            byteBuffer.capacity();
            // Removes the trailing 24-byte footer. With the leading 8-byte size also skipped, a
            // 108-byte block leaves bytes 8 to 84, 76 bytes, for the pairs.
            int capacity = byteBuffer.capacity() - 24;
            if (capacity < 8) {
                throw new IllegalArgumentException((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
            } else if (capacity > byteBuffer.capacity()) {
                throw new IllegalArgumentException((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
            } else {
                int limit = byteBuffer.limit();
                int position = byteBuffer.position();
                ByteBuffer pairs;
                try {
                    byteBuffer.position(0);
                    byteBuffer.limit(capacity);
                    byteBuffer.position(8);
                    pairs = byteBuffer.slice();
                    pairs.order(byteBuffer.order());
                } finally {
                    // Restores the caller's limit and position even if slicing throws; position is
                    // reset to 0 first so that setting the old limit cannot fail against a larger
                    // position.
                    byteBuffer.position(0);
                    byteBuffer.limit(limit);
                    byteBuffer.position(position);
                }
                // Keeps entries in file order. A repeated id replaces the earlier value but keeps
                // its first position.
                Map<Integer, ByteBuffer> hashMap = new LinkedHashMap<>();
                while (pairs.hasRemaining()) {
                    if (pairs.remaining() >= 8) {
                        long j = pairs.getLong();
                        // Each pair starts with an 8-byte length that covers the 4-byte id plus
                        // the value, so it must be at least 4 and fit an int.
                        if (j < 4 || j > 2147483647L) {
                            throw new pblb((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
                        }
                        int pairLength = (int) j;
                        // Computed before the id is read, so the next pair is found from the
                        // length alone.
                        int nextPosition = pairs.position() + pairLength;
                        if (pairLength <= pairs.remaining()) {
                            Integer id = Integer.valueOf(pairs.getInt());
                            int valueLength = pairLength - 4;
                            if (valueLength < 0) {
                                throw new IllegalArgumentException((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
                            }
                            int pairsLimit = pairs.limit();
                            int valueStart = pairs.position();
                            int valueEnd = valueStart + valueLength;
                            if (valueEnd < valueStart || valueEnd > pairsLimit) {
                                throw new BufferUnderflowException();
                            }
                            // The value is sliced from the same backing array, so it is a view
                            // over the block and not a copy.
                            pairs.limit(valueEnd);
                            ByteBuffer value;
                            try {
                                value = pairs.slice();
                                value.order(pairs.order());
                                pairs.position(valueEnd);
                            } finally {
                                // Restores the limit so the following pairs stay readable even if
                                // slicing fails.
                                pairs.limit(pairsLimit);
                            }
                            hashMap.put(id, value);
                            pairs.position(nextPosition);
                        } else {
                            throw new pblb((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
                        }
                    } else {
                        throw new pblb((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
                    }
                }
                return hashMap;
            }
        } else {
            throw new IllegalArgumentException((String) pblk.a(16777217, 0, 0L, "", new byte[0]));
        }
    }

    // Reads the signing block of the given file and returns its values as strings, skipping id 1896449818.
    public static Map<Integer, String> a(String str) {
        // Returns null for a null or empty path but an empty map for any other failure.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        HashMap<Integer, String> hashMap = new HashMap<>();
        RandomAccessFile file = null;
        try {
            // The open mode comes from pblk.a like the other strings here.
            file = new RandomAccessFile(str, (String) pblk.a(16777217, 0, 0L, "", new byte[0]));
            // If no block is found, a(FileChannel) returns null, and the resulting exception falls
            // to the outer catch, so the map comes back empty.
            Map<Integer, ByteBuffer> blocks = a((ByteBuffer) a(file.getChannel()).a());
            for (Map.Entry<Integer, ByteBuffer> entry : ((LinkedHashMap<Integer, ByteBuffer>) blocks).entrySet()) {
                // Skips null entries, null keys and id 1896449818.
                if (!(entry == null || entry.getKey() == null || entry.getKey().intValue() == 1896449818)) {
                    try {
                        ByteBuffer byteBuffer = entry.getValue();
                        byte[] array = byteBuffer.array();
                        int arrayOffset = byteBuffer.arrayOffset();
                        // Copies from the slice's position to its limit within the shared backing
                        // array, so only this value's bytes go into the string.
                        byte[] copyOfRange = Arrays.copyOfRange(array, byteBuffer.position() + arrayOffset, arrayOffset + byteBuffer.limit());
                        // Decodes with the platform default charset. A failure on one entry is
                        // swallowed, so the remaining entries are still added.
                        hashMap.put(entry.getKey(), new String(copyOfRange));
                    } catch (Throwable unused) {
                    }
                }
            }
        } catch (Throwable unused) {
        } finally {
            // Closes the file on every path, and ignores close errors so that the collected map is
            // still returned.
            if (file != null) {
                try {
                    file.close();
                } catch (Throwable unused) {
                }
            }
        }
        return hashMap;
    }

    /**
     * Reports whether the single class named by the pblk.a string loads.
     */
    public static boolean a() {
        return a(new String[]{(String) pblk.a(16777217, 0, 0L, "", new byte[0])});
    }

    /**
     * Same check as a(), for the class name that pblk.a returns for the same arguments.
     */
    public static boolean b() {
        return a(new String[]{(String) pblk.a(16777217, 0, 0L, "", new byte[0])});
    }
}
