/*
 * Keeps an ordered list of FriendsInfo entries, each a person or a chat group, as share and invite
 * targets, and leaves view creation and binding to subclasses. setData replaces the list and
 * addData appends further batches. Each change passes the count from before the change to notify.
 * onUpdateSelected marks an entry as invited, and topFriend pins an entry to the front or moves it
 * below the remaining pinned block. Callers set the click callback and the two label values
 * through setIInvitationClickEvent and onSelectText before rows are bound.
 */
package com.pelnoren.chunk.controller.activity.share.invite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;

import java.util.ArrayList;

public abstract class ShareInviteAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {
    protected final boolean showTopView;
    private final ArrayList<FriendsInfo> list = new ArrayList<>();
    protected LayoutInflater mLayoutInflater;
    protected IInvitationClickEvent mInvitationClickEvent;
    private final Context mContext;
    /**
     * Chooses the dialog tag in showUsePanel, so the search screen and the normal list open the
     * panel under different tags.
     */
    private final boolean isSearch;
    protected int unselected, selected;

    public ShareInviteAdapter(Context context, boolean showTopView) {
        this(context, false, showTopView);
    }

    public ShareInviteAdapter(Context context, boolean isSearch, boolean showTopView) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.isSearch = isSearch;
        this.showTopView = showTopView;
    }

    /**
     * Matches by user id when either side lacks a chat group, otherwise by group id. It marks only
     * the first match as selected and refreshes that single row, and does nothing when no entry
     * matches.
     */
    public void onUpdateSelected(FriendsInfo friendsInfo) {
        int position = -1;
        for (int index = 0; index < list.size(); index++) {
            FriendsInfo info = list.get(index);
            AbsChatGroupEntity friendsInfoChatGroup = friendsInfo.getChatGroup();
            AbsChatGroupEntity infoChatGroup = info.getChatGroup();
            if (friendsInfoChatGroup == null || infoChatGroup == null) {
                if (info.getUserId() == friendsInfo.getUserId()) {
                    info.setSelected(true);
                    position = index;
                    break;
                }
            } else {
                if (TextUtils.equals(friendsInfoChatGroup.getGroupId(), infoChatGroup.getGroupId())) {
                    info.setSelected(true);
                    position = index;
                    break;
                }
            }
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public void onSelectText(int unselected, int selected) {
        this.unselected = unselected;
        this.selected = selected;
    }

    public void setIInvitationClickEvent(IInvitationClickEvent invitationClickEvent) {
        this.mInvitationClickEvent = invitationClickEvent;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FriendsInfo getItem(int position) {
        return list.get(position);
    }

    /**
     * A null or empty argument leaves the list empty. The count taken before clearing is what gets
     * passed to notify.
     */
    public void setData(ArrayList<FriendsInfo> list) {
        int itemCount = getItemCount();
        this.list.clear();
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
        notify(itemCount);
    }

    /**
     * Null or empty input is ignored and triggers no notification.
     */
    public void addData(ArrayList<FriendsInfo> list) {
        int itemCount = getItemCount();
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
            notify(itemCount);
        }
    }

    /**
     * Opens the panel only when the context is a FragmentActivity and the entry is a person, not a
     * chat group.
     */
    public void showUsePanel(final FriendsInfo friendsInfo) {
        if (mContext instanceof FragmentActivity) {
            String tag = isSearch ? "share_invite_friend_search" : "share_invite_friend";
            if (friendsInfo.getChatGroup() != null) {
                return;
            }
            UserPanelDialog.show(((FragmentActivity) mContext), tag, friendsInfo.getUserId(), friendsInfo , false, new UserPanelDialog.UserPanelListenerAdapter() {
                @Override
                public void onFollowStatusChanged(PanelUserEntity currentPanelUserEntity, int relaType) {
                    super.onFollowStatusChanged(currentPanelUserEntity, relaType);
                    // Any relation other than one-way or mutual following unpins a pinned entry.
                    // It then calls topFriend with position -1, so the entry is found again by
                    // user id.
                    boolean toCancelTop = relaType != RelationShipEnum.Followed.getValue() && relaType != RelationShipEnum.FollowedAndBeFollowed.getValue();
                    if (toCancelTop) {
                        if (friendsInfo.isTop()) {
                            friendsInfo.setTop(false);
                            topFriend(false, -1, friendsInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * An out-of-range position is replaced by a lookup by user id, and an unknown user leaves the
     * list untouched. The slot is refilled with the passed object rather than the one found in the
     * list.
     */
    public void topFriend(boolean toTop, int position, FriendsInfo friendsInfo) {
        if (friendsInfo == null) return;
        int itemCount = getItemCount();
        if (position < 0 || position >= itemCount) {
            for (position = 0; position < list.size(); position++) {
                FriendsInfo info = list.get(position);
                if (info.getUserId() == friendsInfo.getUserId()) {
                    break;
                }
            }
            if (position == list.size()) {
                position = -1;
            }
        }
        if (position != -1) {
            if (!toTop) {
                list.remove(position);
                // Example: with five entries and two pinned, unpinning index 0 removes it and
                // finds the first unpinned entry at index 1. It is inserted there, right after the
                // remaining pin.
                int topSize = -1;
                for (int index = 0; index < list.size(); index++) {
                    if (!list.get(index).isTop()) {
                        topSize = index;
                        break;
                    }
                }
                // If every remaining entry is pinned, itemCount - 1 equals the size after removal,
                // so the entry goes to the end.
                if (topSize == -1) {
                    topSize = itemCount - 1;
                }
                list.add(topSize, friendsInfo);
            } else {
                list.remove(position);
                list.add(0, friendsInfo);
            }
            notify(itemCount);
        }
    }

    public interface IInvitationClickEvent {
        void onTopClick(FriendsInfo friendsInfo);

        void onClick(View view, FriendsInfo friendsInfo);
    }
}
