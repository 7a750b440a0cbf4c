package tm.veriloft.ertir.ui.view.decor;

import android.content.Context;

/**
 * Draws the theme's list divider (android:listDivider) under the rows of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
