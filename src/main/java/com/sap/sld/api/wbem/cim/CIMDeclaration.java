package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;

import java.util.Iterator;

/**
 * The root element of the CIM document.<br>
 * Contains <i>CIMGroup</i> subelements.
 */

public final
	class CIMDeclaration extends CIMElement {

/**
 * Represents a group of CIM objects in a CIM document,
 * with an optional namespace reference.
 */
public static final
	class CIMGroup extends CIMElement {
private CIMReference namespaceReference;
private CIMElementList objects;

public
	CIMGroup() {
		objects = new CIMElementList();
	}

protected
	void cloneMembers(boolean clonePerElement) {
		// A shallow clone shares the namespace reference and the object list with the source.
		if (clonePerElement) {
			if (namespaceReference != null) {
				namespaceReference = (CIMReference) namespaceReference.clone();
			}
			objects            = (CIMElementList) objects.clone();
		}
	}

protected
	void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
		if (visitor.startGroup(this)) {
			if (namespaceReference != null) {
				namespaceReference.acceptVisitor(visitor);
			}
			objects.acceptVisitor(visitor);
			visitor.endGroup(this);
		}
	}

protected
	void addSubelement(CIMElement subelement) throws CIMException {
		// CIMObject is tested first, so an element that matched several branches would be added as
		// a CIMObject.
		if (subelement instanceof CIMObject) {
			add((CIMObject) subelement);
			return;
		}
		if (subelement instanceof CIMObjectWithReference) {
			add((CIMObjectWithReference) subelement);
			return;
		}
		if (subelement instanceof CIMQualifierDeclaration) {
			add((CIMQualifierDeclaration) subelement);
			return;
		}
		// A reference subelement sets the namespace and goes through the namespace check, which
		// may throw.
		if (subelement instanceof CIMReference) {
			setNamespaceReference((CIMReference) subelement);
			return;
		}
		throw newInvalidSubelementException(subelement);
	}

/**
 * Sets the namespace name or namespace path of this group.
 * The reference must be a namespace reference.
 *
 * @param namespaceReference The reference object (name or path) to be set.
 * If null, cleans the property (removes previously set reference).
 */
public
	void setNamespaceReference(CIMReference namespaceReference) throws CIMIllegalArgumentException	{
		checkWritable();

		if (namespaceReference == null) {
			this.namespaceReference = null;
		} else
		if (namespaceReference.isNamespace()) {
			// A read-only reference is stored as a writable copy.
			this.namespaceReference = (CIMReference) InternalUtil.getWritable(namespaceReference);
		} else {
			throw new CIMIllegalArgumentException("Not a namespace reference: {0}", /*NOI18N*/ new Object[] {namespaceReference});
		}
	}

/**
 * Returns the namespace name or namespace path for this group.
 *
 * @return The namespace reference, or null if not set.
 */
public
	CIMReference getNamespaceReference()
	{
		return this.namespaceReference;
	}

/**
 * Adds a <i>CIMQualifierDeclaration</i> named element to this Group.
 *
 * @param qualifierDeclaration CIM object to add
 */
public
	void add(CIMQualifierDeclaration qualifierDeclaration) {
		// getWritable may add a copy instead of the argument, so later changes by the caller might
		// not show in the group.
		objects.add(qualifierDeclaration.getWritable());
	}

/**
 * Adds the specified CIM class or method declaration to this Group.
 *
 * @param cimObject CIM class or method declaration object to add
 */
public
	void add(CIMObject cimObject) {
		objects.add(cimObject.getWritable());
	}

/**
 * Adds the specified CIM instance or instancename declaration to this Group.
 *
 * @param namedObject CIM instance or instancename declaration to add
 */
public
	void add(CIMObjectWithReference namedObject) {
		objects.add(namedObject.getWritable());
	}

/**
 * Returns the group contents.
 * The contents are represented as a list of
 * <i>CIMQualifierDeclaration</i>,
 * <i>CIMObject</i>, and
 * <i>CIMObjectWithReference</i>.
 * The list may be empty but is never null.
 */
public
	CIMElementList getObjects() {
		return objects;
	}
}

private CIMElementList groups = new CIMElementList();

public
	CIMDeclaration() {
	}

protected
	void cloneMembers(boolean clonePerElement) {
		if (clonePerElement) {
			// A shallow clone shares the groups list with the source.
			groups = (CIMElementList) groups.clone();
		}
	}

protected
	void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
		if (visitor.startDeclaration(this)) {
			groups.acceptVisitor(visitor);
			visitor.endDeclaration(this);
		}
	}

protected
	void addSubelement(CIMElement subelement) throws CIMException
	{
		if (subelement instanceof CIMGroup) {
			add((CIMGroup) subelement);
		} else {
			throw newInvalidSubelementException(subelement);
		}
	}

/**
 * Adds the specified group of objects to this Declaration.
 */
public
	void add(CIMGroup group) {
		// The stored group may be a copy of the argument when the argument or its contents are
		// read-only.
		groups.add(group.getWritable());
	}

/**
 * Returns the iterator for groups as set by <code>add()</code> methods.
 *
 * @return Iterator for the added <i>CIMGroup</i> elements; empty iterator if
 * no groups added.
 */
public
	Iterator iterateGroups() {
		return groups.iterator();
	}
}
