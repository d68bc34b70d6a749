/*
 * Result of a menu lookup: whether the item is already a favorite, its father and grandparent ids,
 * and its level, each id and the level -1 when not set.
 */
package com.maven.mavenflip.model;

public class AppMenuSearchResult {
	public boolean	alreadyFavorite = false;
	public int		fatherId = -1;
	public int		grandparentId = -1;
	public int		level = -1;

	public AppMenuSearchResult() {
	}

	/**
	 * Leaves grandparentId at its default of -1.
	 */
	public AppMenuSearchResult(boolean alreadyFavorite, int fatherId, int level) {
		this.alreadyFavorite = alreadyFavorite;
		this.fatherId = fatherId;
		this.level = level;
	}

	public AppMenuSearchResult(boolean alreadyFavorite, int fatherId, int grandparentId, int level) {
		this.alreadyFavorite = alreadyFavorite;
		this.fatherId = fatherId;
		this.grandparentId = grandparentId;
		this.level = level;
	}
}
