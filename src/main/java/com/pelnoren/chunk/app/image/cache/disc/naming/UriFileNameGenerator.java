/*
 * Names a cache file after the URI's last path segment, with generate stripping everything from
 * the last dot on. A missing segment yields null. A null URI also yields null, because the parse
 * throws and the exception is swallowed.
 */
package com.pelnoren.chunk.app.image.cache.disc.naming;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 根据imageurl生成额文件名
 *
 */
public final class UriFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return generate(imageUri, true);
    }

    public String generate(String imageUri, boolean removeExtension) {
        String name = null;
        try {
            Uri u = Uri.parse(imageUri);
            if (u != null) {
                name = u.getLastPathSegment();
                if (removeExtension && !TextUtils.isEmpty(name)) {
                    // Example: cover.v2.png becomes cover.v2, and .hidden becomes an empty string.
                    if (name.contains(".")) {
                        String extension = name.substring(0, name.lastIndexOf("."));
                        name = extension;
                    }
                }
            }
        } catch (Exception e) {

        }
        return name;
    }
}
