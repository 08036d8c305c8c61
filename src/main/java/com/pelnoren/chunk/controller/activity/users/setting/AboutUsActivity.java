/*
 * Builds the static About screen: a rounded app icon, a support line with the contact QQ number,
 * the version label and a user agreement entry. The QQ number and group link come from
 * AppConfigManager, and the version comes from AppConfig. One click listener handles both tappable
 * rows by view id. It either opens a QQ group join or opens a web view that shows the agreement.
 */
package com.pelnoren.chunk.controller.activity.users.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.webintent.WebViewActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.party.R;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity {
    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));

        // The display options round the icon's corners with a 10 dp radius converted to pixels.
        // They are built before the layout and used for the icon below.
        DisplayImageOptions options = LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10), 0)).build();
        setContentView(R.layout.activity_about_us);
        TopView topview = (TopView) findViewById(R.id.topview);
        topview.setAppTitle(R.string.about_us);
        topview.setLeftImageResource(R.drawable.public_return);
        topview.setLeftImgOnClickListener();

        OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Only the two ids below are handled, so a click from any other view does nothing.
                switch (v.getId()) {
                    case R.id.support_qq:
                        CommonUtils.joinQQGroup(AboutUsActivity.this, AppConfigManager._ins().getContactGroupUrl());
                        break;
                    case R.id.user_agreement:
                        // The web view screen receives the agreement address under "url" and its
                        // title under "title".
                        Bundle bundle = new Bundle();
                        bundle.putString("url", WebViewActivity.agreementURL());
                        bundle.putString("title", getString(R.string.str_user_agreement));
                        startEnterActivity(WebViewActivityCompat.class, bundle);
                        break;
                }
            }
        };

        ImageView imageView = (ImageView) findViewById(R.id.haoHangImage);
        ImageLoader.getInstance().displayImage(R.drawable.me_more_app_icon, imageView, options);
        BaseTextView support_qq = (BaseTextView) findViewById(R.id.support_qq);
        // Fills the format string with the contact QQ number from the config manager.
        support_qq.setText(getString(R.string.me_more_custom_qq, AppConfigManager._ins().getContactQQ()));
        support_qq.setOnClickListener(onBaseClickListener);
        findViewById(R.id.user_agreement).setOnClickListener(onBaseClickListener);
        BaseTextView tv_version = (BaseTextView) findViewById(R.id.tv_version);
        // The version text is the display version name inserted into the format string.
        tv_version.setText(getString(R.string.about_us_version_format, AppConfig.appVersionNameShow()));
    }
}
