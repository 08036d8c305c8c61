/*
 * Callbacks by which a media player view reports start, stop, completion and full-screen changes.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

public interface VocalViewMediaListener {

	void onStartClick(int mediaHashcode);

	void stop(int mediaHashcode);

	void onComplete(int mediaHashcode);

	void onFullScreen(int mediaHashcode, boolean fullScreen);

}
