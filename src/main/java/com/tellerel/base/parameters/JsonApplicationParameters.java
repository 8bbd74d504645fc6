/*
 * Supplies parameters from a parameters.json file. It prefers a copy in the app's internal files
 * directory, then the external files directory, and otherwise uses JsonHelper.getJsonFile. The
 * parsed object is cached in mParameters and passed to JsonHelper.jsonToMap on each
 * getParameterMap call.
 */
package com.tellerel.base.parameters;

import com.tellerel.base.helper.FileHelper;
import com.tellerel.base.helper.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONObject;

public class JsonApplicationParameters extends ApplicationParameters {
	
	private static final String PARAMETERS_JSON_FILENAME = "parameters.json";
	
	private JSONObject mParameters;
	
	@Override
	protected Map<String, String> getParameterMap() {
		
		// Loading happens lazily; if every source fails, mParameters stays null and loading is
		// tried again on the next call.
		if(this.mParameters == null) {
			loadParametersJson();
		}
		
		return JsonHelper.jsonToMap(this.mParameters);
	}
	
	/**
	 * Public, so callers can reread the files and replace the cached object.
	 */
	public void loadParametersJson() {
		this.mParameters = getDownloadJson();
		
		if (this.mParameters == null) {
			this.mParameters = getAssetsJson();
		}
	}
	
	private JSONObject getDownloadJson() {
		File result = null;
		
		// The internal file wins whenever it exists; the external directory is checked only when
		// it does not.
		File file = new File(getContext().getFilesDir() , PARAMETERS_JSON_FILENAME);
		if (file.exists()) {
			result = file;
		}  else {
			file = new File(FileHelper.getExternalFilesDirectory(getContext()), PARAMETERS_JSON_FILENAME);
			if (file.exists()) {
				result = file;
			}
		}
		
		JSONObject downloadJson = null;
		
		if(result != null) {
			try {
				FileInputStream is = new FileInputStream(result);
				// The buffer is sized from available(), and reading is skipped for an empty file;
				// the loop reads until the stream reports -1.
				byte[] buffer = new byte[is.available()];
				
				while (buffer.length > 0 && is.read(buffer) != -1);
				
				is.close();
				
				String jsonText = new String(buffer);
				
				// Any read or parse error is swallowed and leaves downloadJson null, which makes
				// loadParametersJson use the fallback.
				downloadJson = new JSONObject(jsonText);
			} catch (Exception e) {
			}
		}
		
		return downloadJson;
	}
	
	private JSONObject getAssetsJson() {
		JSONObject assetsJson = null;
		
		try {
			assetsJson = JsonHelper.getJsonFile(getContext(), PARAMETERS_JSON_FILENAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return assetsJson;
	}
}
