/*
 * Screen where the user picks which stretch of a song's lyric to sing. The activity only wires up
 * views and passes every user action to the presenter, which decides the result and closes the
 * screen. The base class gets its presenter and model from providePresenter and provideModel. Once
 * the presenter holds the intent data, it calls onReceivedLyricInformation to fill in the title
 * and the lyric view. Dragging the selection in the lyric view sends new start and end indices to
 * the presenter, and the close button, the back key and both sing buttons each end in a presenter
 * call.
 */
package com.pelnoren.chunk.controller.activity.mood.lyric;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendSelectPart;
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

/**
 * <p/>
 * Describe: 选择演唱部分的歌词信息
 */

public final class LyricSelectPartActivity extends BaseMVPFrameActivity<LyricSelectPartContract.IPresenter, LyricSelectPartContract.IModel>
        implements LyricSelectPartContract.IView {
    private FrameLayout lyricSelectPartActivity_fl_close;
    private TextView lyricSelectPartActivity_tv_title;
    private LyricView3ExtendSelectPart lyricSelectPartActivity_lv_lyric;
    private TextView lyricSelectPartActivity_tv_singAll;
    private TextView lyricSelectPartActivity_tv_singPart;

    @Override
    protected LyricSelectPartContract.IPresenter providePresenter() {
        return new LyricSelectPartPresenter();
    }

    @Override
    protected LyricSelectPartContract.IModel provideModel() {
        return new LyricSelectPartModel();
    }

    @Override
    protected void onInitFuture() {
        supportStatusBar(false);
        // Entry slides the screen up from the bottom, matching the slide-down applied in finish.
        animBottomToTopJustSelf();
    }

    @Override
    public synchronized void onBackPressed() {
        // Super is not called, so back does not close the screen directly; the presenter ends it
        // with a cancelled result.
        mPresenter.handleBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after finishing, so every way of closing the screen
        // slides it down.
        animTopToBottomJustSelf();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mood_select_lyric_part);
        lyricSelectPartActivity_fl_close = (FrameLayout) findViewById(R.id.lyricSelectPartActivity_fl_close);
        supportTitleView(lyricSelectPartActivity_fl_close, true);
        lyricSelectPartActivity_tv_title = (TextView) findViewById(R.id.lyricSelectPartActivity_tv_title);
        supportTitleView(lyricSelectPartActivity_tv_title, true);
        lyricSelectPartActivity_tv_singAll = (TextView) findViewById(R.id.lyricSelectPartActivity_tv_singAll);
        lyricSelectPartActivity_tv_singPart = (TextView) findViewById(R.id.lyricSelectPartActivity_tv_singPart);
        lyricSelectPartActivity_lv_lyric = (LyricView3ExtendSelectPart) findViewById(R.id.lyricSelectPartActivity_lv_lyric);

        lyricSelectPartActivity_lv_lyric.setItemDecoration(new SimpleItemDecoration(DipPxConversion.dip2px(10.0F)));
        // Every range change in the lyric view is forwarded; the model records it, and sets its
        // changed flag, only when the range really differs.
        lyricSelectPartActivity_lv_lyric.setSelectPartListener((startIndex, endIndex) -> mPresenter.updateSelectedIndex(startIndex, endIndex));

        // A single listener serves all three buttons and dispatches on view id; the close button
        // takes the same path as the back key.
        OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.lyricSelectPartActivity_fl_close) {
                    mPresenter.handleBackPressed();
                } else if (viewId == R.id.lyricSelectPartActivity_tv_singAll) {
                    mPresenter.singAll();
                } else if (viewId == R.id.lyricSelectPartActivity_tv_singPart) {
                    mPresenter.singPart();
                }
            }
        };
        lyricSelectPartActivity_fl_close.setOnClickListener(clickListener);
        lyricSelectPartActivity_tv_singAll.setOnClickListener(clickListener);
        lyricSelectPartActivity_tv_singPart.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onReceivedLyricInformation(String songName, boolean isUserSong, NewLyricInfo lyricInfo, int startIndex, int endIndex) {
        if (isUserSong) {
            // A user song's title gets the selected_import string prefixed to the song name;
            // catalogue songs show the name alone.
            lyricSelectPartActivity_tv_title.setText(String.format("%s%s", getResources().getString(R.string.selected_import), songName));
        } else {
            lyricSelectPartActivity_tv_title.setText(songName);
        }
        lyricSelectPartActivity_lv_lyric.config(lyricInfo, 0, false, -1, -1);
        // The range is applied only after config has loaded the lyric, because the indices refer
        // to sentences of that lyric.
        lyricSelectPartActivity_lv_lyric.setSelectIndexRange(startIndex, endIndex, true);
    }
}
