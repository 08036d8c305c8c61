/*
 * Builds a request key as an MD5 of method, host, API path and sorted parameters, and uses it to
 * track in-flight requests in a shared queue of at most 64 keys. addToBlockingQueue refuses a key
 * that is already present, removeFromBlockingQueue drops it, and getFromBlockingQueue tells
 * whether it is present. cancelRequestTask passes a present key to the HTTP client's
 * cancelRequest. Builders flagged ignoreBlockingQueue bypass the queue, and all queue access goes
 * through one ReentrantLock.
 */
package com.pelnoren.chunk.app.tools.http;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class HttpRequestUtils {


    /**
     * Uses builder.host, not replacedHost, so two requests that differ only in replacedHost get
     * the same key.
     */
    static String generateMd5RequestUrl(HttpRequestBuilder requestBuilder) {

        if (requestBuilder == null) {
            return "";
        }

        return generateMd5RequestUrl(requestBuilder.host, requestBuilder.interfaceName,
                requestBuilder.paramMap, requestBuilder.httpMethodEnum);
    }


    /**
     * Keys only the method, host and path, so it matches requests that carry no parameters.
     */
    public static String generateMd5RequestUrl(String host, String interfaceName, HttpMethodEnum httpMethodEnum) {
        return generateMd5RequestUrl(host, interfaceName, null, httpMethodEnum);
    }

    /**
     * The key is the MD5 of "METHOD host+api?k=v&…". _time and _sign are left out so that the key
     * stays the same across signing. The entries are sorted by key, so the key does not depend on
     * HashMap iteration order.
     */
    private static String generateMd5RequestUrl(String host, String interfaceName, HashMap<String, String> paramMap, HttpMethodEnum httpMethodEnum) {

        // Any missing part gives "", which the queue methods treat as no key.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(interfaceName) || httpMethodEnum == null) {
            return "";
        }

        StringBuilder allJoinString = new StringBuilder();

        String methodName = httpMethodEnum.getName();
        allJoinString.append(methodName).append(" ");
        allJoinString.append(host).append(interfaceName);

        // With no parameters no ? is added. With parameters every pair ends in &, so {b="x y",
        // a="1"} under GET gives "GET " + host + path + "?a=1&b=x+y&" before hashing.
        if (paramMap != null && paramMap.size() > 0) {

            String key = null;
            String value = null;
            TreeMap<String, String> sortedParamMap = new TreeMap<>();
            for (Map.Entry<String, String> paramEntry : paramMap.entrySet()) {
                // Null keys are dropped here because a naturally ordered TreeMap rejects them.
                if (paramEntry != null && paramEntry.getKey() != null) {
                    sortedParamMap.put(paramEntry.getKey(), paramEntry.getValue());
                }
            }
            Set<Map.Entry<String, String>> paramMapSet = sortedParamMap.entrySet();
            allJoinString.append("?");

            for (Map.Entry<String, String> entry : paramMapSet) {

                if (entry == null) {
                    continue;
                }

                key = entry.getKey();

                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                if (TextUtils.equals(key, "_time") || TextUtils.equals(key, "_sign")) {
                    continue;
                }

                value = entry.getValue();
                if (value == null) {
                    value = "";
                }

                // UTF-8 is always supported on the platform, so the empty-value fallback only
                // guards the checked exception.
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    value = "";
                }

                allJoinString.append(key)
                        .append("=")
                        .append(value)
                        .append("&");
            }

        }

        return new HashUtils().md5String(allJoinString.toString());
    }

    /**
     * 缓冲队列
     */
    private static final int CAPACITY_COUNT = 64;
    /**
     * Holds at most 64 in-flight request keys. When the queue is full, a new key is not added.
     */
    private static final BlockingQueue<String> apiBlockingQueue = new LinkedBlockingQueue<>(CAPACITY_COUNT);
    /**
     * Guards the contains-then-offer pair in addToBlockingQueue, so two threads cannot both add
     * the same key.
     */
    private static final ReentrantLock locker = new ReentrantLock();

    /**
     * 添加到阻塞队列，如果符合条件
     *
     * @return true：成功添加
     * false：未添加
     */
    static boolean addToBlockingQueue(HttpRequestBuilder requestBuilder) {

        boolean isAdded = false;
        if (requestBuilder == null) {
            return isAdded;
        }

        // 忽略加入限流队列
        if (requestBuilder.ignoreBlockingQueue) {
            // An ignored builder reports success without being queued, so callers proceed as if it
            // had been added.
            isAdded = true;
            return isAdded;
        }

        String md5String = generateMd5RequestUrl(requestBuilder);
        if (TextUtils.isEmpty(md5String)) {
            return isAdded;
        }

        locker.lock();
        try {

            // A key already queued, or a full queue, leaves isAdded false; offer returns false
            // instead of blocking.
            if (!apiBlockingQueue.contains(md5String)) {
                isAdded = apiBlockingQueue.offer(md5String);
            }

        } finally {
            locker.unlock();
        }

        return isAdded;
    }

    /**
     * 从阻塞队列中移除
     */
    static void removeFromBlockingQueue(HttpRequestBuilder requestBuilder) {

        // 忽略加入限流队列
        if (requestBuilder == null || requestBuilder.ignoreBlockingQueue) {
            return;
        }

        String md5String = generateMd5RequestUrl(requestBuilder);
        if (TextUtils.isEmpty(md5String)) {
            return;
        }

        locker.lock();
        try {
            apiBlockingQueue.remove(md5String);
        } finally {
            locker.unlock();
        }
    }

    /**
     * 从阻塞队列中获取
     *
     * @return ""：阻塞队列中，没有找到该请求
     */
    static String getFromBlockingQueue(HttpRequestBuilder requestBuilder) {

        // A null builder yields "" here, so the ignoreBlockingQueue read below is never reached
        // with null.
        String currentRequestMD5 = generateMd5RequestUrl(requestBuilder);

        if (TextUtils.isEmpty(currentRequestMD5)) {
            return "";
        }

        // 忽略加入限流队列
        if (requestBuilder.ignoreBlockingQueue) {
            // Ignored builders get their key back even though it was never queued.
            return currentRequestMD5;
        }

        boolean isExist = false;
        locker.lock();
        try {
            isExist = apiBlockingQueue.contains(currentRequestMD5);
        } finally {
            locker.unlock();
        }

        return isExist ? currentRequestMD5 : "";
    }

    /**
     * 取消 对应的请求
     *
     * @return false：没有取消成功
     * true：取消请求成功
     */
    public static boolean cancelRequestTask(HttpRequestBuilder requestBuilder) {

        if (requestBuilder == null || requestBuilder.context == null) {
            return false;
        }

        String mergeUrl = getFromBlockingQueue(requestBuilder);
        if(TextUtils.isEmpty(mergeUrl)){
            return false;
        }

        HttpClient httpClient = HttpClientEx.get();

        // 取消请求
        if(httpClient != null){
            httpClient.cancelRequest(mergeUrl);
        }

        // Returns true once a key is found, even when there is no client to cancel with.
        return true;
    }

    /**
     * 清空阻塞队列
     */
    public static void clearBlockingQueue() {

        locker.lock();
        try {
            apiBlockingQueue.clear();
        } finally {
            locker.unlock();
        }
    }



}
