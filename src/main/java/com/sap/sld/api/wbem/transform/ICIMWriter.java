/*
 * Contract for serialising one CIMElement to a Writer, OutputStream or StringBuffer, or returning
 * it as bytes or a String, with separate compressed variants; each method reports failure through
 * CIMException.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.OutputStream;
import java.io.Writer;

public interface ICIMWriter
{
	void write(Writer writer, CIMElement element) throws CIMException;
	
	void write(OutputStream out, CIMElement element) throws CIMException;
	
	void write(StringBuffer sb, CIMElement element) throws CIMException;
	
	void writeCompressed(OutputStream out, CIMElement element) throws CIMException;
	
	byte[] toByteArray(CIMElement element) throws CIMException;
	
	byte[] toCompressed(CIMElement element) throws CIMException;
	
	String toString(CIMElement element) throws CIMException;
}
