package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.belrotor.launcher2.util.PatternCell;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VerifyLockPatternActivityTest {

    @Test
    public void wrongPatternIsRefusedAndRightOneUnlocks() {
        VerifyLockPatternActivity activity = Robolectric.buildActivity(VerifyLockPatternActivity.class).setup().get();
        List saved = Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(1, 1), PatternCell.of(2, 1));
        assertTrue(activity.lockPatternUtils.savePattern(saved));
        PatternListener listener = new PatternListener(activity);

        listener.onPatternDetected(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(1, 0), PatternCell.of(2, 0), PatternCell.of(2, 1)));
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.failedAttempts);

        listener.onPatternDetected(saved);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }
}
