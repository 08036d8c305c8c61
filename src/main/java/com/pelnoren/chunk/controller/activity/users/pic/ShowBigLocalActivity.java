/*
 * Shows local album pictures full screen in a pager and lets the user act on the current picture,
 * depending on a Type mode read from the intent. The list comes from LocalAlbumManager: the images
 * of one album in RADIO mode, and the manager's selected pictures in any other mode. initViews
 * relies on mType, mSelectIndex and mAlbumIndex having been read in receiveParam. Page changes and
 * deletions go through onChange, which keeps mSelectIndex and mCurrentInfo inside the list and
 * closes the screen when the list is empty.
 */
package com.pelnoren.chunk.controller.activity.users.pic;

import android.annotation.SuppressLint;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.HackyViewPager;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.pic.album.LocalAlbumManager;
import com.pelnoren.chunk.controller.adapter.users.pic.ShowBigLocalAdapter;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.chunk.thirdparty.photoview.PhotoView;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 描述：本地大图展示界面，负责切换，选择等操作
 */
public class ShowBigLocalActivity extends BaseActivity {

    private TopView mTopView;
    private HackyViewPager mViewPager;
    private ShowBigLocalAdapter mShowBigLocalAdapter;
    /**
     * The list being paged through. It can stay null if the manager returns nothing, and
     * onDeletePic replaces it.
     */
    private List<AlbumImageInfo> mSelectPic;
    /**
     * Stays NOTHING when the intent has no valid mode; NOTHING adds no action to the top bar.
     */
    private Type mType = Type.NOTHING;
    /**
     * Index into mSelectPic. The intent gives the starting value, and page changes and onChange
     * update it.
     */
    private int mSelectIndex = 0;
    /**
     * Picture on the current page, which the select and delete actions work on; it stays null when
     * the starting index is outside the list.
     */
    private AlbumImageInfo mCurrentInfo;

