package com.sap.sld.api.wbem.client;

import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

/**
 * This is a collection of static utility methods that are useful with the WBEMClient API.
 */
public final class WBEMClientUtil {

    private WBEMClientUtil() {
        // To be not instantiated.
    }

    private static final String SoftwareElementStateForImport = "2";
    private static final String EXPORT_LINE_SAP_CR = "SAP_CR";
    private static final String EXPORT_LINE_SAP_CR_INTERNAL = "SAP_CR_INTERNAL";

    /**
     * Constant for level of WBEM server checking.
     * <p>The check includes a trivial operation only to ensure that
     * the remote server can be reached.<p>  
     */
    public static final int CHECK_SERVER_REACHABLE = 1;
    
    /**
     * Constant for level of WBEM server checking.
     * <p>This level includes operation to ensure that the remote server
     * can be reached and that the connection is authenticated for the given user.<p>  
     */
    public static final int CHECK_USER_VALID       = 2;
    
    /**
     * Constant for level of WBEM server checking.
     * <p>This level includes operation to ensure that the remote server
     * can be reached, that the connection is authenticated for the given user
     * and that the SLD is started.<p>
     */
    public static final int CHECK_SLD_STARTED      = 3;
    
    /**
     * Constant for level of WBEM server checking.
     * <p>This level includes operation to ensure that the remote server
     * can be reached, that the connection is authenticated for the given user,
     * that the SLD is started and that SAP CIM model is loaded.<p>
     */
    public static final int CHECK_SAP_MODEL_LOADED = 4;
    
    /**
     * Helper method that constructs a CIMReference that
     * represents the current namespace of the object server
     * where the client is connected to. 
     * 
     * @param client  a WBEM client instance.
     * @return the namespace reference of the current namespace of the client.
     *  
     * @throws CIMException if the object server or the namespace cannot be obtained.
     */
    public static CIMReference getNamespaceReference(WBEMClient client) throws CIMException {
        return new CIMReference(client.getObjectServer(), client.getTargetNamespace());
    }

    /**
     * Same as {@link #checkServer(WBEMClient client, int checkLevel)} with
     * <code>checkLevel = CHECK_SAP_MODEL_LOADED</code>.
     * 
     * Tests if the client can communicate properly with the remote CIM server.
     * <p>
     * The method always throws an exception if there is a problem with the 
     * communication or the authentication of the current client, or
     * if the SAP-CIM model has not yet been loaded, or if it is otherwise 
     * not possible to perform any request because of an unspecified reason.  
     * 
     * @param client 
     * 
     * @throws CIMException if the communication is not possible for some reason.
     */
    public static void ping(WBEMClient client) throws CIMException {
    	checkServer(client, CHECK_SAP_MODEL_LOADED);
    }

