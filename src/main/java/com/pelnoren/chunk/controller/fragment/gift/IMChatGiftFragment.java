/*
 * Shows the gift records from a private chat as a paged list, with one direction for mGiftType 0
 * and the other for any other value. The type comes from the gift_type argument. The first page
 * loads on resume only when setRequestData was called or the page was restored. Load-more asks for
 * the rows after the adapter's last offset time. Every load, failure and delete moves the state
 * layout and shows or hides the subtitle. A row tap opens the detail screen, an avatar tap opens
 * the user panel, and the more button offers a delete that needs confirmation.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.users.gift.IMChatGiftDetailActivity;
import com.pelnoren.chunk.controller.adapter.users.gift.IMGiftListAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.IMGiftUserInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * IM私聊中的礼物记录
 */
public class IMChatGiftFragment extends BaseConsumeFragment implements IMGiftListAdapter.OnItemClickListener {
    private BaseTextView tvSubtitle;
    private NestedStateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    // 0.收到礼物 其他.送出礼物
    private int mGiftType;

    private IMGiftListAdapter adapter;

    private GiftListData giftListData;

    /**
     * The flag is cleared after the first request in onResume, so each flag causes one first-page
     * load rather than one on every resume.
     */
    private boolean requestData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_im_gift, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page the pager restores after the activity is recreated was not built through
        // setRequestData and holds no rows, so it loads its first page as well.
        if (savedInstanceState != null) {
            requestData = true;
        }
        initView();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // A missing gift_type reads as 0, so the page then behaves as type 0.
            mGiftType = args.getInt("gift_type");
        }
    }

    private void initView() {
        tvSubtitle = (BaseTextView) findViewById(R.id.tvSubtitle);
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Type 0 uses the receive empty layout and every other type uses the send empty layout;
        // the subtitle text follows the same split.
        if (mGiftType == 0) {
            tvSubtitle.setText(R.string.send_gift_user);
            stateFrameLayout.setEmptyRes(R.layout.layout_expenses_record_receive_empty);
        } else {
            tvSubtitle.setText(R.string.receive_gift_user);
            stateFrameLayout.setEmptyRes(R.layout.layout_expenses_record_send_empty);
        }
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {

            // Pull-to-refresh does nothing here and is switched off by every request, so after the
            // first load only load-more and the retry page start requests.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (adapter != null) {
                    // Load-more continues from the adapter's last offset time, and a positive
                    // offset makes the result append rows instead of replacing them.
                    requestData(adapter.getLastOffsetTime());
                }
            }
        });

        if (checkRun(getActivity())) {
            // The adapter takes mGiftType when it is built, so the arguments must be set before
            // the view is created.
            adapter = new IMGiftListAdapter(mGiftType);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        stateFrameLayout.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {

            @Override
            public void onClicked() {

                // Retry always starts again from the first page with offset 0.
                requestData(0);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        /** 当前fragment展示，才去请求数据 */
        if (requestData) {
            requestData(0);
            requestData = false;
        }

        //如果正在加载，通知一下activity显示loading框
        showLoading(stateFrameLayout.getState() == 1);
    }

    /**
     * Offset 0 means the first page: it sets the state layout to loading and requests the loading
     * indicator. Any positive offset passes false and keeps the current list visible.
     */
    private void requestData(long offset) {
        if (offset == 0) {
            stateFrameLayout.setState(1);
        }

        showLoading(offset == 0);
        if (giftListData == null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                giftListData = new GiftListData(activity);
            }
        }
        // Refresh is switched off before every request, whatever the layout's default is.
        swipeRefreshLayout.setCanRefresh(false);
        if (giftListData != null) {
            giftListData.requestIMGiftListData(offset, mGiftType, new GiftListData.IRequestIMGiftsUserListListener() {

                @Override
                public void onSuccess(long offset, List<IMGiftUserInfo> imGiftList) {
                    showLoading(false);
                    // This is the offset echoed back by the callback: 0 or below replaces the
                    // rows, and above 0 appends the page.
                    if (offset <= 0) {
                        adapter.setData(imGiftList);
                    } else {
                        adapter.addData(imGiftList);
                    }
                    // Emptiness is judged on the whole adapter after the merge, so an empty later
                    // page keeps the success state when earlier rows exist.
                    if (adapter.isEmptyData()) {
                        stateFrameLayout.setState(4);
                        tvSubtitle.setVisibility(View.GONE);
                    } else {
                        stateFrameLayout.setState(3);
                        tvSubtitle.setVisibility(View.VISIBLE);
                    }
                    swipeRefreshLayout.loadFinish();

                    // A null page, or one with fewer than 20 rows, turns load-more off; e.g. 12
                    // rows stops paging, while exactly 20 leaves it on.
                    if (imGiftList == null || imGiftList.size() < 20) {
                        swipeRefreshLayout.setCanLoadMore(false);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorInfo) {
                    showLoading(false);
                    // For base network errors the state changes only when the list is empty. For
                    // other errors, a list that has rows is set back to the success state with the
                    // subtitle shown.
                    if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
                        if (adapter != null && adapter.isEmptyData()) { // 网络连接错误,列表中若有数据，就保持原有列表,只是执行加载完毕的表现
                            stateFrameLayout.setState(2);
                            tvSubtitle.setVisibility(View.GONE);
                        }
                    } else {
                        if (adapter != null && adapter.isEmptyData()) {
                            stateFrameLayout.setState(2);   // 数据失败
                            tvSubtitle.setVisibility(View.GONE);
                        } else {
                            tvSubtitle.setVisibility(View.VISIBLE);
                            stateFrameLayout.setState(3);
                        }
                    }
                    swipeRefreshLayout.loadFinish();
                }
            });
        }
    }

    protected void requestDataDelete(int position, String senderId) {
        // Deleting needs giftListData, which exists only after a list request has created it;
        // before that the call does nothing.
        if (giftListData != null) {
            giftListData.requestIMGiftDelete(mGiftType, position, senderId, new GiftListData.IRequestDeleteListener() {
                @Override
                public void onSuccess(int position, String senderId) {
                    if (adapter != null) {
                        // The row is removed only after the server accepts the delete, using the
                        // position and sender id echoed back; a failure leaves the list as it was.
                        adapter.deleteData(position, senderId);
                        if (adapter.isEmptyData()) {
                            stateFrameLayout.setState(4);
                            tvSubtitle.setVisibility(View.GONE);
                        } else {
                            tvSubtitle.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String errorInfo) {

                }
            });
        }
    }


    @Override
    public void onItemClick(IMGiftUserInfo info) {
        Intent intent = new Intent(getActivity(), IMChatGiftDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The extras are added only when the row has a user; the detail screen starts in either
        // case.
        BaseUserEntity userInfo = info.getUser();
        if (userInfo != null) {
            intent.putExtra("KEY_SENDER_NAME", userInfo.getNickname());
            intent.putExtra("KEY_SENDER_ID", userInfo.getUserId());
            intent.putExtra("gift_type", mGiftType);
        }

        startActivity(intent);
    }

    @Override
    public void onImgClick(BaseUserEntity data) {
        if (data == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }
        UserPanelDialog.show(activity,
                "im_chat_gift", data.getUserId(), data, false, FollowConfig.FollowSource.OTHERS, null);
    }

    @Override
    public void onItemMoreClick(int position, IMGiftUserInfo info) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity)) {
            return;
        }

        // Builds a one-item menu whose delete entry carries the row, and then asks for
        // confirmation with a message that differs between type 0 and the other types.
        OperatorConfig.OneItem deleteItem = (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(tvSubtitle.getContext().getString(R.string.delete))
                .setData(info))
                .setAction(new HintAction2<IMGiftUserInfo>() {
                    @Override
                    public void onAction(IMGiftUserInfo data) {
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                                mGiftType == 0 ? R.string.receive_gift_record_delete_content : R.string.give_gift_record_delete_content,
                                R.string.str_confirm, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        // The delete uses the position captured when the menu
                                        // opened and the row user's id as a string.
                                        requestDataDelete(position, data.getUser().getUserIdString());
                                    }
                                },
                                R.string.cancel, null)
                                .show();
                    }
                });
        OperatorTable.make(OperatorConfig.Type.One, activity)
                .addItems(new OperatorConfig.OneItem[]{deleteItem})
                .show();
    }

    /**
     * 设置在展示时请求数据
     */
    public IMChatGiftFragment setRequestData() {
        // Returns this so it can be chained while the page is created; the load itself waits for
        // onResume.
        requestData = true;
        return this;
    }
}
