/*
 * Comment model that adds like, child, super and can-mark-super flags plus lists of links and
 * photos to BaseType. Jackson sets the flags from 0/1 integers and fills the lists from the links
 * and images keys. In a parcel these fields follow BaseType's fields in one order, and the Parcel
 * constructor reads them back in that same order.
 */
package tm.veriloft.ertir.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends BaseType implements Parcelable {
    private boolean isLiked;
    private boolean isChild;
    private boolean isSuper;
    private boolean canMarkSuper;

    /**
     * Both lists start empty, so a response without these keys leaves them non-null; setLinks and
     * setPhotos can still store null.
     */
    @JsonProperty("links") private ArrayList<ListItem> links = new ArrayList<>();
    @JsonProperty("images") private ArrayList<Photo> photos = new ArrayList<>();

    /**
     * Only exactly 1 counts as true for each of these flags.
     */
    @JsonSetter("isLiked") public void setIsLikedInt(int isLikedInt) { setLiked(isLikedInt == 1); }
    @JsonSetter("isChild") public void setIsChildInt(int isChildInt) { setChild(isChildInt == 1); }
    @JsonSetter("isSuper") public void setIsSuperInt(int isSuperInt) { setSuper(isSuperInt == 1); }
    @JsonSetter("canMarkSuper") public void setCanMarkSuperInt(int canMarkSuperInt) { setCanMarkSuper(canMarkSuperInt == 1); }

    public Comment() {
    }

    /**
     * Reads after the base fields in the write order: four flag bytes, then links, then photos.
     */
    protected Comment(Parcel in) {
        super(in);
        this.isLiked = in.readByte() != 0;
        this.isChild = in.readByte() != 0;
        this.isSuper = in.readByte() != 0;
        this.canMarkSuper = in.readByte() != 0;
        // readList adds into an existing list, so a fresh one is created first; ListItem's class
        // loader lets it rebuild the elements.
        this.links = new ArrayList<>();
        in.readList(this.links, ListItem.class.getClassLoader());
        // Photo.CREATOR rebuilds each element that writeTypedList wrote.
        this.photos = in.createTypedArrayList(Photo.CREATOR);
    }

    public boolean isLiked() {
        return isLiked;
    }

    public Comment setLiked(boolean liked) {
        isLiked = liked;
        return this;
    }

    public boolean isChild() {
        return isChild;
    }

    public Comment setChild(boolean child) {
        isChild = child;
        return this;
    }

    public boolean isSuper() {
        return isSuper;
    }

    public Comment setSuper(boolean aSuper) {
        isSuper = aSuper;
        return this;
    }

    public boolean isCanMarkSuper() {
        return canMarkSuper;
    }

    public Comment setCanMarkSuper(boolean canMarkSuper) {
        this.canMarkSuper = canMarkSuper;
        return this;
    }

    public ArrayList<ListItem> getLinks() {
        return links;
    }

    public Comment setLinks(ArrayList<ListItem> links) {
        this.links = links;
        return this;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public Comment setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
        return this;
    }

    /////////////////
    // Parcelable //
    ////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order needs the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSuper ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canMarkSuper ? (byte) 1 : (byte) 0);
        dest.writeList(this.links);
        dest.writeTypedList(this.photos);
    }
}
