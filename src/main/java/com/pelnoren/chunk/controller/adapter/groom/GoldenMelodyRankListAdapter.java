/*
 * Fills a ListView with the final score ranking of a game round, one row per player, followed by a
 * blank placeholder row. Rows reuse convertView together with a holder stored in its tag. Binding
 * shows the avatar, nickname, medal wall, champion and MVP badges, the counts and a level icon,
 * and styles the current user's name and the top three rows differently. Tapping an avatar opens a
 * user panel, and tapping the follow icon follows the player without a prompt. Either action marks
 * the entry as followed and redraws the list.
 */
package com.pelnoren.chunk.controller.adapter.groom;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRankListActivity;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalScoreUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.party.R;

import java.util.List;

public class GoldenMelodyRankListAdapter extends BaseAdapter {

    private final FragmentActivity context;
    private final List<GoldenMelodyFinalScoreUserEntity> list;
    private final DisplayImageOptions mAvatarOptions;

    /**
     * The caller's list is modified: a null is appended when it is non-empty, so 5 players produce
     * 6 rows, the last being the empty placeholder. An empty list gets no placeholder and shows no
     * rows.
     */
    public GoldenMelodyRankListAdapter(FragmentActivity context, List<GoldenMelodyFinalScoreUserEntity> list) {
        this.context = context;
        this.list = list;
        if (!CollectionUtils.isEmpty(list)){
            this.list.add(null);
        }
        // Avatars are drawn as circles with a default drawable; repeat loads of the same URI are
        // not redisplayed.
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.img_default_super).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public GoldenMelodyFinalScoreUserEntity getItem(int position) {
        return list.get(position);
    }

    /**
     * The null placeholder row has id -1; other rows use the player's user id.
     */
    @Override
    public long getItemId(int position) {
        GoldenMelodyFinalScoreUserEntity entity = getItem(position);
        return entity == null ? -1 : entity.getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoldenMelodyRankListHolder rankListHolder;
        View view;
        // A new row view stores its holder in its tag; recycled views get the holder back from
        // that tag, so this adapter's views must never carry any other tag.
        if (convertView == null) {
            view  = LayoutInflater.from(context).inflate(R.layout.item_golden_melody_rank_list, parent, false);
            rankListHolder = new GoldenMelodyRankListHolder(view);
            view.setTag(rankListHolder);
        }else {
            view = convertView;
            rankListHolder = (GoldenMelodyRankListHolder)convertView.getTag();
        }
        rankListHolder.bindData(getItem(position), position);
        return view;
    }
    /**
     * Non-static so it can use the adapter's context, avatar options and getItem.
     */
    private class GoldenMelodyRankListHolder{
        private View item_rl_rank_list_empty;
        private RelativeLayout item_rl_rank_list_root;
        private CircleImageView item_iv_rank_list_avatar;
        private BaseTextView item_etv_rank_list_nickname;
        private ImageView item_iv_rank_list_follow;
        private ImageView item_iv_rank_list_champion;
        private ImageView item_iv_rank_list_mvp;
        private MedalWallView item_iv_rank_list_wall;
        private BaseTextView item_btv_rank_list_suc_count;
        private BaseTextView item_btv_rank_list_highest_score_count;
        private ImageView item_iv_rank_list_level;

