/*
 * Maps expression animation sources to two-int arrays and to mood words, and picks idle animations
 * at random. Each SOURCE_ constant is a folder and file-name pattern that ends in the %d of
 * SUFFIX. A static block fills mActionResourceMap with one int[] per pattern, and mMoodMap with
 * mood words that point to patterns. getNormalFrameAnim uses the idle interval to weight a random
 * choice, then returns it through getFrameAnim as a one-entry map keyed by the pattern.
 * getResourcesId resolves a mipmap name to its resource id.
 */
package com.galveno.huazai.utils;

import com.altemex.sdk.service.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 表情工具类
 */
public class ExpressionUtils {
    /**
     * Keyed by the SOURCE_ pattern strings; getActionResourceMap hands out this same map, so
     * changes made by a caller are seen everywhere.
     */
    private static Map<String, int[]> mActionResourceMap = new HashMap<>();
    private static Map<String, String> mMoodMap = new HashMap<>();
    /**
     * Meant for String.format: for example SOURCE_NORMAL with 3 yields normal/normal_3.png.
     */
    public static final String SUFFIX = "%d.png";
    public static final String SOURCE_NORMAL = "normal/normal_" + SUFFIX;
    public static final String SOURCE_LEFT = "left/left_" + SUFFIX;
    public static final String SOURCE_DOWN = "down/down_" + SUFFIX;
    public static final String SOURCE_RIGHT = "right/right_" + SUFFIX;
    public static final String SOURCE_UP = "up/up_" + SUFFIX;
    public static final String SOURCE_LEFT_DOWN = "leftdown/leftdown_" + SUFFIX;
    public static final String SOURCE_LEFT_UP = "leftup/leftup_" + SUFFIX;
    public static final String SOURCE_RIGHT_DOWN = "rightdown/rightdown_" + SUFFIX;
    public static final String SOURCE_RIGHT_UP = "rightup/rightup_" + SUFFIX;
    public static final String SOURCE_NICTATION = "nictation/nictation_" + SUFFIX;
    public static final String SOURCE_BORED = "bored/bored_" + SUFFIX;
    public static final String SOURCE_SAD = "sad/sad_" + SUFFIX;
    public static final String SOURCE_SLEEPY = "sleepy/sleepy_" + SUFFIX;
    public static final String SOURCE_ANGER = "anger/anger_" + SUFFIX;
    public static final String SOURCE_LOVELY = "lovely/lovely_" + SUFFIX;
    public static final String SOURCE_HAPPY = "happy/happy_" + SUFFIX;
    public static final String SOURCE_LISTEN = "listen/listen_blink_" + SUFFIX;
    public static final String SOURCE_ADORABLE = "adorable/middle_" + SUFFIX;
    public static final String SOURCE_DISAPPOINTMENT = "disappointment/disappointment_" + SUFFIX;
    public static final String SOURCE_MISS = "miss/miss_" + SUFFIX;
    public static final String SOURCE_LOVE = "love/love_" + SUFFIX;
    public static final String SOURCE_HATE = "hate/hate_" + SUFFIX;
    public static final String SOURCE_HALO = "halo/hale_" + SUFFIX;
    public static final String SOURCE_STARE = "stare/stare_" + SUFFIX;
    public static final String SOURCE_MUSIC = "music/music_play_" + SUFFIX;
    public static final String SOURCE_LISTEN_WAVE = "listen_wave/wave_" + SUFFIX;
    /**
     * A 3x3 grid: rows run top to bottom and columns left to right, matching the direction names,
     * and SOURCE_ADORABLE sits in the centre.
     */
    public static final String[][] SOURCE_AROUND = new String[][]{{SOURCE_LEFT_UP, SOURCE_UP, SOURCE_RIGHT_UP},
            {SOURCE_LEFT, SOURCE_ADORABLE, SOURCE_RIGHT},
            {SOURCE_LEFT_DOWN, SOURCE_DOWN, SOURCE_RIGHT_DOWN}};

    /**
     * 获取心情的map
     */
    public static Map<String, String> getMoodMap() {
        // Returns the live map, not a copy.
        return mMoodMap;
    }

    private ExpressionUtils() {
    }

    /**
     * 获取资源
     */
    public static Map<String, int[]> getActionResourceMap() {
        return mActionResourceMap;
    }

    /**
     * 获取普通状态下的帧动画
     */
    public static Map<String, int[]> getNormalFrameAnim(long interval) {
        // nextInt(5) gives 0 to 4 with equal weight. Up to 300: 0 or 1 gives normal, 2 or 3 gives
        // nictation, and 4 gives a random diagonal, so the odds are 2/5, 2/5 and 1/5.
        if (interval <= 300) {
            Random random = new Random();
            int state = random.nextInt(5);
            if (state < 2) {
                return getFrameAnim(SOURCE_NORMAL);
            } else if (state >= 4) {
                //获取四个斜向的随机位置
                return getAroundFrame();
            } else {
                return getFrameAnim(SOURCE_NICTATION);
            }
        } else if (interval > 300 && interval < 600) {
            Random random = new Random();
            int state = random.nextInt(5);
            if (state < 1) {
                return getFrameAnim(SOURCE_NORMAL);
            } else if (state >= 4) {
                //获取四个斜向的随机位置
                return getAroundFrame();
            } else {
                if (state == 1) {
                    return getFrameAnim(SOURCE_BORED);
                } else {
                    return getFrameAnim(SOURCE_NICTATION);
                }
            }
        } else {
            // From 600 up, value 4 gives sleepy in place of a diagonal; 0 to 3 follow the same
            // split as the middle range.
            Random random = new Random();
            int state = random.nextInt(5);
            if (state < 1) {
                return getFrameAnim(SOURCE_NORMAL);
            } else if (state >= 4) {
                return getFrameAnim(SOURCE_SLEEPY);
            } else {
                if (state == 1) {
                    return getFrameAnim(SOURCE_BORED);
                } else {
                    return getFrameAnim(SOURCE_NICTATION);
                }
            }
        }
    }

