/*
 * Concrete lesson-card adapter that inflates base_vocal_item for every row. All holders share one
 * click listener that reads the lesson stored on the row under tag_0 and passes it to
 * mListener.toDetail. BaseVocalHolder binds image, name, price status, view count and the set flag
 * into whichever views its initView found, and subclasses override initView to map other layouts
 * onto the same fields.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.party.R;

public class BaseVocalRecyclerViewAdapter extends AbsVocalRecyclerViewAdapter {
    /**
     * One instance serves every row; it only reacts to a view whose id is rootView, so a layout
     * root without that id never reaches toDetail.
     */
    final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.rootView) {
                // The tag is written in onBindView; a row bound to a null lesson holds a null tag,
                // so a click there does nothing.
                Object tag = v.getTag(R.id.tag_0);
                if (tag instanceof LessonsBaseInfo && mListener != null) {
                    mListener.toDetail((LessonsBaseInfo) tag);
                }
            }
        }
    };

    public BaseVocalRecyclerViewAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AbsBaseVocalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.base_vocal_item, parent, false);
        return new BaseVocalHolder(itemView, options, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AbsBaseVocalHolder holder, int position) {
        // getItem returns null for out-of-range positions, which onBindView handles.
        holder.onBindView(position, getItem(position));
    }

    /**
     * An inner class, so it reads mContext and moneySymbol from the adapter; the symbol is read at
     * bind time and shows up after setData triggers a rebind.
     */
    class BaseVocalHolder extends AbsBaseVocalHolder {
        ImageView imgVocalBg;
        BaseTextView tvVocalName;
        BaseTextView tvVocalPrice;
        BaseTextView tvVocalBrowse;
        View rlBottomView;
        View setLessonFlag;

        /**
         * initView runs from this constructor, before subclass field initializers, so overrides
         * should only assign the inherited view fields.
         */
        BaseVocalHolder(View itemView, DisplayImageOptions options, OnBaseClickListener clickListener) {
            super(itemView, options);
            initView(itemView, clickListener);
        }

        /**
         * Views missing from the layout stay null and are skipped when binding.
         */
        void initView(View itemView, OnBaseClickListener clickListener) {
            itemView.setOnClickListener(clickListener);
            imgVocalBg = itemView.findViewById(R.id.imgVocalBg);
            tvVocalName = itemView.findViewById(R.id.tvVocalName);
            rlBottomView = itemView.findViewById(R.id.rlBottomView);
            tvVocalPrice = itemView.findViewById(R.id.tvVocalPrice);
            tvVocalBrowse = itemView.findViewById(R.id.tvVocalBrowse);
            setLessonFlag = itemView.findViewById(R.id.set_lesson_flag);
        }

        @Override
        void onBindView(int position, LessonsBaseInfo info) {
            //全局判断处理
            itemView.setTag(R.id.tag_0, info);
            // The tag is set before this check so a row rebound to null drops its previous lesson
            // and its clicks are ignored.
            if (info == null) {
                return;
            }
            if (imgVocalBg != null) {
                ImageLoader.ins().displayImage(info.getPicture(), imgVocalBg, mOptions);
            }
            if (tvVocalName != null) {
                tvVocalName.setText(info.getName());
            }
            if (tvVocalPrice != null) {
                int fee = info.getPrice();
                // Bought wins over free: fee 0 on a bought lesson shows the bought text; an
                // unbought lesson with a non-zero fee shows the PriceUtil-formatted price in bold.
                if (info.isBuy()) {
                    tvVocalPrice.setText(mContext.getString(R.string.textbook_is_buy));
                    tvVocalPrice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tvVocalPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_6857c0));
                } else if (fee == 0) {
                    tvVocalPrice.setText(mContext.getString(R.string.textbook_free));
                    tvVocalPrice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tvVocalPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff834c));
                } else {
                    tvVocalPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff834c));
                    tvVocalPrice.setText(PriceUtil.getPrice(moneySymbol, fee));
                    tvVocalPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
            if (tvVocalBrowse != null) {
                tvVocalBrowse.setText(String.valueOf(info.getViewCount()));
            }
            if (setLessonFlag != null) {
                setLessonFlag.setVisibility(info.isSetLesson() ? View.VISIBLE : View.GONE);
            }
        }
    }

}
