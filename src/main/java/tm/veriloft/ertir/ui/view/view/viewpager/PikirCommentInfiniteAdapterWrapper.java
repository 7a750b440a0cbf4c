/*
 * Wraps the comment adapter in an infinite pager adapter and maps the pager's endless positions
 * back to real items by taking the remainder.
 */
package tm.veriloft.ertir.ui.view.view.viewpager;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;

import tm.veriloft.ertir.ui.adapter.PikirCommentRecyclerAdapter;

public class PikirCommentInfiniteAdapterWrapper extends InfinitePagerAdapter
    implements ObjectAtPositionInterface {

  private PikirCommentRecyclerAdapter pikirCommentAdapter;

  public PikirCommentInfiniteAdapterWrapper(PikirCommentRecyclerAdapter pikirCommentAdapter) {
    super(pikirCommentAdapter);
    this.pikirCommentAdapter = pikirCommentAdapter;
  }

    /**
     * The pager's virtual position is turned into the wrapped adapter's own position.
     */
    @Override
    public Object getObjectAtPosition(int position) {
        // With 3 comments, position 7 maps to item 1. A count of zero makes the remainder throw
        // ArithmeticException.
        return pikirCommentAdapter.getObjectAtPosition(position % pikirCommentAdapter.getCount());
    }
}
