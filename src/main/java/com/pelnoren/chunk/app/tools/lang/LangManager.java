/*
 * Singleton that decides the app language and applies it. instance() picks a subclass by API
 * level, and getCurrentLangType() resolves the saved code, falling back to the system locale.
 * getCurrentLangLocale() turns that type into a Locale, which the subclasses push into a Context
 * through setConfiguration() and attachBaseContext(). updateLang() persists a new choice, caches
 * it, reports it to the server and reapplies it. The class also converts simplified text to
 * traditional for HK/TW locales, picks per-language values from MultiLanguageString or JSON, and
 * builds pinyin strings once initPinyinFormatter() has run.
 */
package com.pelnoren.chunk.app.tools.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;
import com.pelnoren.chunk.Hanzi2Pinyin;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.opencc.android.ChineseConverter;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

public abstract class LangManager {

    private volatile static LangManager instance;
    private static final ReentrantLock insLocker = new ReentrantLock();

    /**
     * pinyin is the separator written between syllables, and pinyinReplacement is the same
     * character escaped for regex-based calls such as split or replaceAll, where "$" would
     * otherwise mean end of input.
     */
    protected LangManager() {
        pinyin = "$";
        pinyinReplacement = "\\$";
    }

    public final String pinyin;
    public final String pinyinReplacement;
    /**
     * Gates both formatPinyin(String) and formatPinyinWithoutMulti(): it is set by
     * initPinyinFormatter() with a non-null context and cleared by releasePinyinFormatter(). While
     * false, both methods return null.
     */
    private boolean isPinyinFormatterInitialed;

    /**
     * Double-checked locking: the second null test inside the lock stops two first callers from
     * both creating an instance. API 24 and up gets LangManagerImpl24, 17–23 gets
     * LangManagerImpl17, and lower levels get LangManagerImpl.
     */
    public static LangManager instance(){
        if(instance == null){
            insLocker.lock();
            try {
                if(instance == null){
                    if(Build.VERSION.SDK_INT >= 24){
                        instance = new LangManagerImpl24();
                    } else if(Build.VERSION.SDK_INT >= 17){
                        instance = new LangManagerImpl17();
                    } else {
                        instance = new LangManagerImpl();
                    }
                }
            } finally {
                insLocker.unlock();
            }
        }
        return instance;
    }


    /**
     * 返回按指定 locale 配置的 Resources
     * @param base 基础 context
     * @param locale 目标 locale
     * @return 对应的 Resources
     */
    public static Resources getResourcesByLocale(Context base, Locale locale) {
        // The Configuration is copied, so base keeps its own locale; only the new configuration
        // context carries the requested one.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.locale = locale;
        Context context = base.createConfigurationContext(config);
        return context.getResources();
    }

    /**
     * Returns null when base is null. DEFAULT and CHINESE_SIMPLIFIED both fall to zh_CN, and HK
     * here is the plain zh_HK locale rather than the zh-Hant-HK tag used by
     * getCurrentLangLocale().
     */
    public static Resources getResourcesByLangTypeEnum(Context base, LangTypeEnum code){
        Resources res = null;
        if(base != null){
            Locale locale = null;
            switch (code){
                case EN:
                    locale = Locale.ENGLISH;
                    break;
                case CHINESE_TRADITIONAL:
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case CHINESE_TRADITIONAL_HK:
                    locale = new Locale("zh", "HK");
                    break;
                default:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
            }
            res = getResourcesByLocale(base, locale);
        }
        return res;
    }

    public abstract Context attachBaseContext(Context base);

    /**
     * Applies the current language to the given context's resources.
     * @param context context
     */
    protected abstract void setConfiguration(Context context);

    /**
     * Cached result of getCurrentLangType(); it stays null until the first resolution, and
     * updateLang() overwrites it after a successful save.
     */
    private volatile LangTypeEnum mCurrLangType;
    public LangTypeEnum getCurrentLangType(){
        if(mCurrLangType == null){
            synchronized (this){
                // A missing or unknown saved code gives null from look(String), and a fresh
                // install gives DEFAULT; both fall back to look(Locale), which never returns null
                // or DEFAULT. Afterwards the cache holds DEFAULT only if updateLang() stored it.
                mCurrLangType = LangTypeEnum.look(getSavedLangTypeCode());
                if(mCurrLangType == null || mCurrLangType == LangTypeEnum.DEFAULT){
                    mCurrLangType = LangTypeEnum.look(getSysLocale());
                }
            }
        }
        return mCurrLangType;
    }

    /**
     * Uses getSysLocale(true), which also writes the simulation flag to the helper store.
     * getSysLangType() and getSystemLocale() read the same locale without that write.
     */
    public LangTypeEnum getSysLocalLangType(){
        return LangTypeEnum.look(getSysLocale());
    }

