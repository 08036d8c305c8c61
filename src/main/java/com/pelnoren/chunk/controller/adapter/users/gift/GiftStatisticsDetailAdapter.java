/*
 * Backs a statistics list with one row per user, showing portrait, nickname, total KD count and a
 * non-scrolling grid of that user's gifts. setData replaces, and addData appends to, a list the
 * adapter owns, and each is followed by a refresh. getView recycles row views through a ViewHolder
 * tag, but it builds a new SingleGiftAdapter for the nested grid on every bind. Image display
 * options are built once in the constructor and shared by all rows.
 */
package com.pelnoren.chunk.controller.adapter.users.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.NoScrollGridView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.gift.GiftStatisticsDetailInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/*************************************************
 * <p/>
 * 类描述：礼物统计 明细列表 适配器
 * <p/>
 * 类名称：com.pelnoren.chunk.controller.adapter.users.gift.GiftStatisticsDetailAdapter
 */
public class GiftStatisticsDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created in the constructor and afterwards only cleared or appended to, so it is never null.
     */
    private List<GiftStatisticsDetailInfo> giftDetailList;
    private DisplayImageOptions options;

    /**
     * The given context is kept as is and is passed on to every nested SingleGiftAdapter.
     */
    public GiftStatisticsDetailAdapter(Context context) {
        giftDetailList = new ArrayList<GiftStatisticsDetailInfo>();
        this.context = context;
        // Built once, so every row reuses the same options, with R.drawable.public_default_head
        // passed to the builder.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    }

    /**
     * Null or empty input leaves no rows; the view is refreshed either way.
     */
    public void setData(List<GiftStatisticsDetailInfo> list) {
        giftDetailList.clear();
        if (!CollectionUtils.isEmpty(list)) {
            giftDetailList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<GiftStatisticsDetailInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            giftDetailList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(giftDetailList) ? 0 : giftDetailList.size();
    }

    @Override
    public GiftStatisticsDetailInfo getItem(int position) {
        // Returns null only when the list is empty; other out-of-range positions throw from
        // List.get.
        return CollectionUtils.isEmpty(giftDetailList) ? null : giftDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root's layout params are not taken from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_detail, null);
            holder.civ_icon = (CircleImageView) convertView.findViewById(R.id.civ_icon);
            holder.tv_nickName = (BaseTextView) convertView.findViewById(R.id.tv_nickName);
            holder.tv_kd_num = (BaseTextView) convertView.findViewById(R.id.tv_kd_num);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
            holder.bottom_bar = (LinearLayout) convertView.findViewById(R.id.bottom_bar);
            holder.bottom_line = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftStatisticsDetailInfo giftDetailInfo = giftDetailList.get(position);
        BaseUserEntity user = giftDetailInfo.getUser();
        // With no user, the name is cleared and the portrait falls back to the default head image.
        if (user != null){
            holder.tv_nickName.setText(user.getNickname());
            // An empty portrait URL skips loading and shows the default head image.
            if(!TextUtils.isEmpty(user.getPortrait())){
                ImageLoader.getInstance().displayImage(user.getPortrait(), holder.civ_icon, options);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.civ_icon, options);
            }
        } else {
            holder.tv_nickName.setText("");
            ImageLoader.getInstance().displayImage(null, holder.civ_icon, options);
        }
        // getAllKdNum is the user's total, which is shown through NumberUtil.formatNumber.
        holder.tv_kd_num.setText(NumberUtil.formatNumber(giftDetailInfo.getAllKdNum()));
        // A fresh adapter on each bind means a recycled row's grid never keeps the previous user's
        // gifts; it is attached to the grid before its data is set.
        SingleGiftAdapter adapter = new SingleGiftAdapter(context);
        holder.gridView.setAdapter(adapter);
        adapter.setData(giftDetailInfo.getGifList());
        // Only the last row hides its bottom line; with 4 users, position 3 has none. Visibility
        // is set both ways because views are recycled.
        if (position == giftDetailList.size() - 1){
            holder.bottom_line.setVisibility(View.GONE);
        } else {
            holder.bottom_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        CircleImageView civ_icon;
        BaseTextView tv_nickName;
        BaseTextView tv_kd_num;
        NoScrollGridView gridView;
        LinearLayout bottom_bar;
        View bottom_line;
    }
}
