/*
 * Defines the MVP contract for the dressing screen, which splits items into seven tabs numbered 0
 * to 6. The presenter takes tab switches and use or preview actions, the model fetches or applies
 * items and reports back through IDressHttpListener, and IView holds the callbacks by which
 * results reach the screen. Every call carries the tab index so that replies can be routed to the
 * right page. Utils maps a tab to its request type, endpoint, id parameter name, id value and HTTP
 * method, splitting the tabs into a decoration group (car, pendant, panel, chat, home) and a mic
 * effect group (on-mic, in-mic).
 */
package com.pelnoren.chunk.controller.activity.users.dress.v3;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;

/**
 * （装扮界面 - 重构版）契约：MVP
 */
public interface DressContract2 {

/////////////////////////////////////////////////////////////////////////
// public value
/////////////////////////////////////////////////////////////////////////
	int TAB_CAR_DECORATION = 0;
	int TAB_PENDANT = 1;
	int TAB_PANEL = 2;
	int TAB_ON_MIC_EFFECT = 3;
	int TAB_IN_MIC_EFFECT = 4;
	int TAB_CHAT = 5;
	int TAB_HOME = 6;

	/**
	 * Equals the highest tab index plus one, so it only works as a count while the tab values stay
	 * contiguous from 0.
	 */
	int TAB_COUNT = 7;

/////////////////////////////////////////////////////////////////////////
// public method
/////////////////////////////////////////////////////////////////////////
	abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

		public abstract void switchTab(@TabTypeDef int tab);
		public abstract void onPageViewCreated(@TabTypeDef int tab);
		public abstract void rerequestData(@TabTypeDef int tab);

		/**
		 * position is not used to build any request; the model hands it back unchanged in the
		 * IDressHttpListener callbacks so the result can be matched to its list row.
		 */
		public abstract void use(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position);
		public abstract void preview(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo);
	}

	interface IModel extends MVPFrameContract.IModel {
		void setHttpListener(IDressHttpListener listener);

		/**
		 * Each request method fetches one tab's list; the tab is passed through so the
		 * asynchronous reply is tagged with the page it belongs to.
		 */
		void requestCarDecorations(Context context, @TabTypeDef int tab, String viewType);
		void requestPendants(Context context, @TabTypeDef int tab, String viewType);
		void requestPanelDecorations(Context context, @TabTypeDef int tab, String viewType);
		void requestInMicEffects(Context context, @TabTypeDef int tab, String viewType);
		void requestOnMicEffects(Context context, @TabTypeDef int tab, String viewType);
		void requestChatDecorations(Context context, @TabTypeDef int tab, String viewType);
		void requestHomeDecorations(Context context, @TabTypeDef int tab, String viewType);

		void requestUse(Context context, @TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position);
		void requestUnuse(Context context, @TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position);
	}

	interface IView extends MVPFrameContract.IView<FragmentActivity> {
		/**
		 * datas are the items the user already owns and payDatas the items offered for purchase,
		 * as the model builds them from separate JSON arrays.
		 */
		void onReceivedDecorations(ArrayList<DressDetailsInfo> datas, ArrayList<DressDetailsInfo> payDatas, @TabTypeDef int tab);
		void onReceivedSwitchTab(@TabTypeDef int tab);
		void onReceivedClearNewTags(@TabTypeDef int tab, boolean isOnlyMine);
		void onReceivedClearSelectedItems(@TabTypeDef int tab);
		void onReceivedRefreshUsingItem(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position, boolean isUse);

		void onReceivedShowLoadingInstructions(@TabTypeDef int tab);
		void onReceivedShowSucceedInstructions(@TabTypeDef int tab);
		void onReceivedShowErrorInstructions(@TabTypeDef int tab);
	}

	interface IDressHttpListener {
		/**
		 * The model calls these from its request callbacks, echoing the same tab, item and
		 * position it was given.
		 */
		void onRequestDecorationsSucceed(ArrayList<DressDetailsInfo> datas, ArrayList<DressDetailsInfo> payDatas, @TabTypeDef int tab);
		void onRequestDecorationsFailed(int errorCode, String errorMsg, @TabTypeDef int tab);
		void onRequestUseSucceed(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position);
		void onRequestUseFailed(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position, int errorCode, String errorMsg);
		void onRequestUnuseSucceed(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position);
		void onRequestUnuseFailed(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo, int position, int errorCode, String errorMsg);
	}

