package com.sap.sld.api.wbem.client;

import com.sap.sld.api.log.Level;
import com.sap.sld.api.log.Logger;
import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.transform.CIMXmlCharacterValidator;
import com.sap.sld.api.wbem.transform.CIMXmlWriter;
import com.sap.sld.api.wbem.transform.ICIMWriter;

import java.util.Date;
import java.util.Random;

/**
 * Remote implementation of a WBEM client.
 */
public class WBEMRemoteClient extends WBEMClient {

    /**
     * One logger is shared by all clients. Request and response bodies are serialized for it only
     * when FINE is enabled.
     */
    private static final Logger logger = Logger.getLogger(WBEMRemoteClient.class.getName());

    private WBEMRequestSender requestSender;

    /**
     * Each client has its own generator, which supplies its message IDs.
     */
    private Random random;

    /**
     * Created lazily on first FINE logging, so clients that never log at that level do not build a
     * writer.
     */
    private ICIMWriter logCIMWriter;

    WBEMRemoteClient(WBEMRequestSender requestSender) {
        this.requestSender = requestSender;
        random = new Random();
    }

    /**
     * Returns the request sender of this remote WBEM client.
     * 
     * @return the request sender associated with this client.
     */
    public WBEMRequestSender getRequestSender() {
        return requestSender;
    }

    /**
     * The connection belongs to the request sender, so disconnecting is passed on to it.
     */
    public void disconnect() {
        requestSender.disconnect();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(64);
        // An HTTP sender is shown by its URL. Any other sender is shown by its class name.
        if (requestSender instanceof WBEMHttpRequestSender) {
            WBEMHttpRequestSender httpSender = (WBEMHttpRequestSender) requestSender;
            buf.append(httpSender.getConnection().getUrl());
        } else {
            buf.append(MiscUtil.getClassName(requestSender));
        }
        buf.append(", namespace ").append(getTargetNamespace());
        return buf.toString();
    }

