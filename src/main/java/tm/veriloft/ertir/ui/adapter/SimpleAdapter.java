/*
 * Turns a list of ListItem into rows holding a title and an icon. getView reuses a recycled row
 * when it is given one and sets both views again on every call.
 */
package tm.veriloft.ertir.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.ListItem;

/**
 * Title rows with an optional icon, for dialogs (ListAdapter) and spinners (SpinnerAdapter). The
 * icon shows only when the item has one (getIconResource() != -1). Spinners use the same row for
 * their drop-down list (BaseAdapter's getDropDownView).
 */
public class SimpleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListItem> items;

    public SimpleAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the item, so it does not stay with an item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken as it is, so everything below must overwrite what the previous
        // item left in it.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_simple, parent, false);
        ListItem item = getItem(position);

        // With no view holder, both lookups run on every bind.
        TextView title = ButterKnife.findById(view, R.id.title);
        ImageView icon = ButterKnife.findById(view, R.id.icon);
        title.setText(item.getTitle());
        // Both branches set the visibility because a recycled row may still show the last item's
        // icon. For example, a row that showed an icon and is reused for an item with -1 becomes
        // GONE here.
        if (item.getIconResource() != -1) {
            icon.setImageResource(item.getIconResource());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        return view;
    }
}
