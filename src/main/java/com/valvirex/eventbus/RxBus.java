/*
 * Delivers Event objects to subscribers filtered by integer event type, using one PublishSubject.
 * post reaches only current subscribers. postSticky also keeps the latest event of each type in
 * stickyEvents, so later calls to subscribe and observe receive it before live events. Delivery
 * happens on a scheduler: the one passed in, or else the bus's own, which Builder sets to the
 * computation scheduler when none is given. The constructor is private, so Builder creates every
 * bus.
 */
package com.valvirex.eventbus;

import android.log.L;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * global event bus
 */
public class RxBus {

    /**
     * A PublishSubject keeps no past events, so stickyEvents is the only replay.
     */
    private final io.reactivex.subjects.Subject<Event> subject;
    private final Scheduler scheduler;

    private final boolean logSubscribe;
    private final boolean checkOrder;

    /**
     * Holds one event per type, and a newer postSticky of the same type replaces the older one.
     */
    private final Map<Integer, Event> stickyEvents;

    private RxBus(Scheduler scheduler, boolean logSubscribe, boolean checkOrder) {
        this.scheduler = scheduler;
        this.logSubscribe = logSubscribe;
        this.checkOrder = checkOrder;
        this.subject = PublishSubject.create();
        this.stickyEvents = new ConcurrentHashMap<>();
    }

    /**
     * Not stored, so an event posted with no matching subscriber is lost.
     */
    public void post(Event event) {
        L.i("Rxbus","post: " + event);
        subject.onNext(event);
    }

    public void postSticky(Event event) {
        L.i("Rxbus","postSticky: " + event);
        stickyEvents.put(event.getType(), event);
        subject.onNext(event);
    }

    public io.reactivex.disposables.Disposable subscribe(final Integer[] interests, Consumer<Event> callback) {
        return subscribe(interests, callback, scheduler);
    }

    /**
     * subscribe callback to event-interests using provided scheduler.
     *
     * @param interests interested event types, eg {EventTypes.A, EventTypes.B...}
     * @param callback event callback
     * @param scheduler scheduler for this subscription
     */
    public io.reactivex.disposables.Disposable subscribe(final Integer[] interests, Consumer<Event> callback, Scheduler scheduler) {
        if (checkOrder) {
            verifyOrder(interests);
        }
        if (scheduler == null) {
            scheduler = this.scheduler;
        }
        // step 1: deliver the sticky events stored for the interests
        //
        //noinspection Convert2MethodRef
        Observable<Event> stickyStream = Observable.fromArray(interests)
                .observeOn(scheduler)
                .filter(i -> stickyEvents.containsKey(i))
                .map(i -> stickyEvents.get(i))
                .filter(e -> isNonNullPost(e));
        // This stream ends after the last interest, so its disposable is not kept, and the
        // returned one cancels only the live stream. With interests {1, 5} and only type 5 stored,
        // the callback receives that one stored event here.
        bindSubscriber(callback, stickyStream);

        // step 2: retrieve instant events after subscription start
        Observable<Event> stream = filterOn(i -> matchesInterests(interests, i), scheduler);
        return bindSubscriber(callback, stream);
    }

    private boolean matchesInterests(Integer[] interests, Event event) throws Exception {
        return indexOfInterest(interests, event.getType()) >= 0;
    }

    /**
     * Linear scan that unboxes each Integer and returns -1 when the type is absent.
     */
    private int indexOfInterest(Integer[] interests, int target) {
        for (int i = 0; i < interests.length; i++) {
            if (interests[i] == target) return i;
        }
        return -1;
    }

    /**
     * If the callback throws, RxJava ends that subscription and passes the error to the consumer
     * here, which only logs it.
     */
    private io.reactivex.disposables.Disposable bindSubscriber(Consumer<Event> callback, Observable<Event> stream) {
        return logSubscribe ?
                stream.doOnNext(dispatchWrapper(callback))
                        .subscribe(callback, e -> logSubscribeError(e)) :
                stream.subscribe(callback, e -> logSubscribeFallbackError(e));
    }

    private static void logSubscribeError(Throwable e) throws Exception {
        L.i("Rxbus","logSubscribe error: " + e.getMessage());
    }

    private static void logSubscribeFallbackError(Throwable e) throws Exception {
        L.i("Rxbus", "logSubscribe2 error: " + e.getMessage());
    }

    private Consumer<Event> dispatchWrapper(Consumer<Event> callback) {
        return event -> logDispatch(callback, event);
    }

    private static void logDispatch(Consumer callback, Event event) throws Exception {
        L.d("Rxbus",String.format("dispatch event %s to %s", event, callback));
    }

    /**
     * only use this method if callback no need to sub-type at event-interests
     *
     * @param type interest of event-type
     */
    public  Observable<Event> observe(final Integer type) {
        //noinspection Convert2MethodRef
        Observable<Event> observable = Observable.just(type)
                .filter(i -> stickyEvents.containsKey(i))
                .map(i -> stickyEvents.get(i))
                .filter(e -> isNonNullEvent(e))
                .concatWith(filterOn(e -> hasSameType(type, e), scheduler));
        // A stored sticky of the type comes first, on the subscribing thread because that part has
        // no observeOn. Live events follow on the bus scheduler. With logSubscribe set, each
        // emission is logged before it reaches the observer.
        return logSubscribe
                ? observable.doOnNext(e -> logDispatchEvent(e))
                : observable;
    }

    private static boolean hasSameType(Integer interest, Event event) throws Exception {
        return interest == event.getType();
    }

    private static void logDispatchEvent(Event event) throws Exception {
        L.d("Rxbus",String.format("dispatch event %s", event));
    }

    /**
     * Each call builds its own observeOn chain on the shared subject.
     */
    private Observable<Event> filterOn(Predicate<Event> eventFilter, Scheduler scheduler) {
        return subject.observeOn(scheduler).filter(eventFilter);
    }

    /**
     * Requires ascending order: {1, 3} passes, {3, 1} throws, and duplicates such as {2, 2} pass.
     */
    private void verifyOrder(Integer[] interests) {
        Integer[] ordered = Arrays.copyOf(interests, interests.length);
        Arrays.sort(ordered);
        if (!Arrays.equals(ordered, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

    /**
     * Live subscriptions are unaffected, and later subscribers receive only live events until the
     * next postSticky.
     */
    public void clearStickyEvents() {
        L.i("Rxbus", "removeAllStickies");
        stickyEvents.clear();
    }

    private static boolean isNonNullEvent(Event event) throws Exception {
        return event != null;
    }

    private static boolean isNonNullPost(Event event) throws Exception {
        return event != null ;
    }


    public static class Builder {

        private Scheduler scheduler;
        private boolean logSubscribe;
        private boolean checkOrder;

        public Builder setScheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        /**
         * A null scheduler falls back to Schedulers.computation().
         */
        public RxBus build() {
            Scheduler builderScheduler = scheduler == null ? io.reactivex.schedulers.Schedulers.computation() : scheduler;
            return new RxBus(builderScheduler, logSubscribe, checkOrder);
        }
    }
}
