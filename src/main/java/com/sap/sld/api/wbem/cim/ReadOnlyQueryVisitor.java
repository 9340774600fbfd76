package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Read only query visitor. A visitor variant used for querying whether a CIM element, or any of its children
 * has been tagged as read-only.
 * 
 */
final class ReadOnlyQueryVisitor extends CIMElementVisitor
{
    /** Indicates if any visited element was found read-only. */
    private boolean readOnlyFound;


    /**
     * Tells whether a given element has any read-only sub-elements.
     * 
     * @param element CIM element tree to be checked
     * @return has any read-only element been found
     */
    boolean hasAnyReadOnlyElement(CIMElement element)
    {
        try
        {
            // The answer is in readOnlyFound, which visit fills through the start callbacks.
            visit(element);
            // The flag is never reset, so an instance gives a reliable answer for only one call;
            // after a true result, later calls stay true.
            return readOnlyFound;
        }
        catch (CIMException e)
        {
            // A CIMException here is unexpected and is turned into an unchecked error.
            throw new InternalError(e.toString());
        }
    }

    /**
     * Checks whether an element is read-only and records it if so.
     * 
     * @param element CIM element to be checked
     * @return should the visitor iterates through the children of the given element
     */
    private boolean check(CIMElement element)
    {
        // Once one read-only element is found, the rest of the tree is skipped.
        if (readOnlyFound)
        {
            return false;
        }
        // A read-only element's children are not visited, because one hit already decides the
        // answer.
        if (element.isReadOnly())
        {
            readOnlyFound = true;
            return false;
        }
        
        return true;
    }
    
    protected boolean startClass(CIMClass cls)
    {
        return check(cls);
    }

    protected void endClass(CIMClass cls)
    {
    }
    
    protected boolean startInstance(CIMInstance instance)
    {
        return check(instance);
    }

    protected void endInstance(CIMInstance instance)
    {
    }
    
    protected boolean startKey(CIMReference.CIMKey key)
    {
        return check(key);
    }

    protected void endKey(CIMReference.CIMKey key)
    {
    }
    
    protected boolean startObjectWithReference(CIMObjectWithReference objWRef)
    {
        return check(objWRef);
    }

    protected void endObjectWithReference(CIMObjectWithReference objWRef)
    {
    }
    
    protected boolean startReference(CIMReference reference)
    {
        return check(reference);
    }

    protected void endReference(CIMReference reference)
    {
    }
     
    protected boolean startProperty(CIMProperty property)
    {
        return check(property);
    }

    protected void endProperty(CIMProperty property)
    {
    }
    
    protected boolean startPropertyArray(CIMPropertyArray propArray)
    {
        return check(propArray);
    }

    protected void endPropertyArray(CIMPropertyArray propArray)
    {
    }
    
    protected boolean startPropertyReference(CIMPropertyReference propRef)
    {
        return check(propRef);
    }

    protected void endPropertyReference(CIMPropertyReference propRef)
    {
    }
    
    protected boolean startQualifier(CIMQualifier qualifier)
    {
        return check(qualifier);
    }

    protected void endQualifier(CIMQualifier qualifier)
    {
    }
    
    protected boolean startQualifierDeclaration(CIMQualifierDeclaration qualDecl)
    {
        return check(qualDecl);
    }

    protected void endQualifierDeclaration(CIMQualifierDeclaration qualDecl)
    {
    }
    
    protected boolean startMessage(CIMMessage message)
    {
        return check(message);
    }

    protected void endMessage(CIMMessage message)
    {
    }
    
    protected boolean startRequest(CIMMessage.CIMRequest request)
    {
        return check(request);
    }

    protected void endRequest(CIMMessage.CIMRequest request)
    {
    }
    
    protected boolean startResponse(CIMMessage.CIMResponse response)
    {
        return check(response);
    }

    protected void endResponse(CIMMessage.CIMResponse response)
    {
    }
    
    protected boolean startParamValue(CIMMessage.CIMParamValue paramValue)
    {
        return check(paramValue);
    }

    protected void endParamValue(CIMMessage.CIMParamValue paramValue)
    {
    }

    protected boolean startDeclaration(CIMDeclaration declaration)
    {
        return check(declaration);
    }

    protected void endDeclaration(CIMDeclaration declaration)
    {
    }

    protected boolean startGroup(CIMDeclaration.CIMGroup group)
    {
        return check(group);
    }

    protected void endGroup(CIMDeclaration.CIMGroup group)
    {
    }

    protected boolean startValueArray(CIMValueArray valueArray)
    {
        return check(valueArray);
    }

    protected void endValueArray(CIMValueArray valueArray)
    {
    }
    
    protected boolean startList(CIMElementList list)
    {
        return check(list);
    }

    /**
     * Plain values carry no read-only flag of their own.
     */
    protected void processValue(String value)
    {
        //Values carry no read-only flag of their own
    }

    /**
     * A null table value has nothing to check either.
     */
    protected void processTableValueNull()
    {
        //Values carry no read-only flag of their own
    }

    protected void endList(CIMElementList list)
    {
    }
    
    protected boolean startTable(CIMTable table)
    {
        return check(table);
    }

    protected void endTable(CIMTable table)
    {
    }
    
    protected boolean startTableRowDeclaration(CIMTable.RowDeclaration rowDecl)
    {
        return check(rowDecl);
    }

    protected void endTableRowDeclaration(CIMTable.RowDeclaration rowDecl)
    {
    }
    
    protected boolean startTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
    {
        return check(cellDecl);
    }

    protected void endTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
    {
    }

    protected boolean startTableRow(CIMTable.Row row)
    {
        return check(row);
    }

    protected void endTableRow(CIMTable.Row row)
    {
    }
}
