/*
 * Catalog of result codes and Chinese messages for the Google payment flow. It is grouped into
 * check, inventory, purchase and consumption ranges numbered consecutively from -2000 down to
 * -2030, 31 constants in all, each with a distinct code. The code and message fields are not
 * final, and the setters change the single shared constant. A change made by one caller is seen by
 * every user of that constant for the rest of the process.
 */
package com.pelnoren.chunk.pay.google;

/**
 * 谷歌支付返回枚举
 */
public enum GooglePayResultEnum {

    ////////////////////////////////////////////////////////////////////////////////校验常量码////////////////////////////////////////////////////////////////////////////

    /**
     * 应用内置Key失效
     */
    EXAMINE_KEY_INVALID(-2000, "应用内置Key失效"),
    /**
     * 应用包失效
     */
    EXAMINE_PACKAGE_INVALID(-2001, "应用包失效"),
    /**
     * 支付服务已经关闭，请启动服务。
     */
    EXAMINE_SERVICE_HAS_CLOSED_INVALID(-2002, "支付服务已经关闭，请启动服务。"),
    /**
     * 支付服务已经设置好了
     */
    EXAMINE_SERVICE_REPEAT_INITIALIZATION_INVALID(-2003, "支付服务已经设置好了"),
    /**
     * 对账单v3支持的错误检查。
     */
    EXAMINE_SERVICE_V3_NOT_SUPPORT(-2004, "对账单v3支持的错误检查。"),
    /**
     * 在应用程序计费时进行RemoteException。
     */
    EXAMINE_SERVICE_CONNECTION_SUPPORT(-2005, "在应用程序计费时进行RemoteException。"),
    /**
     * 设备上无法提供账单服务。
     */
    EXAMINE_SERVICE_NOT_AVAILABLE_DEVICE(-2006, "设备上无法提供账单服务。"),
    /**
     * 支付服务已经关闭,非法状态的操作
     */
    EXAMINE_SERVICE_HAS_CLOSED(-2007, "支付服务已经关闭,非法状态的操作"),
    /**
     * 因为正在进行另一个异步操作?
     */
    EXAMINE_NOT_ORDER_COMPLETE_PAYMENT(-2008, "因为正在进行另一个异步操作?"),

    ////////////////////////////////////////////////////////////////////////////////库存常量码////////////////////////////////////////////////////////////////////////////
    /**
     * 库存查询成功
     */
    STOCK_INQUIRE_SUCCESS(-2009, "库存查询成功"),

    /**
     * 库存查询失败
     */
    STOCK_INQUIRE_ERROR(-2010, "库存查询失败"),

    /**
     * 订阅并不是可用的
     */
    IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE(-2011, "订阅并不是可用的"),

    /**
     * 没有订阅更新。
     */
    IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE(-2012, "没有订阅更新。"),

    ////////////////////////////////////////////////////////////////////////////////购买常量码////////////////////////////////////////////////////////////////////////////
    /**
     * 无法购买物品
     */
    BUY_UNABLE_ITEMS(-2013, "无法购买物品"),

    /**
     * 没有发送的购买信息
     */
    BUY_SEND_INTENT_FAILED(-2014, "没有发送的购买信息"),

    /**
     * 购买异常-->RemoteException 异常
     */
    BUY_REMOTE_EXCEPTION(-2015, "购买异常-->RemoteException 异常"),

    /**
     * AB结果中的空数据。
     */
    BUY_BAD_RESPONSE(-2016, "AB结果中的空数据。"),

    /**
     * IAB返回null purchaseData或dataSignature。
     */
    BUY_BAD_UNKNOWN_ERROR(-2017, "IAB返回null purchaseData或dataSignature。"),

    /**
     * sku的签名验证失败。
     */
    BUY_BAD_VERIFICATION_FAILED(-2018, "sku的签名验证失败。"),

    /**
     * 无法解析购买数据
     */
    BUY_BAD_RESPONSE_ERROR(-2019, "无法解析购买数据"),

    /**
     * 结果代码是可以的，但应用程序内的账单响应不太好
     */
    BUY_BAD_RESPONSE_ANALYSIS_ERROR(-2020, "结果代码是可以的，但应用程序内的账单响应不太好:"),

    /**
     * 用户取消了
     */
    BUY_USER_CANCELED(-2021, "用户取消了"),


    /**
     * 未知的购买响应。
     */
    BUY_UNKNOWN_ERROR(-2022, "未知的购买响应。"),

    ////////////////////////////////////////////////////////////////////////////////消费常量码////////////////////////////////////////////////////////////////////////////
    /**
     * 消费成功
     */
    CONSUME_SUCCESSFUL(-2023, "消费成功"),
    /**
     * 消费失败
     */
    CONSUME_FAILURE(-2024, "消费失败"),
    /**
     * inapp通道不可用
     */
    CONSUME_ITEM_TYPE_INAPP_FAILURE(-2025, "inapp通道不可用"),
    /**
     * 消费Token失效
     */
    CONSUME_MISSING_TOKEN_INVALID(-2026, "消费Token失效"),
    /**
     * 错误消费消费sku
     */
    CONSUME_MISSING_SKU_INVALID(-2027, "错误消费消费sku"),

    /**
     * 远程异常
     */
    CONSUME_MISSING_REMOTE_EXCEPTIONS(-2028, "远程异常"),

    /**
     * 购买成功消费请求服务器接口失败
     */
    CONSUME_BUY_SUCCESS_CONSUMER_SERVER_FAILED(-2029, "购买成功消费请求服务器接口失败"),

    /**
     * 消费失败,因为重复消费
     */
    CONSUME_FAILURE_DUPLICATE(-2030, "消费失败,因为重复消费")

    ;

    /**
     * Stores the declared code and message. Since enum constants are singletons, these values are
     * shared by every reference to the constant.
     */
    GooglePayResultEnum(int code, String mess) {
        this.mCode = code;
        this.mMessage = mess;
    }

    // 定义私有变量
    private int mCode;

    // 定义私有变量
    private String mMessage;

    /**
     * Returns the current message, which setMess may have replaced since class loading.
     */
    public String getMess() {
        return mMessage;
    }

    /**
     * Replaces the message for every user of this constant, not just the caller.
     */
    public void setMess(String mMess) {
        this.mMessage = mMess;
    }

    /**
     * Returns the negative code declared for the constant unless setCode has changed it.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * After this call getCode no longer returns the value listed with the constant, and the change
     * is visible process-wide.
     */
    public void setCode(int mCode) {
        this.mCode = mCode;
    }
}
