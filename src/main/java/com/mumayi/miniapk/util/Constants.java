package com.mumayi.miniapk.util;

/**
 * The broadcast actions that steer the helper.
 */
public final class Constants {

	/** The market's install status for a pack: extras "mpk_path" and "isFinish". */
	public static final String ACTION_MPK_STATUS = "mmy_mpk_status";
	public static final String ACTION_GAME_DOWNLOAD = "mmy_game_download";
	public static final String ACTION_GAME_EXIT = "mmy_game_exit";
}
