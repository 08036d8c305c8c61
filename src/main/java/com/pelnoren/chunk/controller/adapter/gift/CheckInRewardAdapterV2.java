/*
 * Binds a list of daily check-in rewards to a RecyclerView, one cell per day. setData(CheckInInfo)
 * copies the day count, today's check-in flag, the VIP flag and the background image URLs into
 * adapter fields, then passes the reward list to setData(List), which replaces the backing list.
 * getItemViewType picks the wide LastHolder layout for entries whose span isn't 1, and
 * NormalHolder for the rest. Both holders work out each day's status from its position and those
 * shared fields, then choose the icons, labels, colours and a background that is either loaded
 * from a URL or taken from a local drawable.
 */
package com.pelnoren.chunk.controller.adapter.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.home.CheckInInfo;
import com.pelnoren.chunk.model.home.CheckInRewardInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holders read the adapter's fields when they bind rather than when they are created, so state set
 * by setData(CheckInInfo) applies to every cell drawn after that call.
 */
public class CheckInRewardAdapterV2 extends BaseRecyclerViewAdapter<CheckInRewardAdapterV2.AbsViewHolder> {


    /**
     * Owned by the adapter. setData copies the entries into it rather than keeping the caller's
     * list, so later changes to that list don't reach the adapter.
     */
    private final List<CheckInRewardInfo> mDataList;
    /**
     * View type values returned by getItemViewType: 0 selects the wide layout and 1 the standard
     * one.
     */
    private final int TYPE_LAST = 0;
    private final int TYPE_NORMAL = 1;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Day count from CheckInInfo.getDays(). The holders subtract one when isChecked is true, which
     * turns this count into the index of today's cell.
     */
    private int checkDays;

    private boolean isChecked;//今日是否签到
    private boolean isVip; //是否是vip
    private String normalBg;//签到区正常背景
    private String currentReceived;//奖励区已领取
    private String currentNotReceive;//奖励区未领取

    /**
     * Label for each of the first seven positions. No label is set for index 7 or beyond.
     */
    private final int[] dayStrId={
            R.string.sign_in_1,R.string.sign_in_2,R.string.sign_in_3
    ,R.string.sign_in_4,R.string.sign_in_5,R.string.sign_in_6
    ,R.string.sign_in_7};

    /**
     * Used only by LastHolder. These keep their previous values when a CheckInInfo has no
     * day-seven settings.
     */
    private String daySevenNormal;//第七天正常背景
    private String daySevenCurrentNotReceive;//第七天区域未领取
    private String daySevenCurrentReceived;//第七天区域已领取

    /**
     * When true, holders load backgrounds from the URL fields. When false, they use only local
     * drawables.
     */
    private boolean isAllCached = false;


    public CheckInRewardAdapterV2(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
    }

    /**
     * Null input is ignored, and all previous state and data stay in place. The VIP flag is read
     * once here, so a change in VIP state shows only after the next call.
     */
    public void setData(CheckInInfo checkIn) {
        if (checkIn == null) return;

        isChecked = checkIn.isChecked();
        this.checkDays = checkIn.getDays();
        this.normalBg = checkIn.getNormal();
        this.currentReceived = checkIn.getCurrentReceived();
        this.currentNotReceive = checkIn.getCurrentNotReceive();
        this.isAllCached = checkIn.isAllCached();
        this.isVip = BaseUserConfig.ins().isVipAvailable();

        CheckInInfo.SettingDaySeven daySeven = checkIn.getDaySeven();
        if (daySeven != null) {
            this.daySevenNormal = daySeven.getNormal();
            this.daySevenCurrentNotReceive = daySeven.getCurrentNotReceive();
            this.daySevenCurrentReceived = daySeven.getCurrentReceived();
        }

        setData(checkIn.getRewardInfo());
    }

    public void setData(List<CheckInRewardInfo> data) {
        // The count is taken before clearing, so notify receives the size the view is currently
        // showing.
        int itemCount = getItemCount();
        boolean shouldNotify = false;
        // Notifies only when something changed. Replacing an empty list with an empty or null one
        // skips notify entirely. For example, 7 old items and null input clear the list and call
        // notify(7).
        if (!mDataList.isEmpty()) {
            mDataList.clear();
            shouldNotify = true;
        }

        if (!CollectionUtils.isEmpty(data)) {
            mDataList.addAll(data);
            shouldNotify = true;
        }


        if (shouldNotify) {
            notify(itemCount);
        }
    }

