package com.pelnoren.chunk.app.common.intent;

/**
 * 意图分类
 */
public interface IntentAction {
    /**
     * 浏览器打开网页的intent action String
     */
    String BROWSER_ACTIVITY_ACTION = "com.pelnoren.browser";

    /**
     * 线控出入 静态常量
     */

    /*线控插入耳机*/
    int HEADSET_IN = 0x01;

    /*线控拔出耳机*/
    int HEADSET_OUT = 0x02;

    /*线控播放或者暂停*/
    int HEADSET_PLAY_OR_PAUSE = 0x03;

    /*线控播放下一首*/
    int HEADSET_NEXT = 0x04;

    /*线控播放上一首*/
    int HEADSET_PREVIOUS = 0x05;

    /*线控播放*/
    int HEADSET_PLAY = 0x06;

    /*线控暂停*/
    int HEADSET_PAUSE = 0x07;

    /*线控停止*/
    int HEADSET_STOP = 0x08;

    /*重新获取焦点播放*/
    int AUDIO_FOCUS_PLAY = 0x09;

    /*失去焦点暂停*/
    int AUDIO_FOCUS_PAUSE = 0x0a;
}
