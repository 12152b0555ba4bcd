package com.ymtx.dynamicload.internal;

import android.content.Intent;

/**
 * Stand-in for the plugin framework's intent: an Intent that names a plugin's package and
 * activity class. The framework that runs activities out of a plugin apk is a host program and
 * is not rebuilt here.
 */
public class DLIntent extends Intent {

	private final String pluginPackage;
	private final String pluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		this.pluginPackage = pluginPackage;
		this.pluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return pluginPackage;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
