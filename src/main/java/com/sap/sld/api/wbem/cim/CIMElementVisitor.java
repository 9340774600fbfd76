/*
 * Defines the callback contract for walking a tree of CIM elements. A caller passes the root to
 * visit, which hands control to that element's acceptVisitor; the element then calls back the
 * matching start method, visits its own sub-elements, and calls the matching end method. As
 * CIMInstance shows, a start method returning false makes the element skip its sub-elements and
 * the end call. Subclasses build their output or state across these paired calls, so each start is
 * matched by its end only when it returned true.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Visitor for visiting CIM elements and their sub-elements. The methods are called from the implementations of the
 * {@link CIMElement#acceptVisitor} abstract method of the respective CIM elements.
 * 
 */
public abstract class CIMElementVisitor {

    /**
     * Protected so that only subclasses can be created, since every callback is abstract.
     */
    protected CIMElementVisitor() {
    }

    /**
     * Visits the given CIM element and all its related elements.
     * 
     * @param e
     *            The element to visit
     */
    protected final void visit( final CIMElement e ) throws CIMException {
        // Double dispatch: the element, not the visitor, picks which start/end pair to call and in
        // what order its sub-elements are visited.
        e.acceptVisitor( this );
    }

    /**
     * Returning false skips the class's contents and its endClass call, following the same pattern
     * as startInstance.
     */
    protected abstract boolean startClass( CIMClass c ) throws CIMException;

    protected abstract void endClass( CIMClass c ) throws CIMException;

    /**
     * Called from CIMInstance.acceptVisitor; returning true makes the instance visit its
     * qualifiers, then its properties, then call endInstance.
     */
    protected abstract boolean startInstance( CIMInstance i ) throws CIMException;

    /**
     * Reached only after startInstance returned true and all qualifiers and properties were
     * visited.
     */
    protected abstract void endInstance( CIMInstance i ) throws CIMException;

    /**
     * Keys belong to a CIMReference, so these calls come between that reference's start and end
     * calls when the reference visits its keys.
     */
    protected abstract boolean startKey( CIMReference.CIMKey k ) throws CIMException;

    protected abstract void endKey( CIMReference.CIMKey k ) throws CIMException;

    protected abstract boolean startObjectWithReference( CIMObjectWithReference r ) throws CIMException;

    protected abstract void endObjectWithReference( CIMObjectWithReference r ) throws CIMException;

    protected abstract boolean startReference( CIMReference r ) throws CIMException;

    protected abstract void endReference( CIMReference r ) throws CIMException;

    /**
     * Each start method returns whether the element's sub-elements and matching end method should
     * follow.
     */
    protected abstract boolean startProperty( CIMProperty p ) throws CIMException;

    protected abstract void endProperty( CIMProperty p ) throws CIMException;

    protected abstract boolean startPropertyArray( CIMPropertyArray a ) throws CIMException;

    protected abstract void endPropertyArray( CIMPropertyArray a ) throws CIMException;

    protected abstract boolean startPropertyReference( CIMPropertyReference r ) throws CIMException;

    protected abstract void endPropertyReference( CIMPropertyReference r ) throws CIMException;

    protected abstract boolean startQualifier( CIMQualifier q ) throws CIMException;

    protected abstract void endQualifier( CIMQualifier q ) throws CIMException;

    protected abstract boolean startQualifierDeclaration( CIMQualifierDeclaration q ) throws CIMException;

    protected abstract void endQualifierDeclaration( CIMQualifierDeclaration q ) throws CIMException;

    protected abstract boolean startMessage( CIMMessage m ) throws CIMException;

    protected abstract void endMessage( CIMMessage m ) throws CIMException;

    protected abstract boolean startRequest( CIMMessage.CIMRequest r ) throws CIMException;

    protected abstract void endRequest( CIMMessage.CIMRequest r ) throws CIMException;

    protected abstract boolean startResponse( CIMMessage.CIMResponse r ) throws CIMException;

    protected abstract void endResponse( CIMMessage.CIMResponse r ) throws CIMException;

    protected abstract boolean startParamValue( CIMMessage.CIMParamValue v ) throws CIMException;

    protected abstract void endParamValue( CIMMessage.CIMParamValue v ) throws CIMException;

    protected abstract boolean startDeclaration( CIMDeclaration d ) throws CIMException;

    protected abstract void endDeclaration( CIMDeclaration d ) throws CIMException;

    protected abstract boolean startGroup( CIMDeclaration.CIMGroup g ) throws CIMException;

    protected abstract void endGroup( CIMDeclaration.CIMGroup g ) throws CIMException;

    protected abstract boolean startValueArray( CIMValueArray a ) throws CIMException;

    protected abstract void endValueArray( CIMValueArray a ) throws CIMException;

    protected abstract boolean startList( CIMElementList l ) throws CIMException;

    protected abstract void endList( CIMElementList l ) throws CIMException;

    protected abstract boolean startTable( CIMTable t ) throws CIMException;

    protected abstract void endTable( CIMTable t ) throws CIMException;

    protected abstract boolean startTableRowDeclaration( CIMTable.RowDeclaration d ) throws CIMException;

    protected abstract void endTableRowDeclaration( CIMTable.RowDeclaration d ) throws CIMException;

    protected abstract boolean startTableCellDeclaration( CIMTable.CellDeclaration d ) throws CIMException;

    protected abstract void endTableCellDeclaration( CIMTable.CellDeclaration d ) throws CIMException;

    protected abstract boolean startTableRow( CIMTable.Row r ) throws CIMException;

    protected abstract void endTableRow( CIMTable.Row r ) throws CIMException;

    /**
     * Receives a value as text rather than as an element, so it has no start/end pair and no
     * return value to cut the walk short.
     */
    protected abstract void processValue( String valueStr ) throws CIMException;

    /**
     * Like processValue, this is a single callback with no paired end call.
     */
    protected abstract void processTableValueNull() throws CIMException;

}
