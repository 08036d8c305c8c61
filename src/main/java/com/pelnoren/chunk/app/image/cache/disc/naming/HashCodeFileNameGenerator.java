/*
 * Derives cache file names from image URLs. generate uses the hash of the whole string.
 * generateWithExt keeps the URL's last path segment with its extension. When no name is found, it
 * either falls back to an empty name or reports the URL through LogApi and throws
 * IllegalArgumentException.
 */
package com.pelnoren.chunk.app.image.cache.disc.naming;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import party.xlog.android.sdk.LogApi;

/**
 * 根据imageUri的hashCode值生成文件名
 *
 */
public final class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        // The whole URI is hashed, query included, and the name may start
        // with a minus sign. A null imageUri throws here.
        return String.valueOf(imageUri.hashCode());
    }

    public String generateWithExt(String url, boolean defaultEmpty) {
        String imgName = null;
        if (url != null) {
            Uri u = Uri.parse(url);
            imgName = u.getLastPathSegment();
            if (TextUtils.isEmpty(imgName)) {
                List<String> pathSegments = u.getPathSegments();
                int pos = pathSegments.size() - 1;
                // The backward walk stops before index 0, so the first segment is never taken
                // here.
                while (pos > 0 && TextUtils.isEmpty(imgName)) {
                    imgName = pathSegments.get(pos);
                    pos--;
                }
            }
        }

        if (defaultEmpty) {
            if (TextUtils.isEmpty(imgName)) {
                imgName = "";
            }
        } else {
            // A null url and a URL without path segments both end here; the report carries the
            // url, or the text null.
            if (imgName == null) {
                HashMap<String, String> errInfo = new HashMap<>();
                errInfo.put("msg", "inputUrl is null");
                errInfo.put("url", url == null ? "null" : url);
                LogApi.ins().report("UrlFileNameGenerator", errInfo);
                throw new IllegalArgumentException("inputUrl is null");
            } else if (imgName.length() == 0) {
                HashMap<String, String> errInfo = new HashMap<>();
                errInfo.put("msg", "inputUrl is empty");
                errInfo.put("url", url == null ? "null" : url);
                LogApi.ins().report("UrlFileNameGenerator", errInfo);
                throw new IllegalArgumentException("inputUrl is empty");
            }
        }
        return imgName;
    }

    /**
     * Never throws: a missing name comes back as an empty string.
     */
    public String generateWithExt(String imageurl) {
        return generateWithExt(imageurl, true);
    }
}
