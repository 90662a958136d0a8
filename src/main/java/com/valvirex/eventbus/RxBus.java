package com.valvirex.eventbus;

import android.log.L;

import io.reactivex.c.d;
import io.reactivex.c.g;
import io.reactivex.h;
import io.reactivex.n;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * global event bus
 */
public class RxBus {

    private final io.reactivex.subjects.b<Event> subject;
    private final n scheduler;

    private final boolean logSubscribe;
    private final boolean checkOrder;

    /**
     * Keeps only the latest sticky event per type. A new postSticky for the same type replaces the
     * stored one until clearStickyEvents runs.
     */
    private final Map<Integer, Event> stickyEvents;

    private RxBus(n scheduler, boolean logSubscribe, boolean checkOrder) {
        this.scheduler = scheduler;
        this.logSubscribe = logSubscribe;
        this.checkOrder = checkOrder;
        this.subject = PublishSubject.a_8();
        this.stickyEvents = new ConcurrentHashMap<>();
    }

    public void post(Event event) {
        L.i("Rxbus","post: " + event);
        subject.onNext(event);
    }

    public void postSticky(Event event) {
        L.i("Rxbus","postSticky: " + event);
        // The event is stored before it is emitted. Subscribers that join later receive it from
        // the map, and current subscribers receive it live.
        stickyEvents.put(event.getType(), event);
        subject.onNext(event);
    }

    public io.reactivex.disposables.b subscribe(final Integer[] interests, d<Event> callback) {
        return subscribe(interests, callback, scheduler);
    }

    /**
     * subscribe callback to event-interests using provided scheduler.
     *
     * @param interests interested event types, eg {EventTypes.A, EventTypes.B...}
     * @param callback event callback
     * @param scheduler scheduler for this subscription
     */
    public io.reactivex.disposables.b subscribe(final Integer[] interests, d<Event> callback, n scheduler) {
        // With checkOrder set, interests must be in ascending order. For example, {2, 1} throws
        // and {1, 2, 2} passes.
        if (checkOrder) {
            verifyOrder(interests);
        }
        // A null scheduler falls back to the bus-wide scheduler.
        if (scheduler == null) {
            scheduler = this.scheduler;
        }
        // step 1: deliver the sticky events stored for the interests
        //
        //noinspection Convert2MethodRef
        h<Event> stickyStream = h.a(interests)
                .a(scheduler)
                .a((g<Integer>) i -> stickyEvents.containsKey(i))
                .d(i -> stickyEvents.get(i))
                .a((g<Event>) e -> isNonNullPost(e));
        // The handle for sticky delivery is not kept. Disposing the returned handle stops only
        // live events.
        bindSubscriber(callback, stickyStream);

        // step 2: retrieve instant events after subscription start
        h<Event> stream = filterOn(i -> matchesInterests(interests, i), scheduler);
        return bindSubscriber(callback, stream);
    }

    private boolean matchesInterests(Integer[] interests, Event event) throws Exception {
        return indexOfInterest(interests, event.getType()) >= 0;
    }

    private int indexOfInterest(Integer[] interests, int target) {
        for (int i = 0; i < interests.length; i++) {
            // Integer is unboxed against an int here, so values are compared rather than
            // references.
            if (interests[i] == target) return i;
        }
        return -1;
    }

    private io.reactivex.disposables.b bindSubscriber(d<Event> callback, h<Event> stream) {
        // Subscriber errors are only logged and never rethrown to the poster.
        return logSubscribe ?
                stream.a(dispatchWrapper(callback))
                        .a(callback, (d<Throwable>) e1 -> logSubscribeError(e1)) :
                stream.a(callback, (d<Throwable>) d -> logSubscribeFallbackError(d));
    }

    private static void logSubscribeError(Throwable d) throws Exception {
        L.i("Rxbus","logSubscribe error: " + d.getMessage());
    }

    private static void logSubscribeFallbackError(Throwable e) throws Exception {
        L.i("Rxbus", "logSubscribe2 error: " + e.getMessage());
    }

    private d<Event> dispatchWrapper(d<Event> callback) {
        return event -> logDispatch(callback, event);
    }

    private static void logDispatch(d callback, Event event) throws Exception {
        L.d("Rxbus",String.format("dispatch event %s to %s", event, callback));
    }

    /**
     * only use this method if callback no need to sub-type at event-interests
     *
     * @param type interest of event-type
     */
    public  h<Event> observe(final Integer type) {
        //noinspection Convert2MethodRef
        h<Event> observable = h.a(type)
                .a((g<Integer>) i -> stickyEvents.containsKey(i))
                .a((g<Integer>) i -> stickyEvents.containsValue(i))
                .d(i -> stickyEvents.get(i))
                .a((g<Event>) e -> isNonNullEvent(e))
                .c(filterOn(e -> hasSameType(type, e), scheduler));
        return logSubscribe
                ? observable.a((d<Event>) e -> logDispatchEvent(e))
                : observable;
    }

    private static boolean hasSameType(Integer interest, Event event) throws Exception {
        return interest == event.getType();
    }

    private static void logDispatchEvent(Event event) throws Exception {
        L.d("Rxbus",String.format("dispatch event %s", event));
    }

    private h<Event> filterOn(g<Event> eventFilter, n scheduler) {
        return subject.a(scheduler).a(eventFilter);
    }

    private void verifyOrder(Integer[] interests) {
        // Sorts a copy so that the caller's array keeps its order.
        Integer[] ordered = Arrays.copyOf(interests, interests.length);
        Arrays.sort(ordered);
        if (!Arrays.equals(ordered, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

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

        private n scheduler;
        private boolean logSubscribe;
        private boolean checkOrder;

        public Builder setScheduler(n scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public RxBus build() {
            // Falls back to a default scheduler when setScheduler was not called or was given
            // null.
            n builderScheduler = scheduler == null ? io.reactivex.f.a_2.d() : scheduler;
            return new RxBus(builderScheduler, logSubscribe, checkOrder);
        }
    }
}
