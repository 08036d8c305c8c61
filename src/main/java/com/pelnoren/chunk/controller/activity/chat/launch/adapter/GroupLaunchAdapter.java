/*
 * Backs a RecyclerView list of group entries that a user can tap to pick a group. Each row binds a
 * ChatLaunchGroupEntity and tags the row view with it, and the shared click listener reads that
 * tag back to call the caller's onItemGroupClick. The list changes only through the two
 * setDataSource methods, which clear or append and then pass the old count to notify.
 * getCreateTime exposes the create time of the last loaded entry.
 */
package com.pelnoren.chunk.controller.activity.chat.launch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.FamilyNameplateView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.chat.launch.entity.ChatLaunchGroupEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class GroupLaunchAdapter extends LoadMoreAdapter<GroupLaunchAdapter.ViewHolder> {

    /**
     * Backing list owned by the adapter; input lists are copied into it with addAll, so later
     * changes to a passed list do not reach it.
     */
    private final List<ChatLaunchGroupEntity> data = new ArrayList<>();

    private final IChatFriendListAdapterListener mListener;

    public interface IChatFriendListAdapterListener {
        void onItemClick(FriendsInfo friendsInfo);

        void onItemGroupClick(ChatLaunchGroupEntity chatGroupListEntity);
    }

    public GroupLaunchAdapter(IChatFriendListAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * One instance is shared by every row. The entity comes from the keyed tag set in onBindUI, so
     * a tap on a row that is not yet bound, or is bound to null, does nothing.
     */
    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.rlSearchItemRoot) {
                Object tag = v.getTag(R.id.friendInfo);
                if (tag instanceof ChatLaunchGroupEntity && mListener != null) {
                    ChatLaunchGroupEntity friendsInfo = (ChatLaunchGroupEntity) tag;
                    mListener.onItemGroupClick(friendsInfo);
                }
            }
        }
    };

    /**
     * Empties the list; when it is already empty nothing changes and notify is not called.
     */
    public synchronized void setDataSource() {
        int oldItemCount = getItemCount();
        boolean isDataChange = false;
        if (!data.isEmpty()) {
            data.clear();
            isDataChange = true;
        }
        if (isDataChange) {
            notify(oldItemCount);
        }
    }

    /**
     * With isRefresh true the list is cleared first, then any non-empty input is appended. For
     * example, 20 rows and a refresh with 10 clears the list, adds the 10 and calls notify(20); an
     * append with a null or empty list and isRefresh false changes nothing and skips notify.
     */
    public synchronized void setDataSource(boolean isRefresh, ArrayList<ChatLaunchGroupEntity> data) {
        int oldItemCount = getItemCount();
        boolean isDataChange = false;
        if (isRefresh && !this.data.isEmpty()) {
            this.data.clear();
            isDataChange = true;
        }

        if (!CollectionUtils.isEmpty(data)) {
            this.data.addAll(data);
            isDataChange = true;
        }

        if (isDataChange) {
            notify(oldItemCount);
        }
    }

    /**
     * Positions outside 0 to count minus 1 yield null instead of throwing.
     */
    public ChatLaunchGroupEntity getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a given entity and shifts when
        // the list changes.
        return position;
    }

    /**
     * Built once per adapter and shared by all holders: a round displayer with the default head
     * image as placeholder.
     */
    private final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(new CircleBitmapDisplayer()).build();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_chat_group_friend_item_layout, parent, false);
        return new DefaultViewHolder(convertView, onClickListener, options);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int size = data.size();
        boolean bottomLineShow = false;
        // Only the final row is flagged; with 5 items that is position 4.
        if (position == size - 1) {
            bottomLineShow = true;
        }
        holder.onBindUI(bottomLineShow, getItem(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the create time of the last entry, or 0 when the list is empty or that entry is
     * null.
     */
    public long getCreateTime() {
        int size = data.size();
        if (size == 0) return 0;
        ChatLaunchGroupEntity item = data.get(size - 1);
        if (item == null) {
            return 0;
        }
        return item.getCreateTime();
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        final DisplayImageOptions options;
        final ImageView user_head;
        final BaseTextView user_name;
        final FamilyNameplateView familyNameplateView;
        final View mConvertView;

        public ViewHolder(View convertView, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
            super(convertView);
            convertView.setOnClickListener(onBaseClickListener);
            this.options = options;
            user_head = convertView.findViewById(R.id.user_head);
            user_name = convertView.findViewById(R.id.user_name);
            familyNameplateView = convertView.findViewById(R.id.familyNameplateView);
            mConvertView = convertView;
        }

        void onBindUI(boolean isLast, ChatLaunchGroupEntity mFriendsInfo) {
            // The keyed tag under R.id.friendInfo is what the click listener reads; it is updated
            // on every bind, so a recycled row reports its current entity.
            mConvertView.setTag(R.id.friendInfo, mFriendsInfo);
        }
    }


    private static class DefaultViewHolder extends ViewHolder {
        DefaultViewHolder(View convertView, OnBaseClickListener onBaseClickListener, DisplayImageOptions options) {
            super(convertView, onBaseClickListener, options);
            // The holder itself is stored as the view's plain tag, separate from the keyed entity
            // tag.
            convertView.setTag(this);
        }

        @Override
        void onBindUI(boolean isLast, ChatLaunchGroupEntity mFriendsInfo) {
            super.onBindUI(isLast, mFriendsInfo);

            if (mFriendsInfo != null) {
                ImageLoader.ins().displayImage(mFriendsInfo.getCover(), user_head, options);
                user_name.setText(mFriendsInfo.getName());
                // The nameplate is loaded and shown only when familyId is not 0. A row with
                // familyId 0 hides it, so a recycled row does not keep an earlier nameplate.
                if (mFriendsInfo.getFamilyId() != 0) {
                    familyNameplateView.setVisibility(View.VISIBLE);
                    familyNameplateView.loadResById(mFriendsInfo.getLevel(), mFriendsInfo.getNameplateText(), mFriendsInfo.getNameplateID());
                } else {
                    familyNameplateView.setVisibility(View.GONE);
                }
            } else {
                // A null entity resets the image to the placeholder, empties the name and sets the
                // row background to white.
                ImageLoader.ins().displayImage(null, user_head, options);
                user_name.setText("");
                mConvertView.setBackgroundColor(ContextCompat.getColor(mConvertView.getContext(), R.color.white));
            }
        }
    }
}
