package com.jalbevia.reversecamlite;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
