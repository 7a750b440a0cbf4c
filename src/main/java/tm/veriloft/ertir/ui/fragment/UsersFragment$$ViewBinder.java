/*
 * Looks up the four views a UsersFragment needs in the given source by resource id, casts each to
 * its field's declared type and stores it on the target. unbind nulls the same fields, so the
 * fragment keeps no views once they are released.
 */
package tm.veriloft.ertir.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;

public class UsersFragment$$ViewBinder<T extends UsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted field name
    // goes into that error message.
    view = finder.findRequiredView(source, R.id.refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
    target.retryButton = finder.castView(view, R.id.retry, "field 'retryButton'");
  }

  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.recyclerView = null;
    target.progressView = null;
    target.retryButton = null;
  }
}
