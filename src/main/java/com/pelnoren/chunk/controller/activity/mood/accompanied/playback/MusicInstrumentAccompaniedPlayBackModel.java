/*
 * Sends a follow request for a user through FriendsData, tagged with the mood follow source, and
 * passes the success or failure on to the callback registered with setCallback. A new FriendsData
 * is built for each request. If no callback is set when the answer arrives, the result is dropped.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.playback;

import android.content.Context;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;

public class MusicInstrumentAccompaniedPlayBackModel implements MusicInstrumentAccompaniedPlayBackContract.IModel {
    /**
     * The callback is read when the answer arrives, not when the request is sent, so a later
     * setCallback still gets the result.
     */
    private MusicPlayBackCallback mCallback;

    @Override
    public void setCallback(MusicPlayBackCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onRequestAttentionUser(Context context, BaseUserEntity userEntity) {
        FriendsData friendsData = new FriendsData(context);
        friendsData.addAttention(userEntity, FollowConfig.FollowSource.MOOD_FOLLOW.getSource(), new FriendsData.AttentionListener() {
            @Override
            public void onSuccess(FollowResponseOfPostEntity entity) {
                if (mCallback != null) {
                    mCallback.onReceiveAttentionSuccess(entity);
                }
            }

            @Override
            public void onFail(int error, String message) {
                if (mCallback != null) {
                    mCallback.onReceiveAttentionFail(error, message);
                }
            }
        });
    }
}
