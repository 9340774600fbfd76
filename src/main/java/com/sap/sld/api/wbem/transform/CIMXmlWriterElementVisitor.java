/*
 * Serializes a CIM element tree as CIM-XML text on a Writer by acting as a CIMElementVisitor.
 * writeCIMElement writes the XML declaration and visits the root, and each start/end callback then
 * emits its open and close tags. Low-level helpers track whether a start tag is still open, the
 * current indentation and a stack of open tag names, so a close call needs no name and an element
 * with no content becomes self-closing. Flags set by the declaration, named-object,
 * property-reference and table-row callbacks change how nested classes, instances and references
 * are wrapped. Declaration group elements open lazily, when the first member needs one.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.cim.CIMBaseQualifier;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMDeclaration;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMElementVisitor;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMKeyType;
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
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * All write state lives in instance fields and is reset by init, so one instance can run only one
 * writeCIMElement at a time.
 */
final class CIMXmlWriterElementVisitor extends CIMElementVisitor {

  /**
   * Pretty-print switch; init leaves it alone, so it carries over between writes.
   */
  private boolean  indent;

  private Writer   writer;
  /**
   * Grows by two spaces per open element while indenting; its length also tells
   * writeXmlStartElement whether the element is the root.
   */
  private String   indentString;

  /**
   * True while a start tag has been written without its closing '>', so attributes can still be
   * appended and an end call can close it as "/>".
   */
  private boolean  tagOpen;
  /**
   * True when text was the last output inside the current element, which keeps its end tag on the
   * same line, e.g. <VALUE>abc</VALUE>.
   */
  private boolean  pcdataWritten;
  /**
   * Set between startDeclaration and endDeclaration; switches on DECLGROUP and VALUE.OBJECT
   * wrapping.
   */
  private boolean  inDeclaration;
  /**
   * Set while inside an object-with-reference element, so the class or instance inside it is not
   * wrapped again in VALUE.OBJECT.
   */
  private boolean  inNamedObject;
  /**
   * When true, startReference wraps the reference in VALUE.REFERENCE; set for PROPERTY.REFERENCE
   * and TABLEROW content.
   */
  private boolean  inPropRef;

  /**
   * Hash of the tag name of the open declaration group element; zero means no group element is
   * open.
   */
  private int currentGroupHash;
  /**
   * Namespace reference of the group being visited; ensureGroupType writes it into the group
   * element, and startReference skips it to avoid writing it twice.
   */
  private CIMReference currentGroupNamespace;

  /**
   * Names of the open elements, innermost on top; writeXmlEndElement pops it to get the tag to
   * close.
   */
  private Stack elementStack;

  CIMXmlWriterElementVisitor() {
    super();
  }


  boolean isIndent() {
    return indent;
  }


  void setIndent(boolean indent) {
    this.indent = indent;
  }


  /**
   * Resets the state, writes the XML declaration line and visits the whole tree. An IOException
   * becomes a CIMException via CIMXmlUtil, and release runs even on failure; the writer itself is
   * neither flushed nor closed here.
   */
  void writeCIMElement(Writer writer, CIMElement element)
      throws CIMException {

    init(writer);

    try {
      writer.write("<?xml version=\"1.0\"?>");
      writer.write(MiscUtil.NEWLINE);

      visit(element);
    } catch (IOException ex) {
      throw CIMXmlUtil.newXmlGenerationIOError(ex);
    } finally {
      release();
    }
  }


  /**
   * Clears every flag and the element stack so nothing from an earlier write leaks into this one.
   */
  private void init(Writer writer) {
    this.writer = writer;
    indentString = "";

    inPropRef = false;
    inNamedObject = false;
    inDeclaration = false;
    pcdataWritten = false;
    tagOpen = false;
    currentGroupHash = 0;

    elementStack = new Stack();
  }

  /**
   * Drops the references to the writer, namespace and stack once a write ends, whether it
   * succeeded or threw.
   */
  private void release() {
    writer = null;
    indentString = null;
    currentGroupNamespace = null;

    elementStack = null;
  }


  // Writing methods


  private void writeXmlStartElement(String tagName) throws CIMException {
    // Pushes first, so every start call must be matched by exactly one writeXmlEndElement call.
    elementStack.push(tagName);

    try {
      // A parent's start tag is still open while its first child starts, so it is closed with '>'
      // here.
      if (tagOpen) {
        writer.write('>');
      }

      if (indent) {
        // The root starts at empty indentation and gets no newline, because writeCIMElement
        // already ended the declaration line. Deeper tags go on a new line at the current depth,
        // e.g. the second level after "  ".
        if (indentString.length() != 0) {
          writer.write(MiscUtil.NEWLINE);
          writer.write(indentString);
        }
        indentString = indentString + "  ";
      }

      writer.write('<');
      writer.write(tagName);

      tagOpen = true;
      pcdataWritten = false;
    } catch (IOException e) {
      throw CIMXmlUtil.newXmlGenerationIOError(e);
    }
  }


