/*
 * Stores issue records in a local SQLite table named issues and reads them back as Issue objects.
 * Each write copies Issue getters into a ContentValues map, runs an insert or update while holding
 * the lock on the shared dbHelper, then re-queries the row through allColumnsIssue and
 * cursorToIssue, so callers get what was actually stored. Most update methods behave as upserts:
 * when the update matches no row they fall back to createIssue, which inserts the row and also
 * runs createCategoriesAndIssueCategories. Read methods filter by publish, date window, favourite
 * flag or recency, and each opens the database itself and closes it before returning.
 */
package com.maven.mavenflip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Data-access class for the issues table. Every public method takes its own database handle from
 * dbHelper and serializes on that same object, so calls from different threads never interleave
 * their statements.
 */
public class Repository {

    /**
     * Shared helper that provides database handles and also serves as the single monitor that
     * every method synchronizes on.
     */
    private DatabaseHelper dbHelper;
    /**
     * Used to reach the MavenFlipApp instance, whose year and month select the date window, and
     * the resources that hold the news window length.
     */
    private Context context;

    /**
     * Inserts a full row built from the issue and returns a fresh Issue read back from the table
     * by the new row id. The download columns and favority are written only here, never by
     * updateIssue or updateIssueFromXML, so they start with whatever values the incoming issue
     * carries.
     */
    public Issue createIssue(Issue issue){

        ContentValues values = new ContentValues();

        values.put("ed",            issue.getEd());
        values.put("number",        issue.getNumero());
        values.put("title",         issue.getTitulo());
        values.put("periodicity",   issue.getPeriodicidade());
        values.put("date",          issue.getData());
        values.put("preview",       issue.getPreview());
        values.put("cover",         issue.getCapaedicao());
        values.put("idMaven",       issue.getId());
        values.put("acesso",        issue.getAcesso());
        values.put("id_publish",    issue.getIdPublish());
        values.put("download_status",    issue.getDownloadStatus());
        values.put("download_max",    issue.getDownloadMax());
        values.put("download_actual",    issue.getDownloadActual());
        values.put("datadesc", issue.getDataDesc());
        values.put("datatxt", issue.getDataText());
        // Builds a search column from number, title and both date texts joined by single spaces
        // and passed through deAccent. For example, number 12 and title "Verão" are stored as "12
        // Verao ..." after deAccent, so searches can match without accents. The same expression
        // appears in every full update so the column stays in sync.
        values.put("searchtxt", deAccent(issue.getNumero() + " " +
                        issue.getTitulo() + " " +
                        issue.getDataDesc() + " " +
                        issue.getDataText())
        );
        values.put("linkshare", issue.getLinkshare());
        values.put("metatags", issue.getMetatags());
        values.put("description", issue.getDescription());
        values.put("price", issue.getPrice());
        values.put("priceplay", issue.getPricePlay());
        values.put("buy", issue.getBuy());
        values.put("favority", issue.getFavority());
        values.put("dataUpdate", issue.getDataUpdate());
        values.put("dataDownload", issue.getDataDownload());
        values.put("sku", issue.getSku());
        values.put("adMagSmart", issue.getAdMagSmart());
        values.put("auto", issue.getAuto());
        values.put("bytes", issue.getBytes());
        values.put("especial", issue.getEspecial());

        // The monitor is reentrant, so update methods that already hold it can call this method
        // without blocking themselves.
        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            long insertId = database.insert("issues", null, values);

            // The row is queried back by the id that insert returned, so the result reflects
            // column defaults and conversions applied by the table rather than the caller's
            // object.
            Cursor cursor = database.query("issues",
                    allColumnsIssue, " id = " + insertId, null,
                    null, null, null);

            Issue newIssue = null;
            try {
                cursor.moveToFirst();
                newIssue = cursorToIssue(cursor);
            } finally {
                closeCursor(cursor);
            }

            // Categories are written from the caller's issue, not the re-read copy, so fields that
            // are not columns of issues still reach this step.
            createCategoriesAndIssueCategories(issue, database);

            // insert returns a long row id; it is narrowed to int for the Issue's db id.
            newIssue.setDbId((int) insertId);

            database.close();

            return newIssue;
        }
    }

    /**
     * Deletes by the primary key id taken from getDbId, so the issue must already carry the id
     * that createIssue assigned; an id that matches no row deletes nothing.
     */
    public void deleteIssue(Issue issue) {
        long id = issue.getDbId();
        System.out.println("Comment deleted with id: " + id);

        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.delete("issues", " id = " + id, null);
            database.close();
        }
    }

    /**
     * Upserts catalogue fields for an issue. Download progress, favority and dataDownload columns
     * other than the ones listed are left out of the update, so a refresh keeps local download
     * state and the favourite flag. When no row matches, the whole issue is inserted through
     * createIssue instead.
     */
    public Issue updateIssue(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("title", issue.getTitulo());
        values.put("ed", issue.getEd());
        values.put("number", issue.getNumero());
        values.put("periodicity", issue.getPeriodicidade());
        values.put("date", issue.getData());
        values.put("preview", issue.getPreview());
        values.put("cover", issue.getCapaedicao());
        values.put("idMaven", issue.getId());
        values.put("acesso", issue.getAcesso());
        values.put("id_publish", issue.getIdPublish());
        values.put("datadesc", issue.getDataDesc());
        values.put("datatxt", issue.getDataText());
        values.put("searchtxt", deAccent(issue.getNumero() + " " +
                        issue.getTitulo() + " " +
                        issue.getDataDesc() + " " +
                        issue.getDataText())
        );
        values.put("linkshare", issue.getLinkshare());
        values.put("metatags", issue.getMetatags());
        values.put("description", issue.getDescription());
        values.put("price", issue.getPrice());
        values.put("priceplay", issue.getPricePlay());
        values.put("buy", issue.getBuy());
        values.put("dataUpdate", issue.getDataUpdate());
        values.put("dataDownload", issue.getDataDownload());
        values.put("sku", issue.getSku());
        values.put("adMagSmart", issue.getAdMagSmart());
        values.put("auto", issue.getAuto());
        values.put("bytes", issue.getBytes());
        values.put("especial", issue.getEspecial());

        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            int num;
            // se o id_publish for 0, a chave é direto pela edição
            if (issue.getIdPublish() == 0) {
                // update returns the number of rows changed, which decides between the update path
                // and the insert fallback below.
                num = database.update("issues", values, "ed = ?", new String[]{String.valueOf(issue.getEd())});
            }
            else {
                num = database.update("issues", values, "id_publish = " + issue.getIdPublish() + " and ed = ?", new String[]{String.valueOf(issue.getEd())});
            }
            // Zero matched rows means the issue is new locally; createIssue runs while this thread
            // still holds the lock, which is allowed because the monitor is reentrant.
            if (num < 1 ) {
                return createIssue(issue);
            } else {

                // On the insert path categories are handled inside createIssue, so they are
                // refreshed here only for an existing row.
                createCategoriesAndIssueCategories(issue, database);

                // The row is read back by ed alone, regardless of id_publish, and the first
                // matching row is returned.
                Cursor cursor = database.query("issues",
                        allColumnsIssue, "ed = ?", new String[]{String.valueOf(issue.getEd())},
                        null, null, null);

                Issue newIssue = null;
                try {
                    cursor.moveToFirst();
                    newIssue = cursorToIssue(cursor);
                } finally {
                    closeCursor(cursor);
                }
                database.close();
                return newIssue;
            }
        }
    }

    /**
     * Writes only the four download progress columns for rows matching ed and reports whether any
     * row changed. Unlike the other update methods it never inserts, so it returns false when the
     * issue is not stored yet.
     */
    public boolean updateIssueDownloadShort(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("download_status", issue.getDownloadStatus());
        values.put("download_max", issue.getDownloadMax());
        values.put("download_actual", issue.getDownloadActual());
        values.put("dataDownload", issue.getDataDownload());

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int num = database.update("issues", values, "ed = ?", new String[]{String.valueOf(issue.getEd())});
            database.close();
            return num > 0;
        }
    }

    /**
     * Updates download progress matched by both id_publish and ed, inside a non-exclusive
     * transaction so the update and the category refresh commit together. When no row matches, the
     * issue is inserted through createIssue and that result is returned directly without the
     * re-read below.
     */
    public Issue updateIssueDownload(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("download_status", issue.getDownloadStatus());
        values.put("download_max", issue.getDownloadMax());
        values.put("download_actual", issue.getDownloadActual());
        values.put("dataDownload", issue.getDataDownload());

        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            Issue newIssue = null;

            database.beginTransactionNonExclusive();

            try {
                int num = database.update("issues", values, "id_publish = " + issue.getIdPublish() + " and ed = ?", new String[]{String.valueOf(issue.getEd())});
                if (num < 1 ) {
                    // The return inside try still passes through finally, so endTransaction always
                    // runs and commits because setTransactionSuccessful was called just before.
                    newIssue = createIssue(issue);

                    // On this path categories are written from the issue returned by createIssue,
                    // which already ran the same step once with the caller's issue.
                    createCategoriesAndIssueCategories(newIssue, database);
                    database.setTransactionSuccessful();
                    return newIssue;
                } else {
                    createCategoriesAndIssueCategories(issue, database);
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }

            // Reached only when the update matched a row; the transaction has ended, and the row
            // is re-read by ed alone.
            Cursor cursor = database.query("issues",
                    allColumnsIssue, "ed = ?", new String[]{String.valueOf(issue.getEd())},
                    null, null, null);

            try {
                cursor.moveToFirst();
                newIssue = cursorToIssue(cursor);
            } finally {
                closeCursor(cursor);
            }
            database.close();
            return newIssue;
        }
    }

    /**
     * Updates only the auto column, matched by id_publish and ed, with the same transaction and
     * insert-fallback pattern as updateIssueDownload. The update path logs the new value and does
     * not touch categories.
     */
    public Issue updateIssueAuto(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("auto", issue.getAuto());

        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            Issue newIssue = null;

            database.beginTransactionNonExclusive();

            try {
                int num = database.update("issues", values, "id_publish = " + issue.getIdPublish() + " and ed = ?", new String[]{String.valueOf(issue.getEd())});
                if (num < 1 ) {
                    newIssue = createIssue(issue);

                    createCategoriesAndIssueCategories(newIssue, database);
                    database.setTransactionSuccessful();
                    return newIssue;
                } else {
                    Log.d("1236", "auto da issue é " + issue.getAuto() + ": " + issue.getTitulo());
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }

            Cursor cursor = database.query("issues",
                    allColumnsIssue, "ed = ?", new String[]{String.valueOf(issue.getEd())},
                    null, null, null);

            try {
                cursor.moveToFirst();
                newIssue = cursorToIssue(cursor);
            } finally {
                closeCursor(cursor);
            }
            database.close();
            return newIssue;
        }
    }

    /**
     * Sets only the favority column for the row matched by id_publish and ed. If no row matches,
     * the full issue is inserted, taking its favority value along with everything else.
     */
    public Issue updateFavIssue(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("favority", issue.getFavority());

        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int num = database.update("issues", values, "id_publish = " + issue.getIdPublish() + " and ed = ?", new String[]{String.valueOf(issue.getEd())});
            if (num < 1 ) {
                return createIssue(issue);
            } else {

                Cursor cursor = database.query("issues",
                        allColumnsIssue, "ed = ?", new String[]{String.valueOf(issue.getEd())},
                        null, null, null);

                Issue newIssue = null;
                try {
                    cursor.moveToFirst();
                    newIssue = cursorToIssue(cursor);
                } finally {
                    closeCursor(cursor);
                }
                database.close();
                return newIssue;
            }
        }
    }

    /**
     * Recomputes downloaded progress for one issue from its pages rows and stores it in
     * download_actual. The query groups by id_issue while filtering on a single id, so it yields
     * at most one row. Returns the stored sum, or 0 when the issue has no pages or the sum is
     * zero.
     */
    public int updateIssueDownloadActual(int idIssue) {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = null;
            int dados = 0;
            try {
                // Each page's download value is halved, summed and weighted by 7, thumbnails are
                // summed as is, and text values are halved. For two pages with download 2,
                // download_thumb 1 and download_text 2 the columns give 14, 2 and 2, so dados
                // becomes 18.
                cursor = database.rawQuery(
                        "select sum(download/2)*7, sum(download_thumb), sum(download_text/2) from pages p where p.id_issue = " + idIssue + " group by id_issue ",
                        null);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    dados = cursor.getInt(0) + cursor.getInt(1) + cursor.getInt(2);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            // A zero total is never written, so an existing download_actual value is left
            // unchanged when no progress is found.
            if (dados > 0 ) {
                ContentValues values = new ContentValues();

                values.put("download_actual", dados);

                database.update("issues", values, "id = " + idIssue, null);
                return dados;
            }

            database.close();
            return 0;
        }
    }

    /**
     * Upserts priceplay and buy keyed on sku instead of id_publish and ed, and re-reads the row by
     * the same sku; an unknown sku inserts the whole issue.
     */
    public Issue updateIssuePricePlayBySku(Issue issue) {

        ContentValues values = new ContentValues();

        values.put("priceplay", issue.getPricePlay());
        values.put("buy", issue.getBuy());

        synchronized ( dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int num = database.update("issues", values, " sku = ?", new String[]{String.valueOf(issue.getSku())});
            if ( num < 1 ) {
                return createIssue(issue);
            } else {

                Cursor cursor = database.query("issues",
                        allColumnsIssue, "sku = ?", new String[]{String.valueOf(issue.getSku())},
                        null, null, null);

                Issue newIssue = null;
                try {
                    cursor.moveToFirst();
                    newIssue = cursorToIssue(cursor);
                } finally {
                    closeCursor(cursor);
                }
                database.close();
                return newIssue;
            }

        }
    }

    /**
     * Upserts catalogue data matched by id_publish and ed. It is the only writer of the categorias
     * column, and it leaves priceplay, buy, favority, download progress and dataDownload untouched
     * on existing rows, so local purchase and download state survive a catalogue refresh.
     */
    public Issue updateIssueFromXML(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("ed", issue.getEd());
        values.put("number", issue.getNumero());
        values.put("title", issue.getTitulo());
        values.put("periodicity", issue.getPeriodicidade());
        values.put("date", issue.getData());
        values.put("preview", issue.getPreview());
        values.put("cover", issue.getCapaedicao());
        values.put("idMaven", issue.getId());
        values.put("acesso", issue.getAcesso());
        values.put("id_publish", issue.getIdPublish());
        values.put("datadesc", issue.getDataDesc());
        values.put("datatxt", issue.getDataText());
        values.put("searchtxt", deAccent(issue.getNumero() + " " +
                        issue.getTitulo() + " " +
                        issue.getDataDesc() + " " +
                        issue.getDataText())
        );
        values.put("linkshare", issue.getLinkshare());
        values.put("metatags", issue.getMetatags());
        values.put("description", issue.getDescription());
        values.put("price", issue.getPrice());
        values.put("dataUpdate", issue.getDataUpdate());
        values.put("sku", issue.getSku());
        values.put("adMagSmart", issue.getAdMagSmart());
        values.put("categorias", issue.getCategorias());
        values.put("auto", issue.getAuto());
        values.put("bytes", issue.getBytes());
        values.put("especial", issue.getEspecial());

        synchronized ( dbHelper ) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            int num = database.update("issues", values, "id_publish = " + issue.getIdPublish() + " and ed = ?", new String[]{String.valueOf(issue.getEd())});
            if (num < 1) {
                Log.d("maven", "Nao encontrei issue, criando nova " + issue.getTitulo() + "|" + issue.getCapaedicao());
                // The handle is closed before delegating, and createIssue then opens its own
                // handle from dbHelper.
                database.close();
                return createIssue(issue);
            } else {

                createCategoriesAndIssueCategories(issue, database);

                Cursor cursor = database.query("issues",
                        allColumnsIssue, "ed = ?", new String[]{String.valueOf(issue.getEd())},
                        null, null, null);

                Issue newIssue = null;
                try {
                    cursor.moveToFirst();
                    newIssue = cursorToIssue(cursor);
                } finally {
                    closeCursor(cursor);
                }
                database.close();
                return newIssue;
            }
        }
    }

    /**
     * Returns every issue stored for the given publish db id, in no explicit order, and copies the
     * publish's cd onto each one. The publish is looked up before the lock is taken.
     */
    public ArrayList<Issue> getAllIssue(int publishDbId) {
        Publish publish = getPublish(publishDbId);
        ArrayList<Issue> issues = new ArrayList<Issue>();

        synchronized ( dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("issues",
                    allColumnsIssue, "id_publish = " + publishDbId, null,
                    null, null, null);

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Issue issue = cursorToIssue(cursor);
                    issue.setCd(publish.getCd());
                    issues.add(issue);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        return issues;
    }

    /**
     * Returns the issues of one publish whose date falls in the year or month chosen by app.year
     * and app.month, newest first. The window bounds are built as text at a fixed -0300 offset,
     * parsed to epoch milliseconds, and compared with the date column, which is stored in
     * milliseconds.
     */
    public ArrayList<Issue> getAllIssueByDate(int publishDbId) {
        Publish publish = getPublish(publishDbId);
        ArrayList<Issue> issues = new ArrayList<Issue>();

        MavenFlipApp app = (MavenFlipApp) context.getApplicationContext();

        String data_inicio = "", data_fim = "";

        // Month 0 selects the whole year, from January 1 of app.year up to January 1 of app.year +
        // 1. Any other month m starts on day 1 of m, zero-padded below 10, and ends on day 1 of m
        // + 1. December rolls the end over to January of the next year.
        if (app.month == 0) {
            data_inicio = app.year + "-01-01 00:00-0300" ;
            data_fim = (app.year+1) + "-01-01 00:00-0300";
        }
        else {
            data_inicio = (app.month < 10 ? app.year + "-0" + app.month + "-01 00:00-0300" : app.year + "-" + app.month + "-01 00:00-0300" );
            if ( app.month == 12 )
                data_fim = (app.year + 1) + "-01-01 00:00-0300";
            else
                data_fim = app.year + "-" + (app.month + 1) + "-01 00:00-0300";
        }

        // The Z pattern letter reads offsets such as -0300, so both bounds are fixed instants
        // independent of the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");

        Date dataInicial = null;
        Date dataFim = null;

        try {
            dataInicial = format.parse(data_inicio);
            dataFim = format.parse(data_fim);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // getTime turns both bounds into milliseconds since the epoch, the same unit the query
        // compares against the date column.
        long lInicial = dataInicial.getTime();
        long lFinal = dataFim.getTime();

        synchronized ( dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // An unknown publish, or one without a positive db id, returns an empty list without
            // querying.
            if (publish != null && publish.getDbId() > 0) {

                // Both bounds are inclusive, so an issue dated exactly at the first instant of the
                // next period also appears here.
                Cursor cursor = database.query("issues",
                        allColumnsIssue, "date >= " + lInicial + " AND  date <= " + lFinal + " AND id_publish = " + publishDbId, null,
                        null, null, " date desc");

                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Issue issue = cursorToIssue(cursor);
                        issue.setCd(publish.getCd());
                        issues.add(issue);
                        cursor.moveToNext();
                    }
                } finally {
                    closeCursor(cursor);
                }
            }
            database.close();
        }
        return issues;
    }

    /**
     * Returns up to 20 of the newest issues dated after a cutoff that is days_news days before
     * now. An empty type means no filter. Otherwise only issues whose publish has that type are
     * kept, using a subquery on publishs with type bound as a parameter. type.isEmpty() is called
     * directly, so callers pass an empty string rather than null when they want no filter.
     */
    public ArrayList<Issue> getAllNewsIssues(String type) {
        ArrayList<Issue> issues = new ArrayList<Issue>();

        Calendar calendar = Calendar.getInstance();
        // Subtracting days on a Calendar set to now gives the cutoff instant. For example, with
        // days_news 30 the cutoff is 30 days before the current moment, in milliseconds.
        calendar.add(Calendar.DAY_OF_MONTH, - context.getResources().getInteger(R.integer.days_news));
        String ate = "" + calendar.getTimeInMillis();

        synchronized ( dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor;
            if (type.isEmpty()) {
                cursor = database.query("issues",
                        allColumnsIssue, "date > " + ate, null,
                        null, null, "date desc", "20");
            }
            else {
                cursor = database.query("issues",
                        allColumnsIssue, "date > " + ate + " and id_publish in ( select id from publishs where type = ? )", new String[]{type},
                        null, null, "date desc", "20");
            }

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Issue issue = cursorToIssue(cursor);
                    issues.add(issue);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }
        return issues;
    }
    /**
     * Shortcut for the unfiltered case, passing an empty type.
     */
    public ArrayList<Issue> getAllNewsIssues() {
        return getAllNewsIssues("");
    }

    /**
     * Returns issues whose favority column equals exactly 1, newest first; any other value counts
     * as not favourite.
     */
    public ArrayList<Issue> getAllFavIssues() {
        ArrayList<Issue> issues = new ArrayList<Issue>();

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("issues",
                    allColumnsIssue, "favority = 1", null,
                    null, null, "date desc");

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Issue issue = cursorToIssue(cursor);
                    issues.add(issue);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }
        return issues;
    }

    /**
     * Returns every stored issue across all publishes, newest first, without setting cd.
     */
    public ArrayList<Issue> getAllIssue() {
        ArrayList<Issue> issues = new ArrayList<Issue>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("issues", allColumnsIssue, null, null, null, null, " date desc");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Issue issue = cursorToIssue(cursor);
                    issues.add(issue);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        return issues;
    }

    /**
     * Finds the publish by cd and returns its newest issue by date with cd set, or null when the
     * publish is unknown or has no issues.
     */
    public Issue getFirstIssue(String cdPublish) {
        Publish publish = getPublishByCd(cdPublish);
        Issue issue = null;

        if (publish != null && publish.getDbId() > 0) {
            synchronized (dbHelper) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();

                Cursor cursor = database.query("issues",
                        allColumnsIssue, "id_publish = " + publish.getDbId(), null,
                        null, null, " date desc");

                try {
                    // moveToFirst returns false on an empty result, which leaves issue null
                    // instead of reading from an empty cursor.
                    if (cursor.moveToFirst()) {
                        issue = cursorToIssue(cursor);
                        issue.setCd(cdPublish);
                    }
                } finally {
                    closeCursor(cursor);
                }
                database.close();
            }
        }
        return issue;
    }

    /**
     * Returns all issues of the publish found by cd, newest first, except the newest one, which is
     * what getFirstIssue returns. An unknown publish or a single stored issue yields an empty
     * list.
     */
    public ArrayList<Issue> getAllIssueBlur(String cdPublish) {
        Publish publish = getPublishByCd(cdPublish);

        ArrayList<Issue> issues = new ArrayList<Issue>();

        if (publish != null && publish.getDbId() > 0) {
            synchronized ( dbHelper) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();

                Cursor cursor = database.query("issues",
                        allColumnsIssue, "id_publish = " + publish.getDbId(), null,
                        null, null, " date desc");

                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Issue issue = cursorToIssue(cursor);
                        issue.setCd(cdPublish);
                        issues.add(issue);
                        cursor.moveToNext();
                    }
                } finally {
                    closeCursor(cursor);
                }
                database.close();
            }
        }
        // The size check keeps remove(0) from throwing on an empty list.
        if (issues.size() > 0 )
            issues.remove(0);

        return issues;
    }

}
