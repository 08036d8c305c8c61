/*
 * Base RecyclerView adapter for lesson cards, holding the lesson list, the currency symbol, one
 * image option set shared by all holders and the detail listener that subclass click handlers
 * call. setData replaces the list and addData appends to it; both hand notify the item count from
 * before the change, and only when something changed. Subclasses create the holders, whose
 * onBindView receives the lesson from getItem for each position.
 */
package com.pelnoren.chunk.controller.adapter.vocal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.RoundedTopBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsVocalRecyclerViewAdapter extends BaseRecyclerViewAdapter<AbsVocalRecyclerViewAdapter.AbsBaseVocalHolder> {
    protected final Context mContext;
    protected final LayoutInflater mLayoutInflater;
    protected final DisplayImageOptions options;
    /**
     * Read at click time by subclass handlers, so setVocalListener can be called before or after
     * rows exist.
     */
    public IVocalItemListener mListener;
    protected String moneySymbol;
    private final List<LessonsBaseInfo> mDataList;

    AbsVocalRecyclerViewAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Stable ids are declared, and getItemId supplies the position as each item's id.
        setHasStableIds(true);
        // Built once here and passed to every holder, with top corners rounded by 5 dp converted
        // to pixels.
        options = LoadImageUtils.getBuilder()
                .displayer(new RoundedTopBitmapDisplayer(DipPxConversion.dip2px(5.0F)))
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    /**
     * isChange becomes true if the symbol differs, the old list was non-empty or the new list is
     * non-empty; for example the same symbol, an empty old list and a null new list skip notify
     * entirely.
     */
    public void setData(String money, List<LessonsBaseInfo> datas) {
        int oldSize = getItemCount();
        boolean isChange = false;
        if (!TextUtils.equals(moneySymbol, money)) {
            moneySymbol = money;
            isChange = true;
        }
        if (!mDataList.isEmpty()) {
            isChange = true;
            mDataList.clear();
        }
        if (!CollectionUtils.isEmpty(datas)) {
            isChange = true;
            mDataList.addAll(datas);
        }
        if (isChange) {
            // notify receives the count captured before the list was touched.
            notify(oldSize);
        }
    }

    public void addData(List<LessonsBaseInfo> datas) {
        int oldSize = getItemCount();
        boolean isChange = false;
        // A null or empty list leaves the adapter unchanged and skips notify.
        if (!CollectionUtils.isEmpty(datas)) {
            isChange = true;
            mDataList.addAll(datas);
        }
        if (isChange) {
            notify(oldSize);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public LessonsBaseInfo getItem(int position) {
        // Out-of-range positions give null, so holders must accept a null lesson.
        return position < 0 || position >= mDataList.size() ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public abstract AbsBaseVocalHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(@NonNull AbsBaseVocalHolder holder, int position);

    public void setVocalListener(IVocalItemListener iDetailListener) {
        mListener = iDetailListener;
    }

    public interface IVocalItemListener {
        void toDetail(LessonsBaseInfo info);
    }

    public static abstract class AbsBaseVocalHolder extends RecyclerView.ViewHolder {
        protected final DisplayImageOptions mOptions;

        AbsBaseVocalHolder(View itemView, DisplayImageOptions options) {
            super(itemView);
            mOptions = options;
        }

        /**
         * info may be null when position is out of range.
         */
        abstract void onBindView(int position, LessonsBaseInfo info);
    }
}
