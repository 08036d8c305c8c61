/*
 * Base class for the dress-up preview panes, which creates its view lazily on first use through
 * getRootView, preview or reset. preview and reset both call onResetData and then onRefreshView,
 * reset passing true and a null item, so subclasses can tell the two apart. Subclasses supply the
 * view and the refresh logic.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

public abstract class PersonalityDressUpDialogPreviewHolder {
    private final ViewGroup mContainer;
    private View mRoot;

    PersonalityDressUpDialogPreviewHolder(ViewGroup container) {
        mContainer = container;
    }

    public final View getRootView() {
        inflateIfNeeded();
        return mRoot;
    }

    public void preview(DressDetailsInfo item) {
        inflateIfNeeded();
        onResetData(false);
        onRefreshView(item);
    }

    /**
     * Empty hook that subclasses may override; the shown subclasses do not.
     */
    public void onViewRestarted() {
    }

    public void reset() {
        inflateIfNeeded();
        onResetData(true);
        onRefreshView(null);
    }

    protected void onResetData(boolean reset) {
    }

    protected abstract void onRefreshView(DressDetailsInfo item);

    protected void inflateIfNeeded() {
        // Inflates at most once, using the container's context and passing the container to the
        // subclass.
        if (mRoot == null) mRoot = onCreateView(LayoutInflater.from(mContainer.getContext()), mContainer);
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);
}
