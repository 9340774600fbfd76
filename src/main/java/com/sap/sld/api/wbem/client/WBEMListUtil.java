package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMBaseProperty;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMNamedElement;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides utility methods for manipulation of WBEM lists. These lists consist of
 * different types of elements, e.g. simple ElementNames, classes and instances
 * packaged in CIMObjectWithReference objects, etc.
 * 
 */
public final class WBEMListUtil {
	private WBEMListUtil() {
	}

	/**
	 * Searches for the first occurrence of <code>name</code> in <code>list</code>. The list may
	 * contain members of different types; the following list objects are compared:
	 * 
	 * <ul>
	 * <li>a CIMReference. The class name is used for comparison with <code>name</code>.</li>
	 * <li>a CIMObjectWithReference. The class name of its reference is used for comparison with
	 * <code>name</code>.</li>
	 * <li>a CIMNamedElement (e.g. a CIMClass). The element name is used for comparison with
	 * <code>name</code>.</li>
	 * <li>an ElementName.</li>
	 * </ul>
	 * Other list objects are skipped.<br>
	 * <br>
	 * Note: The method does not compare key values but just the class or element name.
	 * 
	 * @param list - a list of CIM objects of varying type
	 * @param name - the searched for class or element name.
	 * 
	 * @return the index of the first occurrence of <code>name</code> in <code>list</code> or
	 *         <code>-1</code> if no such object is found.<br>
	 * 
	 */
	public static int indexOf(List list, ElementName name) {
		// The flag holds its last value only until the next element is checked; elements of other
		// types keep the previous false, since the loop returns as soon as it becomes true.
		boolean found = false;

		for (int i = 0; i < list.size(); i++) {
			Object next = list.get(i);
      
      // The CIMReference and CIMObjectWithReference checks come before the CIMNamedElement check,
      // so an object of more than one of these types is compared by its reference class name.
      if (next instanceof CIMReference)
      {
        CIMReference reference = (CIMReference)next;
        found = name.equals(reference.getClassName());
      }
      else
      if (next instanceof CIMObjectWithReference)
      {
        CIMObjectWithReference namedObject = (CIMObjectWithReference)next;
        CIMReference reference = namedObject.getReference();
        // A CIMObjectWithReference with a null reference throws NullPointerException here.
        found = name.equals(reference.getClassName());
      }
      else
      if (next instanceof CIMNamedElement)
      {
        CIMNamedElement element = (CIMNamedElement)next;
        found = name.equals(element.getElementName());
      }
      else
      if (next instanceof ElementName)
      {
        ElementName listedName = (ElementName)next;
        found = name.equals(listedName);
      }

			if (found) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the first occurrence of <code>name</code> in <code>list</code>.
	 *
	 * @param    list the input list (of instances, named elements, ElementNames or References).
	 * @param    name the searched for class or element name.
	 *
	 * @return   the first matching list element or null if no element has been found.
	 *
	 * @see      #indexOf(List, ElementName)
	 * @see      #remove(List, ElementName)
	 */
	public static Object get(List list, ElementName name) {
		return getOrRemove(list, false, indexOf(list, name));
	}

	/**
	 * Removes and returns the first occurrence of <code>name</code> in <code>list</code>.
	 *
	 * @param    list the input list (of instances, named elements, ElementNames or References).
	 * @param    name the searched for class or element name.
	 *
	 * @return   the removed list element or null if no element has been found.
	 *
	 * @see      #get(List, ElementName)
	 * @see      #indexOf(List, ElementName)
	 */
	public static Object remove(List list, ElementName name) {
		return getOrRemove(list, true, indexOf(list, name));
	}

	/**
	 * Searches for the first occurrence of <code>reference</code> in <code>list</code>. List
	 * elements that are neither CIMReference nor CIMObjectWithReference are skipped.
	 *
	 * @param   list the input list (of CIMReference or CIMObjectWithReference).
	 * @param   reference the searched for reference.
	 * @param   compareHost = compare host
	 * @param   compareNamespace = compare namespace
	 * @param   compareElementName = compare element name
	 * @param   compareKeys = compare keys
	 * @param   applyFilterRecursively = apply the comparison flags to embedded references
	 *
	 * @return   the index of the first occurrence of <code>reference</code> in <code>list</code>.
	 *           Returns <code>-1</code> if no such object is found.<br>
	 *
	 * @see    CIMReference#equals(CIMReference, boolean, boolean, boolean, boolean, boolean)
	 */
	public static int indexOf(List list, CIMReference reference, boolean compareHost,
			boolean compareNamespace, boolean compareElementName, boolean compareKeys,
			boolean applyFilterRecursively) {
		// This is not reset per element, so an element of an unrelated type is checked against the
		// reference of the previous matching element; since the earlier element did not match, the
		// comparison gives the same result and the skipped element is never returned.
		CIMReference foundReference = null;
		for (int i = 0; i < list.size(); i++) {
			Object next = list.get(i);
      
      if (next instanceof CIMObjectWithReference)
      {
        CIMObjectWithReference nextNamedObject = (CIMObjectWithReference)next;
        foundReference = nextNamedObject.getReference();
      }
      else
      if (next instanceof CIMReference)
      {
        foundReference = (CIMReference)next;
      }
      
			if (foundReference != null
					&& foundReference.equals(reference, compareHost, compareNamespace,
							compareElementName, compareKeys, applyFilterRecursively)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Returns the first occurrence of <code>reference</code> in <code>list</code>.
	 *
	 * @param    list the input list (of CIMReference or CIMObjectWithReference).
	 * @param    reference the searched for reference.
	 *
	 * @return   the first matching list element or null if no element has been found.
	 *
	 * @see      #indexOf(List, CIMReference, boolean, boolean, boolean, boolean, boolean)
	 * @see      #indexOf(List, CIMReference)
	 * @see      #remove(List, CIMReference, boolean, boolean, boolean, boolean, boolean)
	 */
	public static Object get(List list, CIMReference reference, boolean compareHost,
			boolean compareNamespace, boolean compareElementName, boolean compareKeys,
			boolean applyFilterRecursively) {
		int idx = indexOf(list, reference, compareHost, compareNamespace, compareElementName,
				compareKeys, applyFilterRecursively);
		return getOrRemove(list, false, idx);
	}

	/**
	 * Removes and returns the first occurrence of <code>reference</code> in <code>list</code>.
	 *
	 * @param    list the input list (of CIMReference or CIMObjectWithReference).
	 * @param    reference the searched for reference.
	 *
	 * @return   the removed list element or null if no element has been found.
	 *
	 * @see      #indexOf(List, CIMReference, boolean, boolean, boolean, boolean, boolean)
	 * @see      #get(List, CIMReference, boolean, boolean, boolean, boolean, boolean)
	 */
	public static Object remove(List list, CIMReference reference, boolean compareHost,
			boolean compareNamespace, boolean compareElementName, boolean compareKeys,
			boolean applyFilterRecursively) {
		int idx = indexOf(list, reference, compareHost, compareNamespace, compareElementName,
				compareKeys, applyFilterRecursively);
		return getOrRemove(list, true, idx);
	}

	/**
	 * Searches for the first occurrence of <code>reference</code> in <code>list</code>, comparing
	 * all parts of the references.<br>
	 *
	 * @param    list the input list (of CIMReference or CIMObjectWithReference).
	 * @param    reference the searched for reference.
	 *
	 * @return   the index of the first occurrence of <code>reference</code> in <code>list</code>.
	 *           Returns <code>-1</code> if no such object is found.
	 *
	 * @see    #indexOf(List, CIMReference, boolean, boolean, boolean, boolean, boolean)
	 */
	public static int indexOf(List list, CIMReference reference) {
		return indexOf(list, reference, true, true, true, true, true);
	}

	/**
	 * Returns the first occurrence of <code>reference</code> in <code>list</code>.
	 *
	 * @param    list the input list (of CIMReference or CIMObjectWithReference).
	 * @param    reference the searched for reference.
	 *
	 * @return   the first matching list element or null if no element has been found.
	 *
	 * @see      #indexOf(List, CIMReference)
	 * @see      #indexOf(List, CIMReference, boolean, boolean, boolean, boolean, boolean)
	 */
	public static Object get(List list, CIMReference reference) {
		return getOrRemove(list, false, indexOf(list, reference));
	}

	/**
	 * Removes and returns the first occurrence of <code>reference</code> in <code>list</code>.
	 *
	 * @param    list the input list (of CIMReference or CIMObjectWithReference).
	 * @param    reference the searched for reference.
	 *
	 * @return   the removed list element or null if no element has been found.
	 *
	 * @see      #get(List, CIMReference)
	 * @see      #indexOf(List, CIMReference)
	 */
	public static Object remove(List list, CIMReference reference) {
		return getOrRemove(list, true, indexOf(list, reference));
	}

	/**
	 * Gets or removes the list element at the given index.
	 *
	 * @param    list = input list.
	 * @param    remove = boolean specifying the operation to perform (true = remove entry,
	 *           false = return entry).
	 * @param    idx index into <code>list</code>, or <code>-1</code>.
	 *
	 * @return   the list element at <code>idx</code> (removed from <code>list</code> if
	 *           <code>remove</code> is <code>true</code>), or null if <code>idx</code> is
	 *           <code>-1</code>.
	 */
	private static Object getOrRemove(List list, boolean remove, int idx) {
		// -1 is the "not found" value from indexOf; any other index is passed straight to the list
		// and must be valid.
		if (idx == -1) {
			return null;
		}

		if (remove) {
			return list.remove(idx);
		}

		return list.get(idx);
	}

	/**
	 * Sorts the given instances according to their mutual embedded key reference dependencies.
	 * Non-association instances come first; an association instance is added only after
	 * all association instances it refers to via its keys.
	 * <p>
	 * The input may contain CIMReference or CIMObjectWithReference instances.
	 *
	 * @param  toUnknown the instances to sort.
	 *
	 * @return the sorted instances.
	 */
	public static CIMElementList sortInstancesByDependencies(final Collection toUnknown) {
    CIMElementList result =
		    new CIMElementList( toUnknown.size() );

		// The size of about 4/3 of the input keeps the map below the default 0.75 load factor, so
		// it does not rehash while being filled.
		HashMap unresolved =
				new HashMap(1 + 4 * toUnknown.size() / 3);
				
		Iterator iter =
				toUnknown.iterator();
    
    // add non-association instances directly; association instances
    // are kept until their dependencies are resolved
    
    while( iter.hasNext() ) 
    {
      Object next = iter.next();
      CIMReference reference;
      // Each element must be a CIMReference or a CIMObjectWithReference; anything else throws
      // ClassCastException.
      if( next instanceof CIMReference )
        reference = (CIMReference)next;
      else
        reference = ( (CIMObjectWithReference)next ).getReference();
      
		  if( reference.isAssociationInstance() ) 
      {
        // Association instances are keyed by their reference; two equal references keep only the
        // last element, so that duplicate is missing from the result.
        unresolved.put( reference, next );
        continue;
      }
      else
        result.add( next );
		}
    
    // Each pass emits every pending association with no pending key reference. If none can be
    // emitted, for example with a cycle of key references, this loop never ends.
    while( !unresolved.isEmpty() ) {
      iter = unresolved.entrySet().iterator();
      while( iter.hasNext() ) {
        Map.Entry entry = (Map.Entry)iter.next();
        CIMReference reference = (CIMReference)entry.getKey();
        // Removing through the iterator keeps iteration over the entry set valid. Entries removed
        // earlier in the same pass already count as resolved for later entries.
        if( ! dependencyFound( unresolved, reference ) )
        {
          result.add( entry.getValue() );
          iter.remove();
        }
      }
    }

		return result;
	}

	/**
	 * Detects unresolved dependencies for a given CIMReference, an association instance.
	 *
	 * @param    unresolved the pending association instances, keyed by reference.
	 * @param    reference an association instance.
	 *
	 * @return   true   if a dependency is found in <code>unresolved</code>.
	 *           false if all dependencies seem to be resolved.
	 */
	private static boolean dependencyFound( final HashMap unresolved,
			final CIMReference reference )
	{
    // Only keys holding references are followed, recursively through embedded references.
    Iterator keyIter =
      reference.iterateKeys();
	    
    while( keyIter.hasNext() ) {
        CIMReference.CIMKey key =
          (CIMReference.CIMKey)keyIter.next();
        CIMReference keyRef =
          key.getReference();
                                                                      
		    if( keyRef != null )
        {
          // reference key found
          if( unresolved.containsKey( keyRef ) || dependencyFound( unresolved, keyRef ) )
            // pending for unresolved reference found
            return true;
	    	}
		}
		
		// no pending dependency
		return false;
	}
	
	
  /**
   * Sorts classes for client updates. The function rearranges the input list in
   * place (but does not modify the CIMClass objects themselves). It is ensured that
   * a class is stored after its superclass and its dependencies, and associations
   * after all referenced classes.
   * <p>
   * List elements that are neither CIMClass nor CIMObjectWithReference containing
   * a CIMClass are moved to the end of the list.
   * <p>
   * The implementation performs a simple rearrangement; it does not optimize the
   * list for insertion speed (e.g. by grouping subclasses at the end of the list).
   *
   * @param     cim_classes list of CIMClass or CIMObjectWithReference instances.
   *
   * @param     prerequisites additional class dependencies, may be <code>null</code>.
   *
   * @throws    CIMIllegalArgumentException if the dependencies cannot be resolved,
   *         if the list includes more than one element for a class, or if an
   *         association has more than one weak reference.
   */
  public static void sortClassesByDependencies
    ( final List              cim_classes,
      final ClassPrerequisite[] prerequisites )
  {
    // The map also carries the non-class elements under IGNORED_LIST_KEY; they are removed before
    // sorting so only ClassDependencyInfo values remain.
    final HashMap classDependencyMap =
      collectClassDependencyInfo( cim_classes, prerequisites );

    final ArrayList ignoredList = 
        (ArrayList)classDependencyMap.remove( IGNORED_LIST_KEY );    
    
    // in subsequent passes over the class hierarchy, these class names are
    // skipped if the related model element has already
    // been added to the result list
    
    int next_free_result_object =
      0;
    // The number of classes still to be placed; a pass that does not lower it means no progress.
    int num_unprocessed_entries_in_dependency_map =
      classDependencyMap.size();

    // in the first pass, skip associations
    boolean associations_to_be_skipped =
      true;

    // The input list is overwritten by index from the front. That is possible because every
    // element is either placed once here or re-added from the ignored list, so the indices never
    // pass the original size.
    while( num_unprocessed_entries_in_dependency_map > 0)
    {
      int num_unprocessed_entries_old =
        num_unprocessed_entries_in_dependency_map;

      // whether associations are skipped in this pass
      final boolean associations_skipped_in_pass =
        associations_to_be_skipped;

      // get remaining number of entries to be processed and number of
      // unprocessed non-association classes
      num_unprocessed_entries_in_dependency_map =
        0;
      int num_unprocessed_object_classes =
        0;

      Iterator iter =
        classDependencyMap.values().iterator();

      while( iter.hasNext() )
      {
        final ClassDependencyInfo next_entry =
          ( ClassDependencyInfo )iter.next();

        if( next_entry.processed )
          // the class has already been added to the result list
          continue;

        // Skipped associations count as unprocessed, so the progress check below sees them as not
        // yet resolved.
        if( next_entry.isAssociation && associations_to_be_skipped )
        {
          num_unprocessed_entries_in_dependency_map++;
          continue;
        }

        if( dependenciesResolved( next_entry, classDependencyMap ) )
        {
          // overwrite input list in place
          cim_classes.set(next_free_result_object++, next_entry.listObj);
          next_entry.processed = true;
        }
        else
        {
          if( ! next_entry.isAssociation )
            num_unprocessed_object_classes++;

          num_unprocessed_entries_in_dependency_map++;
        }
      }

      // Associations are held back until every non-association class is placed; after that,
      // association classes are processed in later passes.
      if( associations_to_be_skipped && num_unprocessed_object_classes == 0 )
      {
        // apparently, only association classes are left. Do not skip them any longer.
        associations_to_be_skipped =
          false;
      }

      // The pass in which associations become enabled may show no progress, since all remaining
      // entries are skipped associations. That pass is exempt from the cycle check, so the next
      // pass can place them.
      if( num_unprocessed_entries_in_dependency_map >= num_unprocessed_entries_old
          && !( associations_skipped_in_pass && !associations_to_be_skipped ) )
      {
        // no more class has been resolved in the last pass, no success -
        // this should then be an indicator for a cyclic dependency
        throw new CIMIllegalArgumentException
                  (
                    "Unresolvable dependencies due to invalid model or prerequisites",
                    null
                  );
      }
    }
            
    if( ignoredList != null )
    {      
		  // add elements that have not been class definitions
      
      for( int i = 0; i < ignoredList.size(); i++ )
      {
        final Object ignoredObj =
          ignoredList.get( i );
        
        // Non-class elements go after all classes, in their original relative order.
        cim_classes.set( next_free_result_object++, ignoredObj );
      }          
    }
  }
  
  // map key under which the list of non-class elements is stored
  private static final Object IGNORED_LIST_KEY = void.class;
  
  
  /**
   * Collects relevant information about dependencies between classes in
   * the <code>input</code> parameter. This information comprises
   * the superclass and all reference dependencies.
   *
   * @param     input the input list that is to be rearranged, containing
   *                  CIMClass or CIMObjectWithReference instances.
   *
   * @param     prerequisites user- or application-level dependency info
   *
   * @return    a map with class names as keys and corresponding
   *            dependency information; list elements that are no classes
   *            are stored as a list under <code>IGNORED_LIST_KEY</code>.
   *
   * @throws    CIMIllegalArgumentException if the list includes more than one
   *         element for a class, or if an association has more than one
   *         weak reference.
   */
  private static HashMap collectClassDependencyInfo
    ( final List              input,
      final ClassPrerequisite[] prerequisites )
  {
    final HashMap classDependencyMap =
      new HashMap();

    
    ArrayList ignoredList = null;
  
    HashMap prerequisiteMap = null;

    // Prerequisites are indexed by dependent class; if one class is given more than once, only the
    // last entry is used.
    if( prerequisites != null && prerequisites.length != 0 )
    {
      prerequisiteMap = new HashMap();

      for( int i = 0; i < prerequisites.length; i++ )
      {
        final ClassPrerequisite next_prerequisite =
          prerequisites[ i ];

        prerequisiteMap.put( next_prerequisite.dependent, next_prerequisite );
      }
    }

    // find all (references to) classes in input list

    for( int i = 0; i < input.size(); i++ )
    {
      final Object obj =
        input.get( i );

      final CIMClass cim_class;
      
      if( obj instanceof CIMClass )
        cim_class = ( CIMClass )obj;
      else
      if( obj instanceof CIMObjectWithReference )
      {
        final CIMObjectWithReference object_with_reference =
          ( CIMObjectWithReference )obj;
        if( object_with_reference.getObject() instanceof CIMClass )
          cim_class = ( CIMClass )object_with_reference.getObject();
        else
          cim_class = null;
      }
      else
        cim_class = null;
      
      if( cim_class == null )
      {
        // non-class member of the list
        if( ignoredList == null )
          ignoredList = new ArrayList();
        ignoredList.add( obj );
      }
      else
      {
        final ElementName classname =
          cim_class.getElementName();

        // Two list elements naming the same class would make the in-place rewrite lose an element,
        // so duplicates are rejected.
        if( classDependencyMap.containsKey( classname ) )
        {
          throw new CIMIllegalArgumentException
            (
              "Duplicate occurrence of {0} in list",
              new Object[]
              {
                classname
              }
            );
        }

        final ClassDependencyInfo classDependencyInfo =
          new ClassDependencyInfo( cim_class, obj );

        classDependencyMap.put
          (
            classname,
            classDependencyInfo
          );

        // fetch the superclass from the class definition    
        final ElementName superclass_name =
          cim_class.getSuperclassName();
        
        // A superclass outside the list is still recorded; dependenciesResolved treats it as
        // resolved.
        if( superclass_name != null )
          classDependencyInfo.addDependency( superclass_name );
      }
    }

    // now fill the directSubclassNames fields for all classes

    {
      // Subclass links need all classes in the map first, so this runs as a separate pass after
      // collection.
      Iterator iter =
        classDependencyMap.values().iterator();

      while( iter.hasNext() )
      {
        final ClassDependencyInfo next_class_info =
          ( ClassDependencyInfo )iter.next();

        final ElementName superclass_name =
          next_class_info.cls.getSuperclassName();

        if( superclass_name != null )
        {
          final ClassDependencyInfo superClassInfo =
            ( ClassDependencyInfo )classDependencyMap.get( superclass_name );

          if( superClassInfo != null )
          {
            superClassInfo.addDirectSubclass( next_class_info.cls.getElementName() );
          }
        }
      }
    }

    // now add reference dependencies for association classes and prerequisites
    {
      // This pass needs the subclass links filled in above, because association and prerequisite
      // dependencies are extended to subclasses.
      Iterator iter =
        classDependencyMap.values().iterator();

      while( iter.hasNext() )
      {
        final ClassDependencyInfo classDependencyInfo =
          ( ClassDependencyInfo )iter.next();

        final CIMClass cim_class =
          classDependencyInfo.cls;

        if( cim_class.isAssociation() )
        {
          classDependencyInfo.isAssociation = true;

          ElementName weak_ref_class_name = null;

          final Iterator iter_property_info =
            cim_class.iterateProperties(CIMBaseProperty.Kind.REFERENCE);

          while( iter_property_info.hasNext() )
          {
            final CIMPropertyReference propRef =
              ( CIMPropertyReference )iter_property_info.next();

            final ElementName refClassName =
              getRefClassName( propRef );

            if( refClassName != null )
            {
              // add association reference to class dependencies
              classDependencyInfo.addDependency( refClassName );

              // add all subclasses of the associated reference class
              // to the dependency list to ensure that all subclasses
              // are added *before* the association class is
              // processed.
              addSubclassDependencies( classDependencyInfo, classDependencyMap, refClassName );

              // prepare post-processing - weak references imply that
              // the other references of the association are to
              // be added as dependencies of the weak referenced class.
              if( CIM_Util.isQualifierTrue( SLDElementNames.Q_Weak, propRef ) )
              {
                // Only one weak reference per association is allowed; the second one throws.
                if( weak_ref_class_name != null )
                {
                  throw new CIMIllegalArgumentException
                    (
                      ( "Illegal multiple weak references found in {0}" ),
                      new Object[]
                      {
                        cim_class.getElementName()
                      }
                    );
                }
                weak_ref_class_name = refClassName;
              }
            }
          }

          // Making the weakly referenced class depend on the other referenced classes places those
          // classes before it.
          if( weak_ref_class_name != null )
          {
            // Add dependencies from the weak-referenced class to the strongly referenced classes
            final ClassDependencyInfo weakRefClassDependencyInfo =
              ( ClassDependencyInfo )classDependencyMap.get( weak_ref_class_name );
            // If the weakly referenced class is not in the list, there is nothing to order and the
            // extra dependencies are dropped.
            if( weakRefClassDependencyInfo != null )
            {
              final Iterator iter_property_info1 = cim_class.iterateProperties(CIMBaseProperty.Kind.REFERENCE);
              while( iter_property_info1.hasNext() )
              {
                final CIMPropertyReference propRef =
                  ( CIMPropertyReference )iter_property_info1.next();
                // A second scan of the reference properties is needed because the weak reference
                // is only known after the first scan.
                if( ! CIM_Util.isQualifierTrue( SLDElementNames.Q_Weak, propRef ) )
                {
                  final ElementName strongRefClassName =
                    getRefClassName( propRef );
                  if( strongRefClassName != null
                      && ! strongRefClassName.equals( weak_ref_class_name ) )
                  {
                    // add non-weak association reference to class dependencies
                    weakRefClassDependencyInfo.addDependency( strongRefClassName );
                  }
                }
              }
            }
          }
        }

        // Finally, add dependencies according to an a-priori knowledge or anything
        // the application requires
        if( prerequisiteMap != null )
        {
          final ClassPrerequisite next_prerequisite =
            ( ClassPrerequisite )prerequisiteMap.get( cim_class.getElementName() );

          if( next_prerequisite != null )
          {
            for( int i = 0; i < next_prerequisite.dependencies.length; i++ )
            {
              final ElementName dependencyName =
                next_prerequisite.dependencies[ i ];

              // add prerequisite class dependency
              classDependencyInfo.addDependency( dependencyName );

              // propagate to subclasses if requested
              if( next_prerequisite.propagateToSubclasses )
              {
                // propagateDependencyToSubclasses uses the subclass links from the earlier pass,
                // so only subclasses present in the list are reached.
                propagateDependencyToSubclasses
                  (
                    classDependencyInfo,
                    classDependencyMap,
                    dependencyName
                  );
              }
            }
          }
        }
      }
    }
    
    if( ignoredList != null )
      classDependencyMap.put( IGNORED_LIST_KEY, ignoredList );        
    
    return classDependencyMap;
  }

  
  /**
   * Finds out whether all class dependencies of the given class have already
   * been resolved. Dependencies on classes that are not in the map count as resolved.
   * @param    next_class_info the class to check
   * @param    classDependencyMap the dependency information of all classes
   * @return   true if all dependencies have been resolved
   */
  private static boolean dependenciesResolved
    ( final ClassDependencyInfo next_class_info,
      final HashMap             classDependencyMap )
  {
    final HashSet dependencyClassNames =
      next_class_info.dependencyClassNames;

    if( dependencyClassNames == null || dependencyClassNames.size() == 0 )
      return true;

    final Iterator iter =
      dependencyClassNames.iterator();

    while( iter.hasNext() )
    {
      final ElementName nextName =
        ( ElementName )iter.next();


      final ClassDependencyInfo nextInfo =
        ( ClassDependencyInfo )classDependencyMap.get( nextName );

      // A dependency that is not in the map (outside the list) does not block.
      if( nextInfo != null && nextInfo.processed == false )
      {
        // the dependency has not been processed yet
        return false;
      }
    }

    // all dependencies processed
    return true;
  }

  
  /**
   * Adds <code>dependencyName</code> as a dependency to all direct and
   * indirect subclasses of the class described by <code>info</code>.
   * @param    info the class whose subclasses get the dependency
   * @param    dependencyMap the dependency information of all classes
   * @param    dependencyName the dependency to propagate
   */
  private static void propagateDependencyToSubclasses
    ( final ClassDependencyInfo info,
      final HashMap             dependencyMap,
      final ElementName         dependencyName )
  {
    if( info.directSubclassNames != null )
    {
      for( int i = 0; i < info.directSubclassNames.size(); i++ )
      {
        final ElementName subclassName =
          ( ElementName )info.directSubclassNames.get( i );

        final ClassDependencyInfo subclassInfo =
          ( ClassDependencyInfo )dependencyMap.get( subclassName );

        // Every entry in directSubclassNames was added from a class in the map, so this lookup is
        // not null.
        subclassInfo.addDependency( dependencyName );
        propagateDependencyToSubclasses( subclassInfo, dependencyMap, dependencyName );
      }
    }
  }

  
  /**
   * Adds all direct and indirect subclasses of <code>dependencyName</code>
   * that are contained in <code>dependencyMap</code> as dependencies of
   * <code>classDependencyInfo</code>.
   * @param    classDependencyInfo the class that gets the dependencies
   * @param    dependencyMap the dependency information of all classes
   * @param    dependencyName the class whose subclasses are added
   */
  private static void addSubclassDependencies
    ( final ClassDependencyInfo classDependencyInfo,
      final HashMap             dependencyMap,
      final ElementName         dependencyName )
  {
    // Get the referenced class; it may or may not be contained in dependencyMap
    final ClassDependencyInfo tClassDependencyInfo =
      (ClassDependencyInfo)dependencyMap.get( dependencyName );
    if( tClassDependencyInfo != null )
    {
      final List tList =
        tClassDependencyInfo.directSubclassNames;
      if(null != tList )
      {
        for( int i=0; i < tList.size(); i++ )
        {
          // The variable holds a subclass name despite its name.
          final ElementName                                                                                                                                                                                                                                                       tSuperClassname = (ElementName)tList.get(i);

          // add the subclass as a dependency
          classDependencyInfo.addDependency( tSuperClassname );

          // recurse into the subclasses of the subclass
          addSubclassDependencies
            (
              classDependencyInfo,
              dependencyMap,
              tSuperClassname
            );
        }
      }
    }
  }

  
  /**
   * Extracts the referenced class from a reference property; the method looks into the
   * property's reference and then into the property's reference class.
   * 
   * @param    propRef the reference property
   *
   * @return   null, if no class can be found in the property.
   */
  private static ElementName getRefClassName(final CIMPropertyReference propRef) 
  {
    ElementName refClassName = null;
    final CIMReference reference =
      propRef.getReference();

    if(reference != null) 
    {
      refClassName = reference.getClassName();
    }

    // The reference's class name takes precedence; the declared reference class is used only when
    // no class name is available from the reference.
    if(refClassName == null)
    {
      refClassName = propRef.getReferenceClass();
    }
    return refClassName;    
  }
	
	
  /**
   * Dependency information of a class in the list to be sorted.
   */
  private static class ClassDependencyInfo
  {
    /**
     * Initialises the object.
     * @param     cls the class for which dependency information is to be
     *            collected
     * @param    listObj the element of the input list containing
     *           <code>cls</code>
     */
    ClassDependencyInfo( final CIMClass cls, final Object listObj )
    {
      this.cls = cls;
      this.listObj = listObj;
    }

    /**
     * Registers <code>classname</code> as a class that must be sorted before this one.
     */
    void addDependency( final ElementName classname )
    {
      if( dependencyClassNames == null )
        dependencyClassNames = new HashSet();

      // duplicates are ignored by the set
      dependencyClassNames.add( classname );
    }

    /**
     * Registers <code>subclassName</code> as a direct subclass.
     */
    void addDirectSubclass( final ElementName subclassName )
    {
      if( directSubclassNames == null )
        directSubclassNames = new ArrayList();

      directSubclassNames.add( subclassName );
    }

    final CIMClass cls;

    final Object listObj;
    boolean isAssociation;
    boolean processed;

    /**
     * Lazily created; null means there are no dependencies. Being a set, it stores a name once
     * even if it is added repeatedly.
     */
    HashSet dependencyClassNames;

    /**
     * Names of the direct subclasses found in the input list.
     */
    List directSubclassNames;
  }

  
  /**
   * Specifies that a model class depends on other model classes that are to be
   * sorted before it by
   * {@link WBEMListUtil#sortClassesByDependencies(List, ClassPrerequisite[])}.
   * If <code>propagateToSubclasses</code> is <em>true</em>, the dependencies also
   * apply to all subclasses of the dependent class.
   */
  public static final class ClassPrerequisite
  {
    /**
     * The dependent model class.
     */
    final ElementName dependent;
    final ElementName[] dependencies;
    final boolean propagateToSubclasses;

    /**
     * Compiles the current entry of a ClassPrerequisite array.
     *
     * @param     dependent classname of the dependent model element
     * @param     dependencies array of prerequisite classnames of the
     *            dependent model element
     * @param     propagateToSubclasses <em>true</em> if the processing
     *            order of <em>dependent</em> relative to <em>dependencies</em> is valid for its subclasses
     */
    public ClassPrerequisite
      ( final ElementName   dependent,
        final ElementName[] dependencies,
        final boolean       propagateToSubclasses )
    {
      this.dependent = dependent;
      // The array is copied so later changes to the caller's array do not affect this
      // prerequisite. A null array throws NullPointerException.
      this.dependencies = new ElementName[ dependencies.length ];
      System.arraycopy(dependencies, 0, this.dependencies, 0, dependencies.length);
      this.propagateToSubclasses = propagateToSubclasses;
    }

    /**
     * Compiles the current entry of a ClassPrerequisite array.
     *
     * @param     dependent classname of the dependent model element
     * @param     dependency prerequisite class of the
     *            dependent model element
     * @param     propagateToSubclasses <em>true</em> if the processing
     *            order of <em>dependent</em> relative to <em>dependency</em> is valid for its subclasses
     */
    public ClassPrerequisite
      ( final ElementName dependent,
        final ElementName dependency,
        final boolean     propagateToSubclasses )
    {
      this.dependent = dependent;
      this.dependencies = new ElementName[]{ dependency };
      this.propagateToSubclasses = propagateToSubclasses;
    }

  }
}