    /**
     * Sends a GetClass request and returns the class.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class to be returned.
     * @param localOnly the flag indicating the scope of the operation.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @return the requested class.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMClass getClassImpl(CIMNamespace namespace,
            ElementName className, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, ElementName[] propertyNames)
            throws CIMException {
        // Passing true makes send throw unless exactly one value came back, so index 0 below
        // always exists.
        CIMElementList result = send(RequestAssembler.getClass(namespace,
                className, localOnly, includeQualifiers, includeClassOrigin,
                propertyNames), true);
        try {
            // A value of the wrong type is turned into a CIMCommunicationException instead of
            // letting ClassCastException escape.
            return (CIMClass) result.get(0);
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0), CIMClass.class, cce);
        }
    }

    /**
     * Sends a GetInstance request and returns the instance.
     * 
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance to be returned.
     * @param localOnly the flag indicating the scope of the operation.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @return the requested instance.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMInstance getInstanceImpl(CIMNamespace namespace,
            CIMReference instanceName, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyNames) throws CIMException {
        CIMElementList result = send(RequestAssembler.getInstance(namespace,
                instanceName, localOnly, includeQualifiers, includeClassOrigin,
                propertyNames), true);
        try {
            return (CIMInstance) result.get(0);
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0), CIMInstance.class, cce);
        }
    }

    /**
     * Sends a DeleteClass request.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class to be deleted.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void deleteClassImpl(CIMNamespace namespace,
            ElementName className) throws CIMException {
        send(RequestAssembler.deleteClass(namespace, className), false);
    }

    /**
     * Sends a DeleteInstance request.
     * 
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance to be deleted.
     * @param withReferences whether the response message may contain
     *            forward and backward references.
     * @return the return values of the response if withReferences is set,
     *         otherwise null.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList deleteInstanceImpl(CIMNamespace namespace,
            CIMReference instanceName, boolean withReferences)
            throws CIMException {
        // The response is always read, but it is returned only when the caller asked for
        // references.
        CIMElementList result = send(RequestAssembler.deleteInstance(namespace,
                instanceName, withReferences), false);
        return withReferences ? result : null;
    }

    /**
     * Sends a CreateClass request.
     * 
     * @param namespace the target namespace.
     * @param newClass the CIM class to be created.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void createClassImpl(CIMNamespace namespace, CIMClass newClass)
            throws CIMException {
        send(RequestAssembler.createClass(namespace, newClass), false);
    }

    /**
     * Sends a CreateInstance request and returns the reference to the created
     * instance.
     * 
     * @param namespace the target namespace.
     * @param newInstance the CIM instance to be created.
     * @return the reference to the created instance.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMReference createInstanceImpl(CIMNamespace namespace,
            CIMInstance newInstance) throws CIMException {
        CIMElementList result = send(RequestAssembler.createInstance(namespace,
                newInstance), true);
        try {
            return (CIMReference) result.get(0);
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0), CIMReference.class, cce);
        }
    }

    /**
     * Sends a ModifyClass request.
     * 
     * @param namespace the target namespace.
     * @param modifiedClass the modified class to be used.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void modifyClassImpl(CIMNamespace namespace, CIMClass modifiedClass)
            throws CIMException {
        send(RequestAssembler.modifyClass(namespace, modifiedClass), false);
    }

    /**
     * Sends a ModifyInstance/SAPExt_MergeInstance request.
     * 
     * @param merge TRUE to use SAPExt_MergeInstance.
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance to be modified.
     * @param modifiedInstance the modified instance to be used.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void modifyMergeInstanceImpl(boolean merge,
            CIMNamespace namespace, CIMReference instanceName,
            CIMInstance modifiedInstance, boolean includeQualifiers,
            ElementName[] propertyNames) throws CIMException {
        send(RequestAssembler.modifyMergeInstance(merge, namespace,
                instanceName, modifiedInstance, includeQualifiers, propertyNames), false);
    }

    /**
     * Sends an EnumerateClasses request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param className the name of the superclass whose subclasses shall be
     *            returned, NULL to return all (top-level) classes.
     * @param deepInheritance whether only direct subclasses or all subclasses
     *            should be returned.
     * @param localOnly the flag indicating the scope of the operation.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateClassesImpl(CIMNamespace namespace,
            ElementName className, boolean deepInheritance, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin)
            throws CIMException {
        // Passing false means any number of results is accepted, including none.
        return send(RequestAssembler.enumerateClasses(namespace, className,
                deepInheritance, localOnly, includeQualifiers, includeClassOrigin), false); //$NON-NLS-1$
    }

    /**
     * Sends an EnumerateClassNames request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param className the name of the superclass whose subclasses shall be
     *            returned, NULL to return all (top-level) classes.
     * @param deepInheritance whether only direct subclasses or all subclasses
     *            should be returned.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateClassNamesImpl(CIMNamespace namespace,
            ElementName className, boolean deepInheritance) throws CIMException {
        return send(RequestAssembler.enumerateClassNames(namespace, className,
                deepInheritance), false); //$NON-NLS-1$
    }

    /**
     * Sends a SAPExt_GetSuperclasses request and returns every result as it came back, with no
     * count check.
     */
    protected CIMElementList getSuperclassesImpl(CIMNamespace namespace,
            ElementName className,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyNames)
            throws CIMException {
        return send(RequestAssembler.getSuperclasses(namespace,
                className, includeQualifiers,
                includeClassOrigin, propertyNames), false);
    }

    /**
     * Sends a SAPExt_GetSuperclassNames request. If the response is typed as class names, String
     * results become ElementName in send.
     */
    protected CIMElementList getSuperclassNamesImpl(CIMNamespace namespace,
            ElementName className)
            throws CIMException {
        return send(RequestAssembler.getSuperclassNames(namespace, className),
                false);
    }

