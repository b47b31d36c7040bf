package com.ralnoro.analytics.ph.common.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A read-only view of the elements of one collection that are not contained
 * in another collection. The size assumes that the subtrahend is a subset of
 * the minuend.
 * 
 * @param <T> The type of the two sets
 */
public class SubtractiveCollection<T> extends AbstractCollection<T>
{
	/**
	 * Constructor.
	 * @param superSet The set to be subtracted from
	 * @param subtrahendSet The set to subtract
	 */
	public SubtractiveCollection(Collection<T> superSet, Collection<T> subtrahendSet)
	{
		// Both collections are held by reference, so later changes to either one show up in this
		// view's size and iteration.
		_minuend = superSet;
		_subtrahend = subtrahendSet;
	}
	
	@Override
	public int size()
	{
		// This count is right only when every subtrahend element is also in the minuend. Example:
		// minuend {a,b,c} and subtrahend {b} give 3 - 1 = 2.
		return _minuend.size() - _subtrahend.size();
	}
	
	@Override
	public Iterator<T> iterator()
	{
		return new SubtractingIterator();
	}
	
	protected final Collection<T> _minuend;
	protected final Collection<T> _subtrahend;
	
	/**
	 * Reads one element ahead so that hasNext() is answered from the buffered _next. Every step
	 * calls contains() on the subtrahend.
	 */
	private class SubtractingIterator implements Iterator<T>
	{
		public SubtractingIterator()
		{
			_it = _minuend.iterator();
			// Buffers the first kept element here so that hasNext() works before next() is ever
			// called.
			_next = getNextItem();
		}

		public boolean hasNext()
		{
			return (_next != null);
		}

		public T next()
		{
			if (_next == null)
			{
				throw new NoSuchElementException();
			}
			T retVal = _next;
			_next = getNextItem();
			return retVal;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Skips minuend elements found in the subtrahend. Returns null once the minuend is used
		 * up, and null is what hasNext() treats as the end.
		 */
		private T getNextItem()
		{
			while (_it.hasNext())
			{
				T obj = _it.next();
				if (_subtrahend.contains(obj) == false)
				{
					return obj;
				}
			}
			return null;
		}
		
		private T _next = null;
		private Iterator<T> _it;
	}
}
