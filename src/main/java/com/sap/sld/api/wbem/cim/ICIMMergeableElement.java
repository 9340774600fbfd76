package com.sap.sld.api.wbem.cim;

/**
 * Interface for merging CIM elements with other element. Required for merging CIM repository.
 * 
 */
public interface ICIMMergeableElement
{
    /**
     * Merges an element with another element of the same class. If the element already exists the method must update
     * its elements and sub-elements with the non-null values of the other object. Otherwise the other element is added
     * to the element. In the merge process the CIMElement that was supply to the method must overwrite the other
     * element if they are not the same. After the merge all the object inside the CIMElement must reference itself.
     * 
     * @param other other element to be merged with the CIMElement
     */
    void merge(ICIMMergeableElement other);
}
