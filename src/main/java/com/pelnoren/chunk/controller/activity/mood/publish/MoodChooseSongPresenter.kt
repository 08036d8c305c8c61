/*
 * Presenter for the song-choosing screen, adding nothing to IPresenter.
 */
package com.pelnoren.chunk.controller.activity.mood.publish

class MoodChooseSongPresenter : MoodChooseSongContract.IPresenter()
