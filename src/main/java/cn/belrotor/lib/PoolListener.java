/*
 * Callbacks a PooledBitmap fires as listeners attach to or detach from it.
 */
package cn.belrotor.lib;

public interface PoolListener {

    public void onAttached(PooledBitmap pb);
    public void onDetached(PooledBitmap pb);
}
