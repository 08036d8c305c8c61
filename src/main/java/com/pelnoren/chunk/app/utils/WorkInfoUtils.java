/*
 * Holds helpers for the user's local-work screen: one opens LocalWorkActivity, and another checks
 * that an activity was given.
 */
package com.pelnoren.chunk.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkActivity;
import com.pelnoren.party.R;

public class WorkInfoUtils {

    /**
     * 跳转我的作品
     */
    private static void startLocalWork(Activity activity){
        // BaseActivity instances use their own entry method. Other activities start directly with
        // a push-left transition, and any exception thrown there is ignored.
        if(activity instanceof BaseActivity){
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.startEnterActivity(new Intent(activity, LocalWorkActivity.class));
        }else{
            try{
                activity.startActivity(new Intent(activity, LocalWorkActivity.class), null);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }catch (Exception ignore){}
        }
    }

    /**
     * Returns true exactly when activity is non-null and performs no other check.
     */
    public static boolean workInfoSpaceDetection(Activity activity) {
        return activity != null;
    }
}
