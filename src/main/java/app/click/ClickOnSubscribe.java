/*
 * An RxJava 1 source that turns a view's clicks into a stream of null items. Subscribing replaces
 * any click listener the view already had.
 */
package app.click;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * Emits null for each click while subscribed; unsubscribing removes the click listener.
 */
public class ClickOnSubscribe implements Observable.OnSubscribe<Void> {
    public final View view;

    public ClickOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super Void> subscriber) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks that arrive after unsubscribing but before the listener has been
                // removed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            }
        });
        // MainThreadSubscription runs onUnsubscribe on the main thread, where view listeners must
        // be changed.
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                view.setOnClickListener(null);
            }
        });
    }
}
