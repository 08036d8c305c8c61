/*
 * Base frame that inflates a subclass-supplied content layout during construction and keeps a
 * download status for it. setStatus and window attach and detach start or cancel the subclass's
 * downloading animation according to whether the status is DOWNLOADING, and canClick reports false
 * in that state.
 */
package com.pelnoren.chunk.app.widget.mood.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnoren.chunk.app.widget.mood.record.DownloadViewStatus.DownloadViewStatusDef;

/**
 * Description:下载View的基类
 */

public abstract class BaseDownloadView extends FrameLayout {

    protected int viewStatus = DownloadViewStatus.DEFAULT;

    public BaseDownloadView(@NonNull Context context, @Nullable AttributeSet attrs,
                            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before any subclass constructor body, so subclass state set in a constructor is not
        // yet available inside initView.
        initView(attrs);
    }

    public BaseDownloadView(Context context) {
        this(context, null);
    }

    public BaseDownloadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animation, so it is started again if the view returns to a window
        // while still downloading.
        if (viewStatus == DownloadViewStatus.DOWNLOADING) {
            startDownloadingAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewStatus == DownloadViewStatus.DOWNLOADING) {
            cancelDownloadingAnim();
        }
    }

    protected abstract @LayoutRes
    int offerContentLayout();

    protected void initView(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout root's own layout params are dropped and
        // addView gives it FrameLayout's default params.
        View contentView = inflater.inflate(offerContentLayout(), null, false);
        addView(contentView);
    }

    public void setStatus(@DownloadViewStatusDef int status) {
        // Any non-downloading status cancels the animation; entering DOWNLOADING from another
        // status starts it; repeating DOWNLOADING leaves the running animation alone. The status
        // is stored last so this check compares against the previous one.
        if (status != DownloadViewStatus.DOWNLOADING) {
            cancelDownloadingAnim();
        } else {
            if (viewStatus != DownloadViewStatus.DOWNLOADING) {
                startDownloadingAnim();
            }
        }
        viewStatus = status;
    }

    public boolean canClick() {
        return viewStatus != DownloadViewStatus.DOWNLOADING;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    abstract void cancelDownloadingAnim();

    /**
     * 更新下载进度条更新
     *
     * @param progress
     */
    abstract void updateDownLoadProgress(int progress);

    abstract void startDownloadingAnim();
}
