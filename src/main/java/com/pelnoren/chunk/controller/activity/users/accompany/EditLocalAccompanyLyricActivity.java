/*
 * Lets the user view and edit the lyric of a local accompaniment and returns the result to the
 * caller. receiveParam prepares mLyric from the intent, or from a lyric file when a path is given,
 * and initViews and the confirm handler read it. Every edit passes through EditNameTextWatcher,
 * which rewraps the text with newLine into lines of at most 12 characters and MAX_LINE lines while
 * keeping the caret in place. On confirm the text goes through the sensitive-word filter, may need
 * a dialog confirmation, is saved to a file and the accompaniment record when a song id was given,
 * and is returned as the "edit_lyric" result.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.RecordSelectedSongDao;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.party.R;

public class EditLocalAccompanyLyricActivity extends BaseActivity {
    /**
     * Upper bound in characters for a lyric loaded from a file, for the caret position, and for
     * the count shown to the user.
     */
    private final int MAX_LENGTH = 1500;
    /**
     * Most lines newLine keeps when wrapping typed text; each wrapped piece of a long line counts
     * as one line.
     */
    public static final int MAX_LINE = 125;
    /**
     * Lyric as received or as last confirmed; it is non-null once receiveParam has run, and
     * onBackPressed compares it with the editor text to detect unsaved changes.
     */
    private String mLyric;
    private String mLyricPath;
    private String mSongName;
    /**
     * Local accompaniment id; 0 means no id was passed, and then nothing is written to disk or to
     * the database.
     */
    private int beatId = 0;
    private BaseEditText editLyric;
    private BaseTextView editLyricLength;

    /**
     * Rewraps s so that no line is longer than 12 characters, and stops once maxLine lines have
     * been produced. A source line of 12 or more characters is cut into 12-character pieces, so a
     * 30-character line becomes pieces of 12, 12 and 6 and uses 3 of the maxLine budget.
     * String.split drops trailing empty strings, so trailing newlines are counted first and
     * appended back at the end: "ab\n\n" splits to ["ab"] and then gets both newlines back.
     */
    public static String newLine(String s, int maxLine, boolean includeRightEmptyLines) {
        StringBuilder buffer = new StringBuilder();
        int length = s.length();
        // Width in characters of one wrapped line.
        int max = 12;
        int lineCountInLastEmptyLine = 0;//文本末尾很多空一行就要被算上
        if (includeRightEmptyLines) {
            int i = length - 1;
            for (; i >= 0; i--) {
                if (s.charAt(i) == '\n') {
                    lineCountInLastEmptyLine++;
                } else {
                    break;
                }
            }
        }
        String[] sourceLineArray = s.split("\n");

        int count = 0;
        for (int j = 0; j < sourceLineArray.length; j++) {
            // Once the budget is used up, the rest of the text is dropped.
            if (count >= maxLine) {
                break;
            }
            int lineLen = 0;
            // The separator goes before every line except the first, so no newline is added after
            // the last line here.
            if (j > 0) {
                buffer.append('\n');
            }
            String sourceLine = sourceLineArray[j];
            lineLen = sourceLine.length();
            if (sourceLine.length() >= max) {
                int start = 0;
                int end = 0;
                while (start < lineLen) {
                    if (count >= maxLine) {
                        break;
                    }
                    if (start > 0) {
                        buffer.append('\n');
                    }
                    end = start + max;
                    buffer.append(end > lineLen ? sourceLine.substring(start, lineLen) : sourceLine.substring(start, end));
                    start = end;
                    count++;
                }
                // Skips the shared count++ below, because each piece was already counted inside
                // the loop.
                continue;
            } else {
                buffer.append(sourceLine);
            }
            count++;
        }
        // Trailing newlines are restored only while the maxLine budget allows.
        for (int i = 0; i < lineCountInLastEmptyLine; i++) {
            if (count < maxLine) {
                buffer.append('\n');
                count++;
            }
        }
        return buffer.toString();
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.containsKey("edit_lyric")) {
                mLyric = bundle.getString("edit_lyric");
            }
            if (bundle.containsKey("lyric_path")) {
                mLyricPath = bundle.getString("lyric_path");
            }
            if (bundle.containsKey("song_name")) {
                mSongName = bundle.getString("song_name");
            }
            if (bundle.containsKey("song_id")) {
                beatId = bundle.getInt("song_id");
            }
            // A file path takes precedence: its content replaces any "edit_lyric" extra and is cut
            // to MAX_LENGTH characters.
            if (!TextUtils.isEmpty(mLyricPath)) {
                mLyric = SDCardUtils.getTinyFileContentAddLineChar(mLyricPath);
                if (!TextUtils.isEmpty(mLyric)) {
                    if (mLyric.length() > MAX_LENGTH) {
                        mLyric = mLyric.substring(0, MAX_LENGTH);
                    }
                }
            }
        }
        // Ensures a non-null lyric, because initViews and the confirm handler call methods on it.
        if (mLyric == null) {
            mLyric = "";
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_edit_lyric_layout);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.import_accompany_lyric);
        topView.setRightTextViewText(R.string.confirm);
        topView.getRightTextView().setOnClickListener(new OnBaseClickListener() {

            @Override
            public void onBaseClick(View v) {
                Editable editableLyric = editLyric.getText();
                if (editableLyric != null) {
                    mLyric = editableLyric.toString();
                }
                // Whitespace-only input is treated as an empty lyric; when a lyric file exists,
                // saving an empty lyric deletes that file.
                if (TextUtils.isEmpty(mLyric.trim())) {
                    mLyric = "";
                }
                // If the filter changed the text, the filtered version is put into the editor and
                // saving waits for the user to confirm the warning dialog. Cancelling keeps the
                // activity open with mLyric already set to the filtered text.
                String lyric = SensitiveFilter.instance().get(EditLocalAccompanyLyricActivity.this, mLyric);
                if (!TextUtils.equals(lyric, mLyric)) {
                    mLyric = lyric;
                    editLyric.setText(mLyric);
                    DialogHint.make(DialogConfig.Type.Cancelable, EditLocalAccompanyLyricActivity.this, R.string.import_accompany_lyric_warn_dialog_title, R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            saveLyricAndFinish();
                        }
                    }, R.string.cancel, null).show();
                } else {
                    saveLyricAndFinish();
                }
            }
        });
        // Tapping outside the editor hides the keyboard.
        findViewById(R.id.rootView).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                SoftKeyboardUtils.closeSoftKeyBoard(EditLocalAccompanyLyricActivity.this, editLyric);
            }
        });
        editLyric = findViewById(R.id.editLyric);
        editLyricLength = findViewById(R.id.editLyricLength);
        EditNameTextWatcher editTextTextWatcher = new EditNameTextWatcher();
        // The watcher is registered before the text is set, so the initial lyric is already
        // wrapped by newLine when it appears.
        editLyric.addTextChangedListener(editTextTextWatcher);
        if (!TextUtils.isEmpty(mLyric)) {
            editLyric.setText(mLyric);
            Editable editableLyric = editLyric.getText();
            if (editableLyric != null) {
                // Puts the caret at the end of the shown text; setSelection clamps the position to
                // MAX_LENGTH.
                int selectIndex = editableLyric.toString().length();
                setSelection(selectIndex);
            }
        }
        editLyric.setFocusable(true);
        editLyric.setFocusableInTouchMode(true);
        editLyric.requestFocus();
        editLyric.setCursorVisible(true);
        Editable shownLyric = editLyric.getText();
        // Falls back to mLyric's length when the editor returns no Editable.
        int length = shownLyric != null ? shownLyric.length() : mLyric.length();
        // Shows the count of the wrapped text now in the editor, capped at MAX_LENGTH, matching
        // the count the watcher shows.
        editLyricLength.setText(getString(R.string.import_accompany_lyric_length, Math.min(length, MAX_LENGTH), MAX_LENGTH));
        SoftKeyboardUtils.showSoftInput(this, editLyric);
    }

    @Override
    public synchronized void onBackPressed() {
        Editable editableLyric = editLyric.getText();
        String lyric = "";
        if (editableLyric != null) {
            lyric = editableLyric.toString();
        }
        // When the editor text differs from mLyric, asks before discarding. Confirming closes
        // without setting a result; otherwise the default back handling runs.
        if (!TextUtils.equals(mLyric, lyric)) {
            DialogHint.make(DialogConfig.Type.Cancelable, EditLocalAccompanyLyricActivity.this, R.string.import_accompany_lyric_dialog_title, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    EditLocalAccompanyLyricActivity.this.finish();
                }
            }, R.string.cancel, null).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clamps the index to the range 0 to MAX_LENGTH and ignores any exception thrown by the
     * EditText, for example when the index lies past the end of the text.
     */
    private void setSelection(int selectIndex) {
        try {
            selectIndex = Math.max(Math.min(selectIndex, MAX_LENGTH), 0);
            editLyric.setSelection(selectIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the editor text wrapped by newLine and updates the length counter after each change.
     */
    private class EditNameTextWatcher implements TextWatcher {
        /**
         * currentSelection holds the caret position just after the pending edit (start + after).
         * isNeedChangeSelection is cleared while the watcher rewrites the text itself, so the
         * nested callbacks don't overwrite that position.
         */
        int currentSelection;
        boolean isNeedChangeSelection = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (isNeedChangeSelection) {
                currentSelection = start + after;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null) {
                return;
            }
            try {
                String oldStr = s.toString();
                String newStr = newLine(oldStr, MAX_LINE, true);
                // The counter shows the wrapped length, capped at MAX_LENGTH.
                int length = Math.min(newStr.length(), MAX_LENGTH);
                editLyricLength.setText(getString(R.string.import_accompany_lyric_length, length, MAX_LENGTH));
                // Unchanged text stops here; this also ends the nested call made by setText below
                // once the text is already wrapped.
                if (TextUtils.equals(newStr, oldStr)) {
                    return;
                }
                isNeedChangeSelection = false;
                editLyric.setText(newStr);
                int selection;
                // If the text up to the caret is the same before and after wrapping, the caret
                // stays where it is; otherwise a newline was inserted before it and the caret
                // moves one place right. Typing the 13th character of "abcdefghijklm" gives
                // currentSelection 13 and new text "abcdefghijkl\nm", whose first 13 characters
                // differ, so the caret goes to 14, after the "m". An out-of-range position puts
                // the caret at the end.
                if (currentSelection >= 0 && currentSelection <= oldStr.length() && currentSelection <= length) {
                    String oldSubStr = oldStr.substring(0, currentSelection);
                    String newSubStr = newStr.substring(0, currentSelection);
                    if (TextUtils.equals(oldSubStr, newSubStr)) {
                        setSelection(currentSelection);
                    } else {
                        setSelection(Math.min(currentSelection + 1, length));
                    }
                } else {
                    selection = length;
                    setSelection(selection);
                }
                isNeedChangeSelection = true;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Writes the lyric only when a song id was given, but always returns it to the caller as the
     * "edit_lyric" result with RESULT_OK.
     */
    private void saveLyricAndFinish() {
        if (beatId != 0) {
            saveLyricAndUpdate(mLyric);
        }
        Intent intent = new Intent();
        intent.putExtra("edit_lyric", mLyric);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * With an existing lyric path, a non-empty lyric overwrites that file, and an empty one clears
     * the record's local lyric path and deletes the file. Without a path, a non-empty lyric is
     * written to a new .txt file in SDCardConfig.ACCOMPANY, named by md5String of the user id,
     * song name and current time, and the record stores that path; an empty lyric then changes
     * nothing.
     */
    private void saveLyricAndUpdate(String lyric) {
        boolean isLyricEmpty = TextUtils.isEmpty(lyric);
        if (!TextUtils.isEmpty(mLyricPath)) {
            if (!isLyricEmpty) {
                FileUtils.saveStr2File(lyric, mLyricPath);
            } else {
                RecordSelectedSongDao accompanyDao = new RecordSelectedSongDao();
                AccompanyDownloadInfo downloadInfo = accompanyDao.queryByLocalBeatId(beatId);
                if (downloadInfo != null) {
                    downloadInfo.setLocKsc("");
                    accompanyDao.updateAccompanyDownloadInfo(downloadInfo);
                }
                SDCardUtils.delete(mLyricPath);
            }
        } else {
            if (!isLyricEmpty) {
                HashUtils mHashUtils = new HashUtils();
                String tempPath = BaseUserConfig.ins().getUserId() + mSongName + System.currentTimeMillis();
                String lyricFileName = mHashUtils.md5String(tempPath) + ".txt";
                FileUtils.saveStr2File(lyric, SDCardConfig.ACCOMPANY, lyricFileName);
                String lyricPath = SDCardConfig.ACCOMPANY + lyricFileName;
                RecordSelectedSongDao accompanyDao = new RecordSelectedSongDao();
                AccompanyDownloadInfo downloadInfo = accompanyDao.queryByLocalBeatId(beatId);
                if (downloadInfo != null && !TextUtils.isEmpty(lyricPath)) {
                    downloadInfo.setLocKsc(lyricPath);
                    accompanyDao.updateAccompanyDownloadInfo(downloadInfo);
                }
            }
        }
    }

    @Override
    public void initData() {
    }

}
