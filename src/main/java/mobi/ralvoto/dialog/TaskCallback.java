/*
 * Listener that TaskManager starts as soon as it is added and stops each time it notifies
 * callbacks.
 */
package mobi.ralvoto.dialog;

public interface TaskCallback {
    public abstract void onStart();

    public abstract void onStop();
}
