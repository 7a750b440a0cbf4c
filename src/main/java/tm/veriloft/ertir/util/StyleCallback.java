/*
 * Gives an EditText a text-selection action menu that toggles bold or italic on the selected
 * range. onCreateActionMode inflates the style menu. onActionItemClicked copies the text into a
 * SpannableStringBuilder, adds or removes a StyleSpan of the chosen style over the selection, and
 * writes the copy back with setText.
 */
package tm.veriloft.ertir.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import tm.veriloft.ertir.R;

public class StyleCallback implements ActionMode.Callback {

    /**
     * The edited field; the constructor rejects null, so the click handler reads its selection
     * without checks.
     */
    private EditText view;

    public StyleCallback(final EditText _view) {
        if (_view == null)
            throw new IllegalArgumentException("View must not be null.");
        view = _view;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        mode.getMenuInflater().inflate(R.menu.style_callback, menu);
        // The system's select-all entry is dropped from the inflated menu, and returning true lets
        // the action mode start.
        menu.removeItem(android.R.id.selectAll);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Returning false reports that the menu was not changed on refresh.
        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {

    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // Selection bounds are read before setText replaces the content.
        final int _start = view.getSelectionStart();
        final int _end = view.getSelectionEnd();
        boolean isApplied = true;

        boolean handled = true;
        // Spans are edited on a copy, which is pushed back in a single setText.
        SpannableStringBuilder str = new SpannableStringBuilder(view.getText());

        // getSpans returns every StyleSpan that overlaps the selection, so a matching span that
        // reaches past the selection is removed in full.
        StyleSpan[] bss = str.getSpans(_start, _end, StyleSpan.class);

        // Toggle: remove the style if present in the selection, otherwise apply it
        switch (item.getItemId()) {
            case R.id.bold:
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                for (StyleSpan span : bss) {
                    if (span.getStyle() == Typeface.BOLD) {
                        str.removeSpan(span);
                        isApplied = false;
                    }
                }
                // A span is added only when no matching span was found. Example: on already-bold
                // text, pressing bold removes the bold, while pressing italic adds italic and
                // leaves the bold in place.
                if (isApplied)
                    str.setSpan(boldSpan, _start, _end, 1);
                view.setText(str);
                break;
            case R.id.italic:
                StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
                for (StyleSpan span : bss) {
                    if (span.getStyle() == Typeface.ITALIC) {
                        str.removeSpan(span);
                        isApplied = false;
                    }
                }
                if (isApplied)
                    str.setSpan(italicSpan, _start, _end, 1);
                view.setText(str);
                break;
            default:
                // Unknown items return false so other handlers may process them.
                handled = false;
                break;
        }
        return handled;
    }
}
