package com.garnevex.wallet;

public final class PushConstants {

	public static final class Permissions {
		/**
		 * Resolves to "com.garnevex.wallet.permission.JPUSH_MESSAGE", built from APPLICATION_ID.
		 */
		public static final String JPUSH_MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
	}
}
