/*
 * Lets a pager adapter return the data object behind a given page position.
 */
package tm.veriloft.ertir.ui.view.view.viewpager;

public interface ObjectAtPositionInterface {
  public Object getObjectAtPosition(int position);
}
