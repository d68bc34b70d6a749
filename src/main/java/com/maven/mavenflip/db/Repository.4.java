/*
 * Maps rows of the SQLite issues, pages and publishs tables to model objects and writes pages
 * back. Every public method takes the dbHelper monitor, opens a database from it, runs one query
 * or write, turns each cursor row into an object through a positional cursorTo… mapper, then
 * closes the cursor and the database. createPage inserts the page row first and uses the new row
 * id as the parent key for its links, sounds, videos, galleries with their pics, and banners, then
 * reads the stored row back. Page reads that need child objects call the getAll… helpers for each
 * row while the cursor is open and the lock is held. The column arrays fix which position each
 * mapper reads, so an array and its mapper must change together.
 */
package com.maven.mavenflip.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.IssueCategory;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.RecursiveCategories;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import java.util.ArrayList;

public class Repository {

	/**
	 * Every database open, query and close in this class happens inside synchronized (dbHelper),
	 * so this object is the one lock shared by all methods and threads using this repository.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Only used as the owner of the storage-full dialog in updatePageText.
	 */
	private Context context;

	/**
	 * Projection for page queries; cursorToPage reads these by index, so index 9 is id_issue and
	 * index 18 is svg. A new column must be added both here and in cursorToPage at the same
	 * position.
	 */
	private String[] allColumnsPage = { "id", "ed", "image", "thumb", "width",
			"height", "pageid", "download", "download_thumb", "id_issue",
			"number", "texturl", "xmlurl", "html", "type", "favority",
			"download_text", "pdf", "svg" };

