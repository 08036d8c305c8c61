/*
 * Shows a family card's background and its left and right SVGA animations inside a given item
 * view. bindData stores the card's effect id as the tag of the left animation view and asks the
 * room card loader for that effect. A load result is applied only while the tag still equals the
 * result's effect id, so a view that was rebound never shows an older card's animation. goneSvg
 * and clearSvg reset the tag to 0, so a pending load for a positive id is ignored when it arrives.
 * Any child view may be missing from the layout, so each method checks for null first.
 */
package com.pelnoren.chunk.controller.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity;
import com.pelnoren.chunk.model.room.card.FamilyRoomCardLoadInfo;
import com.pelnoren.chunk.model.room.card.FamilyRoomCardManager;
import com.pelnoren.chunk.model.room.card.ILoadRoomCardEntityListener;
import com.pelnoren.party.R;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * 家族卡片特效，包含背景与左右的svg
 */

public class FamilyCardSvgHolder {

    private final View mItemView;
    private final SVGAImageView leftFamilySvg;
    private final SVGAImageView rightFamilySvg;
    private final int mRadius;
    private final View itemBackgroundView;

    /**
     * Looks up the two animation views and the background view by id, converts the dip radius to
     * pixels once, and gives both animation views a rounded outline of that radius.
     */
    public FamilyCardSvgHolder(View view, float dipRadius) {
        this.mItemView = view;
        leftFamilySvg = view.findViewById(R.id.leftFamilySvg);
        rightFamilySvg = view.findViewById(R.id.rightFamilySvg);
        mRadius = DipPxConversion.dip2px(dipRadius);
        ViewHelper.setViewOutline(leftFamilySvg, mRadius, 1);
        ViewHelper.setViewOutline(rightFamilySvg, mRadius, 3);
        itemBackgroundView = view.findViewById(R.id.itemBackground);
    }

    /**
     * Same as the two-argument constructor, then applies a default background resource so the card
     * has a background before any effect loads.
     */
    public FamilyCardSvgHolder(View view, int defaultBgResId, float dipRadius) {
        this(view, dipRadius);
        setBackgroundResource(defaultBgResId);
    }

    public void setBackgroundResource(int resId) {
        if (itemBackgroundView != null) {
            itemBackgroundView.setBackgroundResource(resId);
        }
    }

    public void setBackground(Drawable drawable) {
        if (itemBackgroundView != null) {
            itemBackgroundView.setBackground(drawable);
        }
    }

    public void goneSvg() {
        if (leftFamilySvg != null) {
            // Resetting the tag here is what makes any still-running load for a positive effect id
            // fail the svgCheckIsCurItem test and be dropped.
            leftFamilySvg.setTag(0);
            leftFamilySvg.setVisibility(View.GONE);
        }
        if (rightFamilySvg != null) {
            rightFamilySvg.setVisibility(View.GONE);
        }
    }

    private void onSvgResult(FamilyRoomCardLoadInfo item) {
        if (leftFamilySvg == null || rightFamilySvg == null) {
            return;
        }
        // Each side is handled on its own: a result may carry only one side's animation, and the
        // side without one is hidden.
        if (item.getLeftVideoItem() != null) {
            leftFamilySvg.setVisibility(View.VISIBLE);
            leftFamilySvg.setVideoItem(item.getLeftVideoItem());
            // A loop count of 0 keeps the animation repeating until it is cleared.
            leftFamilySvg.setLoops(0);
            leftFamilySvg.startAnimation();
        } else {
            leftFamilySvg.setVisibility(View.GONE);
        }
        if (item.getRightVideoItem() != null) {
            rightFamilySvg.setVisibility(View.VISIBLE);
            rightFamilySvg.setVideoItem(item.getRightVideoItem());
            rightFamilySvg.setLoops(0);
            rightFamilySvg.startAnimation();
        } else {
            rightFamilySvg.setVisibility(View.GONE);
        }
    }

    public void bindData(RoomFamilyEntity familyMsg) {
        if (leftFamilySvg == null) {
            return;
        }

        // A missing entity hides both animations and resets the tag, which also drops any earlier
        // pending load.
        if (familyMsg == null) {
            goneSvg();
            return;
        }

        int effectId = familyMsg.getEffectId();
        leftFamilySvg.setTag(effectId);//设置当前任务Item

        // Ids of 0 or below mean no effect, so nothing is loaded. Example: bind id 5, then rebind
        // with id 0 before the load finishes; the tag becomes 0, and when effect 5 arrives
        // svgCheckIsCurItem(5) is false, so nothing is shown.
        if (effectId > 0) {
            //加载完成之后，如果Tag未改变，才会回调
            FamilyRoomCardManager.Companion.getLoadManager().getRoomCardPriorityCacheRes(leftFamilySvg.getContext(), effectId, new ILoadRoomCardEntityListener() {
                @Override
                public void onLoadComplete(FamilyRoomCardLoadInfo item) {
                    if (svgCheckIsCurItem(item.getEffect())) {
                        onSvgResult(item);
                        return;
                    }
                }

                @Override
                public void onLoadFailed(int effectId) {
                    // A failure hides the animations only if this holder is still waiting for that
                    // id; a failure for an older id leaves the current card untouched.
                    if (svgCheckIsCurItem(effectId)) {
                        goneSvg();
                    }
                }
            });
        } else {
            goneSvg();
        }
    }

    /**
     * Returns true only when the left view's tag is an Integer equal to effectId; a tag that was
     * never set or holds another type counts as stale.
     */
    private boolean svgCheckIsCurItem(int effectId) {
        if (leftFamilySvg == null) {
            return false;
        }
        Object tag = leftFamilySvg.getTag();
        if (tag instanceof Integer) {
            if (effectId == (Integer) tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the loaded animations on both views, then hides them and resets the tag so pending
     * loads are dropped.
     */
    public void clearSvg() {
        if (leftFamilySvg != null) {
            leftFamilySvg.clear();
        }
        if (rightFamilySvg != null) {
            rightFamilySvg.clear();
        }
        goneSvg();
    }
}
