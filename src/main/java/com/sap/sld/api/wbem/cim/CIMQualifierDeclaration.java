package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

//===========================================================================
public final class CIMQualifierDeclaration extends CIMBaseQualifier
{
	private Boolean isArray;
	private int arraySize = CIM_Constants.ARRAYSIZE_NOT_SET;

	// scope:
	private boolean scopeClass = true;				// default: true
	private boolean scopeAssociation = true;		// default: true
	private boolean scopeReference = true;			// default: true
	private boolean scopeProperty = true;			// default: true
	private boolean scopeMethod = true;				// default: true
	private boolean scopeParameter = true;			// default: true
	private boolean scopeIndication = true;			// default: true


	//----------------------------------------------------------------------------
	public CIMQualifierDeclaration(ElementName name, CIMType type)
	{
		// The array-flag starts as FALSE, not null; setIsArray(Boolean) is the only way to make it
		// null.
		super(name, type, (String)null);
		this.isArray = Boolean.FALSE;
	}


	//----------------------------------------------------------------------------
	/**
	 * @param obj if not a {@link CIMQualifierDeclaration}, the method returns <b>false</b>.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof CIMQualifierDeclaration)
		{
			CIMQualifierDeclaration other = (CIMQualifierDeclaration)obj;
			boolean retval =
				super.equalsDefinition(other) &&
				this.scopeClass == other.scopeClass &&
				this.scopeAssociation == other.scopeAssociation &&
				this.scopeReference == other.scopeReference &&
				this.scopeProperty == other.scopeProperty &&
				this.scopeMethod == other.scopeMethod &&
				this.scopeParameter == other.scopeParameter &&
				this.scopeIndication == other.scopeIndication &&
				this.arraySize == other.arraySize;
			if (retval == false)
				return false;
			// Special processing for the array-flag:
			// One of the flags might be null, the other one not. If the evaluated flag is in
			// both cases true or both cases false, return true for equality.
			Boolean thisIsArray = this.isArray == null ? this.isArrayQualifier() : this.isArray;
			Boolean otherIsArray = other.isArray == null ? other.isArrayQualifier() : other.isArray;
			return MiscUtil.equals(thisIsArray, otherIsArray);
		}
		return false;
	}


	//-----------------------------------------------------------------------
	public int hashCode()
	{
		return getElementName().hashCode();
	}


	//----------------------------------------------------------------------------
	/**
	 * Overrides superclass.
	 */
	public void merge(ICIMMergeableElement source)
	{
		checkWritable();
		// Only the value is merged; the scope flags, array-flag and array size are not.
		mergeWritable((CIMBaseQualifier)source);
	}


	//----------------------------------------------------------------------------
	/**
	 * @return the array-flag as specified by {@link #setIsArray(Boolean)};
	 * can be <b>null</b>. See also {@link #isArrayQualifier()}.
	 */
	public Boolean isArray()
	{
		return isArray;
	}


	//----------------------------------------------------------------------------
	/**
	 * @param arg see {@link #isArray()}.
	 */
	public void setIsArray(Boolean arg)
	{
		checkWritable();
		this.isArray = arg;
	}


	//----------------------------------------------------------------------------
	/**
	 * @param arg see {@link #isArray()}.
	 */
	public void setIsArray(boolean arg)
	{
		setIsArray(arg ? Boolean.TRUE : Boolean.FALSE);
	}


	//----------------------------------------------------------------------------
	/**
	 * This method tries to determine the array-flag of this qualifier declaration
	 * based on the following properties of it:
	 * <ul>
	 * <li>If 'value' is set, the method returns 'false'.
	 * <li>If 'valueArray' is set, the method returns 'true'.
	 * <li>Otherwise the method returns the value of 'isArray', which can be 'null'.
	 * </ul>
	 */
	public Boolean isArrayQualifier()
	{
		// A scalar value wins over a value array; if both were set, the result is FALSE.
		if (getValue() != null)
			return Boolean.FALSE;
		if (getValueArray() != null)
			return Boolean.TRUE;
		return isArray;
	}


	//-----------------------------------------------------------------------
	/**
	 * @param size a negative value means unbounded.
	 */
	public void setArraySize(int size)
	{
		checkWritable();
		// Any negative size is stored as -1, so -5 and -1 compare equal in equals().
		this.arraySize = size < 0 ? CIM_Constants.ARRAYSIZE_NOT_SET : size;
	}


	//-----------------------------------------------------------------------
	/**
	 * @return -1 means unbounded; default = -1.
	 */
	public int getArraySize()
	{
		return arraySize;
	}


	/**
	 * @return the scope 'Reference'. If setGlobalScope(boolean)
	 * or setScopeReference(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeReference(boolean)}.
	 */
	public boolean isScopeReference()
  {
		return scopeReference;
  }

	/**
	 * @return the scope 'Property'. If setGlobalScope(boolean)
	 * or setScopeProperty(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeProperty(boolean)}.
	 */
	public boolean isScopeProperty()
  {
		return scopeProperty;
  }

	/**
	 * @return the scope 'Parameter'. If setGlobalScope(boolean)
	 * or setScopeParameter(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeParameter(boolean)}.
	 */
	public boolean isScopeParameter()
  {
		return scopeParameter;
  }

