/*
 * Describes one photo as a list row, a Parcelable and a Jackson-mapped object at once. A server
 * photo arrives as src, width and height and is turned into URLs through ApiHelper, while a photo
 * picked on the device carries a Uri and file path and is shown and uploaded from that file.
 * limitSize and the thumbnail setters choose the size passed to ApiHelper when a thumbnail URL is
 * built. External and Avatar keep the same state but change how URLs are formed, and the field
 * order written by writeToParcel must match the order read back by the Parcel constructor.
 */
package tm.veriloft.ertir.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.io.File;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.App;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.util.U;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewPikirPhoto extends AbstractItem<NewPikirPhoto, NewPikirPhoto.ViewHolder> implements Parcelable {
    // One factory is shared by all instances; FastAdapter gets it through getFactory to create a
    // ViewHolder for each row inflated from getLayoutRes.
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    public static final Parcelable.Creator<NewPikirPhoto> CREATOR = new Parcelable.Creator<NewPikirPhoto>() {
        @Override
        public NewPikirPhoto createFromParcel(Parcel source) {
            return new NewPikirPhoto(source);
        }

        @Override
        public NewPikirPhoto[] newArray(int size) {
            return new NewPikirPhoto[size];
        }
    };

    public NewPikirPhoto() {
    }

    @JsonProperty("src")
    private String imagePath;

    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    // Device photos set uri and filePath through the file constructor; JSON mapping leaves these
    // fields untouched.
    private Uri uri;
    private String filePath;
    private String compressedFilePath;
    private String thumbnail;
    // These flags are stored and parceled here; avatarThumb sets loadOnlyThumbnail.
    private boolean thumbnailLoaded = false;
    private boolean loadOnlyThumbnail = false;
    private boolean thumbnailEnabled = false;
    private boolean forceDisableBlurThumb = false;
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;

    // filePath comes from the file's absolute path, and the Uri from U.getFileFromUri with the
    // given context.
    public NewPikirPhoto(Context context, File file) {
        setUri(U.getFileFromUri(context, file));
        setFilePath(file.getAbsolutePath());
    }

    // Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
    // byte, with nonzero meaning true. A new field must be added at the same position in both
    // methods.
    protected NewPikirPhoto(Parcel in) {
        this.imagePath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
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
    }

    public NewPikirPhoto(String imagePath) {
        this.imagePath = imagePath;
    }

    public NewPikirPhoto(Context context, Uri uri) {
        // The Uri is turned into a file path through U.getRealPathFromUri using App.c(), and that
        // path is then handled like a picked File.
        this(context, new File(U.getRealPathFromUri(App.c(), uri)));
    }

    public static Avatar avatarThumb(String imagePath) {
        return NewPikirPhoto.avatarThumb(imagePath, Config.PHOTO_SIZE_AVATAR, Config.PHOTO_SIZE_AVATAR);
    }

    public static Avatar avatarThumbMedium(String imagePath) {
        return NewPikirPhoto.avatarThumb(imagePath, Config.PHOTO_SIZE_AVATAR_MEDIUM, Config.PHOTO_SIZE_AVATAR_MEDIUM);
    }

    // Builds an Avatar rather than a plain photo and marks it to load only its thumbnail at the
    // given size; the two overloads above pass square sizes from Config.
    public static Avatar avatarThumb(String imagePath, int width, int height) {
        Avatar photo = new Avatar(imagePath);
        photo.setLoadOnlyThumbnail(true);
        photo.setThumbnailWidth(width);
        photo.setThumbnailHeight(height);
        return photo;
    }

    public boolean isPhotoCompressed() {
        return U.notEmpty(getCompressedFilePath());
    }

    // new File throws NullPointerException when filePath is null, so filePath must be set first,
    // as the file and Uri constructors do.
    public File getPhotoFile() {
        return new File(getFilePath());
    }

    public File getCompressedPhotoFile() {
        return new File(getCompressedFilePath());
    }

    // Prefers the compressed copy once a compressed path is recorded, as judged by U.notEmpty, and
    // otherwise falls back to the original file.
    public File getPhotoForUpload() {
        return isPhotoCompressed() ? getCompressedPhotoFile() : getPhotoFile();
    }

    public String getThumbnailUrl() {
        return ApiHelper.getMediaUrl(getImagePath(), getThumbnailWidth(), getThumbnailHeight());
    }

    public String getImageFullUrl() {
        return ApiHelper.getMediaUrl(getImagePath());
    }

    // Caps the longer side at 700 and leaves the other side at 0. 1000x500 is landscape and gives
    // 700x0. 500x1000 gives 0x700, and so does 800x800, because equal sides count as portrait.
    // 500x400 resets both to 0, unless the path ends with ".gif", in which case it
    // gets 700x0.
    public void limitSize() {
        int mLimit = Config.PHOTO_SIZE_LARGE;
        int maxS = Math.max(getWidth(), getHeight());
        boolean isLandscape = getWidth() > getHeight();
        boolean notBigPhoto = maxS <= mLimit;

        // endsWith runs only when the photo is small, so imagePath must be non-null in that case.
        if (notBigPhoto && !getImagePath().endsWith(".gif")) {
            resetThumb();
        } else {
            setThumbnailWidth(isLandscape ? mLimit : 0);
            setThumbnailHeight(isLandscape ? 0 : mLimit);
        }
    }

    public void resetThumb() {
        setThumbnailWidth(0);
        setThumbnailHeight(0);
    }

    public String getImagePath() {
        return imagePath;
    }

    public NewPikirPhoto setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    // Builds the URL from imagePath and the current thumbnail size; e.g. after limitSize on a
    // 1000x500 photo it asks ApiHelper for 700x0.
    public String getThumbnail() {
        return getThumbnail(getThumbnailWidth(), getThumbnailHeight());
    }

    public String getThumbnail(int width, int height) {
        return ApiHelper.getMediaUrl(getImagePath(), width, height);
    }

    public NewPikirPhoto setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public NewPikirPhoto setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public NewPikirPhoto setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getCompressedFilePath() {
        return compressedFilePath;
    }

    public NewPikirPhoto setCompressedFilePath(String compressedFilePath) {
        this.compressedFilePath = compressedFilePath;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public NewPikirPhoto setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public NewPikirPhoto setHeight(int height) {
        this.height = height;
        return this;
    }

    public boolean isThumbnailLoaded() {
        return thumbnailLoaded;
    }

    public NewPikirPhoto setThumbnailLoaded(boolean thumbnailLoaded) {
        this.thumbnailLoaded = thumbnailLoaded;
        return this;
    }

    public boolean isLoadOnlyThumbnail() {
        return loadOnlyThumbnail;
    }

    public NewPikirPhoto setLoadOnlyThumbnail(boolean loadOnlyThumbnail) {
        this.loadOnlyThumbnail = loadOnlyThumbnail;
        return this;
    }

    public boolean isThumbnailEnabled() {
        return thumbnailEnabled;
    }

    public NewPikirPhoto setThumbnailEnabled(boolean thumbnailEnabled) {
        this.thumbnailEnabled = thumbnailEnabled;
        return this;
    }

    public boolean isForceDisableBlurThumb() {
        return forceDisableBlurThumb;
    }

    public NewPikirPhoto setForceDisableBlurThumb(boolean forceDisableBlurThumb) {
        this.forceDisableBlurThumb = forceDisableBlurThumb;
        return this;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public NewPikirPhoto setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
        return this;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public NewPikirPhoto setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
        return this;
    }

    // FastAdapter uses this id to tell item kinds apart, so all photo rows share one view type.
    @Override
    public int getType() {
        return R.id.pikir;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_new_pikir_image;
    }

    // Shows the local file, not a server URL, so it suits rows built from a device file. asBitmap
    // decodes a still image, centerCrop fills the ImageView, and the placeholder from
    // U.imagePlaceholder shows while the file loads; imageDelete is not touched here.
    @Override
    public void bindView(ViewHolder viewHolder) {
        super.bindView(viewHolder);

        Context ctx = viewHolder.itemView.getContext();

        Glide.with(ctx)
                .load(getPhotoFile())
                .asBitmap()
                .placeholder(U.imagePlaceholder(ctx))
                .centerCrop()
                .into(viewHolder.image);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // This order is the layout the Parcel constructors depend on; the subclasses add no fields, so
    // they read through super(in).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imagePath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.filePath);
        dest.writeString(this.compressedFilePath);
        dest.writeString(this.thumbnail);
        dest.writeByte(this.thumbnailLoaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loadOnlyThumbnail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.thumbnailEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forceDisableBlurThumb ? (byte) 1 : (byte) 0);
        dest.writeInt(this.thumbnailWidth);
        dest.writeInt(this.thumbnailHeight);
    }

    // A photo whose imagePath holds an outside Uri string: its full URL is that string itself,
    // while getThumbnailUrl is still inherited and goes through ApiHelper.getMediaUrl.
    public static class External extends NewPikirPhoto {
        /**
         * Its own CREATOR lets a parcel written from an External come back as an External, because
         * Android looks CREATOR up on the concrete class.
         */
        public static final Parcelable.Creator<External> CREATOR = new Parcelable.Creator<External>() {
            @Override
            public External createFromParcel(Parcel source) {
                return new External(source);
            }

            @Override
            public External[] newArray(int size) {
                return new External[size];
            }
        };

        @Override
        public String getImageFullUrl() {
            return getImagePath();
        }

        public External(Uri source) {
            setImagePath(source.toString());
        }

        protected External(Parcel in) {
            super(in);
        }
    }

    // Holds the same data as a photo, but both URL getters go through ApiHelper.getAvatarUrl
    // instead of getMediaUrl.
    public static class Avatar extends NewPikirPhoto {
        public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {
            @Override
            public Avatar createFromParcel(Parcel source) {
                return new Avatar(source);
            }

            @Override
            public Avatar[] newArray(int size) {
                return new Avatar[size];
            }
        };

        @Override
        public String getThumbnailUrl() {
            return ApiHelper.getAvatarUrl(getImagePath(), getThumbnailWidth(), getThumbnailHeight());
        }

        @Override
        public String getImageFullUrl() {
            return ApiHelper.getAvatarUrl(getImagePath());
        }

        public Avatar(String source) {
            super(source);
        }

        protected Avatar(Parcel in) {
            super(in);
        }
    }

    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    // ButterKnife.bind fills image and imageDelete from the inflated row and fails if either id is
    // missing from the layout.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image)
        public ImageView image;

        @Bind(R.id.imageDelete)
        public ImageView imageDelete;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
