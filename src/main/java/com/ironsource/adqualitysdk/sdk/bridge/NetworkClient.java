package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lightweight synchronous HTTP client
 * built on top of {@link HttpURLConnection}.
 *
 * <p>This class provides a minimal abstraction for JSON-based
 * requests. It handles:</p>
 *
 * <ul>
 *     <li>HTTP header configuration</li>
 *     <li>Optional GZIP compression for large payloads</li>
 *     <li>Payload enrichment (hash embedding)</li>
 *     <li>Stream management</li>
 *     <li>Response parsing</li>
 * </ul>
 *
 * <p>This client is synchronous.
 * Execution context (e.g., background thread) must be handled
 * by the caller.</p>
 *
 * <p>This class is final and not intended for extension.</p>
 */
public final class NetworkClient {

    /**
     * Sends a JSON body over HTTP and reads the response.
     *
     * <p>If the payload exceeds 256 characters,
     * it will be GZIP compressed automatically.</p>
     *
     * <p>If an exception occurs during the request,
     * it is logged and {@code null} is returned.</p>
     *
     * @param json       JSON payload to send
     * @param url        Target URL
     * @return {@link HttpResponse} instance or {@code null} if failed
     */
    public static HttpResponse postJson(JSONObject json, String url) {
        try {
            HttpURLConnection urlConnection = openPostConnection(url);
            byte[] data = buildBody(urlConnection, json);

            long start = Clock.now();

            writeBody(urlConnection, data);

            String body = readResponse(urlConnection);
            int status = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            if (body == null && status < 400) {
                throw new IOException("response body not read, status " + status);
            }

            if (status >= 400) {
                urlConnection.disconnect();
            }

            return new HttpResponse(body, status, message, Clock.now() - start);
        } catch (Throwable t) {
            Logger.error(
                    decodeString("", View.combineMeasuredStates(0, 0) + 43159).intern(),
                    decrypt(new int[]{}, View.resolveSize(0, 0) + 28).intern() + t.getLocalizedMessage(),
                    t
            );
            return null;
        }
    }

    /**
     * Performs an HTTP request without a body and reads the response.
     *
     * @param url        Target URL
     * @return {@link HttpResponse} instance or {@code null} if failed
     */
    public static HttpResponse get(String url) {
        try {
            HttpURLConnection urlConnection = openGetConnection(url);

            long start = Clock.now();

            String body = readResponse(urlConnection);
            int status = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            if (body == null && status < 400) {
                throw new IOException("response body not read, status " + status);
            }

            if (status >= 400) {
                urlConnection.disconnect();
            }

            return new HttpResponse(body, status, message, Clock.now() - start);
        } catch (Throwable t) {
            Logger.error(
                    decodeString("", Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 43158).intern(),
                    decrypt(new int[]{}, 26 - TextUtils.lastIndexOf("", '0', 0, 0)).intern() + t.getLocalizedMessage(),
                    t
            );
            return null;
        }
    }

    /**
     * Writes the request payload to the output stream and connects.
     */
    private static void writeBody(HttpURLConnection urlConnection, byte[] data)
            throws IOException {
        urlConnection.connect();

        final OutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        try {
            wr.write(data);
            wr.flush();
        } finally {
            closeQuietly(wr);
        }
    }

    /**
     * Builds the final request body.
     *
     * <ul>
     *     <li>Appends embedded hash to JSON</li>
     *     <li>Applies GZIP compression if payload size &gt; 256 chars</li>
     *     <li>Sets a request header if compressed</li>
     * </ul>
     */
    private static byte[] buildBody(HttpURLConnection urlConnection, JSONObject json)
            throws JSONException, UnsupportedEncodingException {
        String content = buildPayload(json);
        byte[] data = content.getBytes(decodeString("", (ViewConfiguration.getEdgeSlop() >> 16) + 38113).intern());

        if (needsCompression(content)) {
            urlConnection.setRequestProperty(decodeString("", (ViewConfiguration.getKeyRepeatDelay() >> 16) + 2437).intern(), decodeString("", Color.rgb(0, 0, 0) + 16788515).intern());
            data = gzip(data);
        }

        return data;
    }

    /**
     * Creates and configures a connection for sending a body.
     */
    private static HttpURLConnection openPostConnection(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

        urlConnection.setRequestMethod(decrypt(new int[]{}, 4 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern());
        urlConnection.setRequestProperty(decodeString("", 24469 - TextUtils.getTrimmedLength("")).intern(), decodeString("", 59509 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern());

        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setConnectTimeout(60000);
        urlConnection.setReadTimeout(60000);
        return urlConnection;
    }

    /**
     * Creates a connection and sets its request method and timeouts.
     */
    private static HttpURLConnection openGetConnection(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestMethod(decrypt(new int[]{954589238, 146980943}, 2 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))).intern());
        urlConnection.setConnectTimeout(60000);
        urlConnection.setReadTimeout(60000);

        return urlConnection;
    }

