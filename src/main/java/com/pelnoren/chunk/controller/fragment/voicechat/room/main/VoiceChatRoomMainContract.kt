/*
 * Binds the main room screen's presenter, view and model types to the shared MVP frame contract;
 * none of the three adds members.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.main

import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

interface VoiceChatRoomMainContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

    }

    interface IView : MVPFrameContract.IView<Fragment> {

    }

    interface IModel : MVPFrameContract.IModel {

    }
}
