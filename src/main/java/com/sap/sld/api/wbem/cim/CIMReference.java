package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * CIM object reference.
 *
 * <p>
 * This object is used to represent the CIM reference data type.
 */
public final class CIMReference extends CIMElement {


  /**
   * Instance key of a reference: a basic type value or an object reference.
   */
  public static final class CIMKey extends CIMNamedElement {


    /**
     * Predefined key with an empty name and the value "@", used for
     * singleton instances.
     */
    public static final CIMKey SINGLETON = new CIMKey();


    // key type (null for references)
    private final CIMKeyType type;


    // string representation of the value for basic types
    // (null for references)
    private final String value;


    // object reference (only for references) (read-only)
    private final CIMReference reference;


    // cached hash code value (0 = not cached)
    private int hash;


    private CIMKey() {

      super(new ElementName(""));

      type = null;
      value = "@"; // value of the unnamed singleton key
      reference = null;

    }


    /**
     * Constructor for keys with a basic type value.
     *
     * @param  name      Element name.
     * @param  type      Basic key type.
     * @param  value     Key value (null converted to error).
     */
    public CIMKey(ElementName name, CIMKeyType type,
            String value) {

      super(name);

      InternalUtil.checkNonNull(value, "Value", this);
      InternalUtil.checkNonNull(type, "Type", this);

      this.type = type;
      this.value = value;
      reference = null;

    }


    /**
     * Constructor for keys with a basic type value.
     *
     * @param  name      Element name.
     * @param  type      Basic key type (converted to key type).
     * @param  value     Key value (null converted to error).
     */
    public CIMKey(ElementName name, CIMType type, String value) {

      this(name, type.toKeyType(), value);

    }


    /**
     * Constructor for keys with an object reference.
     *
     * @param  name      Element name.
     * @param  reference Object reference
     *                   (null converted to error, marked read-only).
     */
    public CIMKey(ElementName name, CIMReference reference) {

      super(name);

      InternalUtil.checkNonNull(reference, "Reference", this);
      InternalUtil.checkNonNamespace(reference, "Reference", this);

      type = null;
      value = null;
      this.reference = (CIMReference)reference.getReadOnly();

    }


