/*
 * Chat input widget that stacks an input bar (text field, emoticon toggle, send button) above an
 * emoticon panel of paged grids. Construction inflates both parts and computes page counts from
 * the RichTextManager lists. It then wires a fragment pager, a radio tab strip and a circle
 * indicator so that the selected tab and the visible page follow each other. The panel is shown or
 * hidden by resizing this whole view's height through EmoticonPanelTask, which reposts itself
 * until the target height is reached. Click and focus listeners switch between soft keyboard and
 * panel, and the send button, IME actions and the optional enter interception all end in
 * performSendClick, which passes the text to OnInputEeventListener.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.widget.edittext.AtEditText;
import com.pelnoren.chunk.thirdparty.widget.viewpagerindicator.CirclePageIndicator;
import com.pelnoren.party.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ChatInputView extends LinearLayout {
	private OnInputEeventListener mOnInputEeventListener;
	private OnEmoticonClickListener mOnEmoticonClickListener;
	/**
	 * Time in milliseconds of the last checkComfirmTime call, used to debounce IME and
	 * enter-triggered sends.
	 */
	private long comfirmTime;

	/**
	 * Set by the text watcher when a single newline is typed, and consumed in afterTextChanged.
	 */
	private boolean isEnterInputed;
	/**
	 * Snapshot of the text with its spans taken just before each edit, restored when an entered
	 * newline is turned into a send.
	 */
	private SpannableStringBuilder textBeforeInput;
	/**
	 * Gates all three TextWatcher callbacks; while false the watcher does nothing.
	 */
	private boolean MANUAL_INTERCEPT_ENTER=false;

	private ModeEnum mModeEnum = ModeEnum.DEFAULT;
	private LinearLayout mInputBar;
	private ImageView mBtnEmoticon;
	private View mFlEmoticon;
	private AtEditText mEditTextInput;
	private LinearLayout mEmoticonPanel;
	private BaseTextView mSend;
	private ViewPager mEmoticonPager;
	private EmotionPagerAdapter mAdapter;
	private RadioGroup mEmoticonTab;
	private CirclePageIndicator mIndicator;

	/**
	 * Source lists for the pager groups; their page counts below decide which pager position
	 * belongs to which group.
	 */
	private List<EmoticonBean> mSilies;
	private List<EmoticonBean> mEmojis;
	private List<EmoticonBean> mYanWorlds;
	private int mSmilyPageCount;
	private int mEmojiPageCount;
	private int mYanWorldPageCount;
	private List<EmoticonBean> mRecents;
	/**
	 * Overwritten in initView from the size of mRecents.
	 */
	private int mRecentPageCount = 1;
	/**
	 * Total pages in order recent, smilies, emojis, word emoticons; returned by the adapter as its
	 * count.
	 */
	private int mPagerCount;

	private RichTextManager mRichTextManager;
	private EmoticonPanelTask mEmoticonPanelTask;
	/**
	 * Set just before the emoticon button requests focus, so the focus listener skips its keyboard
	 * toggle once and then clears the flag.
	 */
	private boolean mIsRequestFocusByEmojiButtonClick;

	/**
	 * Grid cells per image page (a backspace cell is added after them) and entries per word page.
	 */
	final static int EMOTICON_SIZE = 20;
	final static int YAN_WORLD_SIZE = 5;

	public interface OnEmoticonClickListener {
		void onEmoticonClick(EmoticonBean emoticon);
	}

	/**
	 * Animates the panel by changing this view's layout height over time; the handler reads the
	 * task through the outer mEmoticonPanelTask field, so it relies on initView assigning that
	 * field before start runs.
	 */
	public class EmoticonPanelTask extends Task {
		ChatInputView view;
		/**
		 * Full panel height in pixels, 202.5dp scaled by screen density; at density 2 this is 405.
		 */
		int EmojiPanelHight;
		int duration;
		boolean show;
		long startTime;
		int defaultBarHight;

		/**
		 * Returns the text field's measured height, or the dimension resource while it has not
		 * been measured yet (height 0 before the first layout).
		 */
		int getBarHight() {
			int h = view.mEditTextInput.getMeasuredHeight();
			if (h <= 0) {
				h = defaultBarHight;
			}
			return h;
		}

		public EmoticonPanelTask(ChatInputView view) {
			super(100, new ITaskHandler() {

				@Override
				public void handler(Task task, int msg, Object[] args) {
					ViewGroup.LayoutParams params = mEmoticonPanelTask.view.getLayoutParams();
					// Elapsed time since start; the height grows or shrinks in proportion to t /
					// duration.
					int t = (int) (System.currentTimeMillis() - mEmoticonPanelTask.startTime);
					// A hidden input bar counts as zero height, so the panel alone is animated.
					int barHight = mInputBar.getVisibility() == VISIBLE ? mEmoticonPanelTask.getBarHight() : 0;
					if (mEmoticonPanelTask.show) {
						// Example with bar 100, panel 405, duration 200 and t 100: height = 100 +
						// 0.5 * 405 = 302, which is below 505, so the task posts itself again.
						params.height = (int) (barHight + (1.0 * t / mEmoticonPanelTask.duration) * mEmoticonPanelTask.EmojiPanelHight);
						if (params.height >= barHight + mEmoticonPanelTask.EmojiPanelHight) {
							// Once fully open the height goes back to WRAP_CONTENT so later layout
							// changes inside the view are not clipped.
							params.height = LayoutParams.WRAP_CONTENT;
						} else {
							mEmoticonPanelTask.postToUI();
						}
					} else {
						// WRAP_CONTENT is negative, so a fully open panel skips this recomputation
						// and is hidden at once in the next check.
						if (params.height > barHight) {
							// With the 1 ms hide duration any t of 1 or more gives a height at or
							// below the bar; only t of 0 keeps it above and causes one more post.
							params.height = (int) (barHight + (mEmoticonPanelTask.EmojiPanelHight - (1.0 * t / mEmoticonPanelTask.duration)
									* mEmoticonPanelTask.EmojiPanelHight));
						}
						if (params.height <= barHight) {
							// Gone before the height is released, so WRAP_CONTENT then measures
							// only the input bar.
							mEmoticonPanel.setVisibility(GONE);
							params.height = LayoutParams.WRAP_CONTENT;
						} else {
							mEmoticonPanelTask.postToUI();
						}
					}
					mEmoticonPanelTask.view.setLayoutParams(params);
				}
			});
			this.view = view;
			defaultBarHight = getResources().getDimensionPixelSize(R.dimen.input_view_bar_hight);
			EmojiPanelHight = (int) (202.5 * getResources().getDisplayMetrics().density);
		}

		/**
		 * When showing, the panel is made visible and the height is pinned to the bar height
		 * first, so growth starts from the collapsed size; the start time is reset on every call.
		 */
		public void start(boolean show, int duration) {
			this.show = show;
			this.duration = duration;
			if (show) {
				mEmoticonPanel.setVisibility(VISIBLE);
				mEmoticonPanelTask.view.getLayoutParams().height = mInputBar.isShown() ? mEmoticonPanelTask.getBarHight() : 0;
			}
			this.startTime = System.currentTimeMillis();
			// cancel() is called before postToUI(), so a new start does not leave an earlier run
			// posted alongside it.
			cancel();
			postToUI();
		}
	}

	public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public ChatInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatInputView(Context context) {
		this(context, null);
	}

	/**
	 * Layout order matters: the panel must be added as a child before findViewById can find the
	 * pager, tabs and indicator inside it, and the task must exist before the final hide call.
	 */
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// In the layout editor only the orientation is set; nothing is inflated.
		if (isInEditMode()) {
			return;
		}
		mRichTextManager = RichTextManager.getInstance();

		mInputBar = (LinearLayout) inflate(getContext(), R.layout.input_view_inputbar, null);
		mBtnEmoticon = (ImageView) mInputBar.findViewById(R.id.btn_emoticon);
		mFlEmoticon = mInputBar.findViewById(R.id.fl_emoticon);
		mEditTextInput = (AtEditText) mInputBar.findViewById(R.id.edit_text_input);
		mFlEmoticon.setOnClickListener(mOnClickListener);
		mEditTextInput.setOnClickListener(mOnClickListener);
		mEditTextInput.addTextChangedListener(mTextWatcher);
		mEditTextInput.setOnEditorActionListener(mOnEditorActionListener);
		// Turns off automatic keyboard display when the field gains focus, so the listeners below
		// decide when the keyboard appears; if the call fails the exception is printed and default
		// behaviour remains.
		try {
			Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(mEditTextInput, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEditTextInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gained any other way than the emoticon button toggles the keyboard and
				// hides the panel.
				if (hasFocus) {
					if (mIsRequestFocusByEmojiButtonClick) {
						mIsRequestFocusByEmojiButtonClick = false;
					} else {
						SoftKeyboardUtils.toggleSoftInput(getContext());
						setEmoticonPanelVisibility(false);
					}
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mInputBar, lp);

		mEmoticonPanel = (LinearLayout) inflate(getContext(), R.layout.input_view_emoticon_panel, null);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mEmoticonPanel, lp);

		mSend = (BaseTextView) mInputBar.findViewById(R.id.btvSend);
		mSend.setOnClickListener(mOnClickListener);

		mSilies = mRichTextManager.getSmilies();
		mEmojis = mRichTextManager.getEmojis();
		mYanWorlds = mRichTextManager.getYanWords();
		// Ceiling division: 45 smilies give (45 + 19) / 20 = 3 pages; 12 word emoticons give (12 +
		// 4) / 5 = 3 pages.
		mSmilyPageCount = (mSilies.size() + EMOTICON_SIZE - 1) / EMOTICON_SIZE;
		mEmojiPageCount = (mEmojis.size() + EMOTICON_SIZE - 1) / EMOTICON_SIZE;
		mYanWorldPageCount = (mYanWorlds.size() + YAN_WORLD_SIZE - 1) / YAN_WORLD_SIZE;

		mRecents = new ArrayList<>();

		// mRecents was just created empty, so here the recent group has no page and initRecent
		// hides its tab.
		mRecentPageCount = mRecents.size() > 0 ? 1 : 0;
		mPagerCount = mRecentPageCount + mSmilyPageCount + mEmojiPageCount + mYanWorldPageCount;
		mEmoticonPager = (ViewPager) findViewById(R.id.emoticon_pager);
		// Requires the view to live in a FragmentActivity, since the context is cast to get its
		// support fragment manager.
		mAdapter = new EmotionPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager());

		mEmoticonPager.setAdapter(mAdapter);

		mEmoticonTab = (RadioGroup) findViewById(R.id.emoticon_bar);
		// The recent tab is checked before the change listener is attached, so this does not move
		// the pager.
		mEmoticonTab.check(R.id.rbtn_recent);
		mEmoticonTab.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
		mIndicator.setViewPager(mEmoticonPager);
		initRecent();

		mIndicator.setOnPageChangeListener(mOnPageChangeListener);

		// Created last, because the hide call below runs the task and its handler reads fields set
		// above.
		mEmoticonPanelTask = new EmoticonPanelTask(this);
		setEmoticonPanelVisibility(false);
	}

	/**
	 * Gives the indicator one block per group (3 without recent pages, 4 with) and shows or hides
	 * the recent tab; each change is applied only when the current state differs.
	 */
	private void initRecent() {
		if (mRecentPageCount == 0) {
			if (mIndicator != null && mIndicator.getBlocksSize() != 3) {
				mIndicator.setBlocks(new int[] { mSmilyPageCount, mEmojiPageCount ,mYanWorldPageCount});
			}
			if (mEmoticonTab != null) {
				View btnRecent = mEmoticonTab.findViewById(R.id.rbtn_recent);
				if (btnRecent != null && btnRecent.getVisibility() != GONE) {
					btnRecent.setVisibility(GONE);
				}
			}
		} else {
			if (mIndicator != null && mIndicator.getBlocksSize() != 4) {
				mIndicator.setBlocks(new int[] { mRecentPageCount, mSmilyPageCount, mEmojiPageCount ,mYanWorldPageCount});
			}
			if (mEmoticonTab != null) {
				View btnRecent = mEmoticonTab.findViewById(R.id.rbtn_recent);
				if (btnRecent != null && btnRecent.getVisibility() != VISIBLE) {
					btnRecent.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * 设置输入栏View是否可见
	 * 
	 * @param show
	 */
	public void setInputBarVisiblity(boolean show) {
		mInputBar.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * 显示或隐藏表情面板
	 * 
	 * @param show
	 *            true显示，false隐藏
	 */
	public void setEmoticonPanelVisibility(boolean show) {
		setEmoticonPanelVisibility(show, false);
	}

	/**
	 * 显示或隐藏表情面板
	 * 
	 * @param show
	 *            true显示，false隐藏
	 * @param withAnimation
	 *            是否使用动画
	 */
	public void setEmoticonPanelVisibility(boolean show, boolean withAnimation) {
		// Hiding always uses a 1 ms duration, so only showing with animation takes 200 ms.
		mEmoticonPanelTask.start(show, (show && withAnimation) ? 200 : 1);
	}

	/**
	 * 关闭输入控件,表情面板一同关闭
	 */
	public void closeInputView() {
		setEmoticonPanelVisibility(false);
		SoftKeyboardUtils.closeSoftKeyBoard(getContext());
	}

	/**
	 * 表情面板是否显示
	 * 
	 * @return true表情面板显示,false表情面板隐藏
	 */
	public boolean isEmoticonPanelShown() {
		// isShown also needs every ancestor to be visible, so this reports false while the whole
		// widget is hidden.
		return mEmoticonPanel.isShown();
	}

	/**
	 * 设置输入框的内容
	 * 
	 * @param text
	 */
	public void setText(CharSequence text) {
		mEditTextInput.setText(text);
	}

	/**
	 * 设置输入框的内容
	 * 
	 * @param resid
	 */
	public void setText(int resid) {
		mEditTextInput.setText(resid);
	}

	/**
	 * 设置输入框的hint内容
	 * 
	 * @param text
	 */
	public void setHintText(CharSequence text) {
		mEditTextInput.setHint(text);
	}

	/**
	 * 设置输入框的hint内容
	 * 
	 * @param resid
	 */
	public void setHintText(int resid) {
		mEditTextInput.setHint(resid);
	}

	public void openSoftKeyboard() {
		setEmoticonPanelVisibility(false);
		mEditTextInput.requestFocus();// 请求焦点
		// Assumes the hosting context is a BaseActivity.
		BaseActivity context = (BaseActivity) this.getContext();
		SoftKeyboardUtils.showSoftInput(context, mEditTextInput);// 弹出软件
	}

	public void closeSoftKeyboard() {
		SoftKeyboardUtils.closeSoftKeyBoard(getContext());
	}

	public void setOnInputEeventListener(OnInputEeventListener mOnInputEeventListener) {
		this.mOnInputEeventListener = mOnInputEeventListener;
	}

	public void setOnEmoticonClickListener(OnEmoticonClickListener mOnEmoticonClickListener) {
		this.mOnEmoticonClickListener = mOnEmoticonClickListener;
	}

	public void startAtUser() {
		mEditTextInput.startAtUser();
	}

	public void startTopic() {
		mEditTextInput.startTopic();
	}

	/*** 用户@回调 *********/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回真确数据，添加@用户
		mEditTextInput.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 表情Adapter
	 */
	class EmotionPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Used as the item id of position 0; changing it gives that page a new fragment identity
		 * in FragmentPagerAdapter.
		 */
		private long recentUpdateTime = System.currentTimeMillis();

		public EmotionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void updateRecentId(long time) {
			this.recentUpdateTime = time;
		}

		/**
		 * Returns one page of 20 cells, padded with nulls, plus a trailing backspace entry; a
		 * postion past the last page makes subList throw.
		 */
		private ArrayList<EmoticonBean> getPageData(int postion, List<EmoticonBean> source) {
			int start = postion * EMOTICON_SIZE;
			int end = start + EMOTICON_SIZE;
			int space = 0;
			// Example with 45 items at postion 2: start 40, end 60 is clamped to 45, so 5 items,
			// 15 nulls and the backspace make 21 entries.
			if (end > source.size()) {
				space = end - source.size();
				end = source.size();
			}
			ArrayList<EmoticonBean> data = new ArrayList<>(source.subList(start, end));
			for (int i = 0; i < space; i++) {
				data.add(null);
			}
			EmoticonBean back = new EmoticonBean(EmoticonBean.TYPE.BACK_SAPCE);
			data.add(back);
			return data;
		}

		@Override
		public long getItemId(int position) {
			long returnValue = super.getItemId(position);
			if (position == 0) {
				returnValue = recentUpdateTime;
			}
			return returnValue;
		}

		@Override
		public Fragment getItem(int postion) {
			ArrayList<EmoticonBean> data;
			Fragment fragment ;
			// Positions map to groups by running sums of the page counts, in the same order as
			// mPagerCount and the tab checks.
			if (postion < mRecentPageCount) {// recent
				data = getPageData(postion, mRecents);
				ImageEmoticonFragment customfragment = new ImageEmoticonFragment();
				fragment = customfragment;
				customfragment.setOnEmoticonClickListener(mEmoticonClickListener);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("EmoticonBeanList", data);
				customfragment.setArguments(bundle);
			} else if (postion < mRecentPageCount + mSmilyPageCount) {
                /*自定义表情*/
				data = getPageData(postion - mRecentPageCount, mSilies);
				ImageEmoticonFragment customfragment = new ImageEmoticonFragment();
				fragment = customfragment;
				customfragment.setOnEmoticonClickListener(mEmoticonClickListener);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("EmoticonBeanList", data);
				customfragment.setArguments(bundle);
			} else if (postion < mRecentPageCount + mSmilyPageCount + mEmojiPageCount) {
                /*Emoji表情*/
				data = getPageData(postion - mRecentPageCount - mSmilyPageCount, mEmojis);
				ImageEmoticonFragment imgEmotionFragment = new ImageEmoticonFragment();
				fragment = imgEmotionFragment;
				imgEmotionFragment.setOnEmoticonClickListener(mEmoticonClickListener);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("EmoticonBeanList", data);
				imgEmotionFragment.setArguments(bundle);
			}else{
				/*自定义文字表情*/
				int pos  = postion-mRecentPageCount - mSmilyPageCount - mEmojiPageCount;
				int start = pos * YAN_WORLD_SIZE;
				int end = start + YAN_WORLD_SIZE;
				if (end > mYanWorlds.size()) {
					end = mYanWorlds.size();
				}
				data = new ArrayList<>(mYanWorlds.subList(start, end));
				data.add(new EmoticonBean(EmoticonBean.TYPE.BACK_SAPCE));
				WordEmoticonFragment cFragment = new WordEmoticonFragment();
				fragment = cFragment;
				cFragment.setOnEmoticonClickListener(mEmoticonClickListener);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("EmoticonBeanList", data);
				cFragment.setArguments(bundle);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mPagerCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when notifyDataSetChanged is
			// called.
			return POSITION_NONE;
		}
	}

	/**
	 * 输入法动作键监听，触发发送
	 */
	private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any IME action sends, but only if more than a second has passed since the last
			// debounced call; the action is consumed either way.
			if(checkComfirmTime()){
				performSendClick();
			}
			return true;
		}
	};
	
	private final TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only a one-character insertion of a newline counts as an enter press.
			if(MANUAL_INTERCEPT_ENTER&&isInputEnter(s, start, count)){
				isEnterInputed=true;
			}
		}
		
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(MANUAL_INTERCEPT_ENTER){
				// Copy made before every edit so that afterTextChanged can restore the text and
				// its spans.
				textBeforeInput = new SpannableStringBuilder(s);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(MANUAL_INTERCEPT_ENTER){
				if (isEnterInputed) {
					// Restores the text from before the newline and then sends; if the debounce
					// rejects it, the flag stays set and the newline stays in the field.
					if (checkComfirmTime()) {
						isEnterInputed = false;
						revertText(s, textBeforeInput);

						performSendClick();
					}
				}
			}
		}
	};
	private final AbstractEmoticonFragment.OnEmoticonClickListener mEmoticonClickListener = new AbstractEmoticonFragment.OnEmoticonClickListener() {

		@Override
		public void onEmoticonClick(EmoticonBean e) {
			// The emoticon is inserted only while the input bar is visible, but the outer listener
			// is told in every case.
			if (mInputBar.isShown()) {
				mEditTextInput.input(e);
			}
			if (mOnEmoticonClickListener != null) {
				mOnEmoticonClickListener.onEmoticonClick(e);
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// Only acts on the tab that is now checked; the pager moves without smooth scrolling,
			// through the indicator bound to it.
			if (((RadioButton) findViewById(checkedId)).isChecked()) {// 被选中bar优先
				if (checkedId == R.id.rbtn_recent) {
					// The recent tab moves the pager only when the current page lies outside the
					// recent group.
					if (mEmoticonPager.getCurrentItem() >= mRecentPageCount) {
						mIndicator.setCurrentItem(0, false);
					}
				} else if(checkedId == R.id.rbtn_smily){
					mIndicator.setCurrentItem(mRecentPageCount, false);
				} else if (checkedId == R.id.rbtn_emoji){
					mIndicator.setCurrentItem(mRecentPageCount + mSmilyPageCount,false);
				}else if (checkedId == R.id.rbtn_string_smily){
					mIndicator.setCurrentItem(mRecentPageCount + mSmilyPageCount + mEmojiPageCount,false);
				}
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new OnBaseClickListener() {
		
		@Override
		public void onBaseClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.fl_emoticon) {
				// The button toggles: an open panel gives way to the keyboard, otherwise the
				// keyboard is closed and the panel slides in.
				boolean show = !mEmoticonPanel.isShown();
				if (!show) {
					SoftKeyboardUtils.toggleSoftInput(getContext());
					setEmoticonPanelVisibility(false, true);
				} else {
					if (!mEditTextInput.hasFocus()) {
						// Flag set before requestFocus so the focus listener does not open the
						// keyboard that is about to be closed.
						mIsRequestFocusByEmojiButtonClick = true;
						mEditTextInput.requestFocus();
					}
					SoftKeyboardUtils.closeSoftKeyBoard(getContext());
					setEmoticonPanelVisibility(true, true);
				}
			} else if (viewId == R.id.btvSend) {
				performSendClick();
			} else if (viewId == R.id.edit_text_input) {
				setEmoticonPanelVisibility(false, true);
				SoftKeyboardUtils.showSoftInput(getContext(), mEditTextInput);
			}
			
		}

	};
	

	private void performSendClick() {
		// The text is passed as it is, with the overflow flag from AtEditText; the field is not
		// cleared here.
		String str = mEditTextInput.getText().toString();
		if (mOnInputEeventListener != null) {
			mOnInputEeventListener.onSendClick(str, mEditTextInput.isOutOfChars());
		}
	}

	public interface OnInputEeventListener {
		void onSendClick(String textStr, boolean outOfChars);
	}

	public void setMaxChars(int length) {
		mEditTextInput.setMaxChars(length);
	}

	public boolean isOutOfChars() {
		return mEditTextInput.isOutOfChars();
	}

	/******
	 * for 主题或者@对象
	 *************************/

	public List<AtEditText.Been> getAtInfos() {
		return mEditTextInput.getAtInfos();
	}

	public List<AtEditText.Been> getTopics() {
		return mEditTextInput.getTopics();
	}

	public boolean isAtUserEnable() {
		return mEditTextInput.isAtUserEnable();
	}

	public void setAtUserEnable(boolean atUserEnable) {
		mEditTextInput.setAtUserEnable(atUserEnable);
	}

	public boolean isTopicEnable() {
		return mEditTextInput.isTopicEnable();
	}

	public void setTopicEnable(boolean enable) {
		mEditTextInput.setTopicEnable(enable);
	}

	public void setMode(ModeEnum mode) {
		// Acts only when the mode changes; DEFAULT changes nothing, so settings applied by CHAT
		// stay in place after switching back.
		if (mModeEnum != mode) {
			mModeEnum = mode;
			switch (mModeEnum) {
			case COMMENT:
				if (mEmoticonTab != null) {
					mEmoticonTab.check(R.id.rbtn_smily);
				}
				break;
			// Chat mode drops the enter interception and the IME send listener, raises the limit
			// to 1000 characters, and turns off topics and @ mentions.
			case CHAT:
				MANUAL_INTERCEPT_ENTER =false;
				if(mEditTextInput!=null){
					mEditTextInput.removeTextChangedListener(mTextWatcher);
					mEditTextInput.setOnEditorActionListener(null);
					mEditTextInput.setOnEditorActionable(false);
					mEditTextInput.setMaxChars(1000);
					mEditTextInput.setTopicEnable(false);
					mEditTextInput.setAtUserEnable(false);
				}
				if (mEmoticonTab != null) {
					mEmoticonTab.check(R.id.rbtn_smily);
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Returns true only when more than 1000 ms have passed since the previous call, and records
	 * every call, so rapid calls keep extending the window: calls at 0, 500, 1400 and 2500 ms give
	 * false, false, false, true once the first has set the time.
	 */
	public boolean checkComfirmTime(){
		synchronized (this) {
			boolean result = false;
			long time = System.currentTimeMillis();
			if(time - comfirmTime>1000){
				result = true;
			}
			comfirmTime = time;
			return result;
		}
	}

	private boolean isInputEnter(CharSequence s, int start, int count) {
	    return count == 1 && s.charAt(start) == '\n';
	}

	private void revertText(Editable s, SpannableStringBuilder textBeforeInput) {
		// Replaces the content, then copies every span except NoCopySpan ones from the snapshot,
		// clamping each to 0 through the snapshot length.
		s.replace(0, s.length(), textBeforeInput);

		int start = 0;
		int end = textBeforeInput.length();

		Object[] spans = textBeforeInput.getSpans(start, end, Object.class);
		for (int i = 0; i < spans.length; i++) {
			if (!(spans[i] instanceof NoCopySpan)) {
				int st = textBeforeInput.getSpanStart(spans[i]) - start;
				int en = textBeforeInput.getSpanEnd(spans[i]) - start;
				int fl = textBeforeInput.getSpanFlags(spans[i]);

				if (st < 0)
					st = 0;
				if (st > end - start)
					st = end - start;
				if (en < 0)
					en = 0;
				if (en > end - start)
					en = end - start;
				s.setSpan(spans[i], st, en, fl);
			}
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab strip on the group of the selected page, checking a tab only when a
			// different one is checked, so the check listener fires only on a real change.
			int btnId = mEmoticonTab.getCheckedRadioButtonId();
			if (position < mRecentPageCount) {
				if (btnId != R.id.rbtn_recent) {
					mEmoticonTab.check(R.id.rbtn_recent);
				}
			} else if (position < mRecentPageCount + mSmilyPageCount) {
				if (btnId != R.id.rbtn_smily) {
					mEmoticonTab.check(R.id.rbtn_smily);
				}
			} else if (position < mRecentPageCount + mSmilyPageCount + mEmojiPageCount) {
				if (btnId != R.id.rbtn_emoji) {
					mEmoticonTab.check(R.id.rbtn_emoji);
				}
			} else if (position >= mRecentPageCount + mSmilyPageCount + mEmojiPageCount) {
				if (btnId != R.id.rbtn_string_smily) {
					mEmoticonTab.check(R.id.rbtn_string_smily);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public enum ModeEnum {
		DEFAULT, CHAT, COMMENT
	}
	
	
	public View getSendButtonView(){
		return mSend;
	}
	public View getEmoticonView(){
		return  mFlEmoticon;
	}

}
