/*
 * ListView lesson adapter that inflates the same base_vocal_item card and maps its view ids onto
 * BaseVocalInfoViewHolder fields. The image options, with top corners rounded by 5 dp, are built
 * once per adapter and shared by every holder it creates, and binding and click reporting come
 * from the base classes.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.RoundedTopBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class LessonAllAdapter extends AbsVocalListViewAdapter {
    private final DisplayImageOptions mOptions;

    public LessonAllAdapter(Context context) {
        super(context);
        mOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedTopBitmapDisplayer(DipPxConversion.dip2px(5.0F)))
                .build();
    }

    @Override
    View createView(ViewGroup container) {
        return inflater.inflate(R.layout.base_vocal_item, container, false);
    }

    @Override
    BaseVocalInfoViewHolder createViewHolder(View convertView, IItemListener listener) {
        // A new holder is built only for a fresh view; AbsVocalListViewAdapter stores it as the
        // view's tag for reuse.
        return new LessonSetViewHolder(convertView, listener, mOptions);
    }

    static class LessonSetViewHolder extends BaseVocalInfoViewHolder {

        LessonSetViewHolder(View itemView, IItemListener listener, DisplayImageOptions options) {
            super(itemView, listener, options);
        }

        @Override
        void initView(View itemView) {
            lessonNameTv = itemView.findViewById(R.id.tvVocalName);
            lessonPictureIv = itemView.findViewById(R.id.imgVocalBg);
            statusTv = itemView.findViewById(R.id.tvVocalPrice);
            browseCountTv = itemView.findViewById(R.id.tvVocalBrowse);
            setLessonFlag = itemView.findViewById(R.id.set_lesson_flag);
        }
    }
}
