/*
 * Models an image that either arrives from the server as JSON (path plus pixel size) or is picked
 * on the device as a content Uri that is resolved to a file path, and passes it between Android
 * components through Parcel. Display code asks for URLs that ApiHelper builds from the image path
 * and either the thumbnail box or the override box. limitSize fills the thumbnail box from the
 * known size, and avatarThumb builds an Avatar preset to load only a square thumbnail. Upload code
 * gets the compressed file when a compressed path is set, else the original. The Avatar and
 * External subclasses change only how URLs are built and reuse the parent's Parcel layout.
 */
package tm.veriloft.ertir.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.android.App;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.util.U;

/**
 * Unknown JSON keys are skipped, so extra server fields not declared here do not make parsing
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Photo implements Parcelable {
    @JsonProperty("src")
    private String imagePath;
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;

    /**
     * uri and filePath are filled only by the Uri constructor or the setters; photos built from a
     * server path leave both null.
     */
    private Uri uri;
    private String filePath;
    private String compressedFilePath;
    private String thumbnail;
    private boolean thumbnailLoaded = false;
    private boolean loadOnlyThumbnail = false;
    private boolean thumbnailEnabled = false;
    private boolean forceDisableBlurThumb = false;
    /**
     * A 0 on one side of the thumbnail box is how limitSize bounds only the other side; both sides
     * at 0 is the state that resetThumb restores.
     */
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;
    /**
     * The override box is read only by getImageFullUrl; while both sides stay 0 the unsized full
     * URL is used.
     */
    private int overrideWidth = 0;
    private int overrideHeight = 0;

    public Photo() {
    }

    public Photo(Uri uri) {
        this.setUri(uri);
        // The file path is resolved at once through the app-wide context, so this constructor
        // needs App.c() to be usable when it runs.
        this.setFilePath(U.getRealPathFromUri(App.c(), uri));
    }

    public Photo(String imagePath) {
        this.imagePath = imagePath;
    }

    public static Avatar avatarThumb(String imagePath) {
        return avatarThumb(imagePath, Config.PHOTO_SIZE_AVATAR, Config.PHOTO_SIZE_AVATAR);
    }

    public static Avatar avatarThumbMedium(String imagePath) {
        return avatarThumb(imagePath, Config.PHOTO_SIZE_AVATAR_MEDIUM, Config.PHOTO_SIZE_AVATAR_MEDIUM);
    }

    /**
     * Returns an Avatar rather than a Photo, so its URLs go through ApiHelper.getAvatarUrl; the
     * photo is flagged to load only the thumbnail, with the box given here.
     */
    public static Avatar avatarThumb(String imagePath, int thumbnailWidth, int thumbnailHeight) {
        Avatar photo = new Avatar(imagePath);
        photo.setLoadOnlyThumbnail(true);
        photo.setThumbnailWidth(thumbnailWidth);
        photo.setThumbnailHeight(thumbnailHeight);

        return photo;
    }

    public boolean isGif() {
        // The suffix check is case-sensitive: a path ending in ".GIF" is not treated as a GIF, and
        // a null path gives false.
        return getImagePath() != null && getImagePath().endsWith(".gif");
    }

    public boolean isAvatarPhoto() {
        // Builds the full URL first, so a subclass override of getImageFullUrl decides what string
        // is compared against the fixed avatar prefix.
        return getImageFullUrl() != null && getImageFullUrl().startsWith("https://media-host.example/avatars/");
    }

    public boolean isPhotoCompressed() {
        return U.notEmpty(getCompressedFilePath());
    }

    public File getPhotoFile() {
        // Requires filePath to be set, because new File(null) throws NullPointerException; photos
        // built from a server path or an External have no file path.
        return new File(this.getFilePath());
    }

    public File getCompressedPhotoFile() {
        return new File(this.getCompressedFilePath());
    }

    public File getPhotoForUpload() {
        // A non-empty compressed path wins over the original file, so compression must store its
        // output through setCompressedFilePath before upload.
        return isPhotoCompressed() ? getCompressedPhotoFile() : getPhotoFile();
    }

    public String getThumbnailUrl() {
        return ApiHelper.getMediaUrl(getImagePath(), getThumbnailWidth(), getThumbnailHeight());
    }

    public String getImageFullUrl() {
        // If either override side is above 0, the sized URL is built. For example, an override of
        // 0 by 400 gives getMediaUrl(path, 0, 400). With both sides at 0, the unsized URL is
        // returned.
        return Math.max(this.getOverrideWidth(), this.getOverrideHeight()) > 0 ? ApiHelper.getMediaUrl(getImagePath(), getOverrideWidth(), getOverrideHeight()) : ApiHelper.getMediaUrl(getImagePath());
    }

    // Big photos and GIFs get a 700px thumbnail bound on one side; small ones load at full size
    public void limitSize(boolean internal) {
        int maxSize = Config.PHOTO_SIZE_LARGE;
        int imageSize = Math.max(this.getWidth(), this.getHeight());
        // In internal mode the longer side is bounded, and a square image bounds its height; with
        // internal false the width is always the bounded side.
        boolean resizeWidth = !internal || this.getWidth() > this.getHeight();
        // Take M as Config.PHOTO_SIZE_LARGE. A 3000x1000 image is over M, so the box becomes M by
        // 0. A 300x500 GIF is under M but is still boxed, giving 0 by M in internal mode because
        // its height is longer. A small still image resets both sides to 0.
        boolean needResize = imageSize > maxSize;

        if (needResize || isGif()) {
            setThumbnailWidth(resizeWidth ? maxSize : 0);
            setThumbnailHeight(resizeWidth ? 0 : maxSize);
        } else {
            resetThumb();
        }
    }

    public void limitSize() {
        // The default is internal mode, which bounds whichever side is longer.
        limitSize(true);
    }

    public void resetThumb() {
        setThumbnailWidth(0);
        setThumbnailHeight(0);
    }

    public String getImagePath() {
        return imagePath;
    }

    public Photo setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public String getThumbnail() {
        // Always builds through ApiHelper.getMediaUrl, even on an Avatar, because Avatar overrides
        // only getThumbnailUrl and getImageFullUrl.
        return getThumbnail(getThumbnailWidth(), getThumbnailHeight());
    }

    public String getThumbnail(int maxWidth, int maxHeight) {
        return ApiHelper.getMediaUrl(getImagePath(), maxWidth, maxHeight);
    }

    public Photo setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Photo setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public Photo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getCompressedFilePath() {
        return compressedFilePath;
    }

    public Photo setCompressedFilePath(String compressedFilePath) {
        this.compressedFilePath = compressedFilePath;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Photo setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Photo setHeight(int height) {
        this.height = height;
        return this;
    }

    public boolean isThumbnailLoaded() {
        return thumbnailLoaded;
    }

    public Photo setThumbnailLoaded(boolean thumbnailLoaded) {
        this.thumbnailLoaded = thumbnailLoaded;
        return this;
    }

    public boolean isLoadOnlyThumbnail() {
        return loadOnlyThumbnail;
    }

    public Photo setLoadOnlyThumbnail(boolean loadOnlyThumbnail) {
        this.loadOnlyThumbnail = loadOnlyThumbnail;
        return this;
    }

    public boolean isThumbnailEnabled() {
        return thumbnailEnabled;
    }

    public Photo setThumbnailEnabled(boolean thumbnailEnabled) {
        this.thumbnailEnabled = thumbnailEnabled;
        return this;
    }

    public boolean isForceDisableBlurThumb() {
        return forceDisableBlurThumb;
    }

    public Photo setForceDisableBlurThumb(boolean forceDisableBlurThumb) {
        this.forceDisableBlurThumb = forceDisableBlurThumb;
        return this;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public Photo setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
        return this;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public Photo setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
        return this;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public Photo setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
        return this;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public Photo setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Photo(Parcel) exactly. Subclasses append
        // nothing, so a new field has to go into both methods at the same position.
        dest.writeString(this.imagePath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.filePath);
        dest.writeString(this.compressedFilePath);
        dest.writeString(this.thumbnail);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.thumbnailLoaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loadOnlyThumbnail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.thumbnailEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forceDisableBlurThumb ? (byte) 1 : (byte) 0);
        dest.writeInt(this.thumbnailWidth);
        dest.writeInt(this.thumbnailHeight);
        dest.writeInt(this.overrideWidth);
        dest.writeInt(this.overrideHeight);
    }

    protected Photo(Parcel in) {
        this.imagePath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        // Read with Uri's class loader to match writeParcelable above; a null uri comes back as
        // null.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.filePath = in.readString();
        this.compressedFilePath = in.readString();
        this.thumbnail = in.readString();
        this.thumbnailLoaded = in.readByte() != 0;
        this.loadOnlyThumbnail = in.readByte() != 0;
        this.thumbnailEnabled = in.readByte() != 0;
        this.forceDisableBlurThumb = in.readByte() != 0;
        this.thumbnailWidth = in.readInt();
        this.thumbnailHeight = in.readInt();
        this.overrideWidth = in.readInt();
        this.overrideHeight = in.readInt();
    }

    /**
     * This creator always rebuilds a plain Photo, so a list read with it loses the Avatar or
     * External subclass of its elements.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    /**
     * Has the same fields and Parcel bytes as Photo. Only the thumbnail and full URLs switch to
     * ApiHelper.getAvatarUrl, so override sizes have no effect on an Avatar's full URL.
     */
    public static class Avatar extends Photo {
        public Avatar(String imagePath) {
            super(imagePath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        protected Avatar(Parcel in) {
            super(in);
        }

        @Override
        public String getThumbnailUrl() {
            return ApiHelper.getAvatarUrl(getImagePath(), getThumbnailWidth(), getThumbnailHeight());
        }

        @Override
        public String getImageFullUrl() {
            return ApiHelper.getAvatarUrl(getImagePath());
        }

        /**
         * Reading with this creator keeps the Avatar type; the bytes themselves are identical to a
         * Photo's.
         */
        public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
            @Override
            public Avatar createFromParcel(Parcel source) {
                return new Avatar(source);
            }

            @Override
            public Avatar[] newArray(int size) {
                return new Avatar[size];
            }
        };
    }

    /**
     * Holds an outside image whose Uri string serves as the image path. The full URL is that
     * string unchanged, while the inherited getThumbnailUrl and getThumbnail still pass it through
     * ApiHelper.getMediaUrl.
     */
    public static class External extends Photo {
        public External(Uri uri) {
            // Unlike Photo(Uri), this constructor leaves uri and filePath null, so getPhotoFile
            // cannot be used on an External.
            setImagePath(uri.toString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        protected External(Parcel in) {
            super(in);
        }

        @Override
        public String getImageFullUrl() {
            return getImagePath();
        }

        public static final Creator<External> CREATOR = new Creator<External>() {
            @Override
            public External createFromParcel(Parcel source) {
                return new External(source);
            }

            @Override
            public External[] newArray(int size) {
                return new External[size];
            }
        };
    }
}
