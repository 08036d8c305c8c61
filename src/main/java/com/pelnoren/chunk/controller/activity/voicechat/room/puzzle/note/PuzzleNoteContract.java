/*
 * Declares the view, model and presenter roles of the puzzle list screen, plus the callback the
 * model uses to report results to the presenter.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity.PuzzlesNoteEntity;

import java.util.ArrayList;

public interface PuzzleNoteContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * The second value is the number of items added by the latest page.
         */
        void onReceivedSuccess(ArrayList<PuzzlesNoteEntity> data, int lastCount);

        void onReceivedSuccessEmp();

        void onRequestFailed(long lastTime);
    }

    interface IModel extends MVPFrameContract.IModel {

        /**
         * Must be called before onRequestPuzzles, because the model invokes the callback without a
         * null check.
         */
        void setCallback(IPresenter.Callback callback);

        void onRequestPuzzles(FragmentActivity activity, String roomId, long lastTime);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void onClickedItem(PuzzlesNoteEntity item);

        public abstract void onPullUpToRefresh(long lastTime);

        public interface Callback {
            void onReceivedSuccess(ArrayList<PuzzlesNoteEntity> data, int lastCount);

            /**
             * lastTime is the value the failed request was made with, so receivers can tell a
             * first-page failure (0) from a later one.
             */
            void onRequestFailed(long lastTime);
        }
    }
}
