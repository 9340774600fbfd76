/*
 * Serializes a CIM element tree into a compact tagged character stream. writeCIMElement writes a
 * header and then walks the tree through the inherited visitor. Each start/end callback writes a
 * one-character element ID when the element opens and again when it closes, and CIMBinaryUtil
 * writes the attributes between the opening ID and any child content. State shared across
 * callbacks: ignoredValues counts open elements whose value is already an attribute, so
 * processValue can reject a value that is not; refInObjWRef, ignoreReference and
 * useNameOnlyReference let property and parameter callbacks shorten or drop the next reference.
 * Because this state lives in fields, an instance handles one write at a time, and release resets
 * it after each write.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMBaseProperty;
import com.sap.sld.api.wbem.cim.CIMBaseQualifier;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMDeclaration;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMElementVisitor;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyArray;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMTable;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

//*******************************************************************************************

/**
 * Special element visitor for cim-binary writing.
 *
 */
final class CIMBinaryWriterElementVisitor extends CIMElementVisitor
{
	//=============================================================================
	
	/**
	 * Current output writer.
	 */
	private Writer			writer;
	
	/**
	 * Counter of open elements whose values are ignored, since they are 
	 * part of an attribute anyway.
	 */
	private int				ignoredValues;
	
	/**
	 * Reference that belongs to a CIMObjectWithReference that is 
	 * being processed.
	 */
	private CIMReference	refInObjWRef;
	
	/**
	 * Flag indicating that the current reference does not need to be written.
	 */
	private boolean			ignoreReference;
	
	/**
	 * Flag indicating that the current reference is written without its host 
	 * and namespace attributes.
	 */
	private boolean			useNameOnlyReference;
	

	//=============================================================================
	/**
	 * Writes the binary representation of the specified object.
	 * 
	 * @param writer
	 * @param element
	 */
	void writeCIMElement(Writer writer, CIMElement element) throws CIMException
	{
		// The callbacks receive only the element, so the writer is kept in a field where every
		// callback can reach it.
		init(writer);
		try
		{
			// The header is the marker text, a space, the format version and a terminator, and it
			// precedes the first element ID.
			writer.write("SAPCIMBINARY ");
			writer.write(CIMBinaryUtil.VERSION.toString());
			// Writer.write(int) emits one character with code 13, a carriage return, not the
			// digits "13".
			writer.write(13);
			
			// From here the inherited visit drives the start/end callbacks below in tree order,
			// and every output byte after the header comes from them.
			visit(element);
		}
		catch ( IOException ex ) 
		{
			// IOExceptions from both the header and the tree walk are rethrown as CIMException, so
			// callers handle a single exception type.
			throw CIMBinaryUtil.newIOError(ex, true);
		}
		finally 
		{
			// This runs on success and on failure, so an aborted write cannot leave a counter,
			// flag or remembered reference for the next call on the same instance.
			release();
		}
	}
	
	//=============================================================================
	
	private void init(Writer writer)
	{
		this.writer = writer;
	}
	
	private void release()
	{
		writer						= null;
		ignoredValues				= 0;
		refInObjWRef				= null;
		ignoreReference				= false;
		useNameOnlyReference		= false;
	}
	
	//=============================================================================
	
	private void appendID(char id) throws CIMException 
	{
		// A single raw character is the whole element tag, and the same character is used to open
		// and to close an element, e.g. a class is framed as 'C' … 'C'.
		try {
			writer.write(id);
		}
		catch(IOException e) {
			throw CIMBinaryUtil.newIOError(e, true);
		}
	}
	
	/**
	 * This is shared by plain properties, property arrays and reference properties. 'o' is written
	 * only when a class origin is known, while 'b' (propagated) is always written.
	 */
	private void appendClassOriginPropagated(CIMBaseProperty baseProperty)
	throws CIMException
	{
		ElementName classOrigin = baseProperty.getClassOrigin();
		if ( classOrigin != null ) {
			CIMBinaryUtil.writeStringAttribute(writer, 'o', classOrigin.toString());
		}
		CIMBinaryUtil.writeBooleanAttribute(writer, 'b', baseProperty.isPropagated()); 
	}
	
