/*
 * Sends requests to the "/api/dress/share/config" endpoint through OwnRequest: a GET that parses
 * the reply into a PersonalDesignShareEntity, and a POST that saves share settings. Each method
 * builds and enqueues its own request, and the results come back through the listener interfaces
 * declared at the end. Either listener may be null, and in that case the result is dropped. Both
 * requests use the HTTP_LOADING_FASHIONS loading mode and pass isShowToast(false).
 */
package com.pelnoren.chunk.model.dress;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class PersonalDesignData {

    /**
     * Kept for the life of this object and passed to every request builder.
     */
    private final Context mContext;


    public PersonalDesignData(Context context) {
        mContext = context;
    }

    public void requestPersonalDesignShareData(final IPersonalDesignShareListener shareListener) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<PersonalDesignShareEntity>() {


            @Override
            protected void onRequestSuccess(PersonalDesignShareEntity personalDesignShareEntity) {
                if (null != shareListener) {
                    shareListener.onSuccess(personalDesignShareEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (null != shareListener) {
                    shareListener.onFails(code, msg);
                }
            }

            @Override
            protected PersonalDesignShareEntity onParseData(JSONObject object) {
                // A null body returns null instead of building an entity from it.
                if (object == null) {
                    return null;
                }
                return new PersonalDesignShareEntity(object);
            }

        }).interfaceName("/api/dress/share/config").httpMethodEnum(HttpMethodEnum.GET).isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS).buildOwn().enqueue();
    }


    public void savePersonalDesignShareData(int dressUpSize, String fashionText, String fashionImage,
                                            String label, String hobby, final IPersonalDesignSaveShareListener shareListener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (null != shareListener) {
                    shareListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (null != shareListener) {
                    shareListener.onFail(code, msg);
                }
            }
        });

        builder.interfaceName("/api/dress/share/config").httpMethodEnum(HttpMethodEnum.POST).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS);

        // dressUpSize is always sent, while each text field below is added only when it is
        // non-empty, so a null or empty string leaves that key out instead of sending a blank
        // value.
        builder.param("dressUpSize", String.valueOf(dressUpSize));
        if (!TextUtils.isEmpty(fashionText)) {
            builder.param("fashionText", fashionText);
        }

        if (!TextUtils.isEmpty(fashionImage)) {
            // The request keys differ from the parameter names: the image goes under "profile",
            // the label under "tags" and the hobby under "interests".
            builder.param("profile", fashionImage);
        }

        if (!TextUtils.isEmpty(label)) {
            builder.param("tags", label);
        }

        if (!TextUtils.isEmpty(hobby)) {
            builder.param("interests", hobby);
        }

        // All parameters must be added before this line, because buildOwn creates the request
        // here.
        builder.isShowToast(false).buildOwn().enqueue();


    }




    /**
     * Callbacks for the GET request; its failure method is named onFails, while the save listener
     * uses onFail.
     */
    public interface IPersonalDesignShareListener {

        void onSuccess(PersonalDesignShareEntity personalDesignShareEntity);

        void onFails(int code, String msg);
    }

    public interface IPersonalDesignSaveShareListener {
        void onSuccess();

        void onFail(int code, String msg);
    }
}