    /**
     * 获取帧动画
     */
    public static Map<String, int[]> getFrameAnim(String source) {
        // An unknown or null source falls back to the SOURCE_NORMAL entry, and the key changes
        // with it. Callers should read the key from the returned map: getFrameAnim("x") gives a
        // map keyed by SOURCE_NORMAL, not by "x".
        Map<String, int[]> map = new HashMap<>();
        int[] anim;
        if (mActionResourceMap.containsKey(source)) {
            anim = mActionResourceMap.get(source);
            map.put(source, anim);
        } else {
            anim = mActionResourceMap.get(SOURCE_NORMAL);
            map.put(SOURCE_NORMAL, anim);
        }
        return map;
    }

    /**
     * 获取四个斜向（左下、左上、右下、右上）的帧动画
     */
    private static Map<String, int[]> getAroundFrame() {
        // nextInt(4) yields only 0 to 3 and each case replaces the map, so every diagonal has a
        // 1/4 chance and this first value is only a default.
        Map<String, int[]> map = getFrameAnim(SOURCE_NORMAL);
        Random random = new Random();
        int r = random.nextInt(4);
        switch (r) {
            case 0:
                map = getFrameAnim(SOURCE_LEFT_DOWN);
                break;
            case 1:
                map = getFrameAnim(SOURCE_LEFT_UP);
                break;
            case 2:
                map = getFrameAnim(SOURCE_RIGHT_DOWN);
                break;
            case 3:
                map = getFrameAnim(SOURCE_RIGHT_UP);
                break;
        }
        return map;
    }

    /**
     * 获取资源
     */
    public static int getResourcesId(String name) {
        // Builds a fully qualified package:mipmap/name string, so the type and package arguments
        // are null; getIdentifier returns 0 when no such resource exists.
        return ContextUtils.getContext().getResources().getIdentifier(ContextUtils.getContext().getPackageName()
                + ":mipmap/" + name, null, null);
    }

    static {
        // Runs once when the class loads, before any static method here can read either map. Every
        // SOURCE_ constant gets an entry, so getFrameAnim falls back only for strings outside
        // these constants.
        mActionResourceMap.put(SOURCE_NORMAL, new int[]{
                0, 3000
        });
        mActionResourceMap.put(SOURCE_LEFT, new int[]{
                46, 25
        });
        mActionResourceMap.put(SOURCE_DOWN, new int[]{
                48, 25
        });
        mActionResourceMap.put(SOURCE_RIGHT, new int[]{
                46, 25
        });
        mActionResourceMap.put(SOURCE_UP, new int[]{
                46, 25
        });
        mActionResourceMap.put(SOURCE_LEFT_DOWN, new int[]{
                46, 25
        });
        mActionResourceMap.put(SOURCE_LEFT_UP, new int[]{
                50, 25
        });
        mActionResourceMap.put(SOURCE_RIGHT_DOWN, new int[]{
                46, 25
        });
        mActionResourceMap.put(SOURCE_RIGHT_UP, new int[]{
                46, 25
        });
        mActionResourceMap.put(SOURCE_NICTATION, new int[]{
                8, 25
        });
        mActionResourceMap.put(SOURCE_BORED, new int[]{
                44, 25
        });
        mActionResourceMap.put(SOURCE_SAD, new int[]{
                94, 25
        });
        mActionResourceMap.put(SOURCE_SLEEPY, new int[]{
                178, 25
        });
        mActionResourceMap.put(SOURCE_ANGER, new int[]{
                44, 25
        });
        mActionResourceMap.put(SOURCE_LOVELY, new int[]{
                76, 25
        });
        mActionResourceMap.put(SOURCE_HAPPY, new int[]{
                64, 25
        });
        mActionResourceMap.put(SOURCE_LISTEN, new int[]{
                249, 25
        });
        mActionResourceMap.put(SOURCE_ADORABLE, new int[]{
                48, 25
        });
        mActionResourceMap.put(SOURCE_DISAPPOINTMENT, new int[]{
                108, 25
        });
        mActionResourceMap.put(SOURCE_MISS, new int[]{
                49, 25
        });
        mActionResourceMap.put(SOURCE_LOVE, new int[]{
                54, 25
        });
        mActionResourceMap.put(SOURCE_HATE, new int[]{
                64, 25
        });
        mActionResourceMap.put(SOURCE_HALO, new int[]{
                40, 25
        });
        mActionResourceMap.put(SOURCE_STARE, new int[]{
                40, 25
        });
        mActionResourceMap.put(SOURCE_MUSIC, new int[]{
                154, 25
        });
        mActionResourceMap.put(SOURCE_LISTEN_WAVE, new int[]{
                32, 25
        });

        /**
         * 字典
         */
        mMoodMap.put("悲伤", SOURCE_SAD);
        // Each mood word points to a pattern that has its own entry above, and the neutral word
        // maps to SOURCE_NORMAL. A mood value passed to getFrameAnim therefore never falls back.
        mMoodMap.put("愤怒", SOURCE_ANGER);
        mMoodMap.put("快乐", SOURCE_HAPPY);
        mMoodMap.put("失望", SOURCE_DISAPPOINTMENT);
        mMoodMap.put("思念", SOURCE_MISS);
        mMoodMap.put("喜爱", SOURCE_LOVE);
        mMoodMap.put("厌恶", SOURCE_HATE);
        mMoodMap.put("中性", SOURCE_NORMAL);
    }
}
