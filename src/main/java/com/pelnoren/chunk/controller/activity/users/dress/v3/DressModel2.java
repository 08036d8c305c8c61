/*
 * Implements the dressing model by sending HTTP requests through OwnRequest and passing their
 * results to the one IDressHttpListener set with setHttpListener. The five decoration tabs share
 * requestDecorations and the two mic effect tabs share requestEffects; each parses the reply into
 * a Pair of owned items and purchasable items. requestUse and requestUnuse take their endpoint,
 * HTTP method and parameters from DressContract2.Utils, and while parsing a reply they update
 * BaseUserConfig's record of what is in use. Replies reach whichever listener is set when they
 * arrive, and none when it is null.
 */
package com.pelnoren.chunk.controller.activity.users.dress.v3;

import android.content.Context;
import android.util.Pair;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DressModel2 implements DressContract2.IModel, MVPFrameContract {

	/**
	 * A single listener is held and replaced by each setHttpListener call; every callback checks
	 * it for null, so replies that arrive while it is unset are dropped.
	 */
	private DressContract2.IDressHttpListener mIDressHttpListener;

/////////////////////////////////////////////////////////////////////////
// constructor
/////////////////////////////////////////////////////////////////////////
	public DressModel2() {
	}

/////////////////////////////////////////////////////////////////////////
// override method
/////////////////////////////////////////////////////////////////////////
	@Override
	public void setHttpListener(DressContract2.IDressHttpListener listener) {
		mIDressHttpListener = listener;
	}

	@Override
	public void requestCarDecorations(final Context context, final int tab, String viewType) {
		// Each decoration tab method only supplies its DecorationConfig key as the "type"
		// parameter; the tab index travels unchanged so the reply is tagged for the right page.
		requestDecorations(context, DecorationConfig.Ride.key, tab, viewType);
	}

	@Override
	public void requestChatDecorations(final Context context, final int tab, String viewType) {
		requestDecorations(context, DecorationConfig.Chat.key, tab, viewType);
	}

	@Override
	public void requestHomeDecorations(final Context context, final int tab, String viewType) {
		requestDecorations(context, DecorationConfig.Home.key, tab, viewType);
	}

	@Override
	public void requestPendants(Context context, int tab, String viewType) {
		requestDecorations(context, DecorationConfig.Pendant.key, tab, viewType);
	}

	@Override
	public void requestPanelDecorations(Context context, int tab, String viewType) {
		requestDecorations(context, DecorationConfig.Panel.key, tab, viewType);
	}

	@Override
	public void requestInMicEffects(Context context, int tab, String viewType) {
		// The mic tabs go to requestEffects, which calls a different endpoint and reads different
		// JSON keys than requestDecorations.
		requestEffects(context, DecorationConfig.InMic.key, tab, viewType);
	}

	@Override
	public void requestOnMicEffects(Context context, int tab, String viewType) {
		requestEffects(context, DecorationConfig.OnMic.key, tab, viewType);
	}

	@Override
	public void requestUse(final Context context, final int tab, final DressDetailsInfo dressDetailsInfo, final int position) {
		// Returns with no callback at all when the context or the item is null, so the listener
		// hears neither success nor failure.
		if (context == null || dressDetailsInfo == null) return;

		// Computed once because both the id request parameter and the BaseUserConfig update in
		// onParseData must use the same value.
		final int id = DressContract2.Utils.getRequestId(tab, dressDetailsInfo);
		String interfaceName = DressContract2.Utils.getUseApi(tab);

		new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestFailed(int errorCode, String errorMsg) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestUseFailed(tab, dressDetailsInfo, position, errorCode, errorMsg);
				}
			}

			@Override
			protected void onRequestSuccess(Object data) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestUseSucceed(tab, dressDetailsInfo, position);
				}
			}

			@Override
			protected Object onParseData(JSONObject originData) {
				if (originData != null) {
					// Mic effect tabs store only the applied id locally; every other tab replaces
					// the whole in-use set with the server's "applyingDecorations" array, which
					// optJSONArray yields as null when the key is absent.
					if (tab == DressContract2.TAB_ON_MIC_EFFECT) {
						BaseUserConfig.ins().updateUsingOnMicDecorationAnimationId(id);
					} else if (tab == DressContract2.TAB_IN_MIC_EFFECT) {
						BaseUserConfig.ins().updateUsingInMicDecorationAnimationId(id);
					} else {
						JSONArray jsonArray = originData.optJSONArray("applyingDecorations");
						BaseUserConfig.ins().updateAllUsingDressInfo(jsonArray);
					}
				}
				return super.onParseData(originData);
			}
		}).interfaceName(interfaceName)
				.httpMethodEnum(HttpMethodEnum.POST)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param("type", DressContract2.Utils.getRequestType(tab))
				.param(DressContract2.Utils.getRequestIdKey(tab), Integer.toString(id))
				.param("source", "all")
				.buildOwn().enqueue();
	}

	@Override
	public void requestUnuse(Context context, final int tab, final DressDetailsInfo dressDetailsInfo, final int position) {
		// As in requestUse, a null context or item ends the call without notifying the listener.
		if (context == null || dressDetailsInfo == null) return;

		// For tab 3 this sends DELETE to the effect path with type "onMicQueue" and "effectId";
		// for tab 0 it sends POST to the decorations unapply path with type "car" and
		// "decorationId". Unlike requestUse, no "source" parameter is added.
		String interfaceName = DressContract2.Utils.getUnuseApi(tab);

		new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestFailed(int errorCode, String errorMsg) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestUnuseFailed(tab, dressDetailsInfo, position, errorCode, errorMsg);
				}
			}

			@Override
			protected void onRequestSuccess(Object data) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestUnuseSucceed(tab, dressDetailsInfo, position);
				}
			}

			@Override
			protected Object onParseData(JSONObject originData) {
				if (originData != null) {
					// Unusing a mic effect records 0 as the in-use id; decoration tabs again take
					// the full list the server returns in "applyingDecorations".
					if (tab == DressContract2.TAB_ON_MIC_EFFECT) {
						BaseUserConfig.ins().updateUsingOnMicDecorationAnimationId(0);
					} else if (tab == DressContract2.TAB_IN_MIC_EFFECT) {
						BaseUserConfig.ins().updateUsingInMicDecorationAnimationId(0);
					} else {
						JSONArray jsonArray = originData.optJSONArray("applyingDecorations");
						BaseUserConfig.ins().updateAllUsingDressInfo(jsonArray);
					}
				}
				return super.onParseData(originData);
			}
		}).interfaceName(interfaceName)
				.httpMethodEnum(DressContract2.Utils.getUnuseMethod(tab))
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param("type", DressContract2.Utils.getRequestType(tab))
				.param(DressContract2.Utils.getRequestIdKey(tab), Integer.toString(DressContract2.Utils.getRequestId(tab, dressDetailsInfo)))
				.buildOwn().enqueue();
	}

