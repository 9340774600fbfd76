/*
 * Base for CIM classes and instances that keep their properties in a name-keyed set, created
 * lazily. The typed getters, setters and removers all go through getPropertyImpl or
 * removePropertyImpl, which return null when no property has the name or when the one found has a
 * different Kind. A null set stands for "no properties", and several paths restore null when the
 * set becomes empty. Iteration by kind wraps the set's iterator in KindIterator, and cloning
 * rebuilds or copies the set depending on the filters requested.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class CIMObject extends CIMNamedElementWQ {
  
  /**
   * Null until setBaseProperty first runs; it is set back to null by clearProperties, by a
   * filtered clone that keeps nothing, and when a visit finds it empty.
   */
  private AbstractNamedElementSet properties;
  
  /**
   * Constructs a new <code>CIMObject</code> with the given name.
   * @param name the name of the CIM object
   */
  protected CIMObject(ElementName name) {
    super(name);
  }
  
  protected final void acceptVisitorForProperties(CIMElementVisitor visitor) throws CIMException {
    if (properties != null) {
      // An empty set is dropped here, so later size and lookup calls take the cheaper null path.
      if (properties.isEmpty()) {
        properties = null;
      } else {
        properties.acceptVisitor(visitor, null, this);
      }
    }
  }
  
  protected final void addSubelementBaseProperty(CIMBaseProperty baseProperty) throws CIMException {
    // With a null kind, the lookup finds an existing property of the same name whatever its kind,
    // so the duplicate check covers a name already used by an array or a reference too.
    checkDuplicateSubelement(getPropertyImpl(baseProperty.getElementName(), null));
    setBaseProperty(baseProperty);
  }
  
  /**
   * Copies all properties from the given <code>CIMObject</code>. The properties cloned from
   * the given object are merged into this object's properties. Local properties of this object
   * are not replaced.
   * 
   * @param sourceObject the object whose properties are to be copied
   */
  protected final void mergeWritable(final CIMObject sourceObject) {
    mergeQualifiers(sourceObject);
    // A property that already exists here is merged from the source, and only names missing here
    // get a clone of the source property, so this object never shares a property instance with the
    // source.
    for (final Iterator iter = sourceObject.iterateProperties(null); iter.hasNext();) {
      final CIMBaseProperty sourceProp = (CIMBaseProperty)iter.next();
      final ElementName name = sourceProp.getElementName();
      final CIMBaseProperty targetProp = getBaseProperty(name);
      if (targetProp != null) {
        targetProp.merge(sourceProp);
      }
      else {
        setBaseProperty((CIMBaseProperty)sourceProp.clone());
      }
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public final Object clone(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, Set propertyNames) {
    // cloneMembers runs on the copy, so the property set it rebuilds or replaces is the copy's own
    // field and not this object's.
    final CIMObject clone = (CIMObject)super.cloneImpl(false);
    clone.cloneMembers(localOnly, includeQualifiers, includeClassOrigin, propertyNames);
    return clone;
  }
  
  /**
   * Clones all members of the derived <code>CIMObject</code>. This includes the properties of
   * this object, if any. If <code>includeQualifiers</code> is false, qualifiers are not cloned.
   * This method is equivalent to {@link #cloneMembers(boolean, boolean, boolean, java.util.Set)
   * cloneMembers(false, includeQualifiers, true, null)}.
   * 
   * @param includeQualifiers if true, qualifiers of the derived <code>CIMObject</code> are cloned as well
   */
  protected final void cloneMembersWQ(boolean includeQualifiers) {
    cloneMembers(false, includeQualifiers, true, null);
  }
  
  /**
   * {@inheritDoc}
   */
  protected void cloneMembers(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, Set propertyNames) {
    super.cloneMembersWQ(includeQualifiers);
    // Per-property copying is needed only when a filter applies; with localOnly false, qualifiers
    // included and no name set, the else branch clones the whole set at once.
    if (localOnly || !includeQualifiers || propertyNames != null) {
      if (properties != null) {
        final AbstractNamedElementSet clonedProperties = AbstractNamedElementSet.newInstance(false);
        for (final Iterator iter = iterateProperties(null); iter.hasNext();) {
          final CIMBaseProperty property = (CIMBaseProperty)iter.next();
          // Example: with localOnly true, a propagated property A and a local property B, and
          // propertyNames containing only B, only B is cloned.
          if (localOnly && property.isPropagated())
            continue;
          if (propertyNames != null) {
            final ElementName name = property.getElementName();
            if (!propertyNames.contains(name))
              continue;
          }
          final CIMBaseProperty clonedProperty = (CIMBaseProperty)property.clone(includeQualifiers);
          // The class origin is cleared on the clone only; the property being iterated keeps its
          // own.
          if (!includeClassOrigin)
            clonedProperty.setClassOrigin(null);
          clonedProperties.set(clonedProperty, this);
        }
        // A filter that excludes every property, such as an empty propertyNames set, leaves null
        // and not an empty set.
        properties = clonedProperties.isEmpty() ? null : clonedProperties;
      }
    } else {
      properties = AbstractNamedElementSet.clone(properties);
      if (!includeClassOrigin) {
        // This walks the freshly cloned set assigned just above, so clearing class origins does
        // not touch the source object's properties.
        for (final Iterator iter = iterateProperties(null); iter.hasNext();) {
          final CIMBaseProperty property = (CIMBaseProperty)iter.next();
          property.setClassOrigin(null);
        }
      }
    }
  }
  
  protected final boolean equalsProperties(final CIMObject other) {
    // A null set counts as zero, so an object with no set and one with an empty set compare equal.
    final int thisCount = properties == null ? 0 : properties.size();
    final int otherCount = other.properties == null ? 0 : other.properties.size();
    if (thisCount != otherCount)
      return false;
    if (thisCount == 0)
      return true;
    for (Iterator iter = iterateProperties(null); iter.hasNext();) {
      final CIMBaseProperty thisProperty = (CIMBaseProperty)iter.next();
      // Because the counts match, each property of this object found by name in the other covers
      // both sets; a missing name yields null, which the property's equals rejects.
      final CIMBaseProperty otherProperty = other.getBaseProperty(thisProperty.getElementName());
      if (!thisProperty.equals(otherProperty))
        return false;
    }
    return true;
  }
  
  public abstract boolean isAssociation();
  
  public final void setBaseProperty(CIMBaseProperty property) {
    if (properties == null) {
      properties = AbstractNamedElementSet.newInstance(false);
    }
    // The set receives the writable form of the property and is keyed by its element name, which
    // getPropertyImpl uses for lookups.
    properties.set((CIMBaseProperty)property.getWritable(), this);
  }
  
  public final void setValue(ElementName name, String value) throws CIMIllegalStateException {
    // A same-named property of another kind also yields null, so setting a value on an array name
    // raises the "No property named" error.
    final CIMProperty property = (CIMProperty)getPropertyImpl(name, CIMBaseProperty.Kind.PROPERTY);
    if (property == null) {
      throw new CIMIllegalStateException("No property named {0} found in {1}", new Object[]{name, this});
    }
    property.setValue(value);
  }
  
  public final void setValueArray(ElementName name, CIMValueArray valueArray) throws CIMIllegalStateException {
    final CIMPropertyArray propertyArray = (CIMPropertyArray)getPropertyImpl(name, CIMBaseProperty.Kind.ARRAY);
    if (propertyArray == null) {
      throw new CIMIllegalStateException("No property array named {0} found in {1}", new Object[]{name, this});
    }
    propertyArray.setValueArray(valueArray);
  }
  
  public final void setReference(ElementName name, CIMReference reference) throws CIMIllegalStateException {
    final CIMPropertyReference propertyReference = (CIMPropertyReference)getPropertyImpl(name, CIMBaseProperty.Kind.REFERENCE);
    if (propertyReference == null) {
      throw new CIMIllegalStateException("No property reference named {0} found in {1}", new Object[]{name, this});
    }
    propertyReference.setReference(reference);
  }
  
  public final CIMBaseProperty removeBaseProperty(ElementName name) {
    return removePropertyImpl(name, null);
  }
  
  public final CIMProperty removeProperty(ElementName name) {
    return (CIMProperty)removePropertyImpl(name, CIMBaseProperty.Kind.PROPERTY);
  }
  
  public final CIMPropertyArray removePropertyArray(ElementName name) {
    return (CIMPropertyArray)removePropertyImpl(name, CIMBaseProperty.Kind.ARRAY);
  }
  
  public final CIMPropertyReference removePropertyReference(ElementName name) {
    return (CIMPropertyReference)removePropertyImpl(name, CIMBaseProperty.Kind.REFERENCE);
  }
  
  /**
   * @param name the name of the property to find
   * @param kind the kind of the property to find, or <code>null</code> if any <code>CIMBaseProperty</code>
   * is to be returned
   * @return the removed <code>CIMBaseProperty</code>, or <code>null</code> if this object does not contain
   * a property with the specified name or kind
   */
  private CIMBaseProperty removePropertyImpl(ElementName name, CIMBaseProperty.Kind kind) {
    if (properties == null)
      return null;
    // The property is removed before its kind is known; when the kind does not match, it is put
    // back and null is returned. Example: removeProperty on a name that holds an ARRAY reinserts
    // the array and returns null.
    final CIMBaseProperty baseProperty = (CIMBaseProperty)properties.remove(name, this);
    if (kind == null)
      return baseProperty;
    if (baseProperty != null) {
      if (baseProperty.getKind().equals(kind))
        return baseProperty;
      properties.set(baseProperty, this);
    }
    return null;
  }
  
  public final CIMBaseProperty getBaseProperty(ElementName name) {
    return getPropertyImpl(name, null);
  }
  
  public final CIMProperty getProperty(ElementName name) {
    return (CIMProperty)getPropertyImpl(name, CIMBaseProperty.Kind.PROPERTY);
  }
  
  public final CIMPropertyArray getPropertyArray(ElementName name) {
    return (CIMPropertyArray)getPropertyImpl(name, CIMBaseProperty.Kind.ARRAY);
  }
  
  public final CIMPropertyReference getPropertyReference(ElementName name) {
    return (CIMPropertyReference)getPropertyImpl(name, CIMBaseProperty.Kind.REFERENCE);
  }
  
  public final String getValue(ElementName name) {
    final CIMProperty property = (CIMProperty)getPropertyImpl(name, CIMBaseProperty.Kind.PROPERTY);
    return property == null ? null : property.getValue();
  }
  
  public final CIMValueArray getValueArray(ElementName name) {
    final CIMPropertyArray propertyArray = (CIMPropertyArray)getPropertyImpl(name, CIMBaseProperty.Kind.ARRAY);
    return propertyArray == null ? null : propertyArray.getValueArray();
  }
  
  public final CIMReference getReference(ElementName name) {
    final CIMPropertyReference propertyReference = (CIMPropertyReference)getPropertyImpl(name, CIMBaseProperty.Kind.REFERENCE);
    return propertyReference == null ? null : propertyReference.getReference();
  }
  
  /**
   * @param name the name of the property to find
   * @param kind the kind of the property to find, or <code>null</code> if any <code>CIMBaseProperty</code>
   * is to be returned
   * @return the <code>CIMBaseProperty</code> that corresponds to the given kind, or <code>null</code> if
   * this object does not contain a property with the specified name or kind
   */
  private CIMBaseProperty getPropertyImpl(ElementName name, CIMBaseProperty.Kind kind) {
    if (properties == null)
      return null;
    // Lookup is by name only, and the kind filter is applied afterwards.
    final CIMBaseProperty baseProperty = (CIMBaseProperty)properties.get(name);
    if (kind == null)
      return baseProperty;
    if (baseProperty != null && baseProperty.getKind().equals(kind))
      return baseProperty;
    return null;
  }
  
  public final Iterator iterateProperties(CIMBaseProperty.Kind kind) {
    if (properties == null)
      return Collections.EMPTY_LIST.iterator();
    // A null kind iterates every property, while a given kind wraps the set iterator so that only
    // matching properties are returned.
    if (kind == null)
      return properties.iterator(this);
    else
      return new KindIterator(properties.iterator(this), kind);
  }
  
  public final int countProperties(CIMBaseProperty.Kind kind) {
    if (properties == null)
      return 0;
    if (kind == null)
      return properties.size();
    int count = 0;
    // The loop body is empty: each pass advances the filtered iterator and adds one to count.
    for (Iterator iterator = iterateProperties(kind); iterator.hasNext(); count++, iterator.next());
    return count;
  }
  
  public final void clearProperties() {
    checkWritable();
    properties = null;
  }
  
  /**
   * Filters a property iterator down to one Kind. next holds the element found in advance, and
   * last holds the element most recently returned, which is what remove needs.
   */
  private static class KindIterator implements Iterator {
    
    private final Iterator iterator;
    private final CIMBaseProperty.Kind kind;
    private CIMBaseProperty next;
    private CIMBaseProperty last;
    
    KindIterator(Iterator iterator, CIMBaseProperty.Kind kind) {
      this.iterator = iterator;
      this.kind = kind;
    }
    
    private void findNext() {
      for (; iterator.hasNext();) {
        final CIMBaseProperty candidate = (CIMBaseProperty)iterator.next();
        // Moving the underlying iterator past the returned element means its remove would now act
        // on a different element. Clearing last makes remove fail instead. Example: after next()
        // returns A, calling hasNext() steps past B, so a following remove() throws rather than
        // deleting B.
        last = null;
        if (candidate.getKind().equals(kind)) {
          next = candidate;
          return;
        }
      }
    }
    
    public boolean hasNext() {
      if (next == null)
        findNext();
      return next != null;
    }
    
    public Object next() {
      // hasNext runs the look-ahead when needed, and next is then cleared so the following call
      // searches again.
      if (hasNext()) {
        last = next;
        next = null;
        return last;
      }
      throw new NoSuchElementException("No more elements of kind '" + kind.toString() + "'");
    }
    
    public void remove() {
      if (last == null)
        throw new IllegalStateException("No element to remove");
      // This relies on the underlying iterator still sitting on last, which findNext guarantees by
      // clearing last whenever it advances.
      iterator.remove();
    }
  }
}
