/*
 * Holds a CIM qualifier's type, one value and four flavor flags, and supports the visitor walk,
 * cloning, merging and definition comparison. The value is kept in one field that holds either a
 * String or a CIMValueArray, so setting one kind clears the other. Every setter first calls
 * checkWritable, and the constructors call these same setters. merge is left to subclasses, which
 * can use mergeWritable to fill a missing value from a more general qualifier.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

public abstract
	class CIMBaseQualifier extends CIMNamedElement implements ICIMMergeableElement {

// value is either a String or a CIMValueArray
private CIMType  type;
/**
 * getValue and getValueArray each return null when the field holds the other kind; setValue(null)
 * leaves no value at all.
 */
private Object   valueObject;

/**
 * Flavor defaults: overridable and toSubclass start true, while toInstance and translatable start
 * false.
 */
private boolean flavorOverridable = true;
private boolean flavorToSubclass  = true;
private boolean flavorToInstance;
private boolean flavorTranslatable;

protected
	CIMBaseQualifier(ElementName name, CIMType type, String value)
	{
		super(name);

		// setType rejects a null type through checkNonNull, so every qualifier carries a type.
		setType(type);
		setValue(value);
	}

protected
	CIMBaseQualifier(ElementName name, CIMType type, CIMValueArray valueArray)
	{
		super(name);

		setType(type);
		setValueArray(valueArray);
	}

protected
	void acceptVisitorForValueElement(CIMElementVisitor visitor) throws CIMException
	{
		if (valueObject != null) {
			if (valueObject instanceof String) {
				String value = (String) valueObject;
				visitor.processValue(value);
			} else {
				// value is a CIMValueArray
				CIMValueArray valueArray = (CIMValueArray) valueObject;
				valueArray.acceptVisitor(visitor);
			}
		}
	}

protected
	void addSubelement(CIMElement subelement) throws CIMException
	{
		// Only one value array is accepted: if one is already present, checkDuplicateSubelement
		// throws. An earlier String value is silently replaced.
		if (subelement instanceof CIMValueArray) {
			if (valueObject instanceof CIMValueArray) {
				// some valueArray exists already -> reject second
				checkDuplicateSubelement((CIMValueArray) valueObject);
			}
			setValueArray((CIMValueArray) subelement);
		} else {
			// invalid subelement received
			throw newInvalidSubelementException(subelement);
		}
	}

/**
 * A String value can be shared because it is immutable, so only an array is cloned, and only for a
 * deep clone; a shallow clone shares the array.
 */
protected
	void cloneMembers(boolean clonePerElement)
	{
		// clone valueArray if necessary
		if (clonePerElement && (valueObject instanceof CIMValueArray)) {
			valueObject = ((CIMValueArray) valueObject).clone();
		}
	}

protected final
	void mergeWritable(CIMBaseQualifier generalQualifier)
	{
		// The local value always wins: if this has "x" and the general qualifier has "y", "x" is
		// kept. Only a missing value is filled in.
		if (valueObject == null && generalQualifier.valueObject != null) {
			valueObject = generalQualifier.valueObject;
			if (valueObject instanceof CIMValueArray) {
				// do not share the value array with the source qualifier
				valueObject = ((CIMValueArray) valueObject).clone();
			}
		}
	}

/**
 * The name, type and all four flavors must match before the values are compared. String values are
 * compared through CIM_Util.valuesAreEqual using this qualifier's type, and arrays through
 * CIMValueArray.equals with that type.
 */
protected
	boolean equalsDefinition(CIMBaseQualifier other)
	{
		if (this == other) return true;

		boolean eq = getElementName().equals(other.getElementName())
		             && type.equals(other.type)
		             && flavorOverridable == other.flavorOverridable
		             && flavorToInstance  == other.flavorToInstance
		             && flavorToSubclass  == other.flavorToSubclass
		             && flavorTranslatable == other.flavorTranslatable;
		if (!eq) {
			return false;
		}

		// value handling
		if (valueObject == null) {
			// Two missing values count as equal, while a String is never equal to an array.
			return other.valueObject == null;
		}
		if (valueObject instanceof String) {
			if (other.valueObject instanceof String) {
				return CIM_Util.valuesAreEqual(
					valueObject.toString(),
					other.valueObject.toString(),
					type);
			} else {
				return false;
			}
		} else
		if (other.valueObject instanceof CIMValueArray) {
			CIMValueArray thisValueArray  = (CIMValueArray) this.valueObject;
			CIMValueArray otherValueArray = (CIMValueArray) other.valueObject;

			return thisValueArray.equals(otherValueArray, type);
		} else {
			return false;
		}
	}

public
	void setType(CIMType type)
	{
		checkWritable();
		InternalUtil.checkNonNull(type, "Type", this);
		this.type = type;
	}

public
	CIMType getType()
	{
		return type;
	}

public
	void setValue(String value)
	{
		checkWritable();
		valueObject = value;
	}

public
	String getValue()
	{
		return valueObject instanceof String? (String) valueObject : null;
	}

public
	void setValueArray(CIMValueArray valueArray)
	{
		checkWritable();
		// getWritable hands back the array itself when it is writable, or a writable clone when it
		// is not.
		valueObject = InternalUtil.getWritable(valueArray);
	}

public
	CIMValueArray getValueArray()
	{
		return valueObject instanceof CIMValueArray? (CIMValueArray) valueObject : null;
	}

public abstract
	void merge(ICIMMergeableElement abstractGeneralElement);

public
	boolean isOverridable()
	{
		return flavorOverridable;
	}

public
	boolean isToSubclass()
	{
		return flavorToSubclass;
	}

public
	boolean isToInstance()
	{
		return flavorToInstance;
	}

public
	boolean isTranslatable()
	{
		return flavorTranslatable;
	}

public
	void setOverridable(boolean overridable)
	{
		checkWritable();
		flavorOverridable = overridable;
	}

public
	void setToSubclass(boolean toSubclass)
	{
		checkWritable();
		flavorToSubclass = toSubclass;
	}

public
	void setToInstance(boolean toInstance)
	{
		checkWritable();
		flavorToInstance = toInstance;
	}

public
	void setTranslatable(boolean translatable)
	{
		checkWritable();
		flavorTranslatable = translatable;
	}
}
