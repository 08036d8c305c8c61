/*
 * Base for preview pages: initViews turns off the default transition animation, and finish closes
 * the page with no exit animation.
 */
package com.pelnoren.chunk.controller.activity.dress;

import com.pelnoren.chunk.app.base.BaseActivity;

public abstract class PreviewBaseActivity extends BaseActivity {
    @Override
    protected void initViews() {
        setDefaultTransitionAnim(false);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);       // return视图不需要动画
    }
}
