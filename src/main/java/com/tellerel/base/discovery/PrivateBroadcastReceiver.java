/*
 * Broadcast receiver whose onReceive takes no action on any intent it is given.
 */
package com.tellerel.base.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PrivateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		

	}

}
