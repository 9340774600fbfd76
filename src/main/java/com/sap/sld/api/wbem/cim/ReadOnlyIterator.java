package com.sap.sld.api.wbem.cim;

import java.util.Iterator;

/**
 * Wrapper of an {@link Iterator iterator}, which is able to inhibit usage of {@code remove()} method when read-only
 * protection is set.
 * 
 */
final class ReadOnlyIterator implements Iterator
{
    /** Iterator to be wrapped. */
    private final Iterator wrappedIterator;

    /** CIM element which is needed only for querying, whether it is read-only. */
    private final CIMElement readOnlyItem;


    /**
     * Creates a new iterator wrapper. Its main purpose is to protect read-only objects from forbidden changes.
     *
     * @param wrappedIterator wrapped iterator, to do all iteration operations, except {@code remove()}
     * @param readOnlyItem CIM element which might be read-only. Note: timely check whether the parent is read-only is not
     * sufficient, it may become read-only later on.
     * @exception NullPointerException in case the read-only item is null
     */
    public ReadOnlyIterator(Iterator wrappedIterator, CIMElement readOnlyItem)
    {
        // Fails at construction, not later at the first remove().
        if (readOnlyItem == null)
        {
            throw new NullPointerException("Read-only protection impossible with null reference to read-only item");
        }

        this.wrappedIterator = wrappedIterator;
        this.readOnlyItem = readOnlyItem;
    }


    public boolean hasNext()
    {
        return wrappedIterator.hasNext();
    }

    public Object next()
    {
        return wrappedIterator.next();
    }

    /**
     * Removes from the underlying collection the last element returned by the iterator.
     *
     * @exception ReadOnlyException on an attempt to remove an entry from a read-only collection
     * @exception UnsupportedOperationException if {@code remove} is not supported by the underlying {@code Iterator}
     */
    public void remove()
    {
        // The flag is checked on every call and not captured once, because the element may be made
        // read-only after this iterator was created.
        if (readOnlyItem.isReadOnly())
        {
            throw new ReadOnlyException(readOnlyItem);
        }

        wrappedIterator.remove();
    }
}
