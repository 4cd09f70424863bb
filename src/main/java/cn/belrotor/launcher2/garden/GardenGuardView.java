/*
 * Shows an unlock screen over the launcher, holding either a pattern grid or a password keypad
 * depending on the app lock's mode and a preference. Both containers are inflated once in init and
 * swapped in and out by refreshGuard. GardenPatternListener reacts to drawn patterns by calling
 * applyState, scheduleReset or lockOut here, while a typed password arrives through
 * onPasswordEntered and is passed on, after a delay, to the view's handler. The listener objects
 * read and change this view's package-private fields (patternView, toast, failCount,
 * lockController, listener), so those fields are the state the classes share.
 */
package cn.belrotor.launcher2.garden;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneLockPasswordView;
import cn.belrotor.ioslikeui.PasswordListener;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockPatternUtils;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternDisplayMode;
import cn.belrotor.launcher2.util.PatternListener;

import mobi.ralvoto.launcher6i.R;

public class GardenGuardView extends ViewGroup implements PasswordListener  {
    Context context = null;
    LockPatternUtils lockController = null;
    UnlockListener listener = null;
    /**
     * Counts wrong patterns of at least three points; GardenPatternListener raises it, and the
     * fifth such failure triggers lockOut.
     */
    int failCount;
    private CountDownTimer lockoutTimer;

    /**
     * Stores the callback that GardenPatternListener invokes after a correct pattern; while it is
     * null, a correct pattern unlocks nothing and the toast is left as it is.
     */
    public void setLister(UnlockListener listener) {
        this.listener = listener;
    }

    /**
     * Created once in init and reused, so each new message cancels the previous one instead of
     * stacking toasts.
     */
    Toast toast = null;
    LockPatternView patternView = null;
    private LinearLayoutWithDefaultTouchRecepient patternContainer = null;
    IPhoneLockPasswordView passwordView = null;
    private LinearLayout passwordContainer = null;
    private Handler messageHandler;


    /**
     * 对图案的锁屏控制
     */
    Runnable resetPatternRunnable = new PatternResetTask(this);
    /**
     * Field initializers run before the constructor body, so this listener and the reset task
     * already exist when init hands them to the pattern view.
     */
    private PatternListener patternListener = new GardenPatternListener(this);

    //============================================================
    // Constructor
    //============================================================

    public GardenGuardView(Context context) {
        super(context);

        init(context);
    }

