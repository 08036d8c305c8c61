package com.pelnoren.chunk.app.tools.http;

/**
 * The response category that decides how a reply is handled.
 */
public enum HttpResponseEnum {

    HTTP_RESPONSE_NORMAL, // 正常返回码
    HTTP_RESPONSE_TOKEN_OUTDATED, // authorize的token过期
    HTTP_RESPONSE_TOKEN_INVALID, // token失效
    HTTP_RESPONSE_NEED_LOGIN, // 未登录，需要先登录
    HTTP_RESPONSE_CACHED, // 网络返回有数据，但和本地的相同
    HTTP_RESPONSE_CLIENT_NEED_UPGRADE, // 客户端需要更新
    HTTP_VISITORS_NOT_PERMISSION, // 游客无权限操作
    HTTP_RESPONSE_SERVER_UNAVAILABLE, // 服务器不可用
    HTTP_RESPONSE_ERROR, // 一些错误，但不需要reTry
    HTTP_RESPONSE_STYLE_DEFAULT, // 带后端返回信息
    HTTP_RESPONSE_STYLE_A, // 带后端返回提示信息以及执行后端下发的某个event
    HTTP_RESPONSE_STYLE_B, // 强制本端执行某个event
    HTTP_RESPONSE_STYLE_C, // 带错误码弹窗提示
    HTTP_RESPONSE_UPDATE_DOMAIN,// 需要更新域名
    HTTP_VISITORS_DISABLED,// 游客接口不存在
    HTTP_RESPONSE_UNKNOWN, // 未知


}
