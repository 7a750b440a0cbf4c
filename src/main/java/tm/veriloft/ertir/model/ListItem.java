/*
 * A serializable list entry holding a title, a string value, a type key, an integer id and an icon
 * resource. It is filled either by its constructors and chaining setters or by Jackson from JSON,
 * where the "title" and "href" keys feed title and value and unknown keys are ignored. Identity
 * rests on the type alone: equals and hashCode look at nothing else, so items can be matched by
 * type in collections.
 */
package tm.veriloft.ertir.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListItem implements Serializable {
    // Stays -1 unless the constructor taking an int icon or setIconResource supplies a resource.
    private int iconResource = -1;

    @SuppressWarnings("unused")
    public ListItem() {
    }

    public ListItem(String type) {
        this.type = type;
    }

    public ListItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public ListItem(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public ListItem(String title, String type, int iconResource) {
        this.title = title;
        this.type = type;
        this.iconResource = iconResource;
    }

    public ListItem(String title, String type, String value) {
        this.title = title;
        this.type = type;
        this.value = value;
    }

    // The title is a format pattern filled with params under Locale.US, e.g. ("%d new", "t", 3)
    // gives "3 new". Java prefers non-varargs overloads, so a single String or int third argument
    // reaches the value or icon constructor instead of this one.
    public ListItem(String title, String type, Object... params) {
        this.title = String.format(Locale.US, title, params);
        this.type = type;
    }

    @JsonSetter("title")
    public void setTitleString(String title) {
        setTitle(title);
    }

    // The JSON "href" key is stored as value, so the link is read back through getValue.
    @JsonSetter("href")
    public void setHref(String href) {
        setValue(href);
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public ListItem setTitle(String title) {
        this.title = title;
        return this;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public ListItem setValue(String value) {
        this.value = value;
        return this;
    }

    private String type;

    public String getType() {
        return type;
    }

    public ListItem setType(String type) {
        this.type = type;
        return this;
    }

    private int id;

    public int getId() {
        return id;
    }

    public ListItem setId(int id) {
        this.id = id;
        return this;
    }

    public int getIconResource() {
        return iconResource;
    }

    public ListItem setIconResource(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListItem listItem = (ListItem) o;

        // Only type is compared: ("A","news") equals ("B","news"), and two items with null type
        // are equal; the getClass check keeps subclasses apart.
        return type != null ? type.equals(listItem.type) : listItem.type == null;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }
}
