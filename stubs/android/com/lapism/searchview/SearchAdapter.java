/*
 * Stand-in for the lapism search view library's com.lapism.searchview.SearchAdapter, written from the
 * app's callers (SearchActivity). Lists the search history (newest first) and then the given
 * suggestions, keeping those that contain the text typed into the SearchView. Each row is a TextView
 * with the id R.id.textView_item_text, which SearchActivity reads on a tap.
 */
package com.lapism.searchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tm.veriloft.ertir.R;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {

    private final List<SearchItem> suggestions;
    private final SearchHistoryTable historyTable;
    private final List<SearchItem> results = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SearchAdapter(Context context, List<SearchItem> suggestionsList) {
        this.suggestions = suggestionsList;
        this.historyTable = new SearchHistoryTable(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Rebuilds the rows for the query; SearchView calls this when it opens and on every text change.
     */
    void filter(CharSequence query) {
        String wanted = query == null ? "" : query.toString().trim().toLowerCase(Locale.getDefault());
        List<SearchItem> all = new ArrayList<>(historyTable.getAllItems());
        all.addAll(suggestions);
        Set<String> seen = new HashSet<>();
        results.clear();
        for (SearchItem item : all) {
            String text = item.getText().toString();
            if (text.toLowerCase(Locale.getDefault()).contains(wanted) && seen.add(text)) {
                results.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setId(R.id.textView_item_text);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        textView.setSingleLine(true);
        TextViewCompat.setTextAppearance(textView, android.R.style.TextAppearance_Medium);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        textView.setBackground(a.getDrawable(0));
        a.recycle();
        return new ResultViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        holder.text.setText(results.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ResultViewHolder(TextView view) {
            super(view);
            text = view;
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }
}
