/*
 * Declares the three roles of the puzzle result screen: the view the activity implements, the
 * model that fetches the two lists, and the presenter that joins them. Requests run from view to
 * presenter to model, and results run from model through IPresenter.Callback back to the view. The
 * callback's eight methods mirror the IView ones one for one, so the presenter can pass each
 * result on unchanged. A paging id of 0 means a first page; any other value asks for the page
 * after it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.entity.NameListEntity;

public interface PuzzleDetailedContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void onReceivedNameListSuccess(NameListEntity nameListEntity);

        void onReceivedNameListFailed();

        void onReceivedDetailedSuccess(PuzzleRecordsEntity puzzleRecordsEntity);

        void onReceivedDetailedAddSuccess(PuzzleRecordsEntity puzzleRecordsEntity);

        void onReceivedNameListAddSuccess(NameListEntity nameListEntity);

        void onReceivedNameListAddFailed();

        void onReceivedDetailedListAddFailed();

        void onReceivedDetailedListFailed();
    }

    interface IModel extends MVPFrameContract.IModel {

        /**
         * The activity is the request context; rank 0 means the first page, and the result goes to
         * the first-page or append callback to match.
         */
        void onNameList(Activity activity, String roomId, String puzzleId, long rank);

        void onDetailedList(Activity activity, String roomId, String puzzleId, long recordId);

        /**
         * Must be set before any response arrives, because the model's response handlers call the
         * callback with no null check.
         */
        void setCallback(IPresenter.Callback callback);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void onPageSelected(int position);

        public abstract void onNameList(long rank);

        public abstract void onDetailedList(long recordId);

        /**
         * Takes the int id from a fragment's pull-up and loads the next detailed page.
         */
        public abstract void onPullUpToRefresh(int recordId);

        public interface Callback {
            void onReceivedNameListSuccess(NameListEntity nameListEntity);

            void onReceivedNameListFailed();

            void onReceivedDetailedSuccess(PuzzleRecordsEntity puzzleRecordsEntity);

            void onReceivedDetailedAddSuccess(PuzzleRecordsEntity puzzleRecordsEntity);

            void onReceivedNameListAddSuccess(NameListEntity nameListEntity);

            void onReceivedNameListAddFailed();

            void onReceivedDetailedListAddFailed();

            void onReceivedDetailedListFailed();
        }
    }
}
