/*
 * Screen for picking a geographic region in an MVP setup. The activity builds views and forwards
 * taps, back presses and completion to the presenter, which pushes page mode, the selectable
 * regions and the current selection back through the view callbacks. Static helpers start it for a
 * result, either with a region entity under "entity" or with login info under "user_info". Regions
 * are laid out in rows of three tappable labels separated by fixed spaces, and the label of the
 * selected region is disabled while the others stay enabled. One click listener serves both the
 * complete button and every region label, telling them apart by view id and by the holder stored
 * as the label's tag.
 */
package com.pelnoren.chunk.controller.activity.users.me.region;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.party.R;

import java.util.List;

//修改地理区域
public class RegionModifyActivity extends BaseMVPFrameActivity<RegionModifyContract.IPresenter, RegionModifyContract.IModel> implements RegionModifyContract.IView {
    /**
     * Pairs one region with its inflated label; the shared click listener gets back from the label
     * to the region through the view tag.
     */
    private static class AreaHolder {
        private final RegionCodesEntity area;
        private final View root;
        private final TextView tv_areaName;

        AreaHolder(RegionCodesEntity area, LayoutInflater inflater, ViewGroup parent, View.OnClickListener clickListener) {
            this.area = area;
            root = inflater.inflate(R.layout.part_area_modify_area, parent, false);
            tv_areaName = root.findViewById(R.id.tv_areaName);
            //clear id
            tv_areaName.setId(View.NO_ID);
            // With the id cleared, no label can match the complete button's id in the click
            // listener, and the tag lets the listener recover this holder.
            tv_areaName.setTag(this);
            tv_areaName.setOnClickListener(clickListener);

            tv_areaName.setText(area.localNameRes);
        }

        /**
         * A disabled label is ignored by the click listener, which checks isEnabled before acting.
         */
        public void setEnabled(boolean enabled) {
            tv_areaName.setEnabled(enabled);
        }
    }

    /**
     * Number of region slots per row; the layout code pads a short last row up to this count.
     */
    private final int EACH_ROW_COUNT = 3;
    /**
     * Indexed like the region list passed to onReceivedCanSelectRegionCodes, so a null region
     * leaves a null slot that later loops skip.
     */
    private AreaHolder[] mHolders;

    private TopView regionModifyActivity_tv_title;
    private LinearLayout regionModifyActivity_ll_container;
    private TextView regionModifyActivity_tv_currencySymbol;
    private TextView regionModifyActivity_tv_complete;

    /**
     * Returns false when the fragment or its activity is missing, the activity is finishing, or
     * starting the activity throws; otherwise true.
     */
    public static boolean openForResult(Fragment fragment, int requestCode, RegionCodesEntity brevity) {
        if (fragment == null) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Intent intent = new Intent(activity, RegionModifyActivity.class);
        intent.putExtra("entity", brevity);
        boolean success = false;
        try {
            fragment.startActivityForResult(intent, requestCode);
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    /**
     * Same as the fragment variant but started from an activity, so the result is delivered to
     * that activity.
     */
    public static boolean openForResult(Activity activity, int requestCode, RegionCodesEntity brevity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Intent intent = new Intent(activity, RegionModifyActivity.class);
        intent.putExtra("entity", brevity);
        boolean success = false;
        try {
            activity.startActivityForResult(intent, requestCode);
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    /**
     * Passes login info under "user_info" instead of a region under "entity"; returns false for a
     * null activity or a failed start.
     */
    public static boolean openForPerfectInfo(Activity activity, LoginInfo info, int requestCode) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, RegionModifyActivity.class);
        intent.putExtra("user_info", info);
        boolean success = false;
        try {
            activity.startActivityForResult(intent, requestCode);
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    @Override
    protected RegionModifyContract.IPresenter providePresenter() {
        return new RegionModifyPresenter();
    }

    @Override
    protected RegionModifyContract.IModel provideModel() {
        return new RegionModifyModel();
    }

    @Override
    protected void onInitFuture() {
        supportStatusBar(true);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_region_modify);
        regionModifyActivity_tv_title = findViewById(R.id.regionModifyActivity_tv_title);
        supportTitleView(regionModifyActivity_tv_title, true);
        regionModifyActivity_ll_container = findViewById(R.id.regionModifyActivity_ll_container);
        regionModifyActivity_tv_currencySymbol = findViewById(R.id.regionModifyActivity_tv_currencySymbol);
        regionModifyActivity_tv_complete = findViewById(R.id.regionModifyActivity_tv_complete);
        regionModifyActivity_tv_complete.setSelected(true);

        // The complete button shares the region labels' listener; it is recognised there by its
        // id.
        regionModifyActivity_tv_complete.setOnClickListener(mClickListener);
    }

    @Override
    protected void initData() {
    }

    @Override
    public synchronized void onBackPressed() {
        // Back presses go only to the presenter and super is not called, so the screen closes only
        // if the presenter closes it.
        mPresenter.handleBackPressed();
    }

    @Override
    public void onReceivedPageMode(boolean isPerfectInfoMode) {
        // Perfect-info mode shows the complete-info app title; otherwise the common top bar shows
        // the region selection title.
        if (isPerfectInfoMode) {
            regionModifyActivity_tv_title.setAppTitle(R.string.login_complete_info);
        } else {
            regionModifyActivity_tv_title.initCommonTop(R.string.modify_area_select_title);
        }
    }

    @Override
    public void onReceivedCanSelectRegionCodes(List<RegionCodesEntity> list) {
        // A null or empty list leaves the container untouched.
        if (list == null || list.size() <= 0) {
            return;
        }
        int len = list.size();
        Resources resources = getResources();
        // vParams is a fixed-width gap between cells in a row, and hParams is a fixed-height gap
        // between rows.
        final LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.design_space_20), 0);
        final LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.design_space_32));

