/*
 * Finds the mediation SDK's ImpressionData for an instance by reflection, and tracks loaded
 * auction ids per placement and ad type. findImpressionData scans the fields of a given object
 * through collectFields and collectImpressionData. It descends into nested com.ironsource objects
 * and into values of ConcurrentHashMap fields, gathering ImpressionData with non-null revenue. It
 * then returns the first whose ad unit, instance name and instance id match. The static auctionIds
 * map, keyed "placementId_type", is filled by addAuctionId, queried by containsAuctionId and
 * emptied per key by clearAuctionIds.
 */
package com.ironsource.adapters.custom.adsyield;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.impressionData.ImpressionData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImpressionUtils {

    public static String cacheTag = "b";

    /**
     * dp to pix
     */
    public static int dpToPx(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * These type tags select the ad-unit scenario text in findImpressionData and form the suffix
     * of auctionIds keys.
     */
    public static final int REWARDED_VIDEO_TYPE = 1;
    public static final int INTERSTITIAL_TYPE = 2;
    public static final int BANNER_TYPE = 3;

    public static final boolean DEBUG = false;

    /**
     * 获取广告源的ImpressionData对象:
     * 通过instanceName、instanceId、adUnit匹配ImpressionData对象
     *
     * @param instanceName       广告源名称
     * @param instanceId         广告源ID
     * @param objForFindFilds    从其字段中查找ImpressionData的对象
     * @param adUnitTag          adUnit tag
     * @return ImpressionData
     */
    public static ImpressionData findImpressionData(String instanceName, String instanceId, Object objForFindFilds, int adUnitTag) {
        ArrayList<Object> impressionDataList = new ArrayList<>();
        // A depth of 4 scans the given object plus up to four nested levels of com.ironsource
        // objects below it.
        ImpressionUtils.collectImpressionData(objForFindFilds, impressionDataList, 4);

        if (impressionDataList.size() == 0) {
            return null;
        }

        for (Object dataObj: impressionDataList) {
            if (dataObj instanceof ImpressionData) {
                try {
                    ImpressionData impressionData = (ImpressionData) dataObj;

                    // Any tag other than 2 or 3 falls back to "rewarded_video".
                    String scenario = "rewarded_video";
                    if (adUnitTag == INTERSTITIAL_TYPE) {
                        scenario = "interstitial";
                    } else if (adUnitTag == BANNER_TYPE) {
                        scenario = "banner";
                    }

                    // 找出符合场景的且当前adUnit对应的instance能匹配上即可使用
                    if (impressionData.getAdUnit().contains(scenario)) {
                        if (TextUtils.equals(impressionData.getInstanceName(), instanceName)) {
                            if (TextUtils.equals(impressionData.getInstanceId(), instanceId)) {
                                return impressionData;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // With no match, null is returned and the rewarded-video caller loads normally without
        // floor reuse.
        return null;
    }

    /**
     * Recursively collect all fields of the specified class to ArrayList fields.
     */
    public static void collectFields(Class clazz, List<Field> fields) {
        try {
            if (clazz == null || clazz.getName().equals(Object.class.getName())) {
                return;
            }

            Field[] fieldArray = clazz.getDeclaredFields();
            if (fieldArray != null && fieldArray.length > 0) {
                fields.addAll(Arrays.asList(fieldArray));
            }

            Class superClazz = clazz.getSuperclass();
            collectFields(superClazz, fields);
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Recursively collect ImpressionData objects with non-null revenue found in the fields of
     * objForFindFilds, including ImpressionData fields of the values of ConcurrentHashMap fields.
     *
     * @param objForFindFilds    The object whose fields are traversed.
     * @param impressionDataList result manager of the recursion
     * @param searchDepth        the deepest layers of the recursion
     */
    public static void collectImpressionData(Object objForFindFilds, List<Object> impressionDataList, int searchDepth) {
        try {
            if (objForFindFilds == null || objForFindFilds.getClass().getName().equals(Object.class.getName())) {
                return;
            }

            List<Field> fieldList = new ArrayList<Field>();
            collectFields(objForFindFilds.getClass(), fieldList);

            for (Field field : fieldList) {
                // Private fields are made readable; an exception while reading one field inside
                // the inner try skips only that field.
                field.setAccessible(true);
                try {
                    Object objField = field.get(objForFindFilds);
                    // 直接获取impressiondata
                    if (objField instanceof ConcurrentHashMap) {
                        for (Map.Entry entry : ((ConcurrentHashMap<String, Object>) objField).entrySet()) {
                            Object record = entry.getValue();
                            if (record == null) {
                                continue;
                            }
                            try {
                                Class clazz = record.getClass();
                                // Only map values whose classes are under com.ironsource are
                                // inspected.
                                if (!clazz.getName().startsWith("com.ironsource")) {
                                    continue;
                                }

                                Field[] fieldsTum = clazz.getDeclaredFields();
                                if (fieldsTum != null && fieldsTum.length > 0) {
                                    for (Field f : fieldsTum) {
                                        try {
                                            f.setAccessible(true);
                                            // A field matches when its declaration text contains
                                            // "ImpressionData". The scan of a record stops at the
                                            // first match, even if that field's value is null or
                                            // has already been collected.
                                            if (f.toString().contains("ImpressionData")) {
                                                Object objTum = f.get(record);
                                                if (objTum instanceof ImpressionData && ((ImpressionData) objTum).getRevenue() != null
                                                        && !impressionDataList.contains(objTum)) {
                                                    impressionDataList.add(objTum);
                                                }
                                                break;
                                            }
                                        } catch(Throwable e) {

                                        }
                                    }
                                }
                            } catch (Throwable e) {

                            }
                        }
                    } else if (objField instanceof ImpressionData) {
                        if (((ImpressionData) objField).getRevenue() != null) {
                            impressionDataList.add(objField);
                            // The break ends the scan of this object's remaining fields, including
                            // recursion into them, once a direct ImpressionData field with revenue
                            // is found.
                            break;
                        }
                    }

                    // Recursion continues only into com.ironsource objects while depth remains; at
                    // depth 0 fields are still scanned but not descended into, so depth alone
                    // bounds cycles.
                    if (objField != null && searchDepth >= 1 && objField.getClass().getName().startsWith("com.ironsource")) {
                        collectImpressionData(objField, impressionDataList, searchDepth - 1);
                    }
                } catch (Throwable e) {

                }
            }
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Static and shared by every adapter instance in the process; keys are placementId + "_" +
     * type, so rewarded video on placement "p1" uses "p1_1".
     */
    public static final Map<String, Set<String>> auctionIds = new ConcurrentHashMap<>(3);

    /**
     * Drops the whole set for the key, not a single id.
     */
    public static void clearAuctionIds(String placementId, int adTag) {
        auctionIds.remove(placementId + "_" + adTag);
    }

    public static boolean containsAuctionId(String placementId, int adTag, String auction) {
        // A null or empty auction id never counts as recorded.
        if (TextUtils.isEmpty(auction)) { return false; }
        Set<String> ids = auctionIds.get(placementId + "_" + adTag);
        return ids != null && ids.contains(auction);
    }

    public static void addAuctionId(String placementId, int adTag, String auction) {
        Set<String> ids = auctionIds.get(placementId + "_" + adTag);
        if (ids == null) {
            // Each key's set is created on its first add and wrapped with
            // Collections.synchronizedSet.
            ids = Collections.synchronizedSet(new HashSet<String>(2));
            auctionIds.put(placementId + "_" + adTag, ids);
        }
        ids.add(auction);
    }
}
