/*
 * Holds one decoded server reply and carries it between Android components. Jackson fills the
 * fields from a JSON object and folds several keys into one field through the @JsonSetter methods,
 * so resultId and resultString mean different things depending on which endpoint answered. Callers
 * test the reply with isOkay, isLimit and the is...Error predicates, which compare status and
 * error against fixed codes, and then read whichever list or object that endpoint filled.
 * writeToParcel and the Parcel constructor must keep the same field order, or CREATOR cannot
 * rebuild an equal copy.
 */
package tm.veriloft.ertir.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;

/**
 * Unknown keys are skipped, so extra fields in a reply do not make deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result implements Parcelable {

    @JsonProperty("status")
    private String status;
    @JsonProperty("error")
    private String error;
    @JsonProperty("result")
    private BaseType result;
    /**
     * The blog_id key also sets this field through setBlogId. When a reply carries both keys, the
     * one Jackson reads last wins.
     */
    @JsonProperty("pikir_id")
    private long resultId;
    /**
     * The image, message and url keys all land here, so this holds an image name, a message or an
     * avatar URL depending on the reply.
     */
    @JsonProperty("image")
    private String resultString;
    @JsonProperty("pikirler")
    private ArrayList<Pikir> pikirler;
    @JsonProperty("info")
    private Blog blog;
    @JsonProperty("blogs")
    private ArrayList<Blog> blogs;
    @JsonProperty("comments")
    private ArrayList<BlogComment> comments;
    @JsonProperty("users")
    private ArrayList<User> users;
    /**
     * The userinfo key also lands here through setUserInfo.
     */
    @JsonProperty("user")
    private User user;
    @JsonProperty("notifications")
    private ArrayList<Notification> notifications;

    @JsonSetter("blog_id")
    public void setBlogId(long blog_id) {
        this.setResultId(blog_id);
    }

    @JsonSetter("message")
    public void setMessage(String message) {
        this.setResultString(message);
    }

    @JsonSetter("url")
    public void setAvatarUrl(String url) {
        this.setResultString(url);
    }

    @JsonSetter("userinfo")
    public void setUserInfo(User userinfo) {
        this.setUser(userinfo);
    }

    /**
     * A missing status gives false, and only the exact, case-sensitive string ok counts.
     */
    public boolean isOkay() {
        return this.getStatus() != null && this.getStatus().equals("ok");
    }

    /**
     * limit is read from status, not from error, so it is tested the same way as isOkay.
     */
    public boolean isLimit() {
        return this.getStatus() != null && this.getStatus().equals("limit");
    }

    /**
     * Every specific error predicate below starts with this null check, so each returns false for
     * a reply with no error key.
     */
    public boolean isErrorNotNull() {
        return this.getError() != null;
    }

    /**
     * Either of the two token codes makes this true.
     */
    public boolean isTokenErrorError() {
        return this.isErrorNotNull() && (this.getError().equals("tokenEmpty") || this.getError().equals("tokenError"));
    }

    public boolean isNoResultError() {
        return this.isErrorNotNull() && this.getError().equals("noResult");
    }

    public boolean isAccessDeniedError() {
        return this.isErrorNotNull() && this.getError().equals("denied");
    }

    public boolean isEmptyError() {
        return this.isErrorNotNull() && this.getError().equals("empty");
    }

    public boolean isInvalidError() {
        return this.isErrorNotNull() && this.getError().equals("invalid");
    }

    public boolean isUsernameAlreadyTakenError() {
        return this.isErrorNotNull() && this.getError().equals("username_already_taken");
    }

    public boolean isEmailAlreadyRegisteredError() {
        return this.isErrorNotNull() && this.getError().equals("email_already_registered");
    }

    public boolean isUserNotFoundError() {
        return this.isErrorNotNull() && this.getError().equals("user_not_found");
    }

    public Result() {
    }

    public String getStatus() {
        return status;
    }

    /**
     * Setters return this so calls can be chained, e.g. new Result().setStatus(...).setError(...).
     */
    public Result setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getError() {
        return error;
    }

    public Result setError(String error) {
        this.error = error;
        return this;
    }

    public BaseType getResult() {
        return result;
    }

    public Result setResult(BaseType result) {
        this.result = result;
        return this;
    }

    public long getResultId() {
        return resultId;
    }

    public Result setResultId(long resultId) {
        this.resultId = resultId;
        return this;
    }

    public String getResultString() {
        return resultString;
    }

    public Result setResultString(String resultString) {
        this.resultString = resultString;
        return this;
    }

    public ArrayList<Pikir> getPikirler() {
        return pikirler;
    }

    public Result setPikirler(ArrayList<Pikir> pikirler) {
        this.pikirler = pikirler;
        return this;
    }

    public Blog getBlog() {
        return blog;
    }

    public Result setBlog(Blog blog) {
        this.blog = blog;
        return this;
    }

    public ArrayList<Blog> getBlogs() {
        return blogs;
    }

    public Result setBlogs(ArrayList<Blog> blogs) {
        this.blogs = blogs;
        return this;
    }

    public ArrayList<BlogComment> getComments() {
        return comments;
    }

    public Result setComments(ArrayList<BlogComment> comments) {
        this.comments = comments;
        return this;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public Result setUsers(ArrayList<User> users) {
        this.users = users;
        return this;
    }

    public User getUser() {
        return user;
    }

    public Result setUser(User user) {
        this.user = user;
        return this;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public Result setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back. Adding, removing
     * or reordering a field here without the same change there shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.error);
        // writeParcelable records the object's class, so readParcelable can find the matching
        // creator through the given class loader.
        dest.writeParcelable(this.result, flags);
        dest.writeLong(this.resultId);
        dest.writeString(this.resultString);
        // writeTypedList stores a count before the items, and createTypedArrayList reads a null
        // list back as null.
        dest.writeTypedList(this.pikirler);
        dest.writeParcelable(this.blog, flags);
        dest.writeTypedList(this.blogs);
        dest.writeTypedList(this.comments);
        dest.writeTypedList(this.users);
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.notifications);
    }

    /**
     * CREATOR calls this constructor, which reads fields in exactly the order writeToParcel wrote
     * them.
     */
    protected Result(Parcel in) {
        this.status = in.readString();
        this.error = in.readString();
        this.result = in.readParcelable(BaseType.class.getClassLoader());
        this.resultId = in.readLong();
        this.resultString = in.readString();
        this.pikirler = in.createTypedArrayList(Pikir.CREATOR);
        this.blog = in.readParcelable(Blog.class.getClassLoader());
        this.blogs = in.createTypedArrayList(Blog.CREATOR);
        this.comments = in.createTypedArrayList(BlogComment.CREATOR);
        this.users = in.createTypedArrayList(User.CREATOR);
        this.user = in.readParcelable(User.class.getClassLoader());
        this.notifications = in.createTypedArrayList(Notification.CREATOR);
    }

    /**
     * Parcelable requires this creator so Android can rebuild single Result objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
