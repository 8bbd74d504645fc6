/*
 * Exercises the analytics calls of CustomActivity and CustomListActivity across their lifecycle,
 * button-to-command binding, and CommandManager with CustomCommandGroup. Analytics go to
 * RecordingAnalytics, whose static log is cleared before each test and cut down by lifecycle() to
 * open and close entries. Counter is a handler whose runs and permission the tests can observe and
 * switch.
 */
package com.tellerel.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import com.tellerel.base.command.CommandHandler;
import com.tellerel.base.command.CommandManager;
import com.tellerel.base.command.CustomCommand;
import com.tellerel.base.command.CustomCommandGroup;
import com.tellerel.base.infrastructure.AppState;
import com.tellerel.base.infrastructure.CustomApplication;
import com.tellerel.base.parameters.JsonApplicationParameters;
import com.tellerel.base.util.RecordingAnalytics;
import com.tellerel.base.view.CustomResourceView;
import com.valtetor.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    /**
     * Empty subclasses so that Robolectric can build concrete activities.
     */
    public static class Screen extends CustomActivity {}

    public static class ListScreen extends CustomListActivity {}

    /** Counts its runs; runs only while allowed. */
    static class Counter implements CommandHandler<String, Integer> {
        boolean allowed = true;
        int runs;

        public Integer execute(Context context, CustomCommand<String, Integer> command, String parameters) {
            return ++runs;
        }

        public boolean canExecute(Context context, CustomCommand<String, Integer> command, String parameters) {
            // Also requires a context, which proves the manager passes its own.
            return allowed && context != null;
        }
    }

    @Before
    public void setUp() {
        // Installs RecordingAnalytics as the analytics type; its log is static, so it is emptied
        // for each test.
        AppState.set((CustomApplication) RuntimeEnvironment.getApplication(), JsonApplicationParameters.class, RecordingAnalytics.class);
        RecordingAnalytics.log.setLength(0);
    }

    private static String lifecycle() {
        // Drops identify and super entries, leaving only open and close calls.
        return RecordingAnalytics.log.toString().replaceAll("(identify|super) [^;]*;", "");
    }

    @Test
    public void analyticsFollowTheLifecycle() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create().start().resume();
        controller.pause();
        // Create through resume logs two opens; pause logs one close.
        assertEquals("open;open;close;", lifecycle());
        controller.get().setUseAnalytics(false);
        // Turning analytics off logs one more close and leaves no analytics object.
        assertEquals("open;open;close;close;", lifecycle());
        assertNull(controller.get().getAnalytics());

        // Cleared so that the list activity's entries are checked on their own.
        RecordingAnalytics.log.setLength(0);
        ActivityController<ListScreen> list = Robolectric.buildActivity(ListScreen.class).create().start().resume();
        list.pause();
        assertEquals("open;open;close;", lifecycle());
    }

    @Test
    public void aBoundButtonRunsItsCommandWhenItMay() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.addView(new CustomResourceView(screen, R.layout.activity_killer));
        Button button = (Button) screen.findViewById(R.id.action);
        // The inflated layout holds the action button labelled Kill.
        assertEquals("Kill", button.getText().toString());

        CustomCommand<String, Integer> kill = new CustomCommand<>("kill");
        Counter counter = new Counter();
        screen.getCommandManager().bind(kill, counter);
        // For a click to reach the counter, the command must be bound in the manager as well as to
        // the button.
        screen.bindButtonCommand(R.id.action, kill);
        button.performClick();
        assertEquals(1, counter.runs);
        counter.allowed = false;
        button.performClick();
        // With canExecute false the click does nothing, so the count stays 1.
        assertEquals(1, counter.runs);
    }

    @Test
    public void commandManagerRunsOnlyBoundCommands() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommandManager manager = new CommandManager(context);
        CustomCommand<String, Integer> bound = new CustomCommand<>("bound");
        manager.bind(bound, new Counter());
        assertTrue(manager.canExecuteCommand(bound, "x"));
        assertEquals(Integer.valueOf(1), manager.executeCommand(bound, "x"));
        // A new command object named bound reaches the same handler, so the counter goes on to 2;
        // null parameters are passed through.
        assertEquals(Integer.valueOf(2), manager.executeCommand(new CustomCommand<String, Integer>("bound"), null));

        CustomCommand<String, Integer> unbound = new CustomCommand<>("unbound");
        // An unbound name gives false rather than throwing.
        assertFalse(manager.canExecuteCommand(unbound, null));
        try {
            manager.executeCommand(unbound, null);
            // AssertionError is not an Exception, so it escapes the catch below and fails the
            // test.
            throw new AssertionError("an unbound command must not run");
        } catch (Exception expected) {
            // The thrown message names the command.
            assertTrue(expected.getMessage().contains("unbound"));
        }

        CustomCommandGroup group = new CustomCommandGroup(context, manager);
        assertSame(context, group.getContext());
        // The group returns exactly the context and manager it was built with.
        assertSame(manager, group.getCommandManager());
    }
}
