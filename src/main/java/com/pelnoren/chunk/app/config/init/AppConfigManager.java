/*
 * Fetches the app's remote configuration from "/api/config" and saves each field into a key-value
 * store reached through HelperUtils.getHelperAppInstance(), then serves the saved values through
 * getters. Callers get the one instance from _ins() and call init with a listener. The response is
 * parsed on a worker thread: onParse stores the fields, then the phrases manager is initialized
 * and the request log mode is set. The listener hears onInitFinish after success and after a
 * failure that is not retried. Most getters read the store on every call with a fallback default,
 * while two flags are also cached in fields.
 */
package com.pelnoren.chunk.app.config.init;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AccompanyConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.HttpRequestStatistician;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.MediaInfoUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

/**
 * One instance per process, built lazily by _ins(); the constructor is private, so _ins() is the
 * only way to get it.
 */
public class AppConfigManager {

    /**
     * volatile lets the unlocked null check in _ins() see a fully constructed object once another
     * thread has published it.
     */
    private static volatile AppConfigManager instance;
    /**
     * Counts public init calls for the life of the instance; the first call ever made sees 1 and
     * every later call sees 2 or more.
     */
    private int initCount = 0;

    public static AppConfigManager _ins() {
        if (instance == null) {
            // The lock is the BaseUserConfig class object, not this class, so creation contends
            // with any other code that synchronizes on BaseUserConfig.class.
            synchronized (BaseUserConfig.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 内容钩子
     */
    public interface IAppConfigManager {
        void onInitFinish();
    }

    /**
     * Increments the counter and passes the new value down, so the failure callback knows which
     * call it belongs to: the first call passes 1, the next passes 2.
     */
    public synchronized void init(IAppConfigManager listener) {
        initCount++;
        init(listener, initCount);
    }

    /**
     * Builds an asynchronous GET with an "acco" parameter set to
     * AccompanyConfig.getCurrentVersion() and no loading indicator, then enqueues it. The
     * callbacks run after this method returns, so the synchronized lock covers only building and
     * enqueuing the request.
     */
    private synchronized void init(IAppConfigManager listener, final int callCount) {
        new OwnRequest.OwnRequestBuilder(BaseApplication.getContext(), new OwnRequest.OwnRequestCallback() {
            @Override
            protected void onRequestStart() {

            }

            @Override
            protected void onRequestSuccess(@NonNull Object obj) {
                // With a null listener the response is still parsed and stored; only the
                // notification is skipped.
                if (listener != null) {
                    listener.onInitFinish();
                }
            }

            @Override
            protected void onRequestFailed(int errno, String msg) {
                // 首次请求遇到该错误码时重试一次
                if (callCount == 1 && errno == 100001) {
                    init(listener);
                } else if (listener != null) {
                    listener.onInitFinish();
                }
            }

            // Runs off the main thread before onRequestSuccess is called.
            @WorkerThread
            @Override
            protected Object onParseData(JSONObject data) {
                onParse(data);
                FastPhrasesManger.ins().init();
                HttpRequestStatistician.ins().setModeFlag(getApiLogLevel());
                // Returns a non-null placeholder because onRequestSuccess takes a @NonNull object;
                // the success callback does not read it.
                return "";
            }
        }).interfaceName("/api/config").httpMethodEnum(HttpMethodEnum.GET)
                .param("acco", String.valueOf(AccompanyConfig.getCurrentVersion()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    /**
     * When data is null every stored value stays as it was.
     */
    private void onParse(JSONObject data) {
        if (data != null) {
            // {"version":{"checkUpdate":0,"latest":{}},
            //"stream":{"dnsServer":"192.168.0.1","enableDnsServer":0,"enablePullStreamHosts":0},
            //"contact":{"QQ":"","groupUrl":""},"phrasesVersion":1491307187}"
            JSONObject appVersionJSON = data.optJSONObject("version");
            // A missing "version" section leaves all the latest-version keys untouched. A present
            // section with a missing field overwrites it with the org.json fallback, 0 for
            // optInt/optLong and "" for optString.
            if (appVersionJSON != null) {
                setLatestVersionCheckUpdate(appVersionJSON.optInt("checkUpdate"));
                JSONObject latestJSON = appVersionJSON.optJSONObject("latest");
                // Example: if "latest" has no "url", optString gives "" and the stored URL becomes
                // "". A missing "version" string is different, because setLatestVersion skips
                // empty values and keeps the old one.
                if (latestJSON != null) {
                    setLatestVersionId(latestJSON.optInt("versionId"));
                    setLatestVersion(latestJSON.optString("version"));
                    setLatestVersionUrl(latestJSON.optString("url"));
                    setLatestVersionMd5Code(latestJSON.optString("md5Code"));
                    setLatestVersionDescription(latestJSON.optString("description"));
                    setLatestVersionSize(latestJSON.optLong("size"));
                    setLatestVersionCreateTime(latestJSON.optInt("createTime"));
                }
            }

            // As with "version", an absent "stream" or "contact" object leaves its keys unchanged,
            // while absent fields inside a present object are stored as 0 or "".
            JSONObject streamJSON = data.optJSONObject("stream");
            if (streamJSON != null) {
                setStreamDnsServer(streamJSON.optString("dnsServer"));
                setStreamEnableDnsServer(streamJSON.optInt("enableDnsServer"));
                setStreamEnablePullStreamHosts(streamJSON.optInt("enablePullStreamHosts"));
            }

            JSONObject contactJSON = data.optJSONObject("contact");
            if (contactJSON != null) {
                setContactQQ(contactJSON.optString("QQ"));
                setContactGroupUrl(contactJSON.optString("groupUrl"));
            }

            // Top-level fields are written on every parse, so a field missing here is stored as
            // its fallback, 0 in this case.
            setPhrasesVersion(data.optLong("phrasesVersion"));
            // Only exactly 1 turns the switch on; 0, 2 or an absent field all store false.
            setMallSwitch(data.optInt("mallSwitch", 0) == 1);
            // Both invite URLs are always rewritten. If the key is absent, or its value is not a
            // JSON object (optJSONObject then returns null), both become "".
            if (data.has("facebookInvitation")) {
                JSONObject facebookInfo = data.optJSONObject("facebookInvitation");
                setFacebookImageUrl(facebookInfo == null ? "" : facebookInfo.optString("imageUrl"));
                setFacebookInviteUrl(facebookInfo == null ? "" : facebookInfo.optString("url"));
            } else {
                setFacebookImageUrl("");
                setFacebookInviteUrl("");
            }
            setPlayBackUrl(data.optString("playbacksUrl"));

            // This is the level that getApiLogLevel hands to HttpRequestStatistician right after
            // parsing; an absent field resets it to 0.
            setApiLogLevel(data.optInt("requestLogLevel", 0));

            setAccompanyDownloadStatistic(data.optInt("beatLoggingSwitch", 0) == 1);

            setGoogleAppStoreUrl(data.optString("googleAppStoreUrl"));

            // Updates both the in-memory cache and the stored value.
            singerChangedLoggingSwitch(data.optInt("singerChangedLoggingSwitch", 0));
            // The value is read once and used for both the store and MediaInfoUtils, which is told
            // the headset option is shown only when it equals 1.
            int headsetShowSwitch = JsonUtils.getInt(data, "microphoneLayerSwitch");
            setHeadsetShowSwitch(headsetShowSwitch);
            String headsetHCBuyUrl = JsonUtils.getString(data, "buyMicrophoneUrl");
            setHeadsetHCBuyUrl(headsetHCBuyUrl);
            MediaInfoUtils.ins().setHeadsetInfoInNetResult(headsetShowSwitch == 1, headsetHCBuyUrl);
            // These fallbacks, 8 and -1, match the getters' defaults, so a response without the
            // field gives the same result as never having fetched.
            setRecordingSongLevelLimits(data.optInt("recordingSongLevelLimits", 8));
            setSeatsInactiveFrozenTime(data.optInt("seatsInactiveFrozenTime", -1));
            // The fallback here is 0 but the getter's default is 1: before any fetch
            // isEnableInterestGuide() is true, and after a fetch without the field it becomes
            // false.
            setEnableInterestGuide(data.optInt("isEnableInterestGuide"));
            // Goes through the setter that also refreshes the in-memory cache read by
            // isEnableAdMob().
            setEnableAdMob(data.optInt("advertisementSwitcher", 0));
        }
    }

    /**
     * These four getters return fixed values and do not touch the store.
     */
    public final String getSysNoticeTitle() {
        return "系统";
    }

    public final String getSysNoticePortrait() {
        return "https://static.example/images/client/room_chat_system_message_img_dm0.png";
    }
    public final String getSysNoticePortrait1() {
        return "https://static.example/images/client/room_chat_system_message_img0.png";
    }

    public final String getDefaultUserPortrait() {
        return "https://static.example/images/client/default_avatar.png";
    }

    /**
     * Each string constant below is a key in the HelperUtils store. Changing a string means values
     * already saved under the old key are no longer read back.
     */
    private final String CONFIG_STREAM_DNS_SERVER = "config_stream_dns_server";

    private final String CONFIG_STREAM_ENABLE_DNS_SERVER = "config_stream_enable_dns_server";

    private final String CONFIG_STREAM_ENABLE_PULL_STREAM_HOSTS = "config_stream_enable_pull_stream_hosts";

    private final String CONFIG_CONTACT_QQ = "config_contact_qq";

    private final String CONFIG_CONTACT_GROUP_URL = "config_contact_group_url";

    //快捷语版本号
    private final String CONFIG_PHRASES_VERSION = "config_phrases_version";

    //最新版本號
    private final String CONFIG_LATEST_VERSION_CHECK_UPDATE = "config_latest_version_check_update";

    private final String CONFIG_LATEST_VERSION_CREATE_TIME = "config_latest_version_create_time";

    private final String CONFIG_LATEST_VERSION_SIZE = "config_latest_version_size";

    private final String CONFIG_LATEST_VERSION_DESCRIPTION = "config_latest_version_description";

    private final String CONFIG_LATEST_VERSION_HASH = "config_latest_version_hash";

    private final String CONFIG_LATEST_VERSION_URL = "config_latest_version_url";

    private final String CONFIG_LATEST_VERSION = "config_latest_version";

    private final String CONFIG_LATEST_VERSION_ID = "config_latest_version_id";

    //礼物版本号
    private final String CONFIG_GIFTS_VERSION = "config_gifts_version";

    //商城开关
    private final String CONFIG_MALL_SWITCH = "config_mall_switch";

    private final String CONFIG_FACEBOOK_INVITE_URL = "config_facebook_invite_url";
    private final String CONFIG_FACEBOOK_IMAGE_URL = "config_facebook_image_url";

    private final String CONFIG_PLAY_BACK_URL = "config_play_back_url";

    private final String CONFIG_API_LOG_LEVEL = "config_api_log_level";


    //伴奏下载统计开关 是否打开了伴奏下载的统计开关
    private final String CONFIG_ACCOMPANY_DOWNLOAD_STATISTIC = "config_accompany_download_statistic";

    private final String CONFIG_GOOGLE_APP_STORE_URL = "config_google_app_store_url";

    /**
     * Only ever set to true, by setPartyHint; nothing in this class clears it.
     */
    private final String TAG_HOME_PARTY_HINT = "tag_home_party_hint";

    private final String SINGER_CHANGED_LOG_SWITCH = "config_singer_changed_log_switch";

    private final String CONFIG_HEADSET_PLUG_IN_SHOW = "config_microphone_layer_switch";//是否显示内置耳机

    private final String CONFIG_HEADSET_HAO_CHANG_BUY_URL = "config_buy_microphone_url";//内置耳机购买链接

    private final String RECORDING_SONG_LEVEL_LIMITS = "recording_song_level_limits";//喊麦等级限制

    private final String SEATS_INACTIVE_FROZEN_TIME = "seats_inactive_frozen_time";//上麦不说话冻结时间

    private final String SET_ENABLE_INTEREST_GUIDE = "SET_ENABLE_INTEREST_GUIDE";//是否启用兴趣引导

    private final String ENABLE_AD_MOB = "enable_ad_mob";

    /**
     * -1 means not loaded yet. isEnableAdMob treats any value other than 0 or 1 as not loaded.
     */
    private int mCacheOfEnableAdMob = -1;

    private final String KEY_FIRST_TO_ME = "key_first_to_me";

    /**
     * 版本号
     *
     * @return
     */
    public int getLatestVersionId() {
        // Like the other getters, this returns the given default when the key has never been
        // stored, for example before the first successful fetch.
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_LATEST_VERSION_ID, 0);
    }

    void setLatestVersionId(int latestVersionId) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_ID, latestVersionId);
    }

    public String getLatestVersion() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_LATEST_VERSION, "");
    }

    void setLatestVersion(String latestVersion) {

        // Empty strings are ignored so that the last known version survives a response that omits
        // it.
        if (!TextUtils.isEmpty(latestVersion)) {
            HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION, latestVersion);
        }

    }

