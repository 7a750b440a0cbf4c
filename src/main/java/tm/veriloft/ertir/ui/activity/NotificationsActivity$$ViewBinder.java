/*
 * Binds the four views of the notifications screen into fields of the activity, after the base
 * binder has bound its own. On unbind it sets those fields back to null, so the activity keeps no
 * references to the views.
 */
package tm.veriloft.ertir.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;

public class NotificationsActivity$$ViewBinder<T extends NotificationsActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so the inherited fields are bound before these four.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails, naming the quoted field, if the layout has no view with this id;
        // castView then converts the view to the field's type.
        view = finder.findRequiredView(source, R.id.refresh, "field 'refreshLayout'");
        target.refreshLayout = finder.castView(view, R.id.refresh, "field 'refreshLayout'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.retry, "field 'retryButton'");
        target.retryButton = finder.castView(view, R.id.retry, "field 'retryButton'");
    }

    @Override
    public void unbind(T target) {
        // The base fields are cleared first, mirroring the order used in bind.
        super.unbind(target);

        target.refreshLayout = null;
        target.recyclerView = null;
        target.progressView = null;
        target.retryButton = null;
    }
}
