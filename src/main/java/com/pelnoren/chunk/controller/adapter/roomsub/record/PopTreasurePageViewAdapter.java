/*
 * Feeds a RecyclerView with pages of RecordTreasureInfo records, one row each showing the user's
 * avatar and name badge, chest tier, gift name, time, a double marker and a guarantee label.
 * Paging works through setData and addData, which append one shared sentinel record as a tips
 * footer whenever a page is shorter than pageSize. Avatar taps go through a single listener that
 * reads the row's user from the view tag and hands it to the IPopTreasureListener given at
 * construction.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PopTreasurePageViewAdapter extends LoadMoreAdapter<RecyclerView.ViewHolder> {

    private final ArrayList<RecordTreasureInfo> arrayList = new ArrayList<>();
    /**
     * Footer marker holding no data; rows are matched to it by reference in getItemViewType.
     */
    private final RecordTreasureInfo lastBombInfo = new RecordTreasureInfo(null);
    public final Context mContext;
    /**
     * Receives avatar taps; it must be non-null by the time any avatar with a user is tapped.
     */
    private final IPopTreasureListener mTreasureListener;

    private final int DEFAULT_ITEM = 0;
    private final int ITEM_BOTTOM = 1;

    private String tipsText;
    /**
     * Stored by setData and used by addData to detect a short page; 0 before any setData, so no
     * footer is added until then.
     */
    private int pageSize;


    public PopTreasurePageViewAdapter(Context context, IPopTreasureListener listener) {
        this.mContext = context;
        this.mTreasureListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        RecordTreasureInfo bombInfo = arrayList.get(position);
        // Only the sentinel instance becomes the footer, whatever the contents of other records.
        if (bombInfo == lastBombInfo) {
            return ITEM_BOTTOM;
        } else {
            return DEFAULT_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mLayoutInflate = LayoutInflater.from(viewGroup.getContext());
        // Footer rows use the tips layout; data rows use the chest record layout.
        return viewType == ITEM_BOTTOM ? new PopTreasureBottomViewHolder(mLayoutInflate.inflate(R.layout.pop_reeasure_chest_item_tips_layout, viewGroup, false))
                : new PopTreasureViewHolder(mLayoutInflate.inflate(R.layout.pop_reeasure_chest_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so the footer never reads a record.
        if (holder instanceof PopTreasureViewHolder) {
            PopTreasureViewHolder viewHolder = (PopTreasureViewHolder) holder;
            RecordTreasureInfo bombInfo = arrayList.get(position);
            viewHolder.onBind(bombInfo);
        } else if (holder instanceof PopTreasureBottomViewHolder) {
            ((PopTreasureBottomViewHolder) holder).onBind();
        }
    }

    /**
     * Scans backwards past null entries and entries whose create time is 0, such as a footer
     * without a time, and returns the first nonzero time, or 0 if none. Example: times 500, 420,
     * then the footer gives 420.
     */
    public long getLastTimeOffset() {
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            RecordTreasureInfo bombInfo = arrayList.get(i);
            if (bombInfo != null && bombInfo.getCreateTime() != 0) {
                return bombInfo.getCreateTime();
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces all rows. Example: pageSize 10 with 4 records gives 5 rows ending in the footer,
     * while exactly 10 records leave no footer. A null list leaves no rows and no footer.
     */
    public void setData(ArrayList<RecordTreasureInfo> arrayList, String tipsText, int pageSize) {
        // The previous count is taken before clearing and passed to notify once the list is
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

    public void addData(ArrayList<RecordTreasureInfo> arrayList) {
        int size = getItemCount();
        // The footer is removed first so new records go after the last real record, and it is
        // appended again only if this page has fewer than pageSize items.
        this.arrayList.remove(lastBombInfo);
        if (arrayList != null) {
            this.arrayList.addAll(arrayList);
            if (arrayList.size() < pageSize) {
                this.arrayList.add(lastBombInfo);
            }
        }
        notify(size);
    }

    private class PopTreasureViewHolder extends RecyclerView.ViewHolder {

        private final IconTextView userName;
        private final BaseTextView giftName;
        private final BaseTextView multipleView;
        private final BaseTextView time;
        private final ImageView userAvatar;
        private final ImageView doubleView;
        private final TextView treasureBoxGuarantee;

        public PopTreasureViewHolder(View view) {
            super(view);
            userName = (IconTextView) view.findViewById(R.id.userName);
            giftName = (BaseTextView) view.findViewById(R.id.giftName);
            multipleView = (BaseTextView) view.findViewById(R.id.multipleView);
            time = (BaseTextView) view.findViewById(com.net.ping.R.id.time);
            userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            doubleView = (ImageView) view.findViewById(R.id.doubleView);
            treasureBoxGuarantee = (TextView) view.findViewById(R.id.treasureBoxGuarantee);
        }

        public void onBind(RecordTreasureInfo treasureInfo) {
            // A null record leaves the row's views unchanged.
            if (treasureInfo == null) return;
            BaseUserEntity user = treasureInfo.getUserEntity();
            if (user != null) {
                // The yacht badge takes precedence; otherwise the name carries only the VIP flag,
                // both judged against server time.
                if (user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal())) {
                    userName.setText(user.getNickname(),
                            YachtConfig.getYachtLevelDrawable(userName.getContext(), user.getYachtLevel()),
                            YachtConfig.getYachtLevelDrawableIconScale(user.getYachtLevel()));
                } else {
                    userName.setText(user.getNickname(), user.hasDisplayVip(TimeFormat.getServerTimeMillisByLocal()));
                }
                DisplayImageOptions options =
                        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
                ImageLoader.ins().displayImage(user.getPortrait(), userAvatar, options);
                // The tag carries the user to the shared mOnBaseClickListener, which needs no
                // per-row object.
                userAvatar.setTag(user);
                userAvatar.setOnClickListener(mOnBaseClickListener);
            } else {
                // Clearing the tag makes a tap on a reused holder do nothing, because the listener
                // only acts on a BaseUserEntity tag.
                userAvatar.setTag(null);
            }
            String type = treasureInfo.getType();
            // Type must be non-null, since a switch on a null String throws NullPointerException;
            // values other than the three tiers do not set multipleView here.
            switch (type) {
                case "bronze":
                    multipleView.setText(R.string.pop_bronze);
                    break;
                case "silver":
                    multipleView.setText(R.string.pop_silver);
                    break;
                case "gold":
                    multipleView.setText(R.string.pop_gold);
                    break;
            }
            giftName.setText(LangManager.instance().convertString(treasureInfo.getGiftName()));
            time.setText(TimeFormat.getCommonFormatTime2ByServerNewLine(treasureInfo.getCreateTime()));
            int bombDouble = treasureInfo.getBombBatter();
            // Shown only for a batter count above 1: 1 hides it and 3 shows it.
            doubleView.setVisibility(bombDouble > 1 ? View.VISIBLE : View.GONE);
            // The guarantee label is visible only for records flagged by isEnsure.
            treasureBoxGuarantee.setVisibility(treasureInfo.isEnsure() ? View.VISIBLE : View.GONE);
        }
    }

    private class PopTreasureBottomViewHolder extends RecyclerView.ViewHolder {

        private final BaseTextView tipsView;

        public PopTreasureBottomViewHolder(View itemView) {
            super(itemView);
            tipsView = (BaseTextView) itemView.findViewById(R.id.tipsView);
        }

        public void onBind() {
            // Uses the current tipsText, so the footer picks up a new setData text when it is
            // rebound.
            tipsView.setText(tipsText);
        }

    }


    /**
     * Field initializers run before the constructor body, so this listener exists before any row
     * binds. Taps on avatars whose tag is not a BaseUserEntity are ignored.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object object = v.getTag();
            if (object instanceof BaseUserEntity) {
                mTreasureListener.showUserPanel((BaseUserEntity) object);
            }
        }
    };

    /**
     * Implemented by the owner to open a user panel for a tapped avatar.
     */
    public interface IPopTreasureListener {
        void showUserPanel(BaseUserEntity user);
    }
}
