/*
 * A Runnable that seeks the presenter's model to position -1 and then resumes playback, in that
 * order.
 */
package com.pelnoren.chunk.controller.activity.mood.edit;

class MoodEditPresenterResumeTask implements Runnable {

    final MoodEditPresenter presenter;

    MoodEditPresenterResumeTask(MoodEditPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void run() {
        presenter.mModel.seekTo(-1);
        presenter.mModel.resumePlay();
    }
}
