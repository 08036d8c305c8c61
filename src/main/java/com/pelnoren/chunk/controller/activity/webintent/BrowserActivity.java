/*
 * Acts as a pass-through screen for external links and launch requests. It stores the incoming
 * intent until onStart, resolves it once, and finishes straight away. Resolving sends the data to
 * one of three places: a WebIntent, a jump to the user's own room, or a BranchManager session
 * lookup. An intent without FLAG_ACTIVITY_NEW_TASK is first relaunched in a new task. Open and
 * close transitions are suppressed, and onDestroy removes the task when the activity is finishing.
 */
package com.pelnoren.chunk.controller.activity.webintent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.branch.analysis.BranchDataListener;
import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.JumpModel;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * @description: 负责处理Intent启动的BaseApplication Activity
 */
public class BrowserActivity extends BaseActivity {

    /**
     * Extra key whose presence marks the intent data as not coming from a web scheme;
     * onResolveIntent passes the negation of hasExtra as isWebScheme to onParseData.
     */
    public static final String NONE_WEB_SCHEME = "BROWSER_HAS_NOT_WEB_SCHEME";

    /**
     * Targets this class explicitly when a context is given; with a null context only the action
     * is set. Any non-Activity context, null included, gets FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when starting an activity from outside an Activity.
     */
    public static Intent generateIntent(Context context) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setAction("com.pelnoren.browser");
        } else {
            intent = new Intent("com.pelnoren.browser");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same as generateIntent, plus the extra that onResolveIntent turns into isAlwaysOpenMainPage,
     * so PelnoRenActivity opens even when link handling is disabled or no data is shown.
     */
    public static Intent generateIntentJustOpenApp(Context context) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setAction("com.pelnoren.browser");
        } else {
            intent = new Intent("com.pelnoren.browser");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("hyper_link_always_open_main_page", 1);
        return intent;
    }

    /**
     * Recomputed from the extra every time onResolveIntent gets past the relaunch check.
     */
    private boolean isAlwaysOpenMainPage = false;
    /**
     * Intent waiting for onStart; set in onCreate, or by onNewIntent before the first start.
     */
    private Intent mNeedResolveIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        mNeedResolveIntent = getIntent();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void receiveParam() {

    }

    /**
     * Stays false until the first onStart. It decides whether onNewIntent resolves the intent at
     * once or queues it.
     */
    private boolean isStarted = false;

    @Override
    protected void onStart() {
        isStarted = true;
        super.onStart();
        final Intent needResolveIntent = mNeedResolveIntent;
        // Cleared before resolving, so a later onStart (for example after returning to this
        // activity) does not handle the same intent twice.
        mNeedResolveIntent = null;
        if (needResolveIntent != null) {
            onResolveIntent(needResolveIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before the first start, a newer intent replaces the queued one, so only the latest is
        // resolved.
        if (isStarted) {
            onResolveIntent(intent);
        } else {
            mNeedResolveIntent = intent;
        }
    }

    protected void onResolveIntent(Intent intent) {
        // An intent without NEW_TASK has its selector cleared and this class set, so it resolves
        // back here, and is restarted with NEW_TASK. The relaunched instance then passes this
        // check.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.setSelector(null);
            intent.setClass(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(intent);
            return;
        }
        boolean isParseSuccess = false;
        // The extra must equal exactly 1; a missing extra reads as 0.
        isAlwaysOpenMainPage = intent != null && intent.getIntExtra("hyper_link_always_open_main_page", 0) == 1;
        final AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // A null config counts as links enabled. When doHyperLink(null) is false, the link data is
        // ignored and only the main page may open.
        if (appStatusConfig != null && !appStatusConfig.doHyperLink(null)) {
            if (isAlwaysOpenMainPage) {
                startAppMainPage();
            }
        } else {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                final Application application = getApplication();
                if (application instanceof BaseApplication) {
                    ((BaseApplication) application).onInitializationAfterPermission();
                    // onInitializationAfterPermission runs before isCheckEnv is checked; when
                    // either check fails, nothing is parsed and only the main-page fallback
                    // applies.
                    if (((BaseApplication) application).isCheckEnv()) {
                        final String applicationId = intent.getStringExtra("com.android.browser.application_id");
                        if (intent.hasExtra("fancied_hyperlink_jump")) {
                            // The dedicated-room extra takes precedence over any URI data on the
                            // same intent.
                            fanciedJumpToOwnRoom(RoomConfig.RoomTypeEnum.look(intent.getStringExtra("roomType")));
                        } else {
                            final Uri uri = intent.getData();
                            if (uri != null) {
                                // Becomes true only when the WebIntent reports that it showed
                                // something; a null URI leaves it false.
                                isParseSuccess = onParseData(uri.toString(), !intent.hasExtra(NONE_WEB_SCHEME), applicationId);
                            }
                            if (!isParseSuccess) {
                                // 尝试从 branch 获取数据
                                BranchManager.ins().buildSession(this, uri, new BranchDataListener() {
                                    @Override
                                    public void onBuildSessionWithData(JSONObject branchData) {
                                        if (branchData != null) {
                                            String jumpStr = branchData.optString("jumpData");
                                            if (!TextUtils.isEmpty(jumpStr)) {
                                                new WebIntent.Builder(ActivityStack.getTop()).setData(jumpStr).build().show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBuildSessionWithoutData(int errorCode, String errorMsg) {
                                        // 上报 BuildSession 失败信息
                                        Map<String, Object> map = new HashMap<>(3);
                                        if (uri != null) {
                                            map.put("uri", uri.toString());
                                        }
                                        map.put("error", errorCode);
                                        // A null error message is reported as "NULL"; any other
                                        // message is trimmed.
                                        map.put("msg", errorMsg == null ? "NULL" : errorMsg.trim());
                                        LogApi.ins().report("branchBuildSession", map);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // The BranchManager callback never updates isParseSuccess, so the main page opens
            // whenever it was requested and the WebIntent path did not show anything.
            if (!isParseSuccess && isAlwaysOpenMainPage) {
                startAppMainPage();
            }
        }
        // Every path except the NEW_TASK relaunch above ends here.
        finish();
    }

    /**
     * 处理跳转到自己的专属房间
     *
     * @param roomTypeEnum 房间类型
     */
    private void fanciedJumpToOwnRoom(RoomConfig.RoomTypeEnum roomTypeEnum) {
        // A logged-out user goes to LoginActivity instead of any room.
        if (!BaseUserConfig.ins().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startEnterActivity(intent);
        } else if (!EnterRoomUtils.processRoomJumpWithExistsRooms(this, new EnterRoomConfig.Builder("", roomTypeEnum).build())) {
            JumpModel.TARGET = "app";
            JumpModel.MODULE = "room";
            JumpModel.PARAMS = new String[]{"", "", "", roomTypeEnum.type};
            Intent intent = new Intent(this, PelnoRenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startEnterActivity(intent);
        }
    }

    /**
     * Returns true only when the builder yields data and show() returns TRUE. Null data starts
     * LogoActivity unless PelnoRenActivity is already in ActivityStack, and returns false.
     */
    private boolean onParseData(String data, boolean isWebScheme, String applicationId) {
        final WebIntent.Builder builder = new WebIntent.Builder(this)
                .setData(data)
                .setFromWebLink(isWebScheme)
                .setExtraApplicationId(applicationId);
        if (builder.getData() == null) {
            if (!ActivityStack.isExist(PelnoRenActivity.class)) {
                startEnterActivity(new Intent(this, LogoActivity.class));
            }
        } else {
            final Boolean show = builder.build().show();
            // show() returns a boxed Boolean; null counts as not shown.
            if (show != null && show) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the exit animation is also suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is removed only when the activity is really finishing, not when it is destroyed
        // for a configuration change.
        if (isFinishing()) {
            finishAndRemoveTask();
        }
    }

    private void startAppMainPage() {
        startActivity(new Intent(this, PelnoRenActivity.class));
    }
}
