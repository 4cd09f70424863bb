/*
 * Holds one shared WifiStatusReceiver, created when this class initializes.
 */
package cn.belrotor.launcher2.util;

class WifiReceiverHolder {
    static WifiStatusReceiver receiver=new WifiStatusReceiver();
}
