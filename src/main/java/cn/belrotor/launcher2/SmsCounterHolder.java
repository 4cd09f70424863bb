/*
 * Holds one shared UnreadSMSCounter, created when this class is first initialized.
 */
package cn.belrotor.launcher2;

class SmsCounterHolder {
    static UnreadSMSCounter unreadSmsCounter = new UnreadSMSCounter();
}
