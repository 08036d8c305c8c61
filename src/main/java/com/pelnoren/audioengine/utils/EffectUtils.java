/*
 * Links the native sound-effect database and the app's assets. Only the first init call keeps the
 * application context and sets up the database in native code. Effect, strength, EQ and volume
 * queries are answered natively, and the two public wrappers turn an EffectType into its integer
 * value. The asset helpers read through the stored context, so init must run before them.
 */
package com.pelnoren.audioengine.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelnoren.audioengine.model.EQParam;
import com.pelnoren.audioengine.model.EffectInfo;
import com.pelnoren.audioengine.model.EffectType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 音效工具类
 *
 */
public class EffectUtils {

    static {
        System.loadLibrary("AudioEngine");
    }

    /**
     * Set only by the first init call; getAssetManager, getAbsolutePath and copyAssetToPath all
     * read it, so they require init to have run.
     */
    private static Context applicationContext;


    public static void init(Context context) {
        // This null check makes setupDB run at most once, however often init is called.
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
            setupDB();
        }
    }

    /**
     *  初始化音效数据库
     */
    private static native void setupDB();


    /**
     *  检查 .db
     */
    public static native void checkDB();

    /**
     * 初始化前最新的音效数据库版本号
     */
    public static native int dbVersion();

    public static native boolean setDBVersion(int version);

    public static native String dbPath();

    public static native String fileCreateTime();

    public static native void resetDB();

    /**
     *
     * @param type 音效类型
     * @return 音效信息
     */
    public static EffectInfo[] getEffectInfos(EffectType type) {
        // Passes the enum's integer value, not the enum itself, to native getIds.
        return getIds(type.value);
    }

    private static native EffectInfo[] getIds(int type);

    /**
     *  默认音效参数值
     * @param type  音效类型
     * @param id    音效类型中音效id  对应API getIds返回的音效信息
     */
    public static int getDefaultStrength(EffectType type, int id) {
        return getStrength(type.value, id);
    }

    private static native int getStrength(int type, int id);


    public static native EQParam[] getEQParams();

    public static native int getVoiceVolumeDef();

    public static native int getVoiceVolumeMax();

    public static native int getAccoVolumeDef();

    public static native int getAccoVolumeMax();

    public static native int getGuideVolumeMax();

    public static native int getChordVolumeMax();

    public static native int getChorusVolumeMax();

    public static native int getGuideVolumeDef();

    public static native int getVieGuideVolumeDef();

    public static native int getChordVolumeDef();

    public static native int getChorusVolumeDef();


    public static AssetManager getAssetManager() {
        return applicationContext.getAssets();
    }

    public static String getAbsolutePath() {
        return applicationContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Copies an asset to a file path and returns true only when the whole copy finished without an
     * IOException.
     */
    public static boolean copyAssetToPath(String stringFileName,String path)
    {
        boolean ret = false;
        try (OutputStream fos = new FileOutputStream(path);
             InputStream isi = applicationContext.getAssets().open(stringFileName)) {
            int readcount = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; a 3000-byte asset
            // takes writes of 1024, 1024 and 952 bytes.
            byte[] buffer = new byte[1024];
            readcount = isi.read(buffer);
            while( readcount > 0 ) {
                fos.write(buffer, 0, readcount);
                readcount = isi.read(buffer);
            }
            fos.flush();
            isi.close();
            fos.close();
            // ret becomes true only after the flush succeeds, so any exception while copying
            // leaves it false.
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure the partial file is deleted and false is returned.
        if (!ret){
            File tempFile = new File(path);
            if(tempFile.isFile() && tempFile.exists())
            {
                tempFile.delete();
            }
        }
        return ret;
    }

    public static native boolean openTune(String fileName);

    public static native boolean isTuneOpened();
}
