/*
 * Screen for writing one custom quick phrase and handing it to the presenter to save. initViews
 * reads the length cap from QuickPhrasesManger and applies it both as an input filter and to the
 * character counter. It also wires the title bar's save text to the presenter. A TextWatcher keeps
 * the text free of line breaks and leading spaces: each pass deletes one offending piece, and the
 * resulting edit runs the watcher again. Back presses and the first focus request both go through
 * the presenter, which decides whether to finish or to ask first.
 */
package com.pelnoren.chunk.controller.activity.roomsub.chat;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.init.QuickPhrasesManger;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

public class AddCustomQuickPhraseActivity extends BaseMVPFrameActivity<AddCustomQuickPhraseContract.IPresenter,
        AddCustomQuickPhraseContract.IModel> implements AddCustomQuickPhraseContract.IView {

    private TopView addCustomQuickPhraseActivity_tv_title;
    private EditText addCustomQuickPhraseActivity_et_content;
    private TextView addCustomQuickPhraseActivity_tv_charCount;

    /**
     * Cap on phrase length, set once in initViews before the filter and the counter use it.
     */
    private int MAX_LENGTH;

    @Override
    protected AddCustomQuickPhraseContract.IPresenter providePresenter() {
        return new AddCustomQuickPhrasePresenter();
    }

    @Override
    protected AddCustomQuickPhraseContract.IModel provideModel() {
        return new AddCustomQuickPhraseModel();
    }

    @Override
    protected void initViews() {
        MAX_LENGTH = QuickPhrasesManger.ins().getCustomPhrasesContentLength();
        supportStatusBar(true);
        setContentView(R.layout.activity_add_custom_quick_phrase);

        addCustomQuickPhraseActivity_tv_title = (TopView) findViewById(R.id.addCustomQuickPhraseActivity_tv_title);
        supportTitleView(addCustomQuickPhraseActivity_tv_title.getTopview(), true);

        addCustomQuickPhraseActivity_et_content = (EditText) findViewById(R.id.addCustomQuickPhraseActivity_et_content);
        // Typed or pasted text is cut off at MAX_LENGTH, so the counter's first number never goes
        // past the second.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH)};
        addCustomQuickPhraseActivity_et_content.setFilters(filters);

        addCustomQuickPhraseActivity_tv_charCount = (TextView) findViewById(R.id.addCustomQuickPhraseActivity_tv_charCount);
        addCustomQuickPhraseActivity_tv_charCount.setText(getResources().getString(R.string.input_statistics_text, 0, MAX_LENGTH));

        addCustomQuickPhraseActivity_tv_title.setLeftImageResource(R.drawable.public_return);
        addCustomQuickPhraseActivity_tv_title.setLeftImgOnClickListener();
        addCustomQuickPhraseActivity_tv_title.setAppTitle(R.string.quick_phrases_add);
        addCustomQuickPhraseActivity_tv_title.setRightTextViewEnable(true);
        addCustomQuickPhraseActivity_tv_title.setRightTextViewText(R.string.save);
        addCustomQuickPhraseActivity_tv_title.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Editable editable = addCustomQuickPhraseActivity_et_content.getText();
                // Only a non-empty trimmed string is sent. Input made only of spaces does nothing,
                // and the screen stays open.
                if(editable != null && editable.length() > 0) {
                    String content = editable.toString().trim();
                    if(content.length() > 0) {
                        mPresenter.saveQuickPhrase(content);
                    }
                }
            }
        });

        addCustomQuickPhraseActivity_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null) {
                    // Each replace below edits the Editable, which calls this watcher again. So
                    // one pass removes one character and returns, the next pass handles the rest,
                    // and only the final pass that removes nothing updates the counter.
                    int i = s.toString().indexOf("\r\n");
                    if(i != -1) {
                        // Removes only the \r, and the next pass removes the \n that is left, so
                        // "ab\r\ncd" becomes "ab\ncd" and then "abcd".
                        s.replace(i, i + 1, "");
                        return;
                    } else {
                        i = s.toString().indexOf("\n");
                        if(i != -1) {
                            s.replace(i, i + 1, "");
                            return;
                        } else if(s.length() > 0) {
                            // Only leading spaces are stripped here; spaces inside or at the end
                            // stay until save trims the end ones.
                            if((s.charAt(0)) == ' ') {
                                // k ends at the index of the first non-space character
                                int k = 1;
                                for (int g = 1; g < s.length(); g = k) {
                                    char c = s.charAt(g);
                                    if (c != ' ') {
                                        break;
                                    }
                                    k = g + 1;
                                }
                                // For "   hi" the loop ends with k = 3 and the text becomes "hi";
                                // an all-space "  " gives k = 2 and becomes empty.
                                s.replace(0, k, "");
                                return;
                            }
                        }
                    }

                    // Reached only when nothing was removed on this pass, so the count shows the
                    // cleaned text.
                    addCustomQuickPhraseActivity_tv_charCount.setText(getResources().getString(R.string.input_statistics_text, s.length(), MAX_LENGTH));

                } else {
                    addCustomQuickPhraseActivity_tv_charCount.setText(getResources().getString(R.string.input_statistics_text, 0, MAX_LENGTH));
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public synchronized void onBackPressed() {
        // super is not called, so the activity closes only when the presenter sends its finish
        // instruction. The current text is passed so the presenter can ask before leaving.
        mPresenter.handleBackPressed(addCustomQuickPhraseActivity_et_content.getText());
    }

    @Override
    public void onReceivedRequestEditTextFocusInstructions() {
        // Called by the presenter each time the view starts.
        addCustomQuickPhraseActivity_et_content.requestFocus();
    }
}