    /**
     * 获取当前系统语言。
     * @return
     */
    public LangTypeEnum getSysLangType(){
        return LangTypeEnum.look(getSysLocale(false));
    }

    /**
     * 获取当前语言的locale。
     * （以APP内设置语言为主；对于default情况，同步系统语言）
     * @return
     */
    protected java.util.Locale getCurrentLangLocale(){
        LangTypeEnum langTypeEnum = getCurrentLangType();
        // DEFAULT reaches this point only after updateLang(DEFAULT); it is then resolved from the
        // system locale, just as getCurrentLangType() does on first use.
        if(langTypeEnum == LangTypeEnum.DEFAULT){
            langTypeEnum = LangTypeEnum.look(getSysLocale());
        }
        java.util.Locale locale = null;
        switch (langTypeEnum){
            case EN:
                locale = Locale.ENGLISH;
                break;
            case CHINESE_TRADITIONAL:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case CHINESE_TRADITIONAL_HK:
                // Locale.forLanguageTag exists from API 21; below that, HK falls back to zh_TW,
                // which still makes isTraditionalCh() true.
                if(Build.VERSION.SDK_INT >= 21) {
                    locale = Locale.forLanguageTag("zh-Hant-HK");
                } else {
                    locale = Locale.TRADITIONAL_CHINESE;
                }
                break;
            case CHINESE_SIMPLIFIED:
            default:
                locale = Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    private String getSavedLangTypeCode() {
        // With nothing stored, the code of DEFAULT is returned, and look(String) maps it back to
        // DEFAULT.
        return HelperUtils.getHelperAppInstance().getLangTypeCode(LangTypeEnum.DEFAULT.getCode());
    }

    /**
     * Runs at each start and applies the configuration in both branches. On the first run it
     * stores the system-derived type, mapping HK to TW below API 21 so the stored type matches
     * what getCurrentLangLocale() can build. mCurrLangType is not touched, so a type cached by an
     * earlier getCurrentLangType() call stays in use.
     */
    public void saveFirstInstallLang(Context context){
        final XMLSPHelperExtend helperExtend = HelperUtils.getHelperAppInstance();
        if(helperExtend.getLangTypeCode() == null){
            //当未有存储语言设置，则设置系统默认语言
            LangTypeEnum langTypeEnum = LangTypeEnum.look(getSysLocale());
            //如果是5.0以下，则用TRADITIONAL代替
            if(langTypeEnum == LangTypeEnum.CHINESE_TRADITIONAL_HK && Build.VERSION.SDK_INT < 21){
                langTypeEnum = LangTypeEnum.CHINESE_TRADITIONAL;
            }
            if(AppConfig.isXiaomiChannel()){//小米渠道默认英语
                langTypeEnum = LangTypeEnum.EN;
            }
            helperExtend.setLangTypeCode(langTypeEnum.getCode());
            setConfiguration(context);
        } else {
            //每次启动，更新语言
            setConfiguration(context);
        }

        //切换简繁转换框，更新存储的词库
        if(helperExtend.hasChangedOpenCC()) {
            try {
                // An UnsatisfiedLinkError here means the native library is not loaded yet.
                // ReLinker loads "opencc" and repeats the same two calls in its success callback,
                // so setChangedOpenCC() runs only after a successful clear; a load failure is only
                // reported.
                ChineseConverter.clearDictDataFolder(context);
                helperExtend.setChangedOpenCC();
            } catch (UnsatisfiedLinkError e){
                // Load library then retry.
                ReLinker.loadLibrary(context, "opencc", new ReLinker.LoadListener() {
                    @Override
                    public void success() {
                        ChineseConverter.clearDictDataFolder(context);
                        helperExtend.setChangedOpenCC();
                    }

                    @Override
                    public void failure(Throwable t) {
                        BuglyManager.report(t);
                    }
                });
            }
        }
    }

    /**
     * Null and empty input are returned as is; conversion happens only while the current locale is
     * zh with country HK or TW.
     */
    public String convertString(String content){
        if(content != null && content.length() > 0 && isTraditionalCh()){
            return SimplifiedConvertUtils.instance().s2t(content);
        }
        return content;
    }

    public void initPinyinFormatter(Context context) {
        if (context != null) {
            Hanzi2Pinyin.createInstance(context.getAssets());
            Pinyin.Config config = Pinyin.newConfig()
                    .with(CnCityDict.getInstance(context));
            Pinyin.init(config);
            isPinyinFormatterInitialed = true;
        }
    }

    public void releasePinyinFormatter() {
        Hanzi2Pinyin.releaseInstance();
        Pinyin.init(null);
        isPinyinFormatterInitialed = false;
    }

    /**
     * Keeps only the first reading of each character and writes pinyin after every syllable.
     * Characters without a reading are copied unchanged, and a pinyin is written before the next
     * syllable that follows them. For input xY, where x has no reading and Y has reading p, the
     * result is x$p$. An exception ends the loop and returns what was built so far.
     */
    public String formatPinyinWithoutMulti(String text){
        if(isPinyinFormatterInitialed && text != null && text.length() > 0){
            StringBuilder sb = new StringBuilder();
            try {
                char[] charArr = text.toCharArray();
                boolean lastTimeInvalid = false;
                for (char ch : charArr) {
                    String[] ary = this.formatPinyin(ch);
                    String valid = null;
                    if(ary != null && ary.length > 0) {
                        valid = ary[0];
                        if(valid != null && valid.length() > 0){
                            if(lastTimeInvalid){
                                lastTimeInvalid = false;
                                sb.append(pinyin);
                            }
                            sb.append(valid);
                            sb.append(pinyin);
                        } else {
                            sb.append(ch);
                            lastTimeInvalid = true;
                        }
                    } else {
                        sb.append(ch);
                        lastTimeInvalid = true;
                    }
                }
            } catch (Exception ex){

            }
            return sb.toString();// 得到拼音
        } else {
            return null;
        }
    }

    /**
     * Returns one array per character, and entries may be null for characters without a reading.
     * Because pyString is assigned only after the loop, any exception yields null rather than a
     * partial result.
     */
    public String[][] formatPinyin(String text){
        if(isPinyinFormatterInitialed && text != null && text.length() > 0) {
            String[][] pyString = null;
            try {
                char[] charArr = text.toCharArray();
                String[][] result = new String[charArr.length][];
                for (int i = 0; i < charArr.length; i++) {
                    result[i] = this.formatPinyin(charArr[i]);// 单词拼音转换器
                }
                pyString = result;
            }catch (Exception ex){

            }
            return pyString;// 得到拼音集合
        } else
            return null;
    }

    public String[] formatPinyin(char ch){
        return Hanzi2Pinyin.toPinyin(ch);
    }

    /**
     * Compares only language and country, so zh_TW, zh_HK and zh-Hant-HK all return true, while
     * zh_CN and any non-zh locale return false.
     */
    public boolean isTraditionalCh(){
        Locale currentLocale = getCurrentLangLocale();
        String orignallang = Locale.CHINA.getLanguage();
        String currentlang = currentLocale.getLanguage();
        if(orignallang != null && orignallang.equalsIgnoreCase(currentlang)){
            String country = currentLocale.getCountry();
            if(country != null && ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country)))
                return true;
        }
        return false;
    }


