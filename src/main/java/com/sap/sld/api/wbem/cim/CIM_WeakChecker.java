package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.client.WBEMClientUtil;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.Iterator;
import java.util.List;

/**
 * Provides functionality for weak association checks.
 */
public abstract class CIM_WeakChecker
{
  /**
   * Creates an instance of this class using a {@link WBEMClient}.
   */
  public static CIM_WeakChecker getWeakChecker(WBEMClient client)
  {
    // The client is stored as given; every class lookup and superclass query goes through it.
    return new WBEMClientWeakChecker(client);
  }

  /**
   * Returns a class by name.
   */
  protected abstract CIMClass getClass(ElementName classname)
    throws CIMException;

  /**
   * Returns true if the first class is a subclass of the second class.
   */
  protected abstract boolean hasSuperclass(ElementName classname, ElementName superclassname)
    throws CIMException;

  /**
   * Find the weak property (given its name) that is propagated
   * from the specified strong class and property.
   *
   * @param weakClass
   *          A fully resolved class including propagated properties.
   */
  public ElementName findWeakName(ElementName assocClsName,
      CIMClass strongClass, ElementName strongPropName, CIMClass weakClass)
    throws CIMException
  {
    // iterate class's properties
    Iterator iter = weakClass.iterateProperties(CIMBaseProperty.Kind.PROPERTY);

    // outermost loop is weak properties
    while (iter.hasNext())
    {
      // The outer loop is over weak properties; the first match wins.
      CIMProperty weakProp = (CIMProperty) iter.next();

      // only propagated properties are candidates
      CIMQualifier qualPropagated = weakProp.getQualifier(SLDElementNames.Q_Propagated);
      // Only properties carrying the Propagated qualifier are candidates.
      if (qualPropagated==null)
      {
        continue;
      }

      // A Propagated qualifier with a null value throws NullPointerException at indexOf.
      String value = qualPropagated.getValue();
      // the value is of the form <classname '.'>? <propertyname>
      int dotIndex = value.indexOf('.');
      ElementName propagatedClass;
      ElementName propagatedProp;
      // Splits at the first dot: "A.B" gives class "A" and property "B"; "A.B.C" gives class "A"
      // and property "B.C".
      if (dotIndex==-1)
      {
        propagatedClass = null;
        propagatedProp = new ElementName(value);
      }
      else
      {
        propagatedClass = new ElementName(value.substring(0, dotIndex));
        propagatedProp = new ElementName(value.substring(dotIndex + 1));
      }

      // We found the "superprop" we're looking for
      if (propagatedProp.equals(strongPropName))
      {
        // Without a class part, the property name alone is enough to match.
        if (propagatedClass==null)
        {
          return weakProp.getElementName();
        }

        // the propagating class must be the strong class or one of its superclasses
        boolean classMatch = propagatedClass.equals(strongClass.getElementName())
          || hasSuperclass(strongClass.getElementName(), propagatedClass);
        // The named class must be the strong class itself or one of its superclasses.
        if (classMatch)
        {
          return weakProp.getElementName();
        }
      }
    }

    // if not found directly, find the (strong) prop's propagated value and recurse
    CIMProperty strongProperty = strongClass.getProperty(strongPropName);
    // Fallback: follow the strong property's own Propagated qualifier one step up. Recursion ends
    // at a match or at the exception below.
    CIMQualifier qualPropagated = strongProperty.getQualifier(SLDElementNames.Q_Propagated);
    if (qualPropagated!=null && qualPropagated.getValue()!=null)
    {
      String value = qualPropagated.getValue();
      int idx = value.indexOf('.');
      if (idx!=-1)
      {
        ElementName className = new ElementName(value.substring(0, idx));
        ElementName propName = new ElementName(value.substring(idx+1));
        // A class part names another class, which is fetched complete and becomes the new strong
        // class.
        return findWeakName(assocClsName, getClass(className), propName, weakClass);
      }
      else
      {
        ElementName newStrongPropName = new ElementName(value);
        // A property that names itself would recurse forever, so that case falls through to the
        // exception.
        if (!newStrongPropName.equals(strongPropName))
        {
          return findWeakName(assocClsName, strongClass, newStrongPropName, weakClass);
        }
      }
    }

    // if we get here, the base of recursion is missing for the weak name
    throw new CIMException("Weak association {0}: Key property {1}.{2} not propagated to "
      + "weak association partner {3}", new Object[] { assocClsName, strongClass.getElementName(),
      strongPropName, weakClass.getElementName() });
  }

