/*
 * Drives the add-phrase screen. It reads the room type from the launching intent and forwards save
 * requests with that type to the model. On success it stores the phrase in QuickPhrasesManger and
 * closes the view. It registers itself as the model callback when the view is created and removes
 * itself when the view is destroyed.
 */
package com.pelnoren.chunk.controller.activity.roomsub.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.init.QuickPhrasesManger;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.party.R;

public class AddCustomQuickPhrasePresenter extends AddCustomQuickPhraseContract.IPresenter implements AddCustomQuickPhraseContract.IModel.Callback {

    /**
     * Room type of the phrase, taken from the intent extra "roomType"; it falls back to the normal
     * room type when that extra is absent or empty.
     */
    private String roomType;

    @Override
    public void handleBackPressed(Editable content) {
        // With unsaved text, a cancelable dialog asks before leaving: its exit action finishes,
        // and cancel keeps the screen. Empty input finishes at once.
        if(content != null && content.length() > 0) {
            mView.onReceivedMultiDialogNotify(
                    DialogConfig.Type.Cancelable,
                    200,
                    R.string.quick_phrases_quit_hint,
                    R.string.exit,
                    R.string.cancel,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            mView.onReceivedFinishInstructions();
                        }
                    },
                    null
            );
        } else {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isNewIntent, savedInstanceState);
        if(intent != null) {
            roomType = intent.getStringExtra("roomType");
        }
        if(TextUtils.isEmpty(roomType)) {
            roomType = RoomConfig.RoomTypeEnum.Normal.type;
        }
    }

    @Override
    protected void onIViewCreated() {
        mModel.setCallback(this);
    }

    @Override
    protected void onIViewStarted() {
        mView.onReceivedRequestEditTextFocusInstructions();
    }

    @Override
    protected void onIViewDestroyed() {
        mModel.setCallback(null);
    }

    @Override
    public void saveQuickPhrase(String content) {
        mModel.requestAddQuickPhrase(mView.onProvideViewInstance(), content, roomType);
    }

    @Override
    public void onRequestAddQuickPhraseSucceed(String roomType, int phraseId ,String content) {
        // An empty content in the response is not stored, and the screen stays open.
        if(content != null && content.length() > 0) {
            QuickPhrasesManger.ins().addCustomQuickPhrase(roomType, new QuickPhraseEntity(phraseId, content));
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void onRequestAddQuickPhraseFailed(int code, String msg) {
    }

}
