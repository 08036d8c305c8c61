/*
 * Shows search history keys as tags in a flow layout, with the newest first. setData replaces the
 * whole list and sorts it by descending time. addData puts one entry at the front and drops an
 * earlier entry with the same key. getView makes each tag through the interest-tags generator or
 * reuses a recycled TextView, and a tap reports that tag's key to the listener.
 */
package com.pelnoren.chunk.controller.adapter.accompany.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoInterestTagsGenerator;
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @file: AccompanySearchHistoryAdapter.java
 * @brief: 伴奏搜索的历史记录展示
 */
public class AccompanySearchHistoryAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private       AccompanySearchHistoryItemListener listener;
    /**
     * Sorts by descending time, and only the sign of the difference is returned. Example: times
     * 100 and 200 give difTime 100 > 0, which returns 1, so the 100 entry sorts after the 200 one.
     */
    private final Comparator<AccompanySearchEntity>  hostComparator   = (entity, t1) -> {
        long firstTime = entity.getTime();
        long secondTime = t1.getTime();
        long difTime = secondTime - firstTime;
        if (difTime == 0) {
            return 0;
        }
        return difTime > 0 ? 1 : -1;
    };
    private final OnBaseClickListener                mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // This is the key stored by getView. An empty or null key is ignored and does not
            // reach the listener.
            String searchText = (String) v.getTag(R.id.tag_0);
            if (!TextUtils.isEmpty(searchText)) {
                AccompanySearchHistoryItemListener listener = AccompanySearchHistoryAdapter.this.listener;
                if (listener != null) {
                    listener.onClickHistorySearch(searchText);
                }
            }
        }
    };

    /**
     * The single source for getCount, getItem and getView.
     */
    private final List<AccompanySearchEntity>        accompanySearchList = new ArrayList<>();
    private final int                                fontSize;
    private final UserInfoInterestTagsGenerator      mGenerator;

    /**
     * Converts both spacings from dip to px. The vertical value is passed to the generator twice.
     */
    private AccompanySearchHistoryAdapter(Activity activity, float horzInterval, float vertInterval, int fontSize) {
        int horizontalSpace = DipPxConversion.dip2px(activity, horzInterval);
        int verticalSpace = DipPxConversion.dip2px(activity, vertInterval);
        this.fontSize = fontSize;
        this.mGenerator = new UserInfoInterestTagsGenerator(horizontalSpace, verticalSpace, verticalSpace);
    }

    public AccompanySearchHistoryAdapter(Activity activity) {
        // Defaults are 30 dip horizontal spacing, 15 dip vertical spacing and font size 12.
        this(activity, 30, 15, 12);
    }

    /**
     * A null or empty list leaves the history empty. Sorting is skipped when there are fewer than
     * two entries.
     */
    public void setData(List<AccompanySearchEntity> list) {
        if (!accompanySearchList.isEmpty()) {
            accompanySearchList.clear();
        }
        if (!CollectionUtils.isEmpty(list)) {
            accompanySearchList.addAll(list);
            if (accompanySearchList.size() > 1) {
                Collections.sort(accompanySearchList, hostComparator);
            }
        }
        notifyDataSetChanged();
    }

    public void addData(AccompanySearchEntity entity) {
        // Entities that fail assertSelfNonNull are ignored without any refresh.
        if (entity != null && entity.assertSelfNonNull()) {
            // Only the first entry with the same key is removed. The break ends the loop right
            // after the removal, so no index is skipped.
            for (int i = 0; i < accompanySearchList.size(); i++) {
                AccompanySearchEntity item = accompanySearchList.get(i);
                if (item != null) {
                    boolean isSame = TextUtils.equals(item.getKey(), entity.getKey());
                    if (isSame) {
                        accompanySearchList.remove(item);
                        break;
                    }
                }
            }
            // The new entry goes to index 0 whatever its time is. Example: [a, b, c] plus a new b
            // gives [b, a, c].
            accompanySearchList.add(0, entity);
            notifyDataSetChanged();
        }
    }

    public AccompanySearchEntity getItem(int position) {
        if (accompanySearchList == null) {
            return null;
        }
        return accompanySearchList.size() > position ? accompanySearchList.get(position) : null;
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parentView) {
        AccompanySearchEntity accompanySearchEntity = getItem(position);
        String labelName = "";
        if (accompanySearchEntity != null) {
            labelName = accompanySearchEntity.getKey();
        }
        // New views come from the generator. Recycled views are cast to TextView and only get
        // their text replaced.
        if (convertView == null) {
            Context context = parentView.getContext();
            convertView = mGenerator.generateAccompanySearchHistoryTag(context, fontSize, labelName);
        } else {
            TextView interestTagImage = (TextView) convertView;
            interestTagImage.setText(labelName);
        }
        // The tag is reset on every call, so a recycled view reports its current key.
        convertView.setTag(R.id.tag_0, labelName);
        convertView.setOnClickListener(mOnBaseClickListener);
        return convertView;
    }

    @Override
    public int getCount() {
        return accompanySearchList == null ? 0 : accompanySearchList.size();
    }

    public void setListener(AccompanySearchHistoryItemListener listener) {
        this.listener = listener;
    }

    public interface AccompanySearchHistoryItemListener {

        void onClickHistorySearch(String keyword);
    }
}
