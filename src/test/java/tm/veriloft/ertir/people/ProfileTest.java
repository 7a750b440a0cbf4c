/*
 * Robolectric tests of the profile screen. Each test signs in one account and creates others
 * through the server API, so the screen's actions can be checked against what the server then
 * holds. The package-visible helpers are shared with ProfileEditTest. profile starts the screen
 * and waits until its content shows, opened checks the last started intent, and the users
 * overloads either build a list intent or count a server list. The avatar tests write a generated
 * picture where the app will read it, confirm the preview, and compare the server's copy.
 */
package tm.veriloft.ertir.people;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.BlogsActivity;
import tm.veriloft.ertir.ui.activity.ExternalPhotoActivity;
import tm.veriloft.ertir.ui.activity.PikirlerActivity;
import tm.veriloft.ertir.ui.activity.ProfileEditActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;
import tm.veriloft.ertir.ui.activity.UsersActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen: opening, loading, refreshing, friend and follow buttons, its menu, the avatar. */
public class ProfileTest extends AppTest {

    @Test
    public void opensFromAListTapAndTheDrawerHeaderLoadsAndRefreshes() {
        User me = signIn("viewer");
        User other = account("prof");
        // The other account follows the signed-in one, so the follower list has exactly one row to
        // tap.
        act(other, "follow", me.getId());
        UsersActivity list = start(UsersActivity.class, users("followers", me.getId()));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the follower", () -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();

        // The row tap only starts an intent, which is then run as a new activity.
        UserProfileActivity profile = start(UserProfileActivity.class, started(list));
        waitUntil("the profile", () -> text(profile, R.id.fullname).equals("prof Test"));
        // The rename happens on the server only, so the screen shows it only after the pull to
        // refresh.
        save(other, "fullname", "Prof Renamed");
        pull(profile.findViewById(R.id.refresh));
        waitUntil("the refreshed profile", () -> text(profile, R.id.fullname).equals("Prof Renamed"));

        // On someone else's profile the avatar tap opens the original photo directly, with no
        // choice dialog.
        profile.findViewById(R.id.avatar).performClick();
        assertEquals(Uri.parse(other.getAuthorAvatarOriginal()), opened(profile, ExternalPhotoActivity.class).getData());
        ((NavigationView) profile.findViewById(R.id.navigation)).getHeaderView(0).performClick();
        // Gives the header tap's delayed work 100 ms to run before the started intent is read.
        idleFor(100);
        assertEquals(me.getId(), opened(profile, UserProfileActivity.class).getLongExtra("userId", 0));
    }

    @Test
    public void friendRequestIsSentDeclinedAcceptedAndRemoved() {
        User asker = signIn("asker");
        User askee = account("askee");
        UserProfileActivity profile = profile(askee.getId());
        // Sending the request switches the friend button to its pending text, and the server then
        // lists one pending request for the askee.
        click(profile, R.id.friend, R.string.user_friends_pending);
        assertEquals(1, users(askee, "pending", askee.getId()));

        // From here on the app acts as the askee, because the stored user details are replaced.
        Hoard.setUserDetails(askee.getToken(), askee.getUsername(), askee.getId());
        UserProfileActivity requester = profile(asker.getId());
        // Seen by the askee, the requester's profile offers a decline button.
        assertEquals(View.VISIBLE, requester.findViewById(R.id.friendDecline).getVisibility());
        click(requester, R.id.friendDecline, R.string.user_friends_add);
        assertEquals(0, users(askee, "pending", askee.getId()));

        // The asker sends a new request through the API, since the first one was declined.
        act(asker, "addFriend", askee.getId());
        UserProfileActivity again = profile(asker.getId());
        // Tapping friend on a received request accepts it, and the next tap removes the
        // friendship.
        click(again, R.id.friend, R.string.user_friends_remove);
        assertEquals(1, users(askee, "friends", askee.getId()));
        click(again, R.id.friend, R.string.user_friends_add);
        assertEquals(0, users(askee, "friends", askee.getId()));
    }

