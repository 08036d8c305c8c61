/*
 * Maps single Chinese characters to their pinyin readings, loaded once from the app asset
 * "unicode_to_hanyu_pinyin" into a SparseArray keyed by code point. createInstance builds and
 * fills the one shared instance, toPinyin looks characters up in it, and releaseInstance clears
 * and drops it. A read-write lock guards the map, so lookups can run in parallel while loading or
 * clearing excludes them.
 */
package com.pelnoren.chunk;

import android.content.res.AssetManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 汉字转拼音
 */
public final class Hanzi2Pinyin {

    private static volatile Hanzi2Pinyin instance;

    /**
     * Double-checked locking: the instance is fully loaded before being assigned to the volatile
     * field, so other threads never see a half-filled map. If loading stops on an error it is
     * still published with whatever entries were parsed.
     */
    public static void createInstance(AssetManager asset) {
        if (instance == null) {
            synchronized (Hanzi2Pinyin.class) {
                if (instance == null) {
                    Hanzi2Pinyin created = new Hanzi2Pinyin();
                    created.init(asset);
                    instance = created;
                }
            }
        }
    }

    public static void releaseInstance() {
        if (instance != null) {
            synchronized (Hanzi2Pinyin.class) {
                if (instance != null) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    /**
     * 字符转换
     * @param c 汉字
     * @return 拼音(多音字，返回多个)
     */
    public static String[] toPinyin(char c) {
        // Reading the volatile field once into a local keeps this call working even if
        // releaseInstance nulls the field after the check.
        Hanzi2Pinyin current = instance;
        if (current == null) {
            return null;
        }
        // Returns null when the character has no entry; the returned array is the one stored in
        // the map, so changes to it affect later lookups.
        return current.find(c);
    }

    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    private final SparseArray<String[]> map = new SparseArray<>();

    private Hanzi2Pinyin() {
    }

    private static final char LEFT_BRACKET = '(';
    private static final char RIGHT_BRACKET = ')';
    private static final String COMMA = ",";

    private void init(AssetManager asset) {
        mLock.writeLock().lock();
        BufferedReader reader = null;
        try {
            // Returning here still runs the finally block, which releases the write lock.
            if (map.size() != 0) return;
            reader = new BufferedReader(new InputStreamReader(asset.open("unicode_to_hanyu_pinyin")));
            String line = reader.readLine();
            while (line != null) {
                // Each line must hold exactly two space-separated tokens, a code point then a
                // bracketed reading list; any other line is skipped.
                String[] tempSplit = line.split(" ");
                if (tempSplit.length == 2) {
                    try {
                        // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so
                        // "0x4E00" yields 19968; a bad key throws and only that line is logged and
                        // skipped.
                        Integer key = parseKey(tempSplit[0]);
                        if (key != null) {
                            String[] value = parseValue(tempSplit[1]);
                            if (value != null) {
                                // append is cheapest for ascending keys; otherwise it acts like
                                // put, so a repeated key keeps the later line's readings.
                                map.append(key, value);
                            }
                        }
                    } catch (NumberFormatException e) {
                        Log.e("Hanzi2Pinyin", "parse error : ", e);
                    }
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            Log.e("Hanzi2Pinyin", "init error : ", e);
        } finally {
            mLock.writeLock().unlock();
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void release() {
        mLock.writeLock().lock();
        try {
            map.clear();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private String[] find(char c) {
        mLock.readLock().lock();
        try {
            // The char widens to its int code point, matching the decoded keys.
            return map.get(c);
        } finally {
            mLock.readLock().unlock();
        }
    }

    private Integer parseKey(String keyStr) {
        return Integer.decode(keyStr);
    }

    private String[] parseValue(String valueStr) {
        if (valueStr == null || valueStr.length() == 0) return null;
        int left = valueStr.indexOf(LEFT_BRACKET);
        if (left == -1) return null;
        int right = valueStr.indexOf(RIGHT_BRACKET);
        if (right == -1) return null;
        // Takes the text between the first '(' and the first ')', so "(hao3,hao4)" gives ["hao3",
        // "hao4"] and "()" gives one empty string.
        String tempValue = valueStr.substring(left + 1, right);
        if (tempValue != null) {
            String[] tmpSplit = tempValue.split(COMMA);
            if (tmpSplit.length > 0) {
                return tmpSplit;
            }
        }
        return null;
    }
}
