/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which can't be had. It lets the
 * app's GCMIntentService run: it delivers the intents it is handed to onMessage, and reports a
 * registration id (an intent with the extra "registration_id") through onRegistered(...). The app
 * overrides onMessage, onError, onRegistered and onUnregistered; the constructor takes the sender
 * id. Only the members the app uses.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService(String senderId)
	{
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		// This stub never calls onError or onUnregistered. The GCM library calls them for error
		// and unregistered registration replies.
		String regId = intent != null ? intent.getStringExtra("registration_id") : null;
		if (regId != null)
			onRegistered(this, regId);
		else
			onMessage(this, intent);
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String error);

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);
}
