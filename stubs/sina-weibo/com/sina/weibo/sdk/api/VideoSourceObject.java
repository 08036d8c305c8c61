// Stand-in for the Sina Weibo SDK's VideoSourceObject (not served by Maven Central).
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {

    public Uri videoPath;
}
