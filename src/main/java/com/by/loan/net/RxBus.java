/*
 * Process-wide event bus: post wraps a code and optional data in an Event and pushes it through
 * one serialized PublishSubject, and subscribe hands each later event to a listener on the main
 * thread. Events posted before a listener subscribes are not replayed to it, and an event posted
 * with no subscriber is lost. ApiObserver posts code 1 when a reply says the user must log in.
 */
package com.by.loan.net;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

/**
 * RxBus.
 */
public class RxBus {

    // Singleton instance

    private static RxBus INSTANCE = new RxBus();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    // Private internal implementation

    private io.reactivex.subjects.Subject<Object> subject;

    private RxBus() {
        // toSerialized lets post be called from several threads at once, such as io-thread
        // observers started by requestSimple.
        subject = PublishSubject.create().toSerialized();
    }

    public void post(int code) {
        post(code, null);
    }

    public void post(int code, Object data) {
        subject.onNext(new Event(code, data));
    }

    private Observable<Event> asObservable() {
        // Filters to Event, the only type post emits.
        return subject.ofType(Event.class);
    }

    /**
     * EventListener.
     */
    public interface EventListener {
        void onEvent(int code, Object data);
    }

    public io.reactivex.disposables.Disposable subscribe(@io.reactivex.annotations.NonNull final EventListener listener) {
        // The listener keeps receiving events until the returned Disposable is disposed, for
        // example through unsubscribe.
        return asObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object event) throws Exception {
                handleEvent((Event) event);
            }

            public void handleEvent(Event event) throws Exception {
                listener.onEvent(event.code, event.data);
            }
        });
    }

    public void unsubscribe(io.reactivex.disposables.Disposable disposable) {
        // Null or already disposed values are ignored, so calling it twice has no further effect.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private static class Event {
        private int code;
        private Object data;

        Event(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }
}
