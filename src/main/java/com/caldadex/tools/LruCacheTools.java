/*
 * Keeps four home-page lists in one static, process-wide LruCache under fixed string keys. The
 * cache is created lazily: each cache method calls init, and each getter calls it when the cache
 * is missing but still returns null for that call. Cache methods store a list only when the
 * matching getter returns null, so an existing entry must be removed before it can be replaced.
 */
package com.caldadex.tools;

import android.util.Log;
import android.util.LruCache;

import com.caldadex.tools.infos.BannerInfo;
import com.caldadex.tools.infos.DistrictsInfo;
import com.caldadex.tools.infos.GuideInfo;

import java.util.List;

public class LruCacheTools {
    private static LruCache<String, Object> lruCache;
    private static String HOME_TWO = "home_two";
    private static String HOME_PAGE_BANNER = "home_page_banner";
    private static String HOME_PAGE_LOCAL = "home_page_local";
    private static String HOME_PAGE_HOSTCITY = "home_page_hostcity";

    /**
     * 初始化LruCache
     */
    public static boolean init() {
        if (lruCache == null) {
            // The limit is one eighth of the heap's current free bytes, so 8,388,608 free bytes
            // give a limit of 1,048,576.
            int memorySize = (int) Runtime.getRuntime().freeMemory();
            // If no free memory is reported, no cache is made and the cache methods skip their
            // put.
            if (memorySize == 0) {
                Log.w("hurry", "内存为0");
                return false;
            }
            int cacheSize = memorySize / 8;
            Log.w("hurry", "memorySize=" + memorySize + "   cacheSize=" + cacheSize);
            lruCache = new LruCache<String, Object>(cacheSize) {
                @Override
                protected int sizeOf(String key, Object value) {
                    return super.sizeOf(key, value);
                }
            };
        }
        return true;
    }

    /**
     * 缓存首页数据，已有缓存时不覆盖
     */
    public static void cacheHomeTwoData(List<BannerInfo> list) {
        if (getHomeTwoData() == null) {
            if (init()) {
                lruCache.put(HOME_TWO, list);
            }
        }
    }

    public static List<BannerInfo> getHomeTwoData() {
        List<BannerInfo> data = null;
        if (lruCache != null) {
            // Unchecked cast: whatever was stored under this key is returned as a list of this
            // element type.
            data = (List<BannerInfo>) lruCache.get(HOME_TWO);
        } else {
            init();
        }
        return data;
    }


    public static void cacheHomeBannerData(List<BannerInfo> list) {
        if (getHomeBannerData() == null) {
            if (init()) {
                lruCache.put(HOME_PAGE_BANNER, list);
            }
        }
    }

    public static List<BannerInfo> getHomeBannerData() {
        List<BannerInfo> data = null;
        if (lruCache != null) {
            data = (List<BannerInfo>) lruCache.get(HOME_PAGE_BANNER);
        } else {
            init();
        }
        return data;
    }

    public static void cacheHomeLocalData(List<GuideInfo> list) {
        if (getHomeLocalData() == null) {
            if (init()) {
                lruCache.put(HOME_PAGE_LOCAL, list);
            }
        }
    }

    public static List<GuideInfo> getHomeLocalData() {
        List<GuideInfo> data = null;
        if (lruCache != null) {
            data = (List<GuideInfo>) lruCache.get(HOME_PAGE_LOCAL);
        } else {
            init();
        }
        return data;
    }

    public static void cacheHomeHostcityData(List<DistrictsInfo> list) {
        if (getHomeHostcityData() == null) {
            if (init()) {
                lruCache.put(HOME_PAGE_HOSTCITY, list);
            }
        }
    }

    public static List<DistrictsInfo> getHomeHostcityData() {
        List<DistrictsInfo> data = null;
        if (lruCache != null) {
            data = (List<DistrictsInfo>) lruCache.get(HOME_PAGE_HOSTCITY);
        } else {
            init();
        }
        return data;
    }

    /**
     * 清空缓存
     */
    public static void cleanCache() {
        // Empties every entry but keeps the cache object, so later puts reuse it.
        if (lruCache != null) {
            lruCache.evictAll();
        }

    }

    /**
     * 清空缓存
     */
    public static void cleanCache2() {
        // Removes the four home-page keys one by one instead of calling evictAll; with no cache
        // there is nothing to clear.
        if (lruCache == null) {
            return;
        }
        lruCache.remove(HOME_TWO);
        lruCache.remove(HOME_PAGE_BANNER);
        lruCache.remove(HOME_PAGE_LOCAL);
        lruCache.remove(HOME_PAGE_HOSTCITY);
    }
}