    /**
     * Reads and returns the full response body.
     */
    private static String readResponse(HttpURLConnection urlConnection) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            final StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (buffer.length() > 0) {
                    buffer.append('\r');
                }
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Throwable tr) {
            Logger.error(
                    decodeString("", android.os.Process.getGidForName("") + 43160).intern(),
                    decrypt(new int[]{}, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 22).intern(),
                    tr
            );
            return null;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(bufferedReader);
        }
    }

    /**
     * Safely closes a {@link Closeable} resource.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Determines whether compression should be applied.
     * Current rule: payload length greater than 256 characters.
     */
    private static boolean needsCompression(String content) {
        return content.length() > 256;
    }

    /**
     * Compresses a byte array using GZIP.
     *
     * @param input Raw input bytes
     * @return GZIP-compressed output bytes
     */
    private static byte[] gzip(byte[] input) {
        GZIPOutputStream gzipOut = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzipOut = new GZIPOutputStream(baos);
            gzipOut.write(input);
            gzipOut.flush();
            gzipOut.close();
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Converts the JSON body to a String and inserts a hash of it
     * before the closing brace.
     */
    private static String buildPayload(JSONObject json) {
        String jsonString = json.toString();
        String hash = Hasher.hash(jsonString);

        String updated = jsonString.substring(0, jsonString.lastIndexOf('}'))
                + decrypt(new int[]{}, (ViewConfiguration.getKeyRepeatDelay() >> 16) + 7).intern()
                + hash
                + decodeString("", 45281 - AndroidCharacter.getMirror('0')).intern();

        return updated;
    }

    /**
     * Returns response body from HttpResponse.
     */
    public static String getBody(HttpResponse response) {
        if (response != null) {
            return response.body();
        }
        return null;
    }

    private static String decodeString(String input, int method) {
        char[] inputChars = input == null ? null : input.toCharArray();

        synchronized (StringDecoder.lock) {
            StringDecoder.mask = method;

            char[] outputChars = new char[inputChars.length];

            StringDecoder.index = 0;
            while (StringDecoder.index < inputChars.length) {
                outputChars[StringDecoder.index] = (char) (inputChars[StringDecoder.index] ^ StringDecoder.index * StringDecoder.mask ^ seed);
                StringDecoder.index++;
            }

            return new String(outputChars);
        }
    }

    private static String decrypt(int[] src, int dstlen)

    {
        synchronized (BlockCipher.lock) {
            int CHUNK_SIZE = 2;
            char[] byBlock = new char[CHUNK_SIZE * 2];
            char[] dst = new char[src.length << 1];
            int[] session = roundKeys.clone();
            for (BlockCipher.index = 0; BlockCipher.index < src.length; BlockCipher.index += CHUNK_SIZE) {
                byBlock[0] = (char) (src[BlockCipher.index] >> 16);
                byBlock[1] = (char) src[BlockCipher.index];
                byBlock[2] = (char) (src[BlockCipher.index + 1] >> 16);
                byBlock[3] = (char) src[BlockCipher.index + 1];

                BlockCipher.left = (byBlock[0] << 16) + byBlock[1];
                BlockCipher.right = (byBlock[2] << 16) + byBlock[3];

                BlockCipher.setup(session);
                for (int round = 0; round < 16; round++) {
                    BlockCipher.left ^= session[round];
                    BlockCipher.right = BlockCipher.mix(BlockCipher.left) ^ BlockCipher.right;

                    int temp = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = temp;
                }
                int last = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = last;

                BlockCipher.right ^= session[16];
                BlockCipher.left ^= session[17];

                byBlock[0] = (char) (BlockCipher.left >>> 16);
                byBlock[1] = (char) BlockCipher.left;
                byBlock[2] = (char) (BlockCipher.right >>> 16);
                byBlock[3] = (char) BlockCipher.right;

                BlockCipher.setup(session);

                dst[BlockCipher.index << 1] = byBlock[0];
                dst[(BlockCipher.index << 1) + 1] = byBlock[1];
                dst[(BlockCipher.index << 1) + 2] = byBlock[2];
                dst[(BlockCipher.index << 1) + 3] = byBlock[3];
            }

            return new String(dst, 0, dstlen);
        }
    }

    private static int[] roundKeys = {};

    private static long seed = -1289241910170297131L;

}
