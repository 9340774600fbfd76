/*
 * Models a CIM property whose value is a reference, with an optional reference class name; both
 * may be null. Every setter and merge calls checkWritable first. setReference rejects a reference
 * that carries a namespace and stores it through InternalUtil.getWritable. Visitors see the
 * qualifiers before the reference, and addSubelement sends parsed qualifiers and the reference
 * into the same setters a caller would use.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

//===========================================================================
/**
 * Instances of this class represent a reference-valued property.
 */
public final class CIMPropertyReference extends CIMBaseProperty
{
	private CIMReference reference;				// __NULL_ALLOWED__
	private ElementName referenceClass;			// __NULL_ALLOWED__

	public CIMPropertyReference(ElementName name, CIMReference reference)
	{
		super(name);
		setReference(reference);
	}


	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof CIMPropertyReference)
		{
			CIMPropertyReference other = (CIMPropertyReference)obj;
			// Equality covers the name, reference, reference class, class origin, propagated flag
			// and qualifiers; MiscUtil.equals is used for the fields that may be null.
			return
				this.getElementName().equals(other.getElementName()) &&
				MiscUtil.equals(this.reference, other.reference) &&
				MiscUtil.equals(this.getReferenceClass(), other.getReferenceClass()) &&
				MiscUtil.equals(this.getClassOrigin(), other.getClassOrigin()) &&
				this.isPropagated() == other.isPropagated() &&
				this.equalsQualifiers(other);
		}
		return false;
	}


	public int hashCode()
	{
		// Only the element name is hashed, which stays consistent with equals because equal
		// properties always have equal names.
		return getElementName().hashCode();
	}


	/**
	 * Overrides superclass.
	 */
	public void merge(ICIMMergeableElement source)
	{
		checkWritable();
		// A source that is not a CIMPropertyReference makes this cast throw ClassCastException.
		CIMPropertyReference sourcePropertyReference = (CIMPropertyReference)source;
		mergeQualifiers(sourcePropertyReference);
		// Merging only fills gaps, so values already set here win over the source's; the source's
		// reference is cloned so the two properties do not share one object.
		if (referenceClass == null)
			referenceClass = sourcePropertyReference.referenceClass;
		if (reference == null && sourcePropertyReference.reference != null)
			reference = (CIMReference)sourcePropertyReference.reference.clone();
	}


	/**
	 * Overrides superclass.
	 */
	public CIMBaseProperty.Kind getKind()
	{
		return CIMBaseProperty.Kind.REFERENCE;
	}


	/**
	 * @param reference must be {@link CIMReference}, can be <b>null</b>.
	 */
	public void setReference(CIMReference reference)
	{
		checkWritable();
		// A null reference skips the namespace check and clears the value.
		if (reference != null)
			InternalUtil.checkNonNamespace(reference, "Reference", this);
		this.reference = (CIMReference)InternalUtil.getWritable(reference);
	}


	/**
	 * Returns the value that was specified by {@link #setReference(CIMReference)}.
	 */
	public CIMReference getReference()
	{
		return reference;
	}


	/**
	 * @param referenceClass can be <b>null</b>.
	 */
	public void setReferenceClass(ElementName referenceClass)
	{
		checkWritable();
		this.referenceClass = referenceClass;
	}


	/**
	 * Returns the value that was specified by {@link #setReferenceClass(ElementName)}.
	 */
	public ElementName getReferenceClass()
	{
		return referenceClass;
	}


	/**
	 * Overrides superclass.
	 */
	protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
	{
		if (visitor.startPropertyReference(this))
		{
			acceptVisitorForQualifiers(visitor, null);
			if (reference != null)
				reference.acceptVisitor(visitor);
			visitor.endPropertyReference(this);
		}
	}


	/**
	 * Overrides superclass.
	 */
	protected void addSubelement(CIMElement subelement) throws CIMException
	{
		if (subelement instanceof CIMQualifier)
		{
			addSubelementQualifier((CIMQualifier)subelement);
		}
		else if (subelement instanceof CIMReference)
		{
			// The current reference is passed to checkDuplicateSubelement before setReference
			// would overwrite it.
			checkDuplicateSubelement(reference);
			setReference((CIMReference)subelement);
		}
		else
		{
			throw newInvalidSubelementException(subelement);
		}
	}


	/**
	 * Overrides superclass.
	 */	
	protected void cloneMembersWQ(boolean includeQualifiers)
	{
		super.cloneMembersWQ(includeQualifiers);
		// After the superclass copies its members, the reference is cloned so the copy and the
		// original do not share it.
		if (reference != null)
			reference = (CIMReference)reference.clone();
	}


	public String toString()
	{
		StringBuffer buf = new StringBuffer(64)
		.append(getKind())
		.append(' ')
		.append(getElementName());
		// The text is the kind and name, then " : class" and " = reference" only when those fields
		// are set.
		if (referenceClass != null)
		{
			buf.append(" : ");
			buf.append(referenceClass);
		}
		if (reference != null)
		{
			buf.append(" = ");
			buf.append(reference);
		}
		return buf.toString();
	}
}
// class CIMPropertyReference
