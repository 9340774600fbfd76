/*
 * Models an array-valued CIM property with a CIMType, a CIMValueArray that may be null, and an
 * optional declared size. The value array is stored in writable form. Building from subelements
 * accepts qualifiers and one value array, and cloning and merging copy the value array so that two
 * properties never share one. Equality also requires the declared sizes to match, and the hash
 * uses the name only.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

public final class CIMPropertyArray extends CIMBaseProperty {

	private CIMType type;
	private CIMValueArray valueArray;
	/**
	 * Starts unset; the sentinel is also what any negative size passed to setArraySize is turned
	 * into.
	 */
	private int arraySize = CIM_Constants.ARRAYSIZE_NOT_SET;

	
	public CIMPropertyArray(ElementName name, CIMType type, CIMValueArray valueArray) {
		super(name);
		setType(type);
		setValueArray(valueArray);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CIMPropertyArray) {
			final CIMPropertyArray other = (CIMPropertyArray) obj;
			boolean ok = 
				getElementName().equals(other.getElementName()) && 
				type.equals(other.type) && 
				MiscUtil.equals(getClassOrigin(), other.getClassOrigin()) && 
				isPropagated() == other.isPropagated() && 
				arraySize == other.arraySize && 
				equalsQualifiers(other);
			if (ok) {
				// Two null arrays are equal, a null array never equals a non-null one, and two
				// non-null arrays are compared using the property's type.
				return (valueArray == null) ? (other.valueArray == null) : valueArray.equals(other.valueArray, type);
			}
		}
		return false;
	}

	public int hashCode() {
		return getElementName().hashCode();
	}

	public void merge(ICIMMergeableElement source) {
		checkWritable();
		final CIMPropertyArray sourcePropertyArray = (CIMPropertyArray) source;
		mergeQualifiers(sourcePropertyArray);
		if (valueArray == null && sourcePropertyArray.valueArray != null) {
			// The source array is cloned, and only when this property has none, so an existing
			// array is kept and the two properties never share one array.
			valueArray = (CIMValueArray) sourcePropertyArray.valueArray.clone();
		}
	}

	public Kind getKind() {
		return Kind.ARRAY;
	}

	public void setType(CIMType type) {
		checkWritable();
		InternalUtil.checkNonNull(type, "Type", this);
		this.type = type;
	}

	public CIMType getType() {
		return type;
	}

	public void setValueArray(final CIMValueArray valueArray) {
		checkWritable();
		// Stores the result of InternalUtil.getWritable rather than the argument itself.
		this.valueArray = (CIMValueArray) InternalUtil.getWritable(valueArray);
	}

	public CIMValueArray getValueArray() {
		return valueArray;
	}

	/**
	 * Sets this array's length.
	 * 
	 * @param size
	 *            new array length; a negative value marks the size as
	 *            unspecified (-1)
	 */
	public void setArraySize(int size) {
		checkWritable();
		// Example: setArraySize(-5) stores ARRAYSIZE_NOT_SET, while 0 is kept as a real size.
		arraySize = size < 0 ? CIM_Constants.ARRAYSIZE_NOT_SET : size;
	}

	/**
	 * @return this array's <code>size</code> attribute as set using
	 *         {@link #setArraySize setArraySize}, or -1 if not specified
	 */
	public int getArraySize() {
		return arraySize;
	}

	protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
		if (visitor.startPropertyArray(this)) {
			acceptVisitorForQualifiers(visitor, null);
			if (valueArray != null) {
				valueArray.acceptVisitor(visitor);
			}
			visitor.endPropertyArray(this);
		}
	}

	protected void addSubelement(CIMElement subelement) throws CIMException {
		if (subelement instanceof CIMQualifier) {
			addSubelementQualifier((CIMQualifier) subelement);
		} else if (subelement instanceof CIMValueArray) {
			// Any value array already present goes to the duplicate check, so a second value-array
			// subelement is caught there before setValueArray would replace the first.
			checkDuplicateSubelement(valueArray);
			setValueArray((CIMValueArray) subelement);
		} else {
			throw newInvalidSubelementException(subelement);
		}
	}

	protected void cloneMembersWQ(boolean includeQualifiers) {
		super.cloneMembersWQ(includeQualifiers);
		// The value array is cloned after the inherited members, so the clone gets its own copy
		// instead of sharing this one.
		if (valueArray != null) {
			valueArray = (CIMValueArray) valueArray.clone();
		}
	}

	public String toString() {
		final StringBuffer buf = new StringBuffer(64).append(getKind()).append(' ').append(getElementName()).append(" : ").append(type);
		if (valueArray != null) {
			buf.append(" = ");
			buf.append(valueArray);
		}
		return buf.toString();
	}
	
}
