// Stand-in for Qiniu Android SDK 8.x's Configuration (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.request.IRequestClient;

public final class Configuration {

    public static final int RESUME_UPLOAD_VERSION_V1 = 0;
    public static final int RESUME_UPLOAD_VERSION_V2 = 1;

    public final int chunkSize;
    public final int putThreshold;

    private Configuration(Builder builder) {
        this.chunkSize = builder.chunkSize;
        this.putThreshold = builder.putThreshold;
    }

    public static class Builder {
        private int chunkSize = 2 * 1024 * 1024;
        private int putThreshold = 4 * 1024 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private int writeTimeout = 30;
        private int resumeUploadVersion = RESUME_UPLOAD_VERSION_V1;
        private boolean useHttps = true;
        private IRequestClient requestClient;
        private AutoZone zone;

        public Builder chunkSize(int size) {
            this.chunkSize = size;
            return this;
        }

        public Builder putThreshhold(int size) {
            this.putThreshold = size;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public Builder responseTimeout(int timeout) {
            this.responseTimeout = timeout;
            return this;
        }

        public Builder writeTimeout(int timeout) {
            this.writeTimeout = timeout;
            return this;
        }

        public Builder resumeUploadVersion(int version) {
            this.resumeUploadVersion = version;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder requestClient(IRequestClient client) {
            this.requestClient = client;
            return this;
        }

        public Builder zone(AutoZone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
