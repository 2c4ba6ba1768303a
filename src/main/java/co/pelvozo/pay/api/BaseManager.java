/*
 * Holds the Context that subclasses pass to each ApiRequest they create.
 */
package co.pelvozo.pay.api;

import android.content.Context;

public class BaseManager {
    protected Context context;
    public BaseManager(Context context){
        this.context=context;
    }
}
