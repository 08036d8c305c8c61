/*
 * Declares the three roles of the tag-reordering page. The model keeps the initial tags, the view
 * receives a list to display, and the presenter takes the reordered list when the user saves.
 */
package com.pelnoren.chunk.controller.activity.users.me.sequence;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.room.TagItemEntity;

import java.util.ArrayList;

public interface SequencePersonalitiesContract {
    interface IModel extends MVPFrameContract.IModel {
        void saveInitialPersonalities(ArrayList<TagItemEntity> initials);

        ArrayList<TagItemEntity> provideInitialPersonalities();
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void onReceivedPersonalities(ArrayList<TagItemEntity> list);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void saveCurrentPersonalitiesSequence(ArrayList<TagItemEntity> list);
    }
}
