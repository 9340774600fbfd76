/*
 * Holds the fixed names of WBEM operations and of their request parameters as string constants, so
 * that client code builds and reports requests with one spelling. The remote client, for instance,
 * puts MSG_GetProperty into its error text when a GetProperty response carries more than one
 * return value. Standard operation names come first, then the names that start with SAPExt_, then
 * the parameter names. The class keeps no state and cannot be instantiated.
 */
package com.sap.sld.api.wbem.client;

public final class WBEMOperationsConstants {

	// message names

	public static final String MSG_GetClass = "GetClass";
	public static final String MSG_GetInstance = "GetInstance";
	public static final String MSG_DeleteClass = "DeleteClass";
	public static final String MSG_DeleteInstance = "DeleteInstance";
	public static final String MSG_CreateClass = "CreateClass";
	public static final String MSG_CreateInstance = "CreateInstance";
	public static final String MSG_ModifyClass = "ModifyClass";
	public static final String MSG_ModifyInstance = "ModifyInstance";
	public static final String MSG_EnumerateClasses = "EnumerateClasses";
	public static final String MSG_EnumerateClassNames = "EnumerateClassNames";

	/**
	 * The remote client's no-subclass enumerations send deepInheritance as false, which pairs them
	 * with the SAPExt_…NoSubclasses names further down.
	 */
	public static final String MSG_EnumerateInstances = "EnumerateInstances";
	public static final String MSG_EnumerateInstanceNames = "EnumerateInstanceNames";
	public static final String MSG_ExecQuery = "ExecQuery";
	/**
	 * ExecQuery and ExecuteQuery hold different strings, so neither can replace the other: each
	 * matches only a message name spelled exactly that way.
	 */
	public static final String MSG_ExecuteQuery = "ExecuteQuery";

	public static final String MSG_Associators = "Associators";
	public static final String MSG_AssociatorNames = "AssociatorNames";
	public static final String MSG_References = "References";
	public static final String MSG_ReferenceNames = "ReferenceNames";

	public static final String MSG_GetProperty = "GetProperty";
	public static final String MSG_SetProperty = "SetProperty";

	public static final String MSG_GetQualifier = "GetQualifier";
	public static final String MSG_SetQualifier = "SetQualifier";
	public static final String MSG_DeleteQualifier = "DeleteQualifier";
	public static final String MSG_EnumerateQualifiers = "EnumerateQualifiers";

	// SAP extensions

	public static final String MSG_SAPExt_CopyInstance = "SAPExt_CopyInstance";
	/**
	 * Every extension name carries the SAPExt_ prefix, and SAPExt_References and
	 * SAPExt_ReferenceNames differ from References and ReferenceNames by that prefix alone.
	 */
	public static final String MSG_SAPExt_MergeInstance = "SAPExt_MergeInstance";
	public static final String MSG_SAPExt_RenameInstance = "SAPExt_RenameInstance";
	public static final String MSG_SAPExt_DeleteInstanceWithReferences = "SAPExt_DeleteInstanceWithReferences";
	/**
	 * The remote client expects exactly one return value for the count operations and parses it
	 * from a string into an int. A value that is not numeric is reported as a corrupt response.
	 */
	public static final String MSG_SAPExt_GetInstanceCount = "SAPExt_GetInstanceCount";
	public static final String MSG_SAPExt_ReferenceCount = "SAPExt_ReferenceCount";
	public static final String MSG_SAPExt_EnumerateInstancesNoSubclasses = "SAPExt_EnumerateInstancesNoSubclasses";
	public static final String MSG_SAPExt_EnumerateInstanceNamesNoSubclasses = "SAPExt_EnumerateInstanceNamesNoSubclasses";

	public static final String MSG_SAPExt_GetObjectServer = "SAPExt_GetObjectServer";
	public static final String MSG_SAPExt_SetProviderSyncTime = "SAPExt_SetProviderSyncTime";
	public static final String MSG_SAPExt_GetSuperclasses = "SAPExt_GetSuperclasses";
	public static final String MSG_SAPExt_GetSuperclassNames = "SAPExt_GetSuperclassNames";

	public static final String MSG_SAPExt_References = "SAPExt_References";
	public static final String MSG_SAPExt_ReferenceNames = "SAPExt_ReferenceNames";

	// request parameters

	public static final String PARAM_ClassName = "ClassName";
	/**
	 * These name the target a request acts on: a class, an instance reference, any object, or a
	 * single property.
	 */
	public static final String PARAM_InstanceName = "InstanceName";
	public static final String PARAM_ObjectName = "ObjectName";
	public static final String PARAM_PropertyName = "PropertyName";

	public static final String PARAM_LocalOnly = "LocalOnly";
	public static final String PARAM_IncludeQualifiers = "IncludeQualifiers";
	public static final String PARAM_IncludeClassOrigin = "IncludeClassOrigin";
	public static final String PARAM_PropertyList = "PropertyList";

	public static final String PARAM_NewClass = "NewClass";
	public static final String PARAM_NewInstance = "NewInstance";
	public static final String PARAM_ModifiedClass = "ModifiedClass";
	public static final String PARAM_ModifiedInstance = "ModifiedInstance";

	/**
	 * DeepInheritance selects whether an enumeration covers only direct subclasses or all of them.
	 * The no-subclass instance enumerations send it as false.
	 */
	public static final String PARAM_DeepInheritance = "DeepInheritance";
	public static final String PARAM_AssocClass = "AssocClass";
	public static final String PARAM_QualifierDeclaration = "QualifierDeclaration";
	public static final String PARAM_QualifierName = "QualifierName";

	public static final String PARAM_QueryLanguage = "QueryLanguage";
	public static final String PARAM_Query = "Query";
	public static final String PARAM_ResultClass = "ResultClass";
	public static final String PARAM_AssociatorClass = "AssociatorClass";
	public static final String PARAM_Role = "Role";
	public static final String PARAM_ResultRole = "ResultRole";
	public static final String PARAM_AssociatorRole = "AssociatorRole";

	public static final String PARAM_NewValue = "NewValue";

	/**
	 * These match the source, target and instance arguments of the copy-or-rename request,
	 * together with its four boolean options: existing targets, additional references, weak
	 * references and merge.
	 */
	public static final String PARAM_SourceName = "SourceName";
	public static final String PARAM_TargetName = "TargetName";
	public static final String PARAM_TargetInstance = "TargetInstance";
	public static final String PARAM_AllowExistingTargets = "AllowExistingTargets";
	public static final String PARAM_AdditionalReferences = "AdditionalReferences";
	public static final String PARAM_WeakReferences = "WeakReferences";
	public static final String PARAM_Merge = "Merge";

	public static final String PARAM_DateTime = "DateTime";

	/**
	 * The private constructor blocks instantiation, so the class serves only as a holder for these
	 * constants.
	 */
	private WBEMOperationsConstants() {
	}
}
