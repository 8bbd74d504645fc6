/*
 * Checks the and, or and not combinators on BusinessContextRequirement and the battery rules.
 * Counted records how often it is asked, so the first test can show that and and or evaluate their
 * second side only when the first does not decide. The battery helper posts a sticky
 * ACTION_BATTERY_CHANGED broadcast holding the state the battery rules are checked against.
 */
package com.tellerel.base.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Requirement with a fixed answer that counts isSatisfiedBy calls in asked.
     */
    static class Counted extends BusinessContextRequirement {
        final boolean answer;
        int asked;

        Counted(boolean answer) {
            this.answer = answer;
        }

        @Override
        public boolean isSatisfiedBy(Context context, Object... arguments) {
            asked++;
            return answer;
        }
    }

    @Test
    public void andOrNotEvaluateTheSecondSideOnlyWhenNeeded() {
        Counted yes = new Counted(true);
        Counted no = new Counted(false);
        assertFalse(no.and(yes).isSatisfiedBy(context));
        // false-and stops at the left side, so yes is never asked.
        assertEquals(0, yes.asked);
        assertTrue(yes.and(yes).isSatisfiedBy(context));
        // yes.and(yes) asks yes twice, once for each side.
        assertEquals(2, yes.asked);
        assertTrue(yes.or(no).isSatisfiedBy(context));
        // true-or stops at the left side, so no's only call is still the one from the first and.
        assertEquals(1, no.asked);
        assertTrue(no.or(yes).isSatisfiedBy(context));
        assertFalse(yes.not().isSatisfiedBy(context));
        // (false and true) or (not true) is false, and negating it gives true.
        assertTrue(no.and(yes).or(yes.not()).not().isSatisfiedBy(context));
    }

    /**
     * Sent sticky, so the last battery state stays available to read after the broadcast.
     */
    private void battery(int level, int scale, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        context.sendStickyBroadcast(intent);
    }

    @Test
    public void batteryRules() {
        // Level 50 of scale 200 is 25 percent: the checks show 25 meets a lower bound of 25 only
        // when the third argument is true, fails an upper bound of 25 but passes 26, and fails a
        // lower bound of 26.
        battery(50, 200, 0);
        assertTrue(new BatteryLevelInRangeRequirement(25, 30, true).isSatisfiedBy(context));
        assertFalse(new BatteryLevelInRangeRequirement(25, 30, false).isSatisfiedBy(context));
        assertFalse(new BatteryLevelInRangeRequirement(20, 25, false).isSatisfiedBy(context));
        assertTrue(new BatteryLevelInRangeRequirement(20, 26, false).isSatisfiedBy(context));
        assertFalse(new BatteryLevelInRangeRequirement(26, 90, true).isSatisfiedBy(context));
        assertTrue(new UnpluggedRequirement().isSatisfiedBy(context));

        // USB power makes UnpluggedRequirement false.
        battery(50, 200, BatteryManager.BATTERY_PLUGGED_USB);
        assertFalse(new UnpluggedRequirement().isSatisfiedBy(context));
    }
}
