package com.branoza.kob2.android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
