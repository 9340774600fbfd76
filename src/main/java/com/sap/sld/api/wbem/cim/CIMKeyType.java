package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;

/**
 * Class for CIM types of instance key properties.
 * 
 * <P>
 * The following CIM key types are supported:
 * <ul>
 * <li><code>boolean</code>
 * <li><code>numeric</code>
 * <li><code>string</code>
 * </ul>
 * 
 * <P>
 * This is a "factory" class for key types. Only one instance exists for each
 * key type. The instances can be accessed by the static variables
 * {@link #BOOLEAN}, {@link #NUMERIC}, and {@link #STRING}. Because there is
 * only one instance of each key type, object equality (<code>==</code>) can
 * be used instead of the <code>equals</code> method to compare two types.
 * 
 */
public final class CIMKeyType {

    public final static int ID_BOOLEAN = 1;

    /**
     * These IDs are just distinct tags used by hashCode and the toString switch; they must stay
     * unique.
     */
    public final static int ID_STRING = 12345678;

    public final static int ID_NUMERIC = 1234;

    public final static CIMKeyType BOOLEAN = new CIMKeyType( ID_BOOLEAN );

    public final static CIMKeyType STRING = new CIMKeyType( ID_STRING );

    public final static CIMKeyType NUMERIC = new CIMKeyType( ID_NUMERIC );

    public final static String NAME_BOOLEAN = "boolean";

    public final static String NAME_STRING = "string";

    public final static String NAME_NUMERIC = "numeric";

    public static CIMKeyType parseType( final String typeString )
            throws CIMIllegalArgumentException {
        // A null typeString throws NullPointerException here; matching is exact and
        // case-sensitive.
        if (typeString.equals( NAME_STRING ))
            return STRING;
        if (typeString.equals( NAME_BOOLEAN ))
            return BOOLEAN;
        if (typeString.equals( NAME_NUMERIC ))
            return NUMERIC;
        throw new CIMIllegalArgumentException( "Invalid CIM type: {0}",
                new Object[] {typeString} );
    }

    private final int typeID;

    private CIMKeyType( final int typeID ) {
        this.typeID = typeID;
    }

    public boolean equals( final Object obj ) {
        // Identity equality is correct only because the constructor is private and the three
        // constants are the only instances.
        return this == obj;
    }

    public int hashCode() {
        return typeID;
    }

    public int getID() {
        return typeID;
    }

    public String toString() {
        switch (typeID) {
        case ID_BOOLEAN:
            return NAME_BOOLEAN;
        case ID_NUMERIC:
            return NAME_NUMERIC;
        case ID_STRING:
            return NAME_STRING;
        default:
            // This cannot be reached through the three constants, since the private constructor is
            // only called with defined IDs.
            throw new CIMIllegalStateException( "Undefined CIM value type ID: {0}",
                    new Object[] {new Integer( typeID )} );
        }
    }
}
