/*
 * Scans QR codes in a portrait, full-screen camera view and hands the scanning work to
 * ScanPresenter, which reads the preview surface, scan-line view and state overlay through the
 * IView getters and setters. A missing camera permission reaches onPermissionNeed, which shows a
 * dialog and then either reopens the camera through the presenter or closes the screen. The album
 * button reports a tracking event and asks the presenter to open the album, and the QR-code button
 * opens the user's own card screen.
 */
package com.pelnoren.chunk.controller.activity.qrcode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.permission.PermissionsType;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanContract;
import com.pelnoren.chunk.controller.activity.qrcode.model.ScanModel;
import com.pelnoren.chunk.controller.activity.qrcode.presenter.ScanPresenter;
import com.pelnoren.chunk.model.user.QRCodeData;
import com.pelnoren.party.R;

import java.util.Map;

/**
 * 功能描述:扫描二维码<br>
 */

public class ScanActivity extends BaseMVPFrameActivity<ScanContract.IPresenter, ScanContract.IModel> implements ScanContract.IView {
    private SurfaceView mScanPreview;
    private ImageView mScanLine;
    private StateFrameLayout mStateFrameLayout;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * androidx requires, and before mPermissionNoticeUtils below is built with it; field
     * initializers run top to bottom, so reordering these two fields would pass null to the
     * helper.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // The granted/denied map is forwarded through EventProxy with the helper's hash code
            // as the event key; the field it reads is only used once a result arrives, after
            // construction has finished.
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
        }
    });
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    @Override
    protected ScanContract.IPresenter providePresenter() {
        return new ScanPresenter();
    }

    @Override
    protected ScanContract.IModel provideModel() {
        return new ScanModel();
    }


    @Override
    protected void initViews() {
        // The status bar is made translucent first, so content can extend under it; the next block
        // then moves the title bar down by the status bar height so it is not covered.
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.scan_layout);
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            //topView距离顶部的一段距离
            FrameLayout.LayoutParams tittleViewLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.titleView).getLayoutParams();
            tittleViewLayoutParams.topMargin += StatusBarUtil.getStatusBarHeight(ScanActivity.this);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TopView top = findViewById(R.id.titleView);
        top.initCommonTop(R.string.scan_text);
        top.showBottomLine(false);
        top.setLeftImageResource(R.drawable.public_return_white);
        top.setAppTitleColor(ContextCompat.getColor(this, R.color.white));
        top.setLayoutBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        mScanPreview = findViewById(R.id.capture_preview);
        mScanLine = findViewById(R.id.capture_scan_line);
        findViewById(R.id.qrCodeView).setOnClickListener(mClickListener);
        findViewById(R.id.imageView).setOnClickListener(mClickListener);
        mStateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // The overlay starts hidden; the presenter shows or hides it later through
        // setStateFrameVisible.
        mStateFrameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    /**
     * Gives the presenter the camera preview surface to draw frames on.
     */
    @Override
    public SurfaceView getSurfaceView() {
        return mScanPreview;
    }

    @Override
    public View getScanLineView() {
        return mScanLine;
    }


    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * overlay.
     */
    @Override
    public void setStateFrameVisible(int visible) {
        mStateFrameLayout.setVisibility(visible);
    }

    @Override
    public void startScanResultActivity(Intent intent) {
        startEnterActivity(intent);
    }

    @Override
    public void onTrackReport(String button) {
        QRCodeData.Track track = new QRCodeData.Track(this);
        track.report(button);
    }

    /**
     * The type argument is not used; the dialog always asks for the QR camera permission.
     */
    @Override
    public void onPermissionNeed(PermissionsType type) {
        if (mPermissionNoticeUtils == null) {
            finish();
            return;
        }
        // Every way out of the dialog except a grant (dismiss, external dismiss, denial) finishes
        // the activity, so the scanner is never left open without camera access.
        mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.CAMERA_QR, new SimpleIonDialogClickListener() {
            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onPermissionResult(boolean granted, PermissionsTypeV2 mRequestPermission, long index) {
                if (granted) {
                    mPresenter.openCamera();
                } else {
                    finish();
                }
            }

            @Override
            public void onExternalDismiss() {
                finish();
            }
        });
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Branches on view ids because one listener serves both the album and QR-code buttons.
            int id = view.getId();
            if (id == R.id.imageView) {
                QRCodeData.Track track = new QRCodeData.Track(view.getContext());
                track.report("album");
                mPresenter.openAlbum();
            } else if (id == R.id.qrCodeView) {
                startEnterActivity(UserQRCodeActivity.class);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The base class saves its state first, then the presenter adds its own entries to the
        // same bundle.
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);
    }
}
