package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {

    private BaseUserEntity mOwnInformation;
    private String mPendantOfFriend;
    private String mPendantOfUser;
    private BaseUserEntity mTargetInformation;
    private final boolean isOptimizeSateToHideRes;
    private final OnBaseClickListener mClickListener;
    private final OnBaseLongClickListener mLongClickListener;
    private final ChatDetailAdapterListener mListener;

    public abstract class AbsInnerHolder extends RecyclerView.ViewHolder {

        /**
         * 观察 item 前后两个时间 如果大于这个值就展示一个时间条
         */
        private static final long TIME_DIFF = 1 * 10 * 60 * 1000L;

        protected final PendantAvatarView mAvatarView;
        /**
         * 时间条，当两条消息 间隔超过一定时间 后显示
         */
        private final TextView mTimeView;

        /**
         * 正在发送的锁
         */
        private final View mSendingView;

        /**
         * 发送失败的红点
         */
        private final View mSendFailedView;

        protected boolean isOptimizeSateToHideRes;

        final boolean isSend;

        /**
         * isSend() is called from this constructor, before any subclass field is set. An override
         * must therefore return a constant and must not read its own fields.
         */
        AbsInnerHolder(View itemView) {
            super(itemView);
            // The send/receive side is fixed once per holder. Only send holders look up the
            // sending and failed views; receive holders keep both as null.
            final boolean isSend = isSend();
            this.isSend = isSend;
            mAvatarView = provideAvatarView(itemView);
            mTimeView = provideTimeView(itemView);
            // The time bar starts hidden, so a freshly created holder shows no stale time until
            // bind decides.
            hideTimeLine();
            if (isSend) {
                mSendingView = provideSendingView(itemView);
                mSendFailedView = provideSendFailedView(itemView);
                if (mSendFailedView != null) {
                    // The failed dot shares the adapter click listener. bind() stores the message
                    // in its tag so the listener can tell which message to resend.
                    mSendFailedView.setOnClickListener(mClickListener);
                }
            }
            else {
                mSendingView = null;
                mSendFailedView = null;
            }
            if (mAvatarView != null) {
                // The avatar is tagged with isSend so the shared click listener can tell the
                // user's own avatar from the friend's.
                mAvatarView.setTag(R.id.tag_0,isSend);
                mAvatarView.setOnClickListener(mClickListener);
            }
        }

        private void showTimeLine(long time) {
            if (mTimeView != null) {
                mTimeView.setText(TimeFormat.getCommonFormatTime2ByServer(time));
                mTimeView.setVisibility(View.VISIBLE);
            }
        }

        private void hideTimeLine() {
            if (mTimeView != null) {
                mTimeView.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the parts shared by every row: time bar, send status and avatar. It then hands off
         * to onBindUI. preMessageEntity is the message shown before this one and is null for the
         * first row.
         */
        private void bind(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position, boolean isOptimizeSateToHideRes) {
            this.isOptimizeSateToHideRes = isOptimizeSateToHideRes;
            if (messageEntity != null) {
                if (preMessageEntity != null) {
                    // The bar shows once the gap reaches TIME_DIFF. For example, createTime
                    // 1,000,000 after 400,000 gives a gap of 600,000, so the bar shows.
                    if (messageEntity.getCreateTime() - preMessageEntity.getCreateTime() >= TIME_DIFF) {
                        showTimeLine(messageEntity.getCreateTime());
                    }
                    else {
                        hideTimeLine();
                    }
                }
                else {
                    // With no previous message, the first row always carries a time bar.
                    showTimeLine(messageEntity.getCreateTime());
                }

                if (isSend) {
                    // 只有发送中的消息会显示转菊花特效
                    if (mSendFailedView != null && mSendingView != null) {
                        mSendFailedView.setTag(messageEntity);
                        switch (messageEntity.getStatus()) {
                        // Status 2 counts as sending only while the listener confirms it.
                        // Otherwise the row is shown as failed.
                        case 2:
                            // 发送中
                            boolean isMessageStatusFail = true;
                            if (mListener != null && mListener.queryMessageIsSending(messageEntity)) {
                                isMessageStatusFail = false;
                                mSendFailedView.setVisibility(View.GONE);
                                mSendingView.setVisibility(View.VISIBLE);
                            }
                            if (isMessageStatusFail) {
                                mSendFailedView.setVisibility(View.VISIBLE);
                                mSendingView.setVisibility(View.GONE);
                                // This writes back to the entity, so later binds take the case 4
                                // path without asking the listener again.
                                messageEntity.setStatus(4);
                            }
                            break;
                        case 4:
                            // 发送失败
                            mSendFailedView.setVisibility(View.VISIBLE);
                            mSendingView.setVisibility(View.GONE);
                            break;
                        default:
                            // INVISIBLE rather than GONE keeps the dot's space, so sent bubbles
                            // keep the same layout whatever their status.
                            mSendFailedView.setVisibility(View.INVISIBLE);
                            mSendingView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
            else {
                // With no message, everything tied to a message is hidden. The failed dot's tag is
                // cleared so a click cannot resend a stale message.
                hideTimeLine();
                if (mSendFailedView != null) {
                    mSendFailedView.setVisibility(View.INVISIBLE);
                    mSendFailedView.setTag(null);
                }
                if (mSendingView != null) {
                    mSendingView.setVisibility(View.INVISIBLE);
                }
            }

            // 显示自己/好友的头像
            if (isSend) {
                // Own avatar uses the user's pendant; the friend side below uses the friend's.
                // Neither is drawn until the matching user information is set.
                if (mOwnInformation != null && mAvatarView != null) {
                    mAvatarView.displayAvatarAndPendant(mOwnInformation.getPortrait(), mPendantOfUser);
                }
            }
            else {
                if (mTargetInformation != null && mAvatarView != null) {
                    mAvatarView.displayAvatarAndPendant(mTargetInformation.getPortrait(), mPendantOfFriend);
                }
                // 发现新的未读消息
                if (messageEntity != null && (messageEntity.getReadStatus() == PrivateAbstractMessage.ReadStatus.UNREAD) && mListener != null) {
                    mListener.onUnreadMessageDisplayed(messageEntity);
                }
            }

            // onBindUI runs last and also receives a null messageEntity. Subclasses must handle
            // that case.
            onBindUI(messageEntity, preMessageEntity, position);
        }

        /**
         * 获取时间返回 view
         */
        protected TextView provideTimeView(View itemView) {
            return itemView.findViewById(R.id.btvTimeLine);
        }

        /**
         * 提供默认的点击头像 view
         */
        protected PendantAvatarView provideAvatarView(View itemView) {
            return (PendantAvatarView) itemView.findViewById(R.id.ivAvatar);
        }

        /**
         * 提供 发送失败的按钮
         */
        protected View provideSendFailedView(View itemView) {
            return itemView.findViewById(R.id.chatDetail_iv_sendFailed);
        }

        /**
         * 提供 正在发送的按钮
         */
        protected View provideSendingView(View itemView) {
            return itemView.findViewById(R.id.chatDetail_iv_sending);
        }

        /**
         * 判断是不是本地用户的消息，true 代表本地用户，false 代表好友消息
         */
        protected boolean isSend() {
            return false;
        }

        /**
         * 子类在这里绑定消息内容
         *
         * @param messageEntity    注意，可能为空 当 messageEntity == null 时，根据实际情况隐藏或显示 View
         * @param preMessageEntity 注意，可能为空
         */
        protected abstract void onBindUI(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position);

        /**
         * 重写这个方法可绑定不依赖 PrivateAbstractMessage实体的数据
         */
        protected void onBindUIWithoutPrivateAbstractMessage(){

        }
    }

    /**
     * 文本发送消息
     */
    private class TextSendViewHolder extends TextViewHolder {

        TextSendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isSend() {
            return true;
        }
    }

    /**
     * 单挑邀请发送消息
     */
    private class SingerDuelInviteSendViewHolder extends AbsInnerHolder {

        private final BaseTextView singerDuel_tv_receive_state ;
        private final LinearLayout singerDuelLayout;
        private TimeCountDown mTimeCountDown;
        private boolean isStart = false;
        private PrivateSingerDuelInvitationMessage message;

        /**
         * The layout must contain both views, because they are dereferenced right away. The long
         * click reads the message from the layout's tag, which is set in onBindUI.
         */
        SingerDuelInviteSendViewHolder(View itemView) {
            super(itemView);
            singerDuel_tv_receive_state = itemView.findViewById(R.id.singerDuel_tv_receive_state);
            singerDuelLayout = itemView.findViewById(R.id.roomWantPlayDialogPlayModeList_cl_root);
            singerDuelLayout.setOnLongClickListener(mLongClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position) {
            // Only invitation messages are drawn. For any other type, or null, the views keep what
            // they last showed.
            if (messageEntity instanceof PrivateSingerDuelInvitationMessage) {
                message = (PrivateSingerDuelInvitationMessage) messageEntity;
                singerDuelLayout.setTag(messageEntity);
                int inviteStatue = message.getInviteStatus();
                String inviteId = message.getInviteId();
                long sendTime = message.getSendTime();
                Context context = singerDuel_tv_receive_state.getContext();
                switch (inviteStatue) {
                case 0:
                    //待对方接受
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.white));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_53afef_50_radius_25dp);
                    // Remaining time is measured against SingerDuelConfig's clock. startCountDown
                    // below uses TimeFormat.getServerTimeMillisByLocal instead.
                    long timeDifference = message.getExpireTime() - SingerDuelConfig.Time.provideCurrentTimeMillis();
                    if (timeDifference > 0) {
                        int time = getTime(timeDifference);
                        singerDuel_tv_receive_state.setText(context.getString(R.string.singer_duel_game_invite_wait_receive, time));
                        // If a countdown is already running on this holder, this does nothing and
                        // the earlier timer goes on.
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        stopCountDown();
                        // Once past expiry, the status change to 3 is reported through the
                        // listener. This holder does not switch to the expired look until the
                        // message is rebound with status 3.
                        updateSingerDuelInviteExpire(sendTime,inviteId,message.getStyleId());
                    }
                    break;
                case 1:
                    //已接受
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_received_btn);
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.design_50b));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp);
                    stopCountDown();
                    break;
                case 2:
                    //对方正忙
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_receiver_is_busy);
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.design_50b));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp);
                    stopCountDown();
                    break;
                case 3:
                    //已过期
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_is_overtime_btn);
                    singerDuel_tv_receive_state.setTextColor(ContextCompat.getColor(context, R.color.design_50b));
                    singerDuel_tv_receive_state.setBackgroundResource(R.drawable.shape_solid_10b_radius_25dp);
                    stopCountDown();
                    break;
                default:
                }
            }
        }

        @Override
        protected boolean isSend() {
            return true;
        }

        /**
         * Restarts the countdown from the last bound message, and only while its invite is still
         * pending (status 0). Already-expired invites are reported right away instead.
         */
        public void startCountDown() {
            if (message != null) {
                if (message.getInviteStatus() == 0) {
                    long timeDifference = message.getExpireTime() - TimeFormat.getServerTimeMillisByLocal();
                    if (timeDifference > 0) {
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        updateSingerDuelInviteExpire(message.getSendTime(),message.getInviteId(), message.getStyleId());
                    }
                }
            }
        }

        /**
         * isStart keeps one countdown per holder. A second call while running is ignored,
         * including one for a different message. That remains so until stopCountDown resets the
         * flag.
         */
        private void innerStartCountDown(long time, PrivateSingerDuelInvitationMessage msg) {
            if (!isStart) {
                isStart = true;
                // Ticks every 1000 ms over the remaining time. Each start creates a new
                // TimeCountDown.
                mTimeCountDown = new TimeCountDown(time, 1000);
                mTimeCountDown.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
                    @Override
                    public void onTick(long time) {
                        if (singerDuel_tv_receive_state != null) {
                            int time2Second = getTime(time);
                            singerDuel_tv_receive_state.setText(singerDuel_tv_receive_state.getContext().getString(R.string.singer_duel_game_invite_wait_receive, time2Second));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reports expiry for the message captured when the countdown started. That
                        // may not be the message bound now.
                        updateSingerDuelInviteExpire(msg.getSendTime(),msg.getInviteId(), msg.getStyleId());
                    }
                });
                mTimeCountDown.start();
            }
        }

        /**
         * Converts milliseconds to whole seconds, rounding any remainder up. For example, 1500
         * gives 2, 2000 gives 2, and 1 gives 1. The cast to int assumes a value under about 24
         * days.
         */
        private int getTime(long time) {
            int time2Second = (int) (time / 1000);
            int leftOverTime = (int) (time % 1000);
            return leftOverTime > 0 ? time2Second + 1 : time2Second;
        }


        /**
         * The field is cleared before cancel(), so the holder drops its reference to the timer
         * before cancelling it.
         */
        public void stopCountDown() {
            isStart = false;
            TimeCountDown tempTimeCountDown = mTimeCountDown;
            mTimeCountDown = null;
            if (tempTimeCountDown != null) {
                tempTimeCountDown.cancel();
            }
        }

        /**
         * 3 is the same expired status handled by case 3 in onBindUI.
         */
        private void updateSingerDuelInviteExpire(long sendTime, String inviteId, int styleId) {
            if (mListener != null) {
                mListener.onChangeSingerDuelInviteStatus(sendTime, inviteId, styleId, 3);
            }
        }
    }


    private class SingerDuelInviteReceiveViewHolder extends AbsInnerHolder {
        private final LinearLayout singerDuelInviteLayout;
        private final BaseTextView singerDuel_tv_refuse;
        private final BaseTextView singerDuel_tv_receive_state;
        private final BaseTextView singerDuel_tv_receive;
        private TimeCountDown mTimeCountDown;
        private boolean isStart = false;
        private PrivateSingerDuelInvitationMessage message;

        /**
         * All four views must exist in the layout. The refuse and accept buttons share the adapter
         * click listener and carry the message under R.id.tag_0.
         */
        SingerDuelInviteReceiveViewHolder(View itemView) {
            super(itemView);
            //邀请状态
            singerDuel_tv_receive_state = itemView.findViewById(R.id.singerDuel_tv_receive_state);
            //拒绝
            singerDuel_tv_refuse = itemView.findViewById(R.id.singerDuel_tv_refuse);
            //接收
            singerDuel_tv_receive = itemView.findViewById(R.id.singerDuel_tv_receive);
            //整个布局
            singerDuelInviteLayout = itemView.findViewById(R.id.singerDuelInviteLayout);
            singerDuel_tv_refuse.setOnClickListener(mClickListener);
            singerDuel_tv_receive.setOnClickListener(mClickListener);
            singerDuelInviteLayout.setOnLongClickListener(mLongClickListener);
        }

        @Override
        protected void onBindUI(PrivateAbstractMessage messageEntity, PrivateAbstractMessage preMessageEntity, int position) {
            // As with the send side, non-invitation messages leave the views unchanged.
            if (messageEntity instanceof PrivateSingerDuelInvitationMessage) {
                message = (PrivateSingerDuelInvitationMessage) messageEntity;
                singerDuelInviteLayout.setTag(messageEntity);
                String inviteId = message.getInviteId();
                int styleId = message.getStyleId();
                long sendTime = message.getSendTime();
                singerDuel_tv_refuse.setTag(R.id.tag_0, message);
                singerDuel_tv_receive.setTag(R.id.tag_0, message);
                int inviteStatue = ((PrivateSingerDuelInvitationMessage) messageEntity).getInviteStatus();
                Context context = singerDuel_tv_receive_state.getContext();
                switch (inviteStatue) {
                case 0:
                    //对方还未做任何操作，展示接收和取消按钮
                    singerDuel_tv_receive_state.setVisibility(View.GONE);
                    singerDuel_tv_refuse.setVisibility(View.VISIBLE);
                    singerDuel_tv_receive.setVisibility(View.VISIBLE);
                    // The receive side measures remaining time with
                    // TimeFormat.getServerTimeMillisByLocal.
                    long timeDifference = message.getExpireTime() - TimeFormat.getServerTimeMillisByLocal();
                    if (timeDifference > 0) {
                        int time = getTime(timeDifference);
                        // The accept button text carries the seconds left, and each tick refreshes
                        // it.
                        singerDuel_tv_receive.setText(context.getString(R.string.singer_duel_game_invite_is_accept_btn, time));
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        stopCountDown();
                        // The expiry is reported, but the buttons stay visible until a rebind with
                        // status 3.
                        updateSingerDuelInviteExpire(sendTime, inviteId, styleId);
                    }
                    break;
                case 1:
                    //我已接受，展示状态
                    singerDuel_tv_receive_state.setVisibility(View.VISIBLE);
                    singerDuel_tv_refuse.setVisibility(View.GONE);
                    singerDuel_tv_receive.setVisibility(View.GONE);
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_received_btn);
                    stopCountDown();
                    break;
                case 2:
                    //展示状态
                    singerDuel_tv_receive_state.setVisibility(View.VISIBLE);
                    singerDuel_tv_refuse.setVisibility(View.GONE);
                    singerDuel_tv_receive.setVisibility(View.GONE);
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_is_accepted_btn);
                    stopCountDown();
                    break;
                case 3:
                    //已过期，展示状态
                    singerDuel_tv_receive_state.setVisibility(View.VISIBLE);
                    singerDuel_tv_refuse.setVisibility(View.GONE);
                    singerDuel_tv_receive.setVisibility(View.GONE);
                    singerDuel_tv_receive_state.setText(R.string.singer_duel_game_invite_is_overtime_btn);
                    stopCountDown();
                    break;
                default:
                }
            }
        }

        /**
         * Same rules as the send holder: it only acts for status 0, and it reports expiry right
         * away once the time has passed.
         */
        public void startCountDown() {
            if (message != null) {
                if (message.getInviteStatus() == 0) {
                    long timeDifference = message.getExpireTime() - TimeFormat.getServerTimeMillisByLocal();
                    if (timeDifference > 0) {
                        innerStartCountDown(timeDifference,message);
                    }
                    else {
                        updateSingerDuelInviteExpire(message.getSendTime(),message.getInviteId(),message.getStyleId());
                    }
                }
            }
        }

        private int getTime(long time) {
            int time2Second = (int) (time / 1000);
            int leftOverTime = (int) (time % 1000);
            return leftOverTime > 0 ? time2Second + 1 : time2Second;
        }

        /**
         * The timer is built only when none is held. stopCountDown nulls it, so after a stop a
         * fresh timer with the new time is created. While isStart stays true, repeated calls do
         * nothing.
         */
        private void innerStartCountDown(long time, PrivateSingerDuelInvitationMessage msg) {
            if (!isStart) {
                isStart = true;
                if (mTimeCountDown == null) {
                    mTimeCountDown = new TimeCountDown(time, 1000);
                    mTimeCountDown.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
                        @Override
                        public void onTick(long time) {
                            if (singerDuel_tv_receive != null) {
                                int time2Second = getTime(time);
                                singerDuel_tv_receive.setText(singerDuel_tv_receive.getContext().getString(R.string.singer_duel_game_invite_is_accept_btn, time2Second));
                            }
                        }

                        @Override
                        public void onFinish() {
                            // This uses msg as captured when the timer was built, not the message
                            // bound later.
                            updateSingerDuelInviteExpire(msg.getSendTime(),msg.getInviteId(), msg.getStyleId());
                        }
                    });
                }

                mTimeCountDown.start();
            }
        }

        /**
         * This clears the running flag so the next innerStartCountDown can start a fresh timer.
         */
        public void stopCountDown() {
            isStart = false;
            TimeCountDown tempTimeCountDown = mTimeCountDown;
            mTimeCountDown = null;
            if (tempTimeCountDown != null) {
                tempTimeCountDown.cancel();
            }
        }

        /**
         * Handle type 3 marks the invite as expired, which matches case 3 in onBindUI.
         */
        private void updateSingerDuelInviteExpire(long sendTime, String inviteId, int styleId) {
            if (mListener != null) {
                mListener.onChangeSingerDuelInviteStatus(sendTime, inviteId, styleId, 3);
            }
        }
    }

    /**
     * 提供 ChatDetailAdapter 点击事件
     */
    public interface ChatDetailAdapterListener {
        /**
         * 重新发送
         */
        void onItemResendClicked(PrivateAbstractMessage messageEntity);

        /**
         * 长按
         */
        void onItemLongClicked(PrivateAbstractMessage messageEntity);

        /**
         * 点击了 好友头像
         */
        void onItemFriendAvatarClicked();

        /**
         * 点击了 本地用户头像
         */
        void onItemUserAvatarClicked();

        /**
         * 是否正在发送
         */
        boolean queryMessageIsSending(PrivateAbstractMessage messageEntity);

        /**
         * 消息气泡点击
         */
        void onItemClicked(View view, PrivateAbstractMessage messageEntity);

        /**
         * view 注册到了 window上
         */
        void onViewAttachedToWindow(int itemType, int position);

        /**
         * 点击加载历史消息
         */
        void onLoadMoreClicked();

        /**
         * 点击了好友头像 打开本人相应主页
         */
        void onItemClickedOpenUserHonePage(BaseUserEntity userInformation);

        /**
         * 点赠送开 自己的锦旗
         */
        void onOpenLineAlbum(int type);

        /**
         * 点击 web 链接
         */
        void onWebUrlClicked(String linkUrl);

        /**
         * 去续费 VIP
         */
        void onBuyVipClicked();

        /**
         * 点了 VIP 展示赠送 VIP 弹窗
         */
        void onItemVipGiveAvatarClicked(BaseUserEntity target);

        /**
         * 聊天明细界面中主播可见的
         */
        void onAnchorDisplayed();

        /**
         * 修改单挑邀请状态
         */
        void onChangeSingerDuelInviteStatus(long sendTime, String inviteId, int styleId, int handleType);

        /**
         * 存在未读消息
         */
        void onUnreadMessageDisplayed(PrivateAbstractMessage messageEntity);
    }
}