    /**
     * Tests if the client can communicate properly with the remote CIM server with the given check level.
     * <p>
     * The method always throws an exception if there is a problem with the 
     * communication or the authentication of the current client, or
     * if the SAP-CIM model has not yet been loaded, or 
     * if it is otherwise not possible to perform any request because 
     * of an unspecified reason.  
     * 
     * @param client  WBEMClient instance.
     * @param checkLevel  can be one of follow constants <code>CHECK_SERVER_REACHABLE</code>, 
     * <code>CHECK_USER_VALID</code>, <code>CHECK_SLD_STARTED</code>, <code>CHECK_SAP_MODEL_LOADED</code>.  
     * @throws CIMException if the communication is not possible for some reason or if the SAP-CIM model has not yet been loaded.
     */
    public static void checkServer(WBEMClient client, int checkLevel) throws CIMException {
    	// Levels are consecutive 1 through 4, so a range check rejects every other value before
    	// any remote call is made.
    	if (checkLevel < CHECK_SERVER_REACHABLE || checkLevel > CHECK_SAP_MODEL_LOADED)
    		throw new CIMIllegalArgumentException("Invalid check level {0}", new Object[]{checkLevel});
    	
    	boolean serverReachable = false;
    	boolean userValid = false;
    	boolean sldStarted = false;
    	boolean sapCIMSchemaFound = false;
    	CIMException exception = null;
    	
        try {
            // One exists() call on the SAP_CIMSchema class drives every check level; a normal
            // return proves reach, login and a running SLD, and its result tells whether the model
            // is loaded.
            sapCIMSchemaFound = client.exists(SLDElementNames.C_SAP_CIMSchema);
            
            serverReachable = true;
            userValid = true;
            sldStarted = true;
            
        } catch (CIMCommunicationException e) {
        	exception = e;
        	
        	// An HTTP status of 0 is read as no response at all, meaning the server was not
        	// reached; 401 and 403 mean the server answered but rejected the user.
        	int httpCode = e.getHttpStatusCode();
        	serverReachable = (httpCode != 0);
        	if (serverReachable) {
        		userValid = (httpCode != 401) && (httpCode != 403);
        	}

        } catch (CIMException e) { 
        	exception = e;
        	
        	// Any other CIMException came back from the server, so reachability and authentication
        	// are taken as proven; only CIM_ERR_FAILED is read as the SLD not being started.
        	serverReachable = true;
        	userValid = true;
        	sldStarted = e.getErrorCode() != CIMErrorCodes.CIM_ERR_FAILED;
        } 
        
        // Each level clears the caught exception only if its own condition holds, so a lower level
        // can pass even when a deeper failure occurred; for example a 403 still passes
        // CHECK_SERVER_REACHABLE.
        switch (checkLevel) {
    	case CHECK_SERVER_REACHABLE:
    		if (serverReachable) {
    			exception = null;
    		}
    		break;
    	case CHECK_USER_VALID:
    		if (userValid) {
    			exception = null;
    		}
    		break;
    	case CHECK_SLD_STARTED:
    		if (sldStarted) {
    			exception = null;
    		}
    		break;
    	case CHECK_SAP_MODEL_LOADED:
    		if (sapCIMSchemaFound) {
    			exception = null;
    		}
    		else if (exception == null) { // exception is not thrown but the schema is not found
                exception = new CIMException("SAP model not found in namespace {0}", new Object[]{client.getTargetNamespace()});
    		}
    		break;
    	}
        
        if (exception != null) {
        	throw exception;
        }
    }
    
    
    
    /**
     * Returns the SAP model version of the specified namespace.
     * <br> It is obtained implicitly from the version of the SAP_CIMSchema
     * class in the SLD CIM repository.
     * 
     * @param client
     * @return the version or null if there is no version (e.g. the SAP_CIMSchema 
     * class is not found or has no version value). 
     *   
     * @throws CIMException if there is a problem with the communication or the
     * authentication of the current client.
     * 
     * @see {@link #hasCompatibleSAPModelVersion(WBEMClient, Version)}
     */
    public static Version getSAPModelVersion(WBEMClient client) throws CIMException {
    	try {

    		CIMClass cls = client.getClass(SLDElementNames.C_SAP_CIMSchema, false, false, false, 
    				new ElementName[] {SLDElementNames.P_Version});

    		String version = cls.getValue(SLDElementNames.P_Version);
    		if (version != null)
    			return new Version(version, null);
    	} catch (CIMException ex) {
    		// A missing SAP_CIMSchema class yields null rather than an error; every other failure,
    		// such as communication or authentication, is rethrown.
    		if (ex.getErrorCode() != CIMErrorCodes.CIM_ERR_NOT_FOUND)
    			throw ex;
    	}
    	return null;
    }

