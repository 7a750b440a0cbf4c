/*
 * Connects NewPikirPhoto.ViewHolder to its row layout for ButterKnife: bind looks up the image and
 * imageDelete views by id and fails with the field name in the message if either is absent, and
 * unbind clears both references.
 */
package tm.veriloft.ertir.model;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class NewPikirPhoto$ViewHolder$$ViewBinder<T extends NewPikirPhoto.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.imageDelete, "field 'imageDelete'");
        target.imageDelete = finder.castView(view, R.id.imageDelete, "field 'imageDelete'");
    }

    @Override
    public void unbind(T target) {
        target.image = null;
        target.imageDelete = null;
    }
}
