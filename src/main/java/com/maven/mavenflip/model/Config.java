/*
 * Holds user settings for downloads, notifications and page layout in memory, with one getter and
 * one setter per field. Defaults come from the field initializers, except singlePageLandscape,
 * which the constructor reads from an app boolean resource, so a Context is needed to build one.
 * No setter validates its input.
 */
package com.maven.mavenflip.model;

import android.content.Context;

import com.maven.mavenflip.R;

public class Config {

	/**
	 * The allowed values for downloadInteractivity; setDownloadInteractivity does not check that
	 * its argument is one of them.
	 */
	public static final int INTERACTIVITY_ENABLED = 0;
	public static final int INTERACTIVITY_DISABLED = 1;
	public static final int INTERACTIVITY_MIXED = 2;

	private int keepAvailableValue = 4;
	private boolean onlyWifi = false;
	private int downloadInteractivity = 0; //0 (habilitado) 1 (desabilitado) 2(ativar/desativar)
	private boolean downloadThumbs = true;
	private boolean singlePageLandscape;
	private boolean receiveNotifications = true;
	private boolean autoDownload;

	/**
	 * autoDownload and keepAvailableValue are assigned here the same values as their defaults
	 * (false and 4), so changing an initializer alone changes nothing.
	 */
	public Config(Context context) {
		this.singlePageLandscape = context.getResources().getBoolean(R.bool.singlePageLandscape);
		this.autoDownload = false;
		this.keepAvailableValue = 4;
	}

	public boolean isOnlyWifi() {
		return onlyWifi;
	}

	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

	public int getDownloadInteractivity() {
		return downloadInteractivity;
	}

	public void setDownloadInteractivity(int downloadInteractivity) {
		this.downloadInteractivity = downloadInteractivity;
	}

	public boolean isDownloadThumbs() {
		return downloadThumbs;
	}

	public void setDownloadThumbs(boolean downloadThumbs) {
		this.downloadThumbs = downloadThumbs;
	}

	public boolean isSinglePageLandscape() {
		return singlePageLandscape;
	}

	public void setSinglePageLandscape(boolean singlePageLandscape) {
		this.singlePageLandscape = singlePageLandscape;
	}

	public boolean isReceiveNotifications() {
		return receiveNotifications;
	}

	public void setReceiveNotifications(boolean receiveNotifications) {
		this.receiveNotifications = receiveNotifications;
	}

	public boolean isAutoDownload() {
		return autoDownload;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public int getKeepAvailableValue() {
		return keepAvailableValue;
	}

	/**
	 * Stores any int as given, including zero or negative values.
	 */
	public void setKeepAvailableValue(int keepAvailableValue) {
		this.keepAvailableValue = keepAvailableValue;
	}

}