    /**
     * The text goes into the constructor argument for the current language: first for simplified
     * or DEFAULT, second for TW, third for HK and fourth for EN.
     */
    public MultiLanguageString buildMultiLanguageString(String text){
        MultiLanguageString mls = null;
        LangTypeEnum langTypeEnum = this.getCurrentLangType();
        switch (langTypeEnum){
            case CHINESE_TRADITIONAL:
                mls = new MultiLanguageString(null, text, null, null);
                break;
            case CHINESE_TRADITIONAL_HK:
                mls = new MultiLanguageString(null, null, text, null);
                break;
            case EN:
                mls = new MultiLanguageString(null, null, null, text);
                break;
            case DEFAULT:
            case CHINESE_SIMPLIFIED:
            default:
                mls = new MultiLanguageString(text, null, null, null);
        }
        return mls;
    }

    public String findValidText(MultiLanguageString multiLanguageString){
        return findValidText(null, multiLanguageString);
    }

    /**
     * defaultText is used only when the object is null or has no content, and a null result
     * becomes "", so callers never get null.
     */
    public String findValidText(String defaultText, MultiLanguageString multiLanguageString){
        String text = defaultText;
        if(multiLanguageString != null && multiLanguageString.hasContent()) {
            text = multiLanguageString.getValue(this.getCurrentLangType(), LangTypeEnum.CHINESE_TRADITIONAL);
        }
        if(text == null){
            text = "";
        }
        return text;
    }

