/*
 * Stores and reads the app's publications, favorites, reset versions, category links and issues in
 * a local SQLite database reached through DatabaseHelper. Most methods follow one pattern: take
 * the lock on dbHelper, open a database handle, run one query or write, map each cursor row by
 * column position into a model object, then close the cursor and the database before returning.
 * The column-name arrays fix the order in which rows come back, so each cursor mapper depends on
 * its array's positions. Writes that span several tables run in a fixed order: the parent row is
 * inserted first, and its generated id is then copied into child rows such as banners, pages and
 * index entries.
 */
package com.maven.mavenflip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.IssueCategory;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.PublishIssue;
import com.maven.mavenflip.model.RecursiveCategories;
import com.maven.mavenflip.model.neoflipND.Favorite;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteFullException;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import android.text.Html;
import com.maven.mavenflip.model.PostIt;
import java.text.Normalizer;
import java.util.regex.Pattern;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.model.Media;
import com.maven.mavenflip.model.TextItem;
import android.database.sqlite.SQLiteStatement;
import com.maven.mavenflip.model.Config;
import com.maven.mavenflip.model.Permission;
import com.maven.mavenflip.model.TextItemSearch;
import com.maven.mavenflip.model.User;
import com.maven.noticias.model.News;
import com.maven.noticias.model.NewsThumb;
import java.util.Locale;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;


public class Repository {

    /**
     * Column order matters here: cursorToPublish reads values by position, so index 0 is the row
     * id, 6 is type and 13 is lojaprodutourl, and inserting or moving a name shifts every later
     * read.
     */
    private String[] allColumnsPublish = { "id",
            "cd",
            "title",
            "cover",
            "customer",
            "searchtxt",
            "type",
            "category",
            "periodicity",
            "prefix",
            "about",
            "backgroundportrait",
            "backgroundlandscape",
            "lojaprodutourl"
    };

    private String[] allColumnsIssue = { "id",
            "ed",
            "number",
            "title",
            "periodicity",
            "date",
            "preview",
            "cover",
            "idMaven",
            "acesso",
            "id_publish",
            "download_status",
            "download_max",
            "download_actual",
            "datadesc",
            "datatxt",
            "searchtxt",
            "linkshare",
            "metatags",
            "description",
            "categorias",
            "price",
            "priceplay",
            "buy",
            "favority",
            "lastreadpage",
            "dataUpdate",
            "dataDownload",
            "sku",
            "adMagSmart",
            "auto",
            "bytes",
            "especial"
    };

    private String[] allColumnsPage = { "id",
            "ed",
            "image",
            "thumb",
            "width",
            "height",
            "pageid",
            "download",
            "download_thumb",
            "id_issue",
            "number",
            "texturl",
            "xmlurl",
            "html",
            "type",
            "favority",
            "download_text",
            "pdf",
            "svg",
    };

    private String[] allColumnsLink = { "id",
            "x",
            "y",
            "width",
            "height",
            "href",
            "id_page",
            "type",
            "icon",
    };

    private String[] allColumnsIndex = { "id",
            "title",
            "pageid",
            "number_page",
            "id_issue"};

    private String[] allColumnsGallery = { "id",
            "title",
            "x",
            "y",
            "width",
            "height",
            "id_page",
            "icon"};

    private String[] allColumnsPic = { "id",
            "title",
            "href",
            "id_gallery",
    };

    private String[] allColumnsVideo = { "id",
            "x",
            "y",
            "width",
            "height",
            "href",
            "id_page",
            "label",
            "online",
            "icon",
    };

    private String[] allColumnsSound = { "id",
            "x",
            "y",
            "width",
            "height",
            "href",
            "id_page",
            "icon",
    };

    private String[] allColumnsConfig = { "id",
            "key",
            "value",
    };


    private String[] allColumnsPostIts = { "id",
            "text",
            "x",
            "y",
            "width",
            "height",
            "id_page",
            "postid",
    };

    private String[] allColumnsBanners = { "id",
            "width",
            "height",
            "link",
            "type",
            "src",
            "media",
            "place",
            "html",
            "id_page",
            "id_publish",
            "id_issue",
    };

    private String[] allColumnsCategory = { "id",
            "id_cat",
            "title",
            "image",
            "thumb",
            "title_en",
            "title_es",
    };

    private String[] allColumnsItemText = { "id",
            "x",
            "y",
            "width",
            "height",
            "px",
            "py",
            "pagew",
            "pageh",
            "id_page",
            "text",
    };

    private String[] allColumnsCategoryRecursive = { "id_cat"
    };

    private String[] allColumnsIssueCategory = { "id_cat",
            "id_issue"
    };

    /**
     * Ends with thumb2, thumb3, url2 and url3, which allColumnsNewsUpdate below does not include;
     * otherwise the two lists name the same columns in the same order.
     */
    private String[] allColumnsNews = {"importance",
            "summary",
            "publication_date",
            "id",
            "color",
            "title",
            "hook",
            "thumb",
            "url",
            "category",
            "comments_count",
            "favorite",
            "is_read",
            "timestamp",
            "categoryId",

            "bgcolor",
            "videoCapa",
            "caption",
            "publicationDateLabel",
            "bloqueioPaywall",
            "permiteComentarios",
            "permiteCompartilhar",
            "type",
            "videoCapaAutoPlay",
            "html",

            "thumb2",
            "thumb3",
            "url2",
            "url3"

    };

    private String[] allColumnsNewsUpdate = {
            "importance",
            "summary",
            "publication_date",
            "id",
            "color",
            "title",
            "hook",
            "thumb",
            "url",
            "category",
            "comments_count",
            "favorite",
            "is_read",
            "timestamp",
            "categoryId",

            "bgcolor",
            "videoCapa",
            "caption",
            "publicationDateLabel",
            "bloqueioPaywall",
            "permiteComentarios",
            "permiteCompartilhar",
            "type",
            "videoCapaAutoPlay",
            "html"
    };

    private String[] allColumnsNewsThumb = {
            "active",
            "path_thumb",
            "id",
            "creation_date",
            "path_media",
            "type_path",
            "bytes",
            "copyright",
            "type_media",
            "content_type",
            "name",
    };

    private String[] allColumnsUser = {
            "id",
            "name",
            "email",
            "token",
            "lastLogin",
            "type",
            "avatar",
            "status",
    };


    private String[] allColumnsLabel = {"id",
            "name",
            "value",
    };

    private String[] allColumnsVersao = {
            "versao"
    };

    /**
     * getFavorites reads these by position: 0 cd, 1 ed, 2 page as int, 3 image_url, 4 date as
     * long, 5 title.
     */
    private String[] allColumnsFavorites = {"cd",
            "ed",
            "page",
            "image_url",
            "date",
            "title",};

    /**
     * Created once per Repository, so synchronizing on it serializes calls only among methods of
     * this same instance.
     */
    private DatabaseHelper dbHelper;
    private Context context;
    private final Boolean readOnly;

    /**
     * Only builds the helper; no database is opened until a method asks dbHelper for a handle.
     */
    public Repository(Context context, Boolean readOnly) {
        dbHelper = new DatabaseHelper(context);
        this.context = context;
        this.readOnly = readOnly;

    }

    public void closeCursor(Cursor cursor) {
        cursor.close();
    }

    /** Lets a caught Throwable out unchanged: unchecked ones as they are, checked ones wrapped. */
    private static RuntimeException rethrow$(Throwable thrown) {
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        return thrown instanceof RuntimeException ? (RuntimeException) thrown : new RuntimeException(thrown);
    }

    /**
     * getReadableDatabase opens the database if it is not already open, so this reports on a
     * handle it has just obtained.
     */
    public boolean isOpen() {
        return dbHelper.getReadableDatabase().isOpen();
    }

    /**
     * Obtains a handle first, which may open the database, and then closes it if it is open.
     */
    public void closeDB(){
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * onlyPages true selects rows whose page is -1, the value the two-argument favorite overloads
     * use; false selects rows with page 0 or higher. Results are sorted by date, then page.
     */
    public ArrayList<Favorite> getFavorites(boolean onlyPages) {
        ArrayList<Favorite> favorites = new ArrayList<Favorite>();
        String where;
        if(onlyPages) {
            where = "page = -1";
        } else {
            where = "page > -1";
        }

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("favorites",
                    allColumnsFavorites, where, null, null, null,
                    "date, page");

            try {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A null title is turned into an empty string; the other columns are passed
                    // through as read.
                    Favorite favorite = new Favorite(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.isNull(5) ? "" : cursor.getString(5));
                    favorites.add(favorite);
                    cursor.moveToNext();
                }
            } finally {
                // Closing in finally releases the cursor even if a row fails to map; the database
                // is closed only after the cursor.
                closeCursor(cursor);
            }
            database.close();
        }

