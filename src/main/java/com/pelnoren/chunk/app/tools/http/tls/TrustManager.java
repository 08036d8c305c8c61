package com.pelnoren.chunk.app.tools.http.tls;

import androidx.core.util.Pair;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 自定义TrustManager：证书仍由系统校验，只是校验结果（证书信息、失败原因、主机名不符）交给
 * {@link TrustManagerRep} 采集上报。A rejected chain is thrown as {@link HcCertException}. The quiet pair
 * (get(true)) reports nothing, for the log client whose own requests would otherwise report again.
 */
public final class TrustManager {
    private static volatile Pair<X509TrustManager, SSLSocketFactory> sReporting;
    private static volatile Pair<X509TrustManager, SSLSocketFactory> sQuiet;
    private static final HcVerifier sVerifier = new HcVerifier();

    private TrustManager() {
    }

    public static Pair<X509TrustManager, SSLSocketFactory> get() {
        return get(false);
    }

    public static Pair<X509TrustManager, SSLSocketFactory> get(boolean quiet) {
        Pair<X509TrustManager, SSLSocketFactory> pair = quiet ? sQuiet : sReporting;
        if (pair == null) {
            synchronized (TrustManager.class) {
                pair = quiet ? sQuiet : sReporting;
                if (pair == null) {
                    pair = create(quiet);
                    if (quiet) {
                        sQuiet = pair;
                    } else {
                        sReporting = pair;
                    }
                }
            }
        }
        return pair;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return get().second;
    }

    public static HcVerifier getHostnameVerifier() {
        return sVerifier;
    }

    private static Pair<X509TrustManager, SSLSocketFactory> create(boolean quiet) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager system = null;
            for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    system = (X509TrustManager) manager;
                    break;
                }
            }
            if (system == null) {
                throw new IllegalStateException("No system X509TrustManager");
            }
            X509TrustManager trustManager = new HcTrustManager(system, quiet);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new javax.net.ssl.TrustManager[]{trustManager}, null);
            return new Pair<>(trustManager, context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("TLS setup failed", e);
        }
    }

    /**
     * The system's verdict on a server's certificates, reported.
     */
    private static final class HcTrustManager implements X509TrustManager {
        private final X509TrustManager mSystem;
        private final boolean isQuiet;

        private HcTrustManager(X509TrustManager system, boolean quiet) {
            mSystem = system;
            isQuiet = quiet;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mSystem.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                mSystem.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                if (!isQuiet) {
                    TrustManagerRep.ins().report(e, chain, authType, "server");
                }
                throw new HcCertException(e);
            }
            if (!isQuiet) {
                TrustManagerRep.ins().report(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mSystem.getAcceptedIssuers();
        }
    }

    /**
     * A server certificate the system rejected.
     */
    public static class HcCertException extends CertificateException {
        public HcCertException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * The system's host name check; a host that does not match its certificate is reported.
     */
    public static class HcVerifier implements HostnameVerifier {
        private final HostnameVerifier mSystem = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            boolean verified = mSystem.verify(hostname, session);
            if (!verified) {
                TrustManagerRep.ins().report(hostname);
            }
            return verified;
        }
    }
}
