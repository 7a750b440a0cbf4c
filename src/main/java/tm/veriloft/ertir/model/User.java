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
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.view.view.CircleImageView;
import tm.veriloft.ertir.util.glide.ImageUtils;

/**
 * A user's profile, also a row of the user lists. id, avatar and isFollowing come through
 * BaseType. Every String getter returns "" for a missing value, since callers compare with
 * equals. online is sent as a 0/1 int and stored as a boolean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseType implements Parcelable {

    @JsonProperty("username") private String username;
    @JsonProperty("token") private String token;
    @JsonProperty("fullname") private String fullname;
    @JsonProperty("ball") private int ball;
    @JsonProperty("level") private String level;
    @JsonProperty("gender") private String gender;
    @JsonProperty("about") private String about;
    @JsonProperty("birthdate") private String birthDate;
    @JsonProperty("city") private String city;
    @JsonProperty("city_now") private String cityNow;
    @JsonProperty("school") private String school;
    @JsonProperty("school_city") private String schoolCity;
    @JsonProperty("school_years") private String schoolYears;
    @JsonProperty("languages") private String languages;
    @JsonProperty("hobby") private String hobby;
    @JsonProperty("books") private String books;
    @JsonProperty("music") private String music;
    @JsonProperty("films") private String films;
    @JsonProperty("email") private String email;
    private boolean isOnline;
    /**
     * 0 none, 1 friends, 2 the other user asked me, 3 I asked the other user.
     */
    @JsonProperty("friend_status") private int friendStatus;

    @JsonSetter("online") public void setOnlineInt(int onlineInt) { isOnline = onlineInt == 1; }

    public User() {
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getUsername() {
        return orEmpty(username);
    }

    public String getToken() {
        return orEmpty(token);
    }

    public String getFullname() {
        return orEmpty(fullname);
    }

    public int getBall() {
        return ball;
    }

    public String getLevel() {
        return orEmpty(level);
    }

    public String getGender() {
        return orEmpty(gender);
    }

    public String getAbout() {
        return orEmpty(about);
    }

    public String getBirthDate() {
        return orEmpty(birthDate);
    }

    public String getCity() {
        return orEmpty(city);
    }

    public String getCityNow() {
        return orEmpty(cityNow);
    }

    public String getSchool() {
        return orEmpty(school);
    }

    public String getSchoolCity() {
        return orEmpty(schoolCity);
    }

    public String getSchoolYears() {
        return orEmpty(schoolYears);
    }

    public String getLanguages() {
        return orEmpty(languages);
    }

    public String getHobby() {
        return orEmpty(hobby);
    }

    public String getBooks() {
        return orEmpty(books);
    }

    public String getMusic() {
        return orEmpty(music);
    }

    public String getFilms() {
        return orEmpty(films);
    }

    public String getEmail() {
        return orEmpty(email);
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    ////////////
    //  Item  //
    ////////////

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    @Override
    public int getType() {
        return R.id.username;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_user;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder) {
        super.bindView(holder);

        ViewHolder viewHolder = (ViewHolder) holder;
        Context context = viewHolder.avatar.getContext();

        viewHolder.title.setText(getUsername());
        viewHolder.text.setText(getFullname());
        ImageUtils.avatarThumb(context, Photo.avatarThumb(getAuthorAvatarPath()), viewHolder.avatar);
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
        @Bind(R.id.title) TextView title;
        @Bind(R.id.text) TextView text;
        @Bind(R.id.avatar) public CircleImageView avatar;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    //////////////////
    // Parcelable //
    /////////////////

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * BaseType's fields first, then these in declaration order; the Parcel constructor reads them
     * back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.username);
        dest.writeString(this.token);
        dest.writeString(this.fullname);
        dest.writeInt(this.ball);
        dest.writeString(this.level);
        dest.writeString(this.gender);
        dest.writeString(this.about);
        dest.writeString(this.birthDate);
        dest.writeString(this.city);
        dest.writeString(this.cityNow);
        dest.writeString(this.school);
        dest.writeString(this.schoolCity);
        dest.writeString(this.schoolYears);
        dest.writeString(this.languages);
        dest.writeString(this.hobby);
        dest.writeString(this.books);
        dest.writeString(this.music);
        dest.writeString(this.films);
        dest.writeString(this.email);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.friendStatus);
    }

    protected User(Parcel in) {
        super(in);
        this.username = in.readString();
        this.token = in.readString();
        this.fullname = in.readString();
        this.ball = in.readInt();
        this.level = in.readString();
        this.gender = in.readString();
        this.about = in.readString();
        this.birthDate = in.readString();
        this.city = in.readString();
        this.cityNow = in.readString();
        this.school = in.readString();
        this.schoolCity = in.readString();
        this.schoolYears = in.readString();
        this.languages = in.readString();
        this.hobby = in.readString();
        this.books = in.readString();
        this.music = in.readString();
        this.films = in.readString();
        this.email = in.readString();
        this.isOnline = in.readByte() != 0;
        this.friendStatus = in.readInt();
    }
}
