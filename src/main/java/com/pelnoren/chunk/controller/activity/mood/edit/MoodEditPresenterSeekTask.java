/*
 * A Runnable that only seeks the presenter's model to position -1 and leaves playback state
 * untouched.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

class MoodEditPresenterSeekTask implements Runnable {

    final MoodEditPresenter presenter;

    MoodEditPresenterSeekTask(MoodEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.mModel.seekTo(-1);
    }
}