    @Test
    public void followAndUnfollow() {
        signIn("fan");
        User star = account("star");
        UserProfileActivity profile = profile(star.getId());
        // Follow and unfollow use the same button. Each expected text is what the button shows
        // after its tap.
        click(profile, R.id.follow, R.string.blog_user_unfollow);
        assertEquals(1, users(star, "followers", star.getId()));
        click(profile, R.id.follow, R.string.blog_user_follow);
        assertEquals(0, users(star, "followers", star.getId()));
    }

    @Test
    public void menuOpensTheListsBlogsPikirlerAndEdit() {
        User me = signIn("owner");
        User guest = account("guest");
        // Fetching the owner's profile with the guest's token should record the guest as a
        // visitor, which the guests list checks below.
        call(ApiService.getClientJackson().getUser(guest.getToken(), me.getId()));
        UserProfileActivity profile = profile(me.getId());
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.edit));

        for (String type : new String[]{"friends", "following", "followers"}) {
            // Menu item ids share their names with the list types, so each id is looked up by the
            // type name, e.g. "followers" gives R.id.followers.
            shadowOf(profile).clickMenuItem(profile.getResources().getIdentifier(type, "id", profile.getPackageName()));
            Intent list = opened(profile, UsersActivity.class);
            // Both extras go into one string so a wrong type or a wrong user shows in a single
            // failure.
            assertEquals(type + " of " + me.getId(), list.getStringExtra("listType") + " of " + list.getLongExtra("userId", 0));
        }
        shadowOf(profile).clickMenuItem(R.id.guests);
        // The guests list is actually started and waited on, not only checked by intent, to see
        // the server's visitor record.
        UsersActivity guests = start(UsersActivity.class, opened(profile, UsersActivity.class));
        waitUntil("the guest", () -> UsersTest.row(guests.findViewById(R.id.recyclerView), 0).equals(guest.getUsername()));
        shadowOf(profile).clickMenuItem(R.id.pikirler);
        // The pikir list is filtered by the user id, passed as a string.
        assertEquals(String.valueOf(me.getId()), opened(profile, PikirlerActivity.class).getStringExtra("filterValue"));
        shadowOf(profile).clickMenuItem(R.id.blogs);
        assertEquals(me.getUsername(), opened(profile, BlogsActivity.class).getStringExtra("title"));
        shadowOf(profile).clickMenuItem(R.id.edit);
        opened(profile, ProfileEditActivity.class);

        // A profile that belongs to another user has no edit item.
        assertNull(((Toolbar) profile(guest.getId()).findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit));
    }

    @Test
    public void ownerTakesALargePhotoThatIsCompressedConfirmedAndUploaded() throws Exception {
        signIn("snap");
        // Item 0 of the avatar dialog is the camera.
        UserProfileActivity profile = chooseAvatar(0);
        Intent camera = opened(profile, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written where the camera intent asked for it, as a camera app would.
        try (OutputStream out = profile.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 1200 by 1200 picture of random opaque pixels hardly compresses, so this PNG is
            // near its raw size of 1200 × 1200 × 3 = 4,320,000 bytes.
            noise(1200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        String avatar = confirm(profile);
        // The server's copy is under 1 MiB (1,048,576 bytes), so the app shrank the camera picture
        // before uploading it.
        assertTrue(media(avatar).length < 1024 * 1024);
    }

    @Test
    public void ownerPicksAPhotoFromTheGalleryAndViewsTheOriginal() throws Exception {
        signIn("pick");
        // Item 1 of the avatar dialog is the gallery.
        UserProfileActivity profile = chooseAvatar(1);
        Intent gallery = opened(profile, null);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked file is written to the app's cache directory and handed back as a file URI in
        // the result data, as a gallery would.
        File picture = new File(profile.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            noise(200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String avatar = confirm(profile);
        // The small 200 by 200 JPEG reaches the server byte for byte, unlike the large camera
        // picture.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), media(avatar));

        // On the owner's profile the avatar tap opens the dialog, and its item 2 shows the
        // original photo at the uploaded avatar's URL.
        profile.findViewById(R.id.avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(Uri.parse(ApiHelper.getAvatarUrl(avatar)), opened(profile, ExternalPhotoActivity.class).getData());
    }

    /** The owner's profile with the avatar's upload type chosen from its dialog. */
    private static UserProfileActivity chooseAvatar(int type) {
        grantStorage();
        // The owner is the signed-in user, whose id is read from the stored details.
        UserProfileActivity profile = profile(Hoard.getUserId());
        profile.findViewById(R.id.avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        return profile;
    }

    /** Says yes to the preview, waits for the upload and answers the avatar the server now holds, as the drawer shows it. */
    private static String confirm(UserProfileActivity profile) throws IOException {
        // Keeps the avatar stored before the upload so the wait below can tell when it changes.
        String before = Hoard.getUserAvatar();
        // The preview counts as ready only once its dialog is showing and its confirm button is
        // visible.
        waitUntil("the preview", () -> ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload has finished once the stored avatar is non-null and differs from the one kept
        // before.
        waitUntil("the upload", () -> Hoard.getUserAvatar() != null && !Hoard.getUserAvatar().equals(before));
        // The avatar path is read straight from the server, and the app's stored value must match
        // it.
        String avatar = ApiService.getClientJackson().getUser(Hoard.getUserToken()).execute().body().getUser().getAuthorAvatarPath();
        assertEquals(avatar, Hoard.getUserAvatar());
        return avatar;
    }

    private static byte[] media(String avatar) throws IOException {
        // Downloads the avatar's bytes over HTTP from the URL that the app builds for that avatar
        // path.
        return new OkHttpClient().newCall(new Request.Builder().url(ApiHelper.getAvatarUrl(avatar)).build()).execute().body().bytes();
    }

    private static Bitmap noise(int size) {
        // Seeding the generator with the size gives the same picture for a given size on every
        // run.
        Random random = new Random(size);
        int[] pixels = new int[size * size];
        // Alpha is forced to 0xff so every pixel is opaque, and the low 24 bits hold the random
        // colour.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    static UserProfileActivity profile(long userId) {
        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("userId", userId));
        // The profile's content becomes visible only after it has loaded, so callers always get a
        // loaded profile.
        waitUntil("the profile", () -> profile.findViewById(R.id.generalWrapper).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Clicks the button and waits until the friend or follow button shows the text. */
    private static void click(Activity activity, int button, int text) {
        activity.findViewById(button).performClick();
        String wanted = activity.getString(text);
        // Either button may show the text, so the same helper serves both friend and follow taps.
        waitUntil(wanted, () -> text(activity, R.id.friend).equals(wanted) || text(activity, R.id.follow).equals(wanted));
    }

    /** The intent the activity started last, which must open the given class (null: any). */
    static Intent opened(Activity activity, Class<?> type) {
        Intent intent = started(activity);
        assertNotNull(intent);
        // A null type accepts implicit intents, such as the camera and gallery ones, which have no
        // component to check.
        if (type != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the intent that opens a users list of the given type for the given user.
     */
    static Intent users(String type, long userId) {
        return new Intent(RuntimeEnvironment.getApplication(), UsersActivity.class)
                .putExtra("listType", type).putExtra("userId", userId);
    }

    /** How many users the server lists for the user asking. */
    static int users(User who, String type, long userId) {
        List<User> users = call(ApiService.getClientJackson().getUsers(who.getToken(), type, String.valueOf(userId), 0)).getUsers();
        // A list missing from the server's answer counts as zero users.
        return users == null ? 0 : users.size();
    }

    /**
     * Saves a single profile field for the given account directly through the API.
     */
    static void save(User who, String key, String value) {
        Map<String, String> fields = new HashMap<>();
        fields.put(key, value);
        call(ApiService.getClientJackson().saveUser(who.getToken(), fields));
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as an empty string, so waits can keep polling before the layout
        // holds the view.
        return view == null ? "" : view.getText().toString();
    }
}
