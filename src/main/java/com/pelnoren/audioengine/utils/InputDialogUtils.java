/*
 * Shows a dialog with a numeric text field. The confirm button hands the entered text to a
 * callback, and cancel closes the dialog without one.
 */
package com.pelnoren.audioengine.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * 输入框简单封装
 *
 */
public class InputDialogUtils {
	
	public interface OnInputContentListener {
		void onInput(String content);
	}

	public static void showDialog(Context context, final OnInputContentListener onInputContentListener) {
		final EditText inputServer = new EditText(context);
		// Accepts digits, a decimal point and a minus sign; the text is still passed on as a raw
		// string, which can be empty.
		inputServer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请输入参数").setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onInputContentListener.onInput(inputServer.getText()
								.toString());
					}
				});
		builder.show();
	}
}
