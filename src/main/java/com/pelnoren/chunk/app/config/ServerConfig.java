/*
 * Supplies the server base URLs and hosts the app calls, mostly by asking the shared
 * XMLSPHelperExtend instance for a stored host and passing a fixed default URL, while
 * getSerUniversalHost derives a host from the API URL when none is stored.
 */
package com.pelnoren.chunk.app.config;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public final class ServerConfig {
    /*生产环境*/
    public final static int ENV_ONLINE = 2006;
    public final static int ENV_PRE = 1005;
    /*Test*/
    public final static int ENV_TEST = 103;
    public final static int ENV_NEW_TEST = 104;
    public final static int ENV_SMALL = 105;
    public final static int ENV_LITE_TEST = 106;
    /*dev环境*/
    public final static int ENV_DEV = 10;
    public final static int ENV_NEW_DEV = 11;
    public final static int ENV_SMALL_DEV = 12;
    public final static int ENV_LITE_DEV = 13;
    /*Amazon*/
    public static final int ENV_AMAZON = 30007;
    /*Internal Test*/
    public static final int ENV_INTERNAL = 30008;


    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface EnvDef {
    }


    public final static String getSerAPI() {
        return HelperUtils.getHelperAppInstance().getHostOfApi("https://party.service.example");
    }

    public final static String getDollAPI() {
        return HelperUtils.getHelperAppInstance().getHostOfDoll("https://doll.service.example");
    }

    public final static String getPLogSerAPI() {
        // Unlike the other getters, passes no default URL.
        return HelperUtils.getHelperAppInstance().getMonitorHostOfApi(null);
    }

    //构造域名请求
    public final static String getDomainAPI() {
        return "https://router.service.example/route?env=prod";
    }

    //get host of service
    public final static String getSerUniversalHost() {
        XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
        String host = helper.getUniversalHost();
        if (TextUtils.isEmpty(host)) {
            String url = helper.getHostOfApi("https://party.service.example");
            host = getHost(url);
        }
        // Maps null to an empty string, so callers never receive null.
        return null == host ? "" : host;
    }

    public static String getHost(String urlString) {
        String host = "";
        // Only http or https URLs pass, and null fails, leaving the empty string.
        if (URLUtil.isNetworkUrl(urlString)) {
            Uri uri = Uri.parse(urlString);
            host = uri.getHost();
        }
        return host;
    }

}
