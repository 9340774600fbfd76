/*
 * Runs a WBEM client end to end over HTTP. Before each test a CIM server is started with fixed
 * credentials, and a WBEMRemoteClient from WBEMClientFactory connects to it; after the test both
 * are shut down. The builders make a root class with three properties and matching instances.
 * names() reduces any returned list to plain strings so results compare with List.of. The tests
 * cover class, instance, property, qualifier and namespace jobs, the namespace taken from the URL
 * query, and which wire format and compression the client settles on.
 */
package com.sap.sld.api.wbem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyArray;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.tssap.dtr.client.lib.protocol.URL;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.cimom.CIMServer;

/**
 * The client's jobs through WBEMClientFactory against the stand-in CIM server.
 */
class WBEMClientTest {

	/**
	 * Property and qualifier names shared by the class and instance builders; KEY is the qualifier
	 * that marks NAME as the key property.
	 */
	static final ElementName KEY = new ElementName("Key");
	static final ElementName NAME = new ElementName("Name");
	static final ElementName SIZE = new ElementName("Size");
	static final ElementName TAGS = new ElementName("Tags");

	CIMServer server;
	WBEMRemoteClient client;

	/**
	 * Runs before each test, so no test shares a server or client with another.
	 */
	@BeforeEach
	void start() throws Exception {
		// false lets the server accept the binary format; the fallback test restarts it with true.
		server = newServer(false);
		// The credentials must match those given to the server in newServer; the empty query adds
		// no CIMNameSpace parameter.
		client = connect("user", "secret", "");
	}

	/**
	 * The fallback test replaces both fields, so this tears down whichever pair is current.
	 */
	@AfterEach
	void stop() {
		client.disconnect();
		server.stop();
	}

	static CIMServer newServer(boolean refuseBinary) throws Exception {
		// Port 0 is handed to the server, and connect reads the port actually used back through
		// getPort.
		CIMServer server = new CIMServer(0, "user", "secret", refuseBinary);
		server.start();
		return server;
	}

	WBEMRemoteClient connect(String user, String password, String query) throws Exception {
		// query is appended as is after the path, so when it is not empty it must begin with ?,
		// e.g. ?CIMNameSpace=sld/other.
		URL url = new URL("http://localhost:" + server.getPort() + "/sld/cimom" + query);
		return WBEMClientFactory.newInstance().createClient(url, user, password);
	}

	/**
	 * With no superclass the class gets Name (the key, through KEY set to true), Size and the
	 * string array Tags; a subclass declares nothing itself and relies on inheritance, which
	 * classJobs checks through getKeyProperties.
	 */
	static CIMClass newClass(String name, String superName) {
		CIMClass cls = new CIMClass(new ElementName(name), superName == null ? null : new ElementName(superName));
		if (superName == null) {
			CIMProperty key = new CIMProperty(NAME, CIMType.STRING, null);
			key.setQualifier(new CIMQualifier(KEY, true));
			cls.setBaseProperty(key);
			cls.setBaseProperty(new CIMProperty(SIZE, CIMType.UINT32, null));
			cls.setBaseProperty(new CIMPropertyArray(TAGS, CIMType.STRING, null));
		}
		return cls;
	}

	/**
	 * size is given as text even for a UINT32 property; Tags starts null, which
	 * propertiesAreReadAndSet expects getProperty to return.
	 */
	static CIMInstance newInstance(String className, String name, String size) {
		CIMInstance instance = new CIMInstance(new ElementName(className));
		instance.setBaseProperty(new CIMProperty(NAME, CIMType.STRING, name));
		instance.setBaseProperty(new CIMProperty(SIZE, CIMType.UINT32, size));
		instance.setBaseProperty(new CIMPropertyArray(TAGS, CIMType.STRING, null));
		return instance;
	}

