/*
 * API 24+ strategy. attachBaseContext() returns a new context built from a configuration whose
 * primary locale and single-entry LocaleList are the current language. setConfiguration() instead
 * updates the application context's Resources in place.
 */
package com.pelnoren.chunk.app.tools.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

class LangManagerImpl24 extends LangManager {

    protected LangManagerImpl24() {
        super();
    }

    @Override
    public Context attachBaseContext(Context base) {
        return createConfigurationResources(base);
    }

    @Override
    protected void setConfiguration(Context context) {
        if(context == null) {
            return;
        }
        Locale locale = getCurrentLangLocale();
        // The application context is used whatever context is passed in, so when updateLang()
        // calls this for an activity and then for its application, both calls update the same
        // Resources.
        Context appContext = context.getApplicationContext();
        Resources res = appContext.getResources();//获得res资源对象
        Configuration config = res.getConfiguration();//获得设置对象
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        res.updateConfiguration(config, res.getDisplayMetrics());//更新配置
    }

    private Context createConfigurationResources(Context context){
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale loc = getCurrentLangLocale();
        configuration.setLocale(loc);
        configuration.setLocales(new LocaleList(loc));
        return context.createConfigurationContext(configuration);
    }

}
