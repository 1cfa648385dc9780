/*
 * Runs one Runnable at a time off the caller's thread, through an IntentService that holds a
 * partial wake lock while it runs. enqueue stores the task in a static field and starts the
 * service with the engine's platform context. onHandleIntent runs the task and clears the field. A
 * second enqueue before that clear is logged and dropped.
 */
package hu.calneno.malom;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.a.ui.engine.GraphicsEngine;
import com.util.Log2;
import com.util.LogTag;

public final class MalomService extends IntentService
{
	private static final LogTag log = Log2.newTag(MalomService.class, 1116308240);
    /**
     * Volatile because enqueue writes it on the caller's thread and onHandleIntent reads it on the
     * service's worker thread.
     */
    private static volatile Runnable pendingTask;

	public static void enqueue(Runnable task)
	{
		// The new task is discarded, not queued, and the caller is not told.
		if (pendingTask != null)
		{
			Log2.error(log, "previuos runnable is still running");
		}
		else
		{
			pendingTask = task;

			// Needs the engine to exist, since the context comes from it.
			Context context = (Context) GraphicsEngine.getInstance().getPlatformContext();
			Intent intent = new Intent(context, MalomService.class);
			context.startService(intent);
		}
	}
	
    public MalomService()
    {
        super("MalomService");
    }
    
    @Override
    public void onCreate()
    {
    	super.onCreate();
    }
    
    @Override
    protected void onHandleIntent(@SuppressWarnings("unused") Intent intent)
    {
    	WakeLock lock = null;
    	try {
    		try {
    			lock = acquireWakeLock();
    			pendingTask.run();
			} catch (Exception e) {
				Log2.error(log, "onHandleIntent failed", e);
    		} finally {
    			// Cleared even when the task throws, so the next enqueue is accepted.
    			pendingTask = null;
    		}
    	} finally {
    		// Released only if acquiring it succeeded.
    		if (lock != null )
    			lock.release();
    	}
    }

    private WakeLock acquireWakeLock()
    {
    	WakeLock lock = null;
    	try {
    		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + "/" + getClass().getName());
            lock.acquire();
    	} catch (Exception e) {
    		Log2.error(log, "acquire WakeLock failed", e);
    		// With a null lock the task still runs, just without a wake lock.
    		lock = null;
    	}
    	return lock;
    }
}
