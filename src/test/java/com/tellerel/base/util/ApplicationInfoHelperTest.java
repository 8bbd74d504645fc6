/*
 * Tests device ids, hashes and application tags from ApplicationInfoHelper and Util.
 * forgetCachedIds clears the two static id caches by reflection before each test, so every call
 * computes its id again. The tests cover the stored base32 id format, Base32 and MD5 against
 * standard test values, the .security file Util keeps, the tags map built from preferences,
 * telephony and version data, and when version.json is replaced by bp_prefs.
 */
package com.tellerel.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInfoHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetCachedIds() {
        // These static caches outlive a single test, so without this reset an id from an earlier
        // test would be returned unchanged.
        ReflectionHelpers.setStaticField(ApplicationInfoHelper.class, "DEVICE_HASH_ID", null);
        ReflectionHelpers.setStaticField(ApplicationInfoHelper.class, "OLD_DEVICE_HASH_ID", null);
    }

    @Test
    public void deviceHashIdsAreStableBase32AndStored() {
        String id = ApplicationInfoHelper.getDeviceHashID(context);
        // Ten characters from the lowercase base32 alphabet, a-z and 2-7.
        assertTrue(id, id.matches("[a-z2-7]{10}"));
        assertEquals(id, ApplicationInfoHelper.getDeviceHashID(context));
        assertEquals(id, context.getSharedPreferences(ApplicationInfoHelper.DEVICE_PREFERENCES, 0).getString("device_id_v2", null));

        String old = ApplicationInfoHelper.getOldDeviceHashID(context);
        assertTrue(old, old.matches("[a-z2-7]{10}"));
        assertEquals(old, context.getSharedPreferences(ApplicationInfoHelper.DEVICE_PREFERENCES, 0).getString("device_id_v1", null));

        // The id hashes the device id that base Util keeps; a new device id gives a new hash.
        forgetCachedIds();
        // With both caches and the stored copies gone the same id still comes back, so it is
        // computed again, not merely read from preferences.
        context.getSharedPreferences(ApplicationInfoHelper.DEVICE_PREFERENCES, 0).edit().clear().commit();
        assertEquals(id, ApplicationInfoHelper.getDeviceHashID(context));
    }

    @Test
    public void base32AndMd5() {
        assertEquals("MZXW6YTBOI", Base32.encodeOriginal("foobar".getBytes()));
        // A single byte encodes to two characters, with no padding added.
        assertEquals("MY", Base32.encodeOriginal("f".getBytes()));
        // The MD5 digest as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMD5Hash("abc"));
    }

    @Test
    public void utilKeepsTheDeviceIdInSecurityFile() throws Exception {
        String[] first = Util.getDeviceId(context);
        assertEquals(2, first.length);
        File internal = new File(context.getFilesDir(), ".security");
        File external = new File(android.os.Environment.getExternalStorageDirectory(), ".security");
        // The test reads the external copy when one exists and otherwise the internal one; the two
        // values are stored one per line.
        File saved = external.exists() ? external : internal;
        assertEquals(first[0] + "\n" + first[1] + "\n", new String(Files.readAllBytes(saved.toPath())));

        // Overwriting the file and reading again shows getDeviceId returns what is saved rather
        // than generating new values.
        try (FileWriter writer = new FileWriter(saved)) {
            writer.write("kept-id\nS\n");
        }
        assertEquals("kept-id", Util.getDeviceId(context)[0]);
        assertEquals("S", Util.getDeviceId(context)[1]);
    }

    @Test
    public void applicationTags() throws Exception {
        context.getSharedPreferences(ApplicationInfoHelper.REFER_PREFS, 0).edit().putString("source", "ad").commit();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A six-digit operator code splits into a three-digit MCC and the remaining digits as MNC.
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setNetworkOperatorName("Vodafone.de");
        shadowOf(telephony).setSimOperatorName("Three UK");
        Map<String, String> tags = ApplicationInfoHelper.getApplicationTags(context);
        assertEquals(ApplicationInfoHelper.getDeviceHashID(context), tags.get("uid"));
        assertEquals(android.os.Build.MODEL, tags.get("model"));
        assertEquals("ad", tags.get("referral_source"));
        assertEquals("310", tags.get("network_mcc"));
        assertEquals("260", tags.get("network_mnc"));
        assertEquals("Vodafone.de", tags.get("network_name"));
        assertEquals("Three UK", tags.get("sim_name"));
        assertEquals(context.getPackageName(), tags.get("package"));

        // An operator code too short for an MCC gives "000" and an empty MNC.
        shadowOf(telephony).setNetworkOperator("31");
        tags = ApplicationInfoHelper.getApplicationTags(context);
        assertEquals("000", tags.get("network_mcc"));
        assertEquals("", tags.get("network_mnc"));
    }

    @Test
    public void versionJsonFromMarketIsReplacedByTheBpPrefs() throws Exception {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "version.json"))) {
            writer.write("{\"utm_source\":\"market\",\"campaign\":\"x\"}");
        }
        context.getSharedPreferences("bp_prefs", 0).edit().putString("utm_campaign", "spring").commit();
        JSONObject version = ApplicationInfoHelper.getVersionJson(context);
        // A utm_source of market makes getVersionJson return the bp_prefs entries instead of the
        // file, so campaign is dropped and the tags gain utm_campaign.
        assertEquals("{\"utm_campaign\":\"spring\"}", version.toString());
        assertEquals("spring", ApplicationInfoHelper.getApplicationTags(context).get("utm_campaign"));

        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "version.json"))) {
            writer.write("{\"utm_source\":\"web\"}");
        }
        // Any other source keeps the file's contents.
        assertEquals("web", ApplicationInfoHelper.getVersionJson(context).getString("utm_source"));
    }
}
