/*
 * Exercises the CIM model classes without a server. It covers reference string forms and equality,
 * element names and namespaces, classes, instances and templates, clones and read-only copies, and
 * element lists. It also covers CIM_Util value parsing and formatting, value arrays, tables, the
 * weak-key checker and CIMException. Most tests build on keyedClass: a class T_Node with the key
 * Name, the uint32 Size with default 7 and the string array Tags.
 */
package com.sap.sld.api.wbem.cim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class CIMModelTest {

	static final ElementName NAME = new ElementName("Name");
	static final ElementName SIZE = new ElementName("Size");

	/**
	 * Three properties in all; Name is the only key, so instance references of T_Node name just
	 * Name.
	 */
	static CIMClass keyedClass() {
		CIMClass cls = new CIMClass(new ElementName("T_Node"), null);
		CIMProperty key = new CIMProperty(NAME, CIMType.STRING, null);
		key.setQualifier(new CIMQualifier(SLDElementNames.Q_Key, true));
		cls.setBaseProperty(key);
		cls.setBaseProperty(new CIMProperty(SIZE, CIMType.UINT32, "7"));
		cls.setBaseProperty(new CIMPropertyArray(new ElementName("Tags"), CIMType.STRING, null));
		return cls;
	}

	@Test
	void referencesParseAndPrintTheirStringForm() throws Exception {
		// The reference text reads //host/namespace:Class.key=value,... Parsing keeps the values,
		// and printing sorts the keys by name, writes TRUE as true and writes the hex 0x1F as its
		// decimal 31.
		CIMReference ref = new CIMReference("//Host/sld/active:T_Node.Name=\"a\",Flag=TRUE,Num=0x1F");
		assertEquals(new ElementName("host"), ref.getHost());
		assertEquals(new CIMNamespace("sld/active"), ref.getNamespace());
		assertEquals("a", ref.getValue(NAME));
		assertEquals("//Host/sld/active:T_Node.Flag=true,Name=\"a\",Num=31", ref.toString());
		assertTrue(ref.isInstance() && ref.hasFullPath() && !ref.isClass() && !ref.isNamespace());
		// This flag combination prints the reference without host and namespace.
		assertEquals("T_Node.Flag=true,Name=\"a\",Num=31", ref.toString(false, false, true, true));

		// Key values of an association reference are references themselves, written as ref
		// followed by the quoted reference, with inner quotes masked by backslashes.
		CIMReference assoc = new CIMReference("T_Link.From=ref\"T_Node.Name=\\\"a\\\"\",To=ref\"T_Node.Name=\\\"b\\\"\"");
		assertTrue(assoc.isAssociationInstance());
		assertEquals("b", assoc.getReference(new ElementName("To")).getValue(NAME));
		assertEquals(assoc, new CIMReference(assoc.toString()));

		CIMReference cls = new CIMReference("sld/active:T_Node");
		assertTrue(cls.isClass() && cls.hasLocalPath());
		assertTrue(new CIMReference("/sld/active").isNamespace());
		assertTrue(new CIMReference("T_Single=@").isSingletonInstance());
		assertThrows(CIMException.class, () -> new CIMReference(""));
		// An empty text and an unterminated string value are both refused.
		assertThrows(CIMException.class, () -> new CIMReference("T_Node.Name=\"a"));
	}

	@Test
	void referencesCompareByComparableForm() throws Exception {
		CIMReference one = new CIMReference("T_Node.Name=\"a\",Num=10");
		CIMReference two = new CIMReference("t_node.num=0xA,NAME=\"a\"");
		// Equality compares class and key names ignoring case, and numeric values by value
		// whatever their notation or order, so 0xA equals 10. hashCode and invariantHashCode agree
		// with this equality.
		assertEquals(one, two);
		assertEquals(one.hashCode(), two.hashCode());
		assertEquals(one.invariantHashCode(), two.invariantHashCode());
		// String values keep their case: a and A differ.
		assertNotEquals(one, new CIMReference("T_Node.Name=\"A\",Num=10"));
		// 1.50 and 15e-1 are the same number and so the same key value.
		assertEquals(new CIMReference("T_Node.Num=1.50"), new CIMReference("T_Node.Num=15e-1"));
		CIMReference withPath = new CIMReference("sld/active:T_Node.Name=\"a\",Num=10");
		assertNotEquals(one, withPath);
		// The plain equals counts the namespace, while this flag combination leaves the path out
		// of the comparison.
		assertTrue(one.equals(withPath, false, false, true, true, false));
		// getNameOnly returns the reference itself when it has no path, and otherwise a copy
		// without the namespace.
		assertSame(one, one.getNameOnly());
		assertEquals(one, withPath.getNameOnly());
		// A reference without a class name cannot give a name-only form.
		assertThrows(RuntimeException.class, () -> new CIMReference(null, CIM_Constants.DEFAULT_NAMESPACE).getNameOnly());
	}

	@Test
	void namesAndNamespacesFollowTheirRules() throws Exception {
		// Element names and namespaces ignore case in equality and in order, so a sorts before B.
		assertEquals(new ElementName("Name"), new ElementName("NAME"));
		assertTrue(new ElementName("a").compareTo(new ElementName("B")) < 0);
		assertEquals(2, new CIMNamespace("sld/active").getTokens().length);
		assertEquals(new CIMNamespace("SLD/Active"), new CIMNamespace("sld/active"));
		// An empty segment between slashes is not a valid namespace.
		assertThrows(CIMException.class, () -> new CIMNamespace("sld//active"));
		// A name may hold letters, digits and underscores, but may not start with a digit or
		// contain a space.
		assertTrue(CIM_Util.isValidCIMName("SAP_Name1"));
		assertFalse(CIM_Util.isValidCIMName("1Name"));
		assertFalse(CIM_Util.isValidCIMName("a b"));
	}

	@Test
	void classesMakeInstanceTemplatesAndInstancesTheirNames() throws Exception {
		CIMClass cls = keyedClass();
		assertEquals(1, cls.getKeyProperties().size());
		// With Size in the set, the template leaves Size out as a base property while the key Name
		// is still there.
		CIMInstance template = cls.createInstanceTemplate(false, false, new HashSet(Arrays.asList(new Object[] {SIZE})));
		assertNull(template.getBaseProperty(SIZE));
		assertTrue(template.getProperty(NAME) != null);
		CIMInstance instance = cls.createInstanceTemplateComplete();
		// The complete template carries the class defaults, such as Size 7.
		assertEquals("7", instance.getValue(SIZE));
		// A reference can be built only once every key has a value; afterwards Name a gives
		// T_Node.Name="a".
		CIMException missingKey = assertThrows(CIMException.class, () -> instance.buildInstanceReference(cls));
		assertTrue(missingKey.getMessage().contains("missing value for key"), missingKey.getMessage());
		instance.setValue(NAME, "a");
		assertEquals(new CIMReference("T_Node.Name=\"a\""), instance.buildInstanceReference(cls));
		// A class of another name is refused, and a class without keys yields a singleton
		// reference.
		assertThrows(CIMException.class, () -> instance.buildInstanceReference(new CIMClass(new ElementName("Other"), null)));
		assertTrue(new CIMInstance(new ElementName("T_None")).buildInstanceReference(new CIMClass(new ElementName("T_None"), null))
				.isSingletonInstance());
		assertThrows(RuntimeException.class, () -> instance.setValue(new ElementName("None"), "x"));

		CIMInstance other = new CIMInstance(new ElementName("T_Node"));
		other.setBaseProperty(new CIMProperty(SIZE, CIMType.UINT32, "9"));
		other.setBaseProperty(new CIMProperty(new ElementName("Extra"), CIMType.STRING, "e"));
		// merge keeps the instance's own Name and adds the property Extra that the instance
		// lacked.
		instance.merge(other);
		assertEquals("a", instance.getValue(NAME));
		assertEquals("e", instance.getValue(new ElementName("Extra")));
	}

	@Test
	void clonesCanLeaveOutQualifiersAndProperties() {
		CIMClass cls = keyedClass();
		cls.setQualifier(new CIMQualifier(SLDElementNames.Q_Description, CIMType.STRING, "d"));
		// clone(false) drops the class qualifiers but keeps all three properties.
		CIMClass withoutQualifiers = (CIMClass) cls.clone(false);
		assertEquals(0, withoutQualifiers.countQualifiers());
		assertEquals(3, withoutQualifiers.countProperties(null));
		// In this form the set selects the properties to keep, so only Name remains.
		CIMClass onlyName = (CIMClass) cls.clone(false, true, true, new HashSet(Arrays.asList(new Object[] {NAME})));
		assertEquals(1, onlyName.countProperties(null));
		assertEquals(cls, cls.clone());
		// A plain clone equals the original yet holds its own property objects.
		assertNotSame(cls.getProperty(NAME), ((CIMClass) cls.clone()).getProperty(NAME));
	}

	@Test
	void readOnlyElementsRefuseChangesAlsoThroughIterators() throws Exception {
		CIMClass cls = keyedClass();
		// getReadOnly returns a frozen copy and leaves the class writable. The copy's properties
		// are frozen with it, and asking a frozen element again returns that same object.
		CIMClass frozen = (CIMClass) cls.getReadOnly();
		assertNotSame(cls, frozen);
		assertFalse(cls.isReadOnly());
		assertTrue(frozen.isReadOnly() && frozen.getProperty(NAME).isReadOnly());
		assertSame(frozen, frozen.getReadOnly());
		assertThrows(ReadOnlyException.class, () -> frozen.setValue(SIZE, "1"));
		assertThrows(ReadOnlyException.class, () -> frozen.getProperty(SIZE).setValue("1"));
		Iterator properties = frozen.iterateProperties(null);
		properties.next();
		// Iterators of a frozen class refuse remove as well.
		assertThrows(ReadOnlyException.class, properties::remove);
		CIMClass writable = (CIMClass) frozen.getWritable();
		writable.setValue(SIZE, "1");
		// getWritable gives a writable copy, so setting Size to 1 there leaves the frozen 7
		// unchanged.
		assertEquals("7", frozen.getValue(SIZE));

		CIMObjectWithReference named = new CIMObjectWithReference(new CIMReference("T_Node.Name=\"a\""), cls.createInstanceTemplateComplete());
		named.setReadOnly();
		// Freezing the pair also freezes the object and the reference it holds.
		assertTrue(named.getObject().isReadOnly() && named.getReference().isReadOnly());
		assertThrows(ReadOnlyException.class, () -> named.setReference(new CIMReference("T_Node.Name=\"b\"")));
		assertThrows(CIMException.class, () -> new CIMObjectWithReference(new CIMReference("sld/active"), cls));
	}

	@Test
	void elementListsFreezeWithTheirOwner() throws Exception {
		CIMMessage message = new CIMMessage("1", "1.0");
		message.addRequest(new CIMMessage.CIMRequest("GetClass", CIM_Constants.DEFAULT_NAMESPACE));
		// getRequests hands out the message's own list, so adding extra here changes the message,
		// and freezing the message freezes the list.
		CIMElementList requests = message.getRequests();
		requests.add("extra");
		message.setReadOnly();
		assertThrows(ReadOnlyException.class, () -> requests.add("more"));
		assertThrows(ReadOnlyException.class, () -> requests.set(0, null));
		// Sublists, iterators and Collections.sort reach the list through CheckedView, whose set,
		// add and remove call the list's checked mutators, so each of them throws too.
		assertThrows(ReadOnlyException.class, () -> requests.subList(0, 1).clear());
		Iterator it = requests.iterator();
		it.next();
		assertThrows(ReadOnlyException.class, it::remove);
		assertThrows(ReadOnlyException.class, () -> Collections.sort(requests, (x, y) -> 0));
		// Nothing was changed: the request and extra remain, and the request itself is frozen.
		assertEquals(2, requests.size());
		assertTrue(((CIMElement) requests.get(0)).isReadOnly());
	}

	@Test
	void utilParsesFormatsAndValidatesValues() throws Exception {
		// 0x marks hexadecimal, so 0x1F is 31; x1 without the 0 is refused.
		assertEquals(new BigInteger("31"), CIM_Util.parseCIMBigInteger("0x1F", null));
		assertThrows(CIMIllegalArgumentException.class, () -> CIM_Util.parseCIMBigInteger("x1", null));
		// The missing upper bound of 5.. comes back as null, an open end.
		BigInteger[] range = CIM_Util.parseCIMBigIntegerRange("5..");
		assertEquals(BigInteger.valueOf(5), range[0]);
		assertNull(range[1]);
		// Each integer type keeps its range: uint8 runs 0..255, sint8 reaches down to -128, and
		// unsigned types refuse negatives.
		assertTrue(CIM_Util.isValidValueForType("255", CIMType.UINT8));
		assertFalse(CIM_Util.isValidValueForType("256", CIMType.UINT8));
		assertFalse(CIM_Util.isValidValueForType("-1", CIMType.UINT32));
		assertTrue(CIM_Util.isValidValueForType("-128", CIMType.SINT8));
		assertFalse(CIM_Util.isValidValueForType("yes", CIMType.BOOLEAN));
		// The colon form is a CIM interval, here 1 day; month 13 makes the timestamp invalid.
		assertTrue(CIM_Util.isValidValueForType("00000001000000.000000:000", CIMType.DATETIME));
		assertFalse(CIM_Util.isValidValueForType("20231301000000.000000+000", CIMType.DATETIME));
		// The first entry outside the uint8 range is returned.
		assertEquals("256", CIM_Util.findInvalidValueForType(new CIMValueArray(new String[] {"1", "256"}), CIMType.UINT8));

		Date date = new Date(1700000000123L);
		// The 25 characters hold the date's milliseconds 123 and the extra microseconds 456 as the
		// six digits 123456 after the dot.
		String text = CIM_Util.toCIMDateTime(date, 456);
		assertEquals(25, text.length());
		assertEquals("123456", text.substring(15, 21));
		assertEquals(date, CIM_Util.parseCIMDateTime(text));
		// The offset +090 is in minutes: 01:30 local time at 90 minutes east of UTC is 00:00 UTC
		// on 1 January 1970, which is date 0.
		assertEquals(new Date(0), CIM_Util.parseCIMDateTime("19700101013000.000000+090"));
		assertThrows(CIMIllegalArgumentException.class, () -> CIM_Util.parseCIMDateTime("00000001000000.000000:000"));
		// 1000 extra microseconds are refused, since they would make a whole millisecond.
		assertThrows(CIMIllegalArgumentException.class, () -> CIM_Util.toCIMDateTime(date, 1000));

		StringBuffer masked = new StringBuffer();
		CIM_Util.appendMaskedValue(masked, "say \"hi\"\\");
		// Masking quotes and backslashes and then unmasking gives back the original text.
		assertEquals("say \"hi\"\\", CIM_Util.getUnmaskedValue(masked.toString()));
		assertTrue(CIM_Util.valuesAreEqual("TRUE", "true", CIMType.BOOLEAN));
		assertTrue(CIM_Util.valuesAreEqual("0x10", "16", CIMType.UINT8));
		// Comparison follows the type: as uint8, 2 is below 10; as strings, 2 sorts after 10
		// because the character 2 follows 1.
		assertTrue(CIM_Util.compare("2", "10", CIMType.UINT8) < 0);
		assertTrue(CIM_Util.compare("2", "10", CIMType.STRING) > 0);
	}

	@Test
	void associationHelpersBuildReferencesInstancesAndDisplayNames() throws Exception {
		CIMReference a = new CIMReference("T_Node.Name=\"a\"");
		CIMReference b = new CIMReference("T_Node.Name=\"b\"");
		// Both helpers take the association class and two role names with their references; the
		// instance reports b for its To role.
		CIMReference link = CIM_Util.buildAssociationReference(new ElementName("T_Link"), new ElementName("From"), a, new ElementName("To"), b);
		CIMInstance linkInstance = CIM_Util.buildAssociationInstance(new ElementName("T_Link"), new ElementName("From"), a, new ElementName("To"), b);
		assertTrue(link.isAssociationInstance() && linkInstance.isAssociation());
		assertEquals(b, linkInstance.getReference(new ElementName("To")));

		// The reference gives the value without a key name; the value lands in the only key, Name,
		// and the class default gives Size 7.
		CIMInstance built = CIM_Util.buildInstanceFromReference(new CIMReference("T_Node=\"c\""), keyedClass());
		assertEquals("c", built.getValue(NAME));
		assertEquals("7", built.getValue(SIZE));
		// A reference of another class is refused.
		assertThrows(CIMException.class, () -> CIM_Util.buildInstanceFromReference(new CIMReference("T_Other.Name=\"c\""), keyedClass()));
		CIM_Util.adaptInstanceToNewReference(built, new CIMReference("T_Node.Name=\"d\""));
		assertEquals("d", built.getValue(NAME));

		built.setBaseProperty(new CIMProperty(SLDElementNames.P_Caption, CIMType.STRING, "Caption d"));
		// The display name is the Caption when one is set.
		assertEquals("Caption d", CIM_Util.getDisplayName(built));
		CIMInstance apple = keyedClass().createInstanceTemplateComplete();
		assertEquals("(caption not set)", CIM_Util.getDisplayName(apple));
		apple.setBaseProperty(new CIMProperty(SLDElementNames.P_Caption, CIMType.STRING, "apple"));
		List sorted = new ArrayList(Arrays.asList(new Object[] {built, apple}));
		// Ignoring case, apple sorts before Caption d; a case-sensitive order would put C (67)
		// before a (97).
		Collections.sort(sorted, CIM_Comparators.DisplayNameComparatorIgnoreCase);
		assertSame(apple, sorted.get(0));
		// The link instance, which has no Caption, shows as Instance of T_Link.
		assertEquals("Instance of T_Link", CIM_Util.getDisplayName(linkInstance));
	}

	@Test
	void valueArraysMatchValuesAndRangesByType() {
		CIMValueArray ranges = new CIMValueArray(new String[] {"1..3", "4", "10..", "0x20"});
		// Entries are single values or ranges, a..b or a.. open above. 200 falls into 10.. and 32
		// equals 0x20, but 5 lies in none of them and null matches nothing.
		assertTrue(ranges.containsValue("2", CIMType.UINT8));
		assertTrue(ranges.containsValue("200", CIMType.UINT8));
		assertTrue(ranges.containsValue("32", CIMType.UINT8));
		assertFalse(ranges.containsValue("5", CIMType.UINT8));
		assertFalse(ranges.containsValue(null, CIMType.UINT8));
		List merged = ranges.determineIntegerRanges();
		// 1..3 and 4 touch, so they merge into one range ending at 4.
		assertEquals(3, merged.size(), "1..3 and 4 join");
		assertEquals(BigInteger.valueOf(4), ((BigInteger[]) merged.get(0))[1]);
		// Every value of 2..4 and 11..12 is covered, but the 5 of 3..5 is not.
		assertTrue(ranges.containsAll(new CIMValueArray(new String[] {"2..4", "11..12"}), CIMType.UINT8));
		assertFalse(ranges.containsAll(new CIMValueArray(new String[] {"3..5"}), CIMType.UINT8));
		CIMValueArray flags = new CIMValueArray(new String[] {"TRUE"});
		assertTrue(flags.containsValue("true", CIMType.BOOLEAN));
		// BOOLEAN values compare ignoring case, STRING values with case.
		assertFalse(new CIMValueArray(new String[] {"A"}).containsValue("a", CIMType.STRING));
		// Typed equality reads 0x0A and 10 as the same uint8 value, but as strings they differ.
		assertTrue(new CIMValueArray(new String[] {"0x0A"}).equals(new CIMValueArray(new String[] {"10"}), CIMType.UINT8));
		assertFalse(new CIMValueArray(new String[] {"0x0A"}).equals(new CIMValueArray(new String[] {"10"}), CIMType.STRING));
		assertThrows(RuntimeException.class, () -> flags.addValue(null));
	}

	@Test
	void tablesTypeTheirCellsAndSortByDeclaredPositions() throws Exception {
		CIMTable.RowDeclaration declaration = new CIMTable.RowDeclaration();
		// These two cells get the three trailing numbers that table.sort below orders the rows by;
		// the later cells use the short form.
		declaration.addCellDeclaration(NAME, CIMType.STRING, false, 0, 2, 1);
		declaration.addCellDeclaration(SIZE, CIMType.UINT32, false, 0, 1, -1);
		declaration.addCellDeclaration(new ElementName("Ref"), new ElementName("T_Node"), false);
		declaration.addCellDeclaration(new ElementName("Tags"), CIMType.STRING, true);
		// A cell name may be declared only once.
		assertThrows(CIMException.class, () -> declaration.addCellDeclaration(NAME, CIMType.STRING, false));
		CIMTable table = new CIMTable(declaration);
		String[][] rows = {{"b", "1"}, {"a", "2"}, {"c", "1"}};
		for (int i = 0; i < rows.length; i++) {
			CIMTable.Row row = table.newRow();
			row.setValue(NAME, rows[i][0]);
			row.setValue(SIZE, rows[i][1]);
			table.addRow(row);
		}
		CIMTable.Row row = table.newRow();
		// Rows check each value against its declaration, so an array for a single cell, text for a
		// reference cell and an unknown cell are all refused.
		assertThrows(CIMException.class, () -> row.setValue(SIZE, new CIMValueArray()));
		assertThrows(CIMException.class, () -> row.setValue(new ElementName("Ref"), "text"));
		assertThrows(CIMException.class, () -> row.setValue(new ElementName("None"), "x"));
		row.setValue(new ElementName("Ref"), new CIMReference("T_Node.Name=\"a\""));
		row.setValue(new ElementName("Tags"), new CIMValueArray(new String[] {"t"}));
		assertEquals("a", row.getSingleReference(new ElementName("Ref")).getValue(NAME));
		// Cells can also be read by index in declaration order; Tags, declared fourth, is index 3.
		assertEquals(1, row.getValueArray(3).size());

		table.sort();
		// Sorting turns the rows b, a, c into a, b, c.
		assertEquals(Arrays.asList(new String[] {"a", "b", "c"}),
				Arrays.asList(new String[] {table.getRow(0).getSingleValue(NAME), table.getRow(1).getSingleValue(NAME), table.getRow(2).getSingleValue(NAME)}));
		// Rows held by the table are read-only.
		assertTrue(table.getRow(0).isReadOnly());
	}

	@Test
	void weakCheckerFollowsPropagatedKeys() throws Exception {
		CIMClass strong = new CIMClass(new ElementName("T_System"), null);
		strong.setBaseProperty(new CIMProperty(NAME, CIMType.STRING, null));
		CIMClass weak = new CIMClass(new ElementName("T_Part"), null);
		CIMProperty systemName = new CIMProperty(new ElementName("SystemName"), CIMType.STRING, null);
		// The Propagated qualifier ties SystemName of T_Part to Name of T_System, and the Weak
		// qualifier on Part makes T_Part the weak end of T_Has.
		systemName.setQualifier(new CIMQualifier(SLDElementNames.Q_Propagated, CIMType.STRING, "T_System.Name"));
		weak.setBaseProperty(systemName);
		weak.setBaseProperty(new CIMProperty(NAME, CIMType.STRING, null));
		CIMClass assoc = new CIMClass(new ElementName("T_Has"), null);
		CIMPropertyReference whole = new CIMPropertyReference(new ElementName("Whole"), null);
		CIMPropertyReference part = new CIMPropertyReference(new ElementName("Part"), null);
		part.setQualifier(new CIMQualifier(SLDElementNames.Q_Weak, true));
		assoc.setBaseProperty(whole);
		assoc.setBaseProperty(part);

		CIM_WeakChecker checker = CIM_WeakChecker.getWeakChecker(null);
		// findWeakName returns the property of the weak class that carries the strong class's key
		// Name; giving the strong class as the weak one is refused.
		assertEquals(new ElementName("SystemName"), checker.findWeakName(assoc.getElementName(), strong, NAME, weak));
		assertThrows(CIMException.class, () -> checker.findWeakName(assoc.getElementName(), strong, NAME, strong));
		CIMReference system = new CIMReference("T_System.Name=\"s1\"");
		CIMReference ok = new CIMReference("T_Part.Name=\"p\",SystemName=\"s1\"");
		CIMReference wrong = new CIMReference("T_Part.Name=\"p\",SystemName=\"s2\"");
		// violatesWeak compares the propagated SystemName with the system's Name: s1 against s1
		// keeps the rule, and s2 against s1 breaks it.
		assertFalse(checker.violatesWeak(assoc, system, strong, new ElementName("Whole"), ok, weak));
		assertTrue(checker.violatesWeak(assoc, wrong, weak, new ElementName("Part"), system, strong));
		// A role the association lacks is refused.
		assertThrows(CIMException.class, () -> checker.violatesWeak(assoc, system, strong, new ElementName("None"), ok, weak));
	}

	@Test
	void exceptionsCarryCodesAndNames() {
		CIMException e = new CIMException(CIMErrorCodes.CIM_ERR_NOT_FOUND, "Class {0} missing", new Object[] {"A"});
		// getMessage puts the error name before the formatted pattern, and
		// getMessageWithoutErrorCode leaves it off.
		assertEquals("CIM_ERR_NOT_FOUND: Class A missing", e.getMessage());
		assertEquals("Class A missing", e.getMessageWithoutErrorCode());
		assertEquals("CIM_ERR_NOT_FOUND", e.getErrorName());
		// Without a code the exception reports CIM_ERR_FAILED, and an unknown code such as 99
		// becomes 0.
		assertEquals("CIM_ERR_FAILED", new CIMException("a {0}", null).getErrorName());
		CIMException unknown = new CIMException(99, "odd", null);
		assertEquals(0, unknown.getErrorCode());
		assertEquals(CIMErrorCodes.getErrorName(0), unknown.getErrorName());
		IllegalStateException cause = new IllegalStateException("boom");
		CIMException wrapped = new CIMException(cause);
		assertSame(cause, wrapped.getCause());
		// A cause given to the constructor cannot be replaced, so initCause throws, as it does for
		// any Throwable; without such a cause, initCause sets it once.
		assertThrows(IllegalStateException.class, () -> wrapped.initCause(cause));
		CIMException late = new CIMException("late", null);
		late.initCause(cause);
		assertSame(cause, late.getCause());
	}
}