	/**
	 * @return the scope 'Method'. If setGlobalScope(boolean)
	 * or setScopeMethod(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeMethod(boolean)}.
	 */
	public boolean isScopeMethod()
  {
		return scopeMethod;
  }

	/**
	 * @return the scope 'Indication'. If setGlobalScope(boolean)
	 * or setScopeIndication(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeIndication(boolean)}.
	 */
	public boolean isScopeIndication()
  {
		return scopeIndication;
  }

	/**
	 * @return the scope 'Class'. If setGlobalScope(boolean)
	 * or setScopeClass(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeClass(boolean)}.
	 */
	public boolean isScopeClass()
  {
		return scopeClass;
  }

	/**
	 * @return the scope 'Association'. If setGlobalScope(boolean)
	 * or setScopeAssociation(boolean) was never called, the method returns 'true'.
	 * See also method {@link CIMQualifierDeclaration#setScopeAssociation(boolean)}.
	 */
	public boolean isScopeAssociation()
  {
		return scopeAssociation;
  }


	public void setScopeAssociation(boolean scopeAssociation)
  {
		checkWritable();
		this.scopeAssociation = scopeAssociation;
  }


	public void setScopeClass(boolean scopeClass)
  {
		checkWritable();
		this.scopeClass = scopeClass;
  }


	public void setScopeIndication(boolean scopeIndication)
  {
		checkWritable();
		this.scopeIndication = scopeIndication;
  }


	public void setScopeMethod(boolean scopeMethod)
  {
		checkWritable();
		this.scopeMethod = scopeMethod;
  }


	public void setScopeParameter(boolean scopeParameter)
  {
		checkWritable();
		this.scopeParameter = scopeParameter;
  }


	public void setScopeProperty(boolean scopeProperty)
  {
		checkWritable();
		this.scopeProperty = scopeProperty;
  }


	public void setScopeReference(boolean scopeReference)
  {
		checkWritable();
		this.scopeReference = scopeReference;
  }


	/**
	 * This is just a shortcut to the use of similar methods.
	 * In particular, it is the same to the use of {@link CIMQualifierDeclaration#setScopeClass(boolean)},
	 * {@link CIMQualifierDeclaration#setScopeAssociation(boolean)},
	 * {@link CIMQualifierDeclaration#setScopeReference(boolean)},
	 * {@link CIMQualifierDeclaration#setScopeProperty(boolean)},
	 * {@link CIMQualifierDeclaration#setScopeMethod(boolean)},
	 * {@link CIMQualifierDeclaration#setScopeParameter(boolean)},
	 * {@link CIMQualifierDeclaration#setScopeIndication(boolean)}.
	 */
	public void setGlobalScope(boolean globalScope)
  {
		// Sets all seven scope flags at once, skipping the setters, so the writable check runs
		// only once.
		checkWritable();
		this.scopeIndication = globalScope;
		this.scopeParameter = globalScope;
		this.scopeMethod = globalScope;
		this.scopeProperty = globalScope;
		this.scopeReference = globalScope;
		this.scopeAssociation = globalScope;
		this.scopeClass = globalScope;
  }


	//----------------------------------------------------------------------------
	protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
	{
		if (visitor.startQualifierDeclaration(this))
		{
			acceptVisitorForValueElement(visitor);
			visitor.endQualifierDeclaration(this);
		}
	}


	/**
	 * This method returns a {@link CIMQualifier} instance. <p>
	 *
	 * The following members of the new instance are inherited from this qualifier declaration,
	 * if set:<br>
	 * <ul>
	 * <li>Name, see {@link #getElementName()}
	 * <li>Type, see {@link #getType()}
	 * <li>Value or value array, {@link #getValue()}, {@link #getValueArray()}
	 * <li>Flavor attributes, see {@link #isOverridable()}, {@link #isTranslatable()}, etc.
	 * </ul>
	 */
	public CIMQualifier newQualifier()
	{
		// The value array is cloned so that the new qualifier and this declaration share no array.
		CIMQualifier qualifier = new CIMQualifier(this.getElementName(), this.getType(), this.getValue());
		CIMValueArray valueArray = this.getValueArray();
		if (valueArray != null)
			qualifier.setValueArray((CIMValueArray)valueArray.clone());
		// Only the four flavor flags are copied; scope, array-flag and array size stay with the
		// declaration.
		qualifier.setOverridable(this.isOverridable());
		qualifier.setToSubclass(this.isToSubclass());
		qualifier.setToInstance(this.isToInstance());
		qualifier.setTranslatable(this.isTranslatable());
		return qualifier;
	}


	//----------------------------------------------------------------------------
	public String toString()
	{
		StringBuffer buf = new StringBuffer(64)
		.append("qualifier declaration ")
		.append(getElementName())
		.append(" : ")
		.append(getType());
		// Prints "[]" only for an explicit TRUE; an array-flag derived from a value array is not
		// shown.
		if (isArray != null && isArray)
			buf.append("[]");
		if (getValue() != null)
		{
			buf.append(" = ");
			buf.append(getValue());
		}
		else if (getValueArray() != null)
		{
			buf.append(" = ");
			buf.append(getValueArray());
		}
		return buf.toString();
	}
}
// class CIMQualifierDeclaration
