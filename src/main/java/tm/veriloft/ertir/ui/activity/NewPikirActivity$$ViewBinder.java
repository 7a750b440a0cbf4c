/*
 * Binds the four view fields of a NewPikirActivity to views found by id in the given source, after
 * the parent binder has bound its own fields. unbind clears the same fields after the parent
 * unbinds. bind has to run before the activity uses these fields.
 */
package tm.veriloft.ertir.ui.activity;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;

import tm.veriloft.ertir.R;

public class NewPikirActivity$$ViewBinder<T extends NewPikirActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails when the id is missing, and the quoted field description goes into
    // that error. castView then casts the view to the type of the target field.
    view = finder.findRequiredView(source, R.id.content, "field 'bottomSheetLayout'");
    target.bottomSheetLayout = finder.castView(view, R.id.content, "field 'bottomSheetLayout'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.body, "field 'pikirInput'");
    target.pikirInput = finder.castView(view, R.id.body, "field 'pikirInput'");
    view = finder.findRequiredView(source, R.id.images, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.images, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.bottomSheetLayout = null;
    target.scrollView = null;
    target.pikirInput = null;
    target.recyclerView = null;
  }
}
