/*
 * Fetches remote app configuration and copies it into local settings stores, mainly the
 * XMLSPHelperExtend instance from HelperUtils, plus BaseUserConfig and AppStatusConfig. init
 * requests /api/config and also starts /api/ai/chat/members. When /api/config succeeds, it chains
 * to /v2/api/config, and the IConfig listener hears true only after both config requests succeed,
 * or false after either fails. Each response's onParseData hook hands the JSON to a parser that
 * reads keys with defaults and writes them through setters. asyncSerHost separately probes the API
 * domain on a background Task to refresh the stored hosts, and asyncAppSkins fetches icon skin
 * data and decides whether a skin package must be downloaded.
 */
package com.pelnoren.chunk.app.config.init;

import android.content.Context;
import android.net.Uri;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.tools.http.HttpRequestStatistician;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.CheckAndUpdateAppIconResUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity;
import com.pelnoren.chunk.controller.activity.chat.ai.list.AiChatEntity;
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupConfigEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.init.AppIconSkinEntity;
import com.pelnoren.http.client.HcOkHttpClient;
import com.pelnoren.http.client.HttpClientConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置数据初始化
 */

public class AppConfigData {

    /**
     * Counts calls in initCount before delegating, so the private overload can tell the first call
     * on this object from later ones; synchronized keeps two concurrent callers from getting the
     * same count. A null context returns without ever calling the listener.
     */
    public synchronized void init(Context context, IConfig listener) {
        if (context == null) {
            return;
        }

        init(context, listener, ++initCount);
    }

    /**
     * Number of public init calls made on this instance; it is never reset, so only the very first
     * call ever runs with callCount 1.
     */
    private int initCount = 0;

    private synchronized void init(Context context, IConfig listener, int callCount) {
        if (context == null) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject json) {
                onParse(json);
                // These steps must follow onParse: the log mode is read back through
                // getApiLogLevel, which onParse has just written from requestLogLevel.
                QuickPhrasesManger.ins().init();
                HttpRequestStatistician.ins().setModeFlag(HelperUtils.getHelperAppInstance().getApiLogLevel());
                return super.onParseData(json);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // Retries once: on the first call, error 100001 re-enters the public init, which
                // bumps initCount to 2. Example: call 1 fails with 100001, the retry runs as call
                // 2, and any failure there reports false. The retry also re-sends the AI members
                // request, and later init calls never retry.
                if (callCount == 1 && errorCode == 100001) {
                    init(context, listener);
                } else {
                    if (listener != null) {
                        listener.onInitFinish(false);
                    }
                }
            }

