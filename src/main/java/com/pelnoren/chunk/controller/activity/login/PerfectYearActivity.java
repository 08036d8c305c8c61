/*
 * Collects the user's birth year while completing the login profile, submits it, and returns the
 * updated login info to the caller, sometimes after a region step. receiveParam reads the
 * LoginInfo extra and decides whether the region step is needed. initViews builds a year wheel
 * that counts down from the current server year. The confirm button goes through setBirthYear,
 * which warns when the newest year is picked, and then perfectInfo, which submits through
 * LoginData. On success the code either opens the region screen for a result or calls processDone,
 * which ends with RESULT_OK and the "entity" extra.
 */
package com.pelnoren.chunk.controller.activity.login;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.loopview.LoopView;
import com.pelnoren.chunk.app.widget.loopview.OnItemSelectedListener;
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.LoginData;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PerfectYearActivity extends BaseActivity {

    /**
     * Matches the region screen's result in onActivityResult.
     */
    private final int REQUEST_CODE_MODIFY_AREA = 110;
    private LoopView loopYear;
    private TextView loginConfirmView;
    /**
     * Parallel to the wheel items: index i holds maxYear - i, so a wheel position maps straight to
     * a year.
     */
    private int[] mYears;
    private int maxYear;
    private LoginData mLoginData;
    private LoginInfo mUserInfo = null;
    /**
     * True only when user info is present, region display is enabled and the region is empty; it
     * picks both the button label and what happens after a successful submit.
     */
    private boolean needGoAreaModify = false;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        // The class loader must be set before the Parcelable LoginInfo can be unmarshalled; an
        // absent or non-LoginInfo extra leaves mUserInfo null.
        intent.setExtrasClassLoader(LoginInfo.class.getClassLoader());
        Parcelable userInfo = intent.getParcelableExtra("user_info");
        if(userInfo instanceof LoginInfo){
            mUserInfo = (LoginInfo) userInfo;
        }
        //区域信息为空需要设置
        needGoAreaModify = mUserInfo != null && mUserInfo.isDisplayUserRegion() && TextUtils.isEmpty(mUserInfo.getUserRegion());
    }

    @Override
    public void initData() {
        mLoginData = new LoginData(this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.perfect_year_layout);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.login_complete_info);
        topView.setLeftImageVisibility(View.GONE);
        topView.showBottomLine(false);

        loopYear = (LoopView) findViewById(R.id.loop_year);
        ArrayList<String> yearList = new ArrayList<>();
        try{
            // "%tY" formats the server-adjusted millis as a four-digit year, for example 2024; if
            // anything here throws, 2020 is used instead.
            maxYear = Integer.parseInt(String.format("%tY",TimeFormat.getServerTimeMillisByLocal()));
        }catch (Exception e){
            maxYear = 2020;
        }
        // 101 entries run from maxYear down to maxYear - 100; with maxYear 2024, position 0 is
        // 2024 and position 100 is 1924.
        mYears = new int[101];
        for (int i = 0; i < 101; i++) {
            int year = maxYear - i;
            mYears[i] = year;
            yearList.add(String.format(getString(R.string.user_info_birthday_year),year));
        }
        loopYear.setLoop(false);
        loopYear.setItems(yearList);
        // Starts on the newest year, so confirming without scrolling triggers the age hint in
        // setBirthYear.
        loopYear.setInitPosition(0);
        loopYear.invalidateView();
        loopYear.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int selectedYear = maxYear;
                try{
                    // A position outside mYears falls back to maxYear, so the log always gets a
                    // year.
                    selectedYear = mYears[position];
                }catch (Exception e){
                    // do nothing
                }
                XLogHelper.reportClick(XLogHelper.getLoginViewName().getBirthday(), XLogHelper.getLoginClickName().getYear(), String.valueOf(selectedYear));
            }
        });
        loopYear.setLineColor(ContextCompat.getColor(loopYear.getContext(),R.color.transparent),0);

        loginConfirmView = findViewById(R.id.loginConfirmView);
        loginConfirmView.setSelected(true);
        loginConfirmView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                int item = loopYear.getSelectedItem();
                int selectedYear = maxYear;
                try{
                    // Same fallback: an out-of-range selection submits maxYear.
                    selectedYear = mYears[item];
                }catch (Exception e){
                    // do nothing
                }
                setBirthYear(selectedYear);
            }
        });
        // Shows "next step" when the region screen will follow the submit.
        loginConfirmView.setText(needGoAreaModify ? R.string.login_next_step : R.string.complete);
    }

    private void setBirthYear(int year) {
        try {
            XLogHelper.reportClick(XLogHelper.getLoginViewName().getBirthday(), XLogHelper.getLoginClickName().getNext(), String.valueOf(year));
            // Only the newest year (position 0) meets this. "Update later" logs an ignore and
            // submits anyway. "Update now" only logs, leaving the user on the wheel to pick again.
            if (year >= maxYear) {
                DialogHint.make(
                        DialogConfig.Type.Cancelable,
                        this,
                        R.string.user_info_age_hint2,
                        R.string.user_info_age_update_later,
                        () -> {
                            XLogHelper.reportClick(XLogHelper.getLoginViewName().getBirthday(), XLogHelper.getLoginClickName().getIgnore(), null);
                            perfectInfo(year);
                        },
                        R.string.user_info_age_update_now,
                        () -> XLogHelper.reportClick(XLogHelper.getLoginViewName().getBirthday(), XLogHelper.getLoginClickName().getReyear(), null)
                ).show();
            } else {
                perfectInfo(year);
            }
        } catch (NumberFormatException e1) {
        }
    }

    private void perfectInfo(int year) {
        final LoginInfo userInfo = mUserInfo;
        if(mLoginData != null && userInfo != null) {
            // The year is sent as a string with the user id; nothing is sent when mLoginData or
            // the user info is null.
            mLoginData.onPerfectInfo(userInfo.getUserId(),userInfo, String.valueOf(year), new LoginData.IOnPerfectListener() {

                @Override
                public void onSuccess() {
                    // needGoAreaModify was fixed in receiveParam, so the region step depends on
                    // the info received at launch, not on the server reply.
                    if(needGoAreaModify) {
                        RegionModifyActivity.openForPerfectInfo(PerfectYearActivity.this, userInfo, REQUEST_CODE_MODIFY_AREA);
                    }else{
                        processDone();
                    }
                }

                @Override
                public void onFail(int errorCode, String message) {
                    // Only error 130011 shows a dialog, preferring the server message over the
                    // fallback string; other codes show nothing.
                    if(errorCode == 130011){
                        if (TextUtils.isEmpty(message)) {
                            DialogHint.make(DialogConfig.Type.Cancelable, PerfectYearActivity.this, R.string.error_nick_format, R.string.confirm, null).show();
                        } else {
                            DialogHint.make(DialogConfig.Type.Cancelable, PerfectYearActivity.this, message, R.string.confirm, null).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // 连续点击不会推出APP
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the region screen, including a cancel, still finishes here; a returned
        // LoginInfo replaces mUserInfo first.
        if (requestCode == REQUEST_CODE_MODIFY_AREA) {
            if (resultCode == RESULT_OK && data != null) {
                data.setExtrasClassLoader(LoginInfo.class.getClassLoader());
                Parcelable userInfo = data.getParcelableExtra("entity");
                if(userInfo instanceof LoginInfo){
                    mUserInfo = (LoginInfo) userInfo;
                }
            }
            processDone();
        }
    }

    private void processDone() {
        // Reached only after perfectInfo ran with non-null user info, and a replacement from
        // onActivityResult is type-checked, so mUserInfo is non-null here.
        mUserInfo.setImproveProfile();
        setResult(RESULT_OK,new Intent().putExtra("entity", (Parcelable) mUserInfo));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        XLogHelper.reportView(XLogHelper.getLoginViewName().getBirthday());
    }
}
