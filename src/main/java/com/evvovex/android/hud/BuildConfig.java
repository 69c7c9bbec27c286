package com.evvovex.android.hud;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
