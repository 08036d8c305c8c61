/*
 * Lets the user edit the title and text of a share before it is sent, then returns them to the
 * caller. The intent extras share_index, text, share_text and url are read first and fill the
 * fields. Pressing the top bar's right button writes the same four extras back with RESULT_OK. Two
 * text watchers keep the latest typed title and content in fields and update a length counter
 * under each input. The submit handler compares the current text with the hints to decide whether
 * the edited text replaces the original.
 */
package com.pelnoren.chunk.controller.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.edittext.AtEditText;
import com.pelnoren.party.R;

import java.util.Locale;

public class ShareEditActivity extends BaseActivity {
    /**
     * Share target index from the intent, -1 when absent; it is compared with
     * OtherConfig.ShareType ordinals and returned unchanged.
     */
    private int type;
    private String title;
    private String defText;
    private AtEditText atTitleView;
    private String url;
    private AtEditText atContentView;
    private BaseTextView btTitleNumberView;
    private BaseTextView btContentNumberView;
    /**
     * Latest text of each input, written by the watchers and read only on submit; it stays null
     * until the first text change.
     */
    private String mTitleText;
    private String mContentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        type = intent.getIntExtra("share_index", -1);
        title = intent.getStringExtra("text");
        defText = intent.getStringExtra("share_text");
        url = intent.getStringExtra("url");
    }

    @Override
    public void initData() {
        // Text and hint get the same value, so on submit an unchanged field equals its hint and
        // the original value is kept. This method uses views assigned in initViews, which must run
        // first.
        if (!TextUtils.isEmpty(title)) {
            atTitleView.setText(title);
            atTitleView.setHint(title);
        }
        if (!TextUtils.isEmpty(defText)) {
            atContentView.setText(defText);
            atContentView.setHint(defText);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.share_edit_layout);
        // For the LINE share type the title input's container is hidden, so only the text is
        // edited.
        if(type == OtherConfig.ShareType.LINE.ordinal()){
            findViewById(R.id.shareTitleView).setVisibility(View.GONE);
        }
        final TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.share);
        topView.setRightTextViewText(R.string.str_submit);
        topView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                final Editable cntTxt = atContentView.getText();
                // The content replaces defText only when it is non-empty and differs from the
                // content hint. For example, if share_text "Hi" is left as it is, defText stays
                // "Hi".
                if (cntTxt != null && cntTxt.length() != 0) {
                    String cnt = cntTxt.toString();
                    CharSequence hint = atContentView.getHint();
                    if (cnt.length() != 0 && !TextUtils.equals(cnt, hint)) {
                        defText = mContentText;
                    }
                }
                final Editable tileTxt = atTitleView.getText();
                // The title is replaced by the last watched title when the title field is
                // non-empty and differs from the content field's hint.
                if (tileTxt != null && tileTxt.length() != 0) {
                    String cnt = tileTxt.toString();
                    CharSequence hint = atContentView.getHint();
                    if (cnt.length() != 0 && !TextUtils.equals(cnt, hint)) {
                        title = mTitleText;
                    }
                }
                submitBack();
            }
        });
        atTitleView = (AtEditText) findViewById(R.id.atTitleView);
        atTitleView.addTextChangedListener(onTitleTextWatcher);
        atContentView = (AtEditText) findViewById(R.id.atContentView);
        atContentView.addTextChangedListener(onContentTextWatcher);
        btTitleNumberView = (BaseTextView) findViewById(R.id.btTitleNumberView);
        btContentNumberView = (BaseTextView) findViewById(R.id.btContentNumberView);

        // Keeps the keyboard shown while editing; submitBack switches it to hidden before leaving.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void submitBack() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Intent resultIntent = new Intent();
        // Results use the same keys as the incoming extras, so the caller reads them back under
        // the names it sent.
        resultIntent.putExtra("share_index", type);
        resultIntent.putExtra("text", title);
        resultIntent.putExtra("share_text", defText);
        resultIntent.putExtra("url", url);
        setResult(RESULT_OK, resultIntent);
        finish();
        this.animRightToLeft();
    }

    private final TextWatcher onContentTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            mContentText = s.toString();
            // The 25-character limit only picks the counter's string and does not restrict input.
            // For example, 26 characters selects the overflow string, formatted with 26 and 25.
            String text = getString(s.toString().length() > 25
                    ? R.string.edit_page_limit_overflow : R.string.edit_page_limit_nomal);
            btContentNumberView.setText(CommonUtils.fromHtml(String.format(Locale.ENGLISH, text, s.toString().length(), 25)));
        }
    };

    private final TextWatcher onTitleTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            mTitleText = s.toString();
            // Same counter as for the content input, with a limit of 20 characters.
            String text = getString(s.toString().length() > 20
                    ? R.string.edit_page_limit_overflow : R.string.edit_page_limit_nomal);
            btTitleNumberView.setText(CommonUtils.fromHtml(String.format(Locale.ENGLISH, text, s.toString().length(), 20)));
        }
    };
}
