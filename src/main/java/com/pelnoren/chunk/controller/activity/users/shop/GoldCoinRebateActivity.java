/*
 * Shows gold-coin recharge rebate tasks in a ViewPager, one task per page, with arrows to step
 * between pages and one action button whose text and background follow the current task's state. A
 * delayed request loads the task list into the adapter and a starting page is chosen. Pressing the
 * button on a claimable task opens a gender dialog, then sends a receive request, then opens a
 * result screen whose return refreshes the pager. Outfit previews that the adapter asks for are
 * built once per suit and gender through CosPlayManager. Each type-and-gender build result and
 * each failure is then posted to the UI thread and passed, under a shared lock, to every listener
 * registered so far.
 */
package com.pelnoren.chunk.controller.activity.users.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener3;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.cosplay.box.view.GiftBoxResultActivity;
import com.pelnoren.chunk.controller.adapter.users.shop.GoldCoinRebateAdapter;
import com.pelnoren.chunk.controller.dialog.GoldCoinRebateReceiveDialog;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.user.shop.GoldAwardEntity;
import com.pelnoren.chunk.model.user.shop.GoldCoinModel;
import com.pelnoren.chunk.model.user.shop.RebateSuitBuildInfo;
import com.pelnoren.chunk.model.user.shop.RebateTaskEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also serves as the pager's page-change listener, so the arrows and action button are refreshed
 * whenever the visible page changes; it is registered in initViews and removed in onDestroy.
 */
