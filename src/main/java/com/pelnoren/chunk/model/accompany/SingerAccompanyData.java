/*
 * Requests a singer's details with a GET to /api/beat/singer and reports them through
 * onSingerBeatDataListener.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestTask;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import org.json.JSONObject;

public class SingerAccompanyData {
	private Context mContext;
	public SingerAccompanyData (Context context){
		mContext = context;
	}
	
	public void setSingerBeatDataListener(onSingerBeatDataListener dataListener){
		this.dataListener = dataListener;
	}

	/**
	 * Public and read only when the response arrives, so it can be set after requestData is
	 * called.
	 */
	public onSingerBeatDataListener dataListener = null;

	/**
	 * Unlike RequestSongUpdateData, the context is not checked for null and no loading mode is set
	 * on the builder. Only successful responses produce a callback.
	 */
	public void requestData(String singerId) {
		HttpRequestTask httpRequestTask = new HttpRequestBuilder(mContext)
				.interfaceName("/api/beat/singer")
				.httpMethodEnum(HttpMethodEnum.GET)
				.param("singerId", singerId)
				.httpRequestSuccessListener(
						new HttpRequestBuilder.IHttpRequestSuccessListener() {
							@Override
							public void onResponseSuccess(JSONObject jsonObject) {
								SingerDetailInfo info = new SingerDetailInfo();
								info.setSingerPopular(JsonUtils.getString(jsonObject, "singerPopular"));
								info.setName(JsonUtils.getString(jsonObject, "name"));
								info.setIntro(JsonUtils.getString(jsonObject, "intro"));
								info.setHomepage(JsonUtils.getString(jsonObject, "homepage"));
								// avatar is read as a plain string here, whereas FlowerRankInfo
								// takes it from a nested object.
								info.setAvatar(JsonUtils.getString(jsonObject, "avatar"));
								if(dataListener != null){
									dataListener.onDataSucess(info);
								}
							}
						}).build();
		httpRequestTask.execute();
	}

	/**
	 * 歌手信息回调
	 */
	public interface onSingerBeatDataListener {
		public void onDataSucess(SingerDetailInfo data);
	}

}
