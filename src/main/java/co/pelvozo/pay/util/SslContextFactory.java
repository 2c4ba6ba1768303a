/*
 * Builds a TLS SSLContext whose only trust manager accepts a server when the public key of the
 * first certificate it presents equals the key of one of the certificates bundled as assets and
 * listed in CertificateConfig.certFiles. createSslContext first parses the named CA asset into an
 * in-memory key store, then loads the pinned certificates and initialises the context with a
 * PinnedTrustManager over them. Pinned assets that fail to load are logged and left out, and if
 * none load, every server is rejected.
 */
package co.pelvozo.pay.util;

import android.content.Context;

import co.pelvozo.pay.CertificateConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang.StringUtils;

public class SslContextFactory {
    /**
     * Keeps the order of certFiles; a blank name or an unparseable asset makes loadCertificate
     * return null and is skipped, so the list may be shorter than certFiles or empty.
     */
    private static List<X509Certificate> loadLocalCertificates(Context context) {
        List<X509Certificate> list = new ArrayList<>();
        for (String certName : CertificateConfig.certFiles) {
            try {
                X509Certificate cert = loadCertificate(context, certName);
                if (cert != null) {
                    list.add(cert);
                }
            } catch (Exception e) {
                Logger.logDebug(Logger.replacePlaceholders(
                        "ssl cert load exception! name :{} ,info :{}", new String[]{
                                certName, e.getMessage()}));
            }
        }
        return list;
    }

    /**
     * @param caPubFileName assets 中的 CA 证书文件名
     * @return SSLContext
     */
    public static SSLContext createSslContext(Context context, String caPubFileName) {
        // Returns null whenever one of the caught exceptions occurs, including when caPubFileName
        // cannot be opened or is not an X.509 certificate, even though the pinned list is loaded
        // separately.
        BufferedInputStream caIn = null;
        InputStream inputStream = null;
        SSLContext sslContext = null;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            inputStream = context.getAssets().open(caPubFileName);
            caIn = new BufferedInputStream(inputStream);
            Certificate ca = factory.generateCertificate(caIn);

            //key store.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, to which the CA is then added
            // under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            //default TrustManager
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            //init context
            List<X509Certificate> localCerts = loadLocalCertificates(context);
            // The context gets the pinned manager as its only trust manager, so server trust comes
            // from localCerts alone; the null arguments select the default key managers and random
            // source.
            sslContext = SSLContext.getInstance("TLS");
            TrustManager pinnedTrustManager = new PinnedTrustManager(localCerts);
            sslContext.init(null, new TrustManager[]{pinnedTrustManager}, null);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return sslContext;
    }

    private static X509Certificate loadCertificate(Context context, String certName) {
        // Null or blank names give null; any open or parse error is swallowed (printed only in
        // debug mode) and also gives null, and the stream is closed in every case.
        if (certName == null || certName.trim().isEmpty()) return null;
        X509Certificate cert = null;
        BufferedInputStream caIn = null;
        try {
            InputStream inputStream = context.getAssets().open(certName);
            caIn = new BufferedInputStream(inputStream);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) factory.generateCertificate(caIn);
        } catch (Exception e) {
            if (Logger.debug) e.printStackTrace();
        } finally {
            if (caIn != null) try {
                caIn.close();
            } catch (Throwable ignore) {
            }
        }
        return cert;
    }

    /**
     * Accepts the server only if its public key matches one of the bundled certificates.
     */
    static class PinnedTrustManager implements X509TrustManager {
        /**
         * Never null after construction, because a null list is replaced by an empty one.
         */
        private List<X509Certificate> localCerts;

        public PinnedTrustManager(List<X509Certificate> certs) {
            if (certs == null) {
                certs = new ArrayList<>();
            }
            this.localCerts = certs;
        }


        /**
         * The argument is the hex form of the server key's encoded bytes, compared
         * case-insensitively with the same form of each pinned key. A blank value, an empty pin
         * list, or a key that matches no pinned key each throw CertificateException; the first
         * match returns.
         */
        private void verifyServerKeyHash(String serverKeyHash) throws CertificateException {
            if (StringUtils.isBlank(serverKeyHash)) {
                Logger.logDebug("SSL.server cert not found!!");
                throw new CertificateException("server cert not found!");
            }

            if (localCerts == null || localCerts.size() == 0) {
                Logger.logDebug("SSL.local cert count is 0!!");
                throw new CertificateException("locale cert not found!");
            }
            Logger.logDebug(Logger.replacePlaceholders("SSL.local cert count is {}.",
                    new String[]{String.valueOf(localCerts.size())}));
            for (X509Certificate certificate : localCerts) {
                RSAPublicKey pubKey = (RSAPublicKey) certificate.getPublicKey();
                String trustKey = new BigInteger(1, pubKey.getEncoded()).toString(16);
                if (StringUtils.equalsIgnoreCase(serverKeyHash, trustKey)) {
                    return;
                }
            }
            throw new CertificateException("checkServerTrusted(verify) No trusted server cert found!");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            // Only the first certificate of the chain is examined, and its key must be RSA for the
            // cast; it is turned into hex the same way as the pinned keys, so both sides compare
            // like for like.
            RSAPublicKey pubKey = (RSAPublicKey) x509Certificates[0].getPublicKey();
            String serverKeyHash = new BigInteger(1, pubKey.getEncoded()).toString(16);
            Logger.logDebug("SSL.check.server=" + serverKeyHash);
            verifyServerKeyHash(serverKeyHash);
            Logger.logDebug("SSL.check.pass");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
