package com.ralnoro.analytics.ph.common.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Simple Composite Collection implementation, which is a collection that composites multiple 
 * other component collections. Only a minimal set of operations is implemented, so 
 * it cannot be used as a general composite collection.
 * 
 * The composite collection does not pass modifications such as remove or clear on to the 
 *   underlying composited collections; it can be used to provide a simple, 
 *   potentially unchanging view of other collections.
 * 
 * Note: this is not thread safe, so external synchronization will 
 *   be needed if multiple threads are accessing an instance of this class.
 */
public class RTDMCompositeCollection<T> extends AbstractCollection<T> {
    
    /**
     * Holds the component collections themselves, not copies, so later changes to a component show
     * through iteration and size.
     */
    private final List<Collection<? extends T>> _components;
    
    public RTDMCompositeCollection() {
        super();
        _components = new LinkedList<Collection<? extends T>>();
    }
    
    public RTDMCompositeCollection(Collection<? extends T> col) {
        this();
        addComposited(col);
    }
    
    public RTDMCompositeCollection(Collection<? extends T>[] collections) {
        this();
        addComposited(collections);
    }
    
    public RTDMCompositeCollection(Collection<? extends T> col1, Collection<? extends T> col2) {
        this();
        addComposited(col1);
        addComposited(col2);
    }
    
    private class CompositeIterator implements Iterator<T> {
        // store the composited collection iterator
        private final Iterator<Collection<? extends T>> _colIt = _components.iterator();
        // store the iterator for the current collection
        private Iterator<? extends T> _it = null;

        public boolean hasNext() {
            // Skips empty components: if the current iterator is exhausted, it advances to the
            // next collection's iterator until one has elements or none remain.
            do {
                if (_it != null && _it.hasNext()) {
                    return true;
                }
            } while (_colIt.hasNext() && ((_it = _colIt.next().iterator()) != null));
            return false;
        }

        public T next() {
            // hasNext positions _it on a non-empty component, so next must call it first rather
            // than using _it directly.
            if (hasNext())
                return _it.next();
            
            throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new CompositeIterator();
    }

    @Override
    public int size() {
        int retVal = 0;
        for (Collection<? extends T> col : _components) {
            retVal += col.size();
        }
        return retVal;
    }
    
    public boolean addComposited(Collection<? extends T> col) {
        return _components.add(col);
    }
    
    public boolean addComposited(Collection<? extends T>[] collections) {
        // A null array throws NullPointerException; null entries are added and fail later during
        // iteration.
        return Collections.addAll(_components, collections);
    }
    
    
}
