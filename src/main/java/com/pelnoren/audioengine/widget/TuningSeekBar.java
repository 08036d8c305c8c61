/*
 * A vertical row that pairs a text label with a SeekBar for editing one float parameter between a
 * minimum and a maximum. Values map to integer progress by scaling by 10000 from the minimum, so
 * the bar moves in steps of 0.0001. Dragging updates currentValue and the label on each progress
 * change, but notifies the OnSeekBarProgressChangedListener only when the touch ends. Tapping the
 * label opens an input dialog; a valid value there moves the bar and notifies at once. Listener
 * calls carry the Integer set through setTag as the request ID.
 */
package com.pelnoren.audioengine.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnoren.audioengine.utils.InputDialogUtils;

import java.util.Locale;

public class TuningSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private final String EFFECT_NAME_FORMAT = "%s 当前值[%.4f]";

	private final int AMPLIFICATION_FACTOR = 10000;

	private OnSeekBarProgressChangedListener onSeekBarProgressChangedListener;

	private OnTitleInputListener onTitleInputListener;

	private TextView textView = null;

	private SeekBar seekBar = null;

	private int tag;

	private String paramName;

	private float minValue;

	private float maxValue;

	private float currentValue;

	private int maxProgress;

	public interface OnSeekBarProgressChangedListener {
		public void onProgressChanged(int requestID, float value);
	}

	public interface OnTitleInputListener {
		public void onInput(int requestID);
	}

	public void setOnSeekBarProgressChanged(OnSeekBarProgressChangedListener onSeekBarProgressChangedListener) {
		this.onSeekBarProgressChangedListener = onSeekBarProgressChangedListener;
	}

	public void setOnTitleInputListener(OnTitleInputListener onTitleInputListener) {
		this.onTitleInputListener = onTitleInputListener;
	}

	public TuningSeekBar(Context context, String paramName, float minValue, float maxValue, float currentValue) {
		super(context);
		this.paramName = paramName;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.currentValue = currentValue;
		// Progress span of the whole range: for min 0.5 and max 2.0 it is (2.0 - 0.5) * 10000 =
		// 15000. The cast truncates any fraction.
		this.maxProgress = (int) ((maxValue - minValue) * AMPLIFICATION_FACTOR);

		initViews();
	}

	@Override
	public void setTag(Object obj) {
		super.setTag(obj);
		// The tag must be an Integer, since any other type throws ClassCastException here. Until
		// it is set, callbacks report 0.
		this.tag = (Integer) obj;
	}

	private void initViews() {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setPadding(0, 20, 0, 20);

		textView = new TextView(getContext());
		textView.setText(String.format(Locale.CHINA, EFFECT_NAME_FORMAT, paramName, currentValue));
		textView.setOnClickListener(this);
		textView.setPadding(0, 20, 0, 20);

		seekBar = new SeekBar(getContext());
		// setMax must come before setProgress because SeekBar clamps progress to the current max.
		// The listener is attached afterwards, so this first setProgress does not fire
		// onProgressChanged.
		seekBar.setMax(maxProgress);
		seekBar.setProgress(valueToProgress(currentValue));
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setPadding(0, 20, 0, 20);

		addView(textView);
		addView(seekBar);
	}

	private int valueToProgress(float value) {
		// Inverse of progressToValue, truncating toward zero: with min 0.5, the value 1.25 gives
		// (1.25 - 0.5) * 10000 = 7500.
		return (int) ((value - minValue) * AMPLIFICATION_FACTOR);
	}

	private float progressToValue(int progress) {
		// With min 0.5, progress 7500 gives (7500 + 5000) / 10000 = 1.25.
		return (progress + minValue * AMPLIFICATION_FACTOR) / AMPLIFICATION_FACTOR;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also runs for programmatic changes, including setProgress from the input dialog, which
		// keeps the label and currentValue in step with the bar.
		currentValue = progressToValue(progress);
		textView.setText(String.format(Locale.CHINA, EFFECT_NAME_FORMAT, paramName, currentValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (onSeekBarProgressChangedListener != null) {
			// Reports the value from the last progress change, so a drag yields one notification
			// rather than one per step.
			onSeekBarProgressChangedListener.onProgressChanged(tag, currentValue);
		}
	}

	@Override
	public void onClick(View v) {
		InputDialogUtils.showDialog(getContext(), new InputDialogUtils.OnInputContentListener() {

			@Override
			public void onInput(String content) {
				try {
					float value = Float.parseFloat(content);
					// Out-of-range input and unparsable input both show the same toast and change
					// nothing.
					if (value < minValue || value > maxValue) {
						Toast.makeText(getContext(), String.format(Locale.CHINA, "输入不合法,当前参数区间[%.4f ~ %.4f]", minValue, maxValue), Toast.LENGTH_LONG)
								.show();
					} else {
						seekBar.setProgress(valueToProgress(value));
						if (onSeekBarProgressChangedListener != null) {
							// The listener gets the parsed value itself, while currentValue is the
							// one recomputed from the truncated progress.
							onSeekBarProgressChangedListener.onProgressChanged(tag, value);
						}
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getContext(), String.format(Locale.CHINA, "输入不合法,当前参数区间[%.4f ~ %.4f]", minValue, maxValue), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

}
