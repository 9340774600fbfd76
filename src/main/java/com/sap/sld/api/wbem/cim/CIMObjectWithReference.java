package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;

public final class CIMObjectWithReference extends CIMElement implements ICIMMergeableElement {
  
  private CIMReference reference;
  private CIMObject object;
  
  /**
   * Constructs a new <code>CIMObjectWithReference</code> with the given <code>reference</code> and
   * <code>object</code>. The <code>object</code> is regarded to belong to the given
   * reference.
   * 
   * @param reference the associated reference; must not be null
   * @param object the associated object; must not be null
   * @throws CIMIllegalArgumentException if <code>reference</code>
   * or <code>object</code> are null, or if <code>object</code> is a class and
   * <code>reference</code> is not a class-level reference, or vice versa
   */
  public CIMObjectWithReference(CIMReference reference, CIMObject object) throws CIMIllegalArgumentException {
    set(reference, object);
  }
  
  /**
   * Sets the associated reference ({@link #setReference setReference}) and object
   * ({@link #setObject setObject}).
   * 
   * @param reference the new reference; must not be null
   * @param object the new object; must not be null
   * @throws CIMIllegalArgumentException if <code>reference</code>
   * or <code>object</code> are null, or if <code>object</code> is a class and
   * <code>reference</code> is not a class-level reference, or vice versa
   */
  private void set(CIMReference reference, CIMObject object) throws CIMIllegalArgumentException {
    // Both arguments are validated and their kinds compared before either field changes, so a
    // failed call leaves the pair as it was.
    checkWritable();
    InternalUtil.checkNonNull(object, "Object", this);
    InternalUtil.checkNonNull(reference, "Reference", this);
    InternalUtil.checkNonNamespace(reference, "Reference", this);
    boolean objIsClass = object instanceof CIMClass;
    boolean refIsClass = reference.isClass();
    // A class object must pair with a class-level reference and an instance with an instance
    // reference.
    if (objIsClass != refIsClass) {
      throw new CIMIllegalArgumentException("Object and reference type mismatch. Object is {0}, but reference is {1}.",
          new Object[]{objIsClass ? "a class" : "an instance", refIsClass ? "a class" : "an instance"});
    }
    this.object = (CIMObject)object.getWritable();
    this.reference = (CIMReference)reference.getWritable();
  }
  
  protected void cloneMembers(boolean deep) {
    if (deep) {
      // A shallow clone shares object and reference with the source; only a deep clone copies
      // them.
      object = (CIMObject)object.clone();
      reference = (CIMReference)reference.clone();
    }
  }
  
  protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
    if (visitor.startObjectWithReference(this)) {
      reference.acceptVisitor(visitor);
      object.acceptVisitor(visitor);
      visitor.endObjectWithReference(this);
    }
  }
  
  protected void addSubelement(CIMElement subelement) {
    addSubelementNotSupported();
  }
  
  // ICIMMergeableElement method
  public void merge(ICIMMergeableElement source) {
    checkWritable();
    CIMObjectWithReference sourceObjWRef = (CIMObjectWithReference)source;
    // Only the object is merged; this element keeps its own reference.
    object.merge(sourceObjWRef.object);
  }
  
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj instanceof CIMObjectWithReference) {
      CIMObjectWithReference other = (CIMObjectWithReference)obj;
      return reference.equals(other.reference) && object.equals(other.object);
    }
    return false;
  }
  
  public int hashCode() {
    // Hashes on the reference alone, consistent with equals, which requires equal references.
    return reference.hashCode();
  }
  
  public CIMObject getObject() {
    return object;
  }
  
  public CIMReference getReference() {
    return reference;
  }
  
  /**
   * Reuses the current reference, so the new object must match its class/instance level.
   */
  public void setObject(CIMObject object) throws CIMIllegalArgumentException {
    set(reference, object);
  }
  
  /**
   * Reuses the current object, so the new reference must match its class/instance level.
   */
  public void setReference(CIMReference reference) throws CIMIllegalArgumentException {
    set(reference, object);
  }
  
  public String toString() {
    return reference.toString();
  }
}
