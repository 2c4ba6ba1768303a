/*
 * Stands in for the merchant backend (test/dev stand-in, not the real service): an HTTPS server on the
 * loopback address with its own self-signed certificate (stubserver/server.p12; the app pins the same
 * certificate from src/main/assets/pelvozo_server.crt).
 *
 * Run:   java -cp <classes>:stubs/server/resources:<gson jar>:<zxing core jar> co.pelvozo.pay.stubserver.MerchantServer 8443
 * Tests: int port = MerchantServer.start(0); System.setProperty("pelvozo.base_url", MerchantServer.baseUrl());
 *        ... MerchantServer.lastCode() ... MerchantServer.stop();
 */
package co.pelvozo.pay.stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MerchantServer {
    private static final char[] STORE_PASSWORD = "pelvozo-stub".toCharArray();
    private static HttpsServer server;
    private static ExecutorService pool;
    private static MerchantState state;
    private static String baseUrl;

    private MerchantServer() {
    }

    /** Starts the server with freshly seeded state on port (0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) stop();
        System.setProperty("java.awt.headless", "true");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = MerchantServer.class.getResourceAsStream("/stubserver/server.p12")) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        // The first TLS provider: the JDK's, or Conscrypt where Robolectric installs it first (the JDK's
        // TLS code then fails, as it takes EC parameters from Conscrypt).
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        state = new MerchantState();
        baseUrl = "https://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        state.baseUrl = baseUrl;
        server.createContext("/", new Router(state));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "merchant-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        System.out.println("[merchant-stub] serving " + baseUrl + " (account " + state.account.get("username").getAsString() + ")");
        return server.getAddress().getPort();
    }

    /** Replaces the state with a freshly seeded one (each test starts from the seed). */
    public static synchronized void reset() {
        state = new MerchantState();
        state.baseUrl = baseUrl;
        server.removeContext("/");
        server.createContext("/", new Router(state));
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** e.g. https://127.0.0.1:8443 - the value for the pelvozo.base_url system property. */
    public static String baseUrl() {
        return baseUrl;
    }

    /** The state of the running server (for tests: newQrLogin(), customerPays(...), direct checks). */
    public static MerchantState state() {
        return state;
    }

    /** The last 6-digit code the server "sent" (sign-in, phone or e-mail change, password reset). */
    public static String lastCode() {
        return state == null ? null : state.lastCode;
    }

    /** For tests: the next request whose path holds this text answers 503, as a backend that is down does. */
    public static synchronized void failNext(String pathPart) {
        state.failNext = pathPart;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
    }
}