	/**
	 * This is shared by qualifiers ('Q') and qualifier declarations ('B'). It writes name, type,
	 * value and flavors in that order, and callers append their own attributes after it. Flavors
	 * take the 'z' letter, so declarations put their array size under 'y' instead.
	 */
	private void startBaseQualifier(char id, CIMBaseQualifier baseQualifier)
	throws CIMException
	{
		appendID(id);
		CIMBinaryUtil.writeStringAttribute(writer, 'n', baseQualifier.getElementName().toString());
		CIMBinaryUtil.writeTypeAttribute(writer, baseQualifier.getType());
		CIMBinaryUtil.writeStringAttribute(writer, 'v', baseQualifier.getValue());
		CIMBinaryUtil.writeFlavorsAttribute(writer, 'z', baseQualifier);
	}
	
	//=============================================================================
	// Methods which handle the different CIM elements. They implement the abstract methods in 
	// CIMElementVisitor.
	//=============================================================================

    protected boolean startClass(CIMClass cls) throws CIMException
    {
    	appendID('C');
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', cls.getElementName().toString());
		// Attribute letters have meaning only relative to the element ID: 'm' is the superclass
		// here, the namespace in a reference and the reference class in a reference property.
		ElementName superClassName = cls.getSuperclassName();
		if ( superClassName != null ) {
			CIMBinaryUtil.writeStringAttribute(writer, 'm', superClassName.toString());
		}
		return true;
    }

    protected void endClass(CIMClass cls) throws CIMException
    {
    	// A closing ID carries no attributes and repeats the opening character.
    	appendID('C');
    }

    protected boolean startInstance(CIMInstance instance) throws CIMException
    {
    	appendID('I');
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', instance.getElementName().toString());
		return true;
    }

    protected void endInstance(CIMInstance instance) throws CIMException
    {
    	appendID('I');
    }

    protected boolean startKey(CIMReference.CIMKey key) throws CIMException
    {
    	appendID('K');
    	// A singleton key is written as a bare 'K' … 'K' pair, without name, key type or value.
    	if ( ! key.isSingletonKey() )
    	{
			CIMBinaryUtil.writeStringAttribute(writer, 'n', key.getElementName().toString());
			CIMBinaryUtil.writeKeyTypeAttribute(writer, key.getKeyType());
			CIMBinaryUtil.writeStringAttribute(writer, 'v', key.getValue());
    	}
    	// The key's value is already in its 'v' attribute, so the counter lets processValue accept
    	// the value the visitor may still pass for this key. It is raised for singleton keys too,
    	// and endKey lowers it.
    	++ignoredValues;
		return true;
    }

    protected void endKey(CIMReference.CIMKey key) throws CIMException
    {
    	--ignoredValues;
    	appendID('K');
    }
    
    protected boolean startObjectWithReference(CIMObjectWithReference objWRef) 
    throws CIMException
    {
    	appendID('O');
		// The reference is kept until endObjectWithReference so that nested properties and
		// reference properties can compare themselves with its keys.
		refInObjWRef = objWRef.getReference();
		return true;
    }

    protected void endObjectWithReference(CIMObjectWithReference objWRef) 
    throws CIMException
    {
    	appendID('O');	
		refInObjWRef = null;
    }

    protected boolean startReference(CIMReference reference) throws CIMException
    {
    	// ignoreReference is set by startPropertyReference when the reference equals the one
    	// already in the object's key. It is consumed by this one reference: the flag is cleared,
    	// false is returned, and nothing is written, not even 'L'.
    	if ( ignoreReference )
    	{
    		ignoreReference = false;
    		return false;
    	}
    	
    	appendID('L');
    	// Set by startParamValue for parameter types 4 and 8 and for class references; cleared here, so only the first
    	// reference after that point loses host and namespace.
    	if ( useNameOnlyReference )
    	{
    		useNameOnlyReference = false;
    	}
    	else
    	{
    		ElementName host = reference.getHost();
    		if ( host != null ) 
    		{
    			// In a reference, the host goes under 'n', the namespace under 'm' and the class
    			// name under 'o', and each is written only when non-null.
    			CIMBinaryUtil.writeStringAttribute(writer, 'n', host.toString());
    		}

    		CIMNamespace namespace = reference.getNamespace();
    		if ( namespace != null )
    		{
    			CIMBinaryUtil.writeStringAttribute(writer, 'm', namespace.toString());
    		}
    	}
    	// The class name is written even in name-only mode, so a name-only reference still
    	// identifies its class.
    	ElementName className = reference.getClassName();
    	if ( className != null ) 
    	{
    		CIMBinaryUtil.writeStringAttribute(writer, 'o', className.toString());
    	}
    	return true;
    }

