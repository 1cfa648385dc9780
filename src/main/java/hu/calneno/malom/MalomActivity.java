/*
 * Main game activity. On start it passes any error report from its launch intent to the engine,
 * installs a crash handler that relaunches through StartActivity, and applies a stored update. The
 * engine is an AndroidPlatform carrying the app's version data. The root screen is the main menu
 * under a new Theme, and the view is portrait with the engine view above an ad banner. Menu and
 * Back go to ScreenManager first, and the ad module and push service are registered with the
 * engine in prepare.
 */
package hu.calneno.malom;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ui.banner.AdBannerModule;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.Screen;
import com.a.ui.engine.ScreenManager;
import com.a.ui.engine.ThemeManager;
import com.game.engine.platform.android.AndroidPlatform;
import com.game.engine.platform.android.BaseActivity;
import com.game.ui.MainMenu;
import com.game.ui.Theme;
import com.game.ui.UpdateChecker;
import com.gamekit.push.PushService;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;

public final class MalomActivity extends BaseActivity
{
	private static final LogTag log = Log2.newTag(MalomActivity.class, 1080262008);
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// StartActivity fills this extra when it relaunches the app.
		String errorReport = getIntent().getStringExtra("EXTRA_ERROR_REPORT");
		if (!StringUtil.isBlank(errorReport))
			GraphicsEngine.getInstance().sendReport(errorReport);
		// The handler is given StartActivity and the same extra key read above, which
		// StartActivity copies back into this activity's intent.
		Log2.installCrashHandler(StartActivity.class, "EXTRA_ERROR_REPORT");
		UpdateChecker.getInstance().applyStoredUpdate();
	}
	
	@Override
	protected GraphicsEngine createPlatform()
	{
		return createPlatform(this);
	}
	
	/**
	 * Static so that GCMIntentService can create the engine when no instance exists yet.
	 */
	public static GraphicsEngine createPlatform(Context context)
	{
		return new AndroidPlatform(context, "Android", getVersionName(context), getVersionCode(context));
	}
	
    /**
     * Falls back to "1.0.0" when the package lookup fails.
     */
    private static String getVersionName(Context context)
    {
    	String version = "1.0.0";
    	try {
    		PackageManager manager = context.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    		version = info.versionName;
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return version;
    }
    
    /**
     * Falls back to 0 when the package lookup fails.
     */
    private static int getVersionCode(Context context)
    {
    	int version = 0;
    	try {
    		PackageManager manager = context.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    		version = info.versionCode;
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return version;
    }

	@Override
    protected Screen createRootScene()
    {
		ThemeManager.getInstance().setTheme(new Theme());
		return MainMenu.getInstance().self();			
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A key is consumed only when ScreenManager reports it handled, and otherwise the
		// superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (ScreenManager.getInstance().onMenuPressed()) // consume menu key
				return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (ScreenManager.getInstance().onBackPressed())
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected View createContentView()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		View content = super.createContentView();
		// Zero height with weight 1 gives the engine view all the vertical space the banner
		// leaves.
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		layout.addView(content);

		// Added after the content, so the banner sits at the bottom.
		layout.addView(AdBannerModule.getInstance().getView(this));
		
		return layout;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AdBannerModule.getInstance().onResume(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// The ad module is told to pause only here. The activity has no onPause override, so the
		// module gets no pause call while the activity is merely paused.
		AdBannerModule.getInstance().onPause(this);
		super.onDestroy();
	}
	
	@Override
	protected void prepare()
	{
		// Push registration starts here, and both modules are registered as engine resources.
		PushService.getInstance().register(this);
		GraphicsEngine.getInstance().registerResource(PushService.getInstance());
		GraphicsEngine.getInstance().registerResource(AdBannerModule.getInstance());
	}
}
