/*
 * Loads one sticker category and lays it out in a ViewPager, with up to eight stickers per page,
 * each page a four-column grid, and an indicator kept in step with the pager. Stickers come from
 * the category's preloaded list at construction, or else from a V2FaceData request whose result
 * feeds the loading, succeeded, empty or failed display of the state layout. Two flags keep a
 * loaded page from refetching and block overlapping requests; the retry listener clears the
 * in-flight flag before asking again. After loading, and on every VIP refresh, a hint is inflated
 * lazily and shown only for VIP categories when the provider reports a non-VIP user.
 */
package com.pelnoren.chunk.controller.fragment.v2face.sticker;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.StickerViewPager;
import com.pelnoren.chunk.controller.fragment.v2face.adapter.ChildrenListAdapter;
import com.pelnoren.chunk.controller.fragment.v2face.adapter.ChildrenViewPageAdapter;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.fragment.v2face.info.V2FaceData;
import com.pelnoren.chunk.controller.fragment.v2face.info.VipTextureInfo;
import com.pelnoren.chunk.controller.fragment.v2face.view.V2ChildrenIndicatorView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class NormalStickerPageHolder extends StickerPageHolder {

    /**
     * Stickers per pager page; a page with fewer is padded with null cells up to this count.
     */
    private static final int PAGE_NUMBER = 8;
    /**
     * Used as the grid's span count (columns in a vertical grid) and as the row count in the page
     * height of 45dp per row, 180dp in all.
     */
    private static final int ROWS_NUMBER = 4;

    private final StateFrameLayout chatStickerPage_sfl_state;
    private final StickerViewPager chatStickerPage_vp_pager;
    private final V2ChildrenIndicatorView chatStickerPage_viv_indicator;
    private final Activity mDependencyAct;
    private final V2FaceData mRequest;
    private final int from;
    private final VipTextureInfo mCategory;
    private final IOnClickFaceListener mListener;
    private final StickerPageHolderProvider mProvider;
    private final ChildrenViewPageAdapter mAdapter;
    /**
     * Set to null once inflated, so the stub is inflated at most once and later calls reuse
     * mVipHintRootView.
     */
    private ViewStub chatStickerPage_vs_vipHint;
    private View mVipHintRootView;
    /**
     * True once stickers have been shown or the empty state reached; from then on requestStickers
     * only updates the VIP hint.
     */
    private boolean hasRequestedStickers;
    /**
     * Stays true after a failed request, so only the retry listener, which clears it, can start a
     * new one.
     */
    private boolean isRequestingStickers;

    public NormalStickerPageHolder(Activity context, View rootView,
                                   VipTextureInfo category, V2FaceData request, int dataFrom,
                                   DisplayImageOptions options,
                                   IOnClickFaceListener listener,
                                   StickerPageHolderProvider provider) {
        chatStickerPage_sfl_state = rootView.findViewById(R.id.chatStickerPage_sfl_state);
        chatStickerPage_vp_pager = rootView.findViewById(R.id.chatStickerPage_vp_pager);
        chatStickerPage_viv_indicator = rootView.findViewById(R.id.chatStickerPage_viv_indicator);
        chatStickerPage_vs_vipHint = rootView.findViewById(R.id.chatStickerPage_vs_vipHint);
        mDependencyAct = context;
        mCategory = category;
        mRequest = request;
        from = dataFrom;

        mAdapter = new ChildrenViewPageAdapter();

        mListener = listener;
        mProvider = provider;

        // Runs last because it uses the adapter, listener, provider and category fields assigned
        // above.
        init();
    }

    @Override
    public void requestStickers() {
        // Three cases: nothing loaded and nothing in flight starts a request; already loaded only
        // refreshes the VIP hint; a request in flight, or a failed one not yet retried, does
        // nothing.
        if (!hasRequestedStickers && !isRequestingStickers) {
            isRequestingStickers = true;
            refreshToLoadingState();
            mRequest.getChildFace(chatStickerPage_sfl_state.getContext(), mCategory.getCategoryId(),
                    from, new V2FaceData.VipTextureChildDataListener() {
                        @Override
                        public void onRequestSuccess(List<TextureInfo> newData,
                                                     int categoryId) {
                            // Success goes through refreshToSucceedState, which also marks the
                            // page as loaded and updates the VIP hint.
                            refreshToSucceedState(newData);
                        }

                        @Override
                        public void onRequestFailed(int errCode, String errMsg) {
                            refreshToFailedState();
                        }
                    });
        } else if (hasRequestedStickers) {
            processVipHint();
        }
    }

    @Override
    public void refreshToLoadingState() {
        // 1: loading state
        chatStickerPage_sfl_state.setState(1);
    }

    @Override
    public void refreshToSucceedState(List<TextureInfo> textures) {
        // A null list and an empty list both show the empty state, and both still count as loaded
        // below.
        if (textures == null || textures.isEmpty()) {
            // 4: empty state
            chatStickerPage_sfl_state.setState(4);
        } else {
            // 3: succeed state
            chatStickerPage_sfl_state.setState(3);
            int size = textures.size();
            // Rounds up; for example 17 stickers / 8 = 2.125 gives 3 pages, the last holding one
            // sticker and seven null cells.
            int viewPageNumber = (int) Math.ceil(size * 1f / PAGE_NUMBER);
            ArrayList<View> stickersViews = buildStickerPageViews(textures, viewPageNumber);
            mAdapter.setData(stickersViews);
        }
        // Set even for an empty result, so later requestStickers calls do not fetch again.
        hasRequestedStickers = true;
        processVipHint();
    }

    @Override
    public void refreshToFailedState() {
        // 2: failed state
        chatStickerPage_sfl_state.setState(2);
        TextView failed_tv_hint = chatStickerPage_sfl_state.findViewById(R.id.btUnderlineText);
        if (failed_tv_hint != null) {
            String tip = failed_tv_hint.getResources().getString(R.string.voice_seats_retry);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(tip);
            UnderlineSpan span = new UnderlineSpan();
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            failed_tv_hint.setText(spannableString);
        }
    }

    @Override
    public void refreshVipState() {
        processVipHint();
    }

    private void init() {
        chatStickerPage_vp_pager.setAdapter(mAdapter);
        // Pager and indicator are wired both ways: swiping moves the indicator, and tapping an
        // indicator item scrolls the pager with animation.
        chatStickerPage_vp_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                chatStickerPage_viv_indicator.onChangeIndicator(position);
            }
        });
        chatStickerPage_viv_indicator.setIItemCheckedChangeListener(position -> chatStickerPage_vp_pager.setCurrentItem(position, true));
        // Clearing the in-flight flag first is needed because a failed request leaves it set, and
        // requestStickers would otherwise skip the request.
        chatStickerPage_sfl_state.resetOnRetryListener(() -> {
            isRequestingStickers = false;
            requestStickers();
        });
        // Preloaded stickers from the category skip the request entirely.
        ArrayList<TextureInfo> textures = mCategory.getList();
        if (textures != null && !textures.isEmpty()) {
            hasRequestedStickers = true;
            refreshToSucceedState(textures);
        }
    }

    /**
     * Cuts textures into viewPageNumber slices of PAGE_NUMBER and builds one RecyclerView grid per
     * slice; it also resets the indicator to the page count.
     */
    private ArrayList<View> buildStickerPageViews(List<TextureInfo> textures, int viewPageNumber) {
        ArrayList<View> list = new ArrayList<>();
        chatStickerPage_viv_indicator.init(viewPageNumber);
        int end = PAGE_NUMBER;
        int lastEnd = 0;
        for (int i = 0; i < viewPageNumber; i++) {
            ArrayList<TextureInfo> pageFaces = new ArrayList<>();
            // Copies from lastEnd until j reaches end; page 0 takes indices 0 to 7 and stops at j
            // = 8, which sets lastEnd to 8. A last partial page simply runs out of items, and no
            // page follows it.
            for (int j = lastEnd; j < textures.size(); j++) {
                if (j == end) {
                    lastEnd = j;
                    break;
                }
                pageFaces.add(textures.get(j));
            }
            int pageFacesSize = pageFaces.size();
            // pad the page with empty cells
            if (pageFacesSize != PAGE_NUMBER) {
                for (int k = 0; k < PAGE_NUMBER - pageFacesSize; k++) {
                    pageFaces.add(null);
                }
            }
            if (pageFacesSize != 0) {
                // 3: succeed state
                chatStickerPage_sfl_state.setState(3);
            }
            // Moves end one past the last index of the next page: after page 0 it becomes 16,
            // after page 1 it becomes 24.
            end = (i + 2) * PAGE_NUMBER;
            RecyclerView view = new RecyclerView(chatStickerPage_sfl_state.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DipPxConversion.dip2px(45f * ROWS_NUMBER)));
            GridLayoutManager manager = new GridLayoutManager(view.getContext(), ROWS_NUMBER);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            view.setLayoutManager(manager);
            ChildrenListAdapter adapter = new ChildrenListAdapter(mDependencyAct);
            adapter.setOnClickFaceListener(mListener);
            // Null padding entries are passed on along with the category id, its VIP flag and
            // from.
            adapter.setData(pageFaces, mCategory.getCategoryId(), mCategory.isVipUseage(), from);
            view.setAdapter(adapter);
            list.add(view);
        }
        return list;
    }

    private void processVipHint() {
        boolean shouldShowVipHint = mCategory.isVipUseage() && !mProvider.isVipUser();
        if (shouldShowVipHint) {
            // A ViewStub can be inflated only once, so the stub reference is dropped right after
            // inflating.
            if (chatStickerPage_vs_vipHint != null) {
                mVipHintRootView = chatStickerPage_vs_vipHint.inflate();
                chatStickerPage_vs_vipHint = null;
                // Tapping the hint forwards to onBuyVipClicked when a listener was given.
                mVipHintRootView.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        if (mListener != null) {
                            mListener.onBuyVipClicked();
                        }
                    }
                });
            }
            if (mVipHintRootView != null) {
                mVipHintRootView.setVisibility(View.VISIBLE);
            }
        } else {
            // Before inflation there is no view to hide, so the hint simply stays absent.
            if (mVipHintRootView != null) {
                mVipHintRootView.setVisibility(View.GONE);
            }
        }
    }


}
