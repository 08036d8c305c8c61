package com.pelnoren.chunk.app.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe helpers for collections and arrays.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Position of value in the iteration order of the collection (equals, null-safe), or -1.
     */
    public static <T> int indexOf(Collection<T> collection, T value) {
        if (collection == null) {
            return -1;
        }
        int index = 0;
        for (T item : collection) {
            if (item == null ? value == null : item.equals(value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The element at position index in the iteration order, or null when there is none.
     */
    public static <T> T elementAt(Collection<T> collection, int index) {
        if (collection == null || index < 0 || index >= collection.size()) {
            return null;
        }
        if (collection instanceof List) {
            return ((List<T>) collection).get(index);
        }
        Iterator<T> iterator = collection.iterator();
        for (int i = 0; i < index; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    /**
     * The elements of obj that are of type clazz, when obj is a list; otherwise an empty list.
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                if (clazz.isInstance(o)) {
                    result.add(clazz.cast(o));
                }
            }
        }
        return result;
    }

    /**
     * Looks for the pinyin answer in the syllables typed by a user. answer[i] lists the accepted
     * readings of the i-th character of the answer; the answer is found when consecutive syllables
     * of source read, one by one, as one accepted reading of each character.
     *
     * @return one row per answer character, {index in source, index of the reading in answer[i]},
     * or null when the answer is not found
     */
    public static int[][] contains(String[] source, String[][] answer) {
        if (source == null || answer == null || answer.length == 0 || source.length < answer.length) {
            return null;
        }
        for (int start = 0; start + answer.length <= source.length; start++) {
            int[][] result = new int[answer.length][];
            boolean found = true;
            for (int i = 0; i < answer.length; i++) {
                int reading = indexOfReading(answer[i], source[start + i]);
                if (reading < 0) {
                    found = false;
                    break;
                }
                result[i] = new int[]{start + i, reading};
            }
            if (found) {
                return result;
            }
        }
        return null;
    }

    /**
     * Like {@link #contains(String[], String[][])} for text converted to pinyin, where source[j]
     * lists the possible readings of the j-th character of the text.
     *
     * @return one row per answer character, {index in source, index of the reading in source[j],
     * index of the reading in answer[i]}, or null when the answer is not found
     */
    public static int[][] contains(String[][] source, String[][] answer) {
        if (source == null || answer == null || answer.length == 0 || source.length < answer.length) {
            return null;
        }
        for (int start = 0; start + answer.length <= source.length; start++) {
            int[][] result = new int[answer.length][];
            boolean found = true;
            for (int i = 0; i < answer.length; i++) {
                int[] match = null;
                String[] readings = source[start + i];
                if (readings != null) {
                    for (int j = 0; j < readings.length && match == null; j++) {
                        int reading = indexOfReading(answer[i], readings[j]);
                        if (reading >= 0) {
                            match = new int[]{start + i, j, reading};
                        }
                    }
                }
                if (match == null) {
                    found = false;
                    break;
                }
                result[i] = match;
            }
            if (found) {
                return result;
            }
        }
        return null;
    }

    private static int indexOfReading(String[] readings, String syllable) {
        if (readings == null || syllable == null) {
            return -1;
        }
        for (int i = 0; i < readings.length; i++) {
            if (syllable.equals(readings[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A SparseArray whose every access holds the lock of the instance, for use from several
     * threads.
     */
    public static class SparseArraySafety<E> {
        private final SparseArray<E> mArray = new SparseArray<>();

        public synchronized void put(int key, E value) {
            mArray.put(key, value);
        }

        public synchronized void append(int key, E value) {
            mArray.append(key, value);
        }

        public synchronized void remove(int key) {
            mArray.remove(key);
        }

        /**
         * Removes the value of key and returns it (null when there was none).
         */
        public synchronized E take(int key) {
            int index = mArray.indexOfKey(key);
            if (index < 0) {
                return null;
            }
            E value = mArray.valueAt(index);
            mArray.removeAt(index);
            return value;
        }

        public synchronized int size() {
            return mArray.size();
        }

        public synchronized int keyAt(int index) {
            return mArray.keyAt(index);
        }

        public synchronized E valueAt(int index) {
            return mArray.valueAt(index);
        }

        public synchronized void clear() {
            mArray.clear();
        }
    }
}
