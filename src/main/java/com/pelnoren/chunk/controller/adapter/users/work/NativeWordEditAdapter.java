/*
 * Shows local works as a multi-select list. Each row shows a circle checkbox, the song name and
 * the creation time. The checked state lives in each WorkInfo's own flag rather than in the
 * adapter. A row tap flips that flag, redraws the icon at once, moves mSelectCount up or down and
 * reports the new count through IOnSelectListener. selectAll sets every flag, getSelectAllInfo
 * collects the checked items, and setData and notifyDataChanged rebuild the count from the flags.
 * Because the flags sit on the WorkInfo objects, passing the same objects to setData keeps their
 * selection.
 */
package com.pelnoren.chunk.controller.adapter.users.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class NativeWordEditAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<WorkInfo> mInfo = new ArrayList<WorkInfo>();
    /**
     * Kept in step by the row click and selectAll; setData and notifyDataChanged recount it from
     * the checked flags.
     */
    public int mSelectCount = 0;
    private IOnSelectListener mIOnSelectListener;
    /**
     * Kept only to read the selected_import string that prefixes locally imported names.
     */
    private Context mContext;

    public NativeWordEditAdapter(Context context, IOnSelectListener listener){
        mContext = context;
        mIOnSelectListener = listener;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Removes one work, for example after it is deleted, and recounts the selection. The new count
     * is not sent to mIOnSelectListener.
     */
    public void notifyDataChanged(WorkInfo info){
        if(mInfo != null){
            mInfo.remove(info);
            mSelectCount = getSelectAllInfo().size();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount(){
        return mInfo.size();
    }

    @Override
    public WorkInfo getItem(int position){
        // Throws IndexOutOfBoundsException for a position outside the list, because there is no
        // range check.
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.native_word_edit_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        WorkInfo info = getItem(position);
        if(info != null){
            // The icon is set from the flag at every bind, so a reused row never shows the
            // previous item's state.
            if(info.isChecked()){
                holder.ivUpLoadView.setImageResource(R.drawable.checkbox_circle_selected);
            }else{
                holder.ivUpLoadView.setImageResource(R.drawable.checkbox_circle_default);
            }
            String name = info.getSongName();
            // Locally imported works get the selected_import string put before their name.
            if(info.isLocalImport()){
                name = mContext.getString(R.string.selected_import) + name;
            }
            holder.btSongNameView.setText(name);
            holder.btSongTimeView.setText(TimeFormat.getCommonFormatTime2(info.getCreateTime(), TimeFormat.getServerTimeMillisByLocal()));
        }
        // Only the last row, for example position 4 of 5, gets the full-width divider.
        if(position == mInfo.size() - 1){
            holder.spaceLineFull.setVisibility(View.VISIBLE);
            holder.spaceLineHalf.setVisibility(View.GONE);
        }else{
            holder.spaceLineFull.setVisibility(View.GONE);
            holder.spaceLineHalf.setVisibility(View.VISIBLE);
        }
        // A final copy so the anonymous click listener can update this row's icon.
        final ViewHolder viewHolder = holder;
        // The item goes under R.id.tag_0 because the plain tag already holds the ViewHolder.
        convertView.setTag(R.id.tag_0, info);
        // A new listener replaces the old one at each bind, so a reused row always toggles the
        // item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                if(v == null || !(v.getTag(R.id.tag_0) instanceof WorkInfo)){
                    return;
                }
                WorkInfo info = (WorkInfo)v.getTag(R.id.tag_0);
                if(info != null){
                    info.setChecked(!info.isChecked());
                    if(info.isChecked()){
                        viewHolder.ivUpLoadView.setImageResource(R.drawable.checkbox_circle_selected);
                    }else{
                        viewHolder.ivUpLoadView.setImageResource(R.drawable.checkbox_circle_default);
                    }
                    // Example: with 2 items selected, tapping an unchecked row makes the count 3,
                    // and the listener receives 3.
                    if(info.isChecked()){
                        mSelectCount++;
                    }else{
                        mSelectCount--;
                    }
                    if(mIOnSelectListener != null){
                        mIOnSelectListener.onSelectCount(mSelectCount);
                    }
                }
            }

        });
        return convertView;
    }

    /**
     * Builds a new list on each call, in display order. It is empty when nothing is checked.
     */
    public List<WorkInfo> getSelectAllInfo(){
        List<WorkInfo> list = new ArrayList<WorkInfo>();
        for(WorkInfo item : mInfo){
            if(item.isChecked()){
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Sets the count directly rather than counting flags, then reports it and redraws.
     */
    public void selectAll(boolean isAll){
        for(WorkInfo item : mInfo){
            item.setChecked(isAll);
        }
        if(isAll){
            // For example, 5 items give a count of 5, and an empty list gives 0.
            mSelectCount = mInfo.size();
        }else{
            mSelectCount = 0;
        }
        if(mIOnSelectListener != null){
            mIOnSelectListener.onSelectCount(mSelectCount);
        }
        notifyDataSetChanged();
    }

    public void setData(List<WorkInfo> datas){
        mInfo.clear();
        // datas must not be null, because ArrayList.addAll throws NullPointerException on null.
        mInfo.addAll(datas);
        // Recounts because the new items may already be checked.
        mSelectCount = getSelectAllInfo().size();
        notifyDataSetChanged();
    }

    public interface IOnSelectListener
    {
        /**
         * Called after each row toggle and after selectAll, with the current count.
         */
        public void onSelectCount(int count);
    }

    private class ViewHolder
    {
        private ImageView ivUpLoadView;        //选择框
        private BaseTextView btSongNameView;    //歌曲名
        private BaseTextView btSongTimeView;    //歌曲生成时间
        private View spaceLineHalf;
        private View spaceLineFull;

        public ViewHolder(View view){
            ivUpLoadView = (ImageView)view.findViewById(R.id.ivUpLoadView);
            btSongNameView = (BaseTextView)view.findViewById(R.id.btSongNameView);
            btSongTimeView = (BaseTextView)view.findViewById(R.id.btSongTimeView);
            spaceLineHalf = view.findViewById(R.id.spaceLineHalf);
            spaceLineFull = view.findViewById(R.id.spaceLineFull);
        }
    }

}
