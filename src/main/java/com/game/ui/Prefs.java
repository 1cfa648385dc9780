/*
 * Persists settings and saved data as named values in storage created by GraphicsEngine, through
 * the PreferenceStore get, set and remove calls. Each accessor pair reads and writes one fixed
 * key, so renaming a key leaves values stored under the old name unread.
 */
package com.game.ui;

public final class Prefs extends com.a.ui.engine.PreferenceStore {

	private static final com.util.LogTag classId = com.util.Log2.newTag(Prefs.class, 0x5B83B86A);

	private static final Prefs instance = new Prefs();

	public static final Prefs getInstance() {
		return (instance);
	}

	private Prefs() {
		super(com.a.ui.engine.GraphicsEngine.getInstance().createStorage());
	}

	public final String getInhouseBanner() {
		return (getString("inhouse_banner"));
	}

	public final void setInhouseBanner(String data) {
		setString("inhouse_banner", data);
	}

	protected final void setScoreOld(long score) {
		setLong("score_old", score);
	}

	public final String getName() {
		return (getString("name"));
	}

	protected final void setName(String value) {
		setString("name", value);
	}

	protected final String getCountry() {
		return (getString("country"));
	}

	protected final void setCountry(String value) {
		setString("country", value);
	}

	public final String getUserId() {
		return (getString("userid"));
	}

	protected final void setUserId(String value) {
		setString("userid", value);
	}

	public final byte[] getGameData() {
		// Saved game bytes; clearGameData removes the key.
		return (getBytes("game_data"));
	}

	protected final void setGameData(byte[] data) {
		setBytes("game_data", data);
	}

	protected final void clearGameData() {
		remove("game_data");
	}

	protected final int getRate() {
		// -1 when no rate has been stored.
		return (getInt("rate", -1));
	}

	protected final void setRate(int rate) {
		setInt("rate", rate);
	}

	protected final int getPollInterval() {
		// Returns 10 until setPollInterval stores a value.
		return getInt("load_balance_time", 10);
	}

	protected final void setPollInterval(int seconds) {
		// Replaces the default of 10 that getPollInterval returns while the key is unset.
		setInt("load_balance_time", seconds);
	}

	public final String getBannerData() {
		return (getString("banner_data"));
	}

	public final void setBannerData(String data) {
		setString("banner_data", data);
	}

	protected final int getOnlineBadge() {
		// 0 until a badge count is stored.
		return (getInt("online_badge", 0));
	}

	public final void setOnlineBadge(int count) {
		setInt("online_badge", count);
	}

	public final byte[] getEinsteinMove() {
		// Same pattern as the game data: set, read back, and removed by clearEinsteinMove.
		return (getBytes("einstein_move"));
	}

	public final void setEinsteinMove(byte[] move) {
		setBytes("einstein_move", move);
	}

	public final void clearEinsteinMove() {
		remove("einstein_move");
	}

	public final String getOldVersion() {
		return (getString("old_version"));
	}

	public final void setOldVersion(String version) {
		setString("old_version", version);
	}

	public final String getUpdateUrl() {
		return (getString("update_url"));
	}

	public final void setUpdateUrl(String url) {
		setString("update_url", url);
	}
}
