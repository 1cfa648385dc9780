package com.game.ui;

import com.a.ui.engine.PopupCallback;
import com.util.Callback;
import com.util.Log2;
import com.util.LogTag;
import com.util.StringUtil;
import com.a.ui.engine.EventBus;
import com.a.ui.engine.GraphicsEngine;
import com.a.ui.engine.ScreenManager;

/**
 * Checks for application updates.
 */
public final class UpdateChecker implements Callback, ChoiceListener {
	/**
	 * Each class registers its own log tag with a fixed numeric argument.
	 */
	private static final LogTag          handle   = Log2.newTag(UpdateChecker.class, 1097241736);
    /** Instance of UpdateChecker. */
	private static final UpdateChecker   instance = new UpdateChecker();
    /** True if we should install without asking. */
	private boolean                      installNow = false;
    /** URL to use for installation. */
	String                               updateUrl;
    /** Timestamp of the last update check. */
	private long                         lastCheckTime;

	/** The single instance of UpdateChecker. */
	public static final UpdateChecker getInstance() {
		return instance;
	}

    /** Private constructor to prevent multiple instantiation. */
	private UpdateChecker() {
	}

    /**
     * Checks for a stored update that is ready for installation.
     *
     * @return false if a stored update is being installed, true otherwise
     */
    public boolean applyStoredUpdate() {
		// A stored URL means an earlier run chose to install without asking and recorded it before
		// leaving.
		String url = Prefs.getInstance().getUpdateUrl();
		if( !StringUtil.isBlank(url) ) {
			// The stored update is resumed only while the running version matches the one saved
			// with it. Otherwise both stored values are cleared, so the next start does not check
			// again.
			if( StringUtil.equalsNullSafe(Prefs.getInstance().getOldVersion(), GraphicsEngine.getInstance().getVersion()) ) {
				installNow = true;
				updateUrl = url;
				openUrl(url);
				Messenger.getInstance().cancelAll();
				EventBus.getInstance().dispatch(0, this, null);
				// False tells the caller an install is under way, the messenger is stopped and
				// event 0 has been dispatched.
				return false;
			}
			Prefs.getInstance().setOldVersion(null);
			Prefs.getInstance().setUpdateUrl(null);
		}
		return true;
	}
	
	/**
     * Checks periodically (after 30 min).
     */
	protected void checkPeriodically() {
		long now = System.currentTimeMillis();
		// 30*60*1000 = 1,800,000 ms, which is 30 minutes. lastCheckTime starts at 0, so the first
		// call always checks.
		if( now - lastCheckTime >= 30*60*1000 ) {
			lastCheckTime = now;
			// A URL is still held when the earlier prompt was not shown, so it is offered again
			// without a new request.
			if( updateUrl != null ) {
				startUpdate();
			} else {
				Messenger.getInstance().send(12, null, this);
			}
		}
	}

	/** {@inheritDoc} */
    @Override
    public void call(Object comp, Object param) {
		// Reset on every reply, so a reply without a third element, or with anything but "1",
		// means ask first.
		installNow = false;
		if (param instanceof String[]) {
			String[] args = (String[])param;
			String url = null;
			// args[1] is the URL and args[2] is the install flag; args[0] is not read. A blank URL
			// leaves updateUrl unchanged.
			if (args.length > 1) {
				url = args[1];
				if (args.length > 2) {
					installNow = StringUtil.equalsNullSafe(args[2], "1");
				}
			}
			if( !StringUtil.isBlank(url) ) {
				updateUrl = url;
				startUpdate();
			}
		}
	}
	
    /** Tries to update the application. */
    private void startUpdate() {
		if (installNow) {
			String version = GraphicsEngine.getInstance().getVersion();
			// Saved before opening, so applyStoredUpdate can resume this update on the next start
			// for the same version.
			Prefs.getInstance().setOldVersion(version);
			Prefs.getInstance().setUpdateUrl(updateUrl);
			openUrl(updateUrl);
			Messenger.getInstance().cancelAll();
			EventBus.getInstance().dispatch(0, this, null);
		} else {
            // The prompt appears only over the main menu. Otherwise updateUrl is kept and the next
            // periodic check retries.
            if (ScreenManager.getInstance().isCurrent(MainMenu.getInstance())) {
	            ChoiceDialog.getInstance().open(83, 84, 103, 102,
					this).show();
            }
        }
	}

	/** {@inheritDoc} */
    @Override
    public void onChoice(int title, final int option) {
		ChoiceDialog.getInstance().setCallback(new PopupCallback() {
				@Override
				public void onClosed() {
					// Only answer 102 opens the URL. The URL is cleared for either answer, so the
					// next check asks the server again.
					if (option == 102) openUrl(updateUrl);
					updateUrl = null;
				}});
	}

	/**
     * Opens the given URL.
     *
     * @param url location to open (or openStorePage if does not start with 'http')
     */
    protected void openUrl(String url) {
		// url must not be null. Anything not starting with "http" is passed to openStorePage
		// instead of openUrl.
		if (url.startsWith("http")) {
			GraphicsEngine.getInstance().openUrl(url);
		} else {
			GraphicsEngine.getInstance().openStorePage(url);
		}
	}
}
