/*
 * Feeds a RecyclerView with pages of RecordBombInfo records, one row each showing the user's
 * avatar, name badge, gift name, multiple, time and a double marker. The first page goes in
 * through setData and later pages through addData. Whenever a page comes back shorter than
 * pageSize, one shared sentinel record is appended, and getItemViewType turns it into a footer row
 * showing tipsText. getLastTimeOffset returns the create time of the last record that has one.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.YachtConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.IconTextView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordBombInfo;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * K豆
 *
 */
public class PopBeansAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order: the fetched records, optionally followed by lastBombInfo as the final
     * row.
     */
    private final ArrayList<RecordBombInfo> arrayList = new ArrayList<>();
    /**
     * Footer marker with no data of its own; getItemViewType tells it apart by reference, so only
     * this instance renders as the tips footer.
     */
    private final RecordBombInfo lastBombInfo = new RecordBombInfo(null);
    private final Context mContext;

    private final int DEFAULT_ITEM = 0;
    private final int ITEM_BOTTOM = 1;

    /**
     * Text for the footer row, replaced on each setData.
     */
    private String tipsText;
    /**
     * Set by setData and compared against each page in addData; while it is still 0, before any
     * setData, no page counts as short, so addData adds no footer.
     */
    private int pageSize;


    public PopBeansAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Reference comparison, so a server record is never taken for the footer even if its
        // fields match.
        RecordBombInfo bombInfo = arrayList.get(position);
        if (bombInfo == lastBombInfo) {
            return ITEM_BOTTOM;
        } else {
            return DEFAULT_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mLayoutInflate = LayoutInflater.from(viewGroup.getContext());
        // The footer uses the tips layout and every other row uses the bean record layout.
        return viewType == ITEM_BOTTOM ? new RecordBombBottomViewHolder(mLayoutInflate.inflate(R.layout.pop_reeasure_chest_item_tips_layout, viewGroup, false))
                : new RecordBombViewHolder(mLayoutInflate.inflate(R.layout.pop_k_beans_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so a footer holder never reads a record.
        if (holder instanceof RecordBombViewHolder) {
            RecordBombViewHolder recordViewHolder = (RecordBombViewHolder) holder;
            RecordBombInfo bombInfo = arrayList.get(position);
            recordViewHolder.onBind(bombInfo);
        } else if (holder instanceof RecordBombBottomViewHolder) {
            ((RecordBombBottomViewHolder) holder).onBind();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces all rows. Example: pageSize 20 and 7 records give 8 rows, the last being the
     * footer, while 20 records give 20 rows and no footer. A null list leaves the adapter empty,
     * with no footer.
     */
    public void setData(ArrayList<RecordBombInfo> arrayList, String tipsText, int pageSize) {
        // The old row count is taken before clearing and passed to notify after the list is
        // rebuilt.
        int size = getItemCount();
        this.arrayList.clear();
        this.tipsText = tipsText;
        this.pageSize = pageSize;
        if (arrayList != null) {
            this.arrayList.addAll(arrayList);
            if (arrayList.size() < pageSize) {
                this.arrayList.add(lastBombInfo);
            }
        }
        notify(size);
    }

    public void addData(ArrayList<RecordBombInfo> arrayList) {
        int size = getItemCount();
        // The footer is dropped before appending so new records follow the last real one, and it
        // is re-added only if this page is short. Example: 20 rows, pageSize 20, then 5 more give
        // 25 records plus the footer.
        this.arrayList.remove(lastBombInfo);
        if (arrayList != null) {
            this.arrayList.addAll(arrayList);
            if (arrayList.size() < pageSize) {
                this.arrayList.add(lastBombInfo);
            }
        }
        notify(size);
    }

    /**
     * Walks from the end, skipping null entries and entries with create time 0, so a footer
     * without a time is passed over. It returns 0 when no entry has a time. Example: times 300,
     * 250, then the footer gives 250.
     */
    public long getLastTimeOffset() {
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            RecordBombInfo bombInfo = arrayList.get(i);
            if (bombInfo != null && bombInfo.getCreateTime() != 0) {
                return bombInfo.getCreateTime();
            }
        }
        return 0;
    }

    private class RecordBombViewHolder extends RecyclerView.ViewHolder {

        private final IconTextView userName;
        private final BaseTextView giftName;
        private final BaseTextView multipleView;
        private final BaseTextView time;
        private final ImageView userAvatar;
        private final ImageView doubleView;

        public RecordBombViewHolder(View view) {
            super(view);
            userName = (IconTextView) view.findViewById(R.id.userName);
            giftName = (BaseTextView) view.findViewById(R.id.giftName);
            multipleView = (BaseTextView) view.findViewById(R.id.multipleView);
            time = (BaseTextView) view.findViewById(com.net.ping.R.id.time);
            userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            doubleView = (ImageView) view.findViewById(R.id.doubleView);
        }

        public void onBind(RecordBombInfo bombInfo) {
            // A null record leaves the views as they were.
            if (bombInfo == null) return;
            BaseUserEntity user = bombInfo.getUserEntity();
            // Circular crop, with the default head drawable set in the options; the options are
            // built anew on every bind.
            DisplayImageOptions options =
                    LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
            if (user != null) {
                // The yacht badge takes precedence over the VIP flag, and both checks use the
                // server time derived from the local clock.
                if (user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal())) {
                    userName.setText(user.getNickname(),
                            YachtConfig.getYachtLevelDrawable(userName.getContext(), user.getYachtLevel()),
                            YachtConfig.getYachtLevelDrawableIconScale(user.getYachtLevel()));
                } else {
                    userName.setText(user.getNickname(), user.hasDisplayVip(TimeFormat.getServerTimeMillisByLocal()));
                }
                ImageLoader.ins().displayImage(user.getPortrait(), userAvatar, options);

                userAvatar.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        // The context given to the constructor must be a FragmentActivity, or this
                        // cast fails when the avatar is tapped.
                        UserPanelDialog.show((FragmentActivity) mContext, "room_pop_kd", user.getUserId(), user, false, null);
                    }
                });
            } else {
                // Holders are reused across rows, so without a user the name, avatar and click
                // listener are reset; otherwise a previous row's user would show or open here.
                userName.setText("", false);
                ImageLoader.ins().displayImage("", userAvatar, options);
                userAvatar.setOnClickListener(null);
            }
            giftName.setText(LangManager.instance().convertString(bombInfo.getGiftName()));
            multipleView.setText(String.valueOf(bombInfo.getMultiple()));
            time.setText(TimeFormat.getCommonFormatTime2ByServerNewLine(bombInfo.getCreateTime()));
            int bombDouble = bombInfo.getBombBatter();
            // Shown only when the batter count is above 1: a count of 1 hides it and 2 shows it.
            doubleView.setVisibility(bombDouble > 1 ? View.VISIBLE : View.GONE);
        }
    }

    private class RecordBombBottomViewHolder extends RecyclerView.ViewHolder {

        private final BaseTextView tipsView;

        public RecordBombBottomViewHolder(View itemView) {
            super(itemView);
            tipsView = (BaseTextView) itemView.findViewById(R.id.tipsView);
        }

        public void onBind() {
            // Reads tipsText at bind time, so a later setData changes the footer when it is next
            // bound.
            tipsView.setText(tipsText);
        }

    }
}
