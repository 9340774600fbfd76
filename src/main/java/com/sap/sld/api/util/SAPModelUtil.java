package com.sap.sld.api.util;

import com.sap.sld.api.wbem.cim.CIMBaseProperty;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.Iterator;

/**
 * Auxiliary methods for CIM modeling, such as host name normalization, association checks
 * and property qualifier lookups.
 */
public class SAPModelUtil
{
/** Class should never be instantiated, therefore a private
 * constructor is define.
 */
private SAPModelUtil()
{
}
/** Normalizes a host name by converting is to lower case, and removing the DNS domain name. This is necessary
 * because the SLD namespace only stores lower case host names without domain name.
 */
public static String normalizeHostname(String rawHostname)
{
	// A null input gives null, so callers must still check the result.
	if ( rawHostname == null ) return null;
	String normalizedHostname = rawHostname.trim().toLowerCase();
	// remove domain name
	int inddot = normalizedHostname.indexOf(".");
	// Only a dot after the first character counts as a domain separator, so "Host1.corp.example"
	// becomes "host1". A name that starts with a dot is kept whole apart from trimming and
	// lower-casing.
	if ( inddot > 0 ) return normalizedHostname.substring(0,inddot);
	else return normalizedHostname;
}
/** Returns true if the two model objects are (indirectly) connected in the directions specified by the
 * Role indicators. Recursion through the assocition is allowed.
 * @param instrefFrom this is the reference for a model object which is the starting point for the search
 * @param roleFrom this is the role from which perspective the connecting association needs to be followed
 * @param instrefTo this is the reference for a model object which is the end point of the search
 * @param roleTo this is the role of the other side of a connecting association
 */
public static boolean areInstancesConnected (
		WBEMClient wbemclient, 
		CIMReference instrefFrom, ElementName roleFrom, 
		CIMReference instrefTo, ElementName roleTo,
		ElementName assocname)
		throws CIMException
{
	// Each top-level search starts with a fresh visited list, so results never depend on an
	// earlier call.
	CIMElementList alreadyvisitedrefs = new CIMElementList();
	return areInstancesConnectedRecursive(wbemclient,instrefFrom,roleFrom,instrefTo,roleTo,assocname,
			null,alreadyvisitedrefs);
}
/** Returns true if the two model objects are (indirectly) connected in the directions specified by the
 * Role indicators via an intermediate model object given in the parameter associatedcontext. 
 * Recursion through the association is allowed.
 * @param instrefFrom this is the reference for a model object which is the starting point for the search
 * @param roleFrom this is the role from which perspective the connecting association needs to be followed
 * @param instrefTo this is the reference for a model object which is the end point of the search
 * @param roleTo this is the role of the other side of a connecting association
 * @param associatedcontext the objectpath of a model object which needs to be connected to the other 2 objects
 *        via association assocclass
 */
public static boolean areInstancesConnectedByContext (
		WBEMClient wbemclient, 
		CIMReference instrefFrom, ElementName roleFrom, 
		CIMReference instrefTo, ElementName roleTo,
		ElementName assocname,
		CIMReference associatedcontext)
		throws CIMException
{
	CIMElementList alreadyvisitedrefs = new CIMElementList();
	return areInstancesConnectedRecursive(wbemclient,instrefFrom,roleFrom,instrefTo,roleTo,assocname,
			associatedcontext,alreadyvisitedrefs);	
}
/** This method determines if two model objects are associated via a chain in the associated direction and
 * through an associated context.
 */
private static boolean areInstancesConnectedRecursive (
		WBEMClient wbemclient, 
		CIMReference instrefFrom, ElementName roleFrom, 
		CIMReference instrefTo, ElementName roleTo,
		ElementName assocname,
		CIMReference associatedcontext,
		CIMElementList alreadyvisitedinstances)
		throws CIMException
{
	CIMElementList refs = wbemclient.associatorNames(
			instrefFrom, 			// ref
			assocname, 				// AssocClass
			null, 					// ResultClass
			roleFrom, 				// Role
			roleTo);				// ResultRole
	// The start node is marked before its neighbours are followed, so a cycle that leads back to
	// it is not entered again.
	alreadyvisitedinstances.add(instrefFrom);
	for ( Iterator iter = refs.iterator(); iter.hasNext(); )
	{
		CIMReference ref = (CIMReference) iter.next();
		if ( associatedcontext != null )
		{
			// With a context, a link that does not reach the context is skipped entirely and is
			// neither matched nor followed.
			if ( ! areInstancesAssociatedViaContext(wbemclient,instrefFrom,roleFrom,ref,roleTo,assocname,associatedcontext) ) continue;
		}
		// Instances are compared by getNameOnly, so the target is found even when the two
		// references differ in whatever getNameOnly leaves out.
		if ( ref.getNameOnly().equals(instrefTo.getNameOnly()) )
		{
			return true;
		}
		// The target check comes before the visited check, so an already visited target still
		// counts as connected.
		if ( alreadyvisitedinstances.contains(ref) ) continue;
		// The same roles are used on every hop, so the chain always runs in one direction through
		// the association.
		if ( areInstancesConnectedRecursive(wbemclient,ref,roleFrom,instrefTo,roleTo,assocname,
				associatedcontext,alreadyvisitedinstances) )
		{
			return true;
		}
	}
	return false;
}
/** This method verifies the existence of an intermediate association of the type "assocclass" between the two
 * model objects ref1 and ref2, whose associated objects include associatedcontext.
 */
private static boolean areInstancesAssociatedViaContext (
		WBEMClient wbemclient, 
		CIMReference ref1, ElementName role1, 
		CIMReference ref2, ElementName role2,
		ElementName assocclass,
		CIMReference associatedcontext)
		throws CIMException
{
	// The association instance is built from its two endpoint references, so the context is looked
	// for among the objects that instance itself references.
	CIMReference assocref = CIM_Util.buildAssociationReference(assocclass,role1,ref1,role2,ref2);
	CIMElementList refs = wbemclient.associatorNames(
			assocref,				// ref
			null,					// AssocClass
			null,					// ResultClass
			null,					// Role
			null);					// ResultRole
	for ( Iterator iter = refs.iterator(); iter.hasNext(); )
	{
		CIMReference ref = (CIMReference) iter.next();
		// Matched by getNameOnly, in the same way as the targets in the recursive search.
		if ( ref.getNameOnly().equals(associatedcontext.getNameOnly()) ) return true;
	}
	return false;
}
/** 
* Returns the value of the Description Qualifier in an CIM class property.
* It searches through properties, propertyreferences and propertyarrays.
* @param client CIM client object
* @param cimClassName name of CIM class, for which the property is described
* @param propertyName name of the property to be evaluated
* @return the desciption, or null if not set/not found
*/
public static String getPropertyDescription(WBEMClient client, ElementName cimClassName, ElementName propertyName)
		throws CIMException
{
	CIMClass cimClass = client.getClass(cimClassName,false,true,true,null);
	CIMBaseProperty baseProperty = cimClass.getProperty(propertyName);
	// Plain properties are tried first, then references, then arrays; the first one found supplies
	// the description.
	if ( baseProperty == null ) baseProperty = cimClass.getPropertyReference(propertyName);
	if ( baseProperty == null ) baseProperty = cimClass.getPropertyArray(propertyName);
	return (baseProperty != null )? baseProperty.getQualifierValue(SLDElementNames.Q_Description) : null;
}
/** 
* Returns the value of the MaxLength Qualifier in an CIM class property.
* @param client CIM client object
* @param cimClassName name of CIM class, for which the property is described
* @param propertyName name of the property to be evaluated
* @return the maximum length, or null if not set/not found
*/
public static String getPropertyMaxLen(WBEMClient client, ElementName cimClassName, ElementName propertyName)
		throws CIMException
{
	CIMClass cimClass = client.getClass(cimClassName,false,true,true,null);
	// Only plain properties are searched here, so a reference or array property yields null.
	CIMProperty property = cimClass.getProperty(propertyName);
	return property != null ? property.getQualifierValue(SLDElementNames.Q_MaxLen) : null;
}
}
