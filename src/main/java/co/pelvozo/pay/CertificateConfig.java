/*
 * Holds names of bundled certificate files in public static fields that connection setup reads.
 */
package co.pelvozo.pay;

/**
 * Certificates in src/main/assets that HTTPS connections trust: defaultCertFile is the CA the
 * server certificate must chain to, certFiles the certificates the connection is pinned to.
 */
public class CertificateConfig {
    public static String defaultCertFile = "pelvozo_server.crt";
    public static String[] certFiles = {"pelvozo_server.crt"};
}
