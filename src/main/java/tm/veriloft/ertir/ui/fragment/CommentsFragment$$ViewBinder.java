/*
 * Binds the eight views of the CommentsFragment layout to its package-private fields by resource
 * id in bind, and sets all of them back to null in unbind. Each lookup goes through
 * findRequiredView, so a missing id fails during binding rather than on first use. castView then
 * converts the view to the field's declared type, except for commentsWrapper and
 * commentReplyCancel, which are kept as plain View.
 */
package tm.veriloft.ertir.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class CommentsFragment$$ViewBinder<T extends CommentsFragment> implements ButterKnife.ViewBinder<T>
{

   public CommentsFragment$$ViewBinder() {
   }

   /**
    * The quoted text passed with each id names the target field and is used in the message raised
    * when that view is absent or has the wrong type.
    */
   @Override
   public void bind(ButterKnife.Finder finder, final T target, Object source) {
      View view = finder.findRequiredView(source, R.id.refresh, "field \'refreshLayout\'");
      target.refreshLayout = finder.castView(view, R.id.refresh, "field \'refreshLayout\'");
      view = finder.findRequiredView(source, R.id.recyclerView, "field \'recyclerView\'");
      target.recyclerView = finder.castView(view, R.id.recyclerView, "field \'recyclerView\'");
      view = finder.findRequiredView(source, R.id.progress, "field \'progressView\'");
      target.progressView = finder.castView(view, R.id.progress, "field \'progressView\'");
      view = finder.findRequiredView(source, R.id.retry, "field \'retryButton\'");
      target.retryButton = finder.castView(view, R.id.retry, "field \'retryButton\'");
      view = finder.findRequiredView(source, R.id.commentsWrapper, "field \'commentsWrapper\'");
      target.commentsWrapper = view;
      view = finder.findRequiredView(source, R.id.commentInput, "field \'commentInput\'");
      target.commentInput = finder.castView(view, R.id.commentInput, "field \'commentInput\'");
      view = finder.findRequiredView(source, R.id.commentSubmit, "field \'commentSubmit\'");
      target.commentSubmit = finder.castView(view, R.id.commentSubmit, "field \'commentSubmit\'");
      view = finder.findRequiredView(source, R.id.replyCancel, "field \'commentReplyCancel\'");
      target.commentReplyCancel = view;
   }

   /**
    * After this runs, every bound field is null; CommentsFragment.scrollUp checks recyclerView for
    * null before using it.
    */
   @Override
   public void unbind(T target) {
      target.refreshLayout = null;
      target.recyclerView = null;
      target.progressView = null;
      target.retryButton = null;
      target.commentsWrapper = null;
      target.commentInput = null;
      target.commentSubmit = null;
      target.commentReplyCancel = null;
   }
}
