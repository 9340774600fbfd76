/*
 * Exercises the remote WBEM client and the utilities built on it against a CIM server started for
 * each test: association queries, rename and cascading delete, reference normalization, batches,
 * server and model checks, content lookup, connection and cluster lookups, class metadata, and
 * HTTPS trust. Each test gets a new server and client from start, and stop releases them. A test
 * first creates the classes it needs with keyed and association. It then creates instances through
 * create, node and link, and finally asserts on the client's or a utility's answers.
 */
package com.sap.sld.api.wbem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.sld.api.log.Level;
import com.sap.sld.api.log.Logger;
import com.sap.sld.api.util.SAPModelUtil;
import com.sap.sld.api.util.SystemExplorer;
import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;
import com.tssap.dtr.client.lib.protocol.URL;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.cimom.CIMServer;

/**
 * Associations, the server's extensions, batches, server checks and the utilities built on them,
 * through the client against the stand-in CIM server.
 */
class WBEMClientExtensionsTest {

	/**
	 * Key property that identifies every node, and the property the names helper reads from
	 * returned references.
	 */
	static final ElementName NAME = new ElementName("Name");
	/**
	 * The two association roles: FROM is the end a link starts at, TO the end it points to.
	 */
	static final ElementName FROM = SLDElementNames.ROLE_Antecedent;
	static final ElementName TO = SLDElementNames.ROLE_Dependent;
	static final ElementName NODE = new ElementName("T_Node");
	static final ElementName LINK = new ElementName("T_Link");

	/**
	 * Replaced before every test, so no test sees another test's server or client.
	 */
	CIMServer server;
	WBEMRemoteClient client;

	@BeforeEach
	void start() throws Exception {
		server = WBEMClientTest.newServer(false);
		// The port comes from the running server, so the client always targets the instance
		// started just above.
		client = WBEMClientFactory.newInstance().createClient(new URL("http://localhost:" + server.getPort()), "user", "secret");
	}

	@AfterEach
	void stop() {
		// The client is disconnected before its server goes away.
		client.disconnect();
		server.stop();
	}

	/** A class with string key properties and further string properties. */
	static CIMClass keyed(ElementName name, ElementName[] keys, ElementName[] others) {
		// The null superclass makes a root class; associationTraversal passes LINK in this
		// position to build a subclass.
		CIMClass cls = new CIMClass(name, null);
		for (int i = 0; i < keys.length; i++) {
			CIMProperty key = new CIMProperty(keys[i], CIMType.STRING, null);
			// A true Key qualifier makes the property part of instance identity, so node "a" is
			// addressed by its Name value "a" (deleteWithReferencesAndRename rewrites exactly this
			// key).
			key.setQualifier(new CIMQualifier(SLDElementNames.Q_Key, true));
			cls.setBaseProperty(key);
		}
		for (int i = 0; i < others.length; i++) {
			cls.setBaseProperty(new CIMProperty(others[i], CIMType.STRING, null));
		}
		return cls;
	}

	static CIMClass association(ElementName name, ElementName fromRole, ElementName fromClass, ElementName toRole, ElementName toClass) {
		// The association qualifier plus two keyed reference properties means an association
		// instance is identified by the pair of references it joins.
		CIMClass cls = new CIMClass(name, null);
		cls.setQualifier(new CIMQualifier(SLDElementNames.Q_ASSOCIATION, true));
		// Each row pairs a role name with the class its reference must point to, in from, to
		// order.
		ElementName[][] ends = {{fromRole, fromClass}, {toRole, toClass}};
		for (int i = 0; i < ends.length; i++) {
			CIMPropertyReference end = new CIMPropertyReference(ends[i][0], null);
			end.setReferenceClass(ends[i][1]);
			end.setQualifier(new CIMQualifier(SLDElementNames.Q_Key, true));
			cls.setBaseProperty(end);
		}
		return cls;
	}

