/*
 * Subclasses implement only onChange, because the two earlier callbacks are left empty. The start,
 * count and length details of an edit are dropped, and only the resulting text is passed on as a
 * String.
 */
package tm.veriloft.ertir.util.confusers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports the whole text after every change through onChange.
 */
public abstract class ConfusingTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onChange(s.toString());
    }

    public abstract void onChange(String string);
}
