package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;

/**
 * Requests a mic slot for a chosen accompaniment and opens the room screen when appropriate.
 */
public class AccompanyRoomOnWheatData {
    private Context mContext;

    public AccompanyRoomOnWheatData(Context context){
        this.mContext = context;
    }

    public void userRequestSongMic(final AccompanyInfo selectedAccompany) {
        // Does nothing if there is no accompaniment or no context.
        if(selectedAccompany == null || mContext == null){
            return;
        }
        RoomManager.instance().requestMicSequence(mContext, selectedAccompany, null, new RoomManager.IMicSequenceListener() {
            public void onSuccess(final boolean isFirstOnMicSequence,
                                  final RoomConfig.RoomSingCountMode roomMode) {
                // The result is dropped while the app is in the background, so neither the
                // listener nor navigation is triggered.
                if(SystemUtils.isAppBroughtToBackground()){
                    return;
                }
                if (mRoomOnWheatListener != null) {
                    mRoomOnWheatListener.onRoomOnWheatSuccess();
                }
                // The room is opened only when first in the queue or when the room sings one song at
                // a time; otherwise only the listener is told.
                if (isFirstOnMicSequence
                        || roomMode == RoomConfig.RoomSingCountMode.ONE) {
                    RoomActivity2.startActivityByAccompany(mContext);
                }
            }

            // Failures are ignored (left to the default handling), and the listener has no failure
            // callback.
            public boolean onFail(int errno, String msg) {
                return false;
            }
        });
    }

    public void setRoomOnWheatListener(IRoomOnWheatListener mRoomOnWheatListener) {
        this.mRoomOnWheatListener = mRoomOnWheatListener;
    }

    public IRoomOnWheatListener mRoomOnWheatListener;

    public interface IRoomOnWheatListener {
        void onRoomOnWheatSuccess();
    }

}
