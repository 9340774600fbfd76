package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Utility methods: call WBEMBatchClient.xyz() with default arguments.
 */
public final class WBEMBatchClientUtil {
    /**
     * Do not create instances of this class.
     */
    private WBEMBatchClientUtil() {
    }
    
    /**
     * Execute a <CODE>WBEMClient.associators()</CODE> call. <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int associatorsComplete(
    		final WBEMBatchClient client,
            final CIMReference objectName, 
            final ElementName assocClass, final ElementName resultClass,
            final ElementName role, final ElementName resultRole) throws CIMException {
        // Appends one associators request and returns its batch ID. The host check in the batch
        // client can throw before anything is appended.
        return client.associators(objectName, assocClass, resultClass, role,
                resultRole, true, true, null);
    }
    
    /**
     * Execute a <CODE>WBEMClient.enumerateInstances()</CODE> call. 
     * Parameter <CODE>localOnly</CODE> is set to <CODE>false</CODE>, <CODE>deepInheritance</CODE>,
     * <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int enumerateInstancesComplete(final WBEMBatchClient client,
            final ElementName className) {
        // Arguments in order: localOnly false, deepInheritance true, includeQualifiers true,
        // includeClassOrigin true, all properties.
        return client.enumerateInstances(className, false, true, true, true, null);
    }
    
    /**
     * Execute a <CODE>WBEMClient.enumerateInstancesNoSubclasses()</CODE> call. 
     * Parameter <CODE>localOnly</CODE> is set to <CODE>false</CODE>, <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int enumerateInstancesNoSubclassesComplete(final WBEMBatchClient client,
            final ElementName className) {
        // Arguments in order: localOnly false, includeQualifiers true, includeClassOrigin true,
        // all properties. Deep inheritance is fixed to false by the called method.
        return client.enumerateInstancesNoSubclasses(className, false, true, true, null);
    }
    
    /**
     * Execute a <CODE>WBEMClient.enumerateClasses()</CODE> call. 
     * Parameter <CODE>localOnly</CODE> is set to <CODE>false</CODE>, <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>.
     * @param deepInheritance true to return complete enumeration including subclasses
     */
    public static int enumerateClassesComplete(final WBEMBatchClient client,
            final ElementName className, final boolean deepInheritance) {
        // Arguments after deepInheritance: localOnly false, includeQualifiers true,
        // includeClassOrigin true.
        return client.enumerateClasses(className, deepInheritance, false, true, true);
    }
        
    /**
     * Execute a <CODE>WBEMClient.getSuperclasses()</CODE> call.
     * <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int getSuperclassesComplete(final WBEMBatchClient client,
            final ElementName className) {
        return client.getSuperclasses(className, true, true, null);
    }
        
    /**
     * Execute a <CODE>WBEMClient.getClass()</CODE> call. 
     * Parameter <CODE>localOnly</CODE> is set to <CODE>false</CODE>, <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int getClassComplete(final WBEMBatchClient client,
            final ElementName className) {
        // Arguments in order: localOnly false, includeQualifiers true, includeClassOrigin true,
        // all properties.
        return client.getClass(className, false, true, true, null);
    }
        
    /**
     * Execute a <CODE>WBEMClient.getInstance()</CODE> call. 
     * Parameter <CODE>localOnly</CODE> is set to <CODE>false</CODE>, <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int getInstanceComplete(WBEMBatchClient client,
            final CIMReference instanceName) throws CIMException {
        // The namespace comes from the reference when it has one; otherwise the batch target
        // namespace is used.
        return client.getInstance(instanceName, false, true, true, null);
    }
        
    /**
     * Execute a <CODE>WBEMClient.references()</CODE> call. 
     * <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int referencesComplete(final WBEMBatchClient client,
            final CIMReference objectName, 
            final ElementName resultClass, final ElementName role) throws CIMException {
        // Appends an unfiltered references request with qualifiers and class origin included.
        return client.references(objectName, resultClass, role, true, true, null);
    }
    
    /**
     * Execute a <CODE>WBEMClient.referencesFilteredByAssociators()</CODE> call. 
     * <CODE>includeQualifiers</CODE>, 
     * <CODE>includeClassOrigin</CODE> are set to <CODE>true</CODE>, the property list 
     * of the call is <CODE>null</CODE>.
     */
    public static int referencesFilteredByAssociatorsComplete(final WBEMBatchClient client,
            final CIMReference objectName, final ElementName assocClass, 
            final ElementName associatorClass, final ElementName role, 
            final ElementName associatorRole) throws CIMException {
        // Appends a filtered references request with qualifiers and class origin included and no
        // property list.
        return client.referencesFilteredByAssociators(objectName, assocClass, associatorClass, 
        		role, associatorRole, true, true, null);
    }
    
}
