/*
 * Categories of log events, each carrying the string code that LogApi sends as the event name.
 */
package party.xlog.android.sdk

enum class Event(val code: String) {

    /**
     * 业务
     */
    BUSINESS("business"),

    /**
     * 资源
     */
    RESOURCE("resource"),

    /**
     * 登录注册
     */
    LOGIN("login"),

    /**
     * WebView 交互
     */
    WEBVIEW("webview"),

    /**
     * 开发者输入的日志
     */
    DEVELOP("develop"),

}
