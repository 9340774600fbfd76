package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;

/**
 * This base class represents a CIM element with a name.
 * <P>
 */
public abstract class CIMNamedElement extends CIMElement
{

	private ElementName name;

	protected CIMNamedElement(ElementName name)
	{
		InternalUtil.checkNonNull(name, "Name", this);
		this.name = name;
	}

	/**
	 * Returns the name of this element which is never <code>null</code>.
	 */
	public final ElementName getElementName()
	{
		return this.name;
	}

	/**
	 * Adjusts this element's name to the given equivalent {@link ElementName}.
	 * 
	 * @throws CIMIllegalArgumentException
	 *             if the given name is not equal to the current name.
	 */
	public final void adjustName(ElementName name) throws CIMIllegalArgumentException
	{
		checkWritable();

		// Only an equal name may take the place of the current one, so the element's identity
		// never changes. A null name is passed to equals; what happens then depends on
		// ElementName.
		if (!this.name.equals(name))
		{
			throw new CIMIllegalArgumentException("Can not adjust name {0} to {1}", new Object[]
			{ this.name, name });
		}

		this.name = name;
	}

}
