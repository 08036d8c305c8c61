/*
 * Feeds a RecyclerView with a ranked mood list mixed with banner rows, choosing one of four row
 * layouts per item. Callers hand a List<Object> and a rank type to setData, which refills the
 * adapter's own list. getItemViewType maps each MoodRankListEntity to the layout named by its
 * virtual position type and maps every other object to the banner layout. onCreateViewHolder
 * builds the matching holder with shared image options and one shared click listener, and
 * onBindViewHolder passes each item plus the current rank type to the holder's bindData. Taps on a
 * mood row or a banner image reach the IMoodRankListener registered through setMoodRankListener,
 * if one is set.
 */
package com.pelnoren.chunk.controller.adapter.mood.rank;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.banner.BannerViewV2;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerChildEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankListEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 榜单列表适配器
 */
public class MoodRankAdapter extends LoadMoreAdapter<MoodRankAdapter.BaseHolder> {

    /**
     * View type for banner rows. getItemViewType returns it for any item that is not a
     * MoodRankListEntity, including the null that getItem yields out of range. It is kept apart
     * from the public values 0 to 2, which a MoodRankListEntity reports through
     * getVirtualPositionType.
     */
    private final int ITEM_TYPE_BANNER = 3;

    /**
     * Values matched against getVirtualPositionType() in onCreateViewHolder, each picking one
     * layout and holder. A virtual position type outside 0, 1 and 2 falls through to the banner
     * layout there.
     */
    public static final int ITEM_TYPE_RANK_ONE = 0;
    public static final int ITEM_TYPE_RANK_TWO = 1;
    public static final int ITEM_TYPE_RANK_THREE = 2;

    /**
     * Rank type of the current data, passed to every bindData call. Holders compare it with the
     * chorus tab's rankType to choose between the chorus pair and the single-user level and
     * nickname views. It stays null until the two-argument setData sets it.
     */
    private String mRankType;
    /**
     * Backing list for all rows, mixing MoodRankListEntity and banner objects. setData clears and
     * refills it, so the adapter holds the caller's elements but not the caller's list itself.
     */
    private final List<Object> mRankList = new ArrayList<>();
    private final FragmentActivity activity;
    protected final LayoutInflater mLayoutInflater;
    /**
     * Cover image options per rank layout, built once in the constructor and shared by every
     * holder of that type.
     */
    protected final DisplayImageOptions mOptionsTypeOne;
    protected final DisplayImageOptions mOptionsTypeTwo;
    protected final DisplayImageOptions mOptionsTypeThree;
    protected final DisplayImageOptions mOptionsUserAvatar;
    private final DisplayImageOptions mBannerOptions;
    private final Typeface mTypeface;

