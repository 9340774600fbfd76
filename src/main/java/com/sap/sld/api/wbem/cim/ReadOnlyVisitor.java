/*
 * Marks a whole CIM element tree read-only by walking it with the CIMElementVisitor traversal.
 * Every start callback sets the read-only flag of the element it receives and returns true, so the
 * walk always continues into that element's children, while the end callbacks and both value
 * callbacks do nothing. Unlike ReadOnlyQueryVisitor, which stops descending at the first read-only
 * element, this visitor never prunes, so subtrees of elements that are already read-only are still
 * visited. The class keeps no fields, which lets the one shared Singleton serve every caller.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Read only visitor. A variant of visitor which goes through a CIM element tree, sets all of them readonly
 * and then goes on.
 * 
 */
final class ReadOnlyVisitor extends CIMElementVisitor
{
	/** A visitor preserving no state and thus safe to be used as a singleton. */
    static final ReadOnlyVisitor Singleton = new ReadOnlyVisitor();


	/** Creation only from within this class. */
    private ReadOnlyVisitor()
    {
    }


	/**
	 * Goes through a CIM element tree, sets all of them as read-only.
	 * 
	 * @param element CIM element tree to be made read-only
	 */
	void doVisit(CIMElement element)
	{
		// visit declares the checked CIMException; none of the callbacks here throw it, and any
		// that does arrive is turned into an unchecked InternalError so callers need no throws
		// clause.
		try
		{
			visit(element);
		}
		catch (CIMException e)
		{
			throw new InternalError(e.toString());
		}
	}

	
	protected boolean startClass(CIMClass cls)
	{
		// Returning true after setting the flag lets the walk go on into the class's children so
		// they are flagged too; returning false would leave them writable.
		cls.setReadOnlyFlag();
		return true;
	}

	protected void endClass(CIMClass cls)
	{
	}

	protected boolean startInstance(CIMInstance instance)
	{
        instance.setReadOnlyFlag();
		return true;
	}

	protected void endInstance(CIMInstance instance)
	{
	}

	protected boolean startKey(CIMReference.CIMKey key)
	{
		key.setReadOnlyFlag();
		return true;
	}

	protected void endKey(CIMReference.CIMKey key)
	{
	}

	protected boolean startObjectWithReference(CIMObjectWithReference objWRef)
	{
        objWRef.setReadOnlyFlag();
		return true;
	}

	protected void endObjectWithReference(CIMObjectWithReference objWRef)
	{
	}

	protected boolean startReference(CIMReference reference)
	{
		// References are flagged as elements of their own; their keys get flagged separately
		// through startKey when the walk reaches them.
		reference.setReadOnlyFlag();
		return true;
	}
	
	protected void endReference(CIMReference reference)
	{
	}

	protected boolean startProperty(CIMProperty property)
	{
		property.setReadOnlyFlag();
		return true;
	}

	protected void endProperty(CIMProperty property)
	{
	}

	protected boolean startPropertyArray(CIMPropertyArray propArray)
	{
		propArray.setReadOnlyFlag();
		return true;
	}

	protected void endPropertyArray(CIMPropertyArray propArray)
	{
	}
	
	protected boolean startPropertyReference(CIMPropertyReference propRef)
	{
		propRef.setReadOnlyFlag();
		return true;
	}

	protected void endPropertyReference(CIMPropertyReference propRef)
	{
	}

    protected boolean startQualifier(CIMQualifier qualifier)
    {
        qualifier.setReadOnlyFlag();
		return true;
    }

	protected void endQualifier(CIMQualifier qualifier)
	{
	}
    
    protected boolean startQualifierDeclaration(CIMQualifierDeclaration qualDecl)
    {
        qualDecl.setReadOnlyFlag();
        return true;
    }

	protected void endQualifierDeclaration(CIMQualifierDeclaration qualDecl)
	{
	}
    
    protected boolean startDeclaration(CIMDeclaration declaration)
    {
        declaration.setReadOnlyFlag();
        return true;
    }

	protected void endDeclaration(CIMDeclaration declaration)
	{
	}

    protected boolean startGroup(CIMDeclaration.CIMGroup group)
    {
        group.setReadOnlyFlag();
        return true;
    }

	protected void endGroup(CIMDeclaration.CIMGroup group)
	{
	}

	protected boolean startMessage(CIMMessage message)
	{
		message.setReadOnlyFlag();
		return true;
	}

	protected void endMessage(CIMMessage message)
	{
	}

	protected boolean startRequest(CIMMessage.CIMRequest request)
	{
		request.setReadOnlyFlag();
		return true;
	}

	protected void endRequest(CIMMessage.CIMRequest request)
	{
	}

	protected boolean startResponse(CIMMessage.CIMResponse response)
	{
		response.setReadOnlyFlag();
		return true;
	}

	protected void endResponse(CIMMessage.CIMResponse response)
	{
	}

	protected boolean startParamValue(CIMMessage.CIMParamValue paramValue)
	{
		// The message, its request or response, and each parameter value are flagged one by one,
		// because the walk reaches each of them as a separate element.
		paramValue.setReadOnlyFlag();
		return true;
	}

	protected void endParamValue(CIMMessage.CIMParamValue paramValue)
	{
	}

	protected boolean startValueArray(CIMValueArray valueArray)
	{
		valueArray.setReadOnlyFlag();
		return true;
	}

	protected void endValueArray(CIMValueArray valueArray)
	{
	}

	protected boolean startList(CIMElementList list)
	{
		// The list itself carries the flag; its string entries reach processValue, which has
		// nothing to set.
		list.setReadOnlyFlag();
		return true;
	}

	protected void endList(CIMElementList list)
	{
	}

	protected boolean startTable(CIMTable table)
	{
		// The table gets its own flag; its row declarations, cell declarations and rows are
		// flagged by the callbacks below when the walk reaches them.
		table.setReadOnlyFlag();
		return true;
	}

	protected void endTable(CIMTable table)
	{
	}

	protected boolean startTableRowDeclaration(CIMTable.RowDeclaration rowDecl)
	{
		rowDecl.setReadOnlyFlag();
		return true;
	}

	protected void endTableRowDeclaration(CIMTable.RowDeclaration rowDecl)
	{
	}

	protected boolean startTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
	{
		cellDecl.setReadOnlyFlag();
		return true;
	}

	protected boolean startTableRow(CIMTable.Row row)
	{
		row.setReadOnlyFlag();
		return true;
	}

	/**
	 * All end callbacks are empty because all work happens on entry, and nothing needs finishing
	 * after the children are done.
	 */
	protected void endTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
	{
	}

	protected void endTableRow(CIMTable.Row row)
	{
	}

	protected void processValue(String value)
	{
		//Nothing to be made read-only here
	}

	protected void processTableValueNull()
	{
		//Nothing to be made read-only here
	}
}
