/*
 * Supplies the data side of the accompaniment library screens: it turns two configured tag sets
 * into ordered TabInfo lists, and it sends the click-statistics, compere and configuration
 * requests through the OwnRequest builder. Both tag sets are copied once in the constructor and
 * are read by requestTabData on every call. Results of the tab build and of the compere and config
 * requests go to the one IModelCallback stored by setCallback, and a null callback means those
 * results are dropped. The statistics call reports nothing back. requestTabData answers
 * synchronously, while the three requests answer later from the enqueued request.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.BeatPagesDef;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyConfigEntity;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.thirdparty.widget.page.TabInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * @describe 伴奏资源库相关接口模型基类实现类
 */
public class BaseAccompanyModel implements BaseAccompanyContract.IModel {

    /**
     * Tags for the song-picking tabs, copied from BeatPagesDef at construction, so later changes
     * to that source are not seen.
     */
    private final Set<String> mTabSet;
    /**
     * Tags for the host-music and chat-room background-music tabs, built the same way as mTabSet.
     */
    private final Set<String> mSpecialTab;

    /**
     * Single receiver for every result; setCallback replaces it rather than adding another.
     */
    private IModelCallback mCallback;

    /**
     * Package-private, so only classes in this package can create the model; both final tag sets
     * are built here once.
     */
    BaseAccompanyModel() {
        mTabSet = initTabSet();
        mSpecialTab = initSpecialTab();
    }

    /**
     * Copies the configured set into a LinkedHashSet, which keeps the source's iteration order for
     * the index lookups in requestTabData. The instanceof test also skips null entries, since null
     * is never an instance of String.
     */
    private Set<String> initTabSet() {
        Set<? extends String> showTab = BeatPagesDef.Companion.getShowTabSet();
        Set<String> tabSet = new LinkedHashSet<>();
        for (Object tag : showTab) {
            if (tag instanceof String) {
                tabSet.add((String) tag);
            }
        }
        return tabSet;
    }

    /**
     * Same copy as initTabSet, but taken from the special-tab source.
     */
    private Set<String> initSpecialTab() {
        Set<? extends String> showTab = BeatPagesDef.Companion.getShowSpecialTabSet();
        Set<String> tabSet = new LinkedHashSet<>();
        for (Object tag : showTab) {
            if (tag instanceof String) {
                tabSet.add((String) tag);
            }
        }
        return tabSet;
    }

    @Override
    public Set<String> getShowSpecialTab() {
        return mSpecialTab;
    }

    @Override
    public Set<String> getShowTab() {
        return mTabSet;
    }

    @Override
    public void setCallback(IModelCallback callback) {
        mCallback = callback;
    }