    /**
     * 升级链接
     *
     * @return
     */
    public String getLatestVersionUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_LATEST_VERSION_URL, "");
    }

    void setLatestVersionUrl(String latestUrl) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_URL, latestUrl);
    }

    /**
     * md5Code
     *
     * @return
     */
    public String getLatestVersionMd5Code() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_LATEST_VERSION_HASH, "");
    }

    void setLatestVersionMd5Code(String latestMd5Code) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_HASH, latestMd5Code);
    }

    /**
     * 升级描述信息
     *
     * @return
     */
    public String getLatestVersionDescription() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_LATEST_VERSION_DESCRIPTION, "");
    }

    void setLatestVersionDescription(String latestDescription) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_DESCRIPTION, latestDescription);
    }

    /**
     * 升级包大小，字节为单位
     *
     * @return
     */
    public long getLatestVersionSize() {
        return HelperUtils.getHelperAppInstance().getLValue(CONFIG_LATEST_VERSION_SIZE, 0);
    }

    void setLatestVersionSize(long latestSize) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_SIZE, latestSize);
    }

    /**
     * 升级包创建时间
     *
     * @return
     */
    public int getLatestVersionCreateTime() {
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_LATEST_VERSION_CREATE_TIME, 0);
    }

    void setLatestVersionCreateTime(int latestCreateTime) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_CREATE_TIME, latestCreateTime);
    }

    /**
     * 客户端版本号对比
     *
     * @return 0 明确最新 1 明确有更新
     */
    public int getLatestVersionCheckUpdate() {
        // Stored from "checkUpdate", so a "version" object without that field sets it to 0.
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_LATEST_VERSION_CHECK_UPDATE, 0);
    }

    void setLatestVersionCheckUpdate(int checkUpdate) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LATEST_VERSION_CHECK_UPDATE, checkUpdate);
    }

    void setApiLogLevel(int apiLogLevel) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_API_LOG_LEVEL, apiLogLevel);
    }


    /**
     * Read on the worker thread after each parse to set HttpRequestStatistician's mode flag.
     */
    public int getApiLogLevel() {
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_API_LOG_LEVEL, 0);

    }

    /**
     * PhrasesVersion 获取快捷语版本号
     */
    public long getPhrasesVersion() {
        return HelperUtils.getHelperAppInstance().getLValue(CONFIG_PHRASES_VERSION, 0);
    }

    void setPhrasesVersion(long version) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_PHRASES_VERSION, version);
    }

    /**
     * contactGroupUrl 获取反馈群组
     */
    public String getContactGroupUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_CONTACT_GROUP_URL, "");
    }

    void setContactGroupUrl(String groupUrl) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_CONTACT_GROUP_URL, groupUrl);
    }

    /**
     * contactQQ 获取QQ群
     */
    public String getContactQQ() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_CONTACT_QQ, "");
    }

    void setContactQQ(String QQ) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_CONTACT_QQ, QQ);
    }

    /**
     * streamEnablePullStreamHosts 拉流域名
     */
    public int getStreamEnablePullStreamHosts() {
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_STREAM_ENABLE_PULL_STREAM_HOSTS, 0);
    }

    /**
     * 获取耳机开关
     */
    public boolean getHeadsetShowSwitch() {
        // Only a stored 1 counts as on; any other number, including the default 0, gives false.
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_HEADSET_PLUG_IN_SHOW, 0) == 1;
    }

    /**
     * 耳机购买链接
     */
    public String getHeadsetHCBuyUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_HEADSET_HAO_CHANG_BUY_URL, "");
    }

    void setStreamEnablePullStreamHosts(int enablePullStreamHosts) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_STREAM_ENABLE_PULL_STREAM_HOSTS, enablePullStreamHosts);
    }

    public boolean isStreamEnablePullStreamHosts() {
        // Same rule as the other int switches: true only for a stored 1.
        return getStreamEnablePullStreamHosts() == 1;
    }

    /**
     * streamEnableDnsServer 用dns服务
     */
    int getStreamEnableDnsServer() {
        return HelperUtils.getHelperAppInstance().getIValue(CONFIG_STREAM_ENABLE_DNS_SERVER, 0);
    }

    public boolean isStreamEnableDnsServer() {
        return getStreamEnableDnsServer() == 1;
    }

    void setStreamEnableDnsServer(int enableDnsServer) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_STREAM_ENABLE_DNS_SERVER, enableDnsServer);
    }

    /**
     * streamDnsServer dns服务地址
     */
    public String getStreamDnsServer() {
        // The default here is null, unlike the other string getters, which default to "", so
        // callers must handle null before any DNS server is stored.
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_STREAM_DNS_SERVER, null);
    }

    void setStreamDnsServer(String dnsServer) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_STREAM_DNS_SERVER, dnsServer);
    }

    /**
     * 设置礼物版本号
     */
    public void setGiftsVersion(long giftsVersion) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_GIFTS_VERSION, giftsVersion);
    }

    /**
     * 获取礼物版本号
     */
    public long getGiftsVersion(long defaultValue) {
        // The caller supplies the fallback used when no gifts version has been stored.
        return HelperUtils.getHelperAppInstance().getLValue(CONFIG_GIFTS_VERSION, defaultValue);
    }

    /**
     * 设置商城开关
     *
     * @param mallSwitch
     */
    void setMallSwitch(boolean mallSwitch) {
        // Stored as a boolean, so getMallSwitch reads it back with getBValue rather than as an
        // int.
        HelperUtils.getHelperAppInstance().setValue(CONFIG_MALL_SWITCH, mallSwitch);
    }

    void setFacebookInviteUrl(String url) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_FACEBOOK_INVITE_URL, url);
    }

    void setFacebookImageUrl(String url) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_FACEBOOK_IMAGE_URL, url);
    }

    /**
     * 获取商城开关
     *
     * @return bool
     */
    public boolean getMallSwitch() {
        return HelperUtils.getHelperAppInstance().getBValue(CONFIG_MALL_SWITCH, false);
    }

    public String getFacebookInviteUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_FACEBOOK_INVITE_URL, "");
    }

    public String getFacebookImageUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_FACEBOOK_IMAGE_URL, "");
    }

    /**
     * 设置 开唱回放Url
     *
     * @param playBackUrl 回放地址
     */
    void setPlayBackUrl(String playBackUrl) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_PLAY_BACK_URL, playBackUrl);
    }

    /**
     * 获取 开唱回放Url
     *
     * @return
     */
    public String getPlayBackUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_PLAY_BACK_URL, "");
    }

    void setAccompanyDownloadStatistic(boolean isStatistic) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_ACCOMPANY_DOWNLOAD_STATISTIC, isStatistic);
    }

    /**
     * 是否开启了统计请求
     *
     * @return
     */
    public boolean isAccompanyDownloadStatistic() {
        return HelperUtils.getHelperAppInstance().getBValue(CONFIG_ACCOMPANY_DOWNLOAD_STATISTIC, false);
    }

    void setGoogleAppStoreUrl(String url) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_GOOGLE_APP_STORE_URL, url);
    }

    public String getGoogleAppStoreUrl() {
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_GOOGLE_APP_STORE_URL, "");
    }

    /**
     * null means the value has not been loaded from the store yet. Both methods that touch it are
     * synchronized on this instance.
     */
    private Boolean singerChangedLoggingSwitch = null;

    /**
     * The in-memory flag is set to true only for the value 1 and to false otherwise. The value
     * is also persisted.
     */
    synchronized void singerChangedLoggingSwitch(int singerChangedLoggingSwitch) {
        this.singerChangedLoggingSwitch = singerChangedLoggingSwitch == 1;
        HelperUtils.getHelperAppInstance().setValue(SINGER_CHANGED_LOG_SWITCH, singerChangedLoggingSwitch);
    }

    public synchronized boolean hasSingerChangedLoggingSwitch() {
        // Loads once. A stored 1 caches true, anything else caches false, and later calls return
        // the cached value without touching the store.
        if (singerChangedLoggingSwitch == null) {
            singerChangedLoggingSwitch = HelperUtils.getHelperAppInstance().getIValue(SINGER_CHANGED_LOG_SWITCH, 0) == 1;
        }
        return singerChangedLoggingSwitch;
    }

    /**
     * Removes four keys from the store each time an instance is built, which through _ins() is
     * once per process and before any getter runs.
     */
    private AppConfigManager() {
        // 清理旧版本遗留的伴奏配置
        HelperUtils.getHelperAppInstance().remove("config_accompany_url");
        HelperUtils.getHelperAppInstance().remove("config_accompany_version");
        HelperUtils.getHelperAppInstance().remove("config_accompany_hash");
        HelperUtils.getHelperAppInstance().remove("config_accompany_db_hash");
    }

    public void setHeadsetShowSwitch(int headsetShowSwitch) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_HEADSET_PLUG_IN_SHOW, headsetShowSwitch);
    }

    public void setHeadsetHCBuyUrl(String headsetHCBuyUrl) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_HEADSET_HAO_CHANG_BUY_URL, headsetHCBuyUrl);
    }

    public void setRecordingSongLevelLimits(int recordingSongLevelLimits) {
        HelperUtils.getHelperAppInstance().setValue(RECORDING_SONG_LEVEL_LIMITS, recordingSongLevelLimits);
    }

    public void setSeatsInactiveFrozenTime(int seatsInactiveFrozenTime) {
        HelperUtils.getHelperAppInstance().setValue(SEATS_INACTIVE_FROZEN_TIME, seatsInactiveFrozenTime);
    }

    public int getRecordingSongLevelLimits() {
        // 8 is returned until a parse stores a value.
        return HelperUtils.getHelperAppInstance().getIValue(RECORDING_SONG_LEVEL_LIMITS, 8);
    }

    public int getSeatsInactiveFrozenTime() {
        // -1 is returned until a parse stores a value.
        return HelperUtils.getHelperAppInstance().getIValue(SEATS_INACTIVE_FROZEN_TIME, -1);
    }

    public boolean hasPartyHint() {
        return HelperUtils.getHelperAppInstance().getBValue(TAG_HOME_PARTY_HINT, false);
    }

    public void setPartyHint() {
        HelperUtils.getHelperAppInstance().setValue(TAG_HOME_PARTY_HINT, true);
    }


    public void setEnableInterestGuide(int isInterestGuide) {
        HelperUtils.getHelperAppInstance().setValue(SET_ENABLE_INTEREST_GUIDE, isInterestGuide);
    }

    public boolean isEnableInterestGuide() {
        // Defaults to enabled when nothing has been stored; after a fetch only a stored 1 keeps it
        // enabled.
        return HelperUtils.getHelperAppInstance().getIValue(SET_ENABLE_INTEREST_GUIDE, 1) == 1;
    }

    public void setEnableAdMob(int is) {
        // The cache is set first, so isEnableAdMob can answer from memory without reading the
        // store.
        mCacheOfEnableAdMob = is;
        HelperUtils.getHelperAppInstance().setValue(ENABLE_AD_MOB, is);
    }

    public boolean isEnableAdMob() {
        // Example: if the server sends 2, the cache holds 2, every call re-reads the store, gets 2
        // again and returns false; only 0 and 1 are answered from memory.
        if (mCacheOfEnableAdMob != 0 && mCacheOfEnableAdMob != 1) {
            mCacheOfEnableAdMob = HelperUtils.getHelperAppInstance().getIValue(ENABLE_AD_MOB, 0);
        }
        return mCacheOfEnableAdMob == 1;
    }

    public void setFirstToMe(boolean toMe) {
        HelperUtils.getHelperAppInstance().setValue(KEY_FIRST_TO_ME, toMe);
    }

    public boolean isFirstToMe() {
        // Returns true until setFirstToMe stores a value.
        return HelperUtils.getHelperAppInstance().getBValue(KEY_FIRST_TO_ME, true);
    }
}
