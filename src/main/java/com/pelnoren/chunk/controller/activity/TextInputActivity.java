/*
 * An Android activity that shows a chat input bar over a room screen, with the soft keyboard or
 * one of three fragment panels (emoji/sticker, quick phrases, extension) beneath it. The int
 * mInitialKeyboard records which panel is open now. Click and touch handlers call closeCurrent,
 * then an open method, then update that field. A TextWatcher keeps the AtUserEntity mention ranges
 * aligned with every edit, and typing '@' launches AtMemberActivity, whose pick is inserted in
 * onActivityResult. finish() trims and filters the text and returns it, the mentions and
 * mResultCode to the caller. Global layout listeners measure and store the keyboard height, and
 * close the activity when the keyboard drops away.
 */
package com.pelnoren.chunk.controller.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.edittext.MonitorKeyboardEditText;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.at.AtMemberActivity;
import com.pelnoren.chunk.controller.fragment.room.NormalRoomQuickPhrasesFragment;
import com.pelnoren.chunk.controller.fragment.v2face.RoomExtFragment;
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements EventObserver so that directive 38 can switch the input method while the screen is
 * open. It registers in initViews and unregisters in onDestroy.
 */
public class TextInputActivity extends BaseActivity implements EventObserver {
    /**
     * Input methods decide the icon on the quick-phrase button. They also decide whether tapping
     * that button finishes with a "change_mode_voice" extra instead of opening the phrase panel.
     */
    public static final int METHOD_DEFAULT = 1;
    public static final int METHOD_VOICE_SEATS = 2;
    /**
     * Panel identifiers stored in mInitialKeyboard and read from the "initial_keyboard" extra.
     * closeCurrent and initData dispatch on exactly these four values.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_EMOJI = 2;
    public static final int TYPE_PHRASE = 3;
    public static final int TYPE_EXT = 4;
    /**
     * Used while a fragment panel is showing: the window does not resize and the keyboard is kept
     * hidden. ADJUST_RESIZE is the opposite mode, used while typing, so the input bar rides on top
     * of the keyboard.
     */
    private final int ADJUST_NOTHING = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
    private final int ADJUST_RESIZE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    private final int REQUEST_CODE_AT_MEMBER = 0x0001;
    /**
     * Accumulates extras from several paths (sticker, image, voice-mode switch,
     * addDataToResultIntent) before finish() adds the text and hands it to setResult.
     */
    private final Intent mResultIntent = new Intent();
    protected LinearLayout roomTextInput_ll_inputBar;
    protected LinearLayout roomTextInput_ll_input;
    protected LinearLayout roomTextInput_ll_content;
    protected RoomConfig.RoomTypeEnum mRoomType;
    protected MonitorKeyboardEditText roomTextInput_mket_content;
    /**
     * Keyboard height in pixels stored by an earlier measurement, or -1 when none was ever stored.
     */
    protected int savedSoftKeyboardHeight;
    protected int mEmojiAreaHeight;
    protected int mQuickPhrasesAreaHeight;
    /**
     * Result code returned when the screen closes without a send. The send paths overwrite it with
     * 1030 (text), 1031 (sticker), 1032 (VIP needed) or 1041 (image).
     */
    protected int mResultCode = 0x405;
    protected int mExtAreaHeight;
    protected Drawable mEmojiDrawable;
    protected Drawable mKeyboardDrawable;
    protected Drawable mQuickPhraseDrawable;
    protected Drawable mVoiceDrawable;
    /**
     * 扩展区所用的房间 id
     */
    private String mRoomId;
    /**
     * Becomes true only after the pre-layout listener has seen a keyboard taller than a quarter of
     * the screen. Until then mCloseWithKeyboardListener ignores a small keyboard height, so the
     * activity is not finished before the keyboard first slides in.
     */
    private boolean mMeasuredFlag = false;
    private BaseTextView roomTextInput_btv_contentCount;
    private BaseTextView roomTextInput_btv_send;
    private ImageView roomTextInput_iv_quickPhrase;
    private ImageView extendIcon;
    private ImageView roomTextInput_iv_emoji;
    private FrameLayout roomTextInput_fl_container;
    private View roomTextInput_v_close;
    private V2FaceFragment mEmojiFragment;
    /**
     * 扩展区 fragment
     */
    private RoomExtFragment mExtFragment;
    private NormalRoomQuickPhrasesFragment mQuickPhrasesFragment;
    /**
     * True when the screen opens on a non-text panel, which makes that first panel animate open.
     * initData clears it after opening, so every later panel switch resizes the container
     * directly.
     */
    private boolean mFirstOpen = true;
    /**
     * Despite the name, this holds the panel that is open right now and is updated on every
     * switch. It starts from the "initial_keyboard" extra.
     */
    private int mInitialKeyboard;
    /**
     * From the "auto_close" extra, default true. When true, sending text or a sticker finishes the
     * activity with a result. When false, the content is handed to RoomManager directly and the
     * screen stays open.
     */
    private boolean mSendWithFinish;
    /**
     * Display height in pixels, filled in initViews. It is the baseline for every keyboard-height
     * and offset calculation below.
     */
    private int mScreenHeight;
    private ValueAnimator mFirstLayoutAnimator;

    /**
     * Cleared just before this screen deliberately launches another activity (member picker,
     * album), so that the resulting onStop does not close it. onStop sets it back to true after
     * one skip.
     */
    private boolean finishOnStop = true;

    /**
     * Current METHOD_* value. It starts from the "input_method" extra and is changed at run time
     * by directive 38.
     */
    private int mInputMethod;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any stop finishes the activity, except the one stop that follows a launch which cleared
     * finishOnStop. That skip is consumed here, so the next stop finishes again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (finishOnStop) {
            finish();
        } else {
            finishOnStop = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with EventProxy.addEventListener(this, 38) in initViews.
        EventProxy.removeEventListener(38, this);
    }

