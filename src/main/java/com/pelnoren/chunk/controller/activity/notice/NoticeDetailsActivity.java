/*
 * Shows a notice in the inherited web view. The page address comes either from a NoticeDetailsInfo
 * passed in the launching intent or from a request by id through NoticeDetailsData. receiveParam
 * reads the intent, and loadDefaultUrl either loads the page at once or starts that request, whose
 * listener loads the page when the info arrives. The title bar's right icon opens ShareActivity
 * for the notice, and the share result comes back as a toast.
 */
package com.pelnoren.chunk.controller.activity.notice;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.share.ShareActivity;
import com.pelnoren.chunk.controller.activity.webintent.WebViewActivity;
import com.pelnoren.chunk.model.notice.NoticeDetailsData;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.pelnoren.party.R;

@Deprecated
public class NoticeDetailsActivity extends WebViewActivity {
    private NoticeDetailsData mNoticeDetailsData;
    /**
     * Used as the request code when starting the share screen, and matched in onActivityResult.
     */
    private static final int RESULT_CODE = 10;
    private NoticeDetailsInfo mNoticeInfo;

    private String mNoticeId;

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        super.initViews();
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setLeftImageDrawable(getResources().getDrawable(R.drawable.public_return));
        topView.setLeftImgOnClickListener();
        topView.setAppTitle(getResources().getString(R.string.chat_notice_official));
        findViewById(R.id.img_right).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                onClick(v);
            }
        });
    }

    @Override
    public void receiveParam() {
        super.receiveParam();

        final Intent intent = getIntent();
        receiveIntent(intent);
    }

    private void receiveIntent(Intent intent) {
        if (intent != null) {
            // A passed info object takes precedence; the id is read only when no notice_info extra
            // is present.
            if (intent.hasExtra("notice_info")) {
                NoticeDetailsInfo noticeDetailsInfo = (NoticeDetailsInfo) intent.getSerializableExtra("notice_info");
                mNoticeInfo = noticeDetailsInfo;
            } else if (intent.hasExtra("noticeId")) {
                mNoticeId = intent.getStringExtra("noticeId");
            }
        }
    }

    @Override
    public void initData() {
        mNoticeDetailsData = new NoticeDetailsData(this);
        // A null bean from the request is ignored, so no page loads.
        mNoticeDetailsData.setOnIOfficialNoticeListener(new NoticeDetailsData.OnIOfficialNoticeListener() {
            @Override
            public void onGetFriendNoticeInfo(NoticeDetailsInfo bean) {
                if (bean != null) {
                    mNoticeInfo = bean;
                    loadUrlFromNoticeDetail();
                }
            }
        });
        // mNoticeDetailsData is assigned before super.initData(). loadDefaultUrl skips the id
        // request while it is still null.
        super.initData();
    }

    @Override
    protected void loadDefaultUrl() {
        // When the info is already known, no request is made. With neither an info nor an id,
        // nothing loads.
        if (mNoticeInfo != null) {
            loadUrlFromNoticeDetail();
        } else {
            if (!TextUtils.isEmpty(mNoticeId) && mNoticeDetailsData != null){
                mNoticeDetailsData.requestNoticeInfo(mNoticeId);
            }
        }
    }

    private void loadUrlFromNoticeDetail() {
        if (mNoticeInfo != null) {
            if (mNoticeInfo.getUrl() != null && mNoticeInfo.getUrl().length() >= 4) {
                if (!"http".equals(mNoticeInfo.getUrl().substring(0, 4))) {
                    mUrl = "http://" + mNoticeInfo.getUrl();
                } else {
                    mUrl = mNoticeInfo.getUrl();
                }

                loadUrl(mUrl);
            } else {
                ToastUtils.showText(R.string.url_error);
            }
        }
    }

    // Taps reach here through the OnBaseClickListener set in initViews, which drops fast repeats.
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_right:
                onShareClick();
                break;
        }
    }

    public void onShareClick() {
        // Sharing does nothing until the notice info is known. It passes the raw getUrl value, not
        // the prefixed mUrl.
        if (mNoticeInfo != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent = ShareActivity.informShare(intent, mNoticeInfo.convertTitle(), mNoticeInfo.convertIntro(), mNoticeInfo.getUrl());
            startActivityForResult(intent, RESULT_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes map to toasts: 1023 shows success and 1025 shows failure. 1024 shows the
        // cancel toast only when no data intent came back. Any other code shows nothing.
        if (requestCode == RESULT_CODE) {
            switch (resultCode){
                case 1023:
                    ToastUtils.showText(R.string.share_success);
                    break;
                case 1024:
                    if (data == null) {
                        ToastUtils.showText(R.string.share_cancel);
                    }
                    break;
                case 1025:
                    ToastUtils.showText(R.string.share_failed);
                    break;
            }
        }
    }

}
