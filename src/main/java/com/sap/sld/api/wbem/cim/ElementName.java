package com.sap.sld.api.wbem.cim;

/**
 * Element names of {@link CIMNamedElement CIMNamedElements} are case insensitive. Instances of this class represent
 * element names in such a way so that they can be compared like that.
 * <p/>
 * All elements of an enclosing element must have mutually different names. There is one exception to this rule: method
 * and property of a class are allowed to have the same names.
 * <p/>
 * The case insensitive comparison is maintained so long as all comparison is done exclusively over the facilities
 * offered by this class. Elements with {@code ElementName} names might be used within classes implementing
 * corresponding methods, or simply holding {@code ElementName} names either to obtain their characteristics or simply
 * as a handle to an element, but not directly compare them.
 * 
 */
public final class ElementName implements Comparable
{
    /** Name of this element name. */
    private final String name;

    /**
     * Hash value of this element name. The value is lazy-computed; this is safe because the class is immutable.
     */
    private int hash;


    /**
     * Creates a new element name.
     * 
     * @param name name of the element; mandatory
     */
    public ElementName(String name)
    {
        // A null name is rejected here, so every later method can use the name without a null
        // check.
        InternalUtil.checkNonNull(name, "Name", this);
        this.name = name;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj)
    {
        //A blind downcast is fine, it will result in ClassCastException.
        ElementName other = (ElementName) obj;
        // Orders names ignoring case, consistent with equals, so "Foo" and "FOO" compare as 0.
        return name.compareToIgnoreCase(other.name);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof ElementName)
        {
            // Equal names always have equal hashes, because both hash their lowercase form, so a
            // hash mismatch ends the check early.
            if (hashCode() != obj.hashCode())
            {
                return false;
            }
            ElementName other = (ElementName) obj;
            return name.equalsIgnoreCase(other.name);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Zero means not computed yet; a name whose lowercase hash really is 0 (the empty name,
        // for one) is simply recomputed on every call.
        if (hash == 0)
        {
            //Hash of the lowercase form, so that names differing only in case hash equally
            hash = name.toLowerCase().hashCode();
        }
        return hash;
    }

    /**
     * This is equivalent to {@code hashCode()}.
     * 
     * @return hash 
     */
    public int invariantHashCode()
    {
        return hashCode();
    }

    /**
     * Returns the lowercase form of this element name, suitable for case insensitive comparison.
     * 
     * @return lowercase name
     */
    String toComparableString()
    {
        // Builds a fresh lowercase string on each call; nothing is cached here.
        return name.toLowerCase();
    }

    /**
     * Returns a display representation of this element name. This is the same string that objects of this class
     * were constructed with.
     * 
     * @return display representation
     */
    public String toString()
    {
        return name;
    }


    /**
     * Returns the length of this element name (number of Unicode code units in the string).
     *
     * @return length of this name, of the internal string representation
     */
    public int length()
    {
        // Counts UTF-16 code units, so a supplementary character counts as 2.
        return name.length();
    }
}
