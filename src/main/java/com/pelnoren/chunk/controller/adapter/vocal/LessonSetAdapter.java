/*
 * Shows lesson entries in a list view built on AbsVocalListViewAdapter. addData appends a page of
 * lessons to the inherited list and redraws. createView inflates one row layout, and
 * createViewHolder wraps that row in a LessonSetViewHolder that gets the image options built once
 * in the constructor.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.party.R;

import java.util.List;

public class LessonSetAdapter extends AbsVocalListViewAdapter {
    private final DisplayImageOptions mOptions;


    public LessonSetAdapter(Context context) {
        super(context);
        // One options object is built here and passed to every holder this adapter creates, so all
        // rows load their pictures with the same settings.
        mOptions = LoadImageUtils.getBuilder().build();
    }

    public void addData(List<LessonsBaseInfo> list) {
        // Skips both the append and the refresh when CollectionUtils reports the page empty, so an
        // empty page causes no redraw.
        if (!CollectionUtils.isEmpty(list)) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    View createView(ViewGroup parent) {
        return inflater.inflate(R.layout.lesson_set_list, parent, false);
    }

    @Override
    BaseVocalInfoViewHolder createViewHolder(View convertView, IItemListener itemListener) {
        return new LessonSetViewHolder(convertView, itemListener, mOptions);
    }

    static class LessonSetViewHolder extends BaseVocalInfoViewHolder {

        LessonSetViewHolder(View itemView, IItemListener itemListener, DisplayImageOptions options) {
            super(itemView, itemListener, options);
        }

        @Override
        void initView(View convertView) {
            // Points the base holder's fields at this layout's ids; the status field is bound to
            // the view whose id is textbook_price_tv.
            lessonPictureIv = (ImageView) convertView.findViewById(R.id.picture_iv);
            lessonNameTv = (BaseTextView) convertView.findViewById(R.id.name_tv);
            browseCountTv = (BaseTextView) convertView.findViewById(R.id.browse_count_tv);
            statusTv = (BaseTextView) convertView.findViewById(R.id.textbook_price_tv);
        }
    }
}
