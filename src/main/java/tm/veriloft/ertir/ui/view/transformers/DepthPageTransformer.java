/*
 * Animates ViewPager pages for a depth effect. A page at position 0 or further left, or fully off
 * to the right, is drawn normally. A page partway in from the right is held in place against the
 * swipe while it fades and shrinks toward 75% size.
 */
package tm.veriloft.ertir.ui.view.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * This class is responsible to construct Depth Transformer object
 * */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

  @Override public void transformPage(View view, float position) {
    int pageWidth = view.getWidth();

    if (position <= 0 || position >= 1) {
      view.setAlpha(1);
      view.setTranslationX(0);
      view.setScaleX(1);
      view.setScaleY(1);
    } else {
      view.setAlpha(Math.max(1 - position, 0));
      view.setTranslationX(-pageWidth * position);
      // At position 0.5 this gives 1 - 0.25 * 0.5 = 0.875, and alpha is 0.5, so the page is half
      // faded and slightly shrunk.
      float scaleFactor = 1 - (1 - MIN_SCALE) * Math.abs(position);
      view.setScaleX(scaleFactor);
      view.setScaleY(scaleFactor);
    }
  }
}
