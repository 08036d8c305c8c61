/*
 * Screen for editing a room notice. It is started through open with the current text, and tapping
 * save returns the edited text as the "room_notice" extra with RESULT_OK. Input is capped at
 * MAX_NUM characters by a LengthFilter and at MAX_LINE_COUNT lines by two checks. An input filter
 * drops a typed newline once the limit is reached, and a text watcher cuts longer text after the
 * last allowed line. Both set isMaxLine, which the editor-action listener reads to swallow Enter.
 * Screen changes run without animation; the keyboard is forced visible on entry and hidden in
 * finish.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.party.R;

import java.util.Locale;

import kotlin.text.StringsKt;

public class VoiceChatRoomEditNoticeActivity extends BaseActivity {

    private String mRoomNotice;
    /**
     * Shared by the LengthFilter, the character counter and the save check.
     */
    private final int MAX_NUM = 1000;
    /**
     * Set true by the newline filter or by getDesignationLines when the line limit is hit; cleared
     * at the start of every getDesignationLines call.
     */
    private boolean isMaxLine = false;
    private final int MAX_LINE_COUNT = 30;

    /**
     * With a launcher the result reaches its callback; without one, startActivity delivers no
     * result to the caller.
     */
    public static void open(Activity activity, String text, ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, VoiceChatRoomEditNoticeActivity.class);
        intent.putExtra("initial_text", text);
        if (null != activityResultLauncher) {
            activityResultLauncher.launch(intent);
        } else {
            activity.startActivity(intent);
        }
        // Applied right after launching so the screen opens with no transition animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // Every exit, including back and root taps, passes through here, so the keyboard is always
        // hidden before the window closes.
        closeSoftKeyboard();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void receiveParam() {
        mRoomNotice = this.getIntent().getStringExtra("initial_text");
        // Keeps the keyboard shown and resizes the window around it while editing.
        changeSoftKeyboardMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private BaseTextView tvSave;
    private BaseTextView tvWordNum;
    private BaseEditText etContent;
    private View contentClView;
    private FrameLayout rootView;

    @Override
    public void initViews() {
        setKeepScreenOn();
        setContentView(R.layout.activity_voice_room_notice_edit);
        tvSave = findViewById(R.id.tvSave);
        contentClView = findViewById(R.id.contentClView);
        tvWordNum = findViewById(R.id.tvWordNum);
        rootView = findViewById(R.id.rootView);
        etContent = findViewById(R.id.etContent);

        // Doubles as the initial character count for the counter and stays 0 for a null or empty
        // notice.
        int selectionEnd = 0;
        if (!TextUtils.isEmpty(mRoomNotice)) {

            etContent.setText(mRoomNotice);
            Editable text = etContent.getText();
            if (null != text) {
                selectionEnd = text.length();
                etContent.setSelection(selectionEnd);
            }
        }
        // For an initial notice of 12 characters the counter is formatted with 12 and 1000.
        tvWordNum.setText(String.format(Locale.ENGLISH, getString(R.string.input_statistics_text), selectionEnd, MAX_NUM));
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        etContent.requestFocusFromTouch();

        addListeners();
    }

    private void addListeners() {
        InnerClickListener clickListener = new InnerClickListener();
        contentClView.setOnClickListener(clickListener);
        tvSave.setOnClickListener(clickListener);
        rootView.setOnClickListener(clickListener);
        // Consumes only key events for Enter while at the line limit; IME actions without a
        // KeyEvent are never consumed.
        etContent.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null) {
                return false;
            }
            return isMaxLine && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null == s) {
                    return;
                }
                String content = s.toString();
                // Differs from content only when the text has more lines than MAX_LINE_COUNT.
                String newContent = getDesignationLines(content);

                int wordNum = content.length();
                // When trimming is needed, setText fires this watcher again with the trimmed text.
                // That text is then unchanged, so the second pass updates the counter and the
                // recursion ends.
                if (TextUtils.equals(content, newContent)) {
                    tvWordNum.setText(String.format(Locale.ENGLISH, getString(R.string.input_statistics_text), wordNum, MAX_NUM));
                } else {
                    etContent.setText(newContent);
                    etContent.setSelection(newContent.length());
                }
            }
        });
        etContent.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only an insertion of exactly one newline is checked; pasted text
                        // containing newlines passes here and is trimmed by the watcher.
                        if (TextUtils.equals(source, "\n")) {
                            // Lines equal newlines in the whole current text plus one; 29 newlines
                            // give 30 lines, so a 30th newline is refused by returning an empty
                            // string, while null accepts the input unchanged.
                            int line = 1;
                            String pageText = dest.toString();
                            for (int index = 0; index < pageText.length(); index++) {
                                if (dest.charAt(index) == '\n') {
                                    line++;
                                }
                            }
                            if (line == MAX_LINE_COUNT) {
                                isMaxLine = true;
                                return "";
                            } else {
                                return null;
                            }
                        }
                        return null;
                    }
                },
                new InputFilter.LengthFilter(MAX_NUM),// 最大字数限制
        });

    }

    /**
     * Returns the text cut just before the newline that ends the allowed last line. With 31 lines,
     * the 30th pass finds the 30th newline at some index i and keeps substring(0, i). The next
     * search starts past the shortened end and stops the loop. With exactly 30 lines nothing is
     * cut, but isMaxLine still becomes true.
     */
    private String getDesignationLines(String text) {
        isMaxLine = false;
        int lineCount = 0;
        int index = -1;
        String content = text;
        while (true) {
            lineCount++;
            // Searching from index + 1 skips the newline just found; the first search starts at 0,
            // so a newline at index 0 is counted.
            index = content.indexOf("\n", index + 1);
            if (lineCount == MAX_LINE_COUNT) {
                isMaxLine = true;
                if (index > 0) {
                    content = content.substring(0, index);
                }
            }
            if (index < 0) {
                break;
            }
        }
        return content;
    }

    private void closeSoftKeyboard() {
        // Switches to hidden with no resize before asking the keyboard utility to close it.
        changeSoftKeyboardMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        SoftKeyboardUtils.closeSoftKeyBoard(this, etContent);
    }

    private void changeSoftKeyboardMode(int mode) {
        this.getWindow().setSoftInputMode(mode);
    }

    @Override
    public void initData() {
    }

    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            // contentClView is registered but matches no branch, so a tap on it does nothing and,
            // being consumed there, does not reach rootView's close.
            int id = v.getId();
            if (id == R.id.tvSave) {
                Intent intent = new Intent();
                Editable text = etContent.getText();
                if (null != text) {
                    String content = text.toString();
                    if (!TextUtils.isEmpty(content)) {
                        // Over-length text aborts the save without closing the screen; the
                        // LengthFilter normally keeps text within the limit.
                        if (content.length() > MAX_NUM) {
                            return;
                        }
                        // Whitespace-only text is saved as an empty string.
                        if (StringsKt.isBlank(content)) {
                            content = "";
                        }
                    }
                    // Put even when content is empty; if getText returned null the result carries
                    // no extra.
                    intent.putExtra("room_notice", content);
                }
                // RESULT_OK is set on every save tap that gets this far, even when no notice extra
                // was added.
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (id == R.id.rootView) {
                finish();
            }
        }

    }

}
