/*
 * Abstract activity that gives each subclass a toolbar, a navigation drawer with a user header, a
 * night-mode switch and drawer items that open other screens. onCreate needs a stored user token;
 * without one it logs out and stops. Otherwise it sets the subclass layout, binds the drawer
 * views, inflates the header, then runs initViews, initTracker and syncIfMain in that order. Each
 * subclass supplies a layout with drawer, navigation and toolbar ids, a tag string that picks the
 * checked drawer item and the items that skip relaunching, and whether to show a back arrow
 * instead of the drawer indicator. Opening the drawer saves the toolbar title and subtitle, shows
 * the app name and hides option items; closing restores them.
 */
package tm.veriloft.ertir.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crash.FirebaseCrash;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.AnalyticsTrackers;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.view.view.CircleImageView;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.BlurTransformation;
import tm.veriloft.ertir.util.glide.ImageUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Base activity with a toolbar and a navigation drawer. It sets up the toolbar, the drawer header and the
 * drawer menu, and determines activity type.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Codes 0 to 2 distinguish a fresh load, a refresh and a next page; they are constants for
     * subclasses and are not read in this class.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_PAGINATION = 2;
    /**
     * Each listener's scrollUp() is called when the toolbar is clicked. Because this is a HashSet,
     * a listener added twice is called once, and the call order is not fixed.
     */
    public HashSet<OnTitleClickedListener> onTitleClickedListeners = new HashSet<>();
    public Toolbar mToolbar;
    public CircleImageView avatarView;
    @Bind(R.id.drawer)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.navigation)
    NavigationView navigationView;

    /**
     * True while the drawer is open. onPrepareOptionsMenu hides every options item while this is
     * set.
     */
    private boolean shouldGoInvisible;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Toolbar title and subtitle captured when the drawer opens so onDrawerClosed can put them
     * back; the subtitle stays null if none was shown.
     */
    private String mOldTitle, mOldSubtitle;
    private View mDrawerUserInfo;
    private TextView userNameView, userLevelView;
    /**
     * Created in initViews on the UI thread and used to delay navigation by 100 ms, so the drawer
     * starts closing before the next screen opens.
     */
    private Handler mHandler;
    public Tracker tracker;


    /**
     * Should return layout resource of this activity
     *
     * @return layout id
     */
    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Should return a String id(tag) of menu item in the navigation drawer (if any) which should get active for this activity
     *
     * @return String id(tag)
     */
    protected abstract String getActivityTag();

    /**
     * Should decide whether this activity should be a parent one or a child one
     *
     * @return boolean
     */
    protected abstract Boolean isChildActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After this early return no layout is set and mDrawerToggle stays null, which is why
        // onResume, onPostCreate and onConfigurationChanged check for null before using them.
        if (Hoard.getUserToken() == null) {
            Hoard.logOut(this, false);
            return;
        }

        setContentView(getLayoutResourceId());
        // Binding must follow setContentView, because the binder looks the views up in the
        // inflated layout and throws if the drawer or navigation view is missing.
        ButterKnife.bind(this);

        // The header is inflated here so initViews can pad it and set its click listener, and
        // setUserInfo can fill the name, level and avatar views.
        mDrawerUserInfo = navigationView.inflateHeaderView(R.layout.layout_navigation_header);
        userNameView = ButterKnife.findById(mDrawerUserInfo, R.id.username);
        userLevelView = ButterKnife.findById(mDrawerUserInfo, R.id.level);
        avatarView = ButterKnife.findById(mDrawerUserInfo, R.id.avatar);

        // Order matters: initViews assigns mToolbar, whose title initTracker reads as the screen
        // name, and syncIfMain's later callback relies on the header views being set.
        initViews();
        initTracker();
        syncIfMain();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Token is checked again so an activity that logged out in onCreate does nothing here;
        // otherwise the checked drawer item is refreshed on every return to this screen.
        if (Hoard.getUserToken() != null) {
            setActiveActivity();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after invalidateOptionsMenu in the drawer callbacks. Every item is hidden while the
        // drawer is open and shown again once it closes.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!shouldGoInvisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // When the drawer indicator is enabled, the toggle consumes the home click and opens or
        // closes the drawer. Only otherwise does home finish the activity. handled becomes false
        // only for unrecognised items.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.search:
                    IntentManager.with(this).search();
                    break;
                default:
                    handled = false;
            }
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. If the drawer check throws, the activity still
        // finishes so back never becomes a no-op.
        try {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Aligns the indicator icon with the restored drawer state; the toggle is null when
        // onCreate returned early.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the custom fonts to every view inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Initializes all of the activity views and it's properties
     */
    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mHandler = new Handler();

        //set a toolbar for the activity
        setSupportActionBar(mToolbar);

        // R.string.app serves as both the open and the close description for the toggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app, R.string.app) {

            @Override
            public void onDrawerClosed(View drawerView) {
                shouldGoInvisible = false;

                if (mOldTitle != null) {
                    setTitle(mOldTitle);
                }

                if (mOldSubtitle != null) {
                    setSubtitle(mOldSubtitle);
                }

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // The flag is set before invalidateOptionsMenu so that onPrepareOptionsMenu sees
                // it and hides the items.
                shouldGoInvisible = true;

                mOldTitle = mToolbar.getTitle().toString();
                mOldSubtitle = mToolbar.getSubtitle() != null ? mToolbar.getSubtitle().toString() : null;

                setTitle(R.string.app);
                setSubtitle(null);

                invalidateOptionsMenu();
            }
        };

        // Child activities get an arrow instead of the drawer icon. With the indicator off,
        // toolbar navigation clicks reach the listener below rather than toggling the drawer.
        mDrawerToggle.setDrawerIndicatorEnabled(!isChildActivity());
        // Closes the drawer if it is open, otherwise acts like back, which finishes the activity.
        mDrawerToggle.setToolbarNavigationClickListener(view -> {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                onBackPressed();
            }
        });


        // Routes drawer open and close events to the toggle, so the title swap and menu hiding
        // above take effect.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        //add some padding to view to place it under status bar
        mDrawerUserInfo.setPadding(mDrawerUserInfo.getPaddingLeft(), getStatusBarHeight() + mDrawerUserInfo.getPaddingTop(), mDrawerUserInfo.getPaddingRight(), mDrawerUserInfo.getPaddingBottom());
        // Tapping the header closes the drawer and, after 100 ms, opens the current user's own
        // profile.
        mDrawerUserInfo.setOnClickListener(view -> {
            mDrawerLayout.closeDrawers();

            mHandler.postDelayed(() -> IntentManager.with(this).openProfile(Hoard.getUserId()), 100);
        });

        // The up arrow is enabled for all activities; for parent activities the toggle draws the
        // drawer icon in its place.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Returning true marks the tapped item as selected. The actual navigation waits 100 ms on
        // mHandler while the drawer closes.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            mDrawerLayout.closeDrawers();

            mHandler.postDelayed(() -> onNavigationClicked(menuItem), 100);

            return true;
        });

        // Marks this activity's item during creation; onResume repeats it when the user comes
        // back.
        setActiveActivity();

        // A toolbar tap fans out to every registered listener, letting content scroll back to the
        // top.
        mToolbar.setOnClickListener(view -> {
            for (OnTitleClickedListener onTitleClickedListener : onTitleClickedListeners) {
                onTitleClickedListener.scrollUp();
            }
        });

        changeToolbarFont();

        setUserInfo();


        // The nightMode item's action view must be a SwitchCompat. Its initial state comes from
        // the current uiMode night bits, for example checked when the masked value equals
        // UI_MODE_NIGHT_YES.
        SwitchCompat item = (SwitchCompat) navigationView.getMenu().findItem(R.id.nightMode).getActionView();
        item.setChecked((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        // The listener is attached after setChecked so the initial state does not trigger a
        // recreate. A toggle sets the global default, stores the choice in Hoard, and recreates
        // the activity to apply the theme.
        item.setOnCheckedChangeListener((button, nightMode) -> {
            if (nightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            Hoard.setNightMode(nightMode);

            recreate();
        });
    }


    private void initTracker() {
        try {
            // Analytics failures are printed and swallowed so they never block the screen. The
            // screen name is the toolbar title at creation, the client id is the user id, and each
            // creation starts a new session hit.
            tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
            tracker.setScreenName(mToolbar.getTitle().toString());
            tracker.setClientId(String.valueOf(Hoard.getUserId()));
            tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If current activity is bound as main activity, sync user profile.
     */
    private void syncIfMain() {
        // Defaults to "main" when no launcher choice is stored.
        String launcherActivity = Hoard.getString("launcherActivity", "main");

        // Example: tag "pikirler" with launcherActivity "pikirler" syncs, but tag "pikirler" with
        // the default "main" does not; tag "main" always syncs.
        if (getActivityTag().equals("main") || (getActivityTag().equals("pikirler") && launcherActivity.equals("pikirler"))) {
            ApiService.getClientJackson().getUser(Hoard.getUserToken()).enqueue(new Summon<Result>() {
                @Override
                public void onSuccess(Call<Result> call, Response<Result> response) {
                    // ResponseHandler takes the activity, this callback, the call and the
                    // response, and hands the parsed Result to its onSuccess. There the user's
                    // details are saved to Hoard and the header is redrawn from them.
                    new ResponseHandler(BaseActivity.this.getActivity(), this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            User user = result.getUser();
                            Hoard.setUserDetails(user.getUsername(), user.getId(), user.getAuthorAvatarPath(), user.getBall(), user.getLevel());

                            BaseActivity.this.setUserInfo();
                        }
                    };
                }
            });
        }
    }


    private void onNavigationClicked(MenuItem menuItem) {
        // Logs the item title as a click event before navigating.
        A.trackClickEvent("NavigationDrawerItem, itemTitle: " + menuItem.getTitle());

        // Each case skips the launch when this activity already carries the matching tag, and
        // these tags match the ones in setActiveActivity; for example the pikirler item compares
        // "pikirlerall". Logout always runs.
        switch (menuItem.getItemId()) {
            case R.id.main:
                if (!getActivityTag().equals("main"))
                    IntentManager.with(this).openMain();
                break;
            case R.id.pikirler:
                if (!getActivityTag().equals("pikirlerall"))
                    IntentManager.with(this).openPikirlerAll();
                break;
            case R.id.new_post:
                if (!getActivityTag().equals("newPost"))
                    IntentManager.with(this).newPost();
                break;
            case R.id.notifications:
                if (!getActivityTag().equals("notificationsHistory"))
                    IntentManager.with(this).openNotifications();
                break;
            case R.id.my_notes:
                if (!getActivityTag().equals("blogs#notes"))
                    IntentManager.with(this).openBlogs(Hoard.getUserId(), "notes", getString(R.string.navigation_notes));
                break;
            case R.id.friends:
                if (!getActivityTag().equals("friends"))
                    IntentManager.with(this).openFriends();
                break;
            case R.id.online_users:
                if (!getActivityTag().equals("online"))
                    IntentManager.with(this).openUsersList("online", Hoard.getUserId());
                break;
            case R.id.preferences:
                if (!getActivityTag().equals("preferences"))
                    IntentManager.with(this).openPreferences();
                break;
            case R.id.logout:
                Hoard.logOut(this, false);
                break;
            default:
        }
    }

    /**
     * Sets the currently active navigation drawer item
     */
    public void setActiveActivity() {
        try {
            // Null checks cover an unbound navigation view; any other failure is printed and
            // reported to Firebase Crash rather than thrown. Unknown tags leave the checked item
            // unchanged.
            if (navigationView != null && navigationView.getMenu() != null && getActivityTag() != null) {
                switch (getActivityTag()) {
                    case "main":
                        navigationView.getMenu().findItem(R.id.main).setChecked(true);
                        break;
                    case "pikirlerall":
                        navigationView.getMenu().findItem(R.id.pikirler).setChecked(true);
                        break;
                    case "newPost":
                        navigationView.getMenu().findItem(R.id.new_post).setChecked(true);
                        break;
                    case "notificationsHistory":
                        navigationView.getMenu().findItem(R.id.notifications).setChecked(true);
                        break;
                    case "blogs#notes":
                        navigationView.getMenu().findItem(R.id.my_notes).setChecked(true);
                        break;
                    case "friends":
                        navigationView.getMenu().findItem(R.id.friends).setChecked(true);
                        break;
                    case "online":
                        navigationView.getMenu().findItem(R.id.online_users).setChecked(true);
                        break;
                    case "preferences":
                        navigationView.getMenu().findItem(R.id.preferences).setChecked(true);
                        break;
                    default:

                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    /**
     * Fills user's username, level and avatar on navigation drawer header from Hoard and loads a blurred avatar as background
     */
    public void setUserInfo() {
        // Level line example: level "Expert" with ball 42 gives "Expert (42)". Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale.
        userNameView.setText(Hoard.getUserName());
        userLevelView.setText(String.format(Locale.ENGLISH, "%s (%d)", Hoard.getUserLevel(), Hoard.getUserBall()));

        // The notDestroyed check keeps Glide from loading into a destroyed activity. The avatar
        // thumbnail goes into avatarView, and a blurred copy fetched at Config.PHOTO_BLUR_SIZE
        // becomes the header background, with RESULT caching storing the transformed image.
        if (Hoard.getUserAvatar() != null && U.notDestroyed(this)) {
            //load thumb first
            ImageUtils.avatarThumb(this, Photo.avatarThumbMedium(Hoard.getUserAvatar()), avatarView);

            //load blurred image on background
            Glide.with(this)
                    .load(ApiHelper.getAvatarUrl(Hoard.getUserAvatar(), Config.PHOTO_BLUR_SIZE, 0))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .bitmapTransform(new BlurTransformation(getActivity(), 10))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Applied when the blurred image arrives, which may be after the
                            // header is already on screen.
                            mDrawerUserInfo.setBackgroundDrawable(resource);
                        }
                    });
        }
    }


    private void changeToolbarFont() {
        try {
            // Reflection reads the Toolbar's private title field. If the field is absent or
            // inaccessible, the exception is printed and the default font stays.
            Field titleField = mToolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView titleView = (TextView) titleField.get(mToolbar);
            if (titleView != null) {
                CalligraphyUtils.applyFontToTextView(this, titleView, Config.FONT_BOLD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return the height of device status bar
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status bar dimension and falls back to 0 if it does not exist.
        // initViews uses it to push the header below the status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Gives anonymous inner classes, such as the Glide target and the response handler, a
     * reference to this activity.
     */
    protected AppCompatActivity getActivity() {
        return this;
    }

    protected ViewGroup getContentView() {
        return findViewById(android.R.id.content);
    }


    /**
     * String overload that writes straight to the toolbar. setTitle(R.string.app) in
     * onDrawerOpened uses the inherited int variant instead.
     */
    public void setTitle(String title) {
        if (mToolbar != null)
            mToolbar.setTitle(title);
    }

    /**
     * Prefers the support action bar, which wraps mToolbar after setSupportActionBar, and falls
     * back to the toolbar itself.
     */
    public void setSubtitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(title);
        else if (mToolbar != null)
            mToolbar.setSubtitle(title);
    }


    /**
     * Subclasses call this when their isChildActivity answer changes. The try absorbs failures
     * such as the toggle not having been created.
     */
    protected void onActivityStatusChanged() {
        try {
            mDrawerToggle.setDrawerIndicatorEnabled(!isChildActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
