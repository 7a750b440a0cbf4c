/*
 * An image button whose send icon switches between a plain copy and a copy tinted with the primary
 * color. The choice depends on U.notEmptyTrimmed of the text in an attached EditText. Each
 * constructor calls init, which loads both drawables and builds the watcher. Nothing reacts to
 * typing until setEditText links a field, and each call adds the same watcher to the field passed
 * in.
 */
package tm.veriloft.ertir.ui.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.confusers.ConfusingTextWatcher;

public class SendButtonView extends ImageView {
    private int ICON = R.drawable.ic_send;

    private int mColor;
    private Drawable sendIcon;
    private Drawable sendIconColored;
    private EditText editText;
    /**
     * Public, so callers can attach the same watcher to other fields themselves.
     */
    public ConfusingTextWatcher textWatcher;


    public SendButtonView(Context context) {
        super(context);
        init();
    }

    public SendButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mColor = getResources().getColor(R.color.primary);

        sendIcon = ResourcesCompat.getDrawable(getResources(), ICON, null);
        // A separate drawable is loaded for the tinted variant and wrapped so that DrawableCompat
        // can apply the tint to it.
        sendIconColored = ResourcesCompat.getDrawable(getResources(), ICON, null);

        sendIconColored = DrawableCompat.wrap(sendIconColored);
        DrawableCompat.setTint(sendIconColored, mColor);

        textWatcher = new ConfusingTextWatcher() {
            @Override
            public void onChange(String string) {
                if (U.notEmptyTrimmed(string)) {
                    setImageDrawable(sendIconColored);
                } else {
                    setImageDrawable(sendIcon);
                }
            }
        };
        // The view starts with the plain icon because no text has been seen yet.
        setImageDrawable(sendIcon);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(textWatcher);
    }
}