        return favorites;
    }

    /**
     * Uses page -1 to address a favorite for the whole edition rather than for one page.
     */
    public boolean isFavorite(String cd, String ed) {
        return isFavorite(cd, ed, -1);

    }

    public boolean isFavorite(String cd, String ed, int page) {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("favorites",
                    new String[]{"cd"}, "cd=? and ed=? and page=?",
                    new String[]{cd, ed, "" + page}, null, null, null);
            int count = 0;

            try {
                cursor.moveToFirst();
                // Only the row count is used; any matching row makes the pair a favorite.
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }

            boolean isFavorite = count > 0;
            closeCursor(cursor);
            database.close();

            return isFavorite;
        }
    }

    /**
     * Removes the whole-edition entry stored with page -1, matching isFavorite(cd, ed).
     */
    public void deleteFavorite(String cd, String ed) {
        deleteFavorite(cd, ed, -1);
    }

    public void deleteFavorite(String cd, String ed, int page) {
        String where = "cd=? and ed=? and page=?";

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Deletes every row matching all three values; no row matching is not an error and leaves
        // the table unchanged.
        database.delete("favorites", where, new String[]{String.valueOf(cd), String.valueOf(ed), "" + page});
        database.close();
    }

    public boolean insertFavorite(String cd, String ed, int page, String image_url, long date, String title) {
        ContentValues values = new ContentValues();
        values.put("cd", cd);
        values.put("ed", ed);
        values.put("page", page);
        values.put("image_url", image_url);
        values.put("date", date);
        values.put("title", title);

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id or -1 on failure, so a positive id means
        // the row was stored.
        boolean isInserted = 0 < database.insert("favorites", null, values);
        database.close();

        return isInserted;
    }


    /**
     * Returns true when any stored version is greater than or equal to the one given. With stored
     * rows {3}, asking for 2 or 3 gives true and asking for 4 gives false.
     */
    public boolean isVersaoReset(int versao) {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("reset",
                    allColumnsVersao, allColumnsVersao[0] + ">=?",
                    new String[]{"" + versao}, null, null, null);
            int count = 0;

            try {
                cursor.moveToFirst();
                count = cursor.getCount();
            } catch (Throwable e) {
                closeCursor(cursor);
                throw e;
            }

            boolean isReset = count > 0;
            closeCursor(cursor);
            database.close();

            return isReset;
        }
    }

    /**
     * Records one version number in the reset table; the result follows the row-id check used by
     * insertFavorite.
     */
    public boolean insertVersaoReset(int versao) {
        ContentValues values = new ContentValues();
        values.put(allColumnsVersao[0], versao);

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            boolean isInserted = 0 < database.insert("reset", null, values);
            database.close();

            return isInserted;
        }

    }

    /**
     * Delegates the reset to the helper with a writable handle and closes the handle once it
     * finishes.
     */
    public void resetDatabase() {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            dbHelper.resetDatabase(database);
            database.close();
        }
    }

    public PublishIssue createPublish(PublishIssue publish) {
        ContentValues values = new ContentValues();
        values.put("cd", publish.getCd());
        values.put("title", publish.getTitulo());
        values.put("cover", publish.getCapa());
        values.put("customer", publish.getCliente());
        // The search text joins customer, title and customer again with spaces and passes the
        // result through deAccent.
        values.put("searchtxt", deAccent(publish.getCliente() + " " + publish.getTitulo() + " " + publish.getCliente()));
        values.put("type", publish.getType());
        values.put("category", publish.getCategoria());
        values.put("periodicity", publish.getPeriodicidade());
        values.put("prefix", publish.getPrefix());
        values.put("about", publish.getSobre());
        values.put("backgroundportrait", publish.getBackgroundportrait());
        values.put("backgroundlandscape", publish.getBackgroundlandscape());
        values.put("lojaprodutourl", publish.getLojaProdutoUrl());

        PublishIssue insertedPublish = null;
        long insertId;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The generated row id is kept because it is used both to re-read the row and to link
            // the banners inserted afterwards.
            insertId = database.insert("publishs", null, values);

            // Re-reading the new row returns the values as SQLite stored them, with the generated
            // id filled in by cursorToPublish.
            Cursor cursor = database.query("publishs",
                    allColumnsPublish, " id = " + insertId, null, null, null, null);
            try {
                cursor.moveToFirst();
                insertedPublish = cursorToPublish(cursor);
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }

        // Banners are written after the lock is released and the database closed, each stamped
        // with the new publication id cast to int.
        for (Banner banner : publish.getBanners()) {
            banner.setIdPublish((int) insertId);
            createBanner(banner);
        }

        return insertedPublish;
    }

    /**
     * Acts as an upsert keyed on cd: it updates the existing row, and if no row matched it inserts
     * through createPublish, which also stores the banners.
     */
    public PublishIssue updatePublish(PublishIssue publish) {
        ContentValues values = new ContentValues();
        values.put("cd", publish.getCd());
        values.put("title", publish.getTitulo());
        values.put("cover", publish.getCapa());
        values.put("customer", publish.getCliente());
        values.put("searchtxt", deAccent(publish.getCliente() + " " + publish.getTitulo() + " " + publish.getCliente()));
        values.put("type", publish.getType());
        values.put("category", publish.getCategoria());
        values.put("periodicity", publish.getPeriodicidade());
        values.put("prefix", publish.getPrefix());
        values.put("about", publish.getSobre());
        values.put("backgroundportrait", publish.getBackgroundportrait());
        values.put("backgroundlandscape", publish.getBackgroundlandscape());
        values.put("lojaprodutourl", publish.getLojaProdutoUrl());

        int ret = 0;
        PublishIssue updatedPublish;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // update returns how many rows it changed; that count decides between the update path
            // and the insert path below.
            ret = database.update("publishs", values, "cd = ?", new String[]{String.valueOf(publish.getCd())});
            database.close();
        }

        if (ret < 1) {
            return createPublish(publish);

        } else {
            synchronized (dbHelper) {
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                // Re-reads by cd instead of by id because the caller's object may not carry the
                // database id.
                Cursor cursor = database.query("publishs",
                        allColumnsPublish, "cd = ?", new String[]{String.valueOf(publish.getCd())}, null, null, null);
                updatedPublish = null;

                try {
                    cursor.moveToFirst();
                    updatedPublish = cursorToPublish(cursor);
                } finally {
                    closeCursor(cursor);
                }

                database.close();

            }

            // Existing banners are deleted and then recreated from the incoming list, so the
            // stored banners always end up equal to publish.getBanners().
            if (updatedPublish != null) {
                deleteAllBannersPublish(updatedPublish.getDbId());

                for (Banner banner : publish.getBanners()) {
                    banner.setIdPublish(updatedPublish.getDbId());
                    createBanner(banner);
                }
            }

            return updatedPublish;
        }
    }


    /**
     * Returns every publication row without banners and in no requested order; the result is
     * empty, never null, when the table is empty.
     */
    public ArrayList<Publish> getAllPublish() {
        ArrayList<Publish> publishs = new ArrayList<Publish>();

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("publishs",
                    allColumnsPublish, null, null, null, null, null);

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Publish publish = cursorToPublish(cursor);
                    publishs.add(publish);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }

        return publishs;
    }


    public ArrayList<Publish> getAllPublishByCategory(int categoryId) {
        ArrayList<Publish> publishs = new ArrayList<Publish>();

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            // The category id is concatenated into the selection; because it is an int, the clause
            // stays a plain numeric comparison.
            Cursor cursor = database.query("publishs",
                    allColumnsPublish, "category = " + categoryId, null, null, null, null);

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Publish publish = cursorToPublish(cursor);
                    publishs.add(publish);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }

        return publishs;
    }

    /**
     * An empty type returns up to limit publications of any type; otherwise only rows whose type
     * equals it. A limit of 10 is passed as the string "10". A null type throws
     * NullPointerException at isEmpty.
     */
    public ArrayList<Publish> getPublishsLimit(int limit, String type) {
        ArrayList<Publish> publishs = new ArrayList<Publish>();

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor;

            if (type.isEmpty()) {
                cursor = database.query("publishs",
                        allColumnsPublish, null, null, null, null, null, "" + limit);
            } else {
                cursor = database.query("publishs",
                        allColumnsPublish, " type = ?", new String[]{type}, null, null, null, "" + limit);

            }

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Publish publish = cursorToPublish(cursor);
                    publishs.add(publish);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }

        return publishs;
    }

    /**
     * Same as the two-argument form with no type filter.
     */
    public ArrayList<Publish> getPublishsLimit(int limit) {
        return getPublishsLimit(limit, "");
    }

    /**
     * Returns null when no row has this cd; if several do, the object built from the last row is
     * returned.
     */
    public Publish getPublishByCd(String cd) {
        Publish selectedPublish = null;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            Cursor cursor = database.query("publishs",
                    allColumnsPublish, "cd = ?", new String[]{cd}, null, null, null);

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    selectedPublish = cursorToPublish(cursor);
                    // Banners are loaded with the same open database handle, so this nested read
                    // happens before the handle is closed below.
                    selectedPublish.setBanners(getAllPublishBanner(selectedPublish.getDbId(), database));
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }


        return selectedPublish;
    }

    /**
     * Looks the row up by database id and attaches its banners using that same id; returns null
     * when no row matches.
     */
    public Publish getPublish(int id) {
        Publish selectedPublish = null;

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("publishs",
                    allColumnsPublish, "id = '" + id + "'", null, null, null, null);

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    selectedPublish = cursorToPublish(cursor);
                    selectedPublish.setBanners(getAllPublishBanner(id, database));

                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }

            database.close();
        }

        return selectedPublish;
    }

    /**
     * Reads columns by position as laid out in allColumnsPublish; index 5, searchtxt, is skipped,
     * so the search text is never copied into the model.
     */
    private PublishIssue cursorToPublish(Cursor cursor) {
        PublishIssue publish = new PublishIssue();
        publish.setDbId(cursor.getInt(0));
        publish.setCd(cursor.getString(1));
        publish.setTitulo(cursor.getString(2));
        publish.setCapa(cursor.getString(3));
        publish.setCliente(cursor.getString(4));
        publish.setType(cursor.getString(6));
        publish.setCategoria(cursor.getInt(7));
        publish.setPeriodicidade(cursor.getString(8));
        publish.setPrefix(cursor.getString(9));
        publish.setSobre(cursor.getString(10));
        publish.setBackgroundportrait(cursor.getString(11));
        publish.setBackgroundlandscape(cursor.getString(12));
        publish.setLojaProdutoUrl(cursor.getString(13));

        return publish;
    }

    /**
     * Inserts a category id only once: if a row with this id_cat already exists it returns null
     * without inserting, otherwise it inserts and returns the row read back.
     */
    public RecursiveCategories createRecursiveCategories(RecursiveCategories categories) {
        ContentValues values = new ContentValues();
        values.put("id_cat", categories.getId_cat());

        RecursiveCategories insertedRecursiveCategories = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // The existence check uses getCount only, so the cursor does not need to be positioned
        // first.
        Cursor cursor = database.query("recursivecategories", allColumnsCategoryRecursive, " id_cat = " + categories.getId_cat(), null, null, null, null);

        try {
            if (cursor.getCount() > 0) {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }

        database.insert("recursivecategories", null, values);

        cursor = database.query("recursivecategories", allColumnsCategoryRecursive, " id_cat = " + categories.getId_cat(), null, null, null, null);

        try {
            cursor.moveToFirst();
            insertedRecursiveCategories = cursorToRecursiveCategories(cursor);
        } finally {
            closeCursor(cursor);
        }

        return insertedRecursiveCategories;
    }

    /**
     * Links one category to one issue. It returns null when the pair is already stored; otherwise
     * it inserts the pair, reads it back and logs it.
     */
    private IssueCategory createIssueCategory(IssueCategory issueCategory, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("id_cat", issueCategory.getId_cat());
        values.put("id_issue", issueCategory.getId_issue());

        IssueCategory insertedIssueCategory = null;
        // Both ids are ints concatenated into the selection, so the query matches on the exact
        // pair.
        Cursor cursor = database.query("issue_category", allColumnsIssueCategory, " id_cat = " + issueCategory.getId_cat() + " AND id_issue = " + issueCategory.getId_issue(), null, null, null, null);

        try {
            if (cursor.getCount() > 0) {
                return null;
            }
        } finally {
            closeCursor(cursor);
        }

        synchronized (dbHelper) {
            database.insert("issue_category", null, values);
            cursor = database.query("issue_category", allColumnsIssueCategory, " id_cat = " + issueCategory.getId_cat() + " AND id_issue = " + issueCategory.getId_issue(), null, null, null, null);

            try {
                cursor.moveToFirst();
                insertedIssueCategory = cursorToIssueCategory(cursor);
            } finally {
                closeCursor(cursor);
            }

            if (insertedIssueCategory != null) {
                Log.d("ISSUECATEGORY", "insert id_cat = " + insertedIssueCategory.getId_cat() + " id_issue = " + insertedIssueCategory.getId_issue());
            }

            return insertedIssueCategory;
        }
    }

    /**
     * Splits the issue's comma-separated category list, for example "3, 7" into "3" and " 7",
     * trims each entry and registers both the category and its link to the issue.
     */
    private void createCategoriesAndIssueCategories(Issue issue, SQLiteDatabase database) {
        try {
            IssueCategory issueCategory;
            if (issue.getCategorias() != null && !issue.getCategorias().isEmpty()) {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list backed
                // by the split array.
                List<String> categorias = new ArrayList<>(Arrays.asList(issue.getCategorias().split(",")));

                for (String categoria : categorias) {
                    // A non-numeric entry makes Integer.valueOf throw NumberFormatException; the
                    // catch below prints it, and the entries after it are not processed.
                    createRecursiveCategories(new RecursiveCategories(Integer.valueOf(categoria.trim())));
                    issueCategory = new IssueCategory();
                    issueCategory.setId_issue(Integer.valueOf(issue.getId()));
                    issueCategory.setId_cat(Integer.valueOf(categoria.trim()));
                    createIssueCategory(issueCategory, database);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The issue is inserted first because its generated database id is needed as id_issue for
     * every page and index row that follows.
     */
    public Issue createIssuePage(Issue issue, List<Page> pages, List<Index> index) {
        // The returned object replaces the argument, so the database id used below and returned to
        // the caller comes from the stored row.
        issue = createIssue(issue);

        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setIdIssue(issue.getDbId());
            createPage(pages.get(i));
        }

        // Index entries are written only after all pages, each tagged with the same issue id; an
        // empty list writes nothing.
        for (int i = 0; i < index.size(); i++) {
            index.get(i).setIdIssue(issue.getDbId());
            createIndex(index.get(i));
        }

        return issue;
    }

    /*
     * Stores issue records in a local SQLite table named issues and reads them back as Issue objects.
     * Each write copies Issue getters into a ContentValues map, runs an insert or update while holding
     * the lock on the shared dbHelper, then re-queries the row through allColumnsIssue and
     * cursorToIssue, so callers get what was actually stored. Most update methods behave as upserts:
     * when the update matches no row they fall back to createIssue, which inserts the row and also
     * runs createCategoriesAndIssueCategories. Read methods filter by publish, date window, favourite
     * flag or recency, and each opens the database itself and closes it before returning.
     */

    /**
     * Data-access class for the issues table. Every public method takes its own database handle from
     * dbHelper and serializes on that same object, so calls from different threads never interleave
     * their statements.
     */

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
                    // The extra reference keeps the handle open through createIssue's own close.
                    database.acquireReference();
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
                if (newIssue != null) {
                    database.close();
                }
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
                    database.acquireReference();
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
                if (newIssue != null) {
                    database.close();
                }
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
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes, i.especial from issues i, publishs p where p.id = i.id_publish and ("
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
        String select = "select distinct i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes, i.especial from issues i, publishs p, issue_category c where i.idMaven = c.id_issue and c.id_cat in ("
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
        // Like getAllIssue, this path holds the lock on dbHelper.
        synchronized (dbHelper) {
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
        }
        return list;
    }

    /**
     * Returns all issues of any publication linked to the given category, in the order SQLite
     * yields them; the link table is aliased p here.
     */
    public ArrayList<Issue> searchIssueByCategory(int categoryId) {
        ArrayList<Issue> list = new ArrayList<>();
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes, i.especial from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId;
        synchronized (dbHelper) {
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
        }
        return list;
    }

    /**
     * Same category lookup, narrowed to the publication resolved from cd by comparing i.id_publish
     * with its database id.
     */
    public ArrayList<Issue> searchIssueByCategory(int categoryId, String cd) {
        Publish publishByCd = getPublishByCd(cd);
        ArrayList<Issue> list = new ArrayList<>();
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes, i.especial from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId + " and i.id_publish = " + publishByCd.getDbId();
        synchronized (dbHelper) {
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
        }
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
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes, i.especial from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId + " and i.id_publish = " + publishByCd.getDbId() + " and date >= " + startTime + " AND  date <= " + endTime;
        synchronized (dbHelper) {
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
        }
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
        String sql = "select i.id, i.ed, i.number, i.title, i.periodicity, i.date, i.preview, i.cover, i.idMaven, i.acesso, i.id_publish, i.download_status, i.download_max, i.download_actual, i.datadesc, i.datatxt, i.searchtxt, i.linkshare, i.metatags, i.description, i.categorias, i.price, i.priceplay, i.buy, i.favority, i.lastreadpage, i.dataUpdate, i.dataDownload, i.sku, i.adMagSmart, i.auto, i.bytes, i.especial from issues i, issue_category p where i.idMaven = p.id_issue and p.id_cat = "
                + categoryId + " and date >= " + startTime + " AND  date <= " + endTime;
        synchronized (dbHelper) {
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
        }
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
            // the same lock as the other reads: a refresh storing the year's feed closes the shared database
            synchronized (dbHelper) {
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
            synchronized (dbHelper) {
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
            synchronized (dbHelper) {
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
        }
        return issue;
    }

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

					if (item != null) {
						itemIssue.setCd(item.getCd());
					}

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

					if (item != null) {
						itemIssue.setCd(item.getCd());
					}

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
					if (item != null) {
						itemIssue.setCd(item.getCd());
					}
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
	public synchronized void deleteAllPages(int dbId) {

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

		synchronized (dbHelper) {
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
	}

	/**
	 * Returns the pictures of one gallery, or an empty list.
	 */
	public ArrayList<Pic> getAllPic(int idGallery) {
		ArrayList<Pic> pics = new ArrayList<Pic>();
		synchronized (dbHelper) {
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
		
		synchronized (dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert("videos", null, values);
		db.close();
		}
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
		
		synchronized (dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert("sounds", null, values);
		db.close();
		}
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
	

    /**
     * Writes the post-it over the row whose id equals its dbId and returns that row as stored.
     * When no row has that id, the object goes to createPostIt instead, so callers can use this as
     * insert-or-update.
     */
    public PostIt updatePostIt(PostIt postIt){

        ContentValues values = new ContentValues();
        values.put("text", postIt.getText());
        values.put("x", Float.valueOf(postIt.getX()));
        values.put("y", Float.valueOf(postIt.getY()));
        values.put("width", Float.valueOf(postIt.getWidth()));
        values.put("height", Float.valueOf(postIt.getHeight()));
        values.put("id_page", Integer.valueOf(postIt.getIdPage()));
        values.put("postid", postIt.getPostid());

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // update returns the count of rows changed. A dbId that matches no row yields 0 and takes
        // the create path below.
        int updated =database.update("postits", values, "id = " + postIt.getDbId() + " ", null);

        if(updated < 1){
            return createPostIt(postIt);
        }else{
            // Rereads the updated row so the returned object carries the values exactly as the
            // database holds them, not as the caller passed them.
            Cursor cursor = database.query("postits",
                    allColumnsPostIts, "id = '" + postIt.getDbId() + "'", null, null, null, null);

            try{
                cursor.moveToFirst();
                postIt = cursorToPostIt(cursor);
            }finally {
                closeCursor(cursor);
            }

            database.close();

            return postIt;
        }

    }

    /**
     * Returns every post-it whose id_page matches, in the order the database yields them. The list
     * is empty when the page has none.
     */
    public ArrayList<PostIt> getAllPostIts(int idPage){

        ArrayList<PostIt> posts = new ArrayList<>();

        SQLiteDatabase database;

        // Holding the lock from open to close keeps other methods that lock dbHelper from opening
        // or closing the database in between.
        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("postits", allColumnsPostIts, "id_page = " + idPage, null, null, null, null);

            try{
                // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
                // body is skipped and no row is read.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PostIt postIt = cursorToPostIt(cursor);
                    posts.add(postIt);
                    cursor.moveToNext();
                }
            }
            finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return posts;
    }


    /**
     * Reads each column at the index allColumnsPostIts lists for it, so the query feeding this
     * must use that array.
     */
    private PostIt cursorToPostIt(Cursor cursor) {
        PostIt postIt = new PostIt();
        postIt.setDbId(cursor.getInt(0));
        postIt.setText(cursor.getString(1));
        postIt.setX(cursor.getFloat(2));
        postIt.setY(cursor.getFloat(3));
        postIt.setWidth(cursor.getInt(4));
        postIt.setHeight(cursor.getInt(5));
        postIt.setIdPage(cursor.getInt(6));
        postIt.setPostid(cursor.getString(7));

        return postIt;
    }

    /**
     * Flattens every post-it joined to its page, issue and publish into one Issue per row. An
     * issue with three post-its therefore appears three times, each copy holding a single page
     * with a single post-it that carries only its text.
     */
    public ArrayList<Issue>getAllPostIts(){

        ArrayList<Issue> posts = new ArrayList<>();

        SQLiteDatabase database;

        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            // The implicit joins mean a post-it is listed only if its page, that page's issue and
            // the issue's publish all exist. The SELECT order fixes the indices read below:
            // po.text is 7 and pa.id comes last at 8.
            String query = "select p.cd, i.id, i.ed, i.number, i.datatxt, pa.pageid, pa.number, po.text, pa.id  " +
                    "from " +
                    "issues i, " + "publishs p, "
                    +  "pages pa, " + "postits po " +
                    " where p.id = i.id_publish and pa.id_issue = i.id and po.id_page = pa.id ";
            Cursor cursor = database.rawQuery(query, null);

            try{
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Issue issue = new Issue();
                    issue.setCd(cursor.getString(0));
                    issue.setDbId(cursor.getInt(1));
                    issue.setEd(cursor.getString(2));
                    issue.setNumero(cursor.getString(3));
                    issue.setDataText(cursor.getString(4));
                    Page page = new Page();
                    page.setPageId(cursor.getInt(5));
                    page.setPageNumber(cursor.getInt(6));
                    // Index 8 is pa.id, the page's row id, read after index 6 because the SELECT
                    // lists it after po.text.
                    page.setDbId(cursor.getInt(8));
                    PostIt postIt = new PostIt();
                    postIt.setText(cursor.getString(7));
                    ArrayList<PostIt> postits = new ArrayList<>();
                    postits.add(postIt);
                    page.setPostIt(postits);
                    ArrayList<Page> pages = new ArrayList<>();
                    pages.add(page);
                    issue.setPages(pages);

                    posts.add(issue);
                    cursor.moveToNext();
                }
            }
            finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return posts;
    }

    /**
     * Inserts the banner and returns a new object read back by the new row id, so the result
     * carries the dbId the database assigned. The fields of the passed object are not changed.
     */
    public Banner createBanner(Banner banner){

        ContentValues values = new ContentValues();
        values.put("width", banner.getWidth());
        values.put("height", banner.getHeight());
        values.put("link", banner.getLink());
        values.put("type", banner.getType());
        values.put("src", banner.getSrc());
        values.put("media", banner.getMedia());
        values.put("place", banner.getPlace());
        values.put("html", banner.getHtml());
        values.put("id_page", banner.getIdPage());
        values.put("id_publish", banner.getIdPublish());
        values.put("id_issue", banner.getIdIssue());

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // insert returns the new row's id, and the query below fetches exactly that row with
            // it.
            long id = database.insert("banners", null, values);
            Cursor cursor = database.query("banners",
                    allColumnsBanners, " id = " + id , null, null, null, null);
            try {
                cursor.moveToFirst();
                banner = cursorToBanner(cursor);
            } finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return banner;
    }

    /**
     * Removes only the banners whose type column is exactly 'App'; banners of every other type
     * stay.
     */
    public void deleteAllAppBanners(){
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.delete("banners",  " type = 'App'" , null);
            database.close();
        }
    }

    /**
     * Removes the banners stored for one place, such as the app's banners ("App").
     */
    public void deleteAllBannersPlace(String place){
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.delete("banners", "place = ?", new String[]{place});
            database.close();
        }
    }

    /**
     * Removes every banner tied to the given publish id; banners of other publishes stay.
     */
    public void deleteAllBannersPublish(int publishId){
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.delete("banners",  " id_publish = " + publishId , null);
            database.close();
        }
    }

    public ArrayList<Banner> getAllBanners(int idPage){

        ArrayList<Banner> banners = new ArrayList<>();

        SQLiteDatabase database;

        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("banners", allColumnsBanners, "id_page = " + idPage, null, null, null, null);

            try{
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Banner banner = cursorToBanner(cursor);
                    banners.add(banner);
                    cursor.moveToNext();
                }
            }finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return banners;
    }

    /**
     * Filters on both place and type with bound arguments. String.valueOf turns a null argument
     * into the text "null", so a null place matches only rows that store that literal text.
     */
    public ArrayList<Banner> getAllAppBanner(String place, String type){

        ArrayList<Banner> banners = new ArrayList<>();

        SQLiteDatabase database;

        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("banners", allColumnsBanners,
                    "place = ? and type = ?",
                    new String[]{String.valueOf(place), String.valueOf(type)},
                    null,
                    null,
                    null);

            try{
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Banner banner = cursorToBanner(cursor);
                    banners.add(banner);
                    cursor.moveToNext();
                }
            }finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return banners;
    }

    /**
     * Returns every banner row with no filter, each mapped through cursorToBanner.
     */
    public ArrayList<Banner> getAllBanners(){

        ArrayList<Banner> banners = new ArrayList<>();

        SQLiteDatabase database;

        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("banners", allColumnsBanners,
                    null, null, null, null, null);

            try{
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Banner banner = cursorToBanner(cursor);
                    banners.add(banner);
                    cursor.moveToNext();
                }
            }finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return banners;
    }

    /**
     * Reads the banners of one publish from a database the caller already opened, without taking
     * the dbHelper lock itself. The caller closes that database.
     */
    private ArrayList<Banner> getAllPublishBanner(int idPublish, SQLiteDatabase db){

        ArrayList<Banner> publishesBanner = new ArrayList<>();


        Cursor cursor = db.query("banners", allColumnsBanners,
                "id_publish = " + idPublish, null, null, null, null);

        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Banner publishBanner = cursorToBanner(cursor);
                publishesBanner.add(publishBanner);
                cursor.moveToNext();
            }
        }finally {
            closeCursor(cursor);
        }

        return publishesBanner;
    }

    /**
     * Indices 0 to 11 follow allColumnsBanners exactly.
     */
    private Banner cursorToBanner(Cursor cursor) {
        Banner banner = new Banner();
        banner.setDbId(cursor.getInt(0));
        banner.setWidth(cursor.getInt(1));
        banner.setHeight(cursor.getInt(2));
        banner.setLink(cursor.getString(3));
        banner.setType(cursor.getString(4));
        banner.setSrc(cursor.getString(5));
        banner.setMedia(cursor.getString(6));
        banner.setPlace(cursor.getString(7));
        banner.setHtml(cursor.getString(8));
        banner.setIdPage(cursor.getInt(9));
        banner.setIdPublish(cursor.getInt(10));
        banner.setIdIssue(cursor.getInt(11));


        return banner;
    }

    /**
     * Collects an issue's sounds, videos and gallery pictures with three joins on pages filtered
     * by id_issue. One database serves all three and is closed only after the last cursor. Each
     * list is empty when the issue has none of that kind.
     */
    public Media getMedias(int idIssue){

        Media media = new Media();

        ArrayList<Sound> sounds = new ArrayList<>();
        // p.number comes first, so the page number lands at index 0 and the sound's own columns
        // start at 1, the layout cursorToSoundMedia expects. This relies on the sounds table
        // keeping its column order.
        String queryToPage = "select p.number, s.* from " +
                "pages p join " + "sounds s ON ( p.id = s.id_page ) " +
                " where p.id_issue = " + idIssue;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor2 = db.rawQuery(queryToPage, null);

        try{
            cursor2.moveToFirst();
            while(!cursor2.isAfterLast()){
                sounds.add(cursorToSoundMedia(cursor2));
                cursor2.moveToNext();
            }
        }finally {
            closeCursor(cursor2);

        }
        media.setSounds(sounds);

        ArrayList<Video> videos = new ArrayList<>();

        // The same layout as the sounds query: the page number at 0, then the video's own columns
        // from 1.
        queryToPage = "select p.number, v.*  from " +
                "pages p join " + "videos v ON ( p.id = v.id_page ) " +
                " where p.id_issue = " + idIssue;
        cursor2 = db.rawQuery(queryToPage, null);

        try{
            cursor2.moveToFirst();
            while(!cursor2.isAfterLast()){
                videos.add(cursorToVideoMedia(cursor2));
                cursor2.moveToNext();
            }
        }finally {
            closeCursor(cursor2);

        }

        media.setVideos(videos);
        ArrayList<Pic> pics = new ArrayList<>();

        // Two joins: a picture is returned only if its gallery sits on a page of the issue.
        // g.title and p.number take indices 0 and 1, and the pic's columns follow from 2.
        queryToPage = "select g.title, p.number, pi.* from " +
                "pages p join " + "galleries g ON ( p.id = g.id_page ) "
                + " join " + "pics pi ON ( g.id = pi.id_gallery ) " +
                " where p.id_issue = " + idIssue;
        cursor2 = db.rawQuery(queryToPage, null);

        try{
            cursor2.moveToFirst();
            while(!cursor2.isAfterLast()){
                pics.add(cursorToPicMedia(cursor2));
                cursor2.moveToNext();
            }
        }finally {
            closeCursor(cursor2);

        }
        media.setPics(pics);
        db.close();

        return media;
    }

    /**
     * Answers whether the issue has any video, gallery picture or sound, checking in that order
     * and stopping at the first nonzero count. For example, one video makes it return true without
     * running the other two queries.
     */
    public boolean haveMidias(int idIssue){

        String queryToPage = "select count(*) from " +
                "pages p join " + "videos v ON ( p.id = v.id_page ) " +
                " where p.id_issue = " + idIssue;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor2 = db.rawQuery(queryToPage, null);

        try{
            // count(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) is the
            // count even when it is 0.
            cursor2.moveToFirst();
            if(cursor2.getInt(0) > 0)
                return true;
            else{
                queryToPage = "select count(*) from " +
                        "pages p join " + "galleries g ON ( p.id = g.id_page ) "
                        + " join " + "pics pi ON ( g.id = pi.id_gallery ) " +
                        " where p.id_issue = " + idIssue;
                closeCursor(cursor2);
                cursor2 = db.rawQuery(queryToPage, null);
                cursor2.moveToFirst();
                if(cursor2.getInt(0) > 0)
                    return true;
                else{
                    queryToPage = "select count(*) from " +
                            "pages p join " + "sounds s ON ( p.id = s.id_page ) " +
                            " where p.id_issue = " + idIssue;
                    closeCursor(cursor2);
                    cursor2 = db.rawQuery(queryToPage, null);
                    cursor2.moveToFirst();
                    if(cursor2.getInt(0) > 0)
                        return true;
                }
            }
        }finally {
            // Also runs on each early return, so the database is closed whichever branch gives the
            // answer.
            closeCursor(cursor2);
            db.close();
        }

        return false;
    }

    /**
     * Expects the layout of the pictures query in getMedias: gallery title, page number, then id,
     * title, href and id_gallery.
     */
    private Pic cursorToPicMedia(Cursor cursor) {
        Pic pic = new Pic();
        pic.setGalleryTitle(cursor.getString(0));
        pic.setNrPage(cursor.getInt(1));
        pic.setDbId(cursor.getInt(2));
        pic.setTitle(cursor.getString(3));
        pic.setHref(cursor.getString(4));
        pic.setIdGallery(cursor.getInt(5));

        return pic;
    }

    /**
     * Index 0 is the page number from the join; indices 1 to 7 are the sound row's own columns.
     */
    private Sound cursorToSoundMedia(Cursor cursor) {
        Sound sound = new Sound();
        sound.setNrPage(cursor.getInt(0));
        sound.setDbId(cursor.getInt(1));
        sound.setX(cursor.getInt(2));
        sound.setY(cursor.getInt(3));
        sound.setWidth(cursor.getInt(4));
        sound.setHeight(cursor.getInt(5));
        sound.setHref(cursor.getString(6));
        sound.setIdPage(cursor.getInt(7));

        return sound;
    }

    /**
     * Uses the sound layout for indices 0 to 7, plus label at 8 and online at 9, read as an int.
     */
    private Video cursorToVideoMedia(Cursor cursor) {
        Video video = new Video();
        video.setNrPage(cursor.getInt(0));
        video.setDbId(cursor.getInt(1));
        video.setX(cursor.getInt(2));
        video.setY(cursor.getInt(3));
        video.setWidth(cursor.getInt(4));
        video.setHeight(cursor.getInt(5));
        video.setHref(cursor.getString(6));
        video.setIdPage(cursor.getInt(7));
        video.setLabel(cursor.getString(8));
        video.setOnline(cursor.getInt(9));

        return video;
    }

    /************************
     * CATEGORIES
     * *****************/

    public Category createCategory(Category category) {

        // Inserts one category row and returns it as read back by the new row id. The returned
        // title is the one cursorToCategory picks for the locale, which need not be the title that
        // was passed in.
        ContentValues values = new ContentValues();
        values.put("id_cat", category.getCategoryId());
        values.put("title", category.getTitle());
        values.put("image", category.getImage());
        values.put("thumb", category.getThumb());
        values.put("title_en", category.getTitleEn());
        values.put("title_es", category.getTitleEs());

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            long id = database.insert("categories", null, values);
            Cursor cursor = database.query("categories",
                    allColumnsCategory, " id = " + id, null, null, null, null);
            try {
                cursor.moveToFirst();
                category = cursorToCategory(cursor);
            } finally {
                closeCursor(cursor);
                database.close();
            }
            return category;
        }
    }

    /**
     * Holds the lock across the delete and the close, so no other locked method opens the database
     * between them.
     */
    public void deleteAllCategories(){
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.delete("categories",  "" , null);
            database.close();
        }
    }

    /**
     * Builds a display list in three parts. First comes a header entry titled with the categories
     * label and id -2, then up to numberOfResults rows from the table, then a trailing entry
     * titled with the see-more label and id 0. With numberOfResults 5 and at least five rows
     * stored, the list holds 7 entries.
     */
    public ArrayList<Category> getCategoryArray(int numberOfResults) {

        ArrayList<Category> category = new ArrayList<>();
        Category catEmpty = new Category();
        catEmpty.setTitle(context.getResources().getString(R.string.categories));
        catEmpty.setCategoryId(-2);
        category.add(catEmpty);
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The last argument is the LIMIT clause, passed as text built from numberOfResults.
            Cursor cursorCategories = db.query("categories", allColumnsCategory, "", null, null, null, null, "" + numberOfResults);
            try {
                cursorCategories.moveToFirst();
                while (!cursorCategories.isAfterLast()) {
                    category.add(cursorToCategory(cursorCategories));
                    cursorCategories.moveToNext();
                }

                // Added inside the try, so it is left out of the result only if reading the rows
                // throws.
                Category cat = new Category();
                cat.setTitle(context.getResources().getString(R.string.seemore));
                cat.setCategoryId(0);
                category.add(cat);
            } finally {
                closeCursor(cursorCategories);
                db.close();
            }
        }


        return category;
    }

    /**
     * Returns the categories whose id_cat is used by at least one publish. An empty type skips the
     * type filter; otherwise only publishes with that exact type count. type must not be null,
     * since isEmpty is called on it.
     */
    public ArrayList<Category> getAllCategoryWithPublish(String type){


        ArrayList<Category> categories = new ArrayList<>();

        SQLiteDatabase database;

        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            Cursor cursor;

            if (type.isEmpty()) {
                cursor = database.query("categories", allColumnsCategory, " id_cat in ( select category from publishs )",
                        null, null, null, null);
            } else {
                // type is bound as an argument rather than joined into the subquery text.
                cursor = database.query("categories", allColumnsCategory, " id_cat in ( select category from publishs where type = ? )",
                        new String[]{type}, null, null, null);
            }

            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Category category = cursorToCategory(cursor);
                    categories.add(category);
                    cursor.moveToNext();
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }

        return categories;
    }

    /**
     * Same as passing an empty type: every category that has any publish.
     */
    public ArrayList<Category> getAllCategoryWithPublish(){

        return getAllCategoryWithPublish("");
    }

    /**
     * Returns the category whose id_cat matches. If several rows match, the last one read wins; if
     * none does, the result is a Category from the no-argument constructor.
     */
    public Category getCategory(int idCategory){

        Category cat = new Category();

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query("categories", allColumnsCategory, "id_cat = " + idCategory,
                    null, null, null, null);

            try{
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Category category = cursorToCategory(cursor);
                    cat = category;
                    cursor.moveToNext();
                }
            }finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return cat;
    }

    /**
     * Picks the display title by device language: column 6 (title_es) for "es", column 5
     * (title_en) for "en", and column 2 (title) for any other language. A device set to French
     * thus shows the base title, while titleEn and titleEs are still filled either way.
     */
    private Category cursorToCategory(Cursor cursor) {

        Category category = new Category();
        category.setDbId(cursor.getInt(0));
        category.setCategoryId(cursor.getInt(1));
        if(context.getResources().getConfiguration().locale.getLanguage().equals("es")) {
            category.setTitle(cursor.getString(6));
        } else if(context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
            category.setTitle(cursor.getString(5));
        } else {
            category.setTitle(cursor.getString(2));
        }

        category.setImage(cursor.getString(3));
        category.setThumb(cursor.getString(4));
        category.setTitleEn(cursor.getString(5));
        category.setTitleEs(cursor.getString(6));

        return category;
    }

    /**
     * Inserts every item for the given page through ContentValues, under one hold of the lock and
     * one open database, closing it after the last insert. An empty list only opens and closes the
     * database.
     */
    public void createTextItens(ArrayList<TextItem> textItens, long idPage){

        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values;

            for (TextItem textItem : textItens) {

                values = new ContentValues();
                values.put("x", textItem.getX());
                values.put("y", textItem.getY());
                values.put("width", textItem.getWidth());
                values.put("height", textItem.getHeight());
                values.put("px", textItem.getPx());
                values.put("py", textItem.getPy());
                values.put("pagew", textItem.getPagew());
                values.put("pageh", textItem.getPageh());
                values.put("id_page", idPage);
                values.put("text", textItem.getText());

                database.insert("textitens", null, values);
            }
            database.close();
        }
    }

    /**
     * Inserts items one by one through a literal SQL statement, skipping those with null or empty
     * text. The lock is taken and the database opened and closed per item. An item whose insert
     * throws is logged and skipped, so the later items are still tried.
     */
    public void createTextItensS(ArrayList<TextItem> textItens, long idPage){

        Log.i("DOWNLOAD","Inserindo : " + textItens.size() + " texts XML");
        for (TextItem textItem : textItens) {
            if(textItem.getText() != null && !textItem.getText().isEmpty()) {
                synchronized (dbHelper) {
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    try {
                        // single quotes in the text are swapped for double quotes to keep the literal intact
                        database.execSQL("Insert into textitens ( " +
                                "x, " +
                                "y, " +
                                "width, " +
                                "height, " +
                                "px, " +
                                "py, " +
                                "pagew, " +
                                "pageh, " +
                                "id_page, " +
                                "text" +
                                " ) values (" +
                                textItem.getX() + ", " +
                                textItem.getY() + ", " +
                                textItem.getWidth() + ", " +
                                textItem.getHeight() + ", " +
                                textItem.getPx() + ", " +
                                textItem.getPy() + ", " +
                                textItem.getPagew() + ", " +
                                textItem.getPageh() + ", " +
                                idPage + ", " +
                                "'" + textItem.getText().replace('\'', '"') + "'" +
                                " )");
                    } catch (Exception e) {
                        Log.e("DOWNLOAD", "Erro ao criar texto : " + textItem.getText());
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the database is closed after both a successful
                    // insert and a logged failure.
                    database.close();
                }
            }
        }
    }

    /**
     * Reads textitens columns by position: id at 0, position and size at 1 to 8, id_page at 9,
     * text at 10.
     */
    private TextItem cursorToTextItem(Cursor cursor) {
        TextItem textItem = new TextItem();

        textItem.setDbId(cursor.getInt(0));
        textItem.setX(cursor.getInt(1));
        textItem.setY(cursor.getInt(2));
        textItem.setWidth(cursor.getInt(3));
        textItem.setHeight(cursor.getInt(4));
        textItem.setPx(cursor.getInt(5));
        textItem.setPy(cursor.getInt(6));
        textItem.setPagew(cursor.getInt(7));
        textItem.setPageh(cursor.getInt(8));
        textItem.setIdPage(cursor.getInt(9));
        textItem.setText(cursor.getString(10));

        return textItem;
    }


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


    /**
     * Writes the text "1" to favorite for the row whose id matches the item's id, which is
     * appended to the where clause text instead of being bound. If no row matches, update changes
     * nothing and reports no error.
     */
    public void setNewsAsFav(News newsItem){
        ContentValues values = new ContentValues();
        values.put("favorite", "1");

        synchronized (dbHelper){
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.update("news", values, "id = " + newsItem.getId(), null);
            database.close();
        }
    }

    /**
     * Counterpart of setNewsAsFav that writes "0". isNewsFav binds "1" in its query, so an item
     * cleared here reports false there.
     */
    public void unsetNewsAsFav(News newsItem){
        ContentValues values = new ContentValues();
        values.put("favorite", "0");

        synchronized (dbHelper){
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.update("news", values, "id = " + newsItem.getId(), null);
            database.close();
        }
    }

    /**
     * The null where clause makes this update every news row, clearing the read flag for the whole
     * table in one statement.
     */
    public void setAllNewsNotRead(){
        ContentValues values = new ContentValues();
        values.put("is_read", "0");

        synchronized (dbHelper){
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.update("news", values, null, null);
            database.close();
        }
    }

    /**
     * Reads every news row and keeps those whose mapped object reports isFavorite(), so the
     * filtering happens in Java and not in SQL. An empty table gives an empty list, and both
     * cursor and database are closed in the finally block.
     */
    public ArrayList<News> getAllFavNews(){
        ArrayList<News> items = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM news";
            Cursor cursor = database.rawQuery(sql, null);
            try {
                // With zero rows, moveToFirst returns false and the getCount guard skips the
                // do-while, so the loop never reads from an empty cursor.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        News currentNews = cursorToNews(cursor);
                        if (currentNews.isFavorite()){
                            items.add(currentNews);
                        }

                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
                database.close();
            }
        }
        return items;
    }

    /**
     * Returns every news row in the order the table yields them, with no filter; the database is
     * closed after the finally block and not inside it.
     */
    public ArrayList<News> getAllNews(){
        ArrayList<News> items = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM news";
            Cursor cursor = database.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        News currentNews = cursorToNews(cursor);
                        items.add(currentNews);
                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        return items;
    }

    /**
     * Returns the news rows whose CATEGORY equals the bound tag. String.valueOf turns a null tag
     * into the text "null", so a null tag matches only rows whose category is that literal text.
     */
    public ArrayList<News> getAllNewsTag(String tag){
        ArrayList<News> items = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM news where CATEGORY = ?";
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(tag) });
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        News currentNews = cursorToNews(cursor);
                        items.add(currentNews);
                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        return items;
    }

    /**
     * Binds the id as String.valueOf of a double, so 42 becomes "42.0", together with favorite
     * "1". The result is true only when a row matches both and its mapped object also reports
     * isFavorite().
     */
    public boolean isNewsFav(double newsId){
        News persistedNews = null;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM news WHERE id = ? AND favorite = ?";
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(newsId), "1" });
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    persistedNews = cursorToNews(cursor);
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        // A missing row returns false, so a news id that was never stored reads the same as one
        // that is not a favorite.
        if (persistedNews != null){
            if (persistedNews.isFavorite()){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks the row up by id alone and returns its mapped isRead(). A missing row returns false,
     * so an unstored id reads the same as an unread one.
     */
    public boolean isNewsRead(double newsId){
        News persistedNews = null;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM news WHERE id = ?";
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(newsId) });
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    persistedNews = cursorToNews(cursor);
                }
            } finally {
                closeCursor(cursor);
                database.close();
            }
        }
        if (persistedNews != null){
            if (persistedNews.isRead()){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Answers whether any newsthumb row has this id by counting matches; a count of 1 or more
     * gives true.
     */
    public boolean doesThumbExists(int id){
        ArrayList<NewsThumb> items = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // compileStatement with simpleQueryForLong returns the single value of the count
            // query, so no cursor has to be opened or closed here.
            String count = "select count (*) from newsthumb where id = ?";
            SQLiteStatement statement = database.compileStatement(count);
            statement.bindLong(1, id);
            long itemcount = statement.simpleQueryForLong();
            boolean exists;
            if (itemcount > 0){
                exists = true;
            } else {
                exists = false;
            }
            database.close();
            return exists;
        }

    }

    /**
     * Inserts the thumbnail row and then reads back the row with that id, returning the mapped
     * stored row in place of the passed object. The result therefore shows what the table holds
     * for that id after the insert, which need not be the values that were passed.
     */
    private NewsThumb createThumb(NewsThumb buscar) {
        ContentValues values = new ContentValues();
        values.put("active", buscar.getActive());
        values.put("path_thumb", buscar.getPathThumb());
        values.put("id", buscar.getId());
        values.put("creation_date", buscar.getCreationDate());
        values.put("path_media", buscar.getPathMedia());
        values.put("type_path", buscar.getTypePath());
        values.put("bytes", buscar.getBytes());
        values.put("copyright", buscar.getCopyright());
        values.put("type_media", buscar.getTypeMedia());
        values.put("content_type", buscar.getContentType());
        values.put("name", buscar.getName());


        synchronized (dbHelper){
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.insert("newsthumb", null, values);
            Cursor cursor = database.rawQuery("SELECT * FROM newsthumb WHERE id = ?", new String[]{String.valueOf(buscar.getId())});
            try {
                cursor.moveToFirst();
                buscar = cursorToThumb(cursor);
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }

        return buscar;
    }

    /**
     * Maps eleven columns by position, from active at 0 to name at 10, so SELECT * must return the
     * newsthumb columns in exactly this order.
     */
    private NewsThumb cursorToThumb(Cursor cursor) {
        NewsThumb thumb = new NewsThumb();
        thumb.setActive(cursor.getString(0));
        thumb.setPathThumb(cursor.getString(1));
        thumb.setId(cursor.getDouble(2));
        thumb.setCreationDate(cursor.getString(3));
        thumb.setPathMedia(cursor.getString(4));
        thumb.setTypePath(cursor.getString(5));
        thumb.setBytes(cursor.getDouble(6));
        thumb.setCopyright(cursor.getString(7));
        thumb.setTypeMedia(cursor.getString(8));
        thumb.setContentType(cursor.getString(9));
        thumb.setName(cursor.getString(10));

        // Closing the cursor here means one call can map only one row, and the caller cannot move
        // on to further rows of the same cursor.
        cursor.close();

        return thumb;
    }

    /**
     * Same count pattern as doesThumbExists, applied to draweritem; it opens and closes its own
     * database under the lock.
     */
    public boolean doesDrawerExists(int id){
        ArrayList<DrawerItem> items = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String count = "select count (*) from draweritem where id =?";
            SQLiteStatement statement = database.compileStatement(count);
            statement.bindLong(1, id);
            long itemcount = statement.simpleQueryForLong();
            boolean exists;
            if (itemcount > 0){
                exists = true;
            } else{
                exists = false;
            }
            database.close();
            return exists;
        }

    }

    /**
     * Writes the item only if its id is not stored yet, after first recursing into its submenus so
     * each missing child is written before its parent. The same item object is returned unchanged
     * whether or not anything was written. Every existence check and insert takes the lock and
     * opens a database on its own, so the work is not one transaction; an exception is printed and
     * swallowed, and children already written stay in the table.
     */
    public DrawerItem createdrawerItem(DrawerItem item) {
        if (!doesDrawerExists(item.getId())) {
            try {
                ContentValues cursorDrawer = new ContentValues();
                if (item.getSubMenus() != null) {
                    for (DrawerItem subdrawer : item.getSubMenus()) {
                        // The recursive call repeats this existence check on entry, so a child
                        // that is already stored is skipped either way.
                        if (!doesDrawerExists(subdrawer.getId())) {
                            createdrawerItem(subdrawer);
                        }
                    }
                }
                cursorDrawer.put("id", item.getId());
                cursorDrawer.put("name", item.getName());
                cursorDrawer.put("menuorder", item.getOrder());
                cursorDrawer.put("parentId", item.getParentId());
                cursorDrawer.put("description", item.getDescription());
                cursorDrawer.put("type", item.getType());
                cursorDrawer.put("productId", item.getProductId());
                cursorDrawer.put("active", item.getActive());
                cursorDrawer.put("languageId", item.getLanguageId());
                cursorDrawer.put("layoutId", item.getLayoutId());
                cursorDrawer.put("pageUrl", item.getPageUrl());
                cursorDrawer.put("color", item.getColor());
                cursorDrawer.put("bgcolor", item.getBgcolor());
                cursorDrawer.put("iconcolor", item.getIconcolor());
                cursorDrawer.put("enviroment", item.getEnvironment());
                cursorDrawer.put("appVertical", item.getAppVertical());
                cursorDrawer.put("appHorizontal", item.getAppHorizontal());
                cursorDrawer.put("iconeMenuapp", item.getIconeMenuapp());

                // The submenus column holds String.valueOf of a copy of the list, which is the
                // list's toString text built from each child's toString. cursorToDrawerItem never
                // parses this text and rebuilds children from parentId instead.
                if (item.getSubMenus() != null) {
                    ArrayList<DrawerItem> subitems = new ArrayList<>();
                    for (DrawerItem subdrawer : item.getSubMenus()) {
                        subitems.add(subdrawer);
                    }
                    cursorDrawer.put("submenus", String.valueOf(subitems));
                } else {
                    // A null submenu list is stored as an empty string.
                    cursorDrawer.put("submenus", "");
                }

                synchronized (dbHelper){
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    database.insert("draweritem", null, cursorDrawer);
                    database.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Unlike createdrawerItem, this inserts without checking whether the id exists and writes only
     * this row, not its submenus. pageUrl, color, bgcolor and iconcolor are left out of the values
     * when null, so those columns take whatever the insert gives omitted columns.
     */
    public DrawerItem saveDrawerItem(DrawerItem save){
        ContentValues cursorDrawer = new ContentValues();
        cursorDrawer.put("id", save.getId());
        cursorDrawer.put("name", save.getName());
        cursorDrawer.put("menuorder", save.getOrder());
        if (String.valueOf(save.getParentId()) != null && String.valueOf(save.getParentId()) != "") {
            cursorDrawer.put("parentId", save.getParentId());
        }
        cursorDrawer.put("description", save.getDescription());
        cursorDrawer.put("type", save.getType());
        cursorDrawer.put("productId", save.getProductId());
        cursorDrawer.put("active", save.getActive());
        cursorDrawer.put("languageId", save.getLanguageId());
        cursorDrawer.put("layoutId", save.getLayoutId());
        if (save.getPageUrl() != null && !save.getPageUrl().isEmpty()) {
            cursorDrawer.put("pageUrl", save.getPageUrl());
        }
        if (save.getColor() != null && !save.getColor().isEmpty()) {
            cursorDrawer.put("color", save.getColor());
        }
        if (save.getBgcolor() != null && !save.getBgcolor().isEmpty()) {
            cursorDrawer.put("bgcolor", save.getBgcolor());
        }
        if (save.getIconcolor() != null && !save.getIconcolor().isEmpty()) {
            cursorDrawer.put("iconcolor", save.getIconcolor());
        }
        cursorDrawer.put("enviroment", save.getEnvironment());
        cursorDrawer.put("appVertical", save.getAppVertical());
        cursorDrawer.put("appHorizontal", save.getAppHorizontal());
        cursorDrawer.put("iconeMenuapp", save.getIconeMenuapp());

        // Requires a non-null submenu list, since size() is called on it directly; an empty list
        // stores an empty string.
        if (save.getSubMenus().size() > 0) {
            ArrayList<DrawerItem> subitems = new ArrayList<>();
            for (DrawerItem subdrawer : save.getSubMenus()) {
                subitems.add(subdrawer);
            }
            cursorDrawer.put("submenus", String.valueOf(subitems));
        } else {
            cursorDrawer.put("submenus", "");
        }


        synchronized (dbHelper){
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.insert("draweritem", null, cursorDrawer);
            database.close();
        }


        return save;
    }

    /**
     * Maps columns 0 to 17 by position, then uses column 18, the stored submenus text, to decide
     * whether to load children. Children are found through their parentId and mapped with the same
     * open database, so a whole subtree is built from one handle.
     */
    private DrawerItem cursorToDrawerItem(Cursor cursor, SQLiteDatabase database) {
        DrawerItem drawerItem = new DrawerItem();

        drawerItem.setId(cursor.getInt(0));
        drawerItem.setName(cursor.getString(1));
        drawerItem.setOrder((int) cursor.getInt(2));
        drawerItem.setParentId((int) cursor.getInt(3));
        drawerItem.setDescription(cursor.getString(4));
        drawerItem.setType(cursor.getString(5));
        drawerItem.setProductId(cursor.getInt(6));
        drawerItem.setActive(cursor.getString(7));
        drawerItem.setLanguageId(cursor.getInt(8));
        drawerItem.setLayoutId(cursor.getInt(9));
        drawerItem.setPageUrl(cursor.getString(10));
        drawerItem.setColor(cursor.getString(11));
        drawerItem.setBgcolor(cursor.getString(12));
        drawerItem.setIconcolor(cursor.getString(13));
        drawerItem.setEnvironment(cursor.getString(14));
        drawerItem.setAppVertical(cursor.getString(15));
        drawerItem.setAppHorizontal(cursor.getString(16));
        drawerItem.setIconeMenuapp(cursor.getString(17));

        if (cursor.getString(18) != null || cursor.getString(18) != "") {

            // Children are loaded recursively by their parentId
            String sql = "SELECT * FROM draweritem WHERE parentId = ?";
            // The query is keyed on this row's id at column 0, and each child found is mapped by a
            // recursive call that queries for its own children. The recursion depth equals the
            // nesting depth, so parentId values must form a tree with no cycle.
            Cursor parentCursor = database.rawQuery(sql, new String[] { String.valueOf(cursor.getInt(0)) });
            // Children are visited by absolute position, from 0 to item_size minus 1, with
            // moveToPosition instead of moveToNext.
            int item_size = parentCursor.getCount();
            if(item_size > 0){
                ArrayList<DrawerItem> items = new ArrayList<>();
                int count = 0;
                while(count < item_size) {
                    parentCursor.moveToPosition(count);
                    DrawerItem ndrawerItem = cursorToDrawerItem(parentCursor, database);
                    items.add(ndrawerItem);
                    count++;
                }
                drawerItem.setSubMenus(items);
                closeCursor(parentCursor);
            } else {
                // A row with no children gets null submenus and not an empty list, so callers must
                // check for null before iterating, as getAllDrawerItems does.
                drawerItem.setSubMenus(null);

                closeCursor(parentCursor);
            }
        }

        return drawerItem;
    }

    /**
     * Maps every row into its full subtree and then keeps only rows with parentId 0, which gives
     * the top-level menu with children nested inside it. For example, rows A (id 1, parent 0) and
     * B (id 2, parent 1) give the list [A], with A's submenus set to [B]; B is also mapped on its
     * own turn and then dropped.
     */
    public ArrayList<DrawerItem> getAllDrawerItems(){
        ArrayList<DrawerItem> items = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM draweritem";
            Cursor cursor = database.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        DrawerItem item = cursorToDrawerItem(cursor, database);
                        if (item.getParentId() == 0) {
                            if (item.getSubMenus() != null) {
                                // The children are copied into a new ArrayList and set back on the
                                // item, so the returned item holds a list separate from the one
                                // the mapper built, with the same contents.
                                ArrayList<DrawerItem> subitens = new ArrayList<>();
                                for (DrawerItem subdrawers : item.getSubMenus()) {
                                    subitens.add(subdrawers);
                                }
                                item.setSubMenus(subitens);
                                items.add(item);
                            } else {
                                items.add(item);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        return items;
    }

    /**
     * Returns the item with this id together with its subtree, or null when no row matches. The id
     * is appended to the SQL text instead of being bound.
     */
    public DrawerItem getDrawerItem(int itemNumber){
        DrawerItem finaldrawer = null;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM draweritem where id = " + itemNumber;
            Cursor cursor = database.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    finaldrawer = cursorToDrawerItem(cursor, database);
                }
            } finally {
                closeCursor(cursor);
            }
            database.close();
        }
        return  finaldrawer;
    }


    /**
     * Deletes every user row before inserting, so the table holds at most the one user written
     * here. The row is then read back by id through allColumnsUser. An exception is printed and
     * null is returned, and if the failure comes after the delete the table is left empty.
     */
    public User createUser(User buscar) {
        synchronized (dbHelper){
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The delete runs outside the try block, so a failure here propagates to the caller
            // instead of being printed.
            database.execSQL("delete from user");
            User persistedUser = null;
            try {
                ContentValues values = new ContentValues();
                values.put("id", buscar.getId());
                values.put("name", buscar.getName());
                values.put("email", buscar.getEmail());
                values.put("token", buscar.getToken());
                values.put("lastLogin", buscar.getLastLogin());
                values.put("type", buscar.getType());
                values.put("avatar", buscar.getAvatar());
                values.put("status", buscar.getStatus());

                database.insert("user", null, values);
                Cursor cursor = database.query("user", allColumnsUser, " id = " + buscar.getId(), null, null, null, null);
                try {
                    cursor.moveToFirst();
                    persistedUser = cursorToUser(cursor);
                } finally {
                    closeCursor(cursor);
                }

                database.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return persistedUser;
        }
    }

    /**
     * Returns the first user row, or null when the table is empty; createUser keeps at most one
     * row. The cursor is closed in the finally block on both return paths.
     */
    public User getUser() {
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM user";
            Cursor cursor = database.rawQuery(sql, new String[] { });
            try {
                cursor.moveToFirst();
                if(cursor.getCount() > 0) {
                    return cursorToUser(cursor);
                }
                return null;
            } finally {
                closeCursor(cursor);
            }
        }
    }

    /**
     * Replaces a label by name: any rows with the same name are deleted, the new row is inserted,
     * and then it is read back by id. For example, saving id 5 with name "x" while id 3 holds "x"
     * removes id 3 and stores id 5. An exception is logged and null is returned, and the database
     * is closed in the finally block in every case.
     */
    public Labels saveLabel(Labels label) {
        Log.d("DATABASE", "savelabel: " + label.toString());
        Labels persistedLabel = null;
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // The overload that takes the open database is used because the one-argument version
            // opens its own handle and closes it on return. It is called while this method already
            // holds the lock and the writable handle it is about to use.
            if (doesLabelExists(label.getName(), database)) {
                String[] where = { String.valueOf(label.getName()) };
                database.delete("labels", "name = ?", where);
                Log.d("REPOSITORY", "label " + label.toString() + " already exists");
            }
            try {
                ContentValues values = new ContentValues();
                values.put("id", label.getId());
                values.put("name", label.getName());
                values.put("value", label.getValue());

                database.insert("labels", null, values);
                // The read-back is keyed on id and not name, so the returned label is whatever row
                // the table holds for that id.
                Cursor cursor = database.query("labels", allColumnsLabel, " id = " + label.getId(), null, null, null, null);
                cursor.moveToFirst();
                persistedLabel = cursorToLabel(cursor);
                closeCursor(cursor);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("ERROR", "saveLabel " + ex.getMessage());
            } finally {
                database.close();
            }
        }
        return persistedLabel;
    }

    /**
     * Returns only the first labels row in table order, or null when the table is empty.
     */
    public Labels getLabel() {
        synchronized (dbHelper) {
            Labels result = null;
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM labels";
            Cursor cursor = database.rawQuery(sql, new String[] { });
            try {
                cursor.moveToFirst();
                if(cursor.getCount() > 0) {
                    result = cursorToLabel(cursor);
                }
            } finally {
                closeCursor(cursor);
                database.close();
            }
            return result;
        }
    }

    /**
     * Returns every labels row mapped in table order; an empty table gives an empty list.
     */
    public ArrayList<Labels> getAllLabels() {
        ArrayList<Labels> lista = new ArrayList<>();
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM labels";
            Cursor cursor = database.rawQuery(sql, new String[] { });
            try {
                cursor.moveToFirst();
                if(cursor.getCount() > 0) {
                    do {
                        Labels currentLabel = cursorToLabel(cursor);
                        lista.add(currentLabel);
                    } while (cursor.moveToNext());
                }
            } finally {
                closeCursor(cursor);
                database.close();
            }
            return lista;
        }
    }

    /**
     * Reads positions 0 to 2, which match both the allColumnsLabel projection and SELECT * as long
     * as the table's columns are id, name and value in that order. It leaves the cursor open, so
     * the loop in getAllLabels can keep moving through rows.
     */
    private Labels cursorToLabel(Cursor cursor) {
        Labels label = new Labels();
        label.setId(cursor.getInt(0));
        label.setName(cursor.getString(1));
        label.setValue(cursor.getString(2));
        return label;
    }

    /**
     * Opens and closes its own database under the lock. bindString rejects a null argument with
     * IllegalArgumentException, so label must not be null.
     */
    public boolean doesLabelExists(String label){
        synchronized (dbHelper) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String count = "select count (*) from labels where name = ?";
            SQLiteStatement statement = database.compileStatement(count);
            statement.bindString(1, label);
            long itemcount = statement.simpleQueryForLong();
            boolean exists;
            if (itemcount > 0) {
                exists = true;
            } else {
                exists = false;
            }
            database.close();
            return exists;
        }
    }

    /**
     * Uses the caller's open database, takes no lock and leaves the handle open. The caller must
     * already hold the dbHelper lock and close the database itself, as saveLabel does.
     */
    public boolean doesLabelExists(String label, SQLiteDatabase database){
            String count = "select count (*) from labels where name = ?";
            SQLiteStatement statement = database.compileStatement(count);
            statement.bindString(1, label);
            long itemcount = statement.simpleQueryForLong();
            boolean exists;
            if (itemcount > 0) {
                exists = true;
            } else {
                exists = false;
            }
            return exists;
    }
    public Link updateLink(Link link) {
        return link;
    }

    public Sound updateSound(Sound sound) {
        return sound;
    }

    public Video updateVideo(Video video) {
        return video;
    }
}
