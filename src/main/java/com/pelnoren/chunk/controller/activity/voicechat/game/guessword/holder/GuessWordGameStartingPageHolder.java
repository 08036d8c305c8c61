/*
 * Drives the views of the guess-word starting page. The constructor inflates a top and a bottom
 * layout once. addToContainer puts them at the front of a ConstraintLayout, and
 * removeFromContainer detaches them from whatever parent they have. The bottom part, which shows
 * the start countdown, stays hidden until the first preparing-params update. That update converts
 * elapsed milliseconds into seconds and displays them. reset clears the cached seconds and hides
 * the bottom part again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.party.R;

public final class GuessWordGameStartingPageHolder implements GuessWordGamePageStateHolder {

    private final Resources mResources;

    private final View mTopPartLayout;
    private final View mBottomPartLayout;

    private final TextView guessWordStartingHolder_tv_startCountdownTime;


    public GuessWordGameStartingPageHolder(Resources resources,
                                           LayoutInflater inflater,
                                           ConstraintLayout container) {
        mResources = resources;

        // Inflated with attachToRoot false, so nothing is added yet; attachment happens only in
        // addToContainer.
        mTopPartLayout = inflater.inflate(R.layout.holder_guess_word_room_starting_page_part_top, container, false);
        mBottomPartLayout = inflater.inflate(R.layout.holder_guess_word_room_starting_page_part_bottom, container, false);

        guessWordStartingHolder_tv_startCountdownTime = mBottomPartLayout.findViewById(R.id.guessWordStartingHolder_tv_startCountdownTime);

        // Starts in the cleared state: countdown text empty, bottom part hidden.
        reset();
    }

    /**
     * Last seconds value put on screen; -1 after reset means no countdown has been shown yet.
     */
    private int mCountDownTimeSeconds;

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        mCountDownTimeSeconds = -1;
        guessWordStartingHolder_tv_startCountdownTime.setText("");

        mBottomPartLayout.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToContainer(ConstraintLayout container) {
        ViewParent topViewParent = mTopPartLayout.getParent();
        // Skips views already in this container. A view still held by another parent must be
        // removed first, because ViewGroup.addView rejects a child that already has a parent.
        if (topViewParent != container) {
            if (topViewParent instanceof ViewGroup) {
                ((ViewGroup) topViewParent).removeView(mTopPartLayout);
            }

            // Index 0 puts the part first in drawing order, beneath existing children; the bottom
            // part is inserted after the top one, so it ends up ahead of it.
            container.addView(mTopPartLayout, 0);
        }

        ViewParent bottomViewParent = mBottomPartLayout.getParent();
        if (bottomViewParent != container) {
            if (bottomViewParent instanceof ViewGroup) {
                ((ViewGroup) bottomViewParent).removeView(mBottomPartLayout);
            }

            container.addView(mBottomPartLayout, 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFromContainer() {
        ViewParent topViewParent = mTopPartLayout.getParent();
        if (topViewParent instanceof ViewGroup) {
            ((ViewGroup) topViewParent).removeView(mTopPartLayout);
        }

        ViewParent bottomViewParent = mBottomPartLayout.getParent();
        if (bottomViewParent instanceof ViewGroup) {
            ((ViewGroup) bottomViewParent).removeView(mBottomPartLayout);
        }
    }

    /* **************************************************************************************** **
     ** 共有业务
     ** **************************************************************************************** */

    public void onReceivedGamePreparingParams(long elapsedMillis) {
        int countDownSeconds = VoiceChatRoomConfig.formatTimeCountdownMillisToSeconds(elapsedMillis);
        // Text and visibility are touched only when the seconds value changes, so repeated updates
        // within the same second cost nothing.
        if (countDownSeconds != mCountDownTimeSeconds) {
            mCountDownTimeSeconds = countDownSeconds;
            guessWordStartingHolder_tv_startCountdownTime.setText(mResources.getString(R.string.guess_word_room_second_format, countDownSeconds));

            mBottomPartLayout.setVisibility(View.VISIBLE);
        }
    }

}
