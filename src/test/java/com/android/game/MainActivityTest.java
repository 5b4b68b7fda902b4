/*
 * Robolectric tests of the activity's startup. One checks that the launch mask covers the content
 * until the game-ready flag is set. One checks that the game bridge refuses events until then and
 * logs them to the engine afterwards. One checks how the mask places itself in different parent
 * layouts.
 */
package com.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.PluginDispatcher;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import support.MainLoop;
import util.LaunchMaskOverlay;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theMaskCoversTheContentUntilTheGameIsUp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // create alone has not yet run the task posted to the main looper, so the flag is still
        // false.
        assertFalse(AppsFlyerPluginCore.getInstance().gameInitSuccess);

        // Running the lifecycle through MainLoop lets the posted onGameInitSuccess run.
        MainLoop.run(() -> controller.start().resume().visible());
        assertTrue(AppsFlyerPluginCore.getInstance().gameInitSuccess);
        // The mask is only expected to be gone after a second of idle time.
        MainLoop.idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void theGameBridgeRefusesUntilTheGameIsUpThenRunsTheEventInTheEngine() {
        Robolectric.buildActivity(MainActivity.class).create();
        // Forced false so the refusal is tested no matter what ran before.
        AppsFlyerPluginCore.getInstance().gameInitSuccess = false;
        assertFalse(PluginDispatcher.getInstance().onBillingSubscribeUpdated(List.of()));
        // An empty ConchJNI log shows that the event never reached the engine.
        assertTrue(ShadowLog.getLogsForTag("ConchJNI").isEmpty());

        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        assertTrue(PluginDispatcher.getInstance().onBillingSubscribeUpdated(List.of("vip")));
        // The engine log holds the event name followed directly by its JSON list.
        assertEquals("onBillingSubscribeUpdated[\"vip\"]", ShadowLog.getLogsForTag("ConchJNI").get(0).msg);
    }

    @Test
    public void theMaskSitsAtTheBottomOfARelativeLayoutAndPlainlyInOtherLayouts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        RelativeLayout relative = new RelativeLayout(activity);
        LaunchMaskOverlay.getInstance().show(activity, relative);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        LinearLayout linear = new LinearLayout(activity);
        LaunchMaskOverlay.getInstance().show(activity, linear);
        // Other parents simply get the mask added as their only child.
        assertEquals(1, linear.getChildCount());
    }
}
