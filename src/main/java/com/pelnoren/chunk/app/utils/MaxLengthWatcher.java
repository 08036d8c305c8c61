/*
 * Limits an EditText to maxLen as measured by FormatRulesUtils.getWordSize. After each change it
 * records the text; when the text is too long, it replaces it with a cut-down version and puts the
 * cursor back where it was, or at the new end if the old position is past it. It reads and writes
 * the EditText it was built with, not the CharSequence it is handed, so it belongs on that same
 * field.
 */
package com.pelnoren.chunk.app.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 描述:监听EditText输入的字符串没有超过指定长度
 */
public class MaxLengthWatcher implements TextWatcher {
    private int maxLen;

    private EditText editText;

    /**
     * Starts empty and holds the text seen in the latest onTextChanged; after a cut, the nested
     * call leaves it holding the shortened text.
     */
    private String content = "";

    public String getContent() {
        return content;
    }

    public MaxLengthWatcher(int maxLen, EditText editText) {
        this.maxLen = maxLen;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 得到光标开始和结束位置 ,超过最大长度并记录
        Editable editable = editText.getText();
        // 当输入字符个数超过限制的大小时，进行截断操作
        int wordSize = FormatRulesUtils.getWordSize(editable.toString());
        content = editable.toString();
        // Length is measured with getWordSize and cutString keeps the longest start that fits;
        // editing inside onTextChanged re-enters this watcher with the
        // shortened text.
        if (wordSize > maxLen) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            // 截取新字符串
            String newStr = FormatRulesUtils.cutString(str, maxLen);
            editText.setText(newStr);
            editable = editText.getText();

            // 新字符串的长度
            int newLen = editable.length();
            // 旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            // 设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);

        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

}
