package tm.veriloft.ertir.util.rx;

import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;
import tm.veriloft.ertir.util.confusers.ConfusingTextWatcher;

/**
 * Emits an event with the new text on every change of the TextView, from the moment of
 * subscription. Subscribe on the main thread; unsubscribing removes the watcher on the main
 * thread.
 */
public class TextViewTextChangeEventOnSubscribe implements Observable.OnSubscribe<TextViewTextChangeEvent> {

    private final TextView view;

    public TextViewTextChangeEventOnSubscribe(TextView view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super TextViewTextChangeEvent> subscriber) {
        MainThreadSubscription.verifyMainThread();

        final TextWatcher watcher = new ConfusingTextWatcher() {
            @Override
            public void onChange(String string) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new TextViewTextChangeEvent(string));
                }
            }
        };
        view.addTextChangedListener(watcher);

        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                view.removeTextChangedListener(watcher);
            }
        });
    }
}
