package com.pelnoren.chunk.controller.adapter.chat;

import android.text.TextUtils;
import android.view.View;
import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import java.util.ArrayList;
import java.util.List;

public class ChatDetailAdapter extends BaseRecyclerViewAdapter<ChatDetailAdapter.AbsInnerHolder> {

    private final ChatDetailAdapterListener mListener;
    private List<AbsConversationMessage> mData;
    private boolean showHeader;
    private boolean loading;
    private BaseUserEntity mOwnInformation;
    private BaseUserEntity mTargetInformation;
    private String mPendantOfUser;
    private String mPendantOfFriend;
    private int mAnchorMsgId;

    public void setAnchorMsgId(int anchorMsgId) {
        mAnchorMsgId = anchorMsgId;
    }

    /**
     * Notifies only on a real change, so calling it twice with the same value does not insert or
     * remove row 0 twice.
     */
    public void setShowHeader(boolean showHeader) {
        if (this.showHeader != showHeader) {
            this.showHeader = showHeader;
            if (showHeader) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            // The loading state is drawn in the header row, so row 0 is refreshed only while the
            // header is shown.
            if (showHeader) {
                notifyItemChanged(0);
            }
        }
    }

    public void refresh(List<AbsConversationMessage> data) {
        // The old count is taken before mData is swapped so notify(old) can compare it with the
        // new count.
        int old = getItemCount();
        // The caller's list is kept as is, not copied, so appendItem and deleteItem later change
        // that same list.
        mData = data;
        notify(old);
    }

    public int queryItemPosition(int msgId){
        int position = getItemCount() - 1;

        // Ids below 1 mean no target and fall back to the last row; with no header and no messages
        // that is -1.
        if(msgId < 1){
            return position;
        }

        if(mData != null){

            for(int i = 0; i < mData.size(); i++){
                final AbsConversationMessage msg = mData.get(i);
                if(msg instanceof PrivateAbstractMessage && ((PrivateAbstractMessage) msg).getId() == msgId){
                    return convertDataPosition2ViewPosition(i);
                }
            }

            // An id that matches no private message also falls back to the last row.
            return position;
        }

        return position;
    }

