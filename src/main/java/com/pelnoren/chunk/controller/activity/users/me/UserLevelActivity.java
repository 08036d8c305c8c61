/*
 * Shows a user's level page: avatar, nickname, level badge, experience progress toward the next
 * level, and a reward preview for a level the user can browse. initData builds a UserLevelData and
 * registers two listeners before the first request. A level reply fills the page through bindData,
 * and a failure shows an error view whose retry repeats the request. The previous and next buttons
 * move mTempLevel one step and request that level's rewards, undoing the step if the request
 * fails. Reward blocks are laid out according to which of decoration, privilege text and figure
 * URL are present, and one shared image listener shows the car background only after a car picture
 * loads.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.users.dress.EShowDress;
import com.pelnoren.chunk.controller.activity.users.dress.IndividualDressActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.level.LevelDecorationInfo;
import com.pelnoren.chunk.model.user.level.UserLevelData;
import com.pelnoren.chunk.model.user.level.UserLevelInfo;
import com.pelnoren.party.R;

import java.util.Locale;

/**
 * 用户等级
 */
public class UserLevelActivity extends BaseActivity {

    /**
     * 展示头像
     */
    private ImageView userAvatarImg;
    /**
     * 用户昵称
     */
    private BaseTextView userNickname;
    /**
     * 当前等级
     */
    private BaseTextView userCurrentLevel;
    /**
     * 经验描述
     */
    private BaseTextView userLevelDes;
    /**
     * 升级策略
     */
    private BaseTextView upgradeStrategy;
    /**
     * 经验值
     */
    private BaseTextView userCurrentExp;
    /**
     * 等级进度
     */
    private ProgressBar userLevelSchedule;
    /**
     * 下一等级数值
     */
    private BaseTextView userNextLevel;
    /**
     * 下一等级
     */
    private BaseTextView userNextLevelRewards;
    /**
     * 当前等级
     */
    private BaseTextView userCurrentLevelRewards;
    /**
     * 上一级
     */
    private BaseTextView userPreviousLevelRewards;
    /**
     * 立即使用
     */
    private BaseTextView goUseView;
    /**
     * 专属奖励描述/文字描述
     */
    private BaseEmojiTextView levelRewardsNameOrDesc;
    /**
     * 用户等级
     */
    private UserLevelView userLevelView;
    /**
     * 等级进度Layout
     */
    private RelativeLayout userLevelProgressRl;
    /**
     * 等级奖励动画View（car）
     */
    private FrameLayout userRewardsView;
    /**
     * 等级奖励背景(专属车)
     */
    private ImageView userRewardsCarBg;
    /**
     * 等级奖励图片
     */
    private ImageView userRewardsImg;
    /**
     * 专属Layout
     */
    private LinearLayout userRewardsParentView;
    /**
     * 专属查看
     */
    private View carLookUp;
    /**
     * 挂件查看
     */
    private View pendantLookUp;
    /**
     * 面板查看
     */
    private View panelLookUp;
    /**
     * 内容布局容器
     */
    private View contentView;
    /**
     * 错误布局容器
     */
    private ErrorView errorView;
    /**
     * 最大等级
     */
    private int mMaxLevel = 40;
    /**
     * 当前等级
     */
    private int mCurrentLevel = 0;
    /**
     * 动态记录当前等级
     */
    private int mTempLevel = 0;
    /**
     * 下一等级
     */
    private boolean isNextLevel = false;
    /**
     * 头像显示设置
     */
    private DisplayImageOptions mAvatarOptions;
    /**
     * 用户等级数据层
     */
    private UserLevelData mUserLevelData;
    /**
     * Kind of decoration last shown in the reward block; goUseView opens the dress screen for this
     * kind. Only the decoration branch of showDecorationOrPrivilegeInfo updates it, so it keeps
     * CAR until a decoration is shown.
     */
    private EShowDress mShowDress = EShowDress.CAR;

