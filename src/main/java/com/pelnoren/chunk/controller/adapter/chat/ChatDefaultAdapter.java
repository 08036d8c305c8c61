package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent conversations of the chat tab: an optional header (notification-permission hint,
 * the mood message entries with their unread counts, online friends and the AI friend entry),
 * then one row per conversation, private or group. Strangers' conversations may stand as one row
 * (conversation type 2).
 */
public class ChatDefaultAdapter extends BaseMoreAdapter<ChatRecentInfo> {

    private static final int TYPE_HEADER = 101;
    private static final int TYPE_RECENT = 102;

    public interface IChatRecentAdapter {
        void onMoodCommentMessagesClicked();

        void onMoodGiftMessagesClicked();

        void onMoodChorusMessagesClicked();

        void onMoodVisitorsClicked();

        void onItemClick(ChatRecentInfo chatRecentInfo);

        void onItemLongClick(ChatRecentInfo chatRecentInfo);

        boolean canItemDelete(ChatRecentInfo chatRecentInfo);

        void onAiFriendClick();

        void onOnlineFriendClick();

        void gotoSystemNotification();
    }

    private final Context mContext;
    private final IChatRecentAdapter mListener;
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(new CircleBitmapDisplayer()).build();

    private boolean isFriendMode = true;
    private boolean isShowHeader = true;
    private int mCloseHintVisibility = View.GONE;

    private int mCommentCount;
    private int mGiftCount;
    private int mChorusCount;
    private int mVisitorsCount;
    private int mOtherCount;

    private final List<BaseUserEntity> mOnlineList = new ArrayList<>();
    private int mOnlineTotal;

    public ChatDefaultAdapter(Context context, IChatRecentAdapter listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * false: strangers' conversations, without online friends and the AI friend entry.
     */
    public void setFriendMode(boolean friendMode) {
        isFriendMode = friendMode;
    }

    public void showHeader(boolean show) {
        int preCount = getItemCount();
        isShowHeader = show;
        notify(preCount);
    }

    private int headerCount() {
        return isShowHeader ? 1 : 0;
    }

    public void refresh(List<ChatRecentInfo> recents, boolean canLoadMore) {
        setDataForChatDefaultAdapter(recents, canLoadMore);
    }

    /**
     * Conversation rows only, without the header.
     */
    public int getDataItemCount() {
        return getMData().size();
    }

    public void updateMoodMessagesUnreadCount(int commentCount, int giftCount, int chorusCount, int visitorsCount, int otherCount) {
        mCommentCount = commentCount;
        mGiftCount = giftCount;
        mChorusCount = chorusCount;
        mVisitorsCount = visitorsCount;
        mOtherCount = otherCount;
        notifyHeaderChanged();
    }

    public void updateMoodChatVisitorsUnreadCount(int visitorsCount) {
        mVisitorsCount = visitorsCount;
        notifyHeaderChanged();
    }

    public void setOnlineList(List<? extends BaseUserEntity> onlineList, int total) {
        mOnlineList.clear();
        if (onlineList != null) {
            mOnlineList.addAll(onlineList);
        }
        mOnlineTotal = total;
        notifyHeaderChanged();
    }

    public void requestCloseHint(int visibility) {
        mCloseHintVisibility = visibility;
        notifyHeaderChanged();
    }

    private void notifyHeaderChanged() {
        if (isShowHeader) {
            notifyItemChanged(0);
        }
    }

    /**
     * A new conversation goes to the top, below the pinned ones unless it is pinned itself.
     */
    public void appendInTop(ChatRecentInfo info, int msgNum) {
        if (info == null) {
            return;
        }
        int preCount = getItemCount();
        removeSameConversation(info);
        getMData().add(insertIndexOf(info), info);
        notify(preCount);
    }

    public void moveToTop(ChatRecentInfo info, int msgNum) {
        appendInTop(info, msgNum);
    }

    public void update(ChatRecentInfo info) {
        if (info == null) {
            return;
        }
        List<ChatRecentInfo> data = getMData();
        for (int i = 0; i < data.size(); i++) {
            if (isSameConversation(data.get(i), info)) {
                data.set(i, info);
                notifyItemChanged(i + headerCount());
                return;
            }
        }
    }

    private int insertIndexOf(ChatRecentInfo info) {
        if (info.isTop()) {
            return 0;
        }
        List<ChatRecentInfo> data = getMData();
        int index = 0;
        while (index < data.size() && data.get(index).isTop()) {
            index++;
        }
        return index;
    }

    private void removeSameConversation(ChatRecentInfo info) {
        List<ChatRecentInfo> data = getMData();
        for (int i = data.size() - 1; i >= 0; i--) {
            if (isSameConversation(data.get(i), info)) {
                data.remove(i);
            }
        }
    }

    private static boolean isSameConversation(ChatRecentInfo a, ChatRecentInfo b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getConversationType() != b.getConversationType()) {
            return false;
        }
        AbsChatGroupEntity groupA = a.getGroup();
        AbsChatGroupEntity groupB = b.getGroup();
        if (groupA != null || groupB != null) {
            return groupA != null && groupB != null && TextUtils.equals(groupA.getGroupId(), groupB.getGroupId());
        }
        return a.getConversationType() == 2 || a.getUserId() == b.getUserId();
    }

