/*
 * Lists a user's online pictures in a grid, requesting them through UserPicData on every onResume
 * and storing the result in the OnlineAlbumManger singleton before refreshing the adapter. Whether
 * the user is looking at their own album is decided by comparing the Intent's user id with the
 * logged-in id; that choice shows or hides the add button, the edit action and the empty-state
 * text. Failed loads show an ErrorView whose retry clears the cache and reloads. Both album caches
 * are cleared when the screen is destroyed.
 */
package com.pelnoren.chunk.controller.activity.users.pic;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StandardButton2View;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.users.pic.album.LocalAlbumManager;
import com.pelnoren.chunk.controller.activity.users.pic.album.OnlineAlbumManger;
import com.pelnoren.chunk.controller.adapter.users.pic.UserPicAdapter;
import com.pelnoren.chunk.model.user.pic.PicInfo;
import com.pelnoren.chunk.model.user.pic.UserPicData;
import com.pelnoren.chunk.model.user.pic.UserPicInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 用户图片管理
 */

public class UserPicActivity extends BaseActivity {

    private View mNotDataView;
    private String mUserId;
    private UserPicData mUserPicData;
    private UserPicAdapter mUserPicAdapter;
    private GridView mGridView;
    private TopView mTopView;
    private ErrorView mErrorView;
    /**
     * Stays true when there is no Intent.
     */
    private boolean isSelf = true;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            // The id arrives as an int and is kept as a string; a missing extra gives "0", which
            // is then the id requested and compared.
            mUserId = String.valueOf(intent.getIntExtra("userId", 0));
            isSelf = TextUtils.equals(BaseUserConfig.ins().getUserId(), mUserId);
        }


    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true,getResources().getColor(R.color.white));
        setContentView(R.layout.user_pic_layout);
        mTopView = (TopView) findViewById(R.id.topView);
        mErrorView = (ErrorView) findViewById(R.id.errorView);

        StandardButton2View standardButton2View = (StandardButton2View) findViewById(R.id.addPicView);
        //设置文字
        standardButton2View.setText(R.string.add);
        standardButton2View.setIOnStandardClickListener(new StandardButton2View.IOnStandardClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the add screen triggers onResume, which reloads the list.
                startEnterActivity(AddUserPicActivity.class);

            }
        });
        standardButton2View.setAvailable(true);
        mTopView.initCommonTop(getString(R.string.user_daily_pic_str));
        mNotDataView = findViewById(R.id.llNotDataView);
        mUserPicAdapter  = new UserPicAdapter(this,isSelf);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(mUserPicAdapter);

        BaseTextView btAlbumView = (BaseTextView) findViewById(R.id.btNotView);
        View llAddPicView = findViewById(R.id.llAddPicView);
        // Only the owner gets the add row and the edit action; others see a different empty-state
        // text.
        if (isSelf) {
            llAddPicView.setVisibility(View.VISIBLE);
            mTopView.setRightTextViewText(getString(R.string.edit_accompany));
            mTopView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    // Whether this button is visible at all is decided later by isVisible from the
                    // adapter's count.
                    startEnterActivity(EditOnlineUserPicActivity.class);
                }
            });
            btAlbumView.setText(R.string.add_nothing_text);
        } else {
            llAddPicView.setVisibility(View.GONE);
            btAlbumView.setText(R.string.album_empty_photos);
        }
    }

    @Override
    public void initData() {
        // Created once and reused; the listener is replaced on each call.
        if (mUserPicData == null) {
            mUserPicData = new UserPicData(this);
        }
        mUserPicData.setIOnUserPicListener(new UserPicData.IOnUserPicListener() {
            @Override
            public void onSuccess(UserPicInfo userPicInfo) {
                // A null result changes nothing on screen. UI work is posted with runOnUiThread so
                // it runs on the main thread whatever thread the callback uses.
                if (userPicInfo != null) {
                    ArrayList<PicInfo> picList = userPicInfo.getPicInfo();
                    //在线相册
                    OnlineAlbumManger.getInstance().setUserOnlinePic(picList);
                    OnlineAlbumManger.getInstance().setHost(userPicInfo.getHost());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏没有数据的View
                            mGridView.setVisibility(View.VISIBLE);
                            mNotDataView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.GONE);
                            if (mUserPicAdapter != null) {
                                mUserPicAdapter.setData(); //刷新适配器
                            }
                            isVisible();
                        }
                    });
                    // This runnable is posted after the first one, so for an empty list the
                    // no-data view hidden there is shown again while the grid stays visible and
                    // empty.
                    if (picList == null || picList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mNotDataView.setVisibility(View.VISIBLE);
                                mErrorView.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final int errno, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error numbers below 5 show the retry view, as does any error while the
                        // grid is hidden. All others hide it and leave the current content as it is.
                        if (errno < 5 || mGridView.getVisibility() != View.VISIBLE) {
                            mErrorView.setVisibility(View.VISIBLE);
                            mErrorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
                                @Override
                                public void onRequestData() {
                                    // Hides the error and the grid and clears the cache; the new
                                    // request is started directly after posting this, so it may
                                    // begin before the runnable has run.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mErrorView != null) {
                                                mErrorView.setVisibility(View.GONE);
                                            }
                                            mGridView.setVisibility(View.GONE);
                                            OnlineAlbumManger.clear();
                                        }
                                    });
                                    onRefData();
                                }
                            });
                        } else {
                            mErrorView.setVisibility(View.GONE);

                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also picks up changes made in the add and edit screens.
        onRefData();
    }


    /**
     * Without a UserPicData no request is sent; isVisible runs at once on the adapter's current
     * count and runs again after a successful load.
     */
    private void onRefData() {
        if (mUserPicData != null) {
            mUserPicData.getUserPic(mUserId);
        }
        isVisible();
    }

    /**
     * Hides the right button while the adapter is empty; INVISIBLE keeps its space in the top bar.
     * It runs for other users' albums too, although their button gets no text or action here.
     */
    public void isVisible() {
        if (mUserPicAdapter != null) {
            int count = mUserPicAdapter.getCount();
            if (mTopView != null && mTopView.getRightTextView() != null) {
                if (count == 0) {
                    mTopView.getRightTextView().setVisibility(View.INVISIBLE);
                } else {
                    mTopView.getRightTextView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both caches are shared singletons, so clearing them here keeps the next album screen
        // from showing this user's pictures.
        OnlineAlbumManger.clear();
        LocalAlbumManager.clear();
    }
}
