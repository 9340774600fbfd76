package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMBaseQualifier;
import com.sap.sld.api.wbem.cim.CIMKeyType;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * This class holds constants and utility methods for the CIM binary format.
 */
final class CIMBinaryUtil {    // no instances

    private CIMBinaryUtil() {}

    // ------------------------------------------------------------------------

    /** The header used in CIM binary representations */
    static final String HEADER = "SAPCIMBINARY ";

    /** The version of the CIM binary transform associated with this class and the related ones */
    static final Version VERSION = new Version(1, 1, 0);

    /** The lowest version that is compatible with this version */
    static final Version LOWEST_COMPATIBLE_VERSION = new Version(1, 0, 0);

    /** The lowest version that is incompatible with this version */
    static final Version LOWEST_INCOMPATIBLE_VERSION = new Version(VERSION.major, VERSION.minor + 1, 0);

    // ------------------------------------------------------------------------

    /** The $CR character */
    static final char CR = '\r';

    /** The maximum chunk size to use when reading and writing string attributes.
     * This is not the same as the maximum size of a string because it is allowed to
     * use more than one chunk per string. */
    private static final int MAX_CHUNK_SIZE = Character.MAX_VALUE;

    // ------------------------------------------------------------------------

    // Element IDs

    /** The ID for parsing and writing CIMClass and CIMClassName */
    static final char ID_Class = 'C';

    /** The ID for parsing and writing CIMQualifierDeclaration */
    static final char ID_Declaration = 'D';

    /** The ID for parsing and writing a group of multiple CIM values */
    static final char ID_Group = 'G';

    /** The ID for parsing and writing CIMInstance and CIMInstanceName */
    static final char ID_Instance = 'I';

    /** The ID for parsing and writing CIMKeyBinding */
    static final char ID_Key = 'K';

    /** The ID for parsing and writing CIMError or CIMMessage */
    static final char ID_Message = 'N';

    /** The ID for parsing and writing CIMObject */
    static final char ID_ObjectWithReference = 'O';

    /** The ID for parsing and writing parameter values */
    static final char ID_ParamValue = 'H';

    /** The ID for parsing and writing CIMProperty */
    static final char ID_Property = 'P';

    /** The ID for parsing and writing CIMPropertyArray */
    static final char ID_PropertyArray = 'A';

    /** The ID for parsing and writing CIMPropertyReference */
    static final char ID_PropertyReference = 'R';

    /** The ID for parsing and writing CIMQualifier */
    static final char ID_Qualifier = 'Q';

    /** The ID for parsing and writing qualifier declarations */
    static final char ID_QualifierDeclaration = 'B';

    /** The ID for parsing and writing CIMReference */
    static final char ID_Reference = 'L';

    /** The ID for parsing and writing CIMMessage.CIMRequest */
    static final char ID_Request = 'F';

    /** The ID for parsing and writing CIMMessage.CIMResponse */
    static final char ID_Response = 'E';

    /** The ID for parsing and writing value arrays */
    static final char ID_ValueArray = 'M';

    /** The ID for parsing and writing CIMTable-related values */
    static final char ID_Table = 'T';
    /** The ID for parsing and writing CIMTableValue.CIMTableRowDeclaration */
    static final char ID_TableRowDeclaration = 'W';
    /** The ID for parsing and writing CIMTableValue.CIMTableCellDeclaration */
    static final char ID_TableCellDeclaration = 'X';
    /** The ID for parsing and writing CIMTableValue.CIMTableCellReference */
    static final char ID_TableCellReference = 'Y';
    /** The ID for parsing and writing CIMTableValue.CIMTableRow */
    static final char ID_TableRow = 'Z';

    /** The ID for parsing and writing CIMValue */
    static final char ID_Value = 'V';

    // ------------------------------------------------------------------------

    // Attribute IDs

    /** The ID for parsing and writing a boolean attribute */
    static final char ID_ATTR_BOOL_1 = 'b';

    /** The ID for parsing and writing first kind integer attribute */
    static final char ID_ATTR_INT_1 = 'z';

