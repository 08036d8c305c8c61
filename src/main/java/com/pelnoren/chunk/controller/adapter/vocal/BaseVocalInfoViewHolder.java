/*
 * Holds the row views of a ListView lesson item and fills them from a LessonsBaseInfo. A
 * subclass's initView looks up whichever views its layout has, and bindData fills only those that
 * were found. A click on the row root reports the last bound lesson to the adapter's
 * IItemListener.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.party.R;

import java.text.DecimalFormat;

abstract class BaseVocalInfoViewHolder {
    private final DecimalFormat df = new DecimalFormat("0.##");
    /**
     * Reads lessonsInfo when the click happens, so it reports the lesson most recently bound to
     * this row; clicks on views with a different id are ignored.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (itemView.getId() != v.getId()) return;
            if (listener != null) {
                listener.onItemClick(lessonsInfo);
            }
        }
    };
    private final View itemView;
    private final AbsVocalListViewAdapter.IItemListener listener;
    protected DisplayImageOptions options;
    LessonsBaseInfo lessonsInfo;

    BaseVocalInfoViewHolder(View itemView, AbsVocalListViewAdapter.IItemListener listener, DisplayImageOptions options) {
        this.itemView = itemView;
        itemView.setOnClickListener(clickListener);
        this.listener = listener;
        this.options = options;
        // initView runs from this constructor, before subclass field initializers, so overrides
        // should only assign the inherited view fields below.
        initView(itemView);
    }

    /**
     * 初始化
     */
    abstract void initView(View itemView);

    /**
     * Assigned by initView; any left null because the layout lacks it is skipped in bindData.
     */
    BaseTextView lessonNameTv;
    ImageView lessonPictureIv;
    BaseTextView statusTv;
    BaseTextView browseCountTv;
    View setLessonFlag;

    /**
     * 绑定数据
     */
    void bindData(LessonsBaseInfo info, String money) {
        // A null lesson leaves the row and lessonsInfo showing what was bound before.
        if (info == null) return;
        this.lessonsInfo = info;
        if (lessonNameTv != null) {
            lessonNameTv.setText(info.getName());
        }
        if (lessonPictureIv != null) {
            ImageLoader.ins().displayImage(info.getPicture(), lessonPictureIv, options);
        }
        if (browseCountTv != null) {
            browseCountTv.setText(String.valueOf(info.getViewCount()));
        }
        if (setLessonFlag != null) {
            setLessonFlag.setVisibility(info.isSetLesson() ? View.VISIBLE : View.GONE);
        }
        // Bought takes priority over free: a bought lesson priced 500 shows the bought text; an
        // unbought lesson priced 0 shows free; any other price is formatted by PriceUtil with the
        // symbol, in bold.
        int price = info.getPrice();
        if (statusTv != null) {
            Resources resources = statusTv.getContext().getResources();
            if (info.isBuy()) {
                statusTv.setText(resources.getString(R.string.textbook_is_buy));
                statusTv.setTextColor(resources.getColor(R.color.color_6857c0));
                statusTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else if (price == 0) {
                statusTv.setText(resources.getString(R.string.textbook_free));
                statusTv.setTextColor(resources.getColor(R.color.color_ff834c));
                statusTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else {
                statusTv.setTextColor(resources.getColor(R.color.color_ff834c));
                statusTv.setText(PriceUtil.getPrice(money, price));
                statusTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }
}