  /**
   * Pops the tag name and drops two spaces of indentation first, so a closing tag on its own line
   * lines up with its start tag.
   */
  private void writeXmlEndElement() throws CIMException {
    String tagName = (String)elementStack.pop();

    try {
      int len = indentString.length();
      if (len > 1) {
        indentString = indentString.substring(0, len - 2);
      }

      // No content followed the start tag, so the element closes in place as "/>" and no named end
      // tag is written.
      if (tagOpen) {
        writer.write("/>");
        tagOpen = false;
      } else {
        // A newline before the end tag comes only after child elements; after text the tag stays
        // on the text's line.
        if (indent && !pcdataWritten) {
          writer.write(MiscUtil.NEWLINE);
          writer.write(indentString);
        }
        writer.write("</");
        writer.write(tagName);
        writer.write('>');
        pcdataWritten = false;
      }

    } catch (IOException e) {
      throw CIMXmlUtil.newXmlGenerationIOError(e);
    }
  }


  /**
   * Empty text writes nothing and leaves the start tag open, so an empty value comes out as
   * <VALUE/>.
   */
  private void writeXmlPCData(String value) throws CIMException {
    if (value.length() != 0) {
      try {
        if (tagOpen) {
          writer.write(">");
          tagOpen = false;
        }
        CIMXmlUtil.appendXmlEscaped(writer, value);
        pcdataWritten = true;
      } catch (IOException e) {
        throw CIMXmlUtil.newXmlGenerationIOError(e);
      }
    }
  }


  /**
   * Appends name="value" directly to the open start tag, so it must come after
   * writeXmlStartElement and before any child or text. The value is XML-escaped only when escape
   * is true.
   */
  private void writeXmlAttribute(String name, String value, boolean escape)
      throws CIMException {
    try {
      writer.write(' ');
      writer.write(name);
      writer.write("=\"");

      if (escape) {
        CIMXmlUtil.appendXmlEscaped(writer, value);
      } else {
        writer.write(value);
      }

      writer.write('"');
    } catch (IOException e) {
      throw CIMXmlUtil.newXmlGenerationIOError(e);
    }
  }

  /**
   * ElementName, CIMType and CIMKeyType values are written from their toString text without
   * escaping.
   */
  private void writeXmlAttribute(String name, ElementName value)
      throws CIMException {
    writeXmlAttribute(name, value.toString(), false);
  }

  private void writeXmlAttribute(String name, CIMType value)
      throws CIMException {
    writeXmlAttribute(name, value.toString(), false);
  }

  private void writeXmlAttribute(String name, CIMKeyType value)
      throws CIMException {
    writeXmlAttribute(name, value.toString(), false);
  }

  private void writeXmlAttribute(String name, boolean value)
      throws CIMException {
    // Booleans are written as the literals true and false.
    String string = value ? "true" : "false";
    writeXmlAttribute(name, string, false);
  }

  private void writeXmlAttribute(String name, int value)
      throws CIMException {
    writeXmlAttribute(name, Integer.toString(value), false);
  }

  /**
   * Writes a single VALUE element; an empty string yields <VALUE/>.
   */
  private void writeValue(String value) throws CIMException {
    writeXmlStartElement("VALUE");
    writeXmlPCData(value);
    writeXmlEndElement();
  }


  /**
   * Writes one VALUE per entry in index order; an empty array still gives <VALUE.ARRAY/>.
   */
  private void writeValueArray(CIMValueArray valueArray) throws CIMException {
    writeXmlStartElement("VALUE.ARRAY");

    for (int i=0; i < valueArray.size(); i++) {
      writeValue(valueArray.getValue(i));
    }

    writeXmlEndElement();
  }


  private void writeValueArray(ElementName[] valueArray) throws CIMException {
    writeXmlStartElement("VALUE.ARRAY");

    for (int i=0; i < valueArray.length; i++) {
      writeValue(valueArray[i].toString());
    }

    writeXmlEndElement();
  }


  /**
   * Writes NAMESPACEPATH as a HOST element with the reference's host text, followed by its local
   * namespace path.
   */
  private void writeNamespacePath(CIMReference reference)
      throws CIMException {
    writeXmlStartElement("NAMESPACEPATH");

    writeXmlStartElement("HOST");
    writeXmlPCData(reference.getHost().toString());
    writeXmlEndElement();

    writeLocalNamespacePath(reference.getNamespace());

    writeXmlEndElement();
  }


