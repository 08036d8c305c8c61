/*
 * Attaches TextWatchers that rewrite a counter TextView after every edit and leave the entered
 * text untouched. Each call adds another watcher and does not replace an earlier one.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.party.R;

import java.util.Locale;

public class TextChangeListener {

    /**
     * 输入框输入字数改变监听
     */
    public static void setChangeListener(EditText editText, TextView textView, int maxNumber) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters with s.length(), so abc with maxNumber 20 shows 3/20; the
                // count can go past maxNumber because nothing here truncates.
                textView.setText(String.format(Locale.ENGLISH, "%d/%d", s.length(), maxNumber));
            }
        });
    }

    /**
     * 输入框输入字数改变监听判断是否超字数
     */
    public static void setRoomNameChangeListener(Context context, EditText editText, TextView textView, int maxNumber) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Measures with getWordSize rather than length. Only when that size exceeds
                // maxNumber does it switch to the str_input_length_ff583c string, rendered as
                // HTML. Both strings get the size and then the limit as format arguments.
                int wordSize = FormatRulesUtils.getWordSize(s.toString());
                if (wordSize > maxNumber) {
                    textView.setText(CommonUtils.fromHtml(String.format(context.getString(R.string.str_input_length_ff583c), wordSize, maxNumber)));
                } else {
                    textView.setText(context.getString(R.string.str_input_length_default, wordSize, maxNumber));
                }
            }
        });
    }
}
