/*
 * Application class that only defers to BaseApplication's startup.
 */
package com.pelnoren.party;

import com.pelnoren.chunk.app.base.BaseApplication;

public class PelnoRenApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
