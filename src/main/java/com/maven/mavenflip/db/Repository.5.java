/*
 * Stores and reads the reader app's per-page content: hotspot links, table-of-contents entries,
 * galleries with their pictures, videos, sounds and sticky notes, plus favourite pages and a
 * key/value config table, all through one DatabaseHelper. Each method opens a database from the
 * helper, runs one insert, update, delete or query, and closes the database before returning. Rows
 * are turned into model objects by a private cursorToX method that reads columns by position, in
 * the order of the matching allColumnsX array. Child rows point to their parent through id_page,
 * id_gallery or id_issue, and each deleteAll method removes every row of one parent. Many methods
 * hold the dbHelper monitor for the whole open, use and close sequence, so those calls run one at
 * a time.
 */
package com.maven.mavenflip.db;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Repository {
	/**
	 * Column order here is the index order cursorToLink reads: position 0 is id and position 8 is
	 * icon. Reordering or inserting a name shifts every getInt/getString index in the mapper.
	 */
	private String[] allColumnsLink = { "id", "x","y", "width", "height",
			"href","id_page", "type", "icon" };
	private String[] allColumnsIndex = { "id", "title","pageid", "number_page", "id_issue" };
	private String[] allColumnsGallery = { "id", "title","x", "y", "width", "height", "id_page", "icon" };
	private String[] allColumnsPic = { "id", "title","href", "id_gallery" };
	private String[] allColumnsVideo = { "id", "x","y", "width", "height","href", "id_page", "label","online", "icon" };
	private String[] allColumnsSound = { "id", "x","y", "width", "height", "href", "id_page", "icon" };
	/**
	 * getConfig reads position 2 of this array, the value column.
	 */
	private String[] allColumnsConfig = { "id", "key","value" };
	private String[] allColumnsPostIts = { "id", "text", "x","y", "width", "height", "id_page", "postid" };

	/**
	 * Every method dereferences this helper and locks on it, so it must be set before any call;
	 * its monitor is what serialises the synchronized blocks.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Joins downloaded issues (download_status > 0) to their publish row and to pages with
	 * favority = 1. It returns one Issue per favourite page, each holding a one-element page list,
	 * so an issue with three favourite pages appears three times. No matches give an empty list.
	 */
	public  ArrayList<Issue> getAllFavPage() {
		ArrayList<Issue> results = new ArrayList<Issue>();

		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
    	
		String query = "select p.cd, i.id, i.ed, i.number, i.datatxt, " +
				"pa.pageid, pa.number, pa.favority, pa.id,i.title from issues i, publishs p, pages pa " +
				"where i.download_status > 0 and p.id = i.id_publish and pa.id_issue = i.id and pa.favority = 1 ";
		Cursor cursor = sqldb.rawQuery(query, null);
		try {
			
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Issue item = new Issue();
				item.setCd(cursor.getString(0));
				
				item.setDbId(cursor.getInt(1));
				item.setEd(cursor.getString(2));
				item.setNumero(cursor.getString(3));
				item.setDataText(cursor.getString(4));
				ArrayList<Page> pagelist = new ArrayList<Page>();
				Page ept = new Page();
				ept.setPageId(cursor.getInt(5));
				ept.setPageNumber(cursor.getInt(6));
				ept.setFavority(cursor.getInt(7));
				ept.setDbId(cursor.getInt(8));
				// Column 9 is i.title, read after the page fields because it comes last in the
				// select list.
				item.setTitulo(cursor.getString(9));
				pagelist.add(ept);
				item.setPages(pagelist);
				results.add(item);
				cursor.moveToNext();
			}
		} finally {
			this.closeCursor(cursor);
			
		}
		sqldb.close();
	}
		return results;
	}
	
	/**
	 * Reads favourite pages without joining issues, so pages of issues that are not downloaded are
	 * included too. Each Issue gets only ed plus one Page with its thumb; its other fields keep
	 * their defaults.
	 */
	public  ArrayList<Issue> getAllFavPageOnline() {
		ArrayList<Issue> results = new ArrayList<Issue>();
		
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
    	
		String query =  "select pa.ed, pa.pageid, pa.number, pa.favority, pa.id, pa.thumb from pages pa " +
		"where pa.favority = 1 ";

		
		Cursor cursor = sqldb.rawQuery(query, null);
		
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Issue item = new Issue();
				item.setEd(cursor.getString(0));
				ArrayList<Page> pagelist = new ArrayList<Page>();
				Page ept = new Page();
				ept.setPageId(cursor.getInt(1));
				ept.setPageNumber(cursor.getInt(2));
				ept.setFavority(cursor.getInt(3));
				ept.setDbId(cursor.getInt(4));
				ept.setThumb(cursor.getString(5));
				pagelist.add(ept);
				item.setPages(pagelist);
				results.add(item);
				cursor.moveToNext();
			}
		} finally {
			this.closeCursor(cursor);
			sqldb.close();
		}
	}
		return results;
	}

	/**
	 * The row is stored under the idPage argument, not any page id held by the link, and the
	 * generated row id is discarded.
	 */
	public void createLink(Link link, long idPage) {
		ContentValues values = new ContentValues();
		values.put("x", link.getX());
		values.put("y", link.getY());
		values.put("width", link.getWidth());
		values.put("height", link.getHeight());
		values.put("href", link.getHref());
		values.put("id_page", idPage);
		values.put("type", link.getType());
		values.put("icon", link.getIcon());
		
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		
		sqldb.insert("links", null, values);
		sqldb.close();
	}
	}

	/**
	 * Removes every link of one page; the numeric id is concatenated straight into the where
	 * clause.
	 */
	public void deleteAllLinks(int pageId) {
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		sqldb.delete("links", " id_page = " + pageId, null);
		sqldb.close();
	}
	}

	/**
	 * Returns the links of one page in the order the query yields them, or an empty list when
	 * there are none.
	 */
	public ArrayList<Link> getAllLink(int pageId) {
		ArrayList<Link> links = new ArrayList<Link>();
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
    	
		Cursor cursor = sqldb.query("links", allColumnsLink, "id_page = " + pageId,
				null, null, null, null);
		try {
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Link link = cursorToLink(cursor);
				links.add(link);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			sqldb.close();
		}
	}
		return links;

	}

	/**
	 * Reads the current row by position, so it depends on allColumnsLink keeping its order.
	 */
	private Link cursorToLink(Cursor cursor) {
		Link link = new Link();
		link.setDbId(cursor.getInt(0));
		link.setX(cursor.getInt(1));
		link.setY(cursor.getInt(2));
		link.setWidth(cursor.getInt(3));
		link.setHeight(cursor.getInt(4));
		link.setHref(cursor.getString(5));
		link.setIdPage(cursor.getInt(6));
		link.setType(cursor.getString(7));
		link.setIcon(cursor.getString(8));
		return link;
	}
	
	// ///////////////////////Index////////////////////////////
	public Index createIndex(Index index) {
		// Inserts, then queries the row back by its generated id, so the returned Index holds what
		// was stored, with the title already passed through getTitle.
		ContentValues values = new ContentValues();
		values.put("title", index.getTitle());
		values.put("pageid", index.getPageId());
		values.put("number_page", index.getNumberPage());
		values.put("id_issue", index.getIdIssue());
		
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		long insertId = sqldb.insert("indexs", null, values);
		Cursor cursor = sqldb.query("indexs", allColumnsIndex,
				" id = " + insertId, null, null, null, null);
		try {
			cursor.moveToFirst();
			return cursorToIndex(cursor);
			
		} finally {
			closeCursor(cursor);
			sqldb.close();
		}
	}
	}

	/**
	 * Deletes by the index's dbId and prints that id to standard output.
	 */
	public void deleteIndex(Index index) {
		long id = index.getDbId();
		System.out.println("Comment deleted with id: " + id);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("indexs", " id = " + id, null);
		db.close();
	}

	/**
	 * Removes all table-of-contents rows of one issue.
	 */
	public void deleteAllIndexs(int idIssue) {
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		sqldb.delete("indexs", " id_issue = " + idIssue, null);
		sqldb.close();
	}
	}

	/**
	 * Returns every table-of-contents entry of one issue, each with its title decoded from HTML.
	 */
	public ArrayList<Index> getAllIndex(int idIssue) {
		ArrayList<Index> indexs = new ArrayList<Index>();
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
    	
		Cursor cursor = sqldb.query("indexs", allColumnsIndex, "id_issue = " + idIssue,
				null, null, null, null);
		try {
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Index index = cursorToIndex(cursor);
				indexs.add(index);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			sqldb.close();
		}
	}
		return indexs;

	}

	private Index cursorToIndex(Cursor cursor) {
		Index index = new Index();
		index.setDbId(cursor.getInt(0));
		// Titles may hold HTML entities or tags; getTitle turns them into plain text, e.g. "A
		// &amp; B" becomes "A & B".
		index.setTitle(getTitle(cursor.getString(1)));
		index.setPageId(cursor.getInt(2));
		index.setNumberPage(cursor.getInt(3));
		index.setIdIssue(cursor.getInt(4));
		return index;
	}
	
	private String getTitle(String title){
		return Html.fromHtml(title).toString();
	}
	
	// ////////////////////////Gallery///////////////////////////
	
	public Gallery createGallery(Gallery gallery, long idPage) {
		// Same insert-then-reread pattern as createIndex; the gallery is placed on idPage.
		ContentValues values = new ContentValues();
		values.put("title", gallery.getTitle());
		values.put("x", gallery.getX());
		values.put("y", gallery.getY());
		values.put("width", gallery.getWidth());
		values.put("height", gallery.getHeight());
		values.put("id_page", idPage);
		values.put("icon", gallery.getIcon());
		
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		long insertId = sqldb.insert("galleries", null, values);
		Cursor cursor = sqldb.query("galleries", allColumnsGallery,
				" id = " + insertId, null, null, null, null);
		try {
			cursor.moveToFirst();
			return cursorToGallery(cursor);
			
		} finally {
			closeCursor(cursor);
			sqldb.close();
		}
	}
	}
	
	/**
	 * Starts from an empty Gallery, so a missing id returns that blank object rather than null. If
	 * several rows matched, the loop would keep the last one read.
	 */
	public Gallery getGallery(int id) {
		Gallery gallery = new Gallery();
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
    	
		Cursor cursor = sqldb.query("galleries", allColumnsGallery, "id = " + id, null, null,
				null, null);
		try {
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gallery = cursorToGallery(cursor);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			sqldb.close();
		}
	}
		return gallery;
	}

	/**
	 * Removes every gallery row of one page; rows in pics are not touched.
	 */
	public void deleteAllGalleries(int idPage) {
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		sqldb.delete("galleries", " id_page = " + idPage, null);
		sqldb.close();
	}
	}

	/**
	 * Returns all galleries on one page; their pictures are loaded separately with getAllPic.
	 */
	public ArrayList<Gallery> getAllGallery(int idPage) {
		ArrayList<Gallery> galleries = new ArrayList<Gallery>();
		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
		Cursor cursor = sqldb.query("galleries", allColumnsGallery, "id_page = " + idPage, null, null,
				null, null);
		try {
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Gallery gallery = cursorToGallery(cursor);
				galleries.add(gallery);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			sqldb.close();
		}
		return galleries;
	}

	/**
	 * Maps the row by allColumnsGallery positions: 0 id, 1 title, 2 to 5 the rectangle, 6 id_page,
	 * 7 icon.
	 */
	private Gallery cursorToGallery(Cursor cursor) {
		Gallery index = new Gallery();
		index.setDbId(cursor.getInt(0));
		index.setTitle(cursor.getString(1));
		index.setX(cursor.getInt(2));
		index.setY(cursor.getInt(3));
		index.setWidth(cursor.getInt(4));
		index.setHeight(cursor.getInt(5));
		index.setIdPage(cursor.getInt(6));
		index.setIcon(cursor.getString(7));
		return index;
	}
	
		// ////////////////////////Pic///////////////////////////

	public Pic createPic(Pic pic, long idGallery) {
		// Attaches the picture to idGallery and returns the row as re-read after the insert.
		ContentValues values = new ContentValues();
		values.put("title", pic.getTitle());
		values.put("href", pic.getHref());
		values.put("id_gallery", idGallery);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long insertId = db.insert("pics", null, values);
		Cursor cursor = db.query("pics", allColumnsPic,
				" id = " + insertId, null, null, null, null);
		try {
			cursor.moveToFirst();
			return cursorToPic(cursor);
		} finally {
			closeCursor(cursor);
			db.close();
		}
	}

	/**
	 * Returns the pictures of one gallery, or an empty list.
	 */
	public ArrayList<Pic> getAllPic(int idGallery) {
		ArrayList<Pic> pics = new ArrayList<Pic>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("pics", allColumnsPic, "id_gallery = " + idGallery,
				null, null, null, null);
		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Pic pic = cursorToPic(cursor);
				pics.add(pic);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			db.close();
		}
		return pics;
	}

	private Pic cursorToPic(Cursor cursor) {
		Pic pic = new Pic();
		pic.setDbId(cursor.getInt(0));
		pic.setTitle(cursor.getString(1));
		pic.setHref(cursor.getString(2));
		pic.setIdGallery(cursor.getInt(3));
		return pic;
	}
	
	// ////////////////////////Video///////////////////////////
	
	public void createVideo(Video video, long idPage) {
		// online is written as the int from getOnline and read back with getInt in cursorToVideo;
		// the new row id is not returned.
		ContentValues values = new ContentValues();
		values.put("x", video.getX());
		values.put("y", video.getY());
		values.put("width", video.getWidth());
		values.put("height", video.getHeight());
		values.put("href", video.getHref());
		values.put("id_page", idPage);
		values.put("label", video.getLabel());
		values.put("online", video.getOnline());
		values.put("icon", video.getIcon());
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert("videos", null, values);
		db.close();
	}

	/**
	 * Removes every video row of one page.
	 */
	public void deleteAllVideos(int idPage) {
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		sqldb.delete("videos", " id_page = " + idPage, null);
		sqldb.close();
	}
	}

	/**
	 * Returns all videos on one page, mapped by cursorToVideo.
	 */
	public ArrayList<Video> getAllVideo(int idPage) {
		ArrayList<Video> videos = new ArrayList<Video>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("videos", allColumnsVideo, "id_page = " + idPage,
				null, null, null, null);
		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Video video = cursorToVideo(cursor);
				videos.add(video);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			db.close();
		}
		return videos;
	}

	/**
	 * Positions follow allColumnsVideo: 7 is label, 8 online, 9 icon.
	 */
	private Video cursorToVideo(Cursor cursor) {
		Video video = new Video();
		video.setDbId(cursor.getInt(0));
		video.setX(cursor.getInt(1));
		video.setY(cursor.getInt(2));
		video.setWidth(cursor.getInt(3));
		video.setHeight(cursor.getInt(4));
		video.setHref(cursor.getString(5));
		video.setIdPage(cursor.getInt(6));
		video.setLabel(cursor.getString(7));
		video.setOnline(cursor.getInt(8));
		video.setIcon(cursor.getString(9));
		return video;
	}
	
	// ////////////////////////Sound///////////////////////////
	
	public void createSound(Sound sound, long idPage) {
		// Stores the sound's rectangle and href under idPage; the new row id is discarded.
		ContentValues values = new ContentValues();
		values.put("x", sound.getX());
		values.put("y", sound.getY());
		values.put("width", sound.getWidth());
		values.put("height", sound.getHeight());
		values.put("href", sound.getHref());
		values.put("id_page", idPage);
		values.put("icon", sound.getIcon());
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert("sounds", null, values);
		db.close();
	}

	/**
	 * Removes every sound row of one page.
	 */
	public void deleteAllSounds(int idPage) {
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		sqldb.delete("sounds", " id_page = " + idPage, null);
		sqldb.close();
	}
	}

	/**
	 * Returns all sounds on one page, mapped by cursorToSound.
	 */
	public ArrayList<Sound> getAllSound(int idPage) {
		ArrayList<Sound> sounds = new ArrayList<Sound>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("sounds", allColumnsSound, "id_page = " + idPage,
				null, null, null, null);
		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Sound sound = cursorToSound(cursor);
				sounds.add(sound);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			
		}
		db.close();
		return sounds;
	}

	/**
	 * Positions follow allColumnsSound: 5 is href, 6 id_page, 7 icon.
	 */
	private Sound cursorToSound(Cursor cursor) {
		Sound sound = new Sound();
		sound.setDbId(cursor.getInt(0));
		sound.setX(cursor.getInt(1));
		sound.setY(cursor.getInt(2));
		sound.setWidth(cursor.getInt(3));
		sound.setHeight(cursor.getInt(4));
		sound.setHref(cursor.getString(5));
		sound.setIdPage(cursor.getInt(6));
		sound.setIcon(cursor.getString(7));
		return sound;
	}
	
	// ////////////////////////Config///////////////////////////
	
	public void setConfig(String key, String value) {
		// Acts as an upsert. It tries an update first and inserts only when no row matched, so
		// repeated calls keep one row per key. Example: setConfig("k", "1") updates 0 rows and
		// inserts; a later setConfig("k", "2") updates 1 row and skips the insert.
		ContentValues values = new ContentValues();
		values.put("value", value);
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		// key is bound as an argument; a null key is looked up as the text "null"
		int rowsUpdated = sqldb.update("configs", values, "key = ?", new String[] { String.valueOf(key) });
		// key is added to values only here, so the update above changes value alone and never
		// rewrites the key.
		if (rowsUpdated < 1){
			values.put("key", key);
			sqldb.insert("configs", null, values);
		}
		sqldb.close();
	}
		
	}


	/**
	 * Returns the stored value for key, or "" when no row exists, so a missing key and a stored
	 * empty string look the same to callers.
	 */
	public String getConfig(String key) {
		String rs = "";
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
    	
		Cursor cursor = sqldb.query("configs", allColumnsConfig, "key = ?", new String[] { String.valueOf(key) }, null,
				null, null);
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Only the first matching row is read; position 2 is value per allColumnsConfig.
				rs = cursor.getString(2);
			}
		} finally {
			closeCursor(cursor);
			
		}
		sqldb.close();
	}
		return rs;
	}
	
	/**
	 * Decomposes text to NFD, so an accented letter becomes its base letter followed by combining
	 * marks, then strips those marks: "café" becomes "cafe". It does not touch the database.
	 */
	public String deAccent(String str) {
	    String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD); 
	    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	    return pattern.matcher(nfdNormalizedString).replaceAll("");
	}
	
	// ////////////////////////PostIt///////////////////////////

	public PostIt createPostIt(PostIt postIt) {
		// Unlike the other create methods, the page id comes from the PostIt itself. The row is
		// re-read by its generated id and returned.
		ContentValues values = new ContentValues();
		values.put("text", postIt.getText());
		values.put("x", postIt.getX());
		values.put("y", postIt.getY());
		values.put("width", postIt.getWidth());
		values.put("height", postIt.getHeight());
		values.put("id_page", postIt.getIdPage());
		values.put("postid", postIt.getPostid());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long insertId = db.insert("postits", null, values);
		Cursor cursor = db.query("postits", allColumnsPostIts,
				" id = " + insertId, null, null, null, null);
		try {
			cursor.moveToFirst();
			return cursorToPostIt(cursor);
		} finally {
			closeCursor(cursor);
			db.close();
		}
	}

	
	/**
	 * Returns a blank PostIt when no row has this id; otherwise the mapped row.
	 */
	public PostIt getPostIt(int id) {
		PostIt postIt = new PostIt();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("postits", allColumnsPostIts, "id = " + id, null, null,
				null, null);
		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				postIt = cursorToPostIt(cursor);
				cursor.moveToNext();
			}
		} finally {
			closeCursor(cursor);
			db.close();
		}
		return postIt;
	}

	/**
	 * Deletes by the note's dbId and prints that id to standard output.
	 */
	public void deletePostIt(PostIt postIt) {
		long id = postIt.getDbId();
		System.out.println("Comment deleted with id: " + id);
		synchronized (dbHelper) {
    		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
    	
		sqldb.delete("postits", " id = " + id, null);
		sqldb.close();
	}
	}


	
	/**
	 * Changes only the text column of the note with this id; if no row has the id, nothing
	 * changes.
	 */
	public void updatePostItText(int id, String text){
		ContentValues values = new ContentValues();
		values.put("text", text);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("postits", values, "id = " + id + " ", null);
		db.close();
		
	}
	
	/**
	 * Sets only the postid column of the note with this id, leaving its text and rectangle as they
	 * are.
	 */
	public void updatePostItId(int id, String postid){
		ContentValues values = new ContentValues();
		values.put("postid", postid);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("postits", values, "id = " + id + " ", null);
		db.close();
		
	}
	
}
