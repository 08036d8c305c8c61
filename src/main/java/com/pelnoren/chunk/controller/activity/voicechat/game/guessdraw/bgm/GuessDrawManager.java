/*
 * Manages looping background music for the guess-draw game. It downloads and caches the track
 * file, then plays it on one MediaPlayer whose volume follows the user's setting and drops while
 * the user speaks. checkResource has to run first, because it stores the local path through
 * HelperUtils and playback does nothing while that path is unset. start, pause and stop share the
 * player and a weak reference to the last object that called start, and a non-forced stop from any
 * other live object is ignored. PLAY, PAUSE and STOP bits tell onPrepared and start whether to
 * begin playback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.download.core.DownloadCallbackThreadImp;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.cache.disc.naming.Md5FileNameGenerator;
import com.pelnoren.chunk.app.image.cache.disc.naming.UriFileNameGenerator;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class GuessDrawManager implements MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener{
    /**
     * Lazily created singleton; the volatile field plus the double check in init yield a single
     * instance even when first calls race.
     */
    private static volatile GuessDrawManager mInstance;
    //历史记录的地址
    private String bgmUrl = null;
    /**
     * Bit set holding the STOP, PAUSE and PLAY masks below; each uses its own bit, so they are set
     * and cleared independently.
     */
    private int mFlags;
    public static final int STOP = 0x2;
    public static final int PAUSE = 0x4;
    public static final int PLAY = 0x8;
    private MediaPlayer mMediaPlayer = null;
    /**
     * User-level volume, and a multiplier that is lowered while the user speaks; refreshVolume
     * passes their product to the player.
     */
    private float volume = 1.0f;
    private float volumeScale = 1.0f;
    /**
     * Held weakly so the owner is not kept alive; a cleared reference counts as having no owner.
     */
    private WeakReference<Object> lastOperatedReference ;

    private boolean hasFlag(int flag){
        return (flag & mFlags) != 0;
    }
    private void addFlag(int flag){
        mFlags |= flag;
    }
    private void removeFlag(int flag){
        mFlags &= ~flag;
    }

    private GuessDrawManager(){}

    public static GuessDrawManager init(){
        if(mInstance == null){
            synchronized (GuessDrawManager.class){
                if(mInstance == null){
                    mInstance = new GuessDrawManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 检测资源
     */
    public void checkResource(String bgmUrl){
        if(TextUtils.isEmpty(bgmUrl))
            return ;
        // Any cache-dir file named after this URL is deleted before the check itself.
        clearHistoryRubbish(bgmUrl);
        final String fileName = new Md5FileNameGenerator().generate(bgmUrl);
        if(TextUtils.isEmpty(fileName)){
            return ;
        }
        // Remembered so onError can run this check again for the same track.
        this.bgmUrl = bgmUrl;
        // File checks and the download start run off the UI thread, with the URL passed in as
        // args[0]. Exceptions inside are swallowed, so the stored path stays as it was when the
        // failure happened.
        Task task = new Task(0, (task1, code, args) -> {
            String downloadUrl = String.valueOf(args[0]);
            final File downloadTempFile = new File(String.format(Locale.ENGLISH,
                    SDCardConfig.VOICE_CHAT_ROOM_GAME_RESOURCES_DOWNLOAD_FORMATTER,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type));
            File tempDirect = new File(String.format(Locale.ENGLISH,
                    SDCardConfig.VOICE_CHAT_ROOM_GAME_RESOURCES_FORMATTER,
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type));
            final File tempFile = new File(tempDirect,fileName);
            try {
                // If the target file is missing, the stored path is cleared so play does nothing
                // until a download succeeds. The whole resource directory is also removed,
                // dropping files of any earlier track, before the new download starts.
                if (!tempFile.exists()) {
                    HelperUtils.getHelperAppInstance().setDownloadedGuessDrawBgmPath(null);
                    if(tempDirect.exists()){
                        SDCardUtils.deleteDirectory(tempDirect);
                    }
                    download(downloadUrl,tempFile,downloadTempFile);
                } else {
                    String gamePath = tempFile.getAbsolutePath();
                    HelperUtils.getHelperAppInstance().setDownloadedGuessDrawBgmPath(gamePath);
                }
            } catch (Exception e){
            }
        }, bgmUrl);
        task.postToBackground();
    }
    
    /**
     * Downloads into a separate temporary file and copies it to the cached name only once it is
     * complete, so a partial file never sits where checkResource looks.
     */
    private void download(String downloadUrl,File tempFile,File downloadTempFile){
        DownloadTask downloadTask = new DownloadTask(downloadUrl, downloadTempFile, new DownloadCallbackThreadImp() {
            @Override
            public void onSuccess(File file) {
                //下载成功
                boolean flag = false;
                File parentFile = tempFile.getParentFile();
                // flag tracks each step in turn: a parent exists, that directory exists or was
                // created, and the copy worked. The path is published only if all three hold.
                if(parentFile != null){
                    flag = true;
                }
                if(flag && !parentFile.exists()){
                    flag = parentFile.mkdirs();
                }
                if(flag){
                    flag = SDCardUtils.copyFile(downloadTempFile, tempFile);
                }
                if(flag){
                    String gamePath = tempFile.getAbsolutePath();
                    HelperUtils.getHelperAppInstance().setDownloadedGuessDrawBgmPath(gamePath);
                }
                // The temporary file is deleted whether or not the copy succeeded.
                SDCardUtils.delete(downloadTempFile);
            }
        });
        downloadTask.submit();
    }

    /**
     * 播放
     */
    private void play(float volume){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            return ;
        }
        // The flags change before the path check, so with no cached path the call returns with
        // PLAY set and no player.
        removeFlag(PAUSE);
        removeFlag(STOP);
        addFlag(PLAY);
        String gamePath = HelperUtils.getHelperAppInstance().getDownloadedGuessDrawBgmPath();
        if(TextUtils.isEmpty(gamePath))
            return ;
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
            // The volume has to be forced after creation because innerSetVolume ignores calls
            // while no player exists.
            innerSetVolume(volume,true);
            // Preparation is asynchronous, and onPrepared starts the player only if the PLAY bit
            // is set.
            try {
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setDataSource(gamePath);
                //循环播放
                mMediaPlayer.setLooping(true);
                //异步准备
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                // On a setup failure, PLAY is cleared and the half-built player is released, so
                // the next start builds a new one.
                removeFlag(PLAY);
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } else {
            try {
                mMediaPlayer.start();
            } catch (Exception e){
            }
        }
    }
    /**
     * 设置用户说话状态,实现动态降低音乐伴奏
     */
    public void setUserSpeaking(boolean speaking){
        // Speaking scales the volume to 70% and silence returns it to 100%, and the player is
        // touched only when the scale actually changes. For example, a volume of 0.8 while
        // speaking gives 0.8 × 0.7 = 0.56.
        boolean needSet = false;
        if(speaking){
            if(volumeScale != 0.7f){
                needSet = true;
                volumeScale = 0.7f;
            }
        } else {
            if(volumeScale != 1.0f){
                needSet = true;
                volumeScale = 1.0f;
            }
        }
        if(needSet)
            refreshVolume();
    }

    public void setVolume(float volume){
        // Ignored if the value is unchanged, or if no player exists; in the second case the value
        // is not kept either.
        innerSetVolume(volume,false);
    }

    private void innerSetVolume(float volume,boolean force){
        if(mMediaPlayer != null && (force || this.volume != volume)){
            this.volume = volume;
            refreshVolume();
        }
    }

    /**
     * 暂停音乐，指定时间后恢复播放
     * @param answerTime 暂停的毫秒数
     */
    public void pause(long answerTime){
        // Does nothing unless music is playing. If there is no live owner, the music is stopped
        // outright rather than paused.
        try{
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                Object reference = lastOperatedReference == null ? null : lastOperatedReference.get();
                if(reference == null){
                    stop(null);
                } else {
                    // Otherwise the player pauses, and a resume is scheduled on the UI thread
                    // after answerTime milliseconds.
                    mMediaPlayer.pause();
                    addFlag(PAUSE);
                    Task task = new Task(0, (task1, code, args) -> {
                        Object obRef = lastOperatedReference == null ? null : lastOperatedReference.get();
                        // The resume happens only if the same object, compared by identity, is
                        // still the last caller of start. A start from another object, or any
                        // stop, in the meantime cancels it.
                        if(obRef != null && obRef == reference){
                            start(reference, false);
                        }
                    });
                    task.postToUI(answerTime);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * @param reset 是否重置音量
     */
    public void start(Object object, boolean reset){
        // The caller becomes the owner that pause and stop check, even if starting then fails.
        lastOperatedReference = new WeakReference<>(object);
        try {
            if(reset){
                this.volumeScale = 1.0f;
            }
            // reset gives full volume and removes the speaking reduction; otherwise the saved
            // setting is divided by 100, so a saved 60 becomes 0.6.
            float volume = reset ? 1.0f : (HelperUtils.getHelperAppInstance().getVoiceChatRoomGameUsingBGMVolume(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type) / 100.0f);
            if(mMediaPlayer != null){
                innerSetVolume(volume,true);
                // An existing player is restarted only if it was paused. A player that is still
                // preparing just gets the new volume and is started by onPrepared.
                if(!mMediaPlayer.isPlaying() && hasFlag(PAUSE)){
                    mMediaPlayer.start();
                    addFlag(PLAY);
                }
            } else {
                play(volume);
            }
        }catch (Exception e){
        }
    }
    public void stop(Object object){
        stop(object,false);
    }
    public void stop(Object object,boolean force){
        Object reference = lastOperatedReference == null ? null : lastOperatedReference.get();
        // A non-forced stop is ignored while a different, still-live object owns playback. It goes
        // ahead when the owner is this same object, has been collected, or was never set.
        if(reference != null && reference != object && !force){
            return ;
        }
        lastOperatedReference = null;
        addFlag(STOP);
        try {
            if(mMediaPlayer != null){
                try{
                    mMediaPlayer.stop();
                }catch (Exception e){
                    // If stop throws, the old player is released here and swapped for a fresh
                    // MediaPlayer so that release below still runs.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mMediaPlayer = new MediaPlayer();
                    try{
                        mMediaPlayer.stop();
                    }catch (Exception ignored){
                    }
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
                // The volume goes back to the default, but volumeScale keeps its current value.
                volume = 1.0f;
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the prepared player only while the PLAY bit says playback is wanted.
        if(mp != null && hasFlag(PLAY)){
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Object reference = lastOperatedReference == null ? null : lastOperatedReference.get();
        // Forced so the player is torn down whoever owns it. checkResource then checks the cached
        // file again and downloads it if it is missing. Returning true marks the error as handled,
        // so MediaPlayer does not also call a completion listener.
        stop(reference,true);
        //重新check一遍
        String url = bgmUrl;
        if(!TextUtils.isEmpty(url)){
            checkResource(url);
        }
        return true;
    }

    /**
     * 刷新音量
     */
    private void refreshVolume(){
        float totalVolume = getTotallyVolume();
        if(mMediaPlayer != null){
            mMediaPlayer.setVolume(totalVolume,totalVolume);
        }
    }

    private float getTotallyVolume(){
        return volume * volumeScale;
    }

    /**
     * Deletes a file in the app cache directory whose name UriFileNameGenerator derives from the
     * URL. It skips this when there is no application context or no name.
     */
    private void clearHistoryRubbish(String toBgmUrl){
        Context context = BaseApplication.getContext();
        if(context == null)
            return ;
        String oldFName = new UriFileNameGenerator().generate(toBgmUrl,false);
        if(oldFName == null)
            return ;
        File tempRoot = context.getCacheDir();
        File tempFile = new File(tempRoot, oldFName);
        if(tempFile.exists()){
            tempFile.delete();
        }
    }
}
