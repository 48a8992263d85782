/*
 * Discards the LocaleManager singleton on any broadcast, so the next getInstance rebuilds it from
 * the current locale.
 */
package com.selverel.myshadecore.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class LocaleChangeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context ctx, Intent intent){
		LocaleManager.reset();
	}
}
