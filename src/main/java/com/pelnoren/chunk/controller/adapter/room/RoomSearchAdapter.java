/*
 * Shows room search results in a BaseAdapter, each row with the owner's portrait, room name,
 * online count, room code, a password icon and a divider that differs for the last row. setData
 * and clearData replace the adapter's own list and refresh the view. setKeyword and isKeyword only
 * store and compare a search keyword and leave the rows untouched. Each row's view holds its room
 * id under the R.id.tv_roomCode tag, and one shared listener reads it back and passes it to
 * IEnterRoomClickListener when one is set.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.text.TextUtils;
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
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomSearchAdapter extends BaseAdapter {

    /**
     * Reads the room id that getView stores on the row under the R.id.tv_roomCode key; with no
     * listener the tap is dropped.
     */
    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            String roomId = (String) v.getTag(R.id.tv_roomCode);
            if (listener != null) {
                listener.enterRoom(roomId);
            }
        }
    };
    /**
     * Final and filled by copying, so setData never keeps a reference to the caller's list.
     */
    private final List<SketchyRoomEntity> roomList = new ArrayList<>();
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Only read by isKeyword; no row is filtered by it here.
     */
    private String mKeyword;

    public RoomSearchAdapter(Context context) {
        this.mContext = context;
        // No displayer is added to these options; the header view itself is a CircleImageView.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    }

    public void setData(List<SketchyRoomEntity> list) {
        roomList.clear();
        if (!CollectionUtils.isEmpty(list)) {
            roomList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        roomList.clear();
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    /**
     * The null checks matter because TextUtils.equals treats two nulls as equal. So stored "abc"
     * with argument "abc" gives true, and a null on either side gives false.
     */
    public boolean isKeyword(String temp_str_key) {
        return temp_str_key != null && mKeyword != null && TextUtils.equals(mKeyword, temp_str_key);
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(roomList) ? 0 : roomList.size();
    }

    @Override
    public SketchyRoomEntity getItem(int position) {
        // No bounds check, so an index outside the list throws.
        return roomList.get(position);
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
            // Inflated with a null parent, so the layout_ attributes on the row's root are not
            // applied as they would be with a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_room_search, null);
            holder.tv_roomName = (BaseTextView) convertView.findViewById(R.id.tv_roomName);
            holder.tv_online = (BaseTextView) convertView.findViewById(R.id.tv_online);
            holder.tv_roomCode = (BaseTextView) convertView.findViewById(R.id.tv_roomCode);
            holder.iv_header = (CircleImageView) convertView.findViewById(R.id.iv_header);
            holder.iv_show_pwd = (ImageView) convertView.findViewById(R.id.iv_show_pwd);
            holder.small_line = convertView.findViewById(R.id.small_line);
            holder.large_line = convertView.findViewById(R.id.large_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SketchyRoomEntity roomMainBean = roomList.get(position);
        // The portrait is loaded only when one exists; otherwise the row shows the default head
        // image.
        if (null != roomMainBean.getOwner() && null != roomMainBean.getOwner().getPortrait()) {
            ImageLoader.getInstance().displayImage(roomMainBean.getOwner().getPortrait(), holder.iv_header, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.iv_header, options);
        }
        holder.tv_roomName.setText(roomMainBean.getName());
        // The member count is turned into a string first, so the resource's placeholder receives
        // text.
        holder.tv_online.setText(mContext.getString(R.string.home_room_onlineNum, "" + roomMainBean.getMemberNum()));
        holder.tv_roomCode.setText(mContext.getString(R.string.str_room_no, roomMainBean.getRoomCode()));
        // Only a hasPassword value of exactly 1 shows the icon.
        if (roomList.get(position).getHasPassword() == 1) {
            holder.iv_show_pwd.setVisibility(View.VISIBLE);
        } else {
            holder.iv_show_pwd.setVisibility(View.GONE);
        }

        // With 4 results, only position 3 shows large_line; the other rows show small_line.
        if (position == roomList.size() - 1) {
            holder.large_line.setVisibility(View.VISIBLE);
            holder.small_line.setVisibility(View.GONE);
        } else {
            holder.large_line.setVisibility(View.GONE);
            holder.small_line.setVisibility(View.VISIBLE);
        }
        // Stored again on every bind so a recycled row reports the room it currently shows.
        convertView.setTag(R.id.tv_roomCode, roomMainBean.getRoomId());
        convertView.setOnClickListener(mOnBaseClickListener);
        return convertView;
    }

    private IEnterRoomClickListener listener;

    public void setEnterRoomClickListener(IEnterRoomClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        BaseTextView tv_roomName;
        BaseTextView tv_online;
        BaseTextView tv_roomCode;
        CircleImageView iv_header;
        ImageView iv_show_pwd;
        View small_line, large_line;
    }
}