    /**
     * Objects are interchangeable if they are equal in all their properties.
     */
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }
      if (obj instanceof CIMKey) {
        return equals((CIMKey)obj, true, true, true, true, true);
      } else {
        return false;
      }

    }


    /**
     * Compares this object with a given object.
     *
     * <p>The components of a reference key value are compared (or not)
     * depending on the parameters.
     *
     * @param  other                     Object for comparison.
     * @param  compareHost               Control host comparison.
     * @param  compareNamespace          Control namespace comparison.
     * @param  compareElementName        Control element name comparison.
     * @param  compareKeys               Control key comparison.
     * @param  applyFilterRecursively    Whether the keys of inner references are also selectively compared.
     * @return                           True if the compared properties of the two objects are equal.
     */
    public boolean equals(CIMKey other, boolean compareHost,
            boolean compareNamespace, boolean compareElementName,
            boolean compareKeys, boolean applyFilterRecursively) {

      if (this == other) {
        return true;
      }
      if (!MiscUtil.equals(type, other.type)) {
        return false;
      }
      if (type == null) { // references have both null
        if (!(value == null && other.value == null)) {
          return false;
        }
      } else { // basic type
        if (!CIM_Util.valuesAreEqual(value, other.value, type)) {
          return false;
        }
      }
      if (reference == null) {
        if (other.reference != null) {
          return false;
        }
      } else { // both have reference
        if (!reference.equals(other.reference, compareHost, compareNamespace, compareElementName, compareKeys,
                    applyFilterRecursively)) {
          return false;
        }
      }
      return true;

    }


    /**
     * Hash value over all object properties.
     * Objects that are equal also have the same hash value (not vice versa,
     * of course).
     */
    public int hashCode() {

      int h = hash;
      // Compute hash; use the same result if 0 is computed.
      if (h == 0) {
        if (type != null) {
          h = type.hashCode();
          int valueHash;
          switch (type.getID()) {
            case CIMKeyType.ID_BOOLEAN:
              // boolean: depends only on whether the value is true
              valueHash = CIM_Util.isTrue(value) ? 10 : 20;
              break;
            case CIMKeyType.ID_NUMERIC:
              // numeric: same hash for all values
              valueHash = 17;
              break;
            case CIMKeyType.ID_STRING:
              // string: case sensitive
              valueHash = value.hashCode();
              break;
            default:
              throw InternalUtil.newUndefinedKeyTypeError(type);
          }
          h = (h << 5) - h + valueHash;
        } else {
          if (reference != null) {
            h = reference.hashCode();
          }
        }
        hash = h;
      }
      return h;

    }


    /**
     * Get the inner reference (for a reference key only).
     * <p>
     * To check if this key is a reference key, use getKeyType()==null.
     * <br>
     * @return  Inner reference (reference key only, read-only), or null.
     */
    public CIMReference getReference() {

      return reference;

    }


    /**
     * Get the key type.
     * @return  Key type, or null for reference keys.
     */
    public CIMKeyType getKeyType() {

      return type;

    }


    /**
     * Get the value as a string of this key.
     * @return  Value as a string, or null for reference keys.
     */
    public String getValue() {

      return value;

    }


    /**
     * Predefined key object for singleton instances (object name with only one
     * key with an empty name).
     * @return  True only for the special singleton object.
     */
    public boolean isSingletonKey() {

      return this == SINGLETON;

    }


    protected void acceptVisitor(CIMElementVisitor visitor)
            throws CIMException {

      if (visitor.startKey(this)) {
        if (reference != null) {
          reference.acceptVisitor(visitor);
        } else {
          visitor.processValue(value);
        }
        visitor.endKey(this);
      }

    }


    protected void addSubelement(CIMElement subelement) {

      addSubelementNotSupported();

    }


    protected void cloneMembers(boolean deep) {

      // no modifiable members

    }


    /**
     * String representation for debugging purposes.
     * The output format is subject to change (non-normative).
     */
    public String toString() {

      StringBuffer buf = new StringBuffer(64) // enough for most text
              .append("key ").append(getElementName());
      if (type != null) {
        buf.append(" : ");
        buf.append(type);
        buf.append(" = ");
        buf.append(value);
      } else {
        buf.append(" = ");
        buf.append(reference);
      }
      return buf.toString();

    }

  }


  // Prefix of a string representation of an object reference
  private static final String REF_PREFIX_QUOTE = "ref\"";


  private static final String QUOTE = "\"";


  /*
   * States of the object name parser for key lists.
   */
  private static final int EXPECT_KEYNAME = 1, EXPECT_EQUALS = 2, EXPECT_VALUEorQUOTEorREF = 3, WAIT_FOR_QUOTE = 4, EXPECT_COMMA = 5;


  private ElementName host; // null for local namespaces


  private CIMNamespace namespace; // null for object names without a path


  private ElementName className; // for instances and classes, null for
  // namespace paths


  private AbstractNamedElementSet keys; // instance keys (null for
  // classes & namespace paths)


  // cached hash code value (0 = not cached)
  private int hash;


  /**
   * Constructor for namespace references.
   *
   * @param  host      Host (null for local namespaces).
   * @param  namespace Namespace (null converted to error).
   */
  public CIMReference(ElementName host, CIMNamespace namespace) {

    super();

    InternalUtil.checkNonNull(namespace, "Namespace", this);

    this.host = host;
    this.namespace = namespace;
    // className stays null (namespace reference)

  }


  /**
   * Constructor for class/instance references.
   *
   * @param  host      Host (null for local namespaces).
   * @param  namespace Namespace (null for object names without a path).
   * @param  className Class name (null converted to error).
   */
  public CIMReference(ElementName host, CIMNamespace namespace,
          ElementName className) {

    super();

    InternalUtil.checkNonNull(className, "Name", this);

    this.host = host;
    this.namespace = namespace;
    this.className = className;
    // keys stays null (class reference)

  }


  /**
   * Parse a reference string and create the corresponding reference object.
   *
   * @param  objRefString              String to parse.
   * @throws CIMException        If the string is not a valid object
   *                                   reference.
   */
  public CIMReference(String objRefString) throws CIMException {

    this(objRefString, objRefString);

  }


  /**
   * Parse a reference string and create the corresponding reference object.
   *
   * @param  objRefString              String to parse.
   * @param  fullString                Full reference string for error messages.
   * @throws CIMException        If the string is not a valid object
   *                                   reference.
   */
  private CIMReference(String objRefString, String fullString) throws CIMException {

    super();

    if (objRefString == null) {
      throw new CIMException("Null string is not a valid reference", null);
    }
    if (objRefString.length() == 0) {
      throw new CIMException("Empty string is not a valid reference", null);
    }

    int doublePointPos = objRefString.indexOf(':');
    // A colon only counts as the namespace separator when no double quote comes before it;
    // "Cls.k=\"a:b\"" therefore has no namespace part, because the first quote precedes the colon.
    if (doublePointPos != -1) {
      int firstQuotePos = objRefString.indexOf('"');
      if (firstQuotePos != -1 && firstQuotePos < doublePointPos) {
        doublePointPos = -1; // : was in quotes
      }
    }
    boolean startsWithSlash = objRefString.startsWith("/");

    // parse namespace always when string contains :, but only if it starts
    // with / otherwise
    if (doublePointPos != -1 || startsWithSlash) {

      int namespaceStartPos;
      // With "//host/ns:Cls", the host runs from index 2 up to the next slash and the namespace
      // starts right after that slash. A bare "//host" without a further slash is rejected.
      if (objRefString.startsWith("//")) {
        int prefixLen = "//".length();
        int nextPartPos = objRefString.indexOf('/', prefixLen);
        if (nextPartPos == -1) {
          throw new CIMException("Invalid host name: {0} ({1})", new Object[] {objRefString.substring(prefixLen), fullString});
        }
        String hostname = objRefString.substring(prefixLen, nextPartPos);
        // A slash found only after the colon means the host part swallowed the colon, as in
        // "//a:b/c", so the host name is rejected.
        if (doublePointPos != -1 && nextPartPos > doublePointPos) {
          throw new CIMException("Invalid host name: {0} ({1})", new Object[] {hostname, fullString});
        }
        if (hostname.length() == 0) {
          throw new CIMException("Empty host name ({0})", new Object[] {fullString});
        }
        host = new ElementName(hostname);
        namespaceStartPos = nextPartPos + 1;
      } else {
        if (objRefString.charAt(0) == '/') {
          namespaceStartPos = 1; // skip leading /
        } else {
          namespaceStartPos = 0; // namespace without leading /
        }
      }
      // Without a colon the whole remainder is the namespace, so a string starting with "/" but
      // without ":" yields a pure namespace reference with no class name.
      String namespaceString = doublePointPos == -1 ? objRefString.substring(namespaceStartPos) : objRefString.substring(namespaceStartPos, doublePointPos);
      try {
        namespace = new CIMNamespace(namespaceString);
      } catch (CIMException ex) {
        throw new CIMException("Invalid namespace: {0} ({1})", new Object[] {namespaceString, fullString}, ex);
      }
    }

    // The name part is parsed when a colon separates it or when there is no leading slash; a
    // string without both is a local object name such as "Cls.k=1".
    if (doublePointPos != -1 || !startsWithSlash) {
      if (doublePointPos == -1) {
        parseNamePart(objRefString, fullString);
      } else {
        parseNamePart(objRefString.substring(doublePointPos + 1), fullString);
      }
    }

  }


  /**
   * Parse the Name part of an object reference.
   */
  private void parseNamePart(String objectName, String fullString) throws CIMException {

    char firstDelim = 0;

    // find . or =
    int firstDelimPos;
    // The first '.' or '=' decides the form: '=' introduces a single unnamed key (or "@" for the
    // singleton), '.' introduces a named key list. Class names cannot contain either character, so
    // the first one found is the delimiter.
    for (firstDelimPos = 0; firstDelimPos < objectName.length(); ++firstDelimPos) {
      char ch = objectName.charAt(firstDelimPos);
      if (ch == '.' || ch == '=') {
        firstDelim = ch;
        break;
      }
    }
    if (firstDelim == 0) { // no period or =

      // rest is a class name
      className = parseClassName(objectName, fullString);

    } else {

      className = parseClassName(objectName.substring(0, firstDelimPos), fullString);
      String keyPart = objectName.substring(firstDelimPos + 1);

      // single unnamed key or singleton key after =
      if (firstDelim == '=') {
        if (keyPart.equals("@")) {
          setKey(CIMKey.SINGLETON);
        } else { // single key without a name
          CIMKey key = parseKey(null, keyPart, fullString);
          setKey(key);
        }
      } else {
        // key value list

        parseKeyList(keyPart, fullString);
      }
    }

  }


  private ElementName parseClassName(String className, String fullString) throws CIMException {

    if (!CIM_Util.isValidCIMName(className)) {
      throw new CIMException("Invalid class name: {0} ({1})", new Object[] {className, fullString});
    }
    return new ElementName(className);

  }


  private CIMKey parseKey(
          String name,
          String value,
          String fullString) throws CIMException {

    ElementName keyName;
    if (name == null) {
      keyName = CIMKey.SINGLETON.getElementName();
    } else {
      if (!CIM_Util.isValidCIMName(name)) {
        throw new CIMException("Invalid key name: {0} ({1})", new Object[] {name, fullString});
      }
      keyName = new ElementName(name);
    }
    // A quoted value is a string key; the surrounding quotes and escapes are removed before
    // storing.
    if (value.startsWith(QUOTE) && value.endsWith(QUOTE)) {
      return new CIMKey(keyName, CIMKeyType.STRING, CIM_Util.getUnmaskedValue(value));
    }
    // A "ref\"...\"" value is an embedded reference. The substring keeps the opening quote so the
    // unmasking sees a complete quoted string, and the inner string is parsed recursively with the
    // outer full string for error messages.
    if (value.startsWith(REF_PREFIX_QUOTE) && value.endsWith(QUOTE)) {
      String refValue = CIM_Util.getUnmaskedValue(value.substring(REF_PREFIX_QUOTE.length() - 1));
      CIMReference objRef = new CIMReference(refValue, fullString);
      // Keys hold their reference read-only, so the parsed reference is frozen before it is
      // wrapped.
      objRef.setReadOnly();
      return new CIMKey(keyName, objRef);
    }
    boolean isBool;
    // Boolean spellings are normalized to "true"/"false" so that output and comparisons do not
    // depend on the input case; anything that is neither boolean nor numeric is rejected.
    if (CIM_Util.isTrue(value)) {
      isBool = true;
      value = "true"; // consistent output independently of the spelling
      // in the input
    } else if (CIM_Util.isFalse(value)) {
      isBool = true;
      value = "false"; // same as above
    } else {
      isBool = false;
      if (!CIM_Util.isNumeric(value)) {
        throw new CIMException("Invalid key value or reference: {0} ({1})", new Object[] {value, fullString});
      }
    }
    return new CIMKey(keyName, isBool ? CIMKeyType.BOOLEAN : CIMKeyType.NUMERIC, value);

  }


  private void parseKeyList(String keybindings, String fullString) throws CIMException {

    boolean isEscaped = false;
    String keyName = null;
    StringBuffer value = new StringBuffer(128); // sufficient for most keys
    int mode = EXPECT_KEYNAME;
    // Delimiters are returned as tokens, so quotes, commas, equals signs and backslashes each
    // arrive on their own and drive the state machine; text between them arrives as one token.
    StringTokenizer tokenizer = new StringTokenizer(keybindings, ",=\"\\", true);
    while (true) {
      // Running out of tokens is only valid right after a complete value; the last key is stored
      // here because no trailing comma triggers it. An empty key list ends in EXPECT_KEYNAME and
      // is rejected.
      if (!tokenizer.hasMoreTokens()) {
        if (mode == EXPECT_COMMA) { // last value
          CIMKey key = parseKey(keyName, value.toString(), fullString);
          setKey(key);
          return;
        } else { // error
          throw new CIMException("Unexpected end of key list ({0})", new Object[] {fullString});
        }
      }
      String token = tokenizer.nextToken();
      switch (mode) {
        case EXPECT_KEYNAME:
          keyName = token;
          mode = EXPECT_EQUALS;
          continue;
        case EXPECT_EQUALS:
          if (token.equals("=")) {
            mode = EXPECT_VALUEorQUOTEorREF;
            value.delete(0, value.length()); // clear
          } else {
            throw new CIMException("''='' expected after key name {0} ({1})", new Object[] {keyName, fullString});
          }
          continue;
        // A "ref" token leaves the mode unchanged so that the quote following it opens the quoted
        // reference value; the prefix itself is kept in the value buffer for parseKey.
        case EXPECT_VALUEorQUOTEorREF:
          // stay in this mode after a "ref" prefix
          if (token.equals(QUOTE)) {
            mode = WAIT_FOR_QUOTE;
          } else if (!token.equals("ref")) {
            mode = EXPECT_COMMA;
          }
          value.append(token);
          continue;
        // Inside quotes, a backslash escapes the next token, so an escaped quote or backslash does
        // not end the string. All tokens, including the backslashes, are kept so that parseKey can
        // unmask the value later.
        case WAIT_FOR_QUOTE:
          // don't lose backslash with containing string quotes
          if (isEscaped) { // skip any chars, even " or \
            isEscaped = false;
          } else {
            if (token.equals(QUOTE)) {
              mode = EXPECT_COMMA;
            }
            isEscaped = token.equals("\\");
          }
          value.append(token);
          continue;
        // Each key is built and stored only when its terminating comma arrives, after the value
        // was fully collected.
        case EXPECT_COMMA:
          if (token.equals(",")) {
            mode = EXPECT_KEYNAME;

            CIMKey key = parseKey(keyName, value.toString(), fullString);
            setKey(key);
          } else {
            throw new CIMException("'','' or end expected after value for key {0} ({1})", new Object[] {keyName, fullString});
          }
          continue;
        default:
          throw new CIMException("Internal error ({0})", new Object[] {fullString});
      }
    }

  }


  private void clearCachedValues() {

    hash = 0;

  }


  protected void cloneMembers(boolean deep) {

    if (deep) {
      // A deep clone gets its own key set, so adding or removing keys on the clone leaves the
      // original unchanged; the key objects themselves are shared.
      keys = AbstractNamedElementSet.cloneShallow(keys);
    }

  }


  protected void acceptVisitor(CIMElementVisitor visitor)
          throws CIMException {

    if (visitor.startReference(this)) {
      if (keys != null) {
        // An empty key set is dropped to null while visiting, so an instance whose keys were all
        // removed is afterwards a class reference with keys == null.
        if (keys.isEmpty()) {
          keys = null;
        } else {
          keys.acceptVisitor(visitor, null, this);
        }
      }
      visitor.endReference(this);
    }

  }


  protected void addSubelement(CIMElement subelement) throws CIMException {

    if (subelement instanceof CIMKey) {
      CIMKey key = (CIMKey)subelement;
      // A second key with the same name is rejected before it would silently replace the existing
      // one.
      checkDuplicateSubelement(getKey(key.getElementName()));
      setKey(key);
    } else {
      throw newInvalidSubelementException(subelement);
    }

  }


  /**
   * Objects are interchangeable if they are equal in all their properties.
   */
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }
    if (obj instanceof CIMReference) {
      // Plain equality compares inner reference keys in full, regardless of the filter flags.
      return equals((CIMReference)obj, true, true, true, true, false);
    } else {
      return false;
    }

  }


  /**
   * Compares this object with a given object.
   *
   * <p>The host, namespace, class name and keys are compared (or not)
   * depending on the parameters.
   *
   * @param  other                     Object for comparison.
   * @param  compareHost               Control host comparison.
   * @param  compareNamespace          Control namespace comparison.
   * @param  compareElementName        Control element name comparison.
   * @param  compareKeys               Control key comparison.
   * @param  applyFilterRecursively    Whether the keys' inner references are also selectively compared.
   * @return                           True if the compared properties of the two objects are equal.
   */
  public boolean equals(CIMReference other,
          boolean compareHost,
          boolean compareNamespace,
          boolean compareElementName,
          boolean compareKeys, boolean applyFilterRecursively) {

    if (this == other) {
      return true;
    }

    // Hash codes can only be compared if all properties are compared.
    if (compareHost && compareNamespace && compareElementName && compareKeys) {
      if (hashCode() != other.hashCode()) {
        return false;
      }
    }

    if (compareHost) {
      // The host only counts together with a namespace, so a stray host on a name-only reference
      // never makes two references unequal.
      ElementName thisRealHost = namespace == null ? null : host;
      ElementName otherRealHost = other.namespace == null ? null : other.host;
      if (!MiscUtil.equals(thisRealHost, otherRealHost)) {
        return false;
      }
    }
    if (compareNamespace && !MiscUtil.equals(namespace, other.namespace)) {
      return false;
    }
    if (compareElementName && !MiscUtil.equals(className, other.className)) {
      return false;
    }
    if (compareKeys) {
      int thisCount = keys == null ? 0 : keys.size();
      int otherCount = other.keys == null ? 0 : other.keys.size();
      if (thisCount != otherCount) {
        return false;
      }
      if (thisCount != 0) {
        Iterator thisIter = keys.iterator(this);
        Iterator otherIter = other.keys.iterator(other);
        // we just compare the sets by index
        while (thisIter.hasNext()) {
          CIMKey thisKey = (CIMKey)thisIter.next();
          CIMKey otherKey = (CIMKey)otherIter.next();
          boolean keysAreEqual;
          // Without recursive filtering, inner references are always compared fully even when host
          // or namespace are ignored at the top level.
          if (applyFilterRecursively) {
            keysAreEqual = thisKey.equals(otherKey, compareHost, compareNamespace, compareElementName, compareKeys, true);
          } else {
            keysAreEqual = thisKey.equals(otherKey, true, true, true, true, true);
          }
          if (!keysAreEqual) {
            return false;
          }
        }
      }
    }
    return true;
  }


  /**
   * Hash value over some object properties.
   * Objects that are equal also have the same hash value (not vice versa,
   * of course).
   */
  public int hashCode() {

    int h = hash;

    // Compute hash; use the same result if 0 is computed.
    if (h == 0) {
      // The hash mixes the class name, namespace, host (only with a namespace, matching equals)
      // and each key with the factor 31 written as (h << 5) - h; for example h=2 and a part hash 3
      // give 2*31+3 = 65.
      if (className != null) {
        h = className.hashCode();
      }
      if (namespace != null) {
        h = (h << 5) - h + namespace.hashCode();
        if (host != null) {
          h = (h << 5) - h + host.hashCode();
        }
      }
      if (keys != null) {
        Iterator iter = keys.iterator(this);
        while (iter.hasNext()) {
          Object key = iter.next();
          h = (h << 5) - h + key.hashCode();
        }
      }
      // A computed value of 0 is cached as 0 and therefore recomputed on every call; results stay
      // correct, only the cache has no effect.
      hash = h;
    }
    return h;

  }


  /**
   * Hash value over some object properties.
   * Objects that are equal also have the same hash value (not vice versa,
   * of course).
   * <p>
   * Note that the hash code depends on the comparable string representation.
   */
  public int invariantHashCode() {

    return toComparableString().hashCode();

  }


  /**
   * Set an additional instance key for this object name.
   *
   * @param  key       An instance key.
   * @throws CIMIllegalStateException  If this reference is a namespace reference,
   *                                   or if an unnamed key is combined with other keys.
   */
  public void setKey(CIMKey key)
          throws CIMIllegalStateException {

    if (className == null) {
      throw new CIMIllegalStateException("Can not add key element to namespace reference", null);
    }
    if (keys == null) {
      // The first key creates the set; later keys are checked so that an unnamed key never
      // coexists with others in either order.
      keys = AbstractNamedElementSet.newInstance(true);
    } else if (!keys.isEmpty()) {
      // An unnamed key, including the singleton key, may only be the single key of a reference.
      if (key.getElementName().equals(CIMKey.SINGLETON.getElementName())) {
        throw new CIMIllegalStateException("Can not add an unnamed key element to a multi-key reference", null);
      }
      if (keys.size() == 1 && keys.get(CIMKey.SINGLETON.getElementName()) != null) {
        throw new CIMIllegalStateException("Can not add further key elements to a reference with an unnamed key element", null);
      }
    }
    keys.set(key, this);
    // Every change that can affect equality must reset the cached hash, otherwise hashed
    // collections would hold stale values.
    clearCachedValues();

  }


  /**
   * Get an instance key of this object name.
   *
   * @param  name   Name of the key to find.
   * @return        Key
   *                (null for no element with the given name exists
   *                or instance name without keys).
   */
  public CIMKey getKey(ElementName name) {

    if (keys == null) {
      return null;
    }
    return (CIMKey)keys.get(name);

  }


  /**
   * Get an instance key value of this object name.
   *
   * @param  name   Name of the key to find.
   * @return        Key value
   *                (null for no element with the given name exists
   *                or instance name with a reference key
   *                or instance name without keys).
   */
  public String getValue(ElementName name) {

    CIMKey key = getKey(name);
    return key == null ? null : key.getValue();

  }


  /**
   * Get an instance key reference of this object name.
   *
   * @param  name   Name of the key to find.
   * @return        Key reference
   *                (null for no element with the given name exists
   *                or instance name with a value key
   *                or instance name without keys).
   */
  public CIMReference getReference(ElementName name) {

    CIMKey key = getKey(name);
    return key == null ? null : key.getReference();

  }


  /**
   * Remove an instance key by name.
   *
   * @param  name   Name of the key to remove.
   * @return        Removed key
   *                (null for no element with the given name found, or instance name without keys).
   */
  public CIMKey removeKey(ElementName name) {

    if (keys == null) {
      return null;
    }
    CIMKey result = (CIMKey)keys.remove(name, this);
    if (result != null) {
      clearCachedValues();
    }
    return result;

  }


  /**
   * Get an iterator over all instance keys.
   * <br>
   * If instance name/path, object contains at least one key, otherwise empty.
   * <br>
   * iterator remove() is supported.
   *
   * @return  Iterator of CIMKey objects.
   */
  public Iterator iterateKeys() {

    if (keys == null) {
      return Collections.EMPTY_LIST.iterator();
    }
    return new WatchdogIterator(keys.iterator(this));

  }


  /**
   * Get the number of keys.
   * <br>
   * This is more efficient than iterating the keys and counting them.
   * <br>
   * If instance name/path, object contains at least one key, otherwise 0.
   *
   * @return  &gt;= 0, number of keys.
   */
  public int countKeys() {

    return keys == null ? 0 : keys.size();

  }


  /**
   * Remove all keys.
   */
  public void clearKeys() {

    checkWritable();
    keys = null;
    clearCachedValues();

  }


  /**
   * Get reference host.
   *
   * @return   Reference host (null means local, if namespace is not null;
   *           null if there is no namespace).
   */
  public ElementName getHost() {

    if (namespace == null) {
      return null;
    }
    return host;

  }


  /**
   * Set reference host.
   *
   * <p>Note that the host is only used if the reference also has a
   * namespace.
   *
   * @param host New host (null for a local host).
   */
  public void setHost(ElementName host) {

    checkWritable();
    this.host = host;
    // The host does not take part in the hash without a namespace, so the cache only needs
    // resetting when one is present.
    if (namespace != null) {
      clearCachedValues();
    }

  }


  /**
   * Get reference namespace.
   *
   * @return   Reference namespace (null for object names without a path).
   */
  public CIMNamespace getNamespace() {

    return namespace;

  }


  /**
   * Set reference namespace.
   *
   * @param  namespace Namespace name, or null.
   */
  public void setNamespace(CIMNamespace namespace) {

    checkWritable();
    this.namespace = namespace;
    clearCachedValues();

  }


  /**
   * Get reference class name.
   *
   * @return   Reference class name (null for namespace references).
   */
  public ElementName getClassName() {

    return className;

  }


  /**
   * Set reference class name.
   *
   * @param  className New class name (null converted to error).
   */
  public void setClassName(ElementName className) {

    checkWritable();
    InternalUtil.checkNonNull(className, "Name", this);
    this.className = className;
    clearCachedValues();

  }


  /**
   * Check whether the name object is a namespace reference.
   * @return   True if there is no class name.
   */
  public boolean isNamespace() {

    return className == null;

  }


  /**
   * Check whether the name object is a class name.
   *
   * @return   True if there is a class name but no keys.
   */
  public boolean isClass() {

    return className != null && (keys == null || keys.isEmpty());

  }


  /**
   * Check whether the name object is an instance name.
   *
   * @return   True if there is at least one key.
   * @see      #isAssociationInstance()
   * @see      #isSingletonInstance()
   */
  public boolean isInstance() {

    return keys != null && keys.size() > 0;

  }


  /**
   * Check whether the name object is an association instance name with a reference key value.
   * @return True if at least one key is a reference.
   * @see     #isInstance()
   * @see     #isSingletonInstance()
   */
  public boolean isAssociationInstance() {

    if (keys != null) {
      Iterator iterator = keys.iterator(this);
      while (iterator.hasNext()) {
        CIMKey key = (CIMKey)iterator.next();
        if (key.getReference() != null) {
          return true;
        }
      }
    }
    return false;

  }


  /**
   * Check whether the name object is a singleton instance name, i.e. its only key
   * is the predefined singleton key.
   * @return True if this is a singleton instance name.
   * @see     #isInstance()
   */
  public boolean isSingletonInstance() {

    if (keys != null && keys.size() == 1) {
      CIMKey key = (CIMKey)keys.get(CIMKey.SINGLETON.getElementName());
      return key != null && key.isSingletonKey();
    }
    return false;

  }


  /**
   * Check whether the name object has both host and namespace components.
   * @return True if both host and namespace are set.
   */
  public boolean hasFullPath() {

    return host != null && namespace != null;

  }


  /**
   * Check whether the name specifies a namespace without a host name.
   * @return True if the namespace is set but the host is not.
   */
  public boolean hasLocalPath() {

    return host == null && namespace != null;

  }


  /**
   * Check whether the name object does not have a namespace component.
   * @return True if the namespace is not set; false otherwise.
   */
  public boolean hasNameOnly() {

    return namespace == null;

  }


  /**
   * Create an object name reference without host and namespace
   * (i.e. class name or instance name).
   *
   * The result shares the key objects with this object.
   *
   * @return   This object if it has no namespace, otherwise a new reference
   *           with the same class name and keys.
   * @throws CIMIllegalStateException  If this reference is a namespace reference.
   */
  public CIMReference getNameOnly()
          throws CIMIllegalStateException {

    if (hasNameOnly()) {
      return this;
    }
    if (className == null) {
      throw new CIMIllegalStateException("Can not create object name reference from a namespace reference: {0}", new Object[] {toString()});
    }
    CIMReference result = new CIMReference(null, null, className);
    if (keys != null) {
      Iterator iter = keys.iterator(this);
      while (iter.hasNext()) {
        CIMKey key = (CIMKey)iter.next();
        // Key objects are shared with this reference; since their values are final and inner
        // references read-only, the sharing cannot leak changes.
        result.setKey(key); // uses key instance directly
      }
      return result;
    } else {
      return result;
    }

  }


  /**
   * Get a String representation of the object name.
   * This gives a full objectpath representation.
   */
  public String toString() {

    return toString(false, true, true, true, true);

  }


  /**
   * Get a String representation of the object name.
   *
   * @param includeHost         Whether to include the host component of the full reference.
   * @param includeNamespace    Whether to include the namespace component of the full reference.
   * @param includeElementName  Whether to include the name component of the full reference.
   * @param includeKeys         Whether to include the keys of the full reference.
   */
  public String toString(boolean includeHost, boolean includeNamespace, boolean includeElementName, boolean includeKeys) {

    return toString(false, includeHost, includeNamespace, includeElementName, includeKeys);

  }


  /**
   * Get the comparable String representation of the full object path:
   * comparable forms of the names and normalized boolean and numeric values.
   */
  String toComparableString() {

    return toString(true, true, true, true, true);

  }


  /**
   * Get a String representation of the object name.
   * <p>
   * The representation format is:
   * <br>
   * //host/namespace:Class[.key=value,...]
   * <br>
   * A single unnamed key is appended as "=value" without a period.
   * Reference key values are written as "ref" followed by the masked
   * reference string.
   *
   * @param  comparable    Whether the comparable forms of the names and
   *                       normalized boolean and numeric values should be used.
   * @param showHost       Whether to include the host component of the full reference.
   * @param showNamespace  Whether to include the namespace component of the full reference.
   * @param showName       Whether to include the name component of the full reference.
   * @param showKeys       Whether to include the keys of the full reference.
   * @return               String representation of this object.
   */
  private String toString(boolean comparable, boolean showHost,
          boolean showNamespace, boolean showName, boolean showKeys) {

    // A host makes no sense without the namespace, and keys need the class name when a path prefix
    // is shown, so these flags are widened before formatting.
    if (!showNamespace && showHost && (showName || showKeys)) {
      showNamespace = true;
    }
    if (!showName && showKeys && showNamespace) {
      showName = true;
    }
    // Components are shown only if they are present; a host is shown only together with a
    // namespace, as elsewhere.
    showHost &= host != null && namespace != null;
    showNamespace &= namespace != null;
    showName &= className != null;
    showKeys &= keys != null && keys.size() > 0;

    StringBuffer buf = new StringBuffer(keys != null && showKeys ? 128 : 64); // enough for most text
    if (showHost) {
      buf.append("//");
      buf.append(comparable ? host.toComparableString() : host.toString());
    }
    if (showNamespace) {
      // A leading slash is written only after a host; a namespace without a host is written
      // without one, and the parser accepts both forms.
      if (buf.length() != 0) { // don't start a relative reference with a
        // slash
        buf.append('/');
      }
      buf.append(comparable ? namespace.toComparableString() : namespace.toString());
      if (showName) {
        buf.append(':');
      }
    }
    if (showName) {
      buf.append(comparable ? className.toComparableString() : className.toString());
    }
    if (showKeys && keys != null) {
      boolean first = true;
      Iterator iter = keys.iterator(this);
      while (iter.hasNext()) {
        CIMKey key = (CIMKey)iter.next();
        ElementName keyName = key.getElementName();
        if (first) {
          first = false;
          // don't add a period for a single unnamed key
          if (keys.size() != 1 || keyName.toString().length() != 0) {
            buf.append('.');
          }
        } else {
          buf.append(',');
        }
        buf.append(comparable ? keyName.toComparableString() : keyName.toString());
        buf.append('=');
        String value = key.getValue();
        if (value != null) { // value key
          CIMKeyType keyType = key.getKeyType();
          if (keyType == null) {
            buf.append(value);
          } else {
            switch (keyType.getID()) {
              // Boolean keys are written in lower case, numeric keys in normalized form, and
              // string keys quoted and masked, so that parsing the output gives equal keys.
              case CIMKeyType.ID_BOOLEAN:
                buf.append(value.toLowerCase());
                break;
              case CIMKeyType.ID_NUMERIC:
                buf.append(normalizedNumericValue(value));
                break;
              case CIMKeyType.ID_STRING:
                CIM_Util.appendMaskedValue(buf, value);
                break;
              default:
                throw InternalUtil.newUndefinedKeyTypeError(keyType);
            }
          }
        } else { // ref key
          // Inner references are written with all of their components and masked as one quoted
          // string after "ref", which is the form parseKey expects.
          String ref = key.getReference().toString(comparable, true, true, true, true);
          buf.append("ref");
          CIM_Util.appendMaskedValue(buf, ref);
        }
      }
    }

    return buf.toString();

  }


  private String normalizedNumericValue(String value) {

    // Hexadecimal numbers are rewritten in decimal so that equal numeric values written in hex and
    // in decimal give the same text; decimal input is kept as written.
    if (CIM_Util.isHex(value)) {
      BigInteger bigInteger = CIM_Util.parseCIMBigInteger(value, null);
      return bigInteger.toString();
    } else {
      return value;
    }

  }


  /**
   * Iterator wrapper whose remove() also resets the cached hash, because removing a key through
   * the iterator changes the reference's equality.
   */
  private class WatchdogIterator implements Iterator {


    private final Iterator iterator;


    WatchdogIterator(Iterator iterator) {

      this.iterator = iterator;

    }


    public boolean hasNext() {

      return iterator.hasNext();

    }


    public Object next() {

      return iterator.next();

    }


    public void remove() {

      iterator.remove();
      clearCachedValues();

    }

  }

}
