/*
 * Models a scalar CIM property made of a CIMType and a string value, where a null value means the
 * property has no value. The constructors go through setType and setValue, so the writability and
 * non-null type checks apply from the start. Equality compares the name, type, class origin,
 * propagated flag and qualifiers before it compares values by type, and the hash uses the name
 * only. merge takes over the qualifiers and, only while this property has no value, the source's
 * value.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;

public final class CIMProperty extends CIMBaseProperty {
  
  private CIMType type;
  private String value;
  
  /**
   * Constructs a new <code>CIMProperty</code> with the given <code>name</code>,
   * <code>type</code> and <code>value</code>.
   *
   * @param type the new property's type; must not be null
   * @param value see {@link #setValue setValue}
   */
  public CIMProperty(ElementName name, CIMType type, String value) {
    super(name);
    setType(type);
    setValue(value);
  }
  
  /**
   * Constructs a new boolean <code>CIMProperty</code> with the given <code>name</code>.
   */
  public CIMProperty(ElementName name, boolean value) {
    // The boolean is converted to its CIM string form and then stored as a BOOLEAN-typed value.
    this(name, CIMType.BOOLEAN, CIM_Util.toCIMBoolean(value));
  }
  
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj instanceof CIMProperty) {
      final CIMProperty other = (CIMProperty)obj;
      boolean ok =
        getElementName().equals(other.getElementName()) && type.equals(other.type) &&
        MiscUtil.equals(getClassOrigin(), other.getClassOrigin()) &&
        isPropagated() == other.isPropagated() && equalsQualifiers(other);
      if (ok)
        return CIM_Util.valuesAreEqual(value, other.value, type);
    }
    return false;
  }
  
  public int hashCode() {
    // Hashing only the name agrees with equals, because equal properties always have equal names.
    return getElementName().hashCode();
  }
  
  public void merge(ICIMMergeableElement source) {
    checkWritable();
    final CIMProperty sourceProperty = (CIMProperty)source;
    mergeQualifiers(sourceProperty);
    // An existing value is never overwritten: this "3" with source "5" stays "3", and this null
    // with source "5" becomes "5".
    if (value == null)
      value = sourceProperty.value;
  }
  
  public Kind getKind() {
    return Kind.PROPERTY;
  }
  
  public void setType(CIMType type) {
    checkWritable();
    InternalUtil.checkNonNull(type, "Type", this);
    this.type = type;
  }
  
  public CIMType getType() {
    return type;
  }
  
  /**
   * A null value indicates a property that has no value.
   */
  public void setValue(String value) {
    checkWritable();
    this.value = value;
  }
  
  public String getValue() {
    return value;
  }
  
  protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
    if (visitor.startProperty(this)) {
      acceptVisitorForQualifiers(visitor, null);
      // With a null value, processValue is not called, so the visitor sees only the qualifiers.
      if (value != null)
        visitor.processValue(value);
      visitor.endProperty(this);
    }
  }
  
  protected void addSubelement(CIMElement subelement) throws CIMException {
    // Qualifiers are the only subelements allowed; anything else raises the exception built by
    // newInvalidSubelementException.
    if (subelement instanceof CIMQualifier) {
      addSubelementQualifier((CIMQualifier)subelement);
    } else {
      throw newInvalidSubelementException(subelement);
    }
  }
  
  public String toString() {
    final StringBuffer buf = new StringBuffer(64).append(getKind()).append(' ').append(getElementName())
      .append(" : ").append(type);
    // The " = value" part is left out when there is no value.
    if (value != null) {
      buf.append(" = ");
      buf.append(value);
    }
    return buf.toString();
  }
}
