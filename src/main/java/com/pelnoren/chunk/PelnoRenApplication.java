/*
 * Application subclass whose onCreate only runs BaseApplication's startup.
 */
package com.pelnoren.chunk;

import com.pelnoren.chunk.app.base.BaseApplication;

public class PelnoRenApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
