package com.ralnoro.analytics.ph.common.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An object home backed by a collection from which
 * to search.
 * 
 *
 * @param <T> The type of object to be found.
 */
public class CollectionBasedObjectHome<T>  implements ObjectHome<T> {
    
    /**
     * The collection is held, not copied, so find sees later changes to it.
     */
    private Collection<? extends T> _searchList;
    private UnaryPredicate<T> _predicate;
    
    /**
     * Construct an object home which uses the function provided
     * to search the collection.
     */
    public CollectionBasedObjectHome(Collection<? extends T> searchList,
                                     UnaryPredicate<T> predicate) {
        
        _searchList = searchList;
        _predicate = predicate;
    }
    
    @Override
    public Collection<T> find() {
        // Returns a new list on each call in search order; an empty source gives an empty result.
        Collection<T> results = new ArrayList<T>();
        for(T obj: _searchList) {
            if (_predicate.test(obj)) {
                results.add(obj);
            }
        }
        return results;
    }
}
