/*
 * Checks how SystemExplorer builds the cluster engine name and reference from the system-name and
 * database-host system properties. It also checks that a missing property is reported as a
 * CIMException that names it.
 */
package com.sap.sld.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.sld.api.wbem.exception.CIMException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SystemExplorerTest {

	@AfterEach
	void clearProperties() {
		// System properties are shared by the whole JVM, so both are cleared after each test.
		System.clearProperty(SystemExplorer.PROPNAME_SAPSYSTEMNAME);
		System.clearProperty(SystemExplorer.PROPNAME_DBHOSTNAME);
	}

	@Test
	void engineNameJoinsSystemNameAndNormalizedDatabaseHost() throws Exception {
		System.setProperty(SystemExplorer.PROPNAME_SAPSYSTEMNAME, "ABC");
		System.setProperty(SystemExplorer.PROPNAME_DBHOSTNAME, "DBHost.corp.example");
		// The name is the system name, then .SystemHome., then the database host lower-cased
		// without its domain: ABC and DBHost.corp.example give ABC.SystemHome.dbhost.
		assertEquals("ABC.SystemHome.dbhost", SystemExplorer.getJ2EEClusterEngineName());
		assertEquals("ABC.SystemHome.dbhost",
				SystemExplorer.getJ2EEClusterReference().getKey(new com.sap.sld.api.wbem.cim.ElementName("Name")).getValue());
	}

	@Test
	void missingPropertyIsReportedAsCIMException() {
		System.setProperty(SystemExplorer.PROPNAME_SAPSYSTEMNAME, "ABC");
		CIMException e = assertThrows(CIMException.class, SystemExplorer::getJ2EEClusterEngineName);
		assertTrue(e.getMessage().contains(SystemExplorer.PROPNAME_DBHOSTNAME), e.getMessage());
	}
}
