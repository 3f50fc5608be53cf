/*
 * Keeps one shared map from each observer to the observables it is bound to, with both sides held
 * by weak references so the map keeps neither alive. The package-private notifyStoredBinding and
 * notifyRemovedBinding record new and dropped bindings, while removeBindingsFromObserver tears
 * down every binding of one observer at once. All matching compares referents by identity, because
 * a fresh WeakReference never equals an existing key, so lookups scan entries with predicates
 * instead of using get or containsKey.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.MapUtil;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Class which manages all bindings throughout the application. */

public final class PEBindingManager {
    /**
     * The key is a weak reference to an observer and the value lists weak references to its
     * observables; the map is null until the first stored binding, and each MapUtil call reassigns
     * the whole field.
     */
    private HashMap<WeakReference<Object>, List<WeakReference<PEObservable>>> bindingInfo;

    private static PEBindingManager instance;
    private PEBindingManager() {}
    /**
     * Creates the shared manager on first use; after removeBindingsFromObserver resets instance to
     * null, the next call starts with a fresh, empty manager.
     */
    private static PEBindingManager getInstance() {
        if (instance==null) {
            instance = new PEBindingManager();
        }
        return instance;
    }
    /**
     * Asks each still-live observable bound to this observer to drop it, then rebuilds bindingInfo
     * with a predicate that is true only for entries whose referent is not this observer. A null
     * or unknown observer yields no list and returns before touching the map.
     */
    public static void removeBindingsFromObserver(final Object observer) {
        final PEBindingManager bindingManager = PEBindingManager.getInstance();
        List<WeakReference<PEObservable>> bindings = bindingManager.getObservablesForObserver(observer);
        if (bindings == null) {
            return;
        }
        for (WeakReference<PEObservable> obsRef : bindings) {
            if (obsRef == null || obsRef.get() == null) {
                continue;
            }
            obsRef.get().removeObserver(observer);
        }
        bindingManager.bindingInfo = MapUtil.filter(bindingManager.bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> listEntry, List<WeakReference<PEObservable>> v) {
                Object observerInList = (listEntry==null ? null : listEntry.get());
                return observerInList != observer;
            }
        });
        //Empty out the instance to give it the proper chance of being garbage collected.
        if (!bindingManager.isStoringBindings()) {
            // Reached once no entry has both a live observer and a live observable, so the old map
            // is discarded along with the manager.
            instance=null;
        }
    }

    //
    //Non-Public methods
    //

    static void notifyRemovedBinding(final Object observer, final PEObservable observable) {
        final PEBindingManager bindingManager = PEBindingManager.getInstance();
        // Rebuilds the map entry by entry: entries for other observers, or with a null or cleared
        // key, come back unchanged, and only the entry whose referent is this observer gets a
        // filtered list.
        bindingManager.bindingInfo = MapUtil.transform(bindingManager.bindingInfo, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> observerRef, List<WeakReference<PEObservable>> observables) {
                if (observerRef == null || observerRef.get() == null || observerRef.get() != observer) {
                    return new AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>>(observerRef, observables);
                }

                // The predicate is true for every reference except one whose referent is this
                // exact observable, so cleared references are left for purgeEmptyBindings.
                List<WeakReference<PEObservable>> actualBindings = ListUtil.filter(observables, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                    @Override
                    public boolean apply(WeakReference<PEObservable> observableRef) {
                        if (observableRef == null || observableRef.get() == null || observableRef.get() != observable) {
                            return true;
                        }
                        return false;
                    }
                });

                return new AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>>(observerRef, actualBindings);
            }
        });
    }

    static void notifyStoredBinding(final Object observer, final PEObservable observable) {
        final PEBindingManager bindingManager = PEBindingManager.getInstance();
        // Purging first clears entries whose observer was collected or whose observables are all
        // gone, so stale pairs do not pile up across calls.
        bindingManager.purgeEmptyBindings();
        if (bindingManager.bindingInfo == null) {
            bindingManager.bindingInfo = new HashMap<>();
        }

        List<WeakReference<PEObservable>> bindings = bindingManager.getObservablesForObserver(observer);
        if (bindings == null) {
            bindings = new ArrayList<>();
        }
        // A repeat binding is ignored: binding observer O to observable A twice leaves O's list
        // with a single reference to A, matched by identity.
        if (!ListUtil.containsWhere(bindings, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
            @Override
            public boolean apply(WeakReference<PEObservable> observableRef) {
                PEObservable observableInList = (observableRef==null ? null : observableRef.get());
                return observableInList!=null && observableInList == observable;
            }
        })) {
            bindings.add(new WeakReference<PEObservable>(observable));
        }

        //Add/Replace bindings in the proper place.
        if (MapUtil.containsKeyWhere(bindingManager.bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> observerRef, List<WeakReference<PEObservable>> ignored) {
                Object observerInList = (observerRef==null ? null : observerRef.get());
                return observerInList != null && observerInList == observer;
            }
        })) {
            // An existing key has to be replaced through a predicate, because put with this new
            // WeakReference would not equal the old key and would leave two entries for the same
            // observer.
            bindingManager.bindingInfo = MapUtil.replaceWhere(bindingManager.bindingInfo, new WeakReference<Object>(observer), bindings, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
                @Override
                public boolean apply(WeakReference<Object> observerRef, List<WeakReference<PEObservable>> ignored) {
                    Object observerInList = (observerRef==null ? null : observerRef.get());
                    return observerInList != null && observerInList == observer;
                }
            });
        } else {
            bindingManager.bindingInfo.put(new WeakReference<Object>(observer), bindings);
        }
    }

    //
    //Private methods
    //

    private void purgeEmptyBindings() {
        // Maps each entry to null when isBindingPairEmpty finds it dead, or otherwise to a pair
        // whose list keeps only references that are non-null and not yet cleared.
        bindingInfo = MapUtil.transform(bindingInfo, new MapUtil.ITransformPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public AbstractMap.SimpleEntry<WeakReference<Object>, List<WeakReference<PEObservable>>> transform(WeakReference<Object> observerRef, List<WeakReference<PEObservable>> values) {
                if (isBindingPairEmpty(observerRef, values)) {
                    return null;
                } else {
                    List<WeakReference<PEObservable>> fullBindings = ListUtil.filter(values, new ListUtil.IConditionalPredicate<WeakReference<PEObservable>>() {
                        @Override
                        public boolean apply(WeakReference<PEObservable> v) {
                            return !(v == null || v.get() == null);
                        }
                    });

                    return new AbstractMap.SimpleEntry<>(observerRef, fullBindings);
                }
            }
        });
    }

    /**
     * True as soon as one entry has a live observer and at least one live observable; a map with
     * no entries gives false.
     */
    private boolean isStoringBindings() {
        for (Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> e : bindingInfo.entrySet()) {
            if (!isBindingInfoEntryEmpty(e)) {
                return true;
            }
        }
        return false;
    }

    private boolean isBindingInfoEntryEmpty(Map.Entry<WeakReference<Object>, List<WeakReference<PEObservable>>> e) {
        return isBindingPairEmpty(e.getKey(), e.getValue());
    }

    /**
     * An entry is empty when its observer reference is null or cleared, or when every observable
     * reference is null or cleared; for example, a live observer with the list [cleared, null]
     * counts as empty.
     */
    private boolean isBindingPairEmpty(WeakReference<Object> observer, List<WeakReference<PEObservable>> observables) {
        if (observer != null && observer.get() != null) {
            for (WeakReference<PEObservable> v : observables) {
                if (v != null && v.get() != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private List<WeakReference<PEObservable>> getObservablesForObserver(final Object observer) {
        // A null observer never matches anything, since null or cleared keys also read as null.
        if( observer==null ) return null;

        // Scans for the entry whose key's referent is this observer; callers treat a null result
        // as the observer having no bindings yet.
        final List<WeakReference<PEObservable>> result = MapUtil.getFirstValueWhere(bindingInfo, new MapUtil.IConditionalPredicate<WeakReference<Object>, List<WeakReference<PEObservable>>>() {
            @Override
            public boolean apply(WeakReference<Object> observerRef, List<WeakReference<PEObservable>> ignored) {
                return observerRef != null && observerRef.get() != null && observerRef.get() == observer;
            }
        });

        return result;
    }
}
