package tm.veriloft.ertir.util.rx;

/**
 * One change of a TextView's text. toString gives the new text itself, which is what observers
 * store.
 */
public class TextViewTextChangeEvent {

    private final String text;

    public TextViewTextChangeEvent(CharSequence text) {
        this.text = text.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