    /**
     * Tests if the model of the specified client has a compatible version with 
     * the passed version. Both versions are assumed to be compatible if they 
     * have the same major version component and the server version is higher
     * or equal to the passed version.
     * 
     * @param client
     * @param version
     * @return false if the versions are not compatible or the server has no model version
     * @throws CIMException  if there is a problem with the communication or the
     * authentication of the current client, of if there is a problem getting the 
     * version from SAP-CIM Schema instance.
     */
    public static boolean hasCompatibleSAPModelVersion(WBEMClient client, Version version) throws CIMException {
        Version serverVersion = getSAPModelVersion(client);
        if (serverVersion == null)
            return false;
        // A differing major version is never compatible; for example server 2.5 against required
        // 1.0 returns false even though it is higher.
        if (serverVersion.major != version.major)
            return false;
        else
            return serverVersion.isHigherOrEqualTo(version);
    }

    /**
     * Finds the latest content of the configuration repository (SLD content).
     * To find it, this method uses 2 algorithms in 2 different steps:
     * 1. Searches the highest version of all CIMData instances 
     * with the software element state attribute = 2,
     * 2. Searches the latest content of the configuration repository, using the CIMDataPrerequisite association (it finds it from the instance found in step 1).
     * 
     * @param client
     * @return The reference to the CIMData instance representing the content information of the
     * latest imported content imported into the SLD CIM repository.
     * @throws CIMException  if there is a problem with the communication or the
     * authentication of the current client.
     */
    public static CIMReference getCRContentInfo(WBEMClient client) throws CIMException {
    	
    	// The SAP_CR export line is preferred; SAP_CR_INTERNAL is consulted only when SAP_CR has
    	// no qualifying import.
    	CIMReference result = findLatestImport(client, EXPORT_LINE_SAP_CR);
    	if (result == null) {
    		result = findLatestImport(client, EXPORT_LINE_SAP_CR_INTERNAL);
    	}
    	return result;
    	
    }
    
    // Returns the object name for the last import for the specific SAP_CIMExport line ("SAP_CR" or "SAP_CR_INTERNAL")
    private static CIMReference findLatestImport(WBEMClient client, String exportLine) throws CIMException {
    	
        // First build the reference of the export line object for the given export line
        CIMReference exportLineReference = new CIMReference(null, null, SLDElementNames.C_SAP_CIMExportLine);
        exportLineReference.setKey(new CIMReference.CIMKey(SLDElementNames.P_Name, CIMType.STRING, exportLine));
        
        // Use the association to discover all implicitly imported instances        
		CIMElementList cimDatas;
		try {
			cimDatas = client.associatorNames(exportLineReference, SLDElementNames.C_SAP_MemberOfExportLine,
					                              SLDElementNames.C_SAP_CIMData, null, null);
		} catch (CIMException e) {
			// A missing export line means there is no import yet
			if (!client.exists(exportLineReference))
				return null;
			throw e;
		}
    	
        // From that list retrieve only those objects that have software element state attribute = 2 (that is 'implicitly imported')
        // searching the highest version of this objects
        CIMReference candidate = null;
        // Starting from Version.ZERO with a strict isHigherThan comparison means a version equal
        // to zero is never chosen, and among equal versions the first in list order wins.
        Version highestVersion = Version.ZERO;
        for (int i = 0; i < cimDatas.size(); i++) {
            CIMReference nextName = (CIMReference) cimDatas.get(i);
            String softwareElementState = nextName.getValue(SLDElementNames.P_SoftwareElementState);
            
            // Only instances whose software element state is "2" are considered; all others in the
            // export line are skipped.
            if (SoftwareElementStateForImport.equals(softwareElementState)) {
                // A missing or unparsable version value falls back to Version.ZERO and so cannot
                // beat the starting value.
                Version versionKey = new Version(nextName.getValue(SLDElementNames.P_Version), Version.ZERO);
                if (versionKey.isHigherThan(highestVersion)) {
                    candidate = nextName;
                    highestVersion = versionKey;
                }
            }
        }
        
        // Having retrieved the highest version of all "implicitly imported" instances,
        // searches to find the latest one by obtaining the head of the chain using the CIMDataPrerequisite association.
        CIMReference latestCIMDataName = null;
        // The prerequisite chain is walked from antecedent to dependent until an instance with no
        // successor is found; that head is returned as the latest content.
        while (candidate != null && latestCIMDataName == null) {            
            CIMElementList successors = client.associatorNames(candidate,
                                            SLDElementNames.C_SAP_CIMDataPrerequisite, SLDElementNames.C_SAP_CIMData,
                                            SLDElementNames.ROLE_Antecedent, SLDElementNames.ROLE_Dependent);

            if (successors.size() == 0) {      // Nobody has a pre-requisite to this version, so this is the latest.
                latestCIMDataName = candidate;
            } else {
                // When several successors exist only the first returned is followed, so the result
                // depends on server ordering; a cyclic chain would never terminate.
                candidate = (CIMReference) successors.get(0); // Only the first successor is followed
            }
        }        
        // Null when no instance in the export line has state "2" with a version above zero.
        return latestCIMDataName;
    }
    