/////////////////////////////////////////////////////////////////////////
// private method
/////////////////////////////////////////////////////////////////////////
	private void requestDecorations(final Context context, String type, final int tab, String viewType) {
		// A null context ends the call with no callback. The "source" parameter is "fast" when
		// viewType is "quick" and "decorationList" for any other value, and viewType is also sent
		// as is.
		if (context == null) return;

		new OwnRequest.OwnRequestBuilder<Pair<ArrayList<DressDetailsInfo>,ArrayList<DressDetailsInfo>>>(context, new OwnRequest.OwnRequestCallback<Pair<ArrayList<DressDetailsInfo>,ArrayList<DressDetailsInfo>>>() {
			@Override
			protected void onRequestSuccess(Pair<ArrayList<DressDetailsInfo>, ArrayList<DressDetailsInfo>> result) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestDecorationsSucceed(result.first, result.second, tab);
				}
			}

			@Override
			protected void onRequestFailed(int errorCode, String errorMsg) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestDecorationsFailed(errorCode, errorMsg, tab);
				}
			}

			@Override
			protected Pair<ArrayList<DressDetailsInfo>, ArrayList<DressDetailsInfo>> onParseData(JSONObject originData) {
				// A missing body gives a null result; a body without either array gives two empty
				// lists rather than null.
				if (originData == null) return null;

				ArrayList<DressDetailsInfo> datas = new ArrayList<>();
				// Owned items come from "acquiredDecorations" and are built with the flag true;
				// items offered for purchase come from "decorations" with the flag false.
				JSONArray datasArray = originData.optJSONArray("acquiredDecorations");
				if (datasArray != null) {
					for (int i = 0; i < (datasArray.length()); i++) {
						DressDetailsInfo item = new DressDetailsInfo(datasArray.optJSONObject(i), true);
						datas.add(item);
					}
				}
				ArrayList<DressDetailsInfo> payDatas = new ArrayList<>();
				JSONArray payDatasArray = originData.optJSONArray("decorations");
				if (payDatasArray != null) {
					for (int i = 0; i < (payDatasArray.length()); i++) {
						DressDetailsInfo item = new DressDetailsInfo(payDatasArray.optJSONObject(i), false);
						payDatas.add(item);
					}
				}
				// first holds the owned items and second the purchasable ones; onRequestSuccess
				// forwards them in that order as datas and payDatas.
				return new Pair<ArrayList<DressDetailsInfo>, ArrayList<DressDetailsInfo>>(datas, payDatas);
			}
		}).interfaceName("/api/user/decorations")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("type", type)
				.param("source", viewType.equals("quick") ? "fast" : "decorationList")
				.param("viewType", viewType)
				.buildOwn().enqueue();
	}

	/**
	 * Same flow as requestDecorations, but against the effects endpoint, and it sends no viewType
	 * parameter, only the mapped "source".
	 */
	private void requestEffects(Context context, String type,final int tab, String viewType) {
		if (context == null) return;

		new OwnRequest.OwnRequestBuilder<Pair<ArrayList<DressDetailsInfo>,ArrayList<DressDetailsInfo>>>(context, new OwnRequest.OwnRequestCallback<Pair<ArrayList<DressDetailsInfo>,ArrayList<DressDetailsInfo>>>() {

			@Override
			protected void onRequestSuccess(Pair<ArrayList<DressDetailsInfo>, ArrayList<DressDetailsInfo>> result) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestDecorationsSucceed(result.first, result.second, tab);
				}
			}

			@Override
			protected void onRequestFailed(int errorCode, String errorMsg) {
				if (mIDressHttpListener != null) {
					mIDressHttpListener.onRequestDecorationsFailed(errorCode, errorMsg, tab);
				}
			}

			@Override
			protected Pair<ArrayList<DressDetailsInfo>, ArrayList<DressDetailsInfo>> onParseData(JSONObject originData) {
				if (originData == null) return null;

				ArrayList<DressDetailsInfo> datas = new ArrayList<>();
				// Effects use the keys "acquiredEffect" for owned items (flag true) and "effect"
				// for purchasable items (flag false).
				JSONArray datasArray = originData.optJSONArray("acquiredEffect");
				if (datasArray != null) {
					for (int i = 0; i < (datasArray.length()); i++) {
						DressDetailsInfo item = new DressDetailsInfo(datasArray.optJSONObject(i), true);
						datas.add(item);
					}
				}
				ArrayList<DressDetailsInfo> payDatas = new ArrayList<>();
				JSONArray payDatasArray = originData.optJSONArray("effect");
				if (payDatasArray != null) {
					for (int i = 0; i < (payDatasArray.length()); i++) {
						DressDetailsInfo item = new DressDetailsInfo(payDatasArray.optJSONObject(i), false);
						payDatas.add(item);
					}
				}
				return new Pair<ArrayList<DressDetailsInfo>, ArrayList<DressDetailsInfo>>(datas, payDatas);
			}
		}).httpMethodEnum(HttpMethodEnum.GET)
				.interfaceName("/api/dress/effects")
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("type", type)
				.param("source", viewType.equals("quick") ? "fast" : "decorationList")
				.buildOwn().enqueue();
	}

}
