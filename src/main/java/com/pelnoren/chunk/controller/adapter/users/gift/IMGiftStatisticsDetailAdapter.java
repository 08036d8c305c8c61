/*
 * Backs a list of gifts from a chat. Each row shows the gift image and name, the send time
 * relative to server time, and a KD value text. setDate replaces, and addDate appends to, a final
 * list the adapter owns. getView recycles rows through a ViewHolder that looks up its views once
 * in its constructor and fills them in bindData; getView then toggles the two dividers by
 * position.
 */
package com.pelnoren.chunk.controller.adapter.users.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.user.gift.IMChatGiftDetailInfo;
import com.pelnoren.chunk.model.user.gift.ImSimpleGiftInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class IMGiftStatisticsDetailAdapter extends BaseAdapter {

    /**
     * Final and never null, so getCount and getItem need no null check; its contents change only
     * through setDate and addDate.
     */
    private final ArrayList<IMChatGiftDetailInfo> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public IMGiftStatisticsDetailAdapter(Context context) {
        // The inflater is taken once here from the same context that bindData uses for string
        // lookups.
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null list clears all rows; the refresh runs in every case.
     */
    public void setDate(List<IMChatGiftDetailInfo> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setDate, a null list is ignored with no refresh; an empty one still triggers a
     * refresh.
     */
    public void addDate(List<IMChatGiftDetailInfo> gifts) {
        if (gifts != null) {
            list.addAll(gifts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IMChatGiftDetailInfo getItem(int position) {
        // Any position outside 0 to getCount() - 1 makes List.get throw.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning is suppressed because the row is inflated with a null parent and
     * attachToRoot false, so the root's layout params are not taken from the list.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_im_gift_detail_list,null,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(list.get(position));
        // Both dividers are set on each bind because rows are recycled; with 5 gifts, position 4
        // shows view_divider_2 and positions 0 to 3 show view_divider.
        if (position == getCount() - 1){
            holder.view_divider.setVisibility(View.GONE);
            holder.view_divider_2.setVisibility(View.VISIBLE);
        } else {
            holder.view_divider.setVisibility(View.VISIBLE);
            holder.view_divider_2.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout ll_bg;
        BaseTextView tv_nickName;
        BaseTextView k_dou_value_tv;
        BaseTextView tv_time;
        View view_divider;
        View view_divider_2;
        ImageView gift_iv;

        ViewHolder(View view) {
            bindViews(view);
        }

        /**
         * Runs once per inflated row, so findViewById is not repeated when a recycled row is
         * rebound.
         */
        void bindViews(View view) {
            ll_bg = (RelativeLayout) view.findViewById(R.id.ll_bg);
            gift_iv = (ImageView) view.findViewById(R.id.gift_iv);
            tv_nickName = (BaseTextView) view.findViewById(R.id.tv_nickName);
            k_dou_value_tv = (BaseTextView) view.findViewById(R.id.k_dou_value_tv);
            tv_time = (BaseTextView) view.findViewById(R.id.tv_time);
            view_divider = view.findViewById(R.id.view_divider);
            view_divider_2 = view.findViewById(R.id.view_divider_2);
        }
        public void bindData(IMChatGiftDetailInfo data){
            ImSimpleGiftInfo gift = data.getGift();
            // With no gift, the image and name are cleared so a recycled row shows no earlier
            // gift's picture and name.
            if (gift != null) {
            	ImageLoader.getInstance().displayImage(data.getGift().getImage(),gift_iv);
                tv_nickName.setText(gift.getName());
            } else {
                ImageLoader.getInstance().displayImage(null, gift_iv);
                tv_nickName.setText("");
            }
            // The send time is formatted against the server-adjusted current time from TimeFormat.
            tv_time.setText(TimeFormat.getCommonFormatTime2(data.getSendTime(),TimeFormat.getServerTimeMillisByLocal()));
            // getKdNum is passed as the format argument of the im_gift_values string, so the text
            // shown depends on that resource's pattern.
            k_dou_value_tv.setText(context.getString(R.string.im_gift_values,data.getKdNum()));
        }
    }
}
