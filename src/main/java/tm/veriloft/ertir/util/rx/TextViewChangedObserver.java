/*
 * Turns an Rx observer of text-change events into one abstract callback that gets each event's
 * string form; completion is ignored and errors are only logged.
 */
package tm.veriloft.ertir.util.rx;

import com.orhanobut.logger.Logger;

import rx.Observer;

public abstract class TextViewChangedObserver implements Observer<TextViewTextChangeEvent> {

    @Override
    public void onCompleted() {
        // do nothing
    }

    @Override
    public void onError(Throwable e) {
        Logger.e(e, null);
    }

    @Override public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
        // Subclasses get the event's toString result.
        onText(textViewTextChangeEvent.toString());
    }

    public abstract void onText(String s);
}
