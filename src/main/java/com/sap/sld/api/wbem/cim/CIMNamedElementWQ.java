package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;

import java.util.Collections;
import java.util.Iterator;

/**
 * This class represents a CIM element with a name and optional qualifiers.
 * <P>
 */
public abstract class CIMNamedElementWQ extends CIMNamedElement implements ICIMMergeableElement
{

	/**
	 * Null means no qualifiers; an empty set is created lazily and turned back to null when it is
	 * found empty.
	 */
	private AbstractNamedElementSet	qualifiers;

	protected CIMNamedElementWQ(ElementName name)
	{
		super(name);
	}

	protected final void acceptVisitorForQualifiers(CIMElementVisitor visitor, ElementName[] prependNames)
			throws CIMException
	{
		if (this.qualifiers != null)
		{
			// A set left empty is reset to null here while visiting, so that later null checks
			// hold.
			if (this.qualifiers.isEmpty())
			{
				this.qualifiers = null;
			}
			else
			{
				this.qualifiers.acceptVisitor(visitor, prependNames, this);
			}
		}
	}

	protected final void addSubelementQualifier(CIMQualifier qualifier) throws CIMException
	{
		// Reports a duplicate if a qualifier with this name is already present; otherwise
		// setQualifier would replace it silently.
		checkDuplicateSubelement(getQualifier(qualifier.getElementName()));
		setQualifier(qualifier);
	}

	/**
	 * Merges qualifiers from the given source qualifiable element into the qualifiers of this
	 * qualifiable element.
	 */
	protected final void mergeQualifiers(CIMNamedElementWQ source)
	{
		Iterator srcQualIter = source.iterateQualifiers();
		while (srcQualIter.hasNext())
		{
			CIMQualifier sourceQualifier = (CIMQualifier) srcQualIter.next();
			ElementName name = sourceQualifier.getElementName();
			CIMQualifier targetQualifier = getQualifier(name);

			// An existing qualifier is merged in place; a missing one is added as a clone so that
			// the source never shares its qualifier objects with this element.
			if (targetQualifier != null)
			{
				// Merge into the existing qualifier.
				targetQualifier.merge(sourceQualifier);
			}
			else
			{
				// Add this qualifier.
				setQualifier((CIMQualifier) sourceQualifier.clone());
			}
		}
	}

	public final Object clone(boolean includeQualifiers)
	{
		// Cloned shallowly first, so the clone decides below whether to copy the qualifiers or
		// drop them.
		CIMNamedElementWQ clone = (CIMNamedElementWQ) super.cloneImpl(false);
		clone.cloneMembersWQ(includeQualifiers);
		return clone;
	}

	protected final void cloneMembers(boolean deep)
	{
		if (deep)
		{
			cloneMembersWQ(true);
		}
	}

	protected void cloneMembersWQ(boolean includeQualifiers)
	{
		// Without qualifiers the clone gets null instead of the shared set, so it does not change
		// the original's qualifiers.
		this.qualifiers = (includeQualifiers ? AbstractNamedElementSet.clone(this.qualifiers) : null);
	}

