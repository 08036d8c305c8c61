/*
 * Hosts NoticeFragment below a common top bar. initViews sets the layout, sets the bar's title,
 * and puts a new fragment into root_layout. The other two overrides are empty.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

public class NoticeActivity extends BaseActivity{
    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.notice_activity_layout);
        ((TopView) findViewById(R.id.top_view)).initCommonTop(R.string.title_notice);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, new NoticeFragment()).commit();
    }
}
