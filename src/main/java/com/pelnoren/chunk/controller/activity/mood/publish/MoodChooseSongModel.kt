/*
 * Model for the song-choosing screen, adding nothing to IModel.
 */
package com.pelnoren.chunk.controller.activity.mood.publish

class MoodChooseSongModel : MoodChooseSongContract.IModel
