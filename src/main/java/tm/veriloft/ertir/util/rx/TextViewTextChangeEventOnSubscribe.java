package tm.veriloft.ertir.util.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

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

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new TextViewTextChangeEvent(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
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
