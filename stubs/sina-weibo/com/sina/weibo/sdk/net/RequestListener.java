// Stand-in for the Sina Weibo SDK's 4.x RequestListener (not served by Maven Central).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
