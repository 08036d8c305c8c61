/*
 * Loads and submits a user's interest tags and personality labels through OwnRequest calls. The
 * two loaders each parse a JSON array from the response into an entity list and hand it to the
 * listener given with the call; the two submitters send the chosen items and report only success
 * or an error code through IOnStateListener. Submitting interests also stores the server's
 * hasInterests value in BaseUserConfig while the response is parsed. getLabel and postLabel are
 * deprecated and use the personalities endpoints instead of the interests ones.
 */
package com.pelnoren.chunk.model.user.me;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestLabelData {
    /**
     * Context passed to each request builder.
     */
    private final Context mContext;

    public InterestLabelData(Context context) {
        this.mContext = context;
    }

    /**
     * Callback for the two submit methods; only the error code is forwarded, not the server's
     * message.
     */
    public interface IOnStateListener {
        /**
         * 操作成功
         */
        void successful();

        /**
         * 操作失败
         */
        void failure(int errorCode);
    }

    /**
     * Receives the parsed interest list or the request's error code.
     */
    public interface IOnInterestListener {
        void back(List<InterestEntity> entities);

        void error(int errorCode);
    }

    /**
     * 获取兴趣标签列表
     */
    public void getInterest(final IOnInterestListener onInterestListener) {
        // -1 is the value that leaves out the categoryId parameter, so this overload sends no
        // category filter.
        getInterest(onInterestListener, -1);
    }

    /**
     * 根据标签类型请求对应的标签
     *
     * @param categoryId -1： 默认不传
     */
    public void getInterest(final IOnInterestListener onInterestListener, int categoryId) {
        // The builder is kept in a variable so the optional parameter can be added conditionally
        // before buildOwn; toasts are turned off for this request.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<InterestEntity>>() {
            @Override
            protected void onRequestSuccess(ArrayList<InterestEntity> data) {
                if (onInterestListener != null) onInterestListener.back(data);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (onInterestListener != null) onInterestListener.error(errorCode);
            }

            @Override
            protected ArrayList<InterestEntity> onParseData(JSONObject data) {
                if (data == null) return null;
                JSONArray interestArray = data.optJSONArray("interests");
                // A missing "interests" array gives null rather than an empty list, while a
                // present but empty array gives an empty list.
                if (interestArray == null) return null;
                ArrayList<InterestEntity> interestEntities = new ArrayList<>();
                for (int i = 0; i < interestArray.length(); i++) {
                    JSONObject item = interestArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the array.
                    if (item == null) continue;
                    interestEntities.add(new InterestEntity(item));
                }
                return interestEntities;
            }
        })
                .interfaceName("/api/interests")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false);
        // Only the exact value -1 omits the parameter; any other value is sent as is, e.g.
        // categoryId 0 adds categoryId=0.
        if (categoryId != -1) builder.param("categoryId", String.valueOf(categoryId));
        builder.buildOwn().enqueue();
    }


    /**
     * Receives the parsed label list or the request's error code.
     */
    public interface IOnLabelListener {
        void back(List<TagItemEntity> entities);

        void error(int errorCode);
    }


    /**
     * 获取标签
     */
    @Deprecated
    public void getLabel(final IOnLabelListener onLabelListener) {
        // Same flow as getInterest but against the personalities endpoint, reading the "items"
        // array and without switching off toasts.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<ArrayList<TagItemEntity>>() {
            @Override
            protected void onRequestSuccess(ArrayList<TagItemEntity> data) {
                if (onLabelListener != null) onLabelListener.back(data);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (onLabelListener != null) onLabelListener.error(errorCode);
            }

            @Override
            protected ArrayList<TagItemEntity> onParseData(JSONObject data) {
                if (data == null) return null;
                JSONArray personalities = data.optJSONArray("items");
                // As with interests, a missing array gives null and non-object entries are
                // skipped.
                if (personalities == null) return null;
                ArrayList<TagItemEntity> tagItemEntities = new ArrayList<>();
                for (int i = 0; i < personalities.length(); i++) {
                    JSONObject item = personalities.optJSONObject(i);
                    if (item == null) continue;
                    TagItemEntity tagItemEntity = new TagItemEntity(item, 0);
                    tagItemEntities.add(tagItemEntity);
                }
                return tagItemEntities;
            }
        })
                .interfaceName("/api/personalities")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * 提交兴趣标签
     *
     * @param itemMap 为空时提交空字符串
     */
    public void postInterest(final IOnStateListener onStateListener, String itemMap) {
        // A null or empty itemMap is sent as an empty string, so the parameter is always present
        // in the POST.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (onStateListener != null) onStateListener.successful();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (onStateListener != null) onStateListener.failure(errorCode);
            }

            @Override
            protected Object onParseData(JSONObject data) {
                if (data != null) {
                    // Stores hasInterests whenever the response body is non-null, even if no
                    // listener was given; a missing key stores 0. The method then returns whatever
                    // SimpleCallback's own onParseData returns.
                    BaseUserConfig.ins().setHasInterests(data.optInt("hasInterests"));
                }
                return super.onParseData(data);
            }
        })
                .interfaceName("/api/user/interests")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("itemMap", TextUtils.isEmpty(itemMap) ? "" : itemMap)
                .buildOwn()
                .enqueue();
    }


    /**
     * 提交标签列表
     */
    @Deprecated
    public void postLabel(final IOnStateListener onStateListener, ArrayList<TagItemEntity> selectedItems) {
        // Joins the selected item ids with commas and no trailing separator, e.g. ids 3, 7 and 9
        // become "3,7,9"; a null or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (selectedItems != null) {
            for (Iterator<TagItemEntity> it = selectedItems.iterator(); it.hasNext(); ) {
                TagItemEntity tagItemEntity = it.next();
                sb.append(tagItemEntity.getItemId());
                // Checking hasNext after advancing puts a comma only between items.
                if (it.hasNext()) sb.append(",");
            }
        }
        // Unlike postInterest, this callback does not override onParseData, so no config value is
        // updated.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (onStateListener != null) onStateListener.successful();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (onStateListener != null) onStateListener.failure(errorCode);
            }
        })
                .interfaceName("/api/user/personalities")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("itemIds", sb.toString())
                .buildOwn()
                .enqueue();
    }
}
