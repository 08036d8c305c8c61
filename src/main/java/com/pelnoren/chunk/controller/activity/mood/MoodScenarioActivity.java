/*
 * Shows one scenario with two pages of moods, hot and new, and lets the user collect the scenario
 * or record into it. startScenarioAc packs a BaseMoodInfo into Intent extras, receiveParam unpacks
 * them into the scenario fields, and initViews builds the title, the two-page ViewPager, the
 * collect button and the publish button from those fields. The inner adapter caches both fragments
 * and hands them scenario id and type. The activity forwards pull-to-refresh to the page at
 * selectedIndex and mirrors that page's loading state. Collect state goes through one of two paths
 * chosen by ScenarioType.isChoose, both ending in setCollectState. Event 54 and gift effects are
 * passed on to the pages or to a video dialog, which is released in onStop and onDestroy.
 */
package com.pelnoren.chunk.controller.activity.mood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.utils.WorkInfoUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView;
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager;
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodVideoGiftAnimateDialog;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.SimpleOnVideoGiftListener;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.scenario.HotScenarioFragment;
import com.pelnoren.chunk.controller.activity.mood.scenario.NewScenarioFragment;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.home.mood.SimpleNotation;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.chunk.model.mood.gift.GiftsInfo;
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectRequestCallback;
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager;
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusQueryCallback;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 场景回顾页
 */
public class MoodScenarioActivity extends BaseActivity implements EventObserver, IMoodEffectGift, IRefreshChildCallback {

    /**
     * Intent extra keys written by startScenarioAc and read by receiveParam; the adapter also
     * reuses SCENARIO_ID and SCENARIO_TYPE as fragment argument keys.
     */
    public static final String SCENARIO_TYPE   = "scenario_type";
    public static final String SCENARIO_NAME   = "scenario_name";
    public static final String SCENARIO_ID     = "scenario_id";
    public static final String SCENARIO_STATUS = "scenario_status";
    public static final String SCENARIO_USER_COUNT   = "scenario_use_count";
    public static final String SCENARIO_INFO   = "scenario_info";
    public static final String NOTATION_INFO   = "notation_info";

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private ViewPager viewPager2;
    private BaseTextView hotTitle, newTitle;
    /**
     * Set true only when a SCENARIO_INFO extra carries a related accompany; initViews uses it to
     * decide whether the collect button is shown.
     */
    private boolean hasBeat = false;

    private MoodScenarioViewPageAdapter adapter;

    /**
     * Filled by receiveParam from one of three sets of extras. When no extra supplies a value, it
     * keeps its Java default, so an unset scenarioStatus of 0 leads initViews to show the empty
     * layout.
     */
    private int    scenarioType;
    private String scenarioName;
    private int    scenarioId;
    private int    scenarioStatus;
    private int    scenarioUseCount;
    private BaseMoodInfo baseMoodInfo;
    private ImageView collectBtn;
    /**
     * Current page: 0 is the hot page and 1 is the new page. The page listener and the title
     * clicks write it; getCurFragment, toggleViewType, onResume and setHotPageShow read it.
     */
    private int       selectedIndex = 0;
    /**
     * The first onResume follows creation, so onResume uses this flag to skip setting the
     * resume-continue flag that time.
     */
    private boolean isFirstOnResume = true;
    /**
     * Last collect state given to setCollectState. Only the non-choose toggle path reads it; the
     * choose path asks AccompanyCollectManager instead.
     */
    private boolean isCollect       = false;
    /**
     * Computed once, on the first effect animation start; 0 means it has not been computed yet.
     */
    private int moodGiftTrackViewY = 0;

    private AnimationGiftTrackView moodGiftTrackView;
    /**
     * At most one effect dialog is held here. Each new effect dismisses the previous dialog before
     * replacing it.
     */
    private MoodVideoGiftAnimateDialog mMoodVideoGiftAnimateDialog = null;
    /**
     * Created lazily by requestCollectState or changeAccompanyCollect, and only on the choose
     * path.
     */
    private AccompanyCollectData mCollectData;
    /**
     * Set only when the screen is launched with NOTATION_INFO; verifyScenario reads it for type 6.
     */
    private SimpleNotation mNotation;

