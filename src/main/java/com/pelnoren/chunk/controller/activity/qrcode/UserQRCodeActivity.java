/*
 * Shows the signed-in user's card, with a QR code, avatar, nickname and user id, and lets the user
 * save that card as an image. UserQRCodePresenter builds the QR bitmap and reports back through
 * onReverseZXingSuccess, onReverseZXingFailed or onyCardFailed, which switch the StateFrameLayout
 * between loading (1), error (2) and content (3); retry sets loading and asks the presenter again.
 * Saving renders the card view into its drawing cache on the UI thread, writes a PNG from a
 * background Task, reports tracking and share events, then posts the toast and background restore
 * back to the UI thread. The "scan" text in the title bar opens ScanActivity.
 */
package com.pelnoren.chunk.controller.activity.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.qrcode.contract.UserQRCodeContract;
import com.pelnoren.chunk.controller.activity.qrcode.model.UserQRCodeModel;
import com.pelnoren.chunk.controller.activity.qrcode.presenter.UserQRCodePresenter;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.model.user.QRCodeData;
import com.pelnoren.chunk.model.user.UserQRCodeEntity;
import com.pelnoren.party.R;

/**
 * 功能描述：用户二维码展示类<p>
 */
public class UserQRCodeActivity extends BaseMVPFrameActivity<UserQRCodeContract.IPresenter, UserQRCodeContract.IModel> implements UserQRCodeContract.IView {

    private StateFrameLayout mStateFrameLayout;
    private ImageView qrCodeView;
    private ImageView userAvatarImgView;
    private RelativeLayout qrLinearView;
    private NicknameView nameView;

    @Override
    protected UserQRCodeContract.IPresenter providePresenter() {
        return new UserQRCodePresenter();
    }

