/*
 * Builds the chat strip of the claw-doll room. It sizes its root to the bottom-start half of the
 * screen and shows chat messages through a RoomChatAdapter. It also plays a looping procurement
 * animation on request. Incoming messages go into a list capped at 20, which is passed to the
 * adapter and followed by a scroll. Taps on the send button and on users in the list go to an
 * IActionListener set by the owner, and an attach flag decides whether a finished animation is
 * still played.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.ClawDollChatListView;
import com.pelnoren.chunk.controller.adapter.claw.room.RoomChatAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 抓娃娃聊天列表ViewHolder
 * 包含聊天列表
 */
public class ChatMessageListViewHolder extends BaseViewHolder {
    private ClawDollChatListView listView;
    /**
     * Passed to the adapter through setData, and guarded by its own lock as well as the holder's.
     */
    private final ArrayList<MemberChatMessage> chatMessages = new ArrayList<MemberChatMessage>();
    private RoomChatAdapter mAdapter;
    private IActionListener actionListener;
    /**
     * Written by the attach-state listener below and read when an animation finishes building, so
     * a late result is not played into a detached view.
     */
    private boolean attachedToWindow = false;
    private FrameLayout procurementLayout;
    private FrameLayout chatLayout;
    private AutoHeightDefaultAnimationView animationView;
    private TextView sendMsgTv;

    public void setActionListener(IActionListener listener) {
        this.actionListener = listener;
    }

    public ChatMessageListViewHolder(@NonNull FrameLayout rootView) {
        super(rootView);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_chat_layout;
    }

    @Override
    protected void intView() {
        // Casts the root's layout params to FrameLayout ones, so the root must sit in a
        // FrameLayout. The width is half the device width minus the 15dp start margin: 1080px at
        // density 3 gives 540 - 45 = 495px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.START;
        int start = DipPxConversion.dip2px(15);
        params.setMarginStart(start);
        int height = DipPxConversion.dip2px(208);
        params.height = height;
        params.width = DeviceConfig.deviceWidthPixels() / 2 - start;
        mRootView.setLayoutParams(params);
        procurementLayout = (FrameLayout) findViewById(R.id.procurementLayout);
        chatLayout = (FrameLayout) findViewById(R.id.chatLayout);
        animationView = (AutoHeightDefaultAnimationView) findViewById(R.id.animationView);
        if (animationView != null) {
            animationView.setLoop(true);
        }

        listView = (ClawDollChatListView) findViewById(R.id.msgChatList);
        // This manager is built and set vertical but is not handed to listView here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(listView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sendMsgTv = (TextView) findViewById(R.id.sendMsgTv);
        if (sendMsgTv != null) {
            sendMsgTv.setOnClickListener(this);
        }
        mAdapter = new RoomChatAdapter(listView.getContext());
        // User taps in the adapter are relayed only when an owner listener is set; otherwise they
        // are dropped.
        mAdapter.setActionListener(entity -> {
            if (actionListener != null) {
                actionListener.openUserPanel(entity);
            }
        });
        listView.setAdapter(mAdapter);

        //监听绑定的View添加到Window的状态，加一层判断，避免无效回调引起的问题
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attachedToWindow = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attachedToWindow = false;
            }
        });
    }

    @Override
    public void onBaseClick(View v) {
        // Only the send button is handled, and it asks the owner to open the edit panel.
        switch (v.getId()) {
            case R.id.sendMsgTv:
                if (actionListener != null) {
                    actionListener.openEditPanel();
                }
                break;
        }
    }

    public synchronized void onReceivedChatMsg(MemberChatMessage msg) {
        synchronized (chatMessages) {
            chatMessages.add(msg);
            //控制数目
            if (chatMessages.size() > 20) {
                chatMessages.remove(0);
            }
            mAdapter.setData(chatMessages);
            // While the list holds 20 or fewer, the target is one past the last visible row. With
            // 5 messages and row 3 visible, the scroll goes to row 4, the new message. Once
            // trimming starts, the target stays on the current last visible row.
            int lastPosition = listView.getLastVisiblePosition();
            if (chatMessages.size() <= 20) {
                lastPosition++;
            }
            listView.smoothScrollToPosition(lastPosition);
        }
    }

    /**
     * 内容隐藏
     */
    public void hide() {
        mRootView.setVisibility(View.GONE);
    }

    /**
     * 内容显示
     */
    public void display() {
        mRootView.setVisibility(View.VISIBLE);
    }
    /**
     * 开始采购动画。
     */
    public void roomProcurement() {
        procurementLayout.setVisibility(View.VISIBLE);
        // Builds a local animation asynchronously. It plays only if the root is still attached
        // when the result arrives and the result is non-null, and it loops because intView set
        // looping.
        LottieAnimationManager.ins().generateLocalAnimation(-26, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity o) {
                if (attachedToWindow && o != null) {
                    animationView.prepareAndPlayAnimation(o);
                }
            }
        });
    }

    public void cancelProcurement() {
        // Only the layout is hidden; the animation view itself is not told to stop here.
        procurementLayout.setVisibility(View.GONE);
    }
    public interface IActionListener {
        void openEditPanel();
        void openUserPanel(BaseUserEntity user);
    }

    /**
     * True shows the whole strip but hides the procurement layout; false hides the whole strip.
     */
    public void roomMaintain(boolean maintain) {
        if (maintain) {
            display();
            procurementLayout.setVisibility(View.GONE);
        } else {
            hide();
        }
    }
}
