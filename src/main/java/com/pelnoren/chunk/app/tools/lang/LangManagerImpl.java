/*
 * Pre-API-17 strategy: the locale is written into the given context's own Resources configuration
 * in place, and attachBaseContext() returns that same context.
 */
package com.pelnoren.chunk.app.tools.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

class LangManagerImpl extends LangManager {

    protected LangManagerImpl() {
        super();
    }

    @Override
    public Context attachBaseContext(Context base) {
        setConfiguration(base);
        return base;
    }

    @Override
    protected void setConfiguration(Context context) {
        if(context == null) {
            return;
        }
        Locale locale = getCurrentLangLocale();
        Resources resources = context.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        // The Configuration returned by getResources() is modified directly, and
        // updateConfiguration() then makes the Resources reload with it.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());//更新配置
    }
}
