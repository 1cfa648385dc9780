/*
 * Handles push messages for the app. Each message's "message" extra is hex-decoded, decoded by
 * MessageCodec, read as UTF-8 and split on newlines into a command and a value. For the "badge"
 * command it stores the count, adds one if the saved game can be resumed, and sets the launcher
 * badge. It shows a notification unless the previous message came within 999 ms, then dispatches
 * two engine events. A registration id is passed to PushService, and errors and unregistration are
 * ignored.
 */
package hu.calneno.malom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.a.ui.engine.EventBus;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.ScreenManager;
import com.ui.widget.codec.MessageCodec;
import com.game.ui.GameState;
import com.game.ui.Prefs;
import com.gamekit.push.PushService;
import com.util.BadgeUtil;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;
import com.google.android.gcm.GCMBaseIntentService;

public final class GCMIntentService extends GCMBaseIntentService 
{
	private static final LogTag log = Log2.newTag(GCMIntentService.class, -825234168);
	/**
	 * Time of the previous message that had at least two parts, whatever its command. It is used
	 * to hold back notifications for quick bursts of messages.
	 */
	private long lastMessageTime;

    public GCMIntentService()
    {
		super("YOUR_GCM_SENDER_ID");
    }

	@Override
	protected void onError(Context context, String error)
	{
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		// Any Throwable is logged here, including a NumberFormatException from a non-numeric badge
		// value, so a bad message never escapes the callback.
		try {
			handleMessage(context, intent);
		} catch (Throwable e) {
			Log2.error(log, "handleMessage failed", e);
		}
	}
	
	protected void handleMessage(Context context, Intent intent)
	{
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				String message = extras.getString("message");
				if (!StringUtil.isBlank(message))
				{
					byte[] bytes = MessageCodec.getInstance().fromHex(message);
					String[] parts = StringUtil.split(StringUtil.fromUtf8(MessageCodec.getInstance().decode(bytes)), "\n", true);
					if (parts.length >= 2)
					{
						long now = System.currentTimeMillis();
						// Taken before the update. The first message sees a lastMessageTime of 0,
						// so its delta is huge and it does notify.
						long delta = (now - lastMessageTime);
						lastMessageTime = now;
		
						if (parts[0].equals("badge"))
						{
							String value = parts[1];
							int count = Integer.parseInt(value);
							
							// set up the engine if it does not exist yet
							if (GraphicsEngine.getInstance() == null)
								MalomActivity.createPlatform(this);
							Prefs.getInstance().setOnlineBadge(count);
		
							// one more if the stored game can be resumed
							byte[] stored = Prefs.getInstance().getGameData();
							// With a server count of 3 and a resumable game, the badge shows 4,
							// while the stored online badge stays 3.
							count += GameState.getInstance().isResumable(stored) ? 1 : 0;
		
							BadgeUtil.setCount(context, count);
							
							// Two messages 500 ms apart give the second a delta of 500, so it
							// updates the badge without a notification.
							if (delta > 999)
								PushService.showNotification(context, !ScreenManager.isInForeground());
		
							EventBus.getInstance().dispatch(4, this, null);
							// The raw value string is passed on, not the parsed count.
							EventBus.getInstance().dispatch(5, this, value);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		PushService.getInstance().onRegIdReceived(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
	}
}