	public ArrayList<String> getSearchType() {
		ArrayList<String> issueList = new ArrayList<String>();
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String query = "select type from publishs p group by type";

			Cursor cursor = database.rawQuery(query, null);
			try {
				cursor.moveToFirst();
				issueList.add("Todos");
				while (!cursor.isAfterLast()) {
					issueList.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return issueList;
	}

	/**
	 * Reads purely by position, so it depends on the order of allColumnsIssue. Index 16 is never
	 * read, so whatever column sits there in the projection is not copied onto the Issue.
	 */
	private Issue cursorToIssue(Cursor cursor) {
		Issue issue = new Issue();
		issue.setDbId(cursor.getInt(0));
		issue.setEd(cursor.getString(1));
		issue.setNumero(cursor.getString(2));
		issue.setTitulo(cursor.getString(3));
		issue.setPeriodicidade(cursor.getString(4));
		issue.setData(cursor.getLong(5));
		issue.setPreview(cursor.getString(6));
		issue.setCapaedicao(cursor.getString(7));
		issue.setId(cursor.getString(8));
		issue.setAcesso(cursor.getString(9));
		issue.setIdPublish(cursor.getInt(10));
		issue.setDownloadStatus(cursor.getInt(11));
		issue.setDownloadMax(cursor.getInt(12));
		issue.setDownloadActual(cursor.getInt(13));
		issue.setDataDesc(cursor.getString(14));
		issue.setDataText(cursor.getString(15));
		issue.setLinkshare(cursor.getString(17));
		issue.setMetatags(cursor.getString(18));
		issue.setDescription(cursor.getString(19));
		issue.setCategorias(cursor.getString(20));
		issue.setPrice(cursor.getString(21));
		issue.setPricePlay(cursor.getString(22));
		issue.setBuy(cursor.getInt(23));
		issue.setFavority(cursor.getInt(24));
		issue.setLastreadpage(cursor.getInt(25));
		issue.setDataUpdate(cursor.getLong(26));
		issue.setDataDownload(cursor.getLong(27));
		issue.setSku(cursor.getString(28));
		issue.setAdMagSmart(cursor.getString(29));
		issue.setAuto(cursor.getInt(30));
		issue.setBytes(cursor.getLong(31));
		issue.setEspecial(cursor.getString(32));
		return issue;
	}

	/**
	 * Copies only the category id from column 0.
	 */
	private RecursiveCategories cursorToRecursiveCategories(Cursor cursor) {
		RecursiveCategories recursive = new RecursiveCategories();
		recursive.setId_cat(cursor.getInt(0));
		return recursive;
	}

	/**
	 * Column 0 is the category id and column 1 the issue id.
	 */
	private IssueCategory cursorToIssueCategory(Cursor cursor) {
		IssueCategory category = new IssueCategory();
		category.setId_cat(cursor.getInt(0));
		category.setId_issue(cursor.getInt(1));
		return category;
	}

	/**
	 * Locks both this instance and dbHelper. The publish id is an int concatenated into the WHERE
	 * clause, while ed is bound as a ? argument. If several rows match, each iteration overwrites
	 * itemIssue, so the last row wins; the result is null when nothing matches.
	 */
	public synchronized Issue getIssueByEd(int dbId, String ed) {
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			Issue itemIssue = null;
			try {
				cursor = database.query("issues", allColumnsIssue, " id_publish = "
						+ dbId + " and  ed = ?", new String[] { ed }, null,
						null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemIssue = cursorToIssue(cursor);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
				database.close();
			}
			return itemIssue;
		}
	}

	/**
	 * Matches ed across every publication, unlike the overload that also filters by id_publish;
	 * last matching row wins, null if none.
	 */
	public Issue getIssueByEd(String ed) {

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			Issue itemIssue = null;
			try {
				cursor = database.query("issues", allColumnsIssue, "ed = ?",
						new String[] { ed }, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemIssue = cursorToIssue(cursor);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
				database.close();
			}
			return itemIssue;
		}
	}

	/**
	 * Because the argument is a String, String.valueOf(Object) is used, so a null sku is sent as
	 * the text "null" rather than as SQL NULL. Last matching row wins; null if none.
	 */
	public Issue getIssueBySku(String sku) {
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			Issue itemIssue = null;
			try {
				cursor = database.query("issues", allColumnsIssue, " sku = ?",
						new String[] { String.valueOf(sku) }, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemIssue = cursorToIssue(cursor);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();

			return itemIssue;
		}
	}

	/**
	 * The lock is taken inside the try, so the finally closes the cursor after the lock has been
	 * released. The id is written as a quoted literal, e.g. dbId 5 gives id = '5'.
	 */
	public Issue getIssue(int dbId) {
		Issue itemIssue = null;
		Cursor cursor = null;
		try {
			synchronized (dbHelper) {
				SQLiteDatabase database = dbHelper.getReadableDatabase();
				cursor = database.query("issues", allColumnsIssue, "id = '"
						+ dbId + "'", null, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemIssue = cursorToIssue(cursor);
					cursor.moveToNext();
				}
				database.close();
			}
		} finally {
			closeCursor(cursor);
		}
		return itemIssue;
	}

	/**
	 * Returns issues with download_status 100, newest first by date. Each row triggers a
	 * getPublish lookup while this cursor is still open; when that lookup returns null, the issue
	 * is still added but its cd stays unset.
	 */
	public ArrayList<Issue> getAllIssueDownloads() {
		ArrayList<Issue> issueList = new ArrayList<Issue>();
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = database.query("issues", allColumnsIssue,
						"download_status = " + 100 + " ", null, null, null,
						"date desc");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Issue itemIssue = cursorToIssue(cursor);
					Publish itemPublish = getPublish(itemIssue.getIdPublish());
					if (itemPublish != null) {
						itemIssue.setCd(itemPublish.getCd());
					}
					issueList.add(itemIssue);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
				database.close();
			}
		}
		return issueList;
	}

	/**
	 * Selects issues whose status is 10 or 20. No order clause is given, so the list order is
	 * whatever SQLite returns. Each issue gets its cd copied from its publication.
	 */
	public ArrayList<Issue> getAllIssueInDownloads() {
		ArrayList<Issue> issueList = new ArrayList<Issue>();
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("issues", allColumnsIssue,
					"download_status = 10 or download_status = 20", null, null,
					null, null);

			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Issue itemIssue = cursorToIssue(cursor);

					Publish item = getPublish(itemIssue.getIdPublish());

					itemIssue.setCd(item.getCd());

					issueList.add(itemIssue);

					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return issueList;
	}

	/**
	 * Issues flagged auto = 1, newest first, each with cd taken from its publication.
	 */
	public ArrayList<Issue> getAllIssueAuto() {
		ArrayList<Issue> issueList = new ArrayList<Issue>();
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("issues", allColumnsIssue,
					"auto = 1", null, null, null, "date desc");

			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Issue itemIssue = cursorToIssue(cursor);

					Publish item = getPublish(itemIssue.getIdPublish());

					itemIssue.setCd(item.getCd());

					issueList.add(itemIssue);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return issueList;
	}

	/**
	 * Like getAllIssueAuto, but rows with download_status 30 are left out.
	 */
	public ArrayList<Issue> getAllIssueAutoNotDownloaded() {

		ArrayList<Issue> issueList = new ArrayList<Issue>();
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("issues", allColumnsIssue,
					"auto = 1 and download_status != 30", null, null, null,
					"date desc");

			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Issue itemIssue = cursorToIssue(cursor);
					Publish item = getPublish(itemIssue.getIdPublish());
					itemIssue.setCd(item.getCd());
					issueList.add(itemIssue);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return issueList;
	}

	/**
	 * The ContentValues are built before taking the lock, so only the insert itself is serialized.
	 * insertId is the new row id (-1 if SQLiteDatabase.insert fails), and it becomes the parent
	 * key for every child written below. Each child write is a separate call, so the rows are not
	 * in one transaction. The returned Page is rebuilt from the stored page columns only; the
	 * child lists of the argument are not copied onto it.
	 */
	public Page createPage(Page itempage) {
		ContentValues values = new ContentValues();
		values.put("ed", itempage.getEd());
		values.put("image", itempage.getImage());
		values.put("thumb", itempage.getThumb());
		values.put("width", itempage.getWidth());
		values.put("height", itempage.getHeight());
		values.put("pageid", itempage.getPageId());
		values.put("download", itempage.getDownload());
		values.put("download_thumb", itempage.getDownloadThumb());
		values.put("id_issue", itempage.getIdIssue());
		values.put("number", itempage.getPageNumber());
		values.put("texturl", itempage.getTextURL());
		values.put("xmlurl", itempage.getXmlURL());
		values.put("html", itempage.getHtml());
		values.put("type", itempage.getType());
		values.put("favority", itempage.getFavority());
		values.put("download_text", itempage.getDownloadText());
		values.put("pdf", itempage.getPdf());
		values.put("svg", itempage.getSvg());

		long insertId;
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			insertId = database.insert("pages", null, values);
			database.close();
		}

		/************************ Link ********************************************/

		for (Link link : itempage.getLinks()) {
			createLink(link, insertId);
		}

		/************************ Som ***************************************************/

		for (Sound sound : itempage.getSounds()) {
			createSound(sound, insertId);
		}

		/************************ Vídeo ************************************************/

		for (Video video : itempage.getVideos()) {
			createVideo(video, insertId);
		}

		/************************ Galery e fotos ****************************************/

		for (Gallery gallery : itempage.getGalleries()) {
			// Pics are keyed by the stored gallery's db id, so createGallery must return the saved
			// gallery and not the input object.
			Gallery galleryDb = createGallery(gallery, insertId);
			for (Pic itempic : gallery.getPics()) {
				createPic(itempic, galleryDb.getDbId());
			}

		}
		/************************ Banners **************************************************/
		for (Banner banner : itempage.getBanners()) {
			// Banners carry their page id as a field instead of a separate argument; the long row
			// id is narrowed to int here.
			banner.setIdPage((int) insertId);
			createBanner(banner);
		}

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// Reread the row by its new id so the result reflects what the database stored,
			// including the generated id.
			Cursor cursor = database.query("pages", allColumnsPage, " id = "
					+ insertId, null, null, null, null);
			try {
				cursor.moveToFirst();
				itempage = cursorToPage(cursor);
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return itempage;
	}

	/**
	 * Removes every page row whose id_issue equals dbId. Child rows are not touched by this
	 * statement.
	 */
	public void deleteAllPages(int dbId) {

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.delete("pages", " id_issue = " + dbId, null);
			database.close();
		}
	}

