/*
 * Keeps the user token in a static field that mirrors the helper store. get() loads it from the
 * store on first use, while update() and reset() write the field and the store together under a
 * lock. valid() checks only its comma-separated shape. A separate temporary token lives in memory
 * only, behind its own lock, and reads back as "" when unset.
 */
package com.pelnoren.chunk.app.tools.http;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HelperUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 *
 *	class UserToken
 * <p>
 *	描述：用户令牌管理
 *
 */
public final class UserToken {

    /**
     * Null means the token has not been read from the store yet. update() maps null to "", so once
     * the field is set it never holds null again.
     */
    private static volatile String token;
    private static final String defaultValue = "";
    private static final ReentrantLock locker = new ReentrantLock();

    /**
     * Returns true when tk already equals the cached value and nothing is written, and false after
     * a write. The comparison runs before any load, so update("") before the first get() still
     * writes, because equals(null, "") is false.
     */
    public static boolean update(String tk){
        if(tk == null){
            tk = defaultValue;
        }
        boolean isEqual = false;
        if(TextUtils.equals(token, tk)){
            isEqual = true;
        } else {
            locker.lock();
            try {
                token = tk;
                HelperUtils.getHelperInstance().setToken(tk);
            } finally {
                locker.unlock();
            }
        }
        return isEqual;
    }

    public static String get(){
        // Two threads can both see null; the check is repeated under the lock, so the store is
        // read only while no token has been set, and a token set by update() meanwhile is kept.
        if (token == null){
            locker.lock();
            try {
                if (token == null){
                    token = HelperUtils.getHelperInstance().getToken(defaultValue);
                }
            } finally {
                locker.unlock();
            }
        }
        return token;
    }

    public static String getObfuscated(){
        return Base64Utils.encode(get());
    }

    public static boolean valid(){
        return valid(get());
    }

    /**
     * Only the part count is checked. split drops trailing empty parts, so "a,,c" and ",b,c" pass
     * with three parts, while "a,b," yields two parts and fails.
     */
    public static boolean valid(String token){
        boolean result = false;
        if(!TextUtils.isEmpty(token)){
            String[] tempArr = token.split(",");
            if(tempArr != null && tempArr.length == 3){
                result = true;
            }

        }
        return result;
    }

    public static boolean reset(){
        return update(defaultValue);
    }
   //------------------------------------------
   //以下临时token
    private static volatile String tempToken;
    private static final ReentrantLock mTempTokenLocker = new ReentrantLock();
    public static void updateTempToken(String tempToken){
        mTempTokenLocker.lock();
        try {
            UserToken.tempToken = tempToken;
        } finally {
            mTempTokenLocker.unlock();
        }
    }

    public static void clearTempToken(){
        mTempTokenLocker.lock();
        try {
            UserToken.tempToken = null;
        } finally {
            mTempTokenLocker.unlock();
        }
    }

    /**
     * The lock only orders the read against the setters; null is mapped to "" after the lock is
     * released, so callers never receive null.
     */
    public static String getTempToken(){
        String res;
        mTempTokenLocker.lock();
        try {
            res = UserToken.tempToken;
        } finally {
            mTempTokenLocker.unlock();
        }
        if(res == null){
            res = "";
        }
        return res;
    }

}