    @Override
    public AbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsViewHolder holder;
        // The default label sits just before TYPE_NORMAL, so any unknown view type falls through
        // to the standard layout.
        switch (viewType) {
            case TYPE_LAST:
                holder = new LastHolder(mLayoutInflater.inflate(R.layout.sign_in_award_last_item, parent, false));
                break;
            default:
            case TYPE_NORMAL:
                holder = new NormalHolder(mLayoutInflater.inflate(R.layout.sign_in_award_normal_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(AbsViewHolder holder, int position) {
        // The holder re-reads the item and all adapter state at this moment, so no per-item data
        // is cached in holders between binds.
        holder.onBindView(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A position out of range yields null, which maps to the wide layout just as any span
        // other than 1 does, such as 2 or 0.
        CheckInRewardInfo item = getItem(position);
        if (item != null) {
            return item.getSpan() == 1 ? TYPE_NORMAL : TYPE_LAST;
        }

        return TYPE_LAST;
    }

    /**
     * Returns null instead of throwing for a position outside the list. The holders rely on this
     * and return early.
     */
    public CheckInRewardInfo getItem(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    // Returns a drawable resource for the award type, or 1 when the award image is loaded from its URL
    private int getAward(int type) {
        int lockIcon = -1;
        switch (type) { //1：经验 2：K豆 3:小包裹 4:大包裹 5：头饰 6：靓号
            case 1:
                lockIcon = R.drawable.signin_exp_accalimed;
                break;
            case 2:
                lockIcon = R.drawable.signin_k_dou_accalimed;
                break;
            case 3:
                lockIcon = R.drawable.signin_luckybag_small_unaccalimed;
                break;
            case 4:
                lockIcon = R.drawable.signin_luckybag_big_unaccalimed;
                break;
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // 1 is a marker, not a drawable. The binders test for it and load the entry's
                // image URL instead of calling setImageResource.
                lockIcon = 1;
                break;
            case 7:
                lockIcon = R.drawable.signin_avatar_box_unaccalimed;
                break;
            default:
                lockIcon = R.drawable.signin_unknown_gift_unaccalimed;
                break;
        }
        return lockIcon;
    }


    private boolean isHeaderAward(int type) {
        return type == 5
                || type == 6;
    }

    /**
     * Wide cell for entries whose span isn't 1. Its background URLs are the day-seven fields.
     */
    private class LastHolder extends AbsViewHolder {

        private final AppCompatImageView lockIcon;
        private final BaseTextView leftDuration;
        private final BaseTextView rightDuration;
        private final AppCompatImageView mLeftAwardIcon;
        private final AppCompatImageView mRightAwardIcon;
        private final BaseTextView mLeftAwardCountTv;
        private final BaseTextView mRightAwardCountTv;
        private final BaseTextView mSignInDayTv;
        private final AppCompatImageView mBackground;
        private final AppCompatImageView mVipIcon;

        LastHolder(View itemView) {
            super(itemView);
            mBackground = itemView.findViewById(R.id.itemSignInLastItemIvBackground);
            mLeftAwardIcon = itemView.findViewById(R.id.left_award_icon);
            mRightAwardIcon = itemView.findViewById(R.id.right_award_icon);
            leftDuration  = itemView.findViewById(R.id.leftDuration);
            rightDuration  = itemView.findViewById(R.id.rightDuration);
            lockIcon = itemView.findViewById(R.id.lock_icon);
            mLeftAwardCountTv = itemView.findViewById(R.id.left_award_count_tv);
            mRightAwardCountTv = itemView.findViewById(R.id.right_award_count_tv);
            // The wide cell allows 80dp for each award name, compared with 42dp in NormalHolder.
            int maxWidth = DipPxConversion.dip2px(80);
            mLeftAwardCountTv.setMaxWidth(maxWidth);
            mRightAwardCountTv.setMaxWidth(maxWidth);
            mSignInDayTv = itemView.findViewById(R.id.sign_in_day_tv);
            mVipIcon = itemView.findViewById(R.id.vip_icon);
        }

        @Override
        public void onBindView(int position) {
            CheckInRewardInfo item = getItem(position);
			if(null == item) {
				return;
			}

            // When today is already checked in, days includes today, so subtracting one makes
            // checkDays today's index. Example: days 3 and checked gives 2, so positions 0 and 1
            // are SIGNED, 2 is SIGNED_TODAY and 3 onward are UNSIGNED. Days 3 and not checked
            // gives 3, so 0 to 2 are SIGNED and 3 is UNSIGNED_TODAY.
            int checkDays = CheckInRewardAdapterV2.this.checkDays - (isChecked?1:0);
            //// 签到状态 1：已签到 2：今日已签到 3：未签到 4：今日未签到
            final int status = position<checkDays?SinInStatus.SIGNED
                    :position == checkDays?(isChecked?SinInStatus.SIGNED_TODAY:SinInStatus.UNSIGNED_TODAY)
                    :SinInStatus.UNSIGNED;
            // The lock overlay on the VIP reward shows only for users who are not VIP.
            lockIcon.setVisibility(isVip?View.GONE:View.VISIBLE);
            lockIcon.setImageResource(R.drawable.signin_lockup_unaccalimed);
            mVipIcon.setImageResource(R.drawable.signin_vip_unaccalimed);

            // The left side shows the normal reward. It loads the image URL over a grey
            // placeholder when getAward returns the marker 1, and otherwise uses the packaged
            // drawable.
            int normalType =  getAward(item.getNormalType());
            if(normalType != -1){
                if(normalType==1){
                    ImageLoader.ins().displayImage(item.getNormalImage(),this.mLeftAwardIcon , LoadImageUtils.getBuilder(R.drawable.signin_gift_bg_grey).build());
                } else {
                    this.mLeftAwardIcon.setImageResource(normalType);
                }
            }
            int normalDuration  = item.getNormalDuration();
            // A zero or negative duration hides the label, so text from a recycled cell doesn't
            // stay visible.
            if(normalDuration>0){
                leftDuration.setVisibility(View.VISIBLE);
                leftDuration.setText(leftDuration.getContext().getString(R.string.limit_time_day2,normalDuration));
            } else {
                leftDuration.setVisibility(View.GONE);
            }

            this.mLeftAwardCountTv.setText(LangManager.instance().convertString(item.getNormalName()));
            // The right side mirrors the left, using the VIP reward fields.
            int vipType =  getAward(item.getVipType());
            if(vipType != -1){
                if(vipType==1){
                    ImageLoader.ins().displayImage(item.getVipImage(),this.mRightAwardIcon , LoadImageUtils.getBuilder(R.drawable.signin_gift_bg_grey).build());
                } else {
                    this.mRightAwardIcon.setImageResource(vipType);
                }
            }
            int vipDuration  = item.getVipDuration();
            if(vipDuration>0){
                rightDuration.setVisibility(View.VISIBLE);
                rightDuration.setText(rightDuration.getContext().getString(R.string.limit_time_day2,vipDuration));
            } else {
                rightDuration.setVisibility(View.GONE);
            }
            this.mRightAwardCountTv.setText(LangManager.instance().convertString(item.getVipName()));
            if(position<dayStrId.length) {
                mSignInDayTv.setText(dayStrId[position]);
            }

            // The starting values match the UNSIGNED case. The switch covers all four statuses, so
            // the computed status always overwrites them.
            String normalBg =CheckInRewardAdapterV2.this.daySevenNormal;
            int defaultRes = R.drawable.signin_theday_gift_bg_normal;
            int signInDayTvColor = R.color.yc_80b ;
            switch(status){
                case SinInStatus.SIGNED:
                case SinInStatus.SIGNED_TODAY:
                    normalBg =CheckInRewardAdapterV2.this.daySevenCurrentReceived;
                    signInDayTvColor = R.color.yc_80b ;
                    defaultRes = R.drawable.signin_theday_gift_bg_accalimed;
                    mSignInDayTv.setVisibility(View.VISIBLE);
                    break;
                case SinInStatus.UNSIGNED:
                    normalBg =CheckInRewardAdapterV2.this.daySevenNormal;
                    defaultRes = R.drawable.signin_theday_gift_bg_normal;
                    signInDayTvColor = R.color.yc_80b ;
                    mSignInDayTv.setVisibility(View.VISIBLE);
                    break;
                case SinInStatus.UNSIGNED_TODAY:
                    normalBg =CheckInRewardAdapterV2.this.daySevenCurrentNotReceive;
                    signInDayTvColor = R.color.white ;
                    defaultRes = R.drawable.signin_theday_gift_bg_unaccalimed;
                    mSignInDayTv.setVisibility(View.VISIBLE);
                    break;
            }
            // defaultRes serves as the placeholder while the URL loads, and as the only image when
            // backgrounds are not cached.
            if (isAllCached) {
                ImageLoader.ins().displayImage(normalBg, mBackground, LoadImageUtils.getBuilder(defaultRes).build());
            } else {
                mBackground.setImageResource(defaultRes);
            }
            mLeftAwardCountTv.setTextColor(ContextCompat.getColor(mContext, R.color.yc_70b));
            mRightAwardCountTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_e57f3c));
            // Only UNSIGNED_TODAY turns the day label white. The other statuses use yc_80b.
            mSignInDayTv.setTextColor(ContextCompat.getColor(mContext, signInDayTvColor));

        }
    }
    /**
     * Standard day cell for entries with span 1. Its background URLs come from the adapter's
     * normal and current fields, not the day-seven ones.
     */
    protected class NormalHolder extends AbsViewHolder {
        private final AppCompatImageView mAwardBgIv;
        private final AppCompatImageView lockIcon;
        private final AppCompatImageView mLeftAwardIcon;
        private final BaseTextView leftDuration;
        private final BaseTextView rightDuration;
        private final AppCompatImageView mRightAwardIcon;
        private final BaseTextView mLeftAwardCountTv;
        private final BaseTextView mRightAwardCountTv;
        private final BaseTextView mSignInDayTv;
        private final AppCompatImageView mVipIcon;

        NormalHolder(View itemView) {
            super(itemView);
            mAwardBgIv = itemView.findViewById(R.id.award_bg_iv);
            mLeftAwardIcon = itemView.findViewById(R.id.left_award_icon);
            leftDuration  = itemView.findViewById(R.id.leftDuration);
            rightDuration  = itemView.findViewById(R.id.rightDuration);
            mRightAwardIcon = itemView.findViewById(R.id.right_award_icon);
            lockIcon = itemView.findViewById(R.id.lock_icon);
            mLeftAwardCountTv = itemView.findViewById(R.id.left_award_count_tv);
            mRightAwardCountTv = itemView.findViewById(R.id.right_award_count_tv);
            int maxWidth = DipPxConversion.dip2px(42);
            mLeftAwardCountTv.setMaxWidth(maxWidth);
            mRightAwardCountTv.setMaxWidth(maxWidth);
            mSignInDayTv = itemView.findViewById(R.id.sign_in_day_tv);
            mVipIcon = itemView.findViewById(R.id.vip_icon);
        }

        @Override
        public void onBindView(int position) {
            CheckInRewardInfo item = getItem(position);
            if(null == item) {
                return;
            }

            // Same status rule as in LastHolder. Both copies must change together, or the wide
            // cell and the standard cells will disagree about which day is today.
            int checkDays = CheckInRewardAdapterV2.this.checkDays - (isChecked?1:0);
            //// 签到状态 1：已签到 2：今日已签到 3：未签到 4：今日未签到
            final int status = position<checkDays?SinInStatus.SIGNED
                    :position == checkDays?(isChecked?SinInStatus.SIGNED_TODAY:SinInStatus.UNSIGNED_TODAY)
                    :SinInStatus.UNSIGNED;
            lockIcon.setVisibility(isVip?View.GONE:View.VISIBLE);
            lockIcon.setImageResource(R.drawable.signin_lockup_unaccalimed);
            mVipIcon.setImageResource(R.drawable.signin_vip_unaccalimed);

            int normalType =  getAward(item.getNormalType());
            if(normalType != -1){
                if(normalType==1){
                    ImageLoader.ins().displayImage(item.getNormalImage(),this.mLeftAwardIcon , LoadImageUtils.getBuilder(R.drawable.signin_gift_bg_grey).build());
                } else {
                    this.mLeftAwardIcon.setImageResource(normalType);
                }
            }
            int normalDuration  = item.getNormalDuration();
            if(normalDuration>0){
                leftDuration.setVisibility(View.VISIBLE);
                leftDuration.setText(leftDuration.getContext().getString(R.string.limit_time_day2,normalDuration));
            } else {
                leftDuration.setVisibility(View.GONE);
            }
            this.mLeftAwardCountTv.setText(LangManager.instance().convertString(item.getNormalName()));
            int vipType =  getAward(item.getVipType());
            if(vipType != -1){
                if(vipType==1){
                    ImageLoader.ins().displayImage(item.getVipImage(),this.mRightAwardIcon , LoadImageUtils.getBuilder(R.drawable.signin_gift_bg_grey).build());
                } else {
                    this.mRightAwardIcon.setImageResource(vipType);
                }
            }

            this.mRightAwardCountTv.setText(LangManager.instance().convertString(item.getVipName()));
            if(position<dayStrId.length) {
                mSignInDayTv.setText(dayStrId[position]);
            }

            // This local normalBg shadows the field of the same name, so the UNSIGNED case reaches
            // the field through CheckInRewardAdapterV2.this.
            String normalBg =CheckInRewardAdapterV2.this.currentNotReceive ;
            int defaultRes = R.drawable.signin_gift_bg_normal;
            int signInDayTvColor = R.color.yc_80b ;
            switch(status){
                case SinInStatus.SIGNED:
                case SinInStatus.SIGNED_TODAY:
                    normalBg =CheckInRewardAdapterV2.this.currentReceived ;
                    signInDayTvColor = R.color.yc_80b ;
                    defaultRes = R.drawable.signin_gift_bg_accalimed;
                    mSignInDayTv.setVisibility(View.VISIBLE);
                    break;
                case SinInStatus.UNSIGNED:
                    normalBg =CheckInRewardAdapterV2.this.normalBg ;
                    defaultRes = R.drawable.signin_gift_bg_normal;
                    signInDayTvColor = R.color.yc_80b ;
                    mSignInDayTv.setVisibility(View.VISIBLE);
                    break;
                case SinInStatus.UNSIGNED_TODAY:
                    normalBg =CheckInRewardAdapterV2.this.currentNotReceive;
                    defaultRes = R.drawable.signin_gift_bg_unaccalimed;
                    signInDayTvColor = R.color.white ;
                    mSignInDayTv.setVisibility(View.VISIBLE);
                    break;
            }

            // Same caching rule as the wide cell. With caching on, an empty or failing URL still
            // leaves the status drawable as placeholder.
            if (isAllCached) {
                ImageLoader.ins().displayImage(normalBg, mAwardBgIv, LoadImageUtils.getBuilder(defaultRes).build());
            } else {
                mAwardBgIv.setImageResource(defaultRes);
            }

            // Here the VIP duration is bound after the background, unlike in LastHolder. The order
            // has no effect because these calls touch different views.
            int vipDuration  = item.getVipDuration();
            if(vipDuration>0){
                rightDuration.setVisibility(View.VISIBLE);
                rightDuration.setText(rightDuration.getContext().getString(R.string.limit_time_day2,vipDuration));
            } else {
                rightDuration.setVisibility(View.GONE);
            }
            // Award name colours are fixed for every status. Only the day label colour depends on
            // status.
            mLeftAwardCountTv.setTextColor(ContextCompat.getColor(mContext, R.color.yc_70b));
            mRightAwardCountTv.setTextColor(ContextCompat.getColor(mContext, R.color.color_e57f3c));
            mSignInDayTv.setTextColor(ContextCompat.getColor(mContext, signInDayTvColor));


        }
    }

    /**
     * Values follow the status comment in the holders: 1 for days already signed, 2 for today once
     * signed, 3 for days not reached yet and 4 for today before signing.
     */
    public interface SinInStatus{
        int SIGNED=1;
        int SIGNED_TODAY=2;
        int UNSIGNED=3;
        int UNSIGNED_TODAY=4;

    }
    /**
     * Lets onBindViewHolder pass only the position. Each subclass fetches its own item through
     * getItem and returns early when the result is null.
     */
    public static abstract class AbsViewHolder extends RecyclerView.ViewHolder{
        /**
         * Provide a reference to the type of views that you are using
         * (custom ViewHolder).
         */
        AbsViewHolder(View view) {
            super(view);
        }

        public abstract void onBindView(int position);

    }
}
