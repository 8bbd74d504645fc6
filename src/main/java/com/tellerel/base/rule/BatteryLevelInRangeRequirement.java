/*
 * Checks whether the current battery charge, as a percentage, lies between the minimum and maximum
 * given at construction, with the bounds included or excluded according to the inclusive flag.
 */
package com.tellerel.base.rule;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryLevelInRangeRequirement extends BusinessContextRequirement {
	private final float mRangeMin;
	private final float mRangeMax;
	private final boolean mInclusive;

	public BatteryLevelInRangeRequirement(float min, float max, boolean inclusive) {
		this.mRangeMin = min;
		this.mRangeMax = max;
		this.mInclusive = inclusive;
	}

	@Override
	public boolean isSatisfiedBy(Context context, Object... arguments) {
		// Registering a null receiver for the sticky battery-changed broadcast just returns its
		// last intent, without subscribing to updates.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		int rawLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		
		// Float division puts the result on a 0–100 scale, e.g. level 45 with scale 50 gives 90.0;
		// with no scale extra the divisor is 0, and the NaN or infinity result fails any finite
		// range.
		float percentage = ((float) rawLevel) / scale * 100;

		if(mInclusive) {
			return isInRangeInclusive(percentage);
		} else {
			return isInRangeExclusive(percentage);
		}
	}
	
	private boolean isInRangeExclusive(float percentage) {
		return (percentage > this.mRangeMin) && (percentage < this.mRangeMax);
	}

	private boolean isInRangeInclusive(float percentage) {
		return (percentage >= this.mRangeMin) && (percentage <= this.mRangeMax);
	}
}
