package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

//===========================================================================
/**
 * Instances of this class represent a qualifier.
 *
 * @see CIMQualifierDeclaration
 */
public final class CIMQualifier extends CIMBaseQualifier
{
	private boolean isPropagated;


	//-----------------------------------------------------------------------
	/**
	 * Creates a qualifier with a single <i>scalar value</i> (as opposed to
	 * array). Qualifiers do not have an array-flag as {@link CIMQualifierDeclaration}.
	 *
	 * @param value can be <b>null</b>.
	 * @see #CIMQualifier(ElementName, CIMType, CIMValueArray)
	 */
	public CIMQualifier(ElementName name, CIMType type, String value)
	{
		super(name, type, value);
	}


	//-----------------------------------------------------------------------
	/**
	 * Creates a qualifier with an <i>array of values</i> (as opposed to a
	 * scalar value).
	 *
	 * @see #CIMQualifier(ElementName, CIMType, String)
	 */
	public CIMQualifier(ElementName name, CIMType type, CIMValueArray valueArray)
	{
		super(name, type, valueArray);
	}


	//-----------------------------------------------------------------------
	/**
	 * Creates a qualifier of type 'boolean', whose value is 'true' or 'false'
	 * depending on the argument, encoded as CIM boolean.
	 */
	public CIMQualifier(ElementName name, boolean value)
	{
		// The boolean is stored as a CIM boolean string, so the qualifier has type BOOLEAN and a
		// scalar value.
		super(name, CIMType.BOOLEAN, CIM_Util.toCIMBoolean(value));
	}


	//-----------------------------------------------------------------------
	/**
	 * @param obj if not a {@link CIMQualifier}, the method returns <b>false</b>.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof CIMQualifier)
		{
			CIMQualifier other = (CIMQualifier)obj;
			return
				this.isPropagated == other.isPropagated &&
				this.equalsDefinition(other);
		}
		return false;
	}


	//-----------------------------------------------------------------------
	public int hashCode()
	{
		// Hashes only the name; qualifiers that differ only in value or flags land in the same
		// bucket.
		return getElementName().hashCode();
	}


	/**
	 * Overrides superclass.
	 */
	public void merge(ICIMMergeableElement source)
	{
		checkWritable();
		mergeWritable((CIMQualifier)source);
		// do not migrate 'isPropagated'
	}


	//-----------------------------------------------------------------------
	public boolean equalsDefinition(CIMQualifier other)
	{
		return super.equalsDefinition(other);
	}


	//-----------------------------------------------------------------------
	/**
	 * @param propagated if 'true', this qualifier was propagated from a
	 * <i>different</i> class/instance, which initially defined the given qualifier.
	 */
	public void setPropagated(boolean propagated)
	{
		checkWritable();
		this.isPropagated = propagated;
	}


	//-----------------------------------------------------------------------
	/**
	 * @see #setPropagated(boolean)
	 */
	public boolean isPropagated()
	{
		return isPropagated;
	}


	//----------------------------------------------------------------------------
	protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
	{
		if (visitor.startQualifier(this))
		{
			acceptVisitorForValueElement(visitor);
			visitor.endQualifier(this);
		}
	}


	//----------------------------------------------------------------------------
	public String toString()
	{
		StringBuffer buf = new StringBuffer(64)
		.append("qualifier ")
		.append(getElementName())
		.append(" : ")
		.append(getType());
		// A scalar value is printed in place of the value array when both are set.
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
// class CIMQualifier
