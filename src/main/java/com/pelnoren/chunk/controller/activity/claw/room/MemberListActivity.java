/*
 * Shows a room's member list as a panel that slides up over a dimmed backdrop, and slides it back
 * down before closing. receiveParam reads the room id, and the activity finishes if that id is not
 * positive. initViews builds the views, the adapter and the load-more hook. initData creates
 * ClawDollData and asks for the first page, so it relies on stateFrameLayout already being found
 * by initViews. Results come back through onSuccess and onFiled, which either replace or append
 * the list and switch the StateFrameLayout between its numbered states.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.claw.room.MemberListAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.claw.ClawDollData;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.util.List;

public class MemberListActivity extends BaseActivity implements ClawDollData.IRoomMemberListCallback {

    private ClawDollData clawDollData;

    private FrameLayout commentView;
    private View blankView;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private StateFrameLayout stateFrameLayout;
    private RecyclerView recyclerView;
    private View closeIv;
    private View title_view;
    private MemberListAdapter listAdapter;

    private int roomId;
    //进场动画时长
    private final int ENTER_ANIMATOR_DURATION = 350;

    //是否正在执行关闭动画
    private boolean isFinishingWithAnimator = false;

    @Override
    protected void receiveParam() {
        setKeepScreenOn();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which the check below treats as invalid.
            roomId = intent.getIntExtra("claw_doll_room_id", 0);
        }
        // This also covers a null intent, because roomId then keeps its default of 0.
        if (roomId <= 0) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.claw_doll_room_member_layout);
        commentView = findViewById(R.id.commentView);
        title_view = findViewById(R.id.title_view);
        closeIv = findViewById(R.id.closeIv);
        blankView = findViewById(R.id.blankView);
        blankView.setOnClickListener(clickListener);
        closeIv.setOnClickListener(clickListener);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);

        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        recyclerView = findViewById(R.id.recyclerView);
        listAdapter = new MemberListAdapter();
        // Avatar taps pass only the row position on to the user panel.
        listAdapter.setIActionListener(new MemberListAdapter.IActionListener() {
            @Override
            public void userAvatarClick(int position) {
                openUserPanel(position);
            }
        });
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Paging is keyed on the enter time of the last loaded member. isLoadMore is true
                // so that onSuccess appends the page instead of replacing the list.
                requestData(listAdapter.getLastOneEnterTime(), true);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
        startEnterAnimation();
    }

    @Override
    protected void initData() {
        clawDollData = new ClawDollData();
        stateFrameLayout.setState(1);
        // A cursor of 0 with isLoadMore false fetches the first page, and onSuccess then replaces
        // whatever the adapter held.
        requestData(0l, false);
    }

    private void requestData(long lastEnterTime, boolean isLoadMore) {
        // The activity serves both as the context and as the callback that receives onSuccess and
        // onFiled.
        clawDollData.requestRoomMemberList(this, roomId, lastEnterTime, isLoadMore, false, this);
    }

    /**
     * Tapping the dimmed blank area and tapping the close icon both lead to the animated exit. Any
     * other id is ignored.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.blankView) {
                finishWithAnimator();
                return;
            }
            if (id == R.id.closeIv) {
                finishWithAnimator();
                return;
            }
        }
    };

    @Override
    public synchronized void onBackPressed() {
        finishWithAnimator();
    }

    private void openUserPanel(int position) {
        UserPanelDialog.show(this, "claw_doll_member", position, null, false, FollowConfig.FollowSource.DOLL_FOLLOW, null);
    }

    //执行进场动画
    public void startEnterAnimation() {
        if (commentView == null || blankView == null)
            return;
        // Posting defers the work until commentView has been laid out. Without it, getHeight()
        // could still be 0 and the panel would not slide in.
        commentView.post(new Runnable() {
            @Override
            public void run() {
                final int defaultBackgroundColor = ContextCompat.getColor(MemberListActivity.this, R.color.yc_black_70);
                ObjectAnimator blankAlphaAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0f, 0.7f);
                // The panel starts one full height below its resting place and moves up to 0. For
                // example, a 600 px panel travels from translationY 600 to 0 in 350 ms.
                ObjectAnimator messageTranslateAnimator = ObjectAnimator.ofFloat(commentView, "translationY", commentView.getHeight(), 0f);
                AnimatorSet enterAnimator = new AnimatorSet();
                enterAnimator.setDuration(ENTER_ANIMATOR_DURATION);
                enterAnimator.play(blankAlphaAnimator).with(messageTranslateAnimator);
                enterAnimator.setInterpolator(new AccelerateInterpolator());
                enterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (commentView != null) {
                            commentView.setVisibility(View.VISIBLE);
                        }
                        if (blankView != null) {
                            blankView.setBackgroundColor(defaultBackgroundColor);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.removeListener(this);
                    }
                });
                enterAnimator.start();
            }
        });
    }

    public void finishWithAnimator() {
        // The flag keeps repeated taps or back presses from starting a second exit animation or
        // calling finish twice. It is never reset, because the activity ends afterwards.
        if (!isFinishing() && !isFinishingWithAnimator) {
            isFinishingWithAnimator = true;
            ObjectAnimator blankAlphaAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0.7f, 0f);
            // This mirrors the enter animation: the backdrop fades from 0.7 to 0 while the panel
            // slides down by its own height.
            ObjectAnimator messageTranslateAnimator = ObjectAnimator.ofFloat(commentView, "translationY", 0f, commentView.getHeight());
            AnimatorSet exitAnimator = new AnimatorSet();
            exitAnimator.setDuration(ENTER_ANIMATOR_DURATION);
            exitAnimator.play(blankAlphaAnimator).with(messageTranslateAnimator);
            exitAnimator.setInterpolator(new AccelerateInterpolator());
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    // finish runs only after the slide-out completes, so the exit is seen in full.
                    MemberListActivity.this.finish();
                }
            });
            exitAnimator.start();
        }
    }

    @Override
    public void onSuccess(List<ClawDollRoomMemberEntity> roomMemberEntities, boolean isLoadMore) {
        // The loading indicator is stopped whether this was a first page or a load-more.
        swipeRefreshSmartMoreLayout.loadFinish();
        if (isLoadMore) {
            listAdapter.addData(roomMemberEntities);
        } else {
            listAdapter.setData(roomMemberEntities);
        }
        // The check runs on the adapter's count after merging. An empty load-more on a list that
        // already has members therefore still shows state 3.
        if (listAdapter.getNorItemCount() == 0) {
            stateFrameLayout.setState(4);
        } else {
            stateFrameLayout.setState(3);
            // The title is only ever made visible here, once there is at least one member.
            title_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFiled(int code, String message, boolean isLoadMore) {
        // These two codes end the screen and hand a result code to the caller. Only the second one
        // attaches data: the server message as the ban reason extra.
        if (code == 700007) {
            setResult(IntentCode.CLAW_DOLL_ROOM_DISABLE);
            finish();
        } else if (code == 700003) {
            Intent intent = new Intent();
            intent.putExtra("claw_doll_room_user_ban_reason", message);
            setResult(IntentCode.CLAW_DOLL_USER_BANED, intent);
            finish();
        } else {
            // Other failures show the failed view only when nothing has been loaded. A failed
            // load-more keeps the members already shown.
            if (listAdapter.getNorItemCount() <= 0) {
                onError();
            } else {
                stateFrameLayout.setState(3);
            }
        }
        swipeRefreshSmartMoreLayout.loadFinish();
    }

    /**
     * The reload listener is set again on every error. It resets to state 1 and requests the first
     * page from scratch.
     */
    private void onError() {
        stateFrameLayout.setState(2);
        stateFrameLayout.getFailedView().findViewById(R.id.reloadingBtn)
                .setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        stateFrameLayout.setState(1);
                        requestData(0l, false);
                    }
                });
    }
}
