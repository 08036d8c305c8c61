/*
 * Loads the user's QR card when the view is created and again on retry, and binds the user info to
 * the view. When the card carries QR data, it asks the model to render a square code at the view's
 * width. Model failures and render results are forwarded to the view.
 */
package com.pelnoren.chunk.controller.activity.qrcode.presenter;

import android.graphics.Bitmap;

import com.pelnoren.chunk.controller.activity.qrcode.contract.UserQRCodeContract;
import com.pelnoren.chunk.model.user.UserQRCodeEntity;

public class UserQRCodePresenter extends UserQRCodeContract.IPresenter implements UserQRCodeContract.IModelDataCallback {

	@Override
	protected void onIViewCreated() {
		super.onIViewCreated();
		// The callback must be registered before loading starts, or the model drops the result.
		mModel.setIModelDataCallback(this);
		mModel.getMyCardData(mView.onProvideViewInstance());
	}

	@Override
	public void onRetry() {
		mModel.getMyCardData(mView.onProvideViewInstance());
	}

	public void onGenerateQRCode(String qrData) {
		int qrW = mView.getQrWidth();
		mModel.onLoadUserPortraitCreateCode(qrData, qrW);
	}

	@Override
	public void onReverseMyCardSuccess(UserQRCodeEntity userQRCodeEntity) {
		mView.onBindUserInfo(userQRCodeEntity);
		if (userQRCodeEntity.assertQRCodeNonNull()) {
			onGenerateQRCode(userQRCodeEntity.getQRCodeData());
		}
	}

	@Override
	public void onReverseMyCardFailed(int code, String msg) {
		mView.onyCardFailed();
	}

	@Override
	public void onReverseZXingSuccess(Bitmap bitmap) {
		// A null bitmap is not passed on here; the model reports it through onReverseZXingFailed
		// instead.
		if (bitmap != null) {
			mView.onReverseZXingSuccess(bitmap);
		}
	}

	@Override
	public void onReverseZXingFailed() {
		mView.onReverseZXingFailed();
	}



}
