/*
 * Int codes 0 to 3 for four list categories, with each one's label in its trailing comment.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

public class SongHomeConfig {

    public static final int TYPE_FRIENDS_ARE_PLAYING=0;//最近K歌
    public static final int TYPE_MY_MANAGEMENT=1;//我管理的
    public static final int TYPE_MY_COLLECTION=2;//我收藏的
    public static final int TYPE_RECENT_VISIT=3;//我访问的
}