  /**
   * Each namespace token becomes its own empty NAMESPACE element carrying a NAME attribute, in
   * token order.
   */
  private void writeLocalNamespacePath(CIMNamespace namespace)
      throws CIMException {
    writeXmlStartElement("LOCALNAMESPACEPATH");

    ElementName[] tokens = namespace.getTokens();
    for (int i=0; i < tokens.length; i++) {
      ElementName token = tokens[i];

      writeXmlStartElement("NAMESPACE");
      writeXmlAttribute("NAME", token);
      writeXmlEndElement();
    }

    writeXmlEndElement();
  }


  private void writeClassname(ElementName classname)
      throws CIMException {
    writeClassname(classname.toString());
  }


  private void writeClassname(String classname)
      throws CIMException {
    writeXmlStartElement("CLASSNAME");
    writeXmlAttribute("NAME", classname, false);
    writeXmlEndElement();
  }


  /**
   * Writes the INSTANCENAME with a CLASSNAME attribute, then one entry per key in the reference's
   * iteration order.
   */
  private void writeInstancename(CIMReference reference)
      throws CIMException {
    writeXmlStartElement("INSTANCENAME");
    writeXmlAttribute("CLASSNAME", reference.getClassName());

    Iterator keyIter = reference.iterateKeys();
    while (keyIter.hasNext()) {
      CIMReference.CIMKey key = (CIMReference.CIMKey)keyIter.next();
      writeKey(key);
    }

    writeXmlEndElement();
  }


  /**
   * Singleton keys write nothing. A key with an empty name writes a bare KEYVALUE. A named key
   * writes a KEYBINDING holding its value as a KEYVALUE, or, when the value is null, its reference
   * wrapped in VALUE.REFERENCE.
   */
  private void writeKey(CIMReference.CIMKey key) throws CIMException  {
    if (!key.isSingletonKey()) {
      ElementName keyName = key.getElementName();
      if (keyName.toString().length() == 0) {
        writeKeyValue(key.getValue(), key.getKeyType());
      } else {
        writeXmlStartElement("KEYBINDING");
        writeXmlAttribute("NAME", keyName);

        if (key.getValue() != null) {
          writeKeyValue(key.getValue(), key.getKeyType());
        } else {
          writeReference(key.getReference(), true);
        }

        writeXmlEndElement();
      }
    }
  }


  private void writeKeyValue(String value, CIMKeyType keyType)
      throws CIMException {
    writeXmlStartElement("KEYVALUE");
    // VALUETYPE is left out for string keys, so only non-string key values carry a type attribute.
    if (!CIMKeyType.STRING.equals(keyType)) {
      writeXmlAttribute("VALUETYPE", keyType);
    }

    writeXmlPCData(value);
    writeXmlEndElement();
  }


  private void writeBaseQualifierAttributes(CIMBaseQualifier baseQualifier)
      throws CIMException {

    // OVERRIDABLE and TOSUBCLASS are written only when false, and TOINSTANCE and TRANSLATABLE only
    // when true; every other case leaves the attribute out.
    writeXmlAttribute("NAME", baseQualifier.getElementName());
    writeXmlAttribute("TYPE", baseQualifier.getType());

    if (!baseQualifier.isOverridable()) {
      writeXmlAttribute("OVERRIDABLE", false);
    }

    if (!baseQualifier.isToSubclass()) {
      writeXmlAttribute("TOSUBCLASS", false);
    }

    if (baseQualifier.isToInstance()) {
      writeXmlAttribute("TOINSTANCE", true);
    }

    if (baseQualifier.isTranslatable()) {
      writeXmlAttribute("TRANSLATABLE", true);
    }
  }


  /**
   * Picks the path form from the reference kind: instance and class references become a full path,
   * a local path or a bare name. Any other reference writes only its namespace path. The whole
   * result is optionally wrapped in VALUE.REFERENCE.
   */
  private void writeReference(CIMReference reference,
      boolean encloseInValueReference) throws CIMException {

    if (encloseInValueReference) {
      writeXmlStartElement("VALUE.REFERENCE");
    }

    if (reference.isInstance()) {
      if (reference.hasFullPath()) {
        writeXmlStartElement("INSTANCEPATH");
        writeNamespacePath(reference);
        writeInstancename(reference);
        writeXmlEndElement();
      } else if (reference.hasLocalPath()) {
        writeXmlStartElement("LOCALINSTANCEPATH");
        writeLocalNamespacePath(reference.getNamespace());
        writeInstancename(reference);
        writeXmlEndElement();
      } else {
        writeInstancename(reference);
      }
    } else if (reference.isClass()) {
      if (reference.hasFullPath()) {
        writeXmlStartElement("CLASSPATH");
        writeNamespacePath(reference);
        writeClassname(reference.getClassName());
        writeXmlEndElement();
      } else if (reference.hasLocalPath()) {
        writeXmlStartElement("LOCALCLASSPATH");
        writeLocalNamespacePath(reference.getNamespace());
        writeClassname(reference.getClassName());
        writeXmlEndElement();
      } else {
        writeClassname(reference.getClassName());
      }
    } else {
      if (reference.hasFullPath()) {
        writeNamespacePath(reference);
      } else {
        writeLocalNamespacePath(reference.getNamespace());
      }
    }

    if (encloseInValueReference) {
      writeXmlEndElement();
    }
  }


