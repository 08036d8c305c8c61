/*
 * Lists blocked users with avatar, nickname and a remove button, backed by the adapter's own list.
 * Tapping remove only reports the user stored in the button's tag to
 * IBlacklistAdapter.onClickRemove. The caller must then call onRemove to drop the entry and
 * refresh. setData and onRemove both pass the item count from before the change to
 * LoadMoreAdapter's notify. The last row hides its bottom divider.
 */
package com.pelnoren.chunk.controller.adapter.users.privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends LoadMoreAdapter<BlacklistAdapter.BlacklistItemViewHolder> {

    /**
     * Owned by the adapter. setData copies entries in, so later changes to the caller's list do
     * not reach it.
     */
    private final ArrayList<BaseUserEntity> data = new ArrayList<>();
    private final IBlacklistAdapter callbackListener;
    /**
     * Avatars use the default head image and are drawn as circles.
     */
    private final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) {
                return;
            }
            // Only the cancel button reacts. The user comes from the tag_0 tag that bind stores on
            // that button.
            if (v.getId() == R.id.tv_cancel) {
                Object object = v.getTag(R.id.tag_0);
                if (callbackListener != null && object instanceof BaseUserEntity) {
                    callbackListener.onClickRemove((BaseUserEntity) object);
                }
            }
        }
    };

    public BlacklistAdapter(IBlacklistAdapter callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public BlacklistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_privacy_black_list_item, parent, false);
        return new BlacklistItemViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(BlacklistItemViewHolder holder, int position) {
        // Marks only the final index as last. For example, with 3 users only position 2 hides its
        // divider.
        holder.bind(position == data.size() - 1, getItemInfo(position), options);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private BaseUserEntity getItemInfo(int position) {
        // An out-of-range position yields null, which bind turns into a row with everything
        // hidden.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setData(List<BaseUserEntity> data) {
        // The old count is captured before clearing, so notify can compare it with the new size.
        int count = getItemCount();
        this.data.clear();
        // A null or empty list leaves the adapter empty rather than failing.
        if (!CollectionUtils.isEmpty(data)) {
            this.data.addAll(data);
        }
        notify(count);
    }

    public boolean onRemove(BaseUserEntity item) {
        if (item == null) {
            return false;
        }
        int count = getItemCount();
        // ArrayList.remove matches by equals and drops only the first match. When nothing matches,
        // nothing is notified and false is returned.
        boolean remove = data.remove(item);
        if (remove) {
            notify(count);
        }
        return remove;
    }

    public interface IBlacklistAdapter {
        void onClickRemove(BaseUserEntity item);
    }

    public static class BlacklistItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivAvatar;
        private final BaseTextView tvName;
        private final BaseTextView tvDelete;
        private final View vLine;

        BlacklistItemViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (BaseTextView) itemView.findViewById(R.id.tv_nickName);
            tvDelete = (BaseTextView) itemView.findViewById(R.id.tv_cancel);
            vLine = itemView.findViewById(R.id.line_bottom);
            // Only the delete button gets the click listener; the rest of the row is not clickable
            // through it.
            tvDelete.setOnClickListener(listener);
        }

        public void bind(boolean lastItem, BaseUserEntity item, DisplayImageOptions options) {
            if (item != null) {
                ivAvatar.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(item.getPortrait(), ivAvatar, options);
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(item.getNickname());
                tvDelete.setVisibility(View.VISIBLE);
                // Stores the bound user on the button so a later click removes this user and not
                // one from an earlier bind.
                tvDelete.setTag(R.id.tag_0, item);
            } else {
                ivAvatar.setVisibility(View.GONE);
                tvName.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the divider's space on the last row, so every row has the same
            // height.
            vLine.setVisibility(lastItem ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
