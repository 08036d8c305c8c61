/*
 * Keeps the app's settings, one-time flags, display counters and cached server configuration as
 * typed key-value entries in the preference store named by xmlName. Each accessor maps one fixed
 * or formatted key to an inherited getIValue/getLValue/getBValue/getSValue/getFValue read, or to a
 * setValue, setValueWithResult or remove write. Many values are also mirrored in fields that start
 * at a sentinel such as Integer.MIN_VALUE, Long.MIN_VALUE, -1 or null, are loaded from storage on
 * first read, and are updated alongside storage on write. Per-target relationship and family
 * timestamps sit in lock-guarded SparseLongArray caches. As the ITrueTimeCache it also stores SNTP
 * bookkeeping and derives an estimated server clock, while two JSON ingress arrays are published
 * through StickyMutableLiveData.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseLongArray;
import android.webkit.URLUtil;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.http.HttpError;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.utils.truetime.ITrueTimeCache;
import com.pelnoren.chunk.app.utils.truetime.TrueTime;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordHighPitchConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordScoreConfig;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.link.LinkImportConfig;
import com.pelnoren.chunk.model.emotes.EmoteResponse;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.init.AppIconSkinEntity;
import com.pelnoren.chunk.model.record.RecordEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.HistoryLoginAccountEntity;
import com.pelnoren.chunk.model.user.charm.CharmPanelEntity;
import com.pelnoren.http.HttpClientEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMLSPHelperExtend extends XMLSPHelper implements ITrueTimeCache
{
	private String singer_duel_resource_downloaded_url;
	/**
	 * In-memory mirror of the game-play ingress array; getConfigGamePlayIngresses reads it first
	 * and falls back to parsing the stored string only while it holds no value.
	 */
	private final StickyMutableLiveData<JSONArray> mConfigGamePlayIngresses=new StickyMutableLiveData<>();
	/**
	 * Same mirror for the sing ingress array; it is filled only by setConfigSingIngresses, never
	 * by the getter's fallback parse.
	 */
	private final StickyMutableLiveData<JSONArray> mConfigSingIngresses=new StickyMutableLiveData<>();

	/**
	 * Formatted with Locale.ENGLISH and the target id, so target 42 gives the key "v2ursftm_42";
	 * the unfollow format works the same way.
	 */
	private final String mUserRelationshipSynchronizedFollowTimeMillisKeyFormat="v2ursftm_%1$d";
	private final String mUserRelationshipSynchronizedUnfollowTimeMillisKeyFormat="v2ursutm_%1$d";
	/**
	 * Cache of follow times per target id; a lookup that returns -2 means the id was never loaded,
	 * while -1 means storage was checked and held nothing.
	 */
	private final SparseLongArray mUserRelationshipSynchronizedFollowTimeMillisMap=new SparseLongArray();
	private final SparseLongArray mUserRelationshipSynchronizedUnfollowTimeMillisMap=new SparseLongArray();
	/**
	 * One lock guards both relationship caches and their storage writes, so a cache entry and its
	 * stored value change together.
	 */
	private final ReentrantLock mUserRelationshipSynchronizedTimeMillisMapLock=new ReentrantLock();

	/**
	 * Formatted with the sum of family id and user id rather than either id alone, e.g. family 10
	 * and user 5 give "join_family_15".
	 */
	private final String mSynchronizedJoinTimeMillisKeyFormat="join_family_%1$d";
	private final String mSynchronizedRemoveTimeMillisKeyFormat="remove_family_%1$d";
	/**
	 * Join and remove caches use the same -2 "not loaded" and -1 "nothing stored" conventions as
	 * the relationship caches.
	 */
	private final SparseLongArray mSynchronizedJoinTimeMillisMap=new SparseLongArray();
	private final SparseLongArray mSynchronizedRemoveTimeMillisMap=new SparseLongArray();
	/**
	 * Separate lock for the family caches, so relationship lookups never wait on family lookups.
	 */
	private final ReentrantLock mUserFamilySynchronizedTimeMillisMapLock=new ReentrantLock();

	/**
	 * Holds the same key string that the language accessors below pass as a literal.
	 */
	private final String SAVE_LANGUAGE="app_locale_config";

	/**
	 * Package-private, so only code in this package creates instances; initAfterNew still has to
	 * run afterwards, because singerChangeRemindSwitch is loaded from storage only there.
	 */
	XMLSPHelperExtend(Context context,String xmlName)
	{
		super(context,xmlName);
	}
	
	
	/**
	 * Drops retired keys, moves the old effect type to its new reverberation key and loads the
	 * singer-change switch into memory; remove on a missing key leaves the store unchanged, so
	 * running it on every start is harmless.
	 */
	void initAfterNew()
	{
		//删除不再使用的字段
		remove("config_accompany_url");
		remove("config_accompany_version");
		remove("config_accompany_hash");
		remove("config_accompany_db_hash");
		remove("enable_ad_mob");
		remove("config_buy_microphone_url");
		remove("config_microphone_layer_switch");
		remove("config_facebook_image_url");
		remove("config_facebook_invite_url");
		remove("key_fashion_share_time");
		remove("config_stream_dns_server");
		remove("config_stream_enable_pull_stream_hosts");
		remove("sp_key_loop_back_other");
		remove("clearFlagOf130");
		remove("FirstRecordSingSucceed");
		remove("key_fashion_guide_flag");
		remove("mood_voice_alignment");
		remove("AnimationResourceVersion");
		remove("AnimationResourceTrashVersion");
		remove("_google_store_guide_version");
		remove("config_mall_switch");
		remove("mood_home_guide_type_play_sing");
		remove("AnimationResourceVersion2_6_20");
		remove("AnimationResourceTrashVersion2_6_20");
		remove("LOCAL_BEAT_STATE");
		remove("LOCAL_BEAT_VERSION");
		remove("ONLINE_BEAT_TITLE");
		remove("ONLINE_BEAT_VERSION");
        remove("LOCAL_BEAT_NOTICE_VERSION");
		remove("app_accompany");
		remove("vip_beat_expire_time");

        remove("imageLoaderClear");

		// Reads the old effect type with -1 as "absent" before deleting it, so the migration below
		// happens at most once: the next start finds no key and skips it.
		int type=getIValue("sp_key_effect_type_190",-1);
		remove("sp_key_effect_type_190");
		// Stored type values are shifted up by one for the new reverberation id, e.g. an old type
		// 2 becomes id 3 under "sp_key_reverberation_id_2_10_8"; negative or missing values write
		// nothing.
		if(type>=0)
		{//修正类型
			setRoomReverberationId("sp_key_reverberation_id_2_10_8",type+1);
		}
		remove("video_face_beauty_complexion");//美颜类型参数
		remove("video_face_beauty_beauty");//美颜类型参数
		remove("video_face_beauty_eye_enlarge");//美颜类型参数
		remove("video_face_beauty_chin");//美颜类型参数
		remove("video_face_beauty_face_lift");//美颜类型参数

        remove("key_category_data");//排行榜数据
        // Only place the volatile switch is read from storage; until this runs
        // isSingerChangeRemindSwitch returns false regardless of what is stored.
        singerChangeRemindSwitch=getBValue("singerChangeRemindSwitch",false);

        remove("e_last_kochava");
        remove("e_install_version");
        remove("e_install_guide_1");
        remove("e_install_guide_2");
        remove("e_show_login_after_install_guide");
        remove("e_login_type_after_show_login");
        remove("e_login_authorized");
        remove("e_login_complete_info");
        remove("e_kochava_install");
        remove("e_kochava_install_report");

        remove("has_show_private_type_mood_publish_succeed_hint");
        remove("key_guess_config_length_rest");
        remove("evice_token_report_info");
        remove("chorusDisplayHot");
        remove("has_show_bit_rate_select_popup_in_room");
        remove("has_show_bit_rate_select_popup_in_mood");
        remove("has_show_bit_rate_select_in_library");
		remove("has_show_bit_rate_select_in_mood");
        remove("AnimationResourceTrashVersion2_8_10");
        remove("AnimationResourceSuccessVersion2_8_10");
        remove("resourceMissInfo");
        remove("flag_report_storage");

        remove("key_mood_voice_switch");
        remove("key_mood_voice_switch_tip");
        remove("key_guess_word_room_enable_match_hint");
        remove("PUZZLE_MESSAGE_PARTICIPANTS");
        remove("PUZZLE_MESSAGE_IS_MULTIPLE");
        remove("PUZZLE_MESSAGE_IS_SHOWANSWERS");
        remove("PUZZLE_MESSAGE_DURATION");
        remove("hidden_navigations");
        remove("show_guess_song_ready_mic_guide");

		remove("guess_song_game_today");
        remove("guess_song_game_into_mic_hint_count");
        remove("show_user_claw_doll");
        remove("fast_phrases_manger_custom_data");
        remove("fast_phrases_manger_custom_data_tab_index");

		remove("hidden_pages");

        remove("room_sort_pages");

        remove("voice_chat_room_right_slip_guide");

        remove("config_chat_ai");

        remove("singer_duel_resource_downloaded_url");

        remove("config_draw_guess_bgm_switch");
        remove("voice_chat_room_singer_duel_mode_background_bgm_switch");
	}

	/**
	 * Deletes per-user gift-panel counters and notice flags for the given id, so the next session
	 * of that user starts with fresh counts; keys are built with the device's default locale.
	 */
	public void removeAfterSignIn(int userId)
	{
    	remove(String.format(Locale.getDefault(), "show_gift_panel_count%d", userId));
    	remove(String.format(Locale.getDefault(), "show_gift_give_panel_count%d", userId));
    	remove(String.format(Locale.getDefault(),"has_shown_novice_notice_%1$d",userId));
    	remove(String.format(Locale.getDefault(),"has_shown_give_notice_%1$d",userId));
    	remove(String.format(Locale.getDefault(), "ursftm_%1$d",userId));
    	remove(String.format(Locale.getDefault(), "ursftm_%1$d",userId));
	}

	/**
	 * 获取imageLoader清理缓存的版本号
	 * @return ---
	 */
	public long getVersionCodeOfImageLoader()
	{
		return getLValue("imageLoaderClearVer", 0);
	}
	/**
	 * 记录imageLoader清理缓存的版本号
	 * @param versionCode ---
	 */
	public void setVersionCodeOfImageLoader(long versionCode)
	{
		setValue("imageLoaderClearVer",versionCode);
	}
	
	/**获取语言配置**/
	public String getLangTypeCode(String def)
	{
	    return getSValue("app_locale_config",def);
	}
	/**获取语言配置**/
	public String getLangTypeCode()
	{
	    // Returns null rather than a fallback code when no language has ever been saved, letting
	    // callers tell "unset" from a real code.
	    return getSValue("app_locale_config",null);
	}
	/**设置语言配置**/
	public void setLangTypeCode(String code)
	{
	    setValue("app_locale_config",code);
	}
	/**设置语言配置，同步操作**/
	public boolean setLangTypeCodeWithResult(String code)
	{
	    // Same write as setLangTypeCode, but returns the boolean from setValueWithResult so the
	    // caller learns whether the value was committed.
	    return setValueWithResult("app_locale_config",code);
	}

	/**
	 * ITrueTimeCache persistence: every value lives under a "truetime." key and reads as 0 when
	 * absent, which is also the state clearTrueTime restores by removing all seven keys.
	 */
	@Override
	public long getTrueTimeBootTime()
	{
		return getLValue("truetime.cached_boot_time",0);
	}
	@Override
	public void setTrueTimeBootTime(long bootTime)
	{
		setValue("truetime.cached_boot_time",bootTime);
	}
	@Override
	public long getTrueTimeDeviceUPTime()
	{
		return getLValue("truetime.cached_device_uptime",0);
	}
	@Override
	public void setTrueTimeDeviceUPTime(long time)
	{
		setValue("truetime.cached_device_uptime",time);
	}
	@Override
	public long getTrueTimeSNTP()
	{
		return getLValue("truetime.cached_sntp_time",0);
	}
	@Override
	public void setTrueTimeSNTP(long time)
	{
		setValue("truetime.cached_sntp_time",time);
	}
	/**
	 * Not part of the interface overrides here, but hasTrueTimeStatistics compares against this
	 * value.
	 */
	public long getTrueTimeStatisticsRequestTime()
	{
		return getLValue("truetime.statistics_request_time",0);
	}
	@Override
	public void setTrueTimeStatisticsRequestTime(long time)
	{
		setValue("truetime.statistics_request_time",time);
	}
	public long getTrueTimeStatisticsOriginateTime()
	{
		return getLValue("truetime.statistics_originate_time",0);
	}
	@Override
	public void setTrueTimeStatisticsOriginateTime(long time)
	{
		setValue("truetime.statistics_originate_time",time);
	}
	public long getTrueTimeStatisticsRequestTimeElapsed()
	{
		return getLValue("truetime.statistics_request_time_elapsed",0);
	}
	@Override
	public void setTrueTimeStatisticsRequestTimeElapsed(long time)
	{
		setValue("truetime.statistics_request_time_elapsed",time);
	}
	/**
	 * True when the recorded statistics marker differs from the last request time. Trace: both 0
	 * at first gives false; after setTrueTimeStatisticsRequestTime(1000) the marker is still 0, so
	 * true; after setTrueTimeStatistics(1000) it is false again.
	 */
	public boolean hasTrueTimeStatistics()
	{
		return getLValue("truetime.statistics_time",0)!=getTrueTimeStatisticsRequestTime();
	}
	/**
	 * Records which request time the statistics were taken for; passing the current request time
	 * clears hasTrueTimeStatistics.
	 */
	public void setTrueTimeStatistics(long time)
	{
		setValue("truetime.statistics_time",time);
	}
	/**
	 * Removes the marker too, so after clearing both sides read 0 and hasTrueTimeStatistics
	 * returns false.
	 */
	@Override
	public void clearTrueTime()
	{
		remove("truetime.cached_boot_time");
		remove("truetime.cached_device_uptime");
		remove("truetime.cached_sntp_time");
		remove("truetime.statistics_time");
		remove("truetime.statistics_request_time");
		remove("truetime.statistics_originate_time");
		remove("truetime.statistics_request_time_elapsed");
	}
	/**
	 * Integer.MIN_VALUE means "not yet read"; the first isShieldTrueTime call replaces it with the
	 * stored value, default 0.
	 */
	private volatile int flagShieldTrueTime=Integer.MIN_VALUE;
	/**
	 * Only the value 1 shields SNTP; any other stored number lets getServerTimeMillisByLocal try
	 * SNTP.
	 */
	private boolean isShieldTrueTime()
	{
		if(flagShieldTrueTime==Integer.MIN_VALUE)
		{
			flagShieldTrueTime=getIValue("truetime.shield",0);
		}
		return flagShieldTrueTime==1;
	}
	/**
	 * Compares against the cached field, which is Integer.MIN_VALUE before the first read, so the
	 * first call always persists; a value of 0 removes the key because 0 is already the default.
	 */
	public void setShieldTrueTime(int shield)
	{
		if(flagShieldTrueTime!=shield)
		{
			flagShieldTrueTime=shield;
			if(shield==0)
			{
				remove("truetime.shield");
			}else
			{
				setValue("truetime.shield",shield);
			}
		}
	}
	/**
	 * Outcome of checking SNTP against the stored offset: 0 untested, 1 SNTP accepted, -1 SNTP
	 * rejected; nothing in this class sets it back to 0, so a verdict lasts for the life of this
	 * object.
	 */
	private volatile int flagTrueTime=0;
	/**
	 * Exposes the verdict above, e.g. for logging; it is not persisted.
	 */
	public int getFlagTrueTime()
	{
		return flagTrueTime;
	}
	public int getFlagShieldTrueTime()
	{
		return flagShieldTrueTime;
	}
    /**
     * Long.MIN_VALUE marks "not loaded"; the synchronized getter loads the stored offset, default
     * 0, on first use.
     */
    private volatile long mDifferentTimeMillis=Long.MIN_VALUE;
    /**
     * Synchronized with the setter so a concurrent first load cannot overwrite a value the setter
     * has just put in place.
     */
    public synchronized long getDiffServerTimeMillis()
    {
        if(mDifferentTimeMillis==Long.MIN_VALUE)
        {
            mDifferentTimeMillis = getLValue("serverDifferenceMillis", 0);
        }
        return mDifferentTimeMillis;
    }
    /**
     * Writes only when the offset changes; before the first read the cache is Long.MIN_VALUE, so
     * the first call always persists and notifies.
     */
    public synchronized void setDiffServerTimeMillis(long millis)
    {
        if(mDifferentTimeMillis!=millis)
        {
            mDifferentTimeMillis=millis;
            // Writes straight through a SharedPreferences editor on the same file name and uses
            // apply(), which returns before the value reaches disk.
            SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putLong("serverDifferenceMillis", millis);
            et.apply();
            //更新日志参数：首次同步服务器时间毫秒数
			AppStatusConfig statusConfig=BaseApplication.getAppStatusConfig();
			// AppStatusConfig can be absent, e.g. before the application has built it, in which
			// case only the offset is stored.
			if(statusConfig!=null)
			{
				statusConfig.updateFirstSyncServerTimeMillis();
			}
		}
    }
    /**
     * 按本地时间加上与服务器的时间差计算服务器时间（秒）
     * @return 估算的服务器时间
     */
    public long getServerTimeByLocal()
    {
    	// Integer division truncates toward zero, so 1,700,000,999 ms becomes 1,700,000 s.
    	return getServerTimeMillisByLocal()/1000;
    }
    /**
     * 优先使用SNTP时间，否则按本地时间加上与服务器的时间差计算服务器时间（毫秒）
     * @return 估算的服务器时间
     */
    public long getServerTimeMillisByLocal()
    {
    	// When shielded, SNTP is skipped completely and the local clock plus stored offset is
    	// used.
    	if(!isShieldTrueTime())
    	{
    		long nowSntp=TrueTime.currentTimeMillis();
	    	// SNTP is used only when it reports a positive time and has not been rejected earlier
	    	// (flag -1).
	    	if(nowSntp>0&&flagTrueTime>=0)
	    	{
		    	// First check: SNTP is trusted only if it agrees with the local clock plus server
		    	// offset within five seconds.
		    	if(flagTrueTime==0)
		    	{
					long diffsc=getDiffServerTimeMillis();
					// With no stored offset there is nothing to compare against, so the flag stays
					// 0 and this call falls back to the local estimate; the check repeats on later
					// calls.
					if(diffsc!=0)
					{
						// Example: local 1,000,000, offset 2,000, SNTP 1,003,500 gives |1,002,000
						// − 1,003,500| = 1,500 ≤ 5,000, so SNTP is accepted; SNTP 1,010,000 gives
						// 8,000 and is rejected.
						long diff=Math.abs(System.currentTimeMillis()+diffsc-nowSntp);
						if(diff<=5*1000)
						{
							flagTrueTime=1;
							return nowSntp;
						}else
						{
							// Rejection is sticky for this object and also clears TrueTime's
							// cached data.
							flagTrueTime=-1;
							TrueTime.clearCachedInfo();
						}
					}
		    	}else if(flagTrueTime==1)
		    	{
		    		// Once accepted, SNTP is returned without re-checking it against the offset.
		    		return nowSntp;
		    	}
			}
		}
		// Reached when shielded, when SNTP has no time, when it was rejected or when no offset
		// exists yet.
		return getServerTimeMillisByLocalWithoutNTP();
    }
	/**
	 * Local clock plus the stored server offset; with no offset stored this equals
	 * System.currentTimeMillis().
	 */
	public long getServerTimeMillisByLocalWithoutNTP()
	{
		return (System.currentTimeMillis() + getDiffServerTimeMillis());
	}
    /**
     * Same lazy-cache pattern as the server offset: Integer.MIN_VALUE means not loaded, and the
     * stored default is 0.
     */
    private volatile int mTrackStreamLogType=Integer.MIN_VALUE;
    public synchronized int getTrackStreamLogType()
    {
        if(mTrackStreamLogType==Integer.MIN_VALUE)
        {
            mTrackStreamLogType = getIValue("trackStreamLogType", 0);
        }
        return mTrackStreamLogType;
    }
    /**
     * Persists through its own editor with apply() and only when the value changes.
     */
    public synchronized void setTrackStreamLogType(int logType)
    {
        if(mTrackStreamLogType!=logType)
        {
            mTrackStreamLogType = logType;
            SharedPreferences sp = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putInt("trackStreamLogType", logType);
            et.apply();
        }
    }
	/**
	 * Cached accompaniment type; Integer.MIN_VALUE triggers one read with default 0, and reads and
	 * writes are not synchronized.
	 */
	private volatile int accompanyAudioType=Integer.MIN_VALUE;
	public int getAccompanyAudioType()
	{
		if (accompanyAudioType == Integer.MIN_VALUE)
		{
			accompanyAudioType = getIValue("accompany_audio_type", 0);
		}
		return accompanyAudioType;
	}
	/**
	 * Compares the enum's numeric type with the cache and writes only on change; type must be
	 * non-null.
	 */
	public void setAccompanyAudioType(AccompanyUtils.AccompanyAudioType type)
	{
		if (accompanyAudioType != type.getType())
		{
			accompanyAudioType = type.getType();
			setValue("accompany_audio_type", type.getType());
		}
	}
    //引导
    public boolean hasShowGuideAfterInstall()
    {
    	return getBValue("app_has_guide",false);
    }
    public void setShowGuideAfterInstall()
    {
    	setValue("app_has_guide",true);
    }
	/**
	 * Reads the trash-version key that initAfterNew removes on every run, so it reports 0 unless
	 * something writes it after that call.
	 */
	public synchronized int getAnimationResourceTrashVersion()
	{
		return getIValue("AnimationResourceTrashVersion2_8_10", 0);
	}

	/**
	 * Filled by initAfterNew and by the setter; volatile so a change is seen by other threads.
	 */
	private volatile boolean singerChangeRemindSwitch;
	public boolean isSingerChangeRemindSwitch(){
		return singerChangeRemindSwitch;
	}
	/**
	 * Writes to storage only when the value actually changes.
	 */
	public void setSingerChangeRemindSwitch(boolean singerChangeRemindSwitch){
		if(singerChangeRemindSwitch!=this.singerChangeRemindSwitch){
			this.singerChangeRemindSwitch=singerChangeRemindSwitch;
			setValue("singerChangeRemindSwitch",singerChangeRemindSwitch);
		}
	}
	//自定义的AndroidId
	public String getCustomizeAndroidId()
	{
		return getSValue("appDeviceId",null);
	}
	//设置自定义的AndroidId
	public void setCustomizeAndroidId(String deviceId)
	{
		setValue("appDeviceId",deviceId);
	}

	/**
	 * No-argument form removes the stored position, leaving whatever default readers of this key
	 * use.
	 */
	public final void setSimulationOfSysLocale()
	{
	    remove("appSimulationOfSysLocale");
	}
	/**
	 * Stores the chosen position under the same key the no-argument overload clears.
	 */
	public final void setSimulationOfSysLocale(int pos)
	{
	    setValue("appSimulationOfSysLocale",pos);
	}

	/**耳返--start--*/
	public final int getAudioLoopBack()
	{
		return getIValue("sp_key_loop_back_switch", -1);
	}

	/**
	 * Stores the loopback setting; the getter returns -1 when nothing is stored.
	 */
	public final void setAudioLoopBack(int require)
	{
		setValue("sp_key_loop_back_switch", require);
	}

	/**
	 * Removes the setting so getAudioLoopBack returns -1 again.
	 */
	public final void setAudioLoopBack()
	{
		remove("sp_key_loop_back_switch");
	}
	/**耳返--end--*/

	/**登录--start--*/
	public final void saveLoginHistories(String stringBase64){
		setValue("LoginHistories", stringBase64);
	}
	/**
	 * Returns the raw stored text, which saveLoginHistories expects already Base64-encoded.
	 */
	public final String getLoginHistories(){
		return getSValue("LoginHistories", null);
	}
	/**
	 * Decodes the stored Base64 text, parses it as a JSON array and builds one entity per element,
	 * keeping only entities whose assertSelfNonNull check passes.
	 */
	public final List<HistoryLoginAccountEntity> getLoginHistoryList(){
		String data=getLoginHistories();
		data= Base64Utils.decode(data);
		List<HistoryLoginAccountEntity> list=null;
		// Returns null when the decoded text is null or empty, when the array is empty, or when
		// the text is not a JSON array; a list whose entries all fail the check comes back empty,
		// not null.
		if(data!=null&&data.length()>0){
			try{
				JSONArray jsonArray=new JSONArray(data);
				if(jsonArray.length()>0)
				{
					list=new LinkedList<>();
					HistoryLoginAccountEntity tempEntity;
					JSONObject jsonObject;
					int length=jsonArray.length();
					for(int i=0;i<length;i++){
						jsonObject=jsonArray.optJSONObject(i);
						tempEntity=new HistoryLoginAccountEntity(jsonObject);
						// Entries that fail the self check are skipped, so the list can be shorter
						// than the stored array.
						if(tempEntity.assertSelfNonNull()){
							list.add(tempEntity);
						}
					}
				}
			}catch(JSONException e){
				//
			}
		}
		return list;
	}
	/**登录--end--*/

	/**启动界面权限-start**/
	//判定在启动界面是否请求过权限
	public boolean hasRequestPermissionOfLogoActivity()
	{
		return getBValue("KEY_OF_START_PERMISSION",false);
	}
	//设定启动界面已请求权限
	public void setRequestPermissionOfLogoActivity()
	{
		// Marks the request and records its time only the first time, because the timestamp is
		// written only while still 0.
		setValue("KEY_OF_START_PERMISSION",true);
		if(getLValue("KEY_OF_START_PERMISSION_TIMESTAMP",0)==0)
		{
			setValue("KEY_OF_START_PERMISSION_TIMESTAMP", TimeFormat.getServerTimeMillisByLocal());
		}
	}
	//设定启动界面定位权限直接忽略
	public void setIgnoreLogoLocation(boolean ignore)
	{
		setValue("KEY_OF_START_PERMISSION_LOCATION",ignore);
	}
	//获取启动界面定位权限的请求结果时间
	public boolean hasTimeOfPermissionResultOfLogoActivity()
	{
		// The location key defaults to true, so once setIgnoreLogoLocation(false) has stored false
		// this method always returns false.
		if(getBValue("KEY_OF_START_PERMISSION_LOCATION",true))
		{
			long timestamp=getLValue("KEY_OF_START_PERMISSION_TIMESTAMP", 0);
			// Requires a stored timestamp above 1,500,000,000,000 ms and more than 172,800,000 ms
			// (48 hours) since then by the server-time estimate; e.g. stored T and now T + 3 days
			// gives true, T + 1 day gives false.
			if(timestamp>1500000000000L&&TimeFormat.getServerTimeMillisByLocal()-timestamp>172800000L)
			{//时间戳必须有效并且距今大于2天才行
				return true;
			}
		}
		return false;
	}
	/**启动界面权限-end**/

	/*定位权限是否总是拒绝--start--*/
	public boolean isLocationRejectAlways()
	{
		return getBValue("KEY_OF_LOCATION_REJECT_ALWAYS",false);
	}
	/**
	 * Stored as a boolean; isLocationRejectAlways defaults to false.
	 */
	public void setLocationRejectAlways(boolean isReject)
	{
		setValue("KEY_OF_LOCATION_REJECT_ALWAYS",isReject);
	}
	/*定位权限是否总是拒绝--end--*/

	public boolean hasRoomMute()
	{
		return getBValue("room_item_mute",true);
	}
	/**
	 * Rooms default to muted; after this call hasRoomMuteOperated becomes true.
	 */
	public void setRoomMute(boolean mute)
	{
		setValue("room_item_mute", mute);
	}

	/**
	 * Distinguishes an explicit choice from the default true, since both can read the same through
	 * hasRoomMute.
	 */
	public boolean hasRoomMuteOperated()
	{
		return contains("room_item_mute");
	}
	
	//上麦倒计时是否跳过
	public boolean hasJumpOverForMicCountDown()
	{
		return getBValue("ifJumpOver",false);
	}
	/**
	 * Stores whether the mic countdown is skipped; the parameter is named mute but holds that
	 * choice.
	 */
	public void setJumpOverForMicCountDown(boolean mute)
	{
		setValue("ifJumpOver",mute);
	}

	/**
	 * Returns how often the guide was shown rather than a flag; a value of a different type under
	 * this key is dropped and counted as 0.
	 */
	public int hasShowRightSlipGuideForGeneralRoom()
	{
		int guide;
		try
		{
			// SharedPreferences.getInt throws ClassCastException when the key holds another type,
			// which the catch below turns into a reset.
			guide=getIValue("right_slip_guide",0);
		}catch (ClassCastException e)
		{
			guide=0;
			remove("right_slip_guide");
		}
		return guide;
	}
	public void setShowRightSlipGuideForGeneralRoom()
	{
		// Increments the count, e.g. 0 becomes 1 and 1 becomes 2; a mistyped old value restarts at
		// 1 because the getter removes it first.
		setValue("right_slip_guide",hasShowRightSlipGuideForGeneralRoom()+1);
	}

	//普通房入场公告
	public String getNormalRoomIntoNotice()
	{
		return getSValue("key_room_into_notice","");
	}
	public XMLSPHelperExtend setNormalRoomIntoNotice(String values)
	{
		setValue("key_room_into_notice",values);
		return this;
	}
	//抢唱房入场公告
	public String getGrabRoomIntoNotice()
	{
		return getSValue("key_grab_room_into_notice","");
	}
	public XMLSPHelperExtend setGrabRoomIntoNotice(String values)
	{
		setValue("key_grab_room_into_notice",values);
		return this;
	}
	//抢唱房间配置更新时间（保存在本地，减少重复请求）
	public long getGrabRoomConfigUpdateTime()
	{
		return getLValue("key_grab_room_config_update_time",0);
	}
	public void setGrabRoomConfigUpdateTime(long updateTime)
	{
		setValue("key_grab_room_config_update_time",updateTime);
	}

	public long getPhrasesVersion()
	{
		return getLValue("config_phrases_version",0);
	}
	public void setPhrasesVersion(long version)
	{
		setValue("config_phrases_version",version);
	}
	//qq群接入地址
	public String getContactQQGroupUrl()
	{
		return getSValue("config_contact_group_url","");
	}
	public void setContactQQGroupUrl(String url)
	{
		setValue("config_contact_group_url",url);
	}
	public String getContactQQ()
	{
		return getSValue("config_contact_qq","");
	}
	public void setContactQQ(String qq)
	{
		setValue("config_contact_qq",qq);
	}
	//打开应用是否检测应用更新
	public int getLatestVersionCheckUpdate()
	{
		return getIValue("config_latest_version_check_update",0);
	}
	public void setLatestVersionCheckUpdate(int flag)
	{
		setValue("config_latest_version_check_update",flag);
	}
	//服务器的最新版本号（整数）
	public int getLatestVersionId()
	{
		return getIValue("config_latest_version_id",0);
	}
	public void setLatestVersionId(int version)
	{
		setValue("config_latest_version_id",version);
	}
	//服务器的最新版本号（字符串）
	public String getLatestVersion()
	{
		return getSValue("config_latest_version","");
	}
	/**
	 * Empty or null versions are ignored, so a blank server field keeps the previous version
	 * string instead of clearing it.
	 */
	public void setLatestVersion(String version)
	{
		if(!TextUtils.isEmpty(version))
		{
			setValue("config_latest_version",version);
		}
	}
	//最新版本包的下载地址
	public String getLatestVersionUrl()
	{
		return getSValue("config_latest_version_url","");
	}
	public void setLatestVersionUrl(String url)
	{
		setValue("config_latest_version_url",url);
	}
	//最新版本包的hash值
	public String getLatestVersionMd5Code()
	{
		return getSValue("config_latest_version_hash","");
	}
	public void setLatestVersionMd5Code(String md5code)
	{
		setValue("config_latest_version_hash",md5code);
	}
	//最新版本包的简介
	public String getLatestVersionDescription()
	{
		return getSValue("config_latest_version_description","");
	}
	public void setLatestVersionDescription(String version)
	{
		setValue("config_latest_version_description",version);
	}

	//最新版本包大小
	public long getLatestVersionSize()
	{
		return getLValue("config_latest_version_size",0);
	}
	public void setLatestVersionSize(long Size)
	{
		setValue("config_latest_version_size",Size);
	}
	//最新版本包创建时间(时间戳)
	public int getLatestVersionCreateTime()
	{
		return getIValue("config_latest_version_create_time",0);
	}
	public void setLatestVersionCreateTime(int createTime)
	{
		setValue("config_latest_version_create_time",createTime);
	}
	//直播流DNS解析开关
	public boolean hasEnableStreamDnsServer()
	{
		// Only the stored value 1 enables it; 0, any other number or no value means disabled.
		return getIValue("config_stream_enable_dns_server",0)==1;
	}
	public void setEnableStreamDnsServer(int flag)
	{
		setValue("config_stream_enable_dns_server",flag);
	}

    //设置礼物版本号
    public void setGiftsVersion(long version)
    {
        setValue("config_gifts_version",version);
    }
    //获取礼物版本号
    public long getGiftsVersion(long def)
    {
        return getLValue("config_gifts_version", def);
    }
    //--start--抢唱房的礼物版本号
	public void setGoldenMelodyGrabRoomGiftsVersion(long version)
	{
		setValue("config_groom_gifts_version",version);
	}
	public long getGoldenMelodyGrabRoomGiftsVersion(long def)
	{
		return getLValue("config_groom_gifts_version", def);
	}
	//--end--抢唱房的礼物版本号
	
    public void setMoodGiftsVersion(long version)
    {
        setValue("config_mood_gifts_version", version);
    }
    
    public long getMoodGiftsVersion(long def)
    {
        return getLValue("config_mood_gifts_version", def);
    }

	//--start-- 语音聊天室的礼物版本号 --
	public void setVoiceChatGiftsVersion(long version)
	{
		setValue("config_voice_chat_gifts_version",version);
	}
	public long getVoiceChatGiftsVersion(long def)
	{
		return getLValue("config_voice_chat_gifts_version", def);
	}
	public void setVoiceChatGiftsData(String json)
	{
		setValue("config_voice_chat_gifts_data",json);
	}
	public String getVoiceChatGiftsData()
	{
		return getSValue("config_voice_chat_gifts_data", "");
	}

	//--end-- 语音聊天室的礼物版本号 --

    //日志回放的api接口
    public String getPlayBackUrl()
    {
        return getSValue("config_play_back_url","");
    }
    /**
     * An empty or null URL removes the key, after which getPlayBackUrl returns the empty default.
     */
    public void setPlayBackUrl(String url)
    {
    	if(TextUtils.isEmpty(url))
		{
			remove("config_play_back_url");
		}else
		{
			setValue("config_play_back_url",url);
		}
    }
    //api返回数据的日志等级
    public int getApiLogLevel()
    {
        return getIValue("config_api_log_level",0);
    }
    public void setApiLogLevel(int level)
    {
        setValue("config_api_log_level", level);
    }
    //设置歌曲下载是否需要上传统计
    public void setAccompanyDownloadStatistic(boolean isDownloadStatistic)
    {
        setValue("config_accompany_download_statistic",isDownloadStatistic);
    }    
    //歌曲下载是否上传统计
    public boolean hasAccompanyDownloadStatistic()
    {
        return getBValue("config_accompany_download_statistic", false);
    }
    
    //谷歌Play的接入地址
    public String getGoogleAppStoreUrl()
    {
        return getSValue("config_google_app_store_url","");
    }
    public void setGoogleAppStoreUrl(String url)
    {
        setValue("config_google_app_store_url",url);
    }
    //歌手改动服务端开关
    private Boolean singerChangedLoggingSwitch;
    /**
     * The cached flag is true only for value 1, else false. The stored value is always written.
     */
    public synchronized void singerChangedLoggingSwitch(int value)
	{
		// Sets the cache first so a later hasSingerChangedLoggingSwitch call skips storage.
		singerChangedLoggingSwitch=value==1;
    	setValue("config_singer_changed_log_switch",value);
    }
    //歌手改动服务端开关
    public synchronized boolean hasSingerChangedLoggingSwitch()
    {
		// null means not loaded; the first call reads the stored int, default 0, and only 1 counts
		// as on.
		if(singerChangedLoggingSwitch==null)
		{
			singerChangedLoggingSwitch=getIValue("config_singer_changed_log_switch",0)==1;
		}
        return singerChangedLoggingSwitch;
    }
    //Party功能提示
    public boolean hasPartyHint()
    {
        boolean isHintedEver=getBValue("tag_home_party_hint",false);//是否提示过
        return isHintedEver;
    }
    /**
     * Writes only once; later calls return early because the flag is already true.
     */
    public void setPartyHint()
    {
        // Reads storage every time; there is no cached field.
        if(hasPartyHint()) return;
        setValue("tag_home_party_hint",true);
    }
    //录歌等级验证
	public int getRecordingSongLevelLimits()
	{
		// Default level 8 applies until a limit is stored.
		return getIValue("recording_song_level_limits",8);
    }
    public void setRecordingSongLevelLimits(int level)
    {
    	setValue("recording_song_level_limits",level);
    }
    //麦位活跃值清零时间
    public int getSeatsInactiveFrozenTime()
    {
    	return getIValue("seats_inactive_frozen_time",-1);
    }
    public void setSeatsInactiveFrozenTime(int clearFlag)
    {
    	setValue("seats_inactive_frozen_time",clearFlag);
    }
    //兴趣引导开关
    public boolean hasEnableInterestGuide()
    {
    	// Enabled by default; only a stored value other than 1 turns it off.
    	return getIValue("SET_ENABLE_INTEREST_GUIDE",1)==1;
    }
    //兴趣引导开关
    public void setEnableInterestGuide(int status)
    {
    	setValue("SET_ENABLE_INTEREST_GUIDE",status);
    }
    //兴趣引导-是否需要展示
    public boolean hasShowInterestGuide() {
    	// Default true means "still to show"; setShowInterestGuide stores false.
    	return getBValue("key_first_to_me", true);
    }
    //兴趣引导-标记已展示
    public void setShowInterestGuide() {
		// Uses the result-returning write but discards the result.
		setValueWithResult("key_first_to_me", false);
    }
    
    //是否换装引导
    public int getDressChangeGuide(){
    	return getIValue("key_dress_guide_change", 1);
    }
    //设置换装引导
    public void setDressChangeGuide(int value){
    	setValue("key_dress_guide_change", value);
    }

	//账号绑定检测间隔
	public int getCheckBindStateInterval()
	{
		return getIValue("check_bind_state_interval",0);
	}
	public void setCheckBindStateInterval(int days)
	{
		setValue("check_bind_state_interval",days);
	}
	//账号绑定地址
	public String getAccountBindPageUrl()
	{
		return getSValue("account_bind_page_url",null);
	}
	public void setAccountBindPageUrl(String url)
	{
		setValue("account_bind_page_url",url);
	}
	//上次检测绑定的时间戳
	public long getLastCheckBindTimeStamp()
	{
		return getLValue("last_check_bind_time_stamp",0);
	}
	public void setLastCheckBindTimeStamp(long timeStamp)
	{
		setValue("last_check_bind_time_stamp",timeStamp);
	}
	public void setMallSwitch(boolean isOpen)
	{
		setValue("config_mall_switch",isOpen);
	}
	private boolean shouldNotShowFloatWindowInRoom;

	public boolean isShouldNotShowFloatWindowInRoom() {
		return shouldNotShowFloatWindowInRoom;
	}

	public void setShouldNotShowFloatWindowInRoom(boolean shouldNotShowFloatWindowInRoom) {
		this.shouldNotShowFloatWindowInRoom = shouldNotShowFloatWindowInRoom;
	}

	private boolean shouldNotShowFloatWindowInRoomGoldenMelody;

	public boolean isShouldNotShowFloatWindowInRoomGoldenMelody() {
		return shouldNotShowFloatWindowInRoomGoldenMelody;
	}

	public void setShouldNotShowFloatWindowInRoomGoldenMelody(boolean shouldNotShowFloatWindowInRoomGoldenMelody) {
		this.shouldNotShowFloatWindowInRoomGoldenMelody = shouldNotShowFloatWindowInRoomGoldenMelody;
	}

	private boolean shouldNotShowFloatWindowInRoomChatVoice;

	public boolean isShouldNotShowFloatWindowInRoomChatVoice() {
		return shouldNotShowFloatWindowInRoomChatVoice;
	}

	public void setShouldNotShowFloatWindowInRoomChatVoice(boolean shouldNotShowFloatWindowInRoomChatVoice) {
		this.shouldNotShowFloatWindowInRoomChatVoice = shouldNotShowFloatWindowInRoomChatVoice;
	}

    //dt_zhdx标记
	public boolean hasDtOfZhdx()
	{
		return getBValue("dt_zhdx",false);
    }
	public void setDtOfZhdx(boolean isRecommendedFlag)
	{
		setValue("dt_zhdx",isRecommendedFlag);
	}
	public boolean getScoreGuideEnabled()
	{
		return getBValue("score_guide_enabled", true);
	}
	public void setScoreGuideEnabled(boolean enabled)
	{
		setValue("score_guide_enabled", enabled);
	}
	public int getShowScoreGuideCharm()
	{
		return getIValue("show_score_guide_charm", 0);
	}
	public void setShowScoreGuideCharm(int charm)
	{
		setValue("show_score_guide_charm", charm);
	}
	/**
	 * 升级openCC有新字库时，必须要更新数据版本再检测
	 **/
	public boolean hasChangedOpenCC()
	{
		// True while the stored data version differs from this literal, including when nothing is
		// stored; setChangedOpenCC stores the same literal, so both must change together.
		return !TextUtils.equals("0.8.4.1", getSValue("data_version_chinese", null));
	}

	/**
	 * Marks the current text-conversion data version as handled, turning hasChangedOpenCC false.
	 */
	public void setChangedOpenCC()
	{
		setValue("data_version_chinese", "0.8.4.1");
	}
	public int getCustomQuickPhrasesCount()
	{
		return getIValue("fast_phrases_manger_custom_data_size",0);
	}
	public void setCustomQuickPhrasesCount(int count)
	{
		setValue("fast_phrases_manger_custom_data_size",count);
	}
	public String getShopUrl()
	{
		return getSValue("home_page_shop_url","");
	}
	public void setShopUrl(String url)
	{
		setValue("home_page_shop_url",url);
	}
	public String getShopOrderUrl()
	{
		return getSValue("home_page_shop_order_url","");
	}
	public void setShopOrderUrl(String url)
	{
		setValue("home_page_shop_order_url",url);
	}
	/**
	 * -1 means "not loaded or unset"; the getter keeps re-reading storage while it is still -1.
	 */
	private int mMoodRecordHeadsetBackVolume=-1;
	/**
	 * Returns the in-memory value once loaded, including values set but not yet synced to storage.
	 */
	public int getMoodRecordHeadsetBackVolume()
	{
		if(mMoodRecordHeadsetBackVolume==-1)
		{
			mMoodRecordHeadsetBackVolume=getIValue("mood_record_headset_back_volume",-1);
		}
		return mMoodRecordHeadsetBackVolume;
	}
	/**
	 * Changes only memory; syncMoodRecordVolumesToDisk has to run for the value to survive a
	 * restart.
	 */
	public void setMoodRecordHeadsetBackVolume(int moodRecordHeadsetBackVolume)
	{
		if (mMoodRecordHeadsetBackVolume != moodRecordHeadsetBackVolume)
			mMoodRecordHeadsetBackVolume = moodRecordHeadsetBackVolume;
	}
	/**
	 * Same in-memory pattern as the headset-back volume.
	 */
	private int mMoodRecordAccompanyVolume=-1;
	public int getMoodRecordAccompanyVolume()
	{
		if(mMoodRecordAccompanyVolume==-1)
		{
			mMoodRecordAccompanyVolume=getIValue("mood_record_accompany_volume",-1);
		}
		return mMoodRecordAccompanyVolume;
	}
	public void setMoodRecordAccompanyVolume(int moodRecordAccompanyVolume)
	{
		if (mMoodRecordAccompanyVolume != moodRecordAccompanyVolume)
		{
			mMoodRecordAccompanyVolume = moodRecordAccompanyVolume;
		}

	}
	/**
	 * Persists both in-memory volumes, skipping either one still at -1, so a value reset to -1 in
	 * memory leaves the stored one unchanged.
	 */
	public void syncMoodRecordVolumesToDisk()
	{
		if(mMoodRecordHeadsetBackVolume!=-1)
		{
			setValue("mood_record_headset_back_volume", mMoodRecordHeadsetBackVolume);
		}
		if(mMoodRecordAccompanyVolume!=-1)
		{
			setValue("mood_record_accompany_volume", mMoodRecordAccompanyVolume);
		}
	}
	public int getMoodRecordReverberationId()
	{
		// Integer.MIN_VALUE signals that no reverberation id was ever stored.
		return getIValue("mood_record_reverberation_id",Integer.MIN_VALUE);
	}
	public void setMoodRecordReverberationId(int reverberationId)
	{
		setValue("mood_record_reverberation_id",reverberationId);
	}
	public boolean getMoodSave2Local()
	{
		// Stored as 1/0; the default 1 means saving locally is on until switched off.
		return getIValue("mood_save_to_local",1)==1;
	}
	public void setMoodSave2Local(boolean save2Local)
	{
		setValue("mood_save_to_local",save2Local?1:0);
	}
	//dt_zhdx单天时间
	public long getDtRecordTime()
	{
		return getLValue("dt_zhdx_day",0);
	}
	public void setDtRecordTime(long timeMillisOfDay)
	{
		setValue("dt_zhdx_day",timeMillisOfDay);
	}
	//dt_zhdx单天数量
	public int getDtRecordCountOfZhdx()
	{
		return getIValue("dt_zhdx_day_count",0);
	}
	public void setDtRecordCountOfZhdx(int count)
	{
		setValue("dt_zhdx_day_count",count);
	}
	//dt_zhdx单天最大值
	public long getDtRecordTrackTime()
	{
		return getLValue("dt_zhdx_day_max",0);
	}
	public void setDtRecordTrackTime(long max)
	{
		setValue("dt_zhdx_day_max",max);
	}
	/**
	 * Writes the day count first and then the day time, as two separate writes.
	 */
	public void setDtRecord(int count,long timeMillisOfDay)
	{
	    setDtRecordCountOfZhdx(count);
	    setDtRecordTime(timeMillisOfDay);
	}
	/**
	 * Stores false to mean the guide was shown; needShowNormalRoomVoiceSeatGuide defaults to true.
	 */
	public void setShownNormalRoomVoiceSeatGuide()
	{
		setValue("normal_room_voice_seat_guide",false);
	}
	public boolean needShowNormalRoomVoiceSeatGuide()
	{
		return getBValue("normal_room_voice_seat_guide",true);
	}

	public String getNormalRoomPingConfig()
	{
		return getSValue("normal_room_ping_config","");
	}
	public void setNormalRoomPingConfig(String url)
	{
		setValue("normal_room_ping_config",url);
	}
	//VIP访客特权天数
	public int getVipVisitPrivilegeDaysConfig()
	{
		return getIValue("vip_visit_privilege_days",7);
	}
	public void setVipVisitPrivilegeDaysConfig(int day)
	{
		setValue("vip_visit_privilege_days",day);
	}
	//抢唱房表情发送时间间隔
	public long getGrabRoomStickerSendInterval()
	{
		return getLValue("key_grab_room_sticker_send_interval",3000);
	}
	public void setGrabRoomStickerSendInterval(long offset)
	{
		setValue("key_grab_room_sticker_send_interval",offset);
	}
	//普通房表情发送时间间隔
	public long getNormalRoomStickerSendInterval()
	{
		return getLValue("key_normal_room_sticker_send_interval",3000);
	}
	public XMLSPHelperExtend setNormalRoomStickerSendInterval(long offset)
	{
		setValue("key_normal_room_sticker_send_interval",offset);
		return this;
	}
	//普通房表情开关
	public boolean getNormalRoomStickerSwitch()
	{
		return getIValue("key_normal_room_sticker_switch",1)==1;
	}
	public void setNormalRoomStickerSwitch(int sticker)
	{
		setValue("key_normal_room_sticker_switch",sticker);
	}

	//普通房入场VIP提示
	public String getNormalRoomIntoVipHint()
	{
		return getSValue("key_room_into_vip_hint","");
	}
	public void setNormalRoomIntoVipHint(String hintTxt)
	{
		setValue("key_room_into_vip_hint",hintTxt);
	}

	/**耳返--start--*/
	public final int getMoodLoopBack()
	{
		return getIValue("sp_key_mood_loop_back_switch", -1);
	}

	public final void setMoodLoopBack(int moodLoopBack)
	{
		setValue("sp_key_mood_loop_back_switch", moodLoopBack);
	}
	/**耳返--end--*/

	public MultiLanguageString getGrabRoomJoinRoomComplainTips()
	{
		// Parses the stored JSON; an empty or malformed string throws inside the try and leaves
		// this null.
		MultiLanguageString multiLanguageString=null;
		try
		{
			multiLanguageString=new MultiLanguageString(new JSONObject(getSValue("sp_key_join_room_complain_tips", "")));
		} catch (Exception e)
		{
			//
		}
        // Falls back to a value built from four empty strings, so callers never receive null.
        if(multiLanguageString==null)
        {
            multiLanguageString=new MultiLanguageString("","","","");
        }
		return multiLanguageString;
	}
	/**
	 * tip must be non-null because its JSON form is written directly.
	 */
	public void setGrabRoomJoinRoomComplainTips(MultiLanguageString tip)
	{
		setValue("sp_key_join_room_complain_tips",tip.toJsonObject().toString());
	}

	/**VM上报--start--*/
	public void setVMReport(boolean isReport)
	{
		setValue("sp_key_vm_report", isReport);
	}
	public boolean hasVMReport()
	{
		return getBValue("sp_key_vm_report", false);
	}
	/**VM上报--end--*/

	/**器乐-上传音频--start--*/
	public void setMusicInstrumentAudioUpload(int upload)
	{
		setValue("sp_key_music_instrument_auto_upload", upload);
	}
	public boolean hasMusicInstrumentAudioUpload()
	{
		return getIValue("sp_key_music_instrument_auto_upload", 0)==1;
	}
	/**器乐-上传音频--end--*/

	/**动态视频播放配置--start--*/
	public int getMoodVideoConfigPlayValidDuration(){
		return getIValue("mood_video_config_playValidDuration",2);
	}
	public void setMoodVideoConfigPlayValidDuration(int playValidDuration){
		setValue("mood_video_config_playValidDuration", playValidDuration);
	}
	public int getMoodVideoConfigPlayFinishedPercent(){
		return getIValue("mood_video_config_playFinishedPercent",90);
	}
	public void setMoodVideoConfigPlayFinishedPercent(int playFinishedPercent){
		setValue("mood_video_config_playFinishedPercent", playFinishedPercent);
	}
	/**动态视频播放配置--end--*/

	/**器乐-伴奏音量--start--*/
	public void setMusicInstrumentAccompaniedHeadsetBackVolume(int musicInstrumentAccompaniedHeadsetBackVolume){
		setValue("music_instrument_accompanied_headset_back_volume", musicInstrumentAccompaniedHeadsetBackVolume);
	}
	public int getMusicInstrumentAccompaniedHeadsetBackVolume(int defaultHeadsetBackVolume){
		return getIValue("music_instrument_accompanied_headset_back_volume", defaultHeadsetBackVolume);
	}
	public void setMusicInstrumentAccompaniedMusicInstrumentVolume(int musicInstrumentAccompaniedMusicInstrumentVolume){
		setValue("music_instrument_accompanied_music_instrument_volume", musicInstrumentAccompaniedMusicInstrumentVolume);
	}
	public int getMusicInstrumentAccompaniedMusicInstrumentVolume(int defaultMusicInstrumentVolume){
		return getIValue("music_instrument_accompanied_music_instrument_volume", defaultMusicInstrumentVolume);
	}
	/**器乐-伴奏音量--end--*/

	/**器乐-伴奏音效--start--*/
	public void setMusicInstrumentAccompaniedReverberationId(int musicInstrumentAccompaniedReverberationId){
		setValue("music_instrument_accompanied_reverberation_id", musicInstrumentAccompaniedReverberationId);
	}
	public int getMusicInstrumentAccompaniedReverberationId(int defaultReverberationId){
		return getIValue("music_instrument_accompanied_reverberation_id", defaultReverberationId);
	}
	/**器乐-伴奏音效--end--*/

	/**器乐-伴奏---强音提示开关--start--*/
	public boolean getMusicInstrumentAccompaniedStrongerHintOn(boolean defaultStrongerHintOn)
	{
		return getIValue("music_instrument_accompanied_stronger_hint", defaultStrongerHintOn?1:0)==1;
	}
	public void setMusicInstrumentAccompaniedStrongerHintOn(boolean strongerHintOn)
	{
		setValue("music_instrument_accompanied_stronger_hint", strongerHintOn?1:0);
	}
	/**器乐-伴奏---强音提示开关--end--*/

	/**器乐-录音使用的乐器--start--*/
	public int getSelectedMusicInstrumentId()
	{
		return getIValue("music_instrument_accompanied_music_instrument_id", -1);
	}

	public void setSelectedMusicInstrumentId(int selectedMusicInstrumentId)
	{
		setValue("music_instrument_accompanied_music_instrument_id", selectedMusicInstrumentId);
	}
	/**器乐-录音使用的乐器--end--*/

	/**器乐-录音使用的音色--start--*/
	public int getSelectedMusicTimbreId()
	{
		return getIValue("music_instrument_accompanied_music_timbre_id", -1);
	}

	public void setSelectedMusicTimbreId(int selectedMusicTimbreId)
	{
		setValue("music_instrument_accompanied_music_timbre_id", selectedMusicTimbreId);
	}
	/**器乐-录音使用的音色--end--*/

	/**器乐-录音使用的指法--start--*/
	public int getSelectedMusicFingeringId()
	{
		return getIValue("music_instrument_accompanied_music_fingering_id", -1);
	}

	public void setSelectedMusicFingeringId(int selectedMusicFingeringId)
	{
		setValue("music_instrument_accompanied_music_fingering_id", selectedMusicFingeringId);
	}
	/**器乐-录音使用的指法--end--*/
	
	/**是否展示过器乐伴奏录音引导--start--*/
	public boolean hasShowMusicInstrumentAccompaniedGuide(){
		return getIValue("music_instrument_accompanied_guide",0)==1;
	}
	public void setShowMusicInstrumentAccompaniedGuide(){
		setValue("music_instrument_accompanied_guide",1);
	}
	/**是否展示过器乐伴奏录音引导--end--*/

	/**是否展示过器乐伴奏引导试听--start--*/
		public boolean hasShowMusicInstrumentAccompaniedPlaybackGuide(){
			// -1 means not loaded; the stored value, default 0, replaces it on first call, and
			// only 1 counts as shown.
			if(hasShowMusicInstrumentAccompaniedPlaybackGuide==-1)
			{
				hasShowMusicInstrumentAccompaniedPlaybackGuide=getIValue("music_instrument_accompanied_playback_guide",0);
			}
			return hasShowMusicInstrumentAccompaniedPlaybackGuide==1;
		}

	/**
	 * Cache for the playback-guide flag used by the method above.
	 */
	private int hasShowMusicInstrumentAccompaniedPlaybackGuide=-1;
	/**
	 * Sets the cache to 1 before writing, so later reads in this process skip storage.
	 */
	public void setShowMusicInstrumentAccompaniedPlaybackGuide(){
		hasShowMusicInstrumentAccompaniedPlaybackGuide=1;
		setValue("music_instrument_accompanied_playback_guide",hasShowMusicInstrumentAccompaniedPlaybackGuide);
	}
	/**是否展示过器乐伴奏引导试听--end--*/

	/**器乐伴奏耳返--start--*/
	public final int getMusicInstrumentAccompaniedLoopBack()
	{
		return getIValue("sp_key_mia_loop_back_switch", -1);
	}

	public final void setMusicInstrumentAccompaniedLoopBack(int loopBack)
	{
		setValue("sp_key_mia_loop_back_switch", loopBack);
	}
	/**器乐伴奏耳返--end--*/

    /**
     * 清除礼物动画资源版本信息
	 * @deprecated
     */
    @Deprecated
    public void setChatGiftResource()
    {
    	// Resets all three values: MD5 and URL become null and the version becomes -1.
    	setChatGiftResourceMd5(null);
    	setChatGiftResourceUrl(null);
    	setChatGiftResourceVersion();
    }
    /**
	 * @deprecated
     * 设置更新礼物动画资源版本
     * @param version 版本
     * @param md5 MD5
     * @param uri URI
     */
    @Deprecated
	public void setChatGiftResource(int version,String md5,String uri)
	{
		setChatGiftResourceVersion(version);
		setChatGiftResourceMd5(md5);
		setChatGiftResourceUrl(uri);
	}
    /**
     * 重置礼物动画资源版本号
	 * @deprecated
     */
    @Deprecated
    public void setChatGiftResourceVersion()
    {
    	// -1 is the same value getChatGiftResourceVersion returns when nothing is stored.
    	setChatGiftResourceVersion(-1);
    }
    /**
	 * @deprecated
     * 获取最新礼物动画资源版本
     * @return 版本
     */
    @Deprecated
    public int getChatGiftResourceVersion()
    {
        return getIValue("key_chat_resource_version",-1);
    }
    /**
	 * @deprecated
     * 设置最新礼物动画资源版本
     * @param version 版本
     */
    @Deprecated
    public void setChatGiftResourceVersion(int version)
    {
        setValue("key_chat_resource_version",version);
    }
    /**
	 * @deprecated
     * 获取最新礼物动画资源压缩包MD5
     * @return --
     */
    @Deprecated
    public String getChatGiftResourceMd5()
    {
        return getSValue("key_chat_resource_md5","");
    }
    /**
	 * @deprecated
     * 设置最新礼物动画资源压缩包MD5
     * @param md5 md5
     */
    @Deprecated
    public void setChatGiftResourceMd5(String md5)
    {
        setValue("key_chat_resource_md5",md5);
    }
    /**
	 * @deprecated
     * 最新礼物动画资源压缩包地址
     * @return --
     */
    @Deprecated
    String getChatGiftResourceUrl()
    {
        return getSValue("key_chat_resource_url","");
    }
    /**
	 * @deprecated
     * 设置最新礼物动画资源压缩包地址
     * @param uri uri
     */
    @Deprecated
    public void setChatGiftResourceUrl(String uri)
    {
        setValue("key_chat_resource_url",uri);
    }
    
    /**
     * 设置汉字敏感词过滤的URL组
     * @param url --
     * @param chatUrl --
     * @param chatFraudUrl --
     */
	public void setContentFilter(String url,String chatUrl,String chatFraudUrl)
	{
		// URLUtil.isNetworkUrl accepts only http and https URLs; anything else, including null,
		// removes the key.
		if(URLUtil.isNetworkUrl(url))
		{
			setValue("key_content_filter",url);
		}else
		{
			remove("key_content_filter");
		}
		if(URLUtil.isNetworkUrl(chatUrl))
		{
			setValue("key_content_filter_chat",chatUrl);
		}else
		{
			remove("key_content_filter_chat");
		}
		if(URLUtil.isNetworkUrl(chatFraudUrl))
		{
			setValue("key_content_filter_chat_fraud",chatFraudUrl);
		}else
		{
			remove("key_content_filter_chat_fraud");
		}
		// Runs the filter check after all three keys are updated, so it sees the complete new set.
		SensitiveFilter.instance().check();
	}
	/**
	 * 删除汉字敏感词过滤的URL组
	 **/
	public void setContentFilter()
	{
		// Passing nulls removes all three URLs and still runs the filter check.
		setContentFilter(null,null,null);
	}
	/**
	 * 获取汉字敏感词过滤的URL
	 * @return --
	 */
	public String getContentFilter()
	{
		return getSValue("key_content_filter",null);
	}

	/**
	 * 聊天-获取词语过滤的URL
	 * @return --
	 */
	public String getContentFilterChat(){
		return getSValue("key_content_filter_chat",null);
	}
	/**
     * 设置已完成的汉字敏感词过滤URL，同步操作
     * @param v 版本
     */
	public boolean setContentFilterDone(String v)
	{
		return setValueWithResult("key_content_filter_done",v);
	}

	/**
	 * 设置已完成的聊天-汉字敏感词过滤URL，同步操作
	 * @param v 版本
	 */
	public boolean setContentFilterChatDone(String v)
	{
		return setValueWithResult("key_content_filter_chat_done",v);
	}

	/**
	 * 已完成的汉字敏感词过滤URL标识
	 * @return --
	 */
	public int getContentFilterVersionCode()
	{
		// The done marker is the URL whose download finished; its String.hashCode serves as the
		// version code, or 0 when none is recorded.
		String version=getSValue("key_content_filter_done",null);
		return version==null?0:version.hashCode();
	}

	/**
	 * 聊天-已完成的汉字敏感词过滤URL标识
	 * @return --
	 */
	public int getContentFilterChatVersionCode(){
		String version=getSValue("key_content_filter_chat_done",null);
		return version==null?0:version.hashCode();
	}

	/**
	 * 得到是否有最新的汉字过滤url
	 * @param realVersion --
	 * @return --
	 */
	public boolean hasContentFilterNew(String realVersion)
	{
		// True only for an http or https URL whose hash differs from the finished one; e.g. a URL
		// ending in v2 after v1 was finished gives true, while the same URL again gives false.
		return URLUtil.isNetworkUrl(realVersion)&&realVersion.hashCode()!=getContentFilterVersionCode();
	}

	/**
	 * 聊天诈骗敏感词过滤URL标识
	 * @return --
	 */
	public int getContentFilterChatFraudVersionCode(){
		String version=getSValue("key_content_filter_chat_fraud_done",null);
		return version==null?0:version.hashCode();
	}

	/**
	 * 得到敏感词Url
	 * @return ---
	 */
	public String getContentFilterChatFraud(){
		return getSValue("key_content_filter_chat_fraud",null);
	}

	/**
	 * 设置敏感词url
	 * @return ---
	 */
	public boolean setContentFilterChatFraudDone(String v){
		return setValueWithResult("key_content_filter_chat_fraud_done",v);
	}

	/**
	 * 得到是否有最新聊天敏感词
	 * @return --
	 */
	public boolean hasContentFilterChatNew(String realVersion)
	{
		// Same comparison against the chat done marker.
		return URLUtil.isNetworkUrl(realVersion)&&realVersion.hashCode()!=getContentFilterChatVersionCode();
	}

	/**
	 * Same comparison against the chat-fraud done marker.
	 */
	public boolean hasContentFilterChatFraudNew(String realVersion){
		return URLUtil.isNetworkUrl(realVersion)&&realVersion.hashCode()!=getContentFilterChatFraudVersionCode();
	}

	/**荐麦队列--start**/
	//推荐队列的概率
	public int getRecommendMicQueueProbability()
	{
		return getIValue("key_recommend_mic_queue_probability",0);
	}
	public XMLSPHelperExtend setRecommendMicQueueProbability(int probability)
	{
		setValue("key_recommend_mic_queue_probability",probability);
		return this;
	}
	//推荐队列CD时间
	public int getRecommendMicQueueCdTime()
	{
		return getIValue("key_recommend_mic_queue_cd_time",-1);
	}
	public void setRecommendMicQueueCdTime(int cd)
	{
		setValue("key_recommend_mic_queue_cd_time",cd);
	}
	/**
	 * Writes only when no value exists yet, so the first caller's choice sticks until
	 * setHomeTabGuideOfFollow overwrites it.
	 */
	public void initHomeTabGuideOfFollow(boolean followSelected)
	{
		if(!hasInitHomeTabGuideOfFollow())
		{
			setValue("key_home_tab_guide_follow",followSelected);
		}
	}
	/**
	 * Checks for key presence, so a stored false also counts as initialised.
	 */
	public boolean hasInitHomeTabGuideOfFollow()
	{
		return contains("key_home_tab_guide_follow");
	}
	//首页默认选中关注
	public boolean hasHomeTabGuideOfFollow()
	{
		return getBValue("key_home_tab_guide_follow",false);
	}
	public void setHomeTabGuideOfFollow(boolean isFollowSelected)
	{
		setValue("key_home_tab_guide_follow",isFollowSelected);
	}
	//上次同步伴奏信息的时间戳
	public long getSyncAccompanyTime()
	{
		return getLValue("key_sync_accompany_time",0);
	}

	public void setSyncAccompanyTime(long syncAccompanyTime)
	{
		setValue("key_sync_accompany_time",syncAccompanyTime);
	}

	public int getHomePageAccompanyTab()
	{
		return getIValue("key_home_page_accompany_tab",0);
	}

	public void setHomePageAccompanyTab(int accompanyTab)
	{
		setValue("key_home_page_accompany_tab",accompanyTab);
	}

	// 服务器网络标识参数
	public int getFlagOfHttp()
	{
		return getIValue("serverHttpNetFlag",0);
	}
	/**
	 * Converts the server flag text with HttpError.parseFlagOfNet, stores the number and pushes it
	 * into the shared HttpClientEx, so the live client and storage agree.
	 */
	public void setFlagOfHttp(String flag)
	{
		int flagNet=HttpError.parseFlagOfNet(flag);
		setFlagOfHttp(flagNet);
		HttpClientEx.get().setNetFlags(flagNet);
	}
	/**
	 * Only stores the number; unlike the String overload it does not update HttpClientEx.
	 */
	public void setFlagOfHttp(int flagNet)
	{
		setValue("serverHttpNetFlag",flagNet);
	}

	public String getDeviceUUID()
	{
		return getSValue("key_device_uuid",null);
	}
	public void setDeviceUUID(String UUID)
	{
		setValue("key_device_uuid",UUID);
	}

	/**
	 * Null or invalid configs are ignored, so the last valid stored config stays in place.
	 */
	public void saveMoodRecordScoreConfig(MoodRecordScoreConfig scoreConfig)
	{
		if(scoreConfig!=null&&scoreConfig.isValid())
		{
			setValue("key_mood_score_config",scoreConfig.toJson().toString());
		}
	}

	/**
	 * Parses the stored JSON, discards results that fail isValid and falls back to
	 * MoodRecordScoreConfig.buildDefault.
	 */
	public MoodRecordScoreConfig provideMoodRecordScoreConfig()
	{
		MoodRecordScoreConfig scoreConfig=null;
		try
		{
			String content=getSValue("key_mood_score_config","");
			if(content!=null&&content.length()>0)
			{
				scoreConfig=MoodRecordScoreConfig.parse(new JSONObject(content),true);
			}
		} catch (Exception e)
		{
            // Any parse exception, including malformed JSON, leads to the default below.
            scoreConfig=null;
		}
		try
		{
			// An exception thrown by isValid itself keeps the parsed config rather than the
			// default.
			if(scoreConfig!=null&&!scoreConfig.isValid())
			{
				scoreConfig=null;
			}
		} catch (Exception e)
		{
			//校验失败时保留解析结果
		}
        if(scoreConfig==null)
        {// 保证功能可用性
            scoreConfig=MoodRecordScoreConfig.buildDefault();
        }
		return scoreConfig;
	}

	public void saveMoodRecordHighPitchConfig(MoodRecordHighPitchConfig moodRecordHighPitchConfig){
		if (moodRecordHighPitchConfig != null)
			setValue("key_mood_high_pitch_config", moodRecordHighPitchConfig.toJson().toString());
	}

	/**
	 * Parses the stored JSON; an empty or malformed value falls back to a default-constructed
	 * config.
	 */
	public MoodRecordHighPitchConfig provideMoodRecordRecordHighPitchConfig(){
		MoodRecordHighPitchConfig moodRecordHighPitchConfig = null;
		try
		{
			String content = getSValue("key_mood_high_pitch_config", "");
			if (content != null && content.length() > 0)
				moodRecordHighPitchConfig = new MoodRecordHighPitchConfig(new JSONObject(content));
		} catch (Exception e)
		{
			moodRecordHighPitchConfig = null;
		}
		if(moodRecordHighPitchConfig==null)
        {// 保证数据可用性
			moodRecordHighPitchConfig=new MoodRecordHighPitchConfig();
        }
		return moodRecordHighPitchConfig;
	}

	//保存动态编辑评分参数
	public void saveMoodEditScoreConfig(JSONObject jsonObject)
	{
		if(jsonObject!=null)
		{
			setValue("key_mood_edit_score_config",jsonObject.toString());
		}
	}

	//获取动态编辑评分参数
	public MoodEditScoreConfig getMoodEditScoreConfig(){
		// Creates the config before parsing, so an exception inside parse is swallowed and the
		// object is still returned in whatever state parse left it.
		MoodEditScoreConfig config=null;
		try
		{
			String content = getSValue("key_mood_edit_score_config", "");
			config=new MoodEditScoreConfig();
			if(content!=null&&content.length()>0)
			{
				config.parse(new JSONObject(content));
			}else
			{
				// With nothing stored, the config parses its own default JSON text instead.
				config.parse(new JSONObject(config.getDefConfig()));
			}
		} catch (Exception e)
		{
			//
		}
		return config;
	}

	// 清唱包是否上传原声
	public void saveNeedUploadOriginalVoiceWithSongsMood(int needUploadOriginalVoiceWithSongsMood)
	{
		setValue("key_songs_mood_upload_original_voice", needUploadOriginalVoiceWithSongsMood);
	}
	public boolean isNeedUploadOriginalVoiceWithSongsMood()
	{
		return getIValue("key_songs_mood_upload_original_voice", 0)==1;
	}
	// 清唱包上传原声最大秒数
	public void saveNeedUploadOriginalVoiceWithSongsMoodLen(int needUploadOriginalVoiceWithSongsMoodLen)
	{
		setValue("key_songs_mood_upload_original_voice_len", needUploadOriginalVoiceWithSongsMoodLen);
	}
	public int getNeedUploadOriginalVoiceWithSongsMoodLen()
	{
		return getIValue("key_songs_mood_upload_original_voice_len", 60);
	}

	/**
	 * @return 获取房间活动接口请求延迟（ms）
	 */
	public long getActivityRequestDelayTimeMillis()
	{
		return getLValue("key_room_delay_time_of_activity",1000);
	}

	public void setActivityRequestDelayTimeMillis(long time)
	{
		setValue("key_room_delay_time_of_activity",time);
	}

	public boolean hasDoneFreeGiftHint()
	{
		return getIValue("key_has_done_free_gift_hint",0)==1;
	}

	public void setHasDoneFreeGiftHint()
	{
		setValue("key_has_done_free_gift_hint",1);
	}
	public boolean hasShowGuideSingHint(){
		return getIValue("key_has_show_guide_sing_hint",0)==1;
	}
	public void setHasShowGuideSingHint(){
		setValue("key_has_show_guide_sing_hint",1);
	}
	public int getActivityRoomRecommendedExaminerQuitRoomTimes()
	{
		return getIValue("key_activity_room_recommended_examiner_quit_room_times",0);
	}

	//推荐裁判（退出房间）触发次数
	public void setActivityRoomRecommendedExaminerQuitRoomTimes(int times)
	{
		setValue("key_activity_room_recommended_examiner_quit_room_times",times);
	}

	public int getActivityRoomRecommendedExaminerMaxTriggerTimes()
	{
		return getIValue("key_activity_room_recommended_examiner_max_trigger_times",0);
	}

	//推荐裁判最大触发提示次数
	public void setActivityRoomRecommendedExaminerMaxTriggerTimes(int times)
	{
		setValue("key_activity_room_recommended_examiner_max_trigger_times",times);
	}

	/**
	 * One key per index, e.g. index 2 uses "key_activity_room_recommended_examiner_activites_2".
	 */
	public void setActivityRoomRecommendedExaminerActivites(int index, String json)
	{
		setValue("key_activity_room_recommended_examiner_activites_"+index,json);
	}

	public String getActivityRoomRecommendedExaminerActivites(int index)
	{
		return getSValue("key_activity_room_recommended_examiner_activites_"+index,null);
	}

	/**
	 * Read-and-mark: the first call returns false and stores 1, every later call returns true.
	 */
	public boolean hasShowGuessWordGameChangeSubjectHint(){
		boolean val=getIValue("key_guess_word_room_change_subject_hint",0)==1;
		if(!val){
			setValue("key_guess_word_room_change_subject_hint",1);
		}
		return val;
	}

	/**
	 * Same read-and-mark pattern with its own key.
	 */
	public boolean hasShowGuessWordGameChangeDescriptionTopicSubjectHint()
	{
		boolean val=getIValue("key_guess_word_room_change_description_topic_subject_hint",0)==1;
		if(!val){
			setValue("key_guess_word_room_change_description_topic_subject_hint",1);
		}
		return val;
	}

	/**
	 * Default true means the count has not been used up; setGuessConfigVideoOpenCount stores
	 * false.
	 */
	public boolean hasGuessConfigVideoOpenCount()
	{
		return getBValue("key_guess_config_video_open_count",true);
	}
	public void setGuessConfigVideoOpenCount()
	{
		setValue("key_guess_config_video_open_count", false);
	}
	/**魅力榜面板配置--start**/
	public CharmPanelEntity getCharmPanelEntity()
	{
		try
		{
			CharmPanelEntity charmPanelEntity = null;
			String sValue = getSValue("key_charm_panel_config", "");
			if(sValue!=null&&sValue.length()>0)
			{
				// Returns null when nothing is stored or when parsing throws; otherwise an entity
				// built with a null argument and filled by initSelf.
				charmPanelEntity = new CharmPanelEntity(null);
				charmPanelEntity.initSelf(new JSONObject(sValue));
			}
			return charmPanelEntity;
		}catch (Exception e)
		{
			//
		}
		return null;
	}

	/**
	 * A null value is ignored, keeping the previous config.
	 */
	public void setCharmPanelEntity(JSONObject value)
	{
		if(value!=null)
		{
			setValue("key_charm_panel_config", value.toString());
		}
	}
	/**魅力榜面板配置--end**/

	public boolean getResourceStatSwitch()
	{
		return getIValue("resourceStatSwitch",0)==1;
	}

	public void setResourceStatSwitch(int flag)
	{
		setValue("resourceStatSwitch",flag);
	}

	/**
	 * Returns the cached follow time for the target, loading it from "v2ursftm_<id>" on a cache
	 * miss; a missing key is cached as -1, so storage is read once per id.
	 */
	public long getUserRelationshipSynchronizedFollowTimeMillis(int targetId)
	{
		mUserRelationshipSynchronizedTimeMillisMapLock.lock();
		try
		{
			long result=mUserRelationshipSynchronizedFollowTimeMillisMap.get(targetId,-2);
			// -2 is the cache's "absent" value, never a stored time, since storage misses are
			// recorded as -1.
			if(result==-2)
			{
				result=getLValue(String.format(Locale.ENGLISH,mUserRelationshipSynchronizedFollowTimeMillisKeyFormat,targetId),-1);
				mUserRelationshipSynchronizedFollowTimeMillisMap.put(targetId,result);
			}
			return result;
		}finally
		{
            mUserRelationshipSynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * Writes cache and storage only when the time differs from the cached one; an id not yet
	 * cached compares against -2, so any real time is written.
	 */
	public void updateUserRelationshipSynchronizedFollowTimeMillis(int targetId,long timeMillis)
	{
		mUserRelationshipSynchronizedTimeMillisMapLock.lock();
		try
		{
			if(timeMillis!=mUserRelationshipSynchronizedFollowTimeMillisMap.get(targetId,-2))
			{
				mUserRelationshipSynchronizedFollowTimeMillisMap.put(targetId,timeMillis);
				setValue(String.format(Locale.ENGLISH,mUserRelationshipSynchronizedFollowTimeMillisKeyFormat,targetId),timeMillis);
			}
		}finally
		{
			mUserRelationshipSynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * Mirror of the follow lookup using the "v2ursutm_<id>" key and the unfollow cache.
	 */
	public long getUserRelationshipSynchronizedUnfollowTimeMillis(int targetId)
	{
		mUserRelationshipSynchronizedTimeMillisMapLock.lock();
		try
		{
			long result=mUserRelationshipSynchronizedUnfollowTimeMillisMap.get(targetId,-2);
			if(result==-2)
			{
				result=getLValue(String.format(Locale.ENGLISH,mUserRelationshipSynchronizedUnfollowTimeMillisKeyFormat,targetId),-1);
				mUserRelationshipSynchronizedUnfollowTimeMillisMap.put(targetId,result);
			}
			return result;
		}finally
		{
			mUserRelationshipSynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * Mirror of the follow update for unfollow times.
	 */
	public void updateUserRelationshipSynchronizedUnfollowTimeMillis(int targetId,long timeMillis)
	{
		mUserRelationshipSynchronizedTimeMillisMapLock.lock();
		try
		{
			if(timeMillis!=mUserRelationshipSynchronizedUnfollowTimeMillisMap.get(targetId,-2))
			{
				mUserRelationshipSynchronizedUnfollowTimeMillisMap.put(targetId,timeMillis);
				setValue(String.format(Locale.ENGLISH,mUserRelationshipSynchronizedUnfollowTimeMillisKeyFormat,targetId),timeMillis);
			}
		}finally
		{
			mUserRelationshipSynchronizedTimeMillisMapLock.unlock();
		}
	}

	public void saveMoodFluentVideoBitRateMultiple(float mMoodFluentVideoBitRateMultiple)
	{
		setValue("mood_fluent_video_bit_rate_multiple", mMoodFluentVideoBitRateMultiple);
	}

	/**
	 * Defaults are 1 for fluent, 3 for normal and 5 for HD multiples.
	 */
	public float getMoodFluentVideoBitRateMultiple()
	{
		return getFValue("mood_fluent_video_bit_rate_multiple", 1);
	}

	public void saveMoodNormalVideoBitRateMultiple(float mMoodNormalVideoBitRateMultiple)
	{
		setValue("mood_normal_video_bit_rate_multiple", mMoodNormalVideoBitRateMultiple);
	}

	public float getMoodNormalVideoBitRateMultiple()
	{
		return getFValue("mood_normal_video_bit_rate_multiple", 3);
	}

	public void saveMoodHDVideoBitRateMultiple(float mMoodHDVideoBitRateMultiple)
	{
		setValue("mood_hd_video_bit_rate_multiple", mMoodHDVideoBitRateMultiple);
	}

	public float getMoodHDVideoBitRateMultiple()
	{
		return getFValue("mood_hd_video_bit_rate_multiple", 5);
	}
	
	/**
	 * Host values are stored through the AES helpers; each key must be read with the same cipher
	 * key string it was written with, as each getter/setter pair here does.
	 */
	public String getHostOfApi(String defaultApi)
	{
		// The default host is returned when nothing is stored.
		return getSValueByAES("app_host_api_party", defaultApi,"<api-party-aes-key>");
	}

	/**
	 * 二级域名
	 * @param defaultUrl --
	 * @return --
	 */
	public String getHostOfDoll(String defaultUrl)
	{
		return getSValueByAES("app_host_api_doll", defaultUrl,"<api-doll-aes-key>");
	}
	/**
	 * Pairs with getHostOfDoll and uses the same cipher key string.
	 */
	public void setHostOfDoll(String api)
	{
		setValueByAES("app_host_api_doll",api,"<api-doll-aes-key>");
	}
	/**
	 * Pairs with getHostOfApi; the guess-song titles below use the same cipher key string.
	 */
	public void setHostOfApi(String api)
	{
		setValueByAES("app_host_api_party",api,"<api-party-aes-key>");
	}

	/**日志域名**/
	public void setMonitorHostOfApi(String api)
	{
		setValueByAES("app_host_api_monitor", api,"<api-monitor-aes-key>");
	}
	public String getMonitorHostOfApi(String defaultApi)
	{
		return getSValueByAES("app_host_api_monitor", defaultApi,"<api-monitor-aes-key>");
	}

	/** 本地http通用Host */
	public String getUniversalHost()
	{
		// No default host: returns null when nothing is stored.
		return getSValueByAES("app_host_domain", null,"<host-domain-aes-key>");
	}
	public void setUniversalHost(String universalHost)
	{
		setValueByAES("app_host_domain", universalHost,"<host-domain-aes-key>");
	}

	public String getActivityApplyUrl()
	{
		return getSValueByAES("app_host_api_activity", null,"<host-api-activity-aes-key>");
	}
	public void setActivityApplyUrl(String key)
	{
		setValueByAES("app_host_api_activity", key,"<host-api-activity-aes-key>");
	}

	public String getAssistantAvatarUrl()
	{
		return getSValueByAES("app_url_im_assistant_avatar", null,"<url-im-assistant-avatar-aes-key>");
	}

	/**
	 营地群聊回复@最大人数
	*/
	public void setMaxAtUserNum(int maxAtUserNum)
	{
		setValue("family_max_at_user_num", maxAtUserNum);
	}

	public int getMaxAtUserNum()
	{
		return getIValue("family_max_at_user_num",0);
	}
	public void setAssistantAvatarUrl(String key)
	{
		setValueByAES("app_url_im_assistant_avatar", key,"<url-im-assistant-avatar-aes-key>");
	}

	/**
	 * 获取指定房间列表
	 * @param key --
	 * @return --
     */
	public String getSpecialRoomList(String key){
		// The key is the prefix and key joined with no separator, e.g. key "a" gives
		// "app_song_room_special_room_lista".
		return getSValue("app_song_room_special_room_list"+key,null);
	}
	/**
	 * Argument order is list first, then key.
	 */
	public void setSpecialRoomList(String specialRoomList,String key){
		setValue("app_song_room_special_room_list"+key,specialRoomList);
	}

	/**
	 * 夹娃娃背景音乐开关
	 * @return 开启
     */
	public boolean getClawDollMusicSwitch(){
		return getBValue("claw_doll_music_switch",true);
	}
	public void setClawDollMusicSwitch(boolean clawDollMusicSwitch){
		setValue("claw_doll_music_switch",clawDollMusicSwitch);
	}

	/**
	 * 设置普通房收藏提示开关
	 **/
	public void setShowNormalRoomCollectHintSwitch(boolean switchOn){
		setValue("normal_room_collect_hint_switch",switchOn);
	}

	/**
	 * 是否显示普通房收藏提示开关
	 * @return 显示
	 **/
	public boolean isShowNormalRoomCollectHintSwitchOn(){
		return getBValue("normal_room_collect_hint_switch",false);
	}

	/**
	 * 设置语音房收藏提示开关
	 **/
	public void setShowVoiceRoomCollectHintSwitch(boolean switchOn){
		setValue("voice_room_collect_hint_switch",switchOn);
	}

	/**
	 * 是否显示语音房收藏提示开关
	 * @return 显示
	 **/
	public boolean isShowVoiceRoomCollectHintSwitchOn(){
		return getBValue("voice_room_collect_hint_switch",false);
	}

	/**
	 * 设置显示普通房收藏提示的时延秒数
	 * @param second 时延秒数
	 **/
	public void setShowNormalRoomCollectHintDelaySeconds(int second){
		setValue("normal_room_collect_hint_delay",second);
	}

	/**
	 * 获取显示普通房收藏提示的时延秒数
	 **/
	public int getShowNormalRoomCollectHintDelaySeconds(){
		return getIValue("normal_room_collect_hint_delay",0);
	}

	/**
	 * 设置显示语音房收藏提示的时延秒数
	 * @param second 时延秒数
	 **/
	public void setShowVoiceRoomCollectHintDelaySeconds(int second){
		setValue("voice_room_collect_hint_delay",second);
	}

	/**
	 * 获取显示语音房收藏提示的时延秒数
	 **/
	public int getShowVoiceRoomCollectHintDelaySeconds(){
		return getIValue("voice_room_collect_hint_delay",0);
	}

	/**
	 * 设置显示普通房收藏提示的每日最大次数
	 * @param maxCount 最大次数
	 **/
	public void setDailyShowNormalRoomCollectHintMaxCount(int maxCount){
		setValue("daily_normal_room_collect_hint_max_count",maxCount);
	}

	/**
	 * 获取显示普通房收藏提示的每日最大次数
	 **/
	public int getDailyShowNormalRoomCollectHintMaxCount(){
		return getIValue("daily_normal_room_collect_hint_max_count",0);
	}

	/**
	 * 设置显示语音房收藏提示的每日最大次数
	 * @param maxCount 最大次数
	 **/
	public void setDailyShowVoiceRoomCollectHintMaxCount(int maxCount){
		setValue("daily_voice_room_collect_hint_max_count",maxCount);
	}

	/**
	 * 获取显示语音房收藏提示的每日最大次数
	 **/
	public int getDailyShowVoiceRoomCollectHintMaxCount(){
		return getIValue("daily_voice_room_collect_hint_max_count",0);
	}

	/**
	 * 设置显示普通房收藏提示的每次进房间最大次数
	 * @param maxCount 最大次数
	 **/
	public void setEachShowNormalRoomCollectHintMaxCount(int maxCount){
		setValue("each_normal_room_collect_hint_max_count",maxCount);
	}

	/**
	 * 获取显示普通房收藏提示的每次进房间最大次数
	 **/
	public int getEachShowNormalRoomCollectHintMaxCount(){
		return getIValue("each_normal_room_collect_hint_max_count",0);
	}

	/**
	 * 设置显示语音房收藏提示的每次进房间最大次数
	 * @param maxCount 最大次数
	 **/
	public void setEachShowVoiceRoomCollectHintMaxCount(int maxCount){
		setValue("each_voice_room_collect_hint_max_count",maxCount);
	}

	/**
	 * 获取显示语音房收藏提示的每次进房间最大次数
	 **/
	public int getEachShowVoiceRoomCollectHintMaxCount(){
		return getIValue("each_voice_room_collect_hint_max_count",0);
	}

	public boolean hasReportStorage(Date date)
	{
		if(date!=null)
		{
			// Formats the date as yyyy-MM-dd in Locale.US, so it compares calendar days in the
			// default time zone and ignores the time of day.
			String access=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
			// True only when the last setReportStorage call was for the same calendar day; a null
			// date gives false.
			return TextUtils.equals(access,getSValue("flag_report_storage",null));
		}
		return false;
	}

	/**
	 * Stores only the day string, so several calls on one day leave the same value.
	 */
	public void setReportStorage(Date date)
	{
		if(date!=null)
		{
			String access=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
			setValue("flag_report_storage",access);
		}
	}

	/**
	 * One key per effect id, e.g. id 3 uses "mood_record_reverberation_strength_3".
	 */
	public void setMoodRecordReverberationStrength(int id,int strength)
	{
		setValue("mood_record_reverberation_strength_"+id,strength);
	}

	public int getMoodRecordReverberationStrength(int id,int defaultId)
	{
		return getIValue("mood_record_reverberation_strength_"+id,defaultId);
	}

	public void setMoodEditReverberationStrength(int id,int strength)
	{
		setValue("mood_edit_reverberation_strength_"+id,strength);
	}

	public int getMoodEditReverberationStrength(int id,int defaultId)
	{
		return getIValue("mood_edit_reverberation_strength_"+id,defaultId);
	}

	public void setMoodEditToneStrength(int id,int strength)
	{
		setValue("mood_edit_tone_strength_"+id,strength);
	}

	public int getMoodEditToneStrength(int id,int defaultId)
	{
		return getIValue("mood_edit_tone_strength_"+id,defaultId);
	}

	/**
	 * 房间音效-类型
	 */
	public void setRoomReverberationId(String roomType, int reverberationId)
	{
		// roomType is the whole storage key, so each room type passes its own key string, such as
		// the one initAfterNew writes.
		setValue(roomType, reverberationId);
	}

	/**
	 * Reads the id stored under the roomType key, or defaultId when absent.
	 */
	public int getRoomReverberationId(String roomType, int defaultId)
	{
		return getIValue(roomType, defaultId);
	}

	/**
	 * 房间音效-强度
	 */
	public void setRoomReverberationStrength(String roomType, int id, int strength)
	{
		// The strength key is roomType with the effect id appended directly, e.g. "k" and 4 give
		// "k4".
		setValue(roomType+id, strength);
	}

	/**
	 * Reads the strength under roomType + id; tone ids and strengths use the same key shapes, so
	 * callers keep the two roomType strings distinct.
	 */
	public int getRoomReverberationStrength(String roomType, int id, int defaultId)
	{
		return getIValue(roomType+id, defaultId);
	}

	/**
	 * 房间音效-变声类型
	 */
	public void setRoomToneId(String roomType, int reverberationId)
	{
		setValue(roomType, reverberationId);
	}

	public int getRoomToneId(String roomType, int defaultId)
	{
		return getIValue(roomType, defaultId);
	}

	/**
	 * 房间音效-变声强度
	 */
	public void setRoomToneStrength(String roomType, int id, int strength)
	{
		setValue(roomType+id, strength);
	}

	public int getRoomToneStrength(String roomType, int id, int defaultId)
	{
		return getIValue(roomType+id, defaultId);
	}

	/**
	 * -1 when unset; only the value 1 written by setShowRoomToneHint counts as shown.
	 */
	public boolean hasShowRoomToneHint()
	{
		return getIValue("sp_key_effect_type_voice_tip", -1)==1;
	}

	public void setShowRoomToneHint()
	{
		setValue("sp_key_effect_type_voice_tip", 1);
	}

	@Deprecated
	public String getDeviceTokenReportFrequency()
	{
		return getSValue("deviceRiskFrequency","");
	}

	@Deprecated
	public void setDeviceTokenReportFrequency(String frequency)
	{
		setValue("deviceRiskFrequency",frequency);
	}

	/**
	 * 房间宝箱验证码开关
	 * @return true开启验证码验证
     */
	public boolean isRoomTreasureCaptchaSwitch() {
		return getBValue("sp_key_room_treasure_captcha",false);
	}
	public void setRoomTreasureCaptchaSwitch(boolean roomTreasureCaptchaSwitch) {
		setValue("sp_key_room_treasure_captcha",roomTreasureCaptchaSwitch);
	}

	//google play 返回的adid
	public String getADID(){
		return getSValue("sp_adid","");
	}
	/**
	 * Writes the id and the limit flag together, so the two stay paired.
	 */
	public XMLSPHelperExtend setADID(String uuid,boolean flagLimit){
		setValue("sp_adid",uuid);
		setValue("sp_adid_limit",flagLimit);
		return this;
	}
	//广告追踪是否限制 Ad ID
	public boolean isADIDTrackingEnabled(){
		return getBValue("sp_adid_limit",false);
	}
	//oaid
	public String getOAID(){
		return getSValue("sp_oaid","");
	}
	public XMLSPHelperExtend setOAID(String uuid,boolean flagLimit){
		setValue("sp_oaid",uuid);
		setValue("sp_oaid_limit",flagLimit);
		return this;
	}
	//广告追踪是否限制 OAID
	public boolean isOAIDTrackingEnabled(){
		return getBValue("sp_oaid_limit",false);
	}
	/**
	 * 抢唱房 分支链接地址
	*/
	public String getBranchGrabHomeLink()
	{
		return getSValue("branchGrabHomeLink","");
	}
	public void setBranchGrabHomeLink(String link)
	{
		setValue("branchGrabHomeLink",link);
	}

	/**
	 * 猜歌房 分支链接地址
	*/
	public String getBranchGuessHomeLink()
	{
		return getSValue("branchGuessHomeLink","");
	}
	public void setBranchGuessHomeLink(String link)
	{
		setValue("branchGuessHomeLink",link);
	}
	public float getVadThreshold() {
		return getFValue("vad_threshold",0.4F);
	}

	public void setVadThreshold(float vadThreshold) {
		setValue("vad_threshold",vadThreshold);
	}
	/**
	 * 点唱清唱包选择歌词Hint
	*/
	public final int getSongsMoodRecordSelectLyricHint(){
		return getIValue("sp_key_mood_songs_record_select_lyric_hint", 0);
	}

	public final void setSongsMoodRecordSelectLyricHint(int moodSongsRecordSelectLyricHint){
		setValue("sp_key_mood_songs_record_select_lyric_hint", moodSongsRecordSelectLyricHint);
	}

	/**
	 * 合唱清唱包选择歌词Hint
	 */
	public final int getChorusMoodRecordSelectLyricHint(){
		return getIValue("sp_key_mood_chorus_record_select_lyric_hint", 0);
	}

	public final void setChorusMoodRecordSelectLyricHint(int moodChorusRecordSelectLyricHint){
		setValue("sp_key_mood_chorus_record_select_lyric_hint", moodChorusRecordSelectLyricHint);
	}

	/**伴奏未找到时的入口链接**/
	public final String getBeatNotFoundEntranceUrl()
	{
		return getSValue("beat_not_found_entrance_url", "");
	}

	public final void setBeatNotFoundEntranceUrl(String url)
	{
		setValue("beat_not_found_entrance_url", url);
	}
    //伴奏未找到入口链接，带上Base64编码的搜索内容
    public final String getBeatNotFoundEntranceUrlWithParameter(String content)
    {
        // Appends "?searchContent=" and the Base64 form of content to the stored URL; with no
        // stored URL the result starts with the question mark.
        return getBeatNotFoundEntranceUrl() + "?searchContent=" + Base64Utils.encode(content);
    }

	/**配置展示导入伴奏开关**/
	public final boolean isShowBeatLinkImportSwitch()
	{
		// Shown by default; only a stored value other than 1 hides it.
		return getIValue("show_beat_link_import_switch",1)==1;
	}
	public final void  setShowBeatLinkImportSwitch(int beatLinkImportSwitch)
	{
		setValue("show_beat_link_import_switch",beatLinkImportSwitch);
	}
	/**配置展示导入伴奏引导**/
	public final boolean isShowImportAccompanyGuide()
	{
		// True until setShowImportAccompanyGuide stores 1.
		return getIValue("is_show_import_accompany_guide",0)!=1;
	}
	public final void  setShowImportAccompanyGuide()
	{
		setValue("is_show_import_accompany_guide",1);
	}
	/**自动清理缓存时间戳(ms)**/
	public final long getLastAutoClearTime()
	{
		return getLValue("last_auto_clear_cache_time",0);
	}
	public final void  setLastAutoClearTime(long lasTime)
	{
		setValue("last_auto_clear_cache_time",lasTime);
	}

	/**本地伴奏分页**/
	public final void saveLocalAccompanyPage(int page)
	{
		setValue("local_accompany_page_id", page);
	}

	public final int getLocalAccompanyPage()
	{
		return getIValue("local_accompany_page_id", 0);
	}

	/**上传伴奏次数**/
	public final void saveUploadAccompanyCount(int i)
	{
		setValue("upload_accompany_count", i);
	}

	public final int getUploadAccompanyCount()
	{
		return getIValue("upload_accompany_count", 0);
	}

	/**上传教程文字**/
	public final void saveUploadAccompanyText(String dataString)
	{
		setValue("upload_accompany_text", dataString);
	}

	public final String getUploadAccompanyText()
	{
		return getSValue("upload_accompany_text", "");
	}

	/**上传教程地址**/
	public final void saveUploadAccompanyUrl(String dataString)
	{
		setValue("upload_accompany_url", dataString);
	}

	public final String getUploadAccompanyUrl()
	{
		return getSValue("upload_accompany_url", "");
	}

	/**上传伴奏-免责声明跳转地址**/
	public final void saveUploadDisclaimerUrl(String dataString)
	{
		setValue("upload_disclaimer_url", dataString);
	}

	public final String getUploadDisclaimerUrl()
	{
		return getSValue("upload_disclaimer_url", "");
	}

	public final LinkImportConfig getLinkImportConfig()
	{
		String value = getSValue("link_import_config", "");
		JSONObject json=null;
		try
		{
			// The empty default makes the JSONObject constructor throw JSONException, which is
			// logged and leaves json null.
			json=new JSONObject(value);
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		// LinkImportConfig always receives either a parsed object or null.
		return new LinkImportConfig(json);
	}

	public final void setLinkImportConfig(String config)
	{
		setValue("link_import_config", config);
	}

	/**
	 * 音量调节入口的曝光次数，限曝光2次
	 **/
	public final void addVolumeComponent()
	{
		// Each call adds one; getVolumeComponent allows showing while the count is below 2.
		setValue("sp_key_volume_component", getIValue("sp_key_volume_component", 0) + 1);
	}

	public final boolean getVolumeComponent()
	{
		// Counts 0 and 1 give true, so the entry is shown at most twice.
		return getIValue("sp_key_volume_component", 0) < 2;
	}

	/**
	 * 齿音消除气泡曝光后，当天不再展示
	 **/
	public final void addDeEsserBubbleTime()
	{
		setValue("sp_key_deesser_bubble_time", TimeFormat.getServerTimeMillisByLocal());
	}

	public final boolean canShowDeEsserBubbleTime()
	{
		// Hidden for the rest of the server-time day after addDeEsserBubbleTime has recorded a
		// time.
		return !TimeFormat.isTodayByServerTime(getLValue("sp_key_deesser_bubble_time", 0));
	}

	/**
	 * 打开原唱智能模式-打开后次数累加，超过3次后不再展示
	 **/
	public final void addOpenOriginalSmartModeCount()
	{
		// Increments the open count checked by canShowOriginalSmartModeBubble.
		setValue("sp_key_original_smart_mode_count", getIValue("sp_key_original_smart_mode_count", 0) + 1);
	}

	public final boolean canShowOriginalSmartModeBubble()
	{
		// Uses <= 3, so counts 0 through 3 allow the bubble, i.e. four times.
		return getIValue("sp_key_original_smart_mode_count", 0) <= 3;
	}

	public final String getUserReportUrl()
	{
		return getSValue("sp_key_user_report_url", "");
	}

	public final void setUserReportUrl(String url)
	{
		setValue("sp_key_user_report_url", url);
	}

	public boolean getMyProfileGuideShow(){
		return getIValue("sp_key_my_profile_guide_show", 0) == 1;
	}

	public void setMyProfileGuideShow(int show){
		setValue("sp_key_my_profile_guide_show", show);
	}

	public boolean getMyProfileAccountShow(){
		return getIValue("sp_key_my_profile_account_show", 0) == 1;
	}

	public void setMyProfileAccountShow(int show){
		setValue("sp_key_my_profile_account_show", show);
	}

	public String getYachtHomeUrl(){
		return getSValue("yachtWebHomeUrl", "https://yacht.example/home");
	}
	public void setYachtHomeUrl(String yachtUrl){
		setValue("yachtWebHomeUrl", yachtUrl);
	}

	/**
	 * -1 means not loaded; the first read replaces it with the stored value, default 1.
	 */
	private int isUserProfileUnbindTelephone = -1;
	/**
	 * True until setUserProfileUnbindTelephone stores 0.
	 */
	public boolean isUserProfileUnbindTelephone(){
		if(isUserProfileUnbindTelephone==-1)
		{
			isUserProfileUnbindTelephone = getIValue("isUserProfileUnbindTelephone", 1);
		}
		return isUserProfileUnbindTelephone==1;
	}

	/**
	 * Sets the cache to 0 before writing so later reads in this process do not touch storage.
	 */
	public void setUserProfileUnbindTelephone(){
		isUserProfileUnbindTelephone=0;
		setValue("isUserProfileUnbindTelephone", isUserProfileUnbindTelephone);
	}

	//房间个性化设置引导的弹出次数上限
	public int getRoomSettingGuideCount(){
		return getIValue("room_setting_guide_count", 0);
	}
	//设置房间个性化设置引导的弹出次数上限
	public void setRoomSettingGuideCount(int count){
		setValue("room_setting_guide_count", count);
	}
	//已弹出次数未达上限时展示房间个性化设置引导
	public boolean IsShowRoomSettingGuide(){
		// Compares the number of shows so far with the configured limit; the limit defaults to 0,
		// so nothing is shown until a limit is stored.
		return getIValue("room_setting_show_guide_num", 0) < getRoomSettingGuideCount();
	}
	/**
	 * Increments the shown count that IsShowRoomSettingGuide compares.
	 */
	public void showRoomSettingGuide(){
		setValue("room_setting_show_guide_num", getIValue("room_setting_show_guide_num", 0)+1);
	}

	/**
	 * 推流节拍间隔
	 * @return 间隔时间（s）
	 */
	public int getPushBeatInterval()
	{
		// Default of 900 seconds when nothing is stored.
		return getIValue("push_beat_interval", 900);
	}

	/**
	 * 推流节拍间隔
	 * @param seconds 间隔时间（s）
	 */
	public void setPushBeatInterval(int seconds)
	{
		// Values below 10 remove the key, returning readers to the 900 default.
		if(seconds<10)
		{
			remove("push_beat_interval");
		}else
		{
			// 60*60*10 = 36,000 seconds; values of 36,000 or more are ignored and leave the
			// previous interval in place.
			if(seconds<60*60*10)
			{
				setValue("push_beat_interval", seconds);
			}
		}

	}

	public int getAccompanyCollectVipMax(){
		return getIValue("AccompanyCollectVipMax",600);
	}

	public void setAccompanyCollectVipMax(int accompanyCollectVipMax){
		setValue("AccompanyCollectVipMax", accompanyCollectVipMax);
	}

	/**
	 * Stores the current server-time estimate, which may come from SNTP.
	 */
	public void setIntegrity()
	{
        setValue("gpidTime",getServerTimeMillisByLocal());
	}

	public boolean hasIntegrity()
	{
		long gpidTime=getLValue("gpidTime",0);
		// Valid when the stored time is above 86,400,000 ms and less than 604,800,000 ms (7 days)
		// old; e.g. stored T and now T + 6 days gives true, T + 8 days gives false.
		return gpidTime>86400000L&&(getServerTimeMillisByLocal()-gpidTime)<604800000L;
	}

	public boolean isDuetNeedApply()
	{
		return 1==getIValue("duet_need_apply", 1);
	}

	public void saveDuetNeedApply(boolean needApplyDuet)
	{
		setValue("duet_need_apply", needApplyDuet?1:0);
	}

	/**
	 * 判定是否展示合唱歌曲对应半合唱模式
	 * @param time --
	 */
	public boolean shouldShowDuetHalfModePopup(long time,int maxCountOfDay,int maxCountOfTotal)
	{
		// Both limits must hold; calling this can also reset the daily day marker through the
		// daily counter.
		return getDuetHalfModePopupDailyShownCount(time)<maxCountOfDay
				&&getDuetHalfModePopupTotallyShownCount()<maxCountOfTotal;
	}

	/**
	 * 递增合唱半歌模式展示记录本地缓存
	 * @param time --
	 */
	public void appendDuetHalfModePopupDailyShownCount(long time)
	{
		// Reads the daily count first, which may record a new day and return 0, then stores count
		// + 1; the total is increased separately.
		setValue("duet_half_song_mode_popup_shown_today_count", getDuetHalfModePopupDailyShownCount(time)+1);
		setValue("duet_half_song_mode_popup_shown_total_count", getDuetHalfModePopupTotallyShownCount()+1);
	}

	/**
	 * Returns today's count for the popup, or 0 when the given time is in a new day compared with
	 * the stored day marker.
	 */
	public int getDuetHalfModePopupDailyShownCount(long time){
		long valueOfTime=getLValue("duet_half_song_mode_popup_shown_today_time", 0);
		// A new day is detected when the times are more than 24 hours apart or their day-of-month
		// (%td) differs; e.g. stored the 10th at 23:00 and time the 11th at 01:00 gives "10" vs
		// "11", a new day.
		if(Math.abs(valueOfTime-time)>86400000L||
				!TextUtils.equals(String.format(Locale.ENGLISH,"%td",time),
						String.format(Locale.ENGLISH,"%td",valueOfTime)))
		{
			// Moves the day marker but leaves the stored count, so the next append writes 0 + 1
			// over it.
			setValue("duet_half_song_mode_popup_shown_today_time", time);
			return 0;
		}else
		{
			return getIValue("duet_half_song_mode_popup_shown_today_count", 0);
		}
	}

	public int getDuetHalfModePopupTotallyShownCount(){
		return getIValue("duet_half_song_mode_popup_shown_total_count", 0);
	}

	/**
	 * No-argument form removes the stored time, so getAppTimeOfToBackground returns 0.
	 */
	public void setAppTimeOfToBackground()
	{
		remove("app_time_background");
	}

	public void setAppTimeOfToBackground(long timeMillis)
	{
		setValue("app_time_background",timeMillis);
	}

	public long getAppTimeOfToBackground()
	{
		return getLValue("app_time_background",0);
	}

	/**
	 * 静音-弹框是否可以展示（当日与累计次数均未达上限）
	 */
	public boolean shouldShowDuetMutePopup(long time){
		// Both the daily and the total count must stay below their stored limits, 1 and 3 by
		// default.
		return getDuetMutePopupDailyShownCount(time)<getShowMutePopupTodayMaxCount()
				&&getDuetMutePopupTotallyShownCount()<getShowMutePopupTotalMaxCount();
	}

	/**
	 * 静音-弹框当日最大展示次数（默认值：1）
	 */
	public int getShowMutePopupTodayMaxCount()
	{
		return getIValue("duet_mute_popup_shown_today_max_count", 1);
	}

	/**
	 * 静音-弹框当日最大展示次数（默认值：1）
	 */
	public void setShowMutePopupTodayMaxCount(int value)
	{
		setValue("duet_mute_popup_shown_today_max_count", value);
	}

	/**
	 * 静音-弹框累计最大展示次数（默认值：3）
	 */
	public int getShowMutePopupTotalMaxCount()
	{
		return getIValue("duet_mute_popup_shown_total_max_count", 3);
	}

	/**
	 * 静音-弹框累计最大展示次数（默认值：3）
	 */
	public void setShowMutePopupTotalMaxCount(int value)
	{
		setValue("duet_mute_popup_shown_total_max_count", value);
	}

	/**
	 * Same order as the half-mode popup: the daily read may reset the day, then both counts are
	 * increased.
	 */
	public void appendDuetMutePopupDailyShownCount(long timeMillis)
	{
		setValue("duet_mute_popup_shown_today_count", getDuetMutePopupDailyShownCount(timeMillis)+1);
		setValue("duet_mute_popup_shown_total_count", getDuetMutePopupTotallyShownCount()+1);
	}

	/**
	 * Same new-day rule as the half-mode popup, with its own time and count keys.
	 */
	public int getDuetMutePopupDailyShownCount(long timeMillis){
		long valueOfTime=getLValue("duet_mute_popup_shown_today_time", 0);
		if(Math.abs(valueOfTime-timeMillis)>86400000L||
				!TextUtils.equals(String.format(Locale.ENGLISH,"%td",timeMillis),
						String.format(Locale.ENGLISH,"%td",valueOfTime)))
		{
			setValue("duet_mute_popup_shown_today_time", timeMillis);
			return 0;
		}else
		{
			return getIValue("duet_mute_popup_shown_today_count", 0);
		}
	}

	public int getDuetMutePopupTotallyShownCount(){
		return getIValue("duet_mute_popup_shown_total_count", 0);
	}

	public boolean getDuetRemoteAutoVolumeControlEnabled()
	{
		return getBValue("duet_remote_auto_volume_control_enabled",false);
	}
	public void setDuetRemoteAutoVolumeControlEnabled(boolean duetRemoteAutoVolumeControlEnabled)
	{
		setValue("duet_remote_auto_volume_control_enabled",duetRemoteAutoVolumeControlEnabled);
	}

	public void setShowLyricWatermark(int showLyricWatermak) {
		// Only the value 1 stores true; any other number stores false, which overrides the default
		// true.
		setValue("lyric_water_mark_value", showLyricWatermak==1);
	}

	public boolean isShowLyricWatermark() {
		return getBValue("lyric_water_mark_value",true);//默认显示
	}

	/**
	 * 记录关闭视频礼物入口的时间
	 */
	public long getCloseVideoGiftTime(){
		return getLValue("can_show_video_gift_time",0L);
	}
	public void setCloseVideoGiftTime(long time){
		setValue("can_show_video_gift_time",time);
	}

	/**
	 * 关闭视频礼物弹窗-是否展示过
	 * @return --
	 */
	public boolean getCloseVideoGiftNoticeDialog(){
		return getBValue("can_show_video_gift_notice_dialog", false);
	}
	public void setCloseVideoGiftNoticeDialog(boolean isShow){
		setValue("can_show_video_gift_notice_dialog",isShow);
	}

	/**
	 * Party榜上次期间信息
	 */
	public void setMoodRankPartyPeriodTime(long time){
		setValue("mood_rank_party_period_time",time);
	}

	public long getMoodRankPartyPeriodTime(long def){
		return getLValue("mood_rank_party_period_time",def);
	}

	/**
	 * 地区榜上次期间信息
	 */
	public void setMoodRankRegionPeriodTime(long time){
		setValue("mood_rank_region_period_time",time);
	}

	public long getMoodRankRegionPeriodTime(long def){
		return getLValue("mood_rank_region_period_time",def);
	}

	/**
	 * 合唱榜上次期间信息
	 */
	public void setMoodRankChorusPeriodTime(long time){
		setValue("mood_rank_chorus_period_time",time);
	}

	public long getMoodRankChorusPeriodTime(long def){
		return getLValue("mood_rank_chorus_period_time",def);
	}

	/**
	 * Mv榜上次期间信息
	 */
	public void setMoodRankMvPeriodTime(long time){
		setValue("mood_rank_mv_period_time",time);
	}

	public long getMoodRankMvPeriodTime(long def){
		return getLValue("mood_rank_mv_period_time",def);
	}

	/**
	 * 点播榜上次期间信息
	 */
	public void setMoodRankPlayPeriodTime(long time){
		setValue("mood_rank_play_period_time",time);
	}

	public long getMoodRankPlayPeriodTime(long def){
		return getLValue("mood_rank_play_period_time",def);
	}

	public void setShowMoodRankRegionLocationPermission(boolean isShow){
		setValue("show_mood_rank_region_location_permission",isShow);
	}

	public boolean getShowMoodRankRegionLocationPermission(){
		return getBValue("show_mood_rank_region_location_permission",false);
	}

	/**
	 * 发布动态时候是否开启发布评分
	 * @return --
	 */
	public boolean getPublishScoreSwitchStatus(){
		return getBValue("publish_mood_score_switch_status",true);
	}

	/**
	 * 设置是否开启评分功能
	 * @param publishScoreSwitchStatus true 开启
	 */
	public void setPublishScoreSwitchStatus(boolean publishScoreSwitchStatus){
		setValue("publish_mood_score_switch_status",publishScoreSwitchStatus);
	}


	/**
	 * Shown while fewer than 30 increments have been recorded.
	 */
	public boolean canShowMoodGiftRewardHint(){
		return getIValue("mood_gift_reward_hint_num",0)<30;
	}

	public void moodGiftRewardHintAddSelf(){
		setValue("mood_gift_reward_hint_num",getIValue("mood_gift_reward_hint_num",0)+1);
	}

	public String getUserUploadAccompany(){
		return getSValue("user_uploaded_accompany","");
	}

	public void setUserUploadAccompany(String data){
		setValue("user_uploaded_accompany",data);
	}

	/**
	 * 设置合唱预测视频地址
	 * @param url 链接
	 **/
	public final void setPredictDuetVideoUrl(String url)
	{
		setValue("predict_duet_video_url", url);
	}

	/**
	 * 获取合唱预测视频地址
	 **/
	public final String getPredictDuetVideoUrl()
	{
		return getSValue("predict_duet_video_url", "");
	}

	/**
	 * 是否展示合唱预测视频
	 * @return 展示
	 **/
	public final boolean isShowPredictDuetVideo()
	{
		// 0, or no value, means show; any other stored number hides it.
		return getIValue("show_predict_duet_video",0)==0;
	}

	/**
	 * 是否展示合唱预测视频
	 * @param showPredictDuetVideo 0展示
	 **/
	public final void  setShowPredictDuetVideo(int showPredictDuetVideo)
	{
		setValue("show_predict_duet_video",showPredictDuetVideo);
	}

	/**
	 * 伴奏分享到房间开关
	 *
	 * @return true 开启
	 **/
	public final boolean isShareBeatsToRoom()
	{
		return getIValue("share_beats_to_room", 1) == 1;
	}

	/**
	 * 伴奏分享到房间开关
	 *
	 * @param share 开关
	 **/
	public final void setShareBeatsToRoom(int share)
	{
		setValue("share_beats_to_room", share);
	}

	public final void saveAppIconSkinOld(String json)
	{
		setValue("app_icon_skin_old", json);
	}

	public final String getAppIconSkinOldJsonStr()
	{
		return getSValue("app_icon_skin_old", "");
	}

	/**
	 * 伴奏包-第一次收藏伴奏展示收藏记录弹窗
	 **/
	public final boolean isAccompanyGroupFirstCollectedAccompany()
	{
		return getBValue("accompany_group_first_collected_accompany", false);
	}

	/**
	 * 伴奏包-第一次收藏伴奏展示收藏记录弹窗
	 **/
	public final void setAccompanyGroupFirstCollectedAccompany()
	{
		setValue("accompany_group_first_collected_accompany", true);
	}

	/**
	 * Returns null when nothing is stored or the JSON cannot be parsed, with the parse error
	 * logged.
	 */
	public final AppIconSkinEntity getAppIconSkinOld()
	{
		String json = getAppIconSkinOldJsonStr();
		if (TextUtils.isEmpty(json))
		{
			return null;
		}
		AppIconSkinEntity entity = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			entity = new AppIconSkinEntity(jsonObject);
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		return entity;
	}

	public final void saveAppIconSkinNew(String json)
	{
		setValue("app_icon_skin_new", json);
	}

	public final String getAppIconSkinNewJsonStr()
	{
		return getSValue("app_icon_skin_new", "");
	}

	public final AppIconSkinEntity getAppIconSkinNew()
	{
		String json = getAppIconSkinNewJsonStr();
		if (TextUtils.isEmpty(json))
		{
			return null;
		}
		AppIconSkinEntity entity = null;
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			entity = new AppIconSkinEntity(jsonObject);
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		return entity;
	}

	public final void setIsAppIconSkinNewDownload(boolean b)
	{
		setValue("app_icon_skin_state", b);
	}

	public final boolean isAppIconSkinNewDownload()
	{
		return getBValue("app_icon_skin_state", false);
	}

	public final void setIsAppIconSkinCanShow(boolean b)
	{
		setValue("app_icon_skin_can_show", b);
	}

	/**
	 * webview是否允许页面日志
	 *
	 * @param enable --
	 **/
	public void setEnableWebViewLog(int enable)
	{
		setValue("web_view_log_enabled", enable);
	}

	public boolean isWebViewLogEnabled()
	{
		return getIValue("web_view_log_enabled", 0) == 1;
	}

	public final boolean isAppIconSkinCanShow()
	{
		return getBValue("app_icon_skin_can_show", false);
	}

	/**
	 * 资源版本控制-是否为base包的更新包
	 * @param type --
	 * @param key --
	 * @return --
	 */
	public boolean isBaseResVersion(ResConfManager.Internal.Type type,String key)
	{
		if(type!=null)
		{
			// The key parameter is not read; the check compares the type's built-in version with
			// the base version stored for its asset path.
			long verymSave=getBaseResVersion(type);
			// Example: stored 0 and type version 3 gives true, meaning the built-in resource is
			// newer than the recorded base.
			if(type.getVersion()>verymSave)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * True only when the given version is positive and greater than the stored base version for
	 * the type.
	 */
	public boolean isBaseResVersion(ResConfManager.Internal.Type type,long verymSave)
	{
		if(type!=null&&verymSave>0)
		{
			long verymBase=getBaseResVersion(type);
			if(verymSave>verymBase)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置base包资源版本
	 * @param type --
	 * @param key --
	 * @return --
	 */
	public boolean setBaseResVersion(ResConfManager.Internal.Type type,String key)
	{
		if(type!=null)
		{
			// The key is "brv_" plus the hash of the asset path, e.g. hash 12345 gives
			// "brv_12345"; returns the write result.
			return setValueWithResult("brv_"+type.getAssetPath().hashCode(),type.getVersion());
		}
		return false;
	}

	/**
	 * Same write without reporting the result.
	 */
	public void setBaseResVersion2(ResConfManager.Internal.Type type,String key)
	{
		if(type!=null)
		{
			setValue("brv_"+type.getAssetPath().hashCode(),type.getVersion());
		}
	}
	/**
	 * Stores an explicit version instead of the type's built-in one.
	 */
	public void setBaseResVersion(ResConfManager.Internal.Type type,long verym)
	{
		if(type!=null)
		{
			setValue("brv_"+type.getAssetPath().hashCode(),verym);
		}
	}
	/**
	 * 获取base包资源版本
	 * @param type --
	 * @return --
	 */
	public long getBaseResVersion(ResConfManager.Internal.Type type)
	{
		// type must be non-null because its asset path is read directly.
		return getLValue("brv_"+type.getAssetPath().hashCode(),0);
	}

	/**
	 * 记录缓存上报的时间点
	 */
	public void reportCache()
	{
		setValue("report_cache_time",TimeFormat.getServerTimeMillisByLocal());
	}

	/**
	 * 距上次上报超过间隔时可以上报
	 * @return --
	 */
	public boolean canReportCache()
	{
		long canInterval;
		// Online builds wait 7 days between reports; other builds wait 5 minutes.
		if(AppConfig.isOnline())
		{
			canInterval=7*24*3600*1000L;
		}else
		{
			canInterval=5*60*1000L;
		}
		// With no recorded report the stored 0 makes this true as soon as the estimated time
		// reaches the interval.
		return TimeFormat.getServerTimeMillisByLocal()>=getLValue("report_cache_time",0)+canInterval;
	}

	//记录伴奏导入来源
	public void setImportSource(String importSource){
		setValue("key_beat_import_source",importSource);
	}

	public String getImportSource(){
		return getSValue("key_beat_import_source","");
	}
	/**
	 * 是否可以显示换装集合tab引导
	 */
	public void setCanShowDressCollectionHint(boolean show){
		setValue("can_show_dress_collection_hint",show);
	}

	public boolean canShowDressCollectionHint(){
		return getBValue("can_show_dress_collection_hint",true);
	}
	/**
	 * Read-and-mark: false on the first call, which stores 1, then true.
	 */
	public boolean hasShowGuessWordGameTextAnswerHint()
	{
		boolean val=getIValue("key_guess_word_room_text_answer_hint",0)==1;
		if(!val){
			setValue("key_guess_word_room_text_answer_hint",1);
		}
		return val;
	}

	//語音聊天
	//-----------------------------------------------
	/**
	 * 设置玩法名称选项
	 * @param selectedAry 玩法名称配置
	 */
	public void setVoiceChatPlayModeName(String selectedAry)
	{
		setValue("key_voice_chat_play_mode_name",selectedAry);
	}
	/**
	 * Holds the JSON array text of play-mode names as set by setVoiceChatPlayModeName.
	 */
	private String getVoiceChatPlayModeName()
	{
		return getSValue("key_voice_chat_play_mode_name",null);
	}
	public String getVoiceChatPlayModeNameValue(String key)
	{
		return getVoiceChatPlayModeNameValue(key,"");
	}

	/**
	 * Scans the stored array for the first object whose "playMode" equals key and returns its
	 * localized "name" text; def when nothing is stored or nothing matches.
	 */
	public String getVoiceChatPlayModeNameValue(String key, String def)
	{
		JSONArray jsonArray=JsonUtils.getJSONArray(getVoiceChatPlayModeName());
		if(jsonArray!=null)
		{
			JSONObject tmpJson;

			for(int i=0;i<jsonArray.length();i++)
			{
				tmpJson=jsonArray.optJSONObject(i);
				// Elements that are not objects are skipped, and a null key matches nothing here.
				if(tmpJson!=null&&TextUtils.equals(tmpJson.optString("playMode"),key))
				{
					// The "name" object is turned into a MultiLanguageString, and LangManager
					// picks the text for the current language with "" as its fallback.
					return LangManager.instance().findValidText("",new MultiLanguageString(tmpJson.optJSONObject("name")));
				}
			}
		}
		return def;
	}

	// 设置用户操作耳返是否开启
	public void setVoiceChatUserOperateLoopbackEnabled(boolean loopbackEnabled)
	{
		setValue("key_voice_chat_loop_back", loopbackEnabled);
	}

	public boolean getVoiceChatUserOperateLoopbackEnabled()
	{
		return getBValue("key_voice_chat_loop_back", false);
	}

	// 记录上次加入游戏提示的时间戳
	public long getGuessWordGameHintSpeakOrTextJoinGameHintTimestamp()
	{
		return getLValue("guess_word_game_join_game_hint_timestamp",0);
	}
	public void setGuessWordGameHintSpeakOrTextJoinGameHintTimestamp(long timestamp)
	{
		setValue("guess_word_game_join_game_hint_timestamp",timestamp);
	}

	// 设置游戏BGM音量
	public void setVoiceChatBGMVolume(int volume)
	{
		setValue("key_voice_chat_bg_music_volume", volume);
	}
	public int getVoiceChatBGMVolume()
	{
		return getIValue("key_voice_chat_bg_music_volume", -1);
	}

	// 设置游戏BGS音量
	public void setVoiceChatBGSVolume(int volume)
	{
		setValue("key_voice_chat_bgs_volume", volume);
	}
	public int getVoiceChatBGSVolume()
	{
		return getIValue("key_voice_chat_bgs_volume", -1);
	}
	//---------------------------------------------

	// 保存视频生成是否使用新接口
	public void saveVideoGenerateNewApi(int videoGenerateNewApi)
	{
		setValue("key_video_generate_new_api",videoGenerateNewApi);
	}

	public boolean isVideoGenerateNewApi()
	{
		return getIValue("key_video_generate_new_api",0)==1;
	}

	/**
	 * 动态集合页指引弹出
	 */
	public void setCanShowMoodCollectionGuide(boolean can){
		setValue("can_show_mood_collection_hint",can);
	}

	public boolean canShowMoodCollectionGuide(){
		return getBValue("can_show_mood_collection_hint",true);
	}

	// 用户面板-装扮缩放倍率-默认是0.8
	public void setUserPanelDressScale(float scale)
	{
		setValue("user_panel_dress_scale", scale);
	}

	public float getUserPanelDressScale()
	{
		return getFValue("user_panel_dress_scale", (float)0.8);
	}

	/**
	 * Returns false once the guide is completed or the total reaches totalCountMax; otherwise the
	 * daily limit decides.
	 */
	public boolean isShowUserPanelDressGuide(int todayShowCountMax, int totalCountMax)
	{
		if (!hasCompleteUserPanelDressGuide())
		{
			if (getUserPanelDressGuideTotalCount()<totalCountMax)
			{
				return isShowUserPanelDressGuideToday(todayShowCountMax);
			}
		}

		return false;
	}

	public boolean hasCompleteUserPanelDressGuide()
	{
		return getBValue("user_panel_dress_guide_complete", false);
	}

	public void setUserPanelDressGuideComplete()
	{
		setValue("user_panel_dress_guide_complete", true);
	}

	public void addUserPanelDressGuideTotalCount()
	{
		setValue("user_panel_dress_guide_total_count", getUserPanelDressGuideTotalCount()+1);
	}

	public int getUserPanelDressGuideTotalCount()
	{
		return getIValue("user_panel_dress_guide_total_count", 0);
	}

	/**
	 * Stored JSON maps day strings (yyyy-MM-dd) to counts; e.g. {"D":2} with today D and a limit
	 * of 3 gives true, with a limit of 2 gives false.
	 */
	public boolean isShowUserPanelDressGuideToday(int todayShowCountMax)
	{
		// No stored record means the guide has not been shown yet, so true.
		String ss = getSValue("user_panel_dress_guide_today_count", "");
		if (ss==null||ss.isEmpty())
		{
			return true;
		}
		// Unparsable JSON also allows showing.
		JSONObject jsonObject = JsonUtils.getJSONObject(ss);
		if (jsonObject!=null)
		{
			String today = TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd);
			if (today == null||today.isEmpty())
			{
				return true;
			}
			// optInt returns 0 when today has no entry, so a new day starts below the limit.
			int todayShowCount = jsonObject.optInt(today);
			return todayShowCount < todayShowCountMax;
		}

		return true;
	}

	/**
	 * Adds one to today's entry in the stored JSON, keeping entries for earlier days in the same
	 * object.
	 */
	public void addUserPanelDressGuideTodayCount()
	{
		// Without a day string there is nothing to key by, so nothing is recorded.
		String today = TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd);
		if (today == null||today.isEmpty())
		{
			return;
		}
		JSONObject test = null;
		String ss = getSValue("user_panel_dress_guide_today_count", null);
		try
		{
			if (ss != null && !ss.isEmpty())
			{
				// Unparsable stored text is replaced by a fresh object holding only today's count
				// of 1.
				test = JsonUtils.getJSONObject(ss);
				if (test != null)
				{
					int showCount = test.optInt(today);
					test.put(today, (showCount+1));
				}
				else
				{
					test = new JSONObject();
					test.put(today, 1);
				}
			}
			else
			{
				test = new JSONObject();
				test.put(today, 1);
			}
		}
		catch (JSONException e)
		{
			// A JSONException leaves the stored text unchanged.
			test = null;
		}
		if (test != null)
		{
			setValue("user_panel_dress_guide_today_count", test.toString());
		}
	}

	// 用户面板-更多按钮-总共和当日展示次数
	public boolean isShowUserPanelMoreGuide(int todayShowCountMax, int totalCountMax)
	{
		// Same total-then-daily check as the dress guide, without a completion flag.
		if (getUserPanelMoreGuideTotalCount()<totalCountMax)
		{
			return isShowUserPanelMoreGuideToday(todayShowCountMax);
		}

		return false;
	}

	public void addUserPanelMoreGuideTotalCount()
	{
		setValue("user_panel_more_guide_total_count", getUserPanelMoreGuideTotalCount()+1);
	}

	public int getUserPanelMoreGuideTotalCount()
	{
		return getIValue("user_panel_more_guide_total_count", 0);
	}

	/**
	 * Same day-keyed JSON counting as the dress guide, under its own key.
	 */
	public boolean isShowUserPanelMoreGuideToday(int todayShowCountMax)
	{
		String ss = getSValue("user_panel_more_guide_today_count", "");
		if (ss==null||ss.isEmpty())
		{
			return true;
		}
		JSONObject jsonObject = JsonUtils.getJSONObject(ss);
		if (jsonObject!=null)
		{
			String today = TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd);
			if (today == null||today.isEmpty())
			{
				return true;
			}
			int todayShowCount = jsonObject.optInt(today);
			return todayShowCount < todayShowCountMax;
		}

		return true;
	}

	/**
	 * Same increment logic as addUserPanelDressGuideTodayCount, under the more-guide key.
	 */
	public void addUserPanelMoreGuideTodayCount()
	{
		String today = TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd);
		if (today == null||today.isEmpty())
		{
			return;
		}
		JSONObject test = null;
		String ss = getSValue("user_panel_more_guide_today_count", null);
		try
		{
			if (ss != null && !ss.isEmpty())
			{
				test = JsonUtils.getJSONObject(ss);
				if (test != null)
				{
					int showCount = test.optInt(today);
					test.put(today, (showCount+1));
				}
				else
				{
					test = new JSONObject();
					test.put(today, 1);
				}
			}
			else
			{
				test = new JSONObject();
				test.put(today, 1);
			}
		}
		catch (JSONException e)
		{
			test = null;
		}
		if (test != null)
		{
			setValue("user_panel_more_guide_today_count", test.toString());
		}
	}

	//七牛HTTP3开关--0关闭，1开启
	public void setHttp3Qiniu(int http3Qiniu)
	{
		setValue("qiniu_http3_enable", http3Qiniu);
	}

	public boolean hasHttp3Qiniu()
	{
		return getIValue("qiniu_http3_enable", 1) == 1;
	}

	//日志DNS开关--0关闭，1开启
	public void setLogstarDNS(int logstarDNS)
	{
		setValue("logstar_dns_enable", logstarDNS);
	}

	public boolean hasLogstarDNS()
	{
		return getIValue("logstar_dns_enable", 1) == 1;
	}

	//启动时的首页标识
	public void setLaunchHomePage(String tag)
	{
		// null removes the tag, so getLaunchHomePage returns null.
		if (tag == null)
		{
			remove("launch_home_page");
		}
		else
		{
			setValue("launch_home_page", tag);
		}
	}

	public String getLaunchHomePage()
	{
		return getSValue("launch_home_page", null);
	}

	//启动首页配置保存时间
	public long getLaunchHomePageTime()
	{
		return getLValue("launch_home_page_time", 0);
	}

	public void setLaunchHomePageTime(long time)
	{
		// Zero or negative times remove the key, so the getter reports 0.
		if (time <= 0)
		{
			remove("launch_home_page_time");
		}
		else
		{
			setValue("launch_home_page_time", time);
		}
	}

	/**
	 * Non-positive targets remove the stored target, so getNextLaunchHomePageTarget passes 0 to
	 * HomeRedirection.look.
	 */
	private void setNextLaunchHomePageTarget(@HomeRedirection.HomeJumpTarget final int target)
	{
		if (target <= 0)
		{
			remove("next_launch_home_page_target");
		}
		else
		{
			setValue("next_launch_home_page_target", target);
		}
	}

	public void setNextLaunchHomePageTarget(Fragment fragment)
	{
		// Only an attached, visible fragment is considered; otherwise the stored target stays as
		// it was.
		if (fragment != null && !fragment.isDetached() && fragment.isVisible())
		{
			// Fragments that do not implement HomeRedirection leave the stored target unchanged.
			if (fragment instanceof HomeRedirection)
			{
				int target = ((HomeRedirection) fragment).getNextHomeStartJumpTarget();
				LogUtil.d("setHomeTarget", "target >> "+target+" , "+fragment.getClass().getSimpleName());
				setNextLaunchHomePageTarget(target);
			}
		}
	}

	@HomeRedirection.HomeJumpTarget
	public int getNextLaunchHomePageTarget()
	{
		// The stored int, default 0, is passed through HomeRedirection.look before being returned.
		return HomeRedirection.look(getIValue("next_launch_home_page_target", 0));
	}

	public void setAIChatConfig(String version, String content)
	{
		// Both parts must be non-empty to be stored; otherwise both are removed, so version and
		// content never stay out of step.
		if (version != null && version.length() > 0 && content != null && content.length() > 0)
		{
			setValue("ai_chat_config_version", version);
			setValue("ai_chat_config_content", content);
		}
		else
		{
			remove("ai_chat_config_version");
			remove("ai_chat_config_content");
		}
	}

	/**
	 * Missing parts come back as empty strings, never null.
	 */
	public Pair<String,String> getAIChatConfig()
	{
		return new Pair<>(
				getSValue("ai_chat_config_version", ""),
				getSValue("ai_chat_config_content", "")
		);
	}

	/**
	 * Advances only forward: stores time and returns true when it is greater than the stored one;
	 * e.g. stored 100, time 150 gives true, then time 120 gives false.
	 */
	public boolean updateStart(long time)
	{
		boolean result = false;
		if (time > getLValue("next_launch_home_page_time", 0))
		{
			setValue("next_launch_home_page_time", time);
			result = true;
		}
		return result;
	}

	public void setWeChatScan(int wechatScan)
	{
		setValue("long_wechat_scan_enable", wechatScan);
	}

	public boolean hasWeChatScan()
	{
		return getIValue("long_wechat_scan_enable", 1) == 1;
	}

	public final boolean isShowCpValueNewHint(){
		return getIValue("show_cp_value_new_hint",0)==1;
	}

	public final void setShowCpValueNewHint(){
		setValue("show_cp_value_new_hint",1);
	}

	//各渠道安装来源检测版本
	public int getReferrerVersion(String referrer)
	{
		// One key per referrer, e.g. "appstore_referrer_version@" followed by the referrer string.
		return getIValue("appstore_referrer_version@" + referrer, 0);
	}

	public void setReferrerVersion(String referrer,int refererVersion)
	{
		setValue("appstore_referrer_version@" + referrer, refererVersion);
	}

	//是否可以显示机器人回答提示
	public boolean isCanShowRobotAnswerTip()
	{
		// Allowed while fewer than 5 increments have been recorded.
		return getIValue("can_show_robot_answer_tip", 0)<5;
	}
	public void setCanShowRobotAnswerTip()
	{
		setValue("can_show_robot_answer_tip", getIValue("can_show_robot_answer_tip", 0)+1);
	}

	public boolean isCanShowClawAutoDismountTip() {
		// Allowed only until the first increment.
		return getIValue("can_show_claw_auto_dismount_tip",0)<1;
	}
	public void setCanShowClawAutoDismountTip() {
		setValue("can_show_claw_auto_dismount_tip",getIValue("can_show_claw_auto_dismount_tip",0)+1);
	}

	/**
	 * 是否展示过猜歌文字答题提示，首次调用后记为已展示
	 * @return true-已展示过, false-首次展示
	 */
	public boolean hasShowGuessSongTextAnswerHint()
	{
		// Read-and-mark: false the first time, which stores 1, then true.
		boolean val=getIValue("key_guess_song_text_answer_hint",0)==1;
		if(!val){
			setValue("key_guess_song_text_answer_hint",1);
		}
		return val;
	}

	// 保存Fun问题诊断
	public void saveFunDebug(String value)
	{
		// Runs removeAll before writing, then writes synchronously with the result ignored.
		removeAll();
		// The key carries the app version name, so a different version reads the empty default.
		setValueWithResult("save_fun_debug_"+AppConfig.appVersionName(),value);
	}
	// 获取Fun问题诊断
	public String getFunDebug()
	{
		return getSValue("save_fun_debug_"+AppConfig.appVersionName(),"");
	}

	/**
	 * 语音聊天室宝箱验证码开关
	 * @return true开启验证码验证
	 */
	public boolean isVoiceChatRoomTreasureCaptchaSwitch()
	{
		return getBValue("voice_chat_room_treasure_captcha",false);
	}

	public void setVoiceChatRoomTreasureCaptchaSwitch(boolean captchaSwitch)
	{
		setValue("voice_chat_room_treasure_captcha",captchaSwitch);
	}

	/**
	 * 营地配置文本汇总
	 */
	public String getFamilyConfigTextJSON()
	{
		return getSValue("family_config_text_json",null);
	}

	public void setFamilyConfigTextJSON(String familyConfigTextStr){
		setValue("family_config_text_json",familyConfigTextStr);
	}

	/**
	 * AI角色配置信息
	 * @param characterId --
	 * @param config --
	 */
	public void setAICharacterConfigJson(int characterId,String config){
		// Ids -7 and -5 use their own fixed keys; every other id uses a formatted key, e.g. 12
		// gives "ai_character_12_config_json".
		setValue(characterId==-7?"xiaoTi_config_text_json":
				(characterId==-5?"xiaopa_config_text_json":String.format(Locale.ENGLISH,"ai_character_%1$s_config_json",characterId)), config);
	}

	/**
	 * AI角色配置信息
	 * @param characterId --
	 * @return --
	 */
	public String getAICharacterConfigJson(int characterId){
		// Same key choice as the setter; null when nothing is stored.
		return getSValue(characterId==-7?"xiaoTi_config_text_json":
						(characterId==-5?"xiaopa_config_text_json":String.format(Locale.ENGLISH,"ai_character_%1$s_config_json",characterId)),null);
	}

	/**
	 * 群聊配置文本
	 */
	public String getGroupConfigTextJSON()
	{
		return getSValue("group_config_text_json",null);
	}
	public void setGroupConfigTextJSON(String familyConfigTextStr)
	{
		setValue("group_config_text_json",familyConfigTextStr);
	}


	/**
	 * Accepts a message time only if it is newer than the last one stored for that im id,
	 * recording it on acceptance.
	 */
	public boolean verifyMessageValid(String im,long time)
	{
		// Empty ids and non-positive times are rejected without touching storage.
		if(im!=null&&im.length()>0&&time>0)
		{
			String key="IM_LOAD_GA_TIME_OF_"+im;
			// Strictly greater: stored 500 and time 500 gives false, time 501 gives true and
			// stores 501.
			if(time>getLValue(key,0))
			{
				setValue(key,time);
				return true;
			}
		}
		return false;
	}

	//hiddenNavigations
	public void setHiddenNavigation(JSONArray hiddenNavigations)
	{
		// null removes the key, so getHiddenNavigation falls back to its default array again.
		if(hiddenNavigations!=null)
		{
			setValue("hidden_navigations_2", hiddenNavigations.toString());
		}else
		{
			remove("hidden_navigations_2");
		}
	}

	/**
	 * 获取隐藏的导航栏索引集合
	 * @return --
	 */
	public Set<String> getHiddenNavigation()
	{
		// With no stored value the default array ["sing"] applies.
		String jsonArr=getSValue("hidden_navigations_2","[\"sing\"]");
		Set<String> set=null;
		// Returns an insertion-ordered set of the array's strings, or null when the text is empty,
		// the array is empty or parsing fails.
		if(!TextUtils.isEmpty(jsonArr))
		{
			try{
				JSONArray arr=new JSONArray(jsonArr);
				// A stored "[]" therefore yields null, not an empty set.
				if(arr.length()>0)
				{
					set=new LinkedHashSet<>();
					for(int i=0;i<arr.length();i++)
					{
						set.add(arr.getString(i));
					}
				}
			}catch(JSONException e)
			{
				//
			}
		}
		// getString throws for null elements, which ends in the catch and leaves null when it
		// happens on the first element.
		return set;
	}

	public void setHiddenPages(JSONArray hiddenNavigations)
	{
		if(hiddenNavigations!=null)
		{
			setValue("hidden_pages_2", hiddenNavigations.toString());
		}else
		{
			remove("hidden_pages_2");
		}
	}

	/**
	 * 获取隐藏的页面集合
	 * @return --
	 */
	public Set<String> getHiddenPages()
	{
		// Default array ["grab","party"]; other behaviour matches getHiddenNavigation.
		String jsonArr=getSValue("hidden_pages_2","[\"grab\",\"party\"]");
		Set<String> set=null;
		if(!TextUtils.isEmpty(jsonArr))
		{
			try{
				JSONArray arr=new JSONArray(jsonArr);
				if(arr.length()>0)
				{
					set=new LinkedHashSet<>();
					for(int i=0;i<arr.length();i++)
					{
						set.add(arr.getString(i));
					}
				}
			}catch(JSONException e)
			{
				//
			}
		}
		return set;
	}

	public void setRoomSortPages(JSONArray hiddenNavigations)
	{
		if(hiddenNavigations!=null)
		{
			setValue("room_sort_pages_2", hiddenNavigations.toString());
		}else
		{
			remove("room_sort_pages_2");
		}
	}
	/**
	 * 获取聚合页排序的索引集合
	 * @return --
	 */
	public Set<String> getRoomSortPages()
	{
		// Empty default, so nothing stored gives null.
		String jsonArr=getSValue("room_sort_pages_2","");
		Set<String> set=null;
		if(!TextUtils.isEmpty(jsonArr))
		{
			try{
				JSONArray arr=new JSONArray(jsonArr);
				if(arr.length()>0)
				{
					set=new LinkedHashSet<>();
					for(int i=0;i<arr.length();i++)
					{
						set.add(arr.getString(i));
					}
				}
			}catch(JSONException e)
			{
				//
			}
		}
		return set;
	}

	public void setGuestLoginEnabled(int enabled)
	{
		setValue("is_guest_login_enabled", enabled);
	}
	public boolean isGuestLoginEnabled()
	{
		return getIValue("is_guest_login_enabled", 1)==1;
	}
	public boolean showPendantInQuickDressAndPreView()
	{
		return getIValue("show_pendant_in_quick_dress_and_preview", 1)==1;
	}

	/**
	 * Reports the choice to BehaviorManager before storing it as 1 or 0.
	 */
	public void setPendantInQuickDressAndPreView(boolean show)
	{
		new BehaviorManager().avatarFramePreviewSetting(show);
		setValue("show_pendant_in_quick_dress_and_preview", show?1:0);
	}

	//语音识别配置
	public void updateVoiceRecognitionLanguage(int language)
	{
		setValue("voice_recognition_lan", language);
	}
	public int getVoiceRecognitionLanguage()
	{
		return getIValue("voice_recognition_lan", 0);
	}
	//是否展示语音识别语言自动切换提示（最多2次）
	public boolean shouldShowVoiceRecognitionLanguageAutoHint()
	{
		// Counts shows in storage and returns true only while the stored count was below 2, so the
		// hint appears on the first two calls.
		int auto=getIValue("voice_recognition_lan_auto_hint",0);
		if(auto<2)
		{
			setValue("voice_recognition_lan_auto_hint",auto+1);
			return true;
		}
		return false;
	}

	//换装界面或快速预览界面是否展示称号
	public boolean showPanelDressInQuickDressOrPreView()
	{
		return getIValue("show_panel_dress_in_quick_dress_or_preview", 1) == 1;
	}

	//换装界面或快速预览界面是否展示称号配置
	public void setPanelDressInQuickDressOrPreView(boolean show)
	{
		setValue("show_panel_dress_in_quick_dress_or_preview", show ? 1 : 0);
	}


	//魔法表情包json
	public EmoteResponse getVoiceRoomEmotes()
	{
		// Returns null when nothing is stored or the JSON cannot be parsed.
		String sValue = getSValue("voice_room_emote_json","");
		if (!TextUtils.isEmpty(sValue))
		{
			try
			{
				return new EmoteResponse(new JSONObject(sValue));
			} catch (JSONException e) {
				//
			}
		}
		return null;
	}
	//魔法表情包json
	public void setVoiceRoomEmoteJson(String json)
	{
		setValue("voice_room_emote_json", json);
	}


	//魔法表情包json(急速合唱房间)
	public EmoteResponse getFlashDuetRoomEmotes()
	{
		String sValue = getSValue("flash_duet_room_emote_json","");
		if (!TextUtils.isEmpty(sValue))
		{
			try
			{
				return new EmoteResponse(new JSONObject(sValue));
			} catch (JSONException e) {
				//
			}
		}
		return null;
	}
	//魔法表情包json(急速合唱房间)
	public void setFlashDuetRoomEmoteJson(String json)
	{
		setValue("flash_duet_room_emote_json", json);
	}


	/**
	 * Returns -1 for a null family; otherwise looks up the join time under the sum of family id
	 * and user id.
	 */
	public long getSynchronizedJoinTimeMillis(FamilyEntity family, int userId)
	{
		if(family==null)
		{
			return -1;
		}
		// Example: family 10 and user 5 give the combined id 15, the key "join_family_15" and
		// cache slot 15.
		userId=family.getFamilyId()+userId;
		mUserFamilySynchronizedTimeMillisMapLock.lock();
		try
		{
			// -2 marks a cache miss; storage is read with -1 as its default and the result cached.
			long result=mSynchronizedJoinTimeMillisMap.get(userId,-2);
			if(result==-2)
			{
				result=getLValue(String.format(Locale.ENGLISH,mSynchronizedJoinTimeMillisKeyFormat,userId),-1);
				mSynchronizedJoinTimeMillisMap.put(userId,result);
			}
			return result;
		}finally
		{
			mUserFamilySynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * A null family writes nothing; otherwise cache and storage change only when the time differs
	 * from the cached one.
	 */
	public void updateSynchronizedJoinTimeMillis(FamilyEntity family, int userId,long timeMillis)
	{
		if(family==null)
		{
			return;
		}
		userId=family.getFamilyId()+userId;
		mUserFamilySynchronizedTimeMillisMapLock.lock();
		try
		{
			if(timeMillis!=mSynchronizedJoinTimeMillisMap.get(userId,-2))
			{
				mSynchronizedJoinTimeMillisMap.put(userId,timeMillis);
				setValue(String.format(Locale.ENGLISH,mSynchronizedJoinTimeMillisKeyFormat,userId),timeMillis);
			}
		}finally
		{
			mUserFamilySynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * Same combined-id lookup as the join time, for remove times.
	 */
	public long getSynchronizedRemoveTimeMillis(FamilyEntity family, int userId){
		if(family==null)
		{
			return -1;
		}
        userId=family.getFamilyId()+userId;
		mUserFamilySynchronizedTimeMillisMapLock.lock();
		try
		{
			long result=mSynchronizedRemoveTimeMillisMap.get(userId,-2);
			if(result==-2)
			{
				result=getLValue(String.format(Locale.ENGLISH,mSynchronizedRemoveTimeMillisKeyFormat,userId),-1);
				mSynchronizedRemoveTimeMillisMap.put(userId,result);
			}
			return result;
		}finally
		{
			mUserFamilySynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * Same update rule as the join time, for remove times.
	 */
	public void updateSynchronizedRemoveTimeMillis(FamilyEntity family, int userId,long timeMillis)
	{
		if(family==null)
		{
			return;
		}
        userId=family.getFamilyId()+userId;
		mUserFamilySynchronizedTimeMillisMapLock.lock();
		try
		{
			if(timeMillis!=mSynchronizedRemoveTimeMillisMap.get(userId,-2))
			{
				mSynchronizedRemoveTimeMillisMap.put(userId,timeMillis);
				setValue(String.format(Locale.ENGLISH,mSynchronizedRemoveTimeMillisKeyFormat,userId),timeMillis);
			}
		}finally
		{
			mUserFamilySynchronizedTimeMillisMapLock.unlock();
		}
	}

	/**
	 * Takes raw ids instead of a FamilyEntity and clears both the remove and join records for
	 * their sum, from cache and storage.
	 */
	public void removeSynchronizedRemoveTimeMillisMap(int familyId, int userId)
	{
        userId=familyId+userId;
		mUserFamilySynchronizedTimeMillisMapLock.lock();
		try
		{
			mSynchronizedRemoveTimeMillisMap.delete(userId);
			remove(String.format(Locale.ENGLISH,mSynchronizedRemoveTimeMillisKeyFormat,userId));
			mSynchronizedJoinTimeMillisMap.delete(userId);
			remove(String.format(Locale.ENGLISH,mSynchronizedJoinTimeMillisKeyFormat,userId));
		}finally
		{
			mUserFamilySynchronizedTimeMillisMapLock.unlock();
		}
	}

	public void setStreamFormat(int streamFormat)
	{
		setValue("stream_format",streamFormat);
	}

	public int getStreamFormat()
	{
		return getIValue("stream_format",1);
	}


	/**
	 * Read-and-mark: true only on the first call, which stores true; false afterwards.
	 */
	public boolean isJukeboxTip(){
		boolean isTip = getBValue("jukebox_tip_key",false);
		if(!isTip){
			setValue("jukebox_tip_key",true);
		}
		return !isTip;
	}

	/**
	 * Stores a content-to-song mapping inside one JSON object, adding to or overwriting entries
	 * already there.
	 */
	public void saveRoomCollectionPartyInviteContent(String content,String song){
		JSONObject tempJson=null;
		String savedData=getSValue("room_collection_party_invite_content",null);
		try{
			if(savedData!=null&&!savedData.isEmpty()){
				tempJson=JsonUtils.getJSONObject(savedData);
				// Unparsable stored text is discarded and replaced by a new object holding only
				// this entry.
				if(tempJson==null){
					tempJson=new JSONObject();
				}
				tempJson.put(content,song);
			}else{
				tempJson=new JSONObject();
				tempJson.put(content,song);
			}
		}catch(JSONException e){
			// A JSONException leaves the stored mapping unchanged.
			tempJson=null;
		}
		if(tempJson!=null){
			setValue("room_collection_party_invite_content",tempJson.toString());
		}
	}

	/**
	 * Returns null when nothing is stored or it cannot be parsed, and optString's empty string
	 * when the content key is missing.
	 */
	public String getRoomCollectionPartyInviteContent(String content){
		String result=null;
		String savedData=getSValue("room_collection_party_invite_content",null);
		if(savedData!=null&&!savedData.isEmpty()){
			JSONObject tempJson=JsonUtils.getJSONObject(savedData);
			if(tempJson!=null){
				result=tempJson.optString(content);
			}
		}
		return result;
	}

	/**
	 * Same mapping storage for the voice room, under its own key.
	 */
	public void saveVoiceCollectionPartyInviteContent(String content,String song){
		JSONObject tempJson=null;
		String savedData=getSValue("voice_collection_party_invite_content",null);
		try{
			if(savedData!=null&&!savedData.isEmpty()){
				tempJson=JsonUtils.getJSONObject(savedData);
				if(tempJson==null){
					tempJson=new JSONObject();
				}
				tempJson.put(content,song);
			}else{
				tempJson=new JSONObject();
				tempJson.put(content,song);
			}
		}catch(JSONException e){
			tempJson=null;
		}
		if(tempJson!=null){
			setValue("voice_collection_party_invite_content",tempJson.toString());
		}
	}

	/**
	 * Same lookup rules as getRoomCollectionPartyInviteContent.
	 */
	public String getVoiceCollectionPartyInviteContent(String content){
		String result=null;
		String savedData=getSValue("voice_collection_party_invite_content",null);
		if(savedData!=null&&!savedData.isEmpty()){
			JSONObject tempJson=JsonUtils.getJSONObject(savedData);
			if(tempJson!=null){
				result=tempJson.optString(content);
			}
		}
		return result;
	}

	/**
	 * 猜歌称号-配置信息
	 */
	public void setGuessSongTitles(JSONObject jsonObject){
		// Only a non-empty object is stored encrypted along with the device-clock save time; null
		// or empty removes the titles but keeps the time.
		if(jsonObject!=null&&jsonObject.length()>=1){
			setValueByAES("guess_song_titles",jsonObject.toString(),"<api-party-aes-key>");
			setValue("guess_song_titles_time",System.currentTimeMillis());
		}else{
			remove("guess_song_titles");
		}
	}
	/**
	 * Decrypts and parses the stored titles; null when nothing is stored, with parse failures
	 * handled by JsonUtils.
	 */
	public JSONObject getGuessSongTitles(){
		String result=getSValueByAES("guess_song_titles",null,"<api-party-aes-key>");
		if(result!=null&&!result.isEmpty()){
			return JsonUtils.getJSONObject(result);
		}
		return null;
	}
	public JSONObject getGuessSongTitlesCache(){
		JSONObject temp=null;
		long valueOfTime=getGuessSongTitlesCacheTime();
		// Returns titles only within 86,400,000 ms (24 hours) of the last save by the device
		// clock; e.g. saved T, now T + 23 h gives the titles, T + 25 h gives null.
		if(valueOfTime>0&&System.currentTimeMillis()-valueOfTime<86400000L){
			temp=getGuessSongTitles();
		}
		return temp;
	}
	private long getGuessSongTitlesCacheTime(){
		return getLValue("guess_song_titles_time",0L);
	}

	public int getTitleGuideBubbleCount(){
		return getIValue("guess_song_titles_guide_count",0);
	}
	public void setTitleGuideBubbleCount(int titleGuideBubbleCount){
		setValue("guess_song_titles_guide_count",titleGuideBubbleCount);
	}

	/**
	 * Stored JSON is {type:{"time":day,"count":n}}; e.g. {"follow":{"time":D,"count":2}} with
	 * today D and limit 2 gives false.
	 */
	public boolean isShowGuessSongFollowGuide(String type,int showFollowGuideCount){
		String savedData=getSValue("guess_song_follow_guide_today_count","");
		// No record, an empty type or unparsable text all allow showing.
		if(savedData!=null&&!savedData.isEmpty()&&!TextUtils.isEmpty(type)){
			JSONObject jsonObject=JsonUtils.getJSONObject(savedData);
			if(jsonObject!=null){
				jsonObject=jsonObject.optJSONObject(type);
				if(jsonObject!=null){
					String today=TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd);
					String timestamp=jsonObject.optString("time");
					// With a record present, an empty day string blocks showing; otherwise another
					// day or a count below the limit allows it.
					return !TextUtils.isEmpty(today)&&(!TextUtils.equals(timestamp,today)||jsonObject.optInt("count")<showFollowGuideCount);
				}
			}
		}
		return true;
	}

	/**
	 * Increments the type's count for today, restarting at 1 on a new day, and leaves other types'
	 * entries untouched.
	 */
	public void addGuessSongFollowGuideCount(String type){
		String today=TimeFormat.getNowTime(TimeFormat.Pattern.yyyy_MM_dd);
		if(today!=null&&!today.isEmpty()&&!TextUtils.isEmpty(type)){
			JSONObject jsonObject=null;
			String savedData=getSValue("guess_song_follow_guide_today_count",null);
			try{
				if(savedData!=null&&!savedData.isEmpty()){
					jsonObject=JsonUtils.getJSONObject(savedData);
					if(jsonObject!=null){
						JSONObject subJson=jsonObject.optJSONObject(type);
						if(subJson!=null){
							// Same day: increment the count; another day: reset the day and set
							// the count to 1.
							if(TextUtils.equals(subJson.optString("time"),today)){
								subJson.put("count",subJson.optInt("count")+1);
							}else{
								subJson.put("time",today);
								subJson.put("count",1);
							}
						}else{
							subJson=new JSONObject();
							subJson.put("time",today);
							subJson.put("count",1);
						}
						jsonObject.put(type,subJson);
					}else{
						jsonObject=new JSONObject();
						JSONObject subJson=new JSONObject();
						subJson.put("time",today);
						subJson.put("count",1);
						jsonObject.put(type,subJson);
					}
				}else{
					jsonObject=new JSONObject();
					JSONObject subJson=new JSONObject();
					subJson.put("time",today);
					subJson.put("count",1);
					jsonObject.put(type,subJson);
				}
			}catch(JSONException e){
				jsonObject=null;
			}
			if(jsonObject!=null){
				setValue("guess_song_follow_guide_today_count",jsonObject.toString());
			}
		}
	}

	/**
	 * Increments the total count and records the server-time estimate of this show.
	 */
	public void addCallGiftPopShowCount(){
		int showGiftCount=getShowGiftPopCount();
		setValue("key_show_call_gift_count",++showGiftCount);
		setValue("key_last_show_call_gift_time",TimeFormat.getServerTimeMillisByLocal());
	}

	public long getLastShowGiftPop(){
		return getLValue("key_last_show_call_gift_time",0L);
	}

	public int getShowGiftPopCount(){
		return getIValue("key_show_call_gift_count",0);
	}

	public void saveUserProfileRecommendBanner(String banner){
		setValue("user_profile_recommend_banner",banner);
	}

	public String getUserProfileRecommendBanner(){
		return getSValue("user_profile_recommend_banner",null);
	}


	public boolean hasShowRightSlipGuideForVoiceChatRoom()
	{
		return getIValue("voice_chat_room_right_slip_guide_2",0)>0;
	}

	public void setShowRightSlipGuideForVoiceChatRoom()
	{
		setValue("voice_chat_room_right_slip_guide_2",1);
	}

	//------------------start-----------------------
	//授权的scheme
	public boolean isAuthorizedScheme(Intent intent) 
	{
		if(intent != null) 
		{
			// Iterates over a copy of the configured list rather than the field itself.
			ArrayList<String> schemeList=new ArrayList<>(authorizedSchemeList);
			if(!CollectionUtils.isEmpty(schemeList))
			{
				Uri data=intent.getData();
				if (data != null)
				{
					String scheme=data.getScheme();
					// Only scheme and host are compared; path, query and fragment of the intent
					// are ignored.
					String dataWithoutParams=data.getHost();
					if (scheme != null)
					{
						scheme = String.format("%1$s://%2$s", scheme,dataWithoutParams == null ? "" : dataWithoutParams);
					    for (String specialScheme : schemeList)
					    {
					        // Null and empty entries are skipped.
					        if (specialScheme != null && specialScheme.length() > 0 && matchesAuthorizedScheme(specialScheme, scheme))
					        {
					            return true;
					        }
					    }
					}
				}
			}
		}
		return false;
	}

	private static boolean matchesAuthorizedScheme(String specialScheme, String scheme)
	{
		if (specialScheme.equals(scheme))
		{
			return true;
		}
		// startsWith guarantees the entry is at least as long as scheme, and the equal case
		// returned earlier, so charAt(scheme.length()) is within range.
		return specialScheme.startsWith(scheme)
				&& "/?#:".indexOf(specialScheme.charAt(scheme.length())) >= 0;
	}

	/**
	 * Replaced as a whole by setAuthorizedScheme and copied before each check.
	 */
	private final ArrayList<String> authorizedSchemeList = new ArrayList<>();
	public XMLSPHelperExtend setAuthorizedScheme(ArrayList<String> specialScheme)
	{
		// Clears first, so a null or empty argument leaves no authorized schemes.
		authorizedSchemeList.clear();
		if(!CollectionUtils.isEmpty(specialScheme))
		{
			authorizedSchemeList.addAll(specialScheme);
		}
		return this;
	}

	/**
	 * True once the counter below has been increased at least once.
	 */
	public boolean hasShowVoiceChatRoomChatPlayModeInServerSwitchOn()
	{
		return getIValue("voice_chat_room_chat_play_mode_count_in_server_switch_on",0)>0;
	}

	public void setShowVoiceChatRoomChatPlayModeInServerSwitchOn()
	{
		setValue("voice_chat_room_chat_play_mode_count_in_server_switch_on",getIValue("voice_chat_room_chat_play_mode_count_in_server_switch_on",0)+1);
	}

	/**
	 * 是否显示新手引导
	*/
	public XMLSPHelperExtend setDisplayNewbieGuide(int displayNewbieGuide)
	{
		setValue("enable_display_newbieGuide",displayNewbieGuide);
		return this;
	}

	public boolean hasDisplayNewbieGuide()
	{
		return getIValue("enable_display_newbieGuide",0)==1;
	}

	public void addNoviceTaskShowCount(){
		// Increments the lifetime count.
		int showCount=getShowNoviceTaskCount();
		setValue("key_show_novice_task_count",++showCount);

		// Today's count is read before the last-show time is updated, because that time decides
		// whether the stored daily count still belongs to today.
		int todayShowCount = getShowNoviceTaskTodayCount();
		setValue("key_show_novice_task_today_count",todayShowCount+1);

		// Storing the time after the count makes the next daily read see this show as today.
		setValue("key_last_show_novice_task_time", TimeFormat.getServerTimeMillisByLocal());
	}

	public int getShowNoviceTaskTodayCount(){

	    long time = getLValue("key_last_show_novice_task_time", 0);

        // Returns the stored count only when the last show falls on the same server-time day as
        // now; a 0 time or another day gives 0.
        if(0L != time && TimeFormat.isSameDay(time, TimeFormat.getServerTimeMillisByLocal())){
            return getIValue("key_show_novice_task_today_count",0);
        }

        return 0;
	}

	public int getShowNoviceTaskCount(){
		return getIValue("key_show_novice_task_count",0);
	}

	/**
	 * Returns the stored time and count, each 0 when absent.
	 */
	public Pair<Long,Integer> getFollowPanelViewNum()
	{
		Long time = getLValue("key_show_follow_panel_view_time", 0L);
		int num = getIValue("key_show_follow_panel_view_num", 0);
		return new Pair<>(time, num);
	}
	/**
	 * data and both of its fields must be non-null, since they are unboxed.
	 */
	public void setFollowPanelViewNum(Pair<Long,Integer> data)
	{
		setValue("key_show_follow_panel_view_time", data.first.longValue());
		setValue("key_show_follow_panel_view_num", data.second.intValue());
	}

	public boolean hasReportWhatsapp()
	{
		return getIValue("key_rap_whatsapp", 0)==1;
	}

	public void setReportWhatsapp()
	{
		setValue("key_rap_whatsapp", 1);
	}

	public boolean hasReportWhatsappV2()
	{
		return getIValue("key_rap_whatsapp_v2", 0)==1;
	}

	public void setReportWhatsappV2()
	{
		setValue("key_rap_whatsapp_v2", 1);
	}

	public void setFirstLoginSmsCountdown(int time)
	{
		setValue("key_new_login_sms_show_second", time);
	}

	public int getFirstLoginSmsCountdownSecond()
	{
		return getIValue("key_new_login_sms_show_second", 40);
	}

	public void setFirstLoginWACountdown(int time)
	{
		setValue("key_new_login_whatsapp_show_second", time);
	}

	public int getFirstLoginWACountdownSecond()
	{
		return getIValue("key_new_login_whatsapp_show_second", 10);
	}


	//标记可以覆盖写资源配置信息
	public void setResourceConfWritable()
	{
		setValue("key_res_conf_flag_write", 1);
	}
	public boolean hasResourceConfWritable()
	{
		return getIValue("key_res_conf_flag_write", 0)==1;
	}

	/**
	 * 语聊房-你画我猜-错过上报开关
	 * @param opened --是否
	 * @return 方法链
	 **/
	public XMLSPHelperExtend setAudioRoomDrawguessMissedReport(int opened)
	{
		setValue("key_ar_dg_missed_r", opened);
		return this;
	}
	public boolean hasAudioRoomDrawguessMissedReport()
	{
		return getIValue("key_ar_dg_missed_r", 0)==1;
	}

	/**
	 * 语聊房-你画我猜-接收上报开关
	 * @param opened --是否
	 * @return 方法链
	 **/
	public XMLSPHelperExtend setAudioRoomDrawguessReceivedReport(int opened)
	{
		setValue("key_ar_dg_received_r", opened);
		return this;
	}
	public boolean hasAudioRoomDrawguessReceivedReport()
	{
		return getIValue("key_ar_dg_received_r", 0)==1;
	}

	/**
	 * 语聊房-你画我猜-发送上报开关
	 * @param opened --是否
	 * @return 方法链
	 **/
	public XMLSPHelperExtend setAudioRoomDrawguessSendReport(int opened)
	{
		setValue("key_ar_dg_send_r", opened);
		return this;
	}
	public boolean hasAudioRoomDrawguessSendReport()
	{
		return getIValue("key_ar_dg_send_r", 0)==1;
	}
	/**
	 * 语聊房-你画我猜-画板开启气泡弹窗
	 * @param max --最大限次
	 * @return --是否
	 **/
	public boolean hasGuessDrawTipBubbles(int max)
	{
		// Counts the bubble in storage: returns true and stores count + 1 while below max, e.g.
		// max 3 gives true three times and then false.
		int tipCount = getIValue("guess_draw_tip_bubbles", 0);
		if(tipCount >= max)
		{
			return false;
		}
		setValue("guess_draw_tip_bubbles", tipCount+1);
		return true;
	}

	/**
	 * 语聊房-你画我猜-投票引导展示
	 * @param max --最大限次
	 * @return --是否
	 **/
	public boolean hasGuessDrawGuideVote(int max)
	{
		// Same capped counter, for the vote guide.
		int tipCount = getIValue("guess_draw_guide_vote", 0);
		if(tipCount >= max)
		{
			return false;
		}
		setValue("guess_draw_guide_vote", tipCount+1);
		return true;
	}

	/**
	 * 语聊房-你画我猜-发词提示引导展示
	 * @param max --最大限次
	 * @return --是否
	 **/
	public boolean hasGuessDrawGuidePublishWord(int max)
	{
		// Same capped counter, for the publish-word guide.
		int tipCount = getIValue("guess_draw_publish_word", 0);
		if(tipCount >= max)
		{
			return false;
		}
		setValue("guess_draw_publish_word", tipCount+1);
		return true;
	}

	// 语音聊天室-你画我猜-引导面板曝光次数
	public void setVoiceChatRoomGuessDrawModeGuidePanelShowCount(int times)
	{
		setValue("voicechatroom_guessdrawmode_guidepanel_show_count", times);
	}

	public int getVoiceChatRoomGuessDrawModeGuidePanelShowCount()
	{
		return getIValue("voicechatroom_guessdrawmode_guidepanel_show_count", 0);
	}

	// 语音聊天室-你画我猜-引导面板曝光记录
	private RecordEntity voiceChatRoomGuessDrawModeGuideShowRecord;
	/**
	 * Loads the record lazily from stored JSON, default "{}", and returns the same cached instance
	 * on each later call.
	 */
	public RecordEntity getVoiceChatRoomGuessDrawModeGuidePanelShowRecord()
	{
		if (voiceChatRoomGuessDrawModeGuideShowRecord == null)
		{
			voiceChatRoomGuessDrawModeGuideShowRecord = new RecordEntity(JsonUtils.getJSONObject(getSValue("voicechatroom_guessdrawmode_guidepanel_show_record", "{}")));
		}
		return voiceChatRoomGuessDrawModeGuideShowRecord;
	}
	/**
	 * record must be non-null; its data is copied into the cached record, which is then saved as
	 * JSON.
	 */
	public void setVoiceChatRoomGuessDrawModeGuidePanelShowRecord(RecordEntity record)
	{
		if (voiceChatRoomGuessDrawModeGuideShowRecord == null)
		{
			// First use keeps a clone, so later changes by the caller to record do not reach the
			// cache.
			voiceChatRoomGuessDrawModeGuideShowRecord = record.cloneSelf();
		}
		else
		{
			// Later calls copy record into the existing instance, so objects already returned by
			// the getter see the new data.
			voiceChatRoomGuessDrawModeGuideShowRecord.clone(record);
		}
		setValue("voicechatroom_guessdrawmode_guidepanel_show_record", voiceChatRoomGuessDrawModeGuideShowRecord.buildJsonObject().toString());
	}

	// 语音聊天室-你画我猜-引导详情浏览完成
	private int voiceChatRoomGuessDrawModeGuideShowCount;
	public void setVoiceChatRoomGuessDrawModeGuideDetailComplete()
	{
		setValue("voicechatroom_guessdrawmode_guidedetail_show_complete", 1);
	}
	public boolean getVoiceChatRoomGuessDrawModeGuideDetailComplete()
	{
		return getIValue("voicechatroom_guessdrawmode_guidedetail_show_complete", 0)>0;
	}

	// 语音聊天室-你画我猜-重玩曝光
	public void setVoiceChatRoomGuessDrawModeReplayExpose(int type)
	{
		setValue("voicechatroom_guessdrawmode_replay_expose_panel", type);
	}
	public int getVoiceChatRoomGuessDrawModeReplayExpose()
	{
		return getIValue("voicechatroom_guessdrawmode_replay_expose_panel", 0);
	}

	// 语音聊天室-你画我猜-介绍每天最大次数
	public XMLSPHelperExtend setVoiceChatRoomGuessDrawModeDisplayIntroNumOfDaily(int value)
	{
		setValue("voicechatroom_guessdrawmode_displayintronumofdaily", value);
		return this;
	}
	public int getVoiceChatRoomGuessDrawModeDisplayIntroNumOfDaily()
	{
		return getIValue("voicechatroom_guessdrawmode_displayintronumofdaily", 0);
	}

	// 语音聊天室-你画我猜-介绍每台设备最大次数
	public XMLSPHelperExtend setVoiceChatRoomGuessDrawModeDisplayIntroNumOfDevice(int value)
	{
		setValue("voicechatroom_guessdrawmode_displayintronumofdevice", value);
		return this;
	}
	public int getVoiceChatRoomGuessDrawModeDisplayIntroNumOfDevice()
	{
		return getIValue("voicechatroom_guessdrawmode_displayintronumofdevice", 0);
	}

	// 语音聊天室-你画我猜-彩蛋开关
	public XMLSPHelperExtend setVoiceChatRoomGuessDrawModeCanEggWork(int type)
	{
		setValue("voicechatroom_guessdrawmode_caneggwork", type);
		return this;
	}
	public boolean getVoiceChatRoomGuessDrawModeCanEggWork()
	{
		return getIValue("voicechatroom_guessdrawmode_caneggwork", 0)==1;
	}

	/**
	 * 首页K歌房的入口
	 * @param grabSwitch 入口开关
	*/
	public XMLSPHelperExtend setHomeSingRoomEntranceGrabSwitch(int grabSwitch)
	{
		setValue("home_singRoom_entrance_grabSwitch",grabSwitch);
		return this;
	}
	public boolean getHomeSingRoomEntranceGrabSwitch()
	{
		return getIValue("home_singRoom_entrance_grabSwitch",0)==1;
	}

	public XMLSPHelperExtend setHomeSingRoomEntranceFlashDuetSwitch(int flushDuetSwitch)
	{
		setValue("home_singRoom_entrance_flashDuetSwitch",flushDuetSwitch);
		return this;
	}
	public boolean getHomeSingRoomEntranceFlashDuetSwitch()
	{
		return getIValue("home_singRoom_entrance_flashDuetSwitch",0)==1;
	}

	public XMLSPHelperExtend setHomeSongPracticeSwitch(int songPracticeSwitch)
	{
		setValue("home_home_song_practice_switch",songPracticeSwitch);
		return this;
	}
	public boolean getHomeSongPracticeSwitch()
	{
		return getIValue("home_home_song_practice_switch",0)==1;
	}

	// 获取设备输出上报码
	public int getDeviceOutputReportCode()
	{
		return getIValue("rc_usb_output", 0);
	}
	// 存设备输出上报码
	public void setDeviceOutputReportCode(int code)
	{
		setValue("rc_usb_output", code);
	}

	/**
	 * 设置磁盘读写速度为低
	 * */
	public void setDiskPerformanceLow()
	{
		setValue("poor_disk", 1);
	}

	/**
	 * 是否是磁盘读写速度为低
	 *
	 * @return true--是低速度 false--不是低速度
	 * */
	public boolean isDiskPerformanceLow()
	{
		return getIValue("poor_disk", 0) == 1;
	}

	public void setMaxJoinTimesOfRecommendRoom(int times){
		setValue("max_join_times_recommend_room",times);
	}

	public int getMaxJoinTimesOfRecommendRoom(){
		return getIValue("max_join_times_recommend_room",0);
	}

	//保存新用户进入房间的次数
	public void saveNewUserEnterRoomCounts(String key,int count){
		// Adds count to the value already stored under key; e.g. stored {"a":2} and save("a",1)
		// stores 3, while nothing stored saves count as given.
		JSONObject tempJson=null;
		String savedData=getSValue("new_user_enter_room_counts",null);
		try{
			if(savedData!=null&&!savedData.isEmpty()){
				tempJson=JsonUtils.getJSONObject(savedData);
				if(tempJson==null){
					tempJson=new JSONObject();
					// Unparsable stored text is replaced by a new object in which key is stored as
					// 0, not as count.
					count=0;
				}else{
					count+=tempJson.optInt(key);
				}
				tempJson.put(key,count);
			}else{
				tempJson=new JSONObject();
				tempJson.put(key,count);
			}
		}catch(JSONException e){
			tempJson=null;
		}
		if(tempJson!=null){
			setValue("new_user_enter_room_counts",tempJson.toString());
		}
	}

	/**
	 * Returns 0 when nothing is stored, the text cannot be parsed or key is missing.
	 */
	public int getNewUserEnterRoomCounts(String key){
		int counts=0;
		String savedData=getSValue("new_user_enter_room_counts",null);
		if(savedData!=null&&!savedData.isEmpty()){
			JSONObject tempJson=JsonUtils.getJSONObject(savedData);
			if(tempJson!=null){
				counts=tempJson.optInt(key);
			}
		}
		return counts;
	}

	/**
	 * Shown until setOutRoomRecommendGuide stores 1.
	 */
	public boolean showOutRoomRecommendGuide(){
		return getIValue("show_out_room_recommend_guide",0)==0;
	}

	public void setOutRoomRecommendGuide(){
		setValue("show_out_room_recommend_guide",1);
	}

	//保存回归用户礼物展示次数
	public void saveBackUserGiftCounts(String key,int count){
		// Adds count to the stored total for key and records the server-time estimate of this show
		// under a derived key in the same JSON object.
		JSONObject tempJson=null;
		String savedData=getSValue("back_user_gift_counts",null);
		try{
			if(savedData!=null&&!savedData.isEmpty()){
				tempJson=JsonUtils.getJSONObject(savedData);
				if(tempJson==null){
					tempJson=new JSONObject();
					count=0;
				}else{
					count+=tempJson.optInt(key);
				}
				tempJson.put(key,count);
				// The derived key holds the last show time, e.g. key "a" uses
				// "key_last_time_show_back_user_gift_a".
				tempJson.put(getLastTimeShowBackUserGiftKey(key),TimeFormat.getServerTimeMillisByLocal());
			}else{
				tempJson=new JSONObject();
				tempJson.put(key,count);
				tempJson.put(getLastTimeShowBackUserGiftKey(key),TimeFormat.getServerTimeMillisByLocal());
			}
		}catch(JSONException e){
			tempJson=null;
		}
		if(tempJson!=null){
			setValue("back_user_gift_counts",tempJson.toString());
		}
	}

	private String getLastTimeShowBackUserGiftKey(String key){
		return	"key_last_time_show_back_user_gift_"+key;
	}

	/**
	 * Allows showing while the total is below showMaxCount and no show has happened on the current
	 * server-time day; with no stored data it is always true.
	 */
	public boolean isShowBackUserGiftToday(String key,int showMaxCount){
		String savedData=getSValue("back_user_gift_counts",null);
		if(savedData!=null&&!savedData.isEmpty()){
			JSONObject tempJson=JsonUtils.getJSONObject(savedData);
			if(tempJson!=null){
				int counts=tempJson.optInt(key);
				long time=tempJson.optLong(getLastTimeShowBackUserGiftKey(key));
				// A missing time reads as 0, which counts as not shown today.
				return counts<showMaxCount&&(0L==time||!TimeFormat.isTodayByServerTime(time));
			}
		}
		return true;
	}

	/**
	 * 首页游客登录提示按钮
	 */
	public boolean hasGuestLoginTipBtn(){
		return getIValue("mainGuestLoginTipBtn",1)==1;
	}
	public void setGuestLoginTipBtn(int result){
		setValue("mainGuestLoginTipBtn",result);
	}

	/**
	 * 专辑功能引导展示
	 * @return --------展示与否
	 */
	public boolean canShowAlbumNewbieGuide(){
		return getBValue("showAlbumNewbieGuide",true);
	}
	public void showAlbumNewbieGuide(){
		setValue("showAlbumNewbieGuide",false);
	}

	/**
	 * 专辑功能新手提示，关闭5次后不再展示
	 * @return --------展示与否
	 */
	public boolean needShowAlbumNewbiePrompt(){
		return getIValue("closeAlbumNewbiePromptNum",0)<5;
	}

	public void closeAlbumNewbiePrompt(){
		setValue("closeAlbumNewbiePromptNum",getIValue("closeAlbumNewbiePromptNum",0)+1);
	}

	/**
	 * Returns the LiveData's value when present, otherwise parses the stored text without pushing
	 * the result into the LiveData.
	 */
	public JSONArray getConfigGamePlayIngresses()
	{
		JSONArray value = mConfigGamePlayIngresses.getValue();
		if(value==null)
		{
			try
			{
				// Any failure, including no stored text, leaves value null.
				value = new JSONArray(getSValue("config_game_play_ingresses", null));
			} catch (Exception e)
			{

			}
		}
		return value;
	}

	/**
	 * gamePlayIngresses must be non-null, since its text form is stored.
	 */
	public void setConfigGamePlayIngresses(JSONArray gamePlayIngresses)
	{
		// On the main thread the value is set directly; from other threads it is posted to the
		// main thread instead.
		if(Looper.getMainLooper()==Looper.myLooper())
		{
			mConfigGamePlayIngresses.compereAndSetValue(gamePlayIngresses);
		}else
		{
			mConfigGamePlayIngresses.compereAndPostValue(gamePlayIngresses);
		}
		// Storage is written after the LiveData update, so observers may run before the new text
		// is persisted.
		setValue("config_game_play_ingresses",gamePlayIngresses.toString());
	}

	public StickyMutableLiveData<JSONArray> getConfigGamePlayIngressesLiveData()
	{
		return mConfigGamePlayIngresses;
	}

	/**
	 * Same LiveData-then-storage fallback as the game-play ingresses.
	 */
	public JSONArray getConfigSingIngresses()
	{
		JSONArray value = mConfigSingIngresses.getValue();
		if(value==null)
		{
			try
			{
				value = new JSONArray(getSValue("config_sing_ingresses", null));
			} catch (Exception e)
			{

			}
		}
		return value;
	}

	/**
	 * Same main-thread check and persistence order as setConfigGamePlayIngresses.
	 */
	public void setConfigSingIngresses(JSONArray singIngresses)
	{
		if(Looper.getMainLooper()==Looper.myLooper())
		{
			mConfigSingIngresses.compereAndSetValue(singIngresses);
		}else
		{
			mConfigSingIngresses.compereAndPostValue(singIngresses);
		}
		setValue("config_sing_ingresses",singIngresses.toString());
	}

	public StickyMutableLiveData<JSONArray> getConfigSingIngressesLiveData()
	{
		return mConfigSingIngresses;
	}

	public void setDownloadedVoiceChatRoomGameResourceUrl(String playMode, String resourceUrl)
	{
		// The singer-duel mode uses a fixed key; every other mode uses a key formatted with its
		// name.
		if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(playMode))
		{
			setValue(  "voice_chat_room_singer_duel_mode_resource_downloaded_url", resourceUrl);
		}
		else
		{
			setValue(String.format(Locale.ENGLISH, "voice_chat_room_resource_downloaded_url_%1$s", playMode), resourceUrl);
		}
	}
	/**
	 * Reads from the same key the setter chooses for playMode; null when nothing is stored.
	 */
	public String getDownloadedVoiceChatRoomGameResourceUrl(String playMode)
	{
		if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(playMode))
		{
			return getSValue("voice_chat_room_singer_duel_mode_resource_downloaded_url", null);
		}
		else
		{
			return getSValue(String.format(Locale.ENGLISH, "voice_chat_room_resource_downloaded_url_%1$s", playMode), null);
		}
	}


	/**歌手对决介绍页**/
	public void setSingerDuelIntroducePageEnd()
	{
		setValue("singer_duel_introduce_page_end", true);
	}
	/**
	 * Records when the page was shown; isSingerDuelIntroducePageCanShow hides it for the rest of
	 * that server-time day.
	 */
	public void setSingerDuelIntroducePageShowToday(long timeMillis)
	{
		setValue("singer_duel_introduce_page_show_today", timeMillis);
	}
	/**
	 * Hidden for good once the end flag is set; otherwise shown at most once per server-time day.
	 */
	public boolean isSingerDuelIntroducePageCanShow()
	{
		if(getBValue("singer_duel_introduce_page_end", false))
		{
			return false;
		}else
		{
			return !TimeFormat.isTodayByServerTime(getLValue("singer_duel_introduce_page_show_today", 0));
		}
	}

	public boolean isFirstTimePlayCardInVoiceChatGameSingerDuelModel(int userId)
	{
		// Per-user key formatted with the default locale; true until the user's flag is set to 1.
		return getIValue(String.format(Locale.getDefault(), "voice_chat_room_singer_duel_mode_first_time_play_card_%d",userId), 0)==0;
	}
	public void setFirstTimePlayCardInVoiceChatGameSingerDuelModel(int userId)
	{
		setValue(String.format(Locale.getDefault(), "voice_chat_room_singer_duel_mode_first_time_play_card_%d", userId), 1);
	}

	/**
	 * Marks the discarding step for this user; hasNotIntoSingerDuelDiscardingProcess then returns
	 * false.
	 */
	public void setHasIntoSingerDuelDiscardingProcess(int userId)
	{
		setValue(String.format(Locale.getDefault(), "singer_duel_has_into_discarding_process_%d", userId), 1);
	}
	public boolean hasNotIntoSingerDuelDiscardingProcess(int userId)
	{
		return getIValue(String.format(Locale.getDefault(), "singer_duel_has_into_discarding_process_%d", userId), 0)==0;
	}

	/**保存2v2面板选择的模式**/
	public void saveSingerDuel2v2StyleId(int styleId)
	{
		setValue("singer_duel_select_match_style_id",styleId);
	}
	public int getSingerDuel2v2StyleId()
	{
		return getIValue("singer_duel_select_match_style_id",0);
	}

	public void setWebUploadDomainList(JSONArray domains)
	{
		if(domains!=null)
		{
			setValue("web_upload_domain_list", domains.toString());
		}else
		{
			remove("web_upload_domain_list");
		}
	}
	public List<String> getWebUploadDomainList()
	{
		// Never returns null: nothing stored gives an empty list, and a parse error is logged,
		// keeping any entries added before it.
		List<String> result=new ArrayList<>();
		String jsonArr=getSValue("web_upload_domain_list",null);
		if(jsonArr!=null)
		{
			try
			{
				JSONArray arr=new JSONArray(jsonArr);
				for(int i=0;i<arr.length();i++)
				{
					result.add(arr.getString(i));
				}
			} catch (JSONException e)
			{
				LogUtil.e(e);
			}
		}
		return result;
	}

	/**你画我猜背景音乐下载路径**/
	public void setDownloadedGuessDrawBgmPath(String path)
	{
		setValue("config_draw_guess_bgm", path);
	}

	public String getDownloadedGuessDrawBgmPath()
	{
		return getSValue("config_draw_guess_bgm", null);
	}

	/**
	 * 语音房玩法背景音乐音量 - 用户设置
	 */
	public int getVoiceChatRoomGameUsingBGMVolume(String playMode)
	{
		// Empty or null mode gives 0; otherwise the user's stored volume, falling back to the
		// mode's default volume, which itself falls back to 0.
		if(playMode==null||playMode.isEmpty()) return 0;
		if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type.equals(playMode))
		{
			return getIValue("voiceChat_guessDraw_bgm_volume", getVoiceChatRoomGameDefaultBGMVolume(playMode));
		}
		else if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(playMode))
		{
			return getIValue("voiceChat_singerDuel_bgm_volume", getVoiceChatRoomGameDefaultBGMVolume(playMode));
		}
		else
		{
			// Modes other than guess-draw and singer-duel use formatted per-mode keys.
			return getIValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_bgm_volume", playMode), getVoiceChatRoomGameDefaultBGMVolume(playMode));
		}
	}

	/**
	 * Stores the user's volume under the same key that getVoiceChatRoomGameUsingBGMVolume reads;
	 * empty or null modes are ignored.
	 */
	public void setVoiceChatRoomGameUsingBGMVolume(String playMode,int defaultVolume)
	{
		if(playMode==null||playMode.isEmpty()) return;
		if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type.equals(playMode))
		{
			setValue("voiceChat_guessDraw_bgm_volume", defaultVolume);
		}
		else if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(playMode))
		{
			setValue("voiceChat_singerDuel_bgm_volume", defaultVolume);
		}
		else
		{
			setValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_bgm_volume", playMode), defaultVolume);
		}
	}

	/**
	 * 语音房玩法背景音乐音量 - 默认值
	 */
	public int getVoiceChatRoomGameDefaultBGMVolume(String playMode)
	{
		// Default-volume keys differ from user-volume keys, so setting one never changes the
		// other.
		if(playMode==null||playMode.isEmpty()) return 0;
		if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type.equals(playMode))
		{
			return getIValue("voiceChat_guessDraw_defaultVolume", 0);
		}
		else if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(playMode))
		{
			return getIValue("voiceChat_singerDuel_defaultVolume", 0);
		}
		else
		{
			return getIValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_default_volume", playMode), 0);
		}
	}
	/**
	 * Returns this in every case, including the early return for an empty mode.
	 */
	public XMLSPHelperExtend setVoiceChatRoomGameDefaultBGMVolume(String playMode,int defaultVolume)
	{
		if(playMode==null||playMode.isEmpty()) return this;
		if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type.equals(playMode))
		{
			setValue("voiceChat_guessDraw_defaultVolume", defaultVolume);
		}
		else if(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type.equals(playMode))
		{
			setValue("voiceChat_singerDuel_defaultVolume", defaultVolume);
		}
		else
		{
			setValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_default_volume", playMode), defaultVolume);
		}
		return this;
	}

	/**
	 * 语音房玩法介绍 - 是否查看过介绍
	 */
	public XMLSPHelperExtend setHasViewedChatRoomGameIntroduction(String playMode)
	{
		// One flag key per play mode.
		setValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_viewed_introduction", playMode), 1);
		return this;
	}
	/**
	 * True only after setHasViewedChatRoomGameIntroduction has stored 1 for this mode.
	 */
	public boolean getHasViewedChatRoomGameIntroduction(String playMode)
	{
		return getIValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_viewed_introduction", playMode), 0)==1;
	}
	/**
	 * 语音房玩法介绍 - 是否应该自动弹出介绍（每天一次）
	 */
	public boolean shouldAutoShowChatRoomGameIntroduction(String playMode)
	{
		// Returns true at most once per server-time day per mode, recording the current time when
		// it does.
		long lastTime=getLValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_auto_introduction_timestamp", playMode), 0);
		long currentTimestamp=TimeFormat.getServerTimeMillisByLocal();
		// A stored 0, meaning never shown, is compared like any other time by
		// TimeFormat.isSameDay.
		if(!TimeFormat.isSameDay(lastTime,currentTimestamp))
		{
			setValue(String.format(Locale.ENGLISH, "voiceChat_%1$s_auto_introduction_timestamp", playMode), currentTimestamp);
			return true;
		}else
		{
			return false;
		}
	}

	/**歌手对决好友选择模式**/
	public void saveSingerDuelFriendSelectMode(int mode)
	{
		setValue("singer_duel_friend_select_mode_id", mode);
	}
	public int getSingerDuelFriendSelectMode()
	{
		return getIValue("singer_duel_friend_select_mode_id", 0);
	}

	/**开关与方案*/
	public void setOptimizeInfo(int state, int value)
	{
		// Stores the switch state and then the mode, which setOptimizeMode narrows to 0, 1 or 2.
		setOptimizeSwitchState(state);
		setOptimizeMode(value);
	}

	public void setOptimizeSwitchState(int state)
	{
		setValue("optimize_switch", state);
	}

	public void setOptimizeMode(int value)
	{
		int mode = 2;
		// 1 and 0 are kept; every other value becomes 2, e.g. 5 and -1 both store 2.
		if (1 == value)
		{
			mode = 1;
		}
		else if (0 == value)
		{
			mode = 0;
		}
		setValue("optimize_mode", mode);
	}

	/**
	 * Only the stored value 1 counts as on.
	 */
	public boolean getOptimizeSwitchState()
	{
		return 1 == getOptimizeSwitchValue();
	}

    public int getOptimizeSwitchValue()
    {
        return getIValue("optimize_switch", 0);
    }

	/**
	 * Default mode is 2 when nothing has been stored.
	 */
	@OptimizeOpenConfig.SwitchMode
	public int getOptimizeMode()
	{
		return getIValue("optimize_mode", 2);
	}

	public String getMvConfigFileMd5()
	{
		return getSValue("mv_config_file_md5", "");
	}

	public void setMvConfigFileMd5(String value)
	{
		setValue("mv_config_file_md5", value);
	}

	public String getSingerPlayMode()
	{
		return getSValue("singer_duel_play_mode", null);
	}

	public void saveSingerPlayMode(String playMode)
	{
		setValue("singer_duel_play_mode", playMode);
	}

	/**
	 * Integer.MIN_VALUE means not loaded; the first read replaces it with the stored flag, default
	 * 0.
	 */
	private int hasShowSharkBiteGuideOne=Integer.MIN_VALUE;
	/**引导是否展示过*/
	public boolean hasShowSharkBiteGuideOne()
	{
		if(hasShowSharkBiteGuideOne==Integer.MIN_VALUE)
		{
			hasShowSharkBiteGuideOne=getIValue("show_shark_bite_guide_one", 0);
		}
		return hasShowSharkBiteGuideOne == 1;
	}

	/**
	 * Sets the cache before writing so later reads skip storage.
	 */
	public void saveShowSharkBiteGuideOne()
	{
		hasShowSharkBiteGuideOne=1;
		setValue("show_shark_bite_guide_one", 1);
	}

	/**
	 * Same lazy-cached flag pattern for the second guide.
	 */
	private int hasShowSharkBiteGuideTwo =Integer.MIN_VALUE;
	/**引导是否展示过*/
	public boolean hasShowSharkBiteGuideTwo()
	{
		if(hasShowSharkBiteGuideTwo==Integer.MIN_VALUE)
		{
			hasShowSharkBiteGuideTwo = getIValue("show_shark_bite_guide_two", 0);
		}
		return hasShowSharkBiteGuideTwo == 1;
	}

	public void saveShowSharkBiteGuideTwo()
	{
		hasShowSharkBiteGuideTwo =1;
		setValue("show_shark_bite_guide_two", 1);
	}

	/**
	 * Same lazy-cached flag pattern for the third guide.
	 */
	private int hasShowSharkBiteGuideThree=Integer.MIN_VALUE;
	/**引导是否展示过*/
	public boolean hasShowSharkBiteGuideThree()
	{
		if(hasShowSharkBiteGuideThree==Integer.MIN_VALUE)
		{
			hasShowSharkBiteGuideThree = getIValue("show_shark_bite_guide_three", 0);
		}
		return hasShowSharkBiteGuideThree == 1;
	}

	public void saveShowSharkBiteGuideThree()
	{
		hasShowSharkBiteGuideThree =1;
		setValue("show_shark_bite_guide_three", 1);
	}

	//----------抓娃娃----------------
	@Deprecated
	public boolean isShowUserClawDoll(){
		return false;
	}

	@Deprecated
	public void setShowUserClawDoll(int show){
	}

}