  /**
   * Opens the CIM root element and leaves it open; endDeclaration or endMessage closes it.
   */
  private void writeCIMStart() throws CIMException {
    writeXmlStartElement("CIM");
    writeXmlAttribute("CIMVERSION", "2.0", false);
    writeXmlAttribute("DTDVERSION", "2.0", false);
  }


  /**
   * Inside a declaration, a class or instance that is not part of a named object needs a plain
   * DECLGROUP and a VALUE.OBJECT wrapper. endValueObjectIfRequired closes the wrapper only if
   * inNamedObject has the same value at the end.
   */
  private void startValueObjectIfRequired() throws CIMException {
    if (inDeclaration && !inNamedObject) {
      ensureGroupType("DECLGROUP");
      writeXmlStartElement("VALUE.OBJECT");
    }
  }


  private void endValueObjectIfRequired() throws CIMException {
    if (inDeclaration && !inNamedObject) {
      writeXmlEndElement();
    }
  }


  /**
   * Group types are compared by the hash of their tag name. When the required type differs, the
   * open group element is closed first; this relies on the group element being on top of the stack
   * at this point.
   */
  private void ensureGroupType(String requiredGroupType) throws CIMException {
    if (currentGroupHash != requiredGroupType.hashCode()) {
      if (currentGroupHash != 0) {
        writeXmlEndElement();
      }

      writeXmlStartElement(requiredGroupType);
      currentGroupHash = requiredGroupType.hashCode();

      // For the group types matched by these hash constants, the group's namespace reference is
      // written unwrapped as the group element's first child.
      if (currentGroupNamespace != null) {
        switch (requiredGroupType.hashCode()) {
          case -1075878923:
          case 1995733546:
            writeReference(currentGroupNamespace, false);
          case -2034430860:
        }
      }
    }
  }


  /**
   * The class start tag stays open after NAME and the optional SUPERCLASS, so qualifiers and
   * properties visited next become its children.
   */
  protected boolean startClass(CIMClass cls) throws CIMException {
    startValueObjectIfRequired();

    writeXmlStartElement("CLASS");
    writeXmlAttribute("NAME", cls.getElementName());

    ElementName superclassName = cls.getSuperclassName();
    if (superclassName != null) {
      writeXmlAttribute("SUPERCLASS", superclassName);
    }

    return true;
  }

  /**
   * Closes CLASS before the VALUE.OBJECT wrapper, mirroring the order in startClass.
   */
  protected void endClass(CIMClass cls) throws CIMException {
    writeXmlEndElement();
    endValueObjectIfRequired();
  }


  protected boolean startInstance(CIMInstance instance) throws CIMException {
    startValueObjectIfRequired();

    writeXmlStartElement("INSTANCE");
    writeXmlAttribute("CLASSNAME", instance.getElementName());

    return true;
  }

  protected void endInstance(CIMInstance instance) throws CIMException {
    writeXmlEndElement();
    endValueObjectIfRequired();
  }


  /**
   * Keys are written whole by writeKey; returning false keeps the visitor from descending into
   * them.
   */
  protected boolean startKey(CIMReference.CIMKey key) throws CIMException {
    writeKey(key);
    return false;
  }

  protected void endKey(CIMReference.CIMKey key) {
    // No action
  }


  /**
   * The tag comes from the reference: a full path gives VALUE.OBJECTWITHPATH and a local path
   * gives VALUE.OBJECTWITHLOCALPATH, both in DECLGROUP.WITHPATH. Otherwise the tag is
   * VALUE.NAMEDOBJECT, or VALUE.NAMEDINSTANCE for an instance outside a declaration, in
   * DECLGROUP.WITHNAME.
   */
  protected boolean startObjectWithReference(CIMObjectWithReference objWRef)
      throws CIMException {

    String tagName;
    String requiredDeclGroup;

    CIMReference reference = objWRef.getReference();

    if (reference.hasFullPath()) {
      tagName = "VALUE.OBJECTWITHPATH";
      requiredDeclGroup = "DECLGROUP.WITHPATH";
    } else if (reference.hasLocalPath()) {
      tagName = "VALUE.OBJECTWITHLOCALPATH";
      requiredDeclGroup = "DECLGROUP.WITHPATH";
    } else {
      if (reference.isInstance()) {
        tagName = inDeclaration ? "VALUE.NAMEDOBJECT":"VALUE.NAMEDINSTANCE";
        requiredDeclGroup = "DECLGROUP.WITHNAME";
      } else {
        tagName = "VALUE.NAMEDOBJECT";
        requiredDeclGroup = "DECLGROUP.WITHNAME";
      }
    }

    if (inDeclaration) {
      ensureGroupType(requiredDeclGroup);
    }

    writeXmlStartElement(tagName);
    // Set after the wrapper opens so the nested class or instance skips its own VALUE.OBJECT
    // wrapper; endObjectWithReference clears it.
    inNamedObject = true;

    // A class in VALUE.NAMEDOBJECT is written without a reference: its name is the class's own.
    if (tagName.equals("VALUE.NAMEDOBJECT") && objWRef.getObject() instanceof CIMClass) {
      // The class is visited by hand and the wrapper closed here. Returning false keeps the
      // visitor from visiting the reference and object again.
      visit(objWRef.getObject());
      endObjectWithReference(objWRef);
      return false;
    }

    return true;
  }


