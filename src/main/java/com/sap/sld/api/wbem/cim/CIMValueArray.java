package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A list of values belonging to a a common subelement. For example, a list of
 * VALUE items.
 * <p>
 * Example DTD: <pre>
 *   &lt;!ELEMENT VALUE (#PCDATA)&gt;
 *   &lt;!ELEMENT VALUE.ARRAY (VALUE*)&gt;
 * </pre>
 * This class corresponds to VALUE.ARRAY.
 */
public final class CIMValueArray
  extends CIMElement
{
  /**
   * Orders BigInteger[2] ranges by index 0 only. A null lower bound means unbounded below and
   * sorts before every number. Collections.sort is stable, so equal lower bounds keep their
   * insertion order.
   */
  private static final Comparator BigIntegerRangeLowerBoundComparator =
    new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        BigInteger one = ((BigInteger[]) o1)[0];
        BigInteger two = ((BigInteger[]) o2)[0];
        if (one==null)
          return (two==null) ? 0 : -1;
        if (two==null)
          return 1;
        return one.compareTo(two);
      }
    };

  /**
   * Holds only non-null Strings, because addValue and setValue reject null.
   */
  private ArrayList values;

  /**
   * Constructor for a VALUE.ARRAY with undefined number of items.
   */
  public CIMValueArray()
  {
    values = new ArrayList();
  }

  /**
   * Constructor for a VALUE.ARRAY item with the specified initial capacity.
   */
  public CIMValueArray(int initialCapacity)
  {
    values = new ArrayList(initialCapacity);
  }

  /**
   * Convenience constructor for a VALUE.ARRAY item with items provided
   * in a string array.
   */
  public CIMValueArray(String[] valueArray)
  {
    // Goes through addValue, so a null element or a read-only state throws part-way through.
    values = new ArrayList(valueArray.length);
    for (int i=0; i<valueArray.length; i++)
    {
      addValue(valueArray[i]);
    }
  }

  /**
   * Makes copy of resizable members if requested.
   * (Overrides method of {@link CIMElement}.)
   */
  protected void cloneMembers(boolean deep)
  {
    if (deep)
    {
      // ArrayList.clone is shallow, but the elements are immutable Strings, so sharing them
      // between copies is harmless.
      values = (ArrayList) values.clone();
    }
  }

  /**
   * Processes subcomponents using the specified visitor.
   * (Overrides method of {@link CIMElement}.)
   */
  protected void acceptVisitor(CIMElementVisitor visitor)
    throws CIMException
  {
    if (visitor.startValueArray(this))
    {
      for (int i=0; i<values.size(); i++)
      {
        // Values are sent only if startValueArray returned true; otherwise endValueArray is
        // skipped as well.
        visitor.processValue(values.get(i).toString());
      }
      visitor.endValueArray(this);
    }
  }

  /**
   * Subelements are not supported.
   * (Overrides method of {@link CIMElement}.)
   */
  protected void addSubelement(CIMElement subelement)
  {
    addSubelementNotSupported();
  }

  private boolean containsIgnoreCase(String value)
  {
    for (int i=0; i<values.size(); i++)
    {
      if (value.equalsIgnoreCase(values.get(i).toString()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the specified {@link CIMValueArray}
   * contains the same values in the same order.
   * Values of CIMType.DATETIME may contain wildcard charaters,
   * and the underlying method regards wildcard characters in comparisons.
   *
   * @param type
   *          Type of the values of this CIMValueArray.
   */
  public boolean equals(CIMValueArray other, CIMType type)
  {
    if (this==other)
    {
      return true;
    }
    if (other==null || values.size() != other.values.size())
    {
      return false;
    }
    for (int i=0; i<values.size(); i++)
    {
      String thisValue = (String) values.get(i);
      String otherValue = (String) other.values.get(i);
      // Comparison is delegated per type so wildcard characters in DATETIME values are honoured.
      if (!CIM_Util.valuesAreEqual(thisValue, otherValue, type))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if the string value is contained in this value array.
   * Comparison is case-insensitive if type is BOOLEAN, else case-sensitive.
   * For integer types, listed values may also be ranges that contain the value.
   *
   * @param value
   *          A string consistent with the type; null yields false.
   * @param type
   *          Type of the values of this {@link CIMValueArray}.
   */
  public boolean containsValue(String value, CIMType type)
  {
    if (value==null)
    {
      return false;
    }
    // Only BOOLEAN ignores case, e.g. "TRUE" matches a listed "true".
    if (type.equals(CIMType.BOOLEAN))
    {
      return containsIgnoreCase(value);
    }
    if (!type.isInteger())
    {
      // Non-integer, non-boolean types use exact String.equals.
      return values.contains(value);
    }

    // special check for integers
    try
    {
      BigInteger bigInt = CIM_Util.parseCIMBigInteger(value, null);
      for (int j=0; j<values.size(); j++)
      {
        String listedValue = values.get(j).toString();
        // An exact textual match is accepted before the listed entry is read as a range.
        if (listedValue.equals(value))
        {
          return true;
        }
        BigInteger[] bounds = CIM_Util.parseCIMBigIntegerRange(listedValue);
        // Either bound may be null for an open end; the type's minimum and maximum are passed for
        // that case.
        if (MiscUtil.isLowerOrEqual(bounds[0], bigInt, CIM_Util.getMinValue(type))
          && MiscUtil.isLowerOrEqual(bigInt, bounds[1], CIM_Util.getMaxValue(type)))
        {
          return true;
        }
      }
      return false;
    }
    catch (CIMIllegalArgumentException ex)
    {
      // An unparsable value, or any CIMIllegalArgumentException raised while reading a listed
      // entry, yields false.
      return false;
    }
  }

  /**
   * Determines if this CIMValueArray is a superset of the specified CIMValueArray.
   */
  public boolean containsAll(CIMValueArray other, CIMType type)
  {
    if (this==other)
    {
      return true;
    }
    if (type.isInteger())
    {
      List otherRanges = other.determineIntegerRanges();
      if (otherRanges==null)
      {
        return false;
      }
      List thisRanges = this.determineIntegerRanges();
      if (thisRanges==null)
      {
        return false;
      }

      // Every merged range of other must fit inside a single merged range of this array.
      for (int i=0; i<otherRanges.size(); i++)
      {
        BigInteger[] otherRange = (BigInteger[]) otherRanges.get(i);
        if (!containsRange(thisRanges, otherRange[0], otherRange[1], type))
        {
          return false; // otherRange not contained
        }
      }
      return true;
    }
    else
    {
      // Each value goes through containsValue, so BOOLEAN case-insensitivity and integer ranges
      // are not used here, since integers took the branch above. An empty other yields true.
      for (int i=0; i<other.size(); i++)
      {
        String otherValue = other.values.get(i).toString();
        if (!containsValue(otherValue, type))
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns true if one of the ranges in the list contains the specified range.
   *
   * @param minValue
   *          Lower bound of range. May be null.
   * @param maxValue
   *          Upper bound of range. May be null.
   */
  private boolean containsRange(List rangeList, BigInteger minValue, BigInteger maxValue, CIMType type)
  {
    for (int i=0; i<rangeList.size(); i++)
    {
      BigInteger[] range = (BigInteger[]) rangeList.get(i);
      // Contained when range[0] <= minValue and maxValue <= range[1].
      if (MiscUtil.isLowerOrEqual(range[0], minValue, CIM_Util.getMinValue(type))
        && MiscUtil.isLowerOrEqual(maxValue, range[1], CIM_Util.getMaxValue(type)))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the value.
   */
  public void addValue(String value)
  {
    checkWritable();
    InternalUtil.checkNonNull(value, "Value", this);
    values.add(value);
  }

  /**
   * Returns the value at the specified position as a string.
   */
  public String getValue(int idx)
  {
    return values.get(idx).toString();
  }

  /**
   * Replace the value at the specified position.
   */
  public void setValue(int idx, String value)
  {
    checkWritable();
    InternalUtil.checkNonNull(value, "Value", this);
    values.set(idx, value);
  }

  /**
   * Removes the value at the specified position.
   */
  public String removeValue(int idx)
  {
    checkWritable();
    Object removed = values.remove(idx);
    return (removed==null) ? null : removed.toString();
  }

  /**
   * Returns a read-only {@link Iterator} over all the values.
   */
  public Iterator iterateValues()
  {
    // Wrapped so callers cannot change the list through the iterator.
    return new ReadOnlyIterator(values.iterator(), this);
  }

  /**
   * Returns the number of entries.
   */
  public int size()
  {
    return values.size();
  }

  /**
   * Determines the integer ranges of all values in this CIMValueArray.
   * Consecutive ranges are merged if possible.
   * <p>
   * For example, for the value array ["1","3","5","7","6","2","57","8","49"],
   * the returned value is [[1,3], [5,8], [49, 49], [57, 57]].
   * Note that ranges are sorted by ascending lower bound.
   *
   * @return A list of BigInteger[2] arrays.
   */
  public List determineIntegerRanges()
  {
    ArrayList result = new ArrayList(values.size());
    for (int i=0; i<values.size(); i++)
    {
      String value = values.get(i).toString();
      result.add(CIM_Util.parseCIMBigIntegerRange(value));
    }

    // sort sublists by ascending lower bound,
    // where a lower bound of NULL means MINVALUE
    Collections.sort(result, BigIntegerRangeLowerBoundComparator);

    // merge consecutive ranges, going from back to front
    for (int i=result.size()-1; i>0; i--)
    {
      // Merging only compares neighbours, so the sort above must come first. Walking backwards
      // means remove(i) never shifts an unvisited entry, and chains collapse: [5,5],[6,6],[7,7]
      // becomes [5,7] in two steps.
      BigInteger[] thisRange = (BigInteger[]) result.get(i);
      BigInteger thisLower = thisRange[0];
      BigInteger thisUpper = thisRange[1];
      BigInteger[] prevRange = (BigInteger[]) result.get(i-1);
      BigInteger prevUpper = prevRange[1];
      // An open bound on either side is never merged.
      if (thisLower!=null && prevUpper!=null)
      {
        BigInteger thisLowerMinusOne = thisLower.subtract(BigInteger.ONE);
        // Adjacent and overlapping ranges merge: [1,3] and [4,4] give [1,4], [1,5] and [3,8]
        // give [1,8], and duplicates such as "3","3" give [3,3].
        if (thisLowerMinusOne.compareTo(prevUpper)<=0)
        {
          // our lower bound is at most one above the upper bound of the previous range: merge
          if (thisUpper==null || thisUpper.compareTo(prevUpper)>0) prevRange[1] = thisUpper;
          // The parsed BigInteger[] arrays are modified in place; they belong to this result list
          // only.
          result.remove(i);
          // the widened range may now reach the next one, which is compared again
          if (i<result.size()) i++;
        }
      }
    }
    return result;
  }

  /**
   * Adds all values to the specified collection.
   *
   * @param collection String|[String]
   */
  public void addTo(Collection collection)
  {
    collection.addAll(values);
  }

  /**
   * Returns all values as a string array.
   */
  public String[] toStringArray()
  {
    String[] array = new String[values.size()];
    return (String[]) values.toArray(array);
  }

  /**
   * Returns a representation of this CIMValueArray suitable for logging.
   */
  public String toString()
  {
    // Initial capacity assumes about 8 characters per value; the buffer grows if needed.
    StringBuffer buf = new StringBuffer(8*values.size());
    buf.append('[');
    for (int i=0; i<values.size(); i++)
    {
      if (i!=0)
      {
        buf.append(", ");
      }
      buf.append(values.get(i));
    }
    buf.append(']');
    return buf.toString();
  }
}