    /**
     * Convenience method that invokes 
     * <code>WBEMClient.associators(objectName, assocClass, resultClass, role, resultRole, true, true, null)</code>.
     */
    public static CIMElementList associatorsComplete(WBEMClient client, 
            CIMReference objectName, ElementName assocClass, ElementName resultClass, 
            ElementName role, ElementName resultRole)
        throws CIMException {
        return client.associators(objectName, assocClass, resultClass, 
                role, resultRole, true, true, null);
    }
    
    
    /**
     * Convenience method that invokes <code>WBEMClient.enumerateInstances(className, false, true, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMElementList enumerateInstancesComplete(WBEMClient client, ElementName className) 
            throws CIMException {
        return client.enumerateInstances(className, false, true, true, true, null);
    }

    /**
     * Convenience method that invokes <code>WBEMClient.enumerateInstancesNoSubclasses(className, false, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMElementList enumerateInstancesNoSubclassesComplete(WBEMClient client, ElementName className) 
            throws CIMException {
        return client.enumerateInstancesNoSubclasses(className, false, true, true, null);
    }

    /**
     * Convenience method that invokes <code>WBEMClient.enumerateClasses(className, deepInheritance, false, true, true)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMElementList enumerateClassesComplete(WBEMClient client, ElementName className, boolean deepInheritance) 
            throws CIMException {
        return client.enumerateClasses(className, deepInheritance, false, true, true);
    }


    /**
     * Convenience method that invokes <code>WBEMClient.getSuperclasses(className, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMElementList getSuperclassesComplete(WBEMClient client, ElementName className) 
            throws CIMException {
        return client.getSuperclasses(className, true, true, null);
    }
    
    /**
     * Convenience method that invokes <code>WBEMClient.getClass(className, false, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMClass getClassComplete(WBEMClient client, ElementName className) 
            throws CIMException {
        return client.getClass(className, false, true, true, null);
    }
    

    /**
     * Convenience method that invokes <code>WBEMClient.getInstance(instanceName, false, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMInstance getInstanceComplete(WBEMClient client, CIMReference instanceName) 
            throws CIMException {
        return client.getInstance(instanceName, false, true, true, null);
    }


    /**
     * Convenience method that invokes <code>WBEMClient.references(objectName, resultClass, role, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMElementList referencesComplete(WBEMClient client, 
            CIMReference objectName, ElementName resultClass, ElementName role)
        throws CIMException {
        return client.references(objectName, resultClass, role, true, true, null);
    }

    /**
     * Convenience method that invokes <code>WBEMClient.referencesFilteredByAssociators(objectName, assocClass, 
     * associatorClass, role, associatorRole, true, true, null)</code>.
     * Note that the qualifiers and class origin are requested in the CIMXML response.
     */
    public static CIMElementList referencesFilteredByAssociatorsComplete(WBEMClient client, 
            CIMReference objectName, ElementName assocClass, ElementName associatorClass, 
            ElementName role, ElementName associatorRole)
        throws CIMException {
        return client.referencesFilteredByAssociators(objectName, assocClass, associatorClass, 
                role, associatorRole, true, true, null);
    }
    
}
