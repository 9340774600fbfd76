package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;
import com.sap.sld.api.wbem.exception.CIMMissingAttributeException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Represents a CIM table, a special form of value in a DMTF CIM-XML document. 
 * A CIM table is a general container for 2-dimensional data. 
 * A CIM table has a row declaration consisting of {@link CellDeclaration}s.
 * The {@link #size()} of a CIM table is the number of its {@link Row}s. 
 */
public final class CIMTable extends CIMElement {
    
    /** Declaration of the rows in this table. */
    private RowDeclaration rowDecl = null;
    
    /** List of {@link Row}s in this table. */
    private CIMElementList rows = new CIMElementList(); 


    /** 
     * Creates an empty table without row declaration.
     */
    public CIMTable() {
    }

    /**
     * Creates a CIM table with the specified row declaration.
     *
     * @param rowDecl  row declaration
     */
    public CIMTable(RowDeclaration rowDecl) {
        this.setRowDeclaration(rowDecl);
    }

    /**
     * Sets the row declaration for this table. 
     *
     * @param rowDecl  row declaration
     * @throws CIMIllegalStateException  this table object has already a row declaration
     * @throws CIMMissingAttributeException  passed row declaration is not set
     */
    public void setRowDeclaration(RowDeclaration rowDecl) {
        checkWritable();
        // A table's row declaration can be set only once, because existing rows are sized to it; a
        // second RowDeclaration subelement fails here.
        if (this.rowDecl != null)
            throw new CIMIllegalStateException(
                "{0} cannot be set twice for {1}", 
                new Object[]{"rowDecl",getClass().getName()});
        
        if (rowDecl == null)
            throw new CIMMissingAttributeException(
                "{0} must not be null for {1}", 
                new Object[]{"rowDecl",getClass().getName()});
        
        // Only a read-only copy is kept, so later changes to the passed declaration cannot alter
        // the cell layout of this table or of its rows.
        this.rowDecl = (RowDeclaration)rowDecl.getReadOnly();
        // Builds the sort declaration array once, while the declaration is first attached; it is
        // read-only from then on, so the cached array never has to be reset. The result itself is
        // discarded.
        this.rowDecl.getSortDeclarationArray();
     }

    protected void cloneMembers(boolean deep) {
        if (deep) {
            //.............NOTE...............
            //--- Only row list has to be cloned
            //--- because row declaration is read-only.
            //----------------------------------
            if (rows != null) rows = (CIMElementList)rows.clone();
        }
    }

    /**
     * Visitor accepted by this element.
     * There are 2 child types: row declaration and rows (Row elements).
     * The children are visited in the order just stated.
     */
    protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
        if (visitor.startTable(this)) {
            // The row declaration is visited before the rows, matching the order in which a parser
            // adds these subelements.
            if (rowDecl != null) rowDecl.acceptVisitor(visitor);
            if (rows != null) rows.acceptVisitor(visitor);
            visitor.endTable(this);
        }
    }

    /**
     * Adds the specified subelement to this table.
     * Valid subelements are {@link RowDeclaration} and {@link Row} objects.
     * 
     * @throws CIMException  invalid subelement
     */
    protected void addSubelement(CIMElement subelement) throws CIMException {
        // A RowDeclaration subelement must come before any Row subelement, because rows built from
        // a parse depend on the declaration for their size and cell types.
        if (subelement instanceof RowDeclaration) {
            setRowDeclaration((RowDeclaration)subelement);
        }
        else if (subelement instanceof Row) {
            addRow((Row)subelement);
        }
        else throw newInvalidSubelementException(subelement);
    }

    /**
     * Returns the row declaration of this table. 
     * The returned row declaration is read-only.
     *
     * @return read-only row declaration
     */
    public RowDeclaration getRowDeclaration() {
        // this cast is appropriate because the declaration is already read-only
        return (RowDeclaration)rowDecl.getReadOnly(); 
    }

    /**
     * Adds the specified row to this table.
     *
     * @param row  row to be added
     */
    public void addRow(Row row) {
        // Rows are stored read-only, so a caller that keeps the passed row cannot change the
        // table's contents afterwards.
        rows.add(row.getReadOnly());
    }

    /** 
     * Returns a row object with the same row declaration as this table.
     * Returned row object must not be used for other tables because its cells
     * are not available for other row declarations.
     *
     * @return empty row object to fill
     * @throws CIMMissingAttributeException  this table has no row declaration set
     */
    public Row newRow() {
        // The row gets this table's declaration. Without one, the Row constructor throws
        // CIMMissingAttributeException.
        return new Row(rowDecl);
    }

    /** 
     * Returns an iterator of rows from this table.
     *
     * @return iterator with row objects
     */
    public ListIterator rowIterator() {
        return rows.listIterator();
    }

    /**
     * Returns the number of rows in this table.
     *
     * @return number of rows
     */
    public int size() {
        return rows.size();
    }

    /**
     * Returns the row at the specified position in this table.
     *
     * @param rowIndex  index of the row element to return, starting with zero
     * @return row at the specified index
     * @throws IndexOutOfBoundsException  index is out of range
     */
    public Row getRow(int rowIndex) {
        // The returned row is read-only; an index outside 0..size()-1 throws
        // IndexOutOfBoundsException from the list.
        return (Row)((CIMElement)rows.get(rowIndex)).getReadOnly();
    }

    /**
     * Sorts the rows of this table according to a sort declaration (if rows can be sorted).
     */
    public void sort() {
        // Tables without a sort position on any cell keep their insertion order. If no row
        // declaration was ever set, rowDecl is null and this line throws NullPointerException.
        if (rowDecl.isSortDeclared()) {
            // use stable sort from java.util.Collections
            //note: passed row list is known to be a CIMElementList
            Collections.sort(rows, CIM_Comparators.CIMTableRowSortComparator);
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Table has " + rows.size() + " row(s)\n");
        for (int i = 0 ; i < rows.size() ; i++) {
            buf.append("Row " + i + " " + rows.get(i) + "\n");
        }
        return buf.toString();
    }


    public static final class Row extends CIMElement {

        /**
         * Read-only row declaration for this row object. 
         */
        private final RowDeclaration rowDecl;

        /**
         * Values in the cells of this row.
         * Values are restricted to be of type {@link String}, {@link CIMReference} or
         * arrays thereof represented by {@link CIMValueArray}.
         * A missing cell value is represented by the null value,
         * hence missing cell values are not instances of the {@link Value} class.
         * The length of the cell value array is equal to the number of
         * cells in the row declaration <code>rowDecl</code>.
         */
        private Object[] values;
        
        /**
         * Index of the next subelement that will be added to this row.
         * The meaning of the subelement depends on this index and on the row
         * declaration.
         */
        private int nextSubelementIndex = 0;
        
        
        /**
         * The constructor is package protected in order to force users to 
         * create row objects via their corresponding table objects.
         * 
         * @param rowDecl  row declaration for this row object
         * @see #rowDecl
         */
        Row(RowDeclaration rowDecl) {
            if (rowDecl == null)
                throw new CIMMissingAttributeException(
                    "{0} must not be null for {1}", 
                    new Object[]{"rowDecl",getClass().getName()});

            // Keeping a read-only declaration means the length of values and the cell types cannot
            // change after the row is built.
            this.rowDecl = (RowDeclaration)rowDecl.getReadOnly();
            // There is one slot per declared cell, and every slot starts as null (a missing
            // value). For example, a 3-cell declaration gives {null, null, null}.
            values = new Object[rowDecl.size()];
        }

        protected void cloneMembers(boolean deep) {
            if (deep) {
                //.............NOTE...............
                //--- Only value array has to be cloned
                //--- because row declaration is read-only.
                //----------------------------------
                if (values != null) {
                    // A shallow copy of the array is enough: the stored values are Strings or
                    // read-only references and arrays.
                    values = values.clone();
                }
            }
        }

        protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
            if (visitor.startTableRow(this)) {
                // visit value
                for (int i = 0; i < values.length; i++) {
                    Object value = values[i];
                    // A null cell is reported separately so the visitor can write an empty table
                    // value and keep the cell positions aligned.
                    if (value == null) {
                        visitor.processTableValueNull();
                    }
                    else if (value instanceof String) {
                        visitor.processValue((String)value);
                    }
                    else if (value instanceof CIMReference) {
                        ((CIMReference)value).acceptVisitor(visitor);
                    }
                    else if (value instanceof CIMValueArray) {
                        ((CIMValueArray)value).acceptVisitor(visitor);
                    }
                    // note: this case should not occur due to field type invariant
                    else throw new CIMException(
                        "Table value object {0} at cell index {1} has illegal type {2}",
                        new Object[] {value.toString(), new Integer(i), value.getClass().getName()});
                }
                visitor.endTableRow(this);
            }
        }

        /**
         * Row values are added as subelements to this row in cell order.
         * The interpretation of the subelement depends on this row's declaration
         * and the current subelement position in this row.
         * Admitted subelements are {@link Value Value}, 
         * {@link CIMValueArray} and {@link CIMReference}.
         */
        protected void addSubelement(CIMElement subelement) throws CIMException {
            if (subelement instanceof Value || subelement instanceof CIMValueArray || subelement instanceof CIMReference) {
                // Values are placed positionally. The n-th subelement goes into cell n, so the
                // parser must supply one subelement per cell, in declaration order. An extra
                // subelement runs past the end of the array and throws
                // ArrayIndexOutOfBoundsException.
                setValue(nextSubelementIndex, subelement);
                nextSubelementIndex++;
            }
            else throw newInvalidSubelementException(subelement);
        }

        /**
         * Sets value to a cell designated by its name.
         *
         * @param name  cell name
         * @param value  value to put into the cell at the specified name.
         *   This parameter must have one of the following types, depending on the cell declaration:
         *      <ul>
         *         <li>if table cell is value: <code>java.lang.String</code></li>
         *         <li>if table cell is reference: <code>CIMReference</code></li>
         *         <li>if table cell is array of values: <code>CIMValueArray</code></li>
         *      </ul>
         * @throws CIMException  no table cell name matches the specified name
         *   or the value is not valid for the matching cell
         */
        public void setValue(ElementName name, Object value) throws CIMException {
            checkWritable();
            int index = rowDecl.getCellIndex(name);
            // The name lookup fails with CIMException before anything is written, so an unknown
            // name leaves the row unchanged.
            values[index] = checkParameterValue(value, index);
        }

        /**
         * Sets value to a cell designated by its index.
         *
         * @param cellIndex  cell index (number of cells before this cell)
         * @param value  value to put into the cell at the specified index.
         *   This parameter must have one of the following types, depending on the cell declaration:
         *      <ul>
         *         <li>if table cell is value: <code>java.lang.String</code></li>
         *         <li>if table cell is reference: <code>CIMReference</code></li>
         *         <li>if table cell is array of values: <code>CIMValueArray</code></li>
         *      </ul>
         * @throws CIMException  the value is not valid for the matching cell
         */
        public void setValue(int cellIndex, Object value) throws CIMException {
            checkWritable();
            // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException from the array
            // access.
            values[cellIndex] = checkParameterValue(value, cellIndex);
        }

        /**
         * Returns the value of this row that belongs to the cell
         * designated by its name.
         *
         * @param name  cell name
         * @return value for the specified cell name.
         *   The returned object and its possible type depend on the row declaration
         *   of this row.
         * @throws CIMException  if the cell name is invalid
         */
        public Object getValue(ElementName name) throws CIMException {
            int index = rowDecl.getCellIndex(name);
            return values[index];
        }

        /**
         * Returns the value of this row that belongs to the cell
         * designated by its index.
         *
         * @param cellIndex  position of the requested cell, starting from zero
         * @return value for the specified cell index.
         *   The returned object and its possible type depend on the row declaration
         *   of this row.
         */
        public Object getValue(int cellIndex) {
            return values[cellIndex];
        }
        
        /**
         * Returns the single string value of this row that belongs to the cell
         * designated by its name. This method is a convenience method that will 
         * only cast the result of getValue(name) to String.
         *
         * @param name  cell name
         * @return value for the specified cell name
         * @throws CIMException  if the cell name is invalid or value is not a String
         */
        public String getSingleValue(ElementName name) throws CIMException {
            Object value = null;
            try {
                value = getValue(name);
                // A null cell gives back null rather than an exception, because casting null
                // always succeeds.
                return (String)value;
            }
            catch (ClassCastException ex) {
                throw new CIMException(
                    "CIM table value in cell {0} is not of type String: {1}", 
                    new Object[] {name, value},
                    ex);
            }
        }

        /**
         * Returns the single string value of this row that belongs to the cell
         * designated by its index. This method is a convenience method that will 
         * only cast the result of getValue(cellIndex) to String.
         *
         * @param cellIndex  position of the requested cell, starting from zero
         * @return value for the specified cell index
         * @throws CIMException  if value is not a String
         */
        public String getSingleValue(int cellIndex) throws CIMException {
            Object value = null;
            try {
                value = getValue(cellIndex);
                // A null cell gives back null. The cell name in the error message is looked up
                // only when the cast fails.
                return (String)value;
            }
            catch (ClassCastException ex) {
                throw new CIMException(
                    "CIM table value in cell {0} is not of type String: {1}", 
                    new Object[] {rowDecl.getCellDeclaration(cellIndex).getName(), value},
                    ex);
            }
        }

        /**
         * Returns the <code>CIMValueArray</code> of this row that belongs to the cell
         * designated by its name. This method is a convenience method that will 
         * only cast the result of getValue(name) to CIMValueArray.
         *
         * @param name  cell name
         * @return value array for the specified cell name
         * @throws CIMException  if the cell name is invalid or value is not a CIMValueArray
         */
        public CIMValueArray getValueArray(ElementName name) throws CIMException {
            Object value = null;
            try {
                value = getValue(name);
                return (CIMValueArray)value;
            }
            catch (ClassCastException ex) {
                throw new CIMException(
                    "CIM table value in cell {0} is not of type CIMValueArray: {1}", 
                    new Object[] {name, value},
                    ex);
            }
        }
        
        /**
         * Returns the <code>CIMValueArray</code> of this row that belongs to the cell
         * designated by its index. This method is a convenience method that will 
         * only cast the result of getValue(cellIndex) to CIMValueArray.
         *
         * @param cellIndex  position of the requested cell, starting from zero
         * @return value array for the specified cell index
         * @throws CIMException  if value is not a CIMValueArray
         */
        public CIMValueArray getValueArray(int cellIndex) throws CIMException {
            Object value = null;
            try {
                value = getValue(cellIndex);
                return (CIMValueArray)value;
            }
            catch (ClassCastException ex) {
                throw new CIMException(
                    "CIM table value in cell {0} is not of type CIMValueArray: {1}", 
                    new Object[] {rowDecl.getCellDeclaration(cellIndex).getName(), value},
                    ex);
            }
        }

        /**
         * Returns the single reference value of this row that belongs to the cell
         * designated by its name. This method is a convenience method that will 
         * only cast the result of getValue(name) to CIMReference.
         *
         * @param name  cell name
         * @return value for the specified cell name
         * @throws CIMException  if the cell name is invalid or value is not a CIMReference
         */
        public CIMReference getSingleReference(ElementName name) throws CIMException {
            Object value = null;
            try {
                value = getValue(name);
                return (CIMReference)value;
            }
            catch (ClassCastException ex) {
                throw new CIMException(
                    "CIM table value in cell {0} is not of type CIMReference: {1}", 
                    new Object[] {name, value},
                    ex);
            }
        }

        /**
         * Returns the single reference value of this row that belongs to the cell
         * designated by its index. This method is a convenience method that will 
         * only cast the result of getValue(cellIndex) to CIMReference.
         *
         * @param cellIndex  position of the requested cell, starting from zero
         * @return value for the specified cell index
         * @throws CIMException  if value is not a CIMReference
         */
        public CIMReference getSingleReference(int cellIndex) throws CIMException {
            Object value = null;
            try {
                value = getValue(cellIndex);
                return (CIMReference)value;
            }
            catch (ClassCastException ex) {
                throw new CIMException(
                    "CIM table value in cell {0} is not of type CIMReference: {1}", 
                    new Object[] {rowDecl.getCellDeclaration(cellIndex).getName(), value},
                    ex);
            }
        }

        /**
         * Returns the row declaration of this row. 
         *
         * @return read-only row declaration
         */
        public RowDeclaration getRowDeclaration() {
            // this cast is appropriate because the declaration is already read-only
            return (RowDeclaration)rowDecl.getReadOnly();
        }

        /**
         * Checks for matching cell declaration in <code>rowDecl</code> and
         * returns valid cell value (if any).
         * Valid cell values are
         * <ul>
         * <li>{@link String}</li>
         * <li>{@link Value}</li>
         * <li>{@link CIMReference}</li>
         * <li>{@link CIMValueArray}</li>
         * </ul>
         *
         * @param value  value to put into the cell at the specified position
         * @param index  cell index 
         * @throws CIMIllegalArgumentException  illegal object type for a table cell
         * @throws CIMException  value is not valid for this cell
         * @return  null, if null value is specified or valid object for internal representation
         */
        private Object checkParameterValue(Object value, int index) throws CIMException, CIMIllegalArgumentException {
            // Null clears the cell for every cell kind; it is stored as a missing value.
            if (value == null) return null;

            CellDeclaration cellDecl = rowDecl.getCellDeclaration(index);

            // valid single value
            if (value instanceof String) {
                // The String is kept only if the cell is a single-value cell and the text is valid
                // for its CIM type; otherwise control falls through to the final "Invalid value"
                // exception.
                if (cellDecl.isSingleValue() && CIM_Util.isValidValueForType((String)value, cellDecl.getCimType())) {
                    return (String)value;
                }
            }
                
            else if (value instanceof Value) {
                // A Value is unwrapped to its String, so rows never hold Value objects. This keeps
                // the field rule that cells hold only String, CIMReference or CIMValueArray.
                String strVal = ((Value)value).getValue();
                // A Value that holds null is treated the same as a missing cell.
                if (strVal == null) {
                    return null;
                }
                else if (cellDecl.isSingleValue() && CIM_Util.isValidValueForType(strVal, cellDecl.getCimType())) {
                    return strVal;
                }
            }

            // valid CIM reference
            else if (value instanceof CIMReference) {
                // A reference is accepted only in a single-reference cell. No check against
                // refClassName is made here.
                if (cellDecl.isSingleReference()) {
                    // return only the read-only instance instead of the original
                    // object in order to prevent an inconsistent/invalid row state
                    return ((CIMReference)value).getReadOnly();
                }
            }
                
            // valid array of values
            else if (value instanceof CIMValueArray) {
                // A zero-length array ends in the "Invalid value" exception below. Every element
                // must be valid to accept the array.
                if (cellDecl.isValueArray()) {
                    // accepted when every value is valid for the cell type --- zero-length arrays are rejected
                    if (((CIMValueArray)value).size() > 0
                            && CIM_Util.findInvalidValueForType((CIMValueArray)value, cellDecl.getCimType()) == null) {
                        // return only the read-only instance instead of the original
                        // object in order to prevent an inconsistent/invalid row state
                        return ((CIMValueArray)value).getReadOnly();
                    }
                }
            }
            // illegal value type
            else throw new CIMIllegalArgumentException(
                    "Illegal value type for CIM table: {0}", 
                    new Object[]{value});
            // error
            throw new CIMException(
                "Invalid value for table cell {0}: {1}", 
                new Object[]{cellDecl.getName(), value});
        }
        
        public String toString() {
            // The 8 characters per cell is only an initial capacity; the buffer grows as needed.
            StringBuffer buf = new StringBuffer(8 * values.length);
            buf.append('{');
            for (int i = 0; i < values.length; i++) {
                if (i != 0) buf.append(", ");
                buf.append(values[i]);
            }
            buf.append('}');
            return buf.toString();
        }
    }


	/**
	 * Represents a value in a CIM table. This is in fact no CIM table value
	 * but merely a carrier for <code>String</code> cell values in a row
	 * to be used when parsing CIM tables.
	 */
	public static final class Value extends CIMElement {
	
        /** {@link String} value. */
		private final String value;
		
		/**
		 * Creates a row value with the specified <code>String</code> value.
		 *
		 * @param value  the value to hold
		 */
		public Value(String value) {
			// Null is allowed. checkParameterValue treats a Value that holds null as a missing
			// cell.
			this.value = value;
		}
		
        /**
		 * Returns the value of this row value element.
		 *
		 * @return the value of this row value element
		 */
		public String getValue() {
			return value;
		}

		public String toString() {
			return getValue();
		}

        protected void addSubelement(CIMElement subelement) throws CIMException {
            addSubelementNotSupported();
        }

        protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
        }

        protected void cloneMembers(boolean deep) {
        }
	}



    public static final class RowDeclaration extends CIMElement {  
        
        /** 
         * Cell declarations of this row declaration.
         * Cells are ordered by index (position when added).
         */
        private CIMElementList cellDeclarations;
        
        /** 
         * Set if some cell declaration has a sort position.
         */
        private boolean isSortDeclared = false;
        
        /** 
         * Set of cell name <code>ElementName</code>s used to avoid duplicate names.
         */
        private Set cellNames = new HashSet();

        /** 
         * Set of sort position <code>Integer</code>s used to avoid duplicate positions.
         */
        private Set sortPositions = new HashSet();
        
        /** 
         * Map of cell indexes cached by their corresponding cell names
         * (for faster name lookup).
         */
        private SortedMap cellIndexCache = new TreeMap();
        
        /**
         * Cached sort cell indexes and directions ordered by sort position;
         * null until computed or after the cells changed.
         */
        private SortCellIndexAndDirection[] sortDeclarationArray = null;

        /**
         * Creates an empty row declaration.
         * To add cell declarations use one of the {@link #addCellDeclaration} methods.
         */
        public RowDeclaration() {
            cellDeclarations = new CIMElementList();
        }

        /**
         * Adds a <b>value cell</b> declaration to this row declaration.
         * Note that the new cell declaration is read-only and will not be
         * changed anymore. 
         * Only an unsorted cell is declared. To declare
         * sorting, see {@link #addCellDeclaration(ElementName,CIMType,boolean,int,int,int)}.
         *
         * @param name  actual cell name
         * @param cimType  value type for the new cell 
         * @param isArray  false resp. true to declare a single resp.
         *   <code>CIMValueArray</code> value
         * @return declaration of the cell that was added
         * @throws CIMException  a cell with the same name exists
         */
        public CellDeclaration addCellDeclaration(
                ElementName name, 
                CIMType cimType, 
                boolean isArray) throws CIMException {
            // The cell index is the current cell count, so cells are numbered 0, 1, 2 in the order
            // they are added. For example, the third cell added gets index 2.
            CellDeclaration cellDecl = new CellDeclaration(
                name, // unique name
                cellDeclarations.size(), // cell position as number of last cell
                false, // no reference
                cimType, // CIM type for value cell
                null, // no reference class name
                isArray, // array indicator
                0, // no array size
                CellDeclaration.SORTPOS_NOT_SET, // no sort position
                CellDeclaration.SORTDIR_NOT_SET); // no sort direction
            
            // note validity constraints checked in internal method
            this.addCellDeclaration(cellDecl);
            return (CellDeclaration)cellDecl.getReadOnly(); // should be already read-only
        }

        /**
         * Adds a <b>reference cell</b> declaration to this row declaration.
		 * If the reference can point to more than one class, the most general class
		 * of the possible reference classes should be used.
         * Note that the new cell declaration is read-only and will not be
         * changed anymore. 
         * Only an unsorted cell is declared. To declare
         * sorting, see {@link #addCellDeclaration(ElementName,ElementName,boolean,int,int,int)}.
         *
         * @param name  cell name
         * @param refClassName  name of the class the reference can point to
         * @param isArray  false resp. true to declare a single resp.
         *   array value
         * @return declaration for the cell that was added
         * @throws CIMException  a cell with the same name exists
         */
        public CellDeclaration addCellDeclaration(
                ElementName name, 
                ElementName refClassName, 
                boolean isArray) throws CIMException {
            CellDeclaration cellDecl = new CellDeclaration(
                name, // unique name
                cellDeclarations.size(), // cell position as number of last cell
                true, // reference
                null, // no CIM type for reference cell
                refClassName, // reference class name
                isArray, // array indicator
                0, // no array size
                CellDeclaration.SORTPOS_NOT_SET, // no sort position
                CellDeclaration.SORTDIR_NOT_SET); // no sort direction
            
            // note validity constraints checked in internal method
            this.addCellDeclaration(cellDecl);
            return (CellDeclaration)cellDecl.getReadOnly(); // should be already read-only
        }

        /**
         * Adds a <b>value cell</b> declaration to this row declaration
         * with sort position and sort direction.
         * Note that the new cell declaration is read-only and will not be
         * changed anymore. 
         *
         * @param name  actual cell name
         * @param cimType  value type for the new cell 
         * @param isArray  false resp. true to declare a single resp.
         *   <code>CIMValueArray</code> value
         * @param arraySize  array size or 0 if a value array has no size
         * @param sortPos position in a sorted list (0 if non-sorted)
         * @param sortDir sort direction or 0 if non-sorted
         * @return declaration of the cell that was added
         * @throws CIMException  a cell with the same name or the same sort position exists
         */
        public CellDeclaration addCellDeclaration(
                ElementName name, 
                CIMType cimType, 
                boolean isArray, 
                int arraySize, 
                int sortPos,
                int sortDir) throws CIMException {
            CellDeclaration cellDecl = new CellDeclaration(
                    name, // unique name
                    cellDeclarations.size(), // cell position as number of last cell
                    false, // no reference
                    cimType, // CIM type for value cell
                    null, // no reference class name
                    isArray, // array indicator
                    arraySize, // array size is passed parameter
                    sortPos,
                    sortDir);
            
            // note validity constraints checked in internal method
            this.addCellDeclaration(cellDecl);
            return (CellDeclaration)cellDecl.getReadOnly(); // should be already read-only
        }

        /**
         * Adds a <b>reference cell</b> declaration to this row declaration
         * with sort position and sort direction.
		 * If the reference can point to more than one class, the most general class
		 * of the possible reference classes should be used.
         * Note that the new cell declaration is read-only and will not be
         * changed anymore. 
         *
         * @param name  cell name
         * @param refClassName  class name the reference can point to
         * @param isArray  false resp. true to declare a single resp.
         *   array value
         * @param arraySize  array size or 0 if an array has no size
         * @param sortPos position in a sorted list (0 if non-sorted)
         * @param sortDir sort direction or 0 if non-sorted
         * @return read-only declaration of the cell that was added
         * @throws CIMException  a cell with the same name or the same sort position exists
         */
        public CellDeclaration addCellDeclaration(
                ElementName name, 
                ElementName refClassName, 
                boolean isArray, 
                int arraySize,
                int sortPos, 
                int sortDir) throws CIMException {
            CellDeclaration cellDecl = new CellDeclaration(
                    name, // unique name
                    cellDeclarations.size(), // cell position as number of last cell
                    true, // reference
                    null, // no CIM type for reference cell
                    refClassName, // reference class name
                    isArray, // array indicator
                    arraySize,
                    sortPos,
                    sortDir);
            
            // note validity constraints checked in internal method
            this.addCellDeclaration(cellDecl);
            return (CellDeclaration)cellDecl.getReadOnly(); // should be already read-only
        }

        /**
         * Adds a cell declaration to this row declaration.
         * The sort declaration (if any) of the cell is taken over.
         *
         * @param cellDecl cell declaration to be added
         * @throws CIMMissingAttributeException  cell declaration is null
         * @throws CIMException  a cell with the same name exists or a cell declaration with the same sort position exists
         */
        public void addCellDeclaration(CellDeclaration cellDecl) throws CIMException {
            checkWritable();
            this.checkParameterCellDecl(cellDecl);
            // The checks run before the add, so a duplicate name or sort position leaves the
            // declaration unchanged.
            cellDeclarations.add(cellDecl);
            
            // note that if a cell has SORT!=0, a sort declaration has to be set
            if (cellDecl.getSortPos() != CellDeclaration.SORTPOS_NOT_SET) {
                isSortDeclared = true;
            }
            
            // Both caches depend on the cell list, so they must be discarded on every change, or
            // lookups and sorting would use stale indexes.
            cellIndexCache = new TreeMap(); // reset cache due to changed cells
            sortDeclarationArray = null;// reset sort declaration array
        }

        /**
         * Returns the number of cells in this row declaration.
         *
         * @return number of cells
         */
        public int size() {
            return cellDeclarations.size();
        }

        /**
         * Returns the declaration for the cell designated by the specified name.
         * The returned cell declaration is read-only.
         *
         * @param name  cell name
         * @return declaration for the matching cell name
         * @throws CIMException  no table cell name matches the specified name
         */
        public CellDeclaration getCellDeclaration(ElementName name) throws CIMException {
            for (int i=0; i < cellDeclarations.size(); i++) {
                CellDeclaration cellDecl = (CellDeclaration)cellDeclarations.get(i);
                if (cellDecl.getName().equals(name)) {
                    return (CellDeclaration)cellDecl.getReadOnly();
                }
            }
            throw new CIMException(
                "No table cell with name: {0}", new Object[]{name});
        }

        /**
         * Returns the cell declaration located at the specified index
         * in this row declaration. 
         * The index is related to the position when the cell declaration
         * was added to the row declaration, starting with zero.
         * The returned cell declaration is read-only.
         *
         * @param cellIndex  index of the cell declaration
         * @return cell declaration
         */
        public CellDeclaration getCellDeclaration(int cellIndex) { 
            return (CellDeclaration)
                ((CellDeclaration)cellDeclarations.get(cellIndex)).getReadOnly();
        }

        /** 
         * Returns an iterator of cell declarations from this row declaration.
         *
		 * @return iterator with cell declarations
		 */
		public ListIterator cellDeclarationIterator() {
			return cellDeclarations.listIterator();
		}

		
        /**
         * Returns the index of the cell declaration
         * in this row declaration that belongs to
         * the cell designated by its name. 
         * The index is related to the position when the cell declaration
         * was added to the row declaration, starting with zero.
         *
         * @param name  cell name
         * @return index of the cell matching the specified name
         * @throws CIMException  no cell matches the specified name
         */
        public int getCellIndex(ElementName name) throws CIMException {
            // check cache first: map search is faster than element name comparisons
            Integer index = (Integer)cellIndexCache.get(name);
            // A name is cached only after it has been found. Names that fail to match are searched
            // again on every call.
            if (index != null) return index.intValue();
            
            for (int i=0; i < cellDeclarations.size(); i++) {
                CellDeclaration cellDecl = (CellDeclaration)cellDeclarations.get(i);
                if (cellDecl.getName().equals(name)) {
                    // cache this search result
                    cellIndexCache.put(name, new Integer(i));
                    return i;
                }
            }
            throw new CIMException(
                "No table cell with name: {0}", new Object[]{name});
        }

        /**
         * Returns whether some cell declaration must be sorted according
         * to a sort declaration.
         *
         * @return if a sort declaration is set
         */
        public boolean isSortDeclared() {
            return isSortDeclared;
        }
        
        /**
         * Returns null if no sort is declared, resp. an array of
         * sort declaration elements (cell index with direction)
         * stored in their order of precedence.
         *
         * @return null if no sort is declared, resp. an array
         *   with the order of precedence in the sort declaration
         */
        SortCellIndexAndDirection[] getSortDeclarationArray() {
            // return null, if no sort is declared
            if (!isSortDeclared) return null;

            // return if already computed
            if (sortDeclarationArray != null) return sortDeclarationArray;
            
            // sort by SORT attribute by inserting in sorted tree which does
            // implicitly sorting:
            // sort position rank -> index of cell in this row declaration
            TreeMap sortDeclMap = new TreeMap();

            // Cells are keyed by sort position, so the array follows ascending SORT values rather
            // than cell order. For example, cells at indexes 0 and 2 with SORT 2 and SORT 1 give
            // [index 2, index 0].
            for (int i = 0; i < cellDeclarations.size(); i++) {
                CellDeclaration cellDecl = (CellDeclaration)cellDeclarations.get(i);
                // insert if sorting rank is set, which is indicated by
                // sort positions greater than zero..
                int sortPos = cellDecl.getSortPos();
                if (sortPos != CellDeclaration.SORTPOS_NOT_SET) {
                    SortCellIndexAndDirection sortInfo =
                        new SortCellIndexAndDirection(i, cellDecl.getSortDir());
                    // note: collection ordering is done by integer positions...
                    sortDeclMap.put(new Integer(sortPos), sortInfo);
                }
            }

            // insert the elements in an array
            Collection sortDeclColl = sortDeclMap.values();
            // Duplicate sort positions are rejected when a cell is added, so every sorted cell
            // gets its own map entry.
            sortDeclarationArray = new SortCellIndexAndDirection[sortDeclColl.size()];
            sortDeclarationArray = (SortCellIndexAndDirection[])(sortDeclColl.toArray(sortDeclarationArray));
            return sortDeclarationArray;
        }

        /**
		 * Checks if there is no duplicate cell name and no duplicate sort
		 * position (except SORTPOS_NOT_SET = 0).
         *
         * @param cellDecl the cell declaration to check against this row declaration
         * @throws CIMMissingAttributeException  cell declaration is null
         * @throws CIMException  duplicate cell name or sort position
         */
        private void checkParameterCellDecl(CellDeclaration cellDecl) throws CIMException {
            // ensure the cell declaration is not null
            if (cellDecl == null)
                throw new CIMMissingAttributeException(
                    "{0} must not be null for {1}", 
                    new Object[]{"cellDecl",getClass().getName()});

			// Set.add returns false for a name that is already present, which detects duplicate
			// names without a separate lookup.
			if (this.cellNames.add(cellDecl.getName())) {
                // cell name was inserted, now check the sort position
                if (cellDecl.getSortPos() != CellDeclaration.SORTPOS_NOT_SET && 
                        !this.sortPositions.add(new Integer(cellDecl.getSortPos()))) {
                    // error if sort position already declared by another cell; the name is
                    // released, so the cell can be added again with another sort position
                    this.cellNames.remove(cellDecl.getName());
                    throw new CIMException(
                        "Duplicate sort position {0} for table cell {1}",
                        new Object[]{new Integer(cellDecl.getSortPos()), cellDecl.getName()});
                }
            }
            else throw new CIMException("Duplicate table cell name: {0}", new Object[]{cellDecl.getName()});
		}
		
        public String toString() {
            StringBuffer buf = new StringBuffer(64 * cellDeclarations.size());
            buf.append("Table row declaration has "+ cellDeclarations.size() + " cell(s)\n");
            for (int i = 0 ; i < cellDeclarations.size() ; i++) {
                buf.append(cellDeclarations.get(i));
            }
            return buf.toString();
        }

        protected void cloneMembers(boolean deep) {
            if (deep) {
                // The name and position sets are copied too, so a cloned declaration checks for
                // duplicates independently of the original.
                cellDeclarations = (CIMElementList)cellDeclarations.clone();
                if (cellNames != null) {
                    cellNames = new HashSet(cellNames);
                }
                if (sortPositions != null) {
                    sortPositions = new HashSet(sortPositions);
                }
                if (cellIndexCache != null) {
                    cellIndexCache = new TreeMap(cellIndexCache);
                }
                if (sortDeclarationArray != null) {
                    System.arraycopy(sortDeclarationArray, 0, sortDeclarationArray, 0, sortDeclarationArray.length);
                }
            }
        }

        protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
            if (visitor.startTableRowDeclaration(this)) {
                //- visit all the cells
                cellDeclarations.acceptVisitor(visitor);
                visitor.endTableRowDeclaration(this);
            }
        }
    
        /**
         * The only admitted subelement is a cell declaration, so anything else
         * causes an exception.
         * 
         * @throws CIMException  invalid subelement of this element
         */
        protected void addSubelement(CIMElement subelement) throws CIMException {
            if (subelement instanceof CellDeclaration) {
                this.addCellDeclaration((CellDeclaration)subelement);
            }
            else throw newInvalidSubelementException(subelement);
        }


    }


    /**
     * Declaration of a cell in a row declaration.
     */
    public static final class CellDeclaration extends CIMNamedElement {
        
        /** 
         * Sort direction constant indicating ascending sort direction.
         */
        public static final int SORTDIR_ASC = +1;

        /** 
         * Sort direction constant indicating descending sort direction.
         */
        public static final int SORTDIR_DESC = -1;
        
        /** 
         * Constant indicating that <code>ARRAYSIZE</code> has not been specified
         * in a cell declaration.
         * Note that this is not a valid array size.
         */
        public static final int ARRAYSIZE_NOT_SET = -1;

        /** 
         * Constant indicating that <code>SORT</code> position has not been specified
         * in a cell declaration.
         * Note that this is not a valid sort position.
         */
        public static final int SORTPOS_NOT_SET = 0;

        /** 
         * Constant indicating that <code>SORT</code> direction has not been specified
         * in a cell declaration.
         * Note that this is not a valid sort direction.
         */
        public static final int SORTDIR_NOT_SET = 0;

        /**
         * CIM type of this cell declaration.
         * For reference cells this field is null
         * and <code>refClassName</code> is used instead.
         */
        private final CIMType cimType;
        
        /**
         * Name of the reference class for this cell declaration in case
         * it is a reference cell.
         * For non-reference cells this is null.
         */
        private final ElementName refClassName;
        
        /** 
         * Indicator if this cell declaration can hold an array of values.
         */
        private final boolean isArray;
        
        /** 
         * Declared array size or {@link #ARRAYSIZE_NOT_SET}.
         */
        private final int arraySize;
        
        /** 
         * Indicator if this cell declaration holds references.
         */
        private final boolean isReference;

        /** 
         * Sort position or {@link #SORTPOS_NOT_SET}.
         */
        private final int sortPos;

		/** 
		 * Sort direction or {@link #SORTDIR_NOT_SET}.
		 */
		private final int sortDir;

        /** 
         * Index of this cell in the row declaration it belongs to.
         */
        private final int cellIndex;

        /** 
         * Creates a declaration for a cell inside a row declaration.
		 * If the reference can point to more than one class, the most general class
		 * of the possible reference classes should be used.
         *
		 * @param name  cell name as unique table identifier
         * @param cellIndex  index of the cell in its row declaration
         * @param isReference  indicates a <code>CIMReference</code> type in a new cell
         * @param cimType  CIM (value) type of the new cell (ignored for references)
         * @param refClassName  reference class name (used only if <code>isReference</code>)
         * @param isArray  indicates if the cell can hold an array of values
         * @param arraySize  declared array size (used only if array is allowed).
         *   Negative values are stored as {@link #ARRAYSIZE_NOT_SET}.
         * @param sortPos declared sort position.
		 *   Values less than one are stored as {@link #SORTPOS_NOT_SET}.
         * @param sortDir declared sort direction.
         *   Only {@link #SORTDIR_ASC} and {@link #SORTDIR_DESC} are respected,
         *   other values are stored as {@link #SORTDIR_ASC}. Without sort
         *   position, {@link #SORTDIR_NOT_SET} is stored.
         */
        public CellDeclaration(
                ElementName name, 
                int cellIndex, 
                boolean isReference,
                CIMType cimType, 
                ElementName refClassName,
                boolean isArray, 
                int arraySize,
                int sortPos,
                int sortDir) {
            super(name);
            
            this.cellIndex = cellIndex;
            this.isReference = isReference;
            
            // Reference cells ignore cimType and value cells ignore refClassName, so exactly one
            // of these two fields is set.
            if (isReference) {
                this.cimType = null;
                this.refClassName = refClassName;
            }
            else {
                this.cimType = cimType;
                this.refClassName = null;
            }
            
            this.isArray = isArray;
            if (isArray) {
                // Negative sizes become ARRAYSIZE_NOT_SET (-1), but 0 is kept. Non-array cells
                // always store -1.
                this.arraySize = (arraySize >= 0) ? arraySize : ARRAYSIZE_NOT_SET;
            }
            else {
                this.arraySize = ARRAYSIZE_NOT_SET;
            }
                
            // Values of zero or less collapse to SORTPOS_NOT_SET (0). For example, a sortPos of -3
            // is stored as 0 and the cell is unsorted.
            this.sortPos = (sortPos > 0) ? sortPos : SORTPOS_NOT_SET;
            if (sortPos > 0) {
                // With a sort position set, any direction other than +1 or -1 becomes ascending.
                // For example, a sortDir of 0 or 5 is stored as SORTDIR_ASC.
                this.sortDir = (sortDir==SORTDIR_ASC || sortDir==SORTDIR_DESC) ?
                                sortDir : SORTDIR_ASC;
            }
            else {
                this.sortDir = SORTDIR_NOT_SET;
            }
        }

        /**
         * Returns the cell name associated with this declaration.
         *
         * @return cell name for the table cell declaration
         */
        public ElementName getName() { return super.getElementName(); }

        /**
         * Returns the CIM type of this cell declaration.
         *
         * @return CIM type specified, or null for reference cells
         */
        public CIMType getCimType() {
            return cimType;
        }
        

        /**
         * Returns the name of the reference class associated with this cell.
         *
         * @return reference class name, or null for non-reference cells
         */
        public ElementName getRefClassName() { 
            return refClassName;
        }
        
		/**
		 * Returns the declared array size.
         *
         * @return the array size or {@link #ARRAYSIZE_NOT_SET}
		 */
        public int getArraySize() {
			return arraySize;
		}

        /**
         * Returns the position of the cell in a sort declaration.
		 *
         * @return the sort position or {@link #SORTPOS_NOT_SET}
         */
        public int getSortPos() {
            return sortPos;
        }
        
        /**
         * Returns the sort direction of the cell.
		 *
         * @return {@link #SORTDIR_ASC}, {@link #SORTDIR_DESC} or {@link #SORTDIR_NOT_SET}
         */
		public int getSortDir() {
			return sortDir;
		}

        /**
         * Returns the index of this cell in its row declaration.
         * 
         * @return cell index
         */
        public int getCellIndex() {
            return cellIndex; // set by the constructor
        }

        /**
         * Indicates if cell values are arrays.
         *
         * @return if cell value is an array or not
         */
        public boolean isArray() {
            return isArray;
        }
        
        /**
         * Indicates if cell values are references.
         *
         * @return if cell value is a reference or not
         */
        public boolean isReference() {
            return isReference;
        }
        
        /**
         * Indicates if cell values are single (non-array) values.
         *
         * @return if cell value is a single value or not
         */
        public boolean isSingleValue() {
            // A cell is in exactly one of three kinds (single value, value array, single
            // reference); a reference array matches none of them, so checkParameterValue rejects
            // every non-null value for it.
            return (!isReference && !isArray);
        }
        
        /**
         * Indicates if cell values are arrays of values.
         *
         * @return if cell value is a value array or not
         */
        public boolean isValueArray() {
            return (!isReference && isArray);
        }
        
        /**
         * Indicates if cell values are single (non-array) references.
         *
         * @return if cell value is a single reference or not
         */
        public boolean isSingleReference() {
            return (isReference && !isArray);
        }
        
        protected void cloneMembers(boolean deep) {
        }

        protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
            if (visitor.startTableCellDeclaration(this)) {
                visitor.endTableCellDeclaration(this);
            }
        }

        protected void addSubelement(CIMElement subelement) throws CIMException {
            addSubelementNotSupported();
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("Declaration of table cell: " + getName() + "\n");
            buf.append("  Cell index: " + cellIndex + "\n");
            if (isReference) {
                buf.append("  Reference class name: " + refClassName + "\n");
            }
            else {
                buf.append("  CIM type: " + cimType + "\n");
            }
            if (isArray) 
                buf.append("  Array with size: " + arraySize + "\n");
            buf.append("  Sort position: " + sortPos + "\n");
            buf.append("  Sort direction: " + sortDir + "\n");
            return buf.toString();
        }
   
    }


    /**
     * Represents the combination of an index of a sort cell (in a {@link RowDeclaration})
     * and the associated sort direction.
     */
    static final class SortCellIndexAndDirection { 
        // note that fields are package-protected (for use from CIMTable)
        final int cellIndex;
        /**
         * This holds SORTDIR_ASC or SORTDIR_DESC, which the comparator can use as a sign
         * multiplier.
         */
        final int sortDirection;
        
        SortCellIndexAndDirection(int index, int direction) {
            cellIndex = index;
            sortDirection = direction;
        }
    }

}
