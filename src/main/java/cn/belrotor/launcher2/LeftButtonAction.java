package cn.belrotor.launcher2;

import mobi.ralvoto.launcher6i.R;

/**
 * Left footer button of SetLockPatternActivity.
 */
enum LeftButtonAction {
    Cancel(android.R.string.cancel, true),
    Retry(R.string.lockpattern_retry_button_text, true),
    Gone(-1, false);

    final int labelRes;
    final boolean enabled;

    LeftButtonAction(int labelRes, boolean enabled) {
        this.labelRes = labelRes;
        this.enabled = enabled;
    }
}
