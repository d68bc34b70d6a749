/*
 * Maps the app's model objects to and from a local SQLite database: post-its, banners, categories,
 * text items, and the sounds, videos and gallery pictures of an issue. Most public methods lock
 * the shared dbHelper and open a database from it. They run one query or write, turn each cursor
 * row into a model object through the private cursorTo* mappers, and close the cursor and the
 * database before returning. The mappers read columns by position, so each column array and each
 * raw SELECT must keep the order its mapper expects. Category titles are picked from the device
 * locale, read through the shared context.
 */
package com.maven.mavenflip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Category;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Media;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.TextItem;
import com.maven.mavenflip.model.Video;
import java.util.ArrayList;

public class Repository {

    /**
     * Column order here fixes the positions cursorToPostIt reads, e.g. index 0 is id and 7 is
     * postid. Adding or reordering entries means changing the mapper too.
     */
    private String[] allColumnsPostIts = {"id", "text", "x", "y", "width", "height", "id_page", "postid"};

    /**
     * Column order fixes the indices cursorToBanner reads: id_page at 9, id_publish at 10,
     * id_issue at 11.
     */
    private String[] allColumnsBanners = {"id", "width", "height", "link", "type", "src", "media", "place", "html",
            "id_page", "id_publish", "id_issue"};

    /**
     * Positions matter to cursorToCategory: title sits at 2, title_en at 5 and title_es at 6, and
     * one of the three is picked by locale.
     */
    private String[] allColumnsCategory = {"id", "id_cat", "title", "image", "thumb", "title_en", "title_es"};

    /**
     * Every method gets its database from this helper. Most also synchronize on it, so the locked
     * reads and writes run one at a time across threads.
     */
    private DatabaseHelper dbHelper;

    /**
     * Used only for resources: the localized labels in getCategoryArray and the locale that picks
     * a category's title.
     */
    private Context context;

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
     * the dbHelper lock itself. It closes that database in its finally block, so the caller must
     * not use db after this returns.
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
            db.close();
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
                cursor2 = db.rawQuery(queryToPage, null);
                cursor2.moveToFirst();
                if(cursor2.getInt(0) > 0)
                    return true;
                else{
                    queryToPage = "select count(*) from " +
                            "pages p join " + "sounds s ON ( p.id = s.id_page ) " +
                            " where p.id_issue = " + idIssue;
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

}
