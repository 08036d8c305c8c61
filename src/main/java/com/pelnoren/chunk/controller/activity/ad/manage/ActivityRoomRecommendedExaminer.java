/*
 * Fetches activity room recommendations and passes them to a callback only if the activity they
 * were requested for is still on top when the response arrives. The public inspect overloads
 * decide which activity to depend on. The private overload sends a GET with no loading UI or
 * toast, parses the "activities" array into entities, and, while parsing, stores the
 * "quitRoomTimes" and "maxTriggerTimes" counts in app preferences. Every path that fails calls
 * onFailed when a listener was given.
 */
package com.pelnoren.chunk.controller.activity.ad.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.model.ad.ActivityRoomRecommendationEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRoomRecommendedExaminer {
    public void inspect(Context context) {
        // Posts to the current thread's looper after 1500 ms with no preContext and no listener,
        // so the request's only lasting effect is the pair of counts written in onParseData.
        new Handler().postDelayed(() -> inspect(null, context, null), 1500);
    }

    public void inspect(Context context, InAppRatingsExaminerCallback listener) {
        // The context must be an Activity or the cast throws. A non-PelnoRenActivity is replaced
        // by the activity ActivityStack.getAfter gives, and the call fails if that one is not a
        // PelnoRenActivity either.
        Activity activity = (Activity) context;
        if (!(context instanceof PelnoRenActivity)) {
            activity = ActivityStack.getAfter(activity);
            if (!(activity instanceof PelnoRenActivity)) {
                if (listener != null) {
                    listener.onFailed();
                }
                return;
            }
        }
        // The original context goes in as preContext and the resolved activity as the dependent
        // one, so the top-of-stack check later accepts either.
        inspect(context, activity, listener);
    }

    private void inspect(final Context preContext, final Context context, final InAppRatingsExaminerCallback listener) {
        if (context == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // The context must be an Activity here; the null case has already returned.
        final Activity dependentActivity = (Activity) context;
        OwnRequest request = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ArrayList<ActivityRoomRecommendationEntity>>() {

            @Override
            protected void onRequestSuccess(ArrayList<ActivityRoomRecommendationEntity> activityRoomRecommendationEntities) {
                boolean isDependentTopActivity = false;
                Activity topActivity = ActivityStack.getTop();
                // Succeeds only if the dependent activity is not finishing and the top activity is
                // either it or preContext. For example, if a non-PelnoRen activity A resolved to
                // B, a response that arrives while A is still on top is delivered together with B.
                if (!dependentActivity.isFinishing() && (topActivity == dependentActivity || topActivity == preContext)) {
                    isDependentTopActivity = true;
                }
                if (isDependentTopActivity) {
                    if (listener != null) {
                        listener.onSuccess(activityRoomRecommendationEntities, dependentActivity);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            protected ArrayList<ActivityRoomRecommendationEntity> onParseData(JSONObject object) {
                ArrayList<ActivityRoomRecommendationEntity> recommendationEntities = null;
                // A null object yields a null list rather than an empty one, and no counts are
                // stored.
                if (object != null) {
                    recommendationEntities = new ArrayList<>();
                    JSONArray activities = object.optJSONArray("activities");
                    if (activities != null) {
                        for (int i = 0; i < activities.length(); i++) {
                            ActivityRoomRecommendationEntity recommendationEntity = new ActivityRoomRecommendationEntity();
                            // One entity is built per array index, in array order. optJSONObject
                            // gives null for an entry that is not an object, and that null is
                            // passed to initSelf.
                            recommendationEntity.initSelf(activities.optJSONObject(i));
                            recommendationEntities.add(recommendationEntity);
                        }
                    }
                    XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                    // optInt stores 0 when the key is missing or not a number.
                    helper.setActivityRoomRecommendedExaminerQuitRoomTimes(object.optInt("quitRoomTimes"));
                    helper.setActivityRoomRecommendedExaminerMaxTriggerTimes(object.optInt("maxTriggerTimes"));
                }
                return recommendationEntities;
            }
        }).interfaceName("/v2/api/user/activities").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).buildOwn();
        request.enqueue();
    }

    interface InAppRatingsExaminerCallback {
        void onFailed();

        void onSuccess(ArrayList<ActivityRoomRecommendationEntity> recommendationEntities, Activity dependentActivity);
    }
}
