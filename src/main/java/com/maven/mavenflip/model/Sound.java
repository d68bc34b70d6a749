/*
 * Area on a page with an href and an icon, placed by integer x, y, width and height, with methods
 * that turn the box into Android Rect and RectF values.
 */
package com.maven.mavenflip.model;

import android.graphics.Rect;
import android.graphics.RectF;

public class Sound {

	private String href;
	private String icon;
	private int x, y, width, height;
	private int nrPage, idPage;
	private int dbId;

	// Getters and Setters

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public int getIdPage() {
		return idPage;
	}

	public void setIdPage(int idPage) {
		this.idPage = idPage;
	}

	/**
	 * Absolute box: x 10, y 20, width 30 and height 40 give left 10, top 20, right 40 and bottom
	 * 60.
	 */
	public Rect getRect() {
		return new Rect(x, (int) (y), (int) (x + width), (int) (y + height));
	}

	/**
	 * Divides in ints before the RectF is built, so results truncate: x 5, sum 0 and div 2 give a
	 * left edge of 2, not 2.5. Only x is shifted by sum, and a div of 0 throws
	 * ArithmeticException.
	 */
	public RectF getRectF(int div, int sum) {
		return new RectF((x + sum) / div, (y) / div,
				(x + sum + width) / div, (y + height) / div);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getNrPage() {
		return nrPage;
	}

	public void setNrPage(int nrPage) {
		this.nrPage = nrPage;
	}

	/**
	 * Float division gives fractions of a w by h area: x 50 with w 200 gives 0.25, and w 0 yields
	 * infinity or NaN rather than an exception.
	 */
	public RectF getRectPer(int w, int h) {
		return new RectF((x) / (float) w, (y) / (float) h, (x + width)
				/ (float) w, (y + height) / (float) h);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
