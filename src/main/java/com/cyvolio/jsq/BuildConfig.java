package com.cyvolio.jsq;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
