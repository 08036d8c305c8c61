package com.dravoza.pelnoren;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the entry activity that HcAgent requires at "&lt;package&gt;.hcapi.HCEntryActivity". The
 * sister app starts it to come back to this app after a share or show; results travel over the
 * service's binder callbacks, so the entry only brings the app's task forward and closes.
 */
public class HCEntryBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
