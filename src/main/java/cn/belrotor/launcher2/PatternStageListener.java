package cn.belrotor.launcher2;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.launcher2.util.PatternListener;

/**
 * Moves SetLockPatternActivity through its stages as patterns are drawn: at least 4 cells are
 * needed, and the second pattern must equal the first.
 */
class PatternStageListener implements PatternListener {
    final SetLockPatternActivity activity;

    PatternStageListener(SetLockPatternActivity activity) {
        this.activity = activity;
    }

    public void onPatternStart() {
        activity.lockPattern.removeCallbacks(activity.hideErrorRunnable);
    }

    public void onPatternCleared() {
        activity.lockPattern.removeCallbacks(activity.hideErrorRunnable);
    }

    public void onPatternChanged(List pattern) {
    }

    public void onPatternDetected(List pattern) {
        UiStage stage = activity.uiStage;
        if (stage == UiStage.NeedToConfirm || stage == UiStage.ConfirmWrong) {
            if (activity.chosenPattern == null) {
                throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
            }
            activity.updateStage(activity.chosenPattern.equals(pattern)
                    ? UiStage.ChoiceConfirmed : UiStage.ConfirmWrong);
        } else if (stage == UiStage.Introduction || stage == UiStage.ChoiceTooShort) {
            if (pattern.size() < 4) {
                activity.updateStage(UiStage.ChoiceTooShort);
            } else {
                activity.chosenPattern = new ArrayList(pattern);
                activity.updateStage(UiStage.FirstChoiceValid);
            }
        } else {
            throw new IllegalStateException("Unexpected stage " + stage + " when entering the pattern.");
        }
    }
}
