/*
 * Loads and saves the user's tags over HTTP with OwnRequest and forwards every result to one
 * registered callback. Each handler checks that callback for null, so responses that arrive after
 * unsubscription are dropped. The refer passed in by the presenter is only stored.
 */
package com.pelnoren.chunk.controller.activity.users.me.tag;

import android.content.Context;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.user.me.PersonalitiesResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EditPersonalitiesModel implements EditPersonalitiesContract.IModel{

    /**
     * Holds only one callback, so a later subscribe replaces the earlier one.
     */
    private IModelRequestCallback mRequestCallback;
    private String mRefer;

    /**
     * Bound to the callback that was current when it was created, which it holds only weakly.
     */
    private class RequestCallbackSubscription implements Subscription {
        private final WeakReference<IModelRequestCallback> ref;
        public RequestCallbackSubscription(IModelRequestCallback callback) {
            this.ref = new WeakReference<>(callback);
        }
        @Override
        public boolean isUnsubscribed() {
            // Returns true once another callback, or null, has replaced this subscription's
            // callback.
            return mRequestCallback != ref.get();
        }
        @Override
        public void unsubscribe() {
            // Clears the field only if it still holds this subscription's callback, so an outdated
            // subscription cannot detach a newer one.
            if(mRequestCallback == ref.get()){
                mRequestCallback = null;
                ref.clear();
            }
        }
    }

    @Override
    public Subscription subscribeRequestCallback(IModelRequestCallback callback) {
        mRequestCallback = callback;
        return new RequestCallbackSubscription(callback);
    }

    @Override
    public void requestPersonalities(Context context) {
        // GET with no built-in loading indicator, because the screen shows loading through its own
        // state layout.
        new OwnRequest.OwnRequestBuilder<PersonalitiesResponseEntity>(context, new OwnRequest.OwnRequestCallback<PersonalitiesResponseEntity>() {
            @Override
            protected void onRequestSuccess(PersonalitiesResponseEntity data) {
                if(mRequestCallback != null){
                    mRequestCallback.onRequestPersonalitiesSucceed(data.getSelectedItemIds(), data.getSelectedItems(), data.getItems());
                }
            }
            @Override
            protected void onRequestFailed(int requestCode, String msg) {
                if(mRequestCallback != null){
                    mRequestCallback.onRequestPersonalitiesFailed(requestCode, msg);
                }
            }
            @Override
            protected PersonalitiesResponseEntity onParseData(JSONObject data) {
                if(data == null){
                    return null;
                }
                return new PersonalitiesResponseEntity(data);
            }
        })
                .interfaceName("/api/user/tags")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSavePersonalities(Context context, String tags) {
        // POSTs the joined ids as "tagIds" to the same path, with the default loading indicator.
        // The success payload is ignored and only the signal is forwarded.
        new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if(mRequestCallback != null){
                    mRequestCallback.onRequestSavePersonalitiesSucceed();
                }
            }
            @Override
            protected void onRequestFailed(int requestCode, String msg) {
                if(mRequestCallback != null){
                    mRequestCallback.onRequestSavePersonalitiesFailed(requestCode, msg);
                }
            }
        })
                .interfaceName("/api/user/tags")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("tagIds", tags)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void saveRefer(String refer) {
        mRefer = refer;
    }
}
