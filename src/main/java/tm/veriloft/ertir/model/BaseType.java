/*
 * Shared model for items that are parsed from JSON and shown as list rows. It holds id, title,
 * author, status, time, like count, read and following flags, body text and a comment id. Jackson
 * fills these fields either directly through @JsonProperty or through the @JsonSetter methods,
 * which map other keys and 0/1 integers onto the same fields. writeToParcel and the Parcel
 * constructor copy every field in one fixed order, and subclasses append their own fields after
 * calling them. Equality and hashing use the item id together with the superclass result.
 */
package tm.veriloft.ertir.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.Locale;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.rest.ApiHelper;

/**
 * Unknown JSON keys are skipped rather than failing the parse, so responses may carry extra
 * fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseType<Item extends AbstractItem<?, ?>, VH extends RecyclerView.ViewHolder> extends AbstractItem<Item, VH> implements Parcelable {
    @JsonProperty("id") private long id;
    @JsonProperty("title") private String title;
    @JsonProperty("author_id") private long authorId;
    @JsonProperty("author_name") private String authorName;
    @JsonProperty("author_avatar") private String authorAvatarPath;
    @JsonProperty("status") private String status;
    /**
     * Holds milliseconds since the epoch, because Blog and BlogComment pass it straight to a Date;
     * the JSON setter converts into this unit.
     */
    private long timestamp;
    @JsonProperty("like_count") private long likeCount;
    private boolean isRead;
    private boolean isFollowing;
    private String text;
    @JsonProperty("comment_id") private int commentId;

    /**
     * These alternate keys write into the same fields as the annotated ones; if a response carries
     * two keys for one field, whichever setter Jackson applies last wins.
     */
    @JsonSetter("user_id") public void setUserId(long id) { setAuthorId(id); }
    @JsonSetter("avatar") public void setAvatar(String avatar) { setAuthorAvatarPath(avatar); }
    /**
     * The JSON value is multiplied by 1000, so it is taken as seconds: 1500000000 becomes
     * 1500000000000 ms.
     */
    @JsonSetter("timestamp") public void setTimestampMilli(long timestampMilli) { timestamp = timestampMilli * 1000; }
    @JsonSetter("like") public void setLike(long like) { setLikeCount(like); }
    /**
     * Only exactly 1 means true; 0, 2 or any other integer gives false.
     */
    @JsonSetter("read") public void setReadInt(int read) { setRead(read == 1); }
    @JsonSetter("isFollowing") public void setFollowingInt(int followingInt) { setFollowing(followingInt == 1); }
    /**
     * pikir, comment and comment_body all land in the single text field.
     */
    @JsonSetter("pikir") public void setPikirText(String pikirText) { setText(pikirText); }
    @JsonSetter("comment") public void setCommentText(String commentText) { setText(commentText); }
    @JsonSetter("comment_body") public void setCommentBody(String commentBody) { setText(commentBody); }

    public String getAuthorAvatarOriginal() {
        return ApiHelper.getAvatarUrl(getAuthorAvatarPath());
    }

    /**
     * Counts of 1 or more get a plus sign and the rest print as they are: 5 gives "+5", 0 gives
     * "0", -2 gives "-2". Callers choose the label colour by checking for that leading plus.
     */
    public String getLikeCountString() {
        return String.format(Locale.US, getLikeCount() >= 1 ? "+%s" : "%s", getLikeCount());
    }

    public BaseType() {
    }

    /**
     * Changes only the local count by one, with no bounds check, so repeated decrements can take
     * it below zero.
     */
    public void incrementLike() {
        setLikeCount(getLikeCount() + 1);
    }

    public void discrementLike() {
        setLikeCount(getLikeCount() - 1);
    }

    public long getId() {
        return id;
    }

    /**
     * Setters return this as the raw BaseType so that calls can be chained.
     */
    public BaseType setId(long id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BaseType setTitle(String title) {
        this.title = title;
        return this;
    }

    public long getAuthorId() {
        return authorId;
    }

    public BaseType setAuthorId(long authorId) {
        this.authorId = authorId;
        return this;
    }

    public String getAuthorName() {
        return authorName;
    }

    public BaseType setAuthorName(String authorName) {
        this.authorName = authorName;
        return this;
    }

    public String getAuthorAvatarPath() {
        return authorAvatarPath;
    }

    public BaseType setAuthorAvatarPath(String authorAvatar) {
        this.authorAvatarPath = authorAvatar;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public BaseType setStatus(String status) {
        this.status = status;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public BaseType setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public BaseType setLikeCount(long likeCount) {
        this.likeCount = likeCount;
        return this;
    }

    public boolean isRead() {
        return isRead;
    }

    public BaseType setRead(boolean read) {
        isRead = read;
        return this;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public BaseType setFollowing(boolean following) {
        isFollowing = following;
        return this;
    }

    /**
     * Never returns null: a missing text becomes an empty string, so callers such as Html.fromHtml
     * always get a string.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    public BaseType setText(String text) {
        this.text = text;
        return this;
    }

    public int getCommentId() {
        return commentId;
    }

    public BaseType setCommentId(int commentId) {
        this.commentId = commentId;
        return this;
    }

    @Override
    public int getType() {
        return R.id.blog;
    }

    @Override
    public int getLayoutRes() {
        return -1;
    }

    /**
     * Two items are equal only when they are the same concrete class, the superclass check passes
     * and the ids match; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaseType<?, ?> baseType = (BaseType<?, ?>) o;

        return id == baseType.id;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into an int by xoring its two halves, which matches the id-based
        // equality; for id 5 this adds 5 to 31 times the superclass hash.
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.authorId);
        dest.writeString(this.authorName);
        dest.writeString(this.authorAvatarPath);
        dest.writeString(this.status);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.likeCount);
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFollowing ? (byte) 1 : (byte) 0);
        dest.writeString(this.text);
        dest.writeInt(this.commentId);
    }

    protected BaseType(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.authorId = in.readLong();
        this.authorName = in.readString();
        this.authorAvatarPath = in.readString();
        this.status = in.readString();
        this.timestamp = in.readLong();
        this.likeCount = in.readLong();
        this.isRead = in.readByte() != 0;
        this.isFollowing = in.readByte() != 0;
        this.text = in.readString();
        this.commentId = in.readInt();
    }
}
