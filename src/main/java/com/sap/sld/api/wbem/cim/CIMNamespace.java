/*
 * Holds a CIM namespace path made of '/'-separated segments, which the constructor checks and
 * normalizes once through validate. Comparison, hashing and equality then ignore case by working
 * on the lowercased path. The lowercased hash is computed lazily and kept in the hash field, and
 * equals uses it to reject mismatches before comparing the strings. getTokens splits the stored
 * path into ElementName segments.
 */
package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.wbem.exception.CIMException;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class CIMNamespace implements Comparable {
  
  /**
   * Stored without a leading '/' and never with empty segments or a trailing '/', because validate
   * runs in the constructor.
   */
  private final String namespace;
  /**
   * Zero means not yet computed, so a path whose lowercased hash is really zero is rehashed on
   * each call.
   */
  private int hash;
  
  public CIMNamespace(String namespace) throws CIMException {
    this.namespace = validate(namespace);
  }
  
  public ElementName[] getTokens() {
    ArrayList list = new ArrayList();    
    // The tokenizer skips delimiters, so "root/sld" yields two ElementNames, "root" and "sld".
    StringTokenizer tokenizer = new StringTokenizer(namespace, "/");
    while (tokenizer.hasMoreTokens()) {
      ElementName token = new ElementName(tokenizer.nextToken());
      list.add(token);
    }
    return (ElementName[])list.toArray(new ElementName[list.size()]);
  }
  
  // Comparable method
  public int compareTo(Object obj) {
    final CIMNamespace other = (CIMNamespace)obj;
    // Lowercasing both sides makes "Root/SLD" and "root/sld" compare as 0; a non-CIMNamespace
    // argument fails the cast with ClassCastException.
    return namespace.toLowerCase().compareTo(other.namespace.toLowerCase());
  }
  
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj instanceof CIMNamespace) {
      // 'Shortcut' to avoid the string comparison
      if (hashCode() != obj.hashCode())
        return false;
      final CIMNamespace other = (CIMNamespace)obj;
      // Only reached when the cached hashes match, so most unequal namespaces are rejected without
      // this comparison.
      return namespace.equalsIgnoreCase(other.namespace);
    }
    return false;
  }
  
  public int hashCode() {
    if (hash == 0)
      hash = namespace.toLowerCase().hashCode();
    return hash;
  }
  
  /**
   * {@inheritDoc}
   * 
   * <p>This implementation is identical to the standard <code>hashCode</code> implementation.</p>
   */
  public int invariantHashCode() {
    return hashCode();
  }
  
  String toComparableString() {
    return namespace.toLowerCase();
  }
  
  public String toString() {
    return namespace;
  }
  
  private static String validate(String namespace) throws CIMException {
    boolean delimWasLast = false;
    // With returnDelims set to true, each '/' comes back as its own token, so two delimiters in a
    // row can be detected.
    for (final StringTokenizer tokenizer = new StringTokenizer(namespace, "/", true); tokenizer.hasMoreTokens();) {
      final String token = tokenizer.nextToken();
      if (token.equals("/")) {
        // A second '/' straight after the first means an empty segment, as in "root//sld", which
        // is rejected.
        if (delimWasLast)
          throw new CIMException("Invalid namespace name: {0}", new Object[]{namespace});
        delimWasLast = true;
      } else {
        delimWasLast = false;
      }
    }
    // The loop leaves delimWasLast true when the last token was '/', so "root/" and a lone "/"
    // both fail here.
    if (delimWasLast) {
      throw new CIMException("Namespace ends with '/': {0}", new Object[]{namespace});
    }
    else if (namespace.startsWith("/")) {
      // A single leading '/' is dropped: "/root/sld" is stored as "root/sld".
      return namespace.substring(1);
    }
    return namespace;
  }
}
