package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.HashMap;

//*******************************************************************************************

/**
 * Provides a repository of types for known qualifiers.
 * Entries for new qualifiers can be added by calling setCIMType().
 *
 */
public class CIMQualifierTypeLibrary {

	/**
	 * Keys are ElementName instances, and lookups build an ElementName from the given string.
	 */
	private final HashMap qTypes = new HashMap();
	/**
	 * Filled lazily on the first lookup or setCIMType. Nothing guards this against concurrent first calls.
	 */
	private boolean initialized = false;
	
	private void initialize() {
		if (initialized) return;
		initialized = true;
		qTypes.put(SLDElementNames.Q_Abstract			, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_Aggregate			, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_Aggregation		, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_ArrayType			, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_ASSOCIATION		, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_Description		, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_DisplayName		, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_EmbeddedObject		, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_INDICATION			, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_Key				, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_MappingStrings		, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Max				, CIMType.UINT32);
		qTypes.put(SLDElementNames.Q_MaxLen				, CIMType.UINT32);
		qTypes.put(SLDElementNames.Q_Min				, CIMType.UINT32);
		qTypes.put(SLDElementNames.Q_ModelCorrespondence, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Override			, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Propagated			, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Required			, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_Revision			, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_SAP_CreationTime	, CIMType.DATETIME);
		qTypes.put(SLDElementNames.Q_SAP_DataSupplierType, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_SAP_Key			, CIMType.BOOLEAN);
		qTypes.put(SLDElementNames.Q_SAP_LastModificationTime, CIMType.DATETIME);
		qTypes.put(SLDElementNames.Q_SAP_ProviderSyncTime, CIMType.DATETIME);
		qTypes.put(SLDElementNames.Q_SAP_SchemaSubset	, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Units				, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_ValueMap			, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Values				, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Version			, CIMType.STRING);
		qTypes.put(SLDElementNames.Q_Weak				, CIMType.BOOLEAN);
	}

	/**
	 * Retrieves the corresponding CIMType of the given qualifier, or null if 
	 * no type is registered for it. 
	 * @param qualifierName
	 */
	public CIMType getCIMType(String qualifierName) {
		initialize();
		return (CIMType)qTypes.get(new ElementName(qualifierName));
	}

	/**
	 * Adds a new entry to the CIMQualifierTypeLibrary.
	 * @param name
	 * @param type
	 */
	public void setCIMType(ElementName name, CIMType type) {
		// Replaces any existing type for the same name.
		initialize();
		qTypes.put(name, type);
	}
}
//*******************************************************************************************
