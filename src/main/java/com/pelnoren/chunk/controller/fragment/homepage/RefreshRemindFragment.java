/*
 * Base fragment with a helper that asks the RemindManager instance to requestOnline, doing nothing
 * when instance() returns null.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.tools.other.RemindManager;

public class RefreshRemindFragment extends BaseFragment {

    protected final void requestRemindOnline() {
        RemindManager remindManager = RemindManager.instance();
        if (remindManager != null) {
            remindManager.requestOnline();
        }
    }
}
