/*
 * Turns the SAX events of one CIM XML document into CIM model objects, building bottom-up as each
 * element closes. startElement saves the enclosing element on a stack, creates an XmlElement
 * holding whatever startNewElement built from the tag's attributes, and links it to its parent;
 * characters adds text to the open element. endElement calls createParsedObjectForCurrentElement,
 * which switches on the tag's String hash to an endBuild method that combines the already finished
 * children, then pops back to the parent. When the outermost element closes it becomes the result,
 * which getResult returns (or replaces by the first recorded CIMException) before reinit clears
 * the state for the next document. Unknown tags are skipped with their content unless strict
 * validation is on, and a table's row declaration is held in a field between its own end and the
 * end of the table.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMBaseProperty;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMDeclaration;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMKeyType;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMNamedElementWQ;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObject;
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
import com.sap.sld.api.wbem.cim.CIM_Constants;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 DefaultHandler implementation to receive the parsed SAX events.
 *
 * The class gets notified about parsed XML tokens and transforms them
 * into a CIMXmlParser.XmlElement tree.
 *
 * Some supplemental logic to check for well-formedness is also implemented
 * in this class.
 */
final class CIMXmlDefaultHandler extends DefaultHandler {

    /**
     * Constructs the handler.
     */
    CIMXmlDefaultHandler() {
        super();
        // Creates the empty stack and clears all parse state; the strict flag keeps its default of
        // false.
        reinit();
    }

    /**
     * Checks if unknown elements and attributes are rejected during parsing.
     *
     * @return true if the handler validates strictly, <code>false</code> otherwise
     */
    public boolean isStrictValidating() {
        // Read by the attribute checks, the child checks and the unknown-tag branch, so it decides
        // at once how forgiving the start and end builders are.
        return strictValidating;
    }

    /**
     * Instructs the handler to reject unknown elements and attributes.
     *
     * By default, the handler is not strict in its validation.
     *
     * @param strict
     *            if set to <code>true</code>, then the handler validates strictly
     */
    public void setStrictValidating(boolean strict) {
        // reinit does not touch this flag, so it stays in force for later documents parsed by the
        // same handler; a change during a parse only affects elements handled after it.
        this.strictValidating = strict;
    }

