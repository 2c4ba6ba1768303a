package co.pelvozo.pay;

import co.pelvozo.pay.stubserver.MerchantServer;

import com.facebook.soloader.SoLoader;

/**
 * The app as the tests run it: the merchant backend stand-in is started once, in-process on a free
 * port, and the app is pointed at it through pelvozo.base_url before any request class loads.
 * Robolectric's host has no native library folder: SoLoader's test mode lets Fresco start.
 */
public class TestPelvoZoApplication extends PelvoZoApplication {
    @Override
    public void onCreate() {
        if (MerchantServer.baseUrl() == null) {
            try {
                MerchantServer.start(Integer.getInteger("pelvozo.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("pelvozo.base_url", MerchantServer.baseUrl());
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
