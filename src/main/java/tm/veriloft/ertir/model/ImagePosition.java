/*
 * Mutable value pair of an outer position and an inner position, compared and hashed on both.
 */
package tm.veriloft.ertir.model;

public class ImagePosition {
    private int position;
    private int innerPosition;

    public ImagePosition(int position, int innerPosition) {
        this.position = position;
        this.innerPosition = innerPosition;
    }

    public int getPosition() {
        return position;
    }

    public ImagePosition setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getInnerPosition() {
        return innerPosition;
    }

    public ImagePosition setInnerPosition(int innerPosition) {
        this.innerPosition = innerPosition;
        return this;
    }

    @Override
    public String toString() {
        return "ImagePosition{" +
                "position=" + position +
                ", innerPosition=" + innerPosition +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImagePosition that = (ImagePosition) o;

        return position == that.position && innerPosition == that.innerPosition;
    }

    @Override
    public int hashCode() {
        // The hash of (2, 3) is 31*2+3 = 65; changing either field through a setter changes the
        // hash, so an instance used as a map key must not be changed.
        int result = position;
        result = 31 * result + innerPosition;
        return result;
    }
}
