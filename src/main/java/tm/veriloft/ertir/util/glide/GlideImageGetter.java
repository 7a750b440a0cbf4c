package tm.veriloft.ertir.util.glide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import tm.veriloft.ertir.util.U;

/**
 * Image getter for Html.fromHtml. Each img tag gets a placeholder at once; Glide then loads the
 * src, the loaded picture takes the placeholder's place, scaled down to the text width if wider,
 * and the TextView's current text is set again so the line is laid out anew.
 */
public class GlideImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public GlideImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final ImageHolder holder = new ImageHolder();
        int placeholderSize = U.dp(48);
        holder.setDrawable(U.imagePlaceholder(context), placeholderSize, placeholderSize);

        // Glide refuses loads for a destroyed activity; the placeholder then stays.
        if (U.isDestroyed(context)) return holder;

        final int maxWidth = availableWidth();
        Glide.with(context).load(source).into(new SimpleTarget<GlideDrawable>(maxWidth, maxWidth) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                int width = Math.max(1, resource.getIntrinsicWidth());
                int height = Math.max(1, resource.getIntrinsicHeight());
                int limit = availableWidth();
                if (width > limit) {
                    height = Math.max(1, height * limit / width);
                    width = limit;
                }
                holder.setDrawable(resource, width, height);
                redraw();
            }
        });
        return holder;
    }

    private int availableWidth() {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before the first layout the view has no width; the screen width bounds it then.
        return width > 0 ? width : U.getScreenWidth(context);
    }

    /**
     * Setting the same text again makes the TextView measure the image span again. An EditText
     * keeps its cursor.
     */
    private void redraw() {
        if (textView instanceof EditText) {
            EditText editText = (EditText) textView;
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            editText.setText(editText.getText());
            int length = editText.getText().length();
            if (start >= 0 && end >= 0) editText.setSelection(Math.min(start, length), Math.min(end, length));
        } else {
            textView.setText(textView.getText());
        }
    }

    /**
     * Stands in the text for the image: it draws whatever drawable it holds at the size given
     * with it.
     */
    private static class ImageHolder extends Drawable {
        private Drawable drawable;

        void setDrawable(Drawable drawable, int width, int height) {
            this.drawable = drawable;
            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (drawable != null) drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
        }
    }
}
