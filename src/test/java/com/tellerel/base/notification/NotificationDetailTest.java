/*
 * Checks NotificationDetail's sixteen-argument constructor and its copy constructor. Intents
 * passed in are read back with their action, component and extras, and the copy's intent URIs and
 * every scalar field equal the original's. Null intents and null event data give null intents and
 * an empty map.
 */
package com.tellerel.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailTest {

    @Test
    public void intentsRoundTripAndTheCopyKeepsEveryValue() {
        // The click intent carries an explicit component and an int extra, so the round trip must
        // keep both.
        Intent click = new Intent("com.example.CLICK").setComponent(new ComponentName("com.example", "com.example.Main")).putExtra("id", 7);
        Intent clear = new Intent("com.example.CLEAR").putExtra("reason", "swipe");
        Map<String, String> data = new HashMap<>();
        data.put("campaign", "spring");
        NotificationDetail detail = new NotificationDetail(3, "promo", "com.example", true, 17, "ticker", "title", "content",
                click, clear, 16, 1, "shown", data, "clicked", true);

        NotificationDetail copy = new NotificationDetail(detail);
        // The same intent checks run on the original and the copy, so the copy is held to the same
        // rules.
        for (NotificationDetail d : new NotificationDetail[] {detail, copy}) {
            assertEquals("com.example.CLICK", d.getClickIntent().getAction());
            assertEquals(click.getComponent(), d.getClickIntent().getComponent());
            assertEquals(7, d.getClickIntent().getIntExtra("id", 0));
            assertEquals("swipe", d.getClearIntent().getStringExtra("reason"));
        }
        assertEquals(detail.getClickIntentUri(), copy.getClickIntentUri());
        assertEquals(detail.getClearIntentUri(), copy.getClearIntentUri());
        // Joining every getter into one string checks all scalar fields at once; the map prints as
        // {campaign=spring} because it has a single entry.
        assertEquals("3 promo com.example true 17 ticker title content 16 1 shown {campaign=spring} clicked true",
                copy.getId() + " " + copy.getCategory() + " " + copy.getTargetPackage() + " " + copy.isHard() + " " + copy.getIcon()
                        + " " + copy.getTickerText() + " " + copy.getTitleText() + " " + copy.getContentText() + " " + copy.getsFlags()
                        + " " + copy.getDefaults() + " " + copy.getOnDisplayEvent() + " " + copy.getOnDisplayEventData()
                        + " " + copy.getOnClickedEvent() + " " + copy.doUpdate());
    }

    @Test
    public void anAbsentIntentGivesNull() {
        // Every object argument is null and every number zero.
        NotificationDetail detail = new NotificationDetail(1, null, null, false, 0, null, null, null,
                null, null, 0, 0, null, null, null, false);
        assertNull(detail.getClickIntent());
        assertNull(detail.getClearIntent());
        // Null event data comes back as an empty map, not null.
        assertTrue(detail.getOnDisplayEventData().isEmpty());
    }
}
