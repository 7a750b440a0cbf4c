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
     * The position goes to the wrapped adapter exactly as given, with no conversion in this
     * wrapper.
     */
    @Override
    public Object getObjectAtPosition(int position) {
        return pikirCommentAdapter.getObjectAtPosition(position);
    }
}
