/*
 * Checks the list helpers of WBEMListUtil. Elements are found and removed by name or by reference
 * in lists that mix types. Instances and classes are sorted so that each comes after what it
 * depends on. ref builds a class reference keyed by Name, with no host or namespace.
 */
package com.sap.sld.api.wbem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class WBEMListUtilTest {

	static final ElementName NAME = new ElementName("Name");

	static CIMReference ref(String className, String name) {
		CIMReference reference = new CIMReference(null, null, new ElementName(className));
		reference.setKey(new CIMReference.CIMKey(NAME, CIMType.STRING, name));
		return reference;
	}

	@Test
	void elementsAreFoundByNameAndByReference() {
		CIMReference b = ref("B", "b");
		List list = new ArrayList(Arrays.asList(new Object[] {
				new CIMClass(new ElementName("A"), null), b, new ElementName("C"),
				new CIMObjectWithReference(ref("D", "d"), new CIMInstance(new ElementName("D")))}));
		// Name lookup ignores case, so a finds class A at index 0; it matches classes, references
		// and plain ElementNames alike.
		assertEquals(0, WBEMListUtil.indexOf(list, new ElementName("a")));
		assertEquals(1, WBEMListUtil.indexOf(list, new ElementName("B")));
		assertEquals(2, WBEMListUtil.indexOf(list, new ElementName("C")));
		assertEquals(-1, WBEMListUtil.indexOf(list, new ElementName("E")));
		// A reference finds the wrapped object by its key; the same class with key x finds
		// nothing.
		assertEquals(3, WBEMListUtil.indexOf(list, ref("D", "d")));
		assertEquals(-1, WBEMListUtil.indexOf(list, ref("D", "x")));

		CIMReference withPath = (CIMReference) b.clone();
		withPath.setNamespace(CIM_Constants.DEFAULT_NAMESPACE);
		// Once a namespace is added the default lookup misses, while the variant with these flags
		// matches b again.
		assertEquals(-1, WBEMListUtil.indexOf(list, withPath));
		assertEquals(1, WBEMListUtil.indexOf(list, withPath, false, false, true, true, false));
		assertSame(b, WBEMListUtil.get(list, withPath, false, false, true, true, false));
		// remove returns the element it took out, leaving three.
		assertSame(b, WBEMListUtil.remove(list, new ElementName("B")));
		assertEquals(3, list.size());
	}

	@Test
	void associationInstancesFollowTheInstancesTheyReference() {
		CIMReference a = ref("A", "a");
		CIMReference b = ref("A", "b");
		CIMReference ab = CIM_Util.buildAssociationReference(new ElementName("L"), SLDElementNames.ROLE_Antecedent, a,
				SLDElementNames.ROLE_Dependent, b);
		CIMReference onAb = CIM_Util.buildAssociationReference(new ElementName("M"), SLDElementNames.ROLE_Antecedent, ab,
				SLDElementNames.ROLE_Dependent, a);
		// The input is in reverse order: onAb refers to ab, and ab refers to a and b, so the
		// result must be a, b, ab, onAb.
		CIMElementList sorted = WBEMListUtil.sortInstancesByDependencies(Arrays.asList(new Object[] {onAb, ab, a, b}));
		assertEquals(Arrays.asList(new Object[] {a, b, ab, onAb}), sorted);
	}

	@Test
	void classesFollowTheirSuperclassesAndAssociationsTheirEnds() {
		CIMClass base = new CIMClass(new ElementName("Base"), null);
		CIMClass sub = new CIMClass(new ElementName("Sub"), new ElementName("Base"));
		CIMClass assoc = WBEMClientExtensionsTest.association(new ElementName("Assoc"), SLDElementNames.ROLE_Antecedent,
				new ElementName("Sub"), SLDElementNames.ROLE_Dependent, new ElementName("Base"));
		// Base must precede its subclass Sub, and Assoc must follow both its ends Sub and Base;
		// the string other, not a class, ends up last.
		List classes = new ArrayList(Arrays.asList(new Object[] {assoc, "other", sub, base}));
		WBEMListUtil.sortClassesByDependencies(classes, null);
		assertEquals(Arrays.asList(new Object[] {base, sub, assoc, "other"}), classes);
	}
}
