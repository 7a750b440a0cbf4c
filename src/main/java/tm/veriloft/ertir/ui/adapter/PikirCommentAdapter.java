package tm.veriloft.ertir.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import tm.veriloft.ertir.model.PikirComment;

/**
 * Rows of pikir comments for SimpleListView. Each row is the comment's own item layout
 * (R.layout.row_pikir_comment) bound by PikirComment.bindView.
 */
public class PikirCommentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PikirComment> pikirComments;

    public PikirCommentAdapter(Context context, ArrayList<PikirComment> pikirComments) {
        this.context = context;
        this.pikirComments = pikirComments;
    }

    @Override
    public int getCount() {
        return pikirComments.size();
    }

    @Override
    public PikirComment getItem(int position) {
        return pikirComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return pikirComments.get(position).getId();
    }

    /**
     * A fresh row every time: SimpleListView builds each row once and never recycles. bindView
     * leaves the comment itself as the row's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PikirComment pikirComment = getItem(position);
        View view = LayoutInflater.from(context).inflate(pikirComment.getLayoutRes(), parent, false);
        PikirComment.ViewHolder holder = pikirComment.getFactory().create(view);
        pikirComment.bindView(holder);
        return view;
    }
}
