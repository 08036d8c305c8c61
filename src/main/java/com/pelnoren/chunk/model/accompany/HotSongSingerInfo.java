package com.pelnoren.chunk.model.accompany;

import java.io.Serializable;

/**
 * A singer of a hot song; it travels with its {@link HotSongListInfo}, so it is Serializable too.
 */
public class HotSongSingerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
