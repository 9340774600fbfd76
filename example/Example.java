/*
 * Runs one round trip against a CIM object manager with the URL, user and password from the
 * command line. It creates the class Example_Computer, with the key Name and the uint32 property
 * Memory, unless the class exists. It then creates two instances, enumerates them, changes Memory
 * of the first instance listed and reads it back. Finally it deletes every enumerated instance and
 * disconnects, with all steps sharing the one client and the element names made at the start.
 */
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.client.WBEMClientFactory;
import com.tssap.dtr.client.lib.protocol.URL;

/**
 * The library's example: connects, creates a class with a key and two instances, enumerates them,
 * reads one back, changes a property, prints what came back and deletes the instances again.
 *
 * java -cp target/classes example/Example.java http://localhost:5988 user password
 */
public class Example {

	public static void main(String[] args) throws Exception {
		WBEMClient client = WBEMClientFactory.newInstance().createClient(new URL(args[0]), args[1], args[2]);
		ElementName className = new ElementName("Example_Computer");
		ElementName name = new ElementName("Name");
		ElementName memory = new ElementName("Memory");

		// Only the class is checked for existence, so a second run reuses the class but still
		// creates the instances anew.
		if (!client.exists(className)) {
			CIMClass cls = new CIMClass(className, null);
			CIMProperty key = new CIMProperty(name, CIMType.STRING, null);
			// The Key qualifier makes Name the key, so each instance reference is built from its
			// Name value.
			key.setQualifier(new CIMQualifier(new ElementName("Key"), true));
			cls.setBaseProperty(key);
			cls.setBaseProperty(new CIMProperty(memory, CIMType.UINT32, null));
			client.createClass(cls);
		}
		String[][] computers = {{"alpha", "4096"}, {"beta", "8192"}};
		for (int i = 0; i < computers.length; i++) {
			CIMInstance instance = new CIMInstance(className);
			instance.setBaseProperty(new CIMProperty(name, CIMType.STRING, computers[i][0]));
			instance.setBaseProperty(new CIMProperty(memory, CIMType.UINT32, computers[i][1]));
			System.out.println("created " + client.createInstance(instance));
		}

		CIMElementList instances = client.enumerateInstances(className, false, true, false, false, null);
		for (int i = 0; i < instances.size(); i++) {
			CIMObjectWithReference next = (CIMObjectWithReference) instances.get(i);
			System.out.println("found " + next.getReference() + " with Memory = " + next.getObject().getValue(memory));
		}

		// Uses the first entry of the enumeration, whichever instance the server lists first. Only
		// the non-key Memory changes, so the references in that list still name the instances for
		// the delete loop below.
		CIMReference alpha = ((CIMObjectWithReference) instances.get(0)).getReference();
		client.setProperty(alpha, memory, "16384");
		CIMInstance readBack = client.getInstance(alpha, false, false, false, null);
		System.out.println("read back " + alpha + " with Memory = " + readBack.getValue(memory));
		for (int i = 0; i < instances.size(); i++) {
			client.deleteInstance(((CIMObjectWithReference) instances.get(i)).getReference());
		}
		client.disconnect();
	}
}
