package com.pelnoren.chunk.app.common.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailActivity;
import com.pelnoren.chunk.controller.activity.qrcode.ScanActivity;
import com.pelnoren.chunk.controller.activity.qrcode.UserQRCodeActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.model.JumpModel;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

/**
 * 网页跳转意图：解析站内链接（{@link WebIntentCreator} 生成的 Base64 JSON，或本应用 scheme 的链接）
 * 与网页地址，打开对应的页面。
 * <p>
 * A link is the JSON {"url", "target", "data"}: target "app" opens an app page named by url (room,
 * chatRoom, private_chat, ai_chat, app-shortcut/scan, app-shortcut/qrcode); "webview" opens url in
 * the app's web page; "explorer" hands url to the system. Links of the app's own scheme carry the
 * Base64 JSON in their "data" query parameter. Any other link (a plain web address included) is not
 * one of this class: {@link #show()} leaves it to the caller, or, for a link from a web page, to the
 * system.
 */
public final class WebIntent {
    /**
     * The app's own link scheme, as declared for the launcher activity.
     */
    private static final String APP_SCHEME = "chunkyuechang";

    private final Context mContext;
    private final String mLink;
    private final JSONObject mData;
    private final boolean isIgnoreLoginState;
    private final boolean isFromWebLink;
    private final String mExtraApplicationId;

    private WebIntent(Builder builder) {
        mContext = builder.mContext;
        mLink = builder.mLink;
        mData = builder.mData;
        isIgnoreLoginState = builder.isIgnoreLoginState;
        isFromWebLink = builder.isFromWebLink;
        mExtraApplicationId = builder.mExtraApplicationId;
    }

