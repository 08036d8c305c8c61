/*
 * Lists kick-out durations as rows with a check mark, keeping single-choice selection in each
 * entity's own check flag. Tapping a row reads the position stored as the view's tag, marks only
 * that entity as checked and refreshes the list. getSelectTime then returns the checked entity, or
 * the first one when none is checked. The last row shows a different divider view from the others.
 */
package com.pelnoren.chunk.controller.adapter.roomsub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.KickedOutRoomEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class KickOutTimeAdapter extends BaseAdapter {

    /**
     * 列表数据
     */
    private final List<KickedOutRoomEntity> list = new ArrayList<>();

    private final LayoutInflater inflater;

    public KickOutTimeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public KickedOutRoomEntity getItem(int position) {
        return CollectionUtils.isEmpty(list) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no state set on an earlier view carries over.
        convertView = inflater.inflate(R.layout.item_kick_out_time, null, false);

        KickedOutRoomEntity entity = getItem(position);
        if (entity != null) {
            ImageView selectedImg = (ImageView) convertView.findViewById(R.id.selected_img);
            BaseTextView durationTime = (BaseTextView) convertView.findViewById(R.id.duration_time_tv);
            View line_one = convertView.findViewById(R.id.line_one);
            View line_two = convertView.findViewById(R.id.line_two);

            selectedImg.setVisibility(entity.isCheck() ? View.VISIBLE : View.INVISIBLE);
            durationTime.setText(String.valueOf(entity.getMessage()));
            // The final row hides line_one and shows line_two; every other row does the opposite.
            if (position == getCount() - 1) {
                line_one.setVisibility(View.GONE);
                line_two.setVisibility(View.VISIBLE);
            } else {
                line_one.setVisibility(View.VISIBLE);
                line_two.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(clickListener);
        }
        // The tag is set even for a null entity, but the click listener is attached only when an
        // entity exists.
        convertView.setTag(position);
        return convertView;
    }

    /**
     * Sets the check flag to true only at index and to false everywhere else, so at most one
     * entity is checked.
     */
    private void chooseItem(int index) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            KickedOutRoomEntity item = getItem(i);
            if (item != null) {
                item.setCheck(i == index);
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<KickedOutRoomEntity> list) {
        // Entries are added to what the adapter already holds rather than replacing it.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public KickedOutRoomEntity getSelectTime() {
        // Starts from the first entry, so a list with no checked entity still yields a default. An
        // empty list yields null.
        KickedOutRoomEntity result = getItem(0);
        for (KickedOutRoomEntity entity : list) {
            if (entity.isCheck()) {
                result = entity;
                break;
            }
        }
        return result;
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Integer tag = (Integer) v.getTag();
            chooseItem(tag);

        }
    };
}
