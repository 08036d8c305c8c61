/*
 * Declares the MVP roles for the live scan screen: an empty model and data callback, a view that
 * exposes the preview surface and scan-line view and takes visibility, tracking, permission and
 * result-launch requests, and a presenter that opens the album or camera and saves its own state.
 */
package com.pelnoren.chunk.controller.activity.qrcode.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.permission.PermissionsType;

public interface ScanContract {

	interface IModel extends MVPFrameContract.IModel {

	}

	interface IModelDataCallback {

	}

	interface IView extends MVPFrameContract.IView<FragmentActivity> {

		SurfaceView getSurfaceView();

		View getScanLineView();

		void setStateFrameVisible(int visibility);

		void onTrackReport(String action);

		void onPermissionNeed(PermissionsType type);

		void startScanResultActivity(Intent intent);

	}

	abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

		public abstract void openAlbum();

		public abstract void openCamera();

		public abstract void onSaveInstanceState(Bundle outState);
	}
}
