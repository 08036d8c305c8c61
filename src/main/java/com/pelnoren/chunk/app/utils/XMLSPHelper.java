/*
 * Wraps one named SharedPreferences file, opened in MODE_PRIVATE on the application context, with
 * typed get, set and remove calls for String, int, long, boolean and float. Each plain setter
 * queues its write with apply(). Each …WithResult variant calls apply() and then commit() on the
 * same editor and returns commit's boolean. The encrypted string pair runs values through AESUtils
 * with a caller-supplied secret and stores the ciphertext as an ordinary string.
 * removeAllWithResult and sync apply at once and then commit the same editor on a background Task.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.Task;

public class XMLSPHelper {
    /**
     * Only the application context is kept, so a helper built from an Activity does not hold that
     * Activity.
     */
    protected final Context context;
    protected final String xmlName;
    /**
     * Package-private. context must be non-null or getApplicationContext throws
     * NullPointerException.
     */
    XMLSPHelper(Context context, String xmlName){
        this.context = context.getApplicationContext();
        this.xmlName = xmlName;
    }

    public Context getContext() { return this.context; }

    /**
     * Called once by HelperUtils right after a subclass instance is made; subclasses drop keys
     * they no longer read.
     */
    void initAfterNew() {
    }

    public void setValue(String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // In SharedPreferences, putString with a null value has the same effect as removing
            // the key.
            editor.putString(key, value);
            editor.apply();
        }
    }
    /**
     * Empty or null values, and values enc cannot encrypt (null result), remove the key instead of
     * storing anything. For example, setValueByAES("k", "", s) deletes "k".
     */
    final void setValueByAES(String key, String value, String secret) {
        if(TextUtils.isEmpty(value)){
            remove(key);
        }else {
            String enCode = new AESUtils().enc(value, secret);
            if (enCode == null) {
                remove(key);
            } else {
                setValue(key, enCode);
            }
        }
    }
    public boolean setValueWithResult(String key, String value) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();

            // apply has already queued the change; commit then writes synchronously on the calling
            // thread and its success flag is returned.
            ret = editor.commit();
        }

        return ret;
    }

    public String getSValue(String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }

        return defaultValue;
    }
    /**
     * Returns defaultValue unchanged when the stored string is missing, empty or equal to
     * defaultValue, so those values are never decrypted. A null result from des also falls back to
     * defaultValue.
     */
    final String getSValueByAES(String key, String defaultValue, String secret) {
        String ret = defaultValue;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            String val = preferences.getString(key, defaultValue);
            if (!TextUtils.isEmpty(val) && !TextUtils.equals(val, defaultValue)) {
                // Decryption names AES/CBC/PKCS7Padding explicitly, while encryption relies on
                // whatever enc uses, so both must agree for stored values to read back.
                String deCode = new AESUtils().des(val, secret, "AES/CBC/PKCS7Padding");
                if(deCode != null){
                    ret = deCode;
                }
            }
        }

        return ret;
    }

    public void setValue(String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }
    public boolean setValueWithResult(String key, int value) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();

            ret = editor.commit();
        }

        return ret;
    }
    public int getIValue(String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            // SharedPreferences throws ClassCastException if the key holds a value of another
            // type, for example a String written by setValue(key, "1").
            return preferences.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    public void setValue(String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }
    public boolean setValueWithResult(String key, long value) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();

            ret = editor.commit();
        }

        return ret;
    }
    public long getLValue(String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getLong(key, defaultValue);
        }

        return defaultValue;
    }

    public void setValue(String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }
    public boolean setValueWithResult(String key, boolean value) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();

            ret = editor.commit();
        }

        return ret;
    }
    public boolean getBValue(String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    public void setValue(String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }
    public boolean setValueWithResult(String key, float value) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.apply();

            ret = editor.commit();
        }

        return ret;
    }
    public float getFValue(String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getFloat(key, defaultValue);
        }

        return defaultValue;
    }

    public void remove(String key) {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // The edit is only made when the key exists, so removing an absent key writes nothing.
        if (preferences != null && preferences.contains(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }
    public boolean removeWithResult(String key) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            // An absent key counts as success and returns true without writing; a present key
            // returns commit's result.
            if (preferences.contains(key)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.apply();

                ret = editor.commit();
            } else {
                ret = true;
            }
        }

        return ret;
    }

    public void removeAll() {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // clear() in an editor runs before its puts, so this empties the whole file, not only
            // keys set through this helper.
            editor.clear();
            editor.apply();
        }
    }
    public boolean removeAllWithResult() {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor;
            // If edit, clear or apply throws, false is returned and no background commit is
            // posted.
            try {
                editor = preferences.edit();
                editor.clear();
                editor.apply();
            } catch(Exception ignored){
                return ret;
            }
            if(editor != null) {
                // 在后台线程同步提交
                new Task(0, (task, cmd, params) -> {
                    if (params.length == 1 && params[0] instanceof SharedPreferences.Editor) {
                        SharedPreferences.Editor editor2 = (SharedPreferences.Editor) params[0];
                        editor2.commit();
                    }
                }, editor).postToBackground();

            }
            ret = true;
        }

        return ret;
    }
    public boolean isEmpty() {
        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // True only when the file holds no keys at all; a null preferences object reports false.
        return preferences != null && preferences.getAll().isEmpty();
    }

    public boolean sync() {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor;
            try {
                editor = preferences.edit();
                // Applying an editor with no changes still queues a write of the current in-memory
                // values to disk.
                editor.apply();
            } catch (Exception ignored) {
                return ret;
            }
            if(editor != null) {
                // 在后台线程同步提交
                new Task(0, (task, cmd, params) -> {
                    // The editor reaches the lambda as the Task's single parameter, so this check
                    // assumes exactly one argument was passed to the Task constructor.
                    if (params.length == 1 && params[0] instanceof SharedPreferences.Editor) {
                        SharedPreferences.Editor editor2 = (SharedPreferences.Editor) params[0];
                        editor2.commit();
                    }
                }, editor).postToBackground();
            }
            ret = true;
        }

        return ret;
    }

    public boolean contains(String key) {
        boolean ret = false;

        SharedPreferences preferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Checks presence only; a key stored under any type counts.
            ret = preferences.contains(key);
        }

        return ret;
    }
}