  protected void endObjectWithReference(CIMObjectWithReference objWRef)
      throws CIMException {
    writeXmlEndElement();
    inNamedObject = false;
  }


  protected boolean startReference(CIMReference reference)
      throws CIMException {
    // Reference values written under a PROPERTY.REFERENCE or in a TABLEROW are wrapped in
    // VALUE.REFERENCE. Returning false stops the visitor from walking into the reference's keys a
    // second time.
    // The namespace of a declaration group is written inside its DECLGROUP (ensureGroupType).
    if (reference != currentGroupNamespace) {
      // Identity comparison: only the very object held as the group namespace is skipped.
      writeReference(reference, inPropRef);
    }
    return false;
  }


  protected void endReference(CIMReference reference) {
    // No action
  }


  /**
   * Writes NAME and TYPE, then CLASSORIGIN only when set and PROPAGATED only when true; the tag
   * stays open for the property's children.
   */
  protected boolean startProperty(CIMProperty property) throws CIMException {
    writeXmlStartElement("PROPERTY");

    writeXmlAttribute("NAME", property.getElementName());
    writeXmlAttribute("TYPE", property.getType());

    ElementName classOrigin = property.getClassOrigin();
    if (classOrigin != null) {
      writeXmlAttribute("CLASSORIGIN", classOrigin);
    }

    if (property.isPropagated()) {
      writeXmlAttribute("PROPAGATED", true);
    }

    return true;
  }

  protected void endProperty(CIMProperty property) throws CIMException {
    writeXmlEndElement();
  }


  protected boolean startPropertyArray(CIMPropertyArray propArray)
      throws CIMException {
    writeXmlStartElement("PROPERTY.ARRAY");

    writeXmlAttribute("NAME", propArray.getElementName());
    writeXmlAttribute("TYPE", propArray.getType());

    ElementName classOrigin = propArray.getClassOrigin();
    if (classOrigin != null) {
      writeXmlAttribute("CLASSORIGIN", classOrigin);
    }

    // ARRAYSIZE is written only for a positive size; zero or less means no fixed size.
    int arraySize = propArray.getArraySize();
    if (arraySize > 0) {
      writeXmlAttribute("ARRAYSIZE", arraySize);
    }

    if (propArray.isPropagated()) {
      writeXmlAttribute("PROPAGATED", true);
    }

    return true;
  }

  protected void endPropertyArray(CIMPropertyArray propArray)
      throws CIMException {
    writeXmlEndElement();
  }


  protected boolean startPropertyReference(CIMPropertyReference propRef)
      throws CIMException {
    writeXmlStartElement("PROPERTY.REFERENCE");

    writeXmlAttribute("NAME", propRef.getElementName());

    ElementName refClass = propRef.getReferenceClass();
    if (refClass != null) {
      writeXmlAttribute("REFERENCECLASS", refClass);
    }

    ElementName classOrigin = propRef.getClassOrigin();
    if (classOrigin != null) {
      writeXmlAttribute("CLASSORIGIN", classOrigin);
    }

    if (propRef.isPropagated()) {
      writeXmlAttribute("PROPAGATED", true);
    }

    // Makes the reference value visited inside this property be wrapped in VALUE.REFERENCE, until
    // endPropertyReference resets the flag.
    inPropRef = true;

    return true;
  }

  protected void endPropertyReference(CIMPropertyReference propRef)
      throws CIMException {

    writeXmlEndElement();
    inPropRef = false;
  }


  protected boolean startQualifier(CIMQualifier qualifier)
      throws CIMException {
    writeXmlStartElement("QUALIFIER");
    writeBaseQualifierAttributes(qualifier);

    if (qualifier.isPropagated()) {
      writeXmlAttribute("PROPAGATED", true);
    }

    return true;
  }

  protected void endQualifier(CIMQualifier qualifier) throws CIMException {
    writeXmlEndElement();
  }


