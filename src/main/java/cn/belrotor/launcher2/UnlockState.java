/*
 * The stages the shown code passes to updateStage on the pattern verify activity.
 */
package cn.belrotor.launcher2;

enum UnlockState {
    NeedToUnlock, // 未解锁状态，提示用户画解锁图案。
    NeedToUnlockWrong, // 未解锁且输入错误状态，提示用户重试。
    LockedOut // 输入错误达指定次数进入等待状态。
}
