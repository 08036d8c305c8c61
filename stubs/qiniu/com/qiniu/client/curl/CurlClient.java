// Stand-in for Qiniu's curl request client (not served; its native curl cannot load on the JVM): requests go through UploadManager's stand-in.
package com.qiniu.client.curl;

import com.qiniu.android.http.request.IRequestClient;

public class CurlClient implements IRequestClient {
}
