/*
 * Binds the ten view fields of a BlogViewFragment to the views in its inflated layout by resource
 * id, and clears them again. bind looks up each id with ButterKnife's findRequiredView, which
 * throws when the view is absent. castView converts each found view to the field's declared type.
 * unbind drops the same ten references back to null.
 */
package tm.veriloft.ertir.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class BlogViewFragment$$ViewBinder<T extends BlogViewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description in each lookup names the target field, so a missing or wrongly typed
   * view reports which field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh, "field 'blogViewRefresh'");
    target.blogViewRefresh = finder.castView(view, R.id.refresh, "field 'blogViewRefresh'");
    view = finder.findRequiredView(source, R.id.webView, "field 'blogBodyWeb'");
    target.blogBodyWeb = finder.castView(view, R.id.webView, "field 'blogBodyWeb'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
    target.retryButton = finder.castView(view, R.id.retry, "field 'retryButton'");
    view = finder.findRequiredView(source, R.id.like, "field 'blogViewLike'");
    target.blogViewLike = finder.castView(view, R.id.like, "field 'blogViewLike'");
    view = finder.findRequiredView(source, R.id.dislike, "field 'blogViewDislike'");
    target.blogViewDislike = finder.castView(view, R.id.dislike, "field 'blogViewDislike'");
    view = finder.findRequiredView(source, R.id.follow, "field 'blogViewFollow'");
    target.blogViewFollow = finder.castView(view, R.id.follow, "field 'blogViewFollow'");
    view = finder.findRequiredView(source, R.id.addNotes, "field 'blogViewAddToNotes'");
    target.blogViewAddToNotes = finder.castView(view, R.id.addNotes, "field 'blogViewAddToNotes'");
    view = finder.findRequiredView(source, R.id.share, "field 'blogViewShare'");
    target.blogViewShare = finder.castView(view, R.id.share, "field 'blogViewShare'");
    // The two panels skip castView because their fields are declared as plain View.
    view = finder.findRequiredView(source, R.id.actionsPanel, "field 'actionsViews'");
    target.actionsViews = view;
    view = finder.findRequiredView(source, R.id.votePanel, "field 'voteViews'");
    target.voteViews = view;
  }

  /**
   * The fields nulled here must match the fields assigned in bind; adding a binding means adding
   * an entry to both methods.
   */
  @Override public void unbind(T target) {
    target.blogViewRefresh = null;
    target.blogBodyWeb = null;
    target.retryButton = null;
    target.blogViewLike = null;
    target.blogViewDislike = null;
    target.blogViewFollow = null;
    target.blogViewAddToNotes = null;
    target.blogViewShare = null;
    target.actionsViews = null;
    target.voteViews = null;
  }
}
