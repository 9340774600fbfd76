/*
 * Represents one CIM instance: a class name plus its properties and qualifiers, and it takes part
 * in visitor walks and merges. When content is built up, only properties and qualifiers are
 * accepted as sub-elements. Given the matching class definition, the instance can turn the class's
 * Key-qualified properties into a reference that names it, or list its own key properties in the
 * class's key order. Equality compares name, properties and qualifiers, while the hash uses only
 * the name.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.Iterator;
import java.util.List;

public final class CIMInstance
        extends CIMObject {

    public CIMInstance( final ElementName className ) {
        super( className );
    }

    protected void acceptVisitor( final CIMElementVisitor visitor )
            throws CIMException {
        // If startInstance returns false, the qualifiers, the properties and endInstance are all
        // skipped.
        if (visitor.startInstance( this )) {
            acceptVisitorForQualifiers( visitor, null );
            acceptVisitorForProperties( visitor );
            visitor.endInstance( this );
        }
    }

    protected void addSubelement( final CIMElement subelement )
            throws CIMException {
        // Any other kind of element is rejected with an exception rather than ignored.
        if (subelement instanceof CIMBaseProperty)
            addSubelementBaseProperty( (CIMBaseProperty)subelement );
        else if (subelement instanceof CIMQualifier)
            addSubelementQualifier( (CIMQualifier)subelement );
        else
            throw newInvalidSubelementException( subelement );
    }

    public void merge( final ICIMMergeableElement source ) {
        // Checks that the instance is writable before anything changes; a source that is not a
        // CIMInstance fails at the cast.
        checkWritable();
        mergeWritable( (CIMInstance)source );
    }

    public boolean equals( final Object obj ) {
        if (this == obj)
            return true;
        if (obj instanceof CIMInstance) {
            final CIMInstance other = (CIMInstance)obj;
            // Equal instances always share a class name, so hashing on the name alone keeps
            // hashCode consistent with equals.
            return getElementName().equals( other.getElementName() )
                    && equalsProperties( other ) && equalsQualifiers( other );
        }
        return false; // handles obj == null as well
    }

    public int hashCode() {
        return getElementName().hashCode();
    }

    public boolean isAssociation() {
        // An instance counts as an association when it has at least one property of kind
        // REFERENCE.
        return iterateProperties( CIMBaseProperty.Kind.REFERENCE ).hasNext();
    }

    public CIMReference buildInstanceReference( final CIMClass cls )
            throws CIMException {
        // The class must have the same name, because keys are looked up by the class's property
        // names.
        if (!cls.getElementName().equals( getElementName() ))
            throw new CIMException(
                    "Wrong class definition: {0}, {1} needed",
                    new Object[] {cls.getElementName(), getElementName()} );
        if (cls.isIndication())
            throw new CIMException(
                    "Indications can not have an instance name", null );
        // The new reference starts without keys, and one key is added for each Key-qualified class
        // property found below.
        final CIMReference newInstanceName = new CIMReference( null, null, cls
                .getElementName() );

        for (Iterator iter = cls.iterateProperties( null ); iter.hasNext();) {
            final CIMBaseProperty classProp = (CIMBaseProperty)iter.next();
            // Class properties whose Key qualifier is not true are skipped, so the reference holds
            // keys only.
            if (!CIM_Util.isQualifierTrue( SLDElementNames.Q_Key, classProp ))
                continue;
            final ElementName clsPropName = classProp.getElementName();
            final boolean isRef = classProp instanceof CIMPropertyReference;
            final CIMBaseProperty instProp = getBaseProperty( clsPropName );
            if (instProp == null)
                throw new CIMException(
                        "Can not build instance name, missing key {0} {1}.{2}",
                        new Object[] {classProp.getKind(),
                                cls.getElementName(), clsPropName} );

            CIMReference.CIMKey newKey;
            // A reference-typed key takes the instance's reference value; any other key takes the
            // instance property's type and string value.
            if (isRef) {
                final CIMPropertyReference instPropRef = (CIMPropertyReference)instProp;
                final CIMReference instRefValue = instPropRef.getReference();
                if (instRefValue == null)
                    throw new CIMException(
                            "Can not build instance name, missing value reference for {0} {1}.{2}",
                            new Object[] {classProp.getKind(),
                                    cls.getElementName(), clsPropName} );
                newKey = new CIMReference.CIMKey( clsPropName, instRefValue );
            } else {
                final CIMProperty instProperty = (CIMProperty)instProp;
                final String instValue = instProperty.getValue();
                if (instValue == null)
                    throw new CIMException(
                            "Can not build instance name, missing value for key property {0}.{1}",
                            new Object[] {cls.getElementName(), clsPropName} );
                newKey = new CIMReference.CIMKey( clsPropName, instProperty
                        .getType(), instValue );
            }
            newInstanceName.setKey( newKey );
        }
        // If the class has no key properties, no key was set, so the SINGLETON key is added to
        // make the reference name an instance.
        if (!newInstanceName.isInstance())
            newInstanceName.setKey( CIMReference.CIMKey.SINGLETON );

        return newInstanceName;
    }

    public List getKeyProperties( final CIMClass cls )
            throws CIMException {
        if (!cls.getElementName().equals( getElementName() ))
            throw new CIMException( "Class name mismatch (class: {0}, instance: {1})", new Object[] {
                    cls.getElementName(), getElementName() } );
        // The list holds the class's key properties; each entry is replaced in place below by the
        // instance's property with the same name, so the result keeps the class's key order.
        final List list = cls.getKeyProperties();
        for (int i = 0; i < list.size(); i++) {
            final CIMProperty clsKeyProp = (CIMProperty)list.get( i );
            final CIMProperty instKeyProp = getProperty( clsKeyProp.getElementName() );
            // Any key property missing from the instance stops the whole call with an exception.
            if (instKeyProp == null)
                throw new CIMException( "Key property {0}.{1} missing in instance", new Object[] {
                        cls.getElementName(), clsKeyProp.getElementName() } );
            list.set( i, instKeyProp );
        }
        return list;
    }

    public String toString() {
        final StringBuffer buf = new StringBuffer( 64 ).append(
                "instance of " ).append( getElementName() );
        // For class X with caption "Main", this gives "instance of X : Main"; with no caption it
        // gives only "instance of X".
        final String caption = getValue( SLDElementNames.P_Caption );
        if (caption != null) {
            buf.append( " : " );
            buf.append( caption );
        }
        return buf.toString();
    }
}
