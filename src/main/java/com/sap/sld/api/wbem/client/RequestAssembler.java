/*
 * Builds the request object for each CIM operation the client can issue, one static factory per
 * operation. Each factory creates a CIMRequest from an operation name and a namespace, then
 * appends named CIMParamValue entries in a fixed order and returns the request without sending it.
 * Several factories choose between a standard operation name and an SAPExt_ name, either from a
 * boolean flag or from which arguments are non-null, and change the parameters they add to match.
 * No state is kept between calls, so the factories can be called in any order.
 */
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage.CIMParamValue;
import com.sap.sld.api.wbem.cim.CIMMessage.CIMRequest;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;

import java.util.Date;

/**
 * Creates the CIM operation requests.
 */
final class RequestAssembler {

	/** no instances */
	private RequestAssembler() {}

	/**
	 * The class name is added with the three-argument CIMParamValue constructor and true, as every
	 * class-name parameter in this class is. The property list is appended whatever value
	 * propertyNames has.
	 */
	static CIMRequest getClass(
		CIMNamespace namespace,
		ElementName className,
		boolean localOnly,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		ElementName[] propertyNames )
	{
		CIMRequest request = new CIMRequest( "GetClass", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		request.add( new CIMParamValue( "LocalOnly", localOnly ) );
		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		request.add( new CIMParamValue( "PropertyList", propertyNames ) );
		return request;
	}

	/**
	 * The target instance is given as a CIMReference and added through the two-argument
	 * constructor, unlike the class name in getClass; the remaining flags and the property list
	 * follow the same order as getClass.
	 */
	static CIMRequest getInstance(
		CIMNamespace namespace,
		CIMReference cimreference,
		boolean localOnly,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		ElementName[] propertyNames )
	{
		CIMRequest request = new CIMRequest( "GetInstance", namespace );
		request.add( new CIMParamValue( "InstanceName", cimreference ) );
		request.add( new CIMParamValue( "LocalOnly", localOnly ) );
		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		request.add( new CIMParamValue( "PropertyList", propertyNames ) );
		return request;
	}

	static CIMRequest deleteClass( CIMNamespace namespace, ElementName className )
	{
		CIMRequest request = new CIMRequest( "DeleteClass", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		return request;
	}

	/**
	 * withReferences only changes the operation name. Both branches send the same single
	 * InstanceName parameter, so the server call alone decides whether references are removed too.
	 */
	static CIMRequest deleteInstance(
		CIMNamespace namespace,
		CIMReference instancename,
		boolean withReferences )
	{
		String methodname=null;
		if (withReferences) {
			methodname = "SAPExt_DeleteInstanceWithReferences";
		} else {
			methodname = "DeleteInstance";
		}
		CIMRequest request = new CIMRequest( methodname, namespace );
		request.add( new CIMParamValue( "InstanceName", instancename ) );
		return request;
	}

	/**
	 * The whole class definition travels as the only parameter; nothing about the namespace is
	 * copied into it here.
	 */
	static CIMRequest createClass( CIMNamespace namespace, CIMClass newClass )
	{
		CIMRequest request = new CIMRequest( "CreateClass", namespace );
		request.add( new CIMParamValue( "NewClass", newClass ) );
		return request;
    }

	static CIMRequest createInstance( CIMNamespace namespace, CIMInstance newInstance )
	{
		CIMRequest request = new CIMRequest( "CreateInstance", namespace );
		request.add( new CIMParamValue( "NewInstance", newInstance ) );
		return request;
    }

	static CIMRequest modifyClass( CIMNamespace namespace, CIMClass modifiedClass )
	{
		CIMRequest request = new CIMRequest( "ModifyClass", namespace );
		request.add( new CIMParamValue( "ModifiedClass", modifiedClass ) );
 		return request;
    }

	/**
	 * merge picks SAPExt_MergeInstance over ModifyInstance. The reference and the instance are
	 * wrapped together in one CIMObjectWithReference, so the target's identity and its new values
	 * arrive as a single ModifiedInstance parameter rather than two.
	 */
	static CIMRequest modifyMergeInstance(
		boolean merge,
		CIMNamespace namespace,
		CIMReference cimreference,
		CIMInstance modifiedInstance,
		boolean includeQualifiers,
		ElementName[] propertyNames )
	{
		String methodName=null;
		if (merge) {
			methodName = "SAPExt_MergeInstance";
		} else {
			methodName = "ModifyInstance";
		}
		CIMRequest request = new CIMRequest( methodName, namespace );
		request.add( new CIMParamValue( "ModifiedInstance", new CIMObjectWithReference(cimreference, modifiedInstance)));
 		return request;
    }

	/**
	 * Unlike getClass, no PropertyList is added here; DeepInheritance is sent before LocalOnly.
	 */
	static CIMRequest enumerateClasses(
		CIMNamespace namespace,
		ElementName className,
		boolean deepInheritance,
		boolean localOnly,
		boolean includeQualifiers,
		boolean includeClassOrigin )
	{
		CIMRequest request = new CIMRequest( "EnumerateClasses", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		request.add( new CIMParamValue( "DeepInheritance", deepInheritance ) );
		request.add( new CIMParamValue( "LocalOnly", localOnly ) );
		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		return request;
	}

	static CIMRequest enumerateClassNames(
		CIMNamespace namespace,
		ElementName className,
		boolean deepInheritance )
	{
		CIMRequest request = new CIMRequest( "EnumerateClassNames", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		request.add( new CIMParamValue( "DeepInheritance", deepInheritance ) );
		return request;
	}

	/**
	 * An SAPExt_ operation with the getClass parameters minus LocalOnly: ClassName,
	 * IncludeQualifiers, IncludeClassOrigin and PropertyList, in that order.
	 */
	static CIMRequest getSuperclasses(
		CIMNamespace namespace,
		ElementName className,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		ElementName[] propertyNames )
	{
		CIMRequest request = new CIMRequest( "SAPExt_GetSuperclasses", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		request.add( new CIMParamValue( "PropertyList", propertyNames ) );
		return request;
	}

	static CIMRequest getSuperclassNames(
		CIMNamespace namespace,
		ElementName className )
	{
		CIMRequest request = new CIMRequest( "SAPExt_GetSuperclassNames", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		return request;
	}

	/**
	 * subclasses chooses the operation. For example, subclasses=false with deepInheritance=true
	 * yields SAPExt_EnumerateInstancesNoSubclasses carrying ClassName, LocalOnly,
	 * IncludeQualifiers, IncludeClassOrigin and PropertyList, and the deepInheritance value is not
	 * sent at all.
	 */
	static CIMRequest enumerateInstances(
		boolean subclasses,
		CIMNamespace namespace,
		ElementName className,
		boolean localOnly,
		boolean deepInheritance,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		ElementName[] propertyNames )
	{
		String methodname;
		if ( subclasses ) {
			methodname = "EnumerateInstances";
		} else {
			methodname = "SAPExt_EnumerateInstancesNoSubclasses";
		}
		CIMRequest request = new CIMRequest( methodname, namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		request.add( new CIMParamValue( "LocalOnly", localOnly ) );
		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		// DeepInheritance goes only with the standard operation, and it is placed before
		// PropertyList so the standard request keeps the same order as the one built when
		// subclasses is true.
		if ( subclasses )
			request.add( new CIMParamValue( "DeepInheritance", deepInheritance ) );
		request.add( new CIMParamValue( "PropertyList", propertyNames ) );
		return request;
	}

	/**
	 * Same name choice as enumerateInstances, but only the class name is sent, so there are no
	 * flags to drop.
	 */
	static CIMRequest enumerateInstanceNames(
		boolean subclasses,
		CIMNamespace namespace,
		ElementName className )
	{
		String methodname;
		if ( subclasses ) {
			methodname = "EnumerateInstanceNames";
		} else {
			methodname = "SAPExt_EnumerateInstanceNamesNoSubclasses";
		}
		CIMRequest request = new CIMRequest( methodname, namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		return request;
	}

	/**
	 * The source object is a reference; AssocClass and ResultClass are class names and pass true,
	 * while Role and ResultRole pass false, matching how property and qualifier names are added
	 * elsewhere here.
	 */
	static CIMRequest associators(
		CIMNamespace namespace,
		CIMReference cimref,
		ElementName assocClass,
		ElementName resultClass,
		ElementName role,
		ElementName resultRole,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		ElementName[] propertyNames )
	{
		CIMRequest request = new CIMRequest( "Associators", namespace );
		request.add( new CIMParamValue( "ObjectName", cimref ) );
		request.add( new CIMParamValue( "AssocClass", assocClass, true ) );
		request.add( new CIMParamValue( "ResultClass", resultClass, true ) );
		request.add( new CIMParamValue( "Role", role, false ) );
		request.add( new CIMParamValue( "ResultRole", resultRole, false ) );
		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		request.add( new CIMParamValue( "PropertyList", propertyNames ) );
		return request;
	}

	static CIMRequest associatorNames(
		CIMNamespace namespace,
		CIMReference cimref,
		ElementName assocClass,
		ElementName resultClass,
		ElementName role,
		ElementName resultRole )
	{
		CIMRequest request = new CIMRequest( "AssociatorNames", namespace );
		request.add( new CIMParamValue( "ObjectName", cimref ) );
		request.add( new CIMParamValue( "AssocClass", assocClass, true ) );
		request.add( new CIMParamValue( "ResultClass", resultClass, true ) );
		request.add( new CIMParamValue( "Role", role, false ) );
		request.add( new CIMParamValue( "ResultRole", resultRole, false ) );
		return request;
	}

	/**
	 * The extension is used when either associatorClass or associatorRole is non-null. For
	 * example, associatorClass=null and associatorRole=r gives SAPExt_References with ObjectName,
	 * AssocClass, Role and AssociatorRole, with AssociatorClass omitted; both null gives the
	 * standard References operation.
	 */
	static CIMRequest references(
		CIMNamespace namespace,
		CIMReference cimref,
		ElementName assocClass,
		ElementName associatorClass,
		ElementName role,
		ElementName associatorRole,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		ElementName[] propertyNames )
	{
		boolean useSAPExtension = (associatorClass != null
			|| associatorRole != null);

		CIMRequest request;
		if ( useSAPExtension ) {
			request = new CIMRequest( "SAPExt_References", namespace );

		} else {
			request = new CIMRequest( "References", namespace );
		}

		request.add( new CIMParamValue( "ObjectName", cimref ) );

		if ( useSAPExtension ) {
			// In the extension request assocClass keeps the name AssocClass, and each associator
			// parameter is added only when it was supplied.
			request.add( new CIMParamValue( "AssocClass", assocClass, true ) );
			if ( associatorClass != null )
				request.add( new CIMParamValue( "AssociatorClass", associatorClass, true ) );
			request.add( new CIMParamValue( "Role", role, false ) );
			if ( associatorRole != null )
				request.add( new CIMParamValue( "AssociatorRole", associatorRole, true ) );

		} else {
			// The standard operation has no AssocClass parameter, so assocClass is sent under the
			// name ResultClass.
			request.add( new CIMParamValue( "ResultClass", assocClass, true ) );
			request.add( new CIMParamValue( "Role", role, false ) );
		}

		request.add( new CIMParamValue( "IncludeQualifiers", includeQualifiers ) );
		request.add( new CIMParamValue( "IncludeClassOrigin", includeClassOrigin ) );
		request.add( new CIMParamValue( "PropertyList", propertyNames ) );
		return request;
	}

	/**
	 * Same selection and parameter layout as references, without the qualifier, class-origin and
	 * property-list parameters.
	 */
	static CIMRequest referenceNames(
		CIMNamespace namespace,
		CIMReference cimref,
		ElementName assocClass,
		ElementName associatorClass,
		ElementName role,
		ElementName associatorRole )
	{
		boolean useSAPExtension = (associatorClass != null
			|| associatorRole != null);

		CIMRequest request;
		if ( useSAPExtension ) {
			request = new CIMRequest( "SAPExt_ReferenceNames", namespace );

		} else {
			request = new CIMRequest( "ReferenceNames", namespace );
		}

		request.add( new CIMParamValue( "ObjectName", cimref ) );

		if ( useSAPExtension ) {
			request.add( new CIMParamValue( "AssocClass", assocClass, true ) );
			if ( associatorClass != null )
				request.add( new CIMParamValue( "AssociatorClass", associatorClass, true ) );
			request.add( new CIMParamValue( "Role", role, false ) );
			if ( associatorRole != null )
				request.add( new CIMParamValue( "AssociatorRole", associatorRole, true ) );

		} else {
			request.add( new CIMParamValue( "ResultClass", assocClass, true ) );
			request.add( new CIMParamValue( "Role", role, false ) );
		}

		return request;
	}

	static CIMRequest getProperty(
		CIMNamespace namespace,
		CIMReference cimreference,
		ElementName propertyName )
	{
		CIMRequest request = new CIMRequest( "GetProperty", namespace );
		request.add( new CIMParamValue( "InstanceName", cimreference ) );
		request.add( new CIMParamValue( "PropertyName", propertyName, false ) );
		return request;
	}

	/**
	 * value wins over valueArray when both are given. When both are null, no NewValue parameter is
	 * added and the request carries only the instance and the property name.
	 */
	static CIMRequest setProperty(
		CIMNamespace namespace,
		CIMReference cimreference,
		ElementName propertyName,
		String value,
		CIMValueArray valueArray )
	{
		CIMRequest request = new CIMRequest( "SetProperty", namespace );
		request.add( new CIMParamValue( "InstanceName", cimreference ) );
		request.add( new CIMParamValue( "PropertyName", propertyName, false ) );
		if ( value != null ) {
			request.add( new CIMParamValue( "NewValue", value ) );
		} else if ( valueArray != null ) {
			request.add( new CIMParamValue( "NewValue", valueArray ) );
		}
		return request;
	}

	/**
	 * The qualifier name is added with false, as property and role names are.
	 */
	static CIMRequest getQualifierDeclaration(
		CIMNamespace namespace,
		ElementName qualifierName )
	{
		CIMRequest request = new CIMRequest( "GetQualifier", namespace );
		request.add( new CIMParamValue( "QualifierName", qualifierName, false ) );
		return request;
	}

	static CIMRequest setQualifierDeclaration(
		CIMNamespace namespace,
		CIMQualifierDeclaration qualifierDeclaration )
	{
		CIMRequest request = new CIMRequest( "SetQualifier", namespace );
		request.add( new CIMParamValue( "QualifierDeclaration", qualifierDeclaration ) );
		return request;
	}

	static CIMRequest deleteQualifierDeclaration(
		CIMNamespace namespace,
		ElementName qualifierName )
	{
		CIMRequest request = new CIMRequest( "DeleteQualifier", namespace );
		request.add( new CIMParamValue( "QualifierName", qualifierName, false ) );
		return request;
	}

	/**
	 * The only request with no parameters; the namespace alone scopes the enumeration.
	 */
	static CIMRequest enumerateQualifierDeclarations(
		CIMNamespace namespace )
	{
		return new CIMRequest( "EnumerateQualifiers", namespace );
	}

	/**
	 * An SAPExt_ operation that takes just a class name, in the same form as the other class-name
	 * parameters.
	 */
	static CIMRequest getInstanceCount(
		CIMNamespace namespace,
		ElementName className )
	{
		CIMRequest request = new CIMRequest( "SAPExt_GetInstanceCount", namespace );
		request.add( new CIMParamValue( "ClassName", className, true ) );
		return request;
	}

	/**
	 * Counts are requested for one instance, named by its reference in the InstanceName parameter.
	 */
	static CIMRequest getReferenceCount(
		CIMNamespace namespace,
		CIMReference instancename )
	{
		CIMRequest request = new CIMRequest( "SAPExt_ReferenceCount", namespace );
		request.add( new CIMParamValue( "InstanceName", instancename ) );
		return request;
	}

	/**
	 * The Date is converted with CIM_Util.toCIMDateTime before it is added. A null date leaves out
	 * DateTime, so the request then holds only InstanceName.
	 */
	static CIMRequest setProviderSyncTime(
		CIMNamespace namespace,
		CIMReference instancename,
		Date date )
	{
		CIMRequest request = new CIMRequest( "SAPExt_SetProviderSyncTime", namespace );
		request.add( new CIMParamValue( "InstanceName", instancename ) );
		if ( date != null )
			request.add( new CIMParamValue( "DateTime", CIM_Util.toCIMDateTime( date ) ) );
		return request;
	}

    /**
     * doCopy picks SAPExt_CopyInstance, otherwise SAPExt_RenameInstance. The request is scoped to
     * the source namespace. TargetName and TargetInstance are each added only when non-null, so
     * either one, both or neither may be sent. The four boolean options are always appended, in a
     * fixed order, after them.
     */
    static CIMRequest copyOrRenameInstance(
        boolean doCopy,
        CIMNamespace sourceNamespace,
        CIMReference sourceName,
        CIMReference target,
        CIMInstance targetInstance,
        boolean existingTargets,
        boolean additionalReferences,
        boolean weakReferences,
        boolean merge )
    {
        CIMRequest request = new CIMRequest(
            doCopy ? "SAPExt_CopyInstance" : "SAPExt_RenameInstance",
            sourceNamespace);
        request.add(new CIMParamValue("SourceName", sourceName));
        if (target != null) {
            request.add(new CIMParamValue("TargetName", target));
        }
        if (targetInstance != null) {
            request.add(new CIMParamValue("TargetInstance", targetInstance));
        }
        request.add(new CIMParamValue("AllowExistingTargets", existingTargets));
        request.add(new CIMParamValue("AdditionalReferences", additionalReferences));
        request.add(new CIMParamValue("WeakReferences", weakReferences));
        request.add(new CIMParamValue("Merge", merge));
        return request;
    }

	/**
	 * Takes no arguments and always addresses CIM_Constants.DEFAULT_NAMESPACE, so this request
	 * cannot be pointed at another namespace.
	 */
	static CIMRequest getObjectServer()
	{
		return new CIMRequest( "SAPExt_GetObjectServer", CIM_Constants.DEFAULT_NAMESPACE );
	}

}
