/*
 * Fetches a user's IM login configuration from the "/api/my/qcloud" endpoint with a GET request
 * that shows no loading UI, and reports the outcome to an ILoginConfigListener. The request
 * callback's onParseData turns the JSON into an IMLoginInfo. It also stores the assistant avatar
 * URL and the maximum @-mention count on the HelperUtils app instance, so those side effects
 * happen during parsing. IMLoginInfo is a snapshot of the response whose fields are all final and
 * read with opt* calls, so missing keys fall back to defaults instead of throwing.
 */
package com.pelnoren.chunk.app.im;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.im.IMConstant.UserID;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONArray;
import org.json.JSONObject;

class IMManagerPartyData {

    private final Context mContext;

    IMManagerPartyData(Context context) {
        mContext = context;
    }

    /**
     * A userId below 1 (unknown 0 or any negative system id), a null listener or a null context
     * makes the call return silently, without notifying the listener.
     */
    void getDataOnline(final int userId, final ILoginConfigListener listener) {
        if (userId < 1 || listener == null || mContext == null) return;
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<IMLoginInfo>() {

            @Override
            protected void onRequestSuccess(IMLoginInfo obj) {
                if (listener != null) {
                    listener.onSuccess(userId, obj);
                }
            }

            @Override
            protected void onRequestFailed(int code, final String message) {
                if (listener != null) {
                    listener.onFail(code, userId);
                }
            }

            @Override
            protected IMLoginInfo onParseData(JSONObject json) {
                IMLoginInfo obj = null;
                // A null JSON body yields a null result and leaves the HelperUtils values
                // untouched.
                if (json != null) {
                    obj = new IMLoginInfo(json);
                    // optString gives "" and optInt gives 0 when a key is absent, so a response
                    // without these keys overwrites earlier values with those defaults.
                    String url = json.optString("assistantAvatarUrl");
                    HelperUtils.getHelperAppInstance().setAssistantAvatarUrl(url);
                    int maxAtUserNum = json.optInt("maxAtUserNum");
                    HelperUtils.getHelperAppInstance().setMaxAtUserNum(maxAtUserNum);
                }
                return obj;
            }
        }).interfaceName("/api/my/qcloud")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    public static class IMLoginInfo {
        public final int appId;
        public final String accountType;
        public final String prefix;
        public final String identifier;
        public final String sign;
        public final String broadcastGroupId;
        public final long buzid; // IM推送证书ID
        public final long buzidHw;
        public final long buzidXiaomi;
        public final long buzidOppo;
        public final int messagePageSize;
        public final int conversationPageSize;
        public final int groupMessagePageSize;
        public final int[] blacklists;
        public final int[] shieldlists;
        public final int[] disturblists;
        public final int trtcAppId;
        public final String trtcUserSig;
        public final int flashDuetRoomTrtcAppId;
        public final String flashDuetRoomTrtcUserSig;
        public final SparseBooleanArray aiChatEnabledMap;

        /**
         * Scalars use defaults when absent: 0 for appId and page sizes, null for the string
         * fields, and -1 for the four push certificate ids.
         */
        public IMLoginInfo(JSONObject jsonObject) {
            appId = jsonObject.optInt("appId", 0);
            accountType = jsonObject.optString("accountType", null);
            prefix = jsonObject.optString("prefix", null);
            identifier = jsonObject.optString("identifier", null);
            sign = jsonObject.optString("sign", null);
            broadcastGroupId = jsonObject.optString("broadcastGroupId", null);
            buzid = jsonObject.optLong("imPushCertificateId", -1);
            buzidHw = jsonObject.optLong("imPushHwCertificateId", -1);
            buzidXiaomi = jsonObject.optLong("imPushMiCertId", -1);
            buzidOppo = jsonObject.optLong("imPushOppoCertId", -1);
            messagePageSize = jsonObject.optInt("messagePageSize");
            conversationPageSize = jsonObject.optInt("conversationPageSize");
            groupMessagePageSize = jsonObject.optInt("groupMessagePageSize");
            // Each id list becomes an int array; non-numeric entries read as 0 through optInt, so
            // [12, "x", 30] gives {12, 0, 30}, and a missing or empty array gives a zero-length
            // array, never null.
            JSONArray jsonArray = jsonObject.optJSONArray("blacklists");
            int[] tTemp;
            if (jsonArray != null && jsonArray.length() > 0) {
                tTemp = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    tTemp[i] = jsonArray.optInt(i);
                }
            } else {
                tTemp = new int[]{};
            }
            blacklists = tTemp;

            // The JSON key is "shieldUsers" though the field is shieldlists; tTemp is reassigned
            // to a new array, so blacklists keeps its own array.
            jsonArray = jsonObject.optJSONArray("shieldUsers");
            if (jsonArray != null && jsonArray.length() > 0) {
                tTemp = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    tTemp[i] = jsonArray.optInt(i);
                }
            } else {
                tTemp = new int[]{};
            }
            shieldlists = tTemp;

            // "noDisturbUsers" fills disturblists by the same rules.
            jsonArray = jsonObject.optJSONArray("noDisturbUsers");
            if (jsonArray != null && jsonArray.length() > 0) {
                tTemp = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    tTemp[i] = jsonArray.optInt(i);
                }
            } else {
                tTemp = new int[]{};
            }
            disturblists = tTemp;

            // Without a "trtc" object both values fall back to 0 and "", the same defaults used
            // for keys missing inside it.
            JSONObject trtc = jsonObject.optJSONObject("trtc");
            if (trtc != null) {
                trtcAppId = trtc.optInt("sdkAppId", 0);
                trtcUserSig = trtc.optString("userSig", "");
            } else {
                trtcAppId = 0;
                trtcUserSig = "";
            }

            // Same parsing for the "flashduetTrtc" block, reusing the trtc variable.
            trtc = jsonObject.optJSONObject("flashduetTrtc");
            if (trtc != null) {
                flashDuetRoomTrtcAppId = trtc.optInt("sdkAppId", 0);
                flashDuetRoomTrtcUserSig = trtc.optString("userSig", "");
            } else {
                flashDuetRoomTrtcAppId = 0;
                flashDuetRoomTrtcUserSig = "";
            }

            // Keyed by the negative AI user ids; since they are appended in descending order,
            // SparseBooleanArray.append falls back to an ordinary sorted put for each one.
            aiChatEnabledMap = new SparseBooleanArray();
            // A flag is true only when its field equals 1 exactly; absent keys or any other number
            // give false.
            aiChatEnabledMap.append(UserID.aiChat, jsonObject.optInt("showChatAI", 0) == 1);
            aiChatEnabledMap.append(UserID.xiaoPa, jsonObject.optInt("showXiaoPa", 0) == 1);
            aiChatEnabledMap.append(UserID.xiaoTi, jsonObject.optInt("showXiaoTi", 0) == 1);
            aiChatEnabledMap.append(UserID.aiCharacter_czx, jsonObject.optInt("showChenZiXuan", 0) == 1);
        }
    }

    interface ILoginConfigListener {
        void onSuccess(int userId, IMLoginInfo obj);

        void onFail(int code, int userId);
    }

}