  protected boolean startQualifierDeclaration(CIMQualifierDeclaration qualDecl)
      throws CIMException {

    // Inside a declaration, a qualifier declaration joins the open group when the current group
    // hash matches one of these constants; otherwise a plain DECLGROUP is opened.
    if (inDeclaration) {
      switch (currentGroupHash) {
        case -1075878923:
        case 1995733546:
        break;
        default:
          ensureGroupType("DECLGROUP");
      }
    }

    writeXmlStartElement("QUALIFIER.DECLARATION");
    writeBaseQualifierAttributes(qualDecl);

    // ISARRAY is written only when the declaration has no value of the matching kind to show
    // whether it is an array; a null flag omits it.
    Boolean isArray = qualDecl.isArray();
    if (isArray != null) {
      boolean writeIt;

      if (isArray.booleanValue()) {
        writeIt = (qualDecl.getValueArray() == null);
      } else {
        writeIt = (qualDecl.getValue() == null);
      }

      if (writeIt) {
        writeXmlAttribute("ISARRAY", isArray.booleanValue());
      }
    }

    int arraySize = qualDecl.getArraySize();
    if (arraySize > 0) {
      writeXmlAttribute("ARRAYSIZE", arraySize);
    }

    // SCOPE element
    if (qualDecl.isScopeClass() || qualDecl.isScopeAssociation()
        || qualDecl.isScopeReference() || qualDecl.isScopeProperty()
        || qualDecl.isScopeMethod() || qualDecl.isScopeParameter()
        || qualDecl.isScopeIndication()) {

      // SCOPE is written only if at least one scope flag is set, as one element whose attributes
      // are the true flags.
      writeXmlStartElement("SCOPE");

      if (qualDecl.isScopeClass()) {
        writeXmlAttribute("CLASS", true);
      }

      if (qualDecl.isScopeAssociation()) {
        writeXmlAttribute("ASSOCIATION", true);
      }

      if (qualDecl.isScopeReference()) {
        writeXmlAttribute("REFERENCE", true);
      }

      if (qualDecl.isScopeProperty()) {
        writeXmlAttribute("PROPERTY", true);
      }

      if (qualDecl.isScopeMethod()) {
        writeXmlAttribute("METHOD", true);
      }

      if (qualDecl.isScopeParameter()) {
        writeXmlAttribute("PARAMETER", true);
      }

      if (qualDecl.isScopeIndication()) {
        writeXmlAttribute("INDICATION", true);
      }

      writeXmlEndElement();
    }

    return true;
  }


  protected void endQualifierDeclaration(CIMQualifierDeclaration qualDecl)
      throws CIMException {
    writeXmlEndElement();
  }


  /**
   * Opens CIM and DECLARATION and turns on declaration mode, which the class, instance and
   * qualifier-declaration callbacks then consult.
   */
  protected boolean startDeclaration(CIMDeclaration declaration)
      throws CIMException {
    writeCIMStart();

    writeXmlStartElement("DECLARATION");
    inDeclaration = true;

    return true;
  }

  protected void endDeclaration(CIMDeclaration declaration)
       throws CIMException {
    // Closes a group element still open here before closing DECLARATION and CIM, in that order.
    if (currentGroupHash != 0) {
      writeXmlEndElement();
    }

    writeXmlEndElement();   // DECLARATION
    writeXmlEndElement();   // CIM

    inDeclaration = false;
  }


  /**
   * Only records the namespace; the group element itself opens when the first member calls
   * ensureGroupType, so a group with no members writes nothing.
   */
  protected boolean startGroup(CIMDeclaration.CIMGroup group) {
    currentGroupNamespace = group.getNamespaceReference();
    return true;
  }

  /**
   * Closes the group element only if one was opened, and clears the group state so the next group
   * opens its own element.
   */
  protected void endGroup(CIMDeclaration.CIMGroup group) throws CIMException {
    if (currentGroupHash != 0) {
      writeXmlEndElement();

      currentGroupHash = 0;
      currentGroupNamespace = null;
    }
  }



  protected void processValue(String value) throws CIMException {
    writeXmlStartElement("VALUE");
    writeXmlPCData(value);
    writeXmlEndElement();
  }

  /**
   * Produces <VALUE.NULL/>, since no content follows the start tag.
   */
  protected void processTableValueNull() throws CIMException {
    writeXmlStartElement("VALUE.NULL");
    writeXmlEndElement();
  }


  protected boolean startValueArray(CIMValueArray valueArray)
      throws CIMException {
    writeXmlStartElement("VALUE.ARRAY");
    return true;
  }

  protected void endValueArray(CIMValueArray valueArray) throws CIMException {
    writeXmlEndElement();
  }


