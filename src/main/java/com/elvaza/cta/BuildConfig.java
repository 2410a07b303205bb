package com.elvaza.cta;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
