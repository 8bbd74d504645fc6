/*
 * Shows where JsonApplicationParameters reads parameters.json: the files directory first, then the
 * external files directory, then the app's assets. Only the first file found is used, so a key
 * missing from it comes back null rather than from a lower source. Debug accepts both "true" and
 * "1". The second test swaps in the system asset manager so no source exists at all.
 */
package com.tellerel.base.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class JsonApplicationParametersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the directory when needed and overwrites any parameters.json already there.
     */
    private static void write(File dir, String json) throws Exception {
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "parameters.json"))) {
            writer.write(json);
        }
    }

    @Test
    public void filesDirThenExternalFilesDirThenAssets() throws Exception {
        // No file has been written yet, so these values come from the bundled asset.
        ApplicationParameters fromAssets = new JsonApplicationParameters().withContext(context);
        assertEquals("asset-bugsense", fromAssets.getBugsenseKey());
        assertEquals("asset-analytics", fromAssets.getAnalyticsKey());
        assertFalse(fromAssets.getDebug());

        write(context.getExternalFilesDir(null), "{\"analytics_key\":\"external\",\"debug\":\"true\"}");
        ApplicationParameters external = new JsonApplicationParameters().withContext(context);
        assertEquals("external", external.getAnalyticsKey());
        // Null even though the asset has a bugsense key: the external file is used whole and is
        // not merged with the asset.
        assertNull(external.getBugsenseKey());
        assertTrue(external.getDebug());

        // Now the files directory shadows the external file written above, and "1" is also read as
        // debug true.
        write(context.getFilesDir(), "{\"bugsense_key\":\"files\",\"debug\":\"1\"}");
        ApplicationParameters files = new JsonApplicationParameters().withContext(context);
        assertEquals("files", files.getBugsenseKey());
        assertTrue(files.getDebug());
    }

    @Test
    public void noFileAnywhereGivesNullsAndFalse() {
        // An app whose package ships no parameters.json asset.
        Context noAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                // The system resources' asset manager holds no parameters.json for this app.
                return Resources.getSystem().getAssets();
            }
        };
        ApplicationParameters parameters = new JsonApplicationParameters().withContext(noAssets);
        assertNull(parameters.getBugsenseKey());
        assertNull(parameters.getAnalyticsKey());
        assertFalse(parameters.getDebug());
    }
}
