/*
 * Fills the fragment's four view fields from the inflated layout and clears them again. bind looks
 * up each id with findRequiredView, which throws with the quoted field description when the layout
 * lacks that id, then casts the view to the field's type. unbind sets every field back to null so
 * the fragment stops holding the views after they are torn down.
 */
package tm.veriloft.ertir.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class BlogsFragment$$ViewBinder<T extends BlogsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
