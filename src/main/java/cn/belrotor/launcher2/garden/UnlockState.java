/*
 * Lists the states the guard view moves between while unlocking.
 */
package cn.belrotor.launcher2.garden;

/**
 * 解锁状态标识码
 */
enum UnlockState {
    NeedToUnlock,

    NeedToUnlockWrong,

    /**
     * 用户失败次数过多，当秒倒数计时时显示消息提示
     */
    LockedOut
}