	/**
	 * Updates the row whose id equals the page's db id. If no row matches, for example a page
	 * never saved whose db id matches nothing, it falls back to createPage and returns a newly
	 * inserted page with a new id. createPage is called while dbHelper is held; Java monitors are
	 * reentrant, so its own synchronized (dbHelper) does not block.
	 */
	public synchronized Page updatePage(Page itempage) {

		ContentValues values = new ContentValues();
		values.put("ed", itempage.getEd());
		values.put("image", itempage.getImage());
		values.put("thumb", itempage.getThumb());
		values.put("width", itempage.getWidth());
		values.put("height", itempage.getHeight());
		values.put("pageid", itempage.getPageId());
		values.put("download", itempage.getDownload());
		values.put("download_thumb", itempage.getDownloadThumb());
		values.put("id_issue", itempage.getIdIssue());
		values.put("number", itempage.getPageNumber());
		values.put("texturl", itempage.getTextURL());
		values.put("xmlurl", itempage.getXmlURL());
		values.put("html", itempage.getHtml());
		values.put("type", itempage.getType());
		values.put("favority", itempage.getFavority());
		values.put("download_text", itempage.getDownloadText());
		values.put("pdf", itempage.getPdf());
		values.put("svg", itempage.getSvg());

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			int updated = database.update("pages", values, "id = "
					+ itempage.getDbId() + " ", null);
			database.close();

			if (updated < 1)
				return createPage(itempage);
			else {
				// The return inside try still runs the finally, so cursorToPage finishes before
				// the cursor and database are closed.
				database = dbHelper.getReadableDatabase();
				Cursor cursor = database.query("pages", allColumnsPage,
						"id = '" + itempage.getDbId() + "'", null, null, null,
						null);
				try {
					cursor.moveToFirst();
					return cursorToPage(cursor);
				} finally {
					closeCursor(cursor);
					database.close();
				}
			}
		}
	}

	/**
	 * Writes only the textContent column of the row matching the page's db id. A full disk is
	 * reported to the user with a dialog built from context instead of being rethrown; any other
	 * exception propagates to the caller.
	 */
	public void updatePageText(Page itempage) {
		try {
			ContentValues values = new ContentValues();
			values.put("textContent", itempage.getTextContent());
			synchronized (dbHelper) {
				SQLiteDatabase database = dbHelper.getWritableDatabase();
				database.update("pages", values, "id = "
						+ itempage.getDbId() + " ", null);
				database.close();
			}

		} catch (SQLiteFullException e) {
			e.printStackTrace();

			AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			alertDialog.setTitle("Espaço de armazenamento insuficiente");

			alertDialog
					.setMessage("Libere espaço em disco e tente novamente.");

			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alertDialog.show();
		}

	}

	/**
	 * Pages of one issue, ordered by page number. Only when isAsync is true are links, galleries,
	 * videos and sounds loaded per page (post-its and banners never are here), and setLazyload
	 * records which case applied.
	 */
	public ArrayList<Page> getAllPage(int idDbIssue, boolean isAsync) {

		ArrayList<Page> pages = new ArrayList<Page>();

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("pages", allColumnsPage, " id_issue = "
					+ idDbIssue, null, null, null, "number");

			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Page itemPage = cursorToPage(cursor);

					if (isAsync) {

						// Column 0 is the page row id, the key the child tables use.
						itemPage.setLinks(getAllLink(cursor.getInt(0)));

						itemPage.setGalleries(getAllGallery(cursor.getInt(0)));

						itemPage.setVideos(getAllVideo(cursor.getInt(0)));

						itemPage.setSounds(getAllSound(cursor.getInt(0)));

					}

					itemPage.setLazyload(isAsync);
					pages.add(itemPage);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}

		return pages;
	}

	/**
	 * Looks up by row id and loads all six child lists. When no row matches, a fresh empty Page is
	 * returned instead of null.
	 */
	public Page getPage(int dbId) {

		Page itemPage = new Page();

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("pages", allColumnsPage, " id = "
					+ dbId, null, null, null, null);

			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemPage = cursorToPage(cursor);

					itemPage.setLinks(getAllLink(cursor.getInt(0)));

					itemPage.setGalleries(getAllGallery(cursor.getInt(0)));

					itemPage.setVideos(getAllVideo(cursor.getInt(0)));

					itemPage.setSounds(getAllSound(cursor.getInt(0)));
					itemPage.setPostIt(getAllPostIts(cursor.getInt(0)));
					itemPage.setBanners(getAllBanners(cursor.getInt(0)));
					itemPage.setLazyload(true);

					cursor.moveToNext();
				}

			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return itemPage;
	}

	/**
	 * Index layout follows allColumnsPage exactly; e.g. index 6 is pageid and index 10 is the page
	 * number.
	 */
	private Page cursorToPage(Cursor cursor) {

		Page com = new Page();
		com.setDbId(cursor.getInt(0));
		com.setEd(cursor.getString(1));
		com.setImage(cursor.getString(2));
		com.setThumb(cursor.getString(3));
		com.setWidth(cursor.getInt(4));
		com.setHeight(cursor.getInt(5));
		com.setPageId(cursor.getInt(6));
		com.setDownload(cursor.getInt(7));
		com.setDownloadThumb(cursor.getInt(8));
		com.setIdIssue(cursor.getInt(9));
		com.setPageNumber(cursor.getInt(10));
		com.setTextURL(cursor.getString(11));
		com.setXmlURL(cursor.getString(12));
		com.setHtml(cursor.getString(13));
		com.setType(cursor.getString(14));
		com.setFavority(cursor.getInt(15));
		com.setDownloadText(cursor.getInt(16));
		com.setPdf(cursor.getString(17));
		com.setSvg(cursor.getString(18));
		return com;

	}

	/**
	 * Uses the shorter layout of the columns array in getPageText, not allColumnsPage, so index 4
	 * here is pageid and index 7 is textContent.
	 */
	private Page cursorToPageText(Cursor cursor) {

		Page item = new Page();
		item.setDbId(cursor.getInt(0));
		item.setEd(cursor.getString(1));
		item.setImage(cursor.getString(2));
		item.setThumb(cursor.getString(3));
		item.setPageId(cursor.getInt(4));
		item.setIdIssue(cursor.getInt(5));
		item.setPageNumber(cursor.getInt(6));
		item.setTextContent(cursor.getString(7));
		return item;

	}

	/**
	 * Filters on the pageid column, not the row id. Last matching row wins, and an empty Page
	 * comes back when none match.
	 */
	public Page getPageText(int idpage) {

		Page item = new Page();

		String[] columns = { "id", "ed", "image", "thumb", "pageid",
				"id_issue", "number", "textContent" };
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("pages", columns, "pageid = "
					+ idpage, null, null, null, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					item = cursorToPageText(cursor);
					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return item;
	}

	/**
	 * Despite the parameter name matching getPage, this filters on the pageid column, not the row
	 * id. It loads the same six child lists and returns an empty Page if nothing matches.
	 */
	public Page getPageById(int idPage) {

		Page itemPage = new Page();

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("pages", allColumnsPage, "pageid = "
					+ idPage, null, null, null, null);

			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					itemPage = cursorToPage(cursor);

					itemPage.setLinks(getAllLink(cursor.getInt(0)));

					itemPage.setGalleries(getAllGallery(cursor.getInt(0)));

					itemPage.setVideos(getAllVideo(cursor.getInt(0)));

					itemPage.setSounds(getAllSound(cursor.getInt(0)));
					itemPage.setPostIt(getAllPostIts(cursor.getInt(0)));
					itemPage.setBanners(getAllBanners(cursor.getInt(0)));
					itemPage.setLazyload(true);

					cursor.moveToNext();
				}
			} finally {
				closeCursor(cursor);
				database.close();
			}
		}
		return itemPage;
	}

}
