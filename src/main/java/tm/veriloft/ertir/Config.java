/*
 * Collects app-wide constants: server and font paths built by string concatenation, list-type and
 * screen tag strings, image size and blur numbers, and a few lookups. serverPath lets a JVM system
 * property replace a default URL. getCategoryName maps a numeric category id to a display name by
 * its list position. isAdmin checks a user id against a fixed set. Nothing here holds per-user
 * state, and MAX_IMAGE_UPLOAD_SIZE is the one non-final scalar, so other code can reassign it at
 * runtime.
 */
package tm.veriloft.ertir;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("ALL")
public class Config {

    //region CONFIG

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String API_PATH = "api/";
    public static final String MAIN_SERVER = "https://social.example/";
    /**
     * Both parts are compile-time constants, so the result is a constant that is inlined into
     * callers and never goes through serverPath; changing MAIN_SERVER needs those callers
     * recompiled.
     */
    public static final String API_FULL_PATH = MAIN_SERVER + API_PATH;
    public static final String IMAGE_SERVER = "https://images.social.example/";
    public static final String AVATARS_PATH = MAIN_SERVER + "avatars/";
    public static final String FONTS_FOLDER = "fonts/";

    /**
     * A run points the app at another server with -Dertir.server=<root URL>: its api/, media/ and
     * avatars/ paths then stand in for the hosts named in the code.
     */
    public static String serverPath(String path, String defaultUrl) {
        // No separator is inserted. With the property set to "R/", serverPath("api/", x) returns
        // "R/api/", while a root without a trailing slash yields "Rapi/". When the property is
        // absent, the default is returned unchanged.
        String server = System.getProperty("ertir.server");
        return server == null ? defaultUrl : server + path;
    }
    public static final String FONT_REGULAR = FONTS_FOLDER + "regular.otf";
    public static final String FONT_BOLD = FONTS_FOLDER + "bold.otf";
    public static final String TEMP_IMAGE_FILE = "temp";
    public static final String TEMP_IMAGES_FOLDER = "temp_images";
    public static final String PUBLIC_IMAGES_FOLDER_NAME = "Ertir";

    public static final String LIST_TYPE_ALL = "all";
    public static final String LIST_TYPE_CATEGORY = "category";
    public static final String LIST_TYPE_GROUP = "group";
    public static final String LIST_TYPE_BLOG = "blog";
    public static final String LIST_TYPE_FOLLOWING = "following";
    public static final String LIST_TYPE_FOLLOWERS = "followers";
    public static final String LIST_TYPE_USER = "user";
    public static final String LIST_TYPE_SEARCH = "search";
    public static final String LIST_TYPE_TAG = "tag";
    public static final String LIST_TYPE_GIF = "gifs";
    public static final String LIST_TYPE_PHOTOS = "photo";
    public static final String LIST_TYPE_VIDEO = "video";
    public static final String LIST_TYPE_NOTES = "notes";
    public static final String LIST_TYPE_FRIENDS = "friends";
    public static final String LIST_TYPE_PENDING_FRIENDS = "pending";
    public static final String LIST_TYPE_ONLINE = "online";
    public static final String LIST_TYPE_GROUP_CATEGORY = "group_category";
    public static final String LIST_TYPE_GUESTS = "guests";

    public static final int PHOTO_SIZE_SMALL = 250;
    public static final int PHOTO_SIZE_LARGE = 700;
    public static final int PHOTO_SIZE_AVATAR = 100;
    public static final int PHOTO_SIZE_AVATAR_MEDIUM = 200;
    public static final int PHOTO_BLUR_RADIUS = 8;
    public static final int PHOTO_BLUR_RADIUS_SMALl = 5;
    public static final int PHOTO_BLUR_SAMPLING = 1;
    public static final int PHOTO_BLUR_SIZE = 35;

    public static final String ANALYTICS_TRACKER_ID = "YOUR_ANALYTICS_TRACKER_ID";

    //endregion

    //region ACTIVITY TAGS

    public static final String ACTIVITY_TAG_PIKIRLER = "pikirler";
    public static final String ACTIVITY_TAG_MAIN = "main";
    public static final String ACTIVITY_TAG_BLOGS = "blogs";
    public static final String ACTIVITY_TAG_PREFERENCES = "preferences";
    public static final String ACTIVITY_TAG_FRIENDS = "friends";
    public static final String ACTIVITY_TAG_USER_PROFILE = "userProfile_";
    public static final String ACTIVITY_TAG_PIKIR_DETAILS = "pikirDetails";
    public static final String ACTIVITY_TAG_PROFILE_EDIT = "profileEdit";
    public static final String ACTIVITY_TAG_NEW_PIKIR = "newPikir";
    public static final String ACTIVITY_TAG_NEW_POST = "newPost";
    public static final String ACTIVITY_TAG_SEARCH = "search";
    public static final String ACTIVITY_TAG_NOTIFICATIONS_HISTORY = "notificationsHistory";
    public static final String ACTIVITY_TAG_VIEW_BLOG = "viewBlog";
    /**
     * Evaluates to "blogs#notes", built from the blogs tag and the notes list type.
     */
    public static final String ACTIVITY_TAG_MY_NOTES = ACTIVITY_TAG_BLOGS + "#" + LIST_TYPE_NOTES;
    public static final String ACTIVITY_TAG_ONLINE = "online";

    //endregion

    //region PIKIRLER OPTIONS

    public static final String PIKIRLER_TYPE_ID = "id";

    public static final String[] genders = new String[]{"Erkek", "Zenan"};

    public static int MAX_IMAGE_UPLOAD_SIZE = 15000;

    /**
     * The list is rebuilt on every call and indexed by position, so id 0 gives the first name and
     * 18 the last of the 19. Any id outside 0 to 18 throws IndexOutOfBoundsException. Reordering
     * or inserting entries changes the name that every existing id maps to.
     */
    public static String getCategoryName(int id) {
        ArrayList<String> categoryList = new ArrayList<String>();
        categoryList.add("Halanan ýazgylar");
        categoryList.add("Umumy gürrüňdeşlik");
        categoryList.add("Söýgi");
        categoryList.add("Edebiýat");
        categoryList.add("Täzelikler");
        categoryList.add("Tehnologiýa");
        categoryList.add("Okuw");
        categoryList.add("Sport");
        categoryList.add("Degişme");
        categoryList.add("Gyzykly maglumatlar");
        categoryList.add("Kömek gerek");
        categoryList.add("Saglyk");
        categoryList.add("Dini ynançlar");
        categoryList.add("Online sapaklar");
        categoryList.add("Söhbetdeşlikler");
        categoryList.add("Syýahat");
        categoryList.add("Biznes we telekeçilik");
        categoryList.add("Bildirişler");
        categoryList.add("Taryh");
        return categoryList.get(id);
    }

    //endregion

    //region ADMINS

    private static final long[] ADMINS = new long[]{2640, 356, 2027, 15483};

    /**
     * ArrayUtils.contains scans the four ids linearly and returns true only on an exact match; any
     * other id, including the -1 that Hoard.getUserId returns when none is stored, gives false.
     */
    public static boolean isAdmin(long id) {
        return ArrayUtils.contains(ADMINS, id);
    }

    //endregion

}
