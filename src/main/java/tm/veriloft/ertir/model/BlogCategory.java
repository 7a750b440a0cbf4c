/*
 * Immutable pair of a display title and an integer id, both set in the constructor.
 */
package tm.veriloft.ertir.model;

public class BlogCategory {

    private String mTitle;
    private int id;

    public BlogCategory(String title, int id) {
        this.id = id;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getId() {
        return id;
    }

}
