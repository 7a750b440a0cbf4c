/*
 * Wires the search activity's views: bind lets the parent binder attach its views first, then
 * finds the search view and type spinner by id and casts them into the target's fields, naming the
 * field if a view is missing.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lapism.searchview.SearchView;

import tm.veriloft.ertir.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.searchView, "field 'mSearchView'");
        target.mSearchView = finder.castView(view, R.id.searchView, "field 'mSearchView'");
        view = finder.findRequiredView(source, R.id.searchType, "field 'searchTypeSpinner'");
        target.searchTypeSpinner = finder.castView(view, R.id.searchType, "field 'searchTypeSpinner'");
    }

    /**
     * Clears both fields after the parent unbinds, so the activity holds no views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.mSearchView = null;
        target.searchTypeSpinner = null;
    }
}
