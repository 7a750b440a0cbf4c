/*
 * List item for a comment on a blog post, rendered into a row_comment row. It reuses all of
 * Comment's fields and parcel logic and adds no state of its own. It supplies a shared ItemFactory
 * and a ViewHolder, and bindView fills that holder from the inherited getters. The row shows HTML
 * text, relative time, a coloured like count, a left indent for child comments and a marker for
 * super comments.
 */
package tm.veriloft.ertir.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.sql.Date;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.CircleImageView;
import tm.veriloft.ertir.util.DateUtil;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideImageGetter;
import tm.veriloft.ertir.util.glide.ImageUtils;

public class BlogComment extends Comment {

    ///////////////////
    // Parcelable,Item //
    ///////////////////

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    public BlogComment() {
    }

    @Override
    public int getType() {
        return R.id.comment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_comment;
    }

    /**
     * As in Blog, every condition sets both outcomes, so a recycled holder is fully reset.
     */
    @Override
    public void bindView(RecyclerView.ViewHolder holder) {
        super.bindView(holder);

        ViewHolder viewHolder = (ViewHolder) holder;
        Context context = viewHolder.avatar.getContext();

        viewHolder.author.setText(getAuthorName());

        ImageUtils.avatarThumb(context, Photo.avatarThumb(getAuthorAvatarPath()), viewHolder.avatar);

        // The image getter is tied to the comment view so that images in the HTML text can be
        // loaded for it; getText never returns null, so fromHtml always receives a string.
        GlideImageGetter imageGetter = new GlideImageGetter(context, viewHolder.comment);
        viewHolder.comment.setText(Html.fromHtml(getText(), imageGetter, null));
        // java.sql.Date also takes milliseconds, so the stored timestamp is used directly.
        viewHolder.date.setText(DateUtil.getTimeAgo(new Date(getTimestamp())));
        viewHolder.likes.setText(getLikeCountString());

        // Positive counts show in green; zero and negative counts show in red.
        if (getLikeCountString().startsWith("+")) {
            viewHolder.likes.setTextColor(context.getResources().getColor(R.color.dark_sea_green));
        } else {
            viewHolder.likes.setTextColor(context.getResources().getColor(R.color.dark_red));
        }

        // Child comments are indented 60 pixels on the left; setPadding takes raw pixels, so the
        // indent's visible size depends on screen density.
        if (isChild())
            viewHolder.wrapper.setPadding(60, 0, 0, 0);
        else
            viewHolder.wrapper.setPadding(0, 0, 0, 0);

        // The super-comment icon is visible only while isSuper is true.
        if (isSuper())
            U.showView(viewHolder.superComment);
        else
            U.hideView(viewHolder.superComment);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.wrapper) View wrapper;
        @Bind(R.id.author) TextView author;
        @Bind(R.id.comment) TextView comment;
        @Bind(R.id.date) TextView date;
        @Bind(R.id.likes) TextView likes;
        @Bind(R.id.superComment) ImageView superComment;
        @Bind(R.id.avatar) public CircleImageView avatar;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    //////////////////
    // Parcelable //
    /////////////////

    public static final Creator<BlogComment> CREATOR = new Creator<BlogComment>() {
        @Override
        public BlogComment createFromParcel(Parcel source) {
            return new BlogComment(source);
        }

        @Override
        public BlogComment[] newArray(int size) {
            return new BlogComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds nothing after Comment's fields, so the parcel holds exactly what Comment writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected BlogComment(Parcel in) {
        super(in);
    }
}