    @Override
    protected UserQRCodeContract.IModel provideModel() {
        return new UserQRCodeModel();
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.yc_0b);
        setContentView(R.layout.my_card_scan_layout);
        TopView top = findViewById(R.id.titleView);
        top.initCommonTop(R.string.my_card_text);
        top.showBottomLine(false);
        top.setLayoutBackgroundColor(ContextCompat.getColor(this, R.color.yc_0b));
        top.setRightTextViewText(R.string.scan_text);
        TextView rightTextView = top.getRightTextView();
        // The right-side "scan" text gets 15dp of right padding, a set color, and a text size read
        // as pixels from a dimension, so its unit must be COMPLEX_UNIT_PX rather than sp.
        rightTextView.setPadding(0, 0, DipPxConversion.dip2px(15), 0);
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.yc_80b));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_typical));
        top.setRightTextViewEnable(true);
        rightTextView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                startActivity(new Intent(UserQRCodeActivity.this, ScanActivity.class));
            }
        });
        mStateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        mStateFrameLayout.resetOnRetryListener(() -> {
            // 1: loading
            mStateFrameLayout.setState(1);
            // The overlay is switched to loading before the presenter reloads, so the retry view
            // is replaced at once instead of waiting for a callback.
            mPresenter.onRetry();
        });
        qrCodeView = findViewById(R.id.qrCodeView);
        qrLinearView = findViewById(R.id.qrLinearView);
        userAvatarImgView = findViewById(R.id.userAvatarImgView);
        nameView = findViewById(R.id.nameView);
        BaseUserConfig userConfig = BaseUserConfig.ins();
        // Shows the nickname from local user config right away; onBindUserInfo may replace it
        // later with data from the presenter.
        nameView.setNickname(userConfig.newUserEntity());
        nameView.setClassificationIconClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Opens the VIP web page with "card" as the entry source.
                VipWebActivity.openVipPage(v.getContext(), "card");
            }
        });
        BaseTextView idView = findViewById(R.id.idView);
        // The user id is filled into the my_card_user_id format string.
        idView.setText(getString(R.string.my_card_user_id, BaseUserConfig.ins().getUserId()));
        findViewById(R.id.saveBtn).setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBindUserInfo(UserQRCodeEntity userQRCodeEntity) {
        // Guards against a callback arriving before initViews has bound the view.
        if (nameView != null)
            nameView.setNickname(userQRCodeEntity);
    }

    private void beforeSave() {
    }

    private void saveBitmap() {
        View saveBtnView = findViewById(R.id.saveBtnView);
        // The card view's background is set to opaque white before the cache is built, so the
        // saved image has a solid white backdrop; the original stroke drawable is put back after
        // saving.
        saveBtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        saveBtnView.setDrawingCacheEnabled(true);
        // The drawing cache is built here on the UI thread, before the background task runs; the
        // task only reads the finished bitmap.
        saveBtnView.buildDrawingCache();
        Task saveTask = new Task(0, (task, what, args) -> {
            Bitmap drawingCache = saveBtnView.getDrawingCache();
            // The file name is "my_card_" plus the current time in milliseconds plus ".png", for
            // example my_card_123456.png, so each save gets a new name.
            boolean save = SDCardUtils.saveImageToDCIM(UserQRCodeActivity.this, String.format("my_card_%s", System.currentTimeMillis() + ".png"), drawingCache);
            QRCodeData.Track track = new QRCodeData.Track(UserQRCodeActivity.this);
            // The tracking event records whether the save succeeded; the share event below is sent
            // whether or not it did.
            track.report("save", save);
            BranchAnalysis branchAnalysis = new BranchAnalysis();
            branchAnalysis.eventShare(UserQRCodeActivity.this, "user_card_share", "", "local_save", "", BaseUserConfig.ins().getUserId());
            // The toast and the background restore touch UI objects, so they are posted to the UI
            // thread from inside the background task.
            new Task(0, (task1, what1, args1) -> {
                if (save) {
                    ToastUtils.showText(R.string.my_card_save_success);
                } else {
                    ToastUtils.showText(R.string.my_card_save_fail);
                }
                saveBtnView.setBackground(ContextCompat.getDrawable(saveBtnView.getContext(), R.drawable.shape_bg_stroke_white15));
            }).postToUI();
            if (drawingCache != null && drawingCache.isRecycled()) {
                drawingCache.recycle();
            }
            // Releases the cache built at the start of saveBitmap, so the next save draws a fresh
            // bitmap.
            saveBtnView.destroyDrawingCache();
        });
        saveTask.postToBackground();
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.saveBtn) {
                saveBitmap();
            }
        }
    };

    @Override
    public void onReverseZXingSuccess(Bitmap bitmap) {
        // 3: content shown
        if (mStateFrameLayout != null)
            mStateFrameLayout.setState(3);
        if (bitmap != null) {
            qrCodeView.setImageBitmap(bitmap);
            // Sizes the QR container as a square whose side is the screen width minus 120dp.
            int width = getQrWidth();
            ViewGroup.LayoutParams qrCodeLayoutParams = qrLinearView.getLayoutParams();
            if (qrCodeLayoutParams != null) {
                qrCodeLayoutParams.width = getQrWidth();
                qrCodeLayoutParams.height = width;
                qrLinearView.setLayoutParams(qrCodeLayoutParams);
            }
        }
        // Loads the user's portrait from config with rounded corners of radius 5.
        ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(), userAvatarImgView,
                LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(5)).setDuplicateLoadUriToDisplay(false).build());
    }

    @Override
    public void onReverseZXingFailed() {
        // 2: error
        if (mStateFrameLayout != null)
            mStateFrameLayout.setState(2);
    }

    @Override
    public void onyCardFailed() {
        // A failed card load uses the same error state as a failed QR render.
        if (mStateFrameLayout != null)
            mStateFrameLayout.setState(2);
    }

    @Override
    public int getQrWidth() {
        WindowManager manager = getWindowManager();
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            if (display != null) {
                // On a 1080 px wide screen at density 3, 120dp is 360 px, so the QR side is 1080 −
                // 360 = 720 px.
                return display.getWidth() - DipPxConversion.dip2px(120);
            }
        }
        // Returns 0 when no window manager or display is available, which would give the QR
        // container zero size.
        return 0;
    }
}
