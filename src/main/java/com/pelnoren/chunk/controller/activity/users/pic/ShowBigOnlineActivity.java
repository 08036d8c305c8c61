/*
 * Shows full-size online album pictures in a swipeable pager and lets the user report or delete
 * the picture on screen, depending on the mode passed in the Intent. receiveParam reads the mode
 * and two indices, and initViews takes the picture list from the OnlineAlbumManger singleton,
 * hands it to the adapter and wires the top-bar action. Page swipes update mSelectIndex and call
 * onChange, which keeps mCurrentInfo and the "n/total" title in step with the visible page. A
 * successful delete reloads the list from the singleton, and an empty list posts event 43 and
 * closes the screen.
 */
package com.pelnoren.chunk.controller.activity.users.pic;

import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.HackyViewPager;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.pic.album.OnlineAlbumManger;
import com.pelnoren.chunk.controller.adapter.users.pic.ShowBigOnlineAdapter;
import com.pelnoren.chunk.controller.report.ReportManager;
import com.pelnoren.chunk.model.user.pic.PicInfo;
import com.pelnoren.chunk.model.user.pic.UserPicData;
import com.pelnoren.chunk.thirdparty.photoview.PhotoView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ShowBigOnlineActivity extends BaseActivity {

    private TopView mTopView;
    private HackyViewPager mViewPager;
    private ShowBigOnlineAdapter mShowBigOnlineAdapter;
    /**
     * Mode of the top-bar right button, sent as its ordinal in the pic_show_key extra; NOTHING
     * gets no label here and its clicks fall through both switches and do nothing.
     */
    public enum Type {
        NOTHING(R.string.def_string),REPORT(R.string.report), DELETE(R.string.delete);
        int id;

        Type(int resId) {
            this.id = resId;
        }

        public int getId() {
            return id;
        }
    }

    //保存图片信息列表
    private List<PicInfo> mSelectPic;
    //选中索引，默认为0
    private int mSelectIndex = 0;
    /**
     * Page the pager opens on and the first title number; it is separate from mSelectIndex, which
     * picks the initial mCurrentInfo.
     */
    private int mAlbumIndex = 0;
    private Type mType = Type.NOTHING;
    /**
     * Picture that report and delete act on; it stays null while mSelectIndex is outside the list.
     */
    private PicInfo mCurrentInfo;
    /**
     * Created at the end of initViews, so the delete action checks it for null.
     */
    private UserPicData mUserPicData;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0, which means NOTHING mode and index 0; the ordinal maps
            // 1 to REPORT and 2 to DELETE.
            int type = intent.getIntExtra("pic_show_key",0);
            mSelectIndex = intent.getIntExtra("pic_show_id",0);
            mAlbumIndex = intent.getIntExtra("pic_show_pos",0);
            Type t = Type.values()[type];
            if (t != null) {
                mType = t;
            }
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true,getResources().getColor(R.color.white));
        setContentView(R.layout.big_user_pic_layout);
        mTopView = (TopView) findViewById(R.id.topView);
        mTopView.setLayoutBackgroundColor(getResources().getColor(R.color.yc_white_70));
        mSelectPic = OnlineAlbumManger.getInstance().getUserOnlinePicBig();
        if (mSelectPic != null) {
            // True only when mSelectIndex falls inside the list, e.g. with 3 pictures index 3
            // gives false and mCurrentInfo stays null.
            boolean  mRead = mSelectPic.size() != 0 & mSelectPic.size() > mSelectIndex;
            if (mRead) {
                    //获取当前要显示的图片对象
                    mCurrentInfo = mSelectPic.get(mSelectIndex);
            }
            // With mAlbumIndex 2 and 5 pictures the title reads "3/5".
            mTopView.initCommonTop(String.format("%1$s/%2$s", mAlbumIndex + 1, mSelectPic.size()));
        }

        switch (mType) {
            case REPORT:
                mTopView.setRightTextViewText(R.string.report);
                break;
            case DELETE:
                mTopView.setRightTextViewText(R.string.delete);
                break;
        }
        mTopView.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mType) {
                    case REPORT:
                        //举报
                        if (mCurrentInfo != null) {
                            // The confirm dialog opens only when a current picture exists;
                            // confirming shows a toast, then reports that picture's photo id.
                            DialogHint.make(DialogConfig.Type.Cancelable,ShowBigOnlineActivity.this,R.string.report_album_hint,R.string.cancel,null,R.string.str_confirm,new HintAction() {
                                @Override
                                public void onAction() {
                                    String image_id = mCurrentInfo.getPhotoId();
                                    ToastUtils.showText(R.string.report_text);
                                    ReportManager.reportImage(ShowBigOnlineActivity.this,image_id,null);
                                }
                            }).show();
                        }
                        break;
                    case DELETE:
                        //删除
                        DialogHint.make(DialogConfig.Type.Cancelable, ShowBigOnlineActivity.this, R.string.str_delete_text,R.string.confirm, new HintAction() {
                            @Override
                            public void onAction() {
                                if (mUserPicData != null) {
                                    ArrayList<PicInfo> delPicList = new ArrayList<>();
                                    delPicList.add(mCurrentInfo);
                                    mUserPicData.deleteUserPic(delPicList,false);
                                }
                            }
                        },R.string.cancel,null).show();
                        break;
                }
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.defaultImageView);
        imageView.setVisibility(View.GONE);
        mShowBigOnlineAdapter = new ShowBigOnlineAdapter();
        mViewPager = (HackyViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mShowBigOnlineAdapter);
        mShowBigOnlineAdapter.setData(mSelectPic);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is synced first so onChange reads the new page's picture and title.
                mSelectIndex = position;
                onChange();
                // Pages are looked up by a tag equal to their position; views without that tag
                // come back null and are skipped. Resetting the neighbours to scale 1 means
                // swiping back shows an unzoomed picture.
                View view = mViewPager.findViewWithTag(position);
                View view_pre = mViewPager.findViewWithTag(position - 1);
                View view_next = mViewPager.findViewWithTag(position + 1);
                if (view != null && view instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) view;
                    photoView.setScale(1);
                }
                if (view_pre != null && view_pre instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) view_pre;
                    photoView.setScale(1);
                }
                if (view_next != null && view_next instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) view_next;
                    photoView.setScale(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on mAlbumIndex; if this changes the page, onPageSelected then moves mSelectIndex
        // to match.
        mViewPager.setCurrentItem(mAlbumIndex); //设置当前显示的页面的

        mUserPicData = new UserPicData(this);
        // On success the list and title are rebuilt; on failure the server message is shown and
        // the picture stays.
        mUserPicData.setIOnDeleteUserPicListener(new UserPicData.IOnDeleteUserPicListener() {
            @Override
            public void onSuccess() {
                refreshTopGridView();
                ToastUtils.showText(R.string.me_work_delete_succeed_hint);
            }

            @Override
            public void onError(int errno, String errMsg) {
                ToastUtils.showText(errMsg);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Drops the deleted picture from the local list and from the singleton, then reloads the list
     * from the singleton so the adapter and onChange work on the updated data.
     */
    private void refreshTopGridView() {
        if (mCurrentInfo != null) {
            mSelectPic.remove(mCurrentInfo);
        }
        OnlineAlbumManger.getInstance().deleteUserPicElect(mCurrentInfo);
        mSelectPic = OnlineAlbumManger.getInstance().getUserOnlinePicBig();
        mShowBigOnlineAdapter.setData(mSelectPic);
        onChange();
    }

    private void onChange() {
        if (mSelectPic == null || mSelectPic.size() == 0) {
            EventProxy.notifyEvent(43);
            finish();
        } else {
            // If the deleted picture was the last item, mSelectIndex moves back to the new last
            // item so mCurrentInfo follows the picture now on screen.
            if (mSelectIndex >= mSelectPic.size()) {
                mSelectIndex = mSelectPic.size() - 1;
            }
            // Example: with 3 pictures and index 2 deleted, the size becomes 2, the index is
            // clamped to 1 and the title reads "2/2".
            mCurrentInfo = mSelectPic.get(mSelectIndex);
            mTopView.initCommonTop(String.format("%1$s/%2$s", mSelectIndex + 1, mSelectPic.size()));
        }
    }
}
