/*
 * Reads one device property, chosen by the descriptor's "infoType", and writes it into a JSON data
 * set under the evaluator's name. The constructor maps infoType to DeviceInfoType by exact
 * constant name. An unknown name is logged and leaves the type null, after which evaluate writes
 * nothing. evaluate switches on the type and reads Build fields, display metrics, the
 * configuration, telephony state or connectivity state.
 */
package com.valdelin;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoExtraEvaluator extends ExtraEvaluator {

    /**
     * A missing "infoType" makes getString throw JSONException out of the constructor. Matching is
     * case-sensitive, so "osVersion" does not match OsVersion and only logs.
     */
    DeviceInfoExtraEvaluator(Context context, JSONObject descriptor) throws JSONException {
        super(context, descriptor);

        String infoTypeString = descriptor.getString("infoType");
        try {
            mInfoType = Enum.valueOf(DeviceInfoType.class, infoTypeString);
        } catch (IllegalArgumentException ignored) {
            ValdeLinSDK.logE(String.format("No device info type for %s", infoTypeString));
        }
    }

    @Override
    void evaluate(JSONObject dataSet) throws JSONException {
        // A null type means the infoType was unknown; nothing is written, not even a null.
        if (mInfoType != null)
        {
            // Stays null when the source is unavailable: no telephony service, no network-state
            // permission, no connected network, or a mismatched inner switch.
            Object value = null;
            switch (mInfoType)
            {
                case OsVersion:
                    // OsVersion is the integer API level, while OsBuild below is the release
                    // string.
                    value = Build.VERSION.SDK_INT;
                    break;
                case OsBuild:
                    value = Build.VERSION.RELEASE;
                    break;
                case Manufacturer:
                    value = Build.MANUFACTURER;
                    break;
                case Brand:
                    value = Build.BRAND;
                    break;
                case Model:
                    value = Build.MODEL;
                    break;
                case ScreenDP:
                case ScreenDPI:
                case ScreenHeight:
                case ScreenWidth:
                    // One metrics lookup serves all four screen cases, and the inner switch picks
                    // the field: density is a scale factor such as 2.0, densityDpi an integer such
                    // as 320.
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wndMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wndMgr.getDefaultDisplay().getMetrics(metrics);

                    switch (mInfoType)
                    {
                        case ScreenDP:
                            value = metrics.density;
                            break;
                        case ScreenDPI:
                            value = metrics.densityDpi;
                            break;
                        case ScreenHeight:
                            value = metrics.heightPixels;
                            break;
                        case ScreenWidth:
                            value = metrics.widthPixels;
                            break;
                    }
                    break;
                case Orientation:
                    // Written as the Configuration orientation integer constant.
                    value = getContext().getResources().getConfiguration().orientation;
                    break;
                case Language:
                    value = Util.getLanguage(getContext());
                    break;
                case Country:
                    value = Util.getCountry(getContext());
                    break;
                case NetworkOperator:
                case NetworkCountryISO:
                case SimOperator:
                case SimCountryISO:
                    // The four telephony cases share one manager and pick their string in the
                    // inner switch.
                    TelephonyManager tel = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tel != null) {
                        switch (mInfoType)
                        {
                            case NetworkOperator:
                                value = tel.getNetworkOperator();
                                break;
                            case NetworkCountryISO:
                                value = tel.getNetworkCountryIso();
                                break;
                            case SimOperator:
                                value = tel.getSimOperator();
                                break;
                            case SimCountryISO:
                                value = tel.getSimCountryIso();
                                break;
                        }
                    }
                    break;
                case ConnectivityType:
                case NetworkSubtype:
                    // Without ACCESS_NETWORK_STATE the manager is not queried and the value stays
                    // null.
                    if (Util.hasManifestPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE)) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                            // Only a connected active network is reported; its type and subtype
                            // are the integer constants of ConnectivityManager and
                            // TelephonyManager.
                            if (networkInfo != null && networkInfo.isConnected()) {
                                switch (mInfoType) {
                                    case ConnectivityType:
                                        value = networkInfo.getType();
                                        break;
                                    case NetworkSubtype:
                                        value = networkInfo.getSubtype();
                                        break;
                                }
                            }
                        }
                    }
                    break;
            }
            // With the org.json library on Android, putting a null value removes any existing
            // entry under this name instead of storing null.
            dataSet.put(getName(), value);
        }
    }

    private DeviceInfoType mInfoType = null;

    /**
     * Constant names must match the descriptor's infoType strings exactly, since valueOf does the
     * lookup.
     */
    enum DeviceInfoType {
        OsVersion,
        OsBuild,
        Manufacturer,
        Brand,
        Model,

        ScreenDP,
        ScreenDPI,
        ScreenHeight,
        ScreenWidth,

        Orientation,
        Language,
        Country,

        NetworkOperator,
        NetworkCountryISO,
        SimOperator,
        SimCountryISO,

        ConnectivityType,
        NetworkSubtype,
    }
}