public class GoldCoinRebateActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Sentinel meaning no starting page was requested; initViews(PackagedEntity) then picks one
     * from the task states.
     */
    private final int mShowViewPagerIndexNone = -1;
    private GoldCoinModel mData;
    private StateFrameLayout stateFrameLayout;
    private View left_arrow;
    private View right_arrow;
    private ViewPager viewPager;
    private BaseTextView tv_main;
    private GoldCoinRebateAdapter adapter;
    /**
     * Starting page, taken from the "ChargeGoldRebateIndex" intent extra in receiveParam and later
     * clamped to the adapter's range.
     */
    private int mDefaultShowViewPagerIndex = mShowViewPagerIndexNone;
    /**
     * Guards itemBuildListener, which requestBuildCrossDress appends to and the posted UI tasks
     * iterate over.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Build state cached per suit and gender under the key "suitId_gender", e.g. suit 12 with
     * gender 2 is "12_2", so a second request for the same pair starts no second build.
     */
    private final HashMap<String, RebateSuitBuildInfo> buildInfo = new HashMap<>();
    /**
     * Listeners handed over by the adapter; entries are only ever added, so each listener
     * registered so far is told about every later build result.
     */
    private final ArrayList<GoldCoinRebateAdapter.ICrossDressBuildResourceListener> itemBuildListener = new ArrayList<>();
    private final CosPlayDollItemsCompleteListener dollBuildListener = new CosPlayDollItemsCompleteListener3() {
        @Override
        public void complete(final CrossDressDrawEntity entity, final int[] suitId, ArrayList<CosPlayInfo> cosPlayInfos, final int progress, final int type, int gender) {
            // Uses the same "id_gender" key format that requestBuildCrossDress stores under, so
            // later requests for this pair can be answered from the stored entity and progress.
            RebateSuitBuildInfo info = buildInfo.get(type + "_" + gender);
            if (info == null) {
                info = new RebateSuitBuildInfo(type, suitId);
            }
            info.setEntity(entity);
            info.setProgress(progress);
            // Notification runs as a task posted to the UI thread, and it holds the lock while
            // iterating so no listener is added during the loop; the suit id array, progress and
            // type are passed through unchanged.
            new Task(257, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] param) {
                    lock.lock();
                    try {
                        for (GoldCoinRebateAdapter.ICrossDressBuildResourceListener listener : itemBuildListener) {
                            listener.complete(entity, suitId, progress, type);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }).postToUI();
        }

        @Override
        public void complete(CrossDressDrawEntity entity, int[] suitId, int progress) {

        }

        @Override
        public void onFailed() {
            // Failures are fanned out the same way, and every registered listener gets onFailed
            // with no suit or gender attached to tell which build failed.
            new Task(257, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] param) {
                    lock.lock();
                    try {
                        for (GoldCoinRebateAdapter.ICrossDressBuildResourceListener listener : itemBuildListener) {
                            listener.onFailed();
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }).postToUI();
        }
    };

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves the sentinel, so the starting page is derived from
            // the task states later.
            mDefaultShowViewPagerIndex = intent.getIntExtra("ChargeGoldRebateIndex", mShowViewPagerIndexNone);
        }
    }

    @Override
    protected void initData() {
        mData = new GoldCoinModel(this);
        // The first list request is not run here; it is posted to the UI thread with a 300 ms
        // delay.
        new Task(0, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] param) {
                onRequestData();
            }
        }).postToUI(300L);
    }

    public void onRequestData() {
        // Also used as the retry action, so it may run several times; it does nothing once the
        // activity is finishing.
        if (isFinishing() || mData == null) {
            return;
        }
        // Shows the layout in its loading state while the request runs; the success path switches
        // it to state 3 and hides it.
        stateFrameLayout.setState(1);
        stateFrameLayout.setVisibility(View.VISIBLE);
        mData.getRebateList(new GoldCoinModel.IRebate() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Any error replaces the loading state with the retry state.
                if (stateFrameLayout != null && !isFinishing()) {
                    stateFrameLayout.setState(2);
                    stateFrameLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(RebateTaskEntity.PackagedEntity packagedEntity) {
                // A null result is ignored by that overload, so the loading state stays on screen.
                initViews(packagedEntity);
            }
        });
    }

    @Override
    protected void initViews() {
        // With a translucent status bar the back button is pushed down by the status bar height
        // below, but only when the platform allows setting the status bar.
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.gold_shop_rebate_activity);
        OnBaseClickListener onClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v == null) {
                    return;
                }
                // One listener serves the back button, both arrows and the action button,
                // dispatching on the view id.
                switch (v.getId()) {
                    case R.id.iv_back: {
                        finish();
                        break;
                    }
                    case R.id.left_arrow: {
                        onPageSelectedLast();
                        break;
                    }
                    case R.id.right_arrow: {
                        onPageSelectedNext();
                        break;
                    }
                    case R.id.tv_man: {
                        // onPageSelected stores the current page's task in tag_0; a missing or
                        // non-task tag makes the click do nothing.
                        Object object = v.getTag(R.id.tag_0);
                        if (object instanceof RebateTaskEntity) {
                            onPagerCurrentItemClick((RebateTaskEntity) object);
                        }
                        break;
                    }
                }
            }
        };
        View back = findViewById(R.id.iv_back);
        back.setOnClickListener(onClickListener);
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back.getLayoutParams();
            params.topMargin = params.topMargin + StatusBarUtil.getStatusBarHeight(GoldCoinRebateActivity.this);
        }

        left_arrow = findViewById(R.id.left_arrow);
        // Both arrows stay hidden until the first onPageSelected call sets their visibility from
        // the page position.
        left_arrow.setVisibility(View.INVISIBLE);
        left_arrow.setOnClickListener(onClickListener);
        right_arrow = findViewById(R.id.right_arrow);
        right_arrow.setVisibility(View.INVISIBLE);
        right_arrow.setOnClickListener(onClickListener);
        tv_main = (BaseTextView) findViewById(R.id.tv_man);
        tv_main.setOnClickListener(onClickListener);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        // The adapter calls back here to request outfit previews, and it receives each result
        // through the listener it passes in.
        adapter = new GoldCoinRebateAdapter(this, new GoldCoinRebateAdapter.ICrossDressBuildListener() {
            @Override
            public void requestBuildCrossDress(int suitId, int[] suitItemsId, int gender, GoldCoinRebateAdapter.ICrossDressBuildResourceListener listener) {
                lock.lock();
                try {
                    // The listener is registered before the cache check, so even a listener
                    // answered at once from the cache still receives later broadcasts from
                    // dollBuildListener.
                    itemBuildListener.add(listener);
                } finally {
                    lock.unlock();
                }
                RebateSuitBuildInfo info = buildInfo.get(suitId + "_" + gender);
                if (info == null) {
                    info = new RebateSuitBuildInfo(suitId, suitItemsId);
                    buildInfo.put(suitId + "_" + gender, info);
                    // The preview size is 315 by 406 scaled by CosPlayManager. The info was stored
                    // first, so repeat requests for this suit and gender skip this branch while
                    // the build runs.
                    int[] sw = CosPlayManager.ins().scaleWidthHeight(315, 406);
                    CosPlayManager.ins().buildCrossDressAsync(GoldCoinRebateActivity.this, suitItemsId, gender, true, sw[0], sw[1], suitId, dollBuildListener);
                } else {
                    // A cached pair is answered immediately on the calling thread with the stored
                    // entity and progress.
                    listener.complete(info.getEntity(), suitItemsId, info.getProgress(), suitId);
                }


            }
        });
        viewPager.setAdapter(adapter);

        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // A retry reissues the same list request, which shows the loading state again.
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                onRequestData();
            }
        });

    }


    private void initViews(RebateTaskEntity.PackagedEntity packagedEntity) {
        if (packagedEntity == null || isFinishing()) {
            return;
        }
        // The loading layout is hidden before the data goes into the adapter.
        stateFrameLayout.setState(3);
        stateFrameLayout.setVisibility(View.GONE);
        adapter.setData(packagedEntity);
        // With no requested page, the first task in state 2 or 3 wins. Otherwise the index ends on
        // the last non-null task, e.g. states [4,4,3,1] give page 2 and [4,4,4] give page 2.
        if (mDefaultShowViewPagerIndex == mShowViewPagerIndexNone) {
            List<RebateTaskEntity> list = packagedEntity.getTaskList();
            if (!CollectionUtils.isEmpty(list)) {
                //优先展示待领取的页面
                mDefaultShowViewPagerIndex = 0;
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    RebateTaskEntity entity = list.get(index);
                    if (entity == null) {
                        continue;
                    }
                    boolean toBreak = false;
                    switch (entity.getState()) {
                        case 2:
                        case 3: {
                            mDefaultShowViewPagerIndex = index;
                            toBreak = true;
                            break;
                        }
                    }
                    if (toBreak) {
                        break;
                    }
                    mDefaultShowViewPagerIndex = index;
                }
            }
        }
        // Clamps out-of-range picks, e.g. a requested index of 7 when getMaxiItemIndex is 3
        // becomes page 0.
        if (mDefaultShowViewPagerIndex > adapter.getMaxiItemIndex() || mDefaultShowViewPagerIndex < 0) {
            mDefaultShowViewPagerIndex = 0;
        }
        viewPager.setCurrentItem(mDefaultShowViewPagerIndex, false);
        // Called directly so the arrows and button are set up even when setCurrentItem leaves the
        // pager on the same item, where ViewPager may not fire onPageSelected.
        onPageSelected(viewPager.getCurrentItem());
    }

    private void onPageSelectedNext() {
        if (adapter == null) {
            return;
        }
        if (viewPager == null) {
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        int index = currentIndex + 1;
        int max = adapter.getMaxiItemIndex();
        // Stops at the adapter's last index, e.g. with max 3, current 3 would become 4 and is held
        // at 3.
        if (index >= max) {
            index = max;
        }
        viewPager.setCurrentItem(index, true);
    }

    private void onPageSelectedLast() {
        if (adapter == null) {
            return;
        }
        if (viewPager == null) {
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        int index = currentIndex - 1;
        // Stops at page 0, so pressing the left arrow on the first page animates to the page
        // already shown.
        if (index < 0) {
            index = 0;
        }
        viewPager.setCurrentItem(index, true);
    }

    private void onPagerCurrentItemClick(final RebateTaskEntity entity) {
        if (viewPager == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        // Only states 2 and 3 react: state 2 shows a not-finished hint, and state 3 opens the
        // receive dialog; any other state ignores the click.
        switch (entity.getState()) {
            case 2: {
                ToastUtils.showText(R.string.gold_shop_recharge_task_state_not_finished_hint, 1);
                //金币充值返利未达到充值金额
                break;
            }
            case 3: {
                // The gender chosen in the dialog decides which assist item ids are sent with the
                // receive request.
                GoldCoinRebateReceiveDialog.show(this, entity, new GoldCoinRebateReceiveDialog.Listener() {
                    @Override
                    public void onConfirmClicked(int gender) {
                        onRebateReceive(entity, gender);
                    }
                });
                break;
            }
        }
    }

    private void onRebateReceive(final RebateTaskEntity entity, final int userGender) {
        if (entity == null) {
            return;
        }
        if (mData == null) {
            return;
        }
        if (entity.getSuitEntity() == null) {
            return;
        }
        // The request carries the task id, the chosen gender and that gender's assist id list: the
        // female list for 2 and the male list for any other value.
        mData.getReceive(new GoldCoinModel.IReceive() {
            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(int gender, ArrayList<GoldAwardEntity> list) {
                ArrayList<SimpleDressItemInfo> itemInfos;
                // The gender returned in the response, not the one sent, picks which assist list
                // is marked and shown.
                if (gender == 2) {
                    itemInfos = entity.getFemaleAssists();
                } else {
                    itemInfos = entity.getMaleAssists();
                }
                // Marks each returned award whose itemId matches an assist item as newly acquired.
                // The check is a nested scan over both lists; errno 440005 comes with no list.
                for (GoldAwardEntity temp : list == null ? new ArrayList<GoldAwardEntity>() : list) {
                    for (SimpleDressItemInfo item : itemInfos) {
                        if (temp.getItemId() == item.getItemId()) {
                            item.setIsNewAcquired(temp.getIsNew());
                        }
                    }
                }
                // The same list objects held by the entity are passed on, so the new-acquired
                // flags set above travel with them.
                onRebateReceiveSuccess(entity, gender, itemInfos);
            }
        }, entity.getTaskId(), userGender, userGender == 2 ? entity.getFemaleAssistsIds() : entity.getMaleAssistsIds());
    }

    private RebateTaskEntity lastSuccessEntity;
    private int lastSuccessGender;

    private void onRebateReceiveSuccess(RebateTaskEntity entity, int gender, ArrayList<SimpleDressItemInfo> itemInfos) {
        // Saved before the finishing check, so onUpdateUI can use them after the result screen
        // returns.
        this.lastSuccessEntity = entity;
        this.lastSuccessGender = gender;
        if (isFinishing()) {
            return;
        }
        // With items to show, the result screen opens and marks this activity RESULT_OK; with
        // none, the pager is refreshed at once without setting a result.
        if (!CollectionUtils.isEmpty(itemInfos)) {
            setResult(Activity.RESULT_OK);
            Intent intent = new Intent(this, GiftBoxResultActivity.class);
            intent.putParcelableArrayListExtra("gift_box_item_data", itemInfos);
            intent.putExtra("gift_box_gold_coin_rebate", true);
            // Request code 66 is the one onActivityResult waits for before refreshing.
            startActivityForResultWithoutTransition(intent, 66);
        } else {
            onUpdateUI();
        }
    }

    private void onUpdateUI() {
        if (adapter == null || viewPager == null) {
            return;
        }
        // The adapter reports whether the received task's display changed; only then is the
        // current page's arrows and button state rebuilt.
        boolean notify = adapter.notifyGenderSelectedChanged(lastSuccessEntity, lastSuccessGender);
        if (notify) {
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (adapter == null) {
            return;
        }
        // With 3 pages, position 0 hides the left arrow and shows the right one, and position 2
        // shows the left arrow and hides the right one.
        left_arrow.setVisibility(position < 1 ? View.GONE : View.VISIBLE);
        right_arrow.setVisibility(position < adapter.getItemCount() - 1 ? View.VISIBLE : View.GONE);
        RebateTaskEntity entity = adapter.getItemTaskEntity(position);
        // Stores the page's task, or null, for the action button's click handler to read back.
        tv_main.setTag(R.id.tag_0, entity);
        if (entity == null) {
            tv_main.setVisibility(View.INVISIBLE);
        } else {
            switch (entity.getState()) {
                case 1: {
                    tv_main.setText(R.string.gold_shop_recharge_task_state_not_open);
                    tv_main.setBackgroundResource(R.drawable.avatar_gold_rebate_button_grey);
                    break;
                }
                case 2: {
                    tv_main.setText(R.string.gold_shop_recharge_task_state_not_received);
                    tv_main.setBackgroundResource(R.drawable.avatar_gold_rebate_button_grey);
                    break;
                }
                case 3: {
                    tv_main.setText(R.string.gold_shop_recharge_task_state_not_received);
                    tv_main.setBackgroundResource(R.drawable.avatar_giftbox_get_button);
                    break;
                }
                case 4: {
                    tv_main.setText(R.string.gold_shop_recharge_task_state_received);
                    tv_main.setBackgroundResource(R.drawable.avatar_gold_rebate_button_grey);
                    break;
                }
                // An unknown state keeps the previous text and background, but the button is still
                // made visible below.
                default: {

                }
            }
            tv_main.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * activity 返回值
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 66 refreshes the pager from the stored last-success task and
        // gender.
        switch (requestCode) {
            case 66: {
                onUpdateUI();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The pager's listener is removed before super.onDestroy, so no page callback reaches this
        // activity during teardown.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }


}
