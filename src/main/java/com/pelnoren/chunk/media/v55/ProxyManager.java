package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.task.Task;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 *
 * 代理服务器管理器
 */
public class ProxyManager {

    /**
     * volatile so the double-checked locking in instance() never hands out a partly built manager.
     */
    private volatile static ProxyManager proxyServerManager = null;
    /* 代理服务器实例 */
    private Proxy mProxyServer;
    private String mHost;
    private int mPort;

    private ProxyManager() {
    }

    /**
     * 获得实例
     */
    private static ProxyManager instance() {
        if (proxyServerManager == null) {
            synchronized (ProxyManager.class) {
                if (proxyServerManager == null) {
                    proxyServerManager = new ProxyManager();
                }
            }
        }

        return proxyServerManager;
    }

    /**
     * 启动单例服务器实例
     */
    public static void startServer() {
        instance().start();
    }

    /**
     * 关闭单例服务器实例
     */
    public static void stopServer() {
        instance().stop();
    }

    /**
     * 生成用于MediaPlayer数据源的代理URL
     */
    public static String generateUrl(int type, String id, String localFileTag, String onlineResUrl) {
        // After stopServer this reaches a new manager with no server, so it returns the online URL
        // unchanged until startServer is called.
        return instance().generateMediaPlayerDataSource(type, id, localFileTag, onlineResUrl);
    }

    /**
     * 忽略最后一条缓存
     */
    public static void ignoreCacheUrl() {
        instance().ignoreLastCacheUrl();
    }


    /**
     * 从代理url中解析出源Url
     */
    static String revertUrl(String url) {
        if (url != null) {
            String[] arrays = url.replace("http://", "").split("/");
            if (arrays.length == 6 && !TextUtils.isEmpty(arrays[5]) && arrays[5].length() > 10) {
                byte[] data;
                try {
                    data = Base64.decode(arrays[5], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    // Decoded with the platform default charset, matching the plain getBytes()
                    // used when encoding.
                    return new String(data);
                } catch (IllegalArgumentException ignored) {}
            }
        }

        return null;
    }

    /**
     * Returns the IP address of the current device.
     */
    private String getLocalIp() {
        // The break leaves only the inner loop, so a later interface with a qualifying address
        // replaces ip; the result is null when no such address exists.
        String ip = null;

        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                Enumeration<InetAddress> en_ip = en_netInterface.nextElement().getInetAddresses();

                while (en_ip.hasMoreElements()) {
                    InetAddress address = en_ip.nextElement();

                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            ProxyUtils.logout("获取本地 IP 异常", e);
        }

        return ip;
    }

    /**
     * 获得可用的本地端口号
     * 范围从1024 到 65535
     */
    private int getLocalPort() throws IOException {
        int port = 1024; // 从1024 到 65535
        int freePort = -1;

        while (freePort == -1) {
            Socket s = new Socket();
            InetSocketAddress address;
            try {
                address = new InetSocketAddress("127.0.0.1", port);
                s.bind(address);
                freePort = address.getPort();
                s.close();
            } catch (IOException e) {
                freePort = -1;
                try {
                    s.close();
                } catch (IOException ignored) {}
            }

            if (freePort != -1) {
                // 端口可用直接返回
                return freePort;
            }

            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("检测到端口被占用:" + port);
            }

            port++;
            if (port > 65535) {
                throw new IOException("检测端口范围超限");
            }
        }

        return freePort;
    }

    ////////////////////////////////////////////////////////////////////
    //                             代理服务
    ////////////////////////////////////////////////////////////////////

    /**
     * 启动代理服务
     */
    private void start() {
        if (mProxyServer == null) {
            try {
                // The host defaults to loopback; getLocalIp is not consulted here.
                if (TextUtils.isEmpty(this.mHost)) {
                    this.mHost = "127.0.0.1";
                }

                // 寻找可用的本地端口号
                mPort = getLocalPort();
                mProxyServer = new Proxy(this.mHost, mPort);
                mProxyServer.start(50 * 1000, false);
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("代理服务器启动 @ " + this.mHost + ":" + mPort);
                }
            } catch (IOException e) {
                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("Couldn't start server:\n" + e);
                }
                // proxy server start failed, stop proxy server
                stop();
            }
        }
    }

    /**
     * 关闭代理服务
     */
    private void stop() {
        // The field is cleared at once, so generateUrl and ignoreLastCacheUrl immediately see no
        // server. The blocking stop and destroy run on a background task, which receives the proxy
        // as its single parameter.
        final Proxy tempProxy = mProxyServer;
        if (tempProxy != null) {
            //关闭内置服务
            mProxyServer = null;
            new Task(0, (task, type, params) -> {
                if (params == null || params.length != 1 || !(params[0] instanceof Proxy)) {
                    return;
                }

                Proxy proxy = (Proxy) params[0];
                proxy.stop();
                proxy.destroy();
            }, tempProxy).postToBackground();

            // Dropping the singleton means a later startServer creates a new manager and binds a
            // newly scanned port.
            proxyServerManager = null;
        }
    }

    /**
     * 生成代理数据源URL
     */
    private String generateMediaPlayerDataSource(int type, String id, String localFileTag, String onlineResUrl) {
        String realDataSource = null;
        // Falls back to the raw online URL when there is no live server or both inputs are null.
        if (mProxyServer == null || !mProxyServer.isAlive() || (localFileTag == null && onlineResUrl == null)) {
            // 代理服务器获取失败，直接取源地址
            realDataSource = onlineResUrl;
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("在线播放 >>>  " + onlineResUrl);
            }
        } else {
            // The "mc" placeholders keep the path at exactly six segments, which revertUrl depends
            // on.
            String val1 = "mc";//指明 URL 中第五个字段为空占位
            String val2 = "mc";//指明 URL 中第六个字段为空占位

            if (!TextUtils.isEmpty(localFileTag)) {
                // URL-safe base64 with no padding and no wrapping, so the value fits in one path
                // segment.
                val1 = Base64.encodeToString(localFileTag.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            }

            // Only http or https URLs are encoded; a local path passed as onlineResUrl leaves the
            // "mc" placeholder.
            if (URLUtil.isNetworkUrl(onlineResUrl)) {
                val2 = Base64.encodeToString(onlineResUrl.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            }

            if (TextUtils.isEmpty(val1) && TextUtils.isEmpty(val2)) {
                realDataSource = null;
            } else {

                if (ProxyUtils.DEBUG) {
                    ProxyUtils.logout("准备构建URL:\n" + localFileTag + "  >>>  " + onlineResUrl);
                }

                // 格式: scheme://host:port/timestamp/type/id/localFileTag/onlineResUrl
                    realDataSource = String.format(Locale.ENGLISH, "%1$s://%2$s:%3$d/%4$d/%5$d/%6$s/%7$s/%8$s",
                            "http", mProxyServer.getHostName(), mProxyServer.getHostPort(), System.currentTimeMillis(), type, id, val1, val2);
            }
            if (ProxyUtils.DEBUG) {
                ProxyUtils.logout("构建URL:\n" + realDataSource);
            }
        }

        return realDataSource;
    }

    /**
     * 忽略最后一条缓存
     */
    private void ignoreLastCacheUrl() {
        // Forwarded only while the server is alive; otherwise nothing happens.
        if (mProxyServer != null && mProxyServer.isAlive()) {
            mProxyServer.ignoreLastCacheUrl();
        }
    }

}
