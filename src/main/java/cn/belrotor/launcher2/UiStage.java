package cn.belrotor.launcher2;

import mobi.ralvoto.launcher6i.R;

/**
 * Stages of SetLockPatternActivity. The ordinal is saved as "uiStage", so the order is fixed.
 */
enum UiStage {
    Introduction(R.string.lockpattern_recording_intro_header, R.string.lockpattern_recording_intro_footer,
            LeftButtonAction.Cancel, RightButtonAction.ContinueDisabled, true),
    HelpScreen(R.string.lockpattern_settings_help_how_to_record, -1,
            LeftButtonAction.Gone, RightButtonAction.Ok, false),
    ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, -1,
            LeftButtonAction.Retry, RightButtonAction.ContinueDisabled, true),
    FirstChoiceValid(R.string.lockpattern_pattern_entered_header, -1,
            LeftButtonAction.Retry, RightButtonAction.Continue, false),
    NeedToConfirm(R.string.lockpattern_need_to_confirm, -1,
            LeftButtonAction.Cancel, RightButtonAction.ConfirmDisabled, true),
    ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, -1,
            LeftButtonAction.Cancel, RightButtonAction.ConfirmDisabled, true),
    ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, -1,
            LeftButtonAction.Cancel, RightButtonAction.Confirm, false);

    final int headerRes;
    final int footerRes;
    final LeftButtonAction leftAction;
    final RightButtonAction rightAction;
    final boolean patternEnabled;

    UiStage(int headerRes, int footerRes, LeftButtonAction leftAction,
            RightButtonAction rightAction, boolean patternEnabled) {
        this.headerRes = headerRes;
        this.footerRes = footerRes;
        this.leftAction = leftAction;
        this.rightAction = rightAction;
        this.patternEnabled = patternEnabled;
    }
}
