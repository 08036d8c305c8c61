/*
 * Reports gift-pack events to the server and defines the int and string codes that these reports
 * and their callers use. Each report method builds a parameter map and sends a PATCH request with
 * no loading indicator and no toast. The response is dropped through IgnoreCallback, so callers
 * learn nothing about the outcome.
 */
package com.pelnoren.chunk.model.gift;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.HashMap;

public class PackageData {

    /**
     * Result codes for the status parameter of reportPaySucceed.
     */
    public interface PackStatus {
        int DEFEATED = 0; // 失败
        int SUCCEED = 1; // 成功

        /**
         * The annotation only marks where these codes are expected; nothing checks the value.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface PackStatusDef {
        }
    }

    /**
     * Where a pack was opened, sent as packSource by reportOpenPackages. The values are not
     * consecutive: 0, 1, 5, 10 and 11.
     */
    public interface PackSource {
        int HOME = 0; // 首页
        int ROOM = 1; // 房间弹窗
        int LINK = 5; // 房间浮挂
        int CHATROOM = 10; // 聊天室
        int GRAB = 11; //抓歌

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface PackSourceDef {
        }
    }

    /**
     * String names for similar places. The methods here do not use them.
     */
    public interface OpenSource{
        String ROOM = "room"; // 房间弹窗
        String HOME = "home"; // 首页
        String CHATROOM = "chatRoom"; // 聊天室
        String GRAB = "grab"; // 抓歌房
        String Auto = "auto";
    }

    public void reportOpenPackages(Context context,int packId, String roomId, @PackSource.PackSourceDef int source) {
        // No context means no request and no error.
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packId", String.valueOf(packId));
        // roomId is sent only when it is non-empty; otherwise the key is left out entirely.
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomId", roomId);
        }
        params.put("packSource", String.valueOf(source));
        // The application context is passed, not the caller's context.
        new OwnRequest.OwnRequestBuilder(context.getApplicationContext(),new OwnRequest.IgnoreCallback())
                .isShowToast(false)
                .interfaceName("/api/pack/view")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .buildOwn()
                .enqueue();
    }


    public void reportPaySucceed(Context context,String transactionId, @PackStatus.PackStatusDef int status, int packId) {
        if (context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null transactionId into the text "null", so the key is always
        // present.
        params.put("transactionId", String.valueOf(transactionId));
        params.put("status", String.valueOf(status));
        // Unlike reportOpenPackages, this passes the caller's context straight to the builder.
        new OwnRequest.OwnRequestBuilder(context,new OwnRequest.IgnoreCallback())
                .isShowToast(false)
                .interfaceName("/api/trades")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .buildOwn()
                .enqueue();
    }
}