	/**
	 * Compares this qualifiable element's qualifiers with the given qualifiable element's qualifiers.
	 */
	protected final boolean equalsQualifiers(CIMNamedElementWQ other)
	{
		// The number of qualifiers must be the same.
		int thisCount = (this.qualifiers == null ? 0 : this.qualifiers.size());
		// A null set and an empty set both count as zero, so they compare equal.
		int otherCount = (other.qualifiers == null ? 0 : other.qualifiers.size());

		if (thisCount != otherCount)
		{
			return false;
		}

		// The same qualifiers must be contained.
		if (thisCount != 0)
		{
			for (Iterator iter = iterateQualifiers(); iter.hasNext();)
			{
				CIMQualifier thisQualifier = (CIMQualifier) iter.next();
				// Equal counts plus a match for each of this element's names are enough, because
				// names are unique within a set. A missing name gives null, and this qualifier's
				// equals decides the result.
				CIMQualifier otherQualifier = other.getQualifier(thisQualifier.getElementName());

				// Qualifiers with the same names must be equal.
				if (!thisQualifier.equals(otherQualifier))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Adds the given qualifier to this qualifiable element.
	 */
	public final void setQualifier(CIMQualifier qualifier)
	{
		if (this.qualifiers == null)
		{
			this.qualifiers = AbstractNamedElementSet.newInstance(false);
		}
		// Setting a qualifier under an existing name replaces it, and the stored object comes from
		// getWritable.
		this.qualifiers.set((CIMQualifier) qualifier.getWritable(), this);
	}

	/**
	 * Removes and returns the qualifier with the given name if present; otherwise returns
	 * <code>null</code>.
	 */
	public final CIMQualifier removeQualifier(ElementName qualifierName)
	{
		if (this.qualifiers == null)
		{
			return null;
		}

		// Remove qualifier.
		CIMQualifier removed = (CIMQualifier) this.qualifiers.remove(qualifierName, this);

		// Remove qualifier set if empty.
		if (this.qualifiers.isEmpty())
		{
			// Keeps the rule that an empty set is stored as null.
			this.qualifiers = null;
		}

		return removed;
	}

	/**
	 * Returns the qualifier with the given name if present; otherwise <code>null</code>.
	 */
	public final CIMQualifier getQualifier(ElementName qualifierName)
	{
		return (this.qualifiers == null ? null : (CIMQualifier) this.qualifiers.get(qualifierName));
	}

	/**
	 * Returns the value of the qualifier with the given name.
	 * 
	 * @return The value of the qualifier if present; otherwise <code>null</code>.
	 */
	public final String getQualifierValue(ElementName name)
	{
		CIMQualifier qualifier = getQualifier(name);
		return (qualifier == null ? null : qualifier.getValue());
	}

	/**
	 * Sets the value of the qualifier with the given name.
	 */
	public final void setQualifierValue(ElementName name, String value) throws CIMIllegalStateException
	{
		CIMQualifier qualifier = getQualifier(name);

		if (qualifier == null)
		{
			throw new CIMIllegalStateException("No qualifier named {0} found in {1}", new Object[]
			{ name, this });
		}

		qualifier.setValue(value);
	}

	/**
	 * Returns the value array of the qualifier with the given name.
	 */
	public final CIMValueArray getQualifierValueArray(ElementName name)
	{
		CIMQualifier qualifier = getQualifier(name);
		return (qualifier == null ? null : qualifier.getValueArray());
	}

	/**
	 * Sets the value array of the qualifier with the given name.
	 */
	public final void setQualifierValueArray(ElementName name, CIMValueArray valueArray)
			throws CIMIllegalStateException
	{
		CIMQualifier qualifier = getQualifier(name);

		if (qualifier == null)
		{
			throw new CIMIllegalStateException("No qualifier named {0} found in {1}", new Object[]
			{ name, this });
		}

		qualifier.setValueArray(valueArray);
	}

	/**
	 * Returns an iterator over {@link CIMQualifier} objects defined for this qualifiable element.
	 */
	public final Iterator iterateQualifiers()
	{
		if (this.qualifiers == null)
		{
			// Gives an empty iterator instead of null when there are no qualifiers.
			return Collections.EMPTY_LIST.iterator();
		}

		return this.qualifiers.iterator(this);
	}

	/**
	 * Returns the number of qualifiers defined for this qualifiable element.
	 */
	public final int countQualifiers()
	{
		return (this.qualifiers == null ? 0 : this.qualifiers.size());
	}

	/**
	 * Removes all qualifiers associated with this qualifiable element.
	 */
	public final void clearQualifiers()
	{
		checkWritable();
		this.qualifiers = null;
	}

	/**
	 * Merges the given source element into this element.
	 * <p>
	 * 
	 * @param source
	 *            The element that should be merged into this element.
	 */
	public abstract void merge(ICIMMergeableElement source);

}
