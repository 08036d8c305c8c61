// Stand-in for the Sina Weibo SDK's FileProviderV2 (not served by Maven Central): the served androidx FileProvider does the work.
package com.sina.weibo.sdk.content;

import androidx.core.content.FileProvider;

public class FileProviderV2 extends FileProvider {
}