  /**
   * More than one request or response adds a MULTIREQ or MULTIRSP wrapper. Requests are checked
   * first, and responses only when the request list is null.
   */
  protected boolean startMessage(CIMMessage message) throws CIMException {
    writeCIMStart();

    writeXmlStartElement("MESSAGE");
    writeXmlAttribute("ID", message.getId(), false);
    writeXmlAttribute("PROTOCOLVERSION", message.getProtocolVersion(), false);

    List subElements;
    if ((subElements = message.getRequests()) != null) {
      if (subElements.size() > 1) {
        writeXmlStartElement("MULTIREQ");
      }
    } else {
      if ((subElements = message.getResponses()) != null) {
        if (subElements.size() > 1) {
          writeXmlStartElement("MULTIRSP");
        }
      }
    }

    return true;
  }

  /**
   * Repeats the test from startMessage to decide whether the wrapper needs closing, so the lists
   * must not change between the two calls.
   */
  protected void endMessage(CIMMessage message) throws CIMException {
    boolean isMulti = false;

    List subElements;
    if ((subElements = message.getRequests()) != null) {
      isMulti = (subElements.size() > 1);
    } else {
      if ((subElements = message.getResponses()) != null) {
        isMulti = (subElements.size() > 1);
      }
    }

    if (isMulti) {
      writeXmlEndElement();
    }

    writeXmlEndElement();   // MESSAGE
    writeXmlEndElement();   // CIM
  }


  /**
   * Opens SIMPLEREQ and IMETHODCALL and writes the local namespace path as the call's first child;
   * endRequest closes both.
   */
  protected boolean startRequest(CIMMessage.CIMRequest request)
       throws CIMException {
    writeXmlStartElement("SIMPLEREQ");
    writeXmlStartElement("IMETHODCALL");

    writeXmlAttribute("NAME", request.getName(), false);
    writeLocalNamespacePath(request.getNamespace());

    return true;
  }

  protected void endRequest(CIMMessage.CIMRequest request)
      throws CIMException {
    writeXmlEndElement();
    writeXmlEndElement();
  }


  /**
   * Writes the whole response, closes all its elements itself and returns false, which is why
   * endResponse does nothing.
   */
  protected boolean startResponse(CIMMessage.CIMResponse response)
      throws CIMException {
    writeXmlStartElement("SIMPLERSP");
    writeXmlStartElement("IMETHODRESPONSE");
    writeXmlAttribute("NAME", response.getName(), false);

    // An error response holds only an ERROR element with a numeric CODE and an XML-escaped
    // DESCRIPTION.
    if (response.isErrorResponse()) {
      writeXmlStartElement("ERROR");
      writeXmlAttribute("CODE", response.getErrorCode());
      writeXmlAttribute("DESCRIPTION", response.getErrorDescription(), true);
      writeXmlEndElement();
    } else {
      writeXmlStartElement("IRETURNVALUE");

      CIMMessage.CIMReturnValueType type = response.getReturnValueType();
      // A null return type leaves IRETURNVALUE empty, written as <IRETURNVALUE/>.
      if (type != null) {
        List returnValues = response.getReturnValues();
        String tagName = type.toXmlTag();

        switch (type.getID()) {

          // Class names
          case 2:
          for (int i=0; i < returnValues.size(); i++) {
            // the binary parser keeps class names as Strings
            ElementName name = new ElementName(returnValues.get(i).toString());
            writeClassname(name);
          }
          break;

          // For these IDs each returned element sits inside a wrapper element named by the type's
          // toXmlTag.
          case 11:
          case 5:
            for (int i=0; i < returnValues.size(); i++) {
              CIMElement element = (CIMElement)returnValues.get(i);
              writeXmlStartElement(tagName);
              visit(element);
              writeXmlEndElement();
            }
          break;

          // For these IDs each returned element is visited directly, with no extra wrapper.
          case 1:
          case 3:
          case 4:
          case 6:
          case 8:
          case 9:
          case 10:
          case 12:
            for (int i=0; i < returnValues.size(); i++) {
              CIMElement element = (CIMElement)returnValues.get(i);
              visit(element);
            }
          break;

          // Simple Value
          case 7:
          for (int i=0; i < returnValues.size(); i++) {
            String value = returnValues.get(i).toString();
            writeValue(value);
          }
          break;

          default:
            // An unknown type aborts the whole write with the open elements left unclosed;
            // writeCIMElement still runs release.
            throw new CIMException(
                "Unsupported CIM parameter value type: {0}", new Object[] {
                  type});
        }
      }

      writeXmlEndElement();
    }

    writeXmlEndElement();
    writeXmlEndElement();
    return false;
  }


  protected void endResponse(CIMMessage.CIMResponse response) {
    // No action
  }


