/*
 * Serves pager pages in a fixed layout. Page 0 is always the one SystemFaceView created with the
 * adapter, and pages 1 onward are sticker views appended by addData. setData wires the emoji page
 * to an EditText and a click listener and empties the sticker pages. Every change calls
 * notifyDataSetChanged, and getItemPosition always answers POSITION_NONE, so the pager rebuilds
 * all pages after each change.
 */
package com.pelnoren.chunk.controller.fragment.v2face.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.system.SystemFaceView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final SystemFaceView mEmojiPage;
    private final ArrayList<View> stickerPages = new ArrayList<>();

    public ViewPagerAdapter(Context context) {
        super();
        mContext = context;
        mEmojiPage = new SystemFaceView(mContext);
        mEmojiPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getCount() {
        // Adds one for the emoji page, so with two sticker views getCount is 3.
        return stickerPages.size() + 1;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (position == 0) {
            view = mEmojiPage;
            container.addView(view);
        } else if (position > 0 && position <= stickerPages.size()) {
            // Sticker pages are offset by one, so position 1 maps to stickerPages index 0.
            view = stickerPages.get(position - 1);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // A position past the known pages gets a fresh empty view that is returned without
            // being added to the container.
            view = new View(mContext);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat each current page as gone, so it destroys and re-creates them
        // after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setData(EditText editText, IOnClickFaceListener listener) {
        stickerPages.clear();
        mEmojiPage.setIFaceClickListener(listener);
        mEmojiPage.setOperationEditText(editText);
        notifyDataSetChanged();
    }

    public void addData(View view) {
        stickerPages.add(view);
        notifyDataSetChanged();
    }

    public void addData(List<View> views) {
        if (views != null && !views.isEmpty()) {
            stickerPages.addAll(views);
        }
        notifyDataSetChanged();
    }

    /**
     * A negative position or one past the sticker pages returns null, because the index exception
     * is caught.
     */
    public View getView(int position) {
        try {
            if (position == 0) {
                return mEmojiPage;
            } else {

                return stickerPages.get(position - 1);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