    protected void endReference(CIMReference reference) throws CIMException
    {
    	appendID('L');
    }

    protected boolean startProperty(CIMProperty property) throws CIMException
    {
    	appendID('P');
		CIMBinaryUtil.writeStringAttribute(writer, 'n', property.getElementName().toString());
		CIMBinaryUtil.writeTypeAttribute(writer,  property.getType());
		appendClassOriginPropagated(property);

		// This is raised before the key check, so the property's value is accepted by processValue
		// whether or not 'v' is written below.
		++ignoredValues;

		CIMReference.CIMKey correspondingKey = null;
		// The value is left out when the enclosing object's reference has a key of the same name
		// with an equal value, as that value already appears in the key's 'v' attribute. Example:
		// key Name="a" and property Name="a" gives no 'v'; property Name="b" drops the key and
		// writes 'v'="b".
		if ( refInObjWRef != null )
		{
			correspondingKey = refInObjWRef.getKey(property.getElementName());
			if ( correspondingKey != null )
			{
				if ( ! correspondingKey.getValue().equals(property.getValue()) )
				{
					correspondingKey = null;
				}
			}
		}

		if ( correspondingKey == null )
		{
			CIMBinaryUtil.writeStringAttribute(writer, 'v', property.getValue());
		}
		return true;
    }

    protected void endProperty(CIMProperty property) throws CIMException
    {
    	--ignoredValues;
    	appendID('P');
    }

    protected boolean startPropertyArray(CIMPropertyArray propArray) throws CIMException
    { 
    	appendID('A');
		CIMBinaryUtil.writeStringAttribute(writer, 'n', propArray.getElementName().toString());
		CIMBinaryUtil.writeTypeAttribute(writer, propArray.getType());
		appendClassOriginPropagated(propArray);
		// CIM_Constants.ARRAYSIZE_NOT_SET is the sentinel for a variable-size array.
		int arraySize = propArray.getArraySize();
		// Without a fixed size no 'z' attribute is written.
		if ( arraySize != CIM_Constants.ARRAYSIZE_NOT_SET ) {
			CIMBinaryUtil.writeIntAttribute(writer, 'z', arraySize);
		}
		return true;
    }

    protected void endPropertyArray(CIMPropertyArray propArray) throws CIMException
    {
    	appendID('A');
    }

    protected boolean startPropertyReference(CIMPropertyReference propRef) 
    throws CIMException
    {
    	appendID('R');
		CIMBinaryUtil.writeStringAttribute(writer, 'n', propRef.getElementName().toString());
		appendClassOriginPropagated(propRef);
		ElementName referenceClass = propRef.getReferenceClass();
		// The reference class is optional and is written only when the property declares one.
		if ( referenceClass != null )
		{
			CIMBinaryUtil.writeStringAttribute(writer, 'm', referenceClass.toString());
		}

		// When the object's reference has a key with this name, the flag becomes true only if that
		// key's reference equals this property's reference. The nested reference is then skipped
		// by startReference. When there is no such key, the flag keeps its current value.
		if ( refInObjWRef != null )
		{
			CIMReference.CIMKey correspondingKey = refInObjWRef.getKey(propRef.getElementName());
			if ( correspondingKey != null )
			{
				ignoreReference = correspondingKey.getReference().equals(propRef.getReference());
			}
		}
		return true;
    }
    
    protected void endPropertyReference(CIMPropertyReference propRef) 
    throws CIMException
    {
    	appendID('R');
		// This clears the flag in case no nested reference consumed it, so it cannot suppress a
		// reference belonging to a later element.
		ignoreReference = false;
    }

    protected boolean startQualifier(CIMQualifier qualifier) throws CIMException
    {
		startBaseQualifier('Q', qualifier);
    	// Qualifiers add only the propagated flag after the base attributes, while declarations
    	// add array flag, array size and scope instead.
    	CIMBinaryUtil.writeBooleanAttribute(writer, 'b', qualifier.isPropagated());
    	++ignoredValues;
    	return true;
    }

    protected void endQualifier(CIMQualifier qualifier) throws CIMException
    {
    	--ignoredValues;
    	appendID('Q');
    }

