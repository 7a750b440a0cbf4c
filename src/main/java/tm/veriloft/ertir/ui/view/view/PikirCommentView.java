/*
 * A one-line text view that shows a comment as the author name in a bold asset font, then ": ",
 * then the comment text, cut off with an ellipsis at the end. Every constructor reaches init,
 * which sets a fixed text size, color and equal padding on all sides. setComment stores the
 * comment and rebuilds the text at once, so the shown text changes only when a new comment is set.
 */
package tm.veriloft.ertir.ui.view.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.PikirComment;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * This class is responsible to construct comment preview Text View object
 * */
public class PikirCommentView extends AppCompatTextView {
    private PikirComment comment;

    public PikirCommentView(Context context) {
        this(context, null);
    }

    public PikirCommentView(Context context, AttributeSet attrs) {
        // Passing textViewStyle as the default style makes the two-argument constructor style the
        // view like a plain TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PikirCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color, null));

        int paddingDefaultX = getResources().getDimensionPixelOffset(R.dimen.content_padding);
        int paddingDefaultY = getResources().getDimensionPixelOffset(R.dimen.content_padding);

        setPadding(paddingDefaultX, paddingDefaultY, paddingDefaultX, paddingDefaultY);
    }

    public PikirComment getComment() {
        return comment;
    }

    /**
     * Returns this so calls can be chained. A null comment is stored, but bindView then skips it,
     * so the previous text stays on screen.
     */
    public PikirCommentView setComment(PikirComment comment) {
        this.comment = comment;
        bindView();
        return this;
    }

    private void bindView() {
        // Any exception while building the text is printed and the old text is kept. For example,
        // a null author name fails at the length call below.
        try {
            if (comment != null) {
                final SpannableStringBuilder sBuilder = new SpannableStringBuilder();

                sBuilder
                        .append(comment.getAuthorName())
                        .append(": ")
                        .append(comment.getText());

                // The bold font is loaded from assets again on every bind.
                final CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(Typeface.createFromAsset(getContext().getAssets(), Config.FONT_BOLD));
                // The span covers the name plus the two characters ": ". A four-letter name gives
                // the range 0 to 6, so only "Name: " is bold. EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge out of the bold span.
                sBuilder.setSpan(typefaceSpan, 0, comment.getAuthorName().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                setText(sBuilder, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
