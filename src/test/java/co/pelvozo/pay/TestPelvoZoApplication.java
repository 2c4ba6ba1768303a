package co.pelvozo.pay;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's host has no native library folder: SoLoader's test mode lets Fresco start.
 */
public class TestPelvoZoApplication extends PelvoZoApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