    protected boolean startQualifierDeclaration(CIMQualifierDeclaration qualDecl) 
    throws CIMException
    {
		startBaseQualifier('B', qualDecl);
		
		// isArray is a Boolean object: null means "not stated", and then no 'b' attribute is
		// written.
		Boolean isArray = qualDecl.isArray();
		if ( isArray != null ) {
			CIMBinaryUtil.writeBooleanAttribute(writer, 'b', isArray);
		}
		int arraySize = qualDecl.getArraySize();
		if ( arraySize != CIM_Constants.ARRAYSIZE_NOT_SET ) {
			// The array size goes under 'y' because 'z' already holds the flavors written by
			// startBaseQualifier.
			CIMBinaryUtil.writeIntAttribute(writer, 'y', arraySize);
		}
		CIMBinaryUtil.writeScopeAttribute(writer, 'x', qualDecl);
		
		++ignoredValues;
		
		return true;
    }

    protected void endQualifierDeclaration(CIMQualifierDeclaration qualDecl) throws CIMException
    {
    	--ignoredValues;
    	appendID('B');
    }
    
    protected boolean startMessage(CIMMessage message) throws CIMException
    {
    	appendID('N');
    	// In a message, 'n' carries the message id and 'm' carries the protocol version.
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', message.getId());
		CIMBinaryUtil.writeStringAttribute(writer, 'm', message.getProtocolVersion());
		return true;
    }
    
    protected void endMessage(CIMMessage message) throws CIMException
    {
		appendID('N');
    }
    
    protected boolean startRequest(CIMMessage.CIMRequest request) throws CIMException
    {
    	appendID('F');
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', request.getName());
		// This line requires the request to have a namespace, because toString is called on it
		// directly.
		CIMBinaryUtil.writeStringAttribute(writer, 'm', request.getNamespace().toString());
		return true;
    }
    
    protected void endRequest(CIMMessage.CIMRequest request) throws CIMException
    {
		appendID('F');
    }
    
    protected boolean startResponse(CIMMessage.CIMResponse response) throws CIMException
    {
    	appendID('E');
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', response.getName());
    	// An error response writes the error code ('z') and description ('m') but no return-value
    	// type. A normal response with a null type writes only its name.
    	if ( response.isErrorResponse() )
    	{
			CIMBinaryUtil.writeIntAttribute(writer, 'z', response.getErrorCode());
			CIMBinaryUtil.writeStringAttribute(writer, 'm', response.getErrorDescription());
    	}
    	else
    	{
			CIMMessage.CIMReturnValueType type = response.getReturnValueType();
			if ( type != null ) 
			{
				CIMBinaryUtil.writeReturnValueTypeAttribute(writer, type);
				
				List returnValues = response.getReturnValues();
				// Only class names and values carry inline values. The other known types have their
				// values written by the nested elements the visitor goes on to visit, and an unknown
				// ID stops the write.
				switch ( type.getID() )
				{
					case CIMMessage.CIMReturnValueType.ID_CLASS:
					case CIMMessage.CIMReturnValueType.ID_INSTANCE:
					case CIMMessage.CIMReturnValueType.ID_INSTANCENAME:
					case CIMMessage.CIMReturnValueType.ID_OBJECTPATH:
					case CIMMessage.CIMReturnValueType.ID_QUALIFIERDECLARATION:
					case CIMMessage.CIMReturnValueType.ID_VALUEARRAY:
					case CIMMessage.CIMReturnValueType.ID_VALUENAMEDINSTANCE:
					case CIMMessage.CIMReturnValueType.ID_VALUEOBJECTWITHPATH:
					case CIMMessage.CIMReturnValueType.ID_VALUEREFERENCE:
					case CIMMessage.CIMReturnValueType.ID_TABLE:
						break;
						
					case CIMMessage.CIMReturnValueType.ID_CLASSNAME:
					case CIMMessage.CIMReturnValueType.ID_VALUE:
						// these return values are written as attributes
						for ( int i = 0; i < returnValues.size(); ++i ) {
							CIMBinaryUtil.writeStringAttribute(
									writer, 'v', returnValues.get(i).toString());
						}
						break;
					
					default:
						throw new CIMException("Unsupported CIM parameter value type: {0}", new Object[] { type });
				}
			}
    	}
		return true;
    }
    