    /**
     * Every exit path (close view, back key, keyboard drop, send with auto-close) ends here. So
     * this is where the final text, the mention list and the result code are packed into the
     * result.
     */
    @Override
    public void finish() {
        String result = "";
        Editable content = roomTextInput_mket_content.getText();
        if (!TextUtils.isEmpty(content)) {
            // The result starts as the sensitive-word-filtered copy of the text; trimming below
            // works on that filtered string.
            result = SensitiveFilter.instance().get(this, content.toString());
            // lastIndex becomes the largest mention end. Trailing whitespace before it belongs to
            // a mention and must not be trimmed. Example: "@Ann " with a mention 0..5 gives
            // lastIndex 5; at end=5 the space fails the end > lastIndex test, so the trailing
            // space is kept.
            int lastIndex = 0;
            if (mAtInfo != null && mAtInfo.size() > 0) {
                for (AtUserEntity entity : mAtInfo) {
                    if (entity == null) {
                        continue;
                    }
                    if (entity.getEndIndex() > lastIndex) {
                        lastIndex = entity.getEndIndex();
                    }
                }
            }
            // Leading trim treats every char up to and including ' ' as blank, the same rule
            // String.trim uses.
            int length = result.length();
            int start = 0;
            while (start < length) {
                if (result.charAt(start) > ' ') break;
                start++;
            }
            // Trailing trim uses the same blank rule but stops at lastIndex, as shown above. If
            // every char is blank, start reaches length and the result becomes "".
            int end = length;
            while (end > start) {
                if (result.charAt(end - 1) > ' ') {
                    break;
                } else if (end > lastIndex) {
                    end--;
                } else {
                    break;
                }
            }
            if (start > 0 || end < result.length()) {
                result = result.substring(start, end);
            }
            // Removing leading chars moves the text left, so every mention is shifted by -start to
            // stay aligned. Example: "  @Ann " with a mention 2..7 has start 2, which gives "@Ann
            // " and a mention 0..5.
            if (start > 0) {
                if (mAtInfo != null && mAtInfo.size() > 0) {
                    for (AtUserEntity entity : mAtInfo) {
                        if (entity == null) {
                            continue;
                        }
                        entity.translateIndex(0 - start);
                    }
                }
            }
        }
        // "input_text" is always put, even as "" when nothing was typed. "at_info" is only added
        // when at least one mention exists.
        mResultIntent.putExtra("input_text", result);
        if (mAtInfo != null && mAtInfo.size() > 0) {
            mResultIntent.putExtra("at_info", mAtInfo);
        }
        setResult(mResultCode, mResultIntent);
        // Only the keyboard needs explicit closing; fragment panels vanish with the activity.
        if (mInitialKeyboard == TYPE_TEXT) {
            closeSoftKeyboard();
        }
        // Sends directive 33 with 0, the same directive the layout listeners send with a positive
        // offset while the bar is shown.
        EventProxy.notifyEvent(33, 0);
        // Removes the layout-change listener that addListeners adds in multi-line mode.
        if (isSupportMultiLine) {
            roomTextInput_ll_inputBar.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        super.finish();
        // A 0,0 transition removes the exit animation, so the bar disappears at once.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Routed through finish() so the result is still set when leaving with the back key.
        finish();
    }

    /**
     * Single click handler for every control in the bar, dispatched on view id.
     */
    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.roomTextInput_v_close) {
                finish();
            } else if (id == R.id.roomTextInput_btv_send) {
                send();
            } else if (id == R.id.roomTextInput_iv_quickPhrase) {
                // In voice-seat mode this button is a voice toggle: it marks "change_mode_voice"
                // and closes at once, keeping whatever result code is current.
                if (mInputMethod == METHOD_VOICE_SEATS) {
                    mResultIntent.putExtra("change_mode_voice", 0);
                    finish();
                    return;
                }
                // Tapping the icon of the panel that is already open returns to typing.
                // openSoftKeyboard runs before mInitialKeyboard becomes TYPE_TEXT, but its delayed
                // 250 ms check reads the field later and sees TYPE_TEXT.
                if (mInitialKeyboard == TYPE_PHRASE) {
                    openSoftKeyboard();
                    mInitialKeyboard = TYPE_TEXT;
                    closeQuickPhraseInput();
                } else {
                    // closeCurrent must run while mInitialKeyboard still holds the old panel,
                    // because it chooses what to close from that value.
                    closeCurrent();
                    mInitialKeyboard = TYPE_PHRASE;
                    openQuickPhraseInput(mFirstOpen);
                }
            } else if (id == R.id.roomTextInput_iv_emoji) {
                if (mInitialKeyboard == TYPE_EMOJI) {
                    openSoftKeyboard();
                    mInitialKeyboard = TYPE_TEXT;
                    closeEmojiInput();
                } else {
                    closeCurrent();
                    mInitialKeyboard = TYPE_EMOJI;
                    openEmojiInput(mFirstOpen);
                }
            } else if (id == R.id.roomTextInput_ll_content || id == R.id.roomTextInput_mket_content) {
                // A tap on the text area while typing needs nothing; otherwise it swaps the open
                // panel for the keyboard.
                if (mInitialKeyboard == TYPE_TEXT) {
                    return;
                } else {
                    closeCurrent();
                    openSoftKeyboard();
                    mInitialKeyboard = TYPE_TEXT;
                }
            } else if (id == R.id.extendIcon) {
                // Tapping the extension icon a second time, while its panel is open, closes the
                // whole screen rather than returning to the keyboard.
                if (mInitialKeyboard == TYPE_EXT) {
                    finish();
                } else {
                    closeCurrent();
                    mInitialKeyboard = TYPE_EXT;
                    openExtInput(mFirstOpen);
                }
            }
        }
    }

    /**
     * Keeps mAtInfo consistent with edits: a mention that an edit damages is removed from the
     * list, and all surviving mentions get their indices moved by the change in length.
     */
    private class InnerTextWatcher implements TextWatcher {
        /**
         * Mentions that the current edit cuts into; onTextChanged deletes their leftover text so a
         * mention never survives half-typed.
         */
        private final LinkedBlockingQueue<AtUserEntity> mDeletingMembers = new LinkedBlockingQueue<>();
        /**
         * True only when exactly one char is inserted with nothing replaced (after == 1, count ==
         * 0). That is the one case that may start the '@' member picker, so pasted text containing
         * '@' does not.
         */
        private boolean isPutOneChar = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            isPutOneChar = after == 1 && after > count;
            int index;
            // Each entity classifies the edit through isDeleted or isReplaced. A return of 1
            // queues the entity for text removal, and any return other than 3 drops it from
            // mAtInfo, so only 3 keeps it tracked.
            if (after < count) {//删除
                if (mAtInfo == null) return;
                Iterator<AtUserEntity> iterator = mAtInfo.iterator();
                while (iterator.hasNext()) {
                    AtUserEntity entity = iterator.next();
                    if (entity == null) {
                        continue;
                    }
                    index = entity.isDeleted(s, start, count, after, false);
                    if (index == 1) {
                        mDeletingMembers.offer(entity);
                    }
                    if (index != 3) {
                        iterator.remove();
                    }
                }
            } else {//替换或插入
                if (mAtInfo == null) return;
                Iterator<AtUserEntity> iterator = mAtInfo.iterator();
                while (iterator.hasNext()) {
                    AtUserEntity entity = iterator.next();
                    if (entity == null) {
                        continue;
                    }
                    index = entity.isReplaced(s, start, count, after, false);
                    if (index == 1) {
                        mDeletingMembers.offer(entity);
                    }
                    if (index != 3) {
                        iterator.remove();
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // end is where the replaced span ended in the old text and offset is the change in
            // length. Example: deleting 2 chars at 5 gives before=2, count=0, so end=7 and
            // offset=-2.
            int end = start + before;
            int offset = count - before;
            try {
                int index;
                if (before > count) {//删除
                    // Queued entities are shifted too, so their start and end refer to the new
                    // text before their leftover chars are cut.
                    for (AtUserEntity entity : mDeletingMembers) {
                        if (entity == null) {
                            continue;
                        }
                        entity.updateIndex(start, end, offset);
                    }
                    if (mAtInfo != null) {
                        for (AtUserEntity entity : mAtInfo) {
                            if (entity == null) {
                                continue;
                            }
                            entity.updateIndex(start, end, offset);
                        }
                    }
                    // At most one queued mention is cut per callback. The delete is itself an
                    // edit, so the watcher runs again for it and shifts the remaining entities.
                    // The end is clamped because the shifted range may run past the shortened
                    // text.
                    AtUserEntity entity = mDeletingMembers.poll();
                    if (entity != null) {
                        index = entity.getStartIndex();
                        end = entity.getEndIndex();
                        if (end > s.length())
                            end = s.length();
                        if (s instanceof SpannableStringBuilder) {
                            ((SpannableStringBuilder) s).delete(index, end);
                        }
                    }
                } else {//替换或插入
                    for (AtUserEntity entity : mDeletingMembers) {
                        if (entity == null) {
                            continue;
                        }
                        entity.updateIndex(start, end, offset);
                    }
                    if (mAtInfo != null) {
                        for (AtUserEntity entity : mAtInfo) {
                            if (entity == null) {
                                continue;
                            }
                            entity.updateIndex(start, end, offset);
                        }
                    }
                    AtUserEntity entity = mDeletingMembers.poll();
                    if (entity != null) {
                        index = entity.getStartIndex();
                        end = entity.getEndIndex();
                        if (end > s.length())
                            end = s.length();
                        if (s instanceof SpannableStringBuilder) {
                            ((SpannableStringBuilder) s).delete(index, end);
                        }
                    }
                }
                // The member picker is opened only for a single typed char, never for paste or
                // replace.
                if (s == null || !isPutOneChar) return;//只有逐个插入字符时触发@人逻辑
                // A typed '@' records its index for onActivityResult. Before launching the picker,
                // the close-on-keyboard-drop listener is removed and finishOnStop is cleared,
                // because leaving the screen hides the keyboard and stops this activity.
                if (s.toString().charAt(start) == '@') {
                    mAtStartIndex = start;
                    CommonUtils.removeGlobalOnLayoutListener(getWindow(), mCloseWithKeyboardListener);
                    finishOnStop = false;
                    RoomManager rManager = RoomManager.currentNullableInstance();
                    if (rManager != null) {
                        startActivityForResult(new Intent(TextInputActivity.this, AtMemberActivity.class).putExtra("roomId", rManager.getConfigurationManager().getRoomId()).putExtra("roomType", mRoomType.type), REQUEST_CODE_AT_MEMBER);
                    }
                }
                // Counter text uses the input_statistics_text format with the current length and
                // the 50-char limit.
                roomTextInput_btv_contentCount.setText(String.format(Locale.ENGLISH, getString(R.string.input_statistics_text), s.length(), 50));
            } catch (Exception e) {
                // Any failure while fixing mentions is reported with the trimmed text and then
                // swallowed, so typing continues.
                BuglyManager.report(new IgnoreTextChangedException(s == null ? "@null" : s.toString().trim(), e));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removes the first "\n" it finds. That replace is another edit and calls this method
            // again, so text like "a\nb\nc" loses one newline per pass until none remain. The
            // counter is only updated on the final, newline-free pass.
            if (s == null) {
                roomTextInput_btv_contentCount.setText(String.format(Locale.ENGLISH, getString(R.string.input_zero_text), 50));
            } else {
                int newLineLoc = s.toString().indexOf("\n");
                if (newLineLoc != -1) {
                    s.replace(newLineLoc, newLineLoc + 1, "");
                } else if (s.toString().indexOf("\r\n") == -1) {
                    roomTextInput_btv_contentCount.setText(String.format(Locale.ENGLISH, getString(R.string.input_statistics_text), s.length(), 50));
                }
            }
        }


    }

    /**
     * Mention ranges as start/end offsets into the edit text. It is never null after receiveParam,
     * is replaced by a fresh list after a direct send, and its entities are mutated in place by
     * the watcher.
     */
    private ArrayList<AtUserEntity> mAtInfo;
    /**
     * Position of the '@' that opened the member picker, or -1 when no pick is pending.
     */
    private int mAtStartIndex = -1;
    private int mHighLightLinkColor;

    /**
     * Finishes the activity when the keyboard is dismissed. It is attached only while typing and
     * detached whenever a panel or another activity takes over.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mCloseWithKeyboardListener;
    private boolean isGrabGameStarted = false;
    private boolean isSupportMultiLine = false;
    /**
     * 60dp margin subtracted from the bar's distance to the screen bottom before that distance is
     * broadcast as directive 33.
     */
    private final int space = DipPxConversion.dip2px(60);

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        mHighLightLinkColor = intent.getIntExtra("high_light_link_color", 0);
        CharSequence pre = intent.getCharSequenceExtra("initial_text");
        // Any other CharSequence, or null, is copied into a new SpannableStringBuilder so that
        // mention spans can be set on it.
        if (!(pre instanceof SpannableStringBuilder)) {
            mInitialText = new SpannableStringBuilder(pre == null ? "" : pre);
        } else {
            mInitialText = (SpannableStringBuilder) pre;
        }
        mAtInfo = intent.getParcelableArrayListExtra("at_info");
        if (mAtInfo == null) {
            mAtInfo = new ArrayList<>();
        } else if (mAtInfo.size() > 0) {
            try {
                for (int i = 0; i < mAtInfo.size(); i++) {
                    AtUserEntity entity = mAtInfo.get(i);
                    if (entity == null) continue;
                    // Each incoming mention gets a highlight span over its range. A range outside
                    // the text throws, which stops the loop silently, so mentions before the bad
                    // one keep their spans.
                    AtUserSpan span = new AtUserSpan(mHighLightLinkColor);
                    mInitialText.setSpan(span, entity.getStartIndex(), entity.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (IndexOutOfBoundsException e) {
            }

        }
        mInitialKeyboard = intent.getIntExtra("initial_keyboard", TYPE_TEXT);
        mInputMethod = intent.getIntExtra("input_method", METHOD_DEFAULT);
        mSendWithFinish = intent.getBooleanExtra("auto_close", true);
        mRoomId = intent.getStringExtra("room_id");
        savedSoftKeyboardHeight = HelperUtils.getHelperAppInstance().getIValue("soft_keyboard_height", -1);
        // A stored height of 100 px or less, including the -1 default, falls back to 250dp.
        // Example: a stored 840 is used as is, while -1 gives dip2px(250).
        mQuickPhrasesAreaHeight = this.savedSoftKeyboardHeight <= 100 ? DipPxConversion.dip2px(this, 250) : this.savedSoftKeyboardHeight;
        // Only a screen that opens on a panel gets the opening animation in initData.
        mFirstOpen = mInitialKeyboard != TYPE_TEXT;
        // Set before the content view exists, so the window starts in the right resize mode for
        // the first panel.
        changeSoftKeyboardMode(mInitialKeyboard == TYPE_TEXT ? ADJUST_RESIZE : ADJUST_NOTHING);
        //初始化房型
        String roomType = intent.getStringExtra("room_type");
        // The room type comes from the "room_type" extra first, then from the current RoomManager,
        // then defaults to Normal. The grab-game flag is only read in the first two cases.
        if (roomType != null && roomType.length() > 0) {
            mRoomType = RoomConfig.RoomTypeEnum.look(roomType);
            isGrabGameStarted = intent.getBooleanExtra("grab_game_started", false);
        } else {
            RoomManager rManager = RoomManager.currentNullableInstance();
            if (rManager != null) {
                mRoomType = rManager.getConfigurationManager().getRoomType();
                isGrabGameStarted = intent.getBooleanExtra("grab_game_started", false);
            } else {
                mRoomType = RoomConfig.RoomTypeEnum.Normal;
            }
        }
        isSupportMultiLine = intent.getBooleanExtra("is_support_multi_line", false);
        // 初始化图标
        setIconResources(getResources());
    }

    protected void setIconResources(Resources iconResources) {
        // Grab rooms use their own icon set. Both branches use a 260dp emoji panel, and the
        // extension panel is always 120dp.
        if (mRoomType == RoomConfig.RoomTypeEnum.Grab) {
            mEmojiDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.snatch_sing_room_emjo, null);
            mKeyboardDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.snatch_sing_room_right_kab, null);
            mQuickPhraseDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.snatch_sing_room_shortcuts, null);
            mVoiceDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.snatch_sing_room_right_voice, null);
            mEmojiAreaHeight = DipPxConversion.dip2px(this, 260);
        } else {
            mEmojiDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.public_icn_emoji_main_54, null);
            mKeyboardDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.public_icn_kb_main_54, null);
            mQuickPhraseDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.room_input_hortcut, null);
            mVoiceDrawable = ResourcesCompat.getDrawable(iconResources, R.drawable.room_voice_seats_chat_speak, null);
            mEmojiAreaHeight = DipPxConversion.dip2px(this, 260);
        }
        mExtAreaHeight = DipPxConversion.dip2px(this, 120);
    }

    protected int getLayoutResId() {
        // Grab rooms have a separate layout; the view ids looked up in initViews must exist in
        // both.
        return mRoomType == RoomConfig.RoomTypeEnum.Grab ? R.layout.activity_golden_melody_room_text_input : R.layout.activity_room_text_input;
    }

    @Override
    public void initViews() {
        setKeepScreenOn();
        setContentView(getLayoutResId());
        roomTextInput_v_close = findViewById(R.id.roomTextInput_v_close);
        roomTextInput_ll_inputBar = (LinearLayout) findViewById(R.id.roomTextInput_ll_inputBar);
        roomTextInput_ll_input = (LinearLayout) findViewById(R.id.roomTextInput_ll_input);
        roomTextInput_btv_contentCount = (BaseTextView) findViewById(R.id.roomTextInput_btv_contentCount);
        roomTextInput_mket_content = (MonitorKeyboardEditText) findViewById(R.id.roomTextInput_mket_content);
        roomTextInput_btv_send = (BaseTextView) findViewById(R.id.roomTextInput_btv_send);
        roomTextInput_iv_quickPhrase = (ImageView) findViewById(R.id.roomTextInput_iv_quickPhrase);
        extendIcon = (ImageView) findViewById(R.id.extendIcon);
        roomTextInput_iv_emoji = (ImageView) findViewById(R.id.roomTextInput_iv_emoji);
        roomTextInput_fl_container = (FrameLayout) findViewById(R.id.roomTextInput_fl_container);
        roomTextInput_ll_content = findViewById(R.id.roomTextInput_ll_content);

        // Needs roomTextInput_iv_quickPhrase, so it must run after the findViewById calls above.
        adaptInputMethodUi();

        CharSequence text = mInitialText == null ? "" : mInitialText;
        // Initial text over 50 chars is cut to its first 50. Example: a 60-char draft keeps chars
        // 0..49, and the cursor is placed at 50.
        if (text.length() > 50) {
            text = text.subSequence(0, 50);
        }
        roomTextInput_mket_content.setText(text);
        roomTextInput_mket_content.setSelection(text.length());
        roomTextInput_btv_contentCount.setText(String.format(Locale.ENGLISH, getString(R.string.input_statistics_text), text.length(), 50));
        if (mInitialKeyboard == TYPE_TEXT) {
            roomTextInput_mket_content.setFocusable(true);
            roomTextInput_mket_content.setFocusableInTouchMode(true);
            roomTextInput_mket_content.requestFocus();
            roomTextInput_mket_content.requestFocusFromTouch();
        }
        // Grab rooms keep the input settings from their XML. Other rooms choose between unlimited
        // lines with a multi-line input type and a single line, with matching backgrounds.
        if (mRoomType != RoomConfig.RoomTypeEnum.Grab) {
            if (isSupportMultiLine) {
                roomTextInput_mket_content.setMaxLines(Integer.MAX_VALUE);
                roomTextInput_mket_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                roomTextInput_mket_content.setRawInputType(InputType.TYPE_CLASS_TEXT);
                roomTextInput_ll_content.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_color_f6f7f9_radius_16dp));
            } else {
                roomTextInput_mket_content.setMaxLines(1);
                roomTextInput_mket_content.setInputType(InputType.TYPE_CLASS_TEXT);
                roomTextInput_mket_content.setRawInputType(InputType.TYPE_CLASS_TEXT);
                roomTextInput_ll_content.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_solid_none_stroke_20b_1dp_radius_16dp));
            }
        }
        Point point = new Point();
        // Screen height is taken once here; the keyboard listeners compare against it without
        // re-reading it.
        getWindowManager().getDefaultDisplay().getSize(point);
        mScreenHeight = point.y;
        addListeners();
        EventProxy.addEventListener(this, 38);
    }

    private void adaptInputMethodUi() {
        if (mInputMethod == METHOD_VOICE_SEATS) {
            roomTextInput_iv_quickPhrase.setImageDrawable(mVoiceDrawable);
        } else if (mInputMethod == METHOD_DEFAULT) {
            roomTextInput_iv_quickPhrase.setImageDrawable(mQuickPhraseDrawable);
        }
    }

    private SpannableStringBuilder mInitialText;

    private void addListeners() {
        InnerClickListener innerClickListener = new InnerClickListener();
        roomTextInput_v_close.setOnClickListener(innerClickListener);
        roomTextInput_btv_send.setOnClickListener(innerClickListener);
        roomTextInput_iv_quickPhrase.setOnClickListener(innerClickListener);
        roomTextInput_iv_emoji.setOnClickListener(innerClickListener);
        roomTextInput_mket_content.setOnClickListener(innerClickListener);
        roomTextInput_ll_content.setOnClickListener(innerClickListener);
        if (extendIcon != null){
            extendIcon.setOnClickListener(innerClickListener);
        }

        // Returns false so the touch still reaches the click listener. A press released within 500
        // ms while a panel is open switches to the keyboard; mPreDownTime resets to 0 afterwards.
        roomTextInput_ll_content.setOnTouchListener(new View.OnTouchListener() {
            private long mPreDownTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPreDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long duration = 500;
                    if (System.currentTimeMillis() - mPreDownTime < duration && mInitialKeyboard != TYPE_TEXT) {
                        closeCurrent();
                        openSoftKeyboard();
                        mInitialKeyboard = TYPE_TEXT;
                        mPreDownTime = 0;
                    }
                }
                return false;
            }
        });
        roomTextInput_mket_content.addTextChangedListener(new InnerTextWatcher());
        roomTextInput_mket_content.setKeyboardListener(new MonitorKeyboardEditText.KeyboardLister() {
            @Override
            public boolean onBackPressed() {
                finish();
                return true;
            }
        });
        roomTextInput_mket_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action behaves like the send button; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        roomTextInput_mket_content.setPasteListener(new MonitorKeyboardEditText.PasteListener() {
            // Handles only clips of exactly two items: one with an Intent whose extras hold
            // "at_info" and one with text. Any other clip, or one missing either part, returns
            // false so the default paste runs.
            @Override
            public boolean onPaste(ClipData clipData) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = cm.getPrimaryClip();
                int start = roomTextInput_mket_content.getSelectionStart();
                int end = roomTextInput_mket_content.getSelectionEnd();
                if (data != null && data.getItemCount() == 2) {
                    try {
                        CharSequence text = null;
                        ArrayList<AtUserEntity> atInfo = null;
                        for (int i = 0; i < data.getItemCount(); i++) {
                            ClipData.Item item = data.getItemAt(i);
                            if (item == null) {
                                break;
                            }
                            if (item.getIntent() != null) {
                                Bundle extras = clipData.getItemAt(1).getIntent().getExtras();
                                if (extras != null) {
                                    // The Bundle needs the class loader of AtUserEntity before it
                                    // can unparcel the list.
                                    extras.setClassLoader(AtUserEntity.class.getClassLoader());
                                    atInfo = extras.getParcelableArrayList("at_info");
                                }
                            } else {
                                text = item.coerceToText(TextInputActivity.this);
                            }
                        }//if must have text
                        if (text == null || atInfo == null || atInfo.size() <= 0) {
                            return false;
                        }
                        roomTextInput_mket_content.setSelection(end);
                        Editable et = roomTextInput_mket_content.getText();
                        if (et != null) {
                            // The pasted text replaces the current selection, or is inserted at
                            // the cursor when start equals end.
                            et.replace(start, end, text);
                        } else {
                            et = new SpannableStringBuilder(text);
                            roomTextInput_mket_content.setText(et);
                        }
                        Iterator<AtUserEntity> iterator = atInfo.iterator();
                        while (iterator.hasNext()) {
                            AtUserEntity entity = iterator.next();
                            if (entity == null) {
                                iterator.remove();
                                continue;
                            }
                            // Copied mention ranges are relative to the pasted text, so they are
                            // shifted by the paste position. Example: a mention 0..5 pasted at 3
                            // becomes 3..8 and gets a highlight span there.
                            if (start > 0) {
                                entity.translateIndex(start);
                            }
                            et.setSpan(new AtUserSpan(mHighLightLinkColor), entity.getStartIndex(), entity.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Added after the text insert, so the watcher calls triggered by the
                        // replace do not shift these already-translated entities.
                        mAtInfo.addAll(atInfo);
                        return true;
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                return false;
            }
        });
        // Keeps the cursor out of the inside of a mention by snapping each selection end to the
        // nearer edge. Example: for a mention 4..10, cursor 6 (2 vs 4) snaps to 4 and cursor 8 (4
        // vs 2) snaps to 10; a tie goes to the start.
        roomTextInput_mket_content.setSelectionChangedListener(new MonitorKeyboardEditText.SelectionChangedListener() {
            @Override
            public void onSelectionChangedListener(MonitorKeyboardEditText editText, int selStart, int selEnd) {
                if (mAtInfo == null || mAtInfo.size() <= 0) return;

                int __selStart = -1;
                int __selEnd = -1;
                for (AtUserEntity entity : mAtInfo) {
                    if (entity == null) {
                        continue;
                    }
                    int startIndex = entity.getStartIndex();
                    int endIndex = entity.getEndIndex();
                    int toIndex = selStart - startIndex > endIndex - selStart ? endIndex : startIndex;
                    if (selStart > startIndex && selStart < endIndex) {
                        __selStart = toIndex;
                    }
                    if (selEnd > startIndex && selEnd < endIndex) {
                        __selEnd = selEnd - startIndex > endIndex - selEnd ? endIndex : startIndex;
                    }
                }
                if (__selStart != -1 || __selEnd != -1) {
                    try {
                        // Setting the selection calls this listener again, but the snapped ends
                        // are on mention edges, so no further change happens.
                        editText.setSelection(__selStart == -1 ? selStart : __selStart, __selEnd == -1 ? selEnd : __selEnd);
                    } catch (IndexOutOfBoundsException e) {
                        //do nothing
                    }
                }
            }
        });

        roomTextInput_mket_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the edit text while a panel is open switches to the keyboard. Returns
                // false so normal cursor handling still runs.
                if (mInitialKeyboard != TYPE_TEXT) {
                    closeCurrent();
                    openSoftKeyboard();
                    mInitialKeyboard = TYPE_TEXT;
                }
                return false;
            }
        });

        final ViewTreeObserver.OnGlobalLayoutListener preLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The keyboard height is the screen height minus the bottom of the visible frame.
                // It only counts when it exceeds a quarter of the screen. Example: a 2000 px
                // screen with bottom 1200 gives 800 > 500, which is stored as the phrase-panel
                // height before the listener removes itself.
                int softKeyboardHeight = mScreenHeight - r.bottom;
                int minHeight = mScreenHeight / 4;
                if (softKeyboardHeight > minHeight) {
                    mQuickPhrasesAreaHeight = mScreenHeight - r.bottom;
                    CommonUtils.removeGlobalOnLayoutListener(getWindow(), this);
                    HelperUtils.getHelperAppInstance().setValue("soft_keyboard_height", mQuickPhrasesAreaHeight);
                    mMeasuredFlag = true;
                }
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(preLayoutListener);

        mCloseWithKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int softKeyboardHeight = mScreenHeight - r.bottom;
                int minHeight = mScreenHeight / 4;
                // Finishes only after a real keyboard was measured, only while typing, and only
                // once the visible gap falls below a quarter of the screen.
                if (mMeasuredFlag && softKeyboardHeight < minHeight && mInitialKeyboard == TYPE_TEXT) {
                    finish();
                }
            }
        };
        // Screens that open on a panel attach this later, in openSoftKeyboard.
        if (mInitialKeyboard == TYPE_TEXT) {
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mCloseWithKeyboardListener);
        }
        if (isSupportMultiLine){
            roomTextInput_ll_inputBar.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        //notify top
        roomTextInput_ll_inputBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (roomTextInput_ll_inputBar.getHeight() > 0) {
                    //remove listener
                    roomTextInput_ll_inputBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                //set the cursor at 末尾
                Editable text = roomTextInput_mket_content.getText();
                if (text != null && text.length() > 0) {
                    roomTextInput_mket_content.setSelection(text.length());
                }
                // 上移头部布局，先计算出上移距离
                int offset = mScreenHeight - roomTextInput_ll_inputBar.getTop() - space;
                if (offset <= 0) {
                    return;
                }
                EventProxy.notifyEvent(33, offset);
            }
        });
    }

    /**
     * Multi-line mode only: as the bar grows or shrinks with extra lines, the same offset as above
     * is broadcast again from the new top.
     */
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int offset = mScreenHeight - top - space;
            if (offset <= 0) return;
            EventProxy.notifyEvent(33, offset);
        }
    };

    @Override
    public void initData() {
        //open the initially requested panel on first open
        if (mFirstOpen) {
            if (mInitialKeyboard == TYPE_PHRASE) {
                openQuickPhraseInput(true);
            } else if (mInitialKeyboard == TYPE_EMOJI) {
                openEmojiInput(true);
            } else if (mInitialKeyboard == TYPE_EXT) {
                openExtInput(true);
            }
            mFirstOpen = false;
        }
    }

    public static Pair<List<AtUserEntity>, SpannableStringBuilder> getAtInfo(List<BaseUserEntity> users, int initLength) {
        List<AtUserEntity> atList = null;
        SpannableStringBuilder atStr = null;

        if (users != null) {
            atStr = new SpannableStringBuilder();
            Context context = BaseApplication.getContext();
            int length = users.size();
            atList = new ArrayList<>(length);
            int lastAtUserEndIndex = initLength;

            for (BaseUserEntity user : users) {
                if (user == null) {
                    continue;
                }
                if (context != null) {
                    // With an app context the mention text comes from the at_prefix string
                    // resource; the branch below is used only when no context is available.
                    atStr.append(context.getString(R.string.at_prefix, user.getNickname()));
                } else {
                    atStr.append('@');
                    atStr.append(user.getNickname());
                    atStr.append(" ");
                }
                int endIndex = initLength + atStr.length();
                atList.add(new AtUserEntity(user.getUserId(), lastAtUserEndIndex, endIndex));
                lastAtUserEndIndex = endIndex;
            }
        }
        return new Pair<>(atList, atStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the picker, picked or cancelled, ends with the pending '@' cleared, the
        // keyboard shown and the close listener reattached.
        if (requestCode == REQUEST_CODE_AT_MEMBER) {
            if (data != null && resultCode == RESULT_OK) {
                BaseUserEntity user = data.getParcelableExtra("at_info");
                if (user != null) {
                    SpannableStringBuilder atText = new SpannableStringBuilder(getResources().getString(R.string.without_at_at_prefix, user.getNickname()));
                    Editable et = roomTextInput_mket_content.getText();
                    if (et != null) {
                        // Refuses the insert with a hint when the total length would pass 50
                        // chars.
                        if (et.length() + atText.length() > 50) {
                            ToastUtils.showText(R.string.at_member_text_too_long_hint);
                        } else {
                            try {
                                int start = mAtStartIndex;
                                atText = new SpannableStringBuilder(atText);
                                // The name is inserted after the '@' already typed at start, so
                                // the mention runs from that '@' to start + L + 1. Example: '@' at
                                // 3 and an inserted text of length 4 give a span and entity 3..8.
                                int end = start + atText.length() + 1;
                                if (end <= 50) {
                                    et.insert(start + 1, atText);
                                    roomTextInput_mket_content.setSelection(end);
                                    et.setSpan(new AtUserSpan(mHighLightLinkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    AtUserEntity entity = new AtUserEntity(user.getUserId(), start, end);
                                    mAtInfo.add(entity);
                                }
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                    }
                }
            }
            mAtStartIndex = -1;
            SoftKeyboardUtils.showSoftInput(this, roomTextInput_mket_content);
            // After 500 ms the close-on-keyboard-drop listener is reattached, or attached on the
            // next layout pass if the decor view has not been laid out yet. This gives the
            // keyboard time to come back after the picker closes.
            roomTextInput_mket_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = getWindow().getDecorView();
                    if (ViewCompat.isLaidOut(view)) {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(mCloseWithKeyboardListener);
                    } else {
                        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewTreeObserver obs = getWindow().getDecorView().getViewTreeObserver();
                                // Older APIs only offer the deprecated
                                // removeGlobalOnLayoutListener name for the same removal.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    obs.removeGlobalOnLayoutListener(this);
                                } else {
                                    obs.removeOnGlobalLayoutListener(this);
                                }
                                obs.addOnGlobalLayoutListener(mCloseWithKeyboardListener);
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    protected boolean hasImageSticker() {
        // Sticker images are offered in every room type except VoiceChat. Subclasses may override
        // this.
        return mRoomType != RoomConfig.RoomTypeEnum.VoiceChat;
    }

    /**
     * Lets subclasses add their own extras; they are returned with whatever result finish() sets.
     */
    protected final void addDataToResultIntent(String key, CharSequence value) {
        mResultIntent.putExtra(key, value);
    }

    private void initEmoji() {
        // Created and added on first use only; afterwards it is just shown and hidden. State-loss
        // commits keep this from throwing if it runs after state was saved.
        if (mEmojiFragment == null) {
            mEmojiFragment = new V2FaceFragment();
            mEmojiFragment.setHasImageSticker(hasImageSticker());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.roomTextInput_fl_container, mEmojiFragment);
            ft.commitAllowingStateLoss();
            mEmojiFragment.setOperationEditText(roomTextInput_mket_content);
            // Form value: Grab rooms pass 1 when the grab game has started and -1 otherwise; all
            // other rooms pass 2.
            mEmojiFragment.setForm(mRoomType == RoomConfig.RoomTypeEnum.Grab ? isGrabGameStarted ? 1 : -1 : 2);
            mEmojiFragment.setOnClickFaceListener(new IOnClickFaceListener() {
                @Override
                public void onClick(String face) {
                    roomTextInput_mket_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            roomTextInput_mket_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            roomTextInput_mket_content.getWidth();
                        }
                    });
                }

                @Override
                public void onClick(TextureInfo info, int type, boolean isVip) {
                    // Sticker taps are ignored outside a room. Inside one they are checked against
                    // the talk ban and login before being sent.
                    RoomManager rManager = RoomManager.currentNullableInstance();
                    ConfigurationManager configurationManager = rManager == null ? null : rManager.getConfigurationManager();
                    if (configurationManager == null) {
                        return;
                    }
                    /*禁言期间不能操作*/
                    long banTime = configurationManager.getForbiddenTalkTime();
                    if (CommonUtils.isBan(banTime)) {
                        int minute = TimeFormat.getTimeLeftInMinutes(banTime);
                        ToastUtils.showText(getResources().getQuantityString(R.plurals.shut_up_remind, minute, minute));
                        return;
                    }
                    if (!BaseUserConfig.ins().isLogin()) {
                        startEnterActivityForResult(LoginActivity.class, 1021);
                        return;
                    }
                    // With auto-close the sticker goes back as result 1031 with entity, VIP flag
                    // and type. Without it, a VIP sticker for a user without VIP returns 1032. Any
                    // other sticker is sent through RoomManager, unless the last sticker was sent
                    // less than the configured interval ago.
                    if (mSendWithFinish) {
                        mResultCode = 1031;
                        mResultIntent.putExtra("entity", info);
                        mResultIntent.putExtra("is", isVip);
                        mResultIntent.putExtra("id", type);
                        finish();
                    } else if (isVip && !BaseUserConfig.ins().isVipAvailable()) {
                        mResultCode = 1032;
                        finish();
                        return;
                    } else {
                        /*发送降频*/
                        if (rManager != null) {
                            long time = rManager.getLastSendStickerTimestamp();
                            long inter = System.currentTimeMillis() - time;
                            long interval = HelperUtils.getHelperAppInstance().getNormalRoomStickerSendInterval();
                            if (inter < interval) {
                                ToastUtils.showText(R.string.room_sticker_too_frequently_hint);
                                return;
                            }
                            rManager.modifyStickerChatMessage(type, info);
                        }
                    }
                }

                @Override
                public void onBuyVipClicked() {
                    mResultCode = 1032;
                    finish();
                }
            });
        }
    }

    private void initQuickPhrases() {
        if (mQuickPhrasesFragment == null) {
            mQuickPhrasesFragment = new NormalRoomQuickPhrasesFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.roomTextInput_fl_container, mQuickPhrasesFragment);
            ft.commitAllowingStateLoss();
            mQuickPhrasesFragment.setOnQuickPhraseClickedListener(new NormalRoomQuickPhrasesFragment.OnQuickPhraseClickedListener() {
                @Override
                public void onItemClick(final String phrases) {
                    // The phrase is inserted at the cursor start and goes through the text watcher
                    // like typed text. An out-of-range position is ignored.
                    int start = roomTextInput_mket_content.getSelectionStart();
                    roomTextInput_mket_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            CommonUtils.removeGlobalOnLayoutListener(roomTextInput_mket_content, this);
                            roomTextInput_mket_content.getWidth();
                        }
                    });
                    Editable et = roomTextInput_mket_content.getText();
                    try {
                        et.insert(start, phrases);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            });
        }
    }

    /**
     * 扩展区
     */
    private void initExtFragment() {
        // Receives the room id and "use_launcher" through its arguments. Its listener returns a
        // chosen image as result 1041, or clears finishOnStop so that opening the album does not
        // close this screen.
        if (mExtFragment == null) {
            mExtFragment = new RoomExtFragment();
            FragmentManager fm = getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("room_id", mRoomId);
            args.putBoolean("use_launcher", true);
            mExtFragment.setArguments(args);
            mExtFragment.setListener(new RoomExtFragment.IExtFragmentListener() {
                @Override
                public void onSendImage(String url) {
                    mResultCode = 1041;
                    mResultIntent.putExtra("image_path", url);
                    finish();
                }

                @Override
                public void onGo2AlbumActivity() {
                    finishOnStop = false;
                }
            });
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.roomTextInput_fl_container, mExtFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void openQuickPhraseInput(boolean animation) {
        initQuickPhrases();
        stopFirstLayoutAnim();
        // While the phrase panel is open its button shows the keyboard icon, marking that the next
        // tap returns to typing; the emoji button is reset to its own icon.
        roomTextInput_iv_quickPhrase.setImageDrawable(mKeyboardDrawable);
        roomTextInput_iv_emoji.setImageDrawable(mEmojiDrawable);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(mQuickPhrasesFragment);
        ft.commitAllowingStateLoss();
        // The animated path starts the container at 0 and grows it; otherwise the container jumps
        // straight to the panel height.
        if (animation) {
            startFirstLayoutAnim(mQuickPhrasesAreaHeight);
        } else {
            changeContainerHeight(mQuickPhrasesAreaHeight);
        }
    }

    private void openEmojiInput(boolean animation) {
        initEmoji();
        stopFirstLayoutAnim();
        // The emoji button shows the keyboard icon while its panel is open. The phrase button is
        // reset unless it is serving as the voice toggle.
        roomTextInput_iv_emoji.setImageDrawable(mKeyboardDrawable);
        if (mInputMethod != METHOD_VOICE_SEATS) {
            roomTextInput_iv_quickPhrase.setImageDrawable(mQuickPhraseDrawable);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(mEmojiFragment);
        ft.commitAllowingStateLoss();
        if (animation) {
            startFirstLayoutAnim(mEmojiAreaHeight);
        } else {
            changeContainerHeight(mEmojiAreaHeight);
        }
    }

    /**
     * 打开扩展区
     */
    private void openExtInput(boolean animation) {
        initExtFragment();
        stopFirstLayoutAnim();
        // A 45-degree turn of the extension icon marks its panel as open; closeExtInput turns it
        // back to 0.
        extendIcon.setRotation(45);
        if (mInputMethod != METHOD_VOICE_SEATS) {
            roomTextInput_iv_quickPhrase.setImageDrawable(mQuickPhraseDrawable);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(mExtFragment);
        ft.commitAllowingStateLoss();
        if (animation) {
            startFirstLayoutAnim(mExtAreaHeight);
        } else {
            changeContainerHeight(mExtAreaHeight);
        }
    }

    /**
     * Grows the container from 0 to h over 200 ms. Example: h = 600 at fraction 0.5 gives 300. On
     * end it sets exactly h and clears the field.
     */
    private void startFirstLayoutAnim(final int h) {
        stopFirstLayoutAnim();
        mFirstLayoutAnimator = ValueAnimator.ofFloat(0, 1);
        mFirstLayoutAnimator.setDuration(200);
        mFirstLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = animation.getAnimatedFraction();
                changeContainerHeight((int) (h * percent));
            }
        });
        mFirstLayoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFirstLayoutAnimator.removeAllUpdateListeners();
                mFirstLayoutAnimator.removeAllListeners();
                changeContainerHeight(h);
                mFirstLayoutAnimator = null;
            }
        });
        mFirstLayoutAnimator.start();
    }

    private void stopFirstLayoutAnim() {
        if (mFirstLayoutAnimator != null) {
            mFirstLayoutAnimator.removeAllUpdateListeners();
            mFirstLayoutAnimator.removeAllListeners();
            // Listeners are removed before end(), so the forced end neither calls onAnimationEnd
            // nor sets height h, and the caller's height wins.
            mFirstLayoutAnimator.end();
            mFirstLayoutAnimator = null;
        }
    }

    private void openSoftKeyboard() {
        stopFirstLayoutAnim();
        roomTextInput_iv_emoji.setImageDrawable(mEmojiDrawable);
        if (mInputMethod != METHOD_VOICE_SEATS) {
            roomTextInput_iv_quickPhrase.setImageDrawable(mQuickPhraseDrawable);
        }
        roomTextInput_mket_content.setFocusable(true);
        roomTextInput_mket_content.setFocusableInTouchMode(true);
        roomTextInput_mket_content.requestFocus();
        roomTextInput_mket_content.requestFocusFromTouch();
        // The container is collapsed and the window switched to resize mode only after 250 ms, and
        // only if the user is still typing. Switching to another panel within that time therefore
        // keeps its container height.
        SoftKeyboardUtils.showSoftInput(this, roomTextInput_mket_content);
        roomTextInput_mket_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInitialKeyboard == TYPE_TEXT) {
                    changeContainerHeight(0);
                    changeSoftKeyboardMode(ADJUST_RESIZE);
                    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mCloseWithKeyboardListener);
                }
            }
        }, 250);
    }

    private void closeSoftKeyboard() {
        // The close listener is removed first so that hiding the keyboard here does not finish the
        // activity.
        CommonUtils.removeGlobalOnLayoutListener(getWindow(), mCloseWithKeyboardListener);
        changeSoftKeyboardMode(ADJUST_NOTHING);
        SoftKeyboardUtils.closeSoftKeyBoard(this, roomTextInput_mket_content);
    }

    private void closeQuickPhraseInput() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(mQuickPhrasesFragment);
        ft.commitAllowingStateLoss();
    }

    private void closeEmojiInput() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(mEmojiFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 关闭扩展区
     */
    private void closeExtInput() {
        extendIcon.setRotation(0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(mExtFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Closes whatever mInitialKeyboard names but leaves the field unchanged. Callers set the new
     * value after their open call, or before it for openSoftKeyboard's delayed check.
     */
    private void closeCurrent() {
        if (mInitialKeyboard == TYPE_PHRASE) {
            closeQuickPhraseInput();
        } else if (mInitialKeyboard == TYPE_EMOJI) {
            closeEmojiInput();
        } else if (mInitialKeyboard == TYPE_TEXT) {
            closeSoftKeyboard();
        } else if (mInitialKeyboard == TYPE_EXT) {
            closeExtInput();
        }
    }

    /**
     * change the height of the input area
     *
     * @param height the specified height
     */
    private void changeContainerHeight(int height) {
        ViewGroup.LayoutParams params = roomTextInput_fl_container.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        roomTextInput_fl_container.setLayoutParams(params);
    }

    private void changeSoftKeyboardMode(int mode) {
        getWindow().setSoftInputMode(mode);
    }

    @Override
    public void onNotify(Object sender, int directiveId, Object... arg) {
        if (38 == directiveId) {
            // Directive 38 carries one Boolean: true selects voice-seat mode. The UI is refreshed
            // only when the mode actually changes, and any other argument type is ignored.
            if (arg != null && arg.length == 1) {
                try {
                    boolean isVoiceSeats = (Boolean) arg[0];
                    int previousInputMethod = mInputMethod;
                    mInputMethod = isVoiceSeats ? METHOD_VOICE_SEATS : METHOD_DEFAULT;
                    if (previousInputMethod != mInputMethod) {
                        adaptInputMethodUi();
                    }
                } catch (ClassCastException e) {
                    //eat
                }
            }
        }
    }

    private void send() {
        // Unlike the sticker path, this uses RoomManager.instance() rather than the nullable
        // lookup. The send stops if there is no configuration, the user is banned (a toast shows
        // the minutes left) or the user is not logged in (the login screen opens).
        ConfigurationManager configurationManager = RoomManager.instance().getConfigurationManager();
        if (configurationManager == null) {
            return;
        }
        long banTime = configurationManager.getForbiddenTalkTime();
        if (CommonUtils.isBan(banTime)) {
            int minute = TimeFormat.getTimeLeftInMinutes(banTime);
            ToastUtils.showText(getResources().getQuantityString(R.plurals.shut_up_remind, minute, minute));
            return;
        }
        if (!BaseUserConfig.ins().isLogin()) {
            startEnterActivityForResult(LoginActivity.class, 1021);
            return;
        }
        Editable et = roomTextInput_mket_content.getText();
        // With auto-close, empty text does nothing and other text finishes with result 1030;
        // finish() then does the filtering and trimming.
        if (mSendWithFinish) {
            if (TextUtils.isEmpty(et)) {
                return;
            } else {
                mResultCode = 1030;
            }
            finish();
        } else {
            // Without auto-close, the text is filtered and trimmed with the same mention-aware
            // rules as finish().
            String result = "";
            if (!TextUtils.isEmpty(et)) {
                result = SensitiveFilter.instance().get(this, et.toString());
                int lastIndex = 0;
                if (mAtInfo != null && mAtInfo.size() > 0) {
                    for (AtUserEntity entity : mAtInfo) {
                        if (entity == null) {
                            continue;
                        }
                        if (entity.getEndIndex() > lastIndex) {
                            lastIndex = entity.getEndIndex();
                        }
                    }
                }
                int length = result.length();
                int start = 0;
                while (start < length) {
                    if (result.charAt(start) > ' ') break;
                    start++;
                }
                int end = length;
                while (end > start) {
                    if (result.charAt(end - 1) > ' ') {
                        break;
                    } else if (end > lastIndex) {
                        end--;
                    } else {
                        break;
                    }
                }
                if (start > 0 || end < result.length()) {
                    result = result.substring(start, end);
                }
                if (start > 0) {
                    if (mAtInfo != null && mAtInfo.size() > 0) {
                        for (AtUserEntity entity : mAtInfo) {
                            if (entity == null) {
                                continue;
                            }
                            entity.translateIndex(0 - start);
                        }
                    }
                }
            }
            // The list is swapped for a new one before the field is cleared. The watcher calls
            // caused by setText("") then run against the empty list and do not alter the entities
            // being sent.
            ArrayList<AtUserEntity> users = mAtInfo;
            mAtInfo = new ArrayList<>();
            roomTextInput_mket_content.setSelection(0);
            roomTextInput_mket_content.setText("");
            RoomManager rManager = RoomManager.instance();
            rManager.modifyTextChatMessage(result, users);
        }
    }

    /**
     * Wraps an exception caught in onTextChanged together with the text at that moment, for
     * BuglyManager.report.
     */
    private static final class IgnoreTextChangedException extends Exception {

        public IgnoreTextChangedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
