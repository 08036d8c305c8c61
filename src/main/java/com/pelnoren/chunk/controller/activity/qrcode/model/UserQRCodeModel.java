/*
 * Fetches the current user's QR card from the server and renders QR bitmaps, reporting both
 * through one stored data callback. getMyCardData enqueues a GET request carrying the user id from
 * BaseUserConfig. The response JSON is parsed into an entity, which is saved back to the config
 * when assertSelfNonNull passes, and success or failure is then forwarded.
 * onLoadUserPortraitCreateCode encodes on a background task and posts the outcome to a UI task.
 */
package com.pelnoren.chunk.controller.activity.qrcode.model;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.qrcode.contract.UserQRCodeContract;
import com.pelnoren.chunk.model.user.UserQRCodeEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.zbar.lib.util.ZXingUtils;

import org.json.JSONObject;

public class UserQRCodeModel implements UserQRCodeContract.IModel {

	/**
	 * Set by setIModelDataCallback; while it is null, every request and render result is silently
	 * dropped.
	 */
	private UserQRCodeContract.IModelDataCallback modelCallBack;

	@Override
	public void setIModelDataCallback(UserQRCodeContract.IModelDataCallback iModelDataCallback) {
		modelCallBack = iModelDataCallback;
	}

	@Override
	public void getMyCardData(Activity activity) {
		new OwnRequest.OwnRequestBuilder<UserQRCodeEntity>(activity, new OwnRequest.OwnRequestCallback<UserQRCodeEntity>() {

			@Override
			protected UserQRCodeEntity onParseData(JSONObject jsonObject) {
				// A null JSON body leaves the entity null, and nothing is saved.
				UserQRCodeEntity entity = null;
				if (jsonObject != null) {
					entity = new UserQRCodeEntity(jsonObject);
					if (entity.assertSelfNonNull()) {
						BaseUserConfig.ins().onSave(entity);
					}
				}
				return entity;
			}

			@Override
			protected void onRequestSuccess(UserQRCodeEntity userQRCodeEntity) {
				if (modelCallBack != null) {
					modelCallBack.onReverseMyCardSuccess(userQRCodeEntity);
				}
			}

			@Override
			protected void onRequestFailed(int errorCode, String errorMsg) {
				if (modelCallBack != null) {
					modelCallBack.onReverseMyCardFailed(errorCode, errorMsg);
				}
			}
		}).interfaceName("/api/user/qrcode/card")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("userId", BaseUserConfig.ins().getUserId())
				.buildOwn().enqueue();
	}

	@Override
	public void onLoadUserPortraitCreateCode(String qrData, int width) {
		new Task(0, (task, what, args) -> {
			// The same width is passed for both sides, so the code is square; a null bitmap is
			// reported as failure below.
			Bitmap bitmap = new ZXingUtils().createBitmapOfQRCode(qrData, width, width);
			// A nested task moves the callback back to the UI side, because the view will show the
			// bitmap.
			new Task(0, (uiTask, uiWhat, uiArgs) -> {
				if (modelCallBack != null) {
					if (bitmap == null) {
						modelCallBack.onReverseZXingFailed();
					} else {
						modelCallBack.onReverseZXingSuccess(bitmap);
					}
				}
			}).postToUI();
		}).postToBackground();
	}


}
