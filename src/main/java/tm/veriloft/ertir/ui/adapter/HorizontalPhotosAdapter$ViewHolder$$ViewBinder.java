/*
 * Binds the holder's image field to the required view with id image in the row and sets it back to
 * null on unbind.
 */
package tm.veriloft.ertir.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class HorizontalPhotosAdapter$ViewHolder$$ViewBinder<T extends HorizontalPhotosAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.image = null;
  }
}
