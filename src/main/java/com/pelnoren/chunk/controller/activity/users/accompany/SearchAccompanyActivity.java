/*
 * Provides a song-accompaniment search screen in which every edit of the search box triggers a
 * lookup, and results are shown in one of two lists depending on currentMode. In official mode,
 * searchByEditText posts a Task carrying the key to the background, queryOfficialData queries the
 * local AccompanyDaoManger and fills the shared fields officialBeats, beatInfoList and
 * officialSingers, and a result Task posted back to the UI refreshes the adapter. lastQueryTask is
 * compared at each step so that only the newest keystroke's query reaches the list. In original
 * mode, SingleAccompanyData performs the request and OriginalListener reports back.
 * updateSearchState decides which panels are visible for each search state.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseListView;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseItemClickListener;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AccompanyConfig;
import com.pelnoren.chunk.app.database.beat.AccompanyDaoManger;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DBCharacterFilter;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.accompany.OfficialAccompanyAdapter;
import com.pelnoren.chunk.controller.adapter.accompany.OriginalAccompanyAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRoomOnWheatData;
import com.pelnoren.chunk.model.accompany.AccompanySongInfo;
import com.pelnoren.chunk.model.accompany.OfficialAccompany;
import com.pelnoren.chunk.model.accompany.OfficialAccompanySingers;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.RecordSearchConstants;
import com.pelnoren.chunk.model.accompany.SingleAccompanyData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAccompanyActivity extends BaseActivity{

	/**
	 * Search input whose text changes drive every search; its focus and cursor are also toggled by
	 * hideInput.
	 */
	private BaseEditText edt_search;
	private ImageView searchClear;

	//正式beat
	private final int MSG_SEARCH_OFFICIAL = 1;
	/**
	 * Posted to the UI with the finished query Task as its argument, so the handler can drop
	 * results from superseded queries.
	 */
	private final int MSG_SEARCH_OFFICIAL_RESULT = 2;
	/**
	 * Posted to the UI to empty the official list, either for an empty key or when filtering
	 * leaves nothing to query.
	 */
	private final int MSG_CLEAR_OFFICIAL = 3;
	private View tv_search_state_layout;
	private BaseTextView tv_search_state = null;
	private TextView recordNoResult;
	private RelativeLayout rl_official_content = null;
	private BaseListView official_list = null;

	//原创
	private LinearLayout ll_original_content = null;
	private BaseListView original_list_view = null;

	private AccompanyDaoManger beatDaoManger = null;
	private SingleAccompanyData singleBeatData = null;
	/**
	 * Built from officialBeats by parseBeatInfoArr and handed to the official adapter and to the
	 * local cache sync.
	 */
	private List<AccompanyInfo> beatInfoList = null;//官方，原创beat列表

	private static final int MODE_OFFICIAL = 0;// 官方
	private static final int MODE_ORIGINAL = 1;// 原创
	/**
	 * Selects the branch taken in searchByEditText: official rows from the local database, or
	 * original songs from the network request.
	 */
	private int currentMode = MODE_OFFICIAL;

	private List<OfficialAccompany> officialBeats = null;
	private List<OfficialAccompanySingers> officialSingers = null;
	private OriginalAccompanyAdapter originalBeatAdapter = null;//原创适配器
	private OfficialAccompanyAdapter officialBeatsAdapter = null;//官方适配器
	private boolean requestOriginalFailed = false;//网络请求原创歌曲失败

	/**
	 * Reset to false in onStop so that the next onRestart reopens the keyboard exactly once.
	 */
	private boolean isSoftKeyboardShow;
	/**
	 * 从哪个activity进入点歌页面的标识
	 */
	private AccompanyOperateEnum mAccompanyOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;

	/**
	 * 操作点歌，轻接等相关操作类
	 */
	private AccompanyRoomOnWheatData mAccompanyRoomOnWheatData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the original-list click handler after super.onCreate, and it dereferences
		// original_list_view, so that list must already be found by then.
		initOriginalListItemListener();
	}
	@Override
	public void receiveParam() {
		Intent intent=getIntent();
		if(intent!=null){
			Bundle bundle=intent.getExtras();
			if(bundle!=null&&!bundle.isEmpty()){
				if(bundle.containsKey(IntentKey.ACCOMPANY_OPERATE)){
					// The operate mode arrives as an int and is mapped back by
					// AccompanyOperateEnum.check; startSingerActivity forwards the same value as
					// an ordinal.
					mAccompanyOperateEnum = AccompanyOperateEnum.check(bundle.getInt(IntentKey.ACCOMPANY_OPERATE));
				}
				
			}
		}
	}
	@Override
	public void initData() {
		
	} 
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initViews() {
		StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
		setContentView(R.layout.search_accompany_layout);
		edt_search = (BaseEditText)findViewById(R.id.ed_search);
		edt_search.setHint(R.string.record_main_toolbar_item_singles_search);
		searchClear = (ImageView) findViewById(R.id.iv_clear);
		findViewById(R.id.tv_search).setVisibility(View.GONE);
		// Shows the keyboard after a 100 ms delay rather than immediately, once the view has been
		// posted to.
		edt_search.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftKeyboard(edt_search);
            }
        }, 100);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		recordNoResult = (TextView) findViewById(R.id.record_no_result);
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box hides both the clear button and the no-result hint, but the search
				// below still runs so the official list is cleared too.
				if (s.toString().length() > 0) {
					searchClear.setVisibility(View.VISIBLE);
				} else {
					searchClear.setVisibility(View.GONE);
					recordNoResult.setVisibility(View.GONE);
				}
				searchByEditText(s.toString());

			}
		});
		edt_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edt_search.setCursorVisible(true);
				if (edt_search.getEditableText().length() > 0) {
					searchClear.setVisibility(View.VISIBLE);
				}
				// Returning false lets the edit text handle the touch normally after the cursor is
				// shown.
				return false;
			}
		});
		edt_search.setOnKeyListener(new View.OnKeyListener() {
			//回车时隐藏软键盘，并消费回车事件
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed on both key down and key up, so no newline or action reaches
				// the field; the keyboard is hidden only on key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					CommonUtils.hideSoftKeyboard(edt_search);
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});
		tv_search_state_layout = findViewById(R.id.tv_search_state_layout);
		tv_search_state = (BaseTextView) findViewById(R.id.tv_search_state);
		official_list = (BaseListView) findViewById(R.id.official_list);
		rl_official_content = (RelativeLayout) findViewById(R.id.rl_official_content);
		ll_original_content = (LinearLayout) findViewById(R.id.ll_original_content);
		original_list_view = (BaseListView) findViewById(R.id.original_list_view);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		rootLayout.setOnClickListener(onBaseClickListener);
		iv_back.setOnClickListener(onBaseClickListener);
		searchClear.setOnClickListener(onBaseClickListener);
		//初始化原创适配器
		if(originalBeatAdapter == null){
			originalBeatAdapter = new OriginalAccompanyAdapter(this, null);
		}
		original_list_view.setAdapter(originalBeatAdapter);
		// Any touch on the official list dismisses the keyboard, and returning false still lets
		// the list scroll and click.
		official_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInput();
				return false;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
    }

	/**
	 * 隐藏输入法
	 */
	public void hideInput(){
		CommonUtils.hideSoftKeyboard(edt_search);
		edt_search.setCursorVisible(false);
		edt_search.clearFocus();
	}
	@Override
	public void onBackPressed() {
		back();
	}
	private void back(){
		SoftKeyboardUtils.closeSoftKeyBoard(this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
	}
	@Override
	protected void onStop() {
		super.onStop();
		hideInput();
		isSoftKeyboardShow = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true when the event point lies inside the view's on-screen rectangle, edges
	 * included; for a view at (10, 20) sized 100 by 50, x must be within 10..110 and y within
	 * 20..70.
	 */
	protected boolean isTouchOnView(MotionEvent ev, View view) {
		boolean bResult = false;
		int[] location = {0,0};
		view.getLocationOnScreen(location);
		if(location != null && location.length >= 2){
			int xLeft = location[0];
			int yLeft = location[1];
			int xRight = xLeft + view.getWidth();
			int yRight = yLeft + view.getHeight();
			if(!(ev.getX() < xLeft || ev.getX() > xRight || ev.getY() < yLeft || ev.getY() > yRight)){
				bResult = true;
			}
		}
		return bResult;
	}

	@Override
	public boolean isCloseSoftKeyboardInTouch(MotionEvent ev) {
		if (isTouchOnView(ev, tv_search_state)) {
			return false;
		}
		return true;
	}

	OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {

		@Override
		public void onBaseClick(View v) {
			switch(v.getId()){
				case R.id.iv_back:
					back();
					break;
				case R.id.iv_clear:
					// Clearing the text fires afterTextChanged, which hides the clear button and
					// runs an empty search that clears the official list.
					edt_search.setText("");
					break;
				case R.id.rootLayout:
					hideInput();
					break;
				default:
					break;
			}
		}
	};
	private void searchByEditText(String key){
		if(currentMode == MODE_OFFICIAL){
			try {
				if (beatDaoManger == null) {
					beatDaoManger = new AccompanyDaoManger(this);
				}
				// The state is switched to SEARCHING before the task is posted, which hides both
				// result panels until a result arrives.
				updateSearchState(RecordSearchConstants.SEARCH_STATE.SEARCHING);
				if(TextUtils.isEmpty(key)){
					// Setting lastQueryTask to null makes any query still in flight fail the
					// identity checks in mTaskHandler, so its results are never shown.
					lastQueryTask = null;
					new Task(MSG_CLEAR_OFFICIAL, mTaskHandler).postToUI();
				}else{
					// Each keystroke replaces lastQueryTask; for example, typing "ab" then "abc"
					// quickly leaves the "ab" task stale, so it is skipped or its result ignored.
					lastQueryTask = new Task(MSG_SEARCH_OFFICIAL, mTaskHandler, key);
					lastQueryTask.postToBackground();
				}
			}catch(Exception e){
			}
		}else if(currentMode == MODE_ORIGINAL){
			// An original search is sent only for a non-empty key that differs from the last one
			// sent, or after a failed request; repeating "abc" after a success sends nothing,
			// while repeating it after a failure retries.
			if(!TextUtils.isEmpty(key) && (requestOriginalFailed || !TextUtils.equals(key, lastOriginalKey))){
				requestOriginalData(key);
			}
		}
	}
	/**
	 * Converts each OfficialAccompany into an AccompanyInfo in the same order, replacing
	 * beatInfoList with a new list on every call.
	 */
	private void parseBeatInfoArr(){
		beatInfoList = new ArrayList<AccompanyInfo>();
		for(int i = 0; i < officialBeats.size(); i++){
			AccompanyInfo beatInfo = new AccompanyInfo();
			OfficialAccompany officialAccompany = officialBeats.get(i);
			beatInfo.setBeatId(officialAccompany.getBeat_id());
			beatInfo.setSingerAvatar(officialAccompany.getSinger_avatar());
			beatInfo.setName(officialAccompany.getName());
			beatInfo.setSingerName(officialAccompany.getSinger_name());
			// High-quality beats get type 3 and all others type 1.
			beatInfo.setBeatType(officialAccompany.is_hq() ? 3 : 1);
			beatInfo.setRecommend(officialAccompany.is_recommend());
			beatInfo.setSingerNameOne(officialAccompany.getSingerNameOne());
			beatInfo.setSingerIdOne(officialAccompany.getSingerIdOne());
			// The singer id is set only for a non-empty, all-digit string; "12345" becomes 12345,
			// while a digit string too large for an int throws NumberFormatException and leaves
			// the id at 0.
			if(!TextUtils.isEmpty(officialAccompany.getSinger_id()) && TextUtils.isDigitsOnly(officialAccompany.getSinger_id())){
				int singerId = 0;
				try{
					singerId = Integer.parseInt(officialAccompany.getSinger_id());
				}catch(NumberFormatException e){
				}
				beatInfo.setSingerId(singerId);
			}
			beatInfoList.add(beatInfo);
		}
	}

	private void compareBeatInfoArr(){
		// Passes the freshly built list to RecordController so its local cache is synced against
		// these search results.
		RecordController.getInstance().syncLocalCacheBeatInfo(this.beatInfoList);
	}
	/**
	 * Reached through the MSG_SEARCH_OFFICIAL message; it overwrites officialBeats, beatInfoList
	 * and officialSingers, which updateOfficialBeatsAdapter later reads when the result message
	 * arrives.
	 */
	private void queryOfficialData(String key, Task lastTask){
		try{
			// The key is converted with t2s and then passed through DBCharacterFilter before
			// querying; if either step throws, the key keeps the value it had at that point.
			key = SimplifiedConvertUtils.instance().t2s(key);
			key = DBCharacterFilter.getFilterString(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Filtering can leave an empty key, in which case the list is cleared instead of running a
		// query.
		if (!TextUtils.isEmpty(key)) {
			officialBeats = beatDaoManger.querySongByKey(key);
			parseBeatInfoArr();
			compareBeatInfoArr();
			officialSingers = beatDaoManger.queryOfficialSingerByKey(key);
			// Passes the originating task along so the UI side can check it is still the latest
			// query.
			new Task(MSG_SEARCH_OFFICIAL_RESULT, mTaskHandler, lastTask).postToUI();
		} else {
			new Task(MSG_CLEAR_OFFICIAL, mTaskHandler, lastTask).postToUI();
		}
	}

	private Task lastQueryTask = null;
	private ITaskHandler mTaskHandler = new ITaskHandler() {

		@Override
		public void handler(Task task, int msg, Object[] args) {
			// Messages that arrive after the activity starts finishing are dropped, so no views
			// are touched during teardown.
			if (isFinishing()) {
				return;
			}
			switch (msg) {
				case MSG_SEARCH_OFFICIAL:
					// A query task that is no longer lastQueryTask is skipped without touching the
					// database.
					if (task == lastQueryTask) {
						queryOfficialData((String) args[0], task);
					}
					break;
				case MSG_SEARCH_OFFICIAL_RESULT:
					Task officialSearchTask =(Task) args[0];
					if (officialSearchTask == lastQueryTask) {
						updateOfficialBeatsAdapter();
					}
					break;
				case MSG_CLEAR_OFFICIAL:
					// Clear messages are not checked against lastQueryTask.
					clearOfficialList();
					break;
			}
		}
	};

	private void clearOfficialList(){
		if (officialBeatsAdapter != null && !isFinishing()) {
			officialBeatsAdapter.clearData();
		}
	}
	private void updateOfficialBeatsAdapter(){
		// When both songs and singers are empty, the list is cleared and the no-result state is
		// shown.
		if (officialBeats.size() == 0&&officialSingers.size()==0) {
			clearOfficialList();
			updateSearchState(RecordSearchConstants.SEARCH_STATE.NO_SINGER_SONG);
		} else {
			updateSearchState(RecordSearchConstants.SEARCH_STATE.SUCCESS);
			rl_official_content.setVisibility(View.VISIBLE);
			//记录歌手和伴奏
			if (official_list.getAdapter() == null) {//初始化官方beat Adapter
				if(officialBeatsAdapter == null){
					officialBeatsAdapter = new OfficialAccompanyAdapter(this, beatInfoList, officialSingers, 1);
					officialBeatsAdapter.setOfficialBeatsListener(new OfficialAccompanyAdapter.IOfficialBeatsListener() {
						@Override
						public void reSortDone(int firstItemPos) {
							if(official_list != null){
								// After the adapter re-sorts its rows, the list scrolls to the
								// position it reports.
								official_list.setSelection(firstItemPos);
							}
						}

						@Override
						public void reMicQueue(AccompanyInfo songInfo) {
							userRequestSongMic(songInfo);
						}

						@Override
						public long onForbiddenSong() {
							// The adapter receives its forbidden time from the room configuration
							// manager.
							return RoomManager.instance().getConfigurationManager().getForbiddenMicTime();
						}
					});
					officialBeatsAdapter.setAccompanyOperateEnum(mAccompanyOperateEnum);
				}
				official_list.setAdapter(officialBeatsAdapter);
				official_list.setOnItemClickListener(new OnSelectBeatItemClickListener());
			} else {//更新官方beat Data
				officialBeatsAdapter.setOfficialData(beatInfoList, officialSingers);
				// Detaching and reattaching the same adapter makes the list rebuild its rows from
				// the new data and start again at the top.
				official_list.setAdapter(null);
				official_list.setAdapter(officialBeatsAdapter);
			}

		}
	}

	/**
	 * 使用房管使用服务器接口方式实现排麦
	 */
	private void userRequestSongMic(AccompanyInfo songInfo){
		// Creates the request helper only on first use and reuses it; a successful request
		// refreshes the official rows unless the activity is finishing.
		if(songInfo != null){
			if(mAccompanyRoomOnWheatData == null){
				mAccompanyRoomOnWheatData = new AccompanyRoomOnWheatData(SearchAccompanyActivity.this);
				mAccompanyRoomOnWheatData.setRoomOnWheatListener(new AccompanyRoomOnWheatData.IRoomOnWheatListener() {
					@Override
					public void onRoomOnWheatSuccess() {
						if (officialBeatsAdapter != null && !isFinishing()) {
							officialBeatsAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			mAccompanyRoomOnWheatData.userRequestSongMic( songInfo);
		}
	}

	/**
	 * Maps a clicked row back to a singer, since the list mixes song rows, singer rows and rows
	 * that belong to neither.
	 */
	class OnSelectBeatItemClickListener extends OnBaseItemClickListener{
		@Override
		public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(beatInfoList != null){
				int currentSortType = officialBeatsAdapter.getSortType();
				int beatSize = officialBeatsAdapter.getBeatSize();
				int singerSize = officialBeatsAdapter.getSingerSize();
				int index = 0;
				// With sort type 1 and songs present, row 0 and rows 1..beatSize belong to songs,
				// the two rows after them open nothing, and singers follow; with beatSize 3, row 6
				// gives index 6 - 3 - 3 = 0, the first singer.
				if(currentSortType == 1){
					if(! officialBeatsAdapter.isBeatsEmpty() ){
						if(position == 0 || (position > 0 && position < beatSize  + 1)){
						}else if(! officialBeatsAdapter.isSingersEmpty() ){
							if(position == beatSize + 1){
							}else if(position == beatSize + 2){
							}else if(position > beatSize + 2){
								index = position - beatSize - 3;
								startSingerActivity(officialBeatsAdapter.getOfficialBeatSingers().get(index));
							}
						}
					}else if(! officialBeatsAdapter.isSingersEmpty() ){
						if(position == 0){
						}else if(position > 0 && position < singerSize + 1){
							index = position - 1;
							startSingerActivity(officialBeatsAdapter.getOfficialBeatSingers().get(index));
						}
					}
				}else if(currentSortType == 2){
					if(! officialBeatsAdapter.isSingersEmpty()){
						if(position == 0 ){
						}else if(position > 0 && position < singerSize + 1){
							index = position - 1;
							startSingerActivity(officialBeatsAdapter.getOfficialBeatSingers().get(index));
						}else if(! officialBeatsAdapter.isBeatsEmpty()){
							if(position == singerSize + 1){
							}else if(position == singerSize + 2){
							}else if(position > singerSize + 2){
							}
						}
					}else if(! officialBeatsAdapter.isBeatsEmpty()){
						if(position == 0 || (position > 0 && position < beatSize + 1)){
						}else{
						}
					}
				}
			}
		}
		/**
		 * Opens the singer's own accompaniment screen, forwarding the operate mode ordinal
		 * together with the singer's id (as a string), name and image.
		 */
		private void startSingerActivity(OfficialAccompanySingers officialBeatSinger){
			if(officialBeatSinger != null){
				Intent intent = new Intent(SearchAccompanyActivity.this, SingerAccompanyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(IntentKey.ACCOMPANY_OPERATE, mAccompanyOperateEnum.ordinal());
				bundle.putString("REQUEST_SONG_SINGERID", String.valueOf(officialBeatSinger.getSinger_id()));
				bundle.putString("REQUEST_SONG_NAME", officialBeatSinger.getName());
				bundle.putString("REQUEST_SONG_AVATOR", officialBeatSinger.getImage());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	//更新原创适配器
	private void updateOriginalSongAdapter(ArrayList<AccompanySongInfo> beatSongsInfo) {
		originalBeatAdapter.setBeatSongsInfo(beatSongsInfo);
		original_list_view.setSelection(0);
	}
	private String lastOriginalKey = null;
	private void requestOriginalData(String searchKey){
		// The key is recorded before the request is sent, so the duplicate check in
		// searchByEditText compares against it even while the request is still pending.
		lastOriginalKey = searchKey;
		if(singleBeatData == null){
			singleBeatData = new SingleAccompanyData(this);
		}
		// A new listener is set on every request.
		singleBeatData.setIOriginalSongListener(new OriginalListener());
		updateSearchState(RecordSearchConstants.SEARCH_STATE.SEARCHING);
		singleBeatData.requestOriginalBeatSongInfo(searchKey);
	}

	class OriginalListener implements SingleAccompanyData.IOriginalSongListener {
		@Override
		public void onSuccess(ArrayList<AccompanySongInfo> beatSongsInfo) {
			// A null or empty result shows NO_SONG; either way the failure flag is cleared, so the
			// same key will not be sent again.
			if (CollectionUtils.isEmpty(beatSongsInfo)) {
				updateSearchState(RecordSearchConstants.SEARCH_STATE.NO_SONG);
			} else {
				updateSearchState(RecordSearchConstants.SEARCH_STATE.SUCCESS);
				ll_original_content.setVisibility(View.VISIBLE);
				updateOriginalSongAdapter(beatSongsInfo);
				original_list_view.setSelection(0);
			}
			requestOriginalFailed = false;
		}

		@Override
		public void onFail(int errCode) {
			updateSearchState(RecordSearchConstants.SEARCH_STATE.FAIL);
			// Marks the failure so the next search with the same key retries instead of being
			// skipped.
			requestOriginalFailed = true;
		}
	}

	//初始化歌曲点击事件
	private void initOriginalListItemListener() {
		original_list_view.setOnItemClickListener(new OnBaseItemClickListener() {
			@Override
			public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideInput();
			}
		});
	}
	/**
	 * Any state other than SUCCESS hides the state layout and both result panels; NO_SINGER_SONG
	 * additionally shows the no-result view and, when the local accompaniment store reports
	 * Initialized, calls isNeedUpdate on a new config.
	 */
	private void updateSearchState(RecordSearchConstants.SEARCH_STATE state){
		if(state != RecordSearchConstants.SEARCH_STATE.SUCCESS){
			tv_search_state_layout.setVisibility(View.GONE);
			rl_official_content.setVisibility(View.GONE);
			ll_original_content.setVisibility(View.GONE);
			if (state != RecordSearchConstants.SEARCH_STATE.NO_SINGER_SONG){
				// For states other than NO_SINGER_SONG, the state text is set from the state's
				// string id, while its layout is still hidden.
				tv_search_state.setText(state.getStringId());
			} else {
				/**
				 * 本地伴奏库已初始化时才检查更新
				 */
				try {
					recordNoResult.setVisibility(View.VISIBLE);
					if (AccompanyDaoManger.getState() == AccompanyConfig.LocalBeatState.Initialized) {
						AccompanyConfig mBeatConfig = new AccompanyConfig();
						mBeatConfig.isNeedUpdate();
					}
				}	catch (Exception e){
					e.printStackTrace();
				}
			}
		}else{
			// On success only the state and no-result views are hidden; callers make the matching
			// result panel visible.
			tv_search_state_layout.setVisibility(View.GONE);
			recordNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag limits reopening the keyboard to one time per stop and restart cycle.
		if (!isSoftKeyboardShow) {
			isSoftKeyboardShow = true;
			edt_search.postDelayed(new Runnable() {
				@Override
				public void run() {
					edt_search.setCursorVisible(true);
					CommonUtils.showSoftKeyboard(edt_search);
				}
			}, 100);
		}
	}
}
