/*
 * Recommendation variant of BaseVocalRecyclerViewAdapter that inflates recommend_item_layout and
 * maps its own view ids onto the inherited holder fields. Data handling, price binding and the
 * shared click listener that forwards the tagged lesson to toDetail are all inherited.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.party.R;

public class LessonRecommendAdapter extends BaseVocalRecyclerViewAdapter {
    public LessonRecommendAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AbsBaseVocalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inherited click listener only reacts to a view whose id is rootView, so this
        // layout's root needs that id for taps to open the detail.
        View itemView = mLayoutInflater.inflate(R.layout.recommend_item_layout, parent, false);
        return new RecommendViewHolder(itemView, options, clickListener);
    }

    class RecommendViewHolder extends BaseVocalHolder {

        RecommendViewHolder(View itemView,
                            DisplayImageOptions options,
                            OnBaseClickListener clickListener) {
            super(itemView, options, clickListener);
        }

        @Override
        void initView(View itemView, OnBaseClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
            imgVocalBg = itemView.findViewById(R.id.picture_iv);
            tvVocalName = itemView.findViewById(R.id.name_tv);
            tvVocalBrowse = itemView.findViewById(R.id.browse_count_tv);
            tvVocalPrice = itemView.findViewById(R.id.textbook_price_tv);
            setLessonFlag = itemView.findViewById(R.id.set_lesson_flag);
        }
    }
}
