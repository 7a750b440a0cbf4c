package tm.veriloft.ertir.model;

import android.support.v4.app.Fragment;

/**
 * A pager tab: its title and the fragment it shows. Fixed once constructed.
 */
public class PagerFragment {

    private String title;
    private Fragment fragment;

    public PagerFragment(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