  /**
   * Writes IPARAMVALUE and its content whole and returns false, so the visitor does not descend; a
   * null value leaves the element empty.
   */
  protected boolean startParamValue(CIMMessage.CIMParamValue paramValue)
      throws CIMException {
    writeXmlStartElement("IPARAMVALUE");
    writeXmlAttribute("NAME", paramValue.getName(), false);

    Object value = paramValue.getValue();
    if (value != null) {
      switch (paramValue.getType().getID()) {

        case 1:
        case 5:
        case 3:
          visit((CIMElement)value);
        break;

        // A class name may come either as a CIMReference, whose class name is used, or as any
        // object, whose toString text is used.
        case 2:
          if (value instanceof CIMReference) {
            writeClassname(((CIMReference)value).getClassName());
          } else {
            writeClassname(value.toString());
          }
        break;

        case 4:
          writeInstancename((CIMReference)value);
        break;

        case 6:
          writeValue(value.toString());
        break;

        // Writes the instance name from the reference, then visits the object inside the same
        // VALUE.NAMEDINSTANCE.
        case 8:
          CIMObjectWithReference namedObject = (CIMObjectWithReference)value;
          writeXmlStartElement("VALUE.NAMEDINSTANCE");
          writeInstancename(namedObject.getReference());
          visit(namedObject.getObject());
          writeXmlEndElement();
        break;

        // The array may be a CIMValueArray or an ElementName array; any other type fails the cast.
        case 7:
          if (value instanceof CIMValueArray) {
            writeValueArray((CIMValueArray)value);
          } else {
            writeValueArray((ElementName[])value);
          }
        break;

        default:
          throw new CIMException("Internal error: Unknown parameter type {0}",
              new Object[] {paramValue.getType()});
      }
    }

    writeXmlEndElement();

    return false;
  }

  protected void endParamValue(CIMMessage.CIMParamValue paramValue) {
    // No action
  }


  protected boolean startList(CIMElementList list) {
    // No action
    return true;
  }

  protected void endList(CIMElementList list) {
    // No action
  }


  protected boolean startTable(CIMTable table) throws CIMException {
    writeXmlStartElement("TABLE");
    return true;
  }

  protected void endTable(CIMTable table) throws CIMException {
    writeXmlEndElement();
  }


  protected boolean startTableRowDeclaration(CIMTable.RowDeclaration rowDecl)
      throws CIMException {
    writeXmlStartElement("TABLEROW.DECLARATION");
    return true;
  }

  protected void endTableRowDeclaration(CIMTable.RowDeclaration rowDecl)
      throws CIMException {
    writeXmlEndElement();
  }


  protected boolean startTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
      throws CIMException {

    // Reference cells carry NAME and REFERENCECLASS, while other cells carry NAME and TYPE; both
    // get the attributes below.
    if (cellDecl.isReference()) {
      writeXmlStartElement("TABLECELL.REFERENCE");
      writeXmlAttribute("NAME",
          cellDecl.getName());
      writeXmlAttribute("REFERENCECLASS",
          cellDecl.getRefClassName());
    } else {
      writeXmlStartElement("TABLECELL.DECLARATION");
      writeXmlAttribute("NAME", cellDecl.getName());
      writeXmlAttribute("TYPE", cellDecl.getCimType());
    }

    boolean isArray = cellDecl.isArray();
    // ISARRAY is always written here, false included.
    writeXmlAttribute("ISARRAY", isArray);

    if (isArray) {
      int arraySize = cellDecl.getArraySize();
      // An array with no fixed size leaves ARRAYSIZE out.
      if (arraySize != CIMTable.CellDeclaration.ARRAYSIZE_NOT_SET) {
        writeXmlAttribute("ARRAYSIZE", arraySize);
      }
    }

    // The cell index counts from zero and CELLPOS from one, so index 0 gives CELLPOS="1".
    writeXmlAttribute("CELLPOS", cellDecl.getCellIndex() + 1);

    int sortPos = cellDecl.getSortPos();
    // A column without a sort position is not sorted. Only SORTDIR_ASC gives ASC, and any other
    // value gives DESC.
    if (sortPos != CIMTable.CellDeclaration.SORTPOS_NOT_SET) {
      writeXmlAttribute("SORTPOS", sortPos);

      String sortDir = cellDecl.getSortDir() == CIMTable.CellDeclaration.SORTDIR_ASC ? "ASC" : "DESC";
      writeXmlAttribute("SORTDIR", sortDir, false);
    }

    return true;
  }

  protected void endTableCellDeclaration(CIMTable.CellDeclaration cellDecl)
      throws CIMException {
    writeXmlEndElement();
  }


  protected boolean startTableRow(CIMTable.Row row) throws CIMException {
    writeXmlStartElement("TABLEROW");
    // References inside a row are wrapped in VALUE.REFERENCE until endTableRow clears the flag;
    // the flag is cleared before the row closes.
    inPropRef = true;

    return true;
  }

  protected void endTableRow(CIMTable.Row row) throws CIMException {
    inPropRef = false;
    writeXmlEndElement();
  }

}