    public GardenGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public GardenGuardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init(context);
    }

    //============================================================
    // UI
    //============================================================

    /**
     * 刷新guard，根据锁屏类型显示图案或密码界面
     *
     * @return 是否显示了锁屏界面
     */
    public boolean refreshGuard() {

        // With no lock set, or with hide_password_switch true (its default when unset), the guard
        // ends up with no child and returns false; only a lock that is not hidden gets a container
        // added.
        if (Launcher.appLock.isLockSet()) {
            int type = Launcher.appLock.getLockMode();

            this.removeAllViews();

            final Boolean hideSwitch = Boolean.valueOf(SettingsHelper.getInstance(context).getPreferences().getBoolean("hide_password_switch", true));

            if (!hideSwitch) {
                // Mode 0 selects the pattern screen and any other mode shows the password keypad;
                // resetting first drops any input left from the previous showing.
                if (type == 0) {
                    patternView.resetState();
                    patternView.clearPattern();
                    this.addView(patternContainer);

                } else {
                    passwordView.reset();
                    this.addView(passwordContainer);
                }
            } else {
                return false;
            }
        } else {
            this.removeAllViews();
            return false;
        }

        return true;
    }

    @Override
    protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
        int count = this.getChildCount();
        for (int index = 0; index < count; ++index) {
            View view = this.getChildAt(index);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            // 所有子view都放在左上角
            view.layout(0, 0, w, h);
        }

    }

    @Override
    protected void onMeasure(int i, int i2) {
        // The guard's own size comes from super.onMeasure, and each child is measured with the
        // guard's own specs, so an EXACTLY spec gives every container the guard's full size.
        super.onMeasure(i, i2);

        int count = this.getChildCount();
        for (int index = 0; index < count; ++index) {
            View view = this.getChildAt(index);

            // 测量每一个子view的大小
            view.measure(i, i2);
        }
    }

    /**
     * Runs from every constructor. Both containers are inflated with no parent so refreshGuard can
     * attach and detach them freely; the pattern listener and this view as password listener are
     * wired up, and refreshGuard runs last so the matching container shows at once.
     */
    private void init(Context context) {
        this.context = context;
        // 取得锁屏的控制
        lockController = Launcher.appLock.getLockUtils();

        LayoutInflater li = LayoutInflater.from(this.context);

        // 初始化pattern
        patternContainer = (LinearLayoutWithDefaultTouchRecepient) li.inflate(
                R.layout.garden_lock_pattern, null);
        patternView = (LockPatternView) patternContainer.findViewById(
                R.id.lockPattern);

        // 初始化password
        passwordContainer = (LinearLayout) li.inflate(
                R.layout.garden_lock_password, null);
        passwordView = (IPhoneLockPasswordView) passwordContainer.findViewById(
                R.id.lockPassword);

        // 设置pattern的控制参数
        patternView.setTactileFeedbackEnabled(
                lockController.isTactileFeedbackEnabled());
        patternView.setOnPatternListener(patternListener);
        // Touches on the pattern container that no child consumes still reach the pattern grid.
        patternContainer.setDefaultTouchRecepient(patternView);

        // 设置password的控制参数
        passwordView.setOnPasswordLister(this);

        // The placeholder text is replaced by setText before every show in applyState.
        toast = Toast.makeText(this.context, "toast", Toast.LENGTH_SHORT);

        messageHandler = new GardenGuardHandler(this);

        this.refreshGuard();
    }

    /**
     * Puts the pattern grid into one of three looks: ready for input, wrong (wrong display mode
     * plus a toast), or locked out with the drawing cleared and the grid disabled; after
     * LockedOut, input stays disabled until applyState(NeedToUnlock) is called.
     */
    void applyState(UnlockState unlockState) {
        switch (unlockState) {
            case NeedToUnlock:
                patternView.setEnabled(true);
                patternView.enableInput();
                break;

            case NeedToUnlockWrong:
                patternView.setDisplayMode(PatternDisplayMode.Wrong);
                patternView.setEnabled(true);
                patternView.enableInput();

                // Cancelling before setText replaces a toast already on screen instead of queueing
                // the new one behind it.
                toast.cancel();
                toast.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
                toast.show();

                break;

            case LockedOut:
                patternView.clearPattern();
                patternView.setEnabled(false);
                break;
        }
    }

    /**
     * Removing before posting keeps at most one reset pending, so the pattern clears 2000 ms after
     * the last wrong attempt unless GardenPatternListener cancels it when a new drawing starts or
     * the pattern is cleared.
     */
    final void scheduleReset() {
        this.patternView.removeCallbacks(resetPatternRunnable);
        this.patternView.postDelayed(resetPatternRunnable, 2*1000);

    }

    /**
     * The deadline is in the SystemClock.elapsedRealtime time base, so the timer gets the
     * remaining time: a deadline 30000 ms ahead gives LockoutTimer 30000 ms, with a 1000 ms
     * interval.
     */
    void lockOut(long elapsedRealtimeDeadline) {
        applyState(UnlockState.LockedOut);
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        lockoutTimer = new LockoutTimer(this, elapsedRealtimeDeadline - elapsedRealtime, 1000);
        lockoutTimer.start();
    }

    /**
     * The password is not checked here; it is wrapped in a message with what = 100 and delivered
     * 100 ms later to the handler created in init.
     */
    @Override
    public void onPasswordEntered(String password) {
        Message message = new Message();
        message.what = 100;
        message.obj = password;
        this.messageHandler.sendMessageDelayed(message, 100);
    }
}