    /**
     * Sends an EnumerateInstances request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class whose instances shall be returned.
     * @param localOnly the flag indicating the scope of the operation.
     * @param deepInheritance whether only instance of the class or all instances
     *            of the class and its subclasses should be returned.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateInstancesImpl(CIMNamespace namespace,
            ElementName className, boolean localOnly, boolean deepInheritance,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyNames) throws CIMException {
        // The first argument, true, selects the standard EnumerateInstances operation rather than
        // the NoSubclasses extension.
        return send(RequestAssembler.enumerateInstances(true, namespace,
                className, localOnly, deepInheritance, includeQualifiers,
                includeClassOrigin, propertyNames), false);
    }

    /**
     * Sends an EnumerateInstanceNames request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class whose instance names shall be
     *            returned.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateInstanceNamesImpl(
            CIMNamespace namespace, ElementName className) throws CIMException {
        return send(RequestAssembler.enumerateInstanceNames(true, namespace,
                className), false);
    }

    /**
     * Sends an Associators request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param objectName the reference to the instance whose associators shall
     *            be returned.
     * @param assocClass the name of the class of the association to be
     *            filtered on.
     * @param resultClass the name of the result class to be filtered on.
     * @param role the role to be filtered on.
     * @param resultRole the result role to be filtered on.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList associatorsImpl(CIMNamespace namespace,
            CIMReference objectName, ElementName assocClass,
            ElementName resultClass, ElementName role, ElementName resultRole,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyNames) throws CIMException {
        return send(RequestAssembler.associators(namespace, objectName,
                assocClass, resultClass, role, resultRole,
                includeQualifiers, includeClassOrigin, propertyNames), false);
    }

    /**
     * Sends an AssociatorNames request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param objectName the reference to the instance whose associators shall
     *            be returned.
     * @param assocClass the name of the class of the association to be
     *            filtered on.
     * @param resultClass the name of the result class to be filtered on.
     * @param role the role to be filtered on.
     * @param resultRole the result role to be filtered on.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList associatorNamesImpl(CIMNamespace namespace,
            CIMReference objectName, ElementName assocClass,
            ElementName resultClass, ElementName role, ElementName resultRole)
            throws CIMException {
        return send(RequestAssembler.associatorNames(namespace, objectName,
                assocClass, resultClass, role, resultRole), false);
    }

    /**
     * Sends a References request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param objectName the reference to the instance whose references shall be
     *            returned.
     * @param assocClass the name of the class of the association to be
     *            filtered on.
     * @param associatorClass the name of the associator class to be filtered on.
     * @param role the role to be filtered on.
     * @param associatorRole the associator role to be filtered on.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList referencesImpl(CIMNamespace namespace,
            CIMReference objectName, ElementName assocClass,
            ElementName associatorClass, ElementName role, ElementName associatorRole,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyNames) throws CIMException {
        return send(RequestAssembler.references(namespace, objectName,
                assocClass, associatorClass, role, associatorRole,
                includeQualifiers, includeClassOrigin, propertyNames), false);
    }

    /**
     * Sends a ReferenceNames request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param objectName the reference to the instance whose references shall be
     *            returned.
     * @param assocClass the name of the class of the association to be
     *            filtered on.
     * @param associatorClass the name of the associator class to be filtered on.
     * @param role the role to be filtered on.
     * @param associatorRole the associator role to be filtered on.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList referenceNamesImpl(CIMNamespace namespace,
            CIMReference objectName, ElementName assocClass,
            ElementName associatorClass, ElementName role, ElementName associatorRole)
            throws CIMException {
        return send(RequestAssembler.referenceNames(namespace, objectName,
                assocClass, associatorClass, role, associatorRole), false);
    }

    /**
     * Sends a GetProperty request and returns the property value.
     * 
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance whose property shall be
     *            returned.
     * @param propertyName the name of the property to be returned.
     * @return the property value, or null if none was returned.
     * @throws CIMException if an error occurs during the operation.
     */
    protected Object getPropertyImpl(CIMNamespace namespace,
            CIMReference instanceName, ElementName propertyName)
            throws CIMException {
        // Passing false allows an empty response, which means the property has no value. More than
        // one value is rejected just below.
        CIMElementList result = send(RequestAssembler.getProperty(namespace,
                instanceName, propertyName), false);
        int size = result.size();
        if (size > 1) {
            throw new CIMCommunicationException(
                    "Corrupt response for {0}: at most one return value expected, {1} found.", //$NON-NLS-1$
                    new Object[] {
                            WBEMOperationsConstants.MSG_GetProperty,
                            new Integer(size) });
        }
        // An empty result returns null rather than throwing, so null means no value was returned.
        return size == 0 ? null : result.get(0);
    }

