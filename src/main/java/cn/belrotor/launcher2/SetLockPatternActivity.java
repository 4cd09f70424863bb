/*
 * Walks the user through drawing a new unlock pattern, drawing it again to confirm it, and saving
 * it. The current UiStage drives the screen: updateStage takes the header and footer text, the
 * button labels and enabled states, and whether the pattern view accepts input from the stage.
 * onClick, onKeyDown and onActivityResult move between stages. chosenPattern carries the pattern
 * from stage to stage and is saved with the stage's ordinal in onSaveInstanceState, so both
 * survive recreation. When confirm_credentials is true (the default) and a pattern is already set,
 * VerifyLockPatternActivity must return before the Introduction stage is shown.
 */
package cn.belrotor.launcher2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.garden.LinearLayoutWithDefaultTouchRecepient;
import cn.belrotor.launcher2.util.LockPatternUtils;
import cn.belrotor.launcher2.util.LockPatternView;
import cn.belrotor.launcher2.util.PatternCell;
import cn.belrotor.launcher2.util.PatternDisplayMode;
import cn.belrotor.launcher2.util.PatternListener;
import cn.belrotor.launcher2.util.PatternSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.ralvoto.launcher6i.R;

public class SetLockPatternActivity extends MultiLanguageBaseActivity
        implements View.OnClickListener {

    /**
     * Request code for the verification started in onCreate; onActivityResult matches on it.
     */
    private static final int REQUEST_CONFIRM_EXISTING_LOCK_PATTERN = 80;

    protected TextView headerText;
    protected LockPatternView lockPattern;
    protected TextView footerText;
    TextView leftButton;
    TextView rightButton;

    /**
     * Pattern handed to lockUtils.savePattern in finishWithResult. Retry resets it to null, and it
     * is written to the saved state only when it is not null.
     */
    protected List chosenPattern = null;

    /**
     * Taken from Launcher.appLock in onCreate. It must be set before initViews, which reads the
     * tactile feedback setting from it.
     */
    private LockPatternUtils lockUtils = null;

    /**
     * Fixed four-cell pattern that the HelpScreen stage animates in the pattern view.
     */
    private final List firstChoices = Collections.unmodifiableList(newArrayList(
            PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(1, 1),
            PatternCell.of(2, 1)));

    protected PatternListener patternListener = new PatternStageListener(this);

    /**
     * Starts at Introduction. Its ordinal is saved and later restored by index into
     * UiStage.values(), so reordering the enum constants would remap saved stages.
     */
    UiStage uiStage = UiStage.Introduction;

    /**
     * Posted with a delay by scheduleErrorReset after each error stage.
     */
    Runnable hideErrorRunnable = new HideErrorRunnable(this);

    /**
     * Capacity uses integer division, so four arguments give 5 + 440 / 100 = 9 slots, and no
     * arguments give an empty list with capacity 5.
     */
    public static ArrayList newArrayList(Object... args) {
        int capacity = 5 + args.length * 110 / 100; // 10% growth buffer
        ArrayList list = new ArrayList(capacity);
        Collections.addAll(list, args);
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONFIRM_EXISTING_LOCK_PATTERN:
                // If verification does not return OK, the activity finishes but still reports
                // RESULT_OK to its caller. The Introduction stage below is applied in both cases.
                if (resultCode != RESULT_OK) {
                    // Calling Activity didn't result OK, so finish
                    setResult(RESULT_OK);
                    finish();
                }
                updateStage(UiStage.Introduction);
                break;
            default:
                break;
        }
    }

    /**
     * Maps each error stage back to the stage it came from: ChoiceTooShort goes to Introduction
     * and ConfirmWrong goes to NeedToConfirm. HelpScreen, FirstChoiceValid and ChoiceConfirmed are
     * left unchanged.
     */
    final void backToPreviousStage() {
        if(uiStage == UiStage.Introduction || uiStage == UiStage.ChoiceTooShort){
            updateStage(UiStage.Introduction);
        }else if(uiStage == UiStage.NeedToConfirm || uiStage == UiStage.ConfirmWrong){
            updateStage(UiStage.NeedToConfirm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        final Intent intent = getIntent();

        // Must run before initViews, which uses lockUtils.
        lockUtils = Launcher.appLock.getLockUtils();

        initViews();

        // unhandled touch events within the screen go to the lock pattern view
        final LinearLayoutWithDefaultTouchRecepient topLayout =
                (LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout);
        // Any touch inside topLayout that no other view handles is sent to the pattern view, so a
        // stroke that starts just outside the grid still registers.
        topLayout.setDefaultTouchRecepient(lockPattern);

        // A missing extra counts as true, so confirmation is asked for by default.
        boolean confirmCredentials = intent.getBooleanExtra(
                "confirm_credentials", true);

        // On a fresh start the Introduction stage is applied at once unless confirm_credentials
        // asks to confirm a pattern that is set; then onActivityResult applies it after the
        // confirmation.
        if (savedInstanceState == null) {
            if (!confirmCredentials || !lockUtils.hasPattern()) {
                updateStage(UiStage.Introduction);
            } else {
                startActivityForResult(new Intent(this, VerifyLockPatternActivity.class),
                        REQUEST_CONFIRM_EXISTING_LOCK_PATTERN);
            }
        } else {
            // restore from previous state
            final String chosenPatternString = savedInstanceState
                    .getString("chosenPattern");
            // The key is absent when no pattern had been chosen before the state was saved, and
            // chosenPattern then stays null.
            if (chosenPatternString != null) {
                chosenPattern = PatternSerializer
                        .deserialize(chosenPatternString);
            }

            final int stageId = savedInstanceState.getInt("uiStage");
            // Applying the restored stage rebuilds the texts, buttons and pattern mode that the
            // recreated views lost.
            updateStage(UiStage.values()[stageId]);
        }
    }

    protected void initViews() {
        setContentView(R.layout.set_lock_pattern);

        headerText = (TextView) findViewById(R.id.headerText);
        lockPattern = (LockPatternView) findViewById(R.id.lockPattern);

        // The pattern view reports drawing events to patternListener.
        lockPattern.setOnPatternListener(patternListener);
        lockPattern.setTactileFeedbackEnabled(lockUtils
                .isTactileFeedbackEnabled());
        footerText = (TextView) findViewById(R.id.footerText);
        leftButton = (TextView) findViewById(R.id.footerLeftButton);
        rightButton = (TextView) findViewById(R.id.footerRightButton);

        // set buttons listeners
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Retry discards the chosen pattern and restarts at Introduction. Cancel finishes with
        // RESULT_CANCELED. Any other left action throws IllegalStateException.
        if (v == leftButton) {
            if (uiStage.leftAction == LeftButtonAction.Retry) {
                chosenPattern = null;
                lockPattern.clearPattern();
                updateStage(UiStage.Introduction);
            } else if (uiStage.leftAction == LeftButtonAction.Cancel) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                throw new IllegalStateException(
                        "left footer button pressed, but stage of " + uiStage
                                + " doesn't make sense");
            }
        } else if (v == rightButton) {

            // Each right action is valid in only one stage, and a mismatch throws. Continue moves
            // FirstChoiceValid to NeedToConfirm, Confirm saves from ChoiceConfirmed, and Ok leaves
            // HelpScreen after clearing the animated pattern. Any other right action does nothing.
            if (uiStage.rightAction == RightButtonAction.Continue) {
                if (uiStage != UiStage.FirstChoiceValid) {
                    throw new IllegalStateException("expected ui stage "
                            + UiStage.FirstChoiceValid + " when button is "
                            + RightButtonAction.Continue);
                }
                updateStage(UiStage.NeedToConfirm);
            } else if (uiStage.rightAction == RightButtonAction.Confirm) {
                if (uiStage != UiStage.ChoiceConfirmed) {
                    throw new IllegalStateException("expected ui stage "
                            + UiStage.ChoiceConfirmed + " when button is "
                            + RightButtonAction.Confirm);
                }
                finishWithResult();
            } else if (uiStage.rightAction == RightButtonAction.Ok) {
                if (uiStage != UiStage.HelpScreen) {
                    throw new IllegalStateException(
                            "Help screen is only mode with ok button, but "
                                    + "stage is " + uiStage);
                }
                lockPattern.clearPattern();
                lockPattern.setDisplayMode(PatternDisplayMode.Correct);
                updateStage(UiStage.Introduction);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the help screen returns to Introduction and consumes the event. A repeat count
        // of 0 ignores auto-repeated presses. Menu opens help only from Introduction, and other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && uiStage == UiStage.HelpScreen) {
            updateStage(UiStage.Introduction);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && uiStage == UiStage.Introduction) {
            updateStage(UiStage.HelpScreen);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stage is stored by ordinal, which matches the index lookup in onCreate.
        outState.putInt("uiStage", uiStage.ordinal());
        if (chosenPattern != null) {
            outState.putString("chosenPattern",
                    PatternSerializer.serialize(chosenPattern));
        }
    }

    /**
     * Updates the messages and buttons appropriate to what stage of the
     * finite-state-machine we're in.
     */
    protected void updateStage(UiStage stage) {
        uiStage = stage;

        // header text, footer text, visibility and
        // enabled state all known from the stage
        if (stage == UiStage.ChoiceTooShort) {
            // The ChoiceTooShort header resource is a format string, filled here with the argument
            // 4.
            headerText.setText(getResources().getString(stage.headerRes,
                    Integer.valueOf(4)));
        } else {
            headerText.setText(stage.headerRes);
        }

        // A footerRes of -1 means the stage has no footer, so the text is blanked rather than
        // looked up.
        if (stage.footerRes == -1) {
            // should not be displayed
            footerText.setText("");
        } else {
            footerText.setText(stage.footerRes);
        }

        // A Gone action hides the left button. Any other action shows it with that action's label
        // and enabled flag.
        if (stage.leftAction == LeftButtonAction.Gone) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(stage.leftAction.labelRes);
            leftButton.setEnabled(stage.leftAction.enabled);
        }

        rightButton.setText(stage.rightAction.labelRes);
        rightButton.setEnabled(stage.rightAction.enabled);

        // same for whether the pattern is enabled
        if (stage.patternEnabled) {
            lockPattern.enableInput();
        } else {
            lockPattern.disableInput();
        }

        // the rest of the stuff varies enough that it is easier just to handle
        // on a case by case basis.
        lockPattern.setDisplayMode(PatternDisplayMode.Correct);

        // The display mode was reset to Correct just above. The two error stages switch it to
        // Wrong and schedule the reset. Introduction and NeedToConfirm clear the drawing, while
        // FirstChoiceValid and ChoiceConfirmed leave the drawn pattern visible.
        switch (uiStage) {
            case Introduction:
                lockPattern.clearPattern();
                break;
            case HelpScreen:
                lockPattern.setPattern(PatternDisplayMode.Animate, firstChoices);
                break;
            case ChoiceTooShort:
                lockPattern.setDisplayMode(PatternDisplayMode.Wrong);
                scheduleErrorReset();
                break;
            case FirstChoiceValid:
                break;
            case NeedToConfirm:
                lockPattern.clearPattern();
                break;
            case ConfirmWrong:
                lockPattern.setDisplayMode(PatternDisplayMode.Wrong);
                scheduleErrorReset();
                break;
            case ChoiceConfirmed:
                break;
        }
    }

    private void scheduleErrorReset() {
        // Removing the pending runnable first makes each new error restart the 2000 ms timer
        // instead of queuing a second reset.
        lockPattern.removeCallbacks(hideErrorRunnable);
        lockPattern.postDelayed(hideErrorRunnable, 2000);
    }

    private void finishWithResult() {
        // The boolean returned by savePattern alone decides between RESULT_OK and RESULT_CANCELED.
        if (lockUtils.savePattern(chosenPattern)) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
