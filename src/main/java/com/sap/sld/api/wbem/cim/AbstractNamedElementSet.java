/*
 * Keeps a set of named CIM elements behind a small abstract API of lookup by name, removal,
 * iteration and size, with the storage itself supplied by subclasses. newInstance is the only
 * factory here and always builds a NamedElemSetWithList. Cloning copies the object with
 * Object.clone and then lets the subclass replace its members through cloneMembers. acceptVisitor
 * uses get and iterator together to visit a chosen set of names first and everything else
 * afterwards.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

import java.util.Iterator;

abstract class AbstractNamedElementSet implements Cloneable {
static
	AbstractNamedElementSet newInstance(boolean sorted) {
		return new NamedElemSetWithList(sorted);
	}

static
	AbstractNamedElementSet clone(AbstractNamedElementSet elemSet) {
		// A null or empty set yields null rather than an empty copy, so callers see "no elements"
		// as null in both cases.
		return elemSet != null && !elemSet.isEmpty()? (AbstractNamedElementSet) elemSet.clone() : null;
	}

static
	AbstractNamedElementSet cloneShallow(AbstractNamedElementSet elemSet) {
		return elemSet != null && !elemSet.isEmpty()? (AbstractNamedElementSet) elemSet.clone(false) : null;
	}

protected final
	Object clone() {
		return clone(true);
	}

private final
	Object clone(boolean clonePerElement) {
		try {
			// super.clone copies only the fields; cloneMembers must then give the copy its own
			// containers, and with clonePerElement true its own elements as well.
			AbstractNamedElementSet clone = (AbstractNamedElementSet) super.clone();
			clone.cloneMembers(clonePerElement);
			return clone;
		} catch (CloneNotSupportedException e) {
			// never happens
			throw MiscUtil.newRuntimeException(e);
		}
	}

abstract
	void cloneMembers(boolean clonePerElement);

abstract
	void set(CIMNamedElement element, CIMElement subelement);

abstract
	CIMNamedElement remove(ElementName elementName, CIMElement superelement);

abstract
	CIMNamedElement get(ElementName elementName);

abstract
	Iterator iterator(CIMElement superelement);

abstract
	int size();

abstract
	boolean isEmpty();

/**
 * For example, with prependNames {A, B} and a set iterating C, A, B, the visit order is A, B, C.
 * Prepended names that are absent from the set are simply skipped.
 */
final
	void acceptVisitor(CIMElementVisitor elementVisitor, ElementName[] prependNames, CIMElement superElement) throws CIMException {

		// first, visit the elements with the prescribed names
		if (prependNames != null) {
			for (int i = 0; i < prependNames.length; i++) {
				CIMNamedElement element = get(prependNames[i]);
				if (element != null) {
					element.acceptVisitor(elementVisitor);
				}
			}
		}

		// now visit the rest
		Iterator iter = iterator(superElement);
		while (iter.hasNext()) {
			CIMNamedElement element = (CIMNamedElement) iter.next();
			// Elements already visited through prependNames are skipped here so that none is
			// visited twice.
			if (prependNames != null && containsName(prependNames, element.getElementName())) {
				continue;
			}
			element.acceptVisitor(elementVisitor);
		}
	}

private
	boolean containsName(ElementName[] elementNames, ElementName key) {
		for (int i = 0; i < elementNames.length; i++) {
			if (elementNames[i].equals(key)) {
				return true;
			}
		}
		return false;
	}
}
