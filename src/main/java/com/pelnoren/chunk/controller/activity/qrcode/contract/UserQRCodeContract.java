/*
 * Declares the MVP roles for the user's own QR card screen. The presenter asks the model to load
 * card data, and the model reports success or failure through the data callback. On success a QR
 * bitmap is rendered at the view's width and passed back to the view.
 */
package com.pelnoren.chunk.controller.activity.qrcode.contract;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.user.UserQRCodeEntity;

public interface UserQRCodeContract {

	interface IModel extends MVPFrameContract.IModel {

		void setIModelDataCallback(IModelDataCallback iModelDataCallback);

		void getMyCardData(Activity activity);

		void onLoadUserPortraitCreateCode(String qrData, int width);
	}

	interface IModelDataCallback {

		void onReverseMyCardSuccess(UserQRCodeEntity userQRCodeEntity);

		void onReverseMyCardFailed(int code, String msg);

		void onReverseZXingSuccess(Bitmap bitmap);

		void onReverseZXingFailed();
	}

	interface IView extends MVPFrameContract.IView<FragmentActivity> {

		int getQrWidth();

		void onReverseZXingSuccess(Bitmap bitmap);

		void onReverseZXingFailed();

		void onyCardFailed();

		void onBindUserInfo(UserQRCodeEntity userQRCodeEntity);

	}

	abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

		public abstract void onRetry();

	}
}
