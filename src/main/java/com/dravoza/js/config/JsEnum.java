package com.dravoza.js.config;

/**
 * JS 意图定义: the intents a page can post, by the number it posts them with, and the values
 * some of them answer with.
 */

public final class JsEnum
{
	private JsEnum()
	{
	}

	public enum Action
	{
		SetTitle(1),
		GetToken(2),
		GetTempToken(3),
		InterceptBackButton(4),
		HyperLink(5),
		Finish(6),
		CloseAllWebView(7),
		QueryNetworkStatus(8),
		Pay(9),
		PayFinish(10),
		GooglePay(11),
		HuaweiPay(12),
		PayType(13),
		GetPaymentVendors(14),
		BuyVip(15),
		Share(16),
		ShareParty(17),
		PrepareImageShare(18),
		UserInformation(19),
		DeviceInformation(20),
		StatusBarHeight(21),
		ChangeTitleBarColor(22),
		EnableTitleBar(23),
		SetRightNavigationButton(24),
		DisplayBackButton(25),
		ForceFullScreen(26),
		PullScrollEnable(27),
		FloatingButton(28),
		Immersive(29),
		Tips(30),
		Alert(31),
		Copy(32),
		StartTimestamp(33),
		ServerTime(34),
		LanguageSettings(35),
		PackageName(36),
		Channel(37),
		WxInstalled(38),
		GetCookie(39),
		SetCookie(40),
		WebViewRequest(41),
		ServerError(42),
		SwitchTimeoutChecking(43),
		WebLogId(44),
		WebLog(45),
		PickImage(46),
		PickFile(47),
		PickContact(48),
		ShowPhoto(49),
		UploadFile(50),
		CancelUploadFile(51),
		ImageSafetyVerify(52);

		private final int what;

		Action(int what)
		{
			this.what = what;
		}

		public int getWhat()
		{
			return what;
		}

		/**
		 * @return the action posted with this number, or null for an unknown one
		 */
		public static Action look(int what)
		{
			for (Action action : values())
			{
				if (action.what == what)
				{
					return action;
				}
			}
			return null;
		}
	}

	public static final class QueryNetworkStatus
	{
		private QueryNetworkStatus()
		{
		}

		public enum CallbackParam
		{
			None(0),
			WiFi(1),
			Mobile(2),
			Unknown(3);

			private final int value;

			CallbackParam(int value)
			{
				this.value = value;
			}

			public int getValue()
			{
				return value;
			}
		}
	}
}