/////////////////////////////////////////////////////////////////////////
// inner class
/////////////////////////////////////////////////////////////////////////
	class Utils {

		/**
		 * Tabs 0 to 5 each get their own type string; any other value, including TAB_HOME (6),
		 * falls to the default, so tab 6 sends "profileEffect" and tab 3 sends "onMicQueue".
		 */
		public static String getRequestType(@TabTypeDef int tab) {
			String requestType = "";
			switch (tab) {
				case TAB_CAR_DECORATION:
					requestType = "car";
					break;
				case TAB_PENDANT:
					requestType = "pendant";
					break;
				case TAB_PANEL:
					requestType = "panel";
					break;
				case TAB_ON_MIC_EFFECT:
					requestType = "onMicQueue";
					break;
				case TAB_IN_MIC_EFFECT:
					requestType = "inMicQueue";
					break;
				case TAB_CHAT:
					requestType = "chatEffect";
					break;
				default:
					requestType = "profileEffect";
					break;
			}
			return requestType;
		}

		/**
		 * The five decoration tabs unapply with POST; the two mic effect tabs and any unlisted
		 * value get DELETE.
		 */
		public static HttpMethodEnum getUnuseMethod(int tab) {
			HttpMethodEnum methodEnum;
			switch (tab) {
				case TAB_CAR_DECORATION:
				case TAB_PENDANT:
				case TAB_PANEL:
				case TAB_CHAT:
				case TAB_HOME:
					methodEnum = HttpMethodEnum.POST;
					break;
				default:
					methodEnum = HttpMethodEnum.DELETE;
					break;
			}
			return methodEnum;
		}

		/**
		 * Uses the same grouping as getRequestIdKey and getRequestId, so the endpoint, the id key
		 * and the id value always belong to the same family.
		 */
		public static String getUseApi(@TabTypeDef int tab) {
			String useApi = "";
			switch (tab) {
				case TAB_CAR_DECORATION:
				case TAB_PENDANT:
				case TAB_PANEL:
				case TAB_CHAT:
				case TAB_HOME:
					useApi = "/api/user/decorations/apply";
					break;
				default:
					useApi = "/api/dress/effect/apply";
					break;
			}
			return  useApi;
		}

		/**
		 * Paired with getRequestId: for tab 0 the request carries "decorationId" with
		 * getDecorationId(), for tab 4 "effectId" with getEffectId().
		 */
		public static String getRequestIdKey(@TabTypeDef int tab) {
			String idKey;
			switch (tab) {
				case TAB_CAR_DECORATION:
				case TAB_PENDANT:
				case TAB_PANEL:
				case TAB_CHAT:
				case TAB_HOME:
					idKey = "decorationId";
					break;
				default:
					idKey = "effectId";
					break;
			}
			return idKey;
		}

		/**
		 * For the mic effect tabs this returns the same path as getUseApi; requestUnuse pairs it
		 * with DELETE from getUnuseMethod, while use always sends POST.
		 */
		public static String getUnuseApi(@TabTypeDef int tab) {
			String unuseApi = "";
			switch (tab) {
				case TAB_CAR_DECORATION:
				case TAB_PENDANT:
				case TAB_PANEL:
				case TAB_CHAT:
				case TAB_HOME:
					unuseApi = "/api/user/decorations/unapply";
					break;
				default:
					unuseApi = "/api/dress/effect/apply";
					break;
			}
			return  unuseApi;
		}

		/**
		 * Returns -1 when no item is given, so callers get a number rather than an exception.
		 */
		public static int getRequestId(@TabTypeDef int tab, DressDetailsInfo dressDetailsInfo) {
			int id = -1;
			if (dressDetailsInfo == null) return id;
			switch (tab) {
				case TAB_CAR_DECORATION:
				case TAB_PENDANT:
				case TAB_PANEL:
				case TAB_CHAT:
				case TAB_HOME:
					id = dressDetailsInfo.getDecorationId();
					break;
				default:
					id = dressDetailsInfo.getEffectId();
					break;
			}
			return id;
		}

		//老版本入口传递标识
		public static @TabTypeDef int convertOlbTabs(String oldTabs) {
			// A null key, or one for which DecorationConfig.look returns null, lands on the car
			// tab; otherwise the tab index comes from the matching config's
			// dressActivity2TabIndex.
			if (oldTabs != null) {
				DecorationConfig config = DecorationConfig.look(oldTabs);
				if (config != null) return config.dressActivity2TabIndex;
			}
			return TAB_CAR_DECORATION;
		}
	}

/////////////////////////////////////////////////////////////////////////
// annotation
/////////////////////////////////////////////////////////////////////////
	@IntDef( {TAB_CAR_DECORATION, TAB_PENDANT, TAB_PANEL, TAB_ON_MIC_EFFECT, TAB_IN_MIC_EFFECT, TAB_CHAT, TAB_HOME})
	@Target( {ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
	@interface TabTypeDef {}
}
