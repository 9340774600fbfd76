package com.sap.sld.api.wbem.cim;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Set of named elements, represented by a map. The map may, or may not, be order-preserving (sorted).
 * 
 */
final class NamedElemSetWithMap extends AbstractNamedElementSet
{
    /**
     * The map. Elements names are mapped to the elements. It is a HashMap, or a TreeMap when sorted.
     */
    private Map map;


    /**
     * Creates a new wrapper.
     * 
     * @param sorted should the element be sorted in the map according to the element names
     */
    NamedElemSetWithMap(boolean sorted)
    {
        // A sorted set uses a TreeMap ordered by the element name comparator; an unsorted one uses
        // a HashMap keyed by the case-insensitive equals and hashCode of ElementName.
        if (sorted)
        {
            map = new TreeMap(CIM_Comparators.ElementNameComparator);
        }
        else
        {
            map = new HashMap();
        }
    }


    void cloneMembers(boolean deep)
    {
        // The concrete map type is kept, so a clone of a sorted set stays sorted.
        if (map instanceof HashMap)
        {
            map = (Map) ((HashMap) map).clone();
        }
        else
        {
            map = (Map) ((TreeMap) map).clone();
        }
        if (deep)
        {
            //After the clone, replace each entry value by a clone of it.
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                CIMNamedElement element = (CIMNamedElement) entry.getValue();
                //Assign the clone to the same entry instead of putting it into the map
                entry.setValue(element.clone());
            }
        }
    }

    void set(CIMNamedElement element, CIMElement parent)
    {
        // Checked before put, so a read-only parent throws and the map stays unchanged.
        parent.checkWritable();
        //No need to distinguish between add and replace
        map.put(element.getElementName(), element);
    }

    CIMNamedElement get(ElementName name)
    {
        return (CIMNamedElement) map.get(name);
    }

    boolean isEmpty()
    {
        return map.isEmpty();
    }

    Iterator iterator(CIMElement parent)
    {
        // Iteration follows the map's order, by name when sorted and undefined otherwise.
        return new ReadOnlyIterator(map.values().iterator(), parent);
    }

    CIMNamedElement remove(ElementName name, CIMElement parent)
    {
        parent.checkWritable();
        return (CIMNamedElement) map.remove(name);
    }

    int size()
    {
        return map.size();
    }
}