    /**
     * Builds all image options and the typeface up front, so holders created later only share
     * them. The activity serves as the inflater's context, the asset source and the context for
     * banner adapters.
     */
    public MoodRankAdapter(FragmentActivity activity) {
        this.activity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
        // Corner radii are given in dp and converted to pixels by dip2px: 15 for the first layout,
        // 10 for the second and the banner, and 5 for the third. Avatars get no rounded displayer.
        mOptionsTypeOne = LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(15)))
                .setDuplicateLoadUriToDisplay(false)
                .build();
        mOptionsTypeTwo = LoadImageUtils.getBuilder(R.drawable.mood_pic_default_02)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10)))
                .setDuplicateLoadUriToDisplay(false)
                .build();
        mOptionsTypeThree = LoadImageUtils.getBuilder(R.drawable.mood_pic_default_01)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
                .setDuplicateLoadUriToDisplay(false)
                .build();
        mOptionsUserAvatar = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .build();
        mBannerOptions = LoadImageUtils.getBuilder(R.drawable.me_placeholder)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10)))
                .setDuplicateLoadUriToDisplay(false)
                .build();
        // Loaded once per adapter and applied only to the rank number in the third layout.
        // createFromAsset throws at construction if the asset cannot be read, so the font file
        // must ship in the assets folder.
        mTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Kelson Sans Bold.ttf");
    }

    /**
     * Replaces the rows but keeps the current rank type, so rows bind in the same chorus or
     * single-user mode as before.
     */
    public void setData(List<Object> rankList) {
        setData(rankList, mRankType);
    }

    /**
     * Replaces the rows and the rank type, and calls notify only if something changed. The item
     * count is captured before clearing, so notify receives the size the list had. Example: an old
     * list of 5 rows, the same type and a new list of 8 give notifyPosition 5; the list is
     * cleared, refilled to 8 and notify(5) runs. With the same type and both lists empty, no flag
     * is set and nothing is notified.
     */
    public void setData(List<Object> rankList, String rankType) {
        int notifyPosition = getItemCount();
        boolean isNotifyData = false;
        // TextUtils.equals treats two nulls as equal, so a first call with a null type does not
        // count as a change.
        if (!TextUtils.equals(rankType, mRankType)) {
            mRankType = rankType;
            isNotifyData = true;
        }
        // A non-empty old list counts as a change even when the new list is empty, so the cleared
        // rows are reported.
        if (!mRankList.isEmpty()) {
            isNotifyData = true;
            mRankList.clear();
        }
        if (!CollectionUtils.isEmpty(rankList)) {
            this.mRankList.addAll(rankList);
            isNotifyData = true;
        }
        if (isNotifyData) {
            notify(notifyPosition);
        }
    }

    /**
     * Maps the view type to a layout and a holder. Each rank holder gets the shared click
     * listener, its own cover options and the avatar options; only the third also gets the
     * typeface. Every view type other than 0, 1 and 2 inflates the banner layout, which also
     * receives the activity for its inner adapter.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder baseHolder;
        View view;
        if (viewType == ITEM_TYPE_RANK_ONE) {
            view = mLayoutInflater.inflate(R.layout.item_mood_rank_one, parent, false);
            baseHolder = new RankOneHolder(view, mOnBaseClickListener, mOptionsTypeOne, mOptionsUserAvatar);
        } else if (viewType == ITEM_TYPE_RANK_TWO) {
            view = mLayoutInflater.inflate(R.layout.item_mood_rank_two, parent, false);
            baseHolder = new RankTwoHolder(view, mOnBaseClickListener, mOptionsTypeTwo, mOptionsUserAvatar);
        } else if (viewType == ITEM_TYPE_RANK_THREE) {
            view = mLayoutInflater.inflate(R.layout.item_mood_rank_three, parent, false);
            baseHolder = new RankThreeViewHolder(view, mOnBaseClickListener, mOptionsTypeThree, mOptionsUserAvatar, mTypeface);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_mood_rank_banner_layout, parent, false);
            baseHolder = new RankBannerHolder(view,activity, mOnBaseClickListener, mBannerOptions);
        }

        return baseHolder;
    }

    /**
     * One listener shared by all holders and by each banner adapter. It reads moodRankListener at
     * click time, so a listener set after the holders were made still receives clicks. Mood rows
     * carry their entity as the plain view tag set in bindData, while banner images are read from
     * the keyed tag R.id.tag_0. Clicks whose tag is of another type, or that arrive with no
     * listener set, are dropped.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.moodRankRootView){
                if (null != moodRankListener) {
                    Object data = v.getTag();
                    if(data instanceof MoodRankListEntity) {
                        moodRankListener.onClickMood((MoodRankListEntity) data);
                    }
                }
            } else if (v.getId() == R.id.iv_banner){
                if (null != moodRankListener) {
                    Object tag = v.getTag(R.id.tag_0);
                    if(tag instanceof MoodRankBannerChildEntity) {
                        moodRankListener.onClickBanner((MoodRankBannerChildEntity) tag);
                    }
                }
            }
        }
    };

    /**
     * Passes the raw item and the adapter-wide rank type. Each holder checks the item's class
     * itself and leaves the row untouched when the class does not match.
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bindData(mRankList.get(position), mRankType);
    }

    /**
     * Counts every row, banners included.
     */
    @Override
    public int getItemCount() {
        return mRankList.size();
    }

    /**
     * The rank layout comes from the entity's virtual position type, not from its index in the
     * list, so a row's look depends on its data rather than on where it sits.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof MoodRankListEntity) {
            return ((MoodRankListEntity) object).getVirtualPositionType();
        }
        return ITEM_TYPE_BANNER;
    }

    /**
     * Bounds-checked lookup that returns null for a negative position or one at or past the size,
     * where onBindViewHolder's direct get would throw.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mRankList.get(position);
        }
        return null;
    }

    public void setMoodRankListener(IMoodRankListener moodRankListener) {
        this.moodRankListener = moodRankListener;
    }

    /**
     * Null until setMoodRankListener is called; the click listener checks for null before each
     * use.
     */
    private IMoodRankListener moodRankListener = null;

    /**
     * Callback for row taps, fired from mOnBaseClickListener with the entity stored on the tapped
     * view.
     */
    public interface IMoodRankListener {
        void onClickMood(MoodRankListEntity object);
        void onClickBanner(MoodRankBannerChildEntity object);
    }

    /**
     * Common parent that lets one adapter hold four layouts. bindData receives the untyped item
     * plus the rank type, and each subclass casts only the class it supports.
     */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bindData(Object object, String type);
    }

    /**
     * Holder for the first rank layout: the cover with the largest corner radius, up to three
     * gift-user avatars, and either the author's level and nickname or a chorus pair.
     */
    static class RankOneHolder extends BaseHolder {

        private final View moodRankRootView;
        private final AutoAdaptHeightImageView moodCover;
        private final BaseTextView tvSingTypeTag;
        private final BaseTextView tvMvTag;
        private final BaseTextView tvMoodName;
        private final CircleImageView rankOne;
        private final CircleImageView rankTwo;
        private final CircleImageView rankThree;
        private final UserLevelView userLevelView;
        private final NicknameView nickName;
        private final View chorusView;
        private final CircleImageView imgChorus;
        private final CircleImageView imgBeChored;
        private final NicknameView chorusNickName;
        private final NicknameView beChoredNickName;
        private final DisplayImageOptions options;
        private final DisplayImageOptions optionsAvatar;

        /**
         * Looks up every child once. Only the root view gets the click listener, so a tap anywhere
         * on the row reports the entity tagged on the root.
         */
        RankOneHolder(View itemView, OnBaseClickListener clickListener
                , DisplayImageOptions options, DisplayImageOptions optionsAvatar) {
            super(itemView);
            this.options = options;
            this.optionsAvatar = optionsAvatar;
            moodRankRootView = itemView.findViewById(R.id.moodRankRootView);
            moodCover = (AutoAdaptHeightImageView) itemView.findViewById(R.id.moodCover);
            tvSingTypeTag = (BaseTextView) itemView.findViewById(R.id.tvSingTypeTag);
            tvMvTag = (BaseTextView) itemView.findViewById(R.id.tvMvTag);
            tvMoodName = (BaseTextView) itemView.findViewById(R.id.tvMoodName);
            rankOne = (CircleImageView) itemView.findViewById(R.id.rankOne);
            rankTwo = (CircleImageView) itemView.findViewById(R.id.rankTwo);
            rankThree = (CircleImageView) itemView.findViewById(R.id.rankThree);

            userLevelView = itemView.findViewById(R.id.userLevelView);
            nickName = itemView.findViewById(R.id.nickName);
            moodRankRootView.setOnClickListener(clickListener);

            chorusView = itemView.findViewById(R.id.chorusView);
            imgChorus = itemView.findViewById(R.id.imgChorus);
            imgBeChored = itemView.findViewById(R.id.imgBeChored);
            chorusNickName = itemView.findViewById(R.id.chorusNickName);
            beChoredNickName = itemView.findViewById(R.id.beChoredNickName);

        }

        /**
         * Fills the row from a MoodRankListEntity. The root tag is set first, so a recycled row
         * reports its current entity when tapped. The tag label shows the play text when type is
         * 6, otherwise the chorus text when chorus status is 2, otherwise it is hidden; type 6
         * wins when both hold. Example: an MV entry with chorus status 2 gets aspect height ratio
         * 1.24, and any other entry gets 1.0.
         */
        @Override
        void bindData(Object object, String type) {
            if (object instanceof MoodRankListEntity) {
                moodRankRootView.setTag(object);
                MoodRankListEntity rankListEntity = (MoodRankListEntity) object;
                tvMoodName.setText(rankListEntity.getTitle());
                if (rankListEntity.getType() == 6){
                    tvSingTypeTag.setVisibility(View.VISIBLE);
                    tvSingTypeTag.setText(R.string.work_draft_classify_play);
                }else if (rankListEntity.getChorusStatus() == 2){
                    tvSingTypeTag.setVisibility(View.VISIBLE);
                    tvSingTypeTag.setText(R.string.mood_rank_tab_chorus_tag);
                }else {
                    tvSingTypeTag.setVisibility(View.GONE);
                }
                tvMvTag.setVisibility(rankListEntity.isMv() ? View.VISIBLE : View.GONE);
                if(rankListEntity.isMv()&& rankListEntity.getChorusStatus() == 2){
                    moodCover.setAspectHeightRatio(1.24f);
                }else {
                    moodCover.setAspectHeightRatio(1.0f);
                }
                // Requests a new layout pass so the changed aspect ratio takes effect on a
                // recycled view.
                moodCover.requestLayout();
                ImageLoader.ins().displayImage(rankListEntity.getCover(), moodCover, options);
                List<BaseUserEntity> userEntities = rankListEntity.getGiftUsers();
                // All three avatars are hidden first because holders are reused; then one avatar
                // is shown per gift user, in list order, up to three. Example: two gift users show
                // rankOne and rankTwo and leave rankThree hidden. A null or empty list shows none,
                // and users past the third are ignored.
                rankOne.setVisibility(View.GONE);
                rankTwo.setVisibility(View.GONE);
                rankThree.setVisibility(View.GONE);
                if (null != userEntities ) {
                    int size = userEntities.size();
                    if (size > 0) {
                        BaseUserEntity itemValue = userEntities.get(0);
                        rankOne.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(itemValue.getPortrait(), rankOne, optionsAvatar);
                    }
                    if (size > 1) {
                        BaseUserEntity itemValue = userEntities.get(1);
                        rankTwo.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(itemValue.getPortrait(), rankTwo, optionsAvatar);
                    }
                    if (size > 2) {
                        BaseUserEntity itemValue =  userEntities.get(2);
                        rankThree.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(itemValue.getPortrait(), rankThree, optionsAvatar);
                    }
                }
                BaseUserEntity userEntity = rankListEntity.getUser();
                // On the chorus tab, the level and nickname views are hidden and the chorus pair
                // shows the entity's user and its chorus user. On any other tab, the pair is
                // hidden and the user's level and nickname are shown. A null user skips the image
                // and nickname calls for that slot.
                if (TextUtils.equals(type, MoodConfig.MoodRankTabEnum.CHORUS.rankType)){
                    BaseUserEntity chorusEntity = rankListEntity.getChorusUser();
                    chorusView.setVisibility(View.VISIBLE);
                    userLevelView.setVisibility(View.GONE);
                    nickName.setVisibility(View.GONE);
                    if (null != userEntity) {
                        ImageLoader.ins().displayImage(userEntity.getPortrait(), imgChorus, optionsAvatar);
                        chorusNickName.setNickname(userEntity);
                    }
                    if (null != chorusEntity) {
                        ImageLoader.ins().displayImage(chorusEntity.getPortrait(), imgBeChored, optionsAvatar);
                        beChoredNickName.setNickname(chorusEntity);
                    }
                }else {
                    chorusView.setVisibility(View.GONE);
                    userLevelView.setVisibility(View.VISIBLE);
                    nickName.setVisibility(View.VISIBLE);
                    if (null != userEntity) {
                        userLevelView.setUserLevel(userEntity.getLevel());
                        nickName.setNickname(userEntity);
                    }
                }
            }
        }
    }

    /**
     * Holder for the second rank layout. It works like the first but adds a rank badge image and
     * does not change the cover's aspect ratio.
     */
    static class RankTwoHolder extends BaseHolder {

        private final View moodRankRootView;
        private final ImageView moodRankTag;
        private final AutoAdaptHeightImageView moodCover;
        private final BaseTextView tvSingTypeTag;
        private final BaseTextView tvMvTag;
        private final BaseTextView tvMoodName;
        private final CircleImageView rankOne;
        private final CircleImageView rankTwo;
        private final CircleImageView rankThree;
        private final UserLevelView userLevelView;
        private final NicknameView nickName;
        private final View chorusView;
        private final CircleImageView imgChorus;
        private final CircleImageView imgBeChored;
        private final NicknameView chorusNickName;
        private final NicknameView beChoredNickName;
        private final DisplayImageOptions options;
        private final DisplayImageOptions optionsAvatar;

        RankTwoHolder(View itemView, OnBaseClickListener clickListener, DisplayImageOptions options, DisplayImageOptions optionsAvatar) {
            super(itemView);
            this.options = options;
            this.optionsAvatar = optionsAvatar;
            moodRankRootView = itemView.findViewById(R.id.moodRankRootView);
            moodRankTag = (ImageView) itemView.findViewById(R.id.moodRankTag);
            moodCover = (AutoAdaptHeightImageView) itemView.findViewById(R.id.moodCover);
            tvSingTypeTag = (BaseTextView) itemView.findViewById(R.id.tvSingTypeTag);
            tvMvTag = (BaseTextView) itemView.findViewById(R.id.tvMvTag);
            tvMoodName = (BaseTextView) itemView.findViewById(R.id.tvMoodName);
            rankOne = (CircleImageView) itemView.findViewById(R.id.rankOne);
            rankTwo = (CircleImageView) itemView.findViewById(R.id.rankTwo);
            rankThree = (CircleImageView) itemView.findViewById(R.id.rankThree);
            userLevelView = itemView.findViewById(R.id.userLevelView);
            nickName = itemView.findViewById(R.id.nickName);
            moodRankRootView.setOnClickListener(clickListener);

            chorusView = itemView.findViewById(R.id.chorusView);
            imgChorus = itemView.findViewById(R.id.imgChorus);
            imgBeChored = itemView.findViewById(R.id.imgBeChored);
            chorusNickName = itemView.findViewById(R.id.chorusNickName);
            beChoredNickName = itemView.findViewById(R.id.beChoredNickName);
        }

        /**
         * Binds like the first holder apart from the badge. The tag label, the avatars and the
         * chorus or single-user views follow the same rules as in RankOneHolder.
         */
        @Override
        void bindData(Object object, String type) {
            if (object instanceof MoodRankListEntity) {
                moodRankRootView.setTag(object);
                MoodRankListEntity rankListEntity = (MoodRankListEntity) object;
                tvMoodName.setText(rankListEntity.getTitle());
                if (rankListEntity.getType() == 6){
                    tvSingTypeTag.setVisibility(View.VISIBLE);
                    tvSingTypeTag.setText(R.string.work_draft_classify_play);
                }else if (rankListEntity.getChorusStatus() == 2){
                    tvSingTypeTag.setVisibility(View.VISIBLE);
                    tvSingTypeTag.setText(R.string.mood_rank_tab_chorus_tag);
                }else {
                    tvSingTypeTag.setVisibility(View.GONE);
                }
                tvMvTag.setVisibility(rankListEntity.isMv() ? View.VISIBLE : View.GONE);
                // The badge uses public_list_top2 when the virtual position is 1 and
                // public_list_top3 for any other position.
                moodRankTag.setImageResource(rankListEntity.getVirtualPosition() == 1 ? R.drawable.public_list_top2 : R.drawable.public_list_top3);
                ImageLoader.ins().displayImage(rankListEntity.getCover(), moodCover, options);
                List<BaseUserEntity> userEntities = rankListEntity.getGiftUsers();
                rankOne.setVisibility(View.GONE);
                rankTwo.setVisibility(View.GONE);
                rankThree.setVisibility(View.GONE);
                if (null != userEntities) {
                    int size = userEntities.size();
                    if (size > 0) {
                        BaseUserEntity itemValue = userEntities.get(0);
                        rankOne.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(itemValue.getPortrait(), rankOne, optionsAvatar);
                    }
                    if (size > 1) {
                        BaseUserEntity itemValue = userEntities.get(1);
                        rankTwo.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(itemValue.getPortrait(), rankTwo, optionsAvatar);
                    }
                    if (size > 2) {
                        BaseUserEntity itemValue =  userEntities.get(2);
                        rankThree.setVisibility(View.VISIBLE);
                        ImageLoader.ins().displayImage(itemValue.getPortrait(), rankThree, optionsAvatar);
                    }
                }

                BaseUserEntity userEntity = rankListEntity.getUser();
                if (TextUtils.equals(type, MoodConfig.MoodRankTabEnum.CHORUS.rankType)){
                    BaseUserEntity chorusEntity = rankListEntity.getChorusUser();
                    chorusView.setVisibility(View.VISIBLE);
                    userLevelView.setVisibility(View.GONE);
                    nickName.setVisibility(View.GONE);
                    if (null != userEntity) {
                        ImageLoader.ins().displayImage(userEntity.getPortrait(), imgChorus, optionsAvatar);
                        chorusNickName.setNickname(userEntity);
                    }
                    if (null != chorusEntity) {
                        ImageLoader.ins().displayImage(chorusEntity.getPortrait(), imgBeChored, optionsAvatar);
                        beChoredNickName.setNickname(chorusEntity);
                    }
                }else {
                    chorusView.setVisibility(View.GONE);
                    userLevelView.setVisibility(View.VISIBLE);
                    nickName.setVisibility(View.VISIBLE);
                    if (null != userEntity) {
                        userLevelView.setUserLevel(userEntity.getLevel());
                        nickName.setNickname(userEntity);
                    }
                }

            }
        }
    }

    /**
     * Holder for the third rank layout, which shows a numeric rank and no gift-user avatars.
     */
    static class RankThreeViewHolder extends BaseHolder {

        private final View moodRankRootView;
        private final BaseTextView tvRankTag;
        private final AutoAdaptHeightImageView moodCover;
        private final BaseTextView tvSingTypeTag;
        private final BaseTextView tvMvTag;
        private final BaseTextView tvMoodName;
        private final UserLevelView userLevelView;
        private final NicknameView nickName;
        private final View chorusView;
        private final CircleImageView imgChorus;
        private final CircleImageView imgBeChored;
        private final NicknameView chorusNickName;
        private final NicknameView beChoredNickName;
        private final DisplayImageOptions options;
        private final DisplayImageOptions optionsAvatar;

        /**
         * The typeface is applied here, once per holder, rather than on every bind.
         */
        RankThreeViewHolder(View itemView, OnBaseClickListener clickListener, DisplayImageOptions options, DisplayImageOptions optionsAvatar, Typeface typeface) {
            super(itemView);
            this.options = options;
            this.optionsAvatar = optionsAvatar;
            moodRankRootView = itemView.findViewById(R.id.moodRankRootView);
            tvRankTag = (BaseTextView) itemView.findViewById(R.id.tvRankTag);
            tvRankTag.setTypeface(typeface);
            moodCover = (AutoAdaptHeightImageView) itemView.findViewById(R.id.moodCover);
            tvSingTypeTag = (BaseTextView) itemView.findViewById(R.id.tvSingTypeTag);
            tvMvTag = (BaseTextView) itemView.findViewById(R.id.tvMvTag);
            tvMoodName = (BaseTextView) itemView.findViewById(R.id.tvMoodName);
            userLevelView = itemView.findViewById(R.id.userLevelView);
            nickName = itemView.findViewById(R.id.nickName);
            moodRankRootView.setOnClickListener(clickListener);

            chorusView = itemView.findViewById(R.id.chorusView);
            imgChorus = itemView.findViewById(R.id.imgChorus);
            imgBeChored = itemView.findViewById(R.id.imgBeChored);
            chorusNickName = itemView.findViewById(R.id.chorusNickName);
            beChoredNickName = itemView.findViewById(R.id.beChoredNickName);

        }

        /**
         * Fills the row like the other rank holders, with the same tag label and chorus or
         * single-user rules, but without gift users.
         */
        @Override
        void bindData(Object object, String type) {
            if (object instanceof MoodRankListEntity) {
                moodRankRootView.setTag(object);
                MoodRankListEntity rankListEntity = (MoodRankListEntity) object;
                // The rank text is the zero-based virtual position plus one: a virtual position of
                // 3 shows "4".
                tvRankTag.setText(String.valueOf(rankListEntity.getVirtualPosition() + 1));
                tvMoodName.setText(rankListEntity.getTitle());
                tvMvTag.setVisibility(rankListEntity.isMv() ? View.VISIBLE : View.GONE);
                if (rankListEntity.getType() == 6){
                    tvSingTypeTag.setVisibility(View.VISIBLE);
                    tvSingTypeTag.setText(R.string.work_draft_classify_play);
                }else if (rankListEntity.getChorusStatus() == 2){
                    tvSingTypeTag.setVisibility(View.VISIBLE);
                    tvSingTypeTag.setText(R.string.mood_rank_tab_chorus_tag);
                }else {
                    tvSingTypeTag.setVisibility(View.GONE);
                }
                ImageLoader.ins().displayImage(rankListEntity.getCover(), moodCover, options);
                BaseUserEntity userEntity = rankListEntity.getUser();
                if (TextUtils.equals(type, MoodConfig.MoodRankTabEnum.CHORUS.rankType)){
                    BaseUserEntity chorusEntity = rankListEntity.getChorusUser();
                    chorusView.setVisibility(View.VISIBLE);
                    userLevelView.setVisibility(View.GONE);
                    nickName.setVisibility(View.GONE);
                    if (null != userEntity) {
                        ImageLoader.ins().displayImage(userEntity.getPortrait(), imgChorus, optionsAvatar);
                        chorusNickName.setNickname(userEntity);
                    }
                    if (null != chorusEntity) {
                        ImageLoader.ins().displayImage(chorusEntity.getPortrait(), imgBeChored, optionsAvatar);
                        beChoredNickName.setNickname(chorusEntity);
                    }
                }else {
                    chorusView.setVisibility(View.GONE);
                    userLevelView.setVisibility(View.VISIBLE);
                    nickName.setVisibility(View.VISIBLE);
                    if (null != userEntity) {
                        userLevelView.setUserLevel(userEntity.getLevel());
                        nickName.setNickname(userEntity);
                    }
                }
            }
        }
    }

    /**
     * Holder for banner rows. It wraps a BannerViewV2 and hands it a new child adapter on each
     * bind.
     */
    static class RankBannerHolder extends BaseHolder {
        private final BannerViewV2 moodRankBannerView;
        private final DisplayImageOptions mBannerOptions;
        private final OnBaseClickListener mClickListener;
        private final FragmentActivity activity;

        /**
         * Keeps the activity, click listener and banner options so each bind can build a
         * MoodRankBannerAdapter. The listener is the shared one whose iv_banner branch reports
         * banner taps.
         */
        RankBannerHolder(View itemView, FragmentActivity activity,OnBaseClickListener clickListener, DisplayImageOptions mBannerOptions) {
            super(itemView);
            this.activity = activity;
            this.mClickListener = clickListener;
            this.mBannerOptions = mBannerOptions;
            moodRankBannerView = (BannerViewV2)itemView.findViewById(R.id.moodRankBannerView);
        }

        /**
         * Binds only MoodRankBannerEntity items; anything else leaves the banner as it was. Each
         * bind builds and sets a new adapter holding the entity's child list.
         */
        @Override
        void bindData(Object object, String type) {
            if (object instanceof MoodRankBannerEntity) {
                MoodRankBannerAdapter bannerAdapter = new MoodRankBannerAdapter(activity, mClickListener,mBannerOptions);
                bannerAdapter.setData(((MoodRankBannerEntity)object).getBannerChildEntityList());
                moodRankBannerView.setAdapter(bannerAdapter);
                // Auto-scroll starts 250 ms after binding, through postDelayed on the banner view,
                // with the arguments 3000 and 0. Each rebind posts another start.
                moodRankBannerView.postDelayed(()-> moodRankBannerView.startAutoScroll(3000, 0), 250);
            }
        }
    }
}
