package co.pelvozo.pay.api;

import android.app.Application;
import android.content.Context;

/**
 * App-wide holder set up once when the process starts and released when it ends.
 */
public class AppManager {
    private static AppManager instance;

    private Application application;

    private AppManager(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new AppManager(application);
    }

    /**
     * Null before init has run.
     */
    public static AppManager getInstance() {
        return instance;
    }

    public void release(Context context) {
        application = null;
        instance = null;
    }
}