    /**
     * Chooses which extras to send from the mood's type. For choose types, a related accompany
     * with beat id of at least 1 is required; for example, beat id 0 makes the method return and
     * nothing opens. Type 6 sends the notation when one exists and still starts the screen when it
     * does not. Every other type sends the four flat fields. The type itself is added on every
     * path that reaches the start call.
     */
    public static void startScenarioAc(BaseActivity activity, BaseMoodInfo baseMoodInfo) {
        Intent intent = new Intent(activity, MoodScenarioActivity.class);
        int type = baseMoodInfo.getType();
        if (ScenarioType.isChoose(type)) {
            MoodRelatedAccompanyEntity mAccompany = baseMoodInfo.getRelatedAccompany();
            if (mAccompany != null && mAccompany.getBeatId() >= 1) {
                intent.putExtra(SCENARIO_INFO, baseMoodInfo);
            } else {
                // Returning here skips startEnterActivity, so no screen opens for a choose-type
                // mood without a usable accompany.
                return;
            }
        } else if (type == 6) {
            SimpleNotation mNotation = baseMoodInfo.getNotation();
            if (mNotation != null) {
                intent.putExtra(NOTATION_INFO, mNotation);
            }
        } else {
            intent.putExtra(SCENARIO_NAME, baseMoodInfo.getScenarioName());
            intent.putExtra(SCENARIO_ID, baseMoodInfo.getScenarioId());
            intent.putExtra(SCENARIO_STATUS, baseMoodInfo.getScenarioStatus());
            intent.putExtra(SCENARIO_USER_COUNT, baseMoodInfo.getScenarioUse());
        }
        intent.putExtra(SCENARIO_TYPE, type);
        activity.startEnterActivity(intent);
    }

