package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 第三方登录与分享的配置：登录方式、分享渠道与账号认证类型。
 */
public final class OtherConfig {

    private OtherConfig() {
    }

    /**
     * 账号认证类型：1 登录，2 绑定，3 更换绑定。
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({1, 2, 3})
    public @interface AuthenticationType {
    }

    /**
     * Any value other than 2 (bind) or 3 (change binding) is treated as 1 (login).
     */
    @AuthenticationType
    public static int verifyAccountLogicType(int type) {
        return type == 2 || type == 3 ? type : 1;
    }

    /**
     * 登录方式。FLAVOUR_CODE is the code kept in the login records ("vendor"), PROVIDER the name
     * sent to the server and the logs. EXTRA_LOADING marks the platforms that leave the app to
     * authorise, during which a loading dialog is shown.
     */
    public enum LoginType {
        WE_CHAT(1, "weixin", true, R.string.login_type_we_chat, R.drawable.login_type_we_chat),
        QQ(2, "qq", true, R.string.login_type_qq, R.drawable.login_type_qq),
        WEI_BO(3, "sina", true, R.string.login_type_wei_bo, R.drawable.login_type_wei_bo),
        MOBILE_PHONE(4, "mobile", false, R.string.login_type_mobile_phone, R.drawable.login_type_mobile_phone),
        EMAIL(5, "email", false, R.string.login_type_email, R.drawable.login_type_email),
        FACEBOOK(6, "facebook", true, R.string.login_type_facebook, R.drawable.login_type_facebook),
        GOOGLE(7, "google", true, R.string.login_type_google, R.drawable.login_type_google),
        LINE(8, "line", true, R.string.login_type_line, R.drawable.login_type_line),
        Visitor(9, "visitor", false, R.string.login_tourist, R.drawable.login_type_visitor);

        public final int FLAVOUR_CODE;
        public final String PROVIDER;
        public final boolean EXTRA_LOADING;
        /**
         * The platform's name.
         */
        @StringRes
        public final int STR_RES;
        @StringRes
        public final int BIND_STR_RES;
        @StringRes
        public final int LOGIN_HISTORY_DEFAULT_NICKNAME_RES;
        /**
         * The platform's icon.
         */
        @DrawableRes
        public final int BIND_ICON;
        @DrawableRes
        public final int LOGIN_HISTORY_ICON;
        @DrawableRes
        public final int LOGIN_MORE_SELECTOR;

        LoginType(int flavourCode, String provider, boolean extraLoading, @StringRes int nameRes, @DrawableRes int iconRes) {
            FLAVOUR_CODE = flavourCode;
            PROVIDER = provider;
            EXTRA_LOADING = extraLoading;
            STR_RES = nameRes;
            BIND_STR_RES = nameRes;
            LOGIN_HISTORY_DEFAULT_NICKNAME_RES = nameRes;
            BIND_ICON = iconRes;
            LOGIN_HISTORY_ICON = iconRes;
            LOGIN_MORE_SELECTOR = iconRes;
        }

        /**
         * The vendor name used in the login logs.
         */
        public String getAnalysisEventCode() {
            return PROVIDER;
        }

        /**
         * Null for a code that names no login type.
         */
        public static LoginType lookByFlavourCode(int flavourCode) {
            for (LoginType type : values()) {
                if (type.FLAVOUR_CODE == flavourCode) {
                    return type;
                }
            }
            return null;
        }

        public static boolean isFlavourCodeAvailable(int flavourCode) {
            return lookByFlavourCode(flavourCode) != null;
        }

        /**
         * The login types offered on the login screen's "more" list, in display order: the same
         * set as the login check page. GOOGLE is left out when the device has no Google Play
         * (abroad channels always offer it). The visitor login has its own entry and is not listed.
         */
        public static List<LoginType> generateLoginEntries(Context context) {
            List<LoginType> entries = new ArrayList<>();
            entries.add(MOBILE_PHONE);
            entries.add(FACEBOOK);
            entries.add(LINE);
            if (AppConfig.isAbroadChannel() || CommonUtils.isGooglePlayAvailable(context)) {
                entries.add(GOOGLE);
            }
            entries.add(WE_CHAT);
            return entries;
        }
    }

    /**
     * 分享渠道。The ordinal travels between screens, so the order is fixed. The share value is the
     * channel's name sent to the server.
     */
    public enum ShareType {
        WE_CHAT("wechat", R.string.share_type_we_chat, R.drawable.share_type_we_chat),
        WE_CHAT_CIRCLE("moments", R.string.share_type_we_chat_circle, R.drawable.share_type_we_chat_circle),
        QQ("qq", R.string.share_type_qq, R.drawable.share_type_qq),
        QQ_CIRCLE("qzone", R.string.share_type_qq_circle, R.drawable.share_type_qq_circle),
        WEI_BO("weibo", R.string.share_type_wei_bo, R.drawable.share_type_wei_bo),
        FACEBOOK("facebook", R.string.share_type_facebook, R.drawable.share_type_facebook),
        LINE("line", R.string.share_type_line, R.drawable.share_type_line),
        MESSENGER("messenger", R.string.share_type_messenger, R.drawable.share_type_messenger),
        INSTAGRAM("instagram", R.string.share_type_instagram, R.drawable.share_type_instagram),
        HAO_CHANG("haochang", R.string.share_type_hao_chang, R.drawable.share_type_hao_chang),
        COPY_LINK("link", R.string.share_type_copy_link, R.drawable.share_type_copy_link),
        SAVE_IMAGE("image", R.string.share_type_save_image, R.drawable.share_type_save_image),
        DOWNLOAD("download", R.string.share_type_download, R.drawable.share_type_download),
        APP("app", R.string.share_type_app, R.drawable.share_type_app);

        private final String shareTypeValue;
        @StringRes
        private final int strId;
        @DrawableRes
        private final int icon;

        ShareType(String shareTypeValue, @StringRes int strId, @DrawableRes int icon) {
            this.shareTypeValue = shareTypeValue;
            this.strId = strId;
            this.icon = icon;
        }

        public String getShareTypeValue() {
            return shareTypeValue;
        }

        @StringRes
        public int getStrId() {
            return strId;
        }

        @DrawableRes
        public int getIcon() {
            return icon;
        }
    }
}
