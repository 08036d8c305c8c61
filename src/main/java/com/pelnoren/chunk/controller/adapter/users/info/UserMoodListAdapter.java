/*
 * Shows a user's moods in a RecyclerView as a two-column grid with year headings, backed by a flat
 * list of moods that is rebuilt into display rows after every change. setData, addData, notifyItem
 * and deleteMood edit the flat list, then sortTime regroups it into row entries and the pre-change
 * row count is handed to notify. Each item row holds up to two moods, each drawn with its cover,
 * name, counts, avatars and a flipping strip for rank entries and template badges. A tap on a
 * cover is mapped back to the mood's index in the flat list and passed to the registered listener.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.MoodUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.VerticalScrollLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankScrollAdapter;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodRankEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are BaseMoodListInfo entries in assembleMoodList; a holder's bindData reads its row by
 * adapter position, so the row list must match what the RecyclerView was last notified about.
 */
public class UserMoodListAdapter extends LoadMoreAdapter<UserMoodListAdapter.BaseHolder> {

    /**
     * Row types stored in BaseMoodListInfo.type; TYPE_EMPTY is only returned by getItemViewType
     * and is never stored in a row.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_TITLE_YEAR = 1;
    private static final int TYPE_ITEM = 2;


    /**
     * Flat list of moods in the order they were received or reinserted; indices reported to the
     * click listener refer to this list.
     */
    private final ArrayList<BaseMoodInfo> originalMoodList;
    /**
     * Display rows derived from originalMoodList by sortTime; always cleared and rebuilt rather
     * than edited in place.
     */
    private final ArrayList<BaseMoodListInfo> assembleMoodList;
    /**
     * Side length in pixels of each square cover, computed once from the screen width.
     */
    private final int itemSize;
    /**
     * Extra bottom padding given to the last row only.
     */
    private final int bottomSpacing;
    /**
     * One shared listener for both covers; the cover's tag holds its row position, and the row's
     * first or second mood is picked by which cover was tapped.
     */
    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.UserMoodListAdapter_bg_iv1: {
                    // The tag is set to the adapter position in bindData; a title row at that
                    // index fails the instanceof check and the tap is ignored.
                    int tag = (int) v.getTag();
                    BaseMoodListInfo info = assembleMoodList.get(tag);
                    if (info instanceof ItemMoodListInfo) {
                        ItemMoodListInfo itemMoodListInfo = (ItemMoodListInfo) info;
                        // getUserMoodInfoPosition yields -1 when the mood is null or its feed id
                        // is not in the flat list, and the listener still receives that -1.
                        if (userMoodHandListener != null)
                            userMoodHandListener.onItemClick(getUserMoodInfoPosition(itemMoodListInfo.moodInfo1));
                    }
                }
                break;
                case R.id.UserMoodListAdapter_bg_iv2: {
                    int tag = (int) v.getTag();
                    BaseMoodListInfo info = assembleMoodList.get(tag);
                    if (info instanceof ItemMoodListInfo) {
                        ItemMoodListInfo itemMoodListInfo = (ItemMoodListInfo) info;
                        if (userMoodHandListener != null)
                            userMoodHandListener.onItemClick(getUserMoodInfoPosition(itemMoodListInfo.moodInfo2));
                    }
                }
                break;
            }

        }
    };
    /**
     * Also the horizontal screen margin used in the itemSize formula.
     */
    private final int dp15 = DipPxConversion.dip2px(15);
    private final DisplayImageOptions imageOptions;
    private final int dp5;
    private final DisplayImageOptions mAvatarOptions;

    /**
     * Pixel sizes are converted once here, so they follow the density in effect when the adapter
     * is built.
     */
    public UserMoodListAdapter() {
        super();
        int paddingAndSpacing = DipPxConversion.dip2px(10);
        dp5 = DipPxConversion.dip2px(5);
        // Two covers side by side with a 15dp margin on each side and 10dp shared between them;
        // for example, 1080 px wide at 3x density gives (1080 - 90 - 30) / 2 = 480 px.
        itemSize = (DeviceConfig.deviceWidthPixels() - dp15 * 2 - paddingAndSpacing) / 2;
        // The same 10dp value serves as the corner radius for rounded covers.
        imageOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default)
                .displayer(new RoundedBitmapDisplayer(paddingAndSpacing))
                .build();
        originalMoodList = new ArrayList<>();
        assembleMoodList = new ArrayList<>();

        // Avatars are drawn as circles, with a default head shown until the portrait loads.
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // 70dp of bottom padding on the last row.
        bottomSpacing = DipPxConversion.dip2px(70);
    }


    /**
     * Reads the type straight from the row entry, so title and item rows can appear in any order
     * that sortTime produced.
     */
    @Override
    public int getItemViewType(int position) {
        if (CollectionUtils.isEmpty(assembleMoodList)) {
            return TYPE_EMPTY;
        }
        return assembleMoodList.get(position).type;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than the year title, including TYPE_EMPTY, gets an item holder.
        if (viewType == TYPE_TITLE_YEAR) {
            return new TitleViewHolderYear(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_mood_list_title_year, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_mood_list_item, parent, false));
    }

    /**
     * Item holders get the adapter's spacing values before bindData, which uses them for padding,
     * badge size and badge margin.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).setBottomSpacing(bottomSpacing, dp15, dp5);
        }

        holder.bindData(position);

    }

    @Override
    public int getItemCount() {
        return assembleMoodList.size();
    }


    /**
     * Common parent so onBindViewHolder can bind either row kind through one call.
     */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {

        BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives the adapter position and reads its own row from assembleMoodList.
         */
        abstract void bindData(int position);
    }


    /**
     * Walks the rows from the end and stops at the first item row, returning its second mood if
     * present, else its first; null when there are no item rows.
     */
    private BaseMoodInfo getLastMoodInfo() {
        if (assembleMoodList.isEmpty()) {
            return null;
        } else {
            for (int n = assembleMoodList.size() - 1; n >= 0; n--) {
                BaseMoodListInfo moodListInfo = assembleMoodList.get(n);
                // Title rows are skipped so a trailing year heading does not end the search.
                if (moodListInfo.type != TYPE_ITEM) {
                    continue;
                }
                // An item-typed row of another class ends the search with null rather than
                // throwing on the cast.
                if (!(moodListInfo instanceof ItemMoodListInfo)) {
                    return null;
                }
                BaseMoodInfo baseMoodInfo;
                ItemMoodListInfo moodInfo = (ItemMoodListInfo) moodListInfo;
                // In a half-filled last row the second slot is null, so the first mood is the last
                // one shown.
                if (moodInfo.moodInfo2 != null) {
                    baseMoodInfo = moodInfo.moodInfo2;
                } else {
                    baseMoodInfo = moodInfo.moodInfo1;
                }
                return baseMoodInfo;
            }
        }
        return null;
    }

    /**
     * Create time of the last mood shown in the grid, or 0 when none is shown; the value depends
     * on the row order that sortTime built, not on the flat list.
     */
    public long getLastTime() {
        BaseMoodInfo info = getLastMoodInfo();
        if (info != null) {
            return info.getCreateTime();
        }
        return 0;
    }

    /**
     * Returns the live backing list, so changes by the caller alter the adapter's data without any
     * notify.
     */
    public ArrayList<BaseMoodInfo> getUserMoodList() {
        return originalMoodList;
    }

    /**
     * The id is simply the position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan of the flat list, so the cost grows with the number of loaded moods.
     */
    private int getUserMoodInfoPosition(BaseMoodInfo moodInfo) {

        if (moodInfo == null)
            return -1;

        int size = originalMoodList.size();
        for (int i = 0; i < size; i++) {
            // Matching is by exactly equal feed id. The first such index in originalMoodList wins.
            if (TextUtils.equals(moodInfo.getFeedId(), originalMoodList.get(i).getFeedId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null until setUserMoodHandListener is called; taps are dropped while it is null.
     */
    private IUserMoodHandleListener userMoodHandListener;

    /**
     * Replaces a mood that is already listed, matched by feed id, or adds a new one, then rebuilds
     * the rows; does nothing while the flat list is empty. moodInfo must not be null, because its
     * create time is read before any check.
     */
    public void notifyItem(BaseMoodInfo moodInfo) {

        if (originalMoodList.isEmpty()) {
            return;
        }

        // Captured before the flat list changes so notify can compare old and new row counts.
        int count = getItemCount();

        // Both times are read before the removal below, so if the replaced mood was the last
        // entry, lastTime is its own old create time.
        long createTime = moodInfo.getCreateTime();
        long lastTime = originalMoodList.get(originalMoodList.size() - 1).getCreateTime();
        for (int n = 0; n < originalMoodList.size(); n++) {

            // Only the first entry with the same feed id is removed.
            if (TextUtils.equals(originalMoodList.get(n).getFeedId(), moodInfo.getFeedId())) {
                originalMoodList.remove(n);
                break;
            }
        }

        // The mood goes back in only when it is at least as new as the last listed one or is
        // pinned; for example, with lastTime 1000, a mood at 1500 is inserted, while one at 800
        // that is not pinned is only removed.
        if (createTime >= lastTime || moodInfo.isTop()) {
            originalMoodList.add(0, moodInfo);
        }

        // Load-more is switched back on after any update made here.
        setLoadMoreEnabled(true);

        // Insertion at index 0 only places the mood in the flat list; its row position is decided
        // by the grouping in sortTime.
        sortTime();
        notify(count);

    }


    /**
     * Removes the first mood with a matching feed id; with no match, the rows are still rebuilt
     * and notify is still called.
     */
    public void deleteMood(String feedId) {
        if (originalMoodList.isEmpty()) {
            return;
        }

        int count = getItemCount();
        for (int n = 0; n < originalMoodList.size(); n++) {
            if (TextUtils.equals(originalMoodList.get(n).getFeedId(), feedId)) {
                originalMoodList.remove(n);
                break;
            }
        }
        // The rows are rebuilt from scratch, so removing one mood can shift every following mood
        // by one slot between columns.
        sortTime();
        notify(count);
    }

    /**
     * Receives the clicked mood's index in the flat list, or -1 when it can't be found.
     */
    public interface IUserMoodHandleListener {
        void onItemClick(int position);
    }

    /**
     * One grid row holding a left mood and an optional right mood; sortTime always passes 0 as the
     * time.
     */
    static class ItemMoodListInfo extends BaseMoodListInfo {
        private final BaseMoodInfo moodInfo1;
        private final BaseMoodInfo moodInfo2;

        ItemMoodListInfo(int type, long createTime, BaseMoodInfo info1, BaseMoodInfo info2) {
            super(type, createTime);
            moodInfo1 = info1;
            moodInfo2 = info2;
        }
    }


    /**
     * Uses the mood's titles when non-empty; otherwise picks a name by mood type, falling back to
     * the original empty or null titles value when no case applies.
     */
    private String buildMoodName(Context context, BaseMoodInfo item) {
        String moodName = item.getTitles();

        if (!TextUtils.isEmpty(moodName)) {
            return moodName;
        } else {
            // Types 1 and 2 both use the scenario name.
            switch (item.getType()) {
                case 1:
                    moodName = item.getScenarioName();
                    break;
                case 2:
                    moodName = item.getScenarioName();
                    break;
                case 3:
                    moodName = context.getResources().getString(R.string.accapella);
                    break;
                case 4:
                case 5:

                    // For types 4 and 5 with an accompaniment, the beat id decides the name:
                    // negative gives the import label followed by the accompaniment name, 0 gives
                    // the a cappella label, positive gives the accompaniment name alone.
                    if (item.getRelatedAccompany() != null) {
                        if (item.getRelatedAccompany().getBeatId() < 0) {
                            moodName = context.getResources().getString(R.string.selected_import) + item.getRelatedAccompany().getName();
                        } else if (item.getRelatedAccompany().getBeatId() == 0) {
                            moodName = context.getResources().getString(R.string.accapella);
                        } else {
                            moodName = item.getRelatedAccompany().getName();
                        }

                    } else {
                        // Without an accompaniment, each of the two types has its own fixed label.
                        if (item.getType() == 4) {
                            moodName = context.getResources().getString(R.string.user_home_page_mood_sing);
                        } else if (item.getType() == 5) {
                            moodName = context.getResources().getString(R.string.user_home_page_mood_room_sing);
                        }
                    }


                    break;

                // Type 6 keeps the empty titles value when there is no notation.
                case 6:
                    if (item.getNotation() != null) {
                        moodName = item.getNotation().getName();
                    }
                    break;

                // Any other type returns the titles value, which is empty or null here.
                default:
                    break;
            }
            return moodName;
        }
    }


    /**
     * Base row entry; for year title rows createTime holds the year number itself, not a
     * timestamp.
     */
    static class BaseMoodListInfo {
        private final int type;
        private final long createTime;

        BaseMoodListInfo(int t, long time) {
            type = t;
            createTime = time;
        }
    }


    /**
     * Binds one two-mood row; the left and right halves repeat the same steps on separate views
     * and scroll adapters.
     */
    class ItemViewHolder extends BaseHolder {
        private final ImageView bgView1;
        private final ImageView bgView2;
        private final BaseTextView statusTv1;
        private final BaseTextView statusTv2;
        private final BaseTextView moodName1;
        private final BaseTextView moodName2;
        private final BaseTextView publishTimeTv;
        private final BaseTextView likeCountTv;
        private final BaseTextView playCountTv;
        private final BaseTextView publishTimeTv2;
        private final BaseTextView likeCountTv2;
        private final BaseTextView playCountTv2;
        private final ConstraintLayout layout1;
        private final ConstraintLayout layout2;
        private final ConstraintLayout mRootView;
        private final AppCompatImageView mvIcon;
        private final AppCompatImageView mvIcon2;
        private final AppCompatImageView mImgAvatarRight;
        private final AppCompatImageView mImgAvatarLeft;
        private final AppCompatImageView mImgAvatarRight2;
        private final AppCompatImageView mImgAvatarLeft2;
        public final VerticalScrollLayout UserMoodListAdapter_VerticalScrollLayout1;
        public final VerticalScrollLayout UserMoodListAdapter_VerticalScrollLayout2;
        private final BaseTextView mTvPinToTop;
        private final BaseTextView mTvPinToTop2;


        /**
         * Created on first bind and kept, so a recycled holder reuses the same adapter with a new
         * list.
         */
        public MoodRankScrollAdapter mMoodRankScrollAdapter1;
        public MoodRankScrollAdapter mMoodRankScrollAdapter2;

        /**
         * Copies of the adapter's sizes, filled in by setBottomSpacing before each bind.
         */
        private int dp5;
        private int dp15;
        private int bottomSpacing;

        /**
         * Views are looked up once per holder; both covers are resized here to the square
         * itemSize.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.UserMoodListAdapter_Root_View);
            //left
            layout1 = itemView.findViewById(R.id.UserMoodListAdapter_layout1);
            bgView1 = itemView.findViewById(R.id.UserMoodListAdapter_bg_iv1);
            ViewGroup.LayoutParams layoutParams = bgView1.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            bgView1.setLayoutParams(layoutParams);
            // The shared listener finds the mood through the tag set during bind.
            bgView1.setOnClickListener(baseClickListener);
            statusTv1 = itemView.findViewById(R.id.UserMoodListAdapter_status_tv1);

            //right
            layout2 = itemView.findViewById(R.id.UserMoodListAdapter_layout2);
            bgView2 = itemView.findViewById(R.id.UserMoodListAdapter_bg_iv2);
            ViewGroup.LayoutParams layoutParams2 = bgView2.getLayoutParams();
            layoutParams2.width = itemSize;
            layoutParams2.height = itemSize;
            bgView2.setLayoutParams(layoutParams2);
            bgView2.setOnClickListener(baseClickListener);
            statusTv2 = itemView.findViewById(R.id.UserMoodListAdapter_status_tv2);

            moodName1 = itemView.findViewById(R.id.UserMoodListAdapter_name1);
            moodName2 = itemView.findViewById(R.id.UserMoodListAdapter_name2);
            publishTimeTv = itemView.findViewById(R.id.publishTimeTv);

            likeCountTv = itemView.findViewById(R.id.likeCountTv);
            playCountTv = itemView.findViewById(R.id.playCountTv);

            publishTimeTv2 = itemView.findViewById(R.id.publishTimeTv2);
            likeCountTv2 = itemView.findViewById(R.id.likeCountTv2);
            playCountTv2 = itemView.findViewById(R.id.playCountTv2);

            mvIcon = itemView.findViewById(R.id.mvIcon);
            mvIcon2 = itemView.findViewById(R.id.mvIcon2);

            mImgAvatarRight = itemView.findViewById(R.id.mImgAvatarRight);
            mImgAvatarLeft = itemView.findViewById(R.id.mImgAvatarLeft);

            mImgAvatarRight2 = itemView.findViewById(R.id.mImgAvatarRight2);
            mImgAvatarLeft2 = itemView.findViewById(R.id.mImgAvatarLeft2);

            UserMoodListAdapter_VerticalScrollLayout1 = itemView.findViewById(R.id.UserMoodListAdapter_VerticalScrollLayout1);
            UserMoodListAdapter_VerticalScrollLayout2 = itemView.findViewById(R.id.UserMoodListAdapter_VerticalScrollLayout2);

            mTvPinToTop = itemView.findViewById(R.id.tvPinToTop);
            mTvPinToTop2 = itemView.findViewById(R.id.tvPinToTop2);

        }

        /**
         * Must run before bindData, which reads all three values.
         */
        public void setBottomSpacing(int height, int dp15, int dp5) {
            this.bottomSpacing = height;
            this.dp15 = dp15;
            this.dp5 = dp5;
        }

        /**
         * Does nothing while there are no rows.
         */
        @Override
        void bindData(int position) {
            if (CollectionUtils.isEmpty(assembleMoodList)) {
                return;
            }

            // Only the last row gets the 70dp bottom padding; every other row resets it to 0
            // because holders are recycled.
            int size = assembleMoodList.size() - 1;
            if (size == position) {
                mRootView.setPadding(0, 0, 0, bottomSpacing);
            } else {
                mRootView.setPadding(0, 0, 0, 0);
            }

            // The cast assumes this position holds an item row, which matches onCreateViewHolder
            // giving item holders to every non-title type.
            ItemMoodListInfo listInfo = (ItemMoodListInfo) assembleMoodList.get(position);
            // Picks the top margin: 15dp for the first row, 25dp after another item row, 10dp
            // after a year title.
            boolean isPreviousItem = false;
            if (position > 0) {
                BaseMoodListInfo moodListInfo = assembleMoodList.get(position - 1);
                if (moodListInfo != null && moodListInfo.type == TYPE_ITEM) {
                    isPreviousItem = true;
                }
            }
            // Only applied when the item view's layout params support margins.
            ViewGroup.LayoutParams paddingLayoutParams = itemView.getLayoutParams();
            if (paddingLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) paddingLayoutParams).topMargin = DipPxConversion.dip2px(position == 0 ? 15 : isPreviousItem ? 25 : 10);
            }
            // A null left mood leaves the left half INVISIBLE, so it still takes up its space.
            BaseMoodInfo info = listInfo.moodInfo1;
            if (info != null) {
                layout1.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(info.getCover(), bgView1, imageOptions);
                // The row position is stored on the cover for the click listener.
                bgView1.setTag(position);


                mTvPinToTop.setVisibility(info.isTop() ? View.VISIBLE : View.GONE);

                int status = info.getStatus();
                // Status 2 shows the friends label and 3 the private label; any other value clears
                // the text and hides the view while keeping its space.
                switch (status) {
                    case 2:
                        statusTv1.setText(R.string.mood_publish_type_friends_title);
                        statusTv1.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        statusTv1.setText(R.string.mood_publish_type_private_title);
                        statusTv1.setVisibility(View.VISIBLE);
                        break;
                    default:
                        statusTv1.setText(null);
                        statusTv1.setVisibility(View.INVISIBLE);
                }
                moodName1.setText(buildMoodName(moodName1.getContext(), info));

                publishTimeTv.setText(MoodUtils.buildPublishTime(info));
                playCountTv.setText(NumberUtil.formatNumber(playCountTv.getContext(), info.getPlayCount()));
                likeCountTv.setText(NumberUtil.formatNumber(likeCountTv.getContext(), info.getLikeCount()));

                mvIcon.setVisibility(info.isMv() ? View.VISIBLE : View.GONE);


                // Chorus status 0 shows only the left avatar's space and removes the right one; 1
                // shows both only for board moods; 2 always shows both; other values leave the
                // visibility from the previous bind.
                switch (info.getChorusStatus()) {
                    case 0:
                        mImgAvatarLeft.setVisibility(View.INVISIBLE);
                        mImgAvatarRight.setVisibility(View.GONE);
                        break;

                    case 1:
                        if (info.isBoard()) {
                            mImgAvatarLeft.setVisibility(View.VISIBLE);
                            mImgAvatarRight.setVisibility(View.VISIBLE);
                        } else {
                            mImgAvatarLeft.setVisibility(View.INVISIBLE);
                            mImgAvatarRight.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        mImgAvatarLeft.setVisibility(View.VISIBLE);
                        mImgAvatarRight.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                // Both portraits are requested whatever their visibility; the right one only when
                // there is a chorus user.
                ImageLoader.ins().displayImage(info.getUser().getPortrait(), mImgAvatarLeft, mAvatarOptions);
                if (info.getChorusUser() != null) {
                    ImageLoader.ins().displayImage(info.getChorusUser().getPortrait(), mImgAvatarRight, mAvatarOptions);
                }
                // The recycled strip is emptied and stopped before new content is added.
                UserMoodListAdapter_VerticalScrollLayout1.removeAllViews();
                UserMoodListAdapter_VerticalScrollLayout1.stopFlipping();
                // Shows two entries per flip page, as the first constructor argument.
                if (mMoodRankScrollAdapter1 == null) {
                    mMoodRankScrollAdapter1 = new MoodRankScrollAdapter(2, false);
                }
                BaseTextView textView = null;
                // Template moods get a badge: local type 4 and 2 each have their own text, colour,
                // icon and gradient; any other local type hides the badge.
                if (info.isTemplate()) {
                    textView = (BaseTextView) LayoutInflater.from(mRootView.getContext()).inflate(R.layout.item_user_mood_list_textview, null, false);
                    textView.setVisibility(View.VISIBLE);
                    Drawable drawable = null;
                    if (info.getLocalType() == 4) {
                        textView.setText(R.string.mood_detail_template_demonstration_work);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_395375));
                        drawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.library_icn_demonstration);
                        textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.shape_gradient_c5ddff_e0f9fc_radius_2));
                    } else if (info.getLocalType() == 2) {
                        textView.setText(R.string.mood_detail_template_guide_work);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_8a2a5d));
                        drawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.library_icn_guidedsinging);
                        textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.shape_gradient_e3dbff_faaca8_radius_2));
                    } else {
                        textView.setVisibility(View.GONE);
                    }

                    if (drawable != null) {
                        // setCompoundDrawables uses the drawable's own bounds, so the icon is
                        // sized here to a 10dp square.
                        drawable.setBounds(0, 0, dp5 * 2, dp5 * 2);
                        textView.setCompoundDrawables(drawable, null, null, null);
                    }
                }

                List<MoodRankEntity> newRank = CommonUtils.getNewRank(itemView.getContext(), info.getRank());

                // The strip is hidden only when there is neither a visible badge nor any rank
                // entry.
                if ((textView == null || textView.getVisibility() == View.GONE) && CollectionUtils.isEmpty(newRank)) {
                    UserMoodListAdapter_VerticalScrollLayout1.setVisibility(View.GONE);
                } else {
                    UserMoodListAdapter_VerticalScrollLayout1.setVisibility(View.VISIBLE);
                    if (!CollectionUtils.isEmpty(newRank)) {
                        mMoodRankScrollAdapter1.setList(newRank);
                        UserMoodListAdapter_VerticalScrollLayout1.setAdapter(mMoodRankScrollAdapter1);
                    }

                    if (textView != null && textView.getVisibility() == View.VISIBLE) {
                        // The badge is 15dp tall with a 5dp start margin and is inserted as the
                        // first child so it is shown first.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp15);

                        lp.setMarginStart(dp5);
                        UserMoodListAdapter_VerticalScrollLayout1.addView(textView, 0, lp);
                        UserMoodListAdapter_VerticalScrollLayout1.setDisplayedChild(0);
                    }
                    // Flipping runs only when the strip holds more than one child; a single badge
                    // or entry stays still.
                    int childCount = UserMoodListAdapter_VerticalScrollLayout1.getChildCount();
                    if (childCount > 1) {
                        UserMoodListAdapter_VerticalScrollLayout1.startFlipping();
                    } else {
                        UserMoodListAdapter_VerticalScrollLayout1.stopFlipping();
                    }
                }


            } else {
                // Empty left slot keeps its space so the right column stays aligned.
                layout1.setVisibility(View.INVISIBLE);
            }

            // The right half repeats the left half's steps with its own views; its cover tag is
            // the same row position.
            info = listInfo.moodInfo2;
            if (info != null) {
                layout2.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(info.getCover(), bgView2, imageOptions);

                mTvPinToTop2.setVisibility(info.isTop() ? View.VISIBLE : View.GONE);

                bgView2.setTag(position);
                int status = info.getStatus();
                switch (status) {
                    case 2:
                        statusTv2.setText(R.string.mood_publish_type_friends_title);
                        statusTv2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        statusTv2.setText(R.string.mood_publish_type_private_title);
                        statusTv2.setVisibility(View.VISIBLE);
                        break;
                    default:
                        statusTv2.setText(null);
                        statusTv2.setVisibility(View.INVISIBLE);
                }
                moodName2.setText(buildMoodName(moodName2.getContext(), info));
                publishTimeTv2.setText(MoodUtils.buildPublishTime(info));

                playCountTv2.setText(NumberUtil.formatNumber(playCountTv.getContext(), info.getPlayCount()));
                likeCountTv2.setText(NumberUtil.formatNumber(likeCountTv.getContext(), info.getLikeCount()));

                mvIcon2.setVisibility(info.isMv() ? View.VISIBLE : View.GONE);


                switch (info.getChorusStatus()) {
                    case 0:
                        mImgAvatarLeft2.setVisibility(View.INVISIBLE);
                        mImgAvatarRight2.setVisibility(View.GONE);
                        break;

                    case 1:
                        if (info.isBoard()) {
                            mImgAvatarLeft2.setVisibility(View.VISIBLE);
                            mImgAvatarRight2.setVisibility(View.VISIBLE);
                        } else {
                            mImgAvatarLeft2.setVisibility(View.INVISIBLE);
                            mImgAvatarRight2.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        mImgAvatarLeft2.setVisibility(View.VISIBLE);
                        mImgAvatarRight2.setVisibility(View.VISIBLE);


                        break;

                    default:
                        break;
                }

                ImageLoader.ins().displayImage(info.getUser().getPortrait(), mImgAvatarLeft2, mAvatarOptions);
                if (info.getChorusUser() != null) {
                    ImageLoader.ins().displayImage(info.getChorusUser().getPortrait(), mImgAvatarRight2, mAvatarOptions);
                }
                UserMoodListAdapter_VerticalScrollLayout2.removeAllViews();
                UserMoodListAdapter_VerticalScrollLayout2.stopFlipping();
                if (mMoodRankScrollAdapter2 == null) {
                    mMoodRankScrollAdapter2 = new MoodRankScrollAdapter(2, false);
                }
                BaseTextView textView = null;
                if (info.isTemplate()) {
                    textView = (BaseTextView) LayoutInflater.from(mRootView.getContext()).inflate(R.layout.item_user_mood_list_textview, null, false);
                    textView.setVisibility(View.VISIBLE);
                    Drawable drawable = null;
                    if (info.getLocalType() == 4) {
                        textView.setText(R.string.mood_detail_template_demonstration_work);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_395375));
                        drawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.library_icn_demonstration);
                        textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.shape_gradient_c5ddff_e0f9fc_radius_2));
                    } else if (info.getLocalType() == 2) {
                        textView.setText(R.string.mood_detail_template_guide_work);
                        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_8a2a5d));
                        drawable = ContextCompat.getDrawable(textView.getContext(), R.drawable.library_icn_guidedsinging);
                        textView.setBackground(ContextCompat.getDrawable(textView.getContext(), R.drawable.shape_gradient_e3dbff_faaca8_radius_2));
                    } else {
                        textView.setVisibility(View.GONE);
                    }

                    if (drawable != null) {
                        drawable.setBounds(0, 0, dp5 * 2, dp5 * 2);
                        textView.setCompoundDrawables(drawable, null, null, null);
                    }
                }

                List<MoodRankEntity> newRank = CommonUtils.getNewRank(itemView.getContext(), info.getRank());

                if ((textView == null || textView.getVisibility() == View.GONE) && CollectionUtils.isEmpty(newRank)) {
                    UserMoodListAdapter_VerticalScrollLayout2.setVisibility(View.GONE);
                } else {
                    UserMoodListAdapter_VerticalScrollLayout2.setVisibility(View.VISIBLE);
                    if (!CollectionUtils.isEmpty(newRank)) {
                        mMoodRankScrollAdapter2.setList(newRank);
                        UserMoodListAdapter_VerticalScrollLayout2.setAdapter(mMoodRankScrollAdapter2);
                    }

                    if (textView != null && textView.getVisibility() == View.VISIBLE) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp15);

                        lp.setMarginStart(dp5);
                        UserMoodListAdapter_VerticalScrollLayout2.addView(textView, 0, lp);
                        UserMoodListAdapter_VerticalScrollLayout2.setDisplayedChild(0);
                    }
                    int childCount = UserMoodListAdapter_VerticalScrollLayout2.getChildCount();
                    if (childCount > 1) {
                        UserMoodListAdapter_VerticalScrollLayout2.startFlipping();
                    } else {
                        UserMoodListAdapter_VerticalScrollLayout2.stopFlipping();
                    }
                }
            } else {
                layout2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Heading row that prints the year number stored in its row entry.
     */
    class TitleViewHolderYear extends BaseHolder {
        private final BaseTextView tvYear;

        TitleViewHolderYear(View itemView) {
            super(itemView);
            tvYear = itemView.findViewById(R.id.tvYear);
            // The font is loaded from assets once per holder and applied only when creation
            // returned a font.
            Typeface typeFromAsset = Typeface.createFromAsset(tvYear.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf");
            if (null != typeFromAsset) {
                tvYear.setTypeface(typeFromAsset, Typeface.BOLD);
            }
        }

        @Override
        void bindData(int position) {
            if (CollectionUtils.isEmpty(assembleMoodList)) {
                return;
            }

            ViewGroup.LayoutParams params = tvYear.getLayoutParams();
            // The cast requires tvYear to sit inside a ConstraintLayout.
            ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) params;
            // The first row gets the small margin and later headings the larger one.
            int padding = tvYear.getContext().getResources().getDimensionPixelOffset(position == 0 ? R.dimen.margin_min : R.dimen.padding_huge);
            marginLayoutParams.topMargin = padding;

            BaseMoodListInfo year = assembleMoodList.get(position);

            if (year != null) {
                // Prints the stored year, for example 2019, as plain digits.
                tvYear.setText(String.valueOf(year.createTime));
            }
        }
    }


    /**
     * Replaces the whole flat list and rebuilds the rows; a null or empty list returns early and
     * keeps the current data.
     */
    public void setData(boolean isRefresh, List<BaseMoodInfo> data) {

        if (CollectionUtils.isEmpty(data))
            return;

        // Row count taken before the data is replaced, for notify.
        int count = getItemCount();

        originalMoodList.clear();
        if (!CollectionUtils.isEmpty(data)) {
            originalMoodList.addAll(data);
        }
        sortTime();
        notify(count);

    }


    /**
     * Appends to the flat list; even with null or empty input the rows are rebuilt and notify is
     * called.
     */
    public void addData(List<BaseMoodInfo> data) {
        int count = getItemCount();
        if (!CollectionUtils.isEmpty(data)) {
            originalMoodList.addAll(data);

        }
        sortTime();
        notify(count);

    }


    /**
     * Rebuilds assembleMoodList from the flat list: one group at a time, an optional year heading,
     * then the group's moods two per row.
     */
    private void sortTime() {

        // Clearing first means an empty flat list leaves zero rows.
        assembleMoodList.clear();
        if (CollectionUtils.isEmpty(originalMoodList)) {
            return;
        }

        // Group order and the order within each group come from the map this call returns.
        Map<Integer, List<BaseMoodInfo>> group = MoodUtils.groupByYearAndIsTop(originalMoodList);

        for (Map.Entry<Integer, List<BaseMoodInfo>> entry : group.entrySet()) {
            Integer year = entry.getKey();
            List<BaseMoodInfo> list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }
            // The Integer key is unboxed for the comparison, so the numbers themselves are
            // compared; the current year and null keys get no heading.
            if (year != null && year != getCurrentYear()) {
                assembleMoodList.add(new BaseMoodListInfo(TYPE_TITLE_YEAR, year));
            }
            // All three branches give the same pairing; for example, five moods make rows (0,1),
            // (2,3), (4, none).
            if (list.size() == 1) {
                assembleMoodList.add(new ItemMoodListInfo(TYPE_ITEM, 0, list.get(0), null));
            } else if (list.size() == 2) {
                assembleMoodList.add(new ItemMoodListInfo(TYPE_ITEM, 0, list.get(0), list.get(1)));
            } else {
                for (int i = 0; i < list.size(); i += 2) {
                    if ((i + 1) < list.size()) {
                        assembleMoodList.add(new ItemMoodListInfo(TYPE_ITEM, 0, list.get(i), list.get(i + 1)));
                    } else {
                        assembleMoodList.add(new ItemMoodListInfo(TYPE_ITEM, 0, list.get(i), null));
                    }
                }
            }

        }
    }

    /**
     * Year of the server-adjusted current time, worked out again for each group.
     */
    private int getCurrentYear() {
        return TimeFormat.getYear(TimeFormat.getServerTimeMillisByLocal());
    }

    /**
     * Replaces any earlier listener; null turns tap reporting off.
     */
    public void setUserMoodHandListener(IUserMoodHandleListener userMoodHandListener) {
        this.userMoodHandListener = userMoodHandListener;
    }
}
