/*
 * Callback with one method that asks its implementer to scroll up.
 */
package tm.veriloft.ertir.interfaces;

public interface OnTitleClickedListener {
    void scrollUp();
}
