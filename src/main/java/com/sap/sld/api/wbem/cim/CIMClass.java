/*
 * Models a CIM class declaration: a class name, an optional superclass name, and the qualifiers
 * and properties managed by CIMObject. A visitor walk runs startClass, then the qualifiers with
 * association, aggregation and indication first, then the properties, then endClass. If startClass
 * returns false, the whole class is skipped. createInstanceTemplate turns the class's properties
 * into a new CIMInstance, optionally filtered by whether they are propagated and by name.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents a <i>CLASS</i> declaration element in a CIM namespace.
 * <br>
 * Consists of a classname, optional superclassname, optional qualifiers,
 * and properties.
 */

public final
	class CIMClass extends CIMObject {

/**
 * This order fixes where these qualifiers come first in any visitor output, such as a serialized
 * class.
 */
private static final ElementName[]
	// qualifiers visited first, in this order
	PREPEND_QUALIFIER_NAMES = new ElementName[] {
		SLDElementNames.Q_ASSOCIATION, SLDElementNames.Q_Aggregation, SLDElementNames.Q_INDICATION
	};

private ElementName superclassName;

public
	CIMClass(ElementName className, ElementName superName)
	{
		super(className);
		superclassName = superName;
	}

protected
	void acceptVisitor(CIMElementVisitor visitor) throws CIMException
	{
		if (visitor.startClass(this)) {
			acceptVisitorForQualifiers(visitor, PREPEND_QUALIFIER_NAMES);
			acceptVisitorForProperties(visitor);
			visitor.endClass(this);
		}
	}

/**
 * Any property kind is accepted through CIMBaseProperty, along with qualifiers; any other
 * subelement raises a CIMException.
 */
protected
	void addSubelement(CIMElement subelement) throws CIMException
	{
		if (subelement instanceof CIMBaseProperty) {
			addSubelementBaseProperty((CIMBaseProperty) subelement);
		} else
		if (subelement instanceof CIMQualifier) {
			addSubelementQualifier((CIMQualifier) subelement);
		} else {
			throw newInvalidSubelementException(subelement);
		}
	}

public
	void merge(ICIMMergeableElement peerElement)
	{
		checkWritable();
		// A peer that is not a CIMClass fails this cast with a ClassCastException.
		mergeWritable((CIMClass) peerElement);
	}

public
	boolean equals(Object obj)
	{
		if (this == obj) return true;

		if (obj instanceof CIMClass) {
			CIMClass other = (CIMClass) obj;
			return getElementName().equals(other.getElementName())
			       && MiscUtil.equals(superclassName, other.superclassName)
			       && equalsProperties(other)
			       && equalsQualifiers(other);
		}

		return false;
	}

public
	int hashCode()
	{
		// The hash uses only the name, which stays consistent with equals because equal classes
		// always share a name.
		return getElementName().hashCode();
	}

public
	boolean isAssociation()
	{
		// A class with at least one reference property counts as an association even without the
		// Association qualifier being true.
		return CIM_Util.isQualifierTrue(SLDElementNames.Q_ASSOCIATION, this)
			// or the class has a reference property
			|| iterateProperties(CIMBaseProperty.Kind.REFERENCE).hasNext();
	}

public
	boolean isAbstract()
	{
		return CIM_Util.isQualifierTrue(SLDElementNames.Q_Abstract, this);
	}

public
	boolean isIndication()
	{
		return CIM_Util.isQualifierTrue(SLDElementNames.Q_INDICATION, this);
	}

public
	ElementName getSuperclassName()
	{
		return superclassName;
	}

public
	void setSuperclassName(ElementName superName)
	{
		checkWritable();

		superclassName = superName;
	}

public
	List getKeyProperties()
	{
		ArrayList result = new ArrayList();
		// Only plain properties are scanned, so arrays and references never appear as keys, even
		// if they carry a true Key qualifier.
		Iterator iter = iterateProperties(CIMBaseProperty.Kind.PROPERTY);
		while (iter.hasNext()) {
			CIMProperty property = (CIMProperty) iter.next();
			if (CIM_Util.isQualifierTrue(SLDElementNames.Q_Key, property)) {
				result.add(property);
			}
		}
	return result;
	}

/**
 * Properties whose names are in propNames are left out, and with localOnly true propagated ones
 * are too. For example, with local a, propagated b and local reference r, localOnly true and
 * propNames {a}, the template holds only r.
 */
public
	CIMInstance createInstanceTemplate(boolean localOnly, boolean classOrigin, Set propNames)
	{
		CIMInstance instTemplate = new CIMInstance(getElementName());
		// add the class properties, skipping the names in propNames
		Iterator iter = iterateProperties(null);
		while (iter.hasNext()) {
			CIMBaseProperty clsProperty = (CIMBaseProperty) iter.next();
			if (!localOnly || !clsProperty.isPropagated()) {
				ElementName name = clsProperty.getElementName();
				if (propNames == null || !propNames.contains(name)) {
					// create clone of class property
					CIMBaseProperty instProperty;
					if (clsProperty instanceof CIMPropertyReference) {
						CIMPropertyReference clsPropRef = (CIMPropertyReference) clsProperty;
						// References are rebuilt with a null value, copying only the reference
						// class, the propagated flag and, when classOrigin is true, the origin.
						CIMPropertyReference instPropRef = new CIMPropertyReference(clsPropRef.getElementName(), null);
						instPropRef.setReferenceClass(clsPropRef.getReferenceClass());
						instPropRef.setPropagated(clsPropRef.isPropagated());
						if (classOrigin) {
							instPropRef.setClassOrigin(clsPropRef.getClassOrigin());
						}
						instProperty = instPropRef;
					} else {
						instProperty = (CIMBaseProperty) clsProperty.clone(false);
						if (!classOrigin) {
							// clone has origin set if class property has one
							instProperty.setClassOrigin(null);
						}
					}
					instTemplate.setBaseProperty(instProperty);
				}
			}
		}
	return instTemplate;
	}

public
	CIMInstance createInstanceTemplateComplete()
	{
		// Includes every property, with class origins and no name filter.
		return createInstanceTemplate(false, true, null);
	}

public
	String toString()
	{
	return new StringBuffer(64).append("class ").append(getElementName()).toString();
	}
}
