/*
 * Models a post parsed from JSON: its comment count, whether it accepts comments, an optional
 * shared blog reference, and its attached photos and comments. It writes these to a Parcel after
 * BaseType's own fields. The helper methods answer layout questions, such as whether there is
 * exactly one photo, by looking at the photo and comment lists.
 */
package tm.veriloft.ertir.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pikir extends BaseType implements Parcelable {
    @JsonProperty("comment_count")
    private int commentCount;
    /**
     * Has no JsonProperty of its own; it is filled from JSON through setCommentableInt.
     */
    private boolean commentable;

    @JsonProperty("blog_id")
    private int sharedBlogId;
    @JsonProperty("blog_title")
    private String sharedBlogTitle;
    @JsonProperty("blog_author")
    private String sharedBlogAuthor;
    @JsonProperty("blog_author_avatar")
    private String sharedBlogAuthorAvatar;

    @JsonProperty("images")
    private ArrayList<Photo> photos;
    @JsonProperty("comments")
    private ArrayList<PikirComment> comments;

    @JsonSetter("commentable")
    public void setCommentableInt(int value) {
        this.commentable = (value == 1);
    }

    public Pikir() {
        // The lists start empty so that the availability checks work on a fresh object; passing
        // null to setPhotos or setComments would make those checks throw.
        this.photos = new ArrayList<>();
        this.comments = new ArrayList<>();
    }

    public boolean commentsAvailable() {
        return getComments().size() > 0;
    }

    public boolean photosAvailable() {
        return getPhotos().size() > 0;
    }

    public boolean isSinglePhoto() {
        return getPhotos().size() == 1;
    }

    public Photo getSinglePhoto() {
        // Throws IndexOutOfBoundsException on an empty list, so check photosAvailable or
        // isSinglePhoto first.
        return getPhotos().get(0);
    }

    public boolean hasSharedBlog() {
        // An absent blog_id leaves the default 0, so any id above 0 counts as a shared blog.
        return getSharedBlogId() > 0;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Pikir setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        return this;
    }

    public boolean isCommentable() {
        return commentable;
    }

    public Pikir setCommentable(boolean commentable) {
        this.commentable = commentable;
        return this;
    }

    public int getSharedBlogId() {
        return sharedBlogId;
    }

    public Pikir setSharedBlogId(int sharedBlogId) {
        this.sharedBlogId = sharedBlogId;
        return this;
    }

    public String getSharedBlogTitle() {
        return sharedBlogTitle;
    }

    public Pikir setSharedBlogTitle(String sharedBlogTitle) {
        this.sharedBlogTitle = sharedBlogTitle;
        return this;
    }

    public String getSharedBlogAuthor() {
        return sharedBlogAuthor;
    }

    public Pikir setSharedBlogAuthor(String sharedBlogAuthor) {
        this.sharedBlogAuthor = sharedBlogAuthor;
        return this;
    }

    public String getSharedBlogAuthorAvatar() {
        return sharedBlogAuthorAvatar;
    }

    public Pikir setSharedBlogAuthorAvatar(String sharedBlogAuthorAvatar) {
        this.sharedBlogAuthorAvatar = sharedBlogAuthorAvatar;
        return this;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public Pikir setPhotos(ArrayList<Photo> images) {
        this.photos = images;
        return this;
    }

    public ArrayList<PikirComment> getComments() {
        return comments;
    }

    public Pikir setComments(ArrayList<PikirComment> comments) {
        this.comments = comments;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseType's fields go first, matching super(in) in the Parcel constructor; the fields
        // after that must be read back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.commentCount);
        dest.writeByte(this.commentable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sharedBlogId);
        dest.writeString(this.sharedBlogTitle);
        dest.writeString(this.sharedBlogAuthor);
        dest.writeString(this.sharedBlogAuthorAvatar);
        // Each typed list is written as a length followed by every element's own writeToParcel; a
        // null list is written as -1 and read back as null.
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.comments);
    }

    protected Pikir(Parcel in) {
        super(in);
        this.commentCount = in.readInt();
        this.commentable = in.readByte() != 0;
        this.sharedBlogId = in.readInt();
        this.sharedBlogTitle = in.readString();
        this.sharedBlogAuthor = in.readString();
        this.sharedBlogAuthorAvatar = in.readString();
        // Photo.CREATOR rebuilds every image as a plain Photo, even one that was an Avatar or
        // External when it was written.
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.comments = in.createTypedArrayList(PikirComment.CREATOR);
    }

    public static final Creator<Pikir> CREATOR = new Creator<Pikir>() {
        @Override
        public Pikir createFromParcel(Parcel source) {
            return new Pikir(source);
        }

        @Override
        public Pikir[] newArray(int size) {
            return new Pikir[size];
        }
    };
}
