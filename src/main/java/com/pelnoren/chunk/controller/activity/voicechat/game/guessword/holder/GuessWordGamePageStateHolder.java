/*
 * Contract for a page-state view holder that resets its views and attaches to or detaches from a
 * container.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder;

import androidx.constraintlayout.widget.ConstraintLayout;

public interface GuessWordGamePageStateHolder {

    void reset();

    void addToContainer(ConstraintLayout container);

    void removeFromContainer();

}