  /**
   * Determines if the specified arguments violate the weak association declarations
   * of the specified class.
   *
   * @param firstRef
   *          The first instance of the association.
   * @param firstClass
   *          Must be a complete class, including propagated keys from the weak
   *          association partner.
   * @param secondRef
   *          The second instance of the association.
   * @param secondClass
   *          Must be a complete class, including propagated keys from the weak
   *          association partner.
   */
  public boolean violatesWeak(CIMClass assocClass,
      CIMReference firstRef, CIMClass firstClass, ElementName firstRole,
      CIMReference secondRef, CIMClass secondClass)
    throws CIMException
  {
    // check if a role exists with the indicated name.
    // if it does, check that the association end is valid.
    boolean firstFound = false;
    boolean weakFound = false;
    boolean firstIsWeak = false;
    ElementName secondRole = null;

    // Counts reference properties; exactly two are required.
    int propRefCount = 0;
    Iterator iter = assocClass.iterateProperties(CIMBaseProperty.Kind.REFERENCE);
    while (iter.hasNext())
    {
      CIMPropertyReference propRef = (CIMPropertyReference) iter.next();
      ++propRefCount;

      boolean isWeak = CIM_Util.isQualifierTrue(SLDElementNames.Q_Weak, propRef);
      weakFound |= isWeak;

      // The reference named by firstRole is the first end, and the other reference's name becomes
      // secondRole.
      if (firstRole.equals(propRef.getElementName()))
      {
        // this part of the association has the correct role name
        firstFound = true;
        firstIsWeak = isWeak;
      }
      else
      {
        // remember the role name of the second end of the association
        secondRole = propRef.getElementName();
      }
    }
    // Checked after the loop, so an association with more than two references fails even if the
    // role was found.
    if (propRefCount!=2)
    {
      throw new CIMException("{0} is not a binary association",
        new Object[] { assocClass.getElementName() });
    }
    if (!firstFound)
    {
      throw new CIMException("Invalid role name {0} for class {1}",
        new Object[] { firstRole, assocClass.getElementName() });
    }

    // check the keys from the weak end of the association
    if (weakFound)
    {
      // Whichever end is flagged Weak is passed as the weak side. If both are flagged, the first
      // end is taken as weak.
      if (firstIsWeak)
      {
        return violatesWeakImpl(assocClass.getElementName(), firstRef, firstClass,
          firstRole, secondRef, secondClass);
      }
      else
      {
        return violatesWeakImpl(assocClass.getElementName(), secondRef, secondClass,
          secondRole, firstRef, firstClass);
      }
    }

    // no weak flagged properties
    return false;
  }

  /**
   * @param assocClassname
   *          Used in error messages only.
   * @param strongClass
   *          Must be a complete class, including propagated properties.
   * @param weakClass
   *          Must be a complete class, including propagated properies.
   */
  private boolean violatesWeakImpl(ElementName assocClassname, CIMReference weakInstanceName,
      CIMClass weakClass, ElementName weakRole, CIMReference strongInstanceName,
      CIMClass strongClass)
    throws CIMException
  {
    // iterate all strong keys
    Iterator iter = strongInstanceName.iterateKeys();
    // Every key of the strong instance must reappear in the weak instance under its propagated
    // name.
    while (iter.hasNext())
    {
      CIMReference.CIMKey strongKey = (CIMReference.CIMKey) iter.next();
      ElementName strongName = strongKey.getElementName();

      // look up the weak name corresponding to the strong prop
      ElementName weakName = findWeakName(assocClassname, strongClass, strongName, weakClass);
      CIMReference.CIMKey weakKey = weakInstanceName.getKey(weakName);

      // verify that the weak value and the strong value agree
      String strongValue = strongKey.getValue();
      String weakValue = weakKey.getValue();
      // Values are compared as exact, case-sensitive strings; one mismatch is a violation.
      if (!weakValue.equals(strongValue))
      {
        return true;
      }
    }
    // no mismatch found
    return false;
  }

  /**
   * Uses a WBEM client.
   */
  private static final class WBEMClientWeakChecker
    extends CIM_WeakChecker
  {
    private final WBEMClient client;

    WBEMClientWeakChecker(WBEMClient client)
    {
      this.client = client;
    }

    protected CIMClass getClass(ElementName classname)
      throws CIMException
    {
      return WBEMClientUtil.getClassComplete(client, classname);
    }

    protected boolean hasSuperclass(ElementName classname, ElementName superClassname)
      throws CIMException
    {
      try
      {
        List superclassNames = client.getSuperclassNames(classname);
        // Matching relies on ElementName.equals.
        return superclassNames.contains(superClassname);
      }
      catch (CIMException ex)
      {
        if (ex.getErrorCode()==CIMErrorCodes.CIM_ERR_INVALID_CLASS)
        {
          // This code is treated as "not a subclass" instead of an error; every other code is
          // rethrown.
          return false;
        }
        throw ex;
      }
    }
  }
}
