/*
 * Shows a full-width popup under an anchor view that lists mood rank regions in a three-column
 * grid, fetched from the server on every show. The constructor inflates the layout and wires the
 * adapter, span rules, spacing decoration and a slide-down animation. It also sizes the popup to
 * the space below the anchor. show() places the window and calls requestMoodRankRegion, whose
 * parser puts a location header and a current-location row ahead of the server's regions and their
 * children. Adapter clicks are forwarded to the caller's listener, and choosing a region also
 * dismisses the popup.
 */
package com.pelnoren.chunk.controller.popup.mood.rank;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.sysbar.ScreenUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankRegionAdapter;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodRankRegionPopupWindow {

    private final View mView;

    private final NestedStateFrameLayout nestedStateFrameLayout;

    private final MoodRankRegionAdapter moodRankRegionAdapter;

    /**
     * Held weakly so the popup does not keep the anchor alive; show() returns false once it is
     * cleared or detached.
     */
    private final WeakReference<View> mAnchorReference;

    private final WeakReference<View> mParentViewReference;

    /**
     * show() reads the activity through this reference to start the region request.
     */
    private final WeakReference<Fragment> mFragmentReference;

    private final PopupWindow mPopWindow;

    /**
     * The anchor and decor view should already be laid out, because the popup's size is computed
     * here from their current positions and heights.
     */
    public MoodRankRegionPopupWindow(FragmentActivity activity, MoodRankRegionEntity selectedRegion, Fragment fragment, View initView, MoodRankRegionSelectListener moodRankRegionSelectListener) {
        mAnchorReference = new WeakReference<>(initView);
        mFragmentReference = new WeakReference<>(fragment);
        mView = activity.getLayoutInflater().inflate(R.layout.mood_rank_region_popup, null, false);
        int bottomPadding = mView.getPaddingBottom();
        // Adds the navigation bar height to the bottom padding, since the popup reaches the bottom
        // of the decor view with clipping off.
        mView.setPadding(mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(), bottomPadding + ScreenUtils.getNavigationBarHeight(activity));
        nestedStateFrameLayout = mView.findViewById(R.id.nestedStateFrameLayout);
        // Retry from the failed page sets state 1 and re-requests; the callbacks then set 3 on
        // success or 2 on failure.
        nestedStateFrameLayout.setFailedPageClickedListener(() -> {
            nestedStateFrameLayout.setState(1);
            requestMoodRankRegion(checkLocationPermission(activity), activity);
        });
        RecyclerView recyclerView = mView.findViewById(R.id.recyclerView);
        // A tap that reaches the root view dismisses the popup.
        mView.findViewById(R.id.rootView).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                dismiss();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        // Span per row comes from the entity: the parser gives headers and the current-location
        // row 3 (full width) and child regions 1, and a null item falls back to 1. The lookup
        // reads moodRankRegionAdapter, which is assigned below; it only runs during layout, after
        // construction.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MoodRankRegionEntity entity = moodRankRegionAdapter.getItem(position);
                return entity != null ? entity.getSpan() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        moodRankRegionAdapter = new MoodRankRegionAdapter(activity, selectedRegion);
        // A region click reports the choice and then dismisses, while the two location actions
        // only forward, leaving the popup open so onChangeLocationRegion can update the row.
        moodRankRegionAdapter.setMoodRankRegionListener(new MoodRankRegionAdapter.IMoodRankRegionListener() {
            @Override
            public void onClickRegion(MoodRankRegionEntity regionEntity) {
                if (moodRankRegionSelectListener != null) {
                    moodRankRegionSelectListener.onSelected(regionEntity);
                }
                dismiss();
            }

            @Override
            public void onOpenLocation() {
                if (moodRankRegionSelectListener != null) {
                    moodRankRegionSelectListener.onOpenLocation();
                }
            }

            @Override
            public void onReLocate() {
                if (moodRankRegionSelectListener != null) {
                    moodRankRegionSelectListener.onReLocate();
                }
            }
        });
        ViewHelper.setViewOutline(nestedStateFrameLayout, DipPxConversion.dip2px(15), 4);
        // Clips the panel's content to the outline set just above.
        nestedStateFrameLayout.setClipToOutline(true);
        // Waits for the first layout with a real height, then removes itself so the slide runs
        // once. The panel starts shifted up by its own height (a 600px panel starts at -600) and
        // decelerates to 0 over 250 ms.
        nestedStateFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (nestedStateFrameLayout.getHeight() > 0) {
                    nestedStateFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float startY = -nestedStateFrameLayout.getHeight();
                    nestedStateFrameLayout.setTranslationY(startY);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(nestedStateFrameLayout, "translationY", startY, 0);
                    animator.setDuration(250L);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                }
            }
        });
        int hMargin = DipPxConversion.dip2px(20);
        int vMargin = DipPxConversion.dip2px(15);
        // Decoration uses 3 columns with no outer side margins, a 20dp horizontal gap and 15dp
        // above rows.
        recyclerView.addItemDecoration(new ItemDecoration(false, 3, hMargin, vMargin, moodRankRegionAdapter));
        recyclerView.setAdapter(moodRankRegionAdapter);
        int[] location = new int[2];
        // Window coordinates of the anchor; the popup gets the decor width and the height left
        // below the anchor's bottom edge. Example: decor 2000px tall, anchor top 300 and height
        // 100 gives a 1600px popup.
        initView.getLocationInWindow(location);
        View parentView = activity.getWindow().getDecorView();
        mParentViewReference = new WeakReference<>(parentView);
        int width = parentView.getWidth();
        int height = parentView.getHeight() - (location[1] + initView.getHeight());
        mPopWindow = new PopupWindow(mView, width, height);
        // A non-null background together with focusable lets the popup take focus and dismiss on
        // back press.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        // Clipping off lets the popup extend over the navigation bar area covered by the extra
        // padding.
        mPopWindow.setClippingEnabled(false);
        mPopWindow.setAnimationStyle(R.style.UniversalPopupStyle);
        // Reports every dismissal, whether it comes from a region click, the root tap or the
        // system.
        mPopWindow.setOnDismissListener(() -> {
            if (moodRankRegionSelectListener != null) {
                moodRankRegionSelectListener.onDismiss();
            }
        });
    }

    /**
     * Fetches regions with no loading dialog and parses them into a pair of location status and a
     * flat row list; the panel then goes to state 3 with data or state 2 on failure.
     * hasLocationPermission is fixed at call time, so a later grant shows up only through a new
     * request or onChangeLocationRegion.
     */
    private void requestMoodRankRegion(boolean hasLocationPermission, Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<Integer, List<MoodRankRegionEntity>>>() {
            @Override
            public void onRequestSuccess(Pair<Integer, List<MoodRankRegionEntity>> integerListPair) {
                nestedStateFrameLayout.setState(3);
                moodRankRegionAdapter.setData(integerListPair.first, integerListPair.second);
            }

            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                nestedStateFrameLayout.setState(2);
            }

            @Override
            protected Pair<Integer, List<MoodRankRegionEntity>> onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                List<MoodRankRegionEntity> list = new ArrayList<>();
                int currentLocationStatus;
                // Row 0 is always a full-width type 1 header labelled with the location string and
                // virtual position 0, which the decoration uses to give the very first header a
                // smaller top margin.
                MoodRankRegionEntity locationRegion = new MoodRankRegionEntity();
                locationRegion.setSelfName(context.getString(R.string.mood_rank_region_location));
                locationRegion.setType(1);
                locationRegion.setSpan(3);
                locationRegion.setVirtualPosition(0);
                list.add(locationRegion);
                // Row 1 is the full-width type 3 current-location row, added in every status. It
                // is filled with code, name and rank name only when a saved region parses from
                // user config.
                MoodRankRegionEntity currentRegionEntity = new MoodRankRegionEntity();
                // No permission gives LOCATION_NOT_PERMISSION; permission plus parsable stored
                // JSON gives LOCATION_SUCCESS; permission with missing or unparsable JSON gives
                // LOCATION_FAIL. LOCATION_ING is never produced here.
                if (!hasLocationPermission) {
                    currentLocationStatus = Location.LOCATION_NOT_PERMISSION;
                } else {
                    String currentLocationRegion = BaseUserConfig.ins().getMoodRankRegion();
                    JSONObject regionJsonObject = JsonUtils.getJSONObject(currentLocationRegion);
                    if (regionJsonObject != null) {
                        MoodRankRegionEntity moodRankRegionEntity = new MoodRankRegionEntity(regionJsonObject);
                        currentRegionEntity.setCode(moodRankRegionEntity.getCode());
                        currentRegionEntity.setName(moodRankRegionEntity.getName());
                        currentRegionEntity.setRankName(moodRankRegionEntity.getRankName());
                        currentLocationStatus = Location.LOCATION_SUCCESS;
                    } else {
                        currentLocationStatus = Location.LOCATION_FAIL;
                    }

                }
                currentRegionEntity.setSelfName("");
                currentRegionEntity.setType(3);
                currentRegionEntity.setSpan(3);
                currentRegionEntity.setVirtualPosition(1);
                list.add(currentRegionEntity);
                // Each server region becomes a full-width type 1 header with virtual position i,
                // followed by its children as one-column type 2 cells. Entries that are not
                // objects are skipped but still use up an index.
                JSONArray regionJsonArray = jsonObject.optJSONArray("regions");
                if (regionJsonArray != null && regionJsonArray.length() > 0) {
                    for (int i = 0; i < regionJsonArray.length(); i++) {
                        JSONObject regionObject = regionJsonArray.optJSONObject(i);
                        if (regionObject != null) {
                            MoodRankRegionEntity parentRegionEntity = new MoodRankRegionEntity();
                            parentRegionEntity.setCode(regionObject.optString("code"));
                            parentRegionEntity.setName(new MultiLanguageString(regionObject.optJSONObject("name")));
                            parentRegionEntity.setType(1);
                            parentRegionEntity.setSpan(3);
                            parentRegionEntity.setVirtualPosition(i);
                            list.add(parentRegionEntity);
                            JSONArray parentRegionArray = regionObject.optJSONArray("child");
                            if (parentRegionArray != null && parentRegionArray.length() > 0) {
                                for (int j = 0; j < parentRegionArray.length(); j++) {
                                    JSONObject childRegionObject = parentRegionArray.optJSONObject(j);
                                    if (childRegionObject != null) {
                                        MoodRankRegionEntity regionEntity = new MoodRankRegionEntity(childRegionObject);
                                        regionEntity.setType(2);
                                        regionEntity.setSpan(1);
                                        // j restarts at 0 for every parent, so the decoration's
                                        // column (j % 3) puts each group's first child in column 0
                                        // no matter where the previous group ended.
                                        regionEntity.setVirtualPosition(j);
                                        list.add(regionEntity);
                                    }
                                }
                            }
                        }
                    }
                }
                // Status first, rows second; onRequestSuccess hands both to the adapter.
                return new Pair<>(currentLocationStatus, list);
            }
        }).interfaceName("/v2/api/feed/rank/region")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    /**
     * 显示弹出窗
     */
    public boolean show() {
        // Already showing counts as success, and no new request is made.
        if (mPopWindow.isShowing()) {
            return true;
        }
        View anchor = mAnchorReference.get();
        View parentView = mParentViewReference.get();
        // Returns false without showing if either weak reference was cleared or either view is
        // detached, because showAtLocation needs an attached parent.
        if (anchor == null || !anchor.isAttachedToWindow() || parentView == null || !parentView.isAttachedToWindow()) {
            return false;
        }
        try {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Left edge, just below the anchor, in the same window coordinates used for the size
            // in the constructor.
            mPopWindow.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, location[1] + anchor.getHeight());
            FragmentActivity activity = mFragmentReference.get().getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Permission is read now, so each show reflects the current grant; the request is
                // skipped when the activity is gone or finishing.
                requestMoodRankRegion(checkLocationPermission(activity), activity);
            }
            return true;
        } catch (RuntimeException e) {
            // A runtime exception from showing or starting the request is reported as false.
            return false;
        }
    }

    private boolean checkLocationPermission(FragmentActivity activity) {
        return PermissionsDispatcher.hasSelfLocationPermissions(activity);
    }

    /**
     * A second call does nothing because of the isShowing check, and exceptions thrown while
     * dismissing are ignored.
     */
    public void dismiss() {
        try {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        } catch (Exception e) {
           //ignore
        }
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    /**
     * Updates the current-location row through the adapter without a new network request; code is
     * passed through unchanged.
     */
    public void onChangeLocationRegion(int code, MoodRankRegionEntity regionEntity) {
        moodRankRegionAdapter.refreshSelfRegion(code, regionEntity);
    }

    /**
     * Popup callbacks; every call site checks the listener for null, so passing null turns them
     * off.
     */
    public interface MoodRankRegionSelectListener {

        void onDismiss();

        void onSelected(MoodRankRegionEntity regionEntity);

        void onOpenLocation();

        void onReLocate();
    }

    /**
     * Gives headers (type 1) only top spacing and all other rows top spacing plus left/right
     * insets. The insets split the horizontal gap across columns based on each row's virtual
     * position.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        private final int mSpanCount;

        private final int mHMargin;

        private final int mVMargin;

        private final boolean hasLeftRightMargin;

        private final MoodRankRegionAdapter adapter;

        public ItemDecoration(boolean hasLeftRightMargin, int spanCount, int hMargin, int vMargin, MoodRankRegionAdapter adapter) {
            this.hasLeftRightMargin = hasLeftRightMargin;
            this.mSpanCount = spanCount;
            this.mHMargin = hMargin;
            this.mVMargin = vMargin;
            this.adapter = adapter;

        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // If the adapter returns a null entity for this position, including an unbound view,
            // the offsets stay at zero.
            int position = parent.getChildAdapterPosition(view);
            if (adapter == null) {
                return;
            }
            MoodRankRegionEntity entity = adapter.getItem(position);
            if (entity == null) {
                return;
            }
            int itemVirtualPosition = entity.getVirtualPosition();
            if (entity.getType() == 1) {
                // Only a header at adapter position 0 with virtual position 0 gets two thirds of
                // the vertical margin. Integer math divides first: 45px gives 45/3*2 = 30, and
                // 46px also gives 30.
                if (position == 0 && itemVirtualPosition == 0) {
                    outRect.top = mVMargin / 3 * 2;
                } else {
                    outRect.top = mVMargin;
                }
            } else {
                outRect.top = mVMargin;
                // Rows with a negative virtual position get top spacing but no side insets.
                if (itemVirtualPosition >= 0) {
                    // The column comes from the virtual position rather than the adapter position,
                    // because full-width rows sit between groups.
                    int column = itemVirtualPosition % mSpanCount;
                    if (hasLeftRightMargin) {
                        // With outer margins each edge gets the full gap; for 60px, column 0 gets
                        // 60/20, column 1 gets 40/40 and column 2 gets 20/60. This popup passes
                        // false, so this branch is not used here.
                        outRect.left = mHMargin - column * mHMargin / mSpanCount;
                        outRect.right = (column + 1) * mHMargin / mSpanCount;
                    } else {
                        // Without outer margins, neighbouring insets add up to the full gap. For
                        // 60px and 3 columns, column 0 gets 0/40, column 1 gets 20/20 and column 2
                        // gets 40/0.
                        outRect.left = column * mHMargin / mSpanCount;
                        outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
                    }
                }
            }
        }
    }
}