    protected void endResponse(CIMMessage.CIMResponse response) throws CIMException
    {
		appendID('E');
    }

    protected boolean startParamValue(CIMMessage.CIMParamValue paramValue) throws CIMException
    {
    	appendID('H');
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', paramValue.getName());
    	Object value = paramValue.getValue();
    	// With a null value only 'H' and the name are written: no type attribute and no value. The
    	// counter below is still raised.
    	if ( value != null )
    	{
			// The type attribute is written before any value so that it precedes the value in the
			// stream.
			CIMBinaryUtil.writeParamValueTypeAttribute(writer, paramValue.getType());
			switch ( paramValue.getType().getID() )
			{
				case CIMMessage.CIMParamValueType.ID_CLASS:
				case CIMMessage.CIMParamValueType.ID_INSTANCE:
				case CIMMessage.CIMParamValueType.ID_QUALIFIERDECLARATION:
				case CIMMessage.CIMParamValueType.ID_VALUEARRAY:
					break;
					
				case CIMMessage.CIMParamValueType.ID_CLASSNAME:
				case CIMMessage.CIMParamValueType.ID_VALUE:
					{
						String s;
						// For a reference value its class name is written, and the nested class
						// reference without host and namespace, as a class name holds none.
						if ( value instanceof CIMReference ) {
							s = ((CIMReference) value).getClassName().toString();
							useNameOnlyReference = true;
						} else {
							s = value.toString();
						}
						CIMBinaryUtil.writeStringAttribute(writer, 'v', s);
						
					}
					break;
					
				case CIMMessage.CIMParamValueType.ID_INSTANCENAME:
				case CIMMessage.CIMParamValueType.ID_VALUENAMEDINSTANCE:
					// the nested reference is written without host and namespace
					useNameOnlyReference = true;
					break;
					
				default:
					throw new CIMException("Internal error: Unknown parameter type {0}", new Object[] { paramValue.getType() });
			}
    	}
		// This covers every parameter type, so whatever value the visitor passes inside the
		// parameter is accepted by processValue.
		++ignoredValues;
		return true;
    }
    
    protected void endParamValue(CIMMessage.CIMParamValue paramValue) throws CIMException
    {
    	--ignoredValues;
    	// This resets the name-only flag in case no nested reference consumed it, so it cannot
    	// strip host and namespace from a reference in a later parameter.
    	useNameOnlyReference = false;
		appendID('H');
    }

    
    protected boolean startDeclaration(CIMDeclaration declaration) throws CIMException
    {
    	appendID('D');
		return true;
    }
    
    protected void endDeclaration(CIMDeclaration declaration) throws CIMException
    {
		appendID('D');
    }
    
    protected boolean startGroup(CIMDeclaration.CIMGroup group) throws CIMException
    {
    	appendID('G');
		return true;
    }
    
    protected void endGroup(CIMDeclaration.CIMGroup group) throws CIMException
    {
		appendID('G');
    }
    
    protected boolean startValueArray(CIMValueArray valueArray) throws CIMException
    {
		// All values are written here as 'v' attributes between an opening and a closing 'M', in
		// index order. The closing ID is written here and endValueArray writes nothing, so an
		// empty array gives just "MM".
		appendID('M');
		for ( int i = 0; i < valueArray.size(); ++i )
		{
			String value = valueArray.getValue(i);
			CIMBinaryUtil.writeStringAttribute(writer, 'v', value);
		}
		appendID('M');
		return false;
    }
    
    protected void endValueArray(CIMValueArray valueArray) 
    {
    }

    protected boolean startList(CIMElementList list) 
    {
    	// A list writes no ID of its own, so its members appear inline in the parent's stream.
    	return true;
    }
    
    protected void endList(CIMElementList list) 
    {
    }

    protected boolean startTable(CIMTable table) throws CIMException
    {
    	appendID('T');
    	return true;
    }

    protected void endTable(CIMTable table) throws CIMException
    {
    	appendID('T');
    }
    
    protected boolean startTableRowDeclaration(CIMTable.RowDeclaration rowDecl) throws CIMException
    {
    	appendID('W');
    	return true;
    }

    protected void endTableRowDeclaration(CIMTable.RowDeclaration rowDecl) throws CIMException
    {
    	appendID('W');
    }
    
