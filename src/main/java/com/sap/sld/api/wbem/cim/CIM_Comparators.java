package com.sap.sld.api.wbem.cim;

import java.util.Comparator;

/**
 * Defines a few comparators needed with CIM objects.
 */
public final class CIM_Comparators
{
  /**
   * Holds only static comparators.
   */
  private CIM_Comparators()
  {
    // avoid instantiation
  }

  /**
   * Compares {@link ElementName} objects.
   */
  public static final Comparator ElementNameComparator =
    new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        ElementName name1 = (ElementName) o1;
        ElementName name2 = (ElementName) o2;
        // Both arguments must be non-null ElementName instances, or a NullPointerException or
        // ClassCastException results.
        return name1.compareTo(name2);
      }
    };

  /**
   * Compares classes, properties, etc. by element name.
   */
  public static final Comparator CIMNamedElementComparator =
    new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        CIMNamedElement ne1 = (CIMNamedElement) o1;
        CIMNamedElement ne2 = (CIMNamedElement) o2;
        ElementName name1 = ne1.getElementName();
        ElementName name2 = ne2.getElementName();
        return name1.compareTo(name2);
      }
    };

  /**
   * Compare objects case-insensitively by {@link CIM_Util#getDisplayName(CIMObject)}.
   */
  public static final Comparator DisplayNameComparatorIgnoreCase =
    new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        CIMObject obj1 = getObject(o1);
        CIMObject obj2 = getObject(o2);
        String name1 = CIM_Util.getDisplayName(obj1);
        String name2 = CIM_Util.getDisplayName(obj2);
        // Both display names must be non-null.
        return name1.compareToIgnoreCase(name2); // sorts case-insensitively
      }

      // Unwraps CIMObjectWithReference so wrapped and plain objects sort together. Any other type
      // must be a CIMObject, or a ClassCastException results.
      private CIMObject getObject(Object obj)
      {
        if (obj instanceof CIMObjectWithReference)
        {
          CIMObjectWithReference objWRef = (CIMObjectWithReference) obj;
          return objWRef.getObject();
        }
        return (CIMObject) obj;
      }
    };

  /**
   * Used to sort a {@link CIMTable}.
   * The arguments must be instances of {@link CIMTable.Row}.
   */
  public static final Comparator CIMTableRowSortComparator =
    new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        int result = 0;

        CIMTable.Row row1 = (CIMTable.Row) o1;
        CIMTable.Row row2 = (CIMTable.Row) o2;
        // The sort declaration comes from row1 only; both rows are expected to share it.
        CIMTable.RowDeclaration rowDecl = row1.getRowDeclaration();
        CIMTable.SortCellIndexAndDirection[] sortDeclArray = rowDecl.getSortDeclarationArray();

        // if no sort is specified, all rows are equal
        if (sortDeclArray==null)
        {
          return 0;
        }

        // now compare value by value
        for (int i=0; i<sortDeclArray.length; i++)
        {
          int cellIndex = sortDeclArray[i].cellIndex;
          int sign = sortDeclArray[i].sortDirection;
          Object value1 = row1.getValue(cellIndex);
          Object value2 = row2.getValue(cellIndex);
          CIMTable.CellDeclaration cellDecl = rowDecl.getCellDeclaration(cellIndex);

          // The direction multiplies the result, so a negative direction reverses that cell. The
          // first non-zero cell decides and later cells only break ties.
          result = sign * compareValues(value1, value2, cellDecl);

          // if the result is non-zero, stop comparing
          if (result!=0)
          {
            break;
          }
        }

        return result;
      }

      /**
       * Compares two cell values.
       */
      private int compareValues(Object value1, Object value2, CIMTable.CellDeclaration cellDecl)
      {
        if (value1==null && value2==null)
        {
          return 0;
        }
        if (value1==null)
        {
          // Because of the direction factor, nulls come first when ascending and last when
          // descending.
          return -1; // null is defined to be smaller than any other value
        }
        if (value2==null)
        {
          return 1;
        }

        if (cellDecl.isSingleValue())
        {
          return CIM_Util.compare((String) value1, (String) value2, cellDecl.getCimType());
        }

        if (cellDecl.isValueArray())
        {
          return CIM_Util.compare((CIMValueArray) value1, (CIMValueArray) value2, cellDecl.getCimType());
        }

        if (cellDecl.isSingleReference())
        {
          // References compare by their comparable string form, using STRING rules.
          return CIM_Util.compare(((CIMReference) value1).toComparableString(),
            ((CIMReference) value2).toComparableString(), CIMType.STRING);
        }

        // other cell kinds are treated as equal
        return 0;
      }
    };
}
