/*
 * Base ListView adapter for lesson rows that keeps its own list and a currency symbol. Subclasses
 * supply the row view and a BaseVocalInfoViewHolder, and getView reuses holders stored as view
 * tags before binding each position. refreshBuyStatus flips the bought flag on matching lessons
 * and redraws only when something changed.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsVocalListViewAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setData copies the caller's elements into it and does not keep the
     * caller's list.
     */
    final ArrayList<LessonsBaseInfo> list = new ArrayList<>();
    protected final LayoutInflater inflater;
    protected String moneySymbol;
    private IItemListener itemClickListener;

    AbsVocalListViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(IItemListener listener) {
        itemClickListener = listener;
    }

    /**
     * The symbol is stored even when the list is null or empty, which clears all rows.
     */
    public void setData(String money, List<LessonsBaseInfo> datas) {
        moneySymbol = money;
        list.clear();
        if (!CollectionUtils.isEmpty(datas)) {
            list.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 更新课程购买的状态
     */
    public void refreshBuyStatus(int courseId, boolean status) {
        if (getCount() < 1) return;
        boolean refresh = false;
        int id;
        for (LessonsBaseInfo info : list) {
            // A set lesson is matched by its set id and a single lesson by its lesson id; for
            // example an entry with set id 7 matches courseId 7 even if its lesson id differs.
            id = info.isSetLesson() ? info.getLessonSetId() : info.getLessonId();
            if (id == courseId && info.isBuy() != status) {
                info.setBuy(status);
                refresh = true;
            }
        }
        // No redraw when every matching entry already had the requested status.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public LessonsBaseInfo getItem(int position) {
        return position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        LessonsBaseInfo item = getItem(position);
        // An out-of-range position yields id 0.
        return item == null ? 0 : item.getLessonId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        BaseVocalInfoViewHolder viewHolder;
        if (convertView == null) {
            convertView = createView(container);
            // The listener is handed over at holder creation, so setOnItemClickListener must be
            // called before rows are first inflated; the holder is stored as the tag so recycled
            // views skip the lookup.
            viewHolder = createViewHolder(convertView, itemClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseVocalInfoViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position), moneySymbol);
        return convertView;
    }

    abstract View createView(ViewGroup container);

    abstract BaseVocalInfoViewHolder createViewHolder(View convertView, IItemListener listener);

    public interface IItemListener {
        void onItemClick(LessonsBaseInfo info);
    }
}
