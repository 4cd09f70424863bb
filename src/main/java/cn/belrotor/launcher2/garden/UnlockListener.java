package cn.belrotor.launcher2.garden;

/**
 * 界面加锁回调接口。由外部实现解锁后执行的行为
 */
public interface UnlockListener {
    /**
     * 解锁成功时调用
     */
    public void onUnlock();
}
