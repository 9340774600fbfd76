package com.sap.sld.api.wbem.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMDeclaration;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyArray;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMTable;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CIMCodecTest {

	static final ElementName NAME = new ElementName("Name");

	static CIMClass cls() {
		CIMClass cls = new CIMClass(new ElementName("T_Node"), new ElementName("T_Base"));
		cls.setQualifier(new CIMQualifier(SLDElementNames.Q_Description, CIMType.STRING, "a <node> & \"more\""));
		CIMProperty key = new CIMProperty(NAME, CIMType.STRING, null);
		key.setQualifier(new CIMQualifier(SLDElementNames.Q_Key, true));
		cls.setBaseProperty(key);
		cls.setBaseProperty(new CIMPropertyArray(new ElementName("Tags"), CIMType.UINT8, new CIMValueArray(new String[] {"1", "2"})));
		CIMPropertyReference ref = new CIMPropertyReference(new ElementName("Peer"), null);
		ref.setReferenceClass(new ElementName("T_Node"));
		cls.setBaseProperty(ref);
		return cls;
	}

	static CIMInstance instance() throws CIMException {
		CIMInstance instance = new CIMInstance(new ElementName("T_Node"));
		instance.setBaseProperty(new CIMProperty(NAME, CIMType.STRING, "ä \u20ac <x>"));
		instance.setBaseProperty(new CIMPropertyArray(new ElementName("Tags"), CIMType.UINT8, new CIMValueArray(new String[] {"3"})));
		instance.setBaseProperty(new CIMPropertyReference(new ElementName("Peer"), new CIMReference("//h/sld/active:T_Node.Name=\"b\"")));
		return instance;
	}

	static CIMQualifierDeclaration qualifierDeclaration() {
		CIMQualifierDeclaration declaration = new CIMQualifierDeclaration(new ElementName("Color"), CIMType.STRING);
		declaration.setValue("red");
		declaration.setIsArray(false);
		return declaration;
	}

	static CIMMessage request() throws CIMException {
		CIMMessage message = new CIMMessage("42", "1.0");
		CIMMessage.CIMRequest create = new CIMMessage.CIMRequest("CreateInstance", CIM_Constants.DEFAULT_NAMESPACE);
		create.add(new CIMMessage.CIMParamValue("NewInstance", instance()));
		message.addRequest(create);
		CIMMessage.CIMRequest get = new CIMMessage.CIMRequest("GetClass", CIM_Constants.DEFAULT_NAMESPACE);
		get.add(new CIMMessage.CIMParamValue("ClassName", new ElementName("T_Node"), true));
		get.add(new CIMMessage.CIMParamValue("LocalOnly", false));
		get.add(new CIMMessage.CIMParamValue("PropertyList", new ElementName[] {NAME}));
		message.addRequest(get);
		return message;
	}

	static CIMMessage response() throws CIMException {
		CIMMessage message = new CIMMessage("42", "1.0");
		CIMElementList values = new CIMElementList();
		values.add(new CIMObjectWithReference(new CIMReference("T_Node.Name=\"a\""), instance()));
		message.addResponse(new CIMMessage.CIMResponse("EnumerateInstances", CIMMessage.CIMReturnValueType.VALUENAMEDINSTANCE, values));
		message.addResponse(new CIMMessage.CIMResponse("GetClass", 6, "Class T_Node not found"));
		CIMElementList names = new CIMElementList();
		names.add(new ElementName("T_Node"));
		message.addResponse(new CIMMessage.CIMResponse("EnumerateClassNames", CIMMessage.CIMReturnValueType.CLASSNAME, names));
		return message;
	}

	static CIMDeclaration declaration() throws CIMException {
		CIMDeclaration declaration = new CIMDeclaration();
		CIMDeclaration.CIMGroup plain = new CIMDeclaration.CIMGroup();
		plain.setNamespaceReference(new CIMReference(null, CIM_Constants.DEFAULT_NAMESPACE));
		plain.add(qualifierDeclaration());
		plain.add(cls());
		declaration.add(plain);
		CIMDeclaration.CIMGroup named = new CIMDeclaration.CIMGroup();
		named.setNamespaceReference(new CIMReference(null, CIM_Constants.DEFAULT_NAMESPACE));
		named.add(new CIMObjectWithReference(new CIMReference("T_Node.Name=\"a\""), instance()));
		named.add(new CIMObjectWithReference(new CIMReference(null, null, new ElementName("T_Node")), cls()));
		declaration.add(named);
		return declaration;
	}

	static CIMTable table() throws CIMException {
		CIMTable.RowDeclaration rowDeclaration = new CIMTable.RowDeclaration();
		rowDeclaration.addCellDeclaration(NAME, CIMType.STRING, false, 0, 1, 1);
		rowDeclaration.addCellDeclaration(new ElementName("Peer"), new ElementName("T_Node"), false);
		CIMTable table = new CIMTable(rowDeclaration);
		CIMTable.Row row = table.newRow();
		row.setValue(NAME, "a");
		row.setValue(new ElementName("Peer"), new CIMReference("T_Node.Name=\"b\""));
		table.addRow(row);
		table.addRow(table.newRow());
		return table;
	}

	static String xml(CIMElement element) throws CIMException {
		return new CIMXmlWriter(false).toString(element);
	}

	/** Writes, parses and writes again: both writings must be the same. */
	static CIMElement xmlRoundTrip(CIMElement element) throws CIMException {
		String written = xml(element);
		CIMElement parsed = new CIMXmlParser().parse(written);
		assertEquals(written, xml(parsed));
		return parsed;
	}

	static CIMElement binaryRoundTrip(CIMElement element) throws CIMException {
		CIMElement parsed = new CIMBinaryParser().parse(new CIMBinaryWriter().toByteArray(element));
		assertEquals(xml(element), xml(parsed));
		return parsed;
	}

	@Test
	void cimXmlRoundTripsObjectsAndDeclarations() throws Exception {
		assertEquals(instance(), xmlRoundTrip(instance()));
		assertEquals(cls(), xmlRoundTrip(cls()));
		assertEquals(qualifierDeclaration(), xmlRoundTrip(qualifierDeclaration()));
		CIMDeclaration declaration = (CIMDeclaration) xmlRoundTrip(declaration());
		assertTrue(xml(declaration).contains("<DECLGROUP.WITHNAME><LOCALNAMESPACEPATH>"), xml(declaration));
		xmlRoundTrip(table());
	}

	@Test
	void cimXmlRoundTripsMessagesWithErrorsAndCompression() throws Exception {
		CIMMessage request = (CIMMessage) xmlRoundTrip(request());
		assertEquals(2, request.getRequests().size());
		assertTrue(xml(request).contains("<MULTIREQ>"));
		CIMMessage response = (CIMMessage) xmlRoundTrip(response());
		CIMMessage.CIMResponse error = (CIMMessage.CIMResponse) response.getResponses().get(1);
		assertTrue(error.isErrorResponse());
		assertEquals(6, error.getErrorCode());
		assertEquals("Class T_Node not found", error.getErrorDescription());

		CIMXmlParser parser = new CIMXmlParser();
		parser.setUseCompression(true);
		CIMElement inflated = parser.parse(new CIMXmlWriter(true).toCompressed(request()));
		assertEquals(xml(request()), xml(inflated));
		assertThrows(CIMException.class, () -> new CIMXmlParser().parse("<CIM><NOT_CIM/></CIM>"));
	}

	@Test
	void binaryFormatRoundTripsTheSame() throws Exception {
		assertEquals(instance(), binaryRoundTrip(instance()));
		assertEquals(cls(), binaryRoundTrip(cls()));
		binaryRoundTrip(qualifierDeclaration());
		binaryRoundTrip(request());
		binaryRoundTrip(declaration());
		binaryRoundTrip(table());
		CIMMessage response = (CIMMessage) new CIMBinaryParser().parse(new CIMBinaryWriter().toByteArray(response()));
		assertEquals(6, ((CIMMessage.CIMResponse) response.getResponses().get(1)).getErrorCode());
		assertEquals("T_Node", ((CIMMessage.CIMResponse) response.getResponses().get(2)).getReturnValues().get(0).toString());
		CIMBinaryParser parser = new CIMBinaryParser();
		parser.setUseCompression(true);
		assertEquals(instance(), parser.parse(new CIMBinaryWriter().toCompressed(instance())));
		// a reader that hands out one character per read, as a slow stream may
		Reader trickle = new FilterReader(new StringReader(new String(new CIMBinaryWriter().toByteArray(instance()), StandardCharsets.UTF_8))) {
			public int read(char[] buffer, int offset, int length) throws IOException {
				return super.read(buffer, offset, Math.min(length, 1));
			}
		};
		assertEquals(instance(), new CIMBinaryParser().parse(trickle));
	}

	@Test
	void binaryHeaderVersionIsChecked() throws Exception {
		String written = new String(new CIMBinaryWriter().toByteArray(instance()), StandardCharsets.ISO_8859_1);
		assertTrue(written.startsWith("SAPCIMBINARY 1.1.0\r"));
		CIMBinaryParser parser = new CIMBinaryParser();
		assertEquals(instance(), parser.parse(written.replace("SAPCIMBINARY 1.1.0", "SAPCIMBINARY 1.0.7").getBytes(StandardCharsets.ISO_8859_1)));
		CIMException newer = assertThrows(CIMException.class,
				() -> parser.parse(written.replace("SAPCIMBINARY 1.1.0", "SAPCIMBINARY 1.2.0").getBytes(StandardCharsets.ISO_8859_1)));
		assertTrue(newer.getMessage().contains("Unsupported version"), newer.getMessage());
		assertThrows(CIMException.class, () -> parser.parse("SAPCIMBINARZ 1.1.0\r".getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void invalidXmlCharactersAreFound() throws Exception {
		CIMXmlCharacterValidator.validate(instance());
		CIMInstance bad = instance();
		bad.setValue(NAME, "bell\u0007");
		CIMException e = assertThrows(CIMException.class, () -> CIMXmlCharacterValidator.validate(bad));
		assertTrue(e.getMessage().contains("0x7"), e.getMessage());
		CIMMessage message = request();
		((CIMMessage.CIMRequest) message.getRequests().get(1)).add(new CIMMessage.CIMParamValue("Bad", "\uFFFE"));
		assertThrows(CIMException.class, () -> CIMXmlCharacterValidator.validate(message));
	}

	@Test
	void qualifierDeclarationsMergeTheirValue() {
		CIMQualifierDeclaration target = new CIMQualifierDeclaration(new ElementName("Color"), CIMType.STRING);
		target.merge(qualifierDeclaration());
		assertEquals("red", target.getValue());
		CIMQualifierDeclaration set = new CIMQualifierDeclaration(new ElementName("Color"), CIMType.STRING);
		set.setValue("blue");
		set.merge(qualifierDeclaration());
		assertEquals("blue", set.getValue());
	}

	@Test
	void qualifierTypesAreLookedUp() {
		CIMQualifierTypeLibrary library = new CIMQualifierTypeLibrary();
		library.setCIMType(new ElementName("Units"), CIMType.CHAR16);
		assertEquals(CIMType.CHAR16, library.getCIMType("Units"));
		assertEquals(CIMType.DATETIME, library.getCIMType("SAP_ProviderSyncTime"));
		assertEquals(CIMType.BOOLEAN, library.getCIMType("key"));
		assertNull(library.getCIMType("T_Unknown"));
		library.setCIMType(new ElementName("T_Unknown"), CIMType.UINT16);
		assertEquals(CIMType.UINT16, library.getCIMType("T_UNKNOWN"));
	}
}
