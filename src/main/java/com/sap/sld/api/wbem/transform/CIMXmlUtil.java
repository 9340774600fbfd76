/*
 * Shared constants and helpers for CIM XML processing: string names for elements and attributes,
 * int constants paired with the element names for switch dispatch, version strings, an escaping
 * routine and a factory that wraps an IOException in a CIMException. The class holds only statics
 * and cannot be instantiated. appendXmlEscaped streams text into a Writer owned by the caller
 * without building an intermediate string. Code that catches an IOException while writing can turn
 * it into the library's checked exception through newXmlGenerationIOError.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.exception.CIMException;

import java.io.IOException;
import java.io.Writer;

public final class CIMXmlUtil
{
    /**
     * Private so that the class, which holds only static members, can never be instantiated.
     */
    private CIMXmlUtil() {}
    
    /**
     * Element names exactly as they appear in markup; XML names are case-sensitive, so the
     * uppercase spelling must be kept.
     */
    public static final String TAG_CIM = "CIM";
    public static final String TAG_Message = "MESSAGE";
    public static final String TAG_Declaration = "DECLARATION";
    public static final String TAG_DeclGroup = "DECLGROUP";
    public static final String TAG_DeclGroupWithName = "DECLGROUP.WITHNAME";
    public static final String TAG_DeclGroupWithPath = "DECLGROUP.WITHPATH";
    public static final String TAG_QualifierDeclaration = "QUALIFIER.DECLARATION";
    public static final String TAG_Scope = "SCOPE";
    public static final String TAG_Value = "VALUE";
    public static final String TAG_ValueArray = "VALUE.ARRAY";
    public static final String TAG_ValueReference = "VALUE.REFERENCE";
    public static final String TAG_ValueRefArray = "VALUE.REFARRAY";
    public static final String TAG_ValueObject = "VALUE.OBJECT";
    public static final String TAG_ValueNamedInstance = "VALUE.NAMEDINSTANCE";
    public static final String TAG_ValueNamedObject = "VALUE.NAMEDOBJECT";
    public static final String TAG_ValueObjectWithLocalPath = "VALUE.OBJECTWITHLOCALPATH";
    public static final String TAG_ValueObjectWithPath = "VALUE.OBJECTWITHPATH";
    public static final String TAG_NamespacePath = "NAMESPACEPATH";
    public static final String TAG_LocalNamespacePath = "LOCALNAMESPACEPATH";
    public static final String TAG_Host = "HOST";
    public static final String TAG_Namespace = "NAMESPACE";
    public static final String TAG_ClassPath = "CLASSPATH";
    public static final String TAG_LocalClassPath = "LOCALCLASSPATH";
    public static final String TAG_ClassName = "CLASSNAME";
    public static final String TAG_InstancePath = "INSTANCEPATH";
    public static final String TAG_LocalInstancePath = "LOCALINSTANCEPATH";
    public static final String TAG_InstanceName = "INSTANCENAME";
    public static final String TAG_ObjectPath = "OBJECTPATH";
    public static final String TAG_KeyBinding = "KEYBINDING";
    public static final String TAG_KeyValue = "KEYVALUE";
    public static final String TAG_Class = "CLASS";
    public static final String TAG_Instance = "INSTANCE";
    public static final String TAG_Qualifier = "QUALIFIER";
    public static final String TAG_Property = "PROPERTY";
    public static final String TAG_PropertyArray = "PROPERTY.ARRAY";
    public static final String TAG_PropertyReference = "PROPERTY.REFERENCE";
    public static final String TAG_Method = "METHOD";
    public static final String TAG_Parameter = "PARAMETER";
    public static final String TAG_ParameterArray = "PARAMETER.ARRAY";
    public static final String TAG_ParameterReference = "PARAMETER.REFERENCE";
    public static final String TAG_ParameterRefArray = "PARAMETER.REFARRAY";
    public static final String TAG_MultiReq = "MULTIREQ";
    public static final String TAG_SimpleReq = "SIMPLEREQ";
    public static final String TAG_IMethodCall = "IMETHODCALL";
    public static final String TAG_MethodCall = "METHODCALL";
    public static final String TAG_IParamValue = "IPARAMVALUE";
    public static final String TAG_ParamValue = "PARAMVALUE";
    public static final String TAG_MultiRsp = "MULTIRSP";
    public static final String TAG_SimpleRsp = "SIMPLERSP";
    public static final String TAG_IMethodResponse = "IMETHODRESPONSE";
    public static final String TAG_MethodResponse = "METHODRESPONSE";
    public static final String TAG_Error = "ERROR";
    public static final String TAG_IReturnValue = "IRETURNVALUE";
    public static final String TAG_ReturnValue = "RETURNVALUE";
    public static final String TAG_Table = "TABLE";
    public static final String TAG_TableRowDeclaration = "TABLEROW.DECLARATION";
    public static final String TAG_TableCellDeclaration = "TABLECELL.DECLARATION";
    public static final String TAG_TableCellReference = "TABLECELL.REFERENCE";
    public static final String TAG_TableRow = "TABLEROW";
    public static final String TAG_ValueNull = "VALUE.NULL";
    
    // Hash codes of the tag names, kept as compile-time constants for use in switch statements
    public static final int HASH_TAG_Qualifier = 1538654346;
    /**
     * Being literals, these values do not follow edits to the TAG_ strings; any change to a tag
     * name needs the matching HASH_ value updated by hand.
     */
    public static final int HASH_TAG_Property = -210514475;
    public static final int HASH_TAG_PropertyArray = 74367200;
    public static final int HASH_TAG_PropertyReference = -649729454;
    public static final int HASH_TAG_Value = 81434961;
    public static final int HASH_TAG_ValueArray = 567672668;
    public static final int HASH_TAG_ValueReference = 1538362062;
    public static final int HASH_TAG_Class = 64205144;
    public static final int HASH_TAG_Instance = 1337754773;
    public static final int HASH_TAG_CIM = 66727;
    public static final int HASH_TAG_Declaration = 124455258;
    public static final int HASH_TAG_DeclGroup = -1075878923;
    public static final int HASH_TAG_DeclGroupWithName = 1995733546;
    public static final int HASH_TAG_DeclGroupWithPath = 1995793348;
    public static final int HASH_TAG_QualifierDeclaration = 1991131638;
    public static final int HASH_TAG_Scope = 78726708;
    public static final int HASH_TAG_ValueRefArray = -1478078045;
    public static final int HASH_TAG_ValueObject = 803780220;
    public static final int HASH_TAG_ValueNamedInstance = -1733825327;
    public static final int HASH_TAG_ValueNamedObject = 1249107579;
    public static final int HASH_TAG_ValueObjectWithLocalPath = 739061486;
    public static final int HASH_TAG_ValueObjectWithPath = 915975271;
    public static final int HASH_TAG_NamespacePath = -1377457184;
    public static final int HASH_TAG_LocalNamespacePath = -715442571;
    public static final int HASH_TAG_Host = 2223528;
    public static final int HASH_TAG_Namespace = -256154309;
    public static final int HASH_TAG_ClassPath = -1517248131;
    public static final int HASH_TAG_LocalClassPath = -1523269998;
    public static final int HASH_TAG_ClassName = -1517307933;
    public static final int HASH_TAG_InstancePath = 1580437050;
    public static final int HASH_TAG_LocalInstancePath = -1723343611;
    public static final int HASH_TAG_InstanceName = 1580377248;
    public static final int HASH_TAG_ObjectPath = 1552759780;
    public static final int HASH_TAG_KeyBinding = -912858298;
    public static final int HASH_TAG_KeyValue = 1304430194;
    public static final int HASH_TAG_Method = -2024225567;
    public static final int HASH_TAG_Parameter = 446088073;
    public static final int HASH_TAG_ParameterReference = -1916252410;
    public static final int HASH_TAG_ParameterArray = 1386717076;
    public static final int HASH_TAG_ParameterRefArray = -1035327893;
    public static final int HASH_TAG_Message = 1672907751;
    public static final int HASH_TAG_MultiReq = 1436458181;
    public static final int HASH_TAG_SimpleReq = 662233484;
    public static final int HASH_TAG_IMethodCall = 1729091528;
    public static final int HASH_TAG_MethodCall = -237445441;
    public static final int HASH_TAG_ParamValue = 958969092;
    public static final int HASH_TAG_IParamValue = -1369461235;
    public static final int HASH_TAG_MultiRsp = 1436458614;
    public static final int HASH_TAG_SimpleRsp = 662233917;
    public static final int HASH_TAG_MethodResponse = 2128042018;
    public static final int HASH_TAG_IMethodResponse = 510174379;
    public static final int HASH_TAG_Error = 66247144;
    public static final int HASH_TAG_ReturnValue = 687384097;
    public static final int HASH_TAG_IReturnValue = 1520487992;
    public static final int HASH_TAG_Table = 79578030;
    public static final int HASH_TAG_TableRowDeclaration = -1722850888;
    public static final int HASH_TAG_TableCellDeclaration = -1733138820;
    public static final int HASH_TAG_TableCellReference = -1756132147;
    public static final int HASH_TAG_TableRow = -112774324;
    public static final int HASH_TAG_ValueNull = -1782413308;

    /**
     * Attribute names; several share their text with element names (CLASS, CLASSNAME, PROPERTY,
     * METHOD, PARAMETER), so equal strings here do not imply the same role.
     */
    public static final String ATTR_Name = "NAME";
    public static final String ATTR_Type = "TYPE";
    public static final String ATTR_Overridable = "OVERRIDABLE";
    public static final String ATTR_ToSubclass = "TOSUBCLASS";
    public static final String ATTR_ToInstance = "TOINSTANCE";
    public static final String ATTR_Translatable = "TRANSLATABLE";
    public static final String ATTR_ClassOrigin = "CLASSORIGIN";
    public static final String ATTR_Propagated = "PROPAGATED";
    public static final String ATTR_ArraySize = "ARRAYSIZE";
    public static final String ATTR_Superclass = "SUPERCLASS";
    /**
     * Same text as TAG_ClassName despite the different capitalisation in the constant name; use
     * whichever matches whether an attribute or an element is meant.
     */
    public static final String ATTR_Classname = "CLASSNAME";
    public static final String ATTR_ReferenceClass = "REFERENCECLASS";
    public static final String ATTR_CimVersion = "CIMVERSION";
    public static final String ATTR_DtdVersion = "DTDVERSION";
    public static final String ATTR_IsArray = "ISARRAY";
    public static final String ATTR_Class = "CLASS";
    public static final String ATTR_Association = "ASSOCIATION";
    public static final String ATTR_Reference = "REFERENCE";
    public static final String ATTR_Property = "PROPERTY";
    public static final String ATTR_Method = "METHOD";
    public static final String ATTR_Parameter = "PARAMETER";
    public static final String ATTR_Indication = "INDICATION";
    public static final String ATTR_ValueType = "VALUETYPE";
    public static final String ATTR_Id = "ID";
    public static final String ATTR_ProtocolVersion = "PROTOCOLVERSION";
    public static final String ATTR_Code = "CODE";
    public static final String ATTR_Description = "DESCRIPTION";
    public static final String ATTR_CellPos = "CELLPOS";
    public static final String ATTR_SortPos = "SORTPOS";
    public static final String ATTR_SortDir = "SORTDIR";

    /**
     * Both constants hold "2.0" but are kept separate, so one can be changed without touching the
     * other.
     */
    public static final String CIM_VERSION = "2.0";
    public static final String DTD_VERSION = "2.0";
    
    /**
     * Writes content to writer with the five XML special characters, CR and LF replaced by entity
     * references, and copies each stretch of other characters with one ranged write instead of one
     * call per character. Example: "x&y" produces "x", "&amp;", "y" in three writes. Null content
     * throws NullPointerException at content.length(), and an empty string writes nothing. An
     * IOException from the writer propagates, possibly after part of the text has already been
     * written.
     */
    public static void appendXmlEscaped(Writer writer, String content) throws IOException
    {
        // Index of the first character not yet written; everything before it has been emitted
        // either verbatim or as a replacement.
        int writeStart = 0;
        int writeLength;
        int length = content.length();

        for (int i = 0; i < length; i++)
        {
            String replacement;
            char c = content.charAt(i);
            // Cases use numeric char codes; only these seven characters are replaced, and every
            // other character, including non-ASCII ones, stays in the pending run.
            switch (c)
            {
                case 34: // "
                    replacement = "&quot;";
                    break;
                case 38: // &
                    replacement = "&amp;";
                    break;
                case 39: // '
                    replacement = "&apos;";
                    break;
                case 60: // <
                    replacement = "&lt;";
                    break;
                case 62: // >
                    replacement = "&gt;";
                    break;
                // CR and LF become numeric character references so that an XML parser reading them
                // back inside an attribute value keeps them instead of normalising them to spaces,
                // and CR is not folded into LF by line-end handling.
                case 13: // CR
                    replacement = "&#xD;";
                    break;
                case 10: // LF
                    replacement = "&#xA;";
                    break;
                default:
                    replacement = null;
            }

            if (replacement != null)
            {
                // Flush the plain run before the special character. Example: for "a<b", the first
                // pass writes "a", then "&lt;", and the tail "b" is written after the loop.
                writeLength = i - writeStart;
                // Skips the call when two special characters are adjacent: for "<>", at i=1
                // writeStart is already 1, so the run length is 0.
                if (writeLength > 0)
                    writer.write(content, writeStart, writeLength);
                // Moves past the special character so that it is never copied raw in a later run.
                writeStart = i + 1;
                writer.write(replacement);
            }
        }

        // Flushes the tail after the last special character; with no special character at all,
        // this is the only write, e.g. "abc" gives writeStart 0 and length 3.
        writeLength = length - writeStart;
        // Zero for empty content, or for content ending in a special character, where nothing
        // remains.
        if (writeLength > 0)
            writer.write(content, writeStart, writeLength);
    }
    
    /**
     * Package-private factory that returns rather than throws, so callers must throw the result
     * themselves. The message is fixed, the second argument is null, and the original IOException
     * is passed on as the last argument.
     */
    static CIMException newXmlGenerationIOError(IOException ioEx)
    {
    	return new CIMException("IOException during XML generation", null, ioEx);
    }
}
