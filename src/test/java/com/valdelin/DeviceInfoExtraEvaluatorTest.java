/*
 * Checks that DeviceInfoExtraEvaluator writes the device value picked by "infoType" into the given
 * JSON object under "name". The test covers OS version and language, shows that an unknown type is
 * skipped without error, and shows that a missing infoType already fails in the constructor.
 */
package com.valdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExtraEvaluatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesTheNamedAttribute() throws Exception {
        JSONObject dataSet = new JSONObject();
        new DeviceInfoExtraEvaluator(context, new JSONObject("{\"name\":\"os\",\"infoType\":\"OsVersion\"}")).evaluate(dataSet);
        assertEquals(35, dataSet.getInt("os"));

        new DeviceInfoExtraEvaluator(context, new JSONObject("{\"name\":\"lang\",\"infoType\":\"Language\"}")).evaluate(dataSet);
        assertEquals(java.util.Locale.getDefault().getLanguage(), dataSet.getString("lang"));

        // An unknown info type adds no key and throws nothing.
        new DeviceInfoExtraEvaluator(context, new JSONObject("{\"name\":\"odd\",\"infoType\":\"Shoe\"}")).evaluate(dataSet);
        assertFalse(dataSet.has("odd"));
    }

    @Test(expected = JSONException.class)
    public void aMissingInfoTypeThrows() throws Exception {
        // The constructor reads infoType itself, so a missing key throws before evaluate is ever
        // called.
        new DeviceInfoExtraEvaluator(context, new JSONObject("{\"name\":\"os\"}"));
    }
}
