package com.pelnoren.chunk.app.widget.sing;

public interface IOnSlideChangedListener {

    /**
     * 滑动条内容改变时的回调
     *
     * @param slidedByUser 是否由用户滑动导致的
     * @param percent      当前进度值
     */
    public void onSlideChanged(boolean slidedByUser, int percent);
}
