package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;

import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Shows one of the loading, empty or failed pages above the content (states 1 loading, 2 failed,
 * 3 success, 4 empty; 0 none). Each page is inflated from its layout the first time its state is
 * shown; a click on the failed page calls the retry listener.
 */
public class StateFrameLayout extends FrameLayout {

    public interface STATE {
        int NONE = 0;
        int LOADING = 1;
        int FAIL = 2;
        int SUCCESS = 3;
        int EMPTY = 4;
    }

    @IntDef({STATE.NONE, STATE.LOADING, STATE.FAIL, STATE.SUCCESS, STATE.EMPTY})
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface StateRef {
    }

    public interface OnRetryListener {
        void onRetry();
    }

    private ViewStub mEmptyVS, mLoadingVS, mFailedVS;

    private View mEmptyView;
    private View mLoadingView;
    private View mFailedView;

    /**
     * Zero unless set through attributes or setEmptyRes; the empty state then shows nothing.
     */
    private int mEmptyRes;
    private int mLoadingRes = R.layout.item_state_loading;
    private int mFailedRes = R.layout.public_network_error_tabbarbackground_layout;

    /**
     * Applied in onFinishInflate; a layout built in code starts at NONE.
     */
    private int mInitState = STATE.LOADING;

    @StateRef
    private int mState = STATE.NONE;

    private OnRetryListener mOnRetryListener;

    public StateFrameLayout(Context context) {
        this(context, null);
    }

    public StateFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateFrameLayout);
        mEmptyRes = a.getResourceId(R.styleable.StateFrameLayout_stateFrameLayout_emptyRes, mEmptyRes);
        mFailedRes = a.getResourceId(R.styleable.StateFrameLayout_stateFrameLayout_failedRes, mFailedRes);
        mLoadingRes = a.getResourceId(R.styleable.StateFrameLayout_stateFrameLayout_loadingRes, mLoadingRes);
        mInitState = a.getInteger(R.styleable.StateFrameLayout_stateFrameLayout_initState, mInitState);
        a.recycle();
    }

    public void resetOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    @StateRef
    public int getState() {
        return mState;
    }

    @StateRef
    public int getCurrentState() {
        return mState;
    }

    /**
     * Does nothing when the state is unchanged; setStateSurely shows it again anyway.
     */
    public void setState(@StateRef int state) {
        if (mState != state) {
            setStateSurely(state);
        }
    }

    public void setStateSurely(@StateRef int state) {
        mState = state;
        refreshDisplayView();
    }

    public void setEmptyRes(int res) {
        mEmptyRes = res;
        removePage(mEmptyView, mEmptyVS);
        mEmptyView = null;
        mEmptyVS = null;
        refreshDisplayView();
    }

    public void setLoadingRes(int res) {
        mLoadingRes = res;
        removePage(mLoadingView, mLoadingVS);
        mLoadingView = null;
        mLoadingVS = null;
        refreshDisplayView();
    }

    public void setFailedRes(int res) {
        mFailedRes = res;
        removePage(mFailedView, mFailedVS);
        mFailedView = null;
        mFailedVS = null;
        refreshDisplayView();
    }

    /**
     * The empty page, or null while it has not been shown.
     */
    public View getEmptyView() {
        return mEmptyView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getFailedView() {
        return mFailedView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pages go in after the children of the layout, so they cover the content.
        mState = mInitState;
        refreshDisplayView();
    }

    private void removePage(View page, ViewStub stub) {
        if (page != null && page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        if (stub != null && stub.getParent() instanceof ViewGroup) {
            ((ViewGroup) stub.getParent()).removeView(stub);
        }
    }

    private ViewStub newStub(int layoutRes) {
        ViewStub stub = new ViewStub(getContext());
        stub.setLayoutResource(layoutRes);
        addView(stub, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return stub;
    }

    private void refreshDisplayView() {
        hideAllStatus();
        switch (mState) {
            case STATE.LOADING:
                if (mLoadingView == null && mLoadingRes != 0) {
                    if (mLoadingVS == null) {
                        mLoadingVS = newStub(mLoadingRes);
                    }
                    mLoadingView = mLoadingVS.inflate();
                }
                show(mLoadingView);
                break;
            case STATE.FAIL:
                if (mFailedView == null && mFailedRes != 0) {
                    if (mFailedVS == null) {
                        mFailedVS = newStub(mFailedRes);
                    }
                    mFailedView = mFailedVS.inflate();
                    // The listener is read on each click, so a later resetOnRetryListener counts.
                    mFailedView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnRetryListener != null) {
                                mOnRetryListener.onRetry();
                            }
                        }
                    });
                }
                show(mFailedView);
                break;
            case STATE.EMPTY:
                if (mEmptyView == null && mEmptyRes != 0) {
                    if (mEmptyVS == null) {
                        mEmptyVS = newStub(mEmptyRes);
                    }
                    mEmptyView = mEmptyVS.inflate();
                }
                show(mEmptyView);
                break;
            default:
                // NONE and SUCCESS show the content only.
                break;
        }
    }

    private void show(View page) {
        if (page != null) {
            page.setVisibility(VISIBLE);
            page.bringToFront();
        }
    }

    private void hideAllStatus() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
        }
        if (mFailedView != null) {
            mFailedView.setVisibility(GONE);
        }
    }
}