    /**
     * Callback by the parser when a element gets started.
     * We start a new XmlElement.
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {

        // Once an error is stored or the root has closed, each further event is dropped (after the
        // root it is first turned into an error), so the first failure is the one reported.
        if (errorOrComplete()) return;

        try {
            // The enclosing element is saved before currentElement is replaced; endElement pops it
            // back when this element closes.
            if (currentElement != null) {
                this.elementStack.push(currentElement);
            }
            CIMXmlParser.XmlElement newElement;
            // Inside a skipped subtree no start builder runs at all; every descendant gets the
            // shared ignored marker so the nesting can still be counted.
            if (ignoreCount != 0) {
                newElement = CIMXmlParser.XmlElement.IGNORED;
            }
            else {
                // Tags are matched by String.hashCode, whose result is fixed by the Java language
                // specification, so these constants do not change between runs; only the three
                // listed tags may carry text.
                int nameHash = qName.hashCode();
                boolean allowCharacterData =
                    nameHash == 81434961 /* "VALUE" */ ||
                    nameHash == 1304430194 /* "KEYVALUE" */ ||
                    nameHash == 2223528 /* "HOST" */;
                // startNewElement runs while currentElement is still the parent, which
                // startBuildScope relies on to reach the enclosing qualifier declaration.
                Object object = startNewElement(qName, attributes);
                // A tag that startNewElement decides to skip shares the single IGNORED marker
                // instead of getting its own XmlElement.
                if (object == CIMXmlParser.XmlElement.IGNORED) {
                    newElement = CIMXmlParser.XmlElement.IGNORED;
                }
                else {
                    newElement = new CIMXmlParser.XmlElement(qName, object,
                                                             allowCharacterData);
                }
            }
            // Ignored elements are never attached to the parent, so no builder ever sees them; the
            // counter tracks how many skipped levels are open. Example: an unknown tag with one
            // child raises it to 1 and then 2, and the two end tags bring it back to 0.
            if (newElement == CIMXmlParser.XmlElement.IGNORED) {
                ignoreCount++;
            }
            else if (currentElement != null) {
                // Children are linked when they start, so by the time the parent ends, each child
                // already holds its finished parsedObject.
                this.currentElement.addChild(newElement);
            }
            this.currentElement = newElement;
        }
        catch (CIMException e) {
            setParseException(e);
        }
    }

    /**
     * Callback by the parser that the specified characters were found
     * within the scope of the current tag.
     *
     * The characters are appended to the character data of
     * {@link #currentElement}.
     *
     * If {@link #currentElement} is NULL, then the characters are
     * outside of any tag, which is a problem with the XML and thus
     * an error.
     */
    public void characters(char[] ch, int start, int length) {
        if (errorOrComplete()) return;
        // Empty chunks are skipped so they can never trigger the outside-of-tag error below.
        if (length == 0) return;
        if (currentElement == null) {
            setParseException(new CIMException(
                "Character data outside of tag encountered", null));
            return;
        }
        try {
            // The text goes to the open element, which may be the ignored marker inside a skipped
            // subtree; whether text is allowed was fixed by allowCharacterData when the element
            // started.
            this.currentElement.addCharacters(ch, start, length);
        }
        catch (CIMException e) {
            setParseException(e);
        }
    }

    /**
     * Callback by the parser that a previous tag's end was found.
     * We pop one element from the {@link #elementStack} or if the
     * stack is empty, it means that the end of a top level
     * element was found.
     */
    public void endElement (String uri, String localName, String qName) {

        if (errorOrComplete()) return;

        try {
            // With nothing open, an end tag cannot be matched to any start tag.
            if (currentElement == null) {
                setParseException(new CIMException(
                    "Unexpected end tag: {0}", new Object[] {qName}));
                return;
            }
            // Closing a skipped element only unwinds the skip counter; no end builder runs for it.
            if (currentElement == CIMXmlParser.XmlElement.IGNORED) {
                ignoreCount--;
            }
            else {
                // The builder reads the children gathered so far and may replace the object
                // created at start with a different one.
                currentElement.parsedObject = createParsedObjectForCurrentElement();
                // Once an element has its own object, its child elements are dropped; builders
                // that return null, such as endBuildMultiReqOrRsp and endBuildIReturnValue, leave
                // the children in place so the parent's builder can read them directly.
                if (currentElement.parsedObject != null) {
                    currentElement.clearChildren();
                }
            }

            // An empty stack means the outermost element just closed: it becomes the result, and
            // errorOrComplete turns any later event into an extra-data error.
            if (elementStack.empty()) {
                completedElement = currentElement;
                currentElement = null;
                return;
            }

            currentElement = (CIMXmlParser.XmlElement)this.elementStack.pop();
        }
        catch (CIMException e) {
            setParseException(e);
        }
    }

    /**
     * Re-initializes the handler for parsing a new XML document.
     */
    void reinit() {
        // Clears everything a previous parse left behind so one handler can parse several
        // documents in turn; the strict flag is not touched.
        this.parseException = null;
        this.currentElement = null;
        this.completedElement = null;
        // A fresh stack also drops elements left open by a document that stopped with an error.
        this.elementStack = new Stack();
        // A table row declaration from an aborted document is dropped.
        this.cimTable = null;
        this.ignoreCount = 0;
    }

    /**
     * Gets the XML tree of the parsed document as an
     * XmlElement instance.
     *
     * Rethrows the exception from the parse operation (if any).
     * The CIMXmlDefaultHandler gets re-initialized for parsing
     * afterwards.
     *
     * @return the root of the parsed XML tree.
     */
    CIMXmlParser.XmlElement getResult() throws CIMException {
        // The finally block resets the handler whether or not an exception is rethrown, so a
        // result can be fetched only once; a document whose root never closed yields null.
        try {
            if (this.parseException != null) {
                throw this.parseException;
            }
            return this.completedElement;
        }
        finally {
            reinit();
        }
    }

    /**
     * Records/Stores a parse error encountered during the
     * parsing progress.
     *
     * @param exception the parse exception encountered
     */
    private void setParseException(CIMException exception) {
        // Overwrites any stored exception, but each SAX callback passes errorOrComplete first, so
        // the first error is the one that stays.
        this.parseException = exception;
    }

    /**
     * Checks if a parse error was already found or the currently
     * completed document is already found.
     */
    private boolean errorOrComplete() {
        if (this.parseException != null)
            return true;
        // A completed root followed by any further start tag, text or end tag is recorded as an
        // error here, and getResult then throws it instead of returning the finished root.
        if (this.completedElement != null) {
            setParseException(new CIMException(
                 "More data after closing xml tag encountered", null));
            return true;
        }
        return false;
    }

    /**
     * Starts parsing a new element.
     *
     * @param elementName the element name
     * @param attributes the element attributes
     */
    private Object startNewElement(String elementName, Attributes attributes)
                                        throws CIMException {
        // For each known tag the return value becomes the new element's initial parsedObject;
        // returning IGNORED makes startElement skip the element with its whole subtree.
        switch (elementName.hashCode()) {
        // elements skipped together with their content
        case -2024225567:
        case -1916252410:
        case -1035327893:
        case 446088073:
        case 1386717076:
            // These five tags are skipped with all their content whether or not strict mode is on,
            // so nothing inside them is checked.
            return CIMXmlParser.XmlElement.IGNORED;

        // elements without attributes
        case -1782413308:
        case -1733825327:
        case -1723343611:
        case -1722850888:
        case -1523269998:
        case -1517248131:
        case -1478078045:
        case -1377457184: // NAMESPACEPATH
        case -1075878923:
        case -715442571: // LOCALNAMESPACEPATH
        case -112774324:
        case 2223528: // HOST
        case 79578030: // TABLE
        case 81434961: // VALUE
        case 124455258:
        case 567672668: // VALUE.ARRAY
        case 662233484:
        case 662233917:
        case 739061486:
        case 803780220:
        case 915975271:
        case 1249107579:
        case 1436458181:
        case 1436458614:
        case 1520487992:
        case 1538362062: // VALUE.REFERENCE
        case 1552759780:
        case 1580437050:
        case 1995733546:
        case 1995793348:
            // These tags get their object from their children at end, so none is made now; their
            // attributes are rejected only in strict mode and otherwise ignored.
            checkNoAttributes(elementName, attributes);
            return null;

        case -1756132147: // TABLECELL.REFERENCE
            // The hash is passed on so one builder serves both cell kinds and can tell them apart.
            return startBuildTableCellDeclaration(attributes, -1756132147);

        case -1733138820: // TABLECELL.DECLARATION
            return startBuildTableCellDeclaration(attributes, -1733138820);

        case -1517307933: // CLASSNAME
            // CLASSNAME becomes an ElementName right away; its end keeps this object unchanged.
            return new ElementName(getSingleAttribute(elementName, attributes, "NAME", false));

        case -1369461235:
        case -912858298:
        case -256154309:
        case 510174379:
        case 1729091528:
            // These five tags keep only their NAME attribute as a String, which their end builders
            // such as endBuildIMethodCall, endBuildKeybinding and endBuildLocalnamespacepath read
            // back.
            return getSingleAttribute(elementName, attributes, "NAME", false);

        case -649729454: // PROPERTY.REFERENCE
            return startBuildPropertyReference(attributes);

        case -237445441:
        case 687384097:
        case 958969092:
        case 2128042018:
            // These tags throw even without strict validation, so a document containing one always
            // fails.
            throw new CIMException("Unsupported CIM XML element: {0}", new Object[] {elementName});

        case -210514475: // PROPERTY
            return startBuildProperty(attributes);

        case 66727: // CIM
            // The root tag gets no object and its attributes are not checked; endBuildCim later
            // takes over its single child's object.
            return null;

        case 64205144: // CLASS
            return startBuildClass(attributes);

        case 66247144: // ERROR
            return startBuildError(attributes);

        case 74367200: // PROPERTY.ARRAY
            return startBuildPropertyArray(attributes);

        case 78726708: // SCOPE
            // SCOPE changes the enclosing declaration at start and yields no object of its own.
            return startBuildScope(attributes);

        case 1304430194: // KEYVALUE
            // KEYVALUE keeps its optional VALUETYPE attribute, null when absent; its text is read
            // later by the parent through createPCData.
            return getSingleAttribute("KEYVALUE", attributes, "VALUETYPE", true);

        case 1337754773: // INSTANCE
            return startBuildInstance(attributes);

        case 1538654346: // QUALIFIER
            return startBuildQualifier(attributes);

        case 1580377248: // INSTANCENAME
            return startBuildInstancename(attributes);

        case 1672907751: // MESSAGE
            return startBuildMessage(attributes);

        case 1991131638: // QUALIFIER.DECLARATION
            return startBuildQualifierDeclaration(attributes);

        default:
            // Without strict validation an unknown tag is skipped together with its subtree
            // instead of failing the parse.
            if (strictValidating) {
                throw new CIMException("Unknown CIM XML tag: {0}", new Object[] {elementName});
            }
            return CIMXmlParser.XmlElement.IGNORED;
        }
    }

    /**
     * Called from endElement with the closing element in currentElement; each case picks the
     * builder that combines that element's finished children into its final object.
     */
    private Object createParsedObjectForCurrentElement() throws CIMException {
        switch (currentElement.name.hashCode()) {
        case -1782413308:
        case -1756132147: // TABLECELL.REFERENCE
        case -1733138820: // TABLECELL.DECLARATION
        case -1517307933: // CLASSNAME
        case -256154309:
        case 66247144: // ERROR
        case 78726708: // SCOPE
        case 1304430194: // KEYVALUE
            // These elements got their complete object at start, so only stray children are
            // checked (in strict mode) and the start object, possibly null, is kept as it is.
            checkNoChildren(currentElement);
            return currentElement.parsedObject;

        case -1733825327:
            return endBuildValueNamedInstance(currentElement);

        case -1723343611:
            return endBuildLocalinstancepath(currentElement);

        case -1722850888:
            return endBuildTableRowDeclaration(currentElement);

        case -1523269998:
            return endBuildLocalclasspath(currentElement);

        case -1517248131:
            return endBuildClasspath(currentElement);

        case -1478078045:
            return endBuildValueRefarray(currentElement);

        case -1377457184: // NAMESPACEPATH
            return endBuildNamespacepath(currentElement);

        case -1369461235:
            return endBuildIParamValue(currentElement);

        case -1075878923:
            return endBuildDeclGroup(currentElement);

        case -912858298:
            return endBuildKeybinding(currentElement);

        case -715442571: // LOCALNAMESPACEPATH
            return endBuildLocalnamespacepath(currentElement);

        case -649729454: // PROPERTY.REFERENCE
            return endBuildPropertyReference(currentElement);

        case -210514475: // PROPERTY
            return endBuildProperty(currentElement);

        case -112774324:
            return endBuildTableRow(currentElement);

        case 66727: // CIM
            return endBuildCim(currentElement);

        case 2223528: // HOST
            return endBuildHost(currentElement);

        case 64205144: // CLASS
            return endBuildClassOrInstance(currentElement);

        case 74367200: // PROPERTY.ARRAY
            return endBuildPropertyArray(currentElement);

        case 79578030: // TABLE
            return endBuildTable(currentElement);

        case 81434961: // VALUE
            return endBuildValue(currentElement);

        case 124455258:
            return endBuildDeclaration(currentElement);

        case 510174379:
            return endBuildIMethodResponse(currentElement);

        case 567672668: // VALUE.ARRAY
            return endBuildValueArray(currentElement);

        case 662233484:
            // One builder serves both sides; the flag decides whether request or response child
            // tags are accepted.
            return endBuildSimpleReqOrRsp(currentElement, true);

        case 662233917:
            return endBuildSimpleReqOrRsp(currentElement, false);

        case 739061486:
            return endBuildValueObjectWithLocalPath(currentElement);

        case 803780220:
            return endBuildValueObject(currentElement);

        case 915975271:
            return endBuildValueObjectWithPath(currentElement);

        case 1249107579:
            return endBuildValueNamedObject(currentElement);

        case 1337754773: // INSTANCE
            return endBuildClassOrInstance(currentElement);

        case 1436458181:
            // Both multi forms yield null here, so their children survive for endBuildMessage.
            return endBuildMultiReqOrRsp(currentElement);

        case 1436458614:
            return endBuildMultiReqOrRsp(currentElement);

        case 1520487992:
            return endBuildIReturnValue(currentElement);

        case 1538362062: // VALUE.REFERENCE
            return endBuildValueReference(currentElement);

        case 1538654346: // QUALIFIER
            return endBuildQualifier(currentElement);

        case 1552759780:
            return endBuildObjectpath(currentElement);

        case 1580377248: // INSTANCENAME
            return endBuildInstancename(currentElement);

        case 1580437050:
            return endBuildInstancepath(currentElement);

        case 1672907751: // MESSAGE
            return endBuildMessage(currentElement);

        case 1729091528:
            return endBuildIMethodCall(currentElement);

        case 1991131638: // QUALIFIER.DECLARATION
            return endBuildQualifierDeclaration(currentElement);

        case 1995733546:
            return endBuildDeclGroupWithName(currentElement);

        case 1995793348:
            return endBuildDeclGroupWithPath(currentElement);

        default:
            // Reached only by tags that startNewElement let through but that have no builder in
            // this switch.
            throw new CIMException(
                    "Unexpected CIM XML element: {0}", new Object[] {currentElement.name});
        }
    }

    private String createPCData(CIMXmlParser.XmlElement element) throws CIMException {
        // Text-only elements: children throw in strict mode and are otherwise ignored, and the
        // gathered text is returned.
        checkNoChildren(element);
        return element.getCharacterData();
    }

    private CIMElementList createListFromChildren(CIMXmlParser.XmlElement xmlElement,
                                                  int subElementHash) throws CIMException {
        // The list is sized for all children, and items are the children's parsedObjects in
        // document order.
        CIMElementList result = new CIMElementList(xmlElement.childrenCount());
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            int childHash = child.name.hashCode();
            // A subElementHash of 0 fixes no tag in advance: the first child's tag is taken and
            // each later child must match it. Example: children VALUE, VALUE, VALUE.ARRAY fail on
            // the third; passing VALUE.REFERENCE's hash makes any other tag fail at once.
            if (subElementHash == 0) {
                subElementHash = childHash;
            }
            if (childHash != subElementHash) {
                throw newInvalidSubelementException(child, xmlElement);
            }
            result.add(child.parsedObject);
        }
        return result;
    }

    private String getSingleAttribute(String elementName, Attributes attributes,
                                      String attributeName, boolean allowNull)
                                                            throws CIMException {
        String result = null;
        // Only attributeName is kept; in strict mode any other attribute throws, otherwise it is
        // ignored.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if (attributeName.equals(attrName)) {
                result = attrValue;
            } else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, elementName);
            }

        }
        // With allowNull false a missing attribute throws; KEYVALUE passes true so its VALUETYPE
        // may be absent and null is returned.
        if (!allowNull) checkNonNullAttribute(result, attributeName, elementName);
        return result;
    }


    private CIMReference createClassOrNamespaceReference(CIMXmlParser.XmlElement xmlElement,
                                                         boolean isClass,
                                                         boolean expectLocalNamespacePath)
                                                         throws CIMException {
        // isClass selects CLASSNAME rather than HOST as the name child, and
        // expectLocalNamespacePath selects LOCALNAMESPACEPATH rather than NAMESPACEPATH; the three
        // callers pass (false,true), (true,false) and (true,true). Exactly one child of each
        // selected kind is required and any other child throws.
        CIMReference reference = null;
        ElementName name = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 2223528: // HOST
                if (isClass) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                // name and reference start null, so a second child of the same kind is reported as
                // a duplicate.
                checkDuplicateSubelement(name, child, xmlElement);
                name = (ElementName)child.parsedObject;
                break;
            case -1377457184: // NAMESPACEPATH
                if (expectLocalNamespacePath) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                checkDuplicateSubelement(reference, child, xmlElement);
                reference = (CIMReference)child.parsedObject;
                break;
            case -715442571: // LOCALNAMESPACEPATH
                if (!expectLocalNamespacePath) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                checkDuplicateSubelement(reference, child, xmlElement);
                reference = (CIMReference)child.parsedObject;
                break;
            case -1517307933: // CLASSNAME
                if (!isClass) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                checkDuplicateSubelement(name, child, xmlElement);
                name = (ElementName)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // Both parts are required; the message names the tag expected for this flag combination.
        checkNonNullSubelement(name, isClass ?
                "CLASSNAME" : "HOST", xmlElement);
        checkNonNullSubelement(reference, expectLocalNamespacePath ?
                "LOCALNAMESPACEPATH" : "NAMESPACEPATH", xmlElement);
        // The name is written into the reference object built by the path child, and that same
        // object is returned to the caller.
        if (isClass) {
            reference.setClassName(name);
        } else {
            reference.setHost(name);
        }
        return reference;
    }

    private CIMReference createInstanceReference(CIMXmlParser.XmlElement xmlElement,
                                                 boolean localPath) throws CIMException {
        // The path and the instance name may come in either order; exactly one of each is required
        // and anything else throws.
        CIMReference pathReference = null;
        CIMReference instanceName = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case -1377457184: // NAMESPACEPATH
                if (localPath) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                checkDuplicateSubelement(pathReference, child, xmlElement);
                pathReference = (CIMReference)child.parsedObject;
                break;
            case -715442571: // LOCALNAMESPACEPATH
                if (!localPath) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                checkDuplicateSubelement(pathReference, child, xmlElement);
                pathReference = (CIMReference)child.parsedObject;
                break;
            case 1580377248: // INSTANCENAME
                checkDuplicateSubelement(instanceName, child, xmlElement);
                instanceName = (CIMReference)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        checkNonNullSubelement(instanceName, "INSTANCENAME", xmlElement);
        checkNonNullSubelement(pathReference, localPath ?
                "LOCALNAMESPACEPATH" : "NAMESPACEPATH", xmlElement);
        // The reference built by INSTANCENAME receives the namespace and host of the path element
        // and is itself returned, so the result is the instance name placed in that path.
        instanceName.setNamespace(pathReference.getNamespace());
        instanceName.setHost(pathReference.getHost());
        return instanceName;
    }

    private CIMObjectWithReference createNamedObject(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {

        // Gathers at most one reference child, from any of five path or name kinds, and at most
        // one CLASS or INSTANCE; the switch after the loop then checks the combination the
        // enclosing tag allows.
        CIMReference reference = null;
        CIMObject object = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 1580437050:
            case -1517248131:
            case 1580377248: // INSTANCENAME
            case -1523269998:
            case -1723343611:
                if (reference != null) {
                    throw new CIMException("Duplicate reference definition in {0}",
                                    new Object[] {xmlElement.name});
                }
                reference = (CIMReference)child.parsedObject;
                break;
            case 64205144: // CLASS
            case 1337754773: // INSTANCE
                if (object != null) {
                    throw new CIMException("Duplicate object definition in {0}",
                                    new Object[] {xmlElement.name});
                }
                object = (CIMObject)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        boolean ok;
        // The rules depend on the enclosing tag: the first case needs an instance with a name-only
        // instance reference; the next two accept a class or an instance whose reference is of the
        // same kind and has a local path or a full path respectively.
        switch (xmlElement.name.hashCode()) {
        case -1733825327:
            ok = (reference != null) && reference.isInstance() &&
                                reference.hasNameOnly() && (object instanceof CIMInstance);
            break;
        case 739061486:
            if (object instanceof CIMClass) {
                ok = (reference != null) && reference.isClass() &&
                                    reference.hasLocalPath();
            } else {
                ok = (object != null) && (reference != null) &&
                                    reference.isInstance() && reference.hasLocalPath();
            }
            break;
        case 915975271:
            if (object instanceof CIMClass) {
                ok = (reference != null) && reference.isClass() &&
                                    reference.hasFullPath();
            } else {
                ok = (object != null) && (reference != null) &&
                                    reference.isInstance() && reference.hasFullPath();
            }
            break;
        case 1249107579:
            if (object instanceof CIMClass) {
                // For a class this tag forbids a reference and builds a name-only one from the
                // class name; for an instance it needs a name-only instance reference.
                ok = (reference == null);
                if (ok) {
                    CIMClass cls = (CIMClass)object;
                    reference = new CIMReference(null, null, cls.getElementName());
                }
            } else {
                ok = (object != null) && (reference != null) &&
                                  reference.isInstance() && reference.hasNameOnly();
            }
            break;
        default:
            throw new CIMException("Invalid named object: {0}",
                                   new Object[] {xmlElement.name});
        }
        // ok is false when a required part is missing or the reference does not fit, and the
        // message then names only the enclosing tag.
        if (ok) {
            return new CIMObjectWithReference(reference, object);
        } else {
            throw new CIMException("Invalid {0}", new Object[] {xmlElement.name});
        }
    }

    private CIMDeclaration.CIMGroup createGroup(CIMXmlParser.XmlElement xmlElement,
                                                int groupTypeHash) throws CIMException {
        // Children are added in document order; at most one NAMESPACEPATH or LOCALNAMESPACEPATH
        // sets the group's namespace, and groupTypeHash, the tag hash passed by one of the three
        // endBuildDeclGroup methods, decides which object children may appear.
        CIMDeclaration.CIMGroup group = new CIMDeclaration.CIMGroup();
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            CIMObjectWithReference namedObject;
            switch (child.name.hashCode()) {
            case -1377457184: // NAMESPACEPATH
            case -715442571: // LOCALNAMESPACEPATH
                if (group.getNamespaceReference() != null) {
                    throw new CIMException("{0} must not have more than one namespace subelement",
                                    new Object[] {xmlElement.name});
                } else {
                    group.setNamespaceReference((CIMReference)child.parsedObject);
                }
                break;
            case 1991131638: // QUALIFIER.DECLARATION
                if (!(groupTypeHash != 1995793348)) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                group.add((CIMQualifierDeclaration)child.parsedObject);
                break;
            case 803780220:
                if (groupTypeHash != -1075878923) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                group.add((CIMObject)child.parsedObject);
                break;
            case 1249107579:
                if (groupTypeHash != 1995733546) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                namedObject = (CIMObjectWithReference)child.parsedObject;
                // Under this group type a named object must carry a name-only reference.
                if (namedObject.getReference().hasNameOnly()) {
                    group.add(namedObject);
                } else {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                break;
            case 915975271:
            case 739061486:
                if (groupTypeHash != 1995793348) {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                namedObject = (CIMObjectWithReference)child.parsedObject;
                // Under this group type the reference must include a path rather than just a name.
                if (!namedObject.getReference().hasNameOnly()) {
                    group.add(namedObject);
                } else {
                    throw newInvalidSubelementException(child, xmlElement);
                }
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        return group;
    }

    private CIMKeyType getValueType(CIMXmlParser.XmlElement xmlElement) {
        // KEYVALUE's parsedObject is its VALUETYPE attribute; without one the key type defaults to
        // STRING.
        String valueType = (String)xmlElement.parsedObject;
        if (valueType == null) return CIMKeyType.STRING;
        return CIMKeyType.parseType(valueType);
    }

    private void setUniqueQualifier(CIMXmlParser.XmlElement xmlElement,
                                    CIMNamedElementWQ obj, CIMQualifier qualifier)
                                                            throws CIMException {
        // Qualifier names must be unique per element; the check looks the qualifier up by its
        // element name before setting it.
        if (obj.getQualifier(qualifier.getElementName()) != null) {
            throw new CIMException("Illegal {0} {1}: Duplicate definition of qualifier {2}",
                                        new Object[] {xmlElement.name, obj.getElementName(),
                                                      qualifier.getElementName()});
        }
        obj.setQualifier(qualifier);
    }

    private void setUniqueProperty(CIMXmlParser.XmlElement xmlElement,
                                   CIMObject obj, CIMBaseProperty property)
                                                            throws CIMException {
        // The lookup goes by name across all property kinds, so a PROPERTY and a PROPERTY.ARRAY
        // with the same NAME clash, and the message reports the kinds of both.
        CIMBaseProperty other = obj.getBaseProperty(property.getElementName());
        if (other != null) {
            throw new CIMException("Illegal {0} {1}: " +
                        "Can not add {2} {3}, there already is a {4} {5}",
                            new Object[] {xmlElement.name, obj.getElementName(),
                                          property.getKind(), property.getElementName(),
                                          other.getKind(), other.getElementName()});

        }
        obj.setBaseProperty(property);
    }

    private void addChildren(CIMObject object, CIMXmlParser.XmlElement xmlElement)
                                                                  throws CIMException {
        // Serves both CLASS and INSTANCE: qualifiers and the three property kinds pass the
        // uniqueness checks, and any other child throws even outside strict mode.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 1538654346: // QUALIFIER
                setUniqueQualifier(xmlElement, object, (CIMQualifier)child.parsedObject);
                break;
            case 74367200: // PROPERTY.ARRAY
            case -649729454: // PROPERTY.REFERENCE
            case -210514475: // PROPERTY
                setUniqueProperty(xmlElement, object, (CIMBaseProperty)child.parsedObject);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
    }

    private Boolean string2Boolean(String value) {
        // The result is boxed into the shared Boolean constants; false is the fallback argument
        // handed to CIM_Util.parseCIMBoolean.
        return CIM_Util.parseCIMBoolean(value, false) ? Boolean.TRUE : Boolean.FALSE;
    }


    private CIMException newAttributeNotAllowedException(String attributeName,
                                                         String elementName) {
        return new CIMException("Attribute {0} not allowed for element {1}",
                                new Object[] {attributeName, elementName});
    }

    private CIMException newInvalidSubelementException(
                                        CIMXmlParser.XmlElement child,
                                        CIMXmlParser.XmlElement parent) {
        // Delegates by name so callers that hold only a tag name, such as startBuildScope, produce
        // the same message.
        return newInvalidSubelementException(child.name, parent);
    }

    private CIMException newInvalidSubelementException(String childName,
                                                       CIMXmlParser.XmlElement parent) {
        return new CIMException("Subelement {0} not allowed for element {1}",
            new Object[] {childName, parent.name});
    }

    private CIMException newDuplicateSubelementException(
                                        CIMXmlParser.XmlElement child,
                                        CIMXmlParser.XmlElement parent) {
        return new CIMException("Duplicate subelement {0} in {1}",
                new Object[] {child.name, parent.name});
    }

    private CIMException newMoreThanOneSubelementException(CIMXmlParser.XmlElement xmlElement) {
        return new CIMException("{0} must not have more than one subelement",
                new Object[] {xmlElement});
    }

    private CIMException newRequiredSubelementMissingException(String subElementName,
                                                               CIMXmlParser.XmlElement parent) {
        return new CIMException("Required subelement {0} missing for element {1}",
                                new Object[] {subElementName, parent.name});
    }

    private CIMException newRequiredAttributeMissingException(String attrName, String elementName) {
        return new CIMException("Required attribute {0} missing for element {1}",
                new Object[] {attrName, elementName});
    }

    private void checkNoAttributes(String elementName, Attributes attributes)
                                        throws CIMException {
        // Only the first attribute is reported; outside strict mode attributes are ignored.
        if (strictValidating && attributes.getLength() > 0) {
            String attributeName = attributes.getQName(0);
            throw newAttributeNotAllowedException(attributeName, elementName);
        }
    }

    private void checkNoChildren(CIMXmlParser.XmlElement element) throws CIMException {
        // Outside strict mode extra children are left unused without an error.
        if (strictValidating && element.childrenCount() > 0) {
            throw newInvalidSubelementException(element.getChild(0), element);
        }
    }

    private void checkNonNullAttribute(Object obj, String attrName, String elementName)
                                                                    throws CIMException {
        if (obj == null) {
            throw newRequiredAttributeMissingException(attrName, elementName);
        }
    }

    private void checkNonNullSubelement(Object obj, String subElementName,
                                        CIMXmlParser.XmlElement parent) throws CIMException {
        if (obj == null) {
            throw newRequiredSubelementMissingException(subElementName, parent);
        }
    }

    private void checkDuplicateSubelement(Object obj, CIMXmlParser.XmlElement child,
                                          CIMXmlParser.XmlElement parent) throws CIMException {
        // obj is what was already found for this child kind; a non-null value means the child
        // repeats.
        if (obj != null) {
            throw newDuplicateSubelementException(child, parent);
        }
    }

    private void checkUnexpectedSubelement(String subElementName, Object otherSubElement,
                                           String otherSubElementName,
                                           CIMXmlParser.XmlElement element) throws CIMException {
        // Rejects two mutually exclusive children together, such as KEYVALUE next to
        // VALUE.REFERENCE, naming both in the message.
        if (otherSubElement != null) {
            throw new CIMException ("Can not add {0} to {1} with subelement {2}",
                    new Object[] {subElementName, element.name, otherSubElementName});
        }
    }

    private CIMClass startBuildClass(Attributes attributes) throws CIMException {
        ElementName className = null;
        ElementName superclassName = null;
        // NAME is required and SUPERCLASS optional; properties and qualifiers are added later by
        // addChildren when the element ends.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                className = new ElementName(attrValue);
            }
            else if ("SUPERCLASS".equals(attrName)) {
                superclassName = new ElementName(attrValue);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "CLASS");
            }
        }
        checkNonNullAttribute(className, "NAME", "CLASS");
        return new CIMClass(className, superclassName);
    }

    private CIMObject endBuildClassOrInstance(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // The CLASS or INSTANCE object created at start receives its qualifiers and properties,
        // and that same object is returned.
        CIMObject obj = (CIMObject)xmlElement.parsedObject;
        addChildren(obj, xmlElement);
        return obj;
    }

    private CIMInstance startBuildInstance(Attributes attributes) throws CIMException {
        ElementName className = null;
        // CLASSNAME is the only attribute and is required; the instance's properties come from
        // addChildren at end.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("CLASSNAME".equals(attrName)) {
                className = new ElementName(attrValue);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "INSTANCE");
            }
        }
        checkNonNullAttribute(className, "CLASSNAME", "INSTANCE");
        return new CIMInstance(className);
    }

    private CIMQualifier startBuildQualifier(Attributes attributes)
                                                            throws CIMException {
        ElementName name = null;
        CIMType type = null;
        Boolean propagated = null;
        Boolean overridable = null;
        Boolean toSubclass = null;
        Boolean toInstance = null;
        Boolean translatable = null;

        // The Boolean flags stay null when absent, so only attributes actually given override the
        // qualifier's own settings.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                name = new ElementName(attrValue);
            }
            else if ("TYPE".equals(attrName)) {
                type = CIMType.parseType(attrValue);
            }
            else if ("PROPAGATED".equals(attrName)) {
                propagated = string2Boolean(attrValue);
            }
            else if ("OVERRIDABLE".equals(attrName)) {
                overridable = string2Boolean(attrValue);
            }
            else if ("TOSUBCLASS".equals(attrName)) {
                toSubclass = string2Boolean(attrValue);
            }
            else if ("TOINSTANCE".equals(attrName)) {
                 toInstance = string2Boolean(attrValue);
            }
            else if ("TRANSLATABLE".equals(attrName)) {
                 translatable = string2Boolean(attrValue);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "QUALIFIER");
            }
        }
        // NAME and TYPE must both be present.
        checkNonNullAttribute(name, "NAME", "PROPERTY");
        checkNonNullAttribute(type, "TYPE", "PROPERTY");

        // The value is filled in at end from a VALUE or VALUE.ARRAY child.
        CIMQualifier qualifier = new CIMQualifier(name, type, (String)null);
        if (propagated != null) {
            qualifier.setPropagated(propagated);
        }
        if (overridable != null) {
            qualifier.setOverridable(overridable);
        }
        if (toSubclass != null) {
            qualifier.setToSubclass(toSubclass);
        }
        if (toInstance != null) {
            qualifier.setToInstance(toInstance);
        }
        if (translatable != null) {
            qualifier.setTranslatable(translatable);
        }
        return qualifier;
    }

    private CIMQualifier endBuildQualifier(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMQualifier qualifier = (CIMQualifier)xmlElement.parsedObject;
        String value = null;
        CIMValueArray valueArray = null;
        // At most one VALUE and at most one VALUE.ARRAY; any other child throws even outside
        // strict mode.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 81434961: // VALUE
                checkDuplicateSubelement(value, child, xmlElement);
                value = (String)child.parsedObject;
                break;
            case 567672668: // VALUE.ARRAY
                checkDuplicateSubelement(valueArray, child, xmlElement);
                valueArray = (CIMValueArray)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // A qualifier may have no value, one VALUE or one VALUE.ARRAY; having both throws, and
        // with neither the value given at start stays.
        if (value != null) {
            checkUnexpectedSubelement("VALUE", valueArray, "VALUE.ARRAY", xmlElement);
            qualifier.setValue(value);
        } else if (valueArray != null) {
            checkUnexpectedSubelement("VALUE.ARRAY", value, "VALUE", xmlElement);
            qualifier.setValueArray(valueArray);
        }
        return qualifier;
    }

    private CIMQualifierDeclaration startBuildQualifierDeclaration(Attributes attributes)
                                                            throws CIMException {
        ElementName name = null;
        CIMType type = null;
        Boolean isArray = null;
        Boolean overridable = null;
        Boolean toSubclass = null;
        Boolean toInstance = null;
        Boolean translatable = null;
        // ARRAYSIZE_NOT_SET means "no ARRAYSIZE"; an unparsable ARRAYSIZE throws.
        int arraySize = CIM_Constants.ARRAYSIZE_NOT_SET;

        // Same flag handling as for qualifiers, plus ISARRAY and ARRAYSIZE.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                name = new ElementName(attrValue);
            }
            else if ("TYPE".equals(attrName)) {
                type = CIMType.parseType(attrValue);
            }
            else if ("ISARRAY".equals(attrName)) {
                isArray = string2Boolean(attrValue);
            }
            else if ("OVERRIDABLE".equals(attrName)) {
                overridable = string2Boolean(attrValue);
            }
            else if ("TOSUBCLASS".equals(attrName)) {
                toSubclass = string2Boolean(attrValue);
            }
            else if ("TOINSTANCE".equals(attrName)) {
                 toInstance = string2Boolean(attrValue);
            }
            else if ("TRANSLATABLE".equals(attrName)) {
                 translatable = string2Boolean(attrValue);
            }
            else if ("ARRAYSIZE".equals(attrName)) {
                arraySize = CIM_Util.parseCIMInteger(attrValue, CIM_Constants.ARRAYSIZE_NOT_SET);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "QUALIFIER.DECLARATION");
            }
        }
        checkNonNullAttribute(name, "NAME", "PROPERTY");
        checkNonNullAttribute(type, "TYPE", "PROPERTY");

        CIMQualifierDeclaration qualDecl = new CIMQualifierDeclaration(name, type);
        // isArray is passed on even when the attribute was absent, so it may be null here, unlike
        // the other flags, which are only set when present.
        qualDecl.setIsArray(isArray);
        if (overridable != null) {
            qualDecl.setOverridable(overridable);
        }
        if (toSubclass != null) {
            qualDecl.setToSubclass(toSubclass);
        }
        if (toInstance != null) {
            qualDecl.setToInstance(toInstance);
        }
        if (translatable != null) {
            qualDecl.setTranslatable(translatable);
        }
        // Only an ARRAYSIZE that parsed to something other than the not-set marker is applied.
        if (arraySize != CIM_Constants.ARRAYSIZE_NOT_SET) {
            qualDecl.setArraySize(arraySize);
        }
        return qualDecl;
    }

    private CIMQualifierDeclaration endBuildQualifierDeclaration(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMQualifierDeclaration qualDecl = (CIMQualifierDeclaration)xmlElement.parsedObject;
        String value = null;
        CIMValueArray valueArray = null;
        // SCOPE already changed this declaration when it started, so here it is only counted to
        // catch a second one.
        boolean scopeSeen = false;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 78726708: // SCOPE
                if (scopeSeen) {
                    throw newDuplicateSubelementException(child, xmlElement);
                }
                scopeSeen = true;
                break;
            case 567672668: // VALUE.ARRAY
                checkDuplicateSubelement(valueArray, child, xmlElement);
                valueArray = (CIMValueArray)child.parsedObject;
                break;
            case 81434961: // VALUE
                checkDuplicateSubelement(value, child, xmlElement);
                value = (String)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }

        // Same value rule as for qualifiers: one VALUE or one VALUE.ARRAY, never both.
        if (value != null) {
            checkUnexpectedSubelement("VALUE", valueArray, "VALUE.ARRAY", xmlElement);
            qualDecl.setValue(value);
        } else if (valueArray != null) {
            checkUnexpectedSubelement("VALUE.ARRAY", value, "VALUE", xmlElement);
            qualDecl.setValueArray(valueArray);
        }

        return qualDecl;
    }

    private Object startBuildScope(Attributes attributes) throws CIMException {
        // currentElement is still the parent at this point, so SCOPE is accepted only as a direct
        // child of QUALIFIER.DECLARATION.
        if (!(currentElement.name.hashCode() == 1991131638)) { // QUALIFIER.DECLARATION
            throw newInvalidSubelementException("SCOPE", currentElement);
        }

        CIMQualifierDeclaration qualDecl =
            (CIMQualifierDeclaration)currentElement.parsedObject;
        // Any SCOPE element marks the declaration as not global, even one with no attributes; each
        // given attribute then switches one scope on or off.
        qualDecl.setGlobalScope(false);
        for (int s=0; s<attributes.getLength(); s++) {
            String attrName = attributes.getQName(s);
            String attrValue = attributes.getValue(s);
            if ("CLASS".equals(attrName)) {
                qualDecl.setScopeClass(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if ("ASSOCIATION".equals(attrName)) {
                qualDecl.setScopeAssociation(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if ("REFERENCE".equals(attrName)) {
                qualDecl.setScopeReference(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if ("PROPERTY".equals(attrName)) {
                qualDecl.setScopeProperty(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if ("METHOD".equals(attrName)) {
                qualDecl.setScopeMethod(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if ("PARAMETER".equals(attrName)) {
                qualDecl.setScopeParameter(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if ("INDICATION".equals(attrName)) {
                qualDecl.setScopeIndication(CIM_Util.parseCIMBoolean(attrValue, false));
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "SCOPE");
            }
        }
        // Returns null: the effect lives in the declaration, and endBuildQualifierDeclaration only
        // counts SCOPE.
        return null;
    }



    private CIMProperty startBuildProperty(Attributes attributes) throws CIMException {
        ElementName name = null;
        CIMType type = null;
        ElementName classOrigin = null;
        Boolean propagated = null;

        // NAME and TYPE are required, PROPAGATED and CLASSORIGIN optional; in strict mode anything
        // else throws.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                name = new ElementName(attrValue);
            }
            else if ("TYPE".equals(attrName)) {
                type = CIMType.parseType(attrValue);
            }
            else if ("PROPAGATED".equals(attrName)) {
                propagated = string2Boolean(attrValue);
            }
            else if ("CLASSORIGIN".equals(attrName)) {
                classOrigin = new ElementName(attrValue);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "PROPERTY");
            }
        }
        checkNonNullAttribute(name, "NAME", "PROPERTY");
        checkNonNullAttribute(type, "TYPE", "PROPERTY");

        // Created without a value; endBuildProperty sets it from an optional VALUE child.
        CIMProperty property = new CIMProperty(name, type, null);
        if (propagated != null) {
            property.setPropagated(propagated);
        }
        if (classOrigin != null) {
            property.setClassOrigin(classOrigin);
        }
        return property;
    }

    private CIMProperty endBuildProperty(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMProperty property = (CIMProperty)xmlElement.parsedObject;
        String value = null;
        // Takes at most one VALUE plus any number of uniquely named qualifiers; other children
        // throw.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 81434961: // VALUE
                checkDuplicateSubelement(value, child, xmlElement);
                value = (String)child.parsedObject;
                break;
            case 1538654346: // QUALIFIER
                setUniqueQualifier(xmlElement, property, (CIMQualifier)child.parsedObject);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // Set even when no VALUE child exists, so such a property ends with a null value.
        property.setValue(value);
        return property;
    }

    private CIMPropertyArray startBuildPropertyArray(Attributes attributes)
                                                            throws CIMException {
        ElementName name = null;
        CIMType type = null;
        ElementName classOrigin = null;
        Boolean propagated = null;
        int arraySize = CIM_Constants.ARRAYSIZE_NOT_SET;

        // Like PROPERTY, with an additional optional ARRAYSIZE.
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                name = new ElementName(attrValue);
            }
            else if ("TYPE".equals(attrName)) {
                type = CIMType.parseType(attrValue);
            }
            else if ("PROPAGATED".equals(attrName)) {
                propagated = string2Boolean(attrValue);
            }
            else if ("CLASSORIGIN".equals(attrName)) {
                classOrigin = new ElementName(attrValue);
            }
            else if ("ARRAYSIZE".equals(attrName)) {
                arraySize = CIM_Util.parseCIMInteger(attrValue, CIM_Constants.ARRAYSIZE_NOT_SET);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "PROPERTY.ARRAY");
            }
        }
        checkNonNullAttribute(name, "NAME", "PROPERTY");
        checkNonNullAttribute(type, "TYPE", "PROPERTY");

        CIMPropertyArray propertyArray = new CIMPropertyArray(name, type, null);
        if (propagated != null) {
            propertyArray.setPropagated(propagated);
        }
        if (classOrigin != null) {
            propertyArray.setClassOrigin(classOrigin);
        }
        // The array size is applied only when ARRAYSIZE parsed to something other than the not-set
        // marker.
        if (arraySize != CIM_Constants.ARRAYSIZE_NOT_SET) {
            propertyArray.setArraySize(arraySize);
        }
        return propertyArray;
    }

    private CIMPropertyArray endBuildPropertyArray(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMPropertyArray propertyArray = (CIMPropertyArray)xmlElement.parsedObject;
        CIMValueArray valueArray = null;
        // Takes at most one VALUE.ARRAY plus uniquely named qualifiers; other children throw.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 567672668: // VALUE.ARRAY
                checkDuplicateSubelement(valueArray, child, xmlElement);
                valueArray = (CIMValueArray)child.parsedObject;
                break;
            case 1538654346: // QUALIFIER
                setUniqueQualifier(xmlElement, propertyArray, (CIMQualifier)child.parsedObject);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // A missing VALUE.ARRAY leaves the value array null.
        propertyArray.setValueArray(valueArray);
        return propertyArray;
    }

    private CIMPropertyReference startBuildPropertyReference(Attributes attributes)
                                                                throws CIMException {
        ElementName name = null;
        ElementName referenceClass = null;
        ElementName classOrigin = null;
        Boolean propagated = null;

        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                name = new ElementName(attrValue);
            }
            else if ("REFERENCECLASS".equals(attrName)) {
                referenceClass = new ElementName(attrValue);
            }
            else if ("PROPAGATED".equals(attrName)) {
                propagated = string2Boolean(attrValue);
            }
            else if ("CLASSORIGIN".equals(attrName)) {
                classOrigin = new ElementName(attrValue);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "PROPERTY.REFERENCE");
            }
        }
        // Only NAME is required here; REFERENCECLASS, PROPAGATED and CLASSORIGIN are applied only
        // when given.
        checkNonNullAttribute(name, "NAME", "PROPERTY");

        CIMPropertyReference propertyReference = new CIMPropertyReference(name, null);
        if (propagated != null) {
            propertyReference.setPropagated(propagated);
        }
        if (classOrigin != null) {
            propertyReference.setClassOrigin(classOrigin);
        }
        if (referenceClass != null) {
            propertyReference.setReferenceClass(referenceClass);
        }
        return propertyReference;
    }

    private CIMPropertyReference endBuildPropertyReference(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMPropertyReference propertyReference = (CIMPropertyReference)xmlElement.parsedObject;
        CIMReference reference = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 1538362062: // VALUE.REFERENCE
                checkDuplicateSubelement(reference, child, xmlElement);
                reference = (CIMReference)child.parsedObject;
                break;
            case 1538654346: // QUALIFIER
                setUniqueQualifier(xmlElement, propertyReference, (CIMQualifier)child.parsedObject);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // A missing VALUE.REFERENCE leaves the reference null.
        propertyReference.setReference(reference);
        return propertyReference;
    }

    private String endBuildValue(CIMXmlParser.XmlElement element) throws CIMException {
        // VALUE's parsed object is its plain text.
        return createPCData(element);
    }

    private CIMValueArray endBuildValueArray(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // Values are kept in document order; any child other than VALUE throws even outside strict
        // mode.
        CIMValueArray result = new CIMValueArray(xmlElement.childrenCount());
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            int childHash = child.name.hashCode();
            if (childHash == 81434961) { // VALUE
                result.addValue((String)child.parsedObject);
            }
            else {
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        return result;
    }

    private ElementName endBuildHost(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // HOST's text becomes the host name.
        return new ElementName(createPCData(xmlElement));
    }

    private CIMReference endBuildNamespacepath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // This tag pairs a HOST child with a LOCALNAMESPACEPATH child.
        return createClassOrNamespaceReference(xmlElement, false, true);
    }

    private CIMReference endBuildLocalnamespacepath(CIMXmlParser.XmlElement xmlElement)
                                                                throws CIMException {
        StringBuffer buf = new StringBuffer();
        // Each allowed child adds its NAME string, joined with '/': children named root and ns
        // give root/ns.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case -256154309:
                String namespace = child.parsedObject.toString();
                if (buf.length() != 0) {
                    buf.append('/');
                }
                buf.append(namespace);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }

        // No accepted child leaves the buffer empty, which throws.
        if (buf.length() == 0) {
            throw new CIMException("Invalid {0} element", new Object[] {xmlElement.name});
        }

        // The result carries only a namespace; the enclosing path builders add the host or class
        // name.
        return new CIMReference(null, new CIMNamespace(buf.toString()));
    }

    private CIMReference endBuildObjectpath(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        CIMReference reference = null;
        // Exactly one of the two path kinds is accepted; none or two throw.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case -1517248131:
            case 1580437050:
                if (reference != null) {
                    throw new CIMException("Duplicate reference definition in {0}",
                                    new Object[] {xmlElement.name});
                }
                reference = (CIMReference)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        if (reference == null) {
            throw new CIMException("Invalid {0} without subelement",
                            new Object[] {xmlElement.name});
        }
        return reference;
    }

    private CIMReference endBuildClasspath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // CLASSNAME plus NAMESPACEPATH.
        return createClassOrNamespaceReference(xmlElement, true, false);
    }

    private CIMReference endBuildLocalclasspath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // CLASSNAME plus LOCALNAMESPACEPATH.
        return createClassOrNamespaceReference(xmlElement, true, true);
    }

    private CIMReference endBuildInstancepath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // INSTANCENAME plus NAMESPACEPATH.
        return createInstanceReference(xmlElement, false);
    }

    private CIMReference endBuildLocalinstancepath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // INSTANCENAME plus LOCALNAMESPACEPATH.
        return createInstanceReference(xmlElement, true);
    }

    private CIMReference startBuildInstancename(Attributes attributes) throws CIMException {
        ElementName className = null;
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("CLASSNAME".equals(attrName)) {
                className = new ElementName(attrValue);
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "INSTANCENAME");
            }
        }
        checkNonNullAttribute(className, "CLASSNAME", "INSTANCENAME");
        // Starts as a reference that names only the class; keys are added when the element ends.
        return new CIMReference(null, null, className);
    }

    private CIMReference endBuildInstancename(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMReference instancename = (CIMReference)xmlElement.parsedObject;
        // Keys from children handled by endBuildKeybinding and bare KEYVALUE children are set in
        // document order; a bare KEYVALUE key takes the singleton key's name with its own type and
        // text.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case -912858298:
                CIMReference.CIMKey key = (CIMReference.CIMKey)child.parsedObject;
                instancename.setKey(key);
                break;
            case 1304430194: // KEYVALUE
                String value = createPCData(child);
                CIMKeyType valueType = getValueType(child);
                instancename.setKey(new CIMReference.CIMKey(
                    CIMReference.CIMKey.SINGLETON.getElementName(), valueType, value));
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // If setting the keys did not make this an instance reference, as with no key children at
        // all, the singleton key is set.
        if (!instancename.isInstance()) {
            instancename.setKey(CIMReference.CIMKey.SINGLETON);
        }
        return instancename;
    }

    private CIMReference.CIMKey endBuildKeybinding(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // The key name is the NAME attribute kept at start.
        ElementName name = new ElementName((String)xmlElement.parsedObject);
        String value = null;
        CIMKeyType valueType = null;
        CIMReference reference = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 1304430194: // KEYVALUE
                checkDuplicateSubelement(value, child, xmlElement);
                // KEYVALUE's text is the key value and its VALUETYPE the key type.
                value = createPCData(child);
                valueType = getValueType(child);
                break;
            case 1538362062: // VALUE.REFERENCE
                checkDuplicateSubelement(reference, child, xmlElement);
                reference = (CIMReference)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // Exactly one of KEYVALUE or VALUE.REFERENCE is allowed; both throw, and with neither
        // KEYVALUE is reported missing.
        if (value != null) {
            checkUnexpectedSubelement("KEYVALUE", reference, "VALUE.REFERENCE", xmlElement);
            return new CIMReference.CIMKey(name, valueType, value);
        }
        if (reference != null) {
            checkUnexpectedSubelement("VALUE.REFERENCE", value, "KEYVALUE", xmlElement);
            return new CIMReference.CIMKey(name, reference);
        }
        throw newRequiredSubelementMissingException("KEYVALUE", xmlElement);
    }

    private CIMElement endBuildValueReference(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        CIMReference reference = null;
        // Accepts one of six reference forms; a bare CLASSNAME is wrapped into a reference naming
        // only the class, so the result is a CIMReference in every case.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 1580377248: // INSTANCENAME
            case -1517248131:
            case -1517307933: // CLASSNAME
            case 1580437050:
            case -1523269998:
            case -1723343611:
                if (reference != null) {
                    throw new CIMException("{0} must not have more than one subelement",
                                    new Object[] {xmlElement.name});
                }
                if (child.name.hashCode() == -1517307933) { // CLASSNAME
                    ElementName className = (ElementName)child.parsedObject;
                    reference = new CIMReference(null, null, className);
                } else {
                    reference = (CIMReference)child.parsedObject;
                }
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        if (reference == null) {
            throw new CIMException("{0} missing reference subelement",
                                    new Object[] {xmlElement.name});
        }

        return reference;
    }

    private List endBuildValueRefarray(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // Every child must be VALUE.REFERENCE; the list holds their references in order.
        return createListFromChildren(xmlElement, 1538362062); // VALUE.REFERENCE
    }

    private CIMObject endBuildValueObject(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // Exactly one CLASS or INSTANCE; the object itself is returned without any reference.
        CIMObject object = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch (child.name.hashCode()) {
            case 64205144: // CLASS
            case 1337754773: // INSTANCE
                if (object != null) {
                    throw new CIMException("Duplicate object definition in {0}",
                                    new Object[] {xmlElement.name});
                }
                object = (CIMObject)child.parsedObject;
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        if (object == null) {
            throw new CIMException("Invalid {0} without subelement",
                                   new Object[] {xmlElement.name});
        }
        return object;
    }

    private CIMObjectWithReference endBuildValueNamedInstance(CIMXmlParser.XmlElement xmlElement)
                                                                throws CIMException {
        // The four named-object builders share createNamedObject, which reads xmlElement.name to
        // pick the matching rule.
        return createNamedObject(xmlElement);
    }

    private CIMObjectWithReference endBuildValueNamedObject(CIMXmlParser.XmlElement xmlElement)
                                                                throws CIMException {
        return createNamedObject(xmlElement);
    }

    private CIMObjectWithReference endBuildValueObjectWithLocalPath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        return createNamedObject(xmlElement);
    }

    private CIMObjectWithReference endBuildValueObjectWithPath(CIMXmlParser.XmlElement xmlElement)
                                                                throws CIMException {
        return createNamedObject(xmlElement);
    }

    private CIMTable.CellDeclaration startBuildTableCellDeclaration(Attributes attributes,
                                                           int hashTag) throws CIMException {
        String tag;
        // The tag name is only needed for error messages; an unknown hash cannot come from
        // startNewElement and throws IllegalArgumentException.
        switch(hashTag) {
        case -1756132147: // TABLECELL.REFERENCE
            tag = "TABLECELL.REFERENCE";
            break;
        case -1733138820: // TABLECELL.DECLARATION
            tag = "TABLECELL.DECLARATION";
            break;
        default:
            throw new IllegalArgumentException("Illegal tag hash value: " + hashTag);
        }
        ElementName name = null;
        CIMType type = null;
        ElementName refClass = null;
        // Defaults: not an array, no size, no sort position or direction.
        boolean isArray = false;
        int arraySize = CIMTable.CellDeclaration.ARRAYSIZE_NOT_SET;
        Integer cellPos = null;
        int sortPos = CIMTable.CellDeclaration.SORTPOS_NOT_SET;
        int sortDir = CIMTable.CellDeclaration.SORTDIR_NOT_SET;

        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("NAME".equals(attrName)) {
                name = new ElementName(attrValue);
            }
            else if ("TYPE".equals(attrName)) {
                type = CIMType.parseType(attrValue);
            }
            else if ("REFERENCECLASS".equals(attrName)) {
                refClass = new ElementName(attrValue);
            }
            else if ("ISARRAY".equals(attrName)) {
                isArray = string2Boolean(attrValue);
            }
            else if ("ARRAYSIZE".equals(attrName)) {
                // Text that is not a number in ARRAYSIZE, CELLPOS or SORTPOS throws
                // CIMIllegalArgumentException, which the parser reports as invalid data.
                arraySize = CIM_Util.parseCIMInteger(attrValue, CIMTable.CellDeclaration.ARRAYSIZE_NOT_SET);
            }
            else if ("CELLPOS".equals(attrName)) {
                // CELLPOS is held boxed so that a missing attribute shows up as null below.
                cellPos = new Integer(CIM_Util.parseCIMInteger(attrValue, 0));
            }
            else if ("SORTPOS".equals(attrName)) {
                sortPos = CIM_Util.parseCIMInteger(attrValue, CIMTable.CellDeclaration.SORTPOS_NOT_SET);
            }
            else if ("SORTDIR".equals(attrName)) {
                // Only "ASC" and "DESC" set a direction. Any other value, or no attribute, leaves
                // SORTDIR_NOT_SET.
                if ("ASC".equals(attrValue)) {
                    sortDir = CIMTable.CellDeclaration.SORTDIR_ASC;
                } else if ("DESC".equals(attrValue)) {
                    sortDir = CIMTable.CellDeclaration.SORTDIR_DESC;
                }
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "INSTANCENAME");
            }
        }
        // NAME and CELLPOS are required for both cell kinds.
        checkNonNullAttribute(name, "NAME", tag);
        checkNonNullAttribute(cellPos, "CELLPOS", tag);

        switch(hashTag) {
        case -1733138820: // TABLECELL.DECLARATION
            checkNonNullAttribute(type, "TYPE", tag);
            // CELLPOS counts from 1 in the XML and is stored from 0: CELLPOS="3" becomes 2. A
            // declaration cell needs TYPE and has no reference class.
            return new CIMTable.CellDeclaration(name, cellPos.intValue() - 1, false, type,
                                    null, isArray, arraySize, sortPos, sortDir);
        case -1756132147: // TABLECELL.REFERENCE
            checkNonNullAttribute(refClass, "REFERENCECLASS", tag);
            // A reference cell needs REFERENCECLASS and has no type.
            return new CIMTable.CellDeclaration(name, cellPos.intValue() - 1, true,
                                    null, refClass, isArray, arraySize, sortPos, sortDir);
        default:
            throw new IllegalArgumentException("Illegal tag hash value: " + hashTag);
        }
    }

    private Object endBuildTableRowDeclaration(CIMXmlParser.XmlElement xmlElement)
                                                throws CIMException {
        // Cell declarations are added in document order; any other child throws.
        CIMTable.RowDeclaration rowDecl = new CIMTable.RowDeclaration();
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch(child.name.hashCode()) {
            case -1756132147: // TABLECELL.REFERENCE
            case -1733138820: // TABLECELL.DECLARATION
                CIMTable.CellDeclaration cellDecl = (CIMTable.CellDeclaration)child.parsedObject;
                rowDecl.addCellDeclaration(cellDecl);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        // The table is created here and kept in cimTable because its rows need it before the TABLE
        // element ends; returning null keeps this element's children, which endBuildTable skips.
        this.cimTable = new CIMTable(rowDecl);
        return null;
    }

    private CIMTable.Row endBuildTableRow(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // This relies on the row declaration having ended earlier inside the same TABLE.
        if (this.cimTable == null) {
            throw new CIMException("Table row encountered before its row declaration", null);
        }
        // Each row is created by the kept table, so it follows the earlier row declaration.
        CIMTable.Row row = this.cimTable.newRow();

        // The child's position is passed as the value position: the third child goes to position
        // 2, so values must come in cell order.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch(child.name.hashCode()) {
            case 81434961: // VALUE
                String value = (String)child.parsedObject;
                row.setValue(i, value);
                break;
            case 1538362062: // VALUE.REFERENCE
                CIMReference ref = (CIMReference)child.parsedObject;
                row.setValue(i, ref);
                break;
            case -1478078045:
                throw new CIMException("Table value type {0} is not supported",
                            new Object[] {child.name});
            case -1782413308:
                // This child kind stores an explicit null at its position.
                row.setValue(i, (String)null);
                break;
            case 567672668: // VALUE.ARRAY
                CIMValueArray valueArray = (CIMValueArray)child.parsedObject;
                row.setValue(i, valueArray);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }

        return row;
    }

    private CIMTable endBuildTable(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // The table built by the row declaration is taken over and the field cleared, so a later
        // TABLE cannot reuse it.
        CIMTable table2Return = this.cimTable;
        this.cimTable = null;
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch(child.name.hashCode()) {
            case -1722850888:
                // The row declaration already did its work when it ended, so its child is skipped.
                break;
            case -112774324:
                CIMTable.Row row = (CIMTable.Row)child.parsedObject;
                table2Return.addRow(row);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        return table2Return;
    }

    private Object endBuildCim(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // The root must hold exactly one child; that child's object, a message or a declaration,
        // becomes the root's parsedObject, carried by the element getResult returns.
        if (xmlElement.childrenCount() != 1) {
            throw new CIMException("{0} must have one subelement",
                                   new Object[] {xmlElement});
        }
        CIMXmlParser.XmlElement child = xmlElement.getChild(0);
        switch(child.name.hashCode()) {
        case 1672907751: // MESSAGE
            return child.parsedObject;
        case 124455258:
            return child.parsedObject;
        default:
            throw newInvalidSubelementException(child, xmlElement);
        }
    }

    private CIMDeclaration endBuildDeclaration(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // Groups from the three tags handled by the endBuildDeclGroup methods are collected in
        // order; any other child throws.
        CIMDeclaration declaration = new CIMDeclaration();
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch(child.name.hashCode()) {
            case -1075878923:
            case 1995733546:
            case 1995793348:
                CIMDeclaration.CIMGroup group = (CIMDeclaration.CIMGroup)child.parsedObject;
                declaration.add(group);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        return declaration;
    }

    private Object endBuildDeclGroup(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // Each group builder passes its own tag hash so createGroup applies that group's child
        // rules.
        return createGroup(xmlElement, -1075878923);
    }

    private Object endBuildDeclGroupWithName(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        return createGroup(xmlElement, 1995733546);
    }

    private Object endBuildDeclGroupWithPath(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        return createGroup(xmlElement, 1995793348);
    }

    private CIMMessage startBuildMessage(Attributes attributes) throws CIMException {
        String id = null;
        String protocolVersion = null;
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("ID".equals(attrName)) {
                id = attrValue;
            }
            else if ("PROTOCOLVERSION".equals(attrName)) {
                protocolVersion = attrValue;
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "MESSAGE");
            }
        }
        // ID and PROTOCOLVERSION are both required.
        checkNonNullAttribute(id, "ID", "MESSAGE");
        checkNonNullAttribute(protocolVersion, "PROTOCOLVERSION", "MESSAGE");
        return new CIMMessage(id, protocolVersion);
    }

    private CIMMessage endBuildMessage(CIMXmlParser.XmlElement xmlElement) throws CIMException {
        // A message holds exactly one request or response child; the multi forms kept their
        // children because endBuildMultiReqOrRsp returns null, so each nested simple request or
        // response is added here.
        if (xmlElement.childrenCount() != 1) {
            throw new CIMException("{0} must have one subelement",
                                   new Object[] {xmlElement});
        }
        CIMMessage message = (CIMMessage)xmlElement.parsedObject;
        CIMXmlParser.XmlElement child = xmlElement.getChild(0);
        switch (child.name.hashCode()) {
        case 662233484:
            message.addRequest((CIMMessage.CIMRequest)child.parsedObject);
            break;
        case 1436458181:
            for (int i=0; i<child.childrenCount(); i++) {
                CIMXmlParser.XmlElement subChild = child.getChild(i);
                // Only simple requests may appear in the multi request, and only simple responses
                // in the multi response.
                if (!(subChild.name.hashCode() == 662233484)) {
                    throw newInvalidSubelementException(subChild, child);
                }
                message.addRequest((CIMMessage.CIMRequest)subChild.parsedObject);
            }
            break;
        case 662233917:
            message.addResponse((CIMMessage.CIMResponse)child.parsedObject);
            break;
        case 1436458614:
            for (int i=0; i<child.childrenCount(); i++) {
                CIMXmlParser.XmlElement subChild = child.getChild(i);
                if (!(subChild.name.hashCode() == 662233917)) {
                    throw newInvalidSubelementException(subChild, child);
                }
                message.addResponse((CIMMessage.CIMResponse)subChild.parsedObject);
            }
            break;
        default:
            throw newInvalidSubelementException(child, xmlElement);
        }
        return message;
    }

    private Object endBuildSimpleReqOrRsp(CIMXmlParser.XmlElement xmlElement,
                                          boolean isRequest) throws CIMException {
        // Exactly one child; which tags pass depends on isRequest, and the child's object is
        // handed on unchanged.
        if (xmlElement.childrenCount() != 1) {
            throw new CIMException("{0} must have one subelement",
                                   new Object[] {xmlElement});
        }
        CIMXmlParser.XmlElement child = xmlElement.getChild(0);
        switch(child.name.hashCode()) {
        case -237445441:
        case 1729091528:
            if (isRequest) {
                return child.parsedObject;
            } else {
                throw newInvalidSubelementException(child, xmlElement);
            }
        case 510174379:
        case 2128042018:
            if (!isRequest) {
                return child.parsedObject;
            } else {
                throw newInvalidSubelementException(child, xmlElement);
            }
        default:
            throw newInvalidSubelementException(child, xmlElement);
        }
    }

    private Object endBuildMultiReqOrRsp(CIMXmlParser.XmlElement xmlElement) {
        // Returns null so endElement keeps the children for endBuildMessage.
        return null;
    }

    private CIMMessage.CIMRequest endBuildIMethodCall(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // methodName is the NAME attribute kept at start.
        String methodName = (String)xmlElement.parsedObject;
        CIMNamespace namespace = null;
        // First pass: find the single required LOCALNAMESPACEPATH, because the request is
        // constructed with its namespace before any parameter is added.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            if (child.name.hashCode() == -715442571) { // LOCALNAMESPACEPATH
                if (namespace != null) {
                    throw newDuplicateSubelementException(child, xmlElement);
                }
                CIMReference ref = (CIMReference)child.parsedObject;
                namespace = ref.getNamespace();
            }
        }
        checkNonNullSubelement(namespace, "LOCALNAMESPACEPATH", xmlElement);

        CIMMessage.CIMRequest request = new CIMMessage.CIMRequest(methodName, namespace);
        // Second pass: parameter values are added in document order, the namespace child is
        // skipped and anything else throws.
        for (int i=0; i<xmlElement.childrenCount(); i++) {
            CIMXmlParser.XmlElement child = xmlElement.getChild(i);
            switch(child.name.hashCode()) {
            case -715442571: // LOCALNAMESPACEPATH
                break;
            case -1369461235:
                CIMMessage.CIMParamValue paramValue = (CIMMessage.CIMParamValue)child.parsedObject;
                request.add(paramValue);
                break;
            default:
                throw newInvalidSubelementException(child, xmlElement);
            }
        }
        return request;
    }

    private CIMMessage.CIMResponse endBuildIMethodResponse(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        String methodName = (String)xmlElement.parsedObject;
        CIMXmlParser.XmlElement child;
        // No child gives an empty response; more than one child throws.
        switch (xmlElement.childrenCount()) {
        case 0:  child = null; break;
        case 1:  child = xmlElement.getChild(0); break;
        default: throw newMoreThanOneSubelementException(xmlElement);
        }
        if (child == null) {
            return new CIMMessage.CIMResponse(methodName, null, null);
        }
        switch(child.name.hashCode()) {
        case 66247144: // ERROR
            // ERROR's object is the {code, description} array built by startBuildError.
            Object[] args = (Object[])child.parsedObject;
            return new CIMMessage.CIMResponse(methodName,
                ((Integer)args[0]).intValue(), (String)args[1]);
        case 1520487992:
            // The return-value child kept its own children (endBuildIReturnValue returns null);
            // they must all share the first child's tag, which also sets the return-value type. An
            // empty one gives the same empty response as no child.
            if (child.childrenCount() > 0) {
                CIMElementList returnValues = createListFromChildren(child, 0);
                CIMMessage.CIMReturnValueType returnValueType =
                    CIMMessage.CIMReturnValueType.parseFromXmlTag(child.getChild(0).name);
                return new CIMMessage.CIMResponse(methodName, returnValueType, returnValues);
            }
            return new CIMMessage.CIMResponse(methodName, null, null);
        default:
            throw newInvalidSubelementException(child, xmlElement);
        }
    }

    private CIMMessage.CIMParamValue endBuildIParamValue(CIMXmlParser.XmlElement xmlElement)
                                                            throws CIMException {
        // name is the NAME attribute kept at start.
        String name = (String)xmlElement.parsedObject;
        CIMXmlParser.XmlElement child;
        switch (xmlElement.childrenCount()) {
        case 0:  child = null; break;
        case 1:  child = xmlElement.getChild(0); break;
        default: throw newMoreThanOneSubelementException(xmlElement);
        }
        // No child gives a parameter with a null String value.
        if (child == null) {
            return new CIMMessage.CIMParamValue(name, (String)null);
        }
        // Each accepted child kind maps to the matching CIMParamValue constructor; CLASSNAME uses
        // the one with an extra true argument.
        switch(child.name.hashCode()) {
        case -1733825327:
            return new CIMMessage.CIMParamValue(name, (CIMObjectWithReference)child.parsedObject);
        case 64205144: // CLASS
            return new CIMMessage.CIMParamValue(name, (CIMClass)child.parsedObject);
        case -1517307933: // CLASSNAME
            return new CIMMessage.CIMParamValue(name, (ElementName)child.parsedObject, true);
        case 1580377248: // INSTANCENAME
            return new CIMMessage.CIMParamValue(name, (CIMReference)child.parsedObject);
        case 81434961: // VALUE
            return new CIMMessage.CIMParamValue(name, (String)child.parsedObject);
        case 567672668: // VALUE.ARRAY
            return new CIMMessage.CIMParamValue(name, (CIMValueArray)child.parsedObject);
        case 1538362062: // VALUE.REFERENCE
            return new CIMMessage.CIMParamValue(name, (CIMReference)child.parsedObject);
        case 1337754773: // INSTANCE
            return new CIMMessage.CIMParamValue(name, (CIMInstance)child.parsedObject);
        case 1991131638: // QUALIFIER.DECLARATION
            return new CIMMessage.CIMParamValue(name,
                (CIMQualifierDeclaration)child.parsedObject);
        default:
            throw newInvalidSubelementException(child, xmlElement);
        }
    }

    private Object endBuildIReturnValue(CIMXmlParser.XmlElement xmlElement) {
        // Returns null so endElement keeps the children for endBuildIMethodResponse.
        return null;
    }

    private Object startBuildError(Attributes attributes) throws CIMException {
        int errorCode = 0;
        // Presence is tracked separately because 0 is also the starting code value.
        boolean errorCodeSeen = false;
        String errorDescription = null;
        for (int i=0; i<attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String attrValue = attributes.getValue(i);
            if ("CODE".equals(attrName)) {
                errorCode = CIM_Util.parseCIMInteger(attrValue, 0);
                errorCodeSeen = true;
            }
            else if ("DESCRIPTION".equals(attrName)) {
                errorDescription = attrValue;
            }
            else if (strictValidating) {
                throw newAttributeNotAllowedException(attrName, "ERROR");
            }
        }
        if (!errorCodeSeen) {
            throw newRequiredAttributeMissingException("CODE", "ERROR");
        }
        // Packed as {Integer code, description or null}; ERROR's end keeps this array and
        // endBuildIMethodResponse unpacks it.
        return new Object [] {new Integer(errorCode), errorDescription};
    }

    /**
     * The element whose end tag is awaited; null before the root starts and after it ends, and the
     * IGNORED marker inside a skipped subtree.
     */
    private CIMXmlParser.XmlElement currentElement;
    /**
     * Open enclosing elements, innermost on top; endElement pops one per end tag.
     */
    private Stack elementStack;
    /**
     * The error that stops parsing; each callback returns early once it is set, and getResult
     * rethrows it.
     */
    private CIMException parseException;
    /**
     * Off by default and not reset by reinit.
     */
    private boolean strictValidating;
    /**
     * The root element after its end tag; any later event becomes an error.
     */
    private CIMXmlParser.XmlElement completedElement;
    /**
     * Number of open skipped elements; while positive, start builders are bypassed.
     */
    private int ignoreCount;

    /**
     * Table created by a row declaration and held until the enclosing TABLE ends; a row fails
     * while this is null.
     */
    private CIMTable cimTable = null;
}
