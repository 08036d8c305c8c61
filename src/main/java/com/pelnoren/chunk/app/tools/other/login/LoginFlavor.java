package com.pelnoren.chunk.app.tools.other.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One implementation per login channel; the caller forwards activity results to
 * handleActivityResult.
 */
public interface LoginFlavor {

	/**
	 * 通过不同方式登录、绑定、修改
	 * @param type
	 * @param activity
	 * @param params
	 */
	public void authenticate(int type, Activity activity, Bundle params);

	/**
	 * 授权回调
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
