/*
 * Sends dress-store requests: a fire-and-forget view report and a purchase. statistics sends a
 * PATCH with the classify id and source, adding packId and roomId only when they are non-empty.
 * Both public purchase methods funnel into one private buyDress that encodes an item map, sends
 * it, stores the gold count from the response and reports through IBuyDress2, whose
 * onPreBuyDressSuccess fires during parsing, before onBuyDressSuccess. StoreSource fixes the
 * source values HOME 0, ROOM 1 and DRESS 2 for lint checking.
 */
package com.pelnoren.chunk.model.gift;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class DressShopData {

    /**
     * Short form that sends only classifyId and source, with no pack or room id.
     */
    public void statistics(Context context, String classifyId, int source) {
        statistics(context, classifyId, null, source, null);
    }

    public void statistics(Context context, String classifyId, String packId, int source, String roomId) {
        // A null context sends nothing; classifyId is passed on as given, even when null.
        if (null == context) return;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/dress/store/view")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("classifyId", classifyId)
                .param("source", String.valueOf(source));
        if (!TextUtils.isEmpty(packId)) {
            builder.param("packId", packId);
        }
        if (!TextUtils.isEmpty(roomId)) {
            builder.param("roomId", roomId);
        }
        builder.buildOwn().enqueue();
    }


    public interface IBuyDress {
        void onBuyDressSuccess();
        void onBuyDressFail(int code,String msg);
    }

    /**
     * Adds a hook called from the parse step, ahead of the success callback.
     */
    public interface IBuyDress2 extends IBuyDress{
        void onPreBuyDressSuccess();
    }

    /**
     * Buys a single item by wrapping it as a map from classifyId to a one-element list, so
     * classifyId "3" with itemId 42 becomes {"3" -> [42]}; iDress is called without a null check,
     * so it must not be null.
     */
    public void buyDress2(Context context, String packId, String classifyId, int itemId, @StoreSource.StoreSourceDef int storeSource, IBuyDress iDress) {
        HashMap items = new HashMap(1);
        items.put(classifyId, new ArrayList(Collections.singleton(itemId)));
        buyDress(context, items, packId, storeSource, true, new IBuyDress2() {
            @Override
            public void onBuyDressSuccess() {
                iDress.onBuyDressSuccess();
            }

            @Override
            public void onBuyDressFail(int code,String msg) {
                iDress.onBuyDressFail(code, msg);
            }

            @Override
            public void onPreBuyDressSuccess() {
                // Runs during parsing, so BaseUserConfig receives the item id before the caller
                // hears success.
                BaseUserConfig.ins().updatePackageInfo(itemId);
            }
        });
    }
    /**
     * Multi-item form with no pack id; itemsMap maps each classify id to its item ids.
     */
    public void buyDress(Context context, HashMap<String, ArrayList<Integer>> itemsMap, @StoreSource.StoreSourceDef int storeSource, IBuyDress2 iDress) {
        buyDress(context,itemsMap,null,storeSource,true,iDress);
    }

    /**
     * An empty map, or one JsonUtils cannot encode, fails at once with code 1 and an empty message
     * and sends no request.
     */
    private void buyDress(Context context, HashMap<String, ArrayList<Integer>> itemsMap, String packId, @StoreSource.StoreSourceDef int storeSource, boolean isLoading, IBuyDress2 iDress) {
        if (CollectionUtils.isEmpty(itemsMap)) {
            iDress.onBuyDressFail(1,"");
            return;
        }
        JSONObject itemsJsonObject = JsonUtils.buildJsonObject(itemsMap);
        if (null == itemsJsonObject) {
            iDress.onBuyDressFail(1,"");
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                iDress.onBuyDressSuccess();
            }

            @Override
            protected Object onParseData(JSONObject jsonObject) {
                if (null != jsonObject) {
                    // The gold count is stored before the base parse and before any callback; a
                    // response without gold stores 0.
                    BaseUserConfig.ins().setGoldCoinNum(jsonObject.optLong("gold"));
                }
                Object data = super.onParseData(jsonObject);
                // onPreBuyDressSuccess fires only when the base parse returns non-null data, and
                // it fires from the parse step, before onRequestSuccess.
                if (null != data) {
                    iDress.onPreBuyDressSuccess();
                }
                return data;
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                iDress.onBuyDressFail(code, msg);
            }
        })
                .interfaceName("/api/dress/store/buy")
                .httpMethodEnum(HttpMethodEnum.POST)
                .setToastStyle(1)
                .httpRequestLoadingEnum(isLoading ? HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS : HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(450003, 450007, 450018, 450019, 450005)
                .param("items", itemsJsonObject.toString())
                .param("storeSource", String.valueOf(storeSource));
        // packId is sent only when non-empty; the public multi-item buyDress passes null, so it is
        // left out there.
        if (!TextUtils.isEmpty(packId)) {
            builder.param("packId", packId);
        }
        builder.buildOwn().enqueue();
    }

    /**
     * StoreSourceDef lets lint flag any int other than these three where it annotates a field,
     * method, parameter or local.
     */
    public interface StoreSource {
        int HOME = 0;
        int ROOM = 1;
        int DRESS = 2;


        @IntDef({StoreSource.HOME, StoreSource.ROOM, StoreSource.DRESS,})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        public @interface StoreSourceDef {
        }
    }
}
