/*
 * List item for one blog post: it adds note, like and share flags on top of BaseType and renders
 * itself into a row_blog row. Jackson sets the extra flags from 0/1 integers. The shared
 * ItemFactory builds a ViewHolder whose fields are bound by id, and bindView fills those fields
 * from the base getters. Parcel support calls into BaseType first and then appends the three flags
 * in a fixed order.
 */
package tm.veriloft.ertir.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.Date;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.CircleImageView;
import tm.veriloft.ertir.util.DateUtil;
import tm.veriloft.ertir.util.glide.ImageUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Blog extends BaseType implements Parcelable {

    private boolean isAddedToNotes;
    private boolean isLiked;
    private boolean canShare;

    /**
     * Each key maps 1 to true and any other integer to false.
     */
    @JsonSetter("isAddedToNotes") public void setIsAddedToNotesInt(int isAddedToNotesInt) { setAddedToNotes(isAddedToNotesInt == 1); }
    @JsonSetter("isLiked") public void setIsLikedInt(int isLikedInt) { setLiked(isLikedInt == 1); }
    @JsonSetter("shareBlog") public void setCanShareInt(int canShareInt) { setCanShare(canShareInt == 1); }

    public Blog() {
    }

    public boolean isAddedToNotes() {
        return isAddedToNotes;
    }

    public Blog setAddedToNotes(boolean addedToNotes) {
        isAddedToNotes = addedToNotes;
        return this;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public Blog setLiked(boolean liked) {
        isLiked = liked;
        return this;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public Blog setCanShare(boolean canShare) {
        this.canShare = canShare;
        return this;
    }

    /////////////////////
    // Parcelable,Item //
    /////////////////////

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    @Override
    public int getType() {
        return R.id.blog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_blog;
    }

    /**
     * Calls super first, then sets every text, colour and font on the holder; each condition
     * assigns a value in both branches, so a recycled holder does not keep the previous row's
     * look.
     */
    @Override
    public void bindView(RecyclerView.ViewHolder holder) {
        super.bindView(holder);

        ViewHolder viewHolder = (ViewHolder) holder;
        // The avatar's context is used for colours, fonts and image loading.
        Context context = viewHolder.avatar.getContext();

        viewHolder.title.setText(getTitle());
        viewHolder.likes.setText(getLikeCountString());
        viewHolder.author.setText(getAuthorName());
        // The stored timestamp is already in milliseconds, which is what Date takes.
        viewHolder.date.setText(DateUtil.getTimeAgo(new Date(getTimestamp())));

        // The avatar path goes through Photo.avatarThumb, and ImageUtils.avatarThumb loads the
        // result into the round avatar view.
        ImageUtils.avatarThumb(context, Photo.avatarThumb(getAuthorAvatarPath()), viewHolder.avatar);

        // Read posts get the secondary colour and the regular font, while unread ones get the main
        // colour and the bold font.
        if (isRead()) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.text_secondary_color));
            CalligraphyUtils.applyFontToTextView(context, viewHolder.title, Config.FONT_REGULAR);
        } else {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.text_color));
            CalligraphyUtils.applyFontToTextView(context, viewHolder.title, Config.FONT_BOLD);
        }

        // Only counts of 1 or more start with a plus, so zero and negative counts both show in
        // red: 3 is green, 0 and -1 are red.
        if (getLikeCountString().startsWith("+")) {
            viewHolder.likes.setTextColor(context.getResources().getColor(R.color.dark_sea_green));
        } else {
            viewHolder.likes.setTextColor(context.getResources().getColor(R.color.dark_red));
        }
    }

    /**
     * Returns one static factory that all Blog items share.
     */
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

    /**
     * Holds one row's views for reuse; the constructor binds the annotated fields through
     * ButterKnife, which fails if any id is absent from the view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title) TextView title;
        @Bind(R.id.likes) TextView likes;
        @Bind(R.id.author) TextView author;
        @Bind(R.id.date) TextView date;
        @Bind(R.id.wrapper) View wrapper;
        @Bind(R.id.avatar) public CircleImageView avatar;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    //////////////////
    // Parcelable //
    /////////////////

    public static final Creator<Blog> CREATOR = new Creator<Blog>() {
        // Uses the protected Parcel constructor, which restores the base fields before the three
        // flags.
        @Override
        public Blog createFromParcel(Parcel source) {
            return new Blog(source);
        }

        @Override
        public Blog[] newArray(int size) {
            return new Blog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first, then isAddedToNotes, isLiked and canShare; the Parcel
     * constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isAddedToNotes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canShare ? (byte) 1 : (byte) 0);
    }

    protected Blog(Parcel in) {
        super(in);
        this.isAddedToNotes = in.readByte() != 0;
        this.isLiked = in.readByte() != 0;
        this.canShare = in.readByte() != 0;
    }
}
