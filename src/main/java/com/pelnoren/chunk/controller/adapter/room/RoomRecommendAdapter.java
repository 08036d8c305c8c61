/*
 * Shows recommended rooms in a BaseAdapter, each row with the owner's portrait drawn as a circle,
 * the room name, an online count, the room code and the img_hasPwd icon when the room has a
 * password. setData copies the given entries into the adapter's own list and refreshes only when
 * something was cleared or added. Each InnerHolder is both the view cache stored in the row's tag
 * and the click listener for that row's roomLayout. roomLayout carries the bound
 * RecommendationsInfo under R.id.tag_0, and a click hands it to the IOnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomRecommendAdapter extends BaseAdapter {
    private List<RecommendationsInfo> mData = new ArrayList<>();
    private final DisplayImageOptions mOptions;
    private LayoutInflater mInflater;
    public RoomRecommendAdapter(Context context){
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();
        // Both strings are read once here; roomNumberText is later used as a String.format pattern
        // with the room code as its argument.
        roomNumberText = context.getString(R.string.str_room_no);
        onlineText = context.getString(R.string.user_online);
        mInflater = LayoutInflater.from(context);
    }

    private IOnItemClickListener mListener;

    public void setListener(IOnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<RecommendationsInfo> data) {
        // An already empty adapter given a null or empty list skips notifyDataSetChanged, since
        // nothing visible changed; otherwise one refresh covers both the clear and the add.
        boolean hasNeedNotifyDataSetChanged = false;
        if (mData.size() > 0) {
            mData.clear();
            hasNeedNotifyDataSetChanged = true;
        }
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
            hasNeedNotifyDataSetChanged = true;
        }

        if (hasNeedNotifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public RecommendationsInfo getItem(int i) {
        // Out-of-range indexes, negatives included, return null instead of throwing; getView
        // relies on this to skip the bind.
        RecommendationsInfo returnValue = null;
        if (i >= 0 && i < getCount()) {
            returnValue = mData.get(i);
        }
        return returnValue;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InnerHolder holder = null;
        if(view == null) {
            view = mInflater.inflate(R.layout.room_recommend_item_layout, viewGroup, false);
            holder = new InnerHolder(view);
            view.setTag(holder);
        } else {
            holder = (InnerHolder) view.getTag();
        }


        RecommendationsInfo bean = getItem(i);
        // On a null bean a recycled row keeps its previous content.
        if (bean != null) {
            holder.setData(bean, i);
        }
        return view;
    }


    private final String onlineText;
    private final String roomNumberText;

    /**
     * Extends the click listener so each holder can be set directly as the listener of its own
     * row's roomLayout.
     */
    private class InnerHolder extends OnBaseClickListener {
        View roomLayout;
        ImageView img_room;
        ImageView img_hasPwd;
        BaseTextView tv_roomName;
        BaseTextView tv_online;
        BaseTextView tv_roomCode;
        BaseTextView tv_enter;
        View line_half;
        View line_all;

        public InnerHolder(View convertView) {
            bindView(convertView);
        }

        private void bindView(View convertView) {
            roomLayout = convertView.findViewById(R.id.roomLayout);
            img_room = (ImageView) convertView.findViewById(R.id.img_room);
            img_hasPwd = (ImageView) convertView.findViewById(R.id.img_hasPwd);
            tv_roomName = (BaseTextView) convertView.findViewById(R.id.tv_roomName);
            tv_online = (BaseTextView) convertView.findViewById(R.id.tv_online);
            tv_roomCode = (BaseTextView) convertView.findViewById(R.id.tv_roomCode);
            tv_enter = (BaseTextView) convertView.findViewById(R.id.tv_enter);
            line_half = convertView.findViewById(R.id.line_half);
            line_all = convertView.findViewById(R.id.line_all);



        }

        @SuppressLint("SetTextI18n")
        private void setData(RecommendationsInfo bean, int position){
            // The image comes from the room owner's portrait, not the room; with no owner the URL
            // stays the empty string.
            String url = "";
            BaseUserEntity owner = bean.getOwner();
            if (owner != null){
                url = owner.getPortrait();
            }
            ImageLoader.getInstance().displayImage(url, img_room, mOptions);

            tv_roomName.setText(bean.getName());
            // Joins the label and member count with a space, so a count of 12 appends " 12" to the
            // label.
            tv_online.setText(onlineText +" " +bean.getMemberNum());
            tv_roomCode.setText(String.format(roomNumberText, bean.getRoomCode()));

            // Only a hasPassword value of exactly 1 shows the icon; any other value hides it.
            img_hasPwd.setVisibility(bean.getHasPassword() == 1 ?View.VISIBLE : View.GONE);
            // The bean itself is kept on the view, so a click delivers the item bound at that time
            // instead of looking it up by position.
            roomLayout.setTag(R.id.tag_0, bean);
            roomLayout.setOnClickListener(this);

            // The last row, at mData.size()-1, shows the full-width line instead of the half one.
            if (mData.size()-1 == position){
                line_half.setVisibility(View.GONE);
                line_all.setVisibility(View.VISIBLE);
            }else{
                line_half.setVisibility(View.VISIBLE);
                line_all.setVisibility(View.GONE);
            }

        }

        @Override
        public void onBaseClick(View view){
            RecommendationsInfo bean = null;
            // Only clicks from roomLayout are handled, and other ids do nothing; a missing
            // listener drops the click.
            switch (view.getId()){
                case R.id.roomLayout:
                    bean = (RecommendationsInfo) view.getTag(R.id.tag_0);
                    if (mListener!=null){
                        mListener.onItemClick(bean);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the tapped room's full RecommendationsInfo, as tagged in setData.
     */
    public interface  IOnItemClickListener{
        void onItemClick(RecommendationsInfo recommendation);
    }
}
