package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of CIM elements, for example the return values of a response or the
 * groups of a declaration. Entries are CIM elements, and also Strings, element
 * names, namespaces or null where a response carries such values.
 * <p>
 * Like every CIM element the list can be set read-only; then each mutator,
 * the mutators of its iterators and sublists included, throws a
 * {@link ReadOnlyException}.
 */
public final
	class CIMElementList extends CIMElement implements List {

/**
 * An empty read-only list.
 */
public static final CIMElementList EMPTY = (CIMElementList) new CIMElementList(0).setReadOnly();

/**
 * Never handed out. Iterators and sublists reach it only through CheckedView, so every write
 * passes checkWritable.
 */
private ArrayList list;

public
	CIMElementList() {
		list = new ArrayList();
	}

public
	CIMElementList(int initialCapacity) {
		list = new ArrayList(initialCapacity);
	}

/**
 * Returns this list if it is writable, otherwise a writable shallow copy
 * that shares the entries with this list.
 */
public
	CIMElementList getShallowWritable() {
		// The copy holds the same entry objects as this list, so a read-only entry stays read-only
		// in it.
		return isReadOnly() ? (CIMElementList) cloneImpl(false) : this;
	}

protected
	void cloneMembers(boolean deep) {
		// Even a shallow clone needs its own ArrayList. Otherwise the two lists would share it,
		// and a write to one would bypass the other's read-only state.
		list = (ArrayList) list.clone();
		// A deep clone replaces each CIM element by its own copy; other entries are immutable.
		if (deep) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof CIMElement) {
					list.set(i, ((CIMElement) list.get(i)).clone());
				}
			}
		}
	}

protected
	void acceptVisitor(CIMElementVisitor visitor) throws CIMException {
		// When startList returns false, the entries and endList are skipped.
		if (visitor.startList(this)) {
			// Only CIM elements are visited; Strings, names and nulls are no elements.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof CIMElement) {
					((CIMElement) list.get(i)).acceptVisitor(visitor);
				}
			}
			visitor.endList(this);
		}
	}

protected
	void addSubelement(CIMElement subelement) {
		// Sub elements go through add, so a read-only list refuses them.
		add(subelement);
	}

/**
 * The view through which iterators and sublists change the list, so that
 * each change is checked against the read-only state.
 */
private final
	class CheckedView extends AbstractList {

	public
		Object get(int index) {
			return list.get(index);
		}

	public
		int size() {
			return list.size();
		}

	/**
	 * The iterators, list iterators and sublists built by AbstractList write through set, add and
	 * remove here. These call the outer list's checked methods.
	 */
	public
		Object set(int index, Object element) {
			return CIMElementList.this.set(index, element);
		}

	public
		void add(int index, Object element) {
			CIMElementList.this.add(index, element);
		}

	public
		Object remove(int index) {
			return CIMElementList.this.remove(index);
		}
}

public
	int size() {
		return list.size();
	}

public
	boolean isEmpty() {
		return list.isEmpty();
	}

public
	boolean contains(Object o) {
		return list.contains(o);
	}

public
	boolean containsAll(Collection c) {
		return list.containsAll(c);
	}

public
	Object get(int index) {
		return list.get(index);
	}

public
	int indexOf(Object o) {
		return list.indexOf(o);
	}

public
	int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}

public
	Object[] toArray() {
		return list.toArray();
	}

public
	Object[] toArray(Object[] a) {
		return list.toArray(a);
	}

public
	Iterator iterator() {
		// A new view per call; it reads the live list, not a snapshot.
		return new CheckedView().iterator();
	}

public
	ListIterator listIterator() {
		return new CheckedView().listIterator();
	}

public
	ListIterator listIterator(int index) {
		return new CheckedView().listIterator(index);
	}

public
	List subList(int fromIndex, int toIndex) {
		return new CheckedView().subList(fromIndex, toIndex);
	}

public
	boolean add(Object o) {
		checkWritable();
		return list.add(o);
	}

public
	void add(int index, Object element) {
		checkWritable();
		list.add(index, element);
	}

public
	boolean addAll(Collection c) {
		checkWritable();
		return list.addAll(c);
	}

public
	boolean addAll(int index, Collection c) {
		checkWritable();
		return list.addAll(index, c);
	}

public
	Object set(int index, Object element) {
		checkWritable();
		return list.set(index, element);
	}

public
	boolean remove(Object o) {
		checkWritable();
		return list.remove(o);
	}

public
	Object remove(int index) {
		checkWritable();
		return list.remove(index);
	}

public
	boolean removeAll(Collection c) {
		checkWritable();
		return list.removeAll(c);
	}

public
	boolean retainAll(Collection c) {
		checkWritable();
		return list.retainAll(c);
	}

public
	void clear() {
		checkWritable();
		list.clear();
	}

public
	boolean equals(Object o) {
		// Equal to any List holding the same entries in the same order, as ArrayList is.
		return o instanceof List && list.equals(o);
	}

public
	int hashCode() {
		// Matches equals: the hash is computed from the entries only.
		return list.hashCode();
	}

public
	String toString() {
		return list.toString();
	}
}
