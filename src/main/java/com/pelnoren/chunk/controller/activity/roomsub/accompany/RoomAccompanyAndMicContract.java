/*
 * MVP contract linking the screen and its presenter: the presenter tells the view to set up its
 * title and pager, jump to the mic queue for a replacement and bump the mic count. The model only
 * stores a callback that declares no methods, and the presenter base adds nothing to the framework
 * class.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

/**
 * 房间内合唱团跟点歌台
 */
interface RoomAccompanyAndMicContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * 初始化Title
         */
        void onInitViewTitle(int micNum);

        /**
         * 初始化View Pager
         */
        void onInitViewPager(AccompanyOperateEnum operateEnum, RoomConfig.RoomRestrictMode mode, int currentIndex);

        /**
         * 直接切换到点歌台
         */
        void onReceivedSwitchMicPage(MicQueueUserEntity entity, boolean clearAllPlayable);

        /**
         * 帮点
         */
        void onReceivedUpdateMicNum();
    }


    interface IModel extends MVPFrameContract.IModel {

        void setCallback(Callback callback);

        interface Callback {

        }
    }


    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {


    }
}
