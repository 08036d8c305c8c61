/*
 * Renders a list of visit records grouped by calendar day: the first visit of each day gets a
 * title row with a date header, and later visits on that day get a plain row. getNorItemType
 * compares each item's create time with the item before it to pick the view type. getLayoutId and
 * createHolder map that type to a layout and a holder, and convert hands the item to the holder's
 * bindData. Both holders share the adapter's image options, date formatters and one click
 * listener. Tapping an avatar passes the user stored in its tag to the registered
 * IVisitorLogDataListener.
 */
package com.pelnoren.chunk.controller.adapter.users.visitor;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.users.visitor.info.VisitsInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VisitorLogAdapter extends BaseMoreAdapter<VisitsInfo> {

    /**
     * View type for a row that starts a new day; it shows a date header above the visitor.
     */
    public static final int TAG_VIEW_TITLE = 0;
    /**
     * View type for a later visit on the same day as the row above it.
     */
    public static final int TAG_VIEW_NORMAL = 1;
    /**
     * Avatar options use a circular crop with the default head image as placeholder, built once
     * and shared by every holder.
     */
    private final DisplayImageOptions mDisplayOptions;
    private final FragmentActivity mFragmentActivity;
    /**
     * Month-day and hour-minute formatters are created once from string resources with the default
     * locale and passed to every holder, so all rows format through the same instances.
     */
    private final SimpleDateFormat timeMonthDayFormat;
    private final SimpleDateFormat timeMinuteFormat;
    /**
     * Receives avatar taps; it stays null until setVisitorLogDataListener is called, and taps are
     * ignored until then.
     */
    public IVisitorLogDataListener mVisitorLogDataListener;

    public VisitorLogAdapter(FragmentActivity activity) {
        super();
        mFragmentActivity = activity;
        timeMonthDayFormat = new SimpleDateFormat(activity.getString(R.string.time_format_month_day_cn2), Locale.getDefault());
        timeMinuteFormat = new SimpleDateFormat(activity.getString(R.string.time_format_hour_24_minute), Locale.getDefault());
        mDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    /**
     * Returns the base adapter's backing data, cast to ArrayList.
     */
    public ArrayList<VisitsInfo> getDataList() {
        return (ArrayList<VisitsInfo>) getMData();
    }

    /**
     * Returns the item at the base adapter's normal item count minus one.
     */
    public VisitsInfo getLastInfo() {
        return getItem(getNorItemCount() - 1);
    }

    /**
     * A row is a title when its previous item is null, or when isSameDay says its create time
     * falls on a different day from the previous item; a null item also yields a title. Example:
     * visits at 21:00 and 08:00 today, then 23:00 yesterday, give title, normal, title.
     */
    @Override
    protected int getNorItemType(int position) {
        final VisitsInfo item = getItem(position);
        if (item != null) {
            final VisitsInfo lastItem = getItem(position - 1);
            if (lastItem == null) {
                return TAG_VIEW_TITLE;
            }
            return TimeFormat.isSameDay(lastItem.getCreateTime(), item.getCreateTime()) ? TAG_VIEW_NORMAL : TAG_VIEW_TITLE;
        }
        return TAG_VIEW_TITLE;
    }

    /**
     * Title rows inflate the header layout; every other type uses the plain visit layout.
     */
    @Override
    public int getLayoutId(int itemViewType) {
        return itemViewType == TAG_VIEW_TITLE ? R.layout.visitor_log_item_title_layout : R.layout.visitor_log_item_layout;
    }

    public void setVisitorLogDataListener(IVisitorLogDataListener listener) {
        mVisitorLogDataListener = listener;
    }

    /**
     * Only holders built by createHolder are bound; any other holder type is skipped.
     */
    @Override
    public void convert(RecyclerView.ViewHolder vh, int position, VisitsInfo visitsInfo) {
        if (vh instanceof BaseVisitorLogViewHolder) {
            ((BaseVisitorLogViewHolder) vh).bindData(visitsInfo);
        }
    }

    /**
     * Ids are the adapter positions, so an id follows the slot rather than the visit record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Title holders also get the month-day formatter for the header; plain holders only need the
     * minute formatter.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        if (viewType == TAG_VIEW_TITLE) {
            return new VisitorLogTitleViewHolder(itemView, mDisplayOptions, clickListener, timeMonthDayFormat, timeMinuteFormat);
        } else {
            return new VisitorLogViewHolder(itemView, mDisplayOptions, clickListener, timeMinuteFormat);
        }
    }

    /**
     * One listener is shared by all avatar views; bindData stores the visitor's BaseUserEntity as
     * the view's tag, and that tag is what gets forwarded.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object obj = v.getTag();
            // Taps on views without a user tag, or made while no listener is set, do nothing.
            if (mVisitorLogDataListener != null && obj instanceof BaseUserEntity) {
                BaseUserEntity baseUserEntity = (BaseUserEntity) obj;
                mVisitorLogDataListener.showUserPanel(baseUserEntity);

            }
        }
    };

    /**
     * Holds what both row kinds need; subclasses find their views once in the constructor and
     * refill them in bindData on every rebind.
     */
    abstract static class BaseVisitorLogViewHolder extends RecyclerView.ViewHolder {
        final DisplayImageOptions mDisplayOptions;
        final OnBaseClickListener clickListener;

        BaseVisitorLogViewHolder(View itemView, DisplayImageOptions mDisplayOptions, OnBaseClickListener clickListener) {
            super(itemView);
            this.mDisplayOptions = mDisplayOptions;
            this.clickListener = clickListener;
        }

        abstract void bindData(VisitsInfo data);
    }


    /**
     * Implemented by the host screen to open a user's panel when an avatar is tapped.
     */
    public interface IVisitorLogDataListener {

        void showUserPanel(BaseUserEntity baseUserEntity);
    }

    /**
     * Row for the first visit of a day: fills the date header, then the same visitor fields as the
     * plain row.
     */
    static class VisitorLogTitleViewHolder extends BaseVisitorLogViewHolder {
        private final BaseTextView dateView;
        private final BaseTextView timeView;
        private final UserLevelView userLevel;
        private final ImageView imgUserAvatar;
        private final ImageView userGender;
        private final NicknameView userName;
        private final BaseTextView btAddressView;
        private final View locationIcon;
        private final SimpleDateFormat timeMonthDayFormat;
        private final SimpleDateFormat timeMinuteFormat;


        VisitorLogTitleViewHolder(View itemView, DisplayImageOptions mDisplayOptions, OnBaseClickListener clickListener, SimpleDateFormat timeMonthDayFormat, SimpleDateFormat timeMinuteFormat) {
            super(itemView, mDisplayOptions, clickListener);
            this.timeMonthDayFormat = timeMonthDayFormat;
            this.timeMinuteFormat = timeMinuteFormat;
            dateView = ((BaseTextView) itemView.findViewById(R.id.dateView));
            imgUserAvatar = ((ImageView) itemView.findViewById(R.id.imgUserAvatar));
            userGender = ((ImageView) itemView.findViewById(R.id.userGender));
            userLevel = itemView.findViewById(R.id.userLevel);
            timeView = ((BaseTextView) itemView.findViewById(R.id.timeView));
            userName = (((NicknameView) itemView.findViewById(R.id.userName)));
            locationIcon = itemView.findViewById(R.id.locationIcon);
            btAddressView = ((BaseTextView) itemView.findViewById(R.id.btAddressView));
        }

        @Override
        public void bindData(VisitsInfo data) {
            if (data == null) return;
            long time = data.getCreateTime();
            // Visits judged by isTodayByServerTime to be from today show the today string instead
            // of a formatted month and day.
            if (TimeFormat.isTodayByServerTime(time)) {
                dateView.setText(R.string.time_format_splice_today);
            } else {
                if (timeMonthDayFormat != null) {
                    String format = timeMonthDayFormat.format(new Date(time));
                    dateView.setText(format);
                }
            }
            // The date header is already set at this point, so a record without a user still shows
            // its day while the user views keep their previous content.
            BaseUserEntity baseUserEntity = data.getEntity();
            if (baseUserEntity == null) return;
            ImageLoader.ins().displayImage(baseUserEntity.getPortrait(), imgUserAvatar, mDisplayOptions);
            imgUserAvatar.setOnClickListener(clickListener);
            // The shared click listener reads this tag back, so it is set on every bind for a
            // recycled view to open the right user.
            imgUserAvatar.setTag(baseUserEntity);
            userName.setNickname(baseUserEntity);
            userLevel.setUserLevel(baseUserEntity.getLevel());
            // Male and female get their icon; any other value hides the icon with INVISIBLE, which
            // keeps its space in the layout.
            if (baseUserEntity.isMale()) {
                userGender.setImageResource(R.drawable.male);
                userGender.setVisibility(View.VISIBLE);
            } else {
                if (baseUserEntity.isFemale()) {
                    userGender.setImageResource(R.drawable.female);
                    userGender.setVisibility(View.VISIBLE);
                } else {
                    userGender.setVisibility(View.INVISIBLE);
                }
            }
            if (timeMinuteFormat != null) {
                String format1 = timeMinuteFormat.format(new Date(time));
                timeView.setText(format1);
            }

            // Caps the nickname width at the screen width minus 142dp, and reduces it further when
            // an address is shown.
            int maxWidthValue = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(142.0F);
            // The address appears only when the location switch is 1 and the text is non-empty.
            // Otherwise the address and its icon are GONE and the text is reset, so a recycled row
            // shows no earlier address.
            if (data.getLocationSwitch() == 1 && !TextUtils.isEmpty(data.getLocationInfo())) {
                String locationInfo = data.getLocationInfo();
                btAddressView.setText(locationInfo);
                btAddressView.setVisibility(View.VISIBLE);
                locationIcon.setVisibility(View.VISIBLE);
                // Subtracts the measured address width plus 38dp; the compound assignment
                // truncates the float result to int. Example: a 1080px screen at density 3 gives
                // 1080 - 426 = 654, and a 120px address leaves 654 - (120 + 114) = 420.
                maxWidthValue -= btAddressView.getPaint().measureText(locationInfo) + DipPxConversion.dip2px(38.0F);
            } else {
                btAddressView.setText(R.string.def_string);
                btAddressView.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            }
            // The width is set in both branches, so a recycled row never keeps the width from its
            // previous data.
            userName.setMaxWidth(maxWidthValue);

        }
    }

    /**
     * Row for a later visit on the same day: no date header, otherwise the same fields and rules
     * as the title row.
     */
    static class VisitorLogViewHolder extends BaseVisitorLogViewHolder {
        private final BaseTextView timeView;
        private final UserLevelView userLevel;
        private final ImageView imgUserAvatar;
        private final ImageView userGender;
        private final NicknameView userName;
        private final BaseTextView btAddressView;
        private final View locationIcon;
        private final SimpleDateFormat timeMinuteFormat;

        VisitorLogViewHolder(View itemView, DisplayImageOptions mDisplayOptions, OnBaseClickListener clickListener, SimpleDateFormat timeMinuteFormat) {
            super(itemView, mDisplayOptions, clickListener);
            this.timeMinuteFormat = timeMinuteFormat;
            imgUserAvatar = ((ImageView) itemView.findViewById(R.id.imgUserAvatar));
            userGender = ((ImageView) itemView.findViewById(R.id.userGender));
            userLevel = itemView.findViewById(R.id.userLevel);
            timeView = ((BaseTextView) itemView.findViewById(R.id.timeView));
            userName = ((NicknameView) itemView.findViewById(R.id.userName));
            locationIcon = itemView.findViewById(R.id.locationIcon);
            btAddressView = ((BaseTextView) itemView.findViewById(R.id.btAddressView));
        }

        /**
         * Returns early on a null record or user, leaving the recycled views as they were; the
         * time shown is the record's create time in hour-minute form.
         */
        @Override
        public void bindData(VisitsInfo data) {
            if (data == null) return;
            BaseUserEntity baseUserEntity = data.getEntity();
            if (baseUserEntity == null) return;
            ImageLoader.ins().displayImage(baseUserEntity.getPortrait(), imgUserAvatar, mDisplayOptions);
            imgUserAvatar.setOnClickListener(clickListener);
            imgUserAvatar.setTag(baseUserEntity);
            userName.setNickname(baseUserEntity);
            userLevel.setUserLevel(baseUserEntity.getLevel());
            if (baseUserEntity.isMale()) {
                userGender.setImageResource(R.drawable.male);
                userGender.setVisibility(View.VISIBLE);
            } else {
                if (baseUserEntity.isFemale()) {
                    userGender.setImageResource(R.drawable.female);
                    userGender.setVisibility(View.VISIBLE);
                } else {
                    userGender.setVisibility(View.INVISIBLE);
                }
            }
            if (timeMinuteFormat != null) {
                String format1 = timeMinuteFormat.format(new Date(data.getCreateTime()));
                timeView.setText(format1);
            }

            int maxWidthValue = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(142.0F);
            if (data.getLocationSwitch() == 1 && !TextUtils.isEmpty(data.getLocationInfo())) {
                String locationInfo = data.getLocationInfo();
                btAddressView.setText(locationInfo);
                btAddressView.setVisibility(View.VISIBLE);
                locationIcon.setVisibility(View.VISIBLE);
                maxWidthValue -= btAddressView.getPaint().measureText(locationInfo) + DipPxConversion.dip2px(38.0F);
            } else {
                btAddressView.setText(R.string.def_string);
                btAddressView.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            }
            userName.setMaxWidth(maxWidthValue);

        }
    }
}
