/*
 * Reads and writes the app's SQLite data through one DatabaseHelper: text search over an issue's
 * pages and text items, marking purchased editions, syncing the issue list from a feed, storing
 * issue pages and indexes, and caching news with their thumbnails. Most writers synchronize on
 * dbHelper, open a database, run their statements and close it. A method that calls another, such
 * as updateNews falling back to createNews, relies on Java's reentrant monitors. News rows are
 * always read back after writing, so callers get stored values with thumbnails resolved by
 * separate lookups. Column positions in the cursor mappers must match the select lists that feed
 * them.
 */
package com.maven.mavenflip.db;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Config;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Permission;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.TextItemSearch;
import com.maven.mavenflip.model.User;
import com.maven.noticias.model.News;
import com.maven.noticias.model.NewsThumb;
import java.util.ArrayList;
import java.util.Locale;

public class Repository {

	/**
	 * Shared helper whose monitor serializes writes; getThumb, createNews and updateNews all take
	 * it, and nested calls on the same thread reuse the lock they already hold.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Source of the app Config and of the string resources read during issue sync.
	 */
	private Context context;

    /**
     * Finds pages of one issue whose whole text contains toSearch, ignoring case, and returns them
     * in page order with one entry per page text. idIssue is an int, so appending it to the SQL
     * adds only digits, while the search text goes in as a bound parameter.
     */
    public ArrayList<TextItemSearch> searchWordInTextContent(String toSearch, int idIssue){
        ArrayList<TextItemSearch> listTextItemSearch = new ArrayList<TextItemSearch>();
        StringBuilder query = new StringBuilder();
        query.append("select pg.pageid, pg.number, pg.textContent, p.cd, i.ed ");
        query.append("from publishs p, issues i, pages pg ");
        query.append("where p.id = i.id_publish and i.id = pg.id_issue ");
        query.append("and i.id = ");
        query.append(idIssue);
        query.append(" and upper(pg.textContent) like ? ");
        query.append("order by pg.number");
        // The search text is upper-cased so it can be compared with upper(pg.textContent) on the
        // other side; for "rio" the bound pattern is %RIO%.
        String pattern = "%" + toSearch.toUpperCase(new Locale("pt", "BR")) + "%";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query.toString(), new String[] { pattern });
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TextItemSearch pitem = cursorToTextItemSearchShort(cursor);
                // Rows with the same pageid and equal non-null text are kept once.
                if(!alreadyContains(pitem, listTextItemSearch)){
                    listTextItemSearch.add(pitem);
                }
                cursor.moveToNext();
            }
        } finally {
            closeCursor(cursor);
        }
        db.close();
        return listTextItemSearch;
    }

    /**
     * Finds text items of one issue that contain every space-separated word; each row carries the
     * item's box and the page's data, ordered by page number.
     */
    public ArrayList<TextItemSearch> searchWordInIssue(String toSearch, int idIssue){
        ArrayList<TextItemSearch> listTextItemSearch = new ArrayList<TextItemSearch>();
        StringBuilder query = new StringBuilder();
        query.append("select ti.*, pg.pageid, pg.number, pg.textContent, p.cd, i.ed ");
        query.append("from publishs p, issues i, pages pg, textitens ti ");
        query.append("where p.id = i.id_publish and i.id = pg.id_issue ");
        query.append("and pg.id = ti.id_page ");
        query.append("and i.id = ");
        query.append(idIssue);
        query.append(" and ");
        query.append("(");
        // Splitting on a single space means "rio  verde" yields an empty word whose pattern %%
        // matches any non-null text, so a double space does not narrow the search; an empty
        // toSearch likewise gives one %% term.
        String keywords[] = toSearch.split(" ");
        ArrayList<String> args = new ArrayList<String>();
        // The leading 1 = 1 lets every word append its own "and" term; for "rio verde" the clause
        // becomes 1 = 1 and (ti.text like ?) and (ti.text like ?) with args %rio% and %verde%.
        String first = "1 = 1 ";
        // every keyword must appear in the text item
        for (String item: keywords){
            first += " and ( ti.text like ? ) ";
            args.add("%" + item + "%");
        }

        query.append(first);
        query.append(" )");
        query.append(" order by pg.number");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TextItemSearch pitem = cursorToTextItemSearch(cursor);
                // The dedupe key uses the page's text, which is the same for every item on a page,
                // so only the first matching item of each page survives; two hits on page 5 return
                // one entry.
                if(!alreadyContains(pitem, listTextItemSearch)){
                    listTextItemSearch.add(pitem);
                }
                cursor.moveToNext();
            }
        } finally {
            closeCursor(cursor);
        }
        db.close();

        return listTextItemSearch;
    }

    /**
     * Linear scan over the list, so deduping n rows costs O(n²); when either text is null the row
     * is never treated as a duplicate.
     */
    private boolean alreadyContains(TextItemSearch pitem, ArrayList<TextItemSearch> listTextItemSearch) {
        for(TextItemSearch current: listTextItemSearch){
            if(current.getPageid() == pitem.getPageid()){
                if(pitem.getTextContent() != null && current.getTextContent() != null) {
                    if (pitem.getTextContent().equals(current.getTextContent()))
                        return true;
                }
            }
        }
        return false;
    }

    private TextItemSearch cursorToTextItemSearchShort(Cursor cursor) {
        TextItemSearch pitem = new TextItemSearch();
        pitem.setPageid(cursor.getInt(0));
        pitem.setNumber(cursor.getInt(1));
        pitem.setTextContent(cursor.getString(2));
        pitem.setCd(cursor.getString(3));
        pitem.setEd(cursor.getString(4));
        return pitem;
    }

    /**
     * Positions 0 to 10 come from ti.*, so this mapping depends on textitens having exactly those
     * eleven columns in this order, with the page and publication columns following at 11 to 15.
     */
    private TextItemSearch cursorToTextItemSearch(Cursor cursor) {
        TextItemSearch pitem = new TextItemSearch();
        pitem.setDbId(cursor.getInt(0));
        pitem.setX(cursor.getInt(1));
        pitem.setY(cursor.getInt(2));
        pitem.setWidth(cursor.getInt(3));
        pitem.setHeight(cursor.getInt(4));
        pitem.setPx(cursor.getInt(5));
        pitem.setPy(cursor.getInt(6));
        pitem.setPagew(cursor.getInt(7));
        pitem.setPageh(cursor.getInt(8));
        pitem.setIdPage(cursor.getInt(9));
        pitem.setText(cursor.getString(10));
        pitem.setPageid(cursor.getInt(11));
        pitem.setNumber(cursor.getInt(12));
        pitem.setTextContent(cursor.getString(13));
        pitem.setCd(cursor.getString(14));
        pitem.setEd(cursor.getString(15));
        return pitem;
    }

    /**
     * Marks as purchased (buy = 2) every issue whose ed appears in permissions; null or empty
     * input does nothing.
     */
    public void updatePermission(ArrayList<Permission> permissions) {
        if(permissions != null && !permissions.isEmpty()){
            int total = permissions.size();
            StringBuilder sb = new StringBuilder();
            ArrayList<String> args = new ArrayList<String>();
            // updates are sent in batches of at most 11 editions
            while(total > 0) {
                sb.append("update ");
                sb.append("issues");
                sb.append(" set ");
                sb.append("buy");
                sb.append(" = 2 ");
                sb.append("where ");
                sb.append("issues");
                sb.append(".");
                sb.append("ed");
                // The '-1' entry opens the list so each real value can be appended as ",?".
                sb.append(" in('-1'");
                int cont = 0;
                // Walks the list from the end, decrementing total once per item; cont ends a batch
                // after 11 values, so 25 permissions run as batches of 11, 11 and 3 until total
                // reaches 0.
                for (int i = total; i > 0; i--) {
                    total--;
                    Permission p = permissions.get(i - 1);
                    sb.append(",?");
                    args.add(String.valueOf(p.getEd()));
                    cont++;
                    if(cont > 10){
                        break;
                    }
                }

                sb.append(")");
                synchronized(dbHelper) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.execSQL(sb.toString(), args.toArray());
                    db.close();
                }
                // The buffer and args are cleared so the next batch builds a new statement.
                sb.setLength(0);
                args.clear();
            }
        }
    }

    /**
     * Reverts only the rows that updatePermission set to 2, leaving other buy values untouched.
     */
    public void updatePermissionLogout() {
        synchronized(dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("update issues set buy = 0 where buy = 2 ");
            db.close();
        }
    }

	/**
	 * Replaces the pages and indexes of an existing issue row found by publication cd and ed.
	 * Returns the given issue, or null when the publication or issue row is missing or no pages
	 * were supplied.
	 */
	public Issue insertIssueDetail(String cd, String ed, Issue issue) {
		Publish publish = getPublishByCd(cd);
		if (publish == null) {
			return null;
		}
		Issue issueTemp = getIssueByEd(publish.getDbId(), ed);
		if (issueTemp != null) {
			// Old pages and indexes are deleted before the input is checked, so a null issue or a
			// null page list clears the stored detail and still returns null.
			deleteAllPages(issueTemp.getDbId());
			deleteAllIndexs(issueTemp.getDbId());
		} else {
			return null;
		}
		if(issue != null && issue.getPages() != null){
			for (Page page : issue.getPages()) {
				page.setIdIssue(issueTemp.getDbId());
				// New pages start with download 0 and point at the stored issue's database id, not
				// at any id in the input.
				page.setDownload(0);
				createPage(page);
			}

			// getIndexes is iterated without a null check, so whenever pages are present the index
			// list must be non-null.
			for (Index index : issue.getIndexes()) {
				index.setIdIssue(issueTemp.getDbId());
				// Each index takes the page number of the page with the same pageId; if several
				// match the last one wins, and with no match the index keeps its own value.
				for(Page p: issue.getPages()){
					if(p.getPageId()==index.getPageId()){
						index.setNumberPage(p.getPageNumber());
					}
				}
				createIndex(index);
			}
			return issue;
		}else{
			return null;
		}
	}


	/**
	 * Syncs one publication's issues with a feed list: each issue is written through
	 * updateIssueFromXML with an auto-download flag, then stored issues missing from the list are
	 * deleted. Synchronized on this Repository, not on dbHelper; a failure outside the per-issue
	 * catch is printed and ends the sync.
	 */
	public synchronized void updateIssueFromXMLissues(int pubId, ArrayList<Issue> issues) {
		try {
			Log.d("maven", "Atualizando edicoes " + issues.size());
			for (int i = 0; i < issues.size(); i++) {
				Log.d("maven", "Atualizando edicoes " + issues.get(i).getTitulo());
                // se tem autodownload ativado, vamos contar as últimas edições
                Config settings = ((MavenFlipApp)context.getApplicationContext()).getConfig();
                int totalItems = issues.size();
                // vamos correr a lista somente nas quantidades que estão sendo exibidas
                // o valor sempre é a quantidade de edições + 1 pois a contagem começa em 0
                if(settings.getKeepAvailableValue() < 7) {
                    totalItems = settings.getKeepAvailableValue() + 1;
                }
				Issue issueOld = getIssueByEd(pubId, issues.get(i).getEd());
                // The first totalItems issues get auto 1 when auto-download is on and the feed
                // says 0. Any other issue, including one whose feed auto is already non-zero,
                // takes the stored auto when a row exists, so the feed value is replaced for known
                // issues.
                if(settings.isAutoDownload() && i < totalItems && issues.get(i).getAuto() == 0) {
                    Log.d("1236", "Setando auto download: "+issues.get(i).getTitulo() );
                    issues.get(i).setAuto(1);
                } else {
                    if(issueOld != null) {
                        issues.get(i).setAuto(issueOld.getAuto());
                    }
                }

                issues.get(i).setIdPublish(pubId);
				try {
					updateIssueFromXML(issues.get(i));
				} catch (Exception e) {
					Log.e("maven", "Erro ao atualizar issue " + issues.get(i).getEd() + " : " + e.getMessage(), e);
				}
			}
			// deleta edições registradas no db caso nao estejam na lista do xml
			if (!issues.isEmpty()) {
				ArrayList<Issue> issuesDb;
				// With the filtro_ano_inicial resource empty, all stored issues of the publication
				// are compared; otherwise only those returned by getAllIssueByDate.
				if(context.getResources().getString(R.string.filtro_ano_inicial).equals("") ) {
					issuesDb = getAllIssue(pubId);
				} else {
					issuesDb = getAllIssueByDate(pubId);
				}
				
				for (Issue issueDb : issuesDb) {
					boolean exists = false;
					for (Issue issueXML : issues) {
						if (issueXML.getEd().equals(issueDb.getEd())) {
							exists = true;
							break;
						} 
					}
					// Issues are matched by ed, and only those with download status 0 are removed,
					// so downloaded editions stay even after leaving the feed.
					if (!exists && issueDb.getDownloadStatus()==0) {
						Log.d("maven debug", "DELETE ISSUE "+ issueDb.getTitulo()+" = "+issueDb.getEd());
						deleteIssue(issueDb);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts rows with this id on the caller's open database, so the caller owns opening and
	 * closing it; returns true for any count above zero.
	 */
	public boolean doesNewsExists(int newsId, SQLiteDatabase db) {
		ArrayList<News> result = new ArrayList<News>();
		String sql = "select count (*) from news where id =?";
		SQLiteStatement prog = db.compileStatement(sql);
		prog.bindLong(1, newsId);
		long lng = prog.simpleQueryForLong();
		if (lng > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the stored thumbnail for newsThumb's id, inserting it through createThumb first when
	 * absent; null input gives null.
	 */
	private NewsThumb getThumb(NewsThumb newsThumb) {
		NewsThumb thumb = null;
		if (newsThumb != null) {
			if (!doesThumbExists((int) newsThumb.getId())) {
				thumb = createThumb(newsThumb);
			} else {
				synchronized (dbHelper) {
					SQLiteDatabase database = dbHelper.getReadableDatabase();
					Cursor cursor = database.rawQuery("SELECT * FROM newsthumb WHERE id = ?", new String[] { String.valueOf(newsThumb.getId()) });
					try {
						cursor.moveToFirst();
						thumb = cursorToThumb(cursor);
					} finally {
						closeCursor(cursor);
						database.close();
					}
				}
			}
		}
		return thumb;
	}

	/**
	 * An id of 0 means no thumbnail and returns null without a query; otherwise the row is read
	 * and mapped, with the id bound as its decimal string.
	 */
	private NewsThumb getThumb(double thumbId) {
		NewsThumb thumb = null;
		if (thumbId != 0) {
			synchronized (dbHelper) {
				SQLiteDatabase database = dbHelper.getReadableDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM newsthumb WHERE id = ?", new String[] { String.valueOf(thumbId) });
				try {
					cursor.moveToFirst();
					thumb = cursorToThumb(cursor);
				} finally {
					closeCursor(cursor);
					database.close();
				}
			}
		}
		return thumb;
	}

	/**
	 * Inserts the news only when its id is not stored yet, then reads the row back; an existing
	 * row is returned as stored, not overwritten with the argument's fields.
	 */
	public News createNews(News news) {
		// Thumbnails are resolved before the lock is taken, and each absent one is stored as a
		// NULL column.
		NewsThumb thumb = getThumb(news.getThumb());
		NewsThumb thumb2 = getThumb(news.getThumb2());
		NewsThumb thumb3 = getThumb(news.getThumb3());
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			if (!doesNewsExists((int) news.getId(), database)) {
				ContentValues values = new ContentValues();
				values.put("importance", news.getImportance());
				values.put("summary", news.getSummary());
				values.put("publication_date", news.getPublicationDate());
				values.put("id", news.getId());
				values.put("color", news.getColor());
				values.put("title", news.getTitle());
				values.put("hook", news.getHook());
				if (thumb != null) {
					values.put("thumb", thumb.getId());
				} else {
					values.putNull("thumb");
				}

				if (thumb2 != null) {
					values.put("thumb2", thumb2.getId());
				} else {
					values.putNull("thumb2");
				}

				if (thumb3 != null) {
					values.put("thumb3", thumb3.getId());
				} else {
					values.putNull("thumb3");
				}
				values.put("url", news.getUrl());
				values.put("url2", news.getUrl2());
				values.put("url3", news.getUrl3());
				values.put("category", news.getCategory());
				values.put("comments_count", news.getCommentsCount());
				values.put("favorite", (news.isFavorite() ? 1 : 0));
				values.put("is_read", (news.isRead() ? 1 : 0));
				values.put("timestamp", news.getTimestamp());
				values.put("categoryId", news.getCategoryId());
				values.put("bgcolor", news.getBgcolor());
				values.put("videoCapa", news.getVideoCapa());
				values.put("caption", news.getCaption());
				values.put("publicationDateLabel", news.getPublicationDateLabel());
				values.put("bloqueioPaywall", news.getBloqueioPaywall());
				values.put("permiteComentarios", news.getPermiteComentarios());
				values.put("permiteCompartilhar", news.getPermiteCompartilhar());
				values.put("type", news.getType());
				values.put("videoCapaAutoPlay", news.getVideoCapaAutoPlay());
				values.put("html", news.getHtml());
				database.insert("news", null, values);
			}

			// The read-back returns stored values, with thumbnails rebuilt by cursorToNews through
			// getThumb.
			Cursor cursor = database.query("news", allColumnsNews, " id = " + news.getId(), null, null, null, null);
			News newNews = null;
			try {
				cursor.moveToFirst();
				newNews = cursorToNews(cursor);
			} finally {
				closeCursor(cursor);
			}
			database.close();
			return newNews;
		}
	}

	/**
	 * Inserts a new news row or, when the id is already present, delegates to updateNews, then
	 * returns the row as read back; returns null when the insert throws.
	 */
	public News createNewNews(News news) {
		NewsThumb thumb = getThumb(news.getThumb());
		NewsThumb thumb2 = getThumb(news.getThumb2());
		NewsThumb thumb3 = getThumb(news.getThumb3());
		boolean exists = false;
		// The lock is held only for the existence check; the insert below takes it again
		// separately.
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			exists = doesNewsExists((int) news.getId(), database);
		}
		if (!exists) {
			try {
				
				ContentValues values = new ContentValues();
				values.put("importance", news.getImportance());
				values.put("summary", news.getSummary());
				values.put("publication_date", news.getPublicationDate());
				values.put("id", news.getId());
				values.put("color", news.getColor());
				values.put("title", news.getTitle());
				values.put("hook", news.getHook());
				if (thumb != null) {
					values.put("thumb", thumb.getId());
				} else {
					values.putNull("thumb");
				}

				if (thumb2 != null) {
					values.put("thumb2", thumb2.getId());
				} else {
					values.putNull("thumb2");
				}

				if (thumb3 != null) {
					values.put("thumb3", thumb3.getId());
				} else {
					values.putNull("thumb3");
				}
				values.put("url", news.getUrl());
				values.put("url2", news.getUrl2());
				values.put("url3", news.getUrl3());
				values.put("category", news.getCategory());
				values.put("comments_count", news.getCommentsCount());
				values.put("favorite", (news.isFavorite() ? 1 : 0));
				values.put("is_read", (news.isRead() ? 1 : 0));
				values.put("timestamp", news.getTimestamp());
				values.put("categoryId", news.getCategoryId());
				values.put("bgcolor", news.getBgcolor());
				values.put("videoCapa", news.getVideoCapa());
				values.put("caption", news.getCaption());
				values.put("publicationDateLabel", news.getPublicationDateLabel());
				values.put("bloqueioPaywall", news.getBloqueioPaywall());
				values.put("permiteComentarios", news.getPermiteComentarios());
				values.put("permiteCompartilhar", news.getPermiteCompartilhar());
				values.put("type", news.getType());
				values.put("videoCapaAutoPlay", news.getVideoCapaAutoPlay());
				values.put("html", news.getHtml());
				synchronized (dbHelper) {
					SQLiteDatabase database = dbHelper.getWritableDatabase();
					database.insert("news", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			updateNews(news);
		}
		News newNews = null;
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			Cursor cursor = database.query("news", allColumnsNews, " id = " + news.getId(), null, null, null, null);
			try {
				cursor.moveToFirst();
				newNews = cursorToNews(cursor);
			} finally {
				closeCursor(cursor);
			}
			database.close();
		}
		return newNews;
	}

	/**
	 * Maps a row read with allColumnsNews, so these indexes follow that column order. The thumb
	 * ids at 7, 25 and 26 are each turned into a NewsThumb by another query, with 0 giving null.
	 */
	private News cursorToNews(Cursor cursor) {
		News news = new News();
		news.setImportance(cursor.getDouble(0));
		news.setSummary(cursor.getString(1));
		news.setPublicationDate( cursor.getString(2));
		news.setId(cursor.getDouble(3));
		news.setColor(cursor.getString(4));
		news.setTitle(cursor.getString(5));
		news.setHook(cursor.getString(6));
		news.setThumb(getThumb(cursor.getDouble(7)));
		
		news.setUrl(cursor.getString(8));
		 

		news.setCategory(cursor.getString(9));
		news.setCommentsCount(cursor.getInt(10));
		news.setFavorite(cursor.getInt(11) == 1);
		// A failure reading is_read is printed and skipped, leaving the flag as the new News holds
		// it, so the rest of the row still maps.
		try {
			news.setRead(cursor.getInt(12) == 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		news.setTimestamp(cursor.getLong(13));
		news.setCategoryId(cursor.getLong(14));
		news.setBgcolor(cursor.getString(15));
		news.setVideoCapa(cursor.getString(16));
		news.setCaption(cursor.getString(17));
		news.setPublicationDateLabel(cursor.getString(18));
		news.setBloqueioPaywall(cursor.getString(19));
		news.setPermiteComentarios(cursor.getString(20));
		news.setPermiteCompartilhar(cursor.getString(21));
		news.setType(cursor.getString(22));
		news.setVideoCapaAutoPlay(cursor.getString(23));
		news.setHtml(cursor.getString(24));
		news.setThumb2(getThumb(cursor.getDouble(25)));
		news.setThumb3(getThumb(cursor.getDouble(26)));
		news.setUrl2(cursor.getString(27));
		news.setUrl3(cursor.getString(28));
		return news;
	}

	/**
	 * Overwrites the row with this id. publication_date, comments_count, favorite, bgcolor and the
	 * first thumb are not written, so they keep their stored values, while is_read is always reset
	 * to false.
	 */
	public News updateNews(News news) {
		ContentValues values = new ContentValues();
		values.put("importance", news.getImportance());
		values.put("summary", news.getSummary());
		values.put("id", news.getId());
		values.put("color", news.getColor());
		values.put("title", news.getTitle());
		values.put("hook", news.getHook());
		values.put("url", news.getUrl());
		values.put("categoryId", news.getCategoryId());
		values.put("category", news.getCategory());
		values.put("timestamp", news.getTimestamp());
		values.put("caption", news.getCaption());
		values.put("videoCapa", news.getVideoCapa());
		values.put("is_read", false);
		values.put("publicationDateLabel", news.getPublicationDateLabel());
		values.put("permiteCompartilhar", news.getPermiteCompartilhar());
		values.put("permiteComentarios", news.getPermiteComentarios());
		values.put("bloqueioPaywall", news.getBloqueioPaywall());
		values.put("type", news.getType());
		values.put("videoCapaAutoPlay", news.getVideoCapaAutoPlay());
		values.put("html", news.getHtml());
		NewsThumb thumb2 = getThumb(news.getThumb2());
		NewsThumb thumb3 = getThumb(news.getThumb3());
		if (thumb2 != null) {
			values.put("thumb2", thumb2.getId());
		} else {
			// A missing second or third thumbnail is written as an empty string, not NULL as in
			// createNews.
			values.put("thumb2", "");
		}
		if (thumb3 != null) {
			values.put("thumb3", thumb3.getId());
		} else {
			values.put("thumb3", "");
		}
		values.put("url2", news.getUrl2());
		values.put("url3", news.getUrl3());
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			int update = database.update("news", values, "id = " + news.getId() + " ", null);

			// No row updated means the id is new, so createNews inserts it; its own lock on
			// dbHelper succeeds because this thread already holds it.
			if (update < 1) {
				return createNews(news);
			} else {
				Cursor cursor = database.query("news", allColumnsNews, "id = '" + news.getId() + "'", null, null, null, null);
				News newNews;
				try {
					cursor.moveToFirst();

					newNews = cursorToNews(cursor);
				} finally {
					closeCursor(cursor);
				}
				database.close();
				return newNews;
			}
		}
	}
	
	/**
	 * Maps a user row by fixed positions 0 to 7, so the select feeding it must list id, name,
	 * email, token, last login, type, avatar and status in that order.
	 */
	private User cursorToUser(Cursor cursor) {
		User user = new User();
		user.setId(cursor.getInt(0));
		user.setName(cursor.getString(1));
		user.setEmail(cursor.getString(2));
		user.setToken(cursor.getString(3));
		user.setLastLogin(cursor.getString(4));
		user.setType(cursor.getString(5));
		user.setAvatar(cursor.getString(6));
		user.setStatus(cursor.getString(7));
		return user;
	}
	
	/**
	 * Sets is_read to 1 for the row with this id, which cursorToNews reads back as true; other
	 * columns stay as they are.
	 */
	public void setNewsAsRead(News news){
		ContentValues values = new ContentValues();
		values.put("is_read", "1");
		
		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.update("news", values, "id = " + news.getId(), null);
			database.close();
		}
		
	}

}
