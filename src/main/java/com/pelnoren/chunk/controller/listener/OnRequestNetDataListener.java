package com.pelnoren.chunk.controller.listener;

/**
 * 网络请求数据回调
 *
 */
@Deprecated
public interface OnRequestNetDataListener<T> {
    /**
     * 请求成功
     *
     * @param t 请求成功返回的数据
     */
    void onSuccess(T t);

    /**
     * 请求失败
     *
     * @param errorCode 错误代码
     * @param errorMsg  错误提示语
     */
    void onFail(int errorCode, String errorMsg);
}
