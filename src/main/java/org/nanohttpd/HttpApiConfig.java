package org.nanohttpd;

/**
 * Request paths that the audio upload HTTP server matches.
 */
class HttpApiConfig {
    /**
     * audio upload
     */
    static final String AUDIO_UPLOAD = "/upload";
    /**
     * get token
     */
    static final String AUDIO_TOKEN = "/token";
    /**
     * get upload progress
     */
    static final String AUDIO_UPLOAD_PROGRESS = "/upload/state";
    /**
     * javascript library file
     */
    static final String JAVASCRIPT_ZEPTO = "/zepto/1.1.4/zepto.min.js";
}
