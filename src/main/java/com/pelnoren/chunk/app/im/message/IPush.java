package com.pelnoren.chunk.app.im.message;

/**
 * <p>推送接口</p>
 */
public interface IPush {

    /**
     * 获取消息名称
     *
     * @return 消息名称
     */
    String getPushTitle();

    /**
     * 获取消息描述
     *
     * @return 消息描述
     */
    String getPushDes();

    /**
     * 获取推送扩展字段
     *
     * @return 推送扩展字段
     */
    byte[] getPushExt();

}
