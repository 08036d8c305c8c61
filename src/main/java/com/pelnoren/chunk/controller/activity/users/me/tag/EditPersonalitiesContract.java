/*
 * Defines the MVP contract for the tag-editing screen: the view callbacks, the presenter actions
 * and the model requests. It also declares the callback interface through which the model reports
 * load and save results. Config holds the refer values, and EditRefer is an annotation allowed
 * only on parameters.
 */
package com.pelnoren.chunk.controller.activity.users.me.tag;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public interface EditPersonalitiesContract {

    interface Config {
        String REFER_PROFILE = "profile";
        String REFER_TASK = "task";
        String REFER_OTHERS = "others";
    }

    @Target(ElementType.PARAMETER)
    @interface EditRefer {}

    /**
     * Lists only the callbacks specific to this screen. Loading, toast, finish and open-for-result
     * calls come from the base frame view, which is typed to FragmentActivity.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void onReceivedPersonalities(int[] selectedItemIds, ArrayList<TagItemEntity> selectedItems, List<InterestEntity> items);
        void onReceivedSequencedSelectedItems(ArrayList<TagItemEntity> items);
        void onReceivedDisplayErrorInstructions();
        void onReceivedReleaseInstructions();
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel>{
        public abstract void requestPersonalities();
        public abstract void saveCurrentPersonalities(ArrayList<TagItemEntity> selectedItems);
        public abstract void openSequencePersonalities(ArrayList<TagItemEntity> selectedItems);
    }

    interface IModel extends MVPFrameContract.IModel{
        /**
         * The model keeps one callback at a time, and the returned Subscription detaches it.
         */
        Subscription subscribeRequestCallback(IModelRequestCallback callback);
        void requestPersonalities(Context context);
        /**
         * tags is the comma-joined id string built by the presenter, for example "4,7,9".
         */
        void requestSavePersonalities(Context context, String tags);
        void saveRefer(String refer);

        interface IModelRequestCallback{
            void onRequestPersonalitiesSucceed(int[] selectedItemIds, ArrayList<TagItemEntity> selectedItems, List<InterestEntity> items);
            void onRequestPersonalitiesFailed(int requestCode, String msg);
            void onRequestSavePersonalitiesSucceed();
            void onRequestSavePersonalitiesFailed(int requestCode, String msg);
        }
    }
}
