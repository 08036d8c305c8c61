/*
 * Backs a multi-select delete list of AccompanyInfo items, each row with a checkbox. The checked
 * state lives on each item's isChecked field, not on the view. A row tap, or setSelectedAll,
 * updates that state and then posts event 19 through EventProxy. The event carries whether every
 * item is checked, plus a two-slot array that isSelectedAll fills with the checked count and the
 * total bytes of their local audio files. getView stores the item and its checkbox in view tags so
 * the shared click listener can find them. getSelectedList and remove let the caller collect
 * checked items and drop them from the list.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectedSongDeleteAdapter extends BaseAdapter {
    private ArrayList<AccompanyInfo> mDataList = new ArrayList<>();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * One listener is shared by all rows. It relies on getView having set tag_0 to the row's
     * AccompanyInfo and tag_1 to its CheckBox.
     */
    private OnBaseClickListener mOnClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View view) {
            AccompanyInfo info = (AccompanyInfo) view.getTag(R.id.tag_0);
            CheckBox checkbox = (CheckBox) view.getTag(R.id.tag_1);
            // The model is toggled first and the checkbox mirrors it, so the state survives when
            // the row view is recycled for another item.
            info.isChecked = !info.isChecked;
            checkbox.setChecked(info.isChecked);

            // data[0]: selected count, data[1]: total size of the selected files
            long[] data = new long[]{0,0};
            // isSelectedAll runs before notifyEvent and fills data as a side effect, so the event
            // sends the completed counts. A fresh {0,0} array is needed because isSelectedAll only
            // adds to it.
            EventProxy.notifyEvent(19, isSelectedAll(data), data);
        }

    };
    /**
     * Stays 0 when the context or its resources are null. The HQ icon then gets no padding.
     */
    private int mPaddingSmall = 0;

    public SelectedSongDeleteAdapter(Context context) {
        mContext = context;
        if (mContext != null) {
            inflater = LayoutInflater.from(context);
            Resources resources = mContext.getResources();
            if (resources != null) {
                mPaddingSmall = resources.getDimensionPixelSize(R.dimen.padding_small);
            }
        }
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    public void setData(List<AccompanyInfo> dataList) {
        mDataList.clear();
        if (!CollectionUtils.isEmpty(dataList)) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    /**
     * removeAll matches items by AccompanyInfo.equals. No selection event is posted here, only a
     * redraw.
     */
    public void remove(ArrayList<AccompanyInfo> dataList) {
        if (mDataList != null && mDataList.size() > 0) {
            mDataList.removeAll(dataList);
        }
        notifyDataSetChanged();
    }

    public ArrayList<AccompanyInfo> getDataList() {
        // Returns the live internal list, not a copy, so changes a caller makes to it change what
        // the adapter shows.
        return mDataList;
    }

    public void setSelectedAll(boolean isSelectedAll) {
        // On an empty list this does nothing at all: no redraw and no event.
        if (!CollectionUtils.isEmpty(mDataList)) {
            for (AccompanyInfo info : mDataList) {
                info.isChecked = isSelectedAll;
            }
            notifyDataSetChanged();
            long[] data = new long[]{0,0};
            EventProxy.notifyEvent(19, isSelectedAll(data), data);

        }
    }

    public ArrayList<AccompanyInfo> getSelectedList() {
        ArrayList<AccompanyInfo> selectedBeatList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mDataList)) {
            for (AccompanyInfo accompanyInfo : mDataList) {
                if (accompanyInfo != null && accompanyInfo.isChecked) {
                    selectedBeatList.add(accompanyInfo);
                }
            }
        }
        return selectedBeatList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (!CollectionUtils.isEmpty(mDataList)) {
            count = mDataList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check, unlike getCount's empty guard. An out-of-range position throws.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.selected_song_delete_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.category_singer_avatar = (ImageView) convertView
                    .findViewById(R.id.category_singer_avatar);
            viewHolder.category_detail_song_name = (BaseTextView) convertView.findViewById(R.id.category_detail_song_name);
            viewHolder.category_detail_singer_name = (BaseTextView) convertView.findViewById(R.id.category_detail_singer_name);
            viewHolder.divider_bottom = convertView.findViewById(R.id.divider_bottom);
            viewHolder.divider_singer = convertView.findViewById(R.id.divider_singer);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AccompanyInfo accompanyInfo = (AccompanyInfo) getItem(position);
        if (accompanyInfo != null) {
            // The avatar load is started first. The beat types below then set a fixed drawable on
            // the same view: types 2, 6 and 5 always, and type 1 only when there is no avatar URL
            // and the beat id is negative.
            ImageLoader.getInstance().displayImage(accompanyInfo.getSingerAvatar(), viewHolder.category_singer_avatar, options);

            String name;
            int beatType = accompanyInfo.getBeatType();
            if (beatType == 2) {
                viewHolder.category_singer_avatar.setImageResource(R.drawable.no_accompaniment_img);
            } else if (beatType == 6) {
                viewHolder.category_singer_avatar.setImageResource(R.drawable.record_recompose_logo);
            } else if (beatType == 5) {
                viewHolder.category_singer_avatar.setImageResource(R.drawable.record_original_logo);
            } else if (beatType == 1) {
                if (TextUtils.isEmpty(accompanyInfo.getSingerAvatar()) && accompanyInfo.getBeatId() < 0) {
                    viewHolder.category_singer_avatar.setImageResource(R.drawable.music);
                }
            }

            // A non-zero pitch appends a suffix. A negative pitch uses the selected_drop format
            // and a positive one uses selected_lift, each filled with the absolute value. For
            // example, pitch -2 formats selected_drop with 2.
            if (accompanyInfo.getPitch() == 0) {
                name = accompanyInfo.convertAccompanyName();
            } else {
                name = accompanyInfo.convertAccompanyName() + (String.format(Locale.CHINA, accompanyInfo.getPitch() < 0 ? mContext.getString(R.string.selected_drop) :
                        mContext.getString(R.string.selected_lift), Math.abs(accompanyInfo.getPitch())));
            }
            // The import prefix is added after the pitch suffix, so it leads the whole name.
            if (accompanyInfo.isLocalImport()) {
                name = mContext.getString(R.string.selected_import) + name;
            }
            viewHolder.category_detail_song_name.setText(name);


            // Only beat type 3 gets the hq drawable on the right. Every other type clears it and
            // resets the padding, because a recycled row may still show it.
            if (beatType == 3) {
                viewHolder.category_detail_song_name.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.hq), null);
                viewHolder.category_detail_song_name.setCompoundDrawablePadding(mPaddingSmall);
            } else {
                viewHolder.category_detail_song_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.category_detail_song_name.setCompoundDrawablePadding(0);
            }

            // A second singer name is joined as "first/second" before LangManager converts the
            // text. Otherwise only the first name is converted.
            if (TextUtils.isEmpty(accompanyInfo.getSingerNameOne())) {
                viewHolder.category_detail_singer_name.setText(LangManager.instance().convertString(accompanyInfo.getSingerName()));
            } else {
                viewHolder.category_detail_singer_name.setText(LangManager.instance().convertString(accompanyInfo.getSingerName() + "/" + accompanyInfo.getSingerNameOne()));
            }

            viewHolder.checkBox.setChecked(accompanyInfo.isChecked);
            // These tags feed mOnClickListener. They are only set when the item is non-null.
            convertView.setTag(R.id.tag_0, accompanyInfo);
            convertView.setTag(R.id.tag_1, viewHolder.checkBox);
            convertView.setOnClickListener(mOnClickListener);
        }
        // divider_singer is visible on every row. divider_bottom shows only on the last row.
        if (getCount() - 1 == position) {
            viewHolder.divider_singer.setVisibility(View.VISIBLE);
            viewHolder.divider_bottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider_singer.setVisibility(View.VISIBLE);
            viewHolder.divider_bottom.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private BaseTextView category_detail_song_name;
        private BaseTextView category_detail_singer_name;
        private View divider_bottom;
        private View divider_singer;
        private ImageView category_singer_avatar;
        private CheckBox checkBox;
    }


    /**
     * Returns true only if the list is non-empty and every non-null item is checked. Null items
     * are skipped. The loop never stops early, so data[0] counts all checked items and data[1]
     * adds the length of each one whose local audio path is an existing regular file. For example,
     * 3 items with 2 checked and files of 1000 and 2000 bytes give false and {2, 3000}.
     */
    private boolean isSelectedAll(long[] data) {
        boolean returnValue = true;
        if (CollectionUtils.isEmpty(mDataList)) {
            returnValue = false;
        } else {
            for (AccompanyInfo info : mDataList) {
                if (info != null) {
                    if (!info.isChecked) {
                        returnValue = false;
                    } else {
                        data[0] += 1;
                        // 保存文件大小
                        String locAudio = info.getLocAudio();
                        File file = new File(locAudio);
                        if (file.exists() && file.isFile()) {
                            data[1] += file.length();
                        }
                    }
                }
            }
        }
        return returnValue;
    }
}
