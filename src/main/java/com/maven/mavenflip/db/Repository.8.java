/*
 * Stores and reads the app's local SQLite data: news rows with favorite and read flags, news
 * thumbnails, a tree of drawer menu items, a single user record, and labels. Most methods take the
 * monitor of the shared dbHelper, open a database from it, run one query or write, and close the
 * handle before leaving the lock. Rows become model objects through cursorTo* mappers that read
 * columns by position, so they depend on each table's column order under SELECT *. Drawer items
 * are written flat, each row carrying a parentId, and cursorToDrawerItem rebuilds the nesting by
 * querying recursively on that parentId.
 */
package com.maven.mavenflip.db;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.model.Video;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.model.NewsThumb;
import java.util.ArrayList;

public class Repository {

    /**
     * Serves as the lock every public method synchronizes on and as the source of each database
     * handle, so reads and writes from different threads run one at a time.
     */
    private DatabaseHelper dbHelper;
    /**
     * Projection for the read-back query in createUser; the resulting row is mapped by
     * cursorToUser.
     */
    private String[] allColumnsUser = { "id", "name", "email", "token", "lastLogin", "type", "avatar", "status" };
    /**
     * Projection for the read-back query in saveLabel, in the same id, name, value order that
     * cursorToLabel reads at positions 0, 1 and 2.
     */
    private String[] allColumnsLabel = { "id", "name", "value" };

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
        if (save.getPageUrl() != null && save.getPageUrl() != "") {
            cursorDrawer.put("pageUrl", save.getPageUrl());
        }
        if (save.getColor() != null && save.getColor() != "") {
            cursorDrawer.put("color", save.getColor());
        }
        if (save.getBgcolor() != null && save.getBgcolor() != "") {
            cursorDrawer.put("bgcolor", save.getBgcolor());
        }
        if (save.getIconcolor() != null && save.getIconcolor() != "") {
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