    /**
     * Only EN falls back to the "zh" entry. For TW or HK, a missing "tw" or "hk" key gives null,
     * as does a null json.
     */
    public JSONObject findValidJSONObject(JSONObject json){
        JSONObject jso = null;
        if(json != null) {
            switch (this.getCurrentLangType()) {
                case CHINESE_TRADITIONAL:
                    jso = json.optJSONObject("tw");
                    break;
                case CHINESE_TRADITIONAL_HK:
                    jso = json.optJSONObject("hk");
                    break;
                case EN:
                    jso = json.optJSONObject("en");
                    if(jso == null) {
                        jso = json.optJSONObject("zh");
                    }
                    break;
                case DEFAULT:
                case CHINESE_SIMPLIFIED:
                default:
                    jso = json.optJSONObject("zh");
                    break;
            }
        }
        return jso;
    }

    /**
     * Unlike convertString(), null and empty text are not filtered out before s2t is called.
     */
    public final String translateText(String text){
        if(isTraditionalCh()) {
            return SimplifiedConvertUtils.instance().s2t(text);
        }
        return text;
    }


    private Locale getSysLocale(){
        return getSysLocale(true);
    }

    public LangTypeEnum getSystemLocale() {
        return LangTypeEnum.look(getSysLocale(false));
    }

    /**
     * Synchronized so concurrent callers do not interleave the store writes. On API 24 and up, the
     * first entry of the LocaleList is read from Resources.getSystem(), not from the app Resources
     * that setConfiguration() changes; an exception is logged and leaves the locale null. A null
     * locale becomes zh_TW on the abroad channel and zh_CN otherwise. When adjustAppLang is true,
     * that substitution is recorded as 1 or 2, or through the no-argument setter when a real
     * locale was found.
     */
    private synchronized Locale getSysLocale(boolean adjustAppLang){
        Locale sysLocale = null;
        if(Build.VERSION.SDK_INT >= 24){
            try {
                LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                if (locales != null && !locales.isEmpty()) {
                    sysLocale = locales.get(0);
                }
            } catch (Exception ex) {
                LogApi.ins().report(ex);
            }
        } else {
            sysLocale = Locale.getDefault();
        }
        XMLSPHelperExtend helperExtend = null;
        if(adjustAppLang){
            helperExtend = HelperUtils.getHelperAppInstance();
        }
        if(sysLocale == null){
            if(AppConfig.isAbroadChannel()){
                sysLocale = Locale.TRADITIONAL_CHINESE;
                if(helperExtend != null) {
                    helperExtend.setSimulationOfSysLocale(1);
                }
            } else {
                sysLocale = Locale.SIMPLIFIED_CHINESE;
                if(helperExtend != null) {
                    helperExtend.setSimulationOfSysLocale(2);
                }
            }
        } else {
            if(helperExtend != null) {
                helperExtend.setSimulationOfSysLocale();
            }
        }
        return sysLocale;
    }

    /**
     * Does nothing and returns false for null arguments, an unchanged code or a failed write. Only
     * after a successful save does it cache the type, post it to the server and apply it to the
     * context, and to the application context too when that is a different object.
     */
    public boolean updateLang(Context context, LangTypeEnum langTypeEnum){
        boolean isChanged = false;
        if(context == null || langTypeEnum == null){
            return isChanged;
        }
        String savedLangTypeCode = getSavedLangTypeCode();
        String newLangTypeCode = langTypeEnum.getCode();
        if (!TextUtils.equals(savedLangTypeCode, newLangTypeCode)) {
            boolean saved = HelperUtils.getHelperAppInstance().setLangTypeCodeWithResult(newLangTypeCode);
            if(saved) {
                mCurrLangType = langTypeEnum;
                languageServerSync(context, this.getSysLocale(), langTypeEnum);
                setConfiguration(context);
                Context appContext = context.getApplicationContext();
                if(appContext != context){
                    setConfiguration(appContext);
                }
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Reapplies the saved language to the context and returns false in every case, including a
     * null context.
     */
    public boolean refreshSavedLangFixWebView(Context context){
        boolean isChanged = false;
        if(context == null){
            return false;
        }
        setConfiguration(context);
        return isChanged;
    }

    public void languageServerSync(Context context) {
        languageServerSync(context, getSysLocale(), getCurrentLangType());
    }
    /**
     * systemLang is language and country joined by "-": zh_CN gives "zh-CN", while Locale.ENGLISH
     * has an empty country and gives "en-". The request uses an ignoring callback, with no toast
     * and no loading indicator.
     */
    private void languageServerSync(Context context, Locale sysLocale, LangTypeEnum appLangT) {
        if(context != null && sysLocale != null && appLangT != null) {
            String sysLang = sysLocale.getLanguage();
            String country = sysLocale.getCountry();
            String appLang = appLangT.getCode();
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                    .interfaceName("/api/user/language")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("appLang", appLang)
                    .param("systemLang", sysLang + "-" + country)
                    .isShowToast(false)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .buildOwn()
                    .enqueue();
        }
    }
}
