package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;

/**
 * 第三方平台操作类的基类：保存与读取授权凭证和平台用户信息，并把平台返回的数据转成用户信息。
 *
 * @param <U> the user info kind of the platform
 * @param <T> the platform's access token
 * @param <D> the platform's user data from which the user info is parsed
 */
public abstract class AbsPlatformUtil<U extends TripartiteUserInfo, T, D> {

    protected final Context mContext;

    public AbsPlatformUtil(Context context) {
        mContext = context;
    }

    /**
     * 写入授权凭证
     *
     * @return true when stored
     */
    protected abstract boolean writeAccessToken(Object token);

    /**
     * 读取授权凭证
     */
    protected abstract T readAccessToken();

    /**
     * 授权凭证是否仍然有效
     */
    protected abstract boolean isTokenValid();

    /**
     * 写入平台用户信息
     */
    protected abstract boolean writeUser(U user);

    /**
     * 读取平台用户信息
     */
    public abstract U readUser();

    /**
     * 清除保存的凭证与用户信息
     */
    public abstract boolean clear();

    /**
     * 是否保存有平台用户信息
     */
    public abstract boolean hasPlatformUserInfo();

    /**
     * 把平台返回的用户数据转成用户信息
     */
    protected abstract U parseUserInfo(D data);
}
