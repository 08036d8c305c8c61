package com.pelnoren.chunk.controller.adapter.room;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.DipPxConversion;

import java.util.List;

/**
 * Emoji grid of the room chat: each cell shows one emoji drawn from its code point.
 */
public class RoomChatFaceAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<Integer> mEmojiList;
    private final int mCellHeight;

    public RoomChatFaceAdapter(Activity activity, List<Integer> emojiList) {
        this.mActivity = activity;
        this.mEmojiList = emojiList;
        this.mCellHeight = DipPxConversion.dip2px(activity, 44);
    }

    @Override
    public int getCount() {
        return mEmojiList == null ? 0 : mEmojiList.size();
    }

    @Override
    public Integer getItem(int position) {
        return mEmojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView faceView;
        if (convertView instanceof TextView) {
            faceView = (TextView) convertView;
        } else {
            faceView = new TextView(mActivity);
            faceView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellHeight));
            faceView.setGravity(Gravity.CENTER);
            faceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        // Code points above the basic plane need a surrogate pair, hence toChars.
        faceView.setText(new String(Character.toChars(getItem(position))));
        return faceView;
    }
}
