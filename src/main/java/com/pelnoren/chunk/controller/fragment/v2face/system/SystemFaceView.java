/*
 * Builds the emoji panel by inflating system_face_panel_layout and linking its FaceGridView with
 * its FaceIndicatorView. A dot tap calls the grid's onChangePage. The grid reports the page back
 * through onCurrentPage, which updates the dots, the page-0 header views and the page index saved
 * in BaseUserConfig. At start it restores the saved page and shows the empty-history view only on
 * page 0 when no history is stored.
 */
package com.pelnoren.chunk.controller.fragment.v2face.system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.fragment.v2face.config.IFaceIndicatorListener;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.party.R;

import org.json.JSONArray;

public class SystemFaceView extends FrameLayout implements FaceIndicatorView.IItemCheckedChangeListener, IFaceIndicatorListener {
    private FaceIndicatorView mFaceIndicatorView;
    private FaceGridView mFaceGridView;
    private View mTopTitleView;
    private View mDeleteImage;
    private View mLlDeleteImage;
    private View mBtNotFaceDataView;

    public SystemFaceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added as this FrameLayout's child.
        View inflate = LayoutInflater.from(context).inflate(R.layout.system_face_panel_layout, null);
        initView(inflate);
        addView(inflate);
    }

    public SystemFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SystemFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOperationEditText(EditText editText) {
        if (mFaceGridView != null) mFaceGridView.setOperationEditText(editText);
    }

    public void setIFaceClickListener(IOnClickFaceListener faceClickListener) {
        if (mFaceGridView != null) mFaceGridView.setIFaceClickListener(faceClickListener);
    }

    private void initView(View view) {
        mTopTitleView = view.findViewById(R.id.topTitleView);
        mDeleteImage = view.findViewById(R.id.deleteImage);
        mLlDeleteImage = view.findViewById(R.id.llDeleteImage);
        mFaceIndicatorView = (FaceIndicatorView) view.findViewById(R.id.faceIndicatorView);
        mFaceGridView = (FaceGridView) view.findViewById(R.id.faceView);
        mBtNotFaceDataView = view.findViewById(R.id.btNotFaceDataView);
        mLlDeleteImage.setOnClickListener(onBaseClickListener);
        mDeleteImage.setOnClickListener(onBaseClickListener);
        //初始化指示器与表情布局
        mFaceGridView.setData();
        mFaceIndicatorView.setIItemCheckedChangeListener(this);
        mFaceGridView.setIFaceListener(this);
        // getPageCont is valid only after setData; pages run 0..getPageCont(), so one more dot is
        // needed, e.g. 111 items → 5 dots.
        mFaceIndicatorView.init(mFaceGridView.getPageCont() + 1);
        int indicator = BaseUserConfig.ins().getFacePageIndexConfig();
        // Four columns is the width of the 12-cell history block, which the empty-history view
        // covers.
        int width = mFaceGridView.LINE_WIDTH * 4;
        // The empty-view setup is skipped when LINE_WIDTH came out as 0.
        if (width != 0) {
            ViewGroup.LayoutParams layoutParams = mBtNotFaceDataView.getLayoutParams();
            layoutParams.width = width;
            mBtNotFaceDataView.setLayoutParams(layoutParams);
            boolean visibilityNotDataView = hasVisibilityNotDataView();
            mBtNotFaceDataView.setVisibility(visibilityNotDataView && indicator == 0 ? VISIBLE : GONE);
        }
        // The grid treats a saved -1 as page 1, and the next line maps -1 the same way for the
        // dots.
        mFaceGridView.onChangePage(indicator);
        indicator = indicator == -1 ? 1 : indicator;

        mFaceIndicatorView.onChangeIndicator(indicator);
    }

    /**
     * Returns true when the saved history has no nonzero code point, including when it is empty or
     * cannot be parsed.
     */
    private boolean hasVisibilityNotDataView() {
        String oldFaceConfig = BaseUserConfig.ins().getFaceConfig();
        try {
            JSONArray jsonArray = new JSONArray(oldFaceConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                int characters = jsonArray.optInt(i);
                if (characters != 0) {
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    private final OnClickListener onBaseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.deleteImage:
                case R.id.llDeleteImage:
                    if (mFaceGridView != null)
                        mFaceGridView.dispatchDel();
                    break;
            }
        }
    };

    @Override
    public void onItem(int index) {
        if (mFaceGridView != null) mFaceGridView.onChangePage(index);
    }

    @Override
    public void onCurrentPage(int index) {
        if (index == 0) {
            mTopTitleView.setVisibility(VISIBLE);
            mDeleteImage.setVisibility(VISIBLE);
            mLlDeleteImage.setVisibility(VISIBLE);
            boolean visibilityNotDataView = hasVisibilityNotDataView();
            mBtNotFaceDataView.setVisibility(visibilityNotDataView ? VISIBLE : GONE);
        } else {
            mTopTitleView.setVisibility(INVISIBLE);
            mDeleteImage.setVisibility(INVISIBLE);
            mLlDeleteImage.setVisibility(INVISIBLE);
            mBtNotFaceDataView.setVisibility(INVISIBLE);
        }
        mFaceIndicatorView.onChangeIndicator(index);
        BaseUserConfig.ins().setFacePageIndexConfig(index);
    }

    @Override
    public void onCurrentItem(TextureInfo textureInfo) {

    }
}
