/*
 * Backs a list view with single-gift entries, each row showing a gift icon and its formatted
 * count. The adapter owns its list: setData replaces the contents, addData appends, and both
 * redraw through notifyDataSetChanged. Rows are recycled through a holder stored in each row's
 * tag. All icon loads share options built with a default gift drawable.
 */
package com.pelnoren.chunk.controller.adapter.users.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.model.user.gift.GiftSimpleInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

class SingleGiftAdapter extends BaseAdapter {

    private final List<GiftSimpleInfo> giftBeanList = new ArrayList<>();

    private final Context context;

    private final DisplayImageOptions options;

    SingleGiftAdapter(Context context) {
        this.context = context;

        options = LoadImageUtils.getBuilder(R.drawable.room_playback__gift_default).build();
    }

    public void setData(List<GiftSimpleInfo> giftBeans) {
        // Clearing comes first, so passing null or an empty list empties the adapter and the
        // redraw shows no rows.
        giftBeanList.clear();
        if (!CollectionUtils.isEmpty(giftBeans)) {
            giftBeanList.addAll(giftBeans);
        }
        notifyDataSetChanged();
    }

    public void addData(List<GiftSimpleInfo> giftBeans) {
        if (!CollectionUtils.isEmpty(giftBeans)) {
            giftBeanList.addAll(giftBeans);
        }
        // The redraw is requested even when nothing was appended.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(giftBeanList) ? 0 : giftBeanList.size();
    }

    @Override
    public GiftSimpleInfo getItem(int position) {
        // Returns null only when the list is empty; any other out-of-range position throws from
        // List.get.
        return CollectionUtils.isEmpty(giftBeanList) ? null : giftBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is created only with a new row and stored as its tag, so later calls find the
        // views without searching the layout again.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_detail_sigle, null);
            viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.tv_gift_num = (BaseTextView) convertView.findViewById(R.id.tv_gift_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GiftSimpleInfo giftBean = giftBeanList.get(position);
        // Every bind sets both the count and the icon, so no value from a recycled row remains.
        viewHolder.tv_gift_num.setText(NumberUtil.formatNumber(viewHolder.tv_gift_num.getContext(), giftBean.getGiftNum()));
        // With no icon URL the default gift image is shown.
        if (!TextUtils.isEmpty(giftBean.getIconUrl_normal())) {
            ImageLoader.ins().displayImage(giftBean.getIconUrl_normal(), viewHolder.img_icon, options);
        } else {
            // Passing null through the loader, rather than skipping the call, replaces any icon
            // left by a recycled row.
            ImageLoader.ins().displayImage(null, viewHolder.img_icon, options);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView img_icon;
        BaseTextView tv_gift_num;
    }
}
