package tm.veriloft.ertir.ui.adapter;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.AbstractWrapAdapter;

import java.util.ArrayList;

/**
 * Wraps a FastAdapter for a list with a fast-scroll bar. It inserts no items of its own, so every
 * position and call goes to the wrapped adapter.
 */
public class FastScrollIndicatorAdapter<Item extends IItem> extends AbstractWrapAdapter<Item> {

    public FastScrollIndicatorAdapter() {
        super(new ArrayList<>());
    }

    @Override
    public boolean shouldInsertItemAtPosition(int position) {
        return false;
    }

    @Override
    public int itemInsertedBeforeCount(int position) {
        return 0;
    }
}
