/*
 * Binds the views of the pikir details layout into the matching fields of PikirDetailsActivity
 * through ButterKnife, and clears those fields again. The base activity's binder runs first in
 * both directions, so its own views are handled before these. bind must run after the layout is
 * set and before the activity touches any field, and after unbind every field listed here is null.
 */
package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class PikirDetailsActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.PikirDetailsActivity> extends tm.veriloft.ertir.ui.activity.BaseActivity$$ViewBinder<T> {
  /**
   * Each view is looked up by its id in source. The quoted string only names the field in the
   * error raised when a lookup fails, so an id and its field name can differ, as refresh does with
   * refreshLayout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails instead of returning null, so the layout must contain every id listed
    // in this method or binding stops with an error that names the field.
    view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
    // castView converts the found view to the field's declared type, so changing a widget type in
    // the layout without changing the field makes binding fail here.
    target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
    view = finder.findRequiredView(source, R.id.pikirScrollView, "field 'pikirScrollView'");
    target.pikirScrollView = finder.castView(view, R.id.pikirScrollView, "field 'pikirScrollView'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
    target.retryButton = finder.castView(view, R.id.retry, "field 'retryButton'");
    view = finder.findRequiredView(source, R.id.author, "field 'authorNameView'");
    target.authorNameView = finder.castView(view, R.id.author, "field 'authorNameView'");
    view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
    target.dateView = finder.castView(view, R.id.date, "field 'dateView'");
    view = finder.findRequiredView(source, R.id.pikir, "field 'pikirView'");
    target.pikirView = finder.castView(view, R.id.pikir, "field 'pikirView'");
    view = finder.findRequiredView(source, R.id.authorAvatar, "field 'authorAvatarView'");
    target.authorAvatarView = finder.castView(view, R.id.authorAvatar, "field 'authorAvatarView'");
    view = finder.findRequiredView(source, R.id.image, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.image, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.gif, "field 'gifView'");
    // gifView is declared as a plain View, so the found view is assigned without a cast. blogView,
    // commentsWrapper, commentInputWrapper, toolbarBack and pagerBackground are handled the same
    // way.
    target.gifView = view;
    view = finder.findRequiredView(source, R.id.images, "field 'photosView'");
    target.photosView = finder.castView(view, R.id.images, "field 'photosView'");
    view = finder.findRequiredView(source, R.id.blog, "field 'blogView'");
    target.blogView = view;
    view = finder.findRequiredView(source, R.id.blogTitle, "field 'blogTitleView'");
    target.blogTitleView = finder.castView(view, R.id.blogTitle, "field 'blogTitleView'");
    view = finder.findRequiredView(source, R.id.blogAuthor, "field 'blogAuthorView'");
    target.blogAuthorView = finder.castView(view, R.id.blogAuthor, "field 'blogAuthorView'");
    view = finder.findRequiredView(source, R.id.blogAvatar, "field 'blogAuthorAvatarView'");
    target.blogAuthorAvatarView = finder.castView(view, R.id.blogAvatar, "field 'blogAuthorAvatarView'");
    view = finder.findRequiredView(source, R.id.commentsWrapper, "field 'commentsWrapper'");
    target.commentsWrapper = view;
    view = finder.findRequiredView(source, R.id.comments, "field 'commentsListView'");
    target.commentsListView = finder.castView(view, R.id.comments, "field 'commentsListView'");
    view = finder.findRequiredView(source, R.id.commentInputWrapper, "field 'commentInputWrapper'");
    target.commentInputWrapper = view;
    view = finder.findRequiredView(source, R.id.commentInput, "field 'commentInput'");
    target.commentInput = finder.castView(view, R.id.commentInput, "field 'commentInput'");
    view = finder.findRequiredView(source, R.id.commentSubmit, "field 'commentSubmit'");
    target.commentSubmit = finder.castView(view, R.id.commentSubmit, "field 'commentSubmit'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toolbarBack, "field 'toolbarBack'");
    target.toolbarBack = view;
    view = finder.findRequiredView(source, R.id.pagerToolbar, "field 'pagerToolbar'");
    target.pagerToolbar = finder.castView(view, R.id.pagerToolbar, "field 'pagerToolbar'");
    view = finder.findRequiredView(source, R.id.pagerBackground, "field 'pagerBackground'");
    target.pagerBackground = view;
  }

  /**
   * Runs the base unbind first and then drops this class's references, so the activity no longer
   * holds these views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    // Every field set in bind is nulled here. A field added to bind must also be added to this
    // list, or the reference stays after unbind.
    target.appBar = null;
    target.pikirScrollView = null;
    target.refreshLayout = null;
    target.progressBar = null;
    target.retryButton = null;
    target.authorNameView = null;
    target.dateView = null;
    target.pikirView = null;
    target.authorAvatarView = null;
    target.photoView = null;
    target.gifView = null;
    target.photosView = null;
    target.blogView = null;
    target.blogTitleView = null;
    target.blogAuthorView = null;
    target.blogAuthorAvatarView = null;
    target.commentsWrapper = null;
    target.commentsListView = null;
    target.commentInputWrapper = null;
    target.commentInput = null;
    target.commentSubmit = null;
    target.pager = null;
    target.toolbarBack = null;
    target.pagerToolbar = null;
    target.pagerBackground = null;
  }
}
