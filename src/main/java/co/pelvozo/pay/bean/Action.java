/*
 * Mutable screen request. Callers set only the fields they need after the constructor, and the
 * rest keep Java defaults (0, false, null).
 */
package co.pelvozo.pay.bean;

import java.io.Serializable;

/**
 * Describes one screen to open: the fragment index plus the arguments the fragment reads back.
 * Travels as an Intent extra and as a fragment argument, so it is Serializable and anything put
 * in obj must be Serializable too.
 */
public class Action implements Serializable {
    /**
     * FragmentFactory index of the screen.
     */
    public int fragIndex;
    /**
     * Chrome of GenericActivity: 0 default; 1 hides the collapsing bar, 2 drops the navigation
     * icon, 3 and 5 lock the slide-back.
     */
    public int what;
    /**
     * Menu resource for the toolbar (0 = none).
     */
    public int cmd;
    /**
     * String resource of the toolbar text command (0 = none).
     */
    public int cmdText;
    public int arg0;
    public String arg3;
    public String arg4;
    public String arg5;
    public boolean arg9;
    public boolean arg10;
    /**
     * Start the screen as a new task group.
     */
    public boolean newStack;
    /**
     * Typed as Object, so the compiler cannot enforce that it is Serializable. A value that is not
     * makes serializing the whole Action throw.
     */
    public Object obj;

    public Action(int fragIndex) {
        this.fragIndex = fragIndex;
    }
}
