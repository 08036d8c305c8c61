/*
 * Presenter that connects the local-work model to its view: on view creation it registers a read
 * callback, so the model's full lists, single added items and search results are passed to the
 * view, and it sets the search input and the classify and sort labels. User actions such as
 * reading, inserting, updating, deleting, searching, classifying and sorting go to the model. The
 * view is refreshed through the callback or by setting labels directly. Deletions also set the
 * activity result to RESULT_OK. The classify and sort dialogs open only while the activity is
 * still running.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.dialog.user.work.LocalWorkClassifyDialog;
import com.pelnoren.chunk.controller.dialog.user.work.LocalWorkSortDialog;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.R;

import java.util.List;

public class LocalWorkPresenter extends LocalWorkContract.IPresenter {

	@Override
	protected void onIViewCreated() {
		super.onIViewCreated();
		// The callback is set when the view is created, so results from any later read or search
		// started by the view are forwarded to it.
		mModel.setIDbReadCallback(iDbReadCallback);
		mView.onReceivedShowSearchInputNormal();
		final FragmentActivity activity = mView.onProvideViewInstance();
		// The starting labels come from fixed string resources ("all" and "time"), not from the
		// model's current selection.
		mView.onReceivedClassifyChanged(activity.getString(R.string.work_draft_classify_all));
		mView.onReceivedSortChanged(activity.getString(R.string.work_draft_sort_time));
	}

	@Override
	protected void onIViewDestroyed() {
		super.onIViewDestroyed();
		mView.onViewDestroyed();
	}

	@Override
	void readDbLocalWorkData() {
		mModel.queryUserAllVisibleWork();
	}

	@Override
	void update(long createTime) {
		mModel.updateWorkFromRedraft(createTime);
	}

	@Override
	void insert(long createTime) {
		mModel.insertWorkFromUpload(createTime);
	}

	@Override
	void deleteWork(WorkInfo workInfo) {
		mModel.deleteWork(workInfo);
		// setResult marks the activity's result as RESULT_OK, so the activity that started this
		// one receives it when this one finishes; the same holds for the list overload below.
		Activity activity = mView.onProvideViewInstance();
		activity.setResult(Activity.RESULT_OK);
	}

	@Override
	void deleteWork(List<WorkInfo> selectedList) {
		mModel.deleteWork(selectedList);
		Activity activity = mView.onProvideViewInstance();
		activity.setResult(Activity.RESULT_OK);
	}

	@Override
	AccompanyInfo getAccompanyInfo(int accompanyId) {
		return mModel.getAccompanyInfo(accompanyId);
	}

	@Override
	AccompanyInfo getImportAccompanyInfo(int accompanyId) {
		return mModel.getImportAccompanyInfo(accompanyId);
	}

	/**
	 * The anonymous callback reads mView each time it is invoked, so results go to whichever view
	 * is attached at that moment.
	 */
	private final LocalWorkContract.IModel.IDbReadCallback iDbReadCallback = new LocalWorkContract.IModel.IDbReadCallback() {

		@Override
		public void onReadResult(List<WorkInfo> list) {
			mView.onReceivedWorkList(list);
		}

		@Override
		public void onAddWorkInfoOnlyUI(WorkInfo workInfo) {
			mView.onReceivedAddWorkInfo(workInfo);
		}

		@Override
		public void onSearchResult(List<WorkInfo> searchList) {
			mView.onReceivedSearchWorkList(searchList);
		}
	};

	@Override
	void classifyClick() {
		FragmentActivity activity = mView.onProvideViewInstance();
		if (this.checkRunning(activity)) {
			// The model's classify collection is copied into an array for the dialog; toArray with
			// a zero-length array lets the list size the result.
			LocalWorkConfig.ClassifyType[] list = mModel.provideCurrentLocalWorkClassify().toArray(new LocalWorkConfig.ClassifyType[0]);
			LocalWorkConfig.ClassifyType currentClassifyType = mModel.provideCurrentSelectedLocalWorkClassify();
			// On a pick, the model's selection is changed first and then the label is set from the
			// chosen type's string resource, so the view shows what the model now holds.
			DialogHint.make(new LocalWorkClassifyDialog(activity, list, classifyType -> {
				mModel.changeCurrentSelectedLocalWorkClassify(classifyType);
				mView.onReceivedClassifyChanged(activity.getString(classifyType.getResId()));
			}).setDefaultClassifyType(currentClassifyType)).show();
		}
	}

	@Override
	void sortClick() {
		FragmentActivity activity = mView.onProvideViewInstance();
		if (this.checkRunning(activity)) {
			LocalWorkConfig.SortType currentSortType = mModel.provideCurrentSelectedLocalWorkSort();
			DialogHint.make(new LocalWorkSortDialog(activity, currentSortType, sortType -> {
				// A null choice leaves both the model's sort and the label unchanged.
				if (sortType != null) {
					mModel.changeCurrentSelectedLocalWorkSort(sortType);
					mView.onReceivedSortChanged(activity.getString(sortType.getResId()));
				}
			})).show();
		}
	}

	@Override
	public void onEditModeChange(boolean isEdit, boolean isSelectAll) {
		// The search input is disabled while edit mode is on and enabled again when it ends.
		if (isEdit) {
			mView.onReceivedShowSearchInputDisable();
		} else {
			mView.onReceivedShowSearchInputEnable();
		}
	}

	@Override
	public void searchClick(CharSequence charSequence) {
		mModel.searchClick(charSequence);
	}

	@Override
	public void searchClearClick() {
		mModel.searchClearClick();
		// After the model clears the search, the input returns to the same normal state set when
		// the view was created.
		mView.onReceivedShowSearchInputNormal();
	}

	/**
	 * False for a null, destroyed or finishing activity, so the dialogs above are never opened on
	 * an activity that is gone or closing.
	 */
	private boolean checkRunning(FragmentActivity activity) {
		return activity != null && !activity.isDestroyed() && !activity.isFinishing();
	}
}
