/*
 * Declares the view, model and presenter roles for the visitor log. The model reports results
 * through a ModelCallBack registered with setModelCallBack. Loading takes an optional anchor
 * VisitsInfo, and the view offers separate paths for replacing rows and appending them.
 */
package com.pelnoren.chunk.controller.activity.users.visitor.contract;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.users.visitor.info.VisitsInfo;

import java.util.ArrayList;

public interface VisitorContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void setStateFailed();

        /**
         * In the activity, this overload replaces the list and counts, while the list-only
         * overload below appends a further page.
         */
        void reverseVisitorAddData(long today, long total, ArrayList<VisitsInfo> list);

        void reverseVisitorAddData(ArrayList<VisitsInfo> list);

        void onUpdateUiCheckVip();
    }

    interface ModelCallBack {
        /**
         * The success callback hands back the anchor info used for the request together with the
         * counts and rows, so a receiver can tell a first page from a later one.
         */
        void onReverseVisitorSuccess(VisitsInfo info, long today, long total, ArrayList<VisitsInfo> list);

        void onReverseVisitorFailed(int callBackId, String errMsg);
    }

    interface IModel extends MVPFrameContract.IModel {
        void setModelCallBack(ModelCallBack callBack);

        void onVisitorData(Activity activity, VisitsInfo latest);

        void onVisitorData(Activity activity);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        /**
         * Takes null or the last loaded row, which is what the activity passes for refresh and for
         * load-more.
         */
        public abstract void onRetryData(VisitsInfo latest);
    }
}