    /**
     * Builds the tab list in the fixed order of the if-blocks below, not in the set's order; each
     * TabInfo only carries the index that CollectionUtils.indexOf returns for its tag. A tag
     * missing from the set adds no tab, so an empty set still ends with an empty list sent to the
     * callback. A null context returns before the callback is reached.
     */
    @Override
    public void requestTabData(Context context, AccompanyOperateEnum operateEnum) {
        if (context == null) {
            return;
        }
        List<TabInfo> tabInfoList = new ArrayList<>();
        // Host music and chat-room background music read mSpecialTab and yield at most three tabs,
        // in the order collect, hot, categories.
        if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC
                || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {
            // A tab is added only when contains finds the tag and indexOf also reports a
            // non-negative index for it.
            if (mSpecialTab.contains("beatCollection")) {
                int index = CollectionUtils.indexOf(mSpecialTab, "beatCollection");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.accompany_collected_title),
                            "collect", index);
                    tabInfoList.add(tabInfo);
                }
            }
            if (mSpecialTab.contains("beatHot")) {
                int index = CollectionUtils.indexOf(mSpecialTab, "beatHot");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.library_beat_hot),
                            "hot", index);
                    tabInfoList.add(tabInfo);
                }
            }
            if (mSpecialTab.contains("beatCategory")) {
                int index = CollectionUtils.indexOf(mSpecialTab, "beatCategory");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.accompany_category_sub_title),
                            "categories", index);
                    tabInfoList.add(tabInfo);
                }
            }
        } else {
            // 属于点歌相关的tab
            if (mTabSet.contains("beatHistory")) {
                // Every other operation reads mTabSet and yields up to five tabs, in the order
                // local, collect, recommend, hot, categories.
                int index = CollectionUtils.indexOf(mTabSet, "beatHistory");
                if (index > -1) {
                    XMLSPHelperExtend helperInstance = HelperUtils.getHelperAppInstance();
                    // The history tab's title follows the history mode saved in the app preference
                    // helper; when look finds no mode for the stored value, the default history
                    // subtitle is used.
                    AccompanyConfig.AccompanyHistoryMode look = AccompanyConfig.AccompanyHistoryMode.look(helperInstance.getLocalAccompanyPage());
                    String subTitle = look != null ? context.getString(look.nameResId) : context.getString(R.string.accompany_history_sub_title_history);
                    // Only this tab uses the long TabInfo constructor, which adds arrow and tips
                    // drawables and extra flags; its tag is "local".
                    TabInfo tabInfo = new TabInfo(subTitle,
                            "local", index, 0, 0, false, R.drawable.public_library_arrow_b,
                            R.drawable.public_library_arrow_o, R.drawable.public_library_img_tips, true);
                    tabInfoList.add(tabInfo);
                }
            }
            if (mTabSet.contains("beatCollection")) {
                int index = CollectionUtils.indexOf(mTabSet, "beatCollection");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.accompany_collected_title),
                            "collect", index);
                    tabInfoList.add(tabInfo);
                }
            }
            if (mTabSet.contains("beatRecommend")) {
                int index = CollectionUtils.indexOf(mTabSet, "beatRecommend");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.accompany_recommend_title),
                            "recommend", index);
                    tabInfoList.add(tabInfo);
                }
            }
            if (mTabSet.contains("beatHot")) {
                int index = CollectionUtils.indexOf(mTabSet, "beatHot");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.library_beat_hot),
                            "hot", index);
                    tabInfoList.add(tabInfo);
                }
            }
            if (mTabSet.contains("beatCategory")) {
                int index = CollectionUtils.indexOf(mTabSet, "beatCategory");
                if (index > -1) {
                    TabInfo tabInfo = new TabInfo(context.getString(R.string.accompany_category_sub_title),
                            "categories", index);
                    tabInfoList.add(tabInfo);
                }
            }
        }

        if (mCallback != null) {
            mCallback.onRequestTabSuccess(tabInfoList);
        }
    }

    @Override
    public void tabClickStatistics(Context context, String tag) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/accompany/click")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(240019)
                .param("type", tag == null ? "Null" : tag)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestCompere(Context context, final String roomId) {
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AppendOrPriorMicQueueResponseEntity>() {
            @Override
            protected void onRequestSuccess(AppendOrPriorMicQueueResponseEntity object) {
                if (mCallback != null) {
                    // The final roomId parameter is captured, so the success result stays tied to
                    // the room it was requested for; the third argument is always null here.
                    mCallback.onCompereSuccess(roomId, object, null);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mCallback != null) {
                    mCallback.onCompereFail(errorCode, errorMessage);
                }
            }

            @Override
            protected AppendOrPriorMicQueueResponseEntity onParseData(JSONObject data) {
                // A response without a data object parses to null, so onCompereSuccess can receive
                // a null entity.
                return data == null ? null : new AppendOrPriorMicQueueResponseEntity(data);
            }
        }).interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        builder.param("roomId", roomId)
                .param("isCompere", "1");
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Returns every AccompanyHistoryMode constant in declaration order; values() gives a new array
     * on each call.
     */
    @Override
    public AccompanyConfig.AccompanyHistoryMode[] getAccompanyHistoryData() {
        return AccompanyConfig.AccompanyHistoryMode.values();
    }

    @Override
    public void requestConfigData(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccompanyConfigEntity>() {
            @Override
            protected AccompanyConfigEntity onParseData(JSONObject data) {
                return data == null ? null : new AccompanyConfigEntity(data);
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMessage) {
            }

            @Override
            public void onRequestSuccess(AccompanyConfigEntity object) {
                // The seven upload, disclaimer, link-import and duet-video values are written to
                // the app-wide preference helper before mCallback is told. Code reacting to
                // requestConfigDataSuccess therefore already reads the new values there.
                XMLSPHelperExtend helperInstance = HelperUtils.getHelperAppInstance();
                helperInstance.saveUploadAccompanyCount(object.getUploadTotal());
                helperInstance.saveUploadAccompanyUrl(object.getUploadUrl());
                helperInstance.saveUploadAccompanyText(object.getUploadText());
                helperInstance.saveUploadDisclaimerUrl(object.getDisclaimerUrl());
                helperInstance.setShowBeatLinkImportSwitch(object.getBeatLinkImportSwitch());
                helperInstance.setLinkImportConfig(object.getImportConfig());
                helperInstance.setPredictDuetVideoUrl(object.getPredictDuetVideoUrl());
                if (mCallback != null) {
                    mCallback.requestConfigDataSuccess(object);
                }
            }
        })
                .interfaceName("/v2/api/beats/index")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(240019)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