    /**
     * Whether the link uses the app's own scheme.
     */
    public static boolean isAppScheme(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        try {
            return APP_SCHEME.equalsIgnoreCase(Uri.parse(link).getScheme());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the link opens the dress store page.
     */
    public static boolean isDressStoreLink(String link) {
        JSONObject json = parse(link);
        if (json == null) {
            return false;
        }
        String url = json.optString("url");
        return url.contains("dress") && (url.contains("store") || url.contains("shop"));
    }

    /**
     * Whether the link is one of this class (an app link in its JSON form), opened or not.
     */
    public boolean hasSupportLink() {
        return mData != null;
    }

    /**
     * Opens the link. Returns true when a page was opened, false when the link could not be
     * handled, and null when there was no link.
     */
    public Boolean show() {
        if (mContext == null || TextUtils.isEmpty(mLink)) {
            return null;
        }
        if (mData == null) {
            // Not a link of this app: only one from a web page goes on to the system.
            return isFromWebLink ? start(Builder.createExplorerIntent(mContext, Uri.parse(mLink.trim()))) : false;
        }
        final String target = mData.optString("target");
        final String url = mData.optString("url");
        Intent intent = null;
        if (NotificationHelper.TargetType.getValue(NotificationHelper.TargetType.APP).equals(target)) {
            if (!isIgnoreLoginState && !BaseUserConfig.ins().isLogin()) {
                return false;
            }
            intent = createAppIntent(url, mData.optJSONObject("data"));
        } else if (NotificationHelper.TargetType.getValue(NotificationHelper.TargetType.WEB_VIEW).equals(target)) {
            if (URLUtil.isNetworkUrl(url)) {
                MainWebActivity.openPage(mContext, url);
                return true;
            }
        } else if ("explorer".equals(target)) {
            intent = Builder.createExplorerIntent(mContext, TextUtils.isEmpty(url) ? null : Uri.parse(url));
            if (intent != null && !TextUtils.isEmpty(mExtraApplicationId)) {
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, mExtraApplicationId);
            }
        }
        // A page's link this app cannot open goes to whatever the system has for it.
        if (intent == null && isFromWebLink) {
            intent = Builder.createExplorerIntent(mContext, TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
        return start(intent);
    }

    /**
     * Opens the link only when it names an app page; web and explorer links are ignored.
     */
    public Boolean showOnlyTargetApp() {
        if (TextUtils.isEmpty(mLink)) {
            return null;
        }
        if (mData == null || !NotificationHelper.TargetType.getValue(NotificationHelper.TargetType.APP).equals(mData.optString("target"))) {
            return false;
        }
        return show();
    }

    private Boolean start(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Intent createAppIntent(String url, JSONObject data) {
        final String room = NotificationHelper.PushType.getValue(NotificationHelper.PushType.ROOM);
        final String chatRoom = NotificationHelper.PushType.getValue(NotificationHelper.PushType.CHAT_ROOM);
        final String privateChat = NotificationHelper.PushType.getValue(NotificationHelper.PushType.PRIVATE_CHAT);
        final String aiChat = NotificationHelper.PushType.getValue(NotificationHelper.PushType.AI_CHAT);
        if (room.equals(url) || chatRoom.equals(url)) {
            if (data == null || TextUtils.isEmpty(data.optString("roomId"))) {
                return null;
            }
            // PelnoRenActivity reads the room from JumpModel: roomId, share code, inviting user,
            // room type, auto open, invite id, play mode, source and seat number.
            final String type = chatRoom.equals(url) ? RoomConfig.RoomTypeEnum.VoiceChat.type : data.optString("type");
            JumpModel.TARGET = "app";
            JumpModel.MODULE = "room";
            JumpModel.PARAMS = new String[]{
                    data.optString("roomId"),
                    data.optString("roomCode"),
                    data.optString("inviteUserId"),
                    type,
                    null,
                    data.has("inviteId") ? data.optString("inviteId") : null,
                    data.has("playMode") ? data.optString("playMode") : null,
                    data.has("source") ? data.optString("source") : null,
                    data.has("autoSeatNo") ? data.optString("autoSeatNo") : null
            };
            Intent intent = new Intent(mContext, PelnoRenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }
        if (privateChat.equals(url) || aiChat.equals(url)) {
            if (data == null || data.optJSONObject("sender") == null) {
                return null;
            }
            Intent intent = new Intent(mContext, privateChat.equals(url) ? ChatActivity.class : AIChatDetailActivity.class);
            intent.putExtra("base_user_entity", new BaseUserEntity(data.optJSONObject("sender")));
            intent.putExtra("chat_current_msg_id", data.optInt("firstUnreadMsgId"));
            return intent;
        }
        if ("app-shortcut/scan".equals(url)) {
            return new Intent(mContext, ScanActivity.class);
        }
        if ("app-shortcut/qrcode".equals(url)) {
            return new Intent(mContext, UserQRCodeActivity.class);
        }
        return null;
    }

    /**
     * Reads a link into its JSON form, or null when it is no link this class knows.
     */
    private static JSONObject parse(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        link = link.trim();
        try {
            String encoded = link;
            if (isAppScheme(link)) {
                encoded = Uri.parse(link).getQueryParameter("data");
            }
            if (!TextUtils.isEmpty(encoded)) {
                String decoded = Base64Utils.decode(encoded);
                if (!TextUtils.isEmpty(decoded)) {
                    JSONObject json = new JSONObject(decoded);
                    if (json.has("url") && json.has("target")) {
                        return json;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public static final class Builder {
        private final Context mContext;
        private String mLink;
        private JSONObject mData;
        private boolean isIgnoreLoginState;
        private boolean isFromWebLink;
        private String mExtraApplicationId;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * An intent that shows the address in the system's browser, or null for no address.
         */
        public static Intent createExplorerIntent(Context context, Uri uri) {
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public Builder setData(String link) {
            mLink = link;
            mData = parse(link);
            return this;
        }

        /**
         * The link in its JSON form, or null when it could not be read.
         */
        public JSONObject getData() {
            return mData;
        }

        /**
         * App pages open even without a logged-in user.
         */
        public Builder setIgnoreLoginState() {
            isIgnoreLoginState = true;
            return this;
        }

        /**
         * The link comes from a web page; one the app cannot open goes to the system.
         */
        public Builder setFromWebLink(boolean fromWebLink) {
            isFromWebLink = fromWebLink;
            return this;
        }

        /**
         * The application that asked to open the link, passed on to the system browser.
         */
        public Builder setExtraApplicationId(String applicationId) {
            mExtraApplicationId = applicationId;
            return this;
        }

        public WebIntent build() {
            return new WebIntent(this);
        }
    }
}
