/*
 * Once connected, narrows an accessibility service to click and focus events from the two listed
 * packages. For each event it logs the source view's text at debug level, or a note when that view
 * has no text.
 */
package com.pelnoren.chunk.controller.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelnoren.chunk.app.utils.LogUtil;

public final class AccessService extends AccessibilityService {

    @Override
    public void onServiceConnected() {
        final int eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED | AccessibilityEvent.TYPE_VIEW_FOCUSED;
        final String[] packageNames = new String[]{"com.pelnoren.chunk", "com.pelnoren.party"};
        final int feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // At most one event of each type is delivered per 100 milliseconds.
        final long notificationTimeout = 100;
        // The current info is edited in place and written back; its new fields take effect only
        // after setServiceInfo.
        final AccessibilityServiceInfo info = getServiceInfo();
        info.eventTypes = eventTypes;
        info.packageNames = packageNames;
        info.feedbackType = feedbackType;
        info.notificationTimeout = notificationTimeout;
        setServiceInfo(info);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        final AccessibilityNodeInfo source = event.getSource();
        // Events with no source node are dropped without logging.
        if(source == null) return;
        final CharSequence text = source.getText();
        if(text == null) {
            LogUtil.d("AService", "onAccessibilityEvent text NULL");
            return;
        }
        LogUtil.d("AService", "onAccessibilityEvent "+ text);
    }
}