    @Override
    public int getNorItemCount() {
        return getMData().size() + headerCount();
    }

    @Override
    public ChatRecentInfo getItem(int position) {
        return super.getItem(position - headerCount());
    }

    @Override
    protected int getNorItemType(int position) {
        return (isShowHeader && position == 0) ? TYPE_HEADER : TYPE_RECENT;
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType == TYPE_HEADER ? R.layout.item_chat_default_header : R.layout.item_chat_default_recent;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View view, int viewType) {
        return viewType == TYPE_HEADER ? new HeaderHolder(view) : new RecentHolder(view);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, ChatRecentInfo itemData) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else if (holder instanceof RecentHolder) {
            ((RecentHolder) holder).bind(itemData);
        }
    }

    private static void bindCount(RemindLampView lamp, int count) {
        if (lamp == null) {
            return;
        }
        if (count > 0) {
            lamp.setText(String.valueOf(Math.min(99, count)));
            lamp.setRemindLampType(RemindLampView.RemindLampEnum.NUMBER_SMALL);
            lamp.setVisibility(View.VISIBLE);
        } else {
            lamp.setVisibility(View.GONE);
        }
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (mListener == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.chatDefaultAdapter_ll_comment) {
                mListener.onMoodCommentMessagesClicked();
            } else if (id == R.id.chatDefaultAdapter_ll_gift) {
                mListener.onMoodGiftMessagesClicked();
            } else if (id == R.id.chatDefaultAdapter_ll_chorus) {
                mListener.onMoodChorusMessagesClicked();
            } else if (id == R.id.chatDefaultAdapter_ll_visitors) {
                mListener.onMoodVisitorsClicked();
            } else if (id == R.id.chatDefaultAdapter_ll_onlineFriends) {
                mListener.onOnlineFriendClick();
            } else if (id == R.id.chatDefaultAdapter_ll_aiFriend) {
                mListener.onAiFriendClick();
            } else if (id == R.id.chatDefaultAdapter_tv_notificationGo) {
                mListener.gotoSystemNotification();
            } else if (id == R.id.chatDefaultAdapter_iv_notificationClose) {
                // closing the hint turns it off for the whole app
                BaseApplication.showNotificationPermissionHint = false;
                requestCloseHint(View.GONE);
            } else {
                Object tag = v.getTag();
                if (tag instanceof ChatRecentInfo) {
                    mListener.onItemClick((ChatRecentInfo) tag);
                }
            }
        }
    };

    private final View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (mListener != null && tag instanceof ChatRecentInfo && mListener.canItemDelete((ChatRecentInfo) tag)) {
                mListener.onItemLongClick((ChatRecentInfo) tag);
                return true;
            }
            return false;
        }
    };

    private final class HeaderHolder extends RecyclerView.ViewHolder {
        private final View notificationHint;
        private final RemindLampView commentCount;
        private final RemindLampView giftCount;
        private final RemindLampView chorusCount;
        private final RemindLampView visitorsCount;
        private final View onlineFriends;
        private final TextView onlineFriendsCount;
        private final ImageView[] onlineAvatars;
        private final View aiFriend;

        HeaderHolder(View itemView) {
            super(itemView);
            notificationHint = itemView.findViewById(R.id.chatDefaultAdapter_ll_notificationHint);
            itemView.findViewById(R.id.chatDefaultAdapter_tv_notificationGo).setOnClickListener(mClickListener);
            itemView.findViewById(R.id.chatDefaultAdapter_iv_notificationClose).setOnClickListener(mClickListener);
            itemView.findViewById(R.id.chatDefaultAdapter_ll_comment).setOnClickListener(mClickListener);
            itemView.findViewById(R.id.chatDefaultAdapter_ll_gift).setOnClickListener(mClickListener);
            itemView.findViewById(R.id.chatDefaultAdapter_ll_chorus).setOnClickListener(mClickListener);
            itemView.findViewById(R.id.chatDefaultAdapter_ll_visitors).setOnClickListener(mClickListener);
            commentCount = itemView.findViewById(R.id.chatDefaultAdapter_rlv_commentCount);
            giftCount = itemView.findViewById(R.id.chatDefaultAdapter_rlv_giftCount);
            chorusCount = itemView.findViewById(R.id.chatDefaultAdapter_rlv_chorusCount);
            visitorsCount = itemView.findViewById(R.id.chatDefaultAdapter_rlv_visitorsCount);
            onlineFriends = itemView.findViewById(R.id.chatDefaultAdapter_ll_onlineFriends);
            onlineFriends.setOnClickListener(mClickListener);
            onlineFriendsCount = itemView.findViewById(R.id.chatDefaultAdapter_tv_onlineFriendsCount);
            onlineAvatars = new ImageView[]{
                    itemView.findViewById(R.id.chatDefaultAdapter_iv_onlineAvatar0),
                    itemView.findViewById(R.id.chatDefaultAdapter_iv_onlineAvatar1),
                    itemView.findViewById(R.id.chatDefaultAdapter_iv_onlineAvatar2)};
            aiFriend = itemView.findViewById(R.id.chatDefaultAdapter_ll_aiFriend);
            aiFriend.setOnClickListener(mClickListener);
        }

        void bind() {
            notificationHint.setVisibility(mCloseHintVisibility);
            // the comment entry also carries the other mood notices
            bindCount(commentCount, mCommentCount + mOtherCount);
            bindCount(giftCount, mGiftCount);
            bindCount(chorusCount, mChorusCount);
            bindCount(visitorsCount, mVisitorsCount);
            aiFriend.setVisibility(isFriendMode ? View.VISIBLE : View.GONE);
            if (isFriendMode && !mOnlineList.isEmpty()) {
                onlineFriends.setVisibility(View.VISIBLE);
                onlineFriendsCount.setText(String.valueOf(Math.max(mOnlineTotal, mOnlineList.size())));
                for (int i = 0; i < onlineAvatars.length; i++) {
                    ImageView avatar = onlineAvatars[i];
                    if (avatar == null) {
                        continue;
                    }
                    if (i < mOnlineList.size()) {
                        avatar.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(mOnlineList.get(i).getPortrait(), avatar, mOptions);
                    } else {
                        avatar.setVisibility(View.GONE);
                    }
                }
            } else {
                onlineFriends.setVisibility(View.GONE);
            }
        }
    }

    private final class RecentHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView nickname;
        private final TextView lastMessage;
        private final RemindLampView unreadCount;

        RecentHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.chatDefaultAdapter_iv_avatar);
            nickname = itemView.findViewById(R.id.chatDefaultAdapter_tv_nickname);
            lastMessage = itemView.findViewById(R.id.chatDefaultAdapter_tv_lastMessage);
            unreadCount = itemView.findViewById(R.id.chatDefaultAdapter_rlv_unreadCount);
            itemView.setOnClickListener(mClickListener);
            itemView.setOnLongClickListener(mLongClickListener);
        }

        void bind(ChatRecentInfo info) {
            itemView.setTag(info);
            if (info == null) {
                return;
            }
            AbsChatGroupEntity group = info.getGroup();
            if (group != null) {
                nickname.setText(group.getName());
                ImageLoader.ins().displayImage(group.getCover(), avatar, mOptions);
            } else {
                nickname.setText(info.getNickname());
                ImageLoader.ins().displayImage(info.getAvatar(), avatar, mOptions);
            }
            lastMessage.setText(info.getLastMsg());
            bindCount(unreadCount, info.getUnreadCount());
            // pinned conversations stand out on a grey row
            itemView.setBackgroundColor(ContextCompat.getColor(mContext, info.isTop() ? R.color.color_f4f4f4 : R.color.white));
        }
    }
}
