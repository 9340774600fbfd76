/*
 * Holds the state shared by the three kinds of CIM property: the class origin name and the
 * propagated flag, with each setter refusing to run on a read-only element. Subclasses report
 * their kind through getKind, as one of the Kind constants.
 */
package com.sap.sld.api.wbem.cim;

/**
 * Base class for <i>CIMProperty</i>, <i>CIMPropertyArray</i> and <i>
 * CIMPropertyReference</i>.
 */

public abstract
	class CIMBaseProperty extends CIMNamedElementWQ {

/**
 * A fixed enumeration: the constructor is private, so only the three constants exist, and equality
 * and hash both rest on the integer ID.
 */
public static
	class Kind {
	public static final int
		ID_PROPERTY  = 1,
		ID_ARRAY     = 2,
		ID_REFERENCE = 3;

	public static final Kind
		PROPERTY  = new Kind(ID_PROPERTY),
		ARRAY     = new Kind(ID_ARRAY),
		REFERENCE = new Kind(ID_REFERENCE);

	private final int kindID;

	private
		Kind(int id) {
			kindID = id;
		}

	public
		boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Kind) {
				Kind other = (Kind) obj;
				return kindID == other.kindID;
			}
			return false;
		}

	public
		int hashCode() {
			return kindID;
		}

	public
		int getID() {
			return kindID;
		}

	public
		String toString() {
			switch (kindID) {
				case ID_PROPERTY:
					return "property";
				case ID_ARRAY:
					return "property array";
				case ID_REFERENCE:
					return "property reference";
			}
			// Any ID outside 1 to 3 falls through the switch to this text.
			return "<unknown kind of property>";
		}
	}

private ElementName classOrigin;
private boolean    isPropagated;

protected
	CIMBaseProperty(ElementName name)
	{
		super(name);
	}

public abstract
	Kind getKind();

public
	void setClassOrigin(ElementName className)
	{
		checkWritable();
		classOrigin = className;
	}

public
	ElementName getClassOrigin()
	{
		return classOrigin;
	}

public
	void setPropagated(boolean isPropagated)
	{
		checkWritable();
		this.isPropagated = isPropagated;
	}

public
	boolean isPropagated()
	{
		return isPropagated;
	}
}