            @Override
            protected void onRequestSuccess(Object data) {
                // Success here only chains to the v2 request; the listener hears nothing yet, so
                // callers get one result covering both endpoints.
                initV2(context, listener);
            }
        }).interfaceName("/api/config").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
        // Sent on every pass through this method, whatever the config outcome; its result never
        // reaches the listener.
        asyncAICharacterConfig(context);

    }

    /**
     * Second stage, reached only after /api/config succeeds; its outcome is the final result given
     * to the listener.
     */
    private void initV2(Context context, IConfig listener) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject json) {
                onParseV2(json);
                return super.onParseData(json);
            }

            @Override
            protected void onRequestSuccess(Object data) {
                if (listener != null) {
                    listener.onInitFinish(true);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onInitFinish(false);
                }
            }

        }).interfaceName("/v2/api/config").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    /**
     * ai 成员信息解析
     *
     * @param context 上下文
     */
    public void asyncAICharacterConfig(Context context) {
        // isShowToast(false) keeps this request silent, and no failure override is given here, so
        // a failed request writes nothing to BaseUserConfig and earlier AI configs stay.
        OwnRequest ownRequest = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject json) {
                if (json != null) {
                    JSONArray array = json.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObjectItem = array.optJSONObject(i);

                            AIChatConfigEntity aiChatConfigEntity = new AIChatConfigEntity(jsonObjectItem);
                            AiChatEntity aiChatEntity = new AiChatEntity(jsonObjectItem);
                            //只有都是有效时才有用
                            if (aiChatEntity.assertSelfNonNull() && aiChatConfigEntity.assertSelfNonNull()) {
                                // The user id picks the BaseUserConfig slot, e.g. an item with id
                                // -7 goes to setAiXiaoTiConfig. Any other id is dropped, and a
                                // later item with the same id overwrites an earlier one.
                                switch (aiChatEntity.getUserId()) {
                                    case -8:
                                        BaseUserConfig.ins().setAiCzxConfig(aiChatConfigEntity);
                                        break;
                                    case -7:
                                        BaseUserConfig.ins().setAiXiaoTiConfig(aiChatConfigEntity);
                                        break;
                                    case -5:
                                        BaseUserConfig.ins().setAiXiaoPaConfig(aiChatConfigEntity);
                                        break;
                                    default:

                                        break;
                                }
                            }
                        }
                    }
                }
                return json;
            }
        }).interfaceName("/api/ai/chat/members").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).buildOwn();
        ownRequest.enqueue();
    }

    /**
     * Top-level keys are read with opt defaults, so a missing key writes its default (0, an empty
     * string or the given fallback) instead of keeping the old value. Sections behind a null
     * check, such as version, stream, contact, shop and decorationBuffMessage, leave earlier
     * values untouched when absent.
     */
    private void onParse(JSONObject json) {
        if (json == null) {
            return;
        }
        XMLSPHelperExtend helperExtend = HelperUtils.getHelperAppInstance();

        JSONObject versionJson = json.optJSONObject("version");
        onParseVersion(helperExtend, versionJson);


        JSONObject streamJson = json.optJSONObject("stream");
        onParseStream(helperExtend, streamJson);

        JSONObject contactJson = json.optJSONObject("contact");
        onParseContact(helperExtend, contactJson);

        helperExtend.setPhrasesVersion(json.optLong("phrasesVersion"));
        // Flags compared with == 1 turn any other value, including a missing key, into false.
        helperExtend.setMallSwitch(json.optInt("mallSwitch", 0) == 1);
        helperExtend.setPlayBackUrl(json.optString("playbacksUrl"));
        helperExtend.setApiLogLevel(json.optInt("requestLogLevel", 0));
        helperExtend.setAccompanyDownloadStatistic(json.optInt("beatLoggingSwitch", 0) == 1);
        String googleAppStoreUrl = json.optString("googleAppStoreUrl");
        helperExtend.setGoogleAppStoreUrl(googleAppStoreUrl);
        int loggingSwitch = json.optInt("singerChangedLoggingSwitch", 0);

        helperExtend.singerChangedLoggingSwitch(loggingSwitch);
        // Defaults differ per key: 8 here, -1 for seatsInactiveFrozenTime and pushBeatInterval, 1
        // for qiniuHttp3 and logDNS, and 40 and 10 for the two login countdowns; the remaining
        // ints fall back to 0.
        int recordingSongLevelLimits = json.optInt("recordingSongLevelLimits", 8);
        helperExtend.setRecordingSongLevelLimits(recordingSongLevelLimits);
        //房间座位冻结时间
        int seatsInactiveFrozenTime = json.optInt("seatsInactiveFrozenTime", -1);
        helperExtend.setSeatsInactiveFrozenTime(seatsInactiveFrozenTime);
        //兴趣引导开关
        int isEnableInterestGuide = json.optInt("isEnableInterestGuide");
        helperExtend.setEnableInterestGuide(isEnableInterestGuide);

        int checkBindStateInterval = json.optInt("checkBindStateInterval", 0);
        helperExtend.setCheckBindStateInterval(checkBindStateInterval);

        String bindAccountPageUrl = json.optString("accountBindPageUrl");
        helperExtend.setAccountBindPageUrl(bindAccountPageUrl);

        int isDtOfZhdx = json.optInt("hamipassEnabled", 0);
        helperExtend.setDtOfZhdx(isDtOfZhdx == 1);


        int isScoreGuideEnabled = json.optInt("scoreGuideEnabled", 0);
        //如果服务器配置返回为0则开启唱歌评分引导功能
        helperExtend.setScoreGuideEnabled(isScoreGuideEnabled == 0);

        int setShowScoreGuideCharm = json.optInt("showScoreGuideCharm", 0);
        helperExtend.setShowScoreGuideCharm(setShowScoreGuideCharm);

        int customQuickPhrasesCount = json.optInt("userDefinePhrasesNum", 0);
        helperExtend.setCustomQuickPhrasesCount(customQuickPhrasesCount);

        JSONObject shopJson = json.optJSONObject("shop");
        if (shopJson != null) {
            String url = shopJson.optString("homePage", "");
            helperExtend.setShopUrl(url);
            String orderUrl = shopJson.optString("orders", "");
            helperExtend.setShopOrderUrl(orderUrl);
        }

        int vipVisitPrivilegeDays = json.optInt("vipVisitPrivilegeDays", 0);
        helperExtend.setVipVisitPrivilegeDaysConfig(vipVisitPrivilegeDays);

        // The key defaults to 1, so an absent logoLoc sets the ignore flag to true; only an
        // explicit value other than 1 clears it.
        int isSubmitLogoLocation = json.optInt("logoLoc", 1);
        helperExtend.setIgnoreLogoLocation(isSubmitLogoLocation == 1);

        //是否上报设备是否为模拟器
        int vmReport = json.optInt("simulatorEnabled", 0);
        helperExtend.setVMReport(vmReport == 1);

        JSONObject contentFilterJson = json.optJSONObject("contentFilter");
        // With the section present, each of the three filters is its string, or empty when its key
        // is missing; without the section, the no-argument setter runs instead.
        if (contentFilterJson != null) {
            String common = contentFilterJson.optString("common");
            String chat = contentFilterJson.optString("chat");
            String chatFraud = contentFilterJson.optString("chatFraud");
            helperExtend.setContentFilter(common, chat, chatFraud);
        } else {
            helperExtend.setContentFilter();
        }

        int homePageAccompanyTab = json.optInt("beatNav", 0);
        helperExtend.setHomePageAccompanyTab(homePageAccompanyTab);

        String httpCodeFlag = json.optString("schema");
        helperExtend.setFlagOfHttp(httpCodeFlag);

        //增加魅力面板数据的保存
        JSONObject decorationBuffMessage = json.optJSONObject("decorationBuffMessage");
        if (decorationBuffMessage != null) {
            JSONObject charmPanelJson = decorationBuffMessage.optJSONObject("charmPanel");
            helperExtend.setCharmPanelEntity(charmPanelJson);
        }

        int openResourceStatistician = json.optInt("resourceStatSwitch", 0);
        helperExtend.setResourceStatSwitch(openResourceStatistician);


        // The jump switch is stored only when the application has an AppStatusConfig; otherwise
        // the value from this response is dropped.
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            // 跳伴奏详情页开关
            int ableToJump = json.optInt("viewFeedsFromBeatSwitch", 0);
            appStatusConfig.setAbleToJumpAccompanyDetails(ableToJump == 1);
        }

        //api 监控域名存储  上报使用统一域名的接口
        String monitorUrl = json.optString("monitorUrl");
        helperExtend.setMonitorHostOfApi(monitorUrl);

        //api 统一切换域名存储
        String universalHost = json.optString("universalHost");
        helperExtend.setUniversalHost(universalHost);

        //存储设备风险上报频率
        String deviceRiskFrequency = json.optString("deviceRiskFrequency", "");
        helperExtend.setDeviceTokenReportFrequency(deviceRiskFrequency);

        String branchGrabHomeLink = json.optString("branchGrabHomeLink");
        helperExtend.setBranchGrabHomeLink(branchGrabHomeLink);

        String branchGuessHomeLink = json.optString("branchGuessHomeLink");
        helperExtend.setBranchGuessHomeLink(branchGuessHomeLink);

        String beatNotFoundEntranceUrl = json.optString("beatNotFoundEntrance");
        helperExtend.setBeatNotFoundEntranceUrl(beatNotFoundEntranceUrl);

        String userReportUrl = json.optString("userReportUrl");
        helperExtend.setUserReportUrl(userReportUrl);

        String yachtHomeUrl = json.optString("yachtHomeUrl");
        helperExtend.setYachtHomeUrl(yachtHomeUrl);

        int pushBeatInterval = json.optInt("pushBeatInterval", -1);
        helperExtend.setPushBeatInterval(pushBeatInterval);

        int vipBeatCollectCount = json.optInt("vipBeatCollectCount");
        helperExtend.setAccompanyCollectVipMax(vipBeatCollectCount);

        int ntpTrueTime = json.optInt("ntpTrueTime", 0);
        helperExtend.setShieldTrueTime(ntpTrueTime);

        int showLyricWatermark = json.optInt("showLyricWatermark");
        helperExtend.setShowLyricWatermark(showLyricWatermark);

        int enableWebViewLog = json.optInt("enableReportWebviewLog", 0);
        helperExtend.setEnableWebViewLog(enableWebViewLog);

        // The array is stored as its JSON text, or as null when the key is missing or not an
        // array, so readers must handle null.
        JSONArray chatRoomPlayModes = json.optJSONArray("chatRoomPlayModes");
        String chatRoomPlayModesUrl = null;
        if (chatRoomPlayModes != null) {
            chatRoomPlayModesUrl = chatRoomPlayModes.toString();
        }
        helperExtend.setVoiceChatPlayModeName(chatRoomPlayModesUrl);

        int qiniuHttp3 = json.optInt("qiniuHttp3", 1);
        helperExtend.setHttp3Qiniu(qiniuHttp3);

        String launchPage = json.optString("launchPage");

        helperExtend.setLaunchHomePage(launchPage);

        int mLogDNS = json.optInt("logDNS", 1);
        helperExtend.setLogstarDNS(mLogDNS);

        int mWeChatScanSwitch = json.optInt("weChatScan", 0);
        helperExtend.setWeChatScan(mWeChatScanSwitch);

        // optJSONArray yields null for a missing or non-array key, and that null goes straight to
        // these setters.
        JSONArray mHiddenNavigation = json.optJSONArray("hiddenNavigations");
        helperExtend.setHiddenNavigation(mHiddenNavigation);

        JSONArray mHiddenPage = json.optJSONArray("hiddenPages");
        helperExtend.setHiddenPages(mHiddenPage);

        JSONArray mRoomSortPages = json.optJSONArray("roomSortPages");
        helperExtend.setRoomSortPages(mRoomSortPages);
        //游客模式开关
        int mGuestLoginEnabled = json.optInt("isGuestLoginEnabled");
        helperExtend.setGuestLoginEnabled(mGuestLoginEnabled);

        int mFirstLoginSMSCountdown = json.optInt("firstLoginSmsCountdown", 40);
        helperExtend.setFirstLoginSmsCountdown(mFirstLoginSMSCountdown);

        int mGuestLoginTipBtn = json.optInt("guestLoginTipBtn", 0);
        helperExtend.setGuestLoginTipBtn(mGuestLoginTipBtn);

        int mFirstLoginWACountdown = json.optInt("firstLoginWaCountdown", 10);
        helperExtend.setFirstLoginWACountdown(mFirstLoginWACountdown);

        //  获取可上传域名
        helperExtend.setWebUploadDomainList(json.optJSONArray("allowUploadDomains"));
    }

    /**
     * The game values live in locals that start at 0 and are always written by the chained call at
     * the end. So a missing drawguess, singerduel, sharkbiteConfig or homepageSing section resets
     * those stored values to 0. familyText, chatGroup and the two ingress arrays are stored only
     * when present.
     */
    private void onParseV2(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONObject userFamilyConfig = json.optJSONObject("familyText");
        if (userFamilyConfig != null) {
            BaseUserConfig.ins().setUserFamilyConfig(new ChatGroupConfigEntity(userFamilyConfig));
        }
        // 创建群最低VIP等级，默认4级
        int topLevel = 4;
        // createGroupMinVipLevel falls back to 4 when absent or not numeric; the other two minimum
        // levels fall back to 0.
        BaseUserConfig.ins().saveCreateGroupMinVipLevel(json.optInt("createGroupMinVipLevel", topLevel));
        BaseUserConfig.ins().saveRoomSendImageMinVipLevel(json.optInt("roomSendImageMinVipLevel", 0));
        BaseUserConfig.ins().saveFeedTopMinVipLevel(json.optInt("feedTopMinVipLevel", 0));
        JSONObject JChatGroup = json.optJSONObject("chatGroup");
        if (JChatGroup != null) {
            BaseUserConfig.ins().setUserGroupConfig(new ChatGroupConfigEntity(JChatGroup));
        }

        ArrayList<String> authorizedScheme = new ArrayList<>();
        JSONArray intercepts = json.optJSONArray("intercepts");
        if (intercepts != null) {
            // Builds the allow list in array order. Each entry is trimmed, blanks are skipped, and
            // an entry is kept only if Uri.parse returns without throwing. Example: [" app ", "
            // "] gives ["app"]. A missing array yields an empty list, which still replaces the
            // stored one below.
            for (int i = 0; i < intercepts.length(); i++) {
                String item = intercepts.optString(i);
                if (item != null) {
                    item = item.trim();
                    if (item.length() == 0) {
                        continue;
                    }
                    try {
                        Uri.parse(item);
                        authorizedScheme.add(item);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }

        int isEnableDisplayNewbieGuide = json.optInt("enableDisplayNewbieGuide", 0);

        //你画我猜轮次 存储
        int audioRoomDrawguessSendReport = 0;
        int audioRoomDrawguessReceivedReport = 0;
        int audioRoomDrawguessMissedReport = 0;
        int voiceChatRoomDrawguessDisplayIntroNumOfDaily = 0;
        int voiceChatRoomDrawguessDisplayIntroNumOfDevice = 0;
        int voiceChatRoomDrawguessCanEggWork = 0;
        int voiceChatRoomGuessDrawModeVolume = 0;
        int voiceChatRoomSingerDuelVolume = 0;
        int voiceChatRoomSharkBiteVolume = 0;
        int singRoomEntranceGrabSwitch = 0;
        int singRoomEntranceFlashDuetSwitch = 0;
        int songPracticeSwitch = 0;

        JSONObject drawguess = json.optJSONObject("drawguess");
        if (drawguess != null) {
            String bgm = drawguess.optString("bgm");
            // The bgm value reaches GuessDrawManager even when the key is missing, as an empty
            // string from optString.
            GuessDrawManager.init().checkResource(bgm);
            audioRoomDrawguessSendReport = drawguess.optInt("sendMessageReport", 0);
            audioRoomDrawguessReceivedReport = drawguess.optInt("receivedMessageReport", 0);
            audioRoomDrawguessMissedReport = drawguess.optInt("missedMessageReport", 0);
            voiceChatRoomDrawguessDisplayIntroNumOfDaily = drawguess.optInt("displayIntroNumOfDaily", 0);
            voiceChatRoomDrawguessDisplayIntroNumOfDevice = drawguess.optInt("displayIntroNumOfDevice", 0);
            voiceChatRoomDrawguessCanEggWork = drawguess.optInt("canEggWork", 0);
            voiceChatRoomGuessDrawModeVolume = drawguess.optInt("defaultRoomVolume", 0);
        }
        JSONObject singerduel = json.optJSONObject("singerduel");
        if (singerduel != null) {
            voiceChatRoomSingerDuelVolume = singerduel.optInt("defaultRoomVolume", 0); // 默认音量
        }
        JSONObject sharkbiteConfig = json.optJSONObject("sharkbiteConfig");
        if (sharkbiteConfig != null) {
            voiceChatRoomSharkBiteVolume = sharkbiteConfig.optInt("defaultRoomVolume", 0); // 默认音量
            JSONObject resource = sharkbiteConfig.optJSONObject("resource"); // 资源对象
        }
        JSONObject homepageSing = json.optJSONObject("homepageSing");
        if (homepageSing != null) {
            songPracticeSwitch = homepageSing.optInt("songPractice");
            singRoomEntranceGrabSwitch = homepageSing.optInt("grabSwitch");
            singRoomEntranceFlashDuetSwitch = homepageSing.optInt("flashduetSwitch");
        }

        // 唱聊区入口配置项
        JSONArray singIngresses = json.optJSONArray("singIngresses");
        if (singIngresses != null) {
            HelperUtils.getHelperAppInstance().setConfigSingIngresses(singIngresses);
        }
        // 游戏区入口配置项
        JSONArray gameplayIngresses = json.optJSONArray("gameplayIngresses");
        if (gameplayIngresses != null) {
            HelperUtils.getHelperAppInstance().setConfigGamePlayIngresses(gameplayIngresses);
        }

        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();

        int isOptimizeOpen;
        int optimizeMode = 2;

        // A key present in the response is both saved and used, while an absent key falls back to
        // the locally stored value, so these two settings survive responses that omit them. A
        // performanceMode that is present but not numeric becomes 2.
        if (json.has("performance")) {//这个字段表示 省电模式开关
            isOptimizeOpen = json.optInt("performance", 0);
            HelperUtils.getHelperAppInstance().setOptimizeSwitchState(isOptimizeOpen);
        } else {
            isOptimizeOpen = HelperUtils.getHelperAppInstance().getOptimizeSwitchValue();
        }
        if (json.has("performanceMode")) {
            optimizeMode = json.optInt("performanceMode", 2);

            HelperUtils.getHelperAppInstance().setOptimizeMode(optimizeMode);
        } else {
            //默认使用本地存储的优化状态参数
            optimizeMode = HelperUtils.getHelperAppInstance().getOptimizeMode();
        }

        // The resolved pair reaches AppStatusConfig only when one exists; the stored values were
        // already updated above either way.
        if (appStatusConfig != null) {
            appStatusConfig.setOptimizeOpen(isOptimizeOpen);
            appStatusConfig.setOptimizeSwitchMode(optimizeMode);
        }

        // The three volume calls share one setter keyed by play mode type, so GuessDraw,
        // SingerDuel and SharkBite each keep their own default volume.
        HelperUtils.getHelperAppInstance()//授权
                .setAuthorizedScheme(authorizedScheme)                                          //授权白名单
                .setAudioRoomDrawguessMissedReport(audioRoomDrawguessMissedReport)              //是否上报本地接收那些游戏消息
                .setAudioRoomDrawguessReceivedReport(audioRoomDrawguessReceivedReport)          //是否上报当前在房间的用户所收到的所有游戏消息
                .setAudioRoomDrawguessSendReport(audioRoomDrawguessSendReport)                  //是否上报当前在房间的用户所发送的所有游戏消息
                .setDisplayNewbieGuide(isEnableDisplayNewbieGuide)                              //新手引导开关
                .setVoiceChatRoomGuessDrawModeDisplayIntroNumOfDaily(voiceChatRoomDrawguessDisplayIntroNumOfDaily)  // 弹出指定次数的玩法介绍
                .setVoiceChatRoomGuessDrawModeDisplayIntroNumOfDevice(voiceChatRoomDrawguessDisplayIntroNumOfDevice)// 弹出指定次数的玩法介绍
                .setVoiceChatRoomGuessDrawModeCanEggWork(voiceChatRoomDrawguessCanEggWork)      // 砸金蛋功能
                .setVoiceChatRoomGameDefaultBGMVolume(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, voiceChatRoomGuessDrawModeVolume)// 设置默认音量
                .setVoiceChatRoomGameDefaultBGMVolume(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type, voiceChatRoomSingerDuelVolume) // 设置默认音量
                .setVoiceChatRoomGameDefaultBGMVolume(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type, voiceChatRoomSharkBiteVolume)// 设置默认音量
                .setHomeSingRoomEntranceGrabSwitch(singRoomEntranceGrabSwitch) //抢麦区入口
                .setHomeSingRoomEntranceFlashDuetSwitch(singRoomEntranceFlashDuetSwitch) //闪电对唱
                .setHomeSongPracticeSwitch(songPracticeSwitch);  //练歌
    }

    /**
     * A missing stream section changes nothing. Inside it, enableDnsServer defaults to 0 and
     * vadThreshold to 0.4, narrowed from double to float.
     */
    private void onParseStream(XMLSPHelperExtend helperExtend, JSONObject stream) {
        if (stream == null) {
            return;
        }

        int enableStreamDnsServer = stream.optInt("enableDnsServer");
        helperExtend.setEnableStreamDnsServer(enableStreamDnsServer);

        float vadThreshold = (float) stream.optDouble("vadThreshold", 0.4f);
        helperExtend.setVadThreshold(vadThreshold);
    }

    /**
     * QQ and groupUrl are stored as strings, empty when their keys are missing; a missing contact
     * section keeps the previous values.
     */
    private void onParseContact(XMLSPHelperExtend helperExtend, JSONObject contact) {
        if (contact == null) {
            return;
        }

        String contactQQ = contact.optString("QQ");
        helperExtend.setContactQQ(contactQQ);

        String groupUrl = contact.optString("groupUrl");
        helperExtend.setContactQQGroupUrl(groupUrl);
    }

    /**
     * checkUpdate is stored whenever version exists, even without a latest object; the latest
     * fields are written only as a group.
     */
    private void onParseVersion(XMLSPHelperExtend helperExtend, JSONObject version) {
        if (version == null) {
            return;
        }
        // 应用版本-检测升级
        int latestVersionCheckUpdate = version.optInt("checkUpdate");
        helperExtend.setLatestVersionCheckUpdate(latestVersionCheckUpdate);

        JSONObject latest = version.optJSONObject("latest");
        if (latest != null) {
            // 版本ID
            int latestVersionId = latest.optInt("versionId");
            helperExtend.setLatestVersionId(latestVersionId);
            // 应用版本-最新版本
            String latestVersion = latest.optString("version");
            helperExtend.setLatestVersion(latestVersion);
            // 应用版本-应用地址
            String latestVersionUrl = latest.optString("url");
            helperExtend.setLatestVersionUrl(latestVersionUrl);

            // 应用版本-md5
            String latestVersionMd5Code = latest.optString("md5Code");
            helperExtend.setLatestVersionMd5Code(latestVersionMd5Code);

            // 应用版本-更新描述
            String latestVersionDescription = latest.optString("description");
            helperExtend.setLatestVersionDescription(latestVersionDescription);

            // 应用版本-应用大小
            long latestVersionSize = latest.optLong("size");
            helperExtend.setLatestVersionSize(latestVersionSize);

            // 应用版本-创建时间
            int latestVersionCreateTime = latest.optInt("createTime");
            helperExtend.setLatestVersionCreateTime(latestVersionCreateTime);
        }
    }

    /**
     * check server host available
     *
     * @param httpClientConfig 网络请求配置
     */
    public void asyncSerHost(HttpClientConfig httpClientConfig, IUpdateSerHost handler) {
        // A null config returns before any Task is posted, so the handler is never called. In
        // every other case, a non-null handler is called once, from the UI task.
        if (httpClientConfig == null) {
            return;
        }

        new Task(0, (task, code, params) -> {

            boolean result = false;
            try {
                // Builds a one-off client from the given config and sends a GET to the API domain
                // with FORCE_NETWORK, so OkHttp bypasses its cache. execute blocks, which is why
                // this runs inside a background Task.
                OkHttpClient httpConfig = HcOkHttpClient.Original.createBuilder(httpClientConfig).build();
                Request request = new Request.Builder().url(ServerConfig.getDomainAPI()).cacheControl(CacheControl.FORCE_NETWORK).build();
                Call call = httpConfig.newCall(request);
                final Response apiConfigResponse = call.execute();
                ResponseBody body = apiConfigResponse.body();
                // Only a 200 with a body whose JSON has a service object counts. Then party and
                // doll become the API and doll hosts, and the result is what sync returns.
                // body.string() consumes the body, so only the non-200 branch closes it
                // explicitly.
                if (apiConfigResponse.code() == HttpURLConnection.HTTP_OK && body != null) {

                    JSONObject jsonObject = JsonUtils.getJSONObject(body.string());
                    if (jsonObject != null) {
                        JSONObject service = jsonObject.optJSONObject("service");
                        if (service != null) {
                            XMLSPHelperExtend helperExtend = HelperUtils.getHelperAppInstance();
                            String hostOfApi = service.optString("party");
                            helperExtend.setHostOfApi(hostOfApi);
                            String hostOfMusic = service.optString("doll");
                            helperExtend.setHostOfDoll(hostOfMusic);
                            result = helperExtend.sync();
                        }
                    }

                } else if (body != null) {
                    body.close();
                }
            } catch (Exception e) {
            } finally {
                // Copied into a new local because the lambda may capture only effectively final
                // variables; any exception above leaves it false.
                boolean finalResult = result;
                new Task(1, (task1, code1, params1) -> {
                    // The result travels as the Task's single parameter and is checked to be one
                    // Boolean before the handler sees it.
                    if (params1.length == 1 && params1[0] instanceof Boolean) {
                        Boolean mResult = (Boolean) params1[0];
                        if (handler != null) {
                            handler.onFinish(mResult);
                        }
                    }
                }, finalResult).postToUI();
            }
        }).postToBackground();

    }

    /**
     * 异步获取应用皮肤
     *
     * @param context
     */
    public void asyncAppSkins(Context context) {
        if (context == null) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject json) {
                // A null payload on success does nothing here, unlike the failure path below.
                if (json != null) {
                    saveAppIconSkin(json);
                }
                return super.onParseData(json);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                // Passing null makes saveAppIconSkin run only checkStateAndDeleteFile and leave
                // the stored skin JSON alone.
                saveAppIconSkin(null);
            }
        }).interfaceName("/api/skins").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

    /**
     * 保存应用图标皮肤信息
     */
    private void saveAppIconSkin(JSONObject appIconSkinJson) {
        if (appIconSkinJson == null) {
            CheckAndUpdateAppIconResUtil.checkStateAndDeleteFile();
            return;
        }

        boolean isAppIconNeedDownload = false;
        XMLSPHelperExtend helperExtend = HelperUtils.getHelperAppInstance();
        AppIconSkinEntity appIconSkinEntity = new AppIconSkinEntity(appIconSkinJson);
        AppIconSkinEntity appIconSkinEntityNew = helperExtend.getAppIconSkinNew();
        // Rotates stored skins only for a strictly newer version. With stored version 3, an
        // incoming 4 moves the current new JSON to old and saves the incoming one, while an
        // incoming 3 or 2 stores nothing. No stored skin counts as older than any version.
        if (appIconSkinEntityNew == null || appIconSkinEntity.getVersion() > appIconSkinEntityNew.getVersion()) {
            helperExtend.saveAppIconSkinOld(helperExtend.getAppIconSkinNewJsonStr());
            helperExtend.saveAppIconSkinNew(appIconSkinJson.toString());
            isAppIconNeedDownload = true;
        }

        File file = null;
        try {
            // The directory is built from the incoming version, e.g. APP_ICON_SKIN + 4 +
            // separator. If building it throws, file stays null and only the download flag is
            // checked below.
            String appIconSkinPath = SDCardConfig.APP_ICON_SKIN + appIconSkinEntity.getVersion() + File.separator;
            file = new File(appIconSkinPath);
        } catch (Exception e) {
        }

        // Forces a download when the last download is not marked done or the version directory is
        // missing; the skin is hidden until then.
        if (!helperExtend.isAppIconSkinNewDownload() || (file != null && !file.exists())) {
            helperExtend.setIsAppIconSkinCanShow(false);
            isAppIconNeedDownload = true;
        }
        if (isAppIconNeedDownload) {
            // Clearing the flag first means each later call takes the forced-download branch above
            // until the flag is set again.
            helperExtend.setIsAppIconSkinNewDownload(false);
            new Task(1, (task, code, params) -> {
                new CheckAndUpdateAppIconResUtil(appIconSkinEntity.getVersion()).processEntity(appIconSkinEntity);

            }).postToBackgroundSerial();
        } else {
            CheckAndUpdateAppIconResUtil.checkStateAndDeleteFile();
        }
    }


    /**
     * Callback for asyncSerHost: it gets the value returned by sync after the new hosts are
     * stored, or false when the probe does not succeed.
     */
    public interface IUpdateSerHost {
        void onFinish(boolean result);
    }

    /**
     * Callback for init: true only after both config requests succeed, false when either fails; it
     * is never called when the context is null.
     */
    public interface IConfig {

        void onInitFinish(boolean result);

    }

}
