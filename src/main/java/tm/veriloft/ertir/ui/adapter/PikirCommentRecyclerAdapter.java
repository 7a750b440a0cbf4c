/*
 * Pages through a list of comments with one PikirCommentView per page, and exposes the holder at a
 * position through ObjectAtPositionInterface. Each holder's item view is the comment view itself,
 * built in code without a layout. Binding sets the comment and, when one was given, the shared
 * click listener.
 */
package tm.veriloft.ertir.ui.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;

import java.util.ArrayList;

import tm.veriloft.ertir.model.PikirComment;
import tm.veriloft.ertir.ui.view.view.PikirCommentView;
import tm.veriloft.ertir.ui.view.view.viewpager.ObjectAtPositionInterface;

public class PikirCommentRecyclerAdapter extends RecyclePagerAdapter<PikirCommentRecyclerAdapter.ViewHolder> implements ObjectAtPositionInterface{

    private ArrayList<PikirComment> pikirCommentArray;

    private View.OnClickListener onClickListener;

    public PikirCommentRecyclerAdapter(ArrayList<PikirComment> pikirCommentArray, View.OnClickListener onClickListener) {
        this.pikirCommentArray = pikirCommentArray;
        this.onClickListener = onClickListener;
    }

    @Override
    public Object getObjectAtPosition(int position) {
        // Returns whatever getViewHolder gives for the position, or null if that call throws,
        // after printing the stack trace.
        RecyclePagerAdapter.ViewHolder viewHolder = null;
        try {
            viewHolder = getViewHolder(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public int getCount() {
        // The list is not copied, so each call uses its current size; a null list makes this
        // throw.
        return pikirCommentArray.size();
    }

    @Override
    public PikirCommentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        return new PikirCommentRecyclerAdapter.ViewHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull PikirCommentRecyclerAdapter.ViewHolder holder, int position) {
        holder.pikirCommentView.setComment(pikirCommentArray.get(position));
        // With a null listener nothing is set here, so the adapter itself makes no page clickable.
        if (onClickListener != null) {
            holder.pikirCommentView.setOnClickListener(onClickListener);
        }
    }

    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
        PikirCommentView pikirCommentView;

        ViewHolder(ViewGroup parent) {
            super(new PikirCommentView(parent.getContext()));
            // The cast holds because the constructor passes a PikirCommentView as the item view.
            this.pikirCommentView = (PikirCommentView) this.itemView;
        }
    }


}
