/*
 * Process-wide holder around the Branch SDK. It keeps the channel, user ID and debug flag from
 * init and setUserId, and lazily builds the analysis and share tools from them. init is meant to
 * run first, because getAnalysisTools caches a BranchAnalysisTools built with whatever channel and
 * debug flag are set at its first call. buildSession opens the Branch session on its first call,
 * re-initialises it on later ones, and routes the SDK result to a BranchDataListener. The
 * remaining methods read single keys from intent extras or from stored referring parameters,
 * turning missing or empty values into null.
 */
package com.pelnoren.branch.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.Defines;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是为了 管理 Branch 单例调用
 */
public class BranchManager {

    private static final String TAG = "BranchManager";

    /**
     * Volatile so the double-checked locking in ins() never hands out a reference before its
     * construction is visible to other threads.
     */
    private static volatile BranchManager instance = null;

    private boolean isDebug = false;
    /**
     * Set on the first buildSession call and never cleared, so every later call takes the reInit
     * path.
     */
    private boolean hasBuildSession;
    private String appChannel, mUserId;
    private boolean isAppStartFromLogoActivity;
    private BranchAnalysisTools anaLysisTools;
    private BranchShareTools shareTools;

    public static BranchManager ins() {

        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (BranchManager.class) {
                if (instance == null) {
                    instance = new BranchManager();
                }
            }
        }
        return instance;

    }

    /**
     * 初始化 ，开启 包含渠道、用户等常用数据的统计 此方法在application 中调用 开启
     * 同时此处需要考虑 平台统计的 过滤（是否是测试人员的）
     *
     * @param context      context
     * @param appChannel   应用渠道
     * @param userId       用户Id
     */
    public void init(boolean enable, Context context, String appChannel, String userId) {
        this.appChannel = appChannel;
        this.isDebug = enable;
        // Logging and test mode are switched on before getAutoInstance obtains the Branch
        // instance.
        if (enable) {
            Branch.enableLogging();
            Branch.enableTestMode();
        }
        Branch branch = Branch.getAutoInstance(context);
        // A null or empty user ID skips setUserId, leaving any identity already set in place.
        if (branch != null && userId != null && userId.length() != 0) {
            Log.d("Branch", " set user Id:" + userId);
            setUserId(context, userId);
        }
    }

    /**
     * 设置用户Id
     *
     * @param context
     * @param userId
     */
    public void setUserId(Context context, String userId) {
        if (context == null) return;
        this.mUserId = userId;
        // Drops the cached share tools, which were built with the previous user ID.
        this.shareTools = null;
        final Branch branch = Branch.getAutoInstance(context);
        if (branch != null)
            branch.setIdentity(userId);
    }

    /**
     * * @param context context
     * 登出时，需要调用的方法
     */
    public void logout(Context context) {
        if (context == null) return;
        Branch.getAutoInstance(context).logout();
    }

    /**
     * 获取分析工具 ，开发记得主动处理异常
     *
     * @return
     */
    public BranchAnalysisTools getAnalysisTools() {
        if (anaLysisTools == null) {
            // Created once, so later changes to appChannel or isDebug do not reach this cached
            // object.
            anaLysisTools = new BranchAnalysisTools(appChannel, isDebug);
        }
        return anaLysisTools;
    }

    /**
     * 获取分享工具 ，开发记得主动处理异常
     *
     * @return
     */
    public BranchShareTools getShareTools() {
        if (shareTools == null) {
            // Created with the user ID known at that time; a later setUserId clears the cache so
            // the next call picks up the new user ID.
            shareTools = new BranchShareTools(mUserId, isDebug);
        }
        return shareTools;
    }

    /**
     * 从意图页中 获取branch传递信息
     *
     * @param intent
     * @param key    branch 对应的 key 值
     * @return
     */
    public String parseBranchDataFromIntent(Intent intent, String key) {
        String value = null;
        if (intent != null) {
            String branchData = intent.getStringExtra(Defines.IntentKeys.BranchData.getKey());
            if (!TextUtils.isEmpty(branchData)) {
                try {
                    JSONObject object = new JSONObject(branchData);
                    // A missing key yields "", which the return statement turns into null, the
                    // same as an explicit empty value.
                    value = object.optString(key, "");
                } catch (JSONException e) {
                    value = null;
                }
            }
        }
        // Null stays null, a non-empty string is returned, and "" becomes null. For example, the
        // extra {"a":""} read with key "a" gives null.
        return value == null || value.length() > 0 ? value : null;
    }


    /**
     * 在应用开始的第一时间 设置 ,用于判断branch是否要 唤起应用 然后跳转到指定页面
     */
    public void setIsAppStartFromLogoActivity(boolean isAppStartFromLogoActivity) {
        this.isAppStartFromLogoActivity = isAppStartFromLogoActivity;
    }

    public boolean isAppStartFromLogoActivity() {
        return isAppStartFromLogoActivity;
    }

    /**
     * new Session
     *
     * @param intentUri 从意图中获取的Uri
     */
    public void buildSession(Activity activity, Uri intentUri, final BranchDataListener listener) {

        if (!hasBuildSession) {
            // The flag is set before the SDK call, so a second call that arrives before the first
            // callback already uses reInit.
            hasBuildSession = true;
            //初始化时 获取 KEY  后续会话对应的 key_branch
            Branch.sessionBuilder(activity).withCallback(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (listener != null) {
                        // Non-null referring parameters count as success even if an error object
                        // is also supplied.
                        if (referringParams != null) {
                            if (isDebug)
                                Log.d(BranchManager.TAG, "branch build session finished with referringParams :" + referringParams.toString());
                            //初始化成功的回调
                            listener.onBuildSessionWithData(referringParams);
                        } else {
                            if (isDebug)
                                Log.d(BranchManager.TAG, "branch build session finished with error:" + (error == null ? "none error msh" : "[" + error.getErrorCode() + "," + error.getMessage() + "]"));
                            if (error == null) {
                                // Having no parameters and no error is reported with code -1.
                                listener.onBuildSessionWithoutData(-1, "all params are null.");
                            } else {
                                listener.onBuildSessionWithoutData(error.getErrorCode(), error.getMessage());
                            }
                        }

                    }
                }
            }).withData(intentUri).init();
        } else {
            //更新所选用的 session
            Branch.sessionBuilder(activity)
                    .withData(intentUri).withCallback(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (listener != null) {
                        if (referringParams != null) {
                            if (isDebug)
                                Log.d(BranchManager.TAG, "branch build session finished with referringParams :" + referringParams.toString());
                            listener.onBuildSessionWithData(referringParams);
                        } else {
                            if (isDebug)
                                Log.d(BranchManager.TAG, "branch build session finished with error:" + (error == null ? "none error msh" : "[" + error.getErrorCode() + "," + error.getMessage() + "]"));
                            if (error == null) {
                                listener.onBuildSessionWithoutData(-1, "all params are null.");
                            } else {
                                listener.onBuildSessionWithoutData(error.getErrorCode(), error.getMessage());
                            }
                        }

                    }
                }
            }).reInit();
        }
    }

    /**
     * 获取应用 首次安装的 branch传递数据
     * 后续如果app没有重新卸载安装则一直返回 该结果
     */
    public String getAppFirstInstallData(String key) {
        String value = null;
        // getInstance is used rather than getAutoInstance, so this returns null when no Branch
        // instance exists yet.
        Branch branch = Branch.getInstance();
        if (branch != null) {
            JSONObject object = branch.getFirstReferringParams();
            if (object != null) {
                value = object.optString(key, "");
            }
            // Applies the same empty-to-null rule as parseBranchDataFromIntent, so a missing key
            // also ends up null.
            value = value == null || value.length() > 0 ? value : null;
        }
        return value;
    }


    /**
     * 获取上次关闭应用时 的传递数据
     * 后续如果 在应用 first session 生效期间重新 点击了新的 分享页
     * 那么会 获取到 第二次分享的信息
     */
    public String getLastSessionData(String key) {
        String value = null;
        Branch branch = Branch.getInstance();
        if (branch != null) {
            JSONObject object = branch.getLatestReferringParams();
            if (object != null) {
                value = object.optString(key, "");
            }
            value = value == null || value.length() > 0 ? value : null;
        }
        return value;
    }
}
