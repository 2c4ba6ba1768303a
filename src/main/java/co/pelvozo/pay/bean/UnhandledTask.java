/*
 * Pairs a Runnable with an int priority in public, mutable fields.
 */
package co.pelvozo.pay.bean;

public class UnhandledTask {
    public int priority;
    public Runnable runnable;

    public UnhandledTask(int priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
    }
}
