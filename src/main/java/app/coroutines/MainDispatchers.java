/*
 * Resolves the process-wide main dispatcher once, during class initialization. The factories from
 * the iterator source are collected into a list, the one with the highest priority is chosen, and
 * it builds the dispatcher from that full list. If there is no factory or it fails to produce a
 * dispatcher, initialization throws IllegalStateException, so any later access to this class fails
 * as well.
 */
package app.coroutines;

import iterators.IteratorSource;
import jobs.MainDispatcher;
import sequences.ElementSequence;
import sequences.OnceSequence;
import sequences.SequenceOps;
import app.landelor.support.AppUtils;

import java.util.Iterator;
import java.util.List;

public abstract class MainDispatchers {
    public static final MainDispatcher MAIN_DISPATCHER;

    static {
        int loaderMarker = LoaderInit.marker;
        MainDispatcher dispatcher = null;
        String property = null;
        try {
            // A SecurityException while reading the property is ignored and leaves property null.
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException ignored) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        Iterator it = androidx.activity.result.a_2.B();
        AppUtils.checkParamNotNull(it, "<this>");
        IteratorSource source = new IteratorSource(it, 2);
        ElementSequence sequence = source;
        // The factories are gathered into a list up front, so the priority scan and factory.create
        // see the same elements.
        List factories = SequenceOps.toList(!(sequence instanceof OnceSequence) ? new OnceSequence(source) : sequence);
        // Pick the factory with the highest priority.
        Iterator it2 = factories.iterator();
        Object next;
        if (!it2.hasNext()) {
            next = null;
        } else {
            next = it2.next();
            if (it2.hasNext()) {
                int priority = ((DispatcherFactory) next).priority();
                do {
                    Object candidate = it2.next();
                    int candidatePriority = ((DispatcherFactory) candidate).priority();
                    // The comparison is strict, so among equal priorities the earliest wins;
                    // priorities 0, 2, 2 select the first factory with 2.
                    if (priority < candidatePriority) {
                        next = candidate;
                        priority = candidatePriority;
                    }
                } while (it2.hasNext());
            }
        }
        DispatcherFactory factory = (DispatcherFactory) next;
        resolved: {
            if (factory != null) {
                try {
                    dispatcher = factory.create(factories);
                } catch (Throwable th) {
                    // A throwing factory gets onCreateFailure, and dispatcher stays null, so the
                    // check below still leads to the exception.
                    factory.onCreateFailure();
                }
                if (dispatcher != null) {
                    MAIN_DISPATCHER = dispatcher;
                    break resolved;
                }
            }
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
    }
}