	/**
	 * Maps each element to a string: a CIMObjectWithReference is first reduced to its reference,
	 * an instance reference to its Name key value, a class to its element name, and anything else,
	 * such as an ElementName, goes through toString. For example the instance reference
	 * A.Name="one" yields one.
	 */
	static List names(CIMElementList list) {
		List result = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object next = list.get(i);
			if (next instanceof CIMObjectWithReference) {
				next = ((CIMObjectWithReference) next).getReference();
			}
			// Class references, where isInstance is false, are not unwrapped and fall through to
			// toString.
			if (next instanceof CIMReference && ((CIMReference) next).isInstance()) {
				next = ((CIMReference) next).getValue(NAME);
			} else if (next instanceof CIMClass) {
				next = ((CIMClass) next).getElementName();
			}
			result.add(next.toString());
		}
		return result;
	}

	@Test
	void connectsToTheNamespaceOfTheUrl() throws Exception {
		// The namespace comes from the CIMNameSpace query parameter; sld/other was never created,
		// so the first job fails with CIM_ERR_INVALID_NAMESPACE, not the connect.
		WBEMRemoteClient inNamespace = connect("user", "secret", "?CIMNameSpace=sld/other");
		assertEquals(new CIMNamespace("sld/other"), inNamespace.getTargetNamespace());
		CIMException missing = assertThrows(CIMException.class, () -> inNamespace.exists(new ElementName("A")));
		assertEquals(CIMErrorCodes.CIM_ERR_INVALID_NAMESPACE, missing.getErrorCode());
		inNamespace.disconnect();
		URL root = new URL("http://localhost:" + server.getPort());
		// The namespace parameter must survive URL encoding and decoding, including a space, a
		// percent sign and a non-ASCII letter.
		assertEquals("sld/a b%\u00e4", WBEMHttpUtil.getNamespaceQueryParameter(WBEMHttpUtil.setNamespaceQueryParameter(root, "sld/a b%\u00e4")));
		// Completing the location path must keep an existing namespace query intact.
		assertEquals("sld/other", WBEMHttpUtil.getNamespaceQueryParameter(WBEMHttpUtil.addMissingSLDLocation(new URL(root + "?CIMNameSpace=sld/other"))));
	}

	@Test
	void classJobs() throws Exception {
		client.createClass(newClass("A", null));
		client.createClass(newClass("B", "A"));
		client.createClass(newClass("C", "B"));
		// Creating a class name that already exists is refused with CIM_ERR_ALREADY_EXISTS.
		CIMException duplicate = assertThrows(CIMException.class, () -> client.createClass(newClass("B", "A")));
		assertEquals(CIMErrorCodes.CIM_ERR_ALREADY_EXISTS, duplicate.getErrorCode());
		// C declares no properties itself, yet its single key Name is inherited from A through B.
		CIMClass c = client.getClass(new ElementName("C"), false, true, false, null);
		assertEquals(new ElementName("B"), c.getSuperclassName());
		assertTrue(c.getKeyProperties().size() == 1, "the key is inherited");
		// With deep false only the direct subclass B is named; deep true adds the grandchild C.
		assertEquals(List.of("B"), names(client.enumerateClassNames(new ElementName("A"), false)));
		assertEquals(List.of("B", "C"), names(client.enumerateClassNames(new ElementName("A"), true)));
		assertEquals(List.of("B", "C"), names(client.enumerateClasses(new ElementName("A"), true, false, true, false)));
		// A null class name with deep false lists only the top-level class A.
		assertEquals(List.of("A"), names(client.enumerateClasses(null, false, false, true, false)));
		// Superclasses come nearest first: C's parent B, then A.
		assertEquals(List.of("B", "A"), names(client.getSuperclassNames(new ElementName("C"))));
		assertEquals(List.of("B", "A"), names(client.getSuperclasses(new ElementName("C"), true, false, null)));
		CIMClass modified = newClass("C", "B");
		modified.setBaseProperty(new CIMProperty(new ElementName("Extra"), CIMType.STRING, "x"));
		// modifyClass replaces C's definition with the one sent, here with an extra string
		// property whose value is x.
		client.modifyClass(modified);
		assertEquals("x", client.getClass(new ElementName("C"), false, true, false, null).getValue(new ElementName("Extra")));
		// Deleting C must leave its superclass B in place.
		client.deleteClass(new ElementName("C"));
		assertFalse(client.exists(new ElementName("C")));
		assertTrue(client.exists(new ElementName("B")));
	}

	@Test
	void instanceJobs() throws Exception {
		client.createClass(newClass("A", null));
		client.createClass(newClass("B", "A"));
		// createInstance returns the new instance's reference, keyed by Name.
		CIMReference one = client.createInstance(newInstance("A", "one", "1"));
		CIMReference two = client.createInstance(newInstance("B", "two", "2"));
		assertEquals("one", one.getValue(NAME));
		assertEquals("2", client.getInstance(two, false, true, false, null).getValue(SIZE));
		// Enumerating A includes the B instance two; the NoSubclasses variant leaves it out, so A
		// yields only one.
		assertEquals(List.of("one", "two"), names(client.enumerateInstances(new ElementName("A"), false, true, true, false, null)));
		assertEquals(List.of("one"), names(client.enumerateInstancesNoSubclasses(new ElementName("A"), false, true, false, null)));
		assertEquals(List.of("one", "two"), names(client.enumerateInstanceNames(new ElementName("A"))));
		// B's own instances are named from the subclass side.
		assertEquals(List.of("two"), names(client.enumerateInstanceNamesNoSubclasses(new ElementName("B"))));
		// The count includes subclass instances: one of A and one of B.
		assertEquals(2, client.getInstanceCount(new ElementName("A")));

		// modifyInstance writes the whole instance, so Size goes from 1 to 10.
		client.modifyInstance(one, newInstance("A", "one", "10"), false, null);
		assertEquals("10", client.getInstance(one, false, false, false, null).getValue(SIZE));
		// A partial instance: Size is null and Tags holds a one-element array.
		CIMInstance merged = new CIMInstance(new ElementName("A"));
		merged.setBaseProperty(new CIMProperty(SIZE, CIMType.UINT32, null));
		merged.setBaseProperty(new CIMPropertyArray(TAGS, CIMType.STRING, new CIMValueArray(new String[] {"t"})));
		// mergeInstance takes over only non-null values, so Size stays 10 while Tags gains the
		// entry t.
		client.mergeInstance(one, merged, false, null);
		CIMInstance afterMerge = client.getInstance(one, false, false, false, null);
		assertEquals("10", afterMerge.getValue(SIZE), "a null value does not overwrite");
		assertEquals(1, afterMerge.getValueArray(TAGS).size());

		client.deleteInstance(one);
		assertFalse(client.exists(one));
		assertTrue(client.exists(two));
		// Deleting an instance that is already gone fails with CIM_ERR_NOT_FOUND.
		assertEquals(CIMErrorCodes.CIM_ERR_NOT_FOUND, assertThrows(CIMException.class, () -> client.deleteInstance(one)).getErrorCode());
	}

	@Test
	void propertiesAreReadAndSet() throws Exception {
		client.createClass(newClass("A", null));
		CIMReference one = client.createInstance(newInstance("A", "one", "1"));
		// getProperty and setProperty act on a single property of the instance named by the
		// reference.
		assertEquals("1", client.getProperty(one, SIZE));
		client.setProperty(one, SIZE, "5");
		assertEquals("5", client.getProperty(one, SIZE));
		assertNull(client.getProperty(one, TAGS));
		// An array property is set with a CIMValueArray and read back as one, here of size 2.
		client.setProperty(one, TAGS, new CIMValueArray(new String[] {"x", "y"}));
		assertEquals(2, ((CIMValueArray) client.getProperty(one, TAGS)).size());
	}

	@Test
	void qualifierDeclarationsAreSetReadEnumeratedAndDeleted() throws Exception {
		// One declaration carries the value red and the other none, so two declarations exist
		// afterwards.
		CIMQualifierDeclaration declaration = new CIMQualifierDeclaration(new ElementName("Color"), CIMType.STRING);
		declaration.setValue("red");
		client.setQualifierDeclaration(declaration);
		client.setQualifierDeclaration(new CIMQualifierDeclaration(new ElementName("Weight"), CIMType.UINT32));
		// Looking up color in lower case finds Color, so qualifier names match without regard to
		// case.
		assertEquals("red", client.getQualifierDeclaration(new ElementName("color")).getValue());
		assertEquals(2, client.enumerateQualifierDeclarations().size());
		client.deleteQualifierDeclaration(new ElementName("Color"));
		// After deletion the lookup fails with CIM_ERR_NOT_FOUND.
		assertEquals(CIMErrorCodes.CIM_ERR_NOT_FOUND,
				assertThrows(CIMException.class, () -> client.getQualifierDeclaration(new ElementName("Color"))).getErrorCode());
	}

	@Test
	void namespacesAreCreatedEnumeratedAndDeleted() throws Exception {
		client.createNamespace(new CIMNamespace("sld/test"));
		assertTrue(client.enumerateNamespaces().contains(new CIMNamespace("sld/test")));
		// A second client bound to the new namespace puts a class into it.
		WBEMRemoteClient inTest = connect("user", "secret", "?CIMNameSpace=sld/test");
		inTest.createClass(newClass("A", null));
		// With false the namespace holding class A can't be deleted; with true it is deleted along
		// with its content.
		assertThrows(CIMException.class, () -> client.deleteNamespace(new CIMNamespace("sld/test"), false));
		client.deleteNamespace(new CIMNamespace("sld/test"), true);
		assertFalse(client.enumerateNamespaces().contains(new CIMNamespace("sld/test")));
		// The client still bound to the deleted namespace now fails with
		// CIM_ERR_INVALID_NAMESPACE.
		assertEquals(CIMErrorCodes.CIM_ERR_INVALID_NAMESPACE,
				assertThrows(CIMException.class, () -> inTest.exists(new ElementName("A"))).getErrorCode());
	}

	@Test
	void binaryAndDeflatedExchangeIsTheDefault() throws Exception {
		// A call is made first so that the server's capabilities have been exchanged before they
		// are read.
		client.createClass(newClass("A", null));
		// The cast holds because the client from the factory sends through a
		// WBEMHttpRequestSender.
		WBEMHttpRequestSender.ConfigAndCapabilities config = ((WBEMHttpRequestSender) client.getRequestSender()).getConfigAndCapabilities();
		assertEquals(Boolean.TRUE, config.serverSupportsBinaryFormat());
		assertEquals(Boolean.TRUE, config.serverSupportsCompression());
		// The version reported by the server is parsed and rendered back as 4.1.0.
		assertEquals("4.1.0", config.getSLDServerVersion().toString());
	}

	@Test
	void fallsBackToCimXmlWhenTheServerRefusesBinary() throws Exception {
		// The server from start is replaced by one that refuses binary, and a new client connects
		// to it.
		client.disconnect();
		server.stop();
		server = newServer(true);
		client = connect("user", "secret", "");
		// Class, instance and enumeration jobs must still work once the client falls back to
		// CIM-XML.
		client.createClass(newClass("A", null));
		client.createInstance(newInstance("A", "one", "1"));
		assertEquals(List.of("one"), names(client.enumerateInstanceNames(new ElementName("A"))));
		assertEquals(List.of("A"), names(client.enumerateClassNames(null, true)));
		// After the fallback the server is recorded as lacking binary support, and the client no
		// longer uses that format.
		WBEMHttpRequestSender.ConfigAndCapabilities config = ((WBEMHttpRequestSender) client.getRequestSender()).getConfigAndCapabilities();
		assertEquals(Boolean.FALSE, config.serverSupportsBinaryFormat());
		assertFalse(config.isUseBinaryFormat());
	}
}
