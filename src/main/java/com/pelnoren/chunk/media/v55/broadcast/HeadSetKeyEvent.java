/*
 * Turns headset and media key events into app events sent through EventProxy. Dedicated media keys
 * fire on key release. The single hook button is timed instead: a tap schedules a delayed action,
 * and a second press within 500 ms turns it into the next-track action rather than play/pause. The
 * double-click flag, the last press and the run state are static, so all instances share them.
 */
package com.pelnoren.chunk.media.v55.broadcast;

import android.os.Handler;
import android.view.KeyEvent;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.utils.LogUtil;

/**
 * 线控按键事件解析
 */
public class HeadSetKeyEvent {

    private static Boolean isDoubleClick = false;
    private static KeyEvent lastDownEvent = null;

    /**
     * Milliseconds between press and release at or above which a hook press counts as long and is
     * only logged.
     */
    private final int LONG_TIME = 1500;

    /**
     * Milliseconds allowed for a second press; also the delay before normalRun fires.
     */
    private final int DOUBLE_TIME = 500;

    private final Runnable normalRun = () -> {
        synchronized (isDoubleClick){
            // Example: a press at 0 ms and a release at 100 ms schedule this run for 600 ms; a
            // press at 300 ms sets isDoubleClick, its release is ignored, and at 600 ms this sends
            // the next-track event and resets the flag.
            if(isDoubleClick){
                isDoubleClick = false;
                //触发下一首
                EventProxy.notifyEvent(14,4);
            }else{
                //触发播放/暂停
                EventProxy.notifyEvent(14,3);
            }
            runFinished = true;
        }

    };

    private final Handler mHandler;

    private static boolean runFinished = true;


    public HeadSetKeyEvent() {
        // Handler() binds to the Looper of the constructing thread, so the object must be created
        // on a thread that has one, and normalRun runs there.
        mHandler = new Handler();
    }

    public void analyzeKeyEvent(final KeyEvent event) {
        int keyAction = event.getKeyCode();
        switch (keyAction) {
            case KeyEvent.KEYCODE_HEADSETHOOK: {//线控：检测是否有双击（第一优先级）
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A press counts as the second click only if it comes within DOUBLE_TIME of
                    // the previous press while the first click's delayed run is still pending.
                    if (lastDownEvent != null
                            && (event.getEventTime() - lastDownEvent
                            .getEventTime()) <= DOUBLE_TIME && !runFinished) {
                        isDoubleClick = true;
                    }
                    lastDownEvent = event;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // After a detected double click the release schedules nothing, because the
                    // pending run reports it.
                    if (!isDoubleClick) {
                        if (null != lastDownEvent) {
                            if ((event.getEventTime() - lastDownEvent.getEventTime()) >= LONG_TIME) {
                                LogUtil.w("--------isLongClick------>");
                            } else {
                                //暂时当做点击事件处理
                                notifyNormalClick();
                            }
                        }

                    }
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_NEXT: {//线控：下一首
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(14,4);
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {//线控：上一首
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(14,5);
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {//线控：暂停/播放
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(14,3);
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_STOP: {//停止播放
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(14,8);
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_PLAY: {//线控：播放
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(14,6);
                }
            }
            break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {//线控：暂停播放
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EventProxy.notifyEvent(14,7);
                }
            }
            break;
        }
    }

    /**
     * 延迟发出单击事件，等待可能的第二次按下
     */
    private void notifyNormalClick(){
        runFinished = false;
        mHandler.postDelayed(normalRun, DOUBLE_TIME);
    }

}