    protected boolean startTableCellDeclaration(CIMTable.CellDeclaration cellDecl) throws CIMException
    {
    	// Reference cells are tagged 'Y' and all other cells 'X'. endTableCellDeclaration makes
    	// the same choice, so the opening and closing tags match.
    	if ( cellDecl.isReference() )
    	{
    		appendID('Y');
    	}
    	else
    	{
    		appendID('X');
    	}

    	String strVal = cellDecl.getName().toString();
    	CIMBinaryUtil.writeStringAttribute(writer, 'n', strVal);

    	if ( cellDecl.isReference() )
    	{
    		// A reference cell records its target class under 'm' in place of the type attribute
    		// that other cells write.
    		strVal = cellDecl.getRefClassName().toString();
    		CIMBinaryUtil.writeStringAttribute(writer, 'm', strVal);
    	}
    	else
    	{
    		CIMType type = cellDecl.getCimType();
    		CIMBinaryUtil.writeTypeAttribute(writer, type);
    	}
    	
    	CIMBinaryUtil.writeBooleanAttribute(writer, 'b', cellDecl.isArray());
    	int intVal = cellDecl.getArraySize();
    	if ( intVal != CIMTable.CellDeclaration.ARRAYSIZE_NOT_SET )
    	{
    		CIMBinaryUtil.writeIntAttribute(writer, 'z', intVal);
    	}
    	// The cell index is written one-based, so cell index 0 is written as 'y' = 1.
    	intVal = cellDecl.getCellIndex() + 1;
   		CIMBinaryUtil.writeIntAttribute(writer, 'y', intVal);
    	// A sort position or direction that is not set is left out.
    	intVal = cellDecl.getSortPos();
		if ( intVal != CIMTable.CellDeclaration.SORTPOS_NOT_SET )
		{
			CIMBinaryUtil.writeIntAttribute(writer, 'x', intVal);
		}
    	intVal = cellDecl.getSortDir();
		if ( intVal != CIMTable.CellDeclaration.SORTDIR_NOT_SET ) 
		{
			CIMBinaryUtil.writeIntAttribute(writer, 'w', intVal);
		}

		return true;
    }

    protected void endTableCellDeclaration(CIMTable.CellDeclaration cellDecl) 
    throws CIMException
    {
    	if ( cellDecl.isReference() )
    	{
    		appendID('Y');
    	}
    	else
    	{
    		appendID('X');
    	}
    }

    protected boolean startTableRow(CIMTable.Row row) throws CIMException
    {
    	appendID('Z');
    	
    	// The number of values comes from the row declaration, so one entry is written per
    	// declared cell, in declaration order.
    	int size = row.getRowDeclaration().size();
    	for ( int i = 0; i < size; ++i )
    	{
    		Object obj = row.getValue(i);
        	// Strings and nulls are wrapped in 'V' … 'V'. Value arrays and references are visited
        	// recursively, writing their own 'M' or 'L' elements. Any other type aborts the write
        	// with a CIMException.
        	if ( obj != null && ! (obj instanceof String)  )
    		{
    			if ( obj instanceof CIMValueArray) 
    			{
    				visit((CIMValueArray)obj);
    			} 
    			else if ( obj instanceof CIMReference ) 
    			{
    				visit((CIMReference)obj);
    			}
    			else
    			{
    				throw new CIMException("Value type {0} not supported in CIMTable", 
    						new Object[] { obj.getClass().getName() });
    			}
    		}
        	else
        	{
        		// plain string values (or null) are written as attribute
        		appendID('V');
    			CIMBinaryUtil.writeStringAttribute(writer, 'v', (String) obj);
        		appendID('V');
        	}
    	}
    	
    	// The row's closing 'Z' is written here and endTableRow is empty, so this method writes
    	// the whole row.
    	appendID('Z');
    	
    	return false;
    }
    
    protected void endTableRow(CIMTable.Row row) throws CIMException
    {
    }
    
    //------------------------------------------
    
    protected void processValue(String value) throws CIMException
    {
    	// Values are only allowed in the case of an ignored element, since they 
		// are written always in an attribute already !
		if ( ignoredValues == 0 ) 
		{
			throw new CIMException("Internal error, value must be written as attribute", null);
		}
    }
    
    protected void processTableValueNull() throws CIMException
    {
    	throw new UnsupportedOperationException("Not yet implemented");
    }
}
//*******************************************************************************************
