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
        values.put("backgroundportrait", publish.getBackgroundlandscape());
        values.put("backgroundlandscape", publish.getBackgroundportrait());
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
        values.put("backgroundportrait", publish.getBackgroundlandscape());
        values.put("backgroundlandscape", publish.getBackgroundportrait());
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

        database.close();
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

            database.close();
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


}
