/*
 * Serialises CIM elements as XML by handing each write to one visitor created in the constructor;
 * the indent flag lives only in that visitor, so changing it affects every later write.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.Writer;

public final class CIMXmlWriter extends AbstractCIMWriter
{
	private final CIMXmlWriterElementVisitor xmlVisitor;
	
	public CIMXmlWriter(boolean indent)
	{
		super();
		xmlVisitor = new CIMXmlWriterElementVisitor();
		xmlVisitor.setIndent(indent);
	}

	public boolean isIndent()
	{
		return xmlVisitor.isIndent();
	}

	public void setIndent(boolean indent)
	{
		xmlVisitor.setIndent(indent);
	}

	protected void writeImpl(Writer writer, CIMElement element) throws CIMException
	{
		xmlVisitor.writeCIMElement(writer, element);
	}
}