    /** The ID for parsing and writing second kind integer attribute */
    static final char ID_ATTR_INT_2 = 'y';

    /** The ID for parsing and writing third kind integer attribute */
    static final char ID_ATTR_INT_3 = 'x';

    /** The ID for parsing and writing fourth kind integer attribute */
    static final char ID_ATTR_INT_4 = 'w';

    /** The ID for parsing and writing first kind string attribute */
    static final char ID_ATTR_STRING_1 = 'n';

    /** The ID for parsing and writing second kind string attribute */
    static final char ID_ATTR_STRING_2 = 'm';

    /** The ID for parsing and writing third kind string attribute */
    static final char ID_ATTR_STRING_3 = 'o';

    /** The ID for parsing and writing of CIMType and CIMKeyType or for CIMValue elements */
    static final char ID_ATTR_Type = 't';

    /** The ID for parsing and writing of a generic value attribute */
    static final char ID_ATTR_Value = 'v';

    // ------------------------------------------------------------------------

    // Type IDs

    private static final int TYPE_NULL = 0;

    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_CHAR16 = 3;
    private static final int TYPE_UINT8 = 4;
    private static final int TYPE_SINT8 = 5;
    private static final int TYPE_UINT16 = 6;
    private static final int TYPE_SINT16 = 7;
    private static final int TYPE_UINT32 = 8;
    private static final int TYPE_SINT32 = 9;
    private static final int TYPE_UINT64 = 10;
    private static final int TYPE_SINT64 = 11;
    private static final int TYPE_DATETIME = 12;
    private static final int TYPE_REAL32 = 13;
    private static final int TYPE_REAL64 = 14;

    // Key type only
    private static final int TYPE_NUMERIC = 15;

    // Type IDs for parameter value and return value types
    private static final int TYPE_Class = 50;
    private static final int TYPE_ClassName = 51;
    private static final int TYPE_Instance = 52;
    private static final int TYPE_InstanceName = 53;
    private static final int TYPE_ObjectPath = 54;
    private static final int TYPE_QualifierDeclaration = 55;
    private static final int TYPE_Value = 56;
    private static final int TYPE_ValueArray = 57;
    private static final int TYPE_ValueNamedInstance = 58;
    private static final int TYPE_ValueObjectWithPath = 59;
    private static final int TYPE_ValueReference = 60;
    private static final int TYPE_Table = 61;

    // ------------------------------------------------------------------------

    /** The boolean attribute value for true */
    private static final char VALUE_TRUE = '1';

    /** The boolean attribute value for false */
    private static final char VALUE_FALSE = '0';


    /** The bit value for Flavor Overridable in an integer */
    private static final int BIT_FLAVOR_Overridable = 0x01;

    /** The bit value for Flavor ToSubclass in an integer */
    private static final int BIT_FLAVOR_ToSubclass = 0x02;

    /** The bit value for Flavor ToInstance in an integer */
    private static final int BIT_FLAVOR_ToInstance = 0x04;

    /** The bit value for Flavor Translatable in an integer */
    private static final int BIT_FLAVOR_Translatable = 0x08;


    /** The bit value for Scope Class in an integer */
    private static final int BIT_SCOPE_Class = 0x01;

    /** The bit value for Scope Association in an integer */
    private static final int BIT_SCOPE_Association = 0x02;

    /** The bit value for Scope Reference in an integer */
    private static final int BIT_SCOPE_Reference = 0x04;

    /** The bit value for Scope Property in an integer */
    private static final int BIT_SCOPE_Property = 0x08;

    /** The bit value for Scope Method in an integer */
    private static final int BIT_SCOPE_Method = 0x10;

    /** The bit value for Scope Parameter in an integer */
    private static final int BIT_SCOPE_Parameter = 0x20;

    /** The bit value for Scope Indication in an integer */
    private static final int BIT_SCOPE_Indication = 0x40;

    // ------------------------------------------------------------------------

