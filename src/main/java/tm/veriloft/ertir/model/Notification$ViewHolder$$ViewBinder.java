/*
 * Connects Notification.ViewHolder to its row layout for ButterKnife: bind finds title, message,
 * date and icon by id and casts each one to its field's type, throwing with the field name if a
 * view is missing. unbind nulls all four so the holder keeps no views. The fields are
 * package-private, which this class can reach because it sits in the same package.
 */
package tm.veriloft.ertir.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tm.veriloft.ertir.R;

public class Notification$ViewHolder$$ViewBinder<T extends Notification.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = finder.castView(view, R.id.message, "field 'message'");
        view = finder.findRequiredView(source, R.id.date, "field 'date'");
        target.date = finder.castView(view, R.id.date, "field 'date'");
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    }

    @Override
    public void unbind(T target) {
        target.title = null;
        target.message = null;
        target.date = null;
        target.icon = null;
    }
}
