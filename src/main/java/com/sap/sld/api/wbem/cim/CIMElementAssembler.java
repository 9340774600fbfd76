package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

import java.text.MessageFormat;
import java.util.Stack;

/**
 * A class that constructs a CIM element tree as instructed.
 * The instructions are given by a series of calls to addNewElement and
 * finishCurrentElement.<br>
 * Finally, the CIM element tree is taken by a call to
 * <code>getResultElement()</code>.
 * <p/>
 * Elements of <code>CIMElementReplacement</code> type are placeholders;
 * when finished they are replaced by the element returned by their
 * <code>toCounterpart()</code> method.
 */

public abstract class CIMElementAssembler {

/**
 * Holds unfinished ancestors of currentElement; the deepest open element is kept in
 * currentElement, not on the stack.
 */
private final Stack      elementStack = new Stack();
private CIMElement       currentElement;
private CIMElement       resultElement;

/**
 * Resets this stateful (!) object before a new CIM element assembly.
 * Can be called when uncertain that previous assembly failed by exception.
 */
public
	void reinit() {

		// cleanup before proceeding
		elementStack.clear();
		currentElement  = null;
		resultElement   = null;
	}

/**
 * Starts the description of a new CIM element.<br>
 * Note that the element is not added to its superelement immediately. Instead,
 * its insertion is deferred until <code>finishCurrentElement()</code> is called.
 * <br>New elements not yet added to their superelement are
 * kept in a stack.
 *
 * @param newElement The new object that is to receive subelements. Can
 * be a <code>CIMElementReplacement</code> object.
 */
public
	void addNewElement(CIMElement newElement)
	{
		// The previous element becomes the parent; the child is attached to it only when the child
		// is finished.
		if (currentElement != null) {
			// new subelement for superelement:
			// do not set subelement now, defer until completed
			elementStack.push(currentElement);
		}
		currentElement = newElement;
	}

public
	void addNewObjectWithReference()
	{
		addNewElement(new CIMObjectWithReferenceReplacement());
	}

public
	void addNewReferenceKey(ElementName name)
	{
		addNewElement(new CIMKeyReplacement(name));
	}

public
	void addNewParamValue(String name, CIMMessage.CIMParamValueType type) throws CIMException
	{
		// only these parameter value types may be created without a value
		switch (type.getID()) {
			// Only these type ids may be created without a value; any other id throws before the
			// stack is touched.
			case CIMMessage.CIMParamValueType.ID_CLASS:
			case CIMMessage.CIMParamValueType.ID_INSTANCE:
			case CIMMessage.CIMParamValueType.ID_INSTANCENAME:
			case CIMMessage.CIMParamValueType.ID_QUALIFIERDECLARATION:
			case CIMMessage.CIMParamValueType.ID_VALUEARRAY:
			case CIMMessage.CIMParamValueType.ID_VALUENAMEDINSTANCE:
			case CIMMessage.CIMParamValueType.ID_VALUEREFERENCE:
				break;
			default: {
				throw new CIMException("Can not add an empty parameter value of type {0}",
					new Object[] {type.toXmlTag()});
			}
		}

		addNewElement(new CIMMessage.CIMParamValue(name, type, null));
	}

/**
 * See <code>addNewElement()</code> for a description.
 */
public
	CIMElement finishCurrentElement() throws CIMException
	{
		if (currentElement == null) {
			throw new IllegalStateException("No current element to finish");
		}

		// Placeholders are completed and swapped for their real element before being attached, so
		// parents never receive a replacement.
		if (currentElement instanceof CIMElementReplacement) {
			CIMElementReplacement replacement = (CIMElementReplacement) currentElement;
			finishReplacement(replacement);
			currentElement = replacement.toCounterpart();
		}

		CIMElement result = currentElement;
		// Finishing the outermost element stores the result; a later result overwrites one that
		// was not taken.
		if (elementStack.isEmpty()) {
			currentElement = null;
			resultElement  = result;
		} else {
			// Attaching to the parent may throw CIMException, which leaves the stack inconsistent
			// until reinit is called.
			CIMElement parent = (CIMElement) elementStack.pop();
			parent.addSubelement(currentElement);
			currentElement = parent;
		}

		return result;
	}

protected abstract
	void finishReplacement(CIMElementReplacement replacementElement);

/**
 * Returns the result element and clears it, so that it can be taken only once.
 *
 * @exception IllegalStateException If getResultElement() already called or
 * no result element is available for other reasons (nothing added).
 */
public
	CIMElement getResultElement()
	{
		if (resultElement == null) {
			throw new IllegalStateException("No result element available");
		}

		// Cleared in finally so each result can be taken only once; a second call throws.
		try {
			return resultElement;
		} finally {
			resultElement = null;
		}
	}

/**
 * Returns whether a result has been produced so far.
 * This is the case
 * iff at least one call to <code>finishCurrentElement()</code>
 * completed the outermost element since the last call to <code>getResultElement()</code>
 */
public
	boolean isFinished() {
		return resultElement != null;
	}

/**
 * Represents a preliminary placeholder element that extends <code>CIMElement</code>,
 * and is used instead of a counterpart element in cases where it would be more
 * complicated to use the counterpart element directly.
 */
protected static
	abstract class CIMElementReplacement extends CIMElement {
/**
 * Placeholders exist only during assembly, so cloning and visiting them are rejected.
 */
protected final
	void cloneMembers(boolean clonePerElement) {
		throw new UnsupportedOperationException(java.text.MessageFormat.format(
			/*NOI18N*/"Cloning not supported for {0}",
			new Object[] {MiscUtil.getClassName(this)}));
	}

protected final
	void acceptVisitor(CIMElementVisitor elementVisitor) {
		throw new UnsupportedOperationException(MessageFormat.format(
			/*NOI18N*/"acceptVisitor() not supported for {0}",
			new Object[] {MiscUtil.getClassName(this)}));
	}

// returns the counterpart element
abstract
	CIMElement toCounterpart();
}

/**
 * An element for receiving subelements that describe an object
 * and its reference in any order.
 */
protected final static
	class CIMObjectWithReferenceReplacement extends CIMElementReplacement {
private CIMReference reference;
private CIMObject    object;

protected
	void addSubelement(CIMElement subelement) throws CIMException
	{
		if (subelement instanceof CIMReference) {
			// Reference and object may arrive in either order, but each may appear only once.
			checkDuplicateSubelement(reference);
			reference = (CIMReference) subelement;
		} else
		if (subelement instanceof CIMObject) {
			checkDuplicateSubelement(object);
			object = (CIMObject) subelement;
		} else {
			throw newInvalidSubelementException(subelement);
		}
	}

public
	CIMElement toCounterpart() {
		// Either part may still be null if its subelement never arrived.
		return new CIMObjectWithReference(reference, object);
	}

public
	CIMObject getObject() {
		return object;
	}

public
	CIMReference getReference() {
		return reference;
	}

public
	void setReference(CIMReference ref) {
		reference = ref;
	}
}

/**
 * An element for an instance or instancename key which receives the
 * reference value as subelement.
 */
protected final static
	class CIMKeyReplacement extends CIMElementReplacement {
private final ElementName name;
private CIMReference      reference;

CIMKeyReplacement(ElementName keyName)
{
	name = keyName;
}

protected
	void addSubelement(CIMElement subelement) throws CIMException
	{
		if (subelement instanceof CIMReference) {
			checkDuplicateSubelement(reference);
			reference = (CIMReference) subelement;
		} else {
			throw newInvalidSubelementException(subelement);
		}
	}

public
	CIMElement toCounterpart() {
		// The key reference may be null when no reference subelement was added.
		return new CIMReference.CIMKey(name, reference);
	}
}
}
