/*
 * Reads magazine issues from the local SQLite database and turns each result row into an Issue
 * through cursorToIssue, returning plain lists or a single Issue. Queries filter by publication
 * (resolved from a cd string via getPublishByCd), by category through the issue_category link
 * table, by free-text words over publication and issue search text, and by a year-or-month window
 * taken from the year and month fields of the MavenFlipApp application object. Every method opens
 * a readable database from dbHelper, walks the cursor from the first row to past the last, closes
 * the cursor in finally and then closes the database, so no cursor or handle outlives a call. Only
 * getAllIssue and the two text searches hold the dbHelper lock while doing so.
 */
package com.maven.mavenflip.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Repository {

    /**
     * Source of every database handle in this class, and also the monitor that getAllIssue and
     * both text searches lock on, so that their open-query-close sequences never interleave with
     * each other.
     */
    private DatabaseHelper dbHelper;
    /**
     * Used only to reach the MavenFlipApp instance whose year and month fields define the date
     * windows.
     */
    private Context context;

    /**
     * Returns every issue of the publication whose cd is given, newest first by the date column.
     * If no publication matches, or its database id is zero or negative, the query is skipped and
     * an empty list comes back rather than null.
     */
    public ArrayList<Issue> getAllIssue(String cd) {
        try {
            // Resolving the cd first means an unknown cd costs one lookup and no issue query.
            Publish publishByCd = getPublishByCd(cd);
            ArrayList<Issue> list = new ArrayList<>();
            if (publishByCd != null && publishByCd.getDbId() > 0) {
                Cursor cursor = null;
                try {
                    synchronized (dbHelper) {
                        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                        // The publication id is a number read from the database, so it is
                        // concatenated into the where clause directly; ordering by date desc puts
                        // the newest issue at index 0.
                        cursor = readableDatabase.query("issues", allColumnsIssue,
                                "id_publish = " + publishByCd.getDbId(), null, null, null, " date desc");
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            Issue issue = cursorToIssue(cursor);
                            // Each issue is stamped with the cd it was requested by, which none of
                            // the other queries here do.
                            issue.setCd(cd);
                            list.add(issue);
                            cursor.moveToNext();
                        }
                        // The database is closed while the lock is still held; the cursor itself
                        // is closed afterwards in the finally block.
                        readableDatabase.close();
                    }
                } finally {
                    closeCursor(cursor);
                }
            }
            return list;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Free-text search over issues joined to their publications: every word of the query must
     * appear in either the publication or the issue search text, optionally narrowed by Type and
     * by publication cd. Results come in whatever order SQLite yields them, since the statement
     * has no order by.
     */
    public ArrayList<Issue> searchInIssues(String query, String type, String cd) {
        ArrayList<Issue> list = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        // Words are split on single spaces after deAccent, so two spaces in a row give an empty
        // term whose pattern %% matches any non-null text.
        String[] terms = deAccent(query).split(" ");
        String where = "1 = 1 ";
        for (String term : terms) {
            where = where + " and ( p.searchtxt like ? or i.searchtxt like ? ) ";
            args.add("%" + term + "%");
            args.add("%" + term + "%");
        }
        if (!type.equals("Todos")) {
            where = where + " and Type = ? ";
            args.add(type);
        }
        // The p.cd placeholder comes after all word and type placeholders, and the cd argument is
        // added last below, so the argument list stays in the same order as the question marks; an
        // empty cd means all publications.
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes from issues i, publishs p where p.id = i.id_publish and ("
                + (!cd.isEmpty() ? where + " and p.cd = ? " : where) + " ) ";
        if (!cd.isEmpty()) {
            args.add(cd);
        }
        // Holding the dbHelper lock keeps this open-query-close sequence from overlapping
        // getAllIssue or the category text search.
        synchronized (dbHelper) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.rawQuery(sql, args.toArray(new String[0]));
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursorToIssue(cursor));
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            readableDatabase.close();
        }
        return list;
    }

    /**
     * Same word and type search as searchInIssues, but only over issues that issue_category links,
     * through their idMaven, to one of the given category ids.
     */
    public ArrayList<Issue> searchInIssuesByCategory(String query, String type, String cd, int category, ArrayList<Integer> categoryIds) {
        String categories = "";
        // Joins the ids with commas, so [3, 7, 9] becomes 3,7,9 for the in list; the ids are
        // integers, so they go into the SQL text rather than being bound.
        for (int index = 0; index < categoryIds.size(); index++) {
            categories = categories + categoryIds.get(index).toString();
            if (index < categoryIds.size() - 1) {
                categories = categories + ",";
            }
        }
        Log.d("CATEGORIESSTRING", categories);
        ArrayList<Issue> list = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        // distinct is needed because an issue linked to two of the listed categories would
        // otherwise match once per link row. The select ends with an open parenthesis that the
        // where text and the closing ) below complete.
        String select = "select distinct i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes from issues i, publishs p, issue_category c where i.idMaven = c.id_issue and c.id_cat in ("
                + categories + ") and p.id = i.id_publish and (";
        String[] terms = deAccent(query).split(" ");
        String where = "1 = 1 ";
        for (String term : terms) {
            where = where + " and ( p.searchtxt like ? or i.searchtxt like ? ) ";
            args.add("%" + term + "%");
            args.add("%" + term + "%");
        }
        if (!type.equals("Todos")) {
            where = where + " and Type = ? ";
            args.add(type);
        }
        // As in searchInIssues, the cd placeholder comes last, so the cd argument added next lines
        // up with it.
        String sql = select + (!cd.isEmpty() ? where + " and p.cd = ? " : where) + " ) ";
        if (!cd.isEmpty()) {
            args.add(cd);
        }
        synchronized (dbHelper) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.rawQuery(sql, args.toArray(new String[0]));
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursorToIssue(cursor));
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            readableDatabase.close();
        }
        return list;
    }

    /**
     * Returns issues of every publication dated inside the app's current year or month window,
     * newest first. Unlike the other window queries here, the end bound is exclusive, so an issue
     * stamped exactly at the first instant of the next period is left out.
     */
    public ArrayList<Issue> searchIssueByDate() {
        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
        String start;
        String end;
        // Month 0 selects the whole year; months 1 to 12 select that month alone. Both bounds are
        // midnight at a fixed -0300 offset, so for month 3 of year Y the window runs from Y-03-01
        // 00:00-0300 to Y-04-01 00:00-0300.
        if (applicationContext.month == 0) {
            start = applicationContext.year + "-01-01 00:00-0300";
            end = applicationContext.year + 1 + "-01-01 00:00-0300";
        } else {
            start = applicationContext.month < 10
                    ? applicationContext.year + "-0" + applicationContext.month + "-01 00:00-0300"
                    : applicationContext.year + "-" + applicationContext.month + "-01 00:00-0300";
            // For month 12 the end moves to January 1 of year + 1 instead of a thirteenth month.
            end = applicationContext.month == 12 ? applicationContext.year + 1 + "-01-01 00:00-0300"
                    : applicationContext.month < 10
                    ? applicationContext.year + "-0" + (applicationContext.month + 1) + "-01 00:00-0300"
                    : applicationContext.year + "-" + (applicationContext.month + 1) + "-01 00:00-0300";
        }
        // The Z in the pattern reads the -0300 suffix as a UTC offset, so the resulting
        // milliseconds do not depend on the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
        Date endDate = null;
        Date startDate = null;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The window is compared against the date column as epoch milliseconds, so both bounds are
        // converted with getTime.
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        ArrayList<Issue> list = new ArrayList<>();
        // Unlike getAllIssue, this path takes no lock on dbHelper.
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("issues", allColumnsIssue, "date >= " + startTime + " AND  date < " + endTime,
                null, null, null, " date desc");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToIssue(cursor));
                cursor.moveToNext();
            }
        } finally {
            closeCursor(cursor);
        }
        readableDatabase.close();
        return list;
    }

    /**
     * Returns all issues of any publication linked to the given category, in the order SQLite
     * yields them; the link table is aliased p here.
     */
    public ArrayList<Issue> searchIssueByCategory(int categoryId) {
        ArrayList<Issue> list = new ArrayList<>();
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToIssue(cursor));
                cursor.moveToNext();
            }
        } finally {
            closeCursor(cursor);
        }
        readableDatabase.close();
        return list;
    }

    /**
     * Same category lookup, narrowed to the publication resolved from cd by comparing i.id_publish
     * with its database id.
     */
    public ArrayList<Issue> searchIssueByCategory(int categoryId, String cd) {
        Publish publishByCd = getPublishByCd(cd);
        ArrayList<Issue> list = new ArrayList<>();
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId + " and i.id_publish = " + publishByCd.getDbId();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToIssue(cursor));
                cursor.moveToNext();
            }
        } finally {
            Log.e("FINALLY", "");
            closeCursor(cursor);
        }
        readableDatabase.close();
        return list;
    }

    /**
     * Issues in the given category and publication whose date falls in the app's year or month
     * window. The window strings are built exactly as in searchIssueByDate().
     */
    public ArrayList<Issue> searchIssueByDateAndCategory(int categoryId, String cd) {
        Publish publishByCd = getPublishByCd(cd);
        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
        String start;
        String end;
        if (applicationContext.month == 0) {
            start = applicationContext.year + "-01-01 00:00-0300";
            end = applicationContext.year + 1 + "-01-01 00:00-0300";
        } else {
            start = applicationContext.month < 10
                    ? applicationContext.year + "-0" + applicationContext.month + "-01 00:00-0300"
                    : applicationContext.year + "-" + applicationContext.month + "-01 00:00-0300";
            end = applicationContext.month == 12 ? applicationContext.year + 1 + "-01-01 00:00-0300"
                    : applicationContext.month < 10
                    ? applicationContext.year + "-0" + (applicationContext.month + 1) + "-01 00:00-0300"
                    : applicationContext.year + "-" + (applicationContext.month + 1) + "-01 00:00-0300";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
        Date startDate = null;
        Date endDate;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
            endDate = null;
        }
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        ArrayList<Issue> list = new ArrayList<>();
        // Both bounds are inclusive here, so an issue dated exactly at the first instant of the
        // following period is also returned.
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId + " and i.id_publish = " + publishByCd.getDbId() + " and date >= " + startTime + " AND  date <= " + endTime;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToIssue(cursor));
                cursor.moveToNext();
            }
        } finally {
            Log.e("FINALLY", "");
            closeCursor(cursor);
        }
        readableDatabase.close();
        return list;
    }

    /**
     * Category plus date-window search across all publications; it matches the two-argument form
     * except that there is no id_publish condition.
     */
    public ArrayList<Issue> searchIssueByDateAndCategory(int categoryId) {
        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
        String start;
        String end;
        if (applicationContext.month == 0) {
            start = applicationContext.year + "-01-01 00:00-0300";
            end = applicationContext.year + 1 + "-01-01 00:00-0300";
        } else {
            start = applicationContext.month < 10
                    ? applicationContext.year + "-0" + applicationContext.month + "-01 00:00-0300"
                    : applicationContext.year + "-" + applicationContext.month + "-01 00:00-0300";
            end = applicationContext.month == 12 ? applicationContext.year + 1 + "-01-01 00:00-0300"
                    : applicationContext.month < 10
                    ? applicationContext.year + "-0" + (applicationContext.month + 1) + "-01 00:00-0300"
                    : applicationContext.year + "-" + (applicationContext.month + 1) + "-01 00:00-0300";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
        Date startDate = null;
        Date endDate;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
            endDate = null;
        }
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        ArrayList<Issue> list = new ArrayList<>();
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId + " and date >= " + startTime + " AND  date <= " + endTime;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToIssue(cursor));
                cursor.moveToNext();
            }
        } finally {
            Log.e("FINALLY", "");
            closeCursor(cursor);
        }
        readableDatabase.close();
        return list;
    }

    /**
     * Resolves cd to its publication and delegates; if the lookup gives null, the Publish overload
     * returns an empty list.
     */
    public ArrayList<Issue> searchIssueByDate(String cd) {
        return searchIssueByDate(getPublishByCd(cd));
    }

    /**
     * Builds the window with Calendar instead of parsing strings, so the bounds are midnight in
     * the device's default time zone rather than at -0300. Only the given publication's issues are
     * returned, newest first, with both bounds inclusive.
     */
    public ArrayList<Issue> searchIssueByDate(Publish publish) {
        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
        // Both calendars start from the current instant, and only the fields set below are
        // overwritten.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.set(Calendar.YEAR, applicationContext.year);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        if (applicationContext.month == 0) {
            // Month 0 means the whole year: January 1 of year through January 1 of year + 1.
            end.set(Calendar.YEAR, applicationContext.year + 1);
            start.set(Calendar.MONTH, 0);
            end.set(Calendar.MONTH, 0);
        } else {
            // Calendar months are zero-based, so app month 3 maps to 2 for the start and 3 for the
            // end, giving the first of month 3 through the first of month 4.
            start.set(Calendar.MONTH, applicationContext.month - 1);
            end.set(Calendar.MONTH, applicationContext.month);
            // for December the month value 12 rolls over into January of the next year
            end.set(Calendar.YEAR, applicationContext.year);
        }
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        long startMillis = start.getTimeInMillis();
        long endMillis = end.getTimeInMillis();
        ArrayList<Issue> list = new ArrayList<>();
        // A null publication or a non-positive id skips the query and returns an empty list.
        if (publish != null && publish.getDbId() > 0) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.query("issues", allColumnsIssue,
                    "date >= " + startMillis + " AND  date <= " + endMillis + " AND id_publish = "
                    + publish.getDbId(), null, null, null, " date desc");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursorToIssue(cursor));
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            readableDatabase.close();
        }
        return list;
    }

    /**
     * Runs the same publication and window query as searchFirstIssueByDate, but returns every
     * match except the newest.
     */
    public ArrayList<Issue> searchIssueByDateBlur(String cd) {
        Log.d("maven", "searchIssueByDateBlur");
        Publish publishByCd = getPublishByCd(cd);
        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
        String start;
        String end;
        if (applicationContext.month == 0) {
            start = applicationContext.year + "-01-01 00:00-0300";
            end = applicationContext.year + 1 + "-01-01 00:00-0300";
        } else {
            start = applicationContext.month < 10
                    ? applicationContext.year + "-0" + applicationContext.month + "-01 00:00-0300"
                    : applicationContext.year + "-" + applicationContext.month + "-01 00:00-0300";
            end = applicationContext.month == 12 ? applicationContext.year + 1 + "-01-01 00:00-0300"
                    : applicationContext.month < 10
                    ? applicationContext.year + "-0" + (applicationContext.month + 1) + "-01 00:00-0300"
                    : applicationContext.year + "-" + (applicationContext.month + 1) + "-01 00:00-0300";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
        Date endDate = null;
        Date startDate = null;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        ArrayList<Issue> list = new ArrayList<>();
        if (publishByCd != null && publishByCd.getDbId() > 0) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = readableDatabase.query("issues", allColumnsIssue,
                    "date >= " + startTime + " AND  date <= " + endTime + " AND id_publish = " + publishByCd.getDbId(), null,
                    null, null, " date desc");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(cursorToIssue(cursor));
                    cursor.moveToNext();
                }
                // the newest issue is left out of the result
                if (cursor.moveToFirst()) {
                    list.remove(0);
                }
            } finally {
                closeCursor(cursor);
            }
            readableDatabase.close();
        }
        return list;
    }

    /**
     * Returns the newest issue of the publication inside the app's date window, or null when the
     * publication cannot be resolved or has a non-positive id.
     */
    public Issue searchFirstIssueByDate(String cd) {
        Publish publishByCd = getPublishByCd(cd);
        MavenFlipApp applicationContext = (MavenFlipApp) context.getApplicationContext();
        String start;
        String end;
        if (applicationContext.month == 0) {
            start = applicationContext.year + "-01-01 00:00-0300";
            end = applicationContext.year + 1 + "-01-01 00:00-0300";
        } else {
            start = applicationContext.month < 10
                    ? applicationContext.year + "-0" + applicationContext.month + "-01 00:00-0300"
                    : applicationContext.year + "-" + applicationContext.month + "-01 00:00-0300";
            end = applicationContext.month == 12 ? applicationContext.year + 1 + "-01-01 00:00-0300"
                    : applicationContext.month < 10
                    ? applicationContext.year + "-0" + (applicationContext.month + 1) + "-01 00:00-0300"
                    : applicationContext.year + "-" + (applicationContext.month + 1) + "-01 00:00-0300";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
        Issue issue = null;
        Date startDate = null;
        Date endDate;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
            endDate = null;
        }
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        if (publishByCd != null && publishByCd.getDbId() > 0) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            // Ordering by date desc makes the first row the newest issue in the window, which is
            // the one converted below.
            Cursor cursor = readableDatabase.query("issues", allColumnsIssue,
                    "date >= " + startTime + " AND  date <= " + endTime + " AND id_publish = " + publishByCd.getDbId(), null,
                    null, null, " date desc");
            try {
                cursor.moveToFirst();
                Log.e("ERRO SEM ISSUE", String.valueOf(cursor.moveToFirst()));
                // no issue in the period: fall back to the publication's latest issue
                issue = !cursor.moveToFirst() ? getFirstIssue(cd) : cursorToIssue(cursor);
            } finally {
                closeCursor(cursor);
            }
            readableDatabase.close();
        }
        return issue;
    }
}
