/*
 * Shows the fashion leaderboard for one gender at a time and previews the selected user's outfit
 * in a dress-up view. The list comes from RankData's cached list for that gender when one exists;
 * otherwise it comes from a network request whose reply is dropped if the gender changed in the
 * meantime. Selecting an entry records its user id and posts a delayed message. The handler then
 * builds the outfit asynchronously and applies it on the UI thread only if the same user is still
 * selected and the view is visible, recycling the drawing otherwise. Switching gender clears the
 * list and the views, then requests again.
 */
package com.pelnoren.chunk.controller.activity.users.rank.user;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.CosPlayView;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.cosplay.util.IDownLoadUpdateListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.users.rank.UserRankingActivityV2;
import com.pelnoren.chunk.controller.adapter.rank.FashionRankingAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.cosplay.FashionRankEntity;
import com.pelnoren.chunk.model.rank.RankData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 时装排行榜
 */
public class RankFashionFragment extends BaseFragment implements FashionRankingAdapter.OnItemClickListener, IDownLoadUpdateListener {
    public static final int MALE = 1; //男
    public static final int FEMALE = 2; //女

    /**
     * This is the what code of the delayed outfit-build message. Pending messages are removed on
     * each new selection, so only the latest one survives.
     */
    private final int MSG_CHANGE_ITEM_WHAT = 100;
    /**
     * Guards the dress-up view's show, hide and clear against a built outfit being set, so an
     * outfit is set only while the view is visible and is otherwise recycled.
     */
    private final Object cosPlayLock = new Object();
    /**
     * Reference screen size in px, converted from 360x640 dp. The display size is divided by it to
     * get the scale factor for the dress-up view.
     */
    private int standardWidth;
    private int standardHeight;
    /**
     * Last measured window size in px, refreshed by getDisplayWindowSize before each sizing pass.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Unscaled dress-up view size in px. It is also the pixel size passed to the outfit builder.
     */
    private int cosPlayViewWidth;
    private int cosPlayViewHeight;
    /**
     * MIN_VALUE marks that the dress-up view has not been sized yet. The first outfit preview
     * triggers sizing, after which the field holds the applied left margin.
     */
    private int cosPlayLeftMargin = Integer.MIN_VALUE;
    private int cosPlayMarginLeft;
    private int cosPlayMarginBottom;
    private int cosPlayMarginTop;

    private ImageView dressView;
    private BaseTextView tvDressHintMsg;
    private CosPlayView cosPlayView;
    private View llUserInfo;
    private NicknameView itvUserName;
    private UserLevelView ulvUserLevel;
    private StateFrameLayout stateFrameLayout;
    private RecyclerView fashionRecycleView;
    private ImageView unSelectSexImg;
    private ImageView selectSexImg;
    private View fashionHeadView;

    private int mGender = RankFashionFragment.MALE;
    private FashionRankingAdapter mFashionRankingAdapter;

    /**
     * Compared with the user id carried by each message and callback, so that outfit builds for an
     * earlier selection are dropped.
     */
    private String mSelectUserId;//记录界面选择的人的UserId信息

    private RankData rankData;
    /**
     * Set only after a network success. Until one arrives, every onResume calls
     * requestRankFashionData again, which reuses cached lists when present.
     */
    private boolean isRequestData = false;

    private RankFashionFragmentListener listener;

    public void setListener(RankFashionFragmentListener listener) {
        this.listener = listener;
    }

    public interface RankFashionFragmentListener {
        /**
         * 改变性别
         */
        public void changeGender(int gender);

