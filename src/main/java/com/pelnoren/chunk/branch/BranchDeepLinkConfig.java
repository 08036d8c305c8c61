/*
 * Key for app jump data in link parameters, and web query parameter carrying the jump code.
 */
package com.pelnoren.chunk.branch;

public interface BranchDeepLinkConfig {
    /***
     * app 跳转数据在跳转码参数中的键
     */
    String LINK_DATA_KEY = "jumpData";

    /***
     * web 分享链接中携带跳转码的参数名
     */
    String WEB_PARAM_KEY = "branchJump";
}
