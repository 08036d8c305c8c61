/*
 * Turns intent extras into the screen's starting state and pushes it to the view on creation, then
 * reacts to re-delivered intents for restrict-mode changes and song replacements. While the view
 * exists it listens for event 76 and forwards each one as a single mic-count increment.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;

public class RoomAccompanyAndMicPresenter extends RoomAccompanyAndMicContract.IPresenter implements RoomAccompanyAndMicContract.IModel.Callback, EventObserver {
    /**
     * Defaults that stay in force when an extra is missing: on-wheat operation, no restriction,
     * page 0 and a mic count of 0.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT;
    private RoomConfig.RoomRestrictMode mRoomRestrict = RoomConfig.RoomRestrictMode.None;
    private int mDefaultSelectIndex;
    private int micNum;


    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean savedInstanceStateNotNull, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, savedInstanceStateNotNull, savedInstanceState);
        // Each key is read only when present, so a launcher writing fewer keys keeps the other
        // defaults; the operation ordinal is mapped through check() and the restrict value through
        // look().
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                if (extras.containsKey("accompany_operate")) {
                    mOperateEnum = AccompanyOperateEnum.check(extras.getInt("accompany_operate"));
                }
                if (extras.containsKey("room_sing_restrict")) {
                    mRoomRestrict = RoomConfig.RoomRestrictMode.look(extras.getInt("room_sing_restrict"));
                }
                if (extras.containsKey("room_mic_num")) {
                    micNum = extras.getInt("room_mic_num");
                }
                if (extras.containsKey("room_mic_and_accompany_index")) {
                    mDefaultSelectIndex = extras.getInt("room_mic_and_accompany_index");
                }
            }
        }
    }

    @Override
    protected void onIViewReceivedNewIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // The restrict-mode key wins over the replace key; a mode change rebuilds the
                // pager with the stored operation and start index.
                if (extras.containsKey("room_sing_restrict")) {
                    mRoomRestrict = RoomConfig.RoomRestrictMode.look(extras.getInt("room_sing_restrict"));
                    mView.onInitViewPager(mOperateEnum, mRoomRestrict, mDefaultSelectIndex);
                } else if (extras.containsKey("room_mic_and_accompany_replace_song")) {
                    ReplaceMicQueueResponseEntity responseEntity = extras.getParcelable("room_mic_and_accompany_replace_song");
                    if (responseEntity != null) {
                        // Passes the response's task with the room's duet flag, and a null parcel
                        // is ignored.
                        mView.onReceivedSwitchMicPage(responseEntity.getTask(), isDuetRoom());
                    }
                }
            }
        }
    }

    /**
     * False when there is no current room or its play mode is not Duet.
     */
    private boolean isDuetRoom() {
        RoomManager instance = RoomManager.currentNullableInstance();
        return instance != null && instance.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet;
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Clears the record history before the view is built, then sets the title before the
        // pager, so the title shows the launch count.
        RecordController.getInstance().clearHistory();
        mView.onInitViewTitle(micNum);
        mView.onInitViewPager(mOperateEnum, mRoomRestrict, mDefaultSelectIndex);
        // Registered here and removed in onIViewDestroyed, so onNotify reaches mView only while
        // the view exists.
        EventProxy.addEventListener(this, 76);
    }

    @Override
    protected void onIViewDestroyed() {
        EventProxy.removeEventListener(76, this);
        super.onIViewDestroyed();
    }

    @Override
    public void onNotify(Object sender, int identifier, Object... args) {
        if (identifier == 76) {
            mView.onReceivedUpdateMicNum();
        }
    }
}
