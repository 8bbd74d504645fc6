/*
 * Unit tests for the small helper classes: size formatting, string and map helpers, time
 * conversions, the external files directory, cursor column reads, and SelectableArrayAdapter's
 * selection bookkeeping.
 */
package com.tellerel.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;

import com.tellerel.base.adapter.SelectableArrayAdapter;
import com.tellerel.base.util.CursorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatSizeUsesKbMbAndGb() {
        // 1536 / 1024 = 1.5, so the unit is KB.
        assertEquals("1.5KB", FormatHelper.formatSize(1536));
        // 1048566 / 1024 = 1023.990…, still below one MB, shown with two decimals.
        assertEquals("1023.99KB", FormatHelper.formatSize(1024 * 1024 - 10));
        assertEquals("1.5MB", FormatHelper.formatSize(1536L * 1024));
        // Whole values drop the decimal part.
        assertEquals("1GB", FormatHelper.formatSize(1L << 30));
        // (9 × 2^30) / 4 bytes is 2.25 GB.
        assertEquals("2.25GB", FormatHelper.formatSize((9L << 30) / 4));
    }

    @Test
    public void stringAndMapHelpers() {
        assertEquals("a,b,c", StringHelper.join(",", "a", "b", "c"));
        // No items give an empty string, and a null array gives null.
        assertEquals("", StringHelper.join(","));
        assertNull(StringHelper.join(",", (String[]) null));
        assertEquals("b", StringHelper.coalesce(null, "b"));
        assertEquals("c", StringHelper.coalesce(null, null, "c"));
        assertEquals("d", StringHelper.coalesce(null, null, null, "d"));
        assertNull(StringHelper.coalesce(null, null, null, null));
        assertTrue(StringHelper.isNullOrEmpty(""));
        // An empty string is not null, so it counts as assigned.
        assertTrue(ObjectHelper.assigned(""));

        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "");
        map.put("", "2");
        map.put("c", null);
        map.put(null, "3");
        // Entries with a null or empty key or value are all dropped, leaving only a=1.
        assertEquals("{a=1}", MapHelper.cleanMap(map).toString());
    }

    @Test
    public void timeAndFileHelpers() {
        assertEquals(5000, TimeHelper.millisFromSeconds(5));
        assertEquals(120000, TimeHelper.millisFromMinutes(2));
        assertEquals(7200000, TimeHelper.millisFromHours(2));
        // 30 days is 2,592,000,000 ms, beyond the int range, hence the long comparison.
        assertEquals(86400000L * 30, TimeHelper.millisFromDays(30));
        for (int i = 0; i < 50; i++) {
            long value = TimeHelper.randomMillisFromRange(100, 200);
            // The lower bound is inclusive and the upper bound exclusive, checked over 50 draws.
            assertTrue(value >= 100 && value < 200);
        }
        File dir = FileHelper.getExternalFilesDirectory(context);
        // The helper returns the same directory as getExternalFilesDir(null).
        assertEquals(context.getExternalFilesDir(null), dir);
    }

    @Test
    public void cursorUtilsReadByColumnName() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "size"});
        cursor.addRow(new Object[] {"mail", 42L});
        cursor.moveToFirst();
        // Values are read by column name from the current row.
        assertEquals("mail", CursorUtils.fetchString(cursor, "name"));
        assertEquals(42L, CursorUtils.fetchLong(cursor, "size"));
        // An unknown column name throws IllegalArgumentException, and the empty catch is the
        // passing case.
        try {
            CursorUtils.fetchString(cursor, "missing");
            throw new AssertionError("a missing column must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void selectableArrayAdapterKeepsTheSelectionInStep() {
        SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapter.add("a");
        adapter.add("b");
        adapter.selectItem("a");
        // Selecting the same item twice keeps a single selection, so two items are selected after
        // b.
        adapter.selectItem("a");
        adapter.selectItem("b");
        assertEquals(2, adapter.getSelected().size());
        adapter.unselectItem("b");
        assertFalse(adapter.getIsItemSelected("b"));
        adapter.remove("a");
        // Removing an item also drops it from the selection.
        assertTrue(adapter.getSelected().isEmpty());
        assertEquals(1, adapter.getCount());
        adapter.selectItem("b");
        adapter.clear();
        assertEquals(0, adapter.getCount());
        // clear empties both the items and the selection.
        assertTrue(adapter.getSelected().isEmpty());
    }
}