    /**
     * Reads extras in this order: SCENARIO_INFO, then NOTATION_INFO, then the flat fields,
     * matching how startScenarioAc writes them. A SCENARIO_INFO parcel without an accompany leaves
     * the fields at their defaults and hasBeat false. hasExtra is checked first, so the -1 and 0
     * defaults of getIntExtra apply only when a key exists with a non-int value.
     */
    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(SCENARIO_TYPE)) {
                scenarioType = intent.getIntExtra(SCENARIO_TYPE, -1);
            }
            if (intent.hasExtra(SCENARIO_INFO)) {
                baseMoodInfo = intent.getParcelableExtra(SCENARIO_INFO);
                if (baseMoodInfo != null) {
                    MoodRelatedAccompanyEntity mAccompany = baseMoodInfo.getRelatedAccompany();
                    if (mAccompany != null) {
                        hasBeat = true;
                        scenarioName = mAccompany.getName();
                        scenarioId = mAccompany.getBeatId();
                        scenarioStatus = mAccompany.getStatus();
                        scenarioUseCount = mAccompany.getUse();
                    }
                }
            } else if (intent.hasExtra(NOTATION_INFO)) {
                mNotation = intent.getParcelableExtra(NOTATION_INFO);
                if (mNotation != null) {
                    scenarioName = mNotation.getName();
                    scenarioId = mNotation.getNotationId();
                    scenarioStatus = mNotation.getStatus();
                    scenarioUseCount = mNotation.getUse();
                }
            } else {
                if (intent.hasExtra(SCENARIO_NAME)) {
                    scenarioName = intent.getStringExtra(SCENARIO_NAME);
                }
                if (intent.hasExtra(SCENARIO_ID)) {
                    scenarioId = intent.getIntExtra(SCENARIO_ID, -1);
                }
                if (intent.hasExtra(SCENARIO_STATUS)) {
                    scenarioStatus = intent.getIntExtra(SCENARIO_STATUS, 0);
                }
                if (intent.hasExtra(SCENARIO_USER_COUNT)) {
                    scenarioUseCount = intent.getIntExtra(SCENARIO_USER_COUNT, 0);
                }
            }

        }
    }

    /**
     * Reads the scenario fields that receiveParam fills, so those must already be set when this
     * runs.
     */
    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setKeepScreenOn();
        setContentView(R.layout.mood_script_layout);

        TopView topView = findViewById(R.id.top_view);
        topView.initCommonTop(LangManager.instance().translateText(scenarioName));
        topView.showBottomLine(false);

        hotTitle = findViewById(R.id.hot_title);
        newTitle = findViewById(R.id.new_title);
        moodGiftTrackView = findViewById(R.id.moodGiftTrackView);
        View bottomShadeLayout = findViewById(R.id.bottom_shade_layout);
        ImageView publishIv = findViewById(R.id.publish_iv);

        View scenarioLayout = findViewById(R.id.scenario_layout);
        BaseTextView scenarioTypeTv = findViewById(R.id.scenario_type_tv);
        BaseTextView scenarioContext = findViewById(R.id.scenario_context);
        BaseTextView useCountTv = findViewById(R.id.use_count_tv);

        collectBtn = findViewById(R.id.collect_btn);
        // The collect button becomes visible and clickable only for type 2 with a positive id, or
        // when an accompany was received. Otherwise it keeps its layout visibility and gets no
        // click listener.
        if ((scenarioType == 2 && scenarioId > 0) || hasBeat) {
            collectBtn.setOnClickListener(clickListener);
            collectBtn.setVisibility(View.VISIBLE);
        }

        View scenarioEmptyLayout = findViewById(R.id.scenario_empty_layout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        viewPager2 = findViewById(R.id.view_pager);
        // The adapter receives this activity as an IRefreshChildCallback, so fragments can drive
        // the spinner through showRefreshLoading and loadFinish.
        adapter = new MoodScenarioViewPageAdapter(getSupportFragmentManager(), this);
        viewPager2.setAdapter(adapter);
        viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // selectedIndex is updated before setHotPageShow because that method reads it. For
            // example, swiping to page 1 sets the index to 1, so the hot fragment gets
            // isPageShowing false and resumeContinue true. The spinner is then synced to the new
            // page's initial loading state.
            @Override
            public void onPageSelected(int position) {
                MoodScenarioActivity.this.selectedIndex = position;
                adapter.setHotPageShow();
                toggleViewType();
                Fragment curFragment = getCurFragment();
                if (curFragment instanceof IRefreshBindChild2) {
                    boolean initLoading = ((IRefreshBindChild2) curFragment).isInitLoading();
                    swipeRefreshLayout.setRefreshing(initLoading);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Styles the titles for the starting index 0 here, because the page listener is not called
        // for the initial page.
        toggleViewType();
        // Pull-to-refresh reloads only the current page, through onLoadData(true). A page that is
        // still null or does not implement IRefreshBindChild is ignored, and load-more does
        // nothing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Fragment curFragment = getCurFragment();
                if (curFragment instanceof IRefreshBindChild) {
                    ((IRefreshBindChild) curFragment).onLoadData(true);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        hotTitle.setOnClickListener(clickListener);
        newTitle.setOnClickListener(clickListener);

        // Status 1 shows the scenario card and wires the publish button. Any other value,
        // including the default 0, shows the empty layout and leaves publish without a listener.
        if (scenarioStatus == 1) {
            bottomShadeLayout.setVisibility(View.VISIBLE);
            publishIv.setOnClickListener(clickListener);
            scenarioLayout.setVisibility(View.VISIBLE);
            scenarioEmptyLayout.setVisibility(View.GONE);
            int typeResId;
            // Maps scenarioType to a label. Types 4 and 5 share one label, and any type not
            // listed, such as 2, falls to the default label.
            switch (scenarioType) {
                case 1:
                    typeResId = R.string.mood_record_sing;
                    break;
                case 6:
                    typeResId = R.string.mood_record_music_instrument_accompanied;
                    break;
                case 4:
                case 5:
                    typeResId = R.string.mood_record_accompany;
                    break;
                case 3:
                    typeResId = R.string.mood_record_free;
                    break;
                default:
                    typeResId = R.string.mood_record_say;
                    break;
            }
            scenarioTypeTv.setText(typeResId);
            scenarioContext.setText(LangManager.instance().translateText(scenarioName));
            useCountTv.setText(getString(R.string.mood_scenario_user_count, scenarioUseCount));
        } else {
            scenarioLayout.setVisibility(View.GONE);
            scenarioEmptyLayout.setVisibility(View.VISIBLE);
        }
        // Paired with playPageDestroy in onDestroy.
        MoodGiftAnimationController.get().playPageCreate();
    }

    /**
     * Can return null before the adapter has built the page, because the adapter fills its
     * fragment fields lazily.
     */
    private Fragment getCurFragment() {
        return adapter != null ? adapter.getCurFragment(selectedIndex) : null;
    }

    @Override
    protected void initData() {
        // Registers for event 54 before the collect query starts; onDestroy removes the
        // registration.
        EventProxy.addEventListener(this, 54);
        requestCollectState();
    }

    /**
     * On the choose path, this first loads the list of collected accompany ids and then checks
     * scenarioId against the manager. Otherwise it asks the per-user script manager directly. A
     * failed query leaves the default icon and isCollect false.
     */
    private void requestCollectState() {
        if (ScenarioType.isChoose(scenarioType)) {
            if (mCollectData == null) {
                mCollectData = new AccompanyCollectData();
            }
            mCollectData.requestCollectedAccompanyIds(MoodScenarioActivity.this,
                    () -> setCollectState(AccompanyCollectManager.ins().isAccompanyCollected(scenarioId))
            );
        } else {
            MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt())
                    .queryCollectStatus(MoodScenarioActivity.this, scenarioId, new MoodSayScriptCollectStatusQueryCallback() {
                        @Override
                        public void onSayScriptCollectStatusQuerySucceed(int callerId, boolean isCollected) {
                            setCollectState(isCollected);
                        }

                        @Override
                        public void onSayScriptCollectStatusQueryFailed(int callerId, int errcode, String reason) {

                        }
                    });
        }
    }

    /**
     * The only place that writes isCollect, so the flag and the button icon always change
     * together.
     */
    private void setCollectState(boolean isCollected) {
        isCollect = isCollected;
        collectBtn.setImageResource(isCollected ? R.drawable.mood_script_collected_public
                : R.drawable.mood_script_collect_public);
    }

    /**
     * The hot title only sets the index and page, and the page listener then restyles the titles.
     * The new title also calls setHotPageShow itself, so the hot fragment is flagged even when the
     * pager is already on page 1 and the listener does not fire. Publish is blocked while the app
     * status reports a current room type, and it also needs both storage checks to pass.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.hot_title) {
                MoodScenarioActivity.this.selectedIndex = 0;
                viewPager2.setCurrentItem(MoodScenarioActivity.this.selectedIndex);
            } else if (id == R.id.new_title) {
                MoodScenarioActivity.this.selectedIndex = 1;
                adapter.setHotPageShow();
                viewPager2.setCurrentItem(MoodScenarioActivity.this.selectedIndex);
            } else if (id == R.id.publish_iv) {
                AppStatusConfig status = BaseApplication.getAppStatusConfig();
                if ((status == null ? null : status.getCurrentRoomType()) != null) {
                    ToastUtils.showText(R.string.mood_scenario_exit_room_hint);
                    return;
                }
                if (SDCardUtils.hasSpace() && WorkInfoUtils.workInfoSpaceDetection(MoodScenarioActivity.this)) {
                    verifyScenario();
                }
            } else if (id == R.id.collect_btn) {
                changeAccompanyCollect();
            }
        }
    };

    /**
     * Picks the collect path with isChoose. The choose path reads the current state from
     * AccompanyCollectManager, while the other path reads isCollect. A failure because the non-VIP
     * limit is full opens a dialog that offers VIP; other failures show a toast.
     */
    private void changeAccompanyCollect() {
        if (ScenarioType.isChoose(scenarioType)) {
            if (mCollectData == null) {
                mCollectData = new AccompanyCollectData();
            }
            if (AccompanyCollectManager.ins().isAccompanyCollected(scenarioId)) {
                mCollectData.cancelCollectedAccompany(MoodScenarioActivity.this, scenarioId,
                        () -> setCollectState(false)
                );
            } else {
                mCollectData.requestCollectAccompany(MoodScenarioActivity.this, scenarioId,
                        "orderSing",
                        new AccompanyCollectData.IRequestCollectAccompanyListener() {
                            @Override
                            public void onSuccess() {
                                setCollectState(true);
                                ToastUtils.showText(R.string.accompany_collect_success);
                            }

                            @Override
                            public void onFail(int statusCode, String errorMsg) {
                                if (statusCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
                                    String text = getString(R.string.accompany_collect_vip_max_limit_title_1);
                                    SpannableStringBuilder notice = new SpannableStringBuilder(text);
                                    String maxCount = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                                    // start and end bracket exactly the appended number, so only
                                    // the limit is colored. For example, if the first title is 10
                                    // characters and the limit is "50", the span covers 10 to 12.
                                    int start = notice.length();
                                    notice.append(maxCount);
                                    int end = notice.length();
                                    //设置特定文字颜色
                                    notice.setSpan(new ForegroundColorSpan(
                                            ContextCompat.getColor(MoodScenarioActivity.this,
                                                    R.color.color_ff583c)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    text = getString(R.string.accompany_collect_vip_max_limit_title_2);
                                    notice.append(text);
                                    // The positive action opens the VIP shop; the second button
                                    // has a null action.
                                    DialogHint.make(DialogConfig.Type.Cancelable, 1,
                                            MoodScenarioActivity.this,
                                            notice,
                                            R.string.accompany_collect_open_vip,
                                            new HintAction() {
                                                @Override
                                                public void onAction() {
                                                    Bundle bundle = new Bundle();
                                                    // The VIP shop is opened with an Origin of 20, and
                                                    // overridePendingTransition(0, 0) turns off the
                                                    // switch animation.
                                                    bundle.putInt("Origin", 20);
                                                    Intent intent = new Intent(MoodScenarioActivity.this, VipShopActivity.class);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                }
                                            },
                                            R.string.accompany_collect_not_open_vip,
                                            null).show();
                                } else {
                                    ToastUtils.showText(statusCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED
                                            ? R.string.golden_melody_collect_failed_by_fulled
                                            : R.string.golden_melody_collect_failed);
                                }
                            }
                        });
            }
        } else if (isCollect) { // 做收藏/取消收藏的切换处理。
            // This toggle depends on the earlier query: while isCollect is still false, for
            // example before the query returns, a tap tries to collect instead.
            MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt())
                    .uncollectScript(MoodScenarioActivity.this, scenarioId,
                            true, true, new MoodSayScriptCollectRequestCallback() {
                                @Override
                                public void onSucceed(int callerId) {
                                    setCollectState(false);
                                }

                                @Override
                                public void onFailed(int callerId, int errcode, String reason) {

                                }
                            });
        } else {
            // The two error codes are passed as trailing arguments. onFailed splits the result
            // into base network errors, the full case and any other failure.
            MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt())
                    .collectScript(MoodScenarioActivity.this, scenarioId,
                            true, false,
                            new MoodSayScriptCollectRequestCallback() {
                                @Override
                                public void onSucceed(int callerId) {
                                    ToastUtils.showText(R.string.mood_scenarios_collect_success);
                                    setCollectState(true);
                                }

                                @Override
                                public void onFailed(int callerId, int resultCode, String reason) {
                                    if (ErrorCodeConfig.hasBaseNetError(resultCode)) {
                                        ToastUtils.showText(R.string.http_request_timeout);
                                    } else if (resultCode == ErrorCodeConfig.SCENARIOS_COLLECT_FILL) {
                                        ToastUtils.showText(R.string.mood_scenarios_collect_fill);
                                    } else {
                                        ToastUtils.showText(R.string.mood_scenarios_collect_failed);
                                    }
                                }
                            }, ErrorCodeConfig.SCENARIOS_COLLECT_FILL, ErrorCodeConfig.SCENARIOS_COLLECT_FAILED);
        }
    }

    /**
     * Index 0 makes the hot title 24sp bold in the stronger color and the new title 18sp regular;
     * index 1 swaps them. Any other index leaves the styles unchanged.
     */
    private void toggleViewType() {
        switch (selectedIndex) {
            case 0:
                hotTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                hotTitle.setTypeface(Typeface.DEFAULT_BOLD);
                hotTitle.setTextColor(ContextCompat.getColor(this, R.color.yc_80b));
                newTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                newTitle.setTypeface(Typeface.DEFAULT);
                newTitle.setTextColor(ContextCompat.getColor(this, R.color.yc_50b));
                break;
            case 1:
                hotTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                hotTitle.setTypeface(Typeface.DEFAULT);
                hotTitle.setTextColor(ContextCompat.getColor(this, R.color.yc_50b));
                newTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                newTitle.setTypeface(Typeface.DEFAULT_BOLD);
                newTitle.setTextColor(ContextCompat.getColor(this, R.color.yc_80b));
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears queued send animations and closes the effect dialog, so no effect keeps playing
        // while the screen is stopped.
        MoodGiftAnimationController.get().clearSendAnimation();
        if (mMoodVideoGiftAnimateDialog != null) {
            mMoodVideoGiftAnimateDialog.dismiss();
        }
    }

    /**
     * On every resume after the first, sets resumeContinue on the hot fragment if the hot page is
     * current; the first resume, which follows creation, is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstOnResume) {
            if (MoodScenarioActivity.this.selectedIndex == 0) {
                adapter.setFragmentResumeContinue();
            }
        }
        isFirstOnResume = false;
    }

    /**
     * Opens the recorder that matches scenarioType. Type 6 requires mNotation; types 1, 4 and 5
     * read baseMoodInfo's accompany. Unlisted types return before the hot page is flagged. After a
     * recorder opens, the hot fragment is marked as not showing.
     */
    private void verifyScenario() {
        switch (scenarioType) {
            case 2:
                TalkMoodRecordActivity.open(this, scenarioId, null, null, null);
                break;
            case 6:
                PlayMoodRecordActivity.open(this, mNotation.getNotationId(), null, null, null, null);
                break;
            case 4:
            case 5:
                SongsMoodRecordActivity.openWithAllMode(this, null,
                        baseMoodInfo.getRelatedAccompany(), false, null, null, true,2);
                break;
            case 1:
                SongsMoodRecordActivity.openWithPartMode(this, null,
                        baseMoodInfo.getRelatedAccompany(), false, null, null, baseMoodInfo, true,2);
                break;
            default:
                return;
        }
        setMoodHomeResumeContinuePlay();
    }

    private void setMoodHomeResumeContinuePlay() {
        adapter.setResumeContinuePlay();
    }

    /**
     * Event 54 carries a mood id string as its first argument, and the adapter passes it to both
     * pages.
     */
    @Override
    public void onNotify(Object sender, int id, Object... args) {
        if (id == 54) {
            String moodId = (String) args[0];
            if (adapter != null) {
                adapter.onMoodLick(moodId);
            }
        }
    }

    /**
     * Called by the fragments through IRefreshChildCallback. The null check covers calls made
     * before initViews assigns the layout.
     */
    @Override
    public void showRefreshLoading(boolean isShow) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isShow);
        }
    }

    @Override
    public void loadFinish() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.loadFinish();
        }
    }

    /**
     * Unregisters from EventProxy before super.onDestroy, closes the dialog, and ends the
     * controller's page session that playPageCreate began.
     */
    @Override
    protected void onDestroy() {
        EventProxy.removeEventListener(this);
        if (mMoodVideoGiftAnimateDialog != null) {
            mMoodVideoGiftAnimateDialog.dismiss();
        }
        MoodGiftAnimationController.get().playPageDestroy();
        super.onDestroy();
    }

    /**
     * On effect start, this dismisses any previous dialog, computes the track offset once, and
     * shows a new dialog over rootView that plays the gift's effect URL. Completion calls
     * callback.onEffectAnimationEnd so the controller can continue, while closing the dialog
     * clears pending send animations. Cancel does nothing.
     */
    private final AnimationManager.IEffectAnimationListener effectAnimationListener = new AnimationManager.IEffectAnimationListener() {
        @Override
        public void onEffectAnimationStart(GiftsInfo effectGiftsInfo, boolean isPlayUserInfoCard, AnimationManager.IEffectAnimationCallback callback) {
            if (null != mMoodVideoGiftAnimateDialog) {
                mMoodVideoGiftAnimateDialog.dismiss();
            }
            if (moodGiftTrackViewY == 0) {
                ViewGroup.LayoutParams layoutParams = moodGiftTrackView.getLayoutParams();
                if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
                    // The offset is the track view's ConstraintLayout top margin plus 7.5dp
                    // converted to pixels. Other layout params fall back to a fixed 70.5dp.
                    moodGiftTrackViewY = params.topMargin + DipPxConversion.dip2px(7.5f);
                } else {
                    moodGiftTrackViewY = DipPxConversion.dip2px(70.5f);
                }
            }
            mMoodVideoGiftAnimateDialog = MoodVideoGiftAnimateDialog.makeByCard(findViewById(R.id.rootView),
                    effectGiftsInfo.getEffectUrl(), 0, 0, new SimpleOnVideoGiftListener() {
                        @Override
                        public void onVideoGiftComplete() {
                            callback.onEffectAnimationEnd();
                        }

                        @Override
                        public void onVideoGiftClose(int code) {
                            MoodGiftAnimationController.get().clearSendAnimation();
                        }
                    });
            mMoodVideoGiftAnimateDialog.show();

        }

        @Override
        public void onEffectAnimationCancel(GiftsInfo effectGiftsInfo) {

        }

    };

    /**
     * Tags the track view with the mood id, then asks the controller to animate the gifts along it
     * and report effects to effectAnimationListener.
     */
    @Override
    public void onSendEffectGift(String moodId, ArrayList<GiftSendEntity> giftSend) {
        moodGiftTrackView.setTag(moodId);
        MoodGiftAnimationController.get().playSendGiftAnim(moodId, moodGiftTrackView, giftSend, true, effectAnimationListener);
    }

    /**
     * Keeps one cached instance of each page. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the
     * visible page reaches the resumed state.
     */
    public class MoodScenarioViewPageAdapter extends FragmentPagerAdapter {

        IRefreshChildCallback mCallback;
        HotScenarioFragment   hotScenarioFragment;
        NewScenarioFragment   newScenarioFragment;

        MoodScenarioViewPageAdapter(FragmentManager fm, IRefreshChildCallback callback) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mCallback = callback;
        }

        /**
         * getItem(0) creates and caches the hot fragment if it does not exist yet, so this flag
         * always lands on the instance the pager uses.
         */
        void setResumeContinuePlay() {
            Fragment fragment = getItem(0);
            if (fragment instanceof HotScenarioFragment) {
                ((HotScenarioFragment) fragment).isPageShowing = false;
            }
        }

        void setFragmentResumeContinue() {
            Fragment fragment = getItem(0);
            if (fragment instanceof HotScenarioFragment) {
                ((HotScenarioFragment) fragment).resumeContinue = true;
            }
        }

        /**
         * Any index other than 0 returns the new-page field, which is null until that page has
         * been built.
         */
        Fragment getCurFragment(int index) {
            if (index == 0) {
                return hotScenarioFragment;
            } else {
                return newScenarioFragment;
            }
        }

        /**
         * Creates each page only once and gives it the refresh callback plus the scenario id and
         * type as arguments under the same keys used for the intent.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (hotScenarioFragment == null) {
                    hotScenarioFragment = new HotScenarioFragment();
                    hotScenarioFragment.setRefreshCallBack(mCallback);
                    Bundle bundle = new Bundle();
                    bundle.putInt(SCENARIO_ID, scenarioId);
                    bundle.putInt(SCENARIO_TYPE, scenarioType);
                    hotScenarioFragment.setArguments(bundle);
                }
                return hotScenarioFragment;
            } else {
                if (newScenarioFragment == null) {
                    newScenarioFragment = new NewScenarioFragment();
                    newScenarioFragment.setRefreshCallback(mCallback);
                    Bundle bundle = new Bundle();
                    bundle.putInt(SCENARIO_ID, scenarioId);
                    bundle.putInt(SCENARIO_TYPE, scenarioType);
                    newScenarioFragment.setArguments(bundle);
                }
                return newScenarioFragment;
            }
        }

        /**
         * After recreation, the FragmentManager can hand back a restored fragment without calling
         * getItem. This re-points the cached fields to that instance and reattaches the callback.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof HotScenarioFragment) {
                hotScenarioFragment = (HotScenarioFragment) fragment;
                hotScenarioFragment.setRefreshCallBack(mCallback);
            } else if (fragment instanceof NewScenarioFragment) {
                newScenarioFragment = (NewScenarioFragment) fragment;
                newScenarioFragment.setRefreshCallback(mCallback);
            }
            return fragment;
        }

        /**
         * Flags the hot fragment only while index 1 is selected; at index 0 it changes nothing.
         */
        void setHotPageShow() {
            Fragment fragment = getItem(0);
            if (fragment instanceof HotScenarioFragment) {
                if (MoodScenarioActivity.this.selectedIndex == 1) {
                    ((HotScenarioFragment) fragment).isPageShowing = false;
                    ((HotScenarioFragment) fragment).resumeContinue = true;
                }
            }
        }

        /**
         * Passes the mood id to both pages; calling getItem creates any page that does not exist
         * yet.
         */
        void onMoodLick(String moodId) {
            Fragment fragment = getItem(0);
            if (fragment instanceof HotScenarioFragment) {
                ((HotScenarioFragment) fragment).onMoodLick(moodId);
            }
            fragment = getItem(1);
            if (fragment instanceof NewScenarioFragment) {
                ((NewScenarioFragment) fragment).onMoodLick(moodId);
            }
        }

        /**
         * A fixed two pages; getCurFragment and the title clicks rely on indices 0 and 1 only.
         */
        @Override
        public int getCount() {
            return 2;
        }

    }
}
