package com.pelnoren.chunk.controller.activity.webintent.jsweb.tools;

import java.util.Locale;

/**
 * @ClassName:ResourceUrlGenerator
 * @Description: 资源路径生成器
 */
public class ResourceUrlGenerator {
    /**
     * 生成图片资源路径
     *
     * @param protocol    路径前缀
     * @param relativeUrl 图片名
     * @return {@link String}
     */
    public String generateImageResourceUrl(String protocol, String relativeUrl) {
        return String.format(Locale.ENGLISH, "%1$s/image_%2$s", protocol, relativeUrl);
    }
}
