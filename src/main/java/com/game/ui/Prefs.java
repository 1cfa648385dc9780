package com.game.ui;

/**
 * Typed accessors over named keys. Each getter and setter pair must use the same key string, or
 * stored values are never read back.
 */
public final class Prefs extends com.a.ui.engine.PreferenceStore {

	private static final com.util.LogTag classId = com.util.Log2.newTag(Prefs.class, 0x5B83B86A);

	private static final Prefs instance = new Prefs();

	public static final Prefs getInstance() {
		return (instance);
	}

	private Prefs() {
		super(com.a.ui.engine.GraphicsEngine.getInstance().createClock());
	}

	public final String getInhouseBanner() {
		return (getString2("inhouse_banner"));
	}

	public final void setInhouseBanner(String data) {
		setString2("inhouse_banner", data);
	}

	protected final void setScoreOld(long score) {
		setLong2("score_old", score);
	}

	public final String getName() {
		return (getString2("name"));
	}

	protected final void setName(String value) {
		setString2("name", value);
	}

	protected final String getCountry() {
		return (getString2("country"));
	}

	protected final void setCountry(String value) {
		setString2("country", value);
	}

	public final String getUserId() {
		return (getString2("userid"));
	}

	protected final void setUserId(String value) {
		setString2("userid", value);
	}

	public final byte[] getGameData() {
		return (getBytes("game_data"));
	}

	protected final void setGameData(byte[] data) {
		setBytes2("game_data", data);
	}

	protected final void clearGameData() {
		remove("game_data");
	}

	protected final int getRate() {
		// Returns -1 when no rate has been stored.
		return (getInt2("rate", -1));
	}

	protected final void setRate(int rate) {
		setInt2("rate", rate);
	}

	protected final int getPollInterval() {
		// Returns 10 until setPollInterval stores a value.
		return getInt2("load_balance_time", 10);
	}

	protected final void setPollInterval(int seconds) {
		setInt2("load_balance_time", seconds);
	}

	public final String getBannerData() {
		return (getString2("banner_data"));
	}

	public final void setBannerData(String data) {
		setString2("banner_data", data);
	}

	protected final int getOnlineBadge() {
		// Returns 0 when no badge count has been stored.
		return (getInt2("online_badge", 0));
	}

	public final void setOnlineBadge(int count) {
		setInt2("online_badge", count);
	}

	public final byte[] getEinsteinMove() {
		return (getBytes("einstein_move"));
	}

	public final void setEinsteinMove(byte[] move) {
		setBytes2("einstein_move", move);
	}

	public final void clearEinsteinMove() {
		remove("einstein_move");
	}

	public final String getUpdateAppId() {
		return (getString2("old_version"));
	}

	public final void setUpdateAppId(String appId) {
		setString2("old_version", appId);
	}

	public final String getUpdateUrl() {
		return (getString2("update_url"));
	}

	public final void setUpdateUrl(String url) {
		setString2("update_url", url);
	}
}
