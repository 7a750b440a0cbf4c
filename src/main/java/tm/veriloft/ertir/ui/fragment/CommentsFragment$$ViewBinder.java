package tm.veriloft.ertir.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;
import tm.veriloft.ertir.ui.view.view.SendButtonView;

public class CommentsFragment$$ViewBinder<T extends CommentsFragment> implements ButterKnife.ViewBinder<T>
{

   public CommentsFragment$$ViewBinder() {
   }

   @Override
   public void bind(ButterKnife.Finder finder, final T target, Object source) {
      // findRequiredView fails with the quoted field name if the layout lacks the id. Every view
      // here is required.
      View view = (View)finder.findRequiredView(source, R.id.refresh, "field \'refreshLayout\'");
      target.refreshLayout = (SwipeRefreshLayout)finder.castView(view, R.id.refresh, "field \'refreshLayout\'");
      view = (View)finder.findRequiredView(source, R.id.recyclerView, "field \'recyclerView\'");
      target.recyclerView = (EndlessRecyclerView)finder.castView(view, R.id.recyclerView, "field \'recyclerView\'");
      view = (View)finder.findRequiredView(source, R.id.progress, "field \'progressView\'");
      target.progressView = (ProgressWheel)finder.castView(view, R.id.progress, "field \'progressView\'");
      view = (View)finder.findRequiredView(source, R.id.retry, "field \'retryButton\'");
      target.retryButton = (Button)finder.castView(view, R.id.retry, "field \'retryButton\'");
      view = (View)finder.findRequiredView(source, R.id.commentsWrapper, "field \'commentsWrapper\'");
      // commentsWrapper is declared as View, so no cast is needed.
      target.commentsWrapper = view;
      view = (View)finder.findRequiredView(source, R.id.commentInput, "field \'commentInput\'");
      target.commentInput = (EditText)finder.castView(view, R.id.commentInput, "field \'commentInput\'");
      view = (View)finder.findRequiredView(source, R.id.commentSubmit, "field \'commentSubmit\'");
      target.commentSubmit = (SendButtonView)finder.castView(view, R.id.commentSubmit, "field \'commentSubmit\'");
      view = (View)finder.findRequiredView(source, R.id.replyCancel, "field \'commentReplyCancel\'");
      // commentReplyCancel is also a plain View and is stored without a cast.
      target.commentReplyCancel = view;
   }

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
