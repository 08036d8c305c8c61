/*
 * Edits either a singer name or a song name for a local accompaniment and returns it to the caller
 * under the same extra key it was passed in. receiveParam chooses the mode and the starting text.
 * initViews builds the title bar and a watcher that shows the current size from
 * FormatRulesUtils.getWordSize, turning red past MAX_LENGTH. initData fills the field and needs
 * the views found in initViews. Typing past the limit isn't blocked; the confirm button runs
 * isNameLegal and finishes with RESULT_OK only when every rule passes.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class EditLocalAccompanyNameActivity extends BaseActivity {
    /**
     * Limit compared against FormatRulesUtils.getWordSize, not against the raw character count.
     */
    private final int MAX_LENGTH = 14;
    private boolean isSingerName;    // 判断是修改歌手名还是歌名
    private String mTitle;
    private String mText;
    /**
     * Matches any '<' or '>' in a name.
     */
    private static final Pattern mPattern = Pattern.compile("[<>]+");
    private BaseEditText editName_beet_content;
    private BaseTextView editName_btv_currentLength;
    private BaseTextView editName_btv_maxLength;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        String songName = intent.getStringExtra("songName");
        String singerName = intent.getStringExtra("singerName");
        // Singer mode is chosen whenever the "songName" extra is absent; if both extras are
        // absent, the screen edits an empty singer name.
        isSingerName = songName == null;
        mTitle = getString(isSingerName ? R.string.singerName : R.string.songName);
        mText = isSingerName ? singerName : songName;
        if (mText == null) {
            mText = "";
        }
    }

    @Override
    public void initData() {
        // Shows the raw character count first; setting the text below fires the watcher, which
        // replaces it with the getWordSize value.
        editName_btv_currentLength.setText(String.valueOf(mText.length()));
        editName_btv_maxLength.setText(String.format(Locale.getDefault(), "/%d", MAX_LENGTH));
        editName_beet_content.setText(mText);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_edit_name_layout);
        TopView topView = findViewById(R.id.editName_tv_topView);
        editName_beet_content = findViewById(R.id.editName_beet_content);
        editName_btv_currentLength = findViewById(R.id.editName_btv_currentLength);
        editName_btv_maxLength = findViewById(R.id.editName_btv_maxLength);
        topView.setAppTitle(mTitle);
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();
        topView.setRightTextViewText(R.string.confirm);
        topView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Editable editable = editName_beet_content.getText();
                String str = "";
                if(editable != null){
                    str = editable.toString();
                }
                // Invalid input shows a dialog from isNameLegal and keeps the screen open.
                boolean isNameLegal = EditLocalAccompanyNameActivity.this.isNameLegal(str);
                if (isNameLegal) {
                    Intent intent = new Intent();
                    String key = isSingerName ? "singerName" : "songName";
                    intent.putExtra(key, str);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable counts as size 0, so the counter stays in the normal color.
                int size = 0;
                if (s != null) {
                    size = FormatRulesUtils.getWordSize(s.toString());
                    editName_btv_currentLength.setText(String.valueOf(size));
                } else {
                    editName_btv_currentLength.setText("0");
                }
                editName_btv_currentLength.setTextColor(ContextCompat.getColor(EditLocalAccompanyNameActivity.this, size > MAX_LENGTH ? R.color.red : R.color.yc_20b));
            }
        };
        editName_beet_content.addTextChangedListener(nameWatcher);
    }

    /**
     * 判断歌手名或歌名的合法性
     */
    public boolean isNameLegal(String name) {
        // Rules are checked in order and only the first failure is reported: empty, larger than
        // MAX_LENGTH, leading or trailing space, then any '<' or '>'. For example, " ab" fails
        // only the space rule, and "" stops at the empty rule.
        if (name == null) {
            name = "";
        }
        if (name.length() == 0) {
            showSingleButtonDialog(isSingerName ? R.string.singerNameNull : R.string.songNameNull);
        } else if (FormatRulesUtils.getWordSize(name) > MAX_LENGTH) {
            showSingleButtonDialog(isSingerName ? R.string.singerNameFull : R.string.songNameFull);
        } else if (name.startsWith(" ") || name.endsWith(" ")) {
            showSingleButtonDialog(isSingerName ? R.string.singerNameHeaderOrFooterEmpty : R.string.songNameHeaderOrFooterEmpty);
        } else if (mPattern.matcher(name).find()) {
            showSingleButtonDialog(isSingerName ? R.string.import_local_accompany_singer_name_not_legal : R.string.import_local_accompany_song_name_not_legal);
        } else {
            return true;
        }
        return false;
    }

    private void showSingleButtonDialog(int id) {
        // Cancelable hint with a single confirm button that has no action attached.
        DialogHint.make(DialogConfig.Type.Cancelable, this, id, R.string.confirm, null).show();
    }

}
