package com.sap.sld.api.util;

import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMObject;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.client.WBEMClientFactory;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;
import com.tssap.dtr.client.lib.protocol.URL;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class is used to investigate the status of a J2EE engine installation
 * with respect to registration to the SLD.
 */
public class SystemExplorer
{
/**
 * Key names in the system properties the engine sets at startup.
 */
public static final String PROPNAME_SAPSYSTEMNAME = "SAPSYSTEMNAME";
public static final String PROPNAME_DBHOSTNAME = "j2ee.dbhost";
/**
 * Joins SID and database host in the cluster Name key, e.g. "ABC.SystemHome.dbhost".
 */
public static final String SEPNAME_DBHOSTNAME = ".SystemHome.";
//------------------------------------------------------------------------------
private static final String HTTP_SERVICE_PORT_NAME = "httpPort";
//------------------------------------------------------------------------------
/** Creates the reference name for a model location handling the cluster of J2EE
 * engine nodes.
 */
public static CIMReference getJ2EEClusterReference() throws CIMException
{
	String engineName = getJ2EEClusterEngineName();
	CIMReference result =
		new CIMReference(null,null,
				SLDElementNames.C_SAP_J2EEEngineCluster);
	// CreationClassName and Name together form the key that identifies the cluster instance in the
	// SLD.
	result.setKey(
			new CIMReference.CIMKey(SLDElementNames.P_CreationClassName,
			CIMType.STRING,SLDElementNames.C_SAP_J2EEEngineCluster.toString()));
	result.setKey(
			new CIMReference.CIMKey(SLDElementNames.P_Name,
			CIMType.STRING,engineName));
	return result;
}
/** This creates the computed Name key of the J2EEEngineCluster
 */
public static String getJ2EEClusterEngineName() throws CIMException
{
	return new StringBuffer()
		.append(getJ2EEClusterSID())
		.append(SEPNAME_DBHOSTNAME)
		.append(getJ2EEClusterDBHost())
		.toString();
}
/** SystemID == SAPSYSTEMNAME, is a system property during J2EE engine startup
 */
public static String getJ2EEClusterSID() throws CIMException
{
	try
	{
		String sid = System.getProperty(PROPNAME_SAPSYSTEMNAME);
		if ( sid == null )
		{
			throw new CIMException("Missing system property {0}",
					new Object[]{PROPNAME_SAPSYSTEMNAME});
		}
		return sid;
	}
	catch(RuntimeException rte)
	{
		// Runtime failures, for example a security check on the property, are passed on as
		// CIMException.
		throw new CIMException(rte);
	}
}
/** The name of the HOST where the j2ee database is located.
 */
public static String getJ2EEClusterDBHost() throws CIMException
{
	try
	{
		String dbhost = System.getProperty(PROPNAME_DBHOSTNAME);
		if ( dbhost == null )
		{
			throw new CIMException("Missing system property {0}",
					new Object[]{PROPNAME_DBHOSTNAME});
		}
		// The host is normalized so the Name key matches the short lower-case host names the SLD
		// stores.
		return SAPModelUtil.normalizeHostname(dbhost);
	}
	catch(RuntimeException rte)
	{
		throw new CIMException(rte);
	}
}
/** 
 * Determines the HTTP URL of the J2EE engine cluster as registered in the SLD.
 * A dispatcher node on the local host is preferred.
 * @throws CIMException when no valid URL can be determined
 */
public static URL getJ2EEClusterHttpURL(WBEMClient client) throws CIMException
{
	String urlHost = null;
	int urlPort = 0;
	{
		String localHost;
		try
		{
			localHost = SAPModelUtil.normalizeHostname(
					InetAddress.getLocalHost().getHostName());
		}
		catch (UnknownHostException uhe)
		{
				// A non-null placeholder lets the comparison below run safely; it just won't match
				// a real node host.
				localHost = "unknown"; // something must be nonnull!
		}
		CIMReference engineReference = getJ2EEClusterReference();
		CIMElementList engineInstanceNames = client.associatorNames(
				engineReference, // ref
				SLDElementNames.C_SAP_J2EEEngineClusterInstance, // class
				SLDElementNames.C_SAP_J2EEEngineInstance, // resultclass
				null, // role
				null // result role
				);
		for ( int i = 0; i < engineInstanceNames.size(); i++ )
		{
			CIMElementList engineNodes = client.associators(
					(CIMReference)engineInstanceNames.get(i), // ref
					SLDElementNames.C_SAP_J2EEEngineInstanceMember, // class
					SLDElementNames.C_SAP_J2EEEngineDispatcherNode, // resultclass
					null, // role
					null, // result role
					true,
					false,
					null);
			for ( int j = 0; j < engineNodes.size(); j++ )
			{
				CIMObjectWithReference nextEngineNode = 
					(CIMObjectWithReference)engineNodes.get(j);
				CIMObject nextEngineInstance =
					nextEngineNode.getObject();
				String nodeHost = nextEngineInstance.getValue(SLDElementNames.P_SystemHome);
				// A missing SystemHome is replaced so that equalsIgnoreCase cannot fail on null.
				if ( nodeHost == null ) nodeHost = "not_set";
				// The first usable port is taken from any node; after that, only nodes on the
				// local host can replace it, so a local node wins.
				if ( urlPort == 0 || nodeHost.equalsIgnoreCase(localHost) )
				{
					// only look up ports while none is found yet or the node runs on the local host
					CIMElementList dispatcherPorts = client.associators(
							nextEngineNode.getReference(), // ref
							SLDElementNames.C_SAP_J2EENodeServletPort,
							SLDElementNames.C_SAP_IPServicePort,
							null, // role
							null, // role
							true,
							false,null);
					for ( int k = 0; k < dispatcherPorts.size(); k++ )
					{
						CIMObjectWithReference nextPortNode =
							(CIMObjectWithReference)dispatcherPorts.get(k);
						CIMObject nextPortInstance = nextPortNode.getObject();
						String portName = nextPortInstance.getValue(SLDElementNames.P_Name);
						if ( portName == null || !portName.equalsIgnoreCase(HTTP_SERVICE_PORT_NAME) ) continue;
						String urlPortValue = nextPortInstance.getValue(SLDElementNames.P_PortNumber);
						if ( urlPortValue != null && urlPortValue.length() > 0 )
						{
							try
							{
								urlPort = Integer.parseInt(urlPortValue);
								urlHost = nodeHost;
							}
							catch(NumberFormatException nfe)
							{
								// A port number that does not parse is skipped, and the value
								// found so far is kept.
								continue;
							}
						}
					}
				}
			}
		}
		// A port of 0 means nothing was found, so port 0 itself can never be returned.
		if ( urlPort == 0 )
		{
			throw new CIMException("HTTP service access point of J2EE engine not found in SLD",null);
		}
	}
	return WBEMClientFactory.newHttpURL(urlHost,urlPort);
}
//--------------------------------------------------------------------------
public static void main(final String args[])
{
	try
	{
		String jsysname = getJ2EEClusterEngineName();
		System.out.println("J2EE system name = "+jsysname);
	}
	catch(CIMException ex)
	{
		ex.printStackTrace();
	}
}
//--------------------------------------------------------------------------
}