    /**
     * Album position passed to getAlbumAllChild, used only in RADIO mode.
     */
    private int mAlbumIndex = 0;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (null != intent) {
            int typeIndex = intent.getIntExtra("pic_show_key", 0);
            mSelectIndex = intent.getIntExtra("pic_show_id", 0);
            mAlbumIndex = intent.getIntExtra("pic_show_pos", 0);
            Type type = null;
            Type[] values = Type.values();
            if (null != values) {
                // The extra is the enum ordinal, so 2 gives CANCEL, while a value such as 7 or -1
                // leaves mType as NOTHING.
                if (typeIndex >= 0 && typeIndex < values.length) {
                    type = Type.values()[typeIndex];
                }
            }
            if (null != type) {
                mType = type;
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.big_user_pic_layout);
        mTopView = (TopView) findViewById(R.id.topView);
        mTopView.setLayoutBackgroundColor(getResources().getColor(R.color.yc_white_70));
        if (null != mType) {
            // Modes are compared by string resource id, so only RADIO loads an album's images;
            // NOTHING, CANCEL and DELETE page through the selected pictures.
            if (mType.getId() == Type.RADIO.getId()) {
                AlbumListInfo albumAllChild = LocalAlbumManager._ins().getAlbumAllChild(mAlbumIndex);
                if (null != albumAllChild) {
                    mSelectPic = albumAllChild.getImages();
                }
            } else {
                mSelectPic = LocalAlbumManager._ins().getElectAllPic();
            }
        }
        if (mSelectPic != null) {
            // The starting index must fall inside the list. With 3 pictures and index 3,
            // mCurrentInfo stays null, while index 0 gives the title "1/3".
            if (mSelectPic.size() != 0 & mSelectPic.size() > mSelectIndex) {
                mCurrentInfo = mSelectPic.get(mSelectIndex);
            }
            mTopView.initCommonTop(String.format("%1$d/%2$d", mSelectIndex + 1, mSelectPic.size()));
        }
        ImageView defaultImageView = (ImageView) findViewById(R.id.defaultImageView);
        defaultImageView.setVisibility(View.GONE);

        if (null != mType) {
            switch (mType) {
                // The list here is the selected pictures, so the icon starts as selected. A tap
                // flips the manager's selection for the current path and the icon, but the picture
                // stays in the pager.
                case CANCEL:
                    mTopView.setRightImageDrawable(R.drawable.me_album_select);
                    mTopView.getRightImageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mCurrentInfo) {
                                boolean elect = LocalAlbumManager._ins().getElect(mCurrentInfo.getPath());
                                if (elect) {
                                    LocalAlbumManager._ins().onSelectSettings(false, mCurrentInfo.getPath());
                                    mTopView.setRightImageDrawable(R.drawable.me_album_unselected);
                                } else {
                                    mTopView.setRightImageDrawable(R.drawable.me_album_select);
                                    LocalAlbumManager._ins().onSelectSettings(true, mCurrentInfo.getPath());
                                }
                            }

                        }
                    });
                    break;
                // onChangeCheckState decides the new state; the icon is redrawn only when it
                // returns true.
                case RADIO:
                    onRefreshElect();
                    mTopView.getRightImageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean returnValue = LocalAlbumManager._ins().onChangeCheckState(mCurrentInfo, mSelectPic);
                            if (returnValue) {
                                onRefreshElect();
                            }
                        }
                    });
                    break;
                // The button label comes from the mode's own string id, and a tap removes the
                // current picture.
                case DELETE:
                    mTopView.setRightTextViewText(getString(mType.getId()));
                    mTopView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            onDeletePic(mCurrentInfo);
                        }
                    });
                    break;
            }
        }
        mShowBigLocalAdapter = new ShowBigLocalAdapter();
        mViewPager = (HackyViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mShowBigLocalAdapter);
        mShowBigLocalAdapter.setData(this, mSelectPic);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSelectIndex = position;
                onChange();
                // In RADIO and CANCEL modes, the icon is redrawn for the new mCurrentInfo. Then
                // the zoom is reset to 1 on the new page and its two neighbours, found by views
                // whose tag equals their position.
                if (mType == Type.RADIO || mType == Type.CANCEL) {
                    onRefreshElect();
                }
                View view = mViewPager.findViewWithTag(position);
                View view_pre = mViewPager.findViewWithTag(position - 1);
                View view_next = mViewPager.findViewWithTag(position + 1);
                if (null != view && view instanceof PhotoView) {
                    ((PhotoView) view).setScale(1f);
                }
                if (null != view_pre && view_pre instanceof PhotoView) {
                    ((PhotoView) view_pre).setScale(1f);
                }
                if (null != view_next && view_next instanceof PhotoView) {
                    ((PhotoView) view_next).setScale(1f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the index passed in the intent.
        mViewPager.setCurrentItem(mSelectIndex);
    }

    @Override
    public void initData() {

    }

    /**
     * 更新状态
     */
    private void onRefreshElect() {
        // Sets the icon from the manager's selection state for the current path; does nothing when
        // there is no current picture.
        if (null != mCurrentInfo) {
            if (LocalAlbumManager._ins().getElect(mCurrentInfo.getPath())) {
                mTopView.setRightImageDrawable(R.drawable.me_album_select);
            } else {
                mTopView.setRightImageDrawable(R.drawable.me_album_unselected);
            }
        }
    }

    /**
     * 切换
     */
    private void onChange() {
        // Example: after deleting the last of 3 pictures at index 2, the reloaded list has 2, so
        // the index becomes 1 and the title reads "2/2". A null or empty list closes the screen.
        if (null != mSelectPic && mSelectPic.size() != 0) {
            // mSelectIndex is clamped here so that after a deletion it still falls inside the
            // reloaded list.
            if (mSelectIndex >= mSelectPic.size()) {
                mSelectIndex = mSelectPic.size() - 1;
            }
            mCurrentInfo = mSelectPic.get(mSelectIndex);
            mTopView.initCommonTop(String.format("%1$s/%2$s", mSelectIndex + 1, mSelectPic.size()));
        } else {
            finish();
        }
    }


    /**
     * 删除
     */
    private void onDeletePic(AlbumImageInfo info) {
        // Removes the picture from the local list and resets its state and mark in the manager.
        // The list is then reloaded from the manager, so the pager shows what the manager now
        // holds, and onChange keeps the index in range. With a null picture, only the reload and
        // onChange run.
        if (null != mType) {
            if (null != info) {
                if (null != mSelectPic) {
                    mSelectPic.remove(info);
                }
                LocalAlbumManager._ins().onRestoreSetting(info);
                LocalAlbumManager._ins().onUnMarkAlbum(info.getPath());
            }
            if (mType.getId() == Type.RADIO.getId()) {
                AlbumListInfo albumAllChild = LocalAlbumManager._ins().getAlbumAllChild(mAlbumIndex);
                if (null != albumAllChild) {
                    mSelectPic = albumAllChild.getImages();
                }
            } else {
                mSelectPic = LocalAlbumManager._ins().getElectAllPic();
            }
            if (null != mShowBigLocalAdapter) {
                mShowBigLocalAdapter.setData(this, mSelectPic);
            }
            onChange();
        }
    }

    /**
     * Modes are passed by ordinal through the "pic_show_key" extra, so changing the order changes
     * what callers open. id is a string resource used as the DELETE label and for the RADIO
     * comparison in initViews and onDeletePic.
     */
    public enum Type {
        /**
         * 默认
         */
        NOTHING(R.string.def_string),
        /**
         * 单选
         */
        RADIO(R.string.radio),
        /**
         * 去掉
         */
        CANCEL(R.string.cancel),
        /**
         * 删除
         */
        DELETE(R.string.delete);

        int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }
}
