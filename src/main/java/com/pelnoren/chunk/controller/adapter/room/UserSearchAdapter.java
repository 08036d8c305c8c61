/*
 * Lists user search results and adds one 30dp blank footer row after them whenever the list is
 * non-empty. getItemCount, getItem and getItemViewType all treat the last position as that footer,
 * so user rows keep the same indices as the backing list. Each user row shows the avatar, the
 * nickname with an online dot, the level, the ID text and a relation button whose look depends on
 * the entity's relation value. Taps on the avatar or the relation button carry the bound entity
 * through the view tag to one shared handler, which forwards them to the SearchUserClickListener.
 * refreshRelationShip edits one entity in place and redraws only its row.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.model.room.SearchUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.BaseViewHolder> {

    private final LayoutInflater mInflater;
    private List<SearchUserEntity> mList;
    /**
     * View type for user rows; mViewTypeFoot marks the single trailing spacer row.
     */
    private final int mViewTypeNormal = 0;
    private final int mViewTypeFoot = 1;

    private final DisplayImageOptions mOptions;
    private SearchUserClickListener mListener;

    public UserSearchAdapter(LayoutInflater inflater, SearchUserClickListener listener) {
        mInflater = inflater;
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
        mListener = listener;
    }

    public void setListener(SearchUserClickListener listener) {
        mListener = listener;
    }

    /**
     * Reports the old rows as removed, footer included, while the count still reflects them, then
     * empties the list and refills it. For example, 5 old users report 6 removed, and 3 new users
     * then report 4 inserted from position 0. When no list is held yet, the given list itself
     * becomes the backing list, so later clears act on that same list object.
     */
    public void setData(List<SearchUserEntity> list) {
        if (mList != null && mList.size() > 0) {
            notifyItemRangeRemoved(0, getItemCount());
            mList.clear();
        }
        // A null or empty list leaves the adapter with no rows, no footer and no insert notice.
        if (list != null && list.size() > 0) {
            if (mList == null) {
                mList = list;
            } else {
                mList.addAll(list);
            }
            notifyItemRangeInserted(0, getItemCount());
        }
    }

    /**
     * The count, footer included, is read before clearing because afterwards it would be 0; with
     * no list yet this reports a removal of 0 rows.
     */
    public void clearData() {
        int itemCount = getItemCount();
        if (mList != null) {
            mList.clear();
        }
        notifyItemRangeRemoved(0, itemCount);
    }

    @Override
    public int getItemCount() {
        // A footer is added only for a non-empty list: 4 users give 5 rows, and 0 users give 0
        // rows, so an empty result shows nothing at all.
        int size = mList == null ? 0 : mList.size();
        return size > 0 ? size + 1 : size;
    }

    public SearchUserEntity getItem(int position) {
        // The footer position and anything past it give null; for an empty list the count is 0, so
        // every position returns here before mList is touched.
        if (position >= getItemCount() - 1) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and that footer exists only when the list is
        // non-empty.
        if (position == getItemCount() - 1) {
            return mViewTypeFoot;
        }
        return mViewTypeNormal;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        BaseViewHolder viewHolder;
        if (viewType == mViewTypeNormal) {
            View view = mInflater.inflate(R.layout.item_user_search, parent, false);
            viewHolder = new InnerHolder(view, baseClickListener);
        } else {
            // The footer is an empty Space with zero width and a height of 30dp, converted to
            // pixels for the parent's display.
            Space space = new Space(parent.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(0, DipPxConversion.dip2px(parent.getContext(), 30));
            space.setLayoutParams(lp);
            viewHolder = new FootViewHolder(space);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // getItem returns null for the footer row, so nothing is bound to it.
        SearchUserEntity item = getItem(position);
        if (item == null) {
            return;
        }
        if (holder instanceof InnerHolder) {
            ((InnerHolder) holder).setData(position, item);
        }
    }


    /**
     * Non-static so it can reach mOptions and the adapter's shared baseClickListener.
     */
    private class InnerHolder extends BaseViewHolder {

        CircleImageView searchUserItem_civ_avatar;
        BaseTextView relationStatusTv;
        UserLevelView searchUserItem_btv_level;
        BaseTextView searchUserItem_btv_nickname;
        BaseTextView searchUserItem_btv_id;/* 用户ID */

        public InnerHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            bindView(itemView, clickListener);
        }

        private void bindView(View itemView, View.OnClickListener clickListener) {

            searchUserItem_civ_avatar = itemView.findViewById(R.id.searchUserItem_civ_avatar);
            relationStatusTv = itemView.findViewById(R.id.relationStatusTv);
            searchUserItem_btv_level = itemView.findViewById(R.id.searchUserItem_btv_level);
            searchUserItem_btv_nickname = itemView.findViewById(R.id.searchUserItem_btv_nickname);
            searchUserItem_btv_id = itemView.findViewById(R.id.searchUserItem_btv_id);

            // Both clickable views share one handler, which tells them apart by view id.
            relationStatusTv.setOnClickListener(clickListener);
            searchUserItem_civ_avatar.setOnClickListener(clickListener);
        }

        void setData(int position, final SearchUserEntity entity) {

            // The entity is stored as the tag on both clickable views so the shared handler gets
            // the row's current user; binding a recycled row replaces the tag.
            relationStatusTv.setTag(entity);
            searchUserItem_civ_avatar.setTag(entity);
            final Resources resources = relationStatusTv.getContext().getResources();
            searchUserItem_btv_nickname.setText(entity.getNickname());
            ImageLoader.ins().displayImage(entity.getPortrait(), searchUserItem_civ_avatar, mOptions);

            searchUserItem_btv_level.setUserLevel(entity.getLevel());
            searchUserItem_btv_id.setText(resources.getString(R.string.user_id, entity.getUserIdString()));
            // Shows a green dot to the right of the nickname for online users and a grey dot
            // otherwise.
            searchUserItem_btv_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(searchUserItem_btv_nickname.getContext(), entity.isOnline() ? R.drawable.circle_point_green : R.drawable.circle_point_grey), null);

            showRelation(resources, entity);
        }

        private void showRelation(Resources resources, SearchUserEntity entity) {
            // Every branch sets background, text color and text, so a recycled row never keeps
            // styling from the user it showed before. Value 3 gives an outlined button with the
            // chat_start_chat text and 1 an outlined button with already_attention_hello. 2 or any
            // other value gives a solid button with white attention text.
            int relationShip = entity.getRelationShip();
            if (3 == relationShip) {
                relationStatusTv.setBackgroundResource(R.drawable.shape_stroke_main_v2_1dp_radius_12);
                relationStatusTv.setTextColor(ContextCompat.getColor(relationStatusTv.getContext(), R.color.design_main_v2));
                relationStatusTv.setText(resources.getString(R.string.chat_start_chat));
            } else if (2 == relationShip) {
                relationStatusTv.setBackgroundResource(R.drawable.shape_solid_main_v2_radius_12);
                relationStatusTv.setText(resources.getString(R.string.attention));
                relationStatusTv.setTextColor(ContextCompat.getColor(relationStatusTv.getContext(), R.color.white));
            } else if (1 == relationShip) {
                relationStatusTv.setBackgroundResource(R.drawable.shape_stroke_main_v2_1dp_radius_12);
                relationStatusTv.setTextColor(ContextCompat.getColor(relationStatusTv.getContext(), R.color.design_main_v2));
                relationStatusTv.setText(resources.getString(R.string.already_attention_hello));
            } else {
                relationStatusTv.setBackgroundResource(R.drawable.shape_solid_main_v2_radius_12);
                relationStatusTv.setTextColor(ContextCompat.getColor(relationStatusTv.getContext(), R.color.white));
                relationStatusTv.setText(resources.getString(R.string.attention));
            }
        }
    }

    private static class FootViewHolder extends BaseViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }

    }

    protected abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Acts only on views whose tag is a SearchUserEntity, then routes by id: the avatar goes to
     * onUserAvatarClicked and the relation button to onAttentionClicked.
     */
    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof SearchUserEntity) {
                SearchUserEntity entity = (SearchUserEntity) tag;
                int id = view.getId();
                if (id == R.id.searchUserItem_civ_avatar) {
                    onUserAvatarClicked(entity);
                } else if (id == R.id.relationStatusTv) {
                    onAttentionClicked(entity);
                }
            }
        }
    };

    /**
     * Both forwarding methods drop the event while no listener is set, since the constructor or
     * setListener may leave it null.
     */
    private void onUserAvatarClicked(SearchUserEntity entity) {
        if (mListener != null) {
            mListener.onUserAvatarClicked(entity);
        }
    }

    private void onAttentionClicked(SearchUserEntity entity) {
        if (mListener != null) {
            mListener.onAttentionClicked(entity);
        }
    }

    /**
     * Receives row taps together with the entity bound to that row.
     */
    public interface SearchUserClickListener {
        /***
         * 用户头像点击回调
         * @param entity 用户信息对象
         */
        void onUserAvatarClicked(SearchUserEntity entity);

        /***
         * 关注按钮点击回调
         * @param entity 用户信息对象
         */
        void onAttentionClicked(SearchUserEntity entity);
    }

    /**
     * Updates the first entity with a matching user ID in place and redraws only that row; the
     * list index equals the adapter position because the footer comes last. Later entries with the
     * same ID are left unchanged, and an out-of-range index inside the loop is ignored.
     */
    public void refreshRelationShip(int userId, int relationShip) {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                try {
                    SearchUserEntity entity = mList.get(i);
                    if (entity != null && entity.getUserId() == userId) {
                        entity.setRelationShip(relationShip);
                        notifyItemChanged(i);
                        break;
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
    }

    /**
     * Uses the adapter position as the item ID.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
