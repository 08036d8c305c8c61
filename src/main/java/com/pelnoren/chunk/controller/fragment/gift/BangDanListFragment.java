/*
 * Shows a gift ranking list, either weekly or total and either beans or gold, with no swipe
 * refresh or paging. initView reads the arguments and builds the adapter before the base setup
 * runs, because that setup starts the first request. Each request moves the state layout to
 * loading and then to success, failed or empty. It also publishes the loading flag on the
 * activity's fragment manager under request_key. A tag_key result with a matching gift type
 * reloads the list quietly, and row clicks open a room or a user panel.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.adapter.users.gift.GiftRankAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.GiftRankInfo;
import com.pelnoren.party.R;

import java.util.List;

public class BangDanListFragment extends BaseRankListFragment implements GiftRankAdapter.OnRoomClickListener {

    /**
     * These values are passed to GiftListData as rankType; the key_1 argument maps true to week
     * and false to total.
     */
    private final int TAB_CHECKED_WEEK = 0;
    private final int TAB_CHECKED_TOTAL = 1;

    /**
     * giftType 0 requests the beans ranking, and any other value requests the gold ranking.
     */
    private final int TYPE_GIFT_BEANS = 0;
    private final int TYPE_GIFT_COINS = 1;

    private GiftRankAdapter adapter;

    private int rankType = TAB_CHECKED_WEEK;           // 0=周榜  1=总榜
    private int giftType = TYPE_GIFT_BEANS;                  // 0=礼物豆  1=金币

    private GiftListData giftListData;

    /**
     * Packs both choices into the arguments bundle and returns this so the call can be chained
     * after the constructor.
     */
    public BangDanListFragment setArguments(boolean tabChecked, int giftType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_1", tabChecked);
        bundle.putInt("key_2", giftType);
        setArguments(bundle);
        return this;
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> provideRecyclerViewAdapter() {
        return adapter;
    }

    @Override
    protected boolean canRefresh() {
        // Both gestures are switched off in the base setup, so reloads come from the first
        // request, the retry page or a tag_key result.
        return false;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to the weekly beans ranking, which matches the field defaults
            // used when there is no bundle.
            boolean tabChecked = bundle.getBoolean("key_1", true);
            rankType = tabChecked ? TAB_CHECKED_WEEK : TAB_CHECKED_TOTAL;
            giftType = bundle.getInt("key_2", TYPE_GIFT_BEANS);
        }

        if (checkRun(getActivity())) {
            adapter = new GiftRankAdapter(giftType);
            adapter.setOnRoomClickListener(this);
        }
        // Runs last because the base setup attaches the adapter built above and fires
        // onRequestFragmentCreateHttp, which needs rankType and giftType already set.
        super.initView();
    }

    @Override
    public void provideCurrentLoadingState() {
        // 1：正在加载
        showLoading(provideStateFrameLayout().getState() == 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With this as the lifecycle owner, the listener is removed on destroy, and registering
        // again on each resume replaces the earlier tag_key listener.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.setFragmentResultListener("tag_key", this, (requestKey, data) -> {
                int type = data.getInt("key_1");
                // Only results whose key_1 equals this page's giftType reload, and they reload
                // without the dialog; e.g. a result of 1 reloads only gold pages.
                if (giftType == type) {
                    requestData(false);
                }
            });
        }
    }


    private void showLoading(boolean show) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }

        // STARTED is accepted because the base onResume asks for the loading state before calling
        // super.onResume, before RESUMED is reached.
        Lifecycle.State state = getLifecycle().getCurrentState();
        if (state == Lifecycle.State.CREATED || state == Lifecycle.State.RESUMED || state == Lifecycle.State.STARTED) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_1", show);
            activity.getSupportFragmentManager().setFragmentResult("request_key", bundle);
        }
    }

    @Override
    protected void onRequestFragmentCreateHttp() {
        // Replaces the retry listener installed by the base setup, so tapping the failed page
        // repeats the request with the loading dialog.
        provideStateFrameLayout().setFailedPageClickedListener(() -> requestData(true));
        requestData(true);
    }

    /**
     * Reloads only after a successful load (state 3), so a gesture while a request is running or
     * after a failure does nothing.
     */
    @Override
    public void onRefreshPullImp(boolean isRefresh) {
        // 3：加载成功
        if (provideStateFrameLayout().getState() == 3) {
            requestData(isRefresh);
        }
    }

    private void requestData(boolean showLoading) {
        // The data source is created once; if checkRun rejects the activity, it stays null and
        // requestGiftRankData returns without touching any state.
        if (giftListData == null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                giftListData = new GiftListData(activity);
            }
        }
        requestGiftRankData(showLoading);
    }

    /**
     * 请求礼物榜单列表数据
     *
     * @param showLoading 是否显示loading
     */
    private void requestGiftRankData(boolean showLoading) {
        if (giftListData == null) {
            return;
        }

        if (showLoading) {
            showLoading(true);
        }
        // The state is set to loading even when the dialog is not shown.
        provideStateFrameLayout().setState(1);

        GiftListData.IRequestGiftRankListener iRequestGiftRankListener = new GiftListData.IRequestGiftRankListener() {

            @Override
            public void onSuccess(List<GiftRankInfo> giftRankBeanInfos) {
                provideStateFrameLayout().setState(3);
                showLoading(false);
                bindData(giftRankBeanInfos);
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                provideStateFrameLayout().setState(2);
                showLoading(false);
                if (!TextUtils.isEmpty(errorInfo)) {
                    ToastUtils.showText(errorInfo);
                }
            }
        };
        if (giftType == TYPE_GIFT_BEANS) {
            giftListData.requestGiftRankData(rankType, iRequestGiftRankListener);
        } else {
            giftListData.requestGoldGiftRankData(rankType, iRequestGiftRankListener);
        }
    }

    /**
     * 加载数据
     */
    private void bindData(List<GiftRankInfo> giftRankBeanInfos) {
        // An empty or null list shows the empty state with a ranking message, hiding the image and
        // feedback view; the adapter keeps its old rows.
        if (CollectionUtils.isEmpty(giftRankBeanInfos)) {
            provideStateFrameLayout().setState(4);
            View stateFrameLayout = provideStateFrameLayout();
            if (stateFrameLayout != null) {
                View emptyImg = stateFrameLayout.findViewById(R.id.emptyImg);
                if (emptyImg != null) {
                    emptyImg.setVisibility(View.GONE);
                }
                TextView tvEmpty = (TextView) stateFrameLayout.findViewById(R.id.tvEmpty);
                if (tvEmpty != null) {
                    tvEmpty.setText(tvEmpty.getResources().getString(R.string.gift_not_receive_data));
                }
                View tvEmptyFeedback = stateFrameLayout.findViewById(R.id.tvEmptyFeedback);
                if (tvEmptyFeedback != null) {
                    tvEmptyFeedback.setVisibility(View.GONE);
                }
            }
        } else {
            provideStateFrameLayout().setState(3);
            adapter.setData(giftRankBeanInfos);
        }
    }

    /**
     * 排行榜点击进房间
     */
    @Override
    public void onItemClick(SketchyRoomEntity data) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }

        if (data != null) {
            new EnterRoomUtils(activity).enterRoom(data.getRoomId(), data.getTypeEnum());
        }
    }

    /**
     * 头像点击
     */
    @Override
    public void onImgClick(BaseUserEntity data) {
        if (data == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }

        // The panel's source string is gift_gold_rank only when giftType is 1, and gift_rank
        // otherwise.
        UserPanelDialog.show(activity, giftType == TYPE_GIFT_COINS ? "gift_gold_rank" : "gift_rank", data.getUserId(), data, false, null);
    }
}
