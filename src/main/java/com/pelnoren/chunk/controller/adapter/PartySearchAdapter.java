/*
 * Feeds a RecyclerView with party search results, one card per SearchUserEntity held in mDataList.
 * setData replaces the list and setAppendData adds a page at its end, each posting matching range
 * notifications, while updateSingleItem patches the member data of one row in place. Each
 * ViewHolder binds a card's title, time, status badge, member count, member strip, host head image
 * and join button, and stores the PartyInfo, row position or host user as view tags. One shared
 * click listener reads those tags back and forwards each tap to the IOnPartyClickListener given at
 * construction, when one was given.
 */
package com.pelnoren.chunk.controller.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedRightBottomBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.chunk.app.widget.PartyTimeView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.adapter.users.party.PartyMemberAdapter;
import com.pelnoren.chunk.model.home.PartyInfo;
import com.pelnoren.chunk.model.home.SearchUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class PartySearchAdapter extends LoadMoreAdapter<PartySearchAdapter.ViewHolder>
{
    /**
     * Rows in display order; the methods that change it post RecyclerView notifications with
     * positions in this list.
     */
    protected final ArrayList<SearchUserEntity> mDataList = new ArrayList<>();

    /**
     * Options for the cancelled or started badge; below API 21 only one corner is rounded.
     */
    private final DisplayImageOptions mStatusOptions;
    /**
     * Options for the card background template image.
     */
    private final DisplayImageOptions mRootBgOptions;
    /**
     * Options for the host head image, drawn as a circle over the default head placeholder.
     */
    private final DisplayImageOptions mDisplayImageOptions;

    private final IOnPartyClickListener mOnPartyClickListener;

    /**
     * Always true, so showJoinBtn decides visibility from the host and the party state.
     */
    private final boolean showJoin = true;

    public PartySearchAdapter(Context context, IOnPartyClickListener onPartyClickListener) {
        mOnPartyClickListener = onPartyClickListener;
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
                .build();

        // 10 dp turned into pixels for the current density, e.g. 20 px at density 2.0, used as the
        // radius for the rounded displayers.
        int corner = DipPxConversion.dip2px(context, 10.0F);
        // Below API 21 both images are rounded by bitmap displayers with that radius; from API 21
        // on, neither option has a displayer and the background uses a different placeholder
        // drawable.
        if (Build.VERSION.SDK_INT < 21) {
            mRootBgOptions = LoadImageUtils.getBuilder(R.drawable.partycard_default)
                    .displayer(new RoundedBitmapDisplayer(corner))
                    .setDuplicateLoadUriToDisplay(false)
                    .build();

            mStatusOptions = LoadImageUtils.getBuilder()
                    .displayer(new RoundedRightBottomBitmapDisplayer(corner))
                    .build();
        } else {
            mRootBgOptions = LoadImageUtils.getBuilder(R.drawable.partycard_default_right)
                    .setDuplicateLoadUriToDisplay(false)
                    .build();

            mStatusOptions = LoadImageUtils.getBuilder()
                    .build();
        }
    }

    /**
     * The size is read before clearing so the removal range covers every old row, e.g. 12 rows
     * posts a removal of positions 0 to 11; an empty list posts an empty range.
     */
    public void clearData() {
        int size = mDataList.size();
        mDataList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public synchronized void setData(ArrayList<SearchUserEntity> dataList)
    {
        // The count is read before clearData empties the list and is only used when the new data
        // is empty.
        int origionCount = getItemCount();
        clearData();
        // Non-empty data is inserted from position 0 after the old rows were removed, e.g. 5 new
        // rows post an insert of positions 0 to 4; null or empty data leaves the list empty.
        if (!CollectionUtils.isEmpty(dataList)) {
            mDataList.addAll(dataList);
            notifyItemRangeInserted(0, dataList.size());
        } else {
            notify(origionCount);
        }
    }

    public synchronized void setAppendData(ArrayList<SearchUserEntity> dataList)
    {
        // An empty page changes nothing and posts no notification.
        if (dataList.isEmpty()) {
            return;
        }
        // New rows go after the existing ones: with 20 rows and a page of 10, positions 20 to 29
        // are reported as inserted.
        int startInsertPosition = mDataList.size();
        mDataList.addAll(dataList);
        notifyItemRangeInserted(startInsertPosition, dataList.size());
    }

    @Override
    public int getItemCount()
    {
        return mDataList.size();
    }

    /**
     * Returns null for any position outside 0 to size minus one instead of throwing.
     */
    public SearchUserEntity getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so it follows the row slot rather than the entity shown
        // there.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        // Inflated without attaching, since RecyclerView adds the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.my_party_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The holder reads its row from mDataList by position and fills the card.
        holder.bindData(position);
    }

    /**
     * Copies only the member count and member list from the given PartyInfo into the row's
     * existing PartyInfo, keeping its other fields, then rebinds that row. A null partyInfo or a
     * position past the end does nothing.
     */
    public void updateSingleItem(PartyInfo partyInfo, int position) {
        if (partyInfo != null && position < getItemCount()) {
            SearchUserEntity item = getItem(position);
            if (item != null) {
                PartyInfo partyInfo1 = item.getPartyInfo();
                partyInfo1.setMembersCount(partyInfo.getMembersCount());
                partyInfo1.setMemberInfo(partyInfo.getMemberInfo());
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Forwards to the listener only when one was given.
     */
    private void toAttendPartyMemberActivity(PartyInfo partyInfo) {
        if (mOnPartyClickListener != null) {
            mOnPartyClickListener.onStartPartyMemberActivity(partyInfo);
        }
    }

    /**
     * Callbacks for taps on a card; each receives the PartyInfo tagged on the tapped view, and
     * onPartyJoin also gets the row position recorded at bind time.
     */
    public interface IOnPartyClickListener {
        void onPartyDetail(PartyInfo partyInfo);

        void onPartyShare(PartyInfo partyInfo);

        void onPartyJoin(PartyInfo partyInfo, int position);

        void onStartPartyMemberActivity(PartyInfo partyInfo);

        void onShowUserPanel(BaseUserEntity baseUserEntity);
    }


    /**
     * One listener instance serves every view of every card; it picks the action by view id and
     * takes its data from the tags set in bindData, so a tap acts on the party the view was last
     * bound to.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            PartyInfo partyInfo = (PartyInfo)v.getTag();
            switch (v.getId()) {
                case R.id.partyShare:
                    if (mOnPartyClickListener != null) {
                        mOnPartyClickListener.onPartyShare(partyInfo);
                    }
                    break;
                case R.id.partyJoin:
                    // The position comes from the tag stored at bind time, not from the adapter,
                    // so it is the row index when the card was last bound.
                    final int position = (int)v.getTag(R.id.party_position);
                    if (mOnPartyClickListener != null) {
                        mOnPartyClickListener.onPartyJoin(partyInfo, position);
                    }
                    break;
                case R.id.partyJoinListView:
                    toAttendPartyMemberActivity(partyInfo);
                    break;
                case R.id.partyContentView:
                    if (mOnPartyClickListener != null) {
                        mOnPartyClickListener.onPartyDetail(partyInfo);
                    }
                    break;
                case R.id.userHeadImg:
                    // The host sits under its own tag key; when no host was bound the tag is null
                    // and the instanceof check skips the tap.
                    Object userEntity = v.getTag(R.id.userHeadImg);
                    if (userEntity instanceof BaseUserEntity) {
                        if (mOnPartyClickListener != null) {
                            mOnPartyClickListener.onShowUserPanel((BaseUserEntity)userEntity);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Holds the views of one card plus a PartyMemberAdapter and the count format string, both
     * created once per holder and reused on every rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final PartyMemberAdapter adapter;
        private final String countStr;

        private final View partyContentView;
        private final BaseTextView partyTitle;
        private final ImageView userHeadImg;
        private final NicknameView userName;
        private final PartyTimeView timeView;
        private final BaseTextView partyJoinNum;
        private final BaseTextView partyJoin;
        private final BaseTextView partyShare;
        private final ImageView partyStatus;
        private final HorizontalListView partyJoinListView;
        private final ImageView imageBgView;

        public ViewHolder(View itemView) {
            super(itemView);

            partyContentView = itemView.findViewById(R.id.partyContentView);
            partyTitle = itemView.findViewById(R.id.partyTitle);
            userHeadImg = itemView.findViewById(R.id.userHeadImg);
            userName = itemView.findViewById(R.id.userName);
            timeView = itemView.findViewById(R.id.time_view);
            partyJoinNum = itemView.findViewById(R.id.partyJoinNum);
            partyJoin = itemView.findViewById(R.id.partyJoin);
            partyShare = itemView.findViewById(R.id.partyShare);
            partyStatus = itemView.findViewById(R.id.partyStatus);
            partyJoinListView = itemView.findViewById(R.id.partyJoinListView);
            imageBgView = itemView.findViewById(R.id.imageBgView);

            // Member avatars in the strip are spaced by the small padding dimension.
            partyJoinListView.setDividerWidth(partyJoinListView.getResources()
                    .getDimensionPixelOffset(R.dimen.padding_small));
            // Format string for the member count, loaded once and filled with the capped count in
            // bindData.
            countStr = partyJoinListView.getContext().getString(R.string.party_join_num);

            adapter = new PartyMemberAdapter(partyJoinListView.getContext());
        }

        /**
         * Fills the card for the row at position. Party views are only updated when the row has
         * PartyInfo; the host name, head image and join button are set for every row that exists.
         */
        private void bindData(final int position) {
            // Guards against a stale position after the list shrank; getItem below also returns
            // null out of range.
            if (position >= mDataList.size()) {
                return;
            }
            SearchUserEntity item = getItem(position);
            if (item == null) {
                return;
            }
            final PartyInfo partyInfo = item.getPartyInfo();
            if (partyInfo != null) {
                partyTitle.setText(partyInfo.getName());
                timeView.setTime(partyInfo.getBeginTime());

                // Cancelled wins over started: a cancelled party shows the cancelled badge even
                // when its begin time has passed. Otherwise a begin time at or before the current
                // server time shows the started badge, and a future begin time hides the badge.
                if (partyInfo.hasCancel()) {
                    ImageLoader.ins().displayImage(R.drawable.partycard_canceled_right,
                            partyStatus, mStatusOptions);
                    partyStatus.setVisibility(View.VISIBLE);
                } else if(partyInfo.getBeginTime() <= TimeFormat.getServerTimeByLocal()){
                    ImageLoader.ins().displayImage(R.drawable.partycard_started_right,
                            partyStatus, mStatusOptions);
                    partyStatus.setVisibility(View.VISIBLE);
                } else {
                    // The image is cleared too, so a recycled holder keeps no badge from another
                    // row.
                    partyStatus.setImageDrawable(null);
                    partyStatus.setVisibility(View.GONE);
                }

                int joinNum = partyInfo.getMembersCount();
                // The count shown is capped at 999, e.g. 1500 members shows 999.
                partyJoinNum.setText(String.format(Locale.CANADA, countStr, Math.min(joinNum, 999)));

                // The same adapter is set again on every bind and then given this party's members.
                partyJoinListView.setAdapter(adapter);
                adapter.setData(partyInfo.getMemberInfo());

                ImageLoader.ins().displayImage(partyInfo.getTemplateUrl(),
                        imageBgView, mRootBgOptions);

                // Tags carry the PartyInfo and row position to mOnBaseClickListener; they are
                // reset on every bind, so a recycled view reports its current row.
                partyJoin.setTag(partyInfo);
                partyJoin.setTag(R.id.party_position, position);
                partyJoin.setOnClickListener(mOnBaseClickListener);

                partyShare.setTag(partyInfo);
                partyShare.setOnClickListener(mOnBaseClickListener);

                partyJoinListView.setTag(partyInfo);
                partyJoinListView.setOnClickListener(mOnBaseClickListener);

                partyContentView.setTag(partyInfo);
                partyContentView.setOnClickListener(mOnBaseClickListener);
            }
            BaseUserEntity homeUserInfo = item.getHomeUserInfo();
            userName.setNickname(homeUserInfo);
            // With no host the head image shows the default head and has no user or listener.
            if (homeUserInfo != null) {
                ImageLoader.ins().displayImage(homeUserInfo.getPortrait(),
                        userHeadImg, mDisplayImageOptions);
                userHeadImg.setTag(R.id.userHeadImg, homeUserInfo);
                userHeadImg.setOnClickListener(mOnBaseClickListener);
            } else {
                ImageLoader.ins().displayImage(null, userHeadImg, mDisplayImageOptions);
                userHeadImg.setTag(R.id.userHeadImg, null);
                userHeadImg.setOnClickListener(null);
            }
            showJoinBtn(item);
        }

        /**
         * Compares the host id with BaseUserConfig's current user id as ints; a row with no host
         * passes that test and can still show the button.
         */
        private void showJoinBtn(SearchUserEntity partyInfoEntity) {
            if (showJoin) {
                BaseUserEntity homeUserInfo = partyInfoEntity.getHomeUserInfo();
                // Join is hidden for the user's own parties and for parties that have begun;
                // it is also hidden when there is no party info.
                if ((homeUserInfo != null && homeUserInfo.getUserId() == BaseUserConfig.ins().getUserIdInt())
                        || partyInfoEntity.getPartyInfo() == null
                        || partyInfoEntity.getPartyInfo().isBegin()) {
                    partyJoin.setVisibility(View.GONE);
                } else {
                    partyJoin.setVisibility(View.VISIBLE);
                }
            } else {
                partyJoin.setVisibility(View.GONE);
            }
        }
    }
}
