/*
 * Starts the test merchant server once per JVM, makes its certificate trusted and publishes its
 * URL as pelvozo.base_url before the parent's onCreate runs. SoLoader's test mode is also set
 * before the parent starts. Afterward, Fresco is shut down and initialized again with Java-heap
 * buffers and native code turned off.
 */
package co.pelvozo.pay;

import co.pelvozo.pay.stubserver.MerchantServer;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app as the tests run it: the merchant backend stand-in is started once, in-process on a free
 * port, and the app is pointed at it through pelvozo.base_url before any request class loads.
 * Robolectric's host has no native library folder: SoLoader's test mode lets Fresco start.
 */
public class TestPelvoZoApplication extends PelvoZoApplication {
    @Override
    public void onCreate() {
        // Robolectric creates a new application for each test; the null check keeps one server and
        // one URL for the whole run.
        if (MerchantServer.baseUrl() == null) {
            try {
                // The port comes from the pelvozo.port system property when it is set, and is 0
                // otherwise.
                MerchantServer.start(Integer.getInteger("pelvozo.port", 0));
                trustTheBackendsAuthority();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("pelvozo.base_url", MerchantServer.baseUrl());
        }
        SoLoader.setInTestMode();
        super.onCreate();
        // Fresco's native memory (libimagepipeline) is built for Android devices, not for this host:
        // here the pictures it fetches are held in Java memory.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
    }

    /**
     * The device trusts the public authorities and, as the real backend's is one of them, the
     * stand-in's certificate: for the default trust store (OkHttp's default client) and for
     * HttpsURLConnection's default sockets (the invoice download, Fresco's picture fetches).
     */
    private void trustTheBackendsAuthority() throws Exception {
        // Starts from the JDK's own cacerts, loaded as PKCS12 with no password, so the public
        // authorities stay trusted alongside the server's certificate.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            store.load(in, null);
        }
        try (InputStream in = getAssets().open("pelvozo_server.crt")) {
            store.setCertificateEntry("pelvozo-stand-in", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        // The system properties need a file and a password, so the combined store is written to a
        // temporary file that is removed when the JVM exits.
        File file = File.createTempFile("pelvozo-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The socket factory is also set directly from the same store, so HttpsURLConnection uses
        // it even if the default SSL context was created before the properties above were set.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
