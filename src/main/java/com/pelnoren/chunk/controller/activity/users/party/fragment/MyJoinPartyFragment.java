/*
 * Shows a paged list of the user's joined parties, fetched through PartyData, and handles the
 * adapter's item actions: join, share, detail, member list and user panel. onViewCreated builds
 * the list and hooks the PartyData listener. onResume sends the first request until one succeeds,
 * and load-more requests use the current item count as the offset. Responses drive numbered
 * StateFrameLayout states. Loading visibility and refreshes travel through the FragmentManager
 * result channel: "show_loading" goes out, and the getRefreshKey key comes in. Subclasses override
 * onRequestData, showLoading and getRefreshKey to reuse the screen for another list.
 */
package com.pelnoren.chunk.controller.activity.users.party.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.party.members.PartyJoinedMembersActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.users.party.MyPartyAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.home.PartyInfo;
import com.pelnoren.chunk.model.home.SearchUserEntity;
import com.pelnoren.chunk.model.party.PartyData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class MyJoinPartyFragment extends BaseFragment implements MyPartyAdapter.IOnPartyClickListener {
    protected StateFrameLayout stateFrameLayout;
    private RecyclerView recyclerView;
    private MyPartyAdapter mAdapter;
    protected PartyData mMyPartyData;
    /**
     * Request code for the share screen; onActivityResult only reacts to results carrying this
     * code.
     */
    private final int RESULT_CODE = 101;

    public static final String REFRESH_DATA = "refresh_join_data";
    /**
     * Set only on a successful response. Until then, every onResume fires a first-page request, so
     * a failed load is retried on the next resume.
     */
    private boolean isRequestData = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Registered with this fragment as lifecycle owner. Because getRefreshKey is
            // overridable, a subclass listens on its own key. Any result posted under that key
            // reloads from offset 0.
            fragmentManager.setFragmentResultListener(getRefreshKey(), this, (requestKey, result) -> {
                if (getRefreshKey().equals(requestKey)) {
                    onRequestData(0);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_join_party, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // Retry always restarts from the first page.
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                onRequestData(0);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.pullToRefreshListView);
        mAdapter = new MyPartyAdapter();
        mAdapter.setOnPartyClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // The offset is the number of items already shown. With 20 rows on screen, the next
        // request asks for offset 20.
        mAdapter.setLoadMoreCallback(() -> {
            if (mAdapter != null) {
                onRequestData(mAdapter.getItemCount());
            }
        });
        // Must run after the adapter and stateFrameLayout exist, because the listener callbacks
        // use both.
        initData();
    }

    private void initData() {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            // PartyData is created once and kept across view recreation. The listener is re-set
            // each time so callbacks reach the current view's fields.
            if (mMyPartyData == null) {
                mMyPartyData = new PartyData(hostActivity);
            }
            mMyPartyData.setMyPartyRequestListener(new PartyData.IMyPartyRequestListener() {
                @Override
                public void onSuccess(int offset, ArrayList<SearchUserEntity> list) {
                    stateFrameLayout.setState(3);
                    showLoading(false);
                    isRequestData = true;
                    bindData(offset, list);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // State 2 is used only for a base network error while the list is still empty.
                    // Otherwise state 3 is set and any rows already loaded stay visible.
                    if (ErrorCodeConfig.hasBaseNetError(code) && mAdapter.getItemCount() <= 0) {
                        stateFrameLayout.setState(2);
                    } else {
                        stateFrameLayout.setState(3);
                    }
                    showLoading(false);
                    // Passes true, the same value bindData passes for a non-empty page.
                    mAdapter.setLoadMoreCompleted(true);
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!isRequestData) {
            onRequestData(0);
        }
        // Re-sends the loading signal to match whether the layout is still in state 1, so the
        // shared indicator follows this page when it resumes.
        showLoading(stateFrameLayout.getCurrentState() == 1);
    }

    /**
     * An offset of 0 or less is a first-page load. It shows loading and state 1 before requesting,
     * while load-more requests keep the current view. Nothing is sent unless checkRun accepts the
     * host activity.
     */
    protected void onRequestData(int offset) {
        FragmentActivity hostActivity = getActivity();
        if (checkRun(hostActivity)) {
            if (offset <= 0) {
                showLoading(true);
                stateFrameLayout.setState(1);
            }
            mMyPartyData.onRequestMyJoinParty(offset);
        }
    }

    /**
     * An empty first page sets state 4. An empty later page leaves the screen as it is. A
     * non-empty page appends when offset > 0 and replaces the list otherwise.
     */
    private void bindData(int offset, ArrayList<SearchUserEntity> list) {
        if (CollectionUtils.isEmpty(list)) {
            if (offset <= 0) {
                stateFrameLayout.setState(4);
            }
        } else {
            stateFrameLayout.setState(3);
            if (mAdapter != null) {
                if (offset > 0) {
                    mAdapter.addData(list);
                } else {
                    mAdapter.setData(list);
                }

            }
        }
        if (mAdapter != null) {
            // Receives false only for an empty page. For example, an empty page at offset 20
            // passes false; a page of 10 items passes true.
            mAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(list));
        }
    }

    @Override
    public void onPartyJoin(PartyInfo partyInfo, int position) {
        FragmentActivity hostActivity = getActivity();
        if (!checkRun(hostActivity) || partyInfo == null) {
            return;
        }
        // The party id is sent as a String. On success, the row at the clicked position is
        // replaced by the returned PartyInfo and a toast confirms it.
        mMyPartyData.requestJoinParty(String.valueOf(partyInfo.getPartyId()), new PartyData.IPartyJoinRequestCallBack() {
            @Override
            public void onSuccess(PartyInfo info, int i) {
                if (mAdapter == null || info == null) return;
                ToastUtils.showText(R.string.party_join_success);
                mAdapter.updateItem(position, info);
            }

            @Override
            public void onFailure(int code, String msg) {
                String content;
                // Only the first two codes fall through to the single-button dialog below.
                // PARTY_BEGIN returns after possibly offering to enter the room, and any other
                // code shows nothing.
                switch (code) {
                    case ErrorCodeConfig.PARTY_NO_ENABLE: //派对状态为 ”不可用“
                        content = getString(R.string.party_is_not_enable);
                        break;
                    case ErrorCodeConfig.PARTY_IS_CANCEL: //派对状态为 ”取消“
                        content = getString(R.string.party_is_cancel);
                        break;
                    case ErrorCodeConfig.PARTY_BEGIN: //派对状态为 ”进行中“
                        // Checks the clicked item's own PartyInfo, not the server reply. The
                        // enter-room dialog appears only if the local copy already counts as
                        // begun.
                        if (partyInfo.isBegin()) {
                            //弹窗提示派对已开始，是否需要进入房间？
                            DialogHint.make(DialogConfig.Type.Cancelable, hostActivity, R.string.
                                    party_is_begin_is_enter_room, R.string.party_enter_room, () -> {
                                SketchyRoomEntity room = partyInfo.getRoom();
                                if (room != null) {
                                    String roomId = room.getRoomId();
                                    RoomConfig.RoomTypeEnum type = room.getTypeEnum();
                                    // Without a room id, the confirm action does nothing.
                                    if (TextUtils.isEmpty(roomId)) return;
                                    EnterRoomUtils enterRoomUtils = new EnterRoomUtils(hostActivity);
                                    enterRoomUtils.enterRoom(roomId, type);
                                }
                            }, R.string.cancel, null).redefineCancelableOutsideTouch(true).redefineCancelable(true).show();
                        }
                        return;
                    default:
                        return;
                }
                DialogHint.make(DialogConfig.Type.Cancelable, hostActivity, content, R.string.confirm, null).redefineCancelableOutsideTouch(true).redefineCancelable(true).show();
            }
        });
    }

    @Override
    public void onPartyShare(PartyInfo info) {
        FragmentActivity hostActivity = getActivity();
        if (!checkRun(hostActivity) || info == null) return;
        // Launched with startActivityForResult from the fragment, so the share outcome comes back
        // to this fragment's onActivityResult under RESULT_CODE.
        Intent shareIntent = new Intent(hostActivity, NewShareActivity.class);
        shareIntent.putExtra("share_index", 4);
        shareIntent.putExtra("partyId", String.valueOf(info.getPartyId()));
        shareIntent.putExtra("partyName", info.getName());
        shareIntent.putExtra("partyTime", info.getBeginTime());
        shareIntent.putExtra("partyDetailUrl", info.getDetailLink());
        startActivityForResult(shareIntent, RESULT_CODE);
    }

    @Override
    public void onPartyDetail(PartyInfo info) {
        FragmentActivity hostActivity = getActivity();
        if (!checkRun(hostActivity) || info == null) return;
        MainWebActivity.openPage(hostActivity, info.getDetailLink());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes are ignored. Within the share result, unlisted result
        // codes show no toast.
        if (requestCode == RESULT_CODE) {
            switch (resultCode) {
                case IntentCode.CANCELED://取消
                    // The cancel toast appears only when no data Intent came back.
                    if (data == null) {
                        ToastUtils.showText(R.string.share_cancel);
                    }
                    break;
                case IntentCode.FAILURE://失败
                    ToastUtils.showText(R.string.share_failed);
                    break;
                case IntentCode.RESULT_OK://成功
                    ToastUtils.showText(R.string.share_success);
                    break;
            }
        }
    }

    @Override
    public void openUserPanel(BaseUserEntity user) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        // The panel is opened with the source tag "my_party" and the user's id taken from the
        // entity.
        UserPanelDialog.show(activity, "my_party", user.getUserId(), user, false, null);
    }

    @Override
    public void toAttendPartyMemberActivity(PartyInfo info) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        Intent intent = new Intent(activity, PartyJoinedMembersActivity.class);
        // Here partyId is put with the getter's own type, unlike the String extra given to the
        // share screen. The receiving screen must read it with the matching getter.
        intent.putExtra("partyId",info.getPartyId());
        intent.putExtra("member_count" , info.getMembersCount());
        activity.startActivity(intent);
    }


    /**
     * Page type 0 marks this page. The signal is only posted when a FragmentManager is available.
     */
    protected void showLoading(Boolean isShow) {
        Bundle args = new Bundle();
        args.putBoolean("isShow", isShow);
        args.putInt("pageType", 0);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.setFragmentResult("show_loading", args);
        }
    }


    /**
     * The subclass hides REFRESH_DATA with its own static field. Static fields are not overridden,
     * so this method must be overridden too for onAttach to register the subclass key.
     */
    protected String getRefreshKey() {
        return REFRESH_DATA;
    }
}
