/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. The
 * string constants hold each table name and the full SQL that builds it; onCreate runs the current
 * schema on a new file, and onUpgrade replays the ordered steps an older file still lacks.
 * resetDatabase drops and rebuilds the publication, issue, page, media and category tables inside
 * an existing file. Upgrade steps go through the execSQL wrapper, which logs each statement and
 * swallows its failure, so one failed step never halts the ones after it. onOpen turns on SQLite
 * foreign keys for writable connections; the ON DELETE CASCADE clauses on the page, gallery,
 * category and news-thumb references only act when they are on.
 */
package com.maven.mavenflip.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table names are public so query code can share them, and each one is also spliced into the
     * CREATE, ALTER and DROP strings below. Changing a value therefore renames the table only in
     * new or rebuilt databases; an upgraded file keeps the old name, and later ALTERs would target
     * a table it does not have.
     */
    public static final String TABLE_PUBLISHS = "publishs";

    public static final String TABLE_ISSUES = "issues";

    public static final String TABLE_PAGES = "pages";

    public static final String TABLE_LINKS = "links";

    public static final String TABLE_INDEXS = "indexs";

    public static final String TABLE_GALLERIES = "galleries";

    public static final String TABLE_PICS = "pics";

    public static final String TABLE_VIDEOS = "videos";

    public static final String TABLE_SOUNDS = "sounds";

    public static final String TABLE_CONFIGS = "configs";

    public static final String TABLE_CATEGORIES = "categories";

    public static final String TABLE_POSTITS = "postits";

    public static final String TABLE_BANNERS = "banners";

    public static final String TABLE_TEXT_ITENS = "textitens";


    public static final String TABLE_NEWS = "news";

    public static final String TABLE_NEWS_THUMB = "newsthumb";

    public static final String TABLE_DRAWER_ITEM = "draweritem";

    public static final String TABLE_LABELS = "labels";

    public static final String TABLE_USER = "user";

    public static final String TABLE_RESET_VERSAO = "reset";

    public static final String TABLE_RECURSIVE_CATEGORIES = "recursivecategories";

    public static final String TABLE_ISSUE_CATEGORY = "issue_category";

    public static final String TABLE_FAVORITES = "favorites";

    private static final String DATABASE_NAME = "MavenFlip.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, and a file with a lower stored version gets onUpgrade with that number as
     * oldVersion. Raising it needs both a matching if(oldVersion < N) block in onUpgrade and the
     * same change in the CREATE string, because onCreate never runs the upgrade steps.
     */
    private static final int DATABASE_VERSION = 46;

    /**
     * id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and does not reuse the value
     * of a deleted row. cd is a separate text column with no uniqueness rule, so two rows may
     * carry the same cd.
     */
    private static final String CREATE_PUBLISHS = "create table "
            + TABLE_PUBLISHS
            + " ( id integer primary key autoincrement, "
            + " cd text , "
            + " title text , "
            + " cover text,  "
            + " customer text ,"
            + " searchtxt text,"
            + " type text,"
            + " category int,"
            + " periodicity text,"
            + " prefix text,"
            + " about text,"
            + " backgroundportrait text,"
            + " backgroundlandscape text, "
            + " lojaprodutourl text );";

    /**
     * Holds the current full column list, while onUpgrade adds the later columns to older files
     * one ALTER at a time, so the two must be kept in step. id_publish points at a publishs row by
     * convention only, with no foreign key, so deleting a publication leaves its issues in place.
     */
    private static final String CREATE_ISSUES = " create table "
            + TABLE_ISSUES
            + " ( id integer primary key autoincrement, "
            + " ed text , "
            + " number text, "
            + " title text, "
            + " periodicity text , "
            + " date long,  "
            + " preview text,  "
            + " cover text,"
            + " idMaven text,"
            + " acesso text,"
            + " id_publish integer,"
            + " download_status integer,  "
            + " download_max integer,"
            + " download_actual integer,"
            + " datadesc text, "
            + " datatxt text,"
            + " searchtxt text,"
            + " linkshare text,"
            + " metatags text,"
            + " description text,"
            + " categorias text,  "
            + " price text,"
            + " priceplay text,"
            + " buy integer, "
            + " favority int, "
            + " lastreadpage int, "
            + " dataUpdate long,  "
            + " dataDownload long,  "
            + " adMagSmart text, "
            + " sku text, "
            + " auto int, "
            + " bytes long, "
            + " especial text); ";

    /**
     * Lets lookups of the issues of one publication use id_publish without scanning the table;
     * onCreate and resetDatabase both run it right after CREATE_ISSUES.
     */
    private static final String CREATE_ISSUES_INDEX =
            " CREATE INDEX I_ISSUES_BY_PUBLISH on " + TABLE_ISSUES + " ( id_publish ); "

            ;


    /**
     * id_issue is a plain column with no foreign key. Galleries, videos, sounds, postits and
     * textitens do reference pages.id with ON DELETE CASCADE, so with foreign keys on, deleting a
     * page also removes the rows of those tables that point at it.
     */
    private static final String CREATE_PAGES = " create table "
            + TABLE_PAGES
            + " ( id integer primary key autoincrement, "
            + " ed text , "
            + " image text , "
            + " thumb text,  "
            + " width integer,  "
            + " height integer ,"
            + " pageid integer ,"
            + " download integer,"
            + " download_thumb integer,"
            + " id_issue integer,"
            + " number int,"
            + " texturl text,"
            + " xmlurl text,"
            + " html text,"
            + " type text,"
            + " favority int,"
            + " textContent text,"
            + " download_text text,"
            + " pdf text,"
            + " svg text "
            + "); ";

    /**
     * Indexes pages by id_issue so the page list of one issue can be read without a full scan.
     */
    private static final String CREATE_PAGES_INDEX =
            " CREATE INDEX I_PAGES_BY_ISSUES on " + TABLE_PAGES + " ( id_issue ); " ;


    /**
     * Links carry no foreign key to pages, unlike galleries, videos and sounds, so deleting a page
     * leaves its links behind. Their id_page index comes only from ALTER_LINK_IDPAGE in onUpgrade.
     */
    private static final String CREATE_LINKS = " create table " + TABLE_LINKS
            + " ( id integer primary key autoincrement, "
            + " x int , "
            + " y int, "
            + " width int, "
            + " height int,"
            + " href text,"
            + " id_page integer,"
            + " type text,"
            + " icon text "
            + "); ";



    /**
     * Table of contents rows; id_issue and pageid are plain integers with no foreign key, so
     * nothing cascades into this table.
     */
    private static final String CREATE_INDEXS = " create table " + TABLE_INDEXS
            + " ( id integer primary key autoincrement, "
            + " title text, "
            + "  pageid integer ,"
            + " number_page integer ,"
            + " id_issue integer "
            + "); ";


    /**
     * Cascade chain: with foreign keys on, deleting page 7 removes its galleries, and through the
     * reference in CREATE_PICS, the pics of those galleries too.
     */
    private static final String CREATE_GALLERIES = " create table "
            + TABLE_GALLERIES
            + " ( id integer primary key autoincrement, "
            + " title text , "
            + " x int, "
            + " y int, "
            + "  width int, "
            + " height int, "
            + "  id_page int,"
            + " icon text,"
            + " FOREIGN KEY(id_page) REFERENCES "
            + TABLE_PAGES
            + "(id) ON DELETE CASCADE "
            + "); ";



    /**
     * Each picture belongs to one gallery through id_gallery and is deleted with it when foreign
     * keys are on.
     */
    private static final String CREATE_PICS = " create table "
            + TABLE_PICS
            + " ( id integer primary key autoincrement, "
            + " title text , "
            + " href text,"
            + "  id_gallery int,"
            + " FOREIGN KEY(id_gallery) REFERENCES "
            + TABLE_GALLERIES
            + "(id) ON DELETE CASCADE "
            + "); ";


    /**
     * Same rectangle layout and page cascade as sounds, with label and online added.
     */
    private static final String CREATE_VIDEOS = " create table "
            + TABLE_VIDEOS
            + " ( id integer primary key autoincrement, "
            + " x int , "
            + " y int, "
            + " width int,  "
            + " height int,"
            + " href text,"
            + " id_page int, "
            + " label text, "
            + " online int,"
            + " icon text,"
            +" FOREIGN KEY(id_page) REFERENCES "
            + TABLE_PAGES
            + "(id) ON DELETE CASCADE "
            + "); ";


    private static final String CREATE_SOUNDS = " create table "
            + TABLE_SOUNDS
            + " ( id integer primary key autoincrement, "
            + " x int , "
            + " y int, "
            + " width int,  "
            + " height int,"
            + " href text,"
            + " id_page int,"
            + " icon text,"
            + " FOREIGN KEY(id_page) REFERENCES "
            + TABLE_PAGES
            + "(id) ON DELETE CASCADE "
            + "); ";



    /**
     * Plain key/value store with no unique rule on key, so inserting an existing key adds a second
     * row; callers that want one value per key must update or delete first.
     */
    private static final String CREATE_CONFIGS = " create table "
            + TABLE_CONFIGS
            + " ( id integer primary key autoincrement, "
            + " key text , "
            + " value text "
            + "); ";


    /**
     * id is the local autoincrement row id; id_cat is a separate column with no uniqueness rule.
     */
    private static final String CREATE_CATEGORIES = " create table "
            + TABLE_CATEGORIES
            + " ( id integer primary key autoincrement, "
            + " id_cat int, "
            + " title text , "
            + " image text, "
            + " thumb text,"
            + " title_en text,"
            + " title_es text "
            + "); ";


    /**
     * Coordinates are float here, while the other page overlay tables use int. Rows are removed
     * with their page through the cascade.
     */
    private static final String CREATE_POSTITS = " create table "
            + TABLE_POSTITS
            + " ( id integer primary key autoincrement, "
            + " text text , "
            + " x float, "
            + " y float, "
            + " width float, "
            + " height float, "
            + "  id_page int,"
            + " postid text,"
            + " FOREIGN KEY(id_page) REFERENCES "
            + TABLE_PAGES
            + "(id) ON DELETE CASCADE "
            + "); ";


    /**
     * id_page, id_publish and id_issue carry no foreign key, so banners are never removed by a
     * cascade and stay until deleted directly.
     */
    private static final String CREATE_BANNERS = " create table "
            + TABLE_BANNERS
            + " ( id integer primary key autoincrement, "
            + " width int, "
            + " height int, "
            + "  link text, "
            + "  type text, "
            + "  src text, "
            + "  media text, "
            + "  place text, "
            + "  html text, "
            + "  id_page int, "
            + "  id_publish int, "
            + "  id_issue int "
            + "); ";


    /**
     * Rows are removed with their page through the cascade; px, py, pagew and pageh are stored
     * next to x, y, width and height.
     */
    private static final String CREATE_TEXT_ITENS= " create table "
            + TABLE_TEXT_ITENS
            + " ( id integer primary key autoincrement, "
            + " x int , "
            + " y int, "
            + " width int, "
            + " height int,"
            + " px int , "
            + " py int, "
            + " pagew int, "
            + " pageh int,"
            + " id_page int,"
            + " text text ,"
            + " FOREIGN KEY(id_page) REFERENCES "
            + TABLE_PAGES
            + "(id) ON DELETE CASCADE "
            + "); ";
    /**
     * id is declared int primary key, which SQLite does not treat as a rowid alias, so it is not
     * filled in automatically, though a repeated id is still rejected. thumb references
     * newsthumb.id with cascade, so deleting a thumb row deletes the news rows pointing at it;
     * thumb2 and thumb3 have no such link.
     */
    private static final String CREATE_NEWS = " create table "
            + TABLE_NEWS
            + " ( importance integer, "
            + " summary text, "
            + " publication_date text,  "
            + " id int primary key,  "
            + " color text,  "
            + " title text,  "
            + " hook text,  "
            + " thumb int,  "
            + " url text,  "
            + " category text,  "
            + " comments_count text,  "
            + " favorite int, "
            + " is_read int, "
            + " timestamp int,"
            + " categoryId long,  "
            + " bgcolor text,  "
            + " videoCapa text,  "
            + " caption text,  "
            + " publicationDateLabel text,"
            + " bloqueioPaywall text,"
            + " permiteComentarios text,"
            + " permiteCompartilhar text,"
            + " type text,"
            + " videoCapaAutoPlay text,"
            + " html text,"
            + " thumb2 int,  "
            + " thumb3 int,  "
            + " url2 text,  "
            + " url3 text,  "
            + " FOREIGN KEY(thumb) REFERENCES "
            + TABLE_NEWS_THUMB
            + "(id) ON DELETE CASCADE "
            + "); ";


    /**
     * id is INTEGER PRIMARY KEY, a rowid alias, so SQLite assigns it when an insert omits it.
     */
    private static final String CREATE_NEWS_THUMB= " create table "
            + TABLE_NEWS_THUMB
            + " ( active text, "
            + " path_thumb text, "
            + " id integer primary key,  "
            + " creation_date text,  "
            + " path_media text,  "
            + " type_path text,  "
            + " bytes integer,  "
            + " copyright text,  "
            + " type_media text,  "
            + " content_type text,  "
            + " name text "
            + "); ";

    /**
     * No primary key: id is a plain int, so the same item can be stored twice unless callers clear
     * the table first.
     */
    private static final String CREATE_DRAWER_ITEM = " create table "
            + TABLE_DRAWER_ITEM
            + " ( id int, "
            + " name text, "
            + " menuorder int,  "
            + " parentId int,  "
            + " description text,  "
            + " type text,  "
            + " productId int,  "
            + " active text,  "
            + " languageId int,  "
            + " layoutId int,  "
            + " pageUrl text,  "
            + " color text,  "
            + " bgcolor text,  "
            + " iconcolor text,  "
            + " enviroment text,  "
            + " appVertical text,  "
            + " appHorizontal text,  "
            + " iconeMenuapp text,  "
            + " subMenus text"
            + "); ";


    /**
     * No key on any column, so duplicate ids are accepted.
     */
    private static final String CREATE_LABELS = " create table "
            + TABLE_LABELS
            + "( id text, name text, value text)"
            + ";  ";

    /**
     * No key: more than one row may exist, and callers decide which one counts.
     */
    private static final String CREATE_USER = " create table "
            + TABLE_USER
            + " ( id text, name text, email text, token text, lastLogin text, type text, avatar text, status text)"
            + ";  ";

    /**
     * Single-column table with no key; the number of rows is left to the code that writes it.
     */
    private static final String CREATE_RESET_VERSAO = " create table "
            + TABLE_RESET_VERSAO
            +"(versao int)"+
            ";";

    /**
     * id_cat is INTEGER PRIMARY KEY, a rowid alias, so inserting an existing id_cat fails.
     */
    private static final String CREATE_RECURSIVE_CATEGORIES = " create table "
            + TABLE_RECURSIVE_CATEGORIES + " ( id_cat integer primary key ); ";

    /**
     * The composite primary key rejects the same (id_cat, id_issue) pair twice. Deleting a
     * recursivecategories row cascades to its links when foreign keys are on, while id_issue has
     * no foreign key.
     */
    private static final String CREATE_ISSUE_CATEGORY = " create table "
            + TABLE_ISSUE_CATEGORY + " ( id_cat integer, id_issue integer, "
            + "FOREIGN KEY(id_cat) REFERENCES "
            + TABLE_RECURSIVE_CATEGORIES
            + " (id_cat) ON DELETE CASCADE, PRIMARY KEY (id_cat, id_issue)"
            + " );";

    /**
     * Each ALTER adds a column the CREATE strings above already contain, and they run only from
     * onUpgrade. When an earlier upgrade step has just built a table from its full CREATE string,
     * the ALTER fails on the duplicate column and the wrapper logs and skips it.
     */
    private static final String ALTER_PUBLISH = " alter table " + TABLE_PUBLISHS + " add prefix text; ";
    private static final String ALTER_PUBLISH2 = " alter table " + TABLE_PUBLISHS + " add about text; ";
    private static final String ALTER_PUBLISH3 = " alter table " + TABLE_PUBLISHS + " add backgroundportrait text; ";
    private static final String ALTER_PUBLISH4 = " alter table " + TABLE_PUBLISHS + " add backgroundlandscape text; ";

    private static final String ALTER_ISSUES = " alter table " + TABLE_ISSUES + " add lastreadpage int; ";
    private static final String ALTER_ISSUES2 = " alter table " + TABLE_ISSUES + " add dataUpdate long; ";
    private static final String ALTER_ISSUES3 = " alter table " + TABLE_ISSUES + " add dataDownload long; ";
    private static final String ALTER_ISSUES4 = " alter table " + TABLE_ISSUES + " add auto int; ";
    private static final String ALTER_ISSUES5 = " alter table " + TABLE_ISSUES + " add bytes long; ";
    private static final String ALTER_ISSUES_CATEGORIES = " alter table " + TABLE_ISSUES + " add categorias text; ";

    private static final String ISSUE_CREATE_ESPECIAL = "alter table "+TABLE_ISSUES +" add especial text;";

    private static final String ALTER_ADMAG = "alter table " + TABLE_ISSUES + " add adMagSmart string;";

    private static final String ALTER_PAGES = " alter table " + TABLE_PAGES + " add  html text; ";
    private static final String ALTER_PAGE2 = " alter table " + TABLE_PAGES + " add textContent text; ";
    private static final String ALTER_PAGE3 = " alter table " + TABLE_PAGES + " add download_text text; ";

    private static final String ALTER_NEWS = " alter table " + TABLE_NEWS + " add  is_read int; ";
    private static final String ALTER_NEWS2 = " alter table " + TABLE_NEWS + " add  timestamp int; ";
    private static final String ALTER_NEWS3 = " alter table " + TABLE_NEWS + " add  categoryId long; ";
    private static final String ALTER_NEWS4 = " alter table " + TABLE_NEWS + " add  bgcolor text; ";
    private static final String ALTER_NEWS5 = " alter table " + TABLE_NEWS + " add  videoCapa text; ";
    private static final String ALTER_NEWS6 = " alter table " + TABLE_NEWS + " add  caption text; ";
    private static final String ALTER_NEWS7 = " alter table " + TABLE_NEWS + " add  publicationDateLabel text; ";
    private static final String ALTER_NEWS8 = " alter table " + TABLE_NEWS + " add  bloqueioPaywall text; ";
    private static final String ALTER_NEWS9 = " alter table " + TABLE_NEWS + " add  permiteComentarios text; ";
    private static final String ALTER_NEWS10 = " alter table " + TABLE_NEWS + " add  permiteCompartilhar text; ";
    private static final String ALTER_NEWS11 = " alter table " + TABLE_NEWS + " add  type text; ";
    private static final String ALTER_NEWS12 = " alter table " + TABLE_NEWS + " add  videoCapaAutoPlay text; ";
    private static final String ALTER_NEWS13 = " alter table " + TABLE_NEWS + " add  html text; ";
    private static final String ALTER_NEWS14 = "alter table "+TABLE_NEWS+ " add thumb2 int;";
    private static final String ALTER_NEWS15 = "alter table "+TABLE_NEWS+ " add thumb3 int;";
    private static final String ALTER_NEWS16 = "alter table "+TABLE_NEWS+ " add url2 text;";
    private static final String ALTER_NEWS17 = "alter table "+TABLE_NEWS+ " add url3 text;";

    private static final String CREATE_FAVORITES = "create table "+TABLE_FAVORITES +" ( cd int , " +
            " ed text , " +
            " page int , " +
            " image_url text, " +
            "  title text, "+
            " date int" +
            ");";

    private static final String ALTER_GALLERIES = " alter table " + TABLE_GALLERIES + " add icon text; ";

    private static final String ALTER_PAGE_PDF = " alter table " + TABLE_PAGES + " add pdf text; ";
    private static final String ALTER_PAGE_SVG = " alter table " + TABLE_PAGES + " add svg text; ";

    private static final String ALTER_SKU = " alter table " + TABLE_ISSUES + " add sku string; ";
    /**
     * Only onUpgrade runs these index statements, for files older than 20 or 21; onCreate and
     * resetDatabase do not create them.
     */
    private static final String ALTER_ISSUE_SKU = " CREATE INDEX I_ISSUES_BY_SKU on " + TABLE_ISSUES + " ( sku ); ";
    private static final String ALTER_ISSUE_ED = " CREATE INDEX I_ISSUES_BY_ED on " + TABLE_ISSUES + " ( ed ); ";

    private static final String ALTER_GAL_IDPAGE = " CREATE INDEX I_GAL_BY_ED on " + TABLE_GALLERIES + " ( id_page ); ";
    private static final String ALTER_LINK_IDPAGE = " CREATE INDEX I_LINKS_BY_IDPAGE on " + TABLE_LINKS + " ( id_page ); ";
    private static final String ALTER_VIDEOS_IDPAGE = " CREATE INDEX I_VIDEOS_BY_SKU on " + TABLE_VIDEOS + " ( id_page ); ";
    private static final String ALTER_SOUND_IDPAGE = " CREATE INDEX I_SOUNDS_BY_ED on " + TABLE_SOUNDS + " ( id_page ); ";

    private static final String ALTER_FAVORITES = "alter table "+TABLE_FAVORITES +" add title text;";

    private static final String ALTER_CAT = " alter table " + TABLE_CATEGORIES + " add title_en text; ";
    private static final String ALTER_CAT2 = " alter table " + TABLE_CATEGORIES + " add title_es text; ";
    private static final String ALTER_VIDEOS = " alter table " + TABLE_VIDEOS + " add label text; ";
    private static final String ALTER_VIDEOS2 = " alter table " + TABLE_VIDEOS + " add online int; ";
    private static final String ALTER_VIDEOS3 = " alter table " + TABLE_VIDEOS + " add icon text; ";
    private static final String ALTER_SOUND = " alter table " + TABLE_SOUNDS + " add icon text; ";
    private static final String ALTER_FAVP = " alter table " + TABLE_PAGES + " add favority int; ";
    private static final String ALTER_FAV = " alter table " + TABLE_ISSUES + " add favority int; ";
    private static final String ALTER_PAGES3 = " alter table " + TABLE_PAGES + " add type text; ";
    private static final String ALTER_LOJA_URL = " alter table " + TABLE_PUBLISHS + " add lojaprodutourl string; ";
    /**
     * Remaps old status values in place: a row with download_status 1 becomes 10 and one with 2
     * becomes 30, and other values are left alone. Since neither 10 nor 30 is a source value,
     * running the two statements in either order gives the same result.
     */
    private static final String UPDATE_DOWNLOADS = " update " + TABLE_ISSUES + " set download_status = 10 where download_status = 1";
    private static final String UPDATE_DOWNLOADS2 = " update " + TABLE_ISSUES + " set download_status = 30 where download_status = 2";
    private static final String ALTER_POSTIT_POSTID = " alter table " + TABLE_POSTITS + " add postid string; ";


    /**
     * The null factory gives default cursors. The file is opened, and created or upgraded, only on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Rebuilds only the publication, issue, page, media, category and banner tables; configs,
     * postits, textitens, news, newsthumb, draweritem, labels, user, reset and favorites keep
     * their tables. It calls db.execSQL directly, so any failure is thrown to the caller rather
     * than logged. With foreign keys on, as onOpen sets for writable connections, SQLite empties a
     * table before dropping it, so the cascades on pages also delete postit and text item rows
     * that point at the dropped pages.
     */
    public void resetDatabase(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_PUBLISHS +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_ISSUES +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_PAGES +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_LINKS +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_INDEXS +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_GALLERIES +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_PICS +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_VIDEOS+";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_SOUNDS +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_CATEGORIES+";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_BANNERS +";");

        // Indexes added by onUpgrade disappear with their tables, and only CREATE_ISSUES_INDEX and
        // CREATE_PAGES_INDEX are built again below.
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_RECURSIVE_CATEGORIES +";");
        db.execSQL("DROP TABLE IF EXISTS "+ DatabaseHelper.TABLE_ISSUE_CATEGORY +";");

        // Recreates the same tables in the same order as onCreate, from the current full CREATE
        // strings.
        db.execSQL(CREATE_PUBLISHS);

        db.execSQL(CREATE_ISSUES);
        db.execSQL(CREATE_ISSUES_INDEX);

        db.execSQL(CREATE_PAGES);
        db.execSQL(CREATE_PAGES_INDEX);

        db.execSQL(CREATE_LINKS);

        db.execSQL(CREATE_INDEXS);

        db.execSQL(CREATE_GALLERIES);

        db.execSQL(CREATE_PICS);

        db.execSQL(CREATE_VIDEOS);

        db.execSQL(CREATE_SOUNDS);

        db.execSQL(CREATE_CATEGORIES);

        db.execSQL(CREATE_BANNERS);


        db.execSQL(CREATE_RECURSIVE_CATEGORIES);

        db.execSQL(CREATE_ISSUE_CATEGORY);
    }

    /**
     * All statements share one try block, so the first failure skips every create after it. The
     * exception is printed, not rethrown, so SQLiteOpenHelper still records version 46, and
     * onUpgrade will not later build the skipped tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_PUBLISHS);

            db.execSQL(CREATE_ISSUES);
            db.execSQL(CREATE_ISSUES_INDEX);

            db.execSQL(CREATE_PAGES);
            db.execSQL(CREATE_PAGES_INDEX);

            db.execSQL(CREATE_LINKS);

            db.execSQL(CREATE_INDEXS);

            db.execSQL(CREATE_GALLERIES);

            db.execSQL(CREATE_PICS);

            db.execSQL(CREATE_VIDEOS);

            db.execSQL(CREATE_SOUNDS);

            db.execSQL(CREATE_CONFIGS);

            db.execSQL(CREATE_CATEGORIES);

            db.execSQL(CREATE_POSTITS);

            db.execSQL(CREATE_BANNERS);

            db.execSQL(CREATE_TEXT_ITENS);

            db.execSQL(CREATE_RECURSIVE_CATEGORIES);

            db.execSQL(CREATE_ISSUE_CATEGORY);

            // news names newsthumb in a foreign key before newsthumb exists; SQLite does not check
            // the parent table at CREATE time, only when rows are written or deleted.
            db.execSQL(CREATE_NEWS);

            db.execSQL(CREATE_NEWS_THUMB);

            db.execSQL(CREATE_DRAWER_ITEM);

            db.execSQL(CREATE_LABELS);

            db.execSQL(CREATE_USER);

            db.execSQL(CREATE_RESET_VERSAO);

            db.execSQL(CREATE_FAVORITES);

        } catch (Exception e) {
            e.printStackTrace(System.out);

        }
    }

    /**
     * Used by every onUpgrade step. It logs each statement at debug level and prints any
     * exception, so a failed ALTER or CREATE lets the remaining steps run.
     */
    public void execSQL(SQLiteDatabase db, String sql){
        try {
            Log.d(DatabaseHelper.class.getName(), "Executing " + sql);
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace(System.out);
        }
    }

    /**
     * Steps are cumulative: each block runs when the stored version is below its number. A file at
     * version 40 skips everything through the <39 block, then creates the reset table, adds the
     * four news columns, creates favorites, alters favorites and adds especial. Some numbers have
     * no block of their own; 38, 40 and 43 are handled by the next higher block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The warning is logged on every upgrade; no statement in this method drops a table, the
        // steps only add tables, columns and indexes and rewrite download_status values.
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // Early steps create whole tables from the current CREATE strings, which already hold
        // columns that later ALTER steps add.
        if(oldVersion < 2){
            execSQL(db, CREATE_LINKS );
        }

        if(oldVersion < 3){
            execSQL(db, CREATE_INDEXS);
        }

        if(oldVersion < 4){
            execSQL(db,CREATE_GALLERIES);

            execSQL(db,CREATE_PICS);
        }
        if(oldVersion < 5){
            execSQL(db,CREATE_VIDEOS);
        }

        if(oldVersion < 6) {
            execSQL(db,CREATE_SOUNDS);

            execSQL(db,CREATE_CONFIGS);

        }
        if(oldVersion < 7) {
            execSQL(db, CREATE_CATEGORIES);

            execSQL(db, CREATE_POSTITS);

            execSQL(db, CREATE_BANNERS);

        }
        // For a file at version 4, the <5 block creates videos already holding label, so
        // ALTER_VIDEOS here, and ALTER_VIDEOS2 and ALTER_VIDEOS3 further on, fail on duplicate
        // columns and are skipped by the wrapper.
        if(oldVersion < 8) {
            execSQL(db, ALTER_PAGES);

            execSQL(db, ALTER_VIDEOS);
        }
        if(oldVersion < 9) {
            execSQL(db, ALTER_FAV);
        }
        if(oldVersion < 10) {
            execSQL(db, ALTER_FAVP);
        }
        if(oldVersion < 11) {

            execSQL(db, CREATE_TEXT_ITENS);

            execSQL(db, ALTER_PAGE2);

        }
        if(oldVersion < 12) {
                execSQL(db, ALTER_PUBLISH);
        }
        if(oldVersion < 13) {
            execSQL(db, ALTER_PUBLISH2);
        }
        if(oldVersion < 14) {
            execSQL(db, ALTER_PAGES3);

            execSQL(db, ALTER_VIDEOS2);
        }
        if(oldVersion < 15) {
            execSQL(db, ALTER_ISSUES);
        }
        if(oldVersion < 16) {
            execSQL(db, ALTER_PAGE3);
        }
        if(oldVersion < 17) {
            execSQL(db, ALTER_CAT);
            execSQL(db, ALTER_CAT2);
        }
        if(oldVersion < 18) {
            execSQL(db, ALTER_PUBLISH3);
            execSQL(db, ALTER_PUBLISH4);

            execSQL(db, ALTER_VIDEOS3);
            execSQL(db, ALTER_SOUND);

            execSQL(db, ALTER_GALLERIES);

        }
        if(oldVersion < 19) {

            execSQL(db, ALTER_SKU);
        }
        if(oldVersion < 20) {

            execSQL(db, ALTER_ISSUE_SKU);
            execSQL(db, ALTER_ISSUE_ED);
        }
        if(oldVersion < 21) {

            execSQL(db, ALTER_LINK_IDPAGE);

            execSQL(db, ALTER_GAL_IDPAGE);
            execSQL(db, ALTER_VIDEOS_IDPAGE);

            execSQL(db, ALTER_SOUND_IDPAGE);
        }
        // Runs the status remap once, for files below version 22; newer files are assumed to hold
        // the new values already.
        if(oldVersion < 22) {

            execSQL(db, UPDATE_DOWNLOADS);
            execSQL(db, UPDATE_DOWNLOADS2);
        }
        if(oldVersion < 23){
            execSQL(db, ALTER_POSTIT_POSTID);
        }
        if(oldVersion < 24){
            execSQL(db, ALTER_LOJA_URL);
        }
        if(oldVersion < 25){
            execSQL(db, ALTER_ISSUES2);
            execSQL(db, ALTER_ISSUES3);
        }
        if(oldVersion < 26){
            execSQL(db, ALTER_PAGE_PDF);

            execSQL(db, ALTER_PAGE_SVG);
        }
        if(oldVersion < 27){
            execSQL(db, ALTER_ADMAG);
        }

        // Builds both category tables and the issues column in one step; the join table's foreign
        // key needs recursivecategories to hold the referenced ids.
        if(oldVersion < 28){
            execSQL(db, CREATE_RECURSIVE_CATEGORIES);

            execSQL(db, CREATE_ISSUE_CATEGORY);

            execSQL(db, ALTER_ISSUES_CATEGORIES);
        }

        if(oldVersion < 29){
            execSQL(db, ALTER_ISSUES4);
        }
        if(oldVersion < 30){
            execSQL(db, ALTER_ISSUES5);
        }
        if(oldVersion < 31){
            execSQL(db, ALTER_NEWS);
        }
        if(oldVersion < 32){

                execSQL(db, CREATE_DRAWER_ITEM);

                execSQL(db, ALTER_NEWS2);
        }
        // CREATE_USER also runs in the next block; for files below 33 the second run hits an
        // existing table, and the wrapper logs the error and continues.
        if(oldVersion < 33){
            execSQL(db, CREATE_USER);
        }
        if(oldVersion < 34){
            execSQL(db, CREATE_USER);
            execSQL(db, CREATE_NEWS);
            execSQL(db, CREATE_NEWS_THUMB);
        }

        if(oldVersion < 35){
            execSQL(db, CREATE_LABELS);
        }

        // ALTER_NEWS3 is repeated in the <37 block, so files below 36 see it fail there on the
        // duplicate column and move on.
        if(oldVersion < 36){
            execSQL(db, ALTER_NEWS3);
        }
        if(oldVersion < 37){
            execSQL(db, ALTER_NEWS3);
            execSQL(db, ALTER_NEWS4);
            execSQL(db, ALTER_NEWS5);
            execSQL(db, ALTER_NEWS6);
            execSQL(db, ALTER_NEWS7);
            execSQL(db, ALTER_NEWS8);
            execSQL(db, ALTER_NEWS9);
            execSQL(db, ALTER_NEWS10);
        }
        // Covers files at 37 and 38, since no block is keyed on 38.
        if(oldVersion < 39){
            execSQL(db, ALTER_NEWS11);
            execSQL(db, ALTER_NEWS12);
            execSQL(db, ALTER_NEWS13);
        }

        // Covers files at 39 and 40.
        if(oldVersion < 41){
            execSQL(db, CREATE_RESET_VERSAO);
        }

        if(oldVersion < 42){
            execSQL(db, ALTER_NEWS14);
            execSQL(db, ALTER_NEWS15);
            execSQL(db, ALTER_NEWS16);
            execSQL(db, ALTER_NEWS17);
        }

        // Covers files at 42 and 43; CREATE_FAVORITES already holds title, so for those files
        // ALTER_FAVORITES in the next block fails and is skipped.
        if(oldVersion < 44){
            execSQL(db, CREATE_FAVORITES);
        }
        if(oldVersion < 45){
            execSQL(db, ALTER_FAVORITES);
        }

        // The last step; a new step for version 47 goes after this one so that older files run
        // every block in order.
        if(oldVersion < 46){
            execSQL(db, ISSUE_CREATE_ESPECIAL);
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if(!db.isReadOnly())
            db.execSQL("PRAGMA foreign_keys=ON;");
    }

}
