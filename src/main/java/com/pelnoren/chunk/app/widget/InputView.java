/*
 * A compound input field that inflates a layout holding a single-line edit box, a multi-line edit
 * box and a counter label. isSingle decides which box is shown and which one hint, text, content
 * and keyboard calls act on. Both boxes forward their text events to one external watcher and
 * refresh the counter on each change. The counter shows "count/limit", or a formatted HTML string
 * once the count exceeds the limit. setIsSingle should come before setEditHint or setInitInfo,
 * because those pick the box from the flag when called.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.party.R;

import java.util.Locale;

public class InputView extends LinearLayout {

	/**
	 * Both boxes are inflated, but only the one chosen by isSingle is visible.
	 */
	private BaseEditText edt_single_row, edt_many_row;
	private BaseTextView tv_content_num;
	private View layout;
	private boolean isSingle = true;
	/**
	 * The limit shown in the counter, 20 unless setInputNum changes it.
	 */
	private int inputNum = 20;
	/**
	 * Updated on every text change with getShowWordSize. This is a different measure from the
	 * count shown in the counter.
	 */
	private int currentInputNum = 0;
	private String inputContent = "";

	public InputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	public InputView(Context context) {
		this(context, null);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// In the layout editor nothing is inflated, so the child fields stay null.
		if(!isInEditMode()) {
			layout = LayoutInflater.from(context).inflate(R.layout.layout_input_view, this, true);
			initView();
		}
	}

	private void initView() {
		edt_single_row = layout.findViewById(R.id.edt_single_row);
		edt_many_row = layout.findViewById(R.id.edt_many_row);
		tv_content_num = layout.findViewById(R.id.tv_content_num);
		edt_single_row.setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Touching brings back the cursor that hideSoftKeyBoard hides. Returning false
				// lets the edit box handle the touch as usual.
				edt_single_row.setCursorVisible(true);
				return false;
			}
		});
		edt_many_row.setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				edt_many_row.setCursorVisible(true);
				return false;
			}
		});
		setListener();
	}

	private void setListener() {
		edt_single_row.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Events go to the single external watcher, if one is set.
				if(textWatcher != null) {
					textWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(textWatcher != null) {
					textWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override public void afterTextChanged(Editable s) {
				// getCurrentInputNum reports the getShowWordSize value, while the counter below
				// shows getWordSize.
				currentInputNum = FormatRulesUtils.getShowWordSize(s.toString());
				int wordSize = FormatRulesUtils.getWordSize(s.toString());
				if(textWatcher != null) {
					textWatcher.afterTextChanged(s);
				}
				// With a limit of 20, 25 words fill the string resource with 25 and 20 and render
				// it as HTML. At 12 words the label reads "12/20".
				if(wordSize > inputNum) {
					Context context = getContext();
					if(context != null) {
						tv_content_num.setText(CommonUtils.fromHtml(String.format(context.getString(R.string.str_input_length),
								wordSize, inputNum)));
					}
				} else {
					// Locale.ENGLISH keeps the digits ASCII whatever the device locale.
					tv_content_num.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", wordSize, inputNum));
				}
			}
		});
		// The same forwarding and counter logic as for the single-line box.
		edt_many_row.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textWatcher != null) {
					textWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(textWatcher != null) {
					textWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override public void afterTextChanged(Editable s) {
				currentInputNum = FormatRulesUtils.getShowWordSize(s.toString());
				int wordSize = FormatRulesUtils.getWordSize(s.toString());
				if(textWatcher != null) {
					textWatcher.afterTextChanged(s);
				}
				if(wordSize > inputNum) {
					Context context = getContext();
					if(context != null) {
						tv_content_num.setText(CommonUtils.fromHtml(String.format(context.getString(R.string.str_input_length),
								wordSize, inputNum)));
					}
				} else {
					tv_content_num.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", wordSize, inputNum));
				}
			}
		});
	}

	public int getCurrentInputNum() {
		return currentInputNum;
	}

	/**
	 * Only swaps visibility; text already typed stays in the box that is hidden.
	 */
	public void setIsSingle(boolean isSingle) {
		this.isSingle = isSingle;
		if(isSingle) {
			edt_single_row.setVisibility(View.VISIBLE);
			edt_many_row.setVisibility(View.GONE);
		} else {
			edt_many_row.setVisibility(View.VISIBLE);
			edt_single_row.setVisibility(View.GONE);
		}
	}

	public void setInputNum(int num) {
		this.inputNum = num;
		// Resets the label to "0/num" whatever text is present, until the next text change
		// recounts it.
		tv_content_num.setText(String.format(Locale.getDefault(), "0/%s", String.valueOf(num)));
	}

	public void setEditHint(String editHint) {
		if(isSingle) {
			edt_single_row.setHint(editHint);
		} else {
			edt_many_row.setHint(editHint);
		}
	}

	public String getInputContent() {
		if(isSingle) {
			// The returned text is trimmed and also stored in inputContent.
			inputContent = edt_single_row.getText().toString().trim();
		} else {
			inputContent = edt_many_row.getText().toString().trim();
		}
		return inputContent;
	}

	public EditText getInputEditText() {
		return isSingle ? edt_single_row : edt_many_row;
	}

	public void showSoftKeyBoard() {
		CommonUtils.showSoftKeyboard(getInputEditText());
	}

	public void hideSoftKeyBoard() {
		EditText edittext = getInputEditText();
		if(edittext != null) {
			CommonUtils.hideSoftKeyboard(edittext);
			// Hides the cursor along with the keyboard; the touch listeners show it again on the
			// next touch.
			edittext.setCursorVisible(false);
			edittext.clearFocus();
		}
	}

	public void setInitInfo(String content) {
		if(isSingle) {
			if(edt_single_row != null) {
				// setText fires the text watchers, so the counter and any external watcher update
				// here.
				edt_single_row.setText(content);
				CharSequence text = edt_single_row.getText();
				if(text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					// Placing the selection at the text length puts the cursor after the last
					// character.
					Selection.setSelection(spanText, text.length());
				}
			}
		} else {
			if(edt_many_row != null) {
				edt_many_row.setText(content);
				CharSequence text = edt_many_row.getText();
				if(text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		}
	}

	/**
	 * A single slot: each addTextChangeListener call replaces the previous watcher.
	 */
	TextWatcher textWatcher;

	public void addTextChangeListener(TextWatcher watcher) {
		textWatcher = watcher;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An IllegalArgumentException raised while intercepting is swallowed and treated as no
		// interception, so the event continues to the children.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {

		}
		return false;
	}
}
