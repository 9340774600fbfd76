/*
 * Contract for building a CIMElement from a Reader, stream, byte array, String or File, failing
 * with CIMException, plus a compression flag read and set through a getter and setter.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

public interface ICIMParser
{
	CIMElement parse(Reader reader) throws CIMException;
	
	CIMElement parse(InputStream in) throws CIMException;

	CIMElement parse(byte[] data) throws CIMException;
		
	CIMElement parse(String xml) throws CIMException;

	CIMElement parse(File file) throws CIMException;

	boolean isUseCompression();

	void setUseCompression(boolean useCompression);

}
