/*
 * Supplies the Titanium runtime with this application's fixed identity and settings through the
 * ITiAppInfo interface. Every getter returns a constant, so the reported values never change while
 * the app runs.
 */
package com.solsato;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

/**
 * This class contains all information specific to the
 * current application that has been deployed in this APK.
 */
public final class SolsatoAppInfo implements ITiAppInfo {

	private static final String LCAT = "AppInfo";

	/**
	 * The TiApplication argument is accepted but not stored, so building this object has no side
	 * effects and nothing here depends on application state.
	 */
	public SolsatoAppInfo(TiApplication app) {
	}

	@Override
	public String getDeployType() {
		return "production";
	}

	@Override
	public String getId() {
		return "com.solsato";
	}

	@Override
	public String getName() {
		return "Solsato";
	}

	@Override
	public String getVersion() {
		return "1.0.5";
	}

	@Override
	public String getPublisher() {
		return "Examplesoft";
	}

	@Override
	public String getUrl() {
		return "http://";
	}

	@Override
	public String getCopyright() {
		return "2015 by Examplesoft";
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getIcon() {
		return "appicon.png";
	}

	/**
	 * Reports analytics as switched on for every run, with no runtime setting consulted.
	 */
	@Override
	public boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	public String getGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}

	/**
	 * A constant false here means this class never asks for fullscreen.
	 */
	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	public String getBuildType() {
		return "";
	}
}