    /**
     * Writes the given string as an attribute with the given ID.
     *
     * @param writer The writer for the binary representation.
     * @param id The ID for the element that holds the attribute.
     * @param value The value of the string attribute or null.
     */
    static void writeStringAttribute(final Writer writer, final char id, final String value) throws CIMException {
        // A null value writes nothing, not even the ID. A reader cannot tell null from an absent
        // attribute, and the caller must not expect an entry here.
        if (value == null) return;
        try {
            writer.write(id);
            int len = value.length();
            int chunkSize = 0;
            // Each chunk is a length character followed by up to MAX_CHUNK_SIZE characters. A
            // 70000-character string becomes a 65535 chunk and a 4465 chunk. An empty string
            // writes no chunk here, so the loop never runs and chunkSize stays 0.
            for (int offset = 0; offset < len; offset += chunkSize) {
                chunkSize = Math.min(MAX_CHUNK_SIZE, len - offset);
                writer.write(chunkSize);    // chunk size written as a single character
                writer.write(value, offset, chunkSize);
            }
            // A reader cannot tell a final full-size chunk from one that has more to follow, so a
            // trailing 0 length ends the attribute. An empty string also needs the 0, so that its
            // length character is written at all. A 65535-character string is written as 65535,
            // the data, then 0.
            if (chunkSize == MAX_CHUNK_SIZE || len == 0) {
                // Write a special 0 as next size to indicate that there is no further chunk for the attribute
                writer.write(0);
            }
        } catch (IOException e) {
            throw newIOError(e, true);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Reads the string attribute.
     *
     * @param reader The reader for the binary representation.
     * @param buffer The character array used for reading strings of size at most MAX_CHUNK_SIZE. This
     *               array is created using the getNewReadBuffer() method.
     * @return The value of the string attribute.
     */
    static String readStringAttribute(final Reader reader, final char[] buffer) throws CIMException {
        // The ID character has already been consumed by the caller, so the next character is the
        // length of the first chunk. A length of 0 means an empty string, as written by
        // writeStringAttribute.
        int len = readChecked(reader);
        if (len == 0) {
            return "";
        } else if (len == MAX_CHUNK_SIZE) {
            // There is at least one more chunk following for this value
            StringBuffer buf = new StringBuffer(2 * MAX_CHUNK_SIZE);
            // A full-size chunk means another length follows, and a shorter chunk always ends the
            // string. This matches the writer, which emits a terminating 0 only after a full-size
            // last chunk. The buffer must hold at least MAX_CHUNK_SIZE characters.
            while (true) {
                readCheckedIntoBuffer(reader, buffer, len);
                buf.append(buffer, 0, len);
                // Only a full chunk is followed by another length character. Reading one after a
                // short chunk would consume the next attribute's data.
                if (len == MAX_CHUNK_SIZE) {
                    len = readChecked(reader);
                } else {
                    // Make sure to leave the loop
                    len = 0;
                }
                if (len == 0) break;
            }
            return buf.toString();
        } else {
            // A single short chunk is not followed by a terminator. The buffer must be at least
            // len long, which getNewReadBuffer guarantees.
            readCheckedIntoBuffer(reader, buffer, len);
            return new String(buffer, 0, len);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Returns an array to be used with the method readStringAttribute(Reader, char[]).
     *
     * @return The character array of size MAX_CHUNK_SIZE.
     */
    static char[] getNewReadBuffer() {
        // Sized to the largest possible chunk. Callers may reuse it across reads, because each
        // call copies the characters into a new String before returning.
        return new char[MAX_CHUNK_SIZE];
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the given integer as attribute with the given ID in a fixed format
     * containing 2 Unicode characters.
     *
     * @param writer The writer for the binary representation.
     * @param id The ID for the element that holds the attribute.
     * @param value The value of the integer attribute.
     */
    static void writeIntAttribute(final Writer writer, final char id, final int value) throws CIMException {
        try {
            writer.write(id);
            // Writer.write(int) keeps only the low 16 bits, so this writes the high half and then
            // the low half as two characters. For example, 0x00012345 becomes 0x0001 then 0x2345.
            writer.write(value >>> 16);
            writer.write(value);
        } catch (IOException e) {
            throw newIOError(e, true);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Reads the integer attribute.
     *
     * @param reader The reader for the binary representation.
     * @return The value of the integer attribute.
     */
    static int readIntAttribute(final Reader reader) throws CIMException {
        final int hi = readChecked(reader);
        final int lo = readChecked(reader);
        // Both halves come back as values from 0 to 65535, so shifting and adding restores the
        // full 32 bits, negative numbers included. For example, 0xFFFF and 0xFFFF give -1.
        return (hi << 16) + lo;
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the given boolean as attribute with the given ID.
     *
     * @param writer The writer for the binary representation.
     * @param id The ID for the element that holds the attribute.
     * @param value The value of the boolean attribute.
     */
    static void writeBooleanAttribute(final Writer writer, final char id, final boolean value) throws CIMException {
        try {
            writer.write(id);
            writer.write(value ? VALUE_TRUE : VALUE_FALSE);
        } catch (IOException e) {
            throw newIOError(e, true);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Reads the boolean attribute.
     *
     * @param reader The reader for the binary representation.
     * @return The value of the boolean attribute.
     */
    static boolean readBooleanAttribute(final Reader reader) throws CIMException {
        // The value is a single character, either '1' or '0'. Any other character, including a
        // truncated stream, is rejected rather than taken as false.
        int booleanID = readChecked(reader);
        switch (booleanID) {
        case VALUE_TRUE:
            return true;
        case VALUE_FALSE:
            return false;
        default:
            throw new CIMException("Invalid boolean ID: 0x{0}", new Object[] {Integer.toHexString(booleanID)});
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the flavors attribute based on the given CIMBaseQualifier.
     *
     * @param writer The writer for the binary representation.
     * @param id The ID for the element that holds the attribute.
     * @param baseQualifier The base qualifier to read from.
     */
    static void writeFlavorsAttribute(final Writer writer, final char id, final CIMBaseQualifier baseQualifier) throws CIMException {

        // The bits are distinct, so adding them equals OR-ing them. For example, Overridable plus
        // Translatable gives 0x09. The bit positions must stay in step with translateFlavors.
        int value = 0;

        if (baseQualifier.isOverridable()) {
            value += BIT_FLAVOR_Overridable;
        }
        if (baseQualifier.isToSubclass()) {
            value += BIT_FLAVOR_ToSubclass;
        }
        if (baseQualifier.isToInstance()) {
            value += BIT_FLAVOR_ToInstance;
        }
        if (baseQualifier.isTranslatable()) {
            value += BIT_FLAVOR_Translatable;
        }

        writeIntAttribute(writer, id, value);

    }

    // ------------------------------------------------------------------------

    /**
     * Translates the given bits to flavors.
     *
     * @param flavors The bits representing the flavors to set on the qualifier.
     * @param baseQualifier The CIMBaseQualifier object to receive the flavors.
     */
    static void translateFlavors(final int flavors, final CIMBaseQualifier baseQualifier) {

        boolean bool;

        // Every flavor is set explicitly, so flags absent from the bits are cleared rather than
        // left at the qualifier's earlier values.
        bool = (flavors & BIT_FLAVOR_Overridable) != 0;
        baseQualifier.setOverridable(bool);

        bool = (flavors & BIT_FLAVOR_ToSubclass) != 0;
        baseQualifier.setToSubclass(bool);

        bool = (flavors & BIT_FLAVOR_ToInstance) != 0;
        baseQualifier.setToInstance(bool);

        bool = (flavors & BIT_FLAVOR_Translatable) != 0;
        baseQualifier.setTranslatable(bool);

    }

    // ------------------------------------------------------------------------

    /**
     * Writes the scope attribute of the given CIMQualifierDeclaration.
     *
     * @param writer The writer for the binary representation.
     * @param id The ID for the element that holds the attribute.
     * @param qualDecl The CIMQualifierDeclaration to read from.
     */
    static void writeScopeAttribute(final Writer writer, final char id, final CIMQualifierDeclaration qualDecl) throws CIMException {

        // The seven scope bits add up to at most 0x7F. Both halves must use the same BIT_SCOPE
        // constants for the round trip to work.
        int scope = 0;

        if (qualDecl.isScopeClass()) {
            scope += BIT_SCOPE_Class;
        }
        if (qualDecl.isScopeAssociation()) {
            scope += BIT_SCOPE_Association;
        }
        if (qualDecl.isScopeReference()) {
            scope += BIT_SCOPE_Reference;
        }
        if (qualDecl.isScopeProperty()) {
            scope += BIT_SCOPE_Property;
        }
        if (qualDecl.isScopeMethod()) {
            scope += BIT_SCOPE_Method;
        }
        if (qualDecl.isScopeParameter()) {
            scope += BIT_SCOPE_Parameter;
        }
        if (qualDecl.isScopeIndication()) {
            scope += BIT_SCOPE_Indication;
        }

        writeIntAttribute(writer, id, scope);

    }

    // ------------------------------------------------------------------------

    /**
     * Translates the given bits to the scope.
     *
     * @param scope The bits representing the scope to set on the CIM qualifier declaration.
     * @param qualifierDeclaration The CIMQualifierDeclaration object to receive the scope.
     */
    static void translateScope(final int scope, final CIMQualifierDeclaration qualifierDeclaration) {

        boolean bool;

        // Each scope flag is overwritten, so a bit absent from the value turns that scope off.
        bool = (scope & BIT_SCOPE_Class) != 0;
        qualifierDeclaration.setScopeClass(bool);

        bool = (scope & BIT_SCOPE_Association) != 0;
        qualifierDeclaration.setScopeAssociation(bool);

        bool = (scope & BIT_SCOPE_Reference) != 0;
        qualifierDeclaration.setScopeReference(bool);

        bool = (scope & BIT_SCOPE_Property) != 0;
        qualifierDeclaration.setScopeProperty(bool);

        bool = (scope & BIT_SCOPE_Method) != 0;
        qualifierDeclaration.setScopeMethod(bool);

        bool = (scope & BIT_SCOPE_Parameter) != 0;
        qualifierDeclaration.setScopeParameter(bool);

        bool = (scope & BIT_SCOPE_Indication) != 0;
        qualifierDeclaration.setScopeIndication(bool);

    }

    // ------------------------------------------------------------------------

    /**
     * Writes the type attribute that contains the type of the given CIM value.
     *
     * @param writer The writer for the binary representation.
     * @param type The type that appears next in the parsed content.
     */
    static void writeTypeAttribute(final Writer writer, final CIMType type) throws CIMException {
        // A null type writes no attribute at all. Readers must treat the attribute as optional.
        if (type == null) return;
        writeTypeAttribute(writer, ID_ATTR_Type, getTypeID(type));
    }

    /**
     * Maps the CIMType's own numeric ID onto the stable wire IDs 1 to 14. Wire IDs must never be
     * renumbered, or data written with the old numbering is misread.
     */
    private static int getTypeID(final CIMType type) throws CIMException {
        switch (type.getID()) {
        case CIMType.ID_BOOLEAN:
            return TYPE_BOOLEAN;
        case CIMType.ID_STRING:
            return TYPE_STRING;
        case CIMType.ID_CHAR16:
            return TYPE_CHAR16;
        case CIMType.ID_UINT8:
            return TYPE_UINT8;
        case CIMType.ID_SINT8:
            return TYPE_SINT8;
        case CIMType.ID_UINT16:
            return TYPE_UINT16;
        case CIMType.ID_SINT16:
            return TYPE_SINT16;
        case CIMType.ID_UINT32:
            return TYPE_UINT32;
        case CIMType.ID_SINT32:
            return TYPE_SINT32;
        case CIMType.ID_UINT64:
            return TYPE_UINT64;
        case CIMType.ID_SINT64:
            return TYPE_SINT64;
        case CIMType.ID_DATETIME:
            return TYPE_DATETIME;
        case CIMType.ID_REAL32:
            return TYPE_REAL32;
        case CIMType.ID_REAL64:
            return TYPE_REAL64;
        default:
            throw new CIMException("Unknown type: {0}", new Object[] {type});
        }
    }

    /**
     * This is the inverse of getTypeID. Wire ID 0, which is TYPE_NULL, is not accepted here and
     * raises an exception like any other unknown ID.
     */
    static CIMType translateType(final int typeID) throws CIMException {
        switch (typeID) {
        case TYPE_BOOLEAN:
            return CIMType.BOOLEAN;
        case TYPE_STRING:
            return CIMType.STRING;
        case TYPE_CHAR16:
            return CIMType.CHAR16;
        case TYPE_UINT8:
            return CIMType.UINT8;
        case TYPE_SINT8:
            return CIMType.SINT8;
        case TYPE_UINT16:
            return CIMType.UINT16;
        case TYPE_SINT16:
            return CIMType.SINT16;
        case TYPE_UINT32:
            return CIMType.UINT32;
        case TYPE_SINT32:
            return CIMType.SINT32;
        case TYPE_UINT64:
            return CIMType.UINT64;
        case TYPE_SINT64:
            return CIMType.SINT64;
        case TYPE_DATETIME:
            return CIMType.DATETIME;
        case TYPE_REAL32:
            return CIMType.REAL32;
        case TYPE_REAL64:
            return CIMType.REAL64;
        default:
            throw new CIMException("Unknown type ID: 0x{0}", new Object[] {Integer.toHexString(typeID)});
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the type attribute that contains the type of the given CIM key.
     *
     * @param writer The writer for the binary representation.
     * @param type The type that appears next in the parsed content.
     */
    static void writeKeyTypeAttribute(final Writer writer, final CIMKeyType type) throws CIMException {
        if (type == null) return;
        writeTypeAttribute(writer, ID_ATTR_Type, getKeyTypeID(type));
    }

    /**
     * Key types share the boolean and string wire IDs with value types. Numeric has its own ID,
     * 15, which is valid only for keys.
     */
    private static int getKeyTypeID(final CIMKeyType type) throws CIMException {
        switch (type.getID()) {
        case CIMKeyType.ID_BOOLEAN:
            return TYPE_BOOLEAN;
        case CIMKeyType.ID_STRING:
            return TYPE_STRING;
        case CIMKeyType.ID_NUMERIC:
            return TYPE_NUMERIC;
        default:
            throw new CIMException("Unknown key type: {0}", new Object[] {type});
        }
    }

    /**
     * Only the three key types are accepted. A value type ID such as 4 (uint8) is rejected here.
     */
    static CIMKeyType translateKeyType(final int typeID) throws CIMException {
        switch (typeID) {
        case TYPE_BOOLEAN:
            return CIMKeyType.BOOLEAN;
        case TYPE_STRING:
            return CIMKeyType.STRING;
        case TYPE_NUMERIC:
            return CIMKeyType.NUMERIC;
        default:
            throw new CIMException("Unknown type ID: 0x{0}", new Object[] {Integer.toHexString(typeID)});
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the type attribute that contains the type of the given CIM parameter value.
     *
     * @param writer The writer for the binary representation.
     * @param type The type that appears next in the parsed content.
     */
    static void writeParamValueTypeAttribute(final Writer writer, final CIMMessage.CIMParamValueType type) throws CIMException {
        if (type == null) return;
        writeTypeAttribute(writer, ID_ATTR_Type, getParamValueTypeID(type));
    }

    /**
     * Object path, object with path and table have no mapping for parameters. Passing such a type
     * raises an exception rather than writing an ID.
     */
    private static int getParamValueTypeID(final CIMMessage.CIMParamValueType type) throws CIMException {
        switch (type.getID()) {
        case CIMMessage.CIMParamValueType.ID_CLASS:
            return TYPE_Class;
        case CIMMessage.CIMParamValueType.ID_CLASSNAME:
            return TYPE_ClassName;
        case CIMMessage.CIMParamValueType.ID_INSTANCE:
            return TYPE_Instance;
        case CIMMessage.CIMParamValueType.ID_INSTANCENAME:
            return TYPE_InstanceName;
        case CIMMessage.CIMParamValueType.ID_QUALIFIERDECLARATION:
            return TYPE_QualifierDeclaration;
        case CIMMessage.CIMParamValueType.ID_VALUE:
            return TYPE_Value;
        case CIMMessage.CIMParamValueType.ID_VALUEARRAY:
            return TYPE_ValueArray;
        case CIMMessage.CIMParamValueType.ID_VALUENAMEDINSTANCE:
            return TYPE_ValueNamedInstance;
        case CIMMessage.CIMParamValueType.ID_VALUEREFERENCE:
            return TYPE_ValueReference;
        default:
            throw new CIMException("Unknown param value type: {0}", new Object[] {type});
        }
    }

    static CIMMessage.CIMParamValueType translateParamValueType(final int typeID) throws CIMException {
        switch (typeID) {
        // The writer emits nothing for null, so a 0 here only comes from a reader that supplies 0
        // for an absent attribute.
        case TYPE_NULL:
            return null;
        case TYPE_Class:
            return CIMMessage.CIMParamValueType.CLASS;
        case TYPE_ClassName:
            return CIMMessage.CIMParamValueType.CLASSNAME;
        case TYPE_Instance:
            return CIMMessage.CIMParamValueType.INSTANCE;
        case TYPE_InstanceName:
            return CIMMessage.CIMParamValueType.INSTANCENAME;
        case TYPE_QualifierDeclaration:
            return CIMMessage.CIMParamValueType.QUALIFIERDECLARATION;
        case TYPE_Value:
            return CIMMessage.CIMParamValueType.VALUE;
        case TYPE_ValueArray:
            return CIMMessage.CIMParamValueType.VALUEARRAY;
        case TYPE_ValueNamedInstance:
            return CIMMessage.CIMParamValueType.VALUENAMEDINSTANCE;
        case TYPE_ValueReference:
            return CIMMessage.CIMParamValueType.VALUEREFERENCE;
        default:
            throw new CIMException("Unknown param value type ID: 0x{0}", new Object[] {Integer.toHexString(typeID)});
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Writes the type attribute that contains the type of the given CIM return value.
     *
     * @param writer The writer for the binary representation.
     * @param type The type that appears next in the parsed content.
     */
    static void writeReturnValueTypeAttribute(final Writer writer, final CIMMessage.CIMReturnValueType type) throws CIMException {
        if (type == null) return;
        writeTypeAttribute(writer, ID_ATTR_Type, getReturnValueTypeID(type));
    }

    private static int getReturnValueTypeID(final CIMMessage.CIMReturnValueType type) throws CIMException {
        switch (type.getID()) {
        case CIMMessage.CIMReturnValueType.ID_CLASS:
            return TYPE_Class;
        case CIMMessage.CIMReturnValueType.ID_CLASSNAME:
            return TYPE_ClassName;
        case CIMMessage.CIMReturnValueType.ID_INSTANCE:
            return TYPE_Instance;
        case CIMMessage.CIMReturnValueType.ID_INSTANCENAME:
            return TYPE_InstanceName;
        case CIMMessage.CIMReturnValueType.ID_OBJECTPATH:
            return TYPE_ObjectPath;
        case CIMMessage.CIMReturnValueType.ID_QUALIFIERDECLARATION:
            return TYPE_QualifierDeclaration;
        case CIMMessage.CIMReturnValueType.ID_VALUE:
            return TYPE_Value;
        case CIMMessage.CIMReturnValueType.ID_VALUEARRAY:
            return TYPE_ValueArray;
        case CIMMessage.CIMReturnValueType.ID_VALUENAMEDINSTANCE:
            return TYPE_ValueNamedInstance;
        case CIMMessage.CIMReturnValueType.ID_VALUEOBJECTWITHPATH:
            return TYPE_ValueObjectWithPath;
        case CIMMessage.CIMReturnValueType.ID_VALUEREFERENCE:
            return TYPE_ValueReference;
        case CIMMessage.CIMReturnValueType.ID_TABLE:
            return TYPE_Table;
        default:
            throw new CIMException("Unknown return value type: {0}", new Object[] {type});
        }
    }

    /**
     * Accepts the wider set of return types, 50 to 61, plus 0 for null. The reverse mapping must
     * list every ID that getReturnValueTypeID can produce.
     */
    static CIMMessage.CIMReturnValueType translateReturnValueType(final int typeID) throws CIMException {
        switch (typeID) {
        case TYPE_NULL:
            return null;
        case TYPE_Class:
            return CIMMessage.CIMReturnValueType.CLASS;
        case TYPE_ClassName:
            return CIMMessage.CIMReturnValueType.CLASSNAME;
        case TYPE_Instance:
            return CIMMessage.CIMReturnValueType.INSTANCE;
        case TYPE_InstanceName:
            return CIMMessage.CIMReturnValueType.INSTANCENAME;
        case TYPE_ObjectPath:
            return CIMMessage.CIMReturnValueType.OBJECTPATH;
        case TYPE_QualifierDeclaration:
            return CIMMessage.CIMReturnValueType.QUALIFIERDECLARATION;
        case TYPE_Value:
            return CIMMessage.CIMReturnValueType.VALUE;
        case TYPE_ValueArray:
            return CIMMessage.CIMReturnValueType.VALUEARRAY;
        case TYPE_ValueNamedInstance:
            return CIMMessage.CIMReturnValueType.VALUENAMEDINSTANCE;
        case TYPE_ValueObjectWithPath:
            return CIMMessage.CIMReturnValueType.VALUEOBJECTWITHPATH;
        case TYPE_ValueReference:
            return CIMMessage.CIMReturnValueType.VALUEREFERENCE;
        case TYPE_Table:
            return CIMMessage.CIMReturnValueType.TABLE;
        default:
            throw new CIMException("Unknown return value type ID: 0x{0}", new Object[] {Integer.toHexString(typeID)});
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Reads the next character from the binary representation.
     *
     * @param reader The reader for the binary representation.
     * @return The next character.
     * @throws CIMException An IO error occurred or no data available.
     */
    static int readChecked(final Reader reader) throws CIMException {
        try {
            // End of stream is reported as an exception, so callers never see -1 and can treat
            // every result as a character from 0 to 65535.
            int i = reader.read();
            if (i == -1) {
                throw new CIMException("Unexpected end of binary data", null);
            }
            return i;
        } catch (IOException e) {
            throw newIOError(e, false);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Reads the given number of characters into the given buffer to handle strings.
     *
     * @param reader The reader for the binary representation.
     * @param buffer The character array used for reading strings.
     * @param len The length of the string to be read.
     */
    private static void readCheckedIntoBuffer(final Reader reader, final char[] buffer, final int len) throws CIMException {
        try {
            // A single read may legally return fewer than len characters even if more data
            // follows, so reading goes on until len characters are in or the data ends.
            int read = 0;
            int count = 0;
            while (read < len && (count = reader.read(buffer, read, len - read)) > 0) {
                read += count;
            }
            if (read != len) {
                if (count == -1) {
                    throw new CIMException("Unexpected end of binary data", null);
                } else {
                    throw new CIMException("Missing data in value", null);
                }
            }
        } catch (IOException e) {
            throw newIOError(e, false);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Writes a type attribute consisting of the given attribute ID followed by
     * the given type value.
     *
     * @param writer The writer for the binary representation.
     * @param typeID The ID of the type attribute.
     * @param typeValue The type value to write.
     */
    private static void writeTypeAttribute(final Writer writer, final char typeID, final int typeValue) throws CIMException {
        try {
            writer.write(typeID);
            // Only the low 16 bits of typeValue are written, as one character. All type IDs used
            // fit in that range.
            writer.write(typeValue);
        } catch (IOException e) {
            throw newIOError(e, true);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Returns a new CIMException that indicates an IO error.
     *
     * @param ioEx The actual IO exception that caused the problem.
     * @param isWriting Indicates whether this exception occurred during writing or not.
     * @return The newly created CIMException.
     */
    static CIMException newIOError(final IOException ioEx, final boolean isWriting) {
        // Wraps the IOException as the cause. The message only says whether the failure happened
        // while writing or while parsing.
        return new CIMException(isWriting ? "IO error during generation of binary CIM representation" : "IO error during parsing of binary CIM representation", null, ioEx);
    }

}
