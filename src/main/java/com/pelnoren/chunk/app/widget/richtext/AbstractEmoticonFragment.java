/*
 * Shows a grid of emoticons taken from the fragment arguments and reports taps on them to a
 * registered listener. Subclasses supply the grid layout and an adapter that reads the shared
 * mData list and mInflater. setArguments fills the list, onCreateView builds or reuses the grid,
 * and onDestroyView empties and detaches it.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.OnBaseItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEmoticonFragment extends Fragment {
    public static final String KEY_OF_DATA_LIST = "EmoticonBeanList";
    protected OnEmoticonClickListener               mOnEmoticonClickListener;
    protected LayoutInflater                        mInflater;
    protected boolean                               hasViewDestroyed;
    protected final List<EmoticonBean>              mData = new ArrayList();
    private   GridView                              mGridView;
    /**
     * A tap looks up the bean at the clicked position in mData, and nothing is reported when that
     * bean is null or no listener is set.
     */
    final AdapterView.OnItemClickListener mOnItemClickListener = new OnBaseItemClickListener(100L) {
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            EmoticonBean eb = mData.get(position);

            if (eb != null && mOnEmoticonClickListener != null) {
                mOnEmoticonClickListener.onEmoticonClick(eb);
            }

        }
    };

    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The literal key equals KEY_OF_DATA_LIST, and each call appends, so setting arguments
        // twice puts the same beans in the list twice.
        ArrayList<EmoticonBean> temp = args.getParcelableArrayList("EmoticonBeanList");
        if (temp != null && mData != null) {
            this.mData.addAll(temp);
        }

    }

    protected abstract int getViewResId();

    protected abstract BaseAdapter getAdapter();

    public void setEmoticonClickListener(OnEmoticonClickListener emoticonClickListener) {
        this.mOnEmoticonClickListener = emoticonClickListener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        // The grid is kept across view recreations unless onDestroyView detached and nulled it, so
        // the adapter and click listener are attached once per grid.
        if(mGridView == null
        ) {
            mGridView  = (GridView) inflater.inflate(this.getViewResId(),container,false);
            mGridView.setAdapter(this.getAdapter());
            mGridView.setOnItemClickListener(this.mOnItemClickListener);
        }
        hasViewDestroyed = false;
        return mGridView;
    }

    @Override
    public void onDestroyView() {
        // The flag is set before notifyDataSetChanged so adapters that check it report zero items
        // and the grid drops its cells. Detaching and nulling the grid lets the next onCreateView
        // inflate a fresh one.
        hasViewDestroyed  = true;
        getAdapter().notifyDataSetChanged();
        ViewGroup group = (ViewGroup) mGridView.getParent();
        if(group != null){
            group.removeView(mGridView);
            mGridView = null;
        }
        super.onDestroyView();
    }

    protected interface OnEmoticonClickListener {
        void onEmoticonClick(EmoticonBean emoticonBean);
    }

}