    /**
     * Sends a SetProperty request with a scalar value.
     * 
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance whose property shall be
     *            set.
     * @param propertyName the name of the property to be set.
     * @param newValue the value for the property.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void setPropertyImpl(CIMNamespace namespace,
            CIMReference instanceName, ElementName propertyName, String newValue)
            throws CIMException {
        // Exactly one of the scalar value and the array is set. The scalar overload passes null
        // for the array.
        send(RequestAssembler.setProperty(namespace, instanceName,
                propertyName, newValue, null), false);
    }

    /**
     * Sends a SetProperty request with an array value.
     * 
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance whose property shall be
     *            set.
     * @param propertyName the name of the property to be set.
     * @param newArray the array value for the property.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void setPropertyImpl(CIMNamespace namespace,
            CIMReference instanceName, ElementName propertyName,
            CIMValueArray newArray) throws CIMException {
        // The array overload passes null for the scalar value.
        send(RequestAssembler.setProperty(namespace, instanceName,
                propertyName, null, newArray), false);
    }

    /**
     * Sends a GetQualifier request and returns the qualifier declaration.
     * 
     * @param namespace the target namespace.
     * @param qualifierName the name of the qualifier to be returned.
     * @return the requested qualifier declaration.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMQualifierDeclaration getQualifierDeclarationImpl(
            CIMNamespace namespace, ElementName qualifierName)
            throws CIMException {
        CIMElementList result = send(RequestAssembler.getQualifierDeclaration(
                namespace, qualifierName), true);
        try {
            return (CIMQualifierDeclaration) result.get(0);
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0),
                    CIMQualifierDeclaration.class,
                    cce);
        }
    }

    /**
     * Sends a SetQualifier request.
     * 
     * @param namespace the target namespace.
     * @param qualifierDeclaration the qualifier declaration to be used.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void setQualifierDeclarationImpl(CIMNamespace namespace,
            CIMQualifierDeclaration qualifierDeclaration) throws CIMException {
        send(RequestAssembler.setQualifierDeclaration(namespace,
                qualifierDeclaration), false);
    }

    /**
     * Sends a DeleteQualifier request.
     * 
     * @param namespace the target namespace.
     * @param qualifierName the name of the qualifier to be deleted.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void deleteQualifierDeclarationImpl(CIMNamespace namespace,
            ElementName qualifierName) throws CIMException {
        send(RequestAssembler.deleteQualifierDeclaration(namespace,
                qualifierName), false);
    }

    /**
     * Sends an EnumerateQualifiers request and returns the result.
     * 
     * @param namespace the target namespace.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateQualifierDeclarationsImpl(
            CIMNamespace namespace) throws CIMException {
        return send(
                RequestAssembler.enumerateQualifierDeclarations(namespace),
                false);
    }

    /**
     * Sends an EnumerateInstances/SAPExt_EnumerateInstancesNoSubclasses request
     * and returns the result.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class whose instances shall be returned.
     * @param localOnly the flag indicating the scope of the operation.
     * @param includeQualifiers the flag indicating whether qualifiers should be
     *            included in the response.
     * @param includeClassOrigin the flag indicating whether class origin
     *            information should be included in the response.
     * @param propertyNames the names of properties to be included in the
     *            response.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateInstancesNoSubclassesImpl(
            CIMNamespace namespace, ElementName className, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyNames) throws CIMException {
        // False selects the NoSubclasses extension. deepInheritance is fixed to false because
        // subclasses are excluded anyway.
        return send(RequestAssembler.enumerateInstances(false, namespace,
                className, localOnly, false, includeQualifiers,
                includeClassOrigin, propertyNames), false);
    }

    /**
     * Sends an EnumerateInstanceNames/SAPExt_EnumerateInstanceNamesNoSubclasses
     * request and returns the result.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class whose instance names shall be
     *            returned.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList enumerateInstanceNamesNoSubclassesImpl(
            CIMNamespace namespace, ElementName className) throws CIMException {
        return send(RequestAssembler.enumerateInstanceNames(false, namespace,
                className), false);
    }

    /**
     * Sends a SAPExt_GetInstanceCount request and returns the count.
     * 
     * @param namespace the target namespace.
     * @param className the name of the class whose instance names shall be
     *            counted.
     * @return the number of instances.
     * @throws CIMException if an error occurs during the operation.
     */
    protected int getInstanceCountImpl(CIMNamespace namespace,
            ElementName className) throws CIMException {
        CIMElementList result = send(RequestAssembler.getInstanceCount(
                namespace, className), true);
        try {
            // The count arrives as a string. A non-numeric value or one beyond the int range makes
            // parseInt fail, which is reported as a corrupt response.
            String num = (String) result.get(0);
            return Integer.parseInt(num);
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0),
                    String.class, cce);
        } catch (NumberFormatException nfe) {
            // Only the text of the value is reported. The NumberFormatException is not attached as
            // the cause.
            throw new CIMCommunicationException(
                    "Corrupt response: {0} is not a valid integer", //$NON-NLS-1$
                    new Object[] { result.get(0) });
        }
    }

    /**
     * Sends a SAPExt_ReferenceCount request and returns the count.
     * 
     * @param namespace the target namespace.
     * @param instancename the reference to the instance whose references shall
     *            be counted.
     * @return the number of references.
     * @throws CIMException if an error occurs during the operation.
     */
    protected int referenceCountImpl(CIMNamespace namespace,
            CIMReference instancename) throws CIMException {
        CIMElementList result = send(RequestAssembler.getReferenceCount(
                namespace, instancename), true);
        try {
            String num = (String) result.get(0);
            return Integer.parseInt(num);
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0),
                    String.class, cce);
        } catch (NumberFormatException nfe) {
            throw new CIMCommunicationException(
                    "Corrupt response: {0} is not a valid integer", //$NON-NLS-1$
                    new Object[] { result.get(0) });
        }
    }

    /**
     * Sends a SAPExt_CopyInstance/SAPExt_RenameInstance request and returns the
     * result.
     * 
     * @param doCopy TRUE to use SAPExt_CopyInstance.
     * @param namespace the target namespace.
     * @param sourceName the reference to the source instance to be copied or
     *            renamed.
     * @param targetName the reference to the target instance to be created.
     * @param targetInstance the instance to be used as base for the target
     *            instance.
     * @param allowExistingTargets whether existing target classes/instances may
     *            be updated/modified.
     * @param additionalReferences whether additional references from the class
     *            hierarchy should be used.
     * @param weakReferences whether references from the target instance should
     *            be additionally used for WEAK target classes.
     * @param merge whether the target instance should be merged with the source
     *            instance.
     * @return the return values of the response.
     * @throws CIMException if an error occurs during the operation.
     */
    protected CIMElementList renameInstanceImpl(boolean doCopy,
            CIMNamespace namespace, CIMReference sourceName,
            CIMReference targetName, CIMInstance targetInstance,
            boolean allowExistingTargets, boolean additionalReferences,
            boolean weakReferences, boolean merge) throws CIMException {
        // doCopy picks SAPExt_CopyInstance when true and SAPExt_RenameInstance when false. The
        // other flags go through unchanged.
        return send(RequestAssembler.copyOrRenameInstance(doCopy, namespace,
                sourceName, targetName, targetInstance, allowExistingTargets,
                additionalReferences, weakReferences, merge), false);
    }

    /**
     * Sends a SAPExt_GetObjectServer request and returns the object server
     * name.
     * 
     * @return the name of the object server.
     * @throws CIMException if an error occurs during the operation.
     */
    protected ElementName getObjectServerImpl() throws CIMException {
        CIMElementList result = send(RequestAssembler.getObjectServer(), true);
        try {
            // The server name arrives as a string and is wrapped in an ElementName.
            return new ElementName((String) result.get(0));
        } catch (ClassCastException cce) {
            throw newIllegalReturnTypeError(result.get(0),
                    String.class, cce);
        }
    }

    /**
     * Sends a SAPExt_SetProviderSyncTime request.
     * 
     * @param namespace the target namespace.
     * @param instanceName the reference to the instance of ProviderRegistration
     *            to be used.
     * @param date the date used to set SyncTime property.
     * @throws CIMException if an error occurs during the operation.
     */
    protected void setProviderSyncTimeImpl(CIMNamespace namespace,
            CIMReference instanceName, Date date) throws CIMException {
        send(RequestAssembler.setProviderSyncTime(namespace, instanceName,
                date), false);
    }

    /**
     * Builds the wrong-type error from the runtime class of the value received. received must not
     * be null, since getClass is called on it.
     */
    private CIMException newIllegalReturnTypeError(Object received,
            Class expected, Throwable cause) {
        return new CIMCommunicationException(
                "Illegal return type {0}, expected {1}", new Object[] { received.getClass().getName(), expected.getName() }, cause); //$NON-NLS-1$
    }

    /**
     * Common path for simple requests. In order, it checks for a server error, treats a missing
     * value list as empty, enforces the single-result rule if requested, and converts class names.
     */
    private CIMElementList send(CIMMessage.CIMRequest request,
            boolean singleResultExpected) throws CIMException {
        CIMMessage.CIMResponse response = send(request);
        // A server error becomes an exception before any return values are looked at.
        if (response.isErrorResponse()) {
            throw WBEMClient.convertErrorResponse(response);
        }
        /* Extract the list of return values */
        CIMElementList returnValues = response.getReturnValues();
        if (returnValues == null) {
            // A null list is replaced by the shared empty list, so callers never get null and a
            // single-result check fails with a count of 0.
            returnValues = CIMElementList.EMPTY;
        }
        // With singleResultExpected set, both 0 and 2 or more values are treated as a corrupt
        // response.
        if (singleResultExpected && returnValues.size() != 1) {
            throw new CIMCommunicationException(
                    "Corrupt response for {0}: one return value expected, {1} found.", //$NON-NLS-1$
                    new Object[] { request.getName(), new Integer(returnValues.size()) });
        }
        /* Class name results are returned as ElementName instead of String */
        if (CIMMessage.CIMReturnValueType.CLASSNAME.equals(response.getReturnValueType())) {
            // The list is changed in place. Only String entries are replaced, and entries that are
            // already ElementName stay as they are.
            for (int i = 0; i < returnValues.size(); i++) {
                Object next = returnValues.get(i);
                if (next instanceof String) {
                    returnValues.set(i, new ElementName(next.toString()));
                }
            }
            return returnValues;
        }
        return returnValues;
    }

    private ICIMWriter getLogCIMWriter() {
        if (logCIMWriter == null) {
            logCIMWriter = new CIMXmlWriter(true);
        }
        return logCIMWriter;
    }

    /**
     * Wraps one request in a message with a fresh ID and protocol version "1.0". Exactly one
     * response must come back.
     */
    CIMMessage.CIMResponse send(CIMMessage.CIMRequest request)
            throws CIMException {
        /* Generate a random message ID */
        CIMMessage message = new CIMMessage(generateMessageID(), "1.0");
        message.addRequest(request);
        message = send(message);
        /* Get the list of responses */
        CIMElementList responses = message.getResponses();
        // A null response list or any count other than one is treated as a corrupt response.
        if ((responses != null) && (responses.size() == 1)) {
            return (CIMMessage.CIMResponse) responses.get(0);
        }
        throw new CIMCommunicationException(
                "Corrupt response for simple request: single simple response not found", //$NON-NLS-1$
                null);
    }

    CIMMessage send(CIMMessage message) throws CIMException {
        // Checked before logging and sending, so a message with invalid XML characters is never
        // sent.
        CIMXmlCharacterValidator.validate(message);

        // The check avoids serializing the whole message when FINE logging is off.
        if (logger.isLogging(Level.FINE)) {
            logger.fine("Sending request:{0}{1}", //$NON-NLS-1$
                    new Object[] { MiscUtil.NEWLINE, getLogCIMWriter().toString(message) });
        }

        // The sender returns a new message holding the responses, which replaces the local
        // reference.
        message = requestSender.send(message);

        if (logger.isLogging(Level.FINE)) {
            logger.fine("Receiving response:{0}{1}", //$NON-NLS-1$
                    new Object[] { MiscUtil.NEWLINE, getLogCIMWriter().toString(message) });
        }

        return message;
    }

    /**
     * The ID is a random value from 0 to Integer.MAX_VALUE - 1 as a decimal string. Uniqueness is
     * not guaranteed.
     */
    String generateMessageID() {
        return Integer.toString(random.nextInt(Integer.MAX_VALUE));
    }
}
