package tm.veriloft.ertir.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class PikirlerActivity$$ViewBinder<T extends tm.veriloft.ertir.ui.activity.PikirlerActivity> extends tm.veriloft.ertir.ui.activity.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
    target.retryButton = finder.castView(view, R.id.retry, "field 'retryButton'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toolbarBack, "field 'toolbarBack'");
    target.toolbarBack = view;
    view = finder.findRequiredView(source, R.id.pagerToolbar, "field 'pagerToolbar'");
    target.pagerToolbar = finder.castView(view, R.id.pagerToolbar, "field 'pagerToolbar'");
    view = finder.findRequiredView(source, R.id.pagerBackground, "field 'pagerBackground'");
    target.pagerBackground = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.appBar = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.progressView = null;
    target.retryButton = null;
    target.pager = null;
    target.toolbarBack = null;
    target.pagerToolbar = null;
    target.pagerBackground = null;
  }
}
