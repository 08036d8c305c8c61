/*
 * Replaces the host of an rtmp URL with an address from an HTTP lookup service. rtmpHostUrlToIpUrl
 * sends the URL, minus its scheme, in a request header and reads the whole reply as one string. It
 * keeps the reply only when wsDNSCheck finds it in the expected rewritten form, and every failure
 * yields an empty string. getRtmpUrlHost extracts the host for both the request and the check.
 */
package com.pelnoren.audioengine.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WSDns {
    private final static String BASE_URL = "http://sdkoptedge.chinanetcenter.com";
    private final static String WS_RETIP_NUM = "WS_RETIP_NUM";
    private final static String WS_URL_TYPE = "WS_URL_TYPE";
    private final static String WS_URL = "WS_URL";
    private final static String RTMP_PROTOCOL_PREFIX = "rtmp://";
    private final static String WSIPHOST = "wsiphost";
    private final static String WS_HOST = "wsHost";
    private final static String IPDB = "ipdb";

    /**
     * Performs blocking network I/O with 1000 ms connect and read timeouts, so on Android it must
     * run off the main thread; input whose host cannot be extracted returns "" without any
     * request.
     */
    public static String rtmpHostUrlToIpUrl(String hostUrl) {
        String ipUrl = "";
        String host = getRtmpUrlHost(hostUrl);
        if (null == host || host.trim().equals("")) {
            return ipUrl;
        }

        BufferedReader bufferedReader = null;
        HttpURLConnection conn = null;
        InputStream inputStream;
        StringBuffer stringBuffer;
        URL url;
        try {
            url = new URL(BASE_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty(WS_RETIP_NUM, "1");
            conn.setRequestProperty(WS_URL_TYPE, "3");
            conn.setRequestProperty(WS_URL, hostUrl.replace(RTMP_PROTOCOL_PREFIX, ""));
            conn.connect();
            // Only HTTP 200 is read. The reader is closed and the connection is disconnected
            // afterwards.
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                stringBuffer = new StringBuffer();
                String buffer;
                while ((buffer = bufferedReader.readLine()) != null) {
                    // Lines are appended without separators, so a multi-line reply is compared as
                    // one joined string.
                    stringBuffer.append(buffer);
                }
                String ipStr = stringBuffer.toString();
                if (wsDNSCheck(hostUrl, ipStr)) {
                    ipUrl = ipStr;
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
        return ipUrl;
    }


    /**
     * 获取rtmp连接url中的主机名
     * 正则表达式:rtmp://([a-zA-Z0-9\-]+\.)+[a-zA-Z0-9]+/live
     */
    private static String getRtmpUrlHost(String url) {
        String host = "";
        if (null == url || url.trim().equals("")) {
            return host;
        }
        // The host needs at least one dot and must be followed directly by /live, so a URL with a
        // port such as host:1935 does not match and gives ""; only the first match is used.
        String pattern = "rtmp://([a-zA-Z0-9\\-]+\\.)+[a-zA-Z0-9]+/live";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(url);
        if (m.find()) {
            host = m.group().replace("rtmp://", "").replace("/live", "");
        }
        return host;
    }

    /**
     * DNS 地址校验
     */
    private static boolean wsDNSCheck(String rtmpUrl, String ipRtmpUrl) {
        String host = getRtmpUrlHost(rtmpUrl);
        if (null == host || host.trim().equals("")) {
            return false;
        }
        String ip = getRtmpUrlHost(ipRtmpUrl);
        if (null == ip || ip.trim().equals("")) {
            return false;
        }
        // For input host H and returned host I, the reply must equal the input with H replaced by
        // I, followed by wsiphost=ipdb&wsHost=H. ipCheckUrl0 joins that suffix with ?, and
        // ipCheckUrl1 joins it with & for inputs that already carry a query string.
        String ipCheckUrl0 = rtmpUrl.replace(host, ip) + "?" + WSIPHOST + "=" + IPDB + "&" + WS_HOST + "=" + host;
        String ipCheckUrl1 = rtmpUrl.replace(host, ip) + "&" + WSIPHOST + "=" + IPDB + "&" + WS_HOST + "=" + host;
        return ipRtmpUrl.equals(ipCheckUrl0) || ipRtmpUrl.equals(ipCheckUrl1);
    }
}
