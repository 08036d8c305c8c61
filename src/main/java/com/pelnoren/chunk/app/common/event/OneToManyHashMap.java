/*
 * Maps each key to an ArrayList of distinct values on top of a ConcurrentHashMap. put creates a
 * key's list on first use and skips values already present. Removing values leaves empty lists in
 * place, while remove(key) and clear drop keys. Only the outer map is concurrent: the lists
 * themselves and the get-then-put in put are not atomic. Callers such as EventObservable therefore
 * wrap every mutation in their own lock.
 */
package com.pelnoren.chunk.app.common.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ${一对多的HashMap}
 * 聚合出了一种多样化的数据结构
 */
public class OneToManyHashMap<K, V> {

    private final ConcurrentHashMap<K, ArrayList<V>> mMap;

    /**
     * Package-private, so only classes in this package can create the map.
     */
    OneToManyHashMap() {
        this(16);
    }

    OneToManyHashMap(int capacity) {
        mMap = new ConcurrentHashMap<K, ArrayList<V>>(capacity);
    }

    /**
     * 添加一个值
     */
    public void put(K key, V value) {
        ArrayList<V> arrayList = mMap.get(key);
        if (arrayList == null) {
            arrayList = new ArrayList<V>();
            mMap.put(key, arrayList);
        }
        // contains compares with equals, so calling put(k, a) twice leaves a single a in k's list.
        if (!arrayList.contains(value)) {
            arrayList.add(value);
        }
    }

    /**
     * 判断是否存在key
     * 即判断是否存在事件
     */
    public boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    /**
     * 根据key获取所有的值列表
     * 即获取事件Id对应的观察者
     */
    public ArrayList<V> get(K key) {
        // Returns the live list, not a copy, so a caller that iterates while others may change it
        // should copy it first, as EventObservable.notify does.
        return mMap.get(key);
    }

    /**
     * 判断是否存在value
     */
    public boolean containsValue(V value) {
        for (ArrayList<V> listV : mMap.values()) {
            if (listV != null && listV.contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有键值对的数量
     * 即获取所有事件的数量
     */
    public int size() {
        return mMap.size();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public void clear() {
        mMap.clear();
    }

    public ArrayList<V> remove(K key) {
        return mMap.remove(key);
    }

    public void remove(K key, V value) {
        ArrayList<V> arrayList = mMap.get(key);
        if (arrayList != null) {
            arrayList.remove(value);
        }
    }

    public void removeValue(V value) {
        for (ArrayList<V> arrayList : mMap.values()) {
            // ArrayList.remove drops only the first equal element, which suffices because put
            // never stores duplicates.
            arrayList.remove(value);
        }
    }

    public Set<K> keySet() {
        return mMap.keySet();
    }

    public Collection<ArrayList<V>> values() {
        return mMap.values();
    }

    public Set<Map.Entry<K, ArrayList<V>>> entrySet() {
        return mMap.entrySet();
    }
}
