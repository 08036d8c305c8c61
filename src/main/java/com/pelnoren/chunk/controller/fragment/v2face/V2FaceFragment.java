/*
 * Shows an emoji and sticker panel: a pager of pages plus an optional horizontal bottom bar of
 * category icons that is kept in step with the pager. onCreateView runs initView, which registers
 * for event 52 and wires up the pager and bar (or hides the bar and shrinks the root height), and
 * then initChildrenData. initChildrenData resets both adapters and asks V2FaceData for sticker
 * categories, but only when setForm gave a value other than -1 and image stickers are enabled.
 * Each returned category becomes a page with a holder stored in its tag, and selecting a page asks
 * that holder to load its stickers. If the first request fails while only the local page exists, a
 * retry page is appended. Event 52 refreshes the VIP state of the page on screen.
 */
package com.pelnoren.chunk.controller.fragment.v2face;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.BaseViewPager;
import com.pelnoren.chunk.controller.fragment.v2face.adapter.BottomBarAdapter;
import com.pelnoren.chunk.controller.fragment.v2face.adapter.ViewPagerAdapter;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.V2FaceData;
import com.pelnoren.chunk.controller.fragment.v2face.info.VipTextureInfo;
import com.pelnoren.chunk.controller.fragment.v2face.sticker.FanciedStickerPageHolder;
import com.pelnoren.chunk.controller.fragment.v2face.sticker.NormalStickerPageHolder;
import com.pelnoren.chunk.controller.fragment.v2face.sticker.StickerPageHolder;
import com.pelnoren.chunk.controller.fragment.v2face.sticker.StickerPageHolderProvider;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 * <p></p>
 * 依赖注册的事件：52
 */

public class V2FaceFragment extends BaseFragment implements V2FaceData.VipTextureDataListener, EventObserver {

    /**
     * Target text field handed to the pager adapter. It may be set before or after the view
     * exists, because both setters push it to the adapter only once the adapter has been created.
     */
    private EditText mEditText;

    private IOnClickFaceListener mOnClickFaceListener;

    private BaseViewPager mPageView;
    private RecyclerView mRecyclerView;

