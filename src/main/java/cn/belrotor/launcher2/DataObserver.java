/*
 * Callback that receives changed data together with the object it came from.
 */
package cn.belrotor.launcher2;

public interface DataObserver {
    void onDataChanged(Object source, Object data);
}