        /**
         * 展示时装排行列表为空页面
         */
        public void showFashionEmptyPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_fashion_rank, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvDressHintMsg = (BaseTextView) findViewById(R.id.tvDressHintMsg);
        itvUserName = (NicknameView) findViewById(R.id.itvUserName);
        ulvUserLevel = (UserLevelView) findViewById(R.id.ulvUserLevel);
        llUserInfo = findViewById(R.id.llUserInfo);
        cosPlayView = (CosPlayView) findViewById(R.id.cosPlayView);
        dressView = (ImageView) findViewById(R.id.dressView);
        fashionHeadView = findViewById(R.id.fashionHeadView);
        findViewById(R.id.sexLayout).setOnClickListener(mOnBaseClickListener);
        unSelectSexImg = (ImageView) findViewById(R.id.unSelectSexImg);
        selectSexImg = (ImageView) findViewById(R.id.selectSexImg);
        fashionRecycleView = (RecyclerView) findViewById(R.id.fashionRecycleView);
        fashionRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // requestRankFashionData uses the same state values: 3 once a list is shown, 1 while a
        // request runs, and 2 after a network error with no cached list.
        stateFrameLayout.setState(3);
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                stateFrameLayout.setState(1);
                requestRankFashionData();
            }
        });
        fashionRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));

        mFashionRankingAdapter = new FashionRankingAdapter();
        mFashionRankingAdapter.setOnItemClickListener(this);
        fashionRecycleView.setAdapter(mFashionRankingAdapter);

        // Starts with the gender stored in user config. showGenderView also reports it to the
        // listener if one is already set.
        mGender = BaseUserConfig.ins().getCosPlayInfoGender();
        showGenderView(mGender);

        initData();
    }

    private void initData() {

        // These dp sizes are converted to px once: a 427x550 dp dress-up view designed against a
        // 360x640 dp screen.
        cosPlayViewWidth = DipPxConversion.dip2px(427);
        cosPlayViewHeight = DipPxConversion.dip2px(550);
        standardWidth = DipPxConversion.dip2px(360);
        standardHeight = DipPxConversion.dip2px(640);
        //左下角
        cosPlayMarginLeft = DipPxConversion.dip2px(159);
        //左上角
        cosPlayMarginTop = DipPxConversion.dip2px(107);
        cosPlayMarginBottom = DipPxConversion.dip2px(10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this check is true, no request is made, the head view is hidden and the host is
        // told to show an empty page instead.
        boolean check = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Ranking, 128);
        if (!isRequestData && !check) {
            requestRankFashionData();
        }

        // Runs on every resume, whether or not a request was started.
        cancelLoading();

        if (check) {
            if (fashionHeadView != null) {
                fashionHeadView.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.showFashionEmptyPage();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the dress-up view's size and margins for the new window size.
        setCosPlayViewByConfigurationChanged(cosPlayView);
    }

    @Override
    public void onDestroy() {
        if (rankData != null) {
            // Lets RankData clean up its temporary per-gender lists when the fragment is
            // destroyed.
            rankData.cleanTempData();
        }
        super.onDestroy();
    }

    private void requestRankFashionData() {
        if (rankData == null) {
            rankData = new RankData(getActivity());
        }
        // Captures the gender at request time. Both callbacks compare it with mGender, so a reply
        // for the previous gender that arrives after a switch is ignored.
        final int sex = mGender;
        final List<FashionRankEntity> tempMaleRankFashionList = rankData.getTempMaleRankFashionList();
        final List<FashionRankEntity> tempFemaleRankFashionList = rankData.getTempFemaleRankFashionList();
        // A cached list for the current gender is shown at once with no network call, and its
        // selected item is previewed.
        if (sex == MALE && !CollectionUtils.isEmpty(tempMaleRankFashionList)) {
            stateFrameLayout.setState(3);
            mFashionRankingAdapter.setDataList(tempMaleRankFashionList);
            onLookUserDress(mFashionRankingAdapter.getSelectData());
        } else if (sex == FEMALE && !CollectionUtils.isEmpty(tempFemaleRankFashionList)) {
            stateFrameLayout.setState(3);
            mFashionRankingAdapter.setDataList(tempFemaleRankFashionList);
            onLookUserDress(mFashionRankingAdapter.getSelectData());
        } else {
            // With no cached list, user info stays hidden until a list arrives.
            stateFrameLayout.setState(1);
            llUserInfo.setVisibility(View.GONE);
            rankData.requestRankFashionList(sex, new RankData.IRankFashionListener() {

                @Override
                public void onRequestSuccess(List<FashionRankEntity> list) {
                    if (sex != mGender) {
                        return;
                    }
                    stateFrameLayout.setState(3);
                    mFashionRankingAdapter.setDataList(list);

                    isRequestData = true;

                    onLookUserDress(mFashionRankingAdapter.getSelectData());
                }

                @Override
                public void onFail(int errorCode, String statusMessage) {
                    if (sex != mGender) {
                        return;
                    }
                    // The error state is shown only for a base network error and only when there
                    // was no cached list for that gender. Other failures leave the current state
                    // unchanged.
                    if (sex == MALE && CollectionUtils.isEmpty(tempMaleRankFashionList) && ErrorCodeConfig.hasBaseNetError(errorCode)) {
                        stateFrameLayout.setState(2);
                    } else if (sex == FEMALE && CollectionUtils.isEmpty(tempFemaleRankFashionList) && ErrorCodeConfig.hasBaseNetError(errorCode)) {
                        stateFrameLayout.setState(2);
                    }
                }

            });
        }
    }

    @Override
    public void onLookUserDress(final FashionRankEntity entity) {
        if (entity == null) {
            return;
        }

        // Records the selection and cancels any pending build for an earlier one. Rapid taps
        // within 300 ms therefore lead to a single build, for the last entry.
        mSelectUserId = entity.getUserIdString();
        mHandler.removeMessages(MSG_CHANGE_ITEM_WHAT);

        fashionHeadView.setVisibility(View.VISIBLE);

        llUserInfo.setVisibility(View.VISIBLE);
        itvUserName.setNickname(entity);
        ulvUserLevel.setUserLevel(entity.getLevel());

        if (entity.isShowDressInfo()) {//预览换装数据
            tvDressHintMsg.setVisibility(View.GONE);

            dressView.setVisibility(View.GONE);

            showCosPlayView();
            // Sizes the view on the first preview only. Later size changes come from
            // onConfigurationChanged.
            if (cosPlayLeftMargin == Integer.MIN_VALUE) {
                setCosPlayViewByConfigurationChanged(cosPlayView);
            }
            // Delays the build by 300 ms; the handler checks the selected user again before doing
            // any work.
            Message message = new Message();
            message.what = MSG_CHANGE_ITEM_WHAT;
            message.obj = entity;
            mHandler.sendMessageDelayed(message, 300);
        } else {
            // With no outfit to preview, the gender's default avatar image and the hint text are
            // shown instead.
            hideCosPlayView();

            tvDressHintMsg.setVisibility(View.VISIBLE);

            dressView.setVisibility(View.VISIBLE);
            if (mGender == RankFashionFragment.MALE) {
                dressView.setImageResource(R.drawable.rank_avatar_boy_default);
            } else if (mGender == RankFashionFragment.FEMALE) {
                dressView.setImageResource(R.drawable.rank_avatar_girl_default);
            }
        }
    }

    /**
     * Handles only MSG_CHANGE_ITEM_WHAT messages that carry a FashionRankEntity. Any other message
     * is consumed and ignored.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return true;
            }
            if (msg.what == MSG_CHANGE_ITEM_WHAT) {
                Object obj = msg.obj;
                if (!(obj instanceof FashionRankEntity)) {
                    return true;
                }
                FashionRankEntity rankEntity = (FashionRankEntity) obj;
                onShow(rankEntity.getDressItems(), rankEntity.getUserIdString());
            }
            return true;
        }

        // Builds the outfit at the unscaled view size. The selection and the activity are checked
        // again at each stage, because the user may have moved on while work was pending.
        private void onShow(final int[] dressItems, final String userId) {

            if (!TextUtils.equals(mSelectUserId, userId)) {
                return;
            }
            final FragmentActivity activity = getActivity();
            if (!checkRun(activity)) {
                return;
            }
            // The result is applied through runOnUiThread, so it reaches the view on the UI thread
            // whichever thread calls complete.
            CosPlayManager.ins().buildCrossDressAsync(activity, dressItems, mGender, true,
                    cosPlayViewWidth, cosPlayViewHeight, new CosPlayDollItemsCompleteListener() {

                        @Override
                        public void onFailed() {

                        }

                        @Override
                        public void complete(final CrossDressDrawEntity entity, final int[] items, final int gender) {

                            if (entity == null) {
                                return;
                            }
                            // A drawing for a user who is no longer selected, or for an activity
                            // that is gone, is recycled instead of being handed to the view.
                            if (!TextUtils.equals(mSelectUserId, userId)) {
                                entity.recycle();
                                return;
                            }
                            final FragmentActivity activity = getActivity();
                            if (!checkRun(activity)) {
                                entity.recycle();
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                synchronized (cosPlayLock) {
                                    // Under the lock, the drawing is set only if the view is still
                                    // shown, because hideCosPlayView may have cleared and hidden
                                    // it in between.
                                    if (cosPlayView.getVisibility() == View.VISIBLE) {
                                        cosPlayView.setCrossDress(entity);
                                    } else {
                                        entity.recycle();
                                    }
                                }
                            });
                        }
                    });
        }
    });

    @Override
    public void onOpenUserDialog(FashionRankEntity entity) {
        if (entity == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Opens the user panel with the source tag fashion_rank.
        UserPanelDialog.show(activity, "fashion_rank", entity.getUserId(), entity, false, null);
    }

    @Override
    public void downloadFailed(int type) {

    }

    @Override
    public void downloadSuccess() {
        // Once dress resources finish downloading, the selected entry is shown again on the UI
        // thread so its outfit can be built.
        final FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            activity.runOnUiThread(() -> {
                if (mFashionRankingAdapter != null) {
                    onLookUserDress(mFashionRankingAdapter.getSelectData());
                }
            });
        }
    }

    @Override
    public void downloadProgress(float progress, int type) {

    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.sexLayout) {
                onChangeGender();
            }
        }
    };

    /**
     * 更换性别
     */
    private void onChangeGender() {
        // Toggles between MALE and FEMALE; any value other than MALE becomes MALE.
        mGender = (mGender == RankFashionFragment.MALE ? RankFashionFragment.FEMALE : RankFashionFragment.MALE);
        if (mFashionRankingAdapter != null) {
            // Resets the selection and clears the old gender's list before the new list loads.
            mFashionRankingAdapter.setSelectPosition();
            mFashionRankingAdapter.setDataList(null);
            fashionRecycleView.scrollToPosition(0);
        }

        hideCosPlayView();
        dressView.setVisibility(View.GONE);
        tvDressHintMsg.setVisibility(View.GONE);
        showGenderView(mGender);
        // Requests on a later main-thread pass, and only if the activity is still running by then.
        itvUserName.post(() -> {
            if (checkRun(getActivity())) {
                requestRankFashionData();
            }
        });

    }

    private void showCosPlayView() {
        synchronized (cosPlayLock) {
            cosPlayView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCosPlayView() {
        synchronized (cosPlayLock) {
            // Clearing and hiding happen together under the lock, so a pending setCrossDress sees
            // the view as hidden and recycles its drawing.
            cosPlayView.clear();
            cosPlayView.setVisibility(View.GONE);
        }
    }

    private void showGenderView(int gender) {
        // Swaps the two gender icons so the selected one matches gender. Any value other than
        // FEMALE shows male as selected.
        if (gender == RankFashionFragment.FEMALE) {
            selectSexImg.setImageResource(R.drawable.avatar_gold_rebate_select_female);
            unSelectSexImg.setImageResource(R.drawable.avatar_gold_rebate_select_male);
        } else {
            selectSexImg.setImageResource(R.drawable.avatar_gold_rebate_select_male);
            unSelectSexImg.setImageResource(R.drawable.avatar_gold_rebate_select_female);
        }
        if (listener != null) {
            listener.changeGender(gender);
        }
    }

    private void setCosPlayViewByConfigurationChanged(final CosPlayView cosPlayView) {
        if (cosPlayView == null) {
            return;
        }

        getDisplayWindowSize();
        // Both ratios are computed, and the smaller one scales width and height alike, which keeps
        // the view's shape. Example: a 1080x2400 px display with standards of 720x1280 px gives
        // sw=1.5 and sh=1.875, so sw is used. An 854x1100 px view then becomes 1281x1650.
        float sw = displayWidth * 1.0f / standardWidth;
        float sh = displayHeight * 1.0f / standardHeight;
        int useWidth = cosPlayViewWidth;
        int useHeight = cosPlayViewHeight;
        if (sw < sh) {
            useWidth = (int) (cosPlayViewWidth * sw);
            useHeight = (int) (cosPlayViewHeight * sw);
        } else {
            useWidth = (int) (cosPlayViewWidth * sh);
            useHeight = (int) (cosPlayViewHeight * sh);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cosPlayView.getLayoutParams();
        // Continuing the example with cosPlayMarginTop at 214 px: contentHeight is 1864, which is
        // below 2400, so bottomMargin is (2400-1864)/2 = 268. When the content is taller than the
        // display, the small fixed bottom margin is used instead.
        int contentHeight = useHeight + cosPlayMarginTop;
        layoutParams.width = useWidth;
        layoutParams.height = useHeight;
        // Half of cosPlayMarginLeft, by integer division, made negative; for example 318 becomes
        // -159, which shifts the view left. Storing it also marks the view as sized.
        cosPlayLeftMargin = -(cosPlayMarginLeft / 2);
        layoutParams.leftMargin = cosPlayLeftMargin;
        if (displayHeight > contentHeight) {
            layoutParams.bottomMargin = (displayHeight - contentHeight) / 2;
        } else {//图片太大，超过屏幕，紧贴底部。
            layoutParams.bottomMargin = cosPlayMarginBottom;
        }
        cosPlayView.setLayoutParams(layoutParams);
    }

    private void getDisplayWindowSize() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            WindowManager windowManager = activity.getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            displayWidth = displayMetrics.widthPixels;
            displayHeight = displayMetrics.heightPixels;
        } else {
            // Without a running activity, the unscaled view size is used instead, so the ratios
            // become view size over standard size.
            displayWidth = cosPlayViewWidth;
            displayHeight = cosPlayViewHeight;
        }
    }

    private void cancelLoading() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // showLoading is called with these fixed arguments only when the host is
        // UserRankingActivityV2. Other hosts are left alone.
        if (activity instanceof UserRankingActivityV2) {
            ((UserRankingActivityV2) activity).showLoading(false, 4, false, true);
        }
    }
}
