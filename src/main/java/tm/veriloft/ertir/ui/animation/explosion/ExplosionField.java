/*
 * Keeps the running ExplosionAnimators in a list and draws each one on every onDraw. explode()
 * takes a snapshot of a view and builds an animator placed in this overlay's coordinates. That
 * animator stays in the list until it ends. attach2Window adds the overlay as the last, full-size
 * child of the activity's content frame, so it draws over its siblings.
 */
package tm.veriloft.ertir.ui.animation.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

/**
 * A transparent overlay over the whole activity content that draws running explosions. explode()
 * hides a view and lets it break into particles in its place.
 */
public class ExplosionField extends View {

    private final ArrayList<ExplosionAnimator> mExplosions = new ArrayList<>();
    /**
     * Reused buffer for this overlay's screen position, filled in explode.
     */
    private final int[] mLocation = new int[2];

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField explosionField = new ExplosionField(activity);
        rootView.addView(explosionField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Walks backwards so that removing an ended explosion does not shift the entries still to
        // be visited.
        for (int i = mExplosions.size() - 1; i >= 0; i--) {
            if (!mExplosions.get(i).draw(canvas)) mExplosions.remove(i);
        }
    }

    /**
     * A view that is not laid out or not visible has nothing to break up and is only hidden.
     */
    public void explode(View view) {
        Rect bound = new Rect();
        // getGlobalVisibleRect is false when no part of the view is on screen. Its rect is
        // overwritten just below.
        if (view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(bound)) {
            getLocationOnScreen(mLocation);
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            // Converts the view's screen position into overlay coordinates. For example, a view at
            // (100, 300) with the overlay at (0, 75) gives a bound from (100, 225) to (100 +
            // width, 225 + height).
            bound.set(viewLocation[0] - mLocation[0], viewLocation[1] - mLocation[1],
                    viewLocation[0] - mLocation[0] + view.getWidth(), viewLocation[1] - mLocation[1] + view.getHeight());

            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));

            final ExplosionAnimator explosion = new ExplosionAnimator(this, bitmap, bound);
            // The ExplosionAnimator constructor reads every particle colour and keeps no reference
            // to the bitmap, so it can be recycled here.
            bitmap.recycle();
            explosion.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    // draw() also drops ended explosions, and removing one that is already gone
                    // changes nothing. invalidate clears the last frame.
                    mExplosions.remove(explosion);
                    invalidate();
                }
            });
            mExplosions.add(explosion);
            explosion.start();
        }
        // Hiding comes after the snapshot, so the bitmap still holds the view's content.
        view.setVisibility(View.INVISIBLE);
    }
}