    /**
     * 接收参数
     */
    @Override
    public void receiveParam() {
        // Avatar options used by bindData: the default head drawable is the placeholder, and the
        // picture is drawn as a circle with a 4-unit white inner stroke.
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer().setInnerStroke(4, Color.WHITE))
                .build();//设置圆形图片
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        // Colours the status bar before the content view is inflated.
        StatusBarUtil.setStatusBarMode(this, false, getResources().getColor(R.color.yc_red));
        // Must come before every findViewById below, which would otherwise return null and fail at
        // the casts and listener calls.
        setContentView(R.layout.activity_user_level);
        userNickname = (BaseTextView) findViewById(R.id.userNickname);
        userLevelDes = (BaseTextView) findViewById(R.id.userLevelDes);
        userCurrentLevel = (BaseTextView) findViewById(R.id.userCurrentLevel);
        userNextLevel = (BaseTextView) findViewById(R.id.userNextLevel);
        userLevelSchedule = (ProgressBar) findViewById(R.id.userLevelSchedule);
        userAvatarImg = (ImageView) findViewById(R.id.userAvatarImg);
        userLevelView = (UserLevelView) findViewById(R.id.userLevelView);
        userCurrentExp = (BaseTextView) findViewById(R.id.userCurrentExp);
        upgradeStrategy = (BaseTextView) findViewById(R.id.upgradeStrategy);
        // Every clickable view on this page shares mOnBaseClickListener, which dispatches on the
        // view id.
        upgradeStrategy.setOnClickListener(mOnBaseClickListener);
        userLevelProgressRl = (RelativeLayout) findViewById(R.id.userLevelProgressRl);
        //返回
        findViewById(R.id.userLevelBack).setOnClickListener(mOnBaseClickListener);
        userRewardsParentView = (LinearLayout) findViewById(R.id.userRewardsParentView);
        userPreviousLevelRewards = (BaseTextView) findViewById(R.id.userPreviousLevelRewards);
        userPreviousLevelRewards.setOnClickListener(mOnBaseClickListener);
        userCurrentLevelRewards = (BaseTextView) findViewById(R.id.userCurrentLevelRewards);
        userNextLevelRewards = (BaseTextView) findViewById(R.id.userNextLevelRewards);
        userNextLevelRewards.setOnClickListener(mOnBaseClickListener);
        goUseView = (BaseTextView) findViewById(R.id.goUseView);
        goUseView.setOnClickListener(mOnBaseClickListener);
        levelRewardsNameOrDesc = (BaseEmojiTextView) findViewById(R.id.levelRewardsNameOrDesc);
        levelRewardsNameOrDesc.setFontHighlight(true);
        userRewardsView = (FrameLayout) findViewById(R.id.userRewardsView);
        userRewardsCarBg = (ImageView) findViewById(R.id.userRewardsCarBg);
        // The car background stays hidden until LevelImageLoadingListener finishes loading a CAR
        // decoration.
        userRewardsCarBg.setVisibility(View.GONE);
        userRewardsImg = (ImageView) findViewById(R.id.userRewardsImg);
        carLookUp = findViewById(R.id.carLookUp);
        carLookUp.setOnClickListener(mOnBaseClickListener);
        panelLookUp = findViewById(R.id.panelLookUp);
        panelLookUp.setOnClickListener(mOnBaseClickListener);
        pendantLookUp = findViewById(R.id.pendantLookUp);
        pendantLookUp.setOnClickListener(mOnBaseClickListener);
        contentView = findViewById(R.id.contentView);
        errorView = (ErrorView) findViewById(R.id.errorView);
    }

    /**
     * 获取数据，并且初始化数据
     */
    @Override
    public void initData() {
        // Both listeners must be registered before requestUserLevelInfo at the end of this method
        // so that the first reply has a receiver.
        mUserLevelData = new UserLevelData(this);
        mUserLevelData.setUserLevelListener(new UserLevelData.IUserLevelListener() {
            @Override
            public void onSuccess(UserLevelInfo userInfo) {
                // Fills the whole page, including the reward block for the user's own level.
                bindData(userInfo);
            }

            @Override
            public void onFail(int errno, String errMsg) {
                // Swaps the content for the error view; the retry it offers calls
                // requestUserLevelInfo again.
                showErrorView();
            }
        });
        mUserLevelData.setUserLevelRewardsListener(new UserLevelData.IUserLevelRewardsListener() {
            @Override
            public void onSuccess(UserLevelInfo userInfo) {
                showUserConfigLevelRewards(userInfo);
                // Re-enables the buttons that requestConfigLevelRewards disabled for the duration
                // of the request.
                userNextLevelRewards.setEnabled(true);
                userPreviousLevelRewards.setEnabled(true);
            }

            @Override
            public void onFail(int errno, String errMsg) {
                // Buttons are re-enabled on failure too, or browsing would stay locked after one
                // failed request.
                userNextLevelRewards.setEnabled(true);
                userPreviousLevelRewards.setEnabled(true);
                // requestConfigLevelRewards already moved mTempLevel before sending the request,
                // so this undoes that step. For example, at level 5 a failed "next" request had
                // set 6 and is set back to 5. The label was never updated, so it still matches.
                if(isNextLevel){
                    mTempLevel -- ;
                }else{
                    mTempLevel ++ ;
                }
            }
        });
        // Starts the first load; the result arrives through the IUserLevelListener set above.
        mUserLevelData.requestUserLevelInfo();
    }

    /**
     * 绑定数据
     * @param userLevelInfo
     */
    private void bindData(UserLevelInfo userLevelInfo) {
        // The content is made visible even when userLevelInfo is null, which leaves the views as
        // they were inflated.
        contentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (userLevelInfo != null) {
            BaseUserEntity userEntity = userLevelInfo.getUser();
            if (userEntity != null) {
                mCurrentLevel = userEntity.getLevel();
                // Browsing the level rewards starts from the user's own level.
                mTempLevel = mCurrentLevel;
                userLevelView.setUserLevel(mCurrentLevel);
                userNickname.setText(userEntity.getNickname());
                // 用户图像
                ImageLoader.getInstance().displayImage(userEntity.getPortrait(), userAvatarImg, mAvatarOptions);
                //经验升级
                mMaxLevel = userLevelInfo.getMaxLevel();
                // mMaxLevel has just been replaced by the server's value, so the default of 40
                // applies only before the first reply. At maximum level the progress row, the
                // upgrade link, the spacer and the next button are hidden.
                if (mMaxLevel == userEntity.getLevel()) {
                    userLevelDes.setText(getString(R.string.user_full_level));
                    upgradeStrategy.setVisibility(View.GONE);
                    userLevelProgressRl.setVisibility(View.GONE);
                    findViewById(R.id.userLevelSpace).setVisibility(View.GONE);
                    userNextLevelRewards.setVisibility(View.GONE);
                } else {
                    //当前等级升级需要经验值
                    final long maxExp = userLevelInfo.getNextLevelNeedIntegral();
                    //获取已经获得经验值
                    final long progressExp = userLevelInfo.getToNextLevelAcquiredIntegral();
                    // Shows the experience still needed: with 1000 needed and 250 acquired it
                    // formats 750.
                    userLevelDes.setText(String.format(Locale.CHINA, getString(R.string.user_next_level_need_exp), NumberUtil.formatNumber(maxExp - progressExp)));
                    //当前等级已经达到经验值
                    userCurrentExp.setText(String.format(Locale.CHINA, getString(R.string.user_level_exp), NumberUtil.formatNumber(progressExp)));
                    //等级
                    userCurrentLevel.setText(String.format(Locale.CHINA, getString(R.string.user_level), mCurrentLevel));
                    // The right-hand label is always one level above the current one.
                    userNextLevel.setText(String.format(Locale.CHINA, getString(R.string.user_level), mCurrentLevel + 1));
                    //更新还需要升级数值
                    userCurrentLevel.postDelayed(new Runnable() {
                        // The 300 ms delay lets the layout pass run first, so the getMeasuredWidth
                        // calls below return real sizes instead of 0.
                        @Override
                        public void run() {
                            //进度条宽度
                            int progressViewWidth = userLevelSchedule.getMeasuredWidth();
                            // Fraction of the way to the next level, for example 250 / 1000 =
                            // 0.25.
                            float progress = progressExp / (float) maxExp;
                            //已经获取的经验进度条宽度
                            int progressExpWidth = (int) (progressViewWidth * progress);
                            //已经获取的经验值-一半宽度
                            int marginLeft = progressExpWidth - userCurrentExp.getMeasuredWidth() / 2 + userCurrentLevel.getMeasuredWidth();
                            // The margin computed above centres the experience label over the end
                            // of the filled part, shifted by the width of the current-level label
                            // that sits before the bar. For example, a 400 px bar at 0.25 gives
                            // 100, minus half of a 60 px label gives 70, and adding a 50 px level
                            // label gives 120.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userCurrentExp.getLayoutParams();
                            params.setMargins(marginLeft, 0, 0, 0);
                            userCurrentExp.setVisibility(View.VISIBLE);
                            userCurrentExp.setLayoutParams(params);
                            // The bar runs on a 0–100 scale, so the fraction is turned into a
                            // whole percent, truncated: 0.25 becomes 25 and 0.257 also becomes 25.
                            userLevelSchedule.setMax(100);
                            userLevelSchedule.setProgress((int) (progress * 100));
                        }
                    }, 300);
                }
                //显示上一级，下一级
                showNextOrPreviousLevel();
            }
            //显示解锁的特权信息
            showDecorationOrPrivilegeInfo(userLevelInfo);
        }
    }

    /**
     * 显示error
     */
    private void showErrorView() {
        // Hides the content, so the error view is all that remains on screen.
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                // Hides the error view while the retry is running; a successful reply brings the
                // content back through bindData, and a failed one shows this view again.
                errorView.setVisibility(View.GONE);
                mUserLevelData.requestUserLevelInfo();
            }
        });
    }

    /**
     * Only delegates to the base class; the receiveParam, initViews and initData hooks are not
     * called from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 请求配置等级奖励
     *
     * @param isNextLevel
     */
    private void requestConfigLevelRewards(boolean isNextLevel) {
        // Disabling both buttons blocks a second step while a request is running, so mTempLevel
        // moves by exactly one per request. Both reward callbacks re-enable them.
        userNextLevelRewards.setEnabled(false);
        userPreviousLevelRewards.setEnabled(false);
        // Stored so the failure callback knows which way to undo the step.
        this.isNextLevel = isNextLevel;
        // Pre-increment and pre-decrement mean the new level is the one requested. For example, at
        // 7, "previous" sets mTempLevel to 6 and requests 6.
        mUserLevelData.requestUserLevelRewards(isNextLevel?++mTempLevel:--mTempLevel);
    }

    /**
     * 显示需要解锁等级信息
     * @param userLevelInfo
     */
    private void showUserConfigLevelRewards(UserLevelInfo userLevelInfo) {
        if (userLevelInfo != null) {
            //判断最小等级
            if (mTempLevel < 1) {
                // Clamps to level 1 after a reply; the previous button is already hidden at 1 or
                // below, so this only guards the displayed label.
                mTempLevel = 1;
            }
            //显示上一级，下一级
            showNextOrPreviousLevel();
            //显示解锁的特权信息
            showDecorationOrPrivilegeInfo(userLevelInfo);
        }
    }

    /**
     * 显示等级奖励信息
     */
    private void showDecorationOrPrivilegeInfo(UserLevelInfo userLevelInfo) {
        //普通vip信息
        String privilegeInfo = userLevelInfo.getPrivilegeInfo();
        //vip奖励
        LevelDecorationInfo decorationInfo = userLevelInfo.getDecoration();
        //普通vip图片
        String figureUrl = userLevelInfo.getFigureUrl();
        // Both parameter objects are changed in place below and then set back on their views so
        // the new sizes take effect.
        LinearLayout.LayoutParams paramsRewardsView = (LinearLayout.LayoutParams) userRewardsView.getLayoutParams();
        FrameLayout.LayoutParams paramsImg = (FrameLayout.LayoutParams) userRewardsImg.getLayoutParams();
        // Only three combinations of data are handled: none at all, which hides the block; a
        // decoration together with text but no figure; and text with a figure but no decoration.
        // Any other combination hides the block as well.
        if (decorationInfo == null && TextUtils.isEmpty(privilegeInfo) && TextUtils.isEmpty(figureUrl)) {//都没数据的情况影藏专属数据
            // Hides the whole reward section, including the use button and preview.
            userRewardsParentView.setVisibility(View.GONE);
        } else if (decorationInfo != null && !TextUtils.isEmpty(privilegeInfo) && TextUtils.isEmpty(figureUrl)) {
            //vip配置了奖励，也配置了普通文本信息
            userRewardsParentView.setVisibility(View.VISIBLE);
            // Maps the decoration's type to a kind that decides the sizes. CAR gets a 172x106 dp
            // frame with a 128x96 dp image inside it. PANEL and PENDANT get a 128x96 dp frame that
            // the image fills.
            mShowDress = EShowDress.getType(decorationInfo.getType());
            switch (mShowDress) {
                case CAR:
                    paramsRewardsView.width = DipPxConversion.dip2px(this, 172);
                    paramsRewardsView.height = DipPxConversion.dip2px(this, 106);

                    paramsImg.width = DipPxConversion.dip2px(this, 128);
                    paramsImg.height = DipPxConversion.dip2px(this, 96);
                    break;
                case PANEL:
                    paramsRewardsView.width = DipPxConversion.dip2px(this, 128);
                    paramsRewardsView.height = DipPxConversion.dip2px(this, 96);

                    paramsImg.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    paramsImg.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    break;
                case PENDANT:
                    paramsRewardsView.width = DipPxConversion.dip2px(this, 128);
                    paramsRewardsView.height = DipPxConversion.dip2px(this, 96);

                    paramsImg.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    paramsImg.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    break;
            }
            // Re-applies the mutated parameters; without this the size changes above would not
            // take effect.
            userRewardsView.setLayoutParams(paramsRewardsView);
            userRewardsImg.setLayoutParams(paramsImg);
            // The privilege text is passed through LangManager before display.
            levelRewardsNameOrDesc.setText(LangManager.instance().convertString(privilegeInfo));//多语言
            // Tells the shared listener the kind before loading starts, so onLoadingComplete shows
            // the car background only for a CAR decoration.
            mImageLoadingListener.setShowDress(mShowDress);
            ImageLoader.getInstance().displayImage(decorationInfo.getImage(), userRewardsImg, mImageLoadingListener);
            // "Use now" appears only for a decoration the user has already acquired.
            if (decorationInfo.isAcquired()) {
                goUseView.setVisibility(View.VISIBLE);
            } else {
                goUseView.setVisibility(View.GONE);
            }
        } else if (decorationInfo == null && !TextUtils.isEmpty(privilegeInfo) && !TextUtils.isEmpty(figureUrl)) {
            //有普通vip配置信息
            userRewardsParentView.setVisibility(View.VISIBLE);
            // Figure-only rewards use the same 128x96 dp frame as panels and pendants, with the
            // image filling it.
            paramsRewardsView.width = DipPxConversion.dip2px(this, 128);
            paramsRewardsView.height = DipPxConversion.dip2px(this, 96);

            paramsImg.width = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsImg.height = LinearLayout.LayoutParams.MATCH_PARENT;

            userRewardsView.setLayoutParams(paramsRewardsView);
            userRewardsImg.setLayoutParams(paramsImg);
            levelRewardsNameOrDesc.setText(LangManager.instance().convertString(privilegeInfo));//多语言
            // A plain figure has nothing to equip, so "use now" is hidden.
            goUseView.setVisibility(View.GONE);//立即使用
            // With no kind set, onLoadingComplete hides the car background for this image.
            mImageLoadingListener.setShowDress(null);
            ImageLoader.getInstance().displayImage(figureUrl, userRewardsImg, mImageLoadingListener);
        } else {
            // Any other mix of decoration, text and figure also hides the section.
            userRewardsParentView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示下一等级和上一等级
     */
    private void showNextOrPreviousLevel() {
        // Uses an exact comparison with mMaxLevel; the next button is hidden only when browsing
        // lands exactly on the maximum level.
        if (mTempLevel == mMaxLevel) {//不能加
            userNextLevelRewards.setVisibility(View.GONE);
        } else {
            userNextLevelRewards.setVisibility(View.VISIBLE);
        }

        // Level 1 is the floor for browsing, so the previous button is hidden at 1 or below.
        if (mTempLevel <= 1) {//不能减
            userPreviousLevelRewards.setVisibility(View.GONE);
        } else {
            userPreviousLevelRewards.setVisibility(View.VISIBLE);
        }
        // The label always reflects mTempLevel, the level being browsed, not the user's own level.
        userCurrentLevelRewards.setText(String.format(Locale.CHINA, getString(R.string.user_level_rewards), mTempLevel));
    }

    /**
     * 设置需要展示物品
     *
     * @param eShowDress
     */
    private void toIndividualDressActivity(EShowDress eShowDress) {
        // A null kind does nothing, so no screen is opened.
        if (null != eShowDress) {
            Intent intent = new Intent(this, IndividualDressActivity.class);
            try {
                // Any exception from building the intent or starting the screen is printed, and
                // the user stays on this page.
                startEnterActivity(IndividualDressActivity.getIntent(intent, eShowDress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener serves every clickable view; it is registered in initViews and dispatches on
     * the view id.
     */
    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.userLevelBack://返回
                    finish();
                    break;
                case R.id.userPreviousLevelRewards://上一级
                    // False means one level down; requestConfigLevelRewards handles both
                    // directions.
                    requestConfigLevelRewards(false);//上一级
                    break;
                case R.id.userNextLevelRewards://下一级
                    requestConfigLevelRewards(true);//下一级
                    break;
                case R.id.upgradeStrategy://升级策略
                    // Opens the upgrade strategy screen.
                    startEnterActivity(UserUpgradeActivity.class);
                    break;
                case R.id.carLookUp://专属查看
                    // The three look-up buttons open the dress screen on a fixed kind, regardless
                    // of which reward is being shown.
                    toIndividualDressActivity(EShowDress.CAR);
                    break;
                case R.id.panelLookUp://面板查看
                    toIndividualDressActivity(EShowDress.PANEL);
                    break;
                case R.id.pendantLookUp://挂件查看
                    toIndividualDressActivity(EShowDress.PENDANT);
                    break;
                case R.id.goUseView://去使用
                    // Opens the dress screen for the kind most recently shown, which this button's
                    // visibility ties to an acquired decoration.
                    toIndividualDressActivity(mShowDress);
                    break;
            }
        }
    };

    /**
     * One instance is shared by all reward-image loads, so its showDress holds whatever value was
     * set most recently.
     */
    private LevelImageLoadingListener mImageLoadingListener = new LevelImageLoadingListener();

    /**
     * Adjusts the reward preview after each image load: it shows a fallback picture on failure and
     * shows the car background only for a successfully loaded CAR decoration.
     */
    private class LevelImageLoadingListener implements ImageLoadingListener {
        private EShowDress showDress;

        /**
         * Must be called before displayImage, since the completion callback reads this value.
         */
        public void setShowDress(EShowDress showDress) {
            this.showDress = showDress;
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // On failure the default "my level" picture replaces the image, and the car background
            // is hidden because no car is shown.
            if (null != userRewardsImg) {
                userRewardsImg.setImageResource(R.drawable.mylv_show_default);
            }
            if (null != userRewardsCarBg) {
                userRewardsCarBg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (null != userRewardsCarBg) {
                // The car background is shown only when the loaded URI is non-empty and the kind
                // is CAR; every other case hides it.
                if (!TextUtils.isEmpty(s)) {
                    if (showDress == EShowDress.CAR) {
                        userRewardsCarBg.setVisibility(View.VISIBLE);
                    } else {
                        userRewardsCarBg.setVisibility(View.GONE);
                    }
                } else {
                    userRewardsCarBg.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

}
