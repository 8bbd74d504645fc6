/*
 * Satisfied when no power source is attached, judged by the sticky battery-changed broadcast.
 */
package com.tellerel.base.rule;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class UnpluggedRequirement extends BusinessContextRequirement {

	@Override
	public boolean isSatisfiedBy(Context context, Object... arguments) {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		int pluggedState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		
		// EXTRA_PLUGGED is 0 when unplugged; a missing extra also defaults to 0 and counts as
		// unplugged.
		return pluggedState == 0;
	}
}
