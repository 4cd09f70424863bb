package cn.belrotor.launcher2;

import mobi.ralvoto.launcher6i.R;

/**
 * Right footer button of SetLockPatternActivity.
 */
enum RightButtonAction {
    Continue(R.string.lockpattern_continue_button_text, true),
    ContinueDisabled(R.string.lockpattern_continue_button_text, false),
    Confirm(R.string.lockpattern_confirm_button_text, true),
    ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
    Ok(android.R.string.ok, true);

    final int labelRes;
    final boolean enabled;

    RightButtonAction(int labelRes, boolean enabled) {
        this.labelRes = labelRes;
        this.enabled = enabled;
    }
}
