/*
 * Shows the membership upgrade guide, with text blocks that describe ways to gain level, a header
 * laid out below a translucent status bar, and a background sized to the screen width. Each
 * onResume fetches upgrade info through a lazily created UserLevelData and fills the text views on
 * success. Only the first request shows a loading indicator. A task button opens
 * DailyTasksActivity.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.users.task.DailyTasksActivity;
import com.pelnoren.chunk.model.user.level.UserLevelData;
import com.pelnoren.chunk.model.user.level.UserLevelUpgradeInfo;
import com.pelnoren.party.R;

/**
 * 会员升级攻略
 */
public class UserUpgradeActivity extends BaseActivity {

    private RelativeLayout topBrView;
    private BaseEmojiTextView userRoomAuditDesc, userOnWheatDesc, userGiftDesc, userBeanDesc;
    private BaseTextView userDoTask, experience_in_ceiling_hint_tv;
    private ImageView imageBg;
    /**
     * Created on the first startRequest and reused for later requests.
     */
    private UserLevelData mUserLevelData;

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_user_upgrade);
        findViewById(R.id.ll_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBrView = findViewById(R.id.topBrView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBrView.getLayoutParams();
        // The status bar is translucent, so the header is pushed down by exactly the status bar
        // height to keep it from sitting under it.
        params.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        imageBg = findViewById(R.id.imageBg);
        userRoomAuditDesc = findViewById(R.id.userRoomAuditDesc);
        // Each description view enables highlight and size parsing, so styled markup in the server
        // text is rendered.
        userRoomAuditDesc.setFontHighlight(true);
        userRoomAuditDesc.setFontParseSize(true);
        userOnWheatDesc = findViewById(R.id.userOnWheatDesc);
        userOnWheatDesc.setFontHighlight(true);
        userOnWheatDesc.setFontParseSize(true);
        userGiftDesc = findViewById(R.id.userGiftDesc);
        userGiftDesc.setFontHighlight(true);
        userGiftDesc.setFontParseSize(true);
        userDoTask = findViewById(R.id.userDoTask);
        userDoTask.setOnClickListener(mOnBaseClickListener);
        experience_in_ceiling_hint_tv = findViewById(R.id.experience_in_ceiling_hint_tv);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, which fills outWidth and outHeight without allocating the
        // bitmap pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.me_level_strategy_bg, options);
        float bitmapRatio = options.outWidth * 1.0f / options.outHeight;//位图宽高比
        int screenWidth = DeviceConfig.displayWidthPixels();
        FrameLayout.LayoutParams imageBgLp = (FrameLayout.LayoutParams) imageBg.getLayoutParams();
        // The height keeps the drawable's aspect ratio at full screen width and is rounded to the
        // nearest pixel. For example, a 750x1000 image gives a ratio of 0.75, and on a 1080-pixel
        // screen the height is 1080 / 0.75 + 0.5 = 1440.5, truncated to 1440.
        imageBgLp.height = (int) (screenWidth / bitmapRatio + 0.5f);
        imageBgLp.width = screenWidth;
        imageBg.setLayoutParams(imageBgLp);
        userBeanDesc = findViewById(R.id.userBeanDesc);
        userBeanDesc.setFontHighlight(true);
        userBeanDesc.setFontParseSize(true);
    }

    /**
     * False until the first onResume, so despite its name it records whether the first request has
     * already been made.
     */
    private boolean isFirst = false;

    @Override
    public void onResume() {
        super.onResume();
        // The request runs on every resume so returning from the task screen refreshes the data,
        // but only the first call passes true for the loading dialog.
        startRequest(!isFirst);
        if (!isFirst) {
            isFirst = true;
        }
    }

    /**
     * 获取会员攻略信息
     *
     * @param isShowProgress 是否显示加载框
     */
    private void startRequest(boolean isShowProgress) {
        if (mUserLevelData == null) {
            mUserLevelData = new UserLevelData(this);
        }
        mUserLevelData.requestUserUpgradeInfo(new UserLevelData.IUserUpgradeListener() {
            @Override
            public void onSuccess(UserLevelUpgradeInfo levelUpgradeInfo) {
                // A null result leaves the previous texts in place.
                if (levelUpgradeInfo != null) {
                    userRoomAuditDesc.setText(levelUpgradeInfo.getRoomAudit());
                    userOnWheatDesc.setText(levelUpgradeInfo.getOnWheat());
                    userGiftDesc.setText(levelUpgradeInfo.getGift());
                    // The whole bean section is hidden when the critical-beans text is null or
                    // empty, and shown again if a later response contains it.
                    if (TextUtils.isEmpty(levelUpgradeInfo.getCriticalBeans())) {
                        findViewById(R.id.userBeanActivity).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.userBeanActivity).setVisibility(View.VISIBLE);
                        userBeanDesc.setText(levelUpgradeInfo.getCriticalBeans());
                    }
                    experience_in_ceiling_hint_tv.setText(levelUpgradeInfo.getDailyIntegralLimit());
                }
            }
        }, isShowProgress);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Dispatches by view id; only userDoTask is attached to this listener.
            switch (v.getId()) {
                case R.id.userDoTask:
                    startEnterActivity(DailyTasksActivity.class);
                    break;
            }
        }
    };

    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {

    }


}