        /**
         * A null view leaves every field null, and the holder cannot then bind.
         */
        private GoldenMelodyRankListHolder(View view){
            if (null != view){
                item_rl_rank_list_empty = view.findViewById(R.id.item_rl_rank_list_empty);
                item_rl_rank_list_root = view.findViewById(R.id.item_rl_rank_list_root);
                item_iv_rank_list_avatar = view.findViewById(R.id.item_iv_rank_list_avatar);
                item_etv_rank_list_nickname = view.findViewById(R.id.item_etv_rank_list_nickname);
                item_iv_rank_list_follow = view.findViewById(R.id.item_iv_rank_list_follow);
                item_iv_rank_list_champion = view.findViewById(R.id.item_iv_rank_list_champion);
                item_iv_rank_list_mvp = view.findViewById(R.id.item_iv_rank_list_mvp);
                item_iv_rank_list_wall = view.findViewById(R.id.item_iv_rank_list_wall);
                item_btv_rank_list_suc_count = view.findViewById(R.id.item_btv_rank_list_suc_count);
                item_btv_rank_list_highest_score_count = view.findViewById(R.id.item_btv_rank_list_highest_score_count);
                item_iv_rank_list_level = view.findViewById(R.id.item_iv_rank_list_level);
            }
        }
        public void bindData(final GoldenMelodyFinalScoreUserEntity entity, int position){
            if (null != entity){
                // The wall starts hidden and is shown only when the entity has a medal wall;
                // setLevel(null) clears any wall left from a recycled row.
                item_iv_rank_list_wall.setVisibility(View.GONE);
                SimpleMedalWallEntity medalWallEntity = entity.getMedalWall();
                if (medalWallEntity != null){
                    item_iv_rank_list_wall.setLevel(medalWallEntity);
                    item_iv_rank_list_wall.setVisibility(View.VISIBLE);
                }else {
                    item_iv_rank_list_wall.setLevel(null);
                }
                item_rl_rank_list_empty.setVisibility(View.GONE);
                item_rl_rank_list_root.setVisibility(View.VISIBLE);
                // Positions 0, 1 and 2 get the layered background; resource 0 removes the
                // background from recycled rows further down.
                item_rl_rank_list_root.setBackgroundResource(position<3 ? R.drawable.layer_252329_black20_bottom7 : 0);
                ImageLoader.ins().displayImage(entity.getPortrait(),item_iv_rank_list_avatar, mAvatarOptions);
                // Rows belonging to the logged-in user get an orange nickname; every other row
                // uses 70% white.
                if (entity.getUserId() == BaseUserConfig.ins().getUserIdInt()){
                    item_etv_rank_list_nickname.setTextColor(0xFFFFA349);
                }else {
                    item_etv_rank_list_nickname.setTextColor(ContextCompat.getColor(context, R.color.yc_white_70));
                }
                // The position is stored as a tag so the click listener can look the entity up
                // with getItem.
                item_iv_rank_list_avatar.setTag(position);
                item_iv_rank_list_avatar.setOnClickListener(clickListener);
                item_etv_rank_list_nickname.setText(entity.getNickname());
                // The selected flag is used as the followed state here: the follow icon is hidden
                // for players already followed and for the current user.
                if (entity.isSelected() || entity.getUserId() == BaseUserConfig.ins().getUserIdInt())
                {
                    item_iv_rank_list_follow.setVisibility(View.GONE);
                }else {
                    item_iv_rank_list_follow.setVisibility(View.VISIBLE);
                    item_iv_rank_list_follow.setTag(position);
                    item_iv_rank_list_follow.setOnClickListener(clickListener);
                }
                // Champions show the badge and use the tiny font at 80% white for the success
                // count; others use the smallest font at 70% white.
                if (entity.isChampion()){
                    item_iv_rank_list_champion.setVisibility(View.VISIBLE);
                    item_btv_rank_list_suc_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_tiny));
                    item_btv_rank_list_suc_count.setTextColor(ContextCompat.getColor(context, R.color.yc_white_80));
                }else {
                    item_iv_rank_list_champion.setVisibility(View.GONE);
                    item_btv_rank_list_suc_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_smallest));
                    item_btv_rank_list_suc_count.setTextColor(ContextCompat.getColor(context, R.color.yc_white_70));
                }
                // MVP only changes the badge and the font size of the highest score; the color is
                // 70% white in both branches.
                if (entity.isMvp()){
                    item_iv_rank_list_mvp.setVisibility(View.VISIBLE);
                    item_btv_rank_list_highest_score_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_tiny));
                    item_btv_rank_list_highest_score_count.setTextColor(ContextCompat.getColor(context, R.color.yc_white_70));
                }else {
                    item_iv_rank_list_mvp.setVisibility(View.GONE);
                    item_btv_rank_list_highest_score_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_smallest));
                    item_btv_rank_list_highest_score_count.setTextColor(ContextCompat.getColor(context, R.color.yc_white_70));
                }
                item_btv_rank_list_suc_count.setText(String.valueOf(entity.getSuccessTimes()));
                item_btv_rank_list_highest_score_count.setText(String.valueOf(entity.getHighestScore()));

                // The level icon comes from the activity's score-level enum, which is looked up
                // from the entity.
                item_iv_rank_list_level.setImageResource(GoldenMelodyRankListActivity.GoldenMelodyScoreLevelEnum.getGoldenMelodyScoreLevelEnum(context, entity).resource);
            }else {
                item_iv_rank_list_wall.setVisibility(View.GONE);
                item_rl_rank_list_empty.setVisibility(View.VISIBLE);
                item_rl_rank_list_root.setVisibility(View.GONE);
            }
        }
        /**
         * One listener per holder, chosen by the clicked view's id.
         */
        private final OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                switch (v.getId()){
                    case R.id.item_iv_rank_list_avatar:
                        final int pos = (int) v.getTag();
                        final GoldenMelodyFinalScoreUserEntity entity = getItem(pos);
                        // Guards against the placeholder row, whose item is null.
                        if (null == entity)
                        {
                            return;
                        }
                        UserPanelDialog.show(context, "grab_rank", entity.getUserId(), entity, false, FollowConfig.FollowSource.GRAB_OTHER_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter(){
                            @Override
                            public void onFollowStatusChanged(PanelUserEntity entities, int newStatus) {
                                // A status above zero counts as followed; redrawing the whole list
                                // shows or hides this row's follow icon.
                                entity.setSelected(newStatus > 0);
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    case R.id.item_iv_rank_list_follow:
                        final int pos1 = (int) v.getTag();
                        final GoldenMelodyFinalScoreUserEntity entity1 = getItem(pos1);

                        if (null == entity1)
                        {
                            return;
                        }
                        // Follows without a prompt, passing null for the last argument; the entry
                        // is marked followed right away, and the redraw hides its follow icon.
                        FriendsData friendsData = new FriendsData(context);
                        friendsData.addAttentionSilence(entity1, FollowConfig.FollowSource.GRAB_RECORD_FOLLOW.getSource(), null);
                        entity1.setSelected(true);
                        notifyDataSetChanged();
                        break;
                }
            }
        };
    }
}
