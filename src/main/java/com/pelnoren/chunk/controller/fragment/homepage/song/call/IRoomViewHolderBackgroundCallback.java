/*
 * Pull-style provider: the implementer returns an int resource id when asked.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

public interface IRoomViewHolderBackgroundCallback {

    int getResourceId();
}
