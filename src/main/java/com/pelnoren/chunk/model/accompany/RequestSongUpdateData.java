/*
 * Fetches the accompaniment database update info with a GET to /api/accompany/db, shows no loading
 * indicator, and passes the parsed UpdateInfo to the listener. The listener is read when the
 * response arrives, so setListener may be called after getDataOnline as long as it comes before
 * the response.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestTask;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

/**
 * Description:请求歌曲数据库更新数据
 */
public class RequestSongUpdateData {
	private Context mContext;
	private IRequestSongUpdateData mIRequestSongUpdateData;

	public RequestSongUpdateData(Context context) {
		this.mContext = context;
	}

	public void setListener(IRequestSongUpdateData listener) {
		this.mIRequestSongUpdateData = listener;
	}

	/**
	 * 更新数据
	 */
	public void getDataOnline() {
		// A null context sends no request.
		if (mContext != null) {

			HttpRequestTask httpRequestTask = new HttpRequestBuilder(mContext)
					.interfaceName("/api/accompany/db")
					.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
					.httpMethodEnum(HttpMethodEnum.GET).httpRequestSuccessListener(
							new HttpRequestBuilder.IHttpRequestSuccessListener() {

								@Override
								public void onResponseSuccess(JSONObject jsonObject) {	
									// Empty responses are dropped, and so are responses that
									// arrive with no listener set. Only a success listener is
									// registered, so failures produce no callback.
									if(mIRequestSongUpdateData != null && jsonObject.length() > 0){
										UpdateInfo mUpdateInfo = resolve(jsonObject);
										mIRequestSongUpdateData.onSuccess(mUpdateInfo);
									}
								}


							}).build();
			httpRequestTask.execute();
		}
	}

	/**
	 * Returns null for null input; otherwise JsonUtils maps the object onto UpdateInfo.
	 */
	private UpdateInfo resolve(JSONObject jsonObject) {
		UpdateInfo returnValue = null;

		if (jsonObject != null) {
			returnValue = JsonUtils.getObject(jsonObject, UpdateInfo.class);
		}

		return returnValue;
	}


	/**
	 * 数据回调
	 */
	public interface IRequestSongUpdateData {

		public void onSuccess(UpdateInfo updateInfo);
	}
}
