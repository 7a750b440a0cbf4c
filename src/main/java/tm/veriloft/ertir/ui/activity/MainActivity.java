/*
 * Main screen that shows blog categories as tabs over a view pager. With a stored token, onCreate
 * builds nineteen categories named by Config, gives them to the pager adapter and links the tab
 * strip to the pager. It then starts GCM registration when Play Services are available and Hoard
 * has not recorded a sent registration. Play Services are checked again on every resume, which can
 * bring up the resolution dialog or a toast each time.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.BlogCategory;
import tm.veriloft.ertir.ui.adapter.MainPagerAdapter;
import tm.veriloft.ertir.util.A;

public class MainActivity extends BaseActivity {

  @Bind(R.id.viewPager) ViewPager viewPager;
    @Bind(R.id.tabs)SmartTabLayout tabs;


    private ArrayList<BlogCategory> blogCategoryList= new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a stored token, onCreate binds nothing and sets up neither the pager nor GCM
    // registration.
    if (Hoard.getUserToken() != null) {

      // Binding and pager setup are skipped if the activity is already finishing, but the Play
      // Services and GCM check below still runs.
      if (!isFinishing()) {
        ButterKnife.bind(this);

          // The inclusive bound yields 19 categories, indexes 0 through 18, and each index is
          // passed as the category's id.
          for (int i=0; i<=18; i++){
              blogCategoryList.add(new BlogCategory(Config.getCategoryName(i), i));
          }

          viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), blogCategoryList));
          tabs.setViewPager(viewPager);
      }
        if (checkPlayServices() && !Hoard.getGcmSent()) {
            IntentManager.with(this).startGcmRegisterService();

        }
    }
  }

    /**
     * Returns true only for SUCCESS. Resolvable errors show the system resolution dialog, and
     * unresolvable ones are logged, tracked and shown in a toast. Both error paths return false,
     * so GCM registration is not started.
     */
    private boolean checkPlayServices() {
        boolean avaliable;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is the request code of the resolution dialog
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            } else {
                Logger.i("Dis devise haz no idea about google services..");
                A.trackErrorEvent("NotSupported", "GooglePlayServices");
                Toast.makeText(this, "Siziň enjamyňyz GooglePlayServices programmasy ýüklenmedik. Bildirişler ulgamy işlemez.",
                        Toast.LENGTH_LONG).show();
            }
            avaliable = false;
        }else{
            avaliable = true;
        }

        return avaliable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored here; the call is made for the dialog or toast it shows when
        // services are unavailable.
        checkPlayServices();
    }

    @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_fragments;
  }

  @Override protected Boolean isChildActivity() {
    return false;
  }

  @Override protected String getActivityTag() {
    return "main";
  }
}
