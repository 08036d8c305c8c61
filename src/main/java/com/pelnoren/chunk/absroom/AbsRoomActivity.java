/*
 * Base screen for room activities that keeps the display awake and turns presenter callbacks into
 * visual hints. Charm-reward and level-up notifications become dialogs, and car decoration
 * animations run in a popup whose dismissal asks the presenter for the next entry animation. A
 * stored alpha is applied to each new popup and to the showing one when it changes.
 */
package com.pelnoren.chunk.absroom;

import android.widget.PopupWindow;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimPopup;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.dialog.CharmRewardNotificationDialog;
import com.pelnoren.chunk.controller.dialog.LevelUpNotificationDialog;

import java.math.BigDecimal;

public abstract class AbsRoomActivity<P extends AbsRoomContract.IRoomPresenter, M extends AbsRoomContract.IRoomModel> extends BaseMVPFrameActivity<P, M> implements AbsRoomContract.IRoomView {
    @Override
    protected void onInitFuture() {
        setKeepScreenOn();
    }

    @Override
    public synchronized void onBackPressed() {
        // Back presses never reach the default handling, so the activity is not finished here; the
        // presenter decides what happens.
        mPresenter.handleBackPressed(true);
    }

    @Override
    public final void onReceivedCharmReward(CharmRewardsAnimationEntity entity) {
        // A charm reward arriving while any level-up dialog is showing is dropped, not queued.
        if (!LevelUpNotificationDialog.isShowingAny()) {
            DialogHint.make(CharmRewardNotificationDialog.make(this, entity)).show();
        }
    }

    @Override
    public final void onReceivedLevelUpNotification(LevelUpgradeAnimationEntity entity, String userName) {
        DialogHint.make(LevelUpNotificationDialog.make(this, entity, userName)).show();
    }

    private CarDecorationAnimPopup mCarDecorationAnimPopup;

    @Override
    public final void onReceivedPlayCarDecorationAnimationInstructions(CarDecorationAnimationEntity entity) {
        if (isFinishing()) return;
        // Overwrites the reference to any earlier popup, so the dismiss instruction only reaches
        // the newest one.
        mCarDecorationAnimPopup = new CarDecorationAnimPopup(AbsRoomActivity.this, entity, false)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPresenter.nextEnterRoomAnim();
                    }
                });
        mCarDecorationAnimPopup.setAlpha(mCarDecorationAlpha);
        // When the popup fails to show, the dismiss listener is not relied on to advance the
        // queue, so the next entry animation is requested here.
        if (!mCarDecorationAnimPopup.show()) {
            mPresenter.nextEnterRoomAnim();
        }
    }

    @Override
    public final void onReceivedDismissCarDecorationAnimationInstructions() {
        if (isFinishing()) return;
        if (mCarDecorationAnimPopup != null) {
            mCarDecorationAnimPopup.dismiss();
            mCarDecorationAnimPopup = null;
        }
    }

    /**
     * Kept across popups: each new popup gets this value before showing.
     */
    private float mCarDecorationAlpha = 1.0F;

    protected final void changeCarDecorationAnimAlpha(float alpha) {
        // Both floats go through BigDecimal.valueOf, which widens to double and uses its decimal
        // string, so 0.5F against 0.5F compares equal and changes nothing.
        if (!BigDecimal.valueOf(mCarDecorationAlpha).equals(BigDecimal.valueOf(alpha))) {
            mCarDecorationAlpha = alpha;
            // A popup that is not showing keeps its old alpha; only new popups pick up the stored
            // value.
            if (mCarDecorationAnimPopup != null && mCarDecorationAnimPopup.isShowing()) {
                mCarDecorationAnimPopup.setAlpha(mCarDecorationAlpha);
            }
        }
    }
}
