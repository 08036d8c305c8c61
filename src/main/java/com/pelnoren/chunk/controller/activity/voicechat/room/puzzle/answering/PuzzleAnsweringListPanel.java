/*
 * Shows a full-screen dialog listing the answers given to one puzzle in a voice chat room, with
 * the answer count, the winner count and a finish-time tip. setData must be called before the view
 * is inflated, because onInflateView sends the first request with those ids. A first-page response
 * replaces the list through refUi. A pull-down fetches older records keyed by the adapter's index
 * id, and addUi puts them in front. Live answer messages are appended at the bottom, and an
 * end-of-puzzle message closes the dialog.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleAnswerConfigurationPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.DetailedFragmentAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 房间界面 :作答列表("作答列表")
 *
 */

public class PuzzleAnsweringListPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private SwipeRefreshSmartMoreLayout puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout;
    private RecyclerView recyclerView;
    private DetailedFragmentAdapter adapter;
    private String puzzleId;
    private String roomId;
    private LinearLayoutManager linearLayoutManager;
    private StateFrameLayout puzzleAnsweringListPanel_stateFrameLayout;
    private BaseTextView puzzleAnsweringListPanel_answerNum;
    private BaseTextView puzzleAnsweringListPanel_winnerUse;
    private BaseTextView puzzleAnsweringListPanel_finishTips;
    private View puzzleAnsweringListPanel_topLin;
    /**
     * Last response applied by refUi. The settings buttons hand it to the configuration panel, so
     * it is null until a first page has loaded.
     */
    private PuzzleRecordsEntity entity;
    /**
     * Set only at the end of onInflateView. Live answers are ignored before that because the views
     * and adapter they update do not exist yet.
     */
    private boolean isViewCreated;

    public void setData(String roomId,String puzzleId) {
        this.puzzleId = puzzleId;
        this.roomId = roomId;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return "PuzzleResultPanel";
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput2;
    }
    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.puzzle_answering_list_panel_layout, container, false);
        supportStatusBar(true);
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) view.findViewById(R.id.puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout);
        // Refresh is turned on and shown spinning at once, because the first request is sent at
        // the end of this method.
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setCanRefresh(true);
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(true);
        TopView puzzleAnsweringListPanel_topView = (TopView) view.findViewById(R.id.puzzleAnsweringListPanel_topView);
        puzzleAnsweringListPanel_topView.showBottomLine(false);
        puzzleAnsweringListPanel_topView.initCommonTop(R.string.chat_puzzle_list);
        LinearLayout leftlayout = puzzleAnsweringListPanel_topView.getLeftlayout();
        if(leftlayout != null){
            leftlayout.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View view) {
                    dismiss();
                }
            });
        }
        supportTitleView(puzzleAnsweringListPanel_topView, true);
        puzzleAnsweringListPanel_finishTips = view.findViewById(R.id.puzzleAnsweringListPanel_finishTips);
        // If the font asset cannot be loaded, the exception is swallowed and the view keeps its
        // default typeface.
        try {
            puzzleAnsweringListPanel_finishTips.setTypeface(Typeface.createFromAsset(puzzleAnsweringListPanel_finishTips.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception e) {
        }
        puzzleAnsweringListPanel_topLin = view.findViewById(R.id.puzzleAnsweringListPanel_topLin);
        puzzleAnsweringListPanel_answerNum = view.findViewById(R.id.puzzleAnsweringListPanel_answerNum);
        puzzleAnsweringListPanel_winnerUse = view.findViewById(R.id.puzzleAnsweringListPanel_winnerUse);
        puzzleAnsweringListPanel_stateFrameLayout = (StateFrameLayout) view.findViewById(R.id.puzzleAnsweringListPanel_stateFrameLayout);
        // Retry starts again from the newest page. It sets state 1, hides the header row until
        // refUi shows it again, and uses offset 0 so the response replaces the list instead of
        // being prepended.
        puzzleAnsweringListPanel_stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(true);
                puzzleAnsweringListPanel_stateFrameLayout.setState(1);
                puzzleAnsweringListPanel_topLin.setVisibility(View.GONE);
                requestPuzzleRecords(getActivity(), roomId, puzzleId, 0);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.puzzleAnsweringListPanel_pullToRefreshRecyclerView);
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down loads older answers: the adapter's index id is sent as recordId and
                // addUi prepends the result. An index id of -1 sends no request; the spinner is
                // stopped and the state becomes 4 for an empty list or 3 otherwise.
                int indexId = adapter.getIndexId();
                if(-1 == indexId){
                    if(adapter.getItemCount() == 0){
                        puzzleAnsweringListPanel_stateFrameLayout.setState(4);
                    }else{
                        puzzleAnsweringListPanel_stateFrameLayout.setState(3);
                    }
                    puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(false);
                }else{
                    requestPuzzleRecords(getActivity(), roomId, puzzleId, indexId);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        // One listener serves the settings buttons and the avatar taps in adapter rows, and it
        // tells them apart by view id.
        adapter = new DetailedFragmentAdapter(onBaseClickListener);
        linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        puzzleAnsweringListPanel_stateFrameLayout.setState(1);
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(true);
        // Item animations are off, so prepended pages and appended live answers appear without
        // animating the inserted rows.
        recyclerView.setItemAnimator(null);
        // Makes the dialog window fill the screen and lets a back press or an outside touch close
        // it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(Color.BLACK);
                WindowManager.LayoutParams attributes = window.getAttributes();

                attributes.gravity = Gravity.CENTER;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.onWindowAttributesChanged(attributes);
            }
        }
        view.findViewById(R.id.puzzleAnsweringListPanel_ivSetting).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.puzzleAnsweringListPanel_btSetting).setOnClickListener(onBaseClickListener);

        // Offset 0 sends no recordId, and a success goes to refUi.
        requestPuzzleRecords(getActivity(), roomId, puzzleId, 0);
        isViewCreated = true;
        return view;
    }
    /**
     * Clicks are handled only while the host activity exists and is not finishing, because both
     * panels opened here are given that activity.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                switch (v.getId()) {
                    case R.id.puzzleResultPanel_close:
                        dismiss();
                        break;
                    case R.id.puzzleAnsweringListPanel_ivSetting:
                    case R.id.puzzleAnsweringListPanel_btSetting:
                        PuzzleAnswerConfigurationPanel puzzleAnswerConfigurationPanel = new PuzzleAnswerConfigurationPanel();
                        puzzleAnswerConfigurationPanel.setData(entity);
                        puzzleAnswerConfigurationPanel.setDependentActivity(activity);
                        puzzleAnswerConfigurationPanel.show();
                        break;
                    // Avatar views in adapter rows carry their PuzzleUserEntity as the view tag. A
                    // tag of another type, or an entity without a user, is ignored.
                    case R.id.detailedFragmentAdapter_userAvatar:
                        Object tag = v.getTag();
                        if (tag instanceof PuzzleUserEntity) {
                            BaseUserEntity pairedUserEntity = ((PuzzleUserEntity) tag).getUser();
                            if (pairedUserEntity != null) {
                                UserPanelDialog.show(activity, "dress_collect_rank", pairedUserEntity.getUserId(), pairedUserEntity, true, FollowConfig.FollowSource.GUESS_FOLLOW,null);
                            }
                        }
                        break;
                }
            }
        }
    };
    /**
     * Applies a first-page response by replacing the adapter data and choosing state 4 for no
     * answers or 3 otherwise. It then fills in the counts and the finish tip and shows the header
     * row that loading hid. A null response changes nothing.
     */
    private void refUi(PuzzleRecordsEntity entity) {
        if(entity == null){
            return;
        }
        this.entity = entity;
        ArrayList<PuzzleUserEntity> puzzleUsers = entity.getPuzzle();
        if (puzzleUsers == null || puzzleUsers.size() == 0) {
            puzzleAnsweringListPanel_stateFrameLayout.setState(4);
        } else {
            adapter.setDataList(puzzleUsers);
            puzzleAnsweringListPanel_stateFrameLayout.setState(3);
            // The scroll is posted so that it runs after the RecyclerView has laid out the new
            // data. With one row the target is position 0.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            });
        }
        puzzleAnsweringListPanel_topLin.setVisibility(View.VISIBLE);
        puzzleAnsweringListPanel_answerNum.setText(String.valueOf(entity.getAnswerNum()));
        puzzleAnsweringListPanel_winnerUse.setText(String.valueOf(entity.getWinnerUser()));
        onReceivedSetFinishTips(entity.getExpireTime());
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(false);
    }
    /**
     * Applies an older page: its rows go in front of the current ones, and a null or empty list
     * adds nothing. The counts, header and stored entity stay unchanged.
     */
    private void addUi(PuzzleRecordsEntity entity) {
        if(entity == null){
            return;
        }
        ArrayList<PuzzleUserEntity> puzzleUsers = entity.getPuzzle();
        if (puzzleUsers != null && puzzleUsers.size() != 0) {
            adapter.addFirstData(puzzleUsers);
        }
        puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(false);
    }
    /**
     * The offset picks the mode. 0 omits recordId and sends a success to refUi; any other value is
     * sent as recordId and a success goes to addUi. For example, an index id of 57 sends
     * recordId=57, and the rows returned go in front.
     */
    public void requestPuzzleRecords(Activity activity, String roomId, String puzzleId, final int offset) {
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<PuzzleRecordsEntity>() {
            @Override
            protected void onRequestSuccess(PuzzleRecordsEntity response) {
                if(offset == 0){
                    refUi(response);
                }else{
                    addUi(response);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                // Only a failed first page switches to state 2 and hides the header. A failed
                // older page keeps the rows already shown.
                if(offset == 0){
                    puzzleAnsweringListPanel_stateFrameLayout.setState(2);
                    puzzleAnsweringListPanel_topLin.setVisibility(View.GONE);
                }
                puzzleAnsweringListPanel_swipeRefreshSmartMoreLayout.setRefreshing(false);
            }

            @Override
            protected PuzzleRecordsEntity onParseData(JSONObject data) {
                if(data == null){
                    return null;
                }
                PuzzleRecordsEntity puzzleRecordsEntity = new PuzzleRecordsEntity();
                puzzleRecordsEntity.initSelf(data);
                return puzzleRecordsEntity;
            }
        })
                .interfaceName("/v3/api/room/puzzle/records")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("puzzleId", puzzleId)
                .param("card", "panel");
        if(offset != 0){
            ownRequestBuilder.param("recordId", String.valueOf(offset));
        }
        ownRequestBuilder.isShowToast(true).buildOwn().enqueue();
    }

    /**
     * An expireTime of 0 shows the fixed owner finish text. Any other value is formatted by
     * TimeFormat.formatPuzzleTime in the bold font, and if that throws, the text is left as it
     * was.
     */
    public void onReceivedSetFinishTips(long expireTime) {
        if (expireTime == 0) {
            puzzleAnsweringListPanel_finishTips.setText(R.string.puzzle_back_owner_finish_tips);
        } else {
            try {
                puzzleAnsweringListPanel_finishTips.setTypeface(Typeface.createFromAsset(puzzleAnsweringListPanel_finishTips.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
                puzzleAnsweringListPanel_finishTips.setText(TimeFormat.formatPuzzleTime(expireTime));
            } catch (Exception e) {
            }
        }
    }

    public void onReceivedRoomPuzzleEndSpringFrame() {
        puzzleAnsweringListPanel_finishTips.setText(R.string.answer_closed);
        dismiss();
    }

    /**
     * Builds a row from the live message and takes the answer and winner counts straight from the
     * message, without a new request. State 3 is set because the list now has at least one row.
     */
    public void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage message) {
        if (!isViewCreated) {
            return;
        }
        PuzzleUserEntity entity = new PuzzleUserEntity();
        entity.setUser(message.getSender());
        entity.setAnswerTime(message.getAnswerTime());
        entity.setContent(message.getContent());
        entity.setIsWinner(message.getIsWinner());
        entity.setRank(message.getRank());
        entity.setRecordId(message.getRecordId());
        entity.setIsContain(message.getIsContain());
        entity.setAnswerTime(message.getAnswerTime());
        puzzleAnsweringListPanel_answerNum.setText(String.valueOf(message.getAnswerNum()));
        puzzleAnsweringListPanel_winnerUse.setText(String.valueOf(message.getWinnerUser()));
        puzzleAnsweringListPanel_stateFrameLayout.setState(3);
        if (adapter != null) {
            // The bottom check runs before the row is added, so the list follows new answers only
            // if the last row was already fully visible. For example, with 10 rows and position 9
            // visible, the new row at 10 is scrolled to. An empty list gives -1 on both sides, so
            // it also scrolls.
            boolean isBottom = linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1;
            adapter.addLastData(entity);
            if (linearLayoutManager != null && isBottom) {
                linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
