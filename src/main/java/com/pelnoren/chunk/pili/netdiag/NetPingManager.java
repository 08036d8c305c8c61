/*
 * Measures network delay to a host by resolving it and timing TCP connects to port 80 on its first
 * address. After getDelay() it repeats on a private handler thread every DELAY_TIME ms until
 * release(). Each round runs pintDomain, parseDomain, pingIPList, pingAddress and execSocket in
 * turn. The average of the successful connect times goes to the listener and, with the host and
 * IP, into a static PingResult shared by all instances. A failed round stores the host with "-"
 * and -1 instead, and some failures also call onError.
 */
package com.pelnoren.chunk.pili.netdiag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetPingManager {

    /**
     * Bound to the private thread's looper, so every ping round runs off the caller's thread.
     */
    private final Handler mHandleMessage;
    /**
     * Host that is actually pinged: the replacement from onCheckAliyunDomain when the domain
     * matches, otherwise address.
     */
    private final String mDomain;
    private IOnNetPingListener mIOnNetPingListener;
    /**
     * Holds the first resolved IP of the current round. It is cleared at the start of each round
     * and set to null by release().
     */
    private List<String> mAddressIpList;
    /**
     * Addresses from the latest resolution; only element 0 is pinged.
     */
    private InetAddress[] mAddress;
    private HandlerThread mHandlerThread;
    private static final Object globalValueLocker = new Object();
    /**
     * One result for the whole process, guarded by globalValueLocker. Whichever instance finishes
     * a round last overwrites it.
     */
    private static final PingResult globalValue = new PingResult();

    private final static int PORT = 80; // 使用端口号
    private final static int CONN_TIMES = 4;// RTT测试次数
    private ConnectivityManager mConnectivityManager;
    /**
     * Pause in ms between the end of one round and the start of the next.
     */
    private int DELAY_TIME = 3 * 1000;
    /**
     * Grows by 4 s per timed-out connect and is reset at the start of each round.
     */
    private int TIME_OUT = 6 * 1000; // 超时时间
    /**
     * Result of each attempt: elapsed ms on success, -1 on timeout, -2 on any other I/O error.
     */
    private final long[] RttTimes = new long[CONN_TIMES]; // ping的时间

    public NetPingManager(Context context, @NonNull String address, @Nullable String domain, IOnNetPingListener listener) {
        // A non-empty domain in the fixed list is swapped for a fixed public host. Any other
        // domain, or an empty one, falls back to address.
        String replacedDomain = onCheckAliyunDomain(domain);
        if (replacedDomain != null) {
            mDomain = replacedDomain;
            LogUtil.d("EngineManager", String.format("reset ping from %1$s(%2$s) to %3$s", domain, address, replacedDomain));
        } else {
            mDomain = address;
            LogUtil.d("EngineManager", String.format("reset ping %1$s", address));
        }
        mIOnNetPingListener = listener;
        mAddressIpList = new ArrayList<>();
        if (context != null) {
            // Without a ConnectivityManager, isNetworkConnected reports false and every round
            // fails.
            Object systemService = context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (systemService != null && systemService instanceof ConnectivityManager) {
                mConnectivityManager = (ConnectivityManager) systemService;
            }
        }
        // The thread starts here and runs until release() quits its looper.
        mHandlerThread = new HandlerThread("Party.Ping");
        mHandlerThread.start();
        mHandleMessage = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 runs one round and then reschedules itself, so one getDelay() call
                    // makes rounds repeat every DELAY_TIME ms. The mHandlerThread check stops the
                    // loop once release() has cleared it.
                    case 0:
                        List<String> ipList = mAddressIpList;
                        if (ipList != null) {
                            ipList.clear();
                        }
                        pintDomain();
                        if (mHandlerThread != null) {
                            NetPingManager.this.mHandleMessage.sendEmptyMessageDelayed(0, DELAY_TIME);
                        }
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Takes milliseconds and applies from the next reschedule.
     */
    public void setDuration(int duration) {
        this.DELAY_TIME = duration;
    }

    private String onCheckAliyunDomain(String domain) {
        String returnValue = null;
        if (!TextUtils.isEmpty(domain)) {
            if ("node-one.example".equalsIgnoreCase(domain)
                    || "node-one-relay.example".equalsIgnoreCase(domain)
                    || "gateway-a.example".equalsIgnoreCase(domain)
                    || "gateway-b.example".equalsIgnoreCase(domain)
                    || "node-two.example".equalsIgnoreCase(domain)
                    || "node-two-relay.example".equalsIgnoreCase(domain)
                    || "node-three.example".equalsIgnoreCase(domain)
                    || "node-three-relay.example".equalsIgnoreCase(domain)) {

                returnValue = "www.baidu.com";
            }
        }
        return returnValue;
    }

    public NetPingManager(Context context, String address, IOnNetPingListener listener) {
        this(context, address, null, listener);
    }

    /**
     * 启动多线程、轮询，同步域名IP列表
     */
    public void getDelay() {
        // Calling this again while rounds are running queues another message 0, which starts a
        // second self-repeating chain.
        if (mHandleMessage != null) {
            mHandleMessage.sendEmptyMessage(0);
        }
    }

    /**
     * 释放引用
     */
    public void release() {
        // Locks on the class object, so release() calls on different instances also exclude each
        // other.
        synchronized (NetPingManager.class) {
            if (mConnectivityManager != null) {
                mConnectivityManager = null;
            }
            if (mHandleMessage != null) {
                mHandleMessage.removeMessages(0);
            }
            if (mHandlerThread != null) {
                Looper looper = mHandlerThread.getLooper();
                if (looper != null) {
                    // quitSafely, available from API 18, lets messages that are already due run
                    // first; older versions drop the whole queue with quit().
                    if (Build.VERSION.SDK_INT >= 18) {
                        looper.quitSafely();
                    } else {
                        looper.quit();
                    }
                }
            }
            // Nulling the thread also stops handleMessage from rescheduling if a round is in
            // progress.
            mHandlerThread = null;
            mIOnNetPingListener = null;
            if (mAddressIpList != null) {
                mAddressIpList.clear();
            }
            mAddressIpList = null;
            mConnectivityManager = null;
        }
    }

    /**
     * Every failure branch stores the host with "-" and -1. In this method, onError fires only
     * when the network is down.
     */
    private void pintDomain() {
        if (!TextUtils.isEmpty(mDomain)) {
            if (isNetworkConnected()) {
                if (parseDomain(mDomain)) {
                    pingIPList();
                } else {
                    setGlobal(mDomain);
                }
            } else {
                setGlobal(mDomain);
                if (mIOnNetPingListener != null) {
                    mIOnNetPingListener.onError();
                }
            }
        } else {
            setGlobal(mDomain);
        }
    }

    /**
     * 对解析到的第一个 IP 进行 Ping
     */
    private void pingIPList() {
        List<String> ipList = mAddressIpList;
        // Both the address array and the IP list must be present and non-empty; parseDomain fills
        // both together.
        if (mAddress != null && ipList != null) {
            int len = mAddress.length;
            int ipLen = ipList.size();
            if (len > 0 && ipLen > 0) {
                try {
                    // A false result records a failed round without onError. An exception records
                    // the failure and does call onError.
                    if (!pingAddress(mAddress[0], ipList.get(0))) {// 执行Ping IP
                        setGlobal(mDomain);
                    }
                } catch (Exception e) {
                    setGlobal(mDomain);
                    if (mIOnNetPingListener != null) {
                        mIOnNetPingListener.onError();
                    }
                }
            } else {
                setGlobal(mDomain);
                if (mIOnNetPingListener != null) {
                    mIOnNetPingListener.onError();
                }
            }
        } else {
            setGlobal(mDomain);
        }
    }

    /**
     * Ping IP
     *
     * @param obj   IP地址
     * @param valid IP字符串，为空时不执行
     */
    private boolean pingAddress(InetAddress obj, String valid) {
        // Stays true only when a full measurement succeeds. It becomes false when an argument is
        // null, when two attempts in a row fail the same way, or when no attempt succeeds.
        boolean returnValue = true;
        if (obj != null && valid != null) {
            InetSocketAddress socketAddress = new InetSocketAddress(obj, PORT);
            int errorState = 0;
            // The timeout resets to 6 s each round and grows by 4 s per timeout. After one
            // timeout, later attempts wait up to 10 s; after a second, non-consecutive one, up to
            // 14 s.
            TIME_OUT = 6 * 1000;
            for (int i = 0; i < CONN_TIMES; i++) {
                execSocket(socketAddress, i);
                if (RttTimes[i] == -1) {
                    TIME_OUT += 4000;
                    // Two timeouts in a row end the round early as -1, and two other I/O errors in
                    // a row end it as -2. Mixed failures don't stop the loop.
                    if (i > 0 && RttTimes[i - 1] == -1) {
                        errorState = -1;
                        break;
                    }
                } else if (RttTimes[i] == -2 && i > 0 && RttTimes[i - 1] == -2) {
                    errorState = -2;
                    break;
                }
            }
            if (errorState == -1) {
                returnValue = false;
            } else if (errorState == -2) {
                returnValue = false;
            } else {
                // Example: results 40, -1, 60 and 50 give (40+60+50)/3 = 50 ms. That value is
                // stored with the pinged IP and passed to ontDelay.
                long total_time = 0;
                int valid_conn = 0;
                for (int i = 0; i < CONN_TIMES; i++) {
                    if (RttTimes[i] >= 0) {
                        total_time = total_time + RttTimes[i];
                        ++valid_conn;
                    }
                }
                if (valid_conn > 0) {
                    long delay_time = total_time / valid_conn;
                    setGlobal(mDomain, obj.getHostAddress(), delay_time);
                    if (mIOnNetPingListener != null) {
                        mIOnNetPingListener.ontDelay(delay_time);
                    }
                } else {
                    // Reached when every attempt failed without two like failures in a row, for
                    // example -1, -2, -1, -2.
                    returnValue = false;
                }
            }
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    private void execSocket(InetSocketAddress socketAddress, int i) {
        // A fresh socket is used for each attempt. Only the connect is timed; no data is sent.
        Socket mSocket = new Socket();
        try {
            long start = System.currentTimeMillis();
            // Blocks for up to TIME_OUT ms; the wall-clock time of the TCP handshake is the delay
            // estimate.
            mSocket.connect(socketAddress, TIME_OUT);
            long finish = System.currentTimeMillis();
            RttTimes[i] = finish - start;
        } catch (SocketTimeoutException e) {
            RttTimes[i] = -1;
        } catch (IOException e) {
            RttTimes[i] = -2;
        } finally {
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断网络是否连接？
     *
     * @return Boolean
     */
    private Boolean isNetworkConnected() {
        // Returns false when the service is missing, the query throws, or there is no active
        // network or it is unavailable.
        Boolean returnValue;
        if (mConnectivityManager == null) {
            returnValue = false;
        } else {
            NetworkInfo networkinfo = null;
            try {
                networkinfo = mConnectivityManager.getActiveNetworkInfo();
            } catch (RuntimeException e) {
                // do nothing
            } finally {
                if (networkinfo != null && networkinfo.isAvailable()) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    private boolean parseDomain(String requestDomain) {
        boolean returnValue = false;
        try {
            Map<String, Object> temp = requestDomainIp(requestDomain);
            // A failed lookup leaves remoteInet null, with useTime holding the elapsed ms as text.
            String useTime = (String) temp.get("useTime");
            mAddress = (InetAddress[]) temp.get("remoteInet");
            if (mAddressIpList != null) {
                if (mAddress != null && mAddress.length > 0) {
                    mAddressIpList.add(mAddress[0].getHostAddress());
                    returnValue = true;
                } else {
                    // If resolution returned nothing but took over 10 s, the lookup is tried once
                    // more. Faster failures end the round at once, and an unparseable useTime
                    // counts as 0.
                    int time = 0;
                    try {
                        time = Integer.parseInt(useTime);
                    } catch (NumberFormatException nfe) {
                        time = 0;
                    }
                    if (time > 1000 * 10) {
                        temp = requestDomainIp(requestDomain);
                        mAddress = (InetAddress[]) temp.get("remoteInet");
                        if (mAddress != null && mAddress.length > 0) {
                            mAddressIpList.add(mAddress[0].getHostAddress());
                            returnValue = true;
                        }
                    } else {
                        returnValue = false;
                    }
                }
            }
        } catch (Exception e) {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * 解析域名
     *
     * @param domain 域名
     * @return Map
     */
    private Map<String, Object> requestDomainIp(String domain) {
        // Both keys are set in finally, so the early return on success still hands back a filled
        // map. An UnknownHostException leaves remoteInet null but still records the elapsed time.
        InetAddress[] remoteInet = null;
        Map<String, Object> map = new HashMap<String, Object>();
        long startTime = 0;
        String useTime = null;
        try {
            startTime = System.currentTimeMillis();
            remoteInet = InetAddress.getAllByName(domain);
            if (remoteInet != null) {
                long endTime = System.currentTimeMillis();
                useTime = (endTime - startTime) + "";
                return map;
            }
        } catch (UnknownHostException e) {
            long endTime = System.currentTimeMillis();
            useTime = (endTime - startTime) + "";
        } finally {
            map.put("remoteInet", remoteInet);
            map.put("useTime", useTime);
        }
        return map;
    }

    /**
     * 获得执行结果
     *
     * @return PingResult
     */
    public static PingResult getGlobal() {
        // Returns a copy taken under the lock, so later rounds don't change what the caller holds.
        PingResult returnValue;
        synchronized (globalValueLocker) {
            returnValue = globalValue.clone();
        }
        return returnValue;
    }

    /**
     * 保存
     *
     * @param domain 执行域名
     * @param ip     最佳IP
     * @param ms     用时(毫秒ms)
     */
    private static void setGlobal(String domain, String ip, long ms) {
        synchronized (globalValueLocker) {
            globalValue.update(domain, ip, ms);
        }
    }

    private static void setGlobal(String domain) {
        // Failure marker: IP "-" and -1 ms.
        setGlobal(domain, "-", -1);
    }

    /**
     * Snapshot of the last round: host, IP and average connect ms. Before any round, or after a
     * failed one, it holds "-", "-" and -1.
     */
    public static class PingResult implements Cloneable {

        private String domain;
        private String ip;
        private long ms;

        PingResult(String domain, String ip, long ms) {
            update(domain, ip, ms);
        }

        PingResult() {
            update("-", "-", -1);
        }

        /**
         * 更新信息
         *
         * @param domain 执行域名
         * @param ip     最佳IP
         * @param ms     用时(毫秒ms)
         */
        synchronized void update(String domain, String ip, long ms) {
            this.domain = domain;
            this.ip = ip;
            this.ms = ms;
        }

        /**
         * 复制
         *
         * @return PingResult
         */
        @Override
        protected synchronized PingResult clone() {
            return new PingResult(this.domain, this.ip, this.ms);
        }

        public long getMs() {
            return this.ms;
        }

        @Override
        public String toString() {
            // Formats as domain,ip,ms and shows nulls as "-", for example "-,-,-1" for the initial
            // value.
            return String.format(Locale.ENGLISH,
                    "%1$s,%2$s,%3$d",
                    this.domain == null ? "-" : this.domain,
                    this.ip == null ? "-" : this.ip,
                    this.ms);
        }

        public String getIP() {
            return this.ip == null ? "-" : this.ip;
        }
    }

    /**
     * Both callbacks run on the ping thread, not the main thread. ontDelay receives the average
     * connect time in ms.
     */
    public interface IOnNetPingListener {
        void ontDelay(long delay);

        void onError();
    }
}
