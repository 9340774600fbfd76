package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMBaseProperty;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObject;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.Date;
import java.util.Iterator;

/**
 * The <code>WBEMClient</code> is intended to provide access to a server running the
 * WBEM protocol. Concrete WBEM clients will likely be derived from this class and wrap
 * <i>thin</i> clients that actually communicate via a specific transport.
 */
public abstract class WBEMClient
  {
    /**
     * A shared empty property list. Per the documentation on the get methods, an empty array means
     * all properties are returned.
     */
    private final static ElementName[] EMPTY = new ElementName[0];
    
    /**
     * These tags tell normalizeList how to cast each element of a list. They must match the
     * element type that the corresponding back-end method returns.
     */
    private final static int REFERENCE       = 1;
    private final static int OBJECT          = 2;
    private final static int OBJECTWITHREFERENCE = 3;

    /**
     * When this is false, CIM_Namespace instances can be created or deleted only through
     * createNamespace and deleteNamespace.
     */
    private final boolean allowNamespaceInstanceManipulation;

    /**
     * This is never null, because setTargetNamespace replaces null with the default namespace.
     */
    private CIMNamespace targetNamespace = CIM_Constants.DEFAULT_NAMESPACE;

    /**
     * This is never null, because setReferenceNormalization replaces null with NONE.
     */
    private ReferenceNormalization referenceConfig = ReferenceNormalization.NONE;
    /**
     * The server name is cached after its first lookup. getObjectServer always asks again and
     * overwrites this cache.
     */
    private ElementName            objectServer;    
    
    protected WBEMClient ()
      {
        allowNamespaceInstanceManipulation = false;
      }

    protected WBEMClient (boolean allowNamespaceInstanceManipulation)
      {
        this.allowNamespaceInstanceManipulation = allowNamespaceInstanceManipulation;
      }

    /**
     * Disconnect and release all resources.
     */
    public abstract void disconnect (); 

    /**
     * Set the target namespace. This property will be used for all subsequent
     * operations in this class. If it is never set, or set to <b>null</b>, the
     * default namespace is used.
     * @param  namespace  the target namespace.
     */
    public final void setTargetNamespace (CIMNamespace namespace)
      {
        if (namespace == null)
          targetNamespace = CIM_Constants.DEFAULT_NAMESPACE;
        else
          targetNamespace = namespace;
      }
    
    /**
     * Get the target namespace currently in effect.
     * @return  the target namespace.
     */
    public final CIMNamespace getTargetNamespace ()
      {
        return targetNamespace;
      }

    /**
     * Configure the reference normalization.
     * @param  config  the desired type of reference normalization.
     */
    public final void setReferenceNormalization (ReferenceNormalization config)
      {
        if (config == null)
          config = ReferenceNormalization.NONE;
        referenceConfig = config;
      }
    
    /**
     * Get the configuration currently set for the reference normalization
     * @return  the reference normalization type.
     */
    public final ReferenceNormalization getReferenceNormalization ()
      {
        return referenceConfig;
      }

    /**
     * Retrieve a class from the CIM server.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link #setReferenceNormalization
     * reference normalization} settings.
     *
     * @param  className          the class whose representation shall be retrieved.
     * @param  localOnly          hint to the server whether local properties only or also properties
     *                            from super classes shall be retrieved.
     * @param  includeQualifiers  hint to the server whether qualifiers shall be returned.
     * @param  includeClassOrigin hint to the server whether property class origins shall
     *                            be returned.
     * @param  propertyNames      the array of names for properties that shall be 
     *                            included in the result. An empty array will cause all
     *                            properties to be returned.
     * @return The requested class.
     * @throws CIMException
     * @see    #getClass
     */
    public final CIMClass getClass (ElementName className, boolean localOnly, 
                                    boolean includeQualifiers, boolean includeClassOrigin, 
                                    ElementName[] propertyNames) 
      throws CIMException
      {                        
        // The target namespace is passed explicitly, so a later call to setTargetNamespace cannot
        // change which namespace this result is normalized against.
        CIMClass cls = getClassImpl (targetNamespace, className, localOnly, includeQualifiers, 
                                     includeClassOrigin, propertyNames);
        // normalize references if necessary
        cls = (CIMClass) normalize (targetNamespace, cls);        
        
        return cls;                
      }

    // actual back-end getClass
    protected abstract CIMClass getClassImpl (CIMNamespace namespace, ElementName className, boolean localOnly, 
                                        boolean includeQualifiers, boolean includeClassOrigin, 
                                        ElementName[] propertyNames)
      throws CIMException;
    
    /**
     * Retrieve an instance from the CIM server.
     * In this implementation this method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. The
     * {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param  instanceName       the instance reference which shall be retrieved.
     * @param  localOnly          hint to the server whether local properties only or also properties
     *                            from super classes shall be retrieved.
     * @param  includeQualifiers  hint to the server whether qualifiers shall be returned.
     * @param  includeClassOrigin hint to the server whether property class origins shall
     *                            be returned.
     * @param  propertyNames      the array of names for properties that shall be 
     *                            included in the result. An empty array will cause all
     *                            properties to be returned.
     * @return The requested instance.
     * @throws CIMException       if the reference is illegal (i.e. refers to another host).
     * @see    #getInstance
     */
    public final CIMInstance getInstance (CIMReference instanceName, boolean localOnly, 
                                          boolean includeQualifiers, boolean includeClassOrigin, 
                                          ElementName[] propertyNames) 
      throws CIMException                        
      {
        // The host is checked before the namespace is resolved, so a reference to another server
        // fails before any request is sent.
        checkHost (instanceName);
        CIMNamespace namespace = determineTargetNamespace (instanceName);
        CIMInstance instance = getInstanceImpl (namespace, instanceName, localOnly, 
                                                includeQualifiers, includeClassOrigin, 
                                                propertyNames);
        // normalize references if necessary
        instance = (CIMInstance) normalize (namespace, instance);
        return instance;
      }

    // actual back-end getInstance
    protected abstract CIMInstance getInstanceImpl (CIMNamespace namespace, CIMReference reference, 
                                                 boolean localOnly, boolean includeQualifiers, 
                                                 boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException;                                        
    
    /**
     * Delete a class from the CIM server.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param  className  the class which shall be deleted.
     * @throws CIMException
     */
    public final void deleteClass (ElementName className)
      throws CIMException
      {
        deleteClassImpl (targetNamespace, className);
      }
    
    // actual back-end deleteClass
    protected abstract void deleteClassImpl (CIMNamespace namespace, ElementName className)
      throws CIMException;
      
    /**
     * Delete an instance on the server.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * The {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param  instanceName  the instance reference which shall be deleted.
     * @throws CIMException
     * @see    #deleteInstance
     */
    public final void deleteInstance (CIMReference instanceName)
      throws CIMException
      {
        // This is a shallow delete outside namespace management. The list returned by the back end
        // is discarded, and the host is checked inside deleteInstanceOuterImpl.
        deleteInstanceOuterImpl (determineTargetNamespace (instanceName), instanceName, false, false);
      }
    
    // actual back-end deleteInstance
    protected abstract CIMElementList deleteInstanceImpl (CIMNamespace namespace, 
                                                          CIMReference reference, 
                                                          boolean deepDelete)
      throws CIMException;
      
    /**
     * Create a class on the server.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param newClass  the new class which shall be stored.
     * @throws CIMException
     * @see    #createClass
     */
    public final void createClass (CIMClass newClass)
      throws CIMException
      {
        createClassImpl (targetNamespace, newClass);
      }
    
    // actual back-end createClass
    protected abstract void createClassImpl (CIMNamespace namespace, CIMClass newClass)
      throws CIMException;  
        
    /**
     * Create an instance on the server.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting 
     * and for the returned reference. See also {@link #normalize}.
     * The {@link #setTargetNamespace targetnamespace} property is used.
     *
     * @param newInstance  the new instance which shall be stored. <b>no</b> normalization
     *                     of its included references is performed. It is taken as is.
     * @return The reference contained in the server response. If normalization is configured
     *         it is done accordingly.
     * @throws CIMException  (in particular, failure due to non-existing target namespace)
     * @see    #createInstance 
     */
    public final CIMReference createInstance (CIMInstance newInstance)
      throws CIMException
      {
        CIMReference result = createInstanceOuterImpl (targetNamespace, newInstance, false);
        // Only the returned reference is normalized. The instance that was sent is passed through
        // unchanged.
        result = normalize (targetNamespace, result);
        return result;
      }
    
    // actual back-end createInstance
    protected abstract CIMReference createInstanceImpl (CIMNamespace namespace, CIMInstance newInstance)
      throws CIMException;

    /**
     * Modify a class on the server.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param modifiedClass  the new version of the class which shall be stored.
     * @throws CIMException
     * @see    #modifyClass
     */
    public final void modifyClass (CIMClass modifiedClass)
      throws CIMException
      {
        modifyClassImpl (targetNamespace, modifiedClass);
      }
    
    // actual back-end modifyClass
    protected abstract void modifyClassImpl (CIMNamespace namespace, CIMClass modifiedClass)
      throws CIMException;
    
    /**
     * Modify an instance on the server.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * The {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param instanceName      the reference to the instance which shall be modified.
     * @param modifiedInstance  the new version of the instance. No normalization
     *                          of its included references is performed. It is taken as is.
     * @param includeQualifiers hint: should qualifiers be included?
     * @param propertyNames     the array of names for properties that shall be 
     *                          included in the modification. An empty array will cause all
     *                          properties to be modified.
     * @throws CIMException     if the reference is illegal (i.e. refers to another host).
     * @see    #modifyInstance
     */
    public final void modifyInstance (CIMReference instanceName, CIMInstance modifiedInstance, 
                                      boolean includeQualifiers, ElementName[] propertyNames)
      throws CIMException 
      {
        checkHost (instanceName);
        modifyMergeInstanceImpl (false, determineTargetNamespace (instanceName), instanceName, 
                                 modifiedInstance, includeQualifiers, propertyNames);
      }
    
    // actual back-end modifyInstance/mergeInstance
    protected abstract void modifyMergeInstanceImpl (boolean merge, 
                                                 CIMNamespace namespace, CIMReference reference, 
                                                 CIMInstance modifiedInstance, 
                                                 boolean includeQualifiers, ElementName[] propertyNames)
      throws CIMException;
    
    /**
     * Enumerate all classes in a specified namespace.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param className         the name of the class.
     * @param deepInheritance   hint to the server whether all classes shall be retrieved 
     *                          (<code>true</code>) or only the direct ones.
     * @param localOnly         hint to the server whether properties from super classes shall 
     *                          be included (<code>localOnly = false</code>) or not.
     * @param includeQualifiers hint: should qualifiers be included?
     * @param includeClassOrigin hint: should class origin information be included?
     * @return The list of classes in the repository. The elements are CIMClass objects.
     * @throws CIMException
     * @see    #enumerateClasses
     */
    public final CIMElementList enumerateClasses (ElementName className, boolean deepInheritance,
                                        boolean localOnly, boolean includeQualifiers, 
                                        boolean includeClassOrigin)
      throws CIMException                                        
      {
        CIMElementList list = enumerateClassesImpl (targetNamespace, className, deepInheritance, localOnly, 
                                              includeQualifiers, includeClassOrigin);
        // Classes are CIMObjects, so only their reference properties are rewritten.
        return normalizeList (targetNamespace, list, OBJECT);                                              
      }
    
    // actual back-end enumerateClasses    
    protected abstract CIMElementList enumerateClassesImpl (CIMNamespace namespace, 
                                                   ElementName className, boolean deepInheritance,
                                                   boolean localOnly, boolean includeQualifiers, 
                                                   boolean includeClassOrigin)
      throws CIMException;                                        
    
    /**
     * Enumerate all class names in a specified namespace.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} setting.
     * 
     * @param className       the name of the class.
     * @param deepInheritance hint to the server whether all classes shall be retrieved 
     *                        (<code>true</code>) or only the direct ones.
     * @return The list of class names in the repository. The elements are ElementName objects.
     * @throws CIMException
     * @see    #enumerateClassNames
     */
    public final CIMElementList enumerateClassNames (ElementName className, boolean deepInheritance)
      throws CIMException
      {
        return enumerateClassNamesImpl (targetNamespace, className, deepInheritance);
      }

    // actual back-end enumerateClassNames
    protected abstract CIMElementList enumerateClassNamesImpl (CIMNamespace namespace, 
                                                      ElementName className, boolean deepInheritance)
      throws CIMException;                                        
     
    /**
     * Retrieve the inherited super classes. The result is a List containing
     * superclasses of className. The first element of the list is the superclass of className.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param  className          the base class.
     * @param  includeQualifiers  hint: should qualifiers be included?
     * @param  includeClassOrigin hint: should class origin information be included?
     * @param  propertyNames      hint: list the properties that shall be retrieved. Can be null
     *                            to have all properties returned. The server might not consider
     *                            this hint.
     * @return A List containing all superclasses of className. The elements are
     *         CIMClass objects.
     * @throws CIMException
     * @see    #getSuperclasses
     */
    public final CIMElementList getSuperclasses (ElementName className, boolean includeQualifiers, 
                                      boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException                                        
      {
        CIMElementList list = getSuperclassesImpl (targetNamespace, className, includeQualifiers, 
                                             includeClassOrigin, propertyNames);
        return normalizeList (targetNamespace, list, OBJECT);                                             
      }
    
    // actual back-end getSuperclasses
    protected abstract CIMElementList getSuperclassesImpl (CIMNamespace namespace, 
                                                  ElementName className, boolean includeQualifiers, 
                                                  boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException;                                        
       
    /**
     * Retrieve the inherited super class names. The result is a List containing
     * superclass names of className. The first element of the list is the superclass of className.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} setting.
     *
     * @param  className the base class.
     * @return A List containing names of all superclasses of className. The elements are
     *         ElementName objects.
     * @throws CIMException
     * @see    #getSuperclassNames
     */
    public final CIMElementList getSuperclassNames (ElementName className)
      throws CIMException
      {
        return getSuperclassNamesImpl (targetNamespace, className);
      }
    
    // actual back-end getSuperclassNames
    protected abstract CIMElementList getSuperclassNamesImpl (CIMNamespace namespace, 
                                                     ElementName className)
      throws CIMException;
     
    /**
     * Enumerate instances of a given CIM class.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param className         the name of the class whose instances shall be retrieved.
     * @param localOnly         hint: should all properties be included 
     *                          (r==<code>true</code>) or only the ones not inherited 
     *                          (<code>false</code>) ?
     * @param deepInheritance   should properties from super classes be included?
     * @param includeQualifiers hint: should qualifiers be included?
     * @param includeClassOrigin hint: should class origin information be included?
     * @param propertyNames     hint: list the properties that shall be retrieved. Can be <code>
     *                          null</code> to have all properties returned. The server might not 
     *                          consider this hint.
     * @return The list of instances in the repository. The elements are
     *         CIMInstance objects.
     * @throws CIMException on an empty list of instances or on failure.
     * @see    #enumerateInstances
     */
    public final CIMElementList enumerateInstances (ElementName className, boolean localOnly, 
                                        boolean deepInheritance, boolean includeQualifiers,
                                        boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException                        
      {
        CIMElementList list = enumerateInstancesImpl (targetNamespace, className, localOnly, deepInheritance, 
                                                includeQualifiers, includeClassOrigin, propertyNames);
        return normalizeList (targetNamespace, list, OBJECTWITHREFERENCE);                                                
      } 
    
    // actual back-end enumerateInstances    
    protected abstract CIMElementList enumerateInstancesImpl (CIMNamespace namespace, 
                                                      ElementName className,
                                                      boolean localOnly, boolean deepInheritance,
                                                      boolean includeQualifiers, 
                                                      boolean includeClassOrigin,
                                                      ElementName[] propertyNames)
      throws CIMException;                                        
      
    /**
     * Enumerate instance names of a given CIM class.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param className         the name of the class whose instance names shall be retrieved.
     * @return The list of instance names in the repository. The elements are
     *         CIMReference objects.
     * @throws CIMException on an empty list of instance names or on failure.
     * @see    #enumerateInstanceNames
     */
    public final CIMElementList enumerateInstanceNames (ElementName className)
      throws CIMException
      {
        CIMElementList list = enumerateInstanceNamesImpl (targetNamespace, className);
        return normalizeList (targetNamespace, list, REFERENCE);                                              
      }
     
    // actual back-end enumerateInstanceNames
    protected abstract CIMElementList enumerateInstanceNamesImpl (CIMNamespace namespace, 
                                                      ElementName className)
      throws CIMException;
     
    /**
     * Associators API.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param objectName        the name of the source instance.
     * @param assocClass        valid CIM class name - include only objects related via 
     *                          this class or the one it derives from.
     *                          <code>null</code> implies no filtering on the AssocClass.
     * @param resultClass       valid CIM class name - include only objects
     *                          of the specified result class, or subclasses. <code>null</code>
     *                          implies no filtering on the resultClass.
     * @param role              valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param resultRole        valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param includeQualifiers hint: should qualifiers be included?
     * @param includeClassOrigin hint: should class origin information be included?
     * @param propertyNames     the array of names for properties that shall  
     *                          be included in the result. An empty array will cause all
     *                          properties to be returned.
     * @return The list of associated objects in the repository. The elements are
     *         CIMObjectWithReference objects.
     * @throws CIMException     on an empty list of objects or on failure.
     * @see    #associators
     */
    public final CIMElementList associators (CIMReference objectName, ElementName assocClass,
                                   ElementName resultClass, ElementName role, 
                                   ElementName resultRole, boolean includeQualifiers, 
                                   boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException
      {
        checkHost (objectName);
        CIMNamespace namespace = determineTargetNamespace (objectName);
        CIMElementList list = associatorsImpl (namespace, objectName, assocClass, resultClass, role, 
                                         resultRole, includeQualifiers, includeClassOrigin, 
                                         propertyNames);
        return normalizeList (namespace, list, OBJECTWITHREFERENCE);
      }
     
    // actual back-end associators
    protected abstract CIMElementList associatorsImpl (CIMNamespace namespace, 
                                                 CIMReference objectName, ElementName assocClass,
                                                 ElementName resultClass, ElementName role, 
                                                 ElementName resultRole, boolean includeQualifiers, 
                                                 boolean includeClassOrigin, 
                                                 ElementName[] propertyNames)
      throws CIMException;
     
    /**
     * AssociatorNames API.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param objectName        the name of the source instance.
     * @param assocClass        valid CIM class name - include only objects related via 
     *                          this class or the class it derives from.
     *                          <code>null</code> implies no filtering on the AssocClass.
     * @param resultClass       valid CIM class name - include only objects
     *                          of the specified result class, or subclasses. <code>null</code>
     *                          implies no filtering on the resultClass.
     * @param role              valid REFERENCE property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param resultRole        valid REFERENCE property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @return The list of associated objects in the repository. The elements are
     *         CIMReference objects.
     * @throws CIMException     on an empty list of objects or on failure.
     * @see    #associatorNames
     */
    public final CIMElementList associatorNames (CIMReference objectName, ElementName assocClass,
                                                 ElementName resultClass, ElementName role, 
                                                 ElementName resultRole)
      throws CIMException
      {
        checkHost (objectName);
        CIMNamespace namespace = determineTargetNamespace (objectName);
        // This resolves to the same namespace as the line above, because nothing changes between
        // the two calls.
        CIMElementList list = associatorNamesImpl (determineTargetNamespace (objectName),
                                             objectName, assocClass, resultClass, role, resultRole);
        return normalizeList (namespace, list, REFERENCE);
      }
     
    // actual back-end associatorNames
    protected abstract CIMElementList associatorNamesImpl (CIMNamespace namespace, 
                                                 CIMReference objectName, ElementName assocClass, 
                                                 ElementName resultClass, 
                                                 ElementName role, ElementName resultRole)
      throws CIMException;

    /**
     * References API.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param objectName        the name of the target instance.
     * @param resultClass       valid CIM class name - include only objects related via 
     *                          this class or the one it derives from.
     *                          <code>null</code> implies no filtering on the resultClass.
     * @param role              valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param includeQualifiers hint: should qualifiers be included?
     * @param includeClassOrigin hint: should class origin information be included?
     * @param propertyNames     the array of names for properties that shall  
     *                          be included in the result. An empty array will cause all
     *                          properties to be returned.
     * @return The list of association instances in the repository. The elements are
     *         CIMObjectWithReference objects.
     * @throws CIMException     on an empty list of objects or on failure.
     * @see    #references
     */
    public final CIMElementList references (CIMReference objectName, ElementName resultClass,
                                  ElementName role, boolean includeQualifiers, 
                                  boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException
      {
        // This call, unlike the other reference-taking queries, does not check the host first.
        CIMNamespace namespace = determineTargetNamespace (objectName);
        CIMElementList list = referencesImpl (namespace, objectName, resultClass, 
                                        null, role, null, includeQualifiers, includeClassOrigin, 
                                        propertyNames);
        return normalizeList (namespace, list, OBJECTWITHREFERENCE);                                        
      }
        
    /**
     * References API, which allows filtering by associators.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param objectName        the name of the target instance.
     * @param assocClass        valid CIM class name - include only objects related via 
     *                          this class or the one it derives from.
     *                          <code>null</code> implies no filtering on the resultClass.
     * @param associatorClass   valid CIM class name - include only objects
     *                          of the specified result class, or subclasses. <code>null</code>
     *                          implies no filtering on the resultClass.
     * @param role              valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param associatorRole    valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param includeQualifiers hint: should qualifiers be included?
     * @param includeClassOrigin hint: should class origin information be included?
     * @param propertyNames     the array of names for properties that shall  
     *                          be included in the result. An empty array will cause all
     *                          properties to be returned.
     * @return The list of references through instances of class assocClass in the repository. 
     *         The elements are CIMObjectWithReference objects.
     * @throws CIMException     on an empty list of objects or on failure.
     * @see    #references
     */
    public final CIMElementList referencesFilteredByAssociators (CIMReference objectName, 
                                                             ElementName assocClass,
                                                             ElementName associatorClass,
                                                             ElementName role, 
                                                             ElementName associatorRole, 
                                                             boolean includeQualifiers, 
                                                             boolean includeClassOrigin, 
                                                             ElementName[] propertyNames)
      throws CIMException  
      {
        CIMNamespace namespace = determineTargetNamespace (objectName);
        CIMElementList list = referencesImpl (namespace, objectName, assocClass, associatorClass, role,
                                        associatorRole, includeQualifiers, includeClassOrigin, 
                                        propertyNames);
        return normalizeList (namespace, list, OBJECTWITHREFERENCE);                                        
      }
        
    // actual back-end references
    protected abstract CIMElementList referencesImpl (CIMNamespace namespace, 
                                                 CIMReference objectName,
                                                 ElementName resultClass, ElementName associatorClass, 
                                                 ElementName role, ElementName associatorRole, 
                                                 boolean includeQualifiers, 
                                                 boolean includeClassOrigin, 
                                                 ElementName[] propertyNames)
      throws CIMException;
        
    /**
     * ReferenceNames API.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param objectName        the name of the target instance.
     * @param resultClass       valid CIM class name - include only objects related via 
     *                          this class or the class it derives from.
     *                          <code>null</code> implies no filtering on the resultClass.
     * @param role              valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @return The list of references through class assocClass in the repository. 
     *         The elements are CIMReference objects.
     * @throws CIMException     on an empty list of objects or on failure.
     * @see    #referenceNames
     */
    public final CIMElementList referenceNames (CIMReference objectName, ElementName resultClass,
                                                ElementName role) 
      throws CIMException 
      {
        CIMNamespace namespace = determineTargetNamespace (objectName);
        CIMElementList list = referenceNamesImpl (namespace, objectName, resultClass, 
                                            null, role, null);
        return normalizeList (namespace, list, REFERENCE);
      }
     
    /**
     * ReferenceNames API, which allows filtering by associators.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param objectName        the name of the target instance.
     * @param assocClass        valid CIM class name - include only objects related via 
     *                          this class or the class it derives from.
     *                          <code>null</code> implies no filtering on the resultClass.
     * @param associatorClass   valid CIM class name - include only objects
     *                          of the specified result class, or subclasses. <code>null</code>
     *                          implies no filtering on the resultClass.
     * @param role              valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @param associatorRole    valid property name - include only objects having that
     *                          role in the association. <code>null</code> implies no filtering 
     *                          on the role.
     * @return The list of references through class assocClass satisfying the filter properties 
     *         associatorClass and associatorRole in the repository.
     *         The elements are CIMReference objects.
     * @throws CIMException     on an empty list of objects or on failure.
     * @see    #referenceNames
     */
    public final CIMElementList referenceNamesFilteredByAssociators (CIMReference objectName, 
                                                       ElementName assocClass, 
                                                       ElementName associatorClass,
                                                       ElementName role, 
                                                       ElementName associatorRole) 
      throws CIMException 
      {
        CIMNamespace namespace = determineTargetNamespace (objectName);
        CIMElementList list = referenceNamesImpl (namespace, objectName, assocClass, associatorClass, role, 
                                            associatorRole);
        return normalizeList (namespace, list, REFERENCE);                                            
      }
      
    // actual back-end referenceNames
    protected abstract CIMElementList referenceNamesImpl (CIMNamespace namespace, 
                                                 CIMReference objectName, ElementName resultClass,
                                                 ElementName associatorClass,
                                                 ElementName role, ElementName associatorRole)
      throws CIMException;
     
    /**
     * Get value of a property.
     * In this implementation this method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * The {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param  instanceName   the instance whose property shall be retrieved.
     * @param  propertyName   the name of the property which shall be retrieved.
     * @return the property value. A returned reference is normalized as configured.
     * @throws CIMException  if the reference is illegal (i.e. refers to another host).
     * @see    #getProperty
     */
    public final Object getProperty (CIMReference instanceName, ElementName propertyName)
      throws CIMException
      {
        checkHost (instanceName);
        CIMNamespace namespace = determineTargetNamespace (instanceName);
        Object object = getPropertyImpl (namespace, instanceName, propertyName);
        // Only reference values are normalized. Every other property value is returned exactly as
        // the back end supplied it.
        if (object instanceof CIMReference)
          object = normalize (namespace, (CIMReference) object);
        return object;  
      }
     
    protected abstract Object getPropertyImpl (CIMNamespace namespace, 
                                               CIMReference instanceName, ElementName propertyName)
      throws CIMException;

    /**
     * Set value of a property using a String representation of a CIMValue instance.
     * Complex properties (CIMValueArray) are not possible with this method.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} setting.
     *
     * @param instanceName  the instance whose property shall be set.
     * @param propertyName  the name of the property which shall be set.
     * @param newValue      the value for the property, as a String. It must
     *                      have the format according to the CIM-mapping.
     * @throws CIMException
     * @see    #setProperty
     */
    public final void setProperty (CIMReference instanceName, ElementName propertyName, 
                                   String newValue)
      throws CIMException
      {
        checkHost (instanceName);
        setPropertyImpl (determineTargetNamespace (instanceName), instanceName, 
                         propertyName, newValue);
      }
    
    protected abstract void setPropertyImpl (CIMNamespace namespace, CIMReference modifiedInstance, ElementName property, 
                              String propertyValue)
      throws CIMException;
     
    /**
     * Set value of a property using a CIMValueArray instance.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} setting.
     *
     * @param instanceName  the instance whose property shall be set.
     * @param propertyName  the name of the property which shall be set.
     * @param newArray      the value for the property, as a CIMValueArray. The type of the underlying
     *                      CIMValue instances must be correct and the number of elements must
     *                      match the array size for array properties.
     * @throws CIMException
     * @see    #setProperty
     */
    public final void setProperty (CIMReference instanceName, ElementName propertyName, 
                                  CIMValueArray newArray)
      throws CIMException 
      {
        checkHost (instanceName);
        setPropertyImpl (determineTargetNamespace (instanceName), instanceName, propertyName, 
                         newArray);
      }
     
    // actual back-end setProperty
    protected abstract void setPropertyImpl (CIMNamespace namespace, CIMReference modifiedInstance, ElementName property, 
                              CIMValueArray propertyValue)
      throws CIMException;
     
    /**
     * Get the CIMQualifierDeclaration for a named Qualifier.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param  qualifierName  the name of the qualifier type.
     * @return A CIMQualifierDeclaration object.
     * @throws CIMException
     * @see    #getQualifierDeclaration
     */
    public final CIMQualifierDeclaration getQualifierDeclaration (ElementName qualifierName) 
      throws CIMException 
      {
        return getQualifierDeclarationImpl (targetNamespace, qualifierName);
      }
    
    // actual back-end getQualifierDeclaration
    protected abstract CIMQualifierDeclaration getQualifierDeclarationImpl (CIMNamespace namespace, 
                                                          ElementName qualifierName)
      throws CIMException;
     
    /**
     * Create a Qualifier Declaration on the server.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param qualifierDeclaration  the qualifier type.
     * @throws CIMException
     * @see    #setQualifierDeclaration
     */
    public final void setQualifierDeclaration (CIMQualifierDeclaration qualifierDeclaration)
      throws CIMException
      {
        setQualifierDeclarationImpl (targetNamespace, qualifierDeclaration);
      }
     
    // actual back-end setQualifierDeclaration
    protected abstract void setQualifierDeclarationImpl (CIMNamespace namespace, 
                                      CIMQualifierDeclaration qualifierDeclaration)
      throws CIMException;
     
    /**
     * Deletes a Qualifier Declaration on the server. 
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param qualifierName  the name of the qualifier type.
     * @throws CIMException
     * @see    #deleteQualifierDeclaration
     */
    public final void deleteQualifierDeclaration (ElementName qualifierName)
      throws CIMException
      {
        deleteQualifierDeclarationImpl (targetNamespace, qualifierName);
      }
     
    // actual back-end deleteQualifierDeclaration
    protected abstract void deleteQualifierDeclarationImpl (CIMNamespace namespace, 
                                                 ElementName qualifierName)
      throws CIMException;
     
    /**
     * Enumerates all Qualifier Declarations on the server. 
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @return  A CIMElementList containing all qualifier declarations found in the
     *          CIM server. The elements are CIMQualifierDeclaration objects.
     * @throws CIMException
     * @see    #enumerateQualifierDeclarations
     */
    public final CIMElementList enumerateQualifierDeclarations ()
      throws CIMException
      {
        return enumerateQualifierDeclarationsImpl (targetNamespace);
      }
     
    // actual back-end enumerateQualifierDeclarations
    protected abstract CIMElementList enumerateQualifierDeclarationsImpl (CIMNamespace namespace)
      throws CIMException;
      
    /**
     * Determines whether a class exists on the server. 
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} property.
     *
     * @param className  the name of the CIM class.
     * @return  <code>true</code> if a class with the given name exists on the server.
     * @throws CIMException
     */
    public final boolean exists (ElementName className) 
      throws CIMException
      {
        try
          {
            // Any CIMException other than code 6 is rethrown, so failures such as a connection
            // problem are not reported as "missing".
            getClass (className, false, false, false, EMPTY);
          }
        catch (CIMException ex)    
          {
            // 6: not found
            if (ex.getErrorCode () == 6)
              return false;
            throw ex;    
          }
        return true;  
      }
    
    /**
     * Determines whether an instance exists on the server. 
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * The {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param instanceName  a reference contained a class name and key information.
     * @return  <code>true</code> if an instance with the given name exists on the server.
     * @throws CIMException
     */
    public final boolean exists (CIMReference instanceName)
      throws CIMException
      {
        try
          {
            getInstance (instanceName, false, false, false, EMPTY);
          }
        catch (CIMException ex)
          {
            // 6: not found
            if (ex.getErrorCode () == 6)
              return false;
            throw ex;
          }
        return true;
      }  
    
    /**
     * Delete an instance on the server including all referencing instances.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * The {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param instanceName  the reference of the instance which shall be deleted.
     * @return  a CIMElementList containing CIMReference objects, which addresses the deleted
     *          object and all referenced objects, if any. The first one in the list is always
     *          <code>instanceName</code>.
     * @throws CIMException
     */
    public final CIMElementList deleteInstanceWithReferences (CIMReference instanceName)
      throws CIMException
      {
        CIMNamespace namespace = determineTargetNamespace (instanceName);
        CIMElementList list = deleteInstanceOuterImpl (namespace, instanceName, true, false);
        return normalizeList (namespace, list, REFERENCE);
      }   
     
    /**
     * Merge an instance on the server. This method assumes that for properties, which are
     * 1) null and 2) not included with the include list, the server preserves the content. 
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     *
     * @param instanceName      the reference to the instance which shall be modified.
     * @param modifiedInstance  the new version of the instance. No normalization
     *                          of its included references is performed. It is taken as is.
     * @param includeQualifiers hint: should qualifiers be included?
     * @param propertyNames     the array of names for properties that shall be 
     *                          included in the modification. An empty array will cause all
     *                          properties to be modified.
     * @throws CIMException     if the reference is illegal (i.e. refers to another host).
     * @see    #mergeInstance
     */
    public final void mergeInstance (CIMReference instanceName, CIMInstance modifiedInstance, 
                                     boolean includeQualifiers, ElementName[] propertyNames)
      throws CIMException 
      {
        checkHost (instanceName);
        modifyMergeInstanceImpl (true, determineTargetNamespace (instanceName), instanceName, 
                                 modifiedInstance, includeQualifiers, propertyNames);
      }
    
    /**
     * Returns all instances of a given class, not including instances of subclasses.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param className           the name of the class whose instances shall be retrieved.
     * @param localOnly           hint: should all properties be included 
     *                            (<code>true</code>) or only the ones not inherited 
     *                            (<code>false</code>) ?
     * @param includeQualifiers   hint: should qualifiers be included?
     * @param includeClassOrigin  hint: should class origin information be included?
     * @param propertyNames       hint: list the properties that shall be retrieved. Can be 
     *                            <code>null</code> to have all properties returned. The 
     *                            server might not consider this hint.
     * @return The list of instances in the repository. The elements are
     *         CIMInstance objects.
     * @throws CIMException on an empty list of instances or on failure.
     * @see    #enumerateInstancesNoSubclasses
     */
    public final CIMElementList enumerateInstancesNoSubclasses (ElementName className, boolean localOnly, 
                                        boolean includeQualifiers,
                                        boolean includeClassOrigin, ElementName[] propertyNames)
      throws CIMException                        
      {
        CIMElementList list = enumerateInstancesNoSubclassesImpl (targetNamespace, className, localOnly, 
                                                            includeQualifiers, includeClassOrigin, 
                                                            propertyNames);
        return normalizeList (targetNamespace, list, OBJECTWITHREFERENCE);                                                            
      } 
      
    // actual back-end enumerateInstancesNoSubclasses    
    protected abstract CIMElementList enumerateInstancesNoSubclassesImpl (CIMNamespace namespace, 
                                                      ElementName className, boolean localOnly, 
                                                      boolean includeQualifiers, 
                                                      boolean includeClassOrigin, 
                                                      ElementName[] propertyNames)
      throws CIMException;                                        
     
    /**
     * Returns all names of instances of a given class, not including instances of subclasses.
     * In this implementation this method makes use of the {@link
     * #setTargetNamespace targetnamespace} and {@link
     * #setReferenceNormalization reference normalization} settings.
     *
     * @param className         the name of the class whose instances shall be retrieved.
     * @return The list of references in the repository. The elements are
     *         CIMReference objects.
     * @throws CIMException on an empty list of references or on failure.
     * @see    #enumerateInstanceNamesNoSubclasses
     */
    public final CIMElementList enumerateInstanceNamesNoSubclasses (ElementName className)
      throws CIMException
      {
        CIMElementList list = enumerateInstanceNamesNoSubclassesImpl (targetNamespace, className);
        return normalizeList (targetNamespace, list, REFERENCE);
      } 
      
    // actual back-end enumerateInstanceNamesNoSubclasses   
    protected abstract CIMElementList enumerateInstanceNamesNoSubclassesImpl (CIMNamespace namespace, 
                                                      ElementName className) 
      throws CIMException;                                        
    
    /**
     * Returns number of instances of a given class.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} setting.
     *
     * @param className         the name of the class whose instances shall be counted.
     * @return  the number of instances of this class, no matter if directly or through
     *          inheritance.
     * @throws CIMException
     * @see    #getInstanceCount
     */
    public final int getInstanceCount (ElementName className)
      throws CIMException
      {
        return getInstanceCountImpl (targetNamespace, className);
      }
      
    protected abstract int getInstanceCountImpl (CIMNamespace namespace, ElementName className)
      throws CIMException;  
      
    /**
     * Counts the number of references to an instance.
     * This method makes use of the {@link
     * #setTargetNamespace targetnamespace} setting.
     * 
     * @return  the number of references to the instance. 
     * @throws CIMException
     * @see    #referenceCount
     */
    public final int referenceCount (CIMReference instancename)
      throws CIMException
      {
        // Class references are rejected before the host check or any server call is made.
        if (!instancename.isInstance ())
          throw new CIMException ("referenceCount() is only supported for instances. This is not an instance reference: {0}",
                                  new Object[] {instancename});
        checkHost (instancename);  
        return referenceCountImpl (determineTargetNamespace (instancename), instancename);
      }
      
    // actual back-end referenceCount
    protected abstract int referenceCountImpl (CIMNamespace namespace, CIMReference instanceName)
      throws CIMException;  
      
    /**
     * Assign a new name to an existing instance.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * <b>Note</b>: The server of course has to support renaming at all for this to work.
     * It can't be guaranteed that other properties will have the same values.
     *
     * @param sourceName        reference of the instance which shall be renamed.
     * @param targetName        reference of the identity it shall get.
     * @param allowExistingTargets hint: should the server try to resolve conflicts of existing
     *                          target objects by simple overwrites of all properties?
     * @param additionalReferences hint: should the server try to modify all references to the objects
     *                          in referenced instances? Note that this might take considerable runtime.
     * @param weakReferences    hint: should the server try to leave weak references untouched ?
     * @param merge             the merge flag passed on to the server.
     * @return  a list of references which could not be changed by renaming. If no reference could be
     *          altered, this list would be identical to 'sourceName'. The list might be empty if all
     *          referencing instances have been updated.
     * @throws  CIMException
     * @see     #renameInstance
     */
    public final CIMElementList renameInstance (CIMReference sourceName, CIMReference targetName, 
                                   boolean allowExistingTargets, boolean additionalReferences, 
                                   boolean weakReferences, boolean merge)
      throws CIMException
      {
        checkHost (sourceName);
        checkHost (targetName);
        // Rename and copy are allowed only within one namespace. The source namespace is then used
        // for the whole operation.
        checkRenameNamespaceIdentity (sourceName, targetName);
        CIMNamespace namespace = determineTargetNamespace (sourceName);
        CIMElementList list = renameInstanceImpl (false, namespace, sourceName, targetName, null, 
                                            allowExistingTargets, additionalReferences, 
                                            weakReferences, merge);
        return normalizeList (namespace, list, REFERENCE);                                            
      }

    /**
     * Create a new instance with content from an existing instance. This method is similar to 
     * {@link #renameInstance renameInstance}, but it leaves the existing instance untouched. 
     * The type (WBEM class) of the two instances is the same.
     * 
     * <b>Note</b>: The server has to support this method for it to work. It can't be guaranteed that 
     * other properties will have the same values.
     * 
     * This method makes use of the {@link #setReferenceNormalization reference normalization} setting. 
     *
     * @param sourceName        reference of the instance which shall be copied.
     * @param targetName        reference of the identity of the new instance.
     * @param allowExistingTargets hint: should the server try to resolve conflicts of existing
     *                          target objects by simple overwrites of all properties?
     * @param additionalReferences hint: should the server try to modify all references to the objects
     *                          in referenced instances? Note that this might take considerable runtime.
     * @param weakReferences    hint: should the server try to leave weak references untouched ?
     * @param merge             the merge flag passed on to the server.
     * @return  a list of references which could not be changed by renaming. If no reference could be
     *          altered, this list would be identical to 'sourceName'. The list might be empty if all
     *          referencing instances have been updated.
     * @throws  CIMException
     * @see     #copyInstance
     */
    protected final CIMElementList copyInstance (CIMReference sourceName, CIMReference targetName, 
                                   boolean allowExistingTargets, boolean additionalReferences, 
                                   boolean weakReferences, boolean merge)
      throws CIMException
      {
        checkHost (sourceName);
        checkHost (targetName);
        checkRenameNamespaceIdentity (sourceName, targetName);
        CIMNamespace namespace = determineTargetNamespace (sourceName);
        CIMElementList list = renameInstanceImpl (true, namespace, sourceName, targetName, null, 
                                            allowExistingTargets, additionalReferences, 
                                            weakReferences, merge);
        return normalizeList (namespace, list, REFERENCE);                                            
      }
    
    protected abstract CIMElementList renameInstanceImpl (boolean copy, CIMNamespace namespace, CIMReference sourceName, CIMReference targetName, CIMInstance targetInstance,
                                    boolean allowExistingTargets, boolean additionalReferences, 
                                    boolean weakReferences, boolean merge)
      throws CIMException;
      
    /**
     * Store an instance under a new name and optionally delete the old instance.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * <b>Note</b>: The server of course has to support renaming at all for this to work.
     * It can't be guaranteed that other properties will have the same values.
     * It is possible that the server has to supply information under the current namespace,
     * which may be incorrect or inconsistent and thus will cause long-lasting problems.
     * Use this method for maintenance purpose only.
     *
     * @param sourceName        reference of the instance which shall be renamed.
     * @param targetInstance    complete instance with the new identity.
     * @param allowExistingTargets hint: should the server try to resolve conflicts of existing
     *                          target objects by simple overwrites of all properties?
     * @param additionalReferences hint: should the server try to modify all references to the objects
     *                          in referenced instances? Note that this might take considerable runtime.
     * @param weakReferences    hint: should the server try to leave weak references untouched ?
     * @param merge             the merge flag passed on to the server.
     * @return  a list of references which could not be changed by renaming. If no reference could be
     *          altered, this list would be identical to 'sourceName'. The list might be empty if all
     *          referencing instances have been updated.
     * @throws  CIMException
     * @see     #renameInstance
     */
    public final CIMElementList renameInstance (CIMReference sourceName, CIMInstance targetInstance, 
                                   boolean allowExistingTargets, boolean additionalReferences, 
                                   boolean weakReferences, boolean merge)
      throws CIMException
      {
        checkHost (sourceName);
        CIMNamespace namespace = determineTargetNamespace (sourceName);
        // No host or namespace identity check is made here against the target instance, only
        // against the source reference.
        CIMElementList list = renameInstanceImpl (false, namespace, sourceName, null, targetInstance, 
                                            allowExistingTargets, additionalReferences, 
                                            weakReferences, merge);
        return normalizeList (namespace, list, REFERENCE);                                            
      }            
    
    /**
     * Returns the server identification. 
     * The host part of the references as well as key property values of references are subject to
     * normalization only, if the configured type is not 'NONE' (which is default).
     * 
     * @return  A ElementName identifying the server. Note that this 
     *          is not necessarily identical to the InetAddress name used in the
     *          client construction.
     * @throws CIMException
     */
    public final ElementName getObjectServer ()
      throws CIMException
      {
        // The server is asked every time, and the cache is refreshed with whatever value it
        // returns.
        objectServer = getObjectServerImpl ();
        return objectServer;
      }
     
    // termination of possibly recursive normalization
    protected final ElementName getObjectServerBuffered ()
      throws CIMException
      {
        // The cached name ends the recursion, so normalizing nested references does not ask the
        // server again for every reference.
        if (objectServer != null)
          return objectServer;
        return getObjectServer ();  
      }
    
    // actual back-end getObjectServer
    protected abstract ElementName getObjectServerImpl ()
      throws CIMException;
     
    /**
     * Feed a puppy instance with a timestamp into the persistent repository.
     * These are used by the puppy instance's providers to perform incremental updates on
     * the basis of the timestamp. <b>Waiting for a provider to set it will definitely
     * create a dead lock situation</b>.
     * This method makes use of the {@link
     * #setReferenceNormalization reference normalization} setting. 
     * The {@link #setTargetNamespace targetnamespace} property is used, but it may be overridden
     * by the namespace specified directly in the reference (it there is one).
     *
     * @param instanceName      the reference of the puppy instance.
     * @param date              must be non-<code>null</code>.
     * @throws CIMException
     * @see    #setProviderSyncTime
     */
    public final void setProviderSyncTime (CIMReference instanceName, Date date)
      throws CIMException
      {
        checkHost (instanceName);
        setProviderSyncTimeImpl (determineTargetNamespace (instanceName), instanceName, date);
      }
     
    // actual back-end setProviderSyncTime
    protected abstract void setProviderSyncTimeImpl (CIMNamespace namespace, CIMReference instanceName, 
                                                     Date timestamp)
      throws CIMException;

    /**
     * Creates a new namespace.
     * 
     * @param  newNamespace  the complete namespace name.
     * @throws CIMException
     */
    public final void createNamespace (CIMNamespace newNamespace) 
      throws CIMException
      {
        CIMInstance instance = new CIMInstance (SLDElementNames.C_CIM_Namespace);
        instance.setBaseProperty (new CIMProperty(SLDElementNames.P_Name, CIMType.STRING, 
                                                  newNamespace.toString()));
        // Namespaces are managed as CIM_Namespace instances in the default namespace. The final
        // true bypasses the guard against creating CIM_Namespace instances.
        createInstanceOuterImpl (CIM_Constants.DEFAULT_NAMESPACE, instance, true); // initial scope
      }

    /**
     * Deletes a namespace. If 'deleteContent' is false the namespace must be empty in order to
     * be deletable. In this case a non-empty namespace will cause an exception.
     * 
     * @param  namespace     the name of the namespace.
     * @param  deleteContent if true, all instances in the namespace will be deleted.
     * @throws CIMException
     */
    public final void deleteNamespace (CIMNamespace namespace, boolean deleteContent) 
      throws CIMException
      {
        // The reference has no host or namespace, so the host check passes and deletion is done in
        // the default namespace. deleteContent is passed as the flag that also deletes referencing
        // instances.
        CIMReference instancename = new CIMReference (null, null, SLDElementNames.C_CIM_Namespace);
        instancename.setKey (new CIMReference.CIMKey(SLDElementNames.P_Name, CIMType.STRING, 
                                                     namespace.toString()));
        deleteInstanceOuterImpl (CIM_Constants.DEFAULT_NAMESPACE, instancename, deleteContent, 
                         true); // initial scope                          
      }
   
    /**
     * Enumerates the namespaces defined by the CIM server.
     * 
     * @return  a CIMElementList containing all namespace instances. The elements are CIMNamespace
     *          objects.
     * @throws  CIMException
     */  
    public final CIMElementList enumerateNamespaces ()
      throws CIMException
      {
        CIMElementList result = enumerateInstanceNamesNoSubclassesImpl (CIM_Constants.DEFAULT_NAMESPACE,
                                                                   SLDElementNames.C_CIM_Namespace);
        // A writable copy is needed because every element is replaced, with the CIMReference from
        // the server turning into a CIMNamespace.
        result = result.getShallowWritable ();                                                           
        for (int i=0; i<result.size(); ++i)                                                           
          {
            CIMReference reference = (CIMReference) result.get(i);
            CIMReference.CIMKey key = reference.getKey(SLDElementNames.P_Name);
            // An instance name without a Name key cannot be mapped to a namespace, so the whole
            // response is rejected as a communication error.
            if (key == null)
              throw new CIMCommunicationException ("Illegal server response, no valid CIM_Namespace instance names", null);
            CIMNamespace namespace = new CIMNamespace (key.getValue());
            result.set (i, namespace);
          }
        return result;  
      }   
    
    public abstract String toString ();

    // generic reference list management
    private CIMElementList normalizeList (CIMNamespace namespace, CIMElementList list, int contentType) 
      throws CIMException
      {
        // Normalization is skipped when it is switched off or the list is empty, and the server's
        // list is returned unchanged. Otherwise a shallow writable copy is made first, so the
        // caller gets new elements without the original list being altered in place.
        if (referenceConfig == ReferenceNormalization.NONE || list.isEmpty ())
          return list;

        // The list from the back end may be read-only, so a shallow writable copy is taken before
        // any element is replaced. The elements themselves are not copied here; each normalize
        // overload decides whether it needs a new object.
        list = list.getShallowWritable ();
        for (int i=0; i<list.size(); ++i)
          {
            Object next = list.get (i);
            Object normalized;
            // The content type tells how each element must be cast. A list tagged with the wrong
            // constant fails with a ClassCastException on its first element, so every caller must
            // pass the type that matches what its back-end method returns.
            switch (contentType)
              {
                case REFERENCE:
                  normalized = normalize (namespace, (CIMReference) next); break;
                case OBJECT:
                  normalized = normalize (namespace, (CIMObject) next); break;
                case OBJECTWITHREFERENCE:
                  normalized = normalize (namespace, (CIMObjectWithReference) next); break;
                default:
                  // This branch is reached only if a caller passes a value other than the three
                  // private constants, so it is treated as an internal error and not as a CIM
                  // failure.
                  throw new InternalError ("Undefined list content type: "+contentType);
              }    
            list.set (i, normalized);
          }
        return list;  
      }

    // generic
    private CIMObjectWithReference normalize (CIMNamespace namespace, CIMObjectWithReference objWRef)
      throws CIMException
      {
        CIMObject oldObject = objWRef.getObject ();
        CIMReference oldRef = objWRef.getReference ();
        CIMObject newObject = normalize (namespace, oldObject);
        CIMReference newRef = normalize (namespace, oldRef);
        
        // An element is rebuilt only when the object or the reference actually changed. The
        // normalize overloads return the very same instance when nothing was needed, so an
        // identity comparison is enough here.
        if (oldObject == newObject  &&  oldRef == newRef)
          return objWRef; // nothing to change;
        
        // A read-only wrapper cannot be updated, so a fresh wrapper is built around the normalized
        // parts. A writable wrapper is updated in place and returned as is.
        if (objWRef.isReadOnly ())
          return new CIMObjectWithReference (newRef, newObject);
        
        objWRef.setObject (newObject);
        objWRef.setReference (newRef);
        return objWRef;
      }
      
    private CIMObject normalize (CIMNamespace namespace, CIMObject object)
      throws CIMException
      {
        // The writable copy is taken only when at least one reference property needs work. Objects
        // that are already in the configured form come back as the same instance, which the
        // identity check in the wrapper overload relies on.
        if (needsNormalization (object))
          {
            // getWritable is used before the reference properties are rewritten, so a read-only
            // object received from the back end is never modified directly.
            object = (CIMObject) object.getWritable ();
            for (Iterator propRefIter = object.iterateProperties (CIMBaseProperty.Kind.REFERENCE);
                 propRefIter.hasNext(); )
              {
                CIMPropertyReference propRef = (CIMPropertyReference) propRefIter.next ();
                CIMReference reference = propRef.getReference ();
                // Null reference values are left as they are. Only references that are present are
                // rewritten.
                if (reference != null)
                  propRef.setReference (normalize (namespace, reference));
              }
            return object;  
          }
        else
          return object;  
      }  
       
    private CIMReference normalize (CIMNamespace namespace, CIMReference ref)
      throws CIMException
      {
        // When no change is needed the same instance is returned. normalizeKeys and the wrapper
        // overload compare by identity to tell whether anything changed.
        if (!needsNormalization (ref))
          return ref;
        CIMReference newRef;                  
        // In fully qualified mode, a host and namespace already present on the reference are kept.
        // Only missing parts are filled in: the namespace from the operation and the host from the
        // buffered object server.
        if (referenceConfig.equals (ReferenceNormalization.FULLY_QUALIFIED))
          {
            newRef = new CIMReference (ref.getHost(), ref.getNamespace(), ref.getClassName());
            if (newRef.getNamespace () == null)
              newRef.setNamespace (namespace);
            if (newRef.getHost () == null)
              newRef.setHost (getObjectServerBuffered ());  
          }
        else // NAME_ONLY
          {
            // A reference can be reduced to name-only form only if it already points at the
            // connected server and at the namespace of the operation. Dropping a foreign host or
            // namespace would silently make it refer to a different object, so those cases throw
            // an exception instead.
            ElementName host = ref.getHost ();
            if (host != null  &&  !host.equals(getObjectServerBuffered()))
              throw new CIMException ("Can not convert to name-only reference (host is different from {0}): {1}", 
                             new Object[] {getObjectServerBuffered(), ref});
            CIMNamespace nsp = ref.getNamespace ();
            if (nsp != null && !nsp.equals(namespace))
              throw new CIMException ("Can not convert to name-only reference (namespace is different from {0}): {1}", 
                             new Object[] {namespace, ref});
            // The new reference gets only the class name. Its keys are copied by normalizeKeys
            // below, so a keyed instance reference keeps its identity.
            newRef = new CIMReference (null, null, ref.getClassName());
          }  
        // Key values can themselves be references, so they are normalized recursively with the
        // same namespace and mode as the outer reference.
        normalizeKeys (namespace, newRef, ref);
        return newRef;
      }  

    // process nested references
    private void normalizeKeys (CIMNamespace namespace, CIMReference newRef, CIMReference oldRef)
      throws CIMException
      {
        for (Iterator keyIter = oldRef.iterateKeys(); keyIter.hasNext(); )
          {
            CIMReference.CIMKey oldKey = (CIMReference.CIMKey) keyIter.next ();
            CIMReference oldKeyRef = oldKey.getReference ();
            if (oldKeyRef == null)
              newRef.setKey (oldKey);
            else
              {
                CIMReference newKeyRef = normalize (namespace, oldKeyRef);
                // An unchanged nested reference reuses the original key object, and a new key is
                // built only when the nested reference was actually rewritten.
                if (newKeyRef == oldKeyRef)
                  newRef.setKey (oldKey);
                else
                  {
                    newRef.setKey (new CIMReference.CIMKey(oldKey.getElementName(), newKeyRef));
                  }  
              }  
          } 
        return;
      }  

    // check for necessity
    private boolean needsNormalization (CIMReference reference)
      {
        // With NONE nothing ever needs normalization. The callers also check this, but the check
        // is repeated here so the method stays correct when it is called on its own.
        if (referenceConfig.equals (ReferenceNormalization.NONE))
          return false;
        // fast test for host/namespace inclusion  
        boolean wantNameOnly = referenceConfig.equals (ReferenceNormalization.NAME_ONLY);
        // hasNameOnly is a quick test. If the reference's form differs from the requested form
        // (name-only versus qualified), the reference needs normalizing without looking at its
        // keys.
        if (reference.hasNameOnly() != wantNameOnly)    
          return true;
        // back to recursion
        for (Iterator keyIter = reference.iterateKeys(); keyIter.hasNext(); )
          {
            CIMReference.CIMKey key = (CIMReference.CIMKey) keyIter.next ();
            CIMReference keyRef = key.getReference ();
            if (keyRef != null  &&  needsNormalization(keyRef))
              return true;
          } 
        return false;
      }  

    // check for necessity
    private boolean needsNormalization (CIMObject object)
      {
        if (referenceConfig.equals (ReferenceNormalization.NONE))
          return false;
        // Only reference-kind properties can hold references, so other properties are not
        // inspected.
        for (Iterator propRefIter = object.iterateProperties (CIMBaseProperty.Kind.REFERENCE);
             propRefIter.hasNext(); )
          {
            CIMPropertyReference propRef = (CIMPropertyReference) propRefIter.next ();
            CIMReference reference = propRef.getReference ();
            if (reference != null  &&  needsNormalization (reference))
              return true;
          } 
        return false;
      } 
    
    // return the namespace to use with a given reference
    private CIMNamespace determineTargetNamespace (CIMReference reference)
      {
        // A namespace written into the reference takes precedence over the client's target
        // namespace. This is how calls that take references can address other namespaces.
        CIMNamespace refNamespace = reference.getNamespace();
        if (refNamespace != null)
          return refNamespace;
        return targetNamespace;  
      }  
      
    // input check for instance creation
    private CIMReference createInstanceOuterImpl (CIMNamespace namespace, CIMInstance newInstance, 
                                   boolean forNamespaceManagement)
      throws CIMException
      {
        // Creating a CIM_Namespace instance directly is refused unless the client was built to
        // allow it, or unless the call comes from createNamespace. Error code 7 is passed with the
        // exception.
        if (!allowNamespaceInstanceManipulation)
          {
            if (!forNamespaceManagement)
              {
                if (SLDElementNames.C_CIM_Namespace.equals(newInstance.getElementName()))
                  throw new CIMException (7, "Creating instances of CIM_Namespace has side-effects, use createNamespace() instead.", null);
              }
          }
        // The namespace given here is used unchanged. createInstance passes the target namespace
        // and createNamespace passes the default namespace.
        return createInstanceImpl (namespace, newInstance);  
      }  
      
    // input check for instance deletion
    private CIMElementList deleteInstanceOuterImpl (CIMNamespace namespace, CIMReference instanceName, 
                                      boolean withReferences, boolean forNamespaceManagement)
      throws CIMException
      {
        // The same guard as for creation: deleting CIM_Namespace instances is blocked unless it is
        // allowed or the call comes from deleteNamespace.
        if (!allowNamespaceInstanceManipulation)
          {
            if (!forNamespaceManagement)
              {
                if (SLDElementNames.C_CIM_Namespace.equals(instanceName.getClassName()))
                  throw new CIMException (7, "Deleting instances of CIM_Namespace has side-effects, use deleteNamespace() instead.", null);
              }
          }
        // The host check comes after the namespace guard, so a blocked CIM_Namespace deletion
        // fails without asking the server for its name.
        checkHost (instanceName);
        return deleteInstanceImpl (namespace, instanceName, withReferences);
      }  
    
    // reject references to a host other than the connected one
    void checkHost (CIMReference reference)
      throws CIMException
      {
        ElementName host = reference.getHost();
        // References without a host are always accepted. A reference with a host must name the
        // server this client is connected to, which may require one server round trip the first
        // time.
        if (host != null)
          {
            ElementName thisObjectServer = getObjectServerBuffered();
            if (!host.equals(thisObjectServer))
              throw new CIMException ("Illegal argument: Reference refers to host {0}, but client is connected to host {1}",
                                      new Object[] {host, thisObjectServer});
          }
      }
    
    // renaming across namespaces is not supported
    void checkRenameNamespaceIdentity (CIMReference sourceName, CIMReference targetName)
      throws CIMException
      {
        CIMNamespace sourceNamespace = determineTargetNamespace (sourceName);
        CIMNamespace targetNamespace = determineTargetNamespace (targetName);
        // Both namespaces are resolved through determineTargetNamespace. A reference with no
        // namespace therefore counts as the client's target namespace, so two such references
        // always compare equal.
        if (!sourceNamespace.equals(targetNamespace))
          throw new CIMException ("Can not rename between namespace, source namespace is {0}, target namespace is {1}.",
                                  new Object[] {sourceNamespace, targetNamespace});
      }
      
    // builds an exception from an error response, stripping a leading error name from the description
    protected static CIMException convertErrorResponse (CIMMessage.CIMResponse response)
      {
        int errorCode         = response.getErrorCode();
        String description    = response.getErrorDescription();
        String errorName      = CIMErrorCodes.getErrorName (errorCode);
        // A null description becomes the empty string so the exception never carries a null
        // message.
        if (description == null)
          description = "";
        else if (description.startsWith(errorName))
          {
            // A leading error name, for example "NAME: text", is removed together with an optional
            // colon and the surrounding whitespace. Only the colon directly after the name is
            // dropped, and the length check prevents reading past the end when the description is
            // exactly the name.
            int start = errorName.length();
            if (start < description.length() && description.charAt(start) == ':')
              ++start;
            description = description.substring(start).trim();
          }
        return new CIMException (errorCode, description, null);    
      }
      
    /**
     * The reference normalization type enumeration class.
     */
    public static final class ReferenceNormalization
      {
        public final static int ID_NONE            = 0;
        public final static int ID_NAME_ONLY       = -1;
        public final static int ID_FULLY_QUALIFIED = 1;
        /**
         * All references are kept as received from server. The parts of existing references (host/namespace)
         * remain as they are, no references are added.
         */
        public final static ReferenceNormalization NONE = new ReferenceNormalization (ID_NONE);
        /**
         * All references are normalized to the <b>namespace-relative</b> form, i.e. all host/namespace
         * information is removed and no longer present. The host prefix '//' is omitted and the
         * namespace is stripped off.
         */
        public final static ReferenceNormalization NAME_ONLY = new ReferenceNormalization (ID_NAME_ONLY);
        /**
         * All references are normalized to the <b>fully qualified</b> form, i.e. all host/namespace
         * information is added. References in the key set are normalized accordingly.
         */
        public final static ReferenceNormalization FULLY_QUALIFIED = new ReferenceNormalization (ID_FULLY_QUALIFIED);

        private final int id;
        
        private ReferenceNormalization (int id)
          {
            this.id = id;
          }
          
        /**
         * Instances exist only as the three constants, because the constructor is private.
         * Identity comparison is therefore the same as comparing ids, and hashCode returns the id
         * to stay consistent with it.
         */
        public boolean equals (Object obj)
          {
            return this == obj;
          }
        
        public int hashCode ()
          {
            return id;
          }
          
        public int getID ()
          {
            return id;
          }  
            
        public String toString ()
          {
            switch (id)
              {
                case ID_NONE: return "WBEM default";
                case ID_NAME_ONLY: return "name only";
                case ID_FULLY_QUALIFIED: return "fully qualified";
                // Only the three constant ids can occur, because the constructor is private. Any
                // other id points to a broken invariant.
                default: throw new InternalError ("Undefined reference normalization setting ID: "+id);
              }  
          }
      } 
  }
