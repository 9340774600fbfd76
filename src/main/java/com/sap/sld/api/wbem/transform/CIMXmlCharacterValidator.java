/*
 * Walks a CIM element tree as a visitor and rejects any name, namespace, value or message field
 * holding a character that XML 1.0 cannot carry, throwing a CIMException for the first one found.
 * The static validate method hands the element to one shared instance. Its start hooks check the
 * element's own strings and then return true. The end hooks, and the hooks for containers without
 * strings of their own, do nothing. Every check ends in the String overload of check, which uses
 * findInvalidCharForXml to scan one char at a time.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMDeclaration;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMElementVisitor;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyArray;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMTable;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;

public final class CIMXmlCharacterValidator extends CIMElementVisitor {

	/**
	 * One instance serves every validate call; the class declares no fields of its own that could
	 * carry data from one walk to the next.
	 */
	private static final CIMXmlCharacterValidator SINGLETON
		= new CIMXmlCharacterValidator();

	/**
	 * Private, so validate is the only way in.
	 */
	private CIMXmlCharacterValidator() {
	}

	/**
	 * Returns null if the string contains only valid XML characters. Otherwise
	 * the first invalid character is returned.
	 */
	private Character findInvalidCharForXml(String s) {
		// A null string counts as valid, so absent optional names or values pass without error.
		if (s != null) {
			for (int i = 0, len = s.length(); i < len; i++) {
				char c = s.charAt(i);
				// Allowed are tab, LF, CR, 0x20-0xD7FF, 0xE000-0xFFFD and characters above U+FFFF,
				// which arrive as surrogate pairs; for example 0x0 or 0x1F, 0xFFFE and any lone
				// surrogate half (0xD800-0xDFFF) are rejected.
				if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(s.charAt(i + 1))) {
					i++;
					continue;
				}
				if (!(c == 0x9 || c == 0xA || c == 0xD
				|| c >= 0x20 && c <= 0xD7FF
				|| c >= 0xE000 && c <= 0xFFFD)) {
					// Only the first offender is reported; the scan stops here.
					return new Character(c);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * The found char becomes lowercase hex without leading zeros, passed as the argument for the
	 * {0} placeholder; e.g. char 0x1F gives "1f".
	 */
	private void check(String s) throws CIMException {
		Character invalidChar = findInvalidCharForXml(s);
		if (invalidChar != null) {
			final String hexValue = Integer.toHexString(invalidChar.charValue());
			throw new CIMException("Invalid character 0x{0} found",
				new Object[] { hexValue });
		}
	}

	/**
	 * Names and namespaces are checked through their toString form; a null one is skipped,
	 * matching the null rule for plain strings.
	 */
	private void check(ElementName name) throws CIMException {
		if (name != null) {
			check(name.toString());
		}
	}

	private void check(CIMNamespace namespace) throws CIMException {
		if (namespace != null) {
			check(namespace.toString());
		}
	}

	/**
	 * Both the class name and the superclass name are checked; a null superclass name is skipped
	 * by the overload.
	 */
	protected boolean startClass(CIMClass cimClass) throws CIMException {
		check(cimClass.getElementName());
		check(cimClass.getSuperclassName());
		return true;
	}

	protected void endClass(CIMClass cimClass) {
	}

	protected boolean startInstance(CIMInstance cimInstance) throws CIMException {
		check(cimInstance.getElementName());
		return true;
	}

	protected void endInstance(CIMInstance cimInstance) {
	}

	protected boolean startKey(CIMReference.CIMKey key) throws CIMException {
		check(key.getElementName());
		return true;
	}

	protected void endKey(CIMReference.CIMKey key) {
	}

	protected boolean startObjectWithReference(CIMObjectWithReference objWRef) {
		return true;
	}

	protected void endObjectWithReference(CIMObjectWithReference objWRef) {
	}

	/**
	 * Host, namespace and class name each go through the check overload that matches their type.
	 */
	protected boolean startReference(CIMReference reference) throws CIMException {
		check(reference.getHost());
		check(reference.getNamespace());
		check(reference.getClassName());
		return true;
	}

	protected void endReference(CIMReference reference) {
	}

	protected boolean startProperty(CIMProperty property) throws CIMException {
		check(property.getElementName());
		check(property.getClassOrigin());
		return true;
	}

	protected void endProperty(CIMProperty property) {
	}

	protected boolean startPropertyArray(CIMPropertyArray propArray) throws CIMException {
		check(propArray.getElementName());
		check(propArray.getClassOrigin());
		return true;
	}

	protected void endPropertyArray(CIMPropertyArray propArray) {
	}

	protected boolean startPropertyReference(CIMPropertyReference propRef) throws CIMException {
		check(propRef.getElementName());
		check(propRef.getClassOrigin());
		check(propRef.getReferenceClass());
		return true;
	}

	protected void endPropertyReference(CIMPropertyReference propRef) {
	}

	protected boolean startQualifier(CIMQualifier qualifier) throws CIMException {
		check(qualifier.getElementName());
		return true;
	}

	protected void endQualifier(CIMQualifier qualifier) {
	}

	protected boolean startQualifierDeclaration(CIMQualifierDeclaration qualDecl)
		throws CIMException
	{
		check(qualDecl.getElementName());
		return true;
	}

	protected void endQualifierDeclaration(CIMQualifierDeclaration qualDecl) {
	}

	/**
	 * String values reach the validator only through this hook; the start hooks cover names and
	 * other metadata.
	 */
	protected void processValue(String value) throws CIMException {
		check(value);
	}

	/**
	 * A null table cell has no text, so there is nothing to check.
	 */
	protected void processTableValueNull() {
	}

	protected boolean startValueArray(CIMValueArray valueArray) {
		return true;
	}

	protected void endValueArray(CIMValueArray valueArray) {
	}

	/**
	 * Id and protocol version are checked here; request and response fields are checked in their
	 * own hooks.
	 */
	protected boolean startMessage(CIMMessage message) throws CIMException {
		check(message.getId());
		check(message.getProtocolVersion());
		return true;
	}

	protected void endMessage(CIMMessage message) {
	}

	protected boolean startRequest(CIMMessage.CIMRequest request) throws CIMException {
		check(request.getName());
		check(request.getNamespace());
		return true;
	}

	protected void endRequest(CIMMessage.CIMRequest request) {
	}

	protected boolean startResponse(CIMMessage.CIMResponse response) throws CIMException {
		check(response.getName());
		check(response.getErrorDescription());
		return true;
	}

	protected void endResponse(CIMMessage.CIMResponse response) {
	}

	protected boolean startParamValue(CIMMessage.CIMParamValue paramValue) throws CIMException {
		check(paramValue.getName());
		return true;
	}

	protected void endParamValue(CIMMessage.CIMParamValue paramValue) {
	}

	protected boolean startDeclaration(CIMDeclaration declaration) {
		return true;
	}

	protected void endDeclaration(CIMDeclaration declaration) {
	}

	protected boolean startGroup(CIMDeclaration.CIMGroup group) {
		return true;
	}

	protected void endGroup(CIMDeclaration.CIMGroup group) {
	}

	protected boolean startList(CIMElementList list) {
		return true;
	}

	protected void endList(CIMElementList list) {
	}

	protected boolean startTable(CIMTable table) {
		return true;
	}

	protected void endTable(CIMTable table) {
	}

	protected boolean startTableRowDeclaration(CIMTable.RowDeclaration rowDecl) {
		return true;
	}

	protected void endTableRowDeclaration(CIMTable.RowDeclaration rowDecl) {
	}

	/**
	 * Both the cell name and its referenced class name are checked; the row and table hooks have
	 * no strings to check.
	 */
	protected boolean startTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
		throws CIMException
	{
		check(cellDecl.getName());
		check(cellDecl.getRefClassName());
		return true;
	}

	protected void endTableCellDeclaration(CIMTable.CellDeclaration cellDecl) {
	}

	protected boolean startTableRow(CIMTable.Row row) {
		return true;
	}

	protected void endTableRow(CIMTable.Row row) {
	}

	/**
	 * A null element is accepted as valid. Otherwise an invalid character surfaces as the
	 * CIMException built in check.
	 */
	public static void validate(CIMElement element) throws CIMException {
		if (element != null) {
			SINGLETON.visit(element);
		}
	}

}
