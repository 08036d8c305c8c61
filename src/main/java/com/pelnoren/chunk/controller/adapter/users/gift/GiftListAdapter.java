/*
 * Backs a list of gift records. Each row shows the accompany name, a formatted KD count and the
 * creation time relative to server time. setData replaces, and addData appends to, a list the
 * adapter owns, and both refresh the view. Rows are recycled through a ViewHolder kept in each
 * row's tag. Tapping a row's background sends the GiftSongInfo stored on that view, through one
 * shared click handler, to the listener given by setOnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.user.gift.GiftSongInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/*************************************************
 * <p/>
 * 类描述：礼物列表 适配器
 * <p/>
 * 类名称：com.pelnoren.chunk.controller.adapter.users.gift.GiftListAdapter
 */
public class GiftListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter owns this list. Callers' entries are copied in with addAll and their list is not
     * kept, so later changes to it reach no row until setData or addData runs again.
     */
    private List<GiftSongInfo> giftSingSongList = new ArrayList<GiftSongInfo>();
    private OnItemClickListener onItemClickListener;
    public GiftListAdapter(Context context) {
        // Only the application context is kept, so the adapter holds no reference to the Activity
        // that built it; it is used only for inflating rows.
        this.context = context.getApplicationContext();
    }

    /**
     * A null or empty list leaves the adapter empty; notifyDataSetChanged runs in every case so
     * the list redraws.
     */
    public void setData(List<GiftSongInfo> list) {
        giftSingSongList.clear();
        if (!CollectionUtils.isEmpty(list)) {
            giftSingSongList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the rows already shown; an empty or null page adds nothing but still refreshes
     * the view.
     */
    public void addData(List<GiftSongInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            giftSingSongList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(giftSingSongList) ? 0 : giftSingSongList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty; any other out-of-range position makes List.get
        // throw.
        return CollectionUtils.isEmpty(giftSingSongList) ? null : giftSingSongList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setData replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout params are not taken from the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
            holder.tv_nickName = (BaseTextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_time = (BaseTextView) convertView.findViewById(R.id.tv_time);
            holder.tv_kd_num = (BaseTextView) convertView.findViewById(R.id.tv_kd_num);
            holder.view_divider = convertView.findViewById(R.id.view_divider);
            holder.view_divider_2 = convertView.findViewById(R.id.view_divider_2);
            holder.ll_bg = convertView.findViewById(R.id.ll_bg);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftSongInfo gift = giftSingSongList.get(position);
        holder.tv_nickName.setText(gift.getAccompanyName());
        holder.tv_kd_num.setText(NumberUtil.formatNumber(gift.getKdNum()));
        holder.tv_time.setText(TimeFormat.getCommonFormatTime2(gift.getCreateTime(),  TimeFormat.getServerTimeMillisByLocal()));
        // The gift rides on the view's tag, so the shared handler knows which row was tapped
        // without a position lookup; it is reset on every bind so a recycled row reports its new
        // gift.
        holder.ll_bg.setTag(gift);
        holder.ll_bg.setOnClickListener(onBaseClickListener);
        // Both dividers are set on every bind because views are recycled; with 3 gifts, position 2
        // shows view_divider_2 and positions 0 and 1 show view_divider.
        if (position == giftSingSongList.size() - 1){
            holder.view_divider.setVisibility(View.GONE);
            holder.view_divider_2.setVisibility(View.VISIBLE);
        } else {
            holder.view_divider.setVisibility(View.VISIBLE);
            holder.view_divider_2.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        BaseTextView tv_nickName;
        BaseTextView tv_time;
        BaseTextView tv_kd_num;
        View view_divider;
        View view_divider_2;
        View ll_bg;
    }

    public interface OnItemClickListener{
        void onItemClick(GiftSongInfo gift);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener      ) {
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * One handler instance serves every row; it dispatches on the view id and handles only ll_bg.
     */
    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()){
                case R.id.ll_bg:
                    GiftSongInfo lists = (GiftSongInfo) v.getTag();
                    onItemClickListener.onItemClick(lists);
                    break;
            }
        }
    };
}
