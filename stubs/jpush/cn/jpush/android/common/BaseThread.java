/*
 * Stand-in for JPush core's BaseThread (cn.jpush.android.common, not served): a named Runnable
 * whose run() calls run2(), which by default calls execute(). Only the members the app calls.
 */
package cn.jpush.android.common;

public abstract class BaseThread implements Runnable {

    protected String tag;
    protected String threadName;

    @Override
    public final void run() {
        run2();
    }

    public void run2() {
        execute();
    }

    public void execute() {
    }
}