    private V2FaceData mV2FaceData;
    private ViewPagerAdapter mViewPagerAdapter;
    private BottomBarAdapter mBottomBarAdapter;
    /**
     * -1 means no source has been given. It blocks the sticker request in initChildrenData and
     * keeps the bottom bar invisible.
     */
    private int mFromConfig = -1;
    /**
     * Moves the bottom bar highlight first, then lets the newly selected page load its stickers
     * lazily.
     */
    private final ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (null != mBottomBarAdapter) {
                mBottomBarAdapter.onPageSelected(position);
            }
            processPageSelected(position);
        }
    };
    /**
     * Read only in initView, so it must be set before onCreateView to take effect.
     */
    private boolean hasImageSticker = true;
    /**
     * Also read only in initView, so it has to be set before the view is created.
     */
    private boolean shouldHeightMatchParent = false;

    /**
     * If the adapter does not exist yet, initChildrenData passes the stored listener to it later.
     */
    public void setOnClickFaceListener(IOnClickFaceListener onClickFaceListener) {
        mOnClickFaceListener = onClickFaceListener;
        if (null != mViewPagerAdapter) {
            mViewPagerAdapter.setData(mEditText, mOnClickFaceListener);
        }
    }

    public void setOperationEditText(EditText editText) {
        mEditText = editText;
        if (null != mViewPagerAdapter) {
            mViewPagerAdapter.setData(mEditText, mOnClickFaceListener);
        }
    }

    /**
     * The source must be set before onCreateView, because only initChildrenData sends the request.
     * Setting it afterwards stores the value but fetches nothing.
     */
    public void setForm(int formType) {
        mFromConfig = formType;
        // 在使用V2FaceFragment的地方都:V2FaceFragment.setForm(formType);
        // setForm设置对应的mFromConfig值后，在调用initChildrenData，该方法中会调用请求贴图逻辑
        // 否则，不会进行请求贴图请求。
        invisibleBottomView();
    }

    /**
     * 设置是否有贴图
     * @param hasImageSticker
     */
    public void setHasImageSticker(boolean hasImageSticker) {
        this.hasImageSticker = hasImageSticker;
    }

    /**
     * 设置是否将高度设为 MATCH_PARENT
     * @param shouldHeightMatchParent
     */
    public void setShouldHeightMatchParent(boolean shouldHeightMatchParent) {
        this.shouldHeightMatchParent = shouldHeightMatchParent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed with attachToRoot false, so the root gets layout params only
        // when a container exists. That is why the height code below checks for null params.
        View rooView = inflater.inflate(R.layout.v2_face_layout, container, false);
        initView(rooView);
        initChildrenData();
        return rooView;
    }

    private void initView(View rootView) {
        // Listens for event 52. onDestroyView removes the listener, which keeps each add paired
        // with a remove per created view.
        EventProxy.addEventListener(this, 52);
        mPageView = (BaseViewPager) rootView.findViewById(R.id.v2FacePageView);
        mPageView.addOnPageChangeListener(mPageChangedListener);
        mViewPagerAdapter = new ViewPagerAdapter(getActivity());
        mPageView.setAdapter(mViewPagerAdapter);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.bottomBarView);
        if (hasImageSticker) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // The bar gets the pager so that tapping an icon can switch pages. It shares the icon
            // image options with the sticker pages.
            mBottomBarAdapter = new BottomBarAdapter(getActivity(), mPageView, mStickerCategoryIconOptions);
            mRecyclerView.setAdapter(mBottomBarAdapter);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            // 下面代码，是修改V2FaceFragment高度，去除了R.id.bottomBarView这一块的高度
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // Only fixed pixel heights are adjusted, because MATCH_PARENT and WRAP_CONTENT are
            // negative. Example: a root of 300px with a 50px bar ends up 250px tall.
            if (null != layoutParams && layoutParams.height > 0) {

                ViewGroup.LayoutParams bottomBarLayoutParams = mRecyclerView.getLayoutParams();
                if (null != bottomBarLayoutParams && bottomBarLayoutParams.height > 0) {

                    layoutParams.height -= bottomBarLayoutParams.height;
                }
            }
        }

        // Runs after the bar-height adjustment, so MATCH_PARENT replaces any reduced height set
        // above.
        if (shouldHeightMatchParent) {
            // 将根布局和页面的高度设为 MATCH_PARENT
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (null != layoutParams) {

                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            ViewGroup.LayoutParams pageViewlayoutParams = mPageView.getLayoutParams();
            if (null != pageViewlayoutParams) {

                pageViewlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        // 未设置来源时隐藏 bottom panel
        invisibleBottomView();
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike the GONE used when there are no image
     * stickers.
     */
    private void invisibleBottomView() {

        // Checks the view for null because setForm can call this before the view exists.
        if (null != mRecyclerView && mFromConfig == -1) {

            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the pager with its local content and clears any fetched categories from the bar
     * before a new request is made.
     */
    private void initChildrenData() {
        mViewPagerAdapter.setData(mEditText, mOnClickFaceListener);
        if (null != mBottomBarAdapter) {

            mBottomBarAdapter.setData();
        }

        // setForm设置对应的mFromConfig值后，在调用initChildrenData，该方法中会调用请求贴图逻辑
        // 否则，不会进行请求贴图请求。
        if (mFromConfig != -1) {

            // Created once and reused for retries. It is also shared with every sticker page
            // holder.
            if (null == mV2FaceData) {
                mV2FaceData = new V2FaceData();
            }

            FragmentActivity activity = getActivity();
            // The activity is null while the fragment is detached, in which case no request is
            // sent.
            if (null != activity && hasImageSticker) {

                mV2FaceData.getVipTextureData(activity, mFromConfig, this);
            }
        }
    }

    @Override
    public void onRequestSuccess(List<VipTextureInfo> vipTextureInfos) {

        // Pages are built first, so the adapters are touched only if at least one page could be
        // built.
        ArrayList<View> fancyViews = new ArrayList<>();

        // 异步请求到需要展示的表情以后，构造页面
        for (int index = 0; index < vipTextureInfos.size(); index++) {

            VipTextureInfo vipTextureInfo = vipTextureInfos.get(index);
            if (null != vipTextureInfo) {

                // A category whose page cannot be built because the activity is gone is left out
                // of the pager.
                View view = buildCategoryPage(vipTextureInfo);
                if (view != null) {
                    fancyViews.add(view);
                }
            }
        } // end: "构造页面"

        // The pager and the bar are extended together. If no page was built, neither is changed.
        if (fancyViews.size() != 0) {
            mViewPagerAdapter.addData(fancyViews);

            if (null != mBottomBarAdapter) {

                mBottomBarAdapter.addData(vipTextureInfos);
            }
        }
    }

    @Override
    public void onRequestFailed(int code, String message) {
        // Adds a retry page only when the pager holds a single page and the bar only its local
        // item, meaning no category has loaded yet. After one retry page is added, the counts
        // become 2 and later failures return here.
        if (null == mViewPagerAdapter || mViewPagerAdapter.getCount() != 1) {
            return;
        }

        if (null == mBottomBarAdapter || mBottomBarAdapter.getItemCount() != 1) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        // An empty placeholder gives the bar a second item to match the retry page.
        VipTextureInfo vipTextureInfo = new VipTextureInfo();
        View pageView = LayoutInflater.from(activity).inflate(R.layout.face_children_item_layout, null);
        FanciedStickerPageHolder fanciedStickerPageHolder = new FanciedStickerPageHolder(pageView);
        pageView.setTag(R.id.tag_view_holder, fanciedStickerPageHolder);
        fanciedStickerPageHolder.refreshToFailedState();
        // Tapping the failed page shows loading and repeats the request with its own listener,
        // using the same source value.
        fanciedStickerPageHolder.setOnFailedPageClickedListener(() -> {

            fanciedStickerPageHolder.refreshToLoadingState();

            mV2FaceData.getVipTextureData(activity, mFromConfig, new V2FaceData.VipTextureDataListener() {

                @Override
                public void onRequestSuccess(List<VipTextureInfo> vipTextureInfos) {

                    // 重试时，需要补上本地表情集合View
                    mViewPagerAdapter.setData(mEditText, mOnClickFaceListener);
                    if (null != mBottomBarAdapter) {

                        mBottomBarAdapter.setData();
                    }

                    V2FaceFragment.this.onRequestSuccess(vipTextureInfos);
                    // 异步展示表情集合后，切换选中表情集合选项
                    mPageView.post(() -> {

                        mPageView.setCurrentItem(1);
                    });
                }

                @Override
                public void onRequestFailed(int code, String message) {

                    // Another failure puts the same page back into its failed state, so it can be
                    // tapped again.
                    fanciedStickerPageHolder.refreshToFailedState();
                }
            });
        });
        mViewPagerAdapter.addData(pageView);

        if (null != mBottomBarAdapter) {

            mBottomBarAdapter.addData(vipTextureInfo);
        }
    }

    // 构建对应的展示贴图表情页面
    private View buildCategoryPage(VipTextureInfo vipTextureInfo) {

        FragmentActivity activity = getActivity();
        if (null != activity) {

            // Inflated without a parent, so the page has no layout params until the pager adds it.
            View stickerPage = getLayoutInflater().inflate(R.layout.face_children_item_layout, null);

            // The holder receives the shared data source, the source value and the VIP provider,
            // so it can request its own stickers when its page is selected.
            NormalStickerPageHolder normalStickerPageHolder =
                    new NormalStickerPageHolder(activity, stickerPage, vipTextureInfo, mV2FaceData, mFromConfig, mStickerCategoryIconOptions, mOnClickFaceListener,mStickerPageHolderProvider);
            stickerPage.setTag(R.id.tag_view_holder, normalStickerPageHolder);

            return stickerPage;
        }

        return null;
    }

    /**
     * Built when the fragment is constructed, so it is ready before initView hands it to the
     * bottom bar.
     */
    private final DisplayImageOptions mStickerCategoryIconOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
            .build();

    private void processPageSelected(int position) {
        if (null == mViewPagerAdapter) {
            return;
        }

        // Pages whose tag is not a StickerPageHolder, such as the failed-state page, are skipped.
        View pageView = mViewPagerAdapter.getView(position);
        if (null == pageView) {
            return;
        }

        Object tag = pageView.getTag(R.id.tag_view_holder);
        if (tag instanceof StickerPageHolder) {
            ((StickerPageHolder) tag).requestStickers();
        }
    }

    /**
     * 贴纸 vip 信息提供者
     */
    private final StickerPageHolderProvider mStickerPageHolderProvider = new StickerPageHolderProvider() {
        @Override
        public boolean isVipUser() {
            return BaseUserConfig.ins().isVipAvailable();
        }
    };

    @Override
    public void onNotify(@androidx.annotation.Nullable Object src, int key, Object... extras) {
        // The event may arrive off the main thread, so the refresh is sent to the UI thread. It is
        // skipped while the activity is finishing.
        if (key == 52) {
            FragmentActivity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                activity.runOnUiThread(this::refreshStickerVip);
            }
        }
    }

    /**
     * 更新当前贴纸页面的 vip 状态
     */
    private void refreshStickerVip() {
        if (null == mViewPagerAdapter || null == mPageView) {
            return;
        }

        // Only the page currently shown is refreshed.
        View pageView = mViewPagerAdapter.getView(mPageView.getCurrentItem());
        if (null == pageView) {
            return;
        }

        Object tag = pageView.getTag(R.id.tag_view_holder);
        if (tag instanceof StickerPageHolder) {
            ((StickerPageHolder) tag).refreshVipState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView.
        EventProxy.removeEventListener(this);
    }
}
