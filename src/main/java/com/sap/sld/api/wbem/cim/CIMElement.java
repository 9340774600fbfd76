package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

import java.text.MessageFormat;

/**
 * Abstract base class for all classes encapsulating CIM/XML elements.
 */

public abstract
	class CIMElement implements Cloneable {

private boolean readOnly;

protected
	CIMElement()
	{
	}

public final
	Object clone()
	{
		return cloneImpl(true);
	}

/**
 * Returns a new writable object
 * that is a deep or shallow clone (depending on <code>deep</code>)
 * of this object.
 *
 * @param deep True to perform deep cloning; false for shallow cloning.
 * @see #clone()
 */
protected final
	Object cloneImpl(boolean deep)
	{
		try {
			CIMElement clone = (CIMElement) super.clone();
			// The clone always starts writable, even when cloned from a read-only element.
			clone.readOnly   = false;
			clone.cloneMembers(deep);
			return clone;
		} catch (CloneNotSupportedException ex) {
			// never happens as CIMElement is cloneable
			throw MiscUtil.newRuntimeException(ex);
		}
	}

protected abstract
	void cloneMembers(boolean clonePerElement);

/**
 * Returns an object that can be used as subelement for mutation methods
 * (<code>set...</code>, <code>add...</code>).
 * If <code>this</code> is writable and (when <code>allowsReadOnlySubelements()</code>
 * returns true) its structure contains no read-only elements, returns itself.
 * Otherwise, returns a newly allocated mutable deep clone of this object.
 */
public final
	CIMElement getWritable()
	{
		// When subelements may be read-only, the whole tree is scanned, so this can be costly for
		// large structures.
		boolean hasReadOnlyElements = readOnly
			|| (allowsReadOnlySubelements() && new ReadOnlyQueryVisitor().hasAnyReadOnlyElement(this));
		return hasReadOnlyElements? (CIMElement) clone() : this;
	}

/**
 * Returns a read-only counterpart to this object.
 * May return <code>this</code>.
 */
public final
	CIMElement getReadOnly()
	{
		// Read-only elements are returned as they are; otherwise a deep copy is frozen, leaving
		// this element writable.
		return readOnly? this : ((CIMElement) clone()).setReadOnly();
	}

/**
 * Returns whether this object is read-only.
 * @return True if read-only; false if mutable, no matter whether its elements
 * are read-only or not.
 */
public final
	boolean isReadOnly()
	{
		return readOnly;
	}

/**
 * Sets this element and all its elements to read-only state.
 *
 * @return Self.
 */
public final
	CIMElement setReadOnly()
	{
		// Already read-only elements are not visited again, on the assumption that their
		// subelements were frozen with them.
		if (!readOnly) {
			ReadOnlyVisitor.Singleton.doVisit(this);
		}
		return this;
	}

final
	void setReadOnlyFlag()
	{
		readOnly = true;
	}

/**
 * Normally called from mutation methods (<code>set...</code>, <code>add...</code>).
 * Checks whether this element is writable, and if not,
 * throws a <code>ReadOnlyException</code>.
 */
protected final
	void checkWritable()
	{
		if (readOnly) {
			throw new ReadOnlyException(this);
		}
	}

/**
 * If subelements can be in read-only state then <code>getWritable()</code>
 * must check them and return a clone when any is read-only.
 * Subclasses allowing this return true.
 */
protected
	boolean allowsReadOnlySubelements()
	{
		return false;
	}

protected abstract
	void acceptVisitor(CIMElementVisitor elementVisitor) throws CIMException;

/**
 * Adds an element that implements this element's particular subelement interface.
 * The implementation may require particular types of subelements and throws
 * a <code>CIMException</code> for others.
 */
protected abstract
	void addSubelement(CIMElement subelement) throws CIMException;

protected final
	void checkDuplicateSubelement(CIMElement subelement) throws CIMException
	{
		// null means no prior subelement, which is allowed; any non-null value means a duplicate
		// and throws.
		if (subelement != null) {
			if (subelement instanceof CIMNamedElement) {
				throw new CIMException("Can not add more than one {0} subelement with name {1} for {2}",
						new Object[] {
							MiscUtil.getClassName(subelement),
							((CIMNamedElement) subelement).getElementName(),
							MiscUtil.getClassName(this)});
			} else {
				throw new CIMException("Can not add more than one {0} subelement for {1}",
						new Object[] {
							MiscUtil.getClassName(subelement),
							MiscUtil.getClassName(this)});
			}
		}
	}

protected final
	CIMException newInvalidSubelementException(CIMElement subelement)
	{
		return new CIMException("Invalid subelement {0} for {1}",
			new Object[] {MiscUtil.getClassName(subelement), MiscUtil.getClassName(this)});
	}

protected final
	void addSubelementNotSupported()
	{
		throw new UnsupportedOperationException(MessageFormat.format("{0} does not support adding of subelements",
			MiscUtil.getClassName(this)));
	}
}