        LayoutInflater inflater = getLayoutInflater();
        int currentRowIndex = 0;
        int validCount = 0;
        LinearLayout currentLayout = new LinearLayout(this);
        currentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The array is sized to the full list so that holder indices match list indices, even when
        // some entries are null.
        mHolders = new AreaHolder[len];
        for (int i = 0; i < len; i++) {
            RegionCodesEntity entity = list.get(i);
            if (entity == null) {
                continue;
            }
            // Every cell except the first in a row gets a gap before it, so a full row is cell,
            // gap, cell, gap, cell.
            if (validCount != 0) {
                currentLayout.addView(new Space(this), vParams);
            }

            mHolders[i] = new AreaHolder(entity, inflater, currentLayout, mClickListener);
            currentLayout.addView(mHolders[i].root);

            validCount++;
            // When a row reaches three cells it is added to the container, with a gap before every
            // row except the first, and a new row is started. With seven regions this produces two
            // full rows, and one cell is left for the tail code.
            if (validCount >= EACH_ROW_COUNT) {
                if (currentRowIndex != 0) {
                    regionModifyActivity_ll_container.addView(new Space(this), hParams);
                }
                regionModifyActivity_ll_container.addView(currentLayout);

                currentRowIndex++;
                validCount = 0;
                currentLayout = new LinearLayout(this);
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        // When the count of non-null regions is a multiple of three, every row has already been
        // added.
        if (validCount == 0) {
            return;
        }

        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, 0);
        weightParams.weight = 1f;
        // Pads the last row with gap and weighted-space pairs up to three slots. With one leftover
        // cell, i runs 1 and 2, adding two gaps and two weighted fillers so the row has the same
        // slots and gaps as a full one.
        for (int i = validCount; i < EACH_ROW_COUNT; i++) {
            if (i != 0) {
                currentLayout.addView(new Space(this), vParams);
            }

            currentLayout.addView(new Space(this), weightParams);
        }

        // The row gap is added only if full rows were added before this one.
        if (currentRowIndex != 0) {
            regionModifyActivity_ll_container.addView(new Space(this), hParams);
        }
        regionModifyActivity_ll_container.addView(currentLayout);
    }

    @Override
    public void onReceivedSelectingCodeChanged(RegionCodesEntity selectingBreControl) {
        // A null selection is ignored and leaves the currency symbol unchanged.
        if (selectingBreControl == null) {
            return;
        }
        // The currency symbol is set before the holder check, so it updates even if no labels have
        // been built yet.
        regionModifyActivity_tv_currencySymbol.setText(selectingBreControl.currencySymbolRes);
        if (mHolders == null || mHolders.length <= 0) {
            return;
        }
        for (AreaHolder holder : mHolders) {
            if (holder != null) {
                // The comparison is by instance, so only a holder built from the very object
                // passed here is disabled; a region with equal data but a different instance
                // leaves every label enabled.
                holder.setEnabled(holder.area != selectingBreControl);
            }
        }
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Region labels have their ids cleared, so only the complete button can match here.
            if (view.getId() == R.id.regionModifyActivity_tv_complete) {
                mPresenter.complete();
            } else if (view.isEnabled()) {
                Object tag = view.getTag();
                if (tag instanceof AreaHolder) {
                    mPresenter.changeRegion(((AreaHolder) tag).area);
                }
            }
        }
    };
}
