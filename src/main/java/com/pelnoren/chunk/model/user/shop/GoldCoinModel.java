/*
 * Fetches the gold-coin product catalogue, the recharge-rebate task list and rebate claim results
 * from the server, and turns each JSON response into entity objects for a caller-supplied
 * listener. Each public call creates an OwnRequest builder with a callback whose onParseData
 * converts the response data object and whose success and failure methods relay to the listener.
 * It then sets the endpoint, method, loading style and parameters and enqueues the request. The
 * Context given at construction is used for every request, and a call returns without sending
 * anything when that Context or the listener is null. Parsing the product list also stores the
 * user's coin balance in BaseUserConfig.
 */
package com.pelnoren.chunk.model.user.shop;

import android.content.Context;
import android.util.SparseArray;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCoinModel {

    /**
     * Supplied once at construction and used for every request and for collecting order extras;
     * when null, every fetch method returns at once.
     */
    private final Context mContext;

    public GoldCoinModel(Context context) {
        mContext = context;
    }

    /**
     * Receives the parsed product catalogue, or the HTTP code and message from onRequestFailed.
     */
    public interface IProductList {
        void onSuccess(GoldCoinEntity.PackagedEntity entity);

        void onError(int errCode, String errMsg);
    }

    /**
     * Uses no loading indicator and passes the caller's toast flag through unchanged.
     */
    public void getProductListSilent(final boolean isShowToast, final IProductList listener) {
        getProductList(isShowToast, listener, HttpRequestLoadingEnum.HTTP_LOADING_NONE);
    }

    /**
     * Shows the HTTP_LOADING_FASHIONS indicator and passes false as the toast flag.
     */
    public void getProductList(final IProductList listener) {
        getProductList(false, listener, HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS);
    }

    /**
     * Shared by both public overloads, which differ only in the toast flag and loading style.
     */
    private void getProductList(final boolean isShowToast, final IProductList listener, HttpRequestLoadingEnum httpRequestLoadingEnum) {
        if (listener == null || mContext == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<GoldCoinEntity.PackagedEntity>() {
            @Override
            protected void onRequestSuccess(GoldCoinEntity.PackagedEntity packagedEntity) {
                if (listener != null) {
                    listener.onSuccess(packagedEntity);
                }
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMessage) {
                if (listener != null) {
                    listener.onError(httpCode, errorMessage);
                }
            }

            @Override
            protected GoldCoinEntity.PackagedEntity onParseData(JSONObject data) {
                // Stays null unless data has both a "nextRecharge" object and a "list" array;
                // every other field is optional and falls back to null, empty or default values.
                GoldCoinEntity.PackagedEntity result = null;
                if (data != null) {
                    // optString yields an empty string rather than null when the key is missing.
                    String currencySymbol = data.optString("currencySymbol");
                    JSONObject nextRechargeInfo = data.optJSONObject("nextRecharge");
                    JSONArray infos = data.optJSONArray("list");
                    if (nextRechargeInfo != null && infos != null) {
                        int nextRechargeGold = nextRechargeInfo.optInt("gold");

                        // Stays null when "infoOfItems" is absent, but becomes an empty list when
                        // the array is present and empty, so callers can tell the two cases apart.
                        List<SimpleDressItemInfo> nextRechargeRewardInfo = null;
                        JSONArray rewardInfoArray = nextRechargeInfo.optJSONArray("infoOfItems");
                        if (rewardInfoArray != null) {
                            nextRechargeRewardInfo = new ArrayList<>();
                            for (int j = 0, n = rewardInfoArray.length(); j < n; j++) {
                                JSONObject rewardInfoJson = rewardInfoArray.optJSONObject(j);
                                // Every element is added without filtering, including non-object
                                // elements for which optJSONObject gives null.
                                SimpleDressItemInfo rewardInfo = new SimpleDressItemInfo(rewardInfoJson);
                                nextRechargeRewardInfo.add(rewardInfo);
                            }
                        }

                        // Sized for every entry, but entries that fail assertSelfNonNull are
                        // dropped, so five entries with one incomplete give a list of four.
                        List<GoldCoinEntity> dataList = new ArrayList<>(infos.length());
                        for (int i = 0, size = infos.length(); i < size; i++) {
                            JSONObject object = infos.optJSONObject(i);
                            GoldCoinEntity entity = new GoldCoinEntity();
                            entity.initSelf(object);
                            if (entity.assertSelfNonNull()) {
                                dataList.add(entity);
                            }
                        }

                        // Unlike the next-recharge rewards, this stays null both when the key is
                        // missing and when the array is empty.
                        ArrayList<SimpleDressItemInfo> rewardInfos = null;
                        JSONArray rewardInfoArrays = data.optJSONArray("infoOfReceiveAvailableItems");
                        if (rewardInfoArrays != null && rewardInfoArrays.length() > 0) {
                            int rewardInfoSize = rewardInfoArrays.length();
                            rewardInfos = new ArrayList<>(rewardInfoSize);
                            for (int j = 0; j < rewardInfoSize; j++) {
                                JSONObject rewardInfoJson = rewardInfoArrays.optJSONObject(j);
                                SimpleDressItemInfo rewardInfo = new SimpleDressItemInfo(rewardInfoJson);
                                rewardInfos.add(rewardInfo);
                            }
                        }

                        // Never null: an absent "banners" key gives an empty list, and banners
                        // failing assertSelfNonNull are skipped.
                        List<GoldCoinBannerEntity> bannerDataList = new ArrayList<>();
                        JSONArray bannerInfoArray = data.optJSONArray("banners");
                        if (bannerInfoArray != null) {
                            for (int j = 0, n = bannerInfoArray.length(); j < n; j++) {
                                GoldCoinBannerEntity bannerEntity = new GoldCoinBannerEntity(bannerInfoArray.optJSONObject(j));
                                if (bannerEntity.assertSelfNonNull()) {
                                    bannerDataList.add(bannerEntity);
                                }
                            }
                        }
                        // Tells the consumer whether the response carried a balance; without
                        // "gold" the stored balance is left untouched.
                        boolean isMyGoldCoinNumDataAvailable = false;
                        if (data.has("gold")) {
                            isMyGoldCoinNumDataAvailable = true;
                            long goldCoinNum = data.optLong("gold");
                            // Parsing has a side effect: the balance is written to the shared user
                            // config before the listener is called.
                            BaseUserConfig.ins().setGoldCoinNum(goldCoinNum);
                        }
                        // Only the exact value 1 enables the flag; a missing key or any other
                        // number gives false.
                        boolean isMyCardPointEnabled = data.optInt("myCardPointEnabled", 0) == 1;
                        result = new GoldCoinEntity.PackagedEntity(nextRechargeGold, nextRechargeRewardInfo, rewardInfos, dataList, currencySymbol, isMyCardPointEnabled, bannerDataList, isMyGoldCoinNumDataAvailable);
                    }
                }
                return result;
            }
        });
        builder.interfaceName("/api/product/gold")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(httpRequestLoadingEnum)
                .isShowToast(!isShowToast);
        HashMap<String, String> params = null;
        // Both branches send the order extras from PayData; abroad channels also send the system
        // language code as "systemLang".
        if (AppConfig.isAbroadChannel()) {
            params = new HashMap<>();
            params.put("systemLang", LangManager.instance().getSysLangType().getCode());
            params.putAll(PayData.getOrderExtraParam(mContext));
        } else {
            params = new HashMap<>();
            params.putAll(PayData.getOrderExtraParam(mContext));
        }
        builder.param(params);
        // The request runs asynchronously, so the listener is called later, not before this method
        // returns.
        builder.buildOwn().enqueue();
    }

    /**
     * Receives the parsed rebate data, or the HTTP code and message from onRequestFailed.
     */
    public interface IRebate {
        void onSuccess(RebateTaskEntity.PackagedEntity entity);

        void onError(int errCode, String errMsg);
    }

    public void getRebateList(final IRebate listener) {
        if (listener == null || mContext == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<RebateTaskEntity.PackagedEntity>() {
            @Override
            protected void onRequestSuccess(RebateTaskEntity.PackagedEntity packagedEntity) {
                if (listener != null) {
                    listener.onSuccess(packagedEntity);
                }
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMessage) {
                if (listener != null) {
                    listener.onError(httpCode, errorMessage);
                }
            }

            @Override
            protected RebateTaskEntity.PackagedEntity onParseData(JSONObject data) {
                RebateTaskEntity.PackagedEntity result = null;
                if (data != null) {
                    // Maps suit id to suit so tasks can be linked below; a later suit with the
                    // same id replaces an earlier one, and the map stays null when "suit" is
                    // missing or empty.
                    SparseArray<RebateSuitEntity> mapSuitEntity = null;
                    JSONArray suitArray = data.optJSONArray("suit");
                    if (suitArray != null && suitArray.length() > 0) {
                        mapSuitEntity = new SparseArray<>();
                        for (int i = 0, n = suitArray.length(); i < n; i++) {
                            JSONObject item = suitArray.optJSONObject(i);
                            if (item != null) {
                                RebateSuitEntity suitEntity = new RebateSuitEntity();
                                suitEntity.initSelf(item);
                                if (suitEntity.assertSelfNonNull()) {
                                    mapSuitEntity.put(suitEntity.getSuitId(), suitEntity);
                                }
                            }
                        }
                    }
                    // Total gold already recharged; 0 when the key is missing.
                    int rechargeTotalGold = data.optInt("alreadyRechargedGold");
                    JSONArray taskArray = data.optJSONArray("rechargeRebateTask");
                    // Stays null when "rechargeRebateTask" is missing or empty; non-object entries
                    // are skipped, but tasks are not checked with assertSelfNonNull.
                    ArrayList<RebateTaskEntity> listTaskEntity = null;
                    if (taskArray != null && taskArray.length() > 0) {
                        listTaskEntity = new ArrayList<>();
                        for (int i = 0, n = taskArray.length(); i < n; i++) {
                            JSONObject item = taskArray.optJSONObject(i);
                            if (item != null) {
                                RebateTaskEntity taskEntity = new RebateTaskEntity();
                                taskEntity.initSelf(item);
                                // SparseArray.get returns null for an unknown id, so a task whose
                                // suit is not in the "suit" array gets a null suit.
                                if (mapSuitEntity != null) {
                                    int suitId = taskEntity.getSuitId();
                                    RebateSuitEntity suitEntity = mapSuitEntity.get(suitId);
                                    taskEntity.setSuitEntity(suitEntity);
                                }
                                // Tasks in state 4 keep whatever gender initSelf gave them; every
                                // other task takes the current user's gender from BaseUserConfig.
                                if (taskEntity.getState() != 4) {
                                    taskEntity.setGender(BaseUserConfig.ins().getCosPlayInfoGender());
                                }

                                listTaskEntity.add(taskEntity);
                            }
                        }
                    }

                    // Built whenever data is non-null, even when both the task list and the suit
                    // map are null.
                    result = new RebateTaskEntity.PackagedEntity(rechargeTotalGold, listTaskEntity, mapSuitEntity);
                }
                return result;
            }
        });
        builder.interfaceName("/api/product/gold/v2/recharge/rebate")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .isShowToast(false);
        builder.buildOwn().enqueue();
    }

    public interface IReceive {
        void onSuccess(int gender, ArrayList<GoldAwardEntity> arrayList);

        void onError(int errCode, String errMsg);
    }

    /**
     * Sends nothing when no item ids are given. The gender is not sent to the server; it is only
     * passed back to the listener with the result.
     */
    public void getReceive(final IReceive listener, int taskId, final int gender, int... items) {
        if (listener == null || mContext == null || items == null || items.length < 1) {
            return;
        }
        // The item ids go as one JSON array string, so items 3 and 7 become the "items" value
        // "[3,7]".
        JSONArray itemArray = new JSONArray();
        for (int item : items) {
            itemArray.put(item);
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("taskId", String.valueOf(taskId));
        param.put("items", itemArray.toString());
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<GoldAwardEntity>>() {
            @Override
            protected void onRequestSuccess(ArrayList<GoldAwardEntity> awardEntityArrayList) {
                if (listener != null) {
                    listener.onSuccess(gender, awardEntityArrayList);
                }
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMessage) {
                // Code 440005 is reported through onSuccess with a null list instead of onError.
                if (httpCode == 440005) { // 该错误码不视为失败, 以空结果回调 onSuccess
                    listener.onSuccess(gender, null);
                } else {
                    if (listener != null) {
                        listener.onError(httpCode, errorMessage);
                    }
                }
            }

            @Override
            protected ArrayList<GoldAwardEntity> onParseData(JSONObject data) {
                // Null when "items" is missing or empty; entries that are not objects or fail
                // assertSelfNonNull are left out.
                ArrayList<GoldAwardEntity> result = null;
                if (data != null) {
                    JSONArray itemArray = data.optJSONArray("items");
                    if (itemArray != null && itemArray.length() > 0) {
                        result = new ArrayList<>(itemArray.length());
                        for (int i = 0, n = itemArray.length(); i < n; i++) {
                            JSONObject item = itemArray.optJSONObject(i);
                            if (item != null) {
                                GoldAwardEntity awardEntity = new GoldAwardEntity(item);
                                if (awardEntity.assertSelfNonNull()) {
                                    result.add(awardEntity);
                                }
                            }
                        }
                    }
                }
                return result;
            }
        });
        // POST with 440005 registered through filterErrorCode, which matches the special case in
        // onRequestFailed above.
        builder.interfaceName("/api/dress/rebate/receive")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .filterErrorCode(440005)
                .param(param);
        builder.buildOwn().enqueue();
    }
}
