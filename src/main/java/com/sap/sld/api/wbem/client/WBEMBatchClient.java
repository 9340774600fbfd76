/*
 * Collects CIM operations into one lazily created CIMMessage, so that many operations can go to
 * the server in at most one remote call. Each add method builds a request through
 * RequestAssembler, appends it with appendRequest and returns its position in the message. That
 * position later selects the matching response in the WBEMBatchResult that execute returns.
 * Operations on a CIMReference first pass remoteClient.checkHost and take the reference's own
 * namespace when it has one; all other operations use the batch namespace as it stands at the time
 * of the call. execute always clears the batch, so each batch is used once.
 */
package com.sap.sld.api.wbem.client;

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

import java.util.Date;

/**
 * Special client to collect WBEM requests and send all requests with as little
 * remote invocation as possible, and to digest all responses finally.
 *
 */
public final class WBEMBatchClient {
    /** The wrapped client */
    private final WBEMRemoteClient remoteClient;
    /** The target namespace */ 
    private CIMNamespace targetNamespace;
    /** The CIM XML message */
    private CIMMessage message;
    /**
     * Constructor for the batch client.
     * @param client The client to use for execution.
     */
    public WBEMBatchClient(WBEMRemoteClient client) {
        // The constructor reads the client's namespace straight away, so a null client is rejected
        // here with a clear message rather than failing on that call.
        if (client == null) {
            throw new NullPointerException("Client argument must not be null.");
        }
        remoteClient = client;
        // The client's namespace is read only once here; it is read again only when
        // setTargetNamespace is called with null.
        targetNamespace = client.getTargetNamespace();
        // No message exists until the first request is appended, so a new batch reports size 0.
        clear();
    }
    /**
     * Set the target namespace. If not set, the target namespace of 
     *              the client is used.
     * @param namespace The namespace to use (null resets to default)
     */
    public void setTargetNamespace(CIMNamespace namespace) {
        // Requests already appended were assembled with the namespace in effect when they were
        // added. Only requests added after this call use the new value.
        targetNamespace = 
            (namespace == null) ? remoteClient.getTargetNamespace() : namespace;
    }
    /**
     * Get the current target namespace for the requests in this batch operation.
     */
    public CIMNamespace getTargetNamespace() {
        return targetNamespace;
    }
    /**
     * Get the number of requests in this batch operation.
     */
    public int size() {
        // A null message means nothing has been appended since the last clear, so the count is 0
        // and no message is created just to be counted.
        return (message == null) ? 0 : message.getRequests().size();
    }
    /**
     * Clears this object for re-use. Discards all previous requests.
     */
    public void clear() {
        // Dropping the message also resets request IDs, so the next appended request gets ID 0 and
        // a fresh message ID.
        message = null;
    }
    /**
     * Executes the methods collected in this batch operation.
     *   The execution uses at most one remote method invocation,
     *   all requests collected so far are sent to the remote server
     *   in a single request.
     * @return The result as a container.
     */
    public WBEMBatchResult execute() throws CIMException {
        try {
            CIMElementList responses;
            // The count taken before sending is what the response count is checked against when
            // several requests are sent.
            final int requestCount = (message == null) ? 0
                    : message.getRequests().size();
            switch (requestCount) {
                // use empty list constant
                case 0: {
                    // With nothing queued, no remote call is made and the result holds zero
                    // responses.
                    responses = CIMElementList.EMPTY;
                    break;
                }
                // single request/response: send the request alone
                case 1: {
                    // A single request is sent on its own rather than as a whole message. Its
                    // response is wrapped in a one-element list so that WBEMBatchResult sees the
                    // same shape as in the multi-request case.
                    CIMMessage.CIMRequest request =
                            (CIMMessage.CIMRequest) message.getRequests().get(0);
                    CIMMessage.CIMResponse response = remoteClient.send(request);
                    responses = new CIMElementList(1);
                    responses.add(response);
                    break;
                }
                // several responses: invoke remote 
                default: {
                    // The server's reply message replaces the field only long enough to read the
                    // responses; the finally block discards it.
                    message = remoteClient.send(message);
                    responses = message.getResponses();
                    // IDs are positions, so a count mismatch would map responses to the wrong
                    // requests. For example, 2 responses for 3 requests raise
                    // CIMCommunicationException instead of returning a result.
                    if (responses.size() != requestCount) {
                        throw new CIMCommunicationException(
                                "Corrupt response: {0} responses received for {1} requests",
                                new Object[] {
                                        new Integer(responses.size()),
                                        new Integer(requestCount)
                                });
                    }
                }
            }
            // The ID that each add method returned is the index of its response in this list.
            return new WBEMBatchResult(responses);
        }
        finally {
            // Clearing runs even when sending or the count check throws, so a failed batch is lost
            // and its requests must be appended again to retry.
            clear();
        }
    }
    // Add Method WBEMClient.getClass()
    public int getClass(ElementName className,
            boolean localOnly, boolean includeQualifiers, 
            boolean includeClassOrigin, ElementName[] propertyList) {
        // Class-level requests carry no reference, so they always use the batch namespace. The
        // return value is the ID for WBEMBatchResult.
        return appendRequest(RequestAssembler.getClass(
                targetNamespace, className, localOnly, includeQualifiers,
                includeClassOrigin, propertyList));
    }
    
