/*
 * Runs the home screen's server calls and keeps the room mute preference. Mute state is read from
 * the app helper once in the constructor, then served from memory, with writes sent back through
 * setMute. Each request is built with OwnRequestBuilder, parsed in onParseData into a model and
 * handed to a listener. Room info takes a listener on each call, while party paging and the three
 * gift-pack calls report to listeners that must be set beforehand and are read only when the
 * response arrives. Click and banner reporting send requests whose replies are ignored.
 */
package com.pelnoren.chunk.model.home;

import android.content.Context;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData {
    /**
     * requestRoomInfo, showGiftPackage and requestPackGive return early when this is null; the
     * other requests pass it to the builder as is.
     */
    private final Context mContext;
    /**
     * In-memory copy of the stored mute flag, so isMute needs no storage read.
     */
    private boolean isMuteMemoryCache;
    /**
     * True until the user has changed the mute setting, either before this object was made or
     * through setMute.
     */
    private boolean isNeedShowMuteHint;

    public HomeData(Context c) {
        mContext = c;
        // Both stored flags are read once here. Later changes to storage made elsewhere are not
        // seen by this object.
        XMLSPHelperExtend mHelper = HelperUtils.getHelperAppInstance();
        isMuteMemoryCache = mHelper.hasRoomMute();
        isNeedShowMuteHint = !mHelper.hasRoomMuteOperated();
    }

    /**
     * Writes only when the value actually changes, so repeated calls with the same value neither
     * touch storage nor clear the hint flag. Example: with false stored, setMute(true) saves true
     * and hides the hint, and a second setMute(true) does nothing.
     */
    public void setMute(boolean mute) {
        if (isMuteMemoryCache != mute) {
            isMuteMemoryCache = mute;
            HelperUtils.getHelperAppInstance().setRoomMute(mute);
            isNeedShowMuteHint = false;
        }
    }

    public boolean isMute() {
        return isMuteMemoryCache;
    }

    public boolean isNeedShowMuteHint() {
        return isNeedShowMuteHint;
    }

    /**
     * Fetches one room's details. roomId is echoed back to both listener methods, so a caller with
     * several requests in flight can tell which room answered. When the context is null nothing
     * happens, not even a failure call. The failure path passes the code but drops the message.
     */
    public void requestRoomInfo(final String roomId, final IOnRequestRoomInfoListener listener) {
        if (mContext == null) return;
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<SongRoomHomeEntity>() {
            @Override
            protected void onRequestSuccess(SongRoomHomeEntity result) {
                if (listener != null) listener.onSuccess(result, roomId);
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (listener != null) listener.onFailure(code, roomId);
            }

            @Override
            protected SongRoomHomeEntity onParseData(JSONObject json) {
                // A null body parses to null rather than to an empty entity.
                return json == null ? null : new SongRoomHomeEntity(json);
            }
        })
                .interfaceName("/api/room/info")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(110026)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * interface 请求更多party信息
     *
     * @param offset 查询的偏移量
     */
    public void onAppendParty(final int offset) {
        // Loads one page of parties starting at offset. Offset 0 is reported to the listener as a
        // refresh, and any other value as an append.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("offset", String.valueOf(offset));
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {

            @Override
            protected void onRequestSuccess(ArrayList<SearchUserEntity> userList) {
                // The listener is read when the reply arrives, so whichever listener is set at
                // that moment gets the result, and none is called if it has been cleared.
                if (mIOnAppendRequestListener != null) {
                    mIOnAppendRequestListener.onSuccess(offset == 0, userList);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mIOnAppendRequestListener != null) {
                    mIOnAppendRequestListener.onFailure(code, msg);
                }
            }

            @Override
            protected ArrayList<SearchUserEntity> onParseData(JSONObject object) {
                if (object == null) {
                    return null;
                }
                ArrayList<SearchUserEntity> list = null;
                // With no listener registered at parse time, the parse step builds no entities and
                // returns null. With one registered, a missing "list" array gives an empty list,
                // which the interface doc treats as no more data.
                if (mIOnAppendRequestListener != null) {
                    JSONArray array = object.optJSONArray("list");
                    list = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new SearchUserEntity(array.optJSONObject(i)));
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/api/parties")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param(params)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * interface Party列表回调接口
     */
    public interface IOnAppendRequestListener {

        /**
         * 请求成功回调,---- 注意 list 可能为空列表非空，没有更多数据了
         * @param isRefresh 是否为刷新操作
         * @param friendRecommendUserList 结果
         */
        void onSuccess(boolean isRefresh, ArrayList<SearchUserEntity> friendRecommendUserList);

        /**
         * 请求失败回调
         *
         * @param code 请求失败代码
         * @param msg  请求失败信息
         */
        void onFailure(int code, String msg);
    }

    private IOnAppendRequestListener mIOnAppendRequestListener;

    /**
     * This must be set before onAppendParty's reply is parsed, or the parsed list is null.
     */
    public void setIOnAppendRequestListener(IOnAppendRequestListener listener) {
        mIOnAppendRequestListener = listener;
    }

    /**
     * interface Home推荐一欄位回調接口
     */
    public interface IOnHomeRequestListener {

        /**
         * 请求成功回调
         *
         * @param homeList 結果
         */
        void onSuccess(ArrayList<Object> homeList);

        /**
         * 请求失败回调
         *
         * @param code 请求失败代码
         * @param msg  请求失败信息
         */
        void onFailure(int code, String msg);
    }

    private IOnHomeRequestListener mIOnHomeRequestListener;

    public void setIOnHomeRequestListener(IOnHomeRequestListener mIOnHomeRequestListener) {
        this.mIOnHomeRequestListener = mIOnHomeRequestListener;
    }


    //---------礼包弹框

    /**
     * interface Home弹反现请求回调接口
     */
    public interface IOnRequestGiftPackageListener {
        /**
         * 请求成功回调
         *
         * @param info 数据返回
         */
        void onSuccess(PackageInfo info);

        /**
         * 请求失败回调
         *
         * @param code 失败code
         * @param msg  失败信息
         */
        void onFail(int code, String msg);
    }

    /**
     * One listener shared by showGiftPackage, requestPackNovice and requestPackGive, so its
     * callbacks don't say which of the three answered; setting a new one replaces the old one.
     */
    private IOnRequestGiftPackageListener mIOnRequestGiftPackageListener;

    public void setOnRequestGiftPackageListener(IOnRequestGiftPackageListener listener) {
        this.mIOnRequestGiftPackageListener = listener;
    }

    /**
     * interface 点击商城，商城点击埋点
     */
    public void goldShopClick() {
        // Posts a click count with source "home". IgnoreCallback discards the reply, and no toast
        // or loading indicator is shown.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/gold/shop/stat")
                .param("source", "home")
                .isShowToast(false)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Requests the gift-pack list. isShowToast is handed straight to the builder, and results go
     * to the shared gift-pack listener.
     */
    public void showGiftPackage(boolean isShowToast) {
        if (mContext==null){
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<PackageInfo>() {
            @Override
            protected void onRequestSuccess(PackageInfo packageInfo) {
                if (mIOnRequestGiftPackageListener != null) {
                    mIOnRequestGiftPackageListener.onSuccess(packageInfo);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mIOnRequestGiftPackageListener != null) {
                    mIOnRequestGiftPackageListener.onFail(code, msg);
                }
            }

            @Override
            protected PackageInfo onParseData(JSONObject json) {
                return json == null ? null : new PackageInfo(json);
            }
        })
                .interfaceName("/api/packs")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(isShowToast)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        HashMap<String, String> params = new HashMap<>(3);
        params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        // The extra order params are added after systemLang, so a key of the same name from
        // PayData would replace it.
        params.putAll(PayData.getOrderExtraParam(mContext));
        builder.param(params);
        builder.buildOwn().enqueue();
    }


    /**
     * Sends the click report only for a banner that passes its own non-null check, and returns
     * whether the report was sent. info itself must not be null, since its method is called
     * directly.
     */
    public boolean reportBannerClicked(BannerInfo info) {
        if (info.assertSelfNonNull()) {
            new BannerClickedReport().reportBannerClicked(mContext, info.getBannerId());
            return true;
        }
        return false;
    }

    //---------礼包弹框

    /**
     * interface 查询Home弹反现
     */
    public void requestPackNovice(String packId) {
        // Works like showGiftPackage but always shows a toast and passes packId as given. Unlike
        // requestPackGive, it makes no context or id check first.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<PackageInfo>() {
            @Override
            protected void onRequestSuccess(PackageInfo packageInfo) {
                if (mIOnRequestGiftPackageListener != null) {
                    mIOnRequestGiftPackageListener.onSuccess(packageInfo);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mIOnRequestGiftPackageListener != null) {
                    mIOnRequestGiftPackageListener.onFail(code, msg);
                }
            }

            @Override
            protected PackageInfo onParseData(JSONObject json) {
                return json == null ? null : new PackageInfo(json);
            }
        })
                .interfaceName("/api/pack/novice")
                .isShowToast(true)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        HashMap<String, String> params = new HashMap<>(3);
        params.put("packId", packId);
        params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        params.putAll(PayData.getOrderExtraParam(mContext));
        builder.param(params);
        builder.buildOwn().enqueue();
    }

    /**
     * interface 发送礼包领取
     */
    public void requestPackGive(int packId) {
        // Both guards return without calling the listener, so a zero or negative pack id, or a
        // missing context, produces no callback at all.
        if (mContext == null)
            return;
        if (packId < 1)
            return;
        OwnRequest.OwnRequestBuilder builder =
                new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<PackageInfo>() {
                    @Override
                    protected void onRequestSuccess(PackageInfo info) {
                        if (mIOnRequestGiftPackageListener != null) {
                            mIOnRequestGiftPackageListener.onSuccess(info);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {
                        if (mIOnRequestGiftPackageListener != null) {
                            mIOnRequestGiftPackageListener.onFail(code, msg);
                        }
                    }

                    @Override
                    protected PackageInfo onParseData(JSONObject json) {
                        return json == null ? null : new PackageInfo(json);
                    }
                })
                        .interfaceName("/api/pack/give")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .isShowToast(true)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        HashMap<String, String> params = new HashMap<>(3);
        params.put("packId", String.valueOf(packId));
        params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        params.putAll(PayData.getOrderExtraParam(mContext));
        builder.param(params);
        builder.buildOwn().enqueue();
    }


    /**
     * interface 查询登录悬浮框
     */
    public interface IOnRequestSuspensionListener {
        /**
         * 请求成功回调
         *
         * @param info 数据返回
         */
        void onSuccess(SuspensionInfo info);
    }

    /**
     * interface 查询房间首件回调接口
     */
    public interface IOnRequestRoomInfoListener {
        /**
         * 请求成功回调
         *
         * @param info   数据返回
         * @param roomId 房间id
         */
        void onSuccess(SongRoomHomeEntity info, String roomId);

        /**
         * 请求失败回调
         *
         * @param code   失败code
         * @param roomId 房间id
         */
        void onFailure(int code, String roomId);
    }
}
