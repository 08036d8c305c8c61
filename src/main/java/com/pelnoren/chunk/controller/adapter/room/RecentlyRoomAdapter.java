/*
 * Lists recently visited rooms in a BaseAdapter, each row showing a circular cover image, the room
 * name and a formatted room number. Rows are inflated once and reused through a ViewHolder kept in
 * the row's tag, and binding also stores the row position under R.id.tag_1. One shared click
 * listener reads that position back, checks it against the current data and passes the room's id
 * to the IEnterRoomClickListener, if one is set. setData swaps the list reference and does not
 * call notifyDataSetChanged itself.
 */
package com.pelnoren.chunk.controller.adapter.room;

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
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 最近去过的房间
 */
public class RecentlyRoomAdapter extends BaseAdapter {
    /**
     * Replaced wholesale by setData, so the adapter shares the caller's list rather than copying
     * it.
     */
    private ArrayList<RecentlyRoomInfo> data = new ArrayList<>();
    private DisplayImageOptions options;
    private LayoutInflater mInflater;

    public RecentlyRoomAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    private IEnterRoomClickListener listener;

    public void setIEnterRoomClickListener(IEnterRoomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Returns 0 whenever CollectionUtils judges the list empty.
        return CollectionUtils.isEmpty(data) ? 0 : data.size();
    }

    @Override
    public RecentlyRoomInfo getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids change whenever items shift.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // view is null only when the list has no row to recycle; otherwise the holder saved in its
        // tag is reused, so findViewById runs once per row.
        if (null == view) {
            view = mInflater.inflate(R.layout.recently_room_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.bindView(data.get(i), view, i);
        return view;
    }

    private class ViewHolder {
        ImageView coverImage;
        BaseTextView roomName, roomNumber;
        View line1, line2;

        public ViewHolder(View view) {
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
            roomName = (BaseTextView) view.findViewById(R.id.room_name);
            roomNumber = (BaseTextView) view.findViewById(R.id.room_number);
            line1 = (View) view.findViewById(R.id.line1);
            line2 = (View) view.findViewById(R.id.line2);

            // Attached once per inflated row; the click finds the current item through the
            // position tag set in bindView, not through the holder.
            view.setOnClickListener(clickListener);
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
        }

        /**
         * A null entry leaves the row's views showing whatever its last bind put there.
         */
        public void bindView(RecentlyRoomInfo roomInfo, View contentView, int position) {
            if (null != roomInfo) {
                ImageLoader.getInstance().displayImage(roomInfo.getRoomCover(), coverImage, options);

                roomName.setText(roomInfo.getName());
                roomNumber.setText(contentView.getContext().getString(R.string.str_room_no, roomInfo.getRoomCode()));

                // With 3 rooms, position 2 is the bottom row: it hides line1 and shows line2, and
                // every other row does the reverse.
                boolean isBottom = getCount() - 1 == position;
                line1.setVisibility(isBottom ? View.GONE : View.VISIBLE);
                line2.setVisibility(isBottom ? View.VISIBLE : View.GONE);

                // Rewritten on every bind so a recycled row reports its new position when clicked.
                contentView.setTag(R.id.tag_1, position);
            }
        }
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (listener != null) {
                Object tag = view.getTag(R.id.tag_1);
                // A missing or non-Integer tag becomes -1, which the range check rejects, as it
                // does any stale position past the end after the list shrinks.
                int position = tag instanceof Integer ? (Integer) tag : -1;
                if (position >= 0 && position < data.size()) {
                    RecentlyRoomInfo itemInfo = getItem(position);
                    if (null != itemInfo) {
                        listener.enterRoom(itemInfo.getRoomId());
                    }
                }
            }
        }
    };

    public void setData(ArrayList<RecentlyRoomInfo> data) {
        this.data = data;
    }
}