	/** Creates an instance from name and value pairs. */
	CIMReference create(ElementName className, Object[] values) throws CIMException {
		CIMInstance instance = new CIMInstance(className);
		// Values alternate property name and string value, so {NAME, "a"} sets Name="a"; an
		// odd-length array fails at values[i + 1] with ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 2) {
			instance.setBaseProperty(new CIMProperty((ElementName) values[i], CIMType.STRING, (String) values[i + 1]));
		}
		return client.createInstance(instance);
	}

	CIMReference node(String name) throws CIMException {
		return create(NODE, new Object[] {NAME, name});
	}

	CIMReference link(ElementName assoc, ElementName role1, CIMReference from, ElementName role2, CIMReference to) throws CIMException {
		// Puts `from` under role1 and `to` under role2 and returns the reference of the new
		// association instance, which later tests delete or use as an endpoint.
		return client.createInstance(CIM_Util.buildAssociationInstance(assoc, role1, from, role2, to));
	}

	void nodesAndLinks() throws CIMException {
		// Every test built on nodes and links needs these two classes on the server before it
		// creates any instance.
		client.createClass(keyed(NODE, new ElementName[] {NAME}, new ElementName[] {SLDElementNames.P_Description}));
		client.createClass(association(LINK, FROM, NODE, TO, NODE));
	}

	static List names(CIMElementList list) {
		return WBEMClientTest.names(list);
	}

	@Test
	void associationTraversal() throws Exception {
		nodesAndLinks();
		// T_SubLink inherits LINK's roles, so queries on LINK also see its instances.
		client.createClass(new CIMClass(new ElementName("T_SubLink"), LINK));
		CIMReference a = node("a");
		CIMReference b = node("b");
		CIMReference c = node("c");
		// Graph: a→b (LINK), a→c (T_SubLink), c→a (LINK); a takes part in all three associations.
		link(LINK, FROM, a, TO, b);
		link(new ElementName("T_SubLink"), FROM, a, TO, c);
		link(LINK, FROM, c, TO, a);

		// With no role filter, a reaches b through a→b and c through both a→c and c→a, yet c is
		// listed only once.
		assertEquals(List.of("b", "c"), names(client.associatorNames(a, LINK, null, null, null)));
		// a as FROM with results at TO matches a→b and a→c, which shows the subclass instance
		// counts under LINK.
		assertEquals(List.of("b", "c"), names(client.associatorNames(a, LINK, NODE, FROM, TO)));
		assertEquals(List.of("c"), names(client.associatorNames(a, new ElementName("T_SubLink"), null, null, null)));
		// Reversing the roles leaves only c→a, where a is the dependent.
		assertEquals(List.of("c"), names(client.associators(a, LINK, null, TO, FROM, true, false, null)));
		assertEquals(3, client.references(a, LINK, null, true, false, null).size());
		// Only a→b and a→c have a in the FROM role.
		assertEquals(2, client.referenceNames(a, LINK, FROM).size());
		// Of a's references, only the one whose FROM end (the associator side) is a NODE remains,
		// which is c→a; its FROM key confirms "c".
		CIMElementList filtered = client.referencesFilteredByAssociators(a, LINK, NODE, TO, FROM, true, false, null);
		assertEquals(1, filtered.size());
		assertEquals("c", ((CIMObjectWithReference) filtered.get(0)).getReference().getReference(FROM).getValue(NAME));
		// An unknown result role yields an empty list rather than an error.
		assertEquals(0, client.referenceNamesFilteredByAssociators(a, LINK, null, FROM, new ElementName("T_NoSuchRole")).size());
		assertEquals(3, client.referenceCount(a));
		// A node with no associations counts zero.
		assertEquals(0, client.referenceCount(node("lonely")));

		// a class reference with a namespace travels as a class name in the binary format
		CIMReference nodeClass = new CIMReference(null, CIM_Constants.DEFAULT_NAMESPACE, NODE);
		// The query starts from the class, so its results are class references rather than
		// instances.
		CIMElementList classNames = client.associatorNames(nodeClass, LINK, null, FROM, TO);
		assertEquals(NODE, ((CIMReference) classNames.get(0)).getClassName());
	}

	@Test
	void deleteWithReferencesAndRename() throws Exception {
		nodesAndLinks();
		CIMReference a = node("a");
		CIMReference b = node("b");
		CIMReference c = node("c");
		// ab is kept to show later that renaming an endpoint changes the association's own key.
		CIMReference ab = link(LINK, FROM, a, TO, b);
		link(LINK, FROM, b, TO, c);

		// The clone keeps b's original reference usable for the exists check after the rename.
		CIMReference b2 = (CIMReference) b.clone();
		b2.setKey(new CIMReference.CIMKey(NAME, CIMType.STRING, "b2"));
		// Renaming b to b2 with the second flag set rewrites both associations, so nothing is
		// returned as not updated; a now reaches b2, c is reached from b2, and the old ab key no
		// longer exists.
		assertEquals(0, client.renameInstance(b, b2, false, true, false, false).size());
		assertFalse(client.exists(b));
		assertEquals(List.of("b2"), names(client.associatorNames(a, LINK, null, FROM, TO)));
		assertEquals(List.of("b2"), names(client.associatorNames(c, LINK, null, TO, FROM)));
		assertFalse(client.exists(ab));

		// The target may also be given as an instance, whose key property supplies the new Name.
		CIMInstance target = new CIMInstance(NODE);
		target.setBaseProperty(new CIMProperty(NAME, CIMType.STRING, "b3"));
		CIMElementList notUpdated = client.renameInstance(b2, target, false, false, false, false);
		assertEquals(2, notUpdated.size(), "without AdditionalReferences the associations stay");
		// Renaming a onto c's key fails because c already exists.
		assertEquals(CIMErrorCodes.CIM_ERR_ALREADY_EXISTS,
				assertThrows(CIMException.class, () -> client.renameInstance(a, c, false, true, false, false)).getErrorCode());

		// The returned list starts with a itself, followed by the one association still holding a,
		// two entries in all; the link into c survives, so c keeps one reference.
		CIMElementList deleted = client.deleteInstanceWithReferences(a);
		assertEquals("a", ((CIMReference) deleted.get(0)).getValue(NAME));
		assertEquals(2, deleted.size());
		assertFalse(client.exists(a));
		assertEquals(1, client.referenceCount(c));
	}

	@Test
	void objectServerNormalizationAndProviderSyncTime() throws Exception {
		nodesAndLinks();
		// The object server is expected to equal the local host name as resolved here.
		ElementName host = new ElementName(InetAddress.getLocalHost().getHostName());
		assertEquals(host, client.getObjectServer());
		// Under FULLY_QUALIFIED, references returned by createInstance carry the host and the
		// default namespace.
		client.setReferenceNormalization(WBEMClient.ReferenceNormalization.FULLY_QUALIFIED);
		CIMReference a = node("a");
		assertEquals(host, a.getHost());
		assertEquals(CIM_Constants.DEFAULT_NAMESPACE, a.getNamespace());
		link(LINK, FROM, a, TO, node("b"));
		// Under NAME_ONLY, the same kind of query returns references without host or namespace.
		client.setReferenceNormalization(WBEMClient.ReferenceNormalization.NAME_ONLY);
		CIMReference b = (CIMReference) client.associatorNames(a, LINK, null, null, null).get(0);
		assertTrue(b.hasNameOnly(), b.toString());

		Date time = new Date(1700000000000L);
		// The time is written as a qualifier on the instance and read back as a CIM datetime
		// string that must parse to the same millisecond value.
		client.setProviderSyncTime(b, time);
		CIMInstance synced = client.getInstance(b, false, true, false, null);
		assertEquals(time, CIM_Util.parseCIMDateTime(synced.getQualifierValue(SLDElementNames.Q_SAP_ProviderSyncTime)));
	}

	@Test
	void batchRunsSeveralOperationsInOneExecute() throws Exception {
		// The batch wraps the client; each queued call returns an index for looking up that
		// operation's result after execute.
		WBEMBatchClient batch = new WBEMBatchClient(client);
		int created = batch.createClass(keyed(NODE, new ElementName[] {NAME}, new ElementName[0]));
		int missing = batch.getClass(new ElementName("T_Missing"), false, true, false, null);
		int names = batch.enumerateClassNames(null, true);
		// Nothing is sent before execute; all three calls are only queued.
		assertEquals(3, batch.size());
		WBEMBatchResult result = batch.execute();
		// Execute empties the queue, so the same batch can be filled again below.
		assertEquals(0, batch.size());
		assertTrue(result.succeeded(created));
		// A successful createClass has no result value, so getResult returns null.
		assertNull(result.getResult(created));
		assertFalse(result.succeeded(missing));
		// A failed operation's getResult rethrows its CIMException, here NOT_FOUND for the absent
		// class.
		assertEquals(CIMErrorCodes.CIM_ERR_NOT_FOUND, assertThrows(CIMException.class, () -> result.getResult(missing)).getErrorCode());
		// The enumeration already sees T_Node, so operations run in the order they were queued.
		assertEquals(List.of("T_Node"), names((CIMElementList) result.getResult(names)));
		assertEquals(1, result.getFailed().length);

		// A new batch starts indices afresh; this single read must return the class created in the
		// first batch.
		int single = batch.getClass(NODE, false, true, false, null);
		assertEquals(NODE, ((CIMClass) batch.execute().getResult(single)).getElementName());
	}

	@Test
	void fineLoggingTracesBinaryClassNameResponses() throws Exception {
		Logger logger = Logger.getLogger(WBEMRemoteClient.class.getName());
		Level global = Logger.getGlobalLogLevel();
		try {
			// Both the global level and the client's logger level are raised so the fine trace
			// path runs while decoding the class-name response.
			Logger.setGlobalLogLevel(Level.ALL);
			logger.setLevel(Level.FINE);
			client.createClass(keyed(NODE, new ElementName[] {NAME}, new ElementName[0]));
			assertEquals(List.of("T_Node"), names(client.enumerateClassNames(null, true)));
		} finally {
			// Both levels are restored in finally so later tests log at their usual levels even if
			// an assertion fails.
			logger.setLevel(null);
			Logger.setGlobalLogLevel(global);
		}
	}

	@Test
	void serverChecksAndModelVersion() throws Exception {
		// Without the SAP_CIMSchema class, ping fails with a "SAP model not found" message, yet
		// the CHECK_SLD_STARTED check passes and the model version is null.
		CIMException noModel = assertThrows(CIMException.class, () -> WBEMClientUtil.ping(client));
		assertTrue(noModel.getMessage().contains("SAP model not found"), noModel.getMessage());
		WBEMClientUtil.checkServer(client, WBEMClientUtil.CHECK_SLD_STARTED);
		assertNull(WBEMClientUtil.getSAPModelVersion(client));

		CIMClass schema = keyed(SLDElementNames.C_SAP_CIMSchema, new ElementName[] {NAME}, new ElementName[0]);
		// The Version property's class default, "1.5.2", is what getSAPModelVersion reports.
		schema.setBaseProperty(new CIMProperty(SLDElementNames.P_Version, CIMType.STRING, "1.5.2"));
		client.createClass(schema);
		WBEMClientUtil.ping(client);
		assertEquals("1.5.2", WBEMClientUtil.getSAPModelVersion(client).toString());
		// Against model version 1.5.2, 1.4 is accepted, while 1.6 (newer than the model) and 0.9
		// (an older major version) are rejected.
		assertTrue(WBEMClientUtil.hasCompatibleSAPModelVersion(client, new Version(1, 4)));
		assertFalse(WBEMClientUtil.hasCompatibleSAPModelVersion(client, new Version(1, 6)));
		assertFalse(WBEMClientUtil.hasCompatibleSAPModelVersion(client, new Version(0, 9)));

		// The raw HTTP connection under the client answers a ping with either flag value.
		WBEMHttpUtil.pingHttp(((WBEMHttpRequestSender) client.getRequestSender()).getConnection(), false);
		WBEMHttpUtil.pingHttp(((WBEMHttpRequestSender) client.getRequestSender()).getConnection(), true);
		WBEMRemoteClient stranger = WBEMClientFactory.newInstance().createClient(
				new URL("http://localhost:" + server.getPort()), "user", "wrong");
		// The user check needs valid credentials, so the wrong password surfaces as HTTP status
		// 401.
		CIMCommunicationException denied = assertThrows(CIMCommunicationException.class,
				() -> WBEMClientUtil.checkServer(stranger, WBEMClientUtil.CHECK_USER_VALID));
		assertEquals(401, denied.getHttpStatusCode());
		// Reachability ignores credentials, so the same client passes it while the server runs.
		WBEMClientUtil.checkServer(stranger, WBEMClientUtil.CHECK_SERVER_REACHABLE);
		server.stop();
		// Once the server is stopped no HTTP response exists, and the status code is 0.
		assertEquals(0, assertThrows(CIMCommunicationException.class,
				() -> WBEMClientUtil.checkServer(stranger, WBEMClientUtil.CHECK_SERVER_REACHABLE)).getHttpStatusCode());
	}

	@Test
	void contentInfoFollowsThePrerequisiteChainFromTheHighestImport() throws Exception {
		ElementName state = SLDElementNames.P_SoftwareElementState;
		ElementName version = SLDElementNames.P_Version;
		client.createClass(keyed(SLDElementNames.C_SAP_CIMExportLine, new ElementName[] {NAME}, new ElementName[0]));
		client.createClass(keyed(SLDElementNames.C_SAP_CIMData, new ElementName[] {NAME, state, version}, new ElementName[0]));
		client.createClass(association(SLDElementNames.C_SAP_MemberOfExportLine, new ElementName("Collection"),
				SLDElementNames.C_SAP_CIMExportLine, new ElementName("Member"), SLDElementNames.C_SAP_CIMData));
		client.createClass(association(SLDElementNames.C_SAP_CIMDataPrerequisite, FROM, SLDElementNames.C_SAP_CIMData,
				TO, SLDElementNames.C_SAP_CIMData));
		// With the classes present but no export line or data instances, there is no content info.
		assertNull(WBEMClientUtil.getCRContentInfo(client));

		CIMReference line = create(SLDElementNames.C_SAP_CIMExportLine, new Object[] {NAME, "SAP_CR"});
		CIMReference old = create(SLDElementNames.C_SAP_CIMData, new Object[] {NAME, "old", state, "2", version, "1.0"});
		// Among the members with state "2", "high" has the highest version; "other" has a higher
		// version but state "1" and is not chosen as the start.
		CIMReference high = create(SLDElementNames.C_SAP_CIMData, new Object[] {NAME, "high", state, "2", version, "3.1"});
		CIMReference other = create(SLDElementNames.C_SAP_CIMData, new Object[] {NAME, "other", state, "1", version, "9.0"});
		// "patch" is not a member of the export line; it is reached only through the prerequisite
		// link from "high", and that is the instance returned.
		CIMReference patch = create(SLDElementNames.C_SAP_CIMData, new Object[] {NAME, "patch", state, "1", version, "3.2"});
		CIMReference[] members = {old, high, other};
		for (int i = 0; i < members.length; i++) {
			link(SLDElementNames.C_SAP_MemberOfExportLine, new ElementName("Collection"), line, new ElementName("Member"), members[i]);
		}
		link(SLDElementNames.C_SAP_CIMDataPrerequisite, FROM, high, TO, patch);
		assertEquals("patch", WBEMClientUtil.getCRContentInfo(client).getValue(NAME));
	}

	@Test
	void instancesAreConnectedThroughChainsAndContexts() throws Exception {
		nodesAndLinks();
		ElementName contextAssoc = new ElementName("T_Context");
		// The Link end of T_Context refers to LINK, so a context associates an association
		// instance with a node.
		client.createClass(association(contextAssoc, new ElementName("Link"), LINK, new ElementName("Context"), NODE));
		CIMReference a = node("a");
		CIMReference b = node("b");
		CIMReference c = node("c");
		CIMReference x = node("x");
		CIMReference ab = link(LINK, FROM, a, TO, b);
		link(LINK, FROM, b, TO, c);
		// The context x is attached to the a→b link itself, not to either node.
		link(contextAssoc, new ElementName("Link"), ab, new ElementName("Context"), x);

		// a reaches c through a→b→c following FROM to TO; the reverse direction has no path.
		assertTrue(SAPModelUtil.areInstancesConnected(client, a, FROM, c, TO, LINK));
		assertFalse(SAPModelUtil.areInstancesConnected(client, c, FROM, a, TO, LINK));
		// a and b are joined by a link whose context is x; c is no context of that link.
		assertTrue(SAPModelUtil.areInstancesConnectedByContext(client, a, FROM, b, TO, LINK, x));
		assertFalse(SAPModelUtil.areInstancesConnectedByContext(client, a, FROM, b, TO, LINK, c));
	}

	@Test
	void propertyDescriptionAndMaxLenComeFromTheClass() throws Exception {
		CIMClass cls = keyed(NODE, new ElementName[] {NAME}, new ElementName[0]);
		cls.getProperty(NAME).setQualifier(new CIMQualifier(SLDElementNames.Q_Description, CIMType.STRING, "the name"));
		// MaxLen is a UINT32 qualifier but is read back as the string "64".
		cls.getProperty(NAME).setQualifier(new CIMQualifier(SLDElementNames.Q_MaxLen, CIMType.UINT32, "64"));
		client.createClass(cls);
		assertEquals("the name", SAPModelUtil.getPropertyDescription(client, NODE, NAME));
		assertEquals("64", SAPModelUtil.getPropertyMaxLen(client, NODE, NAME));
		// A property the class does not have yields null rather than an exception.
		assertNull(SAPModelUtil.getPropertyDescription(client, NODE, new ElementName("None")));
	}

	@Test
	void j2eeClusterUrlPrefersADispatcherOnTheLocalHost() throws Exception {
		// Both properties are set before the lookup and cleared in finally so other tests do not
		// see them.
		System.setProperty(SystemExplorer.PROPNAME_SAPSYSTEMNAME, "ABC");
		System.setProperty(SystemExplorer.PROPNAME_DBHOSTNAME, "dbhost");
		try {
			client.createClass(keyed(SLDElementNames.C_SAP_J2EEEngineCluster,
					new ElementName[] {SLDElementNames.P_CreationClassName, NAME}, new ElementName[0]));
			client.createClass(keyed(SLDElementNames.C_SAP_J2EEEngineInstance, new ElementName[] {NAME}, new ElementName[0]));
			client.createClass(keyed(SLDElementNames.C_SAP_J2EEEngineDispatcherNode, new ElementName[] {NAME},
					new ElementName[] {SLDElementNames.P_SystemHome}));
			client.createClass(keyed(SLDElementNames.C_SAP_IPServicePort, new ElementName[] {NAME, SLDElementNames.P_PortNumber},
					new ElementName[0]));
			client.createClass(association(SLDElementNames.C_SAP_J2EEEngineClusterInstance, new ElementName("Cluster"),
					SLDElementNames.C_SAP_J2EEEngineCluster, new ElementName("Instance"), SLDElementNames.C_SAP_J2EEEngineInstance));
			client.createClass(association(SLDElementNames.C_SAP_J2EEEngineInstanceMember, new ElementName("Instance"),
					SLDElementNames.C_SAP_J2EEEngineInstance, new ElementName("Node"), SLDElementNames.C_SAP_J2EEEngineDispatcherNode));
			client.createClass(association(SLDElementNames.C_SAP_J2EENodeServletPort, new ElementName("Node"),
					SLDElementNames.C_SAP_J2EEEngineDispatcherNode, new ElementName("Port"), SLDElementNames.C_SAP_IPServicePort));

			// The cluster's Name combines the two property values set above; the cluster then
			// links to one engine instance.
			CIMReference cluster = create(SLDElementNames.C_SAP_J2EEEngineCluster, new Object[] {
					SLDElementNames.P_CreationClassName, "SAP_J2EEEngineCluster", NAME, "ABC.SystemHome.dbhost"});
			CIMReference instance = create(SLDElementNames.C_SAP_J2EEEngineInstance, new Object[] {NAME, "i1"});
			link(SLDElementNames.C_SAP_J2EEEngineClusterInstance, new ElementName("Cluster"), cluster, new ElementName("Instance"), instance);
			// With a cluster and instance but no dispatcher node or port, the lookup fails with a
			// "not found" message.
			CIMException noPort = assertThrows(CIMException.class, () -> SystemExplorer.getJ2EEClusterHttpURL(client));
			assertTrue(noPort.getMessage().contains("not found"), noPort.getMessage());

			String localHost = SAPModelUtil.normalizeHostname(InetAddress.getLocalHost().getHostName());
			// Two dispatcher nodes: one on another host with HTTP port 50000, one on the local
			// host written in upper case with HTTP port 50100.
			String[][] nodes = {{"remote", "otherhost", "50000"}, {"local", localHost.toUpperCase(), "50100"}};
			for (int i = 0; i < nodes.length; i++) {
				CIMReference node = create(SLDElementNames.C_SAP_J2EEEngineDispatcherNode,
						new Object[] {NAME, nodes[i][0], SLDElementNames.P_SystemHome, nodes[i][1]});
				link(SLDElementNames.C_SAP_J2EEEngineInstanceMember, new ElementName("Instance"), instance, new ElementName("Node"), node);
				// The p4 port numbers "10" and "11" keep the p4Port keys of the two nodes
				// distinct, since PortNumber is part of the key.
				CIMReference p4 = create(SLDElementNames.C_SAP_IPServicePort, new Object[] {NAME, "p4Port", SLDElementNames.P_PortNumber, "1" + i});
				CIMReference http = create(SLDElementNames.C_SAP_IPServicePort, new Object[] {NAME, "httpPort", SLDElementNames.P_PortNumber, nodes[i][2]});
				link(SLDElementNames.C_SAP_J2EENodeServletPort, new ElementName("Node"), node, new ElementName("Port"), p4);
				link(SLDElementNames.C_SAP_J2EENodeServletPort, new ElementName("Node"), node, new ElementName("Port"), http);
			}
			URL url = SystemExplorer.getJ2EEClusterHttpURL(client);
			// The local node wins, and its host is returned as stored in SystemHome, upper case
			// included, with that node's HTTP port.
			assertEquals(localHost.toUpperCase(), url.getHost());
			assertEquals(50100, url.getPort());
		} finally {
			System.clearProperty(SystemExplorer.PROPNAME_SAPSYSTEMNAME);
			System.clearProperty(SystemExplorer.PROPNAME_DBHOSTNAME);
		}
	}

	@Test
	void connectsOverHttpsTrustingTheGivenKeyStore(@TempDir File dir) throws Exception {
		File keyStoreFile = new File(dir, "server.p12");
		// keytool writes a self-signed RSA key pair for localhost, with a matching DNS subject
		// alternative name, into a PKCS12 file in the temporary directory.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cimom",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit").inheritIO().start();
		// A non-zero exit means no usable key store was written.
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		// The trust store starts empty and receives only the server's certificate, without its
		// private key.
		trustStore.load(null, null);
		trustStore.setCertificateEntry("cimom", keyStore.getCertificate("cimom"));

		// Port 0 lets the server pick a free port, read back through getPort.
		CIMServer https = new CIMServer(0, "user", "secret", false, keyStore, "changeit".toCharArray());
		https.start();
		try {
			URL url = WBEMClientFactory.newHttpsURL("localhost", https.getPort());
			// A client given the trust store completes the handshake and can create and find a
			// class.
			WBEMRemoteClient secure = WBEMClientFactory.newInstance().createClient(url, trustStore, "user", "secret");
			secure.createClass(keyed(NODE, new ElementName[] {NAME}, new ElementName[0]));
			assertTrue(secure.exists(NODE));
			WBEMRemoteClient untrusting = WBEMClientFactory.newInstance().createClient(url, "user", "secret");
			// A client without that trust store gets no HTTP response at all, so the status code
			// is 0.
			assertEquals(0, assertThrows(CIMCommunicationException.class, () -> untrusting.exists(NODE)).getHttpStatusCode());
		} finally {
			// The HTTPS server is stopped here because stop only handles the per-test HTTP server.
			https.stop();
		}
	}
}