    public int getAnchorViewPosition() {

        // -1 means no anchor is set; any other id is searched for and gives -1 when no private
        // message carries it.
        if (mAnchorMsgId == -1) {
            return -1;
        }

        int index = -1;

        //顶部定位
        if (mData != null) {
            //查找指定位置
            for (int i = 0; i < mData.size(); i++) {
                final AbsConversationMessage msg = mData.get(i);
                if (msg instanceof PrivateAbstractMessage) {
                    if (((PrivateAbstractMessage) msg).getId() == mAnchorMsgId) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index != -1 ? convertDataPosition2ViewPosition(index) : -1;
    }

    public void appendHead(List<AbsConversationMessage> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        /**
         * 1 第一种情况为：原始列表不为空，后添加列表也不为空，则执行拼装
         * 2 第二种情况为：原始列表为空，后添加列表不为空，则执行全量更新
         * 3 原始列表不为空，后添加列表为空和原始列表和后添加列表都为空的情况令其不做改变
         */
        if (mData != null && !mData.isEmpty()) {
            List<AbsConversationMessage> oldData = mData;
            int oldSize = oldData.size();
            // The new list is sized for both parts and puts the older messages (the passed list)
            // ahead of the current ones.
            List<AbsConversationMessage> newData = new ArrayList<>(oldSize + data.size());
            newData.addAll(data);
            newData.addAll(oldData);
            mData = newData;
            notifyItemRangeChanged(convertDataPosition2ViewPosition(0), convertDataPosition2ViewPosition(oldSize));
        } else {
            int old = getItemCount();
            // With nothing shown yet, the passed list itself becomes the data, as in refresh.
            mData = data;
            notify(old);
        }
    }

    public boolean appendItem(AbsConversationMessage data) {

        if (data != null) {
            if (mData != null) {
                mData.add(data);
                notifyItemInserted(convertDataPosition2ViewPosition(mData.size() - 1));
            } else {
                int old = getItemCount();
                mData = new ArrayList<>();
                mData.add(data);
                notify(old);
            }
        }

        // Returns true even when data is null.
        return true;
    }


    public void updateItem(AbsConversationMessage data) {

        if (data == null)
            return;

        if (mData != null) {

            int index = -1;
            for (int i = 0; i < mData.size(); i++) {
                final AbsConversationMessage temp = mData.get(i);

                // A message matches by identity first; a duel invitation also matches a stored one
                // with the same send time and invite id.
                boolean foundIt = temp == data;
                if (!foundIt && data instanceof PrivateSingerDuelInvitationMessage) {
                    //copy the invite status onto the stored message of the same invitation
                    PrivateSingerDuelInvitationMessage init = (PrivateSingerDuelInvitationMessage) data;
                    if ((init.getSendTime() == temp.getSendTime())) {
                        if (temp instanceof PrivateSingerDuelInvitationMessage) {
                            if (TextUtils.equals(init.getInviteId(), ((PrivateSingerDuelInvitationMessage) temp).getInviteId())) {
                                foundIt = true;
                                ((PrivateSingerDuelInvitationMessage) temp).setInviteStatus(init.getInviteStatus());
                            }
                        }
                    }
                }
                if (foundIt) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                notifyItemChanged(convertDataPosition2ViewPosition(index));
            }
        }
    }

    public boolean deleteItem(AbsConversationMessage data) {
        if (data == null) {
            return false;
        }
        boolean invalidated = false;
        if (mData != null) {

            int index = -1;
            for (int i = 0; i < mData.size(); i++) {
                final AbsConversationMessage tempData = mData.get(i);
                // Matches by identity only, so an equal but separate message object is not
                // removed.
                if (tempData == data) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                mData.remove(index);
                notifyItemRemoved(convertDataPosition2ViewPosition(index));
                // When the first message goes, the message that moves into first place is
                // refreshed too.
                if (index == 0) {
                    notifyItemChanged(convertDataPosition2ViewPosition(0));
                }
                invalidated = true;
            }

        }
        return invalidated;
    }

    public void updateOwnInformation(BaseUserEntity user, String pendant) {
        int old = getItemCount();
        mOwnInformation = user;
        this.mPendantOfUser = pendant;
        notify(old);
    }

    public void updateTargetInformation(BaseUserEntity user) {
        // Replaces the target when it is the same instance, when none was set yet, or when update
        // reports a change on the old one.
        if (mTargetInformation == user || mTargetInformation == null || mTargetInformation.update(user)) {
            int old = getItemCount();
            mTargetInformation = user;
            notify(old);
        }
    }

    public void updateTargetPendant(String pendant) {

        // null and an empty pendant both count as empty, so moving between them causes no redraw.
        if (!TextUtils.isEmpty(pendant) || !TextUtils.isEmpty(mPendantOfFriend)) {
            if (!TextUtils.equals(pendant, mPendantOfFriend)) {
                int old = getItemCount();
                mPendantOfFriend = pendant;
                notify(old);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The header, when shown, is one extra row ahead of the messages, so with the header on
        // and 3 messages the count is 4.
        return (showHeader ? 1 : 0) + (mData == null ? 0 : mData.size());
    }

    public interface ChatDetailAdapterListener {
        void onItemClicked(View view, PrivateAbstractMessage msg);

        void onItemLongClicked(PrivateAbstractMessage msg);

        void onItemResendClicked(PrivateAbstractMessage msg);

        void onItemUserAvatarClicked();

        void onItemVipGiveAvatarClicked(BaseUserEntity entity);

        void onItemFriendAvatarClicked();

        void onWebUrlClicked(String url);

        void onLoadMoreClicked();

        void onOpenLineAlbum(int position);

        void onUnreadMessageDisplayed(PrivateAbstractMessage msg);

        void onItemClickedOpenUserHonePage(BaseUserEntity buddyPH);

        void onViewAttachedToWindow(int absoluteAdapterPosition, int itemCount);

        void onAnchorDisplayed();

        void onBuyVipClicked();

        boolean queryMessageIsSending(PrivateAbstractMessage msg);

        void onChangeSingerDuelInviteStatus(long sendTime, String inviteId, int operation, int position);
    }


    @Override
    public void onViewAttachedToWindow(AbsInnerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mListener != null) {
            // Reports the attached row and the current count, both in view positions including any
            // header.
            mListener.onViewAttachedToWindow(holder.getAbsoluteAdapterPosition(), getItemCount());
        }

        // Duel invitation countdowns run only while their row is attached and are stopped on
        // detach, so rows off screen do not keep ticking.
        if (holder instanceof SingerDuelInviteSendViewHolder) {
            SingerDuelInviteSendViewHolder receiveViewHolder = (SingerDuelInviteSendViewHolder) holder;
            receiveViewHolder.startCountDown();
        } else if (holder instanceof SingerDuelInviteReceiveViewHolder) {
            SingerDuelInviteReceiveViewHolder sendViewHolder = (SingerDuelInviteReceiveViewHolder) holder;
            sendViewHolder.startCountDown();
        }
    }

    @Override
    public void onViewDetachedFromWindow(AbsInnerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof SingerDuelInviteSendViewHolder) {
            SingerDuelInviteSendViewHolder receiveViewHolder = (SingerDuelInviteSendViewHolder) holder;
            receiveViewHolder.stopCountDown();
        } else if (holder instanceof SingerDuelInviteReceiveViewHolder) {
            SingerDuelInviteReceiveViewHolder sendViewHolder = (SingerDuelInviteReceiveViewHolder) holder;
            sendViewHolder.stopCountDown();
        }
    }

}