    // Add Method WBEMClient.getInstance()
    public int getInstance(CIMReference instanceName,
            boolean localOnly, boolean includeQualifiers, 
            boolean includeClassOrigin, ElementName[] propertyList)
    throws CIMException {
        // If the host check throws, nothing is appended and no ID is used, so the IDs of later
        // requests stay contiguous.
        remoteClient.checkHost(instanceName);
        // The reference's own namespace takes precedence over the batch namespace; see
        // determineTargetNamespace.
        return appendRequest(RequestAssembler.getInstance(
                determineTargetNamespace(instanceName), instanceName,
                localOnly, includeQualifiers, 
                includeClassOrigin, propertyList));
    }
    
    /** delete/create methods */
    
    // Add Method WBEMClient.deleteClass()
    public int deleteClass(ElementName className) {
        return appendRequest(RequestAssembler.deleteClass(
                targetNamespace, className));
    }
        
    // Add Method WBEMClient.deleteInstance()
    public int deleteInstance(CIMReference instanceName) 
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // Passing false gives a plain delete; deleteInstanceWithReferences builds the same request
        // with true.
        return appendRequest(RequestAssembler.deleteInstance(
                determineTargetNamespace(instanceName), instanceName, 
                false /* no references */
        ));
    }
        
    // Add Method WBEMClient.createClass()
    public int createClass(CIMClass newClass) {
        // The class is created in the batch namespace that is current at this call.
        return appendRequest(RequestAssembler.createClass(
                targetNamespace, newClass));
    }
        
    // Add Method WBEMClient.createInstance()
    public int createInstance(CIMInstance newInstance) {
        // The instance is created in the batch namespace that is current at this call, not in the
        // namespace of any reference.
        return appendRequest(RequestAssembler.createInstance(
                targetNamespace, newInstance));
    }
        
    // Add Method WBEMClient.modifyClass()
    public int modifyClass(CIMClass modifiedClass) {
        return appendRequest(RequestAssembler.modifyClass(
                targetNamespace, modifiedClass));
    }
        
    // Add Method WBEMClient.modifyInstance()
    public int modifyInstance(CIMReference instanceName,
            CIMInstance modifiedInstance,
            boolean includeQualifiers, ElementName[] propertyNames)
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // Passing false selects replace semantics; mergeInstance builds the same request kind with
        // true.
        return appendRequest(RequestAssembler.modifyMergeInstance(
                false, // replace, not merge
                determineTargetNamespace(instanceName), instanceName,
                modifiedInstance,
                includeQualifiers, propertyNames
        ));
    }
        
    /*= class and instance enumeration functionality =*/
    
    // Add Method WBEMClient.enumerateClasses()
    public int enumerateClasses(
            ElementName className, boolean deepInheritance,
            boolean localOnly, boolean includeQualifiers, 
            boolean includeClassOrigin
    ) {
        // All four flags are passed through unchanged for the server to apply.
        return appendRequest(RequestAssembler.enumerateClasses(
                targetNamespace, className, deepInheritance,
                localOnly, 
                includeQualifiers, includeClassOrigin));
    }
        
    // Add Method WBEMClient.enumerateClassNames()
    public int enumerateClassNames(
            ElementName className, boolean deepInheritance
    ) {
        // Only names are requested here, so the qualifier and origin flags do not apply.
        return appendRequest(RequestAssembler.enumerateClassNames(
                targetNamespace, className, deepInheritance));
    }
        
    /*=  Query methods =*/
    
    // Add Method WBEMClient.getSuperclasses()
    public int getSuperclasses(ElementName className, 
            boolean includeQualifiers, 
            boolean includeClassOrigin,
            ElementName[] propertyNames
    ) {
        // The superclass chain of className is requested in the batch namespace.
        return appendRequest(RequestAssembler.getSuperclasses(
                targetNamespace, className, includeQualifiers,
                includeClassOrigin, propertyNames));
    }
        
    // Add Method WBEMClient.getSuperclassNames()
    public int getSuperclassNames(ElementName className) {
        // This is the names-only counterpart of getSuperclasses, so it takes no qualifier or
        // property options.
        return appendRequest(RequestAssembler.getSuperclassNames(
                targetNamespace, className));
    }
        
    // Add Method WBEMClient.enumerateInstances()
    public int enumerateInstances(
            ElementName className,
            boolean localOnly, boolean deepInheritance,
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyList
    ) {
        // Passing true includes subclass instances; enumerateInstancesNoSubclasses passes false to
        // the same assembler method.
        return appendRequest(RequestAssembler.enumerateInstances(
                true, // incl subclasses
                targetNamespace, className, localOnly, deepInheritance,
                includeQualifiers, includeClassOrigin, propertyList));
    }
    
    // Add Method WBEMClient.enumerateInstanceNames()
    public int enumerateInstanceNames(ElementName className) {
        // Passing true includes names of subclass instances; the NoSubclasses variant passes
        // false.
        return appendRequest(RequestAssembler.enumerateInstanceNames(
                true, // incl subclasses
                targetNamespace, className));
    }
        
    /*= Association traversal: methods =*/
    
    // Add Method WBEMClient.associators()
    public int associators(CIMReference objectName, 
            ElementName assocClass, ElementName resultClass, 
            ElementName role, ElementName resultRole, 
            boolean includeQualifiers, boolean includeClassOrigin, 
            ElementName[] propertyList)
    throws CIMException {
        remoteClient.checkHost(objectName);
        // objectName is both the starting object and the source of the namespace.
        return appendRequest(RequestAssembler.associators(
                determineTargetNamespace(objectName), objectName, 
                assocClass, resultClass, role, resultRole,
                includeQualifiers, includeClassOrigin, propertyList ));
    }
        
    // Add Method WBEMClient.associatorNames()
    public int associatorNames(CIMReference objectName, 
            ElementName assocClass, ElementName resultClass, 
            ElementName role, ElementName resultRole)
    throws CIMException {
        remoteClient.checkHost(objectName);
        // These are the same filters as associators, but only the names of the associated objects
        // are requested.
        return appendRequest(RequestAssembler.associatorNames(
                determineTargetNamespace(objectName), objectName,
                assocClass, resultClass, role, resultRole
        ));
    }
        
    
    // Add Method WBEMClient.references()
    public int references(CIMReference objectName,
            ElementName resultClass, 
            ElementName role,
            boolean includeQualifiers, boolean includeClassOrigin, 
            ElementName[] propertyList)
    throws CIMException {
        remoteClient.checkHost(objectName);
        // The two nulls are the associator-class and associator-role filters.
        // referencesFilteredByAssociators fills those slots, and both build the request through
        // the same assembler method.
        return appendRequest(RequestAssembler.references(
                determineTargetNamespace(objectName), objectName, 
                resultClass, null, role, null,
                includeQualifiers, includeClassOrigin, propertyList));
    }
        
    // Add Method WBEMClient.referencesFilteredByAssociators()
    public int referencesFilteredByAssociators(CIMReference objectName,
            ElementName assocClass,  
            ElementName associatorClass, 
            ElementName role,
            ElementName associatorRole,
            boolean includeQualifiers, boolean includeClassOrigin, 
            ElementName[] propertyNames)
    throws CIMException {
        remoteClient.checkHost(objectName);
        // Unlike references, this fills all four filter slots. The association class goes where
        // references puts resultClass.
        return appendRequest(RequestAssembler.references(
                determineTargetNamespace(objectName), objectName, 
                assocClass, associatorClass, role, associatorRole, 
                includeQualifiers, includeClassOrigin, propertyNames));
    }
        
    // Add Method WBEMClient.referenceNames()
    public int referenceNames(CIMReference objectName,
            ElementName resultClass, 
            ElementName role)
    throws CIMException {
        remoteClient.checkHost(objectName);
        // The two nulls leave the associator filters empty, as in references.
        // referenceNamesFilteredByAssociators supplies them.
        return appendRequest(RequestAssembler.referenceNames(
                determineTargetNamespace(objectName), objectName, 
                resultClass, null, role, null));
    }
        
    // Add Method WBEMClient.referenceNamesFilteredByAssociators()
    public int referenceNamesFilteredByAssociators(CIMReference objectName,
            ElementName assocClass,  
            ElementName associatorClass, 
            ElementName role,
            ElementName associatorRole)
    throws CIMException {
        remoteClient.checkHost(objectName);
        // This is the names-only form of referencesFilteredByAssociators, with all four filter
        // slots filled.
        return appendRequest(RequestAssembler.referenceNames(
                determineTargetNamespace(objectName), objectName, 
                assocClass, associatorClass, role, associatorRole));
    }
    
    // Add Method WBEMClient.getProperty()
    public int getProperty(CIMReference instanceName, ElementName propertyName) 
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // A single property is read from the instance; its value is the request's result.
        return appendRequest(RequestAssembler.getProperty(
                determineTargetNamespace(instanceName), 
                instanceName, propertyName));
    }
        
    // Add Method WBEMClient.setProperty()
    public int setProperty(CIMReference instanceName,
            ElementName propertyName, String newValue)
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // The string overload leaves the array slot null and the array overload leaves the string
        // slot null, so exactly one value slot is set per request.
        return appendRequest(RequestAssembler.setProperty(
                determineTargetNamespace(instanceName), 
                instanceName, propertyName, newValue, null));
    }
        
    // Add Method WBEMClient.setProperty()
    public int setProperty(CIMReference instanceName,
            ElementName propertyName,
            CIMValueArray newValueArray)
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // The array form of setProperty leaves the single-string slot null.
        return appendRequest(RequestAssembler.setProperty(
                determineTargetNamespace(instanceName), 
                instanceName, propertyName, null, newValueArray));
    }
        
    // Add Method WBEMClient.getQualifierDeclaration()
    public int getQualifierDeclaration(ElementName qualifierName)  { 
        // Qualifier declarations are not tied to a reference, so the batch namespace is always
        // used.
        return appendRequest(RequestAssembler.getQualifierDeclaration(
                targetNamespace, qualifierName));
    }
        
    // Add Method WBEMClient.setQualifierDeclaration()
    public int setQualifierDeclaration(CIMQualifierDeclaration qualifierDeclaration) {
        // The declaration is stored in the batch namespace that is current at this call.
        return appendRequest(RequestAssembler.setQualifierDeclaration(
                targetNamespace, qualifierDeclaration));
    }
        
    // Add Method WBEMClient.deleteQualifierDeclaration()
    public int deleteQualifierDeclaration(ElementName qualifierName) {
        // Deletion targets the qualifier of this name in the batch namespace.
        return appendRequest(RequestAssembler.deleteQualifierDeclaration(
                targetNamespace, qualifierName));
    }
        
    // Add Method WBEMClient.enumerateQualifierDeclarations()
    public int enumerateQualifierDeclarations() {
        // This takes no filter and covers every qualifier declaration of the batch namespace.
        return appendRequest(RequestAssembler.enumerateQualifierDeclarations(
                targetNamespace));
    }
    
    // Add Method WBEMClient.enumerateInstancesNoSubclasses()
    public int enumerateInstancesNoSubclasses(ElementName className,
            boolean localOnly, 
            boolean includeQualifiers, boolean includeClassOrigin,
            ElementName[] propertyList
    ) {
        // Without subclasses, deepInheritance is fixed to false, so this method offers no such
        // parameter.
        return appendRequest(RequestAssembler.enumerateInstances(
                false, // no incl subclasses
                targetNamespace, className, localOnly, false,
                includeQualifiers, includeClassOrigin, propertyList));
    }
        
    // Add Method WBEMClient.enumerateInstanceNamesNoSubclasses()
    public int enumerateInstanceNamesNoSubclasses(ElementName className) {
        // Only instance names of className itself are requested, because subclasses are excluded.
        return appendRequest(RequestAssembler.enumerateInstanceNames(
                false, // no incl subclasses
                targetNamespace, className));
    }
    
    /*=  Extension methods =*/
   
    // Add Method WBEMClient.getInstanceCount()
    public int getInstanceCount(ElementName className) {
        // The count is requested for className in the batch namespace.
        return appendRequest(RequestAssembler.getInstanceCount(
                targetNamespace, className));
    }
    
    // Add Method WBEMClient.referenceCount()
    public int referenceCount(CIMReference instancename)
    throws CIMException {
        remoteClient.checkHost(instancename);
        // The count applies to the referenced instance, in its own namespace if it has one.
        return appendRequest(RequestAssembler.getReferenceCount(
                determineTargetNamespace(instancename), instancename));
    }
    
    // Add Method WBEMClient.mergeInstance()
    public int mergeInstance(CIMReference instanceName,
            CIMInstance modifiedInstance,
            boolean includeQualifiers, ElementName[] propertyNames)
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // Passing true selects merge semantics, compared with the false passed by modifyInstance.
        return appendRequest(RequestAssembler.modifyMergeInstance(
                true, // merge
                determineTargetNamespace(instanceName), instanceName,
                modifiedInstance,
                includeQualifiers, propertyNames
        ));
    }
        
    // Add Method WBEMClient.deleteInstanceWithReferences()
    public int deleteInstanceWithReferences(CIMReference instanceName) 
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // Passing true selects deletion together with references; deleteInstance passes false.
        return appendRequest(RequestAssembler.deleteInstance(
                determineTargetNamespace(instanceName), instanceName, 
                true // with references
        ));
    }
      
    // Add Method WBEMClient.renameInstance()
    public int renameInstance(CIMReference sourceName,
            CIMReference targetName, boolean allowExistingTargets,
            boolean additionalReferences, boolean weakReferences, 
            boolean merge)
    throws CIMException {
        // Both references must pass the host check, and checkRenameNamespaceIdentity runs before
        // anything is appended. If any check throws, the batch is unchanged. The namespace is
        // taken from the source only.
        remoteClient.checkHost(sourceName);
        remoteClient.checkHost(targetName);
        remoteClient.checkRenameNamespaceIdentity(sourceName, targetName);
        // false selects rename rather than copy. The target is given as a reference, so the
        // instance slot is null.
        return appendRequest(RequestAssembler.copyOrRenameInstance(
                false, // rename
                determineTargetNamespace(sourceName), sourceName, 
                targetName, null, // use refs 
                allowExistingTargets,
                additionalReferences, weakReferences, merge
        ));
    }
        
    // Add Method WBEMClient.renameInstance()
    public int renameInstance(CIMReference sourceName,
            CIMInstance targetInstance, boolean allowExistingTargets,
            boolean additionalReferences, boolean weakReferences, 
            boolean merge)
    throws CIMException {
        // Only the source host is checked here, because the target is given as an instance rather
        // than a reference. No namespace identity check is made.
        remoteClient.checkHost(sourceName);
        // The reference slot is null and the instance slot is set, which is the mirror of the
        // reference overload.
        return appendRequest(RequestAssembler.copyOrRenameInstance(
                false, // rename
                determineTargetNamespace(sourceName), sourceName, 
                null, targetInstance, // specify instance
                allowExistingTargets,
                additionalReferences, weakReferences, merge
        ));
    }
    
    // Add Method WBEMClient.getObjectServer()
    public int getObjectServer() {
        // This request takes no namespace argument at all.
        return appendRequest(RequestAssembler.getObjectServer());
    }
    
    // Add Method WBEMClient.setProviderSyncTime()
    public int setProviderSyncTime(CIMReference instanceName, Date date)
    throws CIMException {
        remoteClient.checkHost(instanceName);
        // The date is passed as given for the referenced instance.
        return appendRequest(RequestAssembler.setProviderSyncTime(
                determineTargetNamespace(instanceName),
                instanceName, date));
    }
    
    /**
     * Append a new request to the CIM XML message and return its ID.
     */
    private int appendRequest(CIMMessage.CIMRequest request) {
        // The message is created on the first append after each clear, so every batch gets a new
        // ID from generateMessageID.
        if (message == null) {
            message = new CIMMessage(
                    remoteClient.generateMessageID(), "1.0");
        }
        // The ID is the size before adding, so the first request gets 0, the second 1, and so on.
        // This matches the index of the response that execute returns.
        int id = message.getRequests().size();
        message.addRequest(request);
        return id;
    }
    
    /**
     * Determine the target namespace from the target specified
     * or from the default target, if the former is <CODE>null</CODE>.
     */
    private CIMNamespace determineTargetNamespace(CIMReference reference){
        // A reference that names its own namespace always wins. For example, a reference in
        // namespace A stays in A even after setTargetNamespace(B). Only a reference without a
        // namespace falls back to the batch namespace.
        CIMNamespace refNamespace = reference.getNamespace();
        if (refNamespace != null) {
            return refNamespace;
        }
        return targetNamespace;
    }
}
