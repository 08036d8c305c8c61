/*
 * Shows a room's notice and lets the room owner or a manager edit and publish it. The notice is
 * fetched for the roomId passed in the intent. Whether the fetch succeeds or fails, editMode then
 * sets up the editor, but only for admins, so other roles can only read the notice. Input is held
 * to 1000 characters and 30 lines by input filters plus a text watcher that trims pasted text. The
 * publish button is enabled only while the text differs from the last known notice. Touching the
 * editor marks the screen as edited, which makes Back ask for confirmation until a publish
 * succeeds.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.RoomInfoData;
import com.pelnoren.party.R;

import kotlin.text.StringsKt;

public class RoomNoticeActivity extends BaseActivity {

    private BaseEditText contentEdit;
    private BaseTextView content_count_tv;
    private String roomId;
    private RoomInfoData roomInfoData;
    private boolean isAdmin;
    private TextView issueTv;
    private String currentNotice;
    /**
     * Character cap, shared by the length filter, the counter text and the early return in
     * modifyNotice.
     */
    private final int maxCount = 1000;
    /**
     * Set by any touch on the editor, not by an actual text change, and cleared only after a
     * successful publish; onBackPressed reads it.
     */
    private boolean isEdit = false;
    private final boolean isMaxLine = false;
    /**
     * Line cap, shared by the Enter filter and getDesignationLines.
     */
    private final int MAX_LINE_COUNT = 30;

    @Override
    public void receiveParam() {
        roomId = getIntent().getStringExtra("roomId");
    }

    @Override
    public void initData() {
        roomInfoData = new RoomInfoData(this);
        roomInfoData.requestRoomNotice(roomId, new RoomInfoData.RoomNoticeCallback() {
            @Override
            public void onSucceed(String notice) {
                currentNotice = notice;
                contentEdit.setText(notice);
                // editMode runs after setText here, so the watcher it adds never sees this initial
                // text; that is why editMode fills the counter from currentNotice itself.
                editMode();
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the editor is still set up with currentNotice null, so the counter
                // starts at 0 and any text change, even to empty, enables publishing.
                editMode();
            }
        });
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.room_notice_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        contentEdit = ((BaseEditText) findViewById(R.id.content_edit));
        View rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                hideSoftKeyBoard();
            }
        });
        // Making the root focusable in touch mode gives focus somewhere to land when
        // hideSoftKeyBoard clears it from the editor.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        content_count_tv = ((BaseTextView) findViewById(R.id.content_count_tv));

        RoomConfig.RoleEnum identity = RoomManager.instance().getConfigurationManager().getIdentity();
        // Only owners and managers count as admins; this flag picks the hint, adds the publish
        // button and decides whether editMode does anything.
        isAdmin = (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER);

        TopView topView = findViewById(R.id.top_view);
        topView.initCommonTop(R.string.room_notice);
        contentEdit.setHint(isAdmin ? R.string.room_notice_input_content : R.string.room_notice_empty);
        if (isAdmin) {
            // issueTv stays null for other roles, which is why setIssueTvStatus checks for null.
            issueTv = topView.getRightTextView();
            topView.setRightTextViewText(R.string.room_notice_issue);
        } else {
            contentEdit.clearFocus();
        }
    }

    private void editMode() {
        if (isAdmin) {
            // Returning false leaves every editor action to its default handling.
            contentEdit.setOnEditorActionListener((v, actionId, event) -> {
                return false;
            });
            contentEdit.setEnabled(true);
            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);

            issueTv.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    modifyNotice(contentEdit.getText().toString());
                }
            });
            // Publishing starts disabled until the text differs from currentNotice.
            setIssueTvStatus(false);
            contentEdit.setOnTouchListener(touchListener);
            content_count_tv.setText(String.format(getString(R.string.str_input_length_default), TextUtils.isEmpty(currentNotice) ? 0 : currentNotice.length(), maxCount));
            contentEdit.setFilters(new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Only a single typed newline is checked here; multi-line pasted text
                            // passes this filter and is trimmed afterwards by getDesignationLines
                            // in the watcher.
                            if (TextUtils.equals(source, "\n")) {
                                // The line count of the whole current text is its newline count
                                // plus one; with 29 newlines there are 30 lines, so a new Enter is
                                // dropped by returning an empty string.
                                int totalLine = 1;
                                for (int i = 0; i < dest.toString().length(); i++) {
                                    if (dest.charAt(i) == '\n') {
                                        totalLine++;
                                    }
                                }
                                // 已达最大行数时不再接受换行
                                if (totalLine == MAX_LINE_COUNT) {
                                    return "";
                                }
                            }

                            // Null keeps the input as typed.
                            return null;
                        }
                    },
                    new InputFilter.LengthFilter(maxCount)});
            contentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    String designationLines = getDesignationLines(str);
                    // setText fires this watcher again with the trimmed text, so the early return
                    // leaves the button and counter update to that second pass; the cursor is
                    // moved to the end because setText resets it.
                    if (!TextUtils.equals(str, designationLines)) {
                        contentEdit.setText(designationLines);
                        contentEdit.setSelection(designationLines.length());
                        return;
                    }
                    int length = str.length();

                    setIssueTvStatus(!TextUtils.equals(currentNotice, str));
                    content_count_tv.setText(String.format(getString(R.string.str_input_length_default), length, maxCount));
                }
            });
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftKeyBoard() {
        if (contentEdit != null) {
            CommonUtils.hideSoftKeyboard(contentEdit);
            // The cursor is hidden together with the keyboard; touchListener shows it again on the
            // next touch.
            contentEdit.setCursorVisible(false);
            contentEdit.clearFocus();
        }
    }

    private void setIssueTvStatus(boolean status) {
        if (issueTv != null) {
            issueTv.setEnabled(status);
            // Black marks the button as publishable; the muted text color marks it as disabled.
            issueTv.setTextColor(ContextCompat.getColor(this, status ? R.color.black : R.color.SIREN_text_2));
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // Only admins who have touched the editor get the confirmation; the exit action runs the
        // normal back handling, and cancel keeps the screen open.
        if (isAdmin && isEdit) {
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.room_notice_exit, R.string.cancel, null, R.string.exit, new HintAction() {
                @Override
                public void onAction() {
                    RoomNoticeActivity.super.onBackPressed();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 修改公告
     */
    private void modifyNotice(String content) {
        // LengthFilter already keeps typed text within maxCount, so this only catches longer text
        // and returns without sending a request.
        if (content.length() > maxCount) {
            return;
        }
        // Whitespace-only content is sent as an empty notice.
        content = StringsKt.isBlank(content) ? "" : content;
        roomInfoData.modifyRoomNotice(roomId, content, new RoomInfoData.RoomNoticeCallback() {
            @Override
            public void onSucceed(String notice) {
                // The notice returned by the request becomes the new baseline, and the setText
                // below makes the watcher compare against it, which turns publishing off again.
                currentNotice = notice;
                RoomManager.instance().modifyRoomCommonMessage(1, currentNotice);
                contentEdit.setText(currentNotice);
                ToastUtils.showText(R.string.room_notice_modify_succeed);
                setIssueTvStatus(false);
                hideSoftKeyBoard();
                // Clearing isEdit lets Back leave without the confirmation.
                isEdit = false;
            }

            @Override
            public void onFailed(int code, String msg) {
                // The request itself toasts the failure (isShowToast(true) in modifyRoomNotice).
            }
        });
    }

    /**
     * Cuts the text to at most MAX_LINE_COUNT lines. Each pass searches for the next newline after
     * the previous one and counts one line. At count 30, if a newline exists, the string is cut
     * just before it, so the next search starts at the new end, returns -1 and ends the loop.
     * Example: "a\n" repeated 30 times plus "b" is 31 lines; the 30th newline is at index 59, so
     * the result is the first 59 characters, 30 lines ending in "a". With 29 or fewer newlines
     * nothing is cut.
     */
    private String getDesignationLines(String str){
        int count = 0;//行数
        int len = -1;//截取字符串的长度
        //遍历字符串
        do {
            count++;
            len++;
            len = str.indexOf("\n", len);//返回'\n'出现的索引
            if (count == MAX_LINE_COUNT) {//count为行数，达到最大行数时截断
                if (len > 0) {
                    str = str.substring(0, len);//截取到该'\n'之前
                }
            }
        } while (len >= 0);
        return str;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the editor still handles the touch itself, such as placing the
            // cursor.
            contentEdit.setFocusable(isAdmin);
            contentEdit.setCursorVisible(true);
            isEdit = true;
            return false;
        }
    };
}
