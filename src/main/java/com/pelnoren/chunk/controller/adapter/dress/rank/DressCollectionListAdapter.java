/*
 * Binds a dress-collection ranking list in which each row shows avatar, nickname, level, rank
 * number and collection count, with rank numbers starting at 4. When data is non-empty, setNewData
 * appends one placeholder entity, and getItemViewType treats the last position as a plain spacer
 * footer whose height isNeedFooter controls. Tapping an avatar opens the user panel dialog for the
 * user attached to that view.
 */
package com.pelnoren.chunk.controller.adapter.dress.rank;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.user.dress.DressCollectionListUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DressCollectionListAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private final int TYPE_NORMAL = 0;
    private final int TYPE_FOOTER = 1;
    private final Activity mActivity;
    private final DisplayImageOptions mItemDisplayImageOptions;
    /**
     * mType picks the border colour of the collection count in every row; 0 to 6 map to set
     * colours and any other value gives white.
     */
    private final int mType;
    private List<DressCollectionListUserEntity> listUserEntities;
    /**
     * Current footer height in pixels, 76dp by default; it is read both when the footer is created
     * and each time it is bound.
     */
    private int height = DipPxConversion.dip2px(76);

    public DressCollectionListAdapter(Activity activity, int type) {

        mActivity = activity;
        mType = type;
        mItemDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).displayer(new CircleBitmapDisplayer()).build();

    }

    public void setNewData(List<DressCollectionListUserEntity> listUserEntities) {

        // The count is taken before clearing, so notify gets the old size, including the previous
        // footer.
        int count = getItemCount();

        if (this.listUserEntities != null && !this.listUserEntities.isEmpty()) {
            this.listUserEntities.clear();
        }
        // Empty or null input leaves the list empty with no footer. Otherwise a placeholder built
        // from an empty JSONObject is appended; for example, 3 users give 4 items, positions 0 to
        // 2 are rows and position 3 is the footer.
        if (!CollectionUtils.isEmpty(listUserEntities)) {
            if (this.listUserEntities == null) {
                this.listUserEntities = new ArrayList<>();
            }
            this.listUserEntities.addAll(listUserEntities);
            DressCollectionListUserEntity footView = new DressCollectionListUserEntity(new JSONObject());
            List<DressCollectionListUserEntity> footer = new ArrayList<>();
            footer.add(footView);
            this.listUserEntities.addAll(footer);
        }
        notify(count);
    }

    /**
     * Passing true makes the footer zero height; passing false gives it a 76dp spacer. The height
     * is applied whenever a footer holder is bound.
     */
    public void isNeedFooter(boolean isNeedFooter) {

        // The new height reaches the footer through onBindViewHolder after the notify call.
        height = (isNeedFooter) ? 0 : DipPxConversion.dip2px(76);
        notify(getItemCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_NORMAL) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dress_collection_list, parent, false);
            return new NormalHolder(inflate, mOnBaseClickListener);
        } else {
            // The footer is a bare View, with no layout inflated and no data bound.
            View footerView = new View(parent.getContext());
            // The width is MATCH_PARENT and the height is the current height value.
            footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new FooterView(footerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalHolder) {
            NormalHolder normalHolder = (NormalHolder) holder;
            DressCollectionListUserEntity userEntity = listUserEntities.get(position);
            normalHolder.bindView(userEntity, mItemDisplayImageOptions, mType);
        } else if (holder instanceof FooterView) {
            // The stored height is reapplied on each bind, so a recycled footer picks up changes
            // made by isNeedFooter after it was created.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = height;
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {

        return listUserEntities == null ? 0 : listUserEntities.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The last position is always the footer, which matches the single placeholder that
        // setNewData appends after the real entries.
        if (position == listUserEntities.size() - 1) return TYPE_FOOTER;
        else return TYPE_NORMAL;
    }

    //点击事件
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {

            int id = v.getId();
            // Only the avatar gets this listener, and its tag is the row's user entity set in
            // bindView.
            if (id == R.id.item_icon) {
                Object tag = v.getTag();
                if (tag instanceof BaseUserEntity) {
                    // The activity passed to the constructor must be a FragmentActivity, or this
                    // cast throws.
                    BaseUserEntity entity = (BaseUserEntity) tag;
                    //弹出个人信息面板
                    UserPanelDialog.show((FragmentActivity) mActivity, "dress_collect_rank", entity.getUserId(), entity, false, FollowConfig.FollowSource.MOOD_FOLLOW, null);
                }
            }

        }
    };


    static class NormalHolder extends RecyclerView.ViewHolder {

        private final StrokeTextView dressCollectionNumb;
        private final CircleImageView icon;
        private final NicknameView userName;
        private final UserLevelView userLevel;
        private final BaseTextView rankNumb;

        private final OnBaseClickListener mOnBaseClickListener;

        private NormalHolder(@NonNull View itemView, OnBaseClickListener onBaseClickListener) {

            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            rankNumb = itemView.findViewById(R.id.item_dress_collection_list_ranking);
            userLevel = itemView.findViewById(R.id.item_dress_collection_list_level);
            userName = itemView.findViewById(R.id.item_name);
            dressCollectionNumb = itemView.findViewById(R.id.item_dress_collection_list_number);

            mOnBaseClickListener = onBaseClickListener;

        }

        //绑定view
        public void bindView(DressCollectionListUserEntity userEntity, DisplayImageOptions itemDisplayImageOptions, int type) {
            //从第4名开始
            int start = 4;

            //头像
            ImageLoader.ins().displayImage(userEntity.getPortrait(), icon, itemDisplayImageOptions);
            // The entity is stored as the avatar's tag so the shared listener can find which user
            // was tapped.
            icon.setTag(userEntity);
            icon.setOnClickListener(mOnBaseClickListener);

            //用户昵称
            userName.setNickname(userEntity);
            //用户等级
            userLevel.setUserLevel(userEntity.getLevel());
            //排名序号
            rankNumb.setText(String.valueOf(getLayoutPosition() + start));
            //衣装收集数
            dressCollectionNumb.setText(String.valueOf(userEntity.getDecorationNum()));
            dressCollectionNumb.setTypeface(Typeface.createFromAsset(dressCollectionNumb.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));

            //按类型设置边框颜色
            int colorRes;
            // The same colour applies to every row because it comes from the adapter's type, not
            // from the user.
            switch (type) {
                case 0:
                    colorRes = R.color.color_ff7200;
                    break;
                case 1:
                    colorRes = R.color.color_2c98ff;
                    break;
                case 2:
                    colorRes = R.color.color_5c24ff;
                    break;
                case 3:
                    colorRes = R.color.color_df3123;
                    break;
                case 4:
                    colorRes = R.color.color_df00e1;
                    break;
                case 5:
                    colorRes = R.color.color_00c397;
                    break;
                case 6:
                    colorRes = R.color.color_db6d00;
                    break;
                default:
                    colorRes = R.color.white;
                    break;
            }
            dressCollectionNumb.setBorderColor(ContextCompat.getColor(dressCollectionNumb.getContext(), colorRes));
            // The text is always white; only the border colour varies by type.
            dressCollectionNumb.setTextColor(ContextCompat.getColor(dressCollectionNumb.getContext(), R.color.white));

        }
    }

    /**
     * Holder for the spacer footer; it has no views of its own to bind.
     */
    static class FooterView extends RecyclerView.ViewHolder {

        FooterView(@NonNull View itemView) {

            super(itemView);
        }
    }
}
