/*
 * Part of the stand-in for the CIM object manager that wbem/client talks to, which can't be had
 * here: an in-memory repository of namespaces, classes, qualifier declarations and
 * instances, and the CIM operations that wbem/client/RequestAssembler sends, computed from it.
 */
package standin.cimom;

import com.sap.sld.api.wbem.cim.CIMBaseProperty;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage.CIMParamValue;
import com.sap.sld.api.wbem.cim.CIMMessage.CIMRequest;
import com.sap.sld.api.wbem.cim.CIMMessage.CIMResponse;
import com.sap.sld.api.wbem.cim.CIMMessage.CIMReturnValueType;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObject;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyArray;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Repository {

	/** The classes, qualifier declarations and instances of one namespace. */
	private static final class Space {
		final CIMNamespace name;
		final Map classes = new LinkedHashMap();
		final Map qualifiers = new LinkedHashMap();
		final List instances = new ArrayList();

		Space(CIMNamespace name) {
			this.name = name;
		}

		boolean isEmpty() {
			return classes.isEmpty() && qualifiers.isEmpty() && instances.isEmpty();
		}
	}

	private final Map spaces = new LinkedHashMap();
	private final ElementName host;

	Repository(ElementName host) {
		this.host = host;
		spaces.put(key(CIM_Constants.DEFAULT_NAMESPACE.toString()), new Space(CIM_Constants.DEFAULT_NAMESPACE));
	}

	private static String key(Object name) {
		return name.toString().toLowerCase();
	}

	private static CIMException error(int code, String pattern, Object argument) {
		return new CIMException(code, pattern, new Object[] {argument});
	}

	/** Answers one request; a failure becomes an error response with its CIM status code. */
	synchronized CIMResponse execute(CIMRequest request) {
		String op = request.getName();
		try {
			Map params = new HashMap();
			for (Iterator it = request.iterateParamValues(); it.hasNext();) {
				CIMParamValue param = (CIMParamValue) it.next();
				params.put(key(param.getName()), param.getValue());
			}
			Space space = (Space) spaces.get(key(request.getNamespace()));
			if (space == null) {
				throw error(CIMErrorCodes.CIM_ERR_INVALID_NAMESPACE, "Namespace {0} does not exist", request.getNamespace());
			}
			return execute(op, params, space);
		} catch (CIMException e) {
			return new CIMResponse(op, e.getErrorCode(), e.getMessageWithoutErrorCode());
		} catch (RuntimeException e) {
			return new CIMResponse(op, CIMErrorCodes.CIM_ERR_FAILED, e.toString());
		}
	}

	private CIMResponse execute(String op, Map params, Space space) throws CIMException {
		String kind = op.toLowerCase();
		ElementName className = name(params.get("classname"));
		boolean deep = "true".equalsIgnoreCase((String) params.get("deepinheritance"));
		CIMElementList result = new CIMElementList();
		CIMReturnValueType type = null;
		if (kind.equals("getclass")) {
			type = CIMReturnValueType.CLASS;
			// This stub always returns the class with its inherited properties and qualifiers
			// merged in. It ignores LocalOnly, IncludeQualifiers, IncludeClassOrigin and
			// PropertyList. A CIM server honours these, and with LocalOnly at its default of true
			// it returns only the elements the class itself defines or overrides.
			result.add(fullClass(space, className));
		} else if (kind.equals("createclass")) {
			CIMClass cls = (CIMClass) params.get("newclass");
			if (space.classes.containsKey(key(cls.getElementName()))) {
				throw error(CIMErrorCodes.CIM_ERR_ALREADY_EXISTS, "Class {0} already exists", cls.getElementName());
			}
			if (cls.getSuperclassName() != null && !space.classes.containsKey(key(cls.getSuperclassName()))) {
				throw error(CIMErrorCodes.CIM_ERR_INVALID_SUPERCLASS, "Superclass {0} does not exist", cls.getSuperclassName());
			}
			space.classes.put(key(cls.getElementName()), cls.clone());
		} else if (kind.equals("modifyclass")) {
			CIMClass cls = (CIMClass) params.get("modifiedclass");
			getClass(space, cls.getElementName());
			space.classes.put(key(cls.getElementName()), cls.clone());
		} else if (kind.equals("deleteclass")) {
			getClass(space, className);
			if (!subclasses(space, className, false).isEmpty()) {
				throw error(CIMErrorCodes.CIM_ERR_CLASS_HAS_CHILDREN, "Class {0} has subclasses", className);
			}
			if (!instances(space, className, false).isEmpty()) {
				throw error(CIMErrorCodes.CIM_ERR_CLASS_HAS_INSTANCES, "Class {0} has instances", className);
			}
			space.classes.remove(key(className));
		} else if (kind.equals("enumerateclasses") || kind.equals("enumerateclassnames")) {
			if (className != null) {
				getClass(space, className);
			}
			boolean names = kind.equals("enumerateclassnames");
			type = names ? CIMReturnValueType.CLASSNAME : CIMReturnValueType.CLASS;
			for (Iterator it = subclasses(space, className, deep).iterator(); it.hasNext();) {
				CIMClass cls = (CIMClass) it.next();
				result.add(names ? (Object) cls.getElementName() : fullClass(space, cls.getElementName()));
			}
		} else if (kind.equals("sapext_getsuperclasses") || kind.equals("sapext_getsuperclassnames")) {
			boolean names = kind.equals("sapext_getsuperclassnames");
			type = names ? CIMReturnValueType.CLASSNAME : CIMReturnValueType.CLASS;
			for (ElementName superName = getClass(space, className).getSuperclassName(); superName != null;
					superName = getClass(space, superName).getSuperclassName()) {
				result.add(names ? (Object) superName : fullClass(space, superName));
			}
		} else if (kind.equals("createinstance")) {
			type = CIMReturnValueType.INSTANCENAME;
			result.add(createInstance(space, (CIMInstance) params.get("newinstance")));
		} else if (kind.equals("getinstance")) {
			type = CIMReturnValueType.INSTANCE;
			result.add(find(space, (CIMReference) params.get("instancename")).getObject().clone());
		} else if (kind.equals("modifyinstance") || kind.equals("sapext_mergeinstance")) {
			CIMObjectWithReference modified = (CIMObjectWithReference) params.get("modifiedinstance");
			CIMObjectWithReference stored = find(space, modified.getReference());
			if (kind.equals("modifyinstance")) {
				stored.setObject((CIMInstance) modified.getObject().clone());
			} else {
				merge((CIMInstance) stored.getObject(), (CIMInstance) modified.getObject());
			}
		} else if (kind.equals("deleteinstance")) {
			CIMReference name = (CIMReference) params.get("instancename");
			if (deleteNamespace(space, name, false) == null) {
				space.instances.remove(find(space, name));
			}
		} else if (kind.equals("enumerateinstances") || kind.equals("sapext_enumerateinstancesnosubclasses")) {
			type = CIMReturnValueType.VALUENAMEDINSTANCE;
			// Instances of subclasses come back with all their properties, whatever
			// DeepInheritance, LocalOnly or PropertyList say. This is unlike a CIM server, which
			// leaves out the properties that subclasses add when DeepInheritance is false.
			List found = instances(space, className, kind.equals("enumerateinstances"));
			for (Iterator it = found.iterator(); it.hasNext();) {
				result.add(((CIMObjectWithReference) it.next()).clone());
			}
		} else if (kind.equals("enumerateinstancenames") || kind.equals("sapext_enumerateinstancenamesnosubclasses")) {
			type = CIMReturnValueType.INSTANCENAME;
			if (space.name.equals(CIM_Constants.DEFAULT_NAMESPACE) && SLDElementNames.C_CIM_Namespace.equals(className)) {
				for (Iterator it = spaces.values().iterator(); it.hasNext();) {
					result.add(namespaceInstanceName(((Space) it.next()).name.toString()));
				}
			} else {
				List found = instances(space, className, kind.equals("enumerateinstancenames"));
				for (Iterator it = found.iterator(); it.hasNext();) {
					result.add(((CIMObjectWithReference) it.next()).getReference());
				}
			}
		} else if (kind.equals("sapext_getinstancecount")) {
			type = CIMReturnValueType.VALUE;
			result.add(Integer.toString(instances(space, className, true).size()));
		} else if (kind.equals("getproperty")) {
			CIMBaseProperty property = property(space, params);
			if (property instanceof CIMProperty) {
				type = CIMReturnValueType.VALUE;
				addIfSet(result, ((CIMProperty) property).getValue());
			} else if (property instanceof CIMPropertyArray) {
				type = CIMReturnValueType.VALUEARRAY;
				addIfSet(result, ((CIMPropertyArray) property).getValueArray());
			} else {
				type = CIMReturnValueType.VALUEREFERENCE;
				addIfSet(result, ((CIMPropertyReference) property).getReference());
			}
		} else if (kind.equals("setproperty")) {
			CIMBaseProperty property = property(space, params);
			Object value = params.get("newvalue");
			if (property instanceof CIMProperty) {
				((CIMProperty) property).setValue((String) value);
			} else if (property instanceof CIMPropertyArray) {
				((CIMPropertyArray) property).setValueArray((CIMValueArray) value);
			} else {
				((CIMPropertyReference) property).setReference(value == null ? null : new CIMReference((String) value));
			}
		} else if (kind.equals("getqualifier")) {
			type = CIMReturnValueType.QUALIFIERDECLARATION;
			result.add(qualifier(space, params));
		} else if (kind.equals("setqualifier")) {
			CIMQualifierDeclaration declaration = (CIMQualifierDeclaration) params.get("qualifierdeclaration");
			space.qualifiers.put(key(declaration.getElementName()), declaration.clone());
		} else if (kind.equals("deletequalifier")) {
			space.qualifiers.remove(key(qualifier(space, params).getElementName()));
		} else if (kind.equals("enumeratequalifiers")) {
			type = CIMReturnValueType.QUALIFIERDECLARATION;
			result.addAll(space.qualifiers.values());
		} else if (kind.equals("sapext_deleteinstancewithreferences")) {
			type = CIMReturnValueType.OBJECTPATH;
			CIMReference name = (CIMReference) params.get("instancename");
			if (deleteNamespace(space, name, true) != null) {
				result.add(name);
			} else {
				result.add(withPath(space, find(space, name).getReference()));
				space.instances.remove(find(space, name));
				for (Iterator it = links(space, name, null, null).iterator(); it.hasNext();) {
					CIMObjectWithReference association = (CIMObjectWithReference) ((Object[]) it.next())[0];
					if (space.instances.remove(association)) {
						result.add(withPath(space, association.getReference()));
					}
				}
			}
		} else if (kind.startsWith("associator") || kind.startsWith("reference") || kind.startsWith("sapext_reference")) {
			// the standard calls name the association class ResultClass; the extension AssocClass
			boolean associators = kind.startsWith("associator");
			boolean extension = kind.startsWith("sapext_");
			ElementName assocClass = name(params.get(associators || extension ? "assocclass" : "resultclass"));
			ElementName otherClass = name(params.get(associators ? "resultclass" : "associatorclass"));
			ElementName otherRole = name(params.get(associators ? "resultrole" : "associatorrole"));
			Object object = params.containsKey("objectname") ? params.get("objectname") : params.get("instancename");
			List found = links(space, (CIMReference) object, assocClass, name(params.get("role")));
			List seen = new ArrayList();
			for (Iterator it = found.iterator(); it.hasNext();) {
				Object[] link = (Object[]) it.next();
				CIMReference other = (CIMReference) link[2];
				if ((otherRole != null && !otherRole.equals(link[1])) || (otherClass != null && !isA(space, other.getClassName(), otherClass))) {
					continue;
				}
				CIMObjectWithReference end = !associators ? (CIMObjectWithReference) link[0]
						: other.isClass() ? new CIMObjectWithReference(other, fullClass(space, other.getClassName())) : lookup(space, other);
				if (end != null && !seen.contains(end)) {
					seen.add(end);
					CIMReference path = withPath(space, end.getReference());
					result.add(kind.endsWith("names") ? (Object) path : new CIMObjectWithReference(path, (CIMObject) end.getObject().clone()));
				}
			}
			if (kind.endsWith("count")) {
				result.clear();
				result.add(Integer.toString(seen.size()));
			}
			type = kind.endsWith("count") ? CIMReturnValueType.VALUE
					: kind.endsWith("names") ? CIMReturnValueType.OBJECTPATH : CIMReturnValueType.VALUEOBJECTWITHPATH;
		} else if (kind.equals("sapext_renameinstance") || kind.equals("sapext_copyinstance")) {
			type = CIMReturnValueType.OBJECTPATH;
			result.addAll(rename(space, params, kind.equals("sapext_copyinstance")));
		} else if (kind.equals("sapext_getobjectserver")) {
			type = CIMReturnValueType.VALUE;
			result.add(host.toString());
		} else if (kind.equals("sapext_setprovidersynctime")) {
			CIMInstance instance = (CIMInstance) find(space, (CIMReference) params.get("instancename")).getObject();
			String time = (String) params.get("datetime");
			instance.setQualifier(new CIMQualifier(SLDElementNames.Q_SAP_ProviderSyncTime, CIMType.DATETIME,
					time == null ? CIM_Util.toCIMDateTime(new Date()) : time));
		} else {
			throw error(CIMErrorCodes.CIM_ERR_METHOD_NOT_AVAILABLE, "Operation {0} is not supported", op);
		}
		return new CIMResponse(op, type, type == null ? null : result);
	}

	private static void addIfSet(List result, Object value) {
		if (value != null) {
			result.add(value);
		}
	}

	/** A class name parameter arrives as a String or, from CIM-XML, as a class reference. */
	private static ElementName name(Object value) {
		if (value instanceof CIMReference) {
			return ((CIMReference) value).getClassName();
		}
		return value == null ? null : new ElementName(value.toString());
	}

	private CIMClass getClass(Space space, ElementName className) throws CIMException {
		CIMClass cls = className == null ? null : (CIMClass) space.classes.get(key(className));
		if (cls == null) {
			throw error(CIMErrorCodes.CIM_ERR_NOT_FOUND, "Class {0} not found", className);
		}
		return cls;
	}

	/** The class with the properties and qualifiers it inherits from its superclasses. */
	private CIMClass fullClass(Space space, ElementName className) throws CIMException {
		CIMClass result = (CIMClass) getClass(space, className).clone();
		for (ElementName superName = result.getSuperclassName(); superName != null;) {
			CIMClass superClass = getClass(space, superName);
			result.merge(superClass);
			superName = superClass.getSuperclassName();
		}
		return result;
	}

	private boolean isA(Space space, ElementName className, ElementName ancestor) throws CIMException {
		for (ElementName name = className; name != null; name = getClass(space, name).getSuperclassName()) {
			if (name.equals(ancestor)) {
				return true;
			}
			if (!space.classes.containsKey(key(name))) {
				return false;
			}
		}
		return false;
	}

	/** The direct subclasses of a class (the root classes for null), or all its descendants. */
	private List subclasses(Space space, ElementName className, boolean deep) throws CIMException {
		List result = new ArrayList();
		for (Iterator it = space.classes.values().iterator(); it.hasNext();) {
			CIMClass cls = (CIMClass) it.next();
			ElementName superName = cls.getSuperclassName();
			if (className == null ? (superName == null || deep) : (deep ? !cls.getElementName().equals(className) && isA(space, cls.getElementName(), className)
					: className.equals(superName))) {
				result.add(cls);
			}
		}
		return result;
	}

	/** The stored instances of a class, and of its subclasses when asked. */
	private List instances(Space space, ElementName className, boolean withSubclasses) throws CIMException {
		getClass(space, className);
		List result = new ArrayList();
		for (Iterator it = space.instances.iterator(); it.hasNext();) {
			CIMObjectWithReference entry = (CIMObjectWithReference) it.next();
			ElementName instanceClass = entry.getReference().getClassName();
			if (withSubclasses ? isA(space, instanceClass, className) : instanceClass.equals(className)) {
				result.add(entry);
			}
		}
		return result;
	}

	private CIMObjectWithReference find(Space space, CIMReference name) throws CIMException {
		CIMObjectWithReference entry = lookup(space, name);
		if (entry == null) {
			throw error(CIMErrorCodes.CIM_ERR_NOT_FOUND, "Instance {0} not found", name);
		}
		return entry;
	}

	private static CIMObjectWithReference lookup(Space space, CIMReference name) {
		for (Iterator it = space.instances.iterator(); it.hasNext();) {
			CIMObjectWithReference entry = (CIMObjectWithReference) it.next();
			if (entry.getReference().equals(name, false, false, true, true, true)) {
				return entry;
			}
		}
		return null;
	}

	private CIMReference createInstance(Space space, CIMInstance instance) throws CIMException {
		if (space.name.equals(CIM_Constants.DEFAULT_NAMESPACE) && SLDElementNames.C_CIM_Namespace.equals(instance.getElementName())) {
			String name = instance.getValue(SLDElementNames.P_Name);
			if (spaces.containsKey(key(name))) {
				throw error(CIMErrorCodes.CIM_ERR_ALREADY_EXISTS, "Namespace {0} already exists", name);
			}
			spaces.put(key(name), new Space(new CIMNamespace(name)));
			return namespaceInstanceName(name);
		}
		if (!space.classes.containsKey(key(instance.getElementName()))) {
			throw error(CIMErrorCodes.CIM_ERR_INVALID_CLASS, "Class {0} does not exist", instance.getElementName());
		}
		CIMReference name = instance.buildInstanceReference(fullClass(space, instance.getElementName()));
		if (lookup(space, name) != null) {
			throw error(CIMErrorCodes.CIM_ERR_ALREADY_EXISTS, "Instance {0} already exists", name);
		}
		space.instances.add(new CIMObjectWithReference(name, (CIMInstance) instance.clone()));
		return name;
	}

	private static CIMReference namespaceInstanceName(String name) {
		CIMReference reference = new CIMReference(null, null, SLDElementNames.C_CIM_Namespace);
		reference.setKey(new CIMReference.CIMKey(SLDElementNames.P_Name, CIMType.STRING, name));
		return reference;
	}

	/**
	 * Deletes the namespace a CIM_Namespace instance name in the default namespace names; one with
	 * content only when asked to. Returns null for any other instance name.
	 */
	private Space deleteNamespace(Space space, CIMReference name, boolean withContent) throws CIMException {
		if (!space.name.equals(CIM_Constants.DEFAULT_NAMESPACE) || !SLDElementNames.C_CIM_Namespace.equals(name.getClassName())) {
			return null;
		}
		String namespace = name.getValue(SLDElementNames.P_Name);
		Space deleted = (Space) spaces.get(key(namespace));
		if (deleted == null || deleted == space) {
			throw error(CIMErrorCodes.CIM_ERR_NOT_FOUND, "Namespace {0} can not be deleted", namespace);
		}
		if (!withContent && !deleted.isEmpty()) {
			throw error(CIMErrorCodes.CIM_ERR_FAILED, "Namespace {0} is not empty", namespace);
		}
		spaces.remove(key(namespace));
		return deleted;
	}

	/** The properties of the source that have a value overwrite those of the target. */
	private static void merge(CIMInstance target, CIMInstance source) {
		for (Iterator it = source.iterateProperties(null); it.hasNext();) {
			CIMBaseProperty property = (CIMBaseProperty) it.next();
			boolean set = property instanceof CIMProperty ? ((CIMProperty) property).getValue() != null
					: property instanceof CIMPropertyArray ? ((CIMPropertyArray) property).getValueArray() != null
					: ((CIMPropertyReference) property).getReference() != null;
			if (set) {
				target.setBaseProperty((CIMBaseProperty) property.clone());
			}
		}
	}

	/** A copy of the reference with this server's host and the namespace as its path. */
	private CIMReference withPath(Space space, CIMReference name) {
		CIMReference result = (CIMReference) name.clone();
		result.setNamespace(space.name);
		result.setHost(host);
		return result;
	}

	/**
	 * The links of an object through the associations that reference it, filtered by association
	 * class and role: each the association (instance, or class for a class), the role of the other
	 * end and the other end's reference.
	 */
	private List links(Space space, CIMReference object, ElementName assocClass, ElementName role) throws CIMException {
		List associations = new ArrayList();
		if (object.isClass()) {
			for (Iterator it = space.classes.values().iterator(); it.hasNext();) {
				CIMClass cls = fullClass(space, ((CIMClass) it.next()).getElementName());
				associations.add(new CIMObjectWithReference(new CIMReference(null, null, cls.getElementName()), cls));
			}
		} else {
			associations.addAll(space.instances);
		}
		List result = new ArrayList();
		for (Iterator it = associations.iterator(); it.hasNext();) {
			CIMObjectWithReference association = (CIMObjectWithReference) it.next();
			if (assocClass != null && !isA(space, association.getReference().getClassName(), assocClass)) {
				continue;
			}
			List ends = new ArrayList();
			for (Iterator props = association.getObject().iterateProperties(CIMBaseProperty.Kind.REFERENCE); props.hasNext();) {
				CIMPropertyReference property = (CIMPropertyReference) props.next();
				CIMReference end = object.isClass() ? new CIMReference(null, null, property.getReferenceClass()) : property.getReference();
				if (end != null) {
					ends.add(new Object[] {property.getElementName(), end});
				}
			}
			for (int i = 0; i < ends.size(); i++) {
				Object[] end = (Object[]) ends.get(i);
				CIMReference reference = (CIMReference) end[1];
				boolean refersToObject = object.isClass() ? isA(space, object.getClassName(), reference.getClassName())
						: reference.equals(object, false, false, true, true, true);
				if (refersToObject && (role == null || role.equals(end[0]))) {
					for (int j = 0; j < ends.size(); j++) {
						if (j != i) {
							result.add(new Object[] {association, ((Object[]) ends.get(j))[0], ((Object[]) ends.get(j))[1]});
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Renames or copies an instance to the target name or target instance. A rename repoints the
	 * associations of the source to the target when asked to; those it can not repoint are returned.
	 */
	private List rename(Space space, Map params, boolean copy) throws CIMException {
		CIMReference sourceName = (CIMReference) params.get("sourcename");
		CIMObjectWithReference source = find(space, sourceName);
		CIMInstance target = (CIMInstance) params.get("targetinstance");
		if (target == null) {
			target = (CIMInstance) source.getObject().clone();
			CIM_Util.adaptInstanceToNewReference(target, (CIMReference) params.get("targetname"));
		}
		CIMReference targetName = target.buildInstanceReference(fullClass(space, target.getElementName()));
		CIMObjectWithReference existing = lookup(space, targetName);
		if (existing != null) {
			if (!"true".equalsIgnoreCase((String) params.get("allowexistingtargets"))) {
				throw error(CIMErrorCodes.CIM_ERR_ALREADY_EXISTS, "Instance {0} already exists", targetName);
			}
			if ("true".equalsIgnoreCase((String) params.get("merge"))) {
				merge((CIMInstance) existing.getObject(), target);
			} else {
				existing.setObject((CIMInstance) target.clone());
			}
		} else {
			space.instances.add(new CIMObjectWithReference(targetName, (CIMInstance) target.clone()));
		}
		List notUpdated = new ArrayList();
		if (copy) {
			return notUpdated;
		}
		space.instances.remove(source);
		boolean repoint = "true".equalsIgnoreCase((String) params.get("additionalreferences"));
		for (Iterator it = links(space, sourceName, null, null).iterator(); it.hasNext();) {
			CIMObjectWithReference association = (CIMObjectWithReference) ((Object[]) it.next())[0];
			if (!space.instances.contains(association)) {
				continue;
			}
			CIMInstance moved = (CIMInstance) association.getObject().clone();
			for (Iterator props = moved.iterateProperties(CIMBaseProperty.Kind.REFERENCE); props.hasNext();) {
				CIMPropertyReference property = (CIMPropertyReference) props.next();
				if (property.getReference() != null && property.getReference().equals(sourceName, false, false, true, true, true)) {
					property.setReference(targetName);
				}
			}
			CIMReference movedName = moved.buildInstanceReference(fullClass(space, moved.getElementName()));
			if (repoint && lookup(space, movedName) == null) {
				space.instances.remove(association);
				space.instances.add(new CIMObjectWithReference(movedName, moved));
			} else {
				notUpdated.add(withPath(space, association.getReference()));
			}
		}
		return notUpdated;
	}

	private CIMBaseProperty property(Space space, Map params) throws CIMException {
		CIMInstance instance = (CIMInstance) find(space, (CIMReference) params.get("instancename")).getObject();
		ElementName propertyName = name(params.get("propertyname"));
		CIMBaseProperty property = instance.getBaseProperty(propertyName);
		if (property == null) {
			throw error(CIMErrorCodes.CIM_ERR_NO_SUCH_PROPERTY, "No property {0}", propertyName);
		}
		return property;
	}

	private CIMQualifierDeclaration qualifier(Space space, Map params) throws CIMException {
		ElementName qualifierName = name(params.get("qualifiername"));
		CIMQualifierDeclaration declaration = (CIMQualifierDeclaration) space.qualifiers.get(key(qualifierName));
		if (declaration == null) {
			throw error(CIMErrorCodes.CIM_ERR_NOT_FOUND, "Qualifier {0} not found", qualifierName);
		}
		return declaration;
	}
}
