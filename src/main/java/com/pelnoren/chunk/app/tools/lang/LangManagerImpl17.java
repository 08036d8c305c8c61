package com.pelnoren.chunk.app.tools.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * API 17 to 23: Configuration.setLocale and createConfigurationContext exist, locale lists do not.
 */
class LangManagerImpl17 extends LangManager {

    protected LangManagerImpl17() {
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
        // Always the application context is configured, whatever context is passed in.
        Context appContext = context.getApplicationContext();
        Resources res = appContext.getResources();//获得res资源对象
        Configuration config = res.getConfiguration();//获得设置对象
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());//更新配置
    }

    private Context createConfigurationResources(Context context){
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getCurrentLangLocale());
        // Returns a new context; the caller must use the returned one, not base, for the locale to
        // apply.
        return context.createConfigurationContext(configuration);
    }

}
