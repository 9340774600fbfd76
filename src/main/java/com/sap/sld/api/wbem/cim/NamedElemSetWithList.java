/*
 * Holds named elements in an ArrayList and finds them by linear scan with ElementName.equals, so
 * names differing only in case count as one element. set and remove first require the parent to be
 * writable, and iteration goes through ReadOnlyIterator so removal stays subject to the parent's
 * read-only state.
 */
package com.sap.sld.api.wbem.cim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Set of named elements, represented by list. A straightforward implementation.
 * 
 */
final class NamedElemSetWithList extends AbstractNamedElementSet
{
    private final boolean sorted;

    /** The wrapped list. */
    private ArrayList list = new ArrayList();

    
    /**
     * Creates a new wrapper.
     * 
     * @param sorted is the wrapper to be sorted
     */
    NamedElemSetWithList(boolean sorted)
    {
        this.sorted = sorted;
    }


    void cloneMembers(boolean deep)
    {
        // Copying the list gives this set its own list, so later additions or removals leave the
        // previous list untouched; without deep the entries are still shared.
        list = (ArrayList) list.clone();
        
        if (deep)
        {
            //After the clone, replace each entry by a clone of the entry.
            for (int i = 0; i < list.size(); i++)
            {
                CIMElement element = (CIMElement) list.get(i);
                list.set(i, element.clone());
            }
        }
    }

    void set(CIMNamedElement element, CIMElement parent)
    {
        parent.checkWritable();
        ElementName name = element.getElementName();
        //Replace an already existing element
        for (int i = 0; i < list.size(); i++)
        {
            CIMNamedElement nextElement = (CIMNamedElement) list.get(i);
            // A case-insensitive match, such as "Name" against "NAME", overwrites the old entry in
            // place, so no duplicate names are stored.
            if (name.equals(nextElement.getElementName()))
            {
                list.set(i, element);
                return;
            }
        }
        list.add(element);
        // Appending can break the order, so a sorted set re-sorts the full list after each
        // addition; a single element needs no sort.
        if (sorted && list.size() > 1)
        {
            Collections.sort(list, CIM_Comparators.CIMNamedElementComparator);
        }
    }

    CIMNamedElement get(ElementName name)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CIMNamedElement element = (CIMNamedElement) list.get(i);
            if (element.getElementName().equals(name))
            {
                return element;
            }
        }
        return null;
    }

    boolean isEmpty()
    {
        return list.isEmpty();
    }

    Iterator iterator(CIMElement parent)
    {
        return new ReadOnlyIterator(list.iterator(), parent);
    }

    CIMNamedElement remove(ElementName name, CIMElement parent)
    {
        parent.checkWritable();
        for (int i = 0; i < list.size(); i++)
        {
            CIMNamedElement element = (CIMNamedElement) list.get(i);
            if (element.getElementName().equals(name))
            {
                // Later entries shift down and keep their order; null is returned when no name
                // matches.
                list.remove(i);
                return element;
            }
        }
        return null;
    }
    
    int size()
    {
        return list.size();
    }
}
