/*
 * Declares the view, presenter and model roles for the add-quick-phrase screen. The presenter
 * turns view events into model requests, and the model reports results back through its Callback.
 */
package com.pelnoren.chunk.controller.activity.roomsub.chat;

import android.content.Context;
import android.text.Editable;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;

public interface AddCustomQuickPhraseContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void onReceivedRequestEditTextFocusInstructions();

    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void handleBackPressed(Editable text);

        public abstract void saveQuickPhrase(String content);
    }

    interface IModel extends MVPFrameContract.IModel {

        /**
         * Passing null detaches the receiver; the presenter does this when its view is destroyed.
         */
        void setCallback(AddCustomQuickPhraseContract.IModel.Callback callback);

        void requestAddQuickPhrase(Context context, String content, String roomType);

        interface Callback {
            void onRequestAddQuickPhraseSucceed(String roomType, int phraseId ,String content);
            void onRequestAddQuickPhraseFailed(int code, String msg);
        }
    }
}
