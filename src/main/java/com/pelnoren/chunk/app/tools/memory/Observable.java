package com.pelnoren.chunk.app.tools.memory;

/**
 * Producer side: D is the data type, S the subscriber type it accepts.
 */
public interface Observable<D, S> {

    /**
     * 数据生产，并通知所有订阅器流转，数据在订阅上流转直至订阅器自行处理
     * @param data 数据
     * @return 是否生产成功
     */
    boolean next(D data);

    /**
     * 重置数据，将库存数据重置为空
     */
    void reset();

    /**
     * 释放生产者及所有订阅者所使用的资源
     */
    void release();

    /**
     * 订阅，可通过返回凭证的{@link Subscription#unsubscribe()}取消订阅
     * @param subscriber 订阅器
     * @return 订阅凭证
     */
    Subscription subscribe(S subscriber);
}
