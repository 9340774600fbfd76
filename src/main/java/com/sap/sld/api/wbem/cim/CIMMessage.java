package com.sap.sld.api.wbem.cim;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMErrorCodes;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMIllegalArgumentException;
import com.sap.sld.api.wbem.exception.CIMIllegalStateException;

import java.util.Iterator;

/**
 * This class represents a CIM message.
 * <P>
 */
public final class CIMMessage extends CIMElement
{

	/**
	 * This class represents a CIM request.
	 * <P>
	 */
	public static final class CIMRequest extends CIMElement
	{

		private final String		name;

		private final CIMNamespace	namespace;

		/**
		 * Replaced by a copy on a deep clone, so it is not final; the original and the clone then
		 * hold separate lists.
		 */
		private CIMElementList		paramValues;

		/**
		 * Creates a new CIM request with the given name.
		 */
		public CIMRequest(String name, CIMNamespace namespace)
		{
			// Name and namespace are fixed at construction and never change, so they are validated
			// here once.
			InternalUtil.checkNonNull(name, "Name", this);
			InternalUtil.checkNonNull(namespace, "Namespace", this);
			this.name = name;
			this.namespace = namespace;
			this.paramValues = new CIMElementList();
		}

		protected boolean allowsReadOnlySubelements()
		{
			return true;
		}

		protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
		{
			// A visitor that returns false from startRequest skips the parameter values and also
			// gets no endRequest call.
			if (visitor.startRequest(this))
			{
				this.paramValues.acceptVisitor(visitor);
				visitor.endRequest(this);
			}
		}

		protected void addSubelement(CIMElement subelement) throws CIMException
		{
			// Only parameter values may be nested in a request; anything else is rejected instead
			// of being stored.
			if (subelement instanceof CIMParamValue)
			{
				add((CIMParamValue) subelement);
			}
			else
			{
				throw newInvalidSubelementException(subelement);
			}
		}

		protected void cloneMembers(boolean deep)
		{
			if (deep)
			{
				// A shallow clone keeps sharing the parameter list with the original, so adding to
				// one would show in both.
				this.paramValues = (CIMElementList) this.paramValues.clone();
			}
		}

		/**
		 * Adds the given parameter value to this request.
		 */
		public void add(CIMParamValue parameter)
		{
			// Fails on a read-only request before the list is touched.
			checkWritable();
			this.paramValues.add(parameter);
		}

		/**
		 * Returns an iterator over {@link CIMParamValue} objects contained in this request.
		 */
		public Iterator iterateParamValues()
		{
			return this.paramValues.iterator();
		}

		/**
		 * Returns the number of parameter values contained in this request.
		 */
		public int countParamValues()
		{
			return this.paramValues.size();
		}

		/**
		 * Returns the name of this request.
		 */
		public String getName()
		{
			return this.name;
		}

		/**
		 * Returns the namespace of this request.
		 */
		public CIMNamespace getNamespace()
		{
			return this.namespace;
		}

		public String toString()
		{
			return this.name;
		}

	}

	/**
	 * This class represents a CIM response.
	 * <P>
	 */
	public static final class CIMResponse extends CIMElement
	{

		/**
		 * The error code of a non-error response.
		 */
		public static final int			NO_ERROR				= -1;

		private final String			name;

		private final int				errorCode;

		private final String			errorDescription;

		private CIMElementList			returnValues;

		private final CIMReturnValueType returnValueType;

		/**
		 * Creates a new CIM error response with the given name, error code and optional error description.
		 */
		public CIMResponse(String name, int errorCode, String errorDescription)
		{
			InternalUtil.checkNonNull(name, "Name", this);
			this.name = name;
			// The given code goes through CIMErrorCodes.mapErrorCode, so getErrorCode may return a
			// different value than the one passed in.
			this.errorCode = CIMErrorCodes.mapErrorCode(errorCode);
			this.errorDescription = errorDescription;
			this.returnValues = null;
			this.returnValueType = null;
		}

		/**
		 * Creates a new non-error CIM response with the given name and return value type
		 * which may be <code>null</code> in order to suppress the return values.
		 */
		public CIMResponse(String name, CIMReturnValueType returnValueType, CIMElementList returnValues)
		{
			InternalUtil.checkNonNull(name, "Name", this);
			this.name = name;
			this.errorCode = NO_ERROR;
			this.errorDescription = null;

			// A null type suppresses return values: the given list is dropped even if it is not
			// null, so type and values are either both set or both null.
			if (returnValueType == null)
			{
				this.returnValues = null;
				this.returnValueType = null;
			}
			else
			{
				this.returnValues = returnValues;
				this.returnValueType = returnValueType;
			}
		}

		protected boolean allowsReadOnlySubelements()
		{
			return true;
		}

		protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
		{
			if (visitor.startResponse(this))
			{
				// Return values are null for error responses and suppressed responses, so only the
				// start and end callbacks reach the visitor then.
				if (this.returnValues != null)
				{
					this.returnValues.acceptVisitor(visitor);
				}

				visitor.endResponse(this);
			}
		}

		protected void addSubelement(CIMElement subelement)
		{
			// There is no type check and no writability check here, and the list is null for error
			// or suppressed responses.
			this.returnValues.add(subelement);
		}

		protected void cloneMembers(boolean deep)
		{
			// Return values may be null, so only an existing list is copied.
			if (deep && (this.returnValues != null))
			{
				this.returnValues = (CIMElementList) this.returnValues.clone();
			}
		}

		/**
		 * Returns <code>true</code> if this is an error response; that is, if its error code is not
		 * {@link #NO_ERROR}.
		 */
		public boolean isErrorResponse()
		{
			return this.errorCode != NO_ERROR;
		}

		/**
		 * Returns the error code of this response or {@link #NO_ERROR} if this is not an error response.
		 */
		public int getErrorCode()
		{
			return this.errorCode;
		}

		/**
		 * Returns the optional error description of this response.
		 */
		public String getErrorDescription()
		{
			return this.errorDescription;
		}

		/**
		 * Returns the return values contained in this response or <code>null</code> if this is an error
		 * response or a non-error response with suppressed return values.
		 */
		public CIMElementList getReturnValues()
		{
			return this.returnValues;
		}

		/**
		 * Returns the return value type of this response or <code>null</code> if this is an error response
		 * or a non-error response with suppressed return values.
		 */
		public CIMReturnValueType getReturnValueType()
		{
			return this.returnValueType;
		}

		/**
		 * Returns the name of this response.
		 */
		public String getName()
		{
			return this.name;
		}

		public String toString()
		{
			return this.name;
		}

	}

	/**
	 * This class represents a CIM parameter value.
	 * <P>
	 */
	public static final class CIMParamValue extends CIMElement
	{

		/**
		 * Value named instance parameters need an instance reference; class and namespace
		 * references are rejected.
		 */
		private static CIMObjectWithReference checkInstance(CIMObjectWithReference namedObject)
				throws CIMIllegalArgumentException
		{
			if (!namedObject.getReference().isInstance())
			{
				throw new CIMIllegalArgumentException("Not an instance: {0}", new Object[]
				{ namedObject.getReference() });
			}
			return namedObject;
		}

		/**
		 * Class name and instance name parameters accept class or instance references, but never a
		 * namespace reference.
		 */
		private static CIMReference checkNonNamespace(CIMReference reference) throws CIMIllegalArgumentException
		{
			if (reference.isNamespace())
			{
				throw new CIMIllegalArgumentException("Not a class or instance: {0}", new Object[]
				{ reference });
			}
			return reference;
		}

		private final String			name;

		private final CIMParamValueType	type;

		private CIMElement				cimValue;

		private String					simpleValue;

		/**
		 * Stores a CIM element value and leaves simpleValue null, so getValue returns the element.
		 */
		CIMParamValue(String name, CIMParamValueType type, CIMElement value)
		{
			this.name = name;
			this.type = type;
			this.cimValue = value;
		}

		/**
		 * Creates a simple boolean parameter value with the given name.
		 */
		public CIMParamValue(String name, boolean value)
		{
			this.name = name;
			this.type = CIMParamValueType.VALUE;
			// Stored as the CIM text form of the boolean, so it is sent as a plain VALUE.
			this.simpleValue = CIM_Util.toCIMBoolean(value);
		}

		/**
		 * Creates a simple string parameter value with the given name. This value may be <code>null</code> in
		 * order to suppress the &lt;VALUE&gt; element.
		 */
		public CIMParamValue(String name, String value)
		{
			this.name = name;
			this.type = CIMParamValueType.VALUE;
			this.simpleValue = value;
		}

		/**
		 * Creates a value array parameter with the given name.
		 */
		public CIMParamValue(String name, CIMValueArray valueArray)
		{
			this(name, CIMParamValueType.VALUEARRAY, valueArray);
		}

		/**
		 * Creates a class parameter with the given name.
		 */
		public CIMParamValue(String name, CIMClass cls)
		{
			this(name, CIMParamValueType.CLASS, cls);
		}

		/**
		 * Creates a instance parameter with the given name.
		 */
		public CIMParamValue(String name, CIMInstance instance)
		{
			this(name, CIMParamValueType.INSTANCE, instance);
		}

		/**
		 * Creates a class or instance name parameter with the given name. The given reference must not be
		 * a namespace reference.
		 */
		public CIMParamValue(String name, CIMReference value) throws CIMIllegalArgumentException
		{
			// The type is taken from the reference before checkNonNamespace runs, so a namespace
			// reference is still rejected by that check.
			this(name, value.isClass() ? CIMParamValueType.CLASSNAME : CIMParamValueType.INSTANCENAME,
					checkNonNamespace(value));
		}

		/**
		 * Creates a value named instance parameter with the given name. The given named object
		 * must have an instance reference.
		 */
		public CIMParamValue(String name, CIMObjectWithReference value) throws CIMIllegalArgumentException
		{
			this(name, CIMParamValueType.VALUENAMEDINSTANCE, checkInstance(value));
		}

		/**
		 * Creates a qualifier declaration parameter with the given name.
		 */
		public CIMParamValue(String name, CIMQualifierDeclaration value)
		{
			this(name, CIMParamValueType.QUALIFIERDECLARATION, value);
		}

		/**
		 * Creates a simple parameter value with the given name. The given name may be a class name (if
		 * <code>isClass</code> is <code>true</code> or a property or qualifier name (if <code>isClass</code>
		 * is <code>false</code>.). This value may be <code>null</code> in order to suppress an "empty"
		 * element.
		 */
		public CIMParamValue(String name, ElementName value, boolean isClass)
		{
			this.name = name;
			this.type = isClass ? CIMParamValueType.CLASSNAME : CIMParamValueType.VALUE;

			// A null value leaves simpleValue null, and no VALUE content is sent.
			if (value != null)
			{
				this.simpleValue = value.toString();
			}
		}

		/**
		 * Creates a simple value array parameter value. This value array may be <code>null</code> in order
		 * to suppress an "empty" &lt;VALUE.ARRAY&gt; element.
		 */
		public CIMParamValue(String name, ElementName[] array)
		{
			this.name = name;
			this.type = CIMParamValueType.VALUEARRAY;

			// A null array leaves cimValue null, so the VALUE.ARRAY element stays empty. Each
			// entry is stored in its toString form, so no entry may be null.
			if (array != null)
			{
				CIMValueArray valueArray = new CIMValueArray(array.length);
				for (int i = 0; i < array.length; i++)
				{
					valueArray.addValue(array[i].toString());
				}
				this.cimValue = valueArray;
			}
		}

		protected boolean allowsReadOnlySubelements()
		{
			return true;
		}

		protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
		{
			if (visitor.startParamValue(this))
			{
				// cimValue takes priority over simpleValue; when both are null only the start and
				// end callbacks are made.
				if (this.cimValue != null)
				{
					this.cimValue.acceptVisitor(visitor);
				}
				else if (this.simpleValue != null)
				{
					visitor.processValue(this.simpleValue);
				}

				visitor.endParamValue(this);
			}
		}

		protected void addSubelement(CIMElement subelement) throws CIMException
		{
			boolean ok = false;

			// Each parameter type accepts only matching subelements. CLASSNAME needs a class
			// reference that has only a name, and VALUE accepts nothing, so any subelement added
			// to a VALUE parameter fails.
			switch (this.type.getID())
			{
				case CIMParamValueType.ID_CLASS:
					ok = subelement instanceof CIMClass;
					break;
				case CIMParamValueType.ID_CLASSNAME:
					if (subelement instanceof CIMReference)
					{
						CIMReference reference = (CIMReference) subelement;
						ok = reference.isClass() && reference.hasNameOnly();
					}
					break;
				case CIMParamValueType.ID_INSTANCE:
					ok = subelement instanceof CIMInstance;
					break;
				case CIMParamValueType.ID_INSTANCENAME:
				case CIMParamValueType.ID_VALUEREFERENCE:
					ok = subelement instanceof CIMReference;
					break;
				case CIMParamValueType.ID_QUALIFIERDECLARATION:
					ok = subelement instanceof CIMQualifierDeclaration;
					break;
				case CIMParamValueType.ID_VALUEARRAY:
					ok = subelement instanceof CIMValueArray;
					break;
				case CIMParamValueType.ID_VALUENAMEDINSTANCE:
					ok = subelement instanceof CIMObjectWithReference;
					break;
			}

			if (ok)
			{
				// The writability check runs only after the type check, so a wrong type is
				// reported even on a read-only parameter.
				checkWritable();
				this.cimValue = subelement;
				// Clears any simple value so that getValue and acceptVisitor use the new element.
				this.simpleValue = null;
			}
			else
			{
				throw new CIMException("Can not add a subelement of type {0} to parameter value of type {1}",
						new Object[]
						{ MiscUtil.getClassName(subelement), this.type.toXmlTag() });
			}
		}

		protected void cloneMembers(boolean deep)
		{
			// A simple String value is shared between copies; only an element value is copied.
			if (deep && (this.cimValue != null))
			{
				this.cimValue = (CIMElement) this.cimValue.clone();
			}
		}

		/**
		 * Returns the name of this parameter value.
		 */
		public String getName()
		{
			return this.name;
		}

		/**
		 * Returns the type of this parameter value.
		 */
		public CIMParamValueType getType()
		{
			return this.type;
		}

		/**
		 * Returns the actual CIM value of this parameter value which is either a <code>String</code> or a
		 * {@link CIMElement} depending on what was given to the respective constructor.
		 */
		public Object getValue()
		{
			// Returns CIM parameter value.
			if (this.cimValue != null)
			{
				return this.cimValue;
			}

			// Simple value.
			return this.simpleValue;
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer(64).append(this.name).append(" : ").append(this.type);

			Object value = getValue();
			if (value != null)
			{
				buf.append(" = ");
				buf.append(value);
			}

			return buf.toString();
		}

	}

	/**
	 * A type-safe enum: equals uses identity, which holds because the private constructor allows
	 * no instances beyond the constants.
	 */
	public static final class CIMParamValueType
	{

		public static final int	ID_CLASS						= 1;
		public static final int	ID_CLASSNAME					= 2;
		public static final int	ID_INSTANCE						= 3;
		public static final int	ID_INSTANCENAME					= 4;
		public static final int	ID_QUALIFIERDECLARATION			= 5;
		public static final int	ID_VALUE						= 6;
		public static final int	ID_VALUEARRAY					= 7;
		public static final int	ID_VALUENAMEDINSTANCE			= 8;
		public static final int	ID_VALUEREFERENCE				= 9;

		public static final CIMParamValueType CLASS							= new CIMParamValueType(ID_CLASS);

		public static final CIMParamValueType CLASSNAME						= new CIMParamValueType(ID_CLASSNAME);

		public static final CIMParamValueType INSTANCE						= new CIMParamValueType(ID_INSTANCE);

		public static final CIMParamValueType INSTANCENAME					= new CIMParamValueType(ID_INSTANCENAME);

		public static final CIMParamValueType QUALIFIERDECLARATION			= new CIMParamValueType(ID_QUALIFIERDECLARATION);

		public static final CIMParamValueType VALUE							= new CIMParamValueType(ID_VALUE);

		public static final CIMParamValueType VALUEARRAY					= new CIMParamValueType(ID_VALUEARRAY);

		public static final CIMParamValueType VALUENAMEDINSTANCE			= new CIMParamValueType(ID_VALUENAMEDINSTANCE);

		public static final CIMParamValueType VALUEREFERENCE				= new CIMParamValueType(ID_VALUEREFERENCE);

		private final int			typeID;

		private CIMParamValueType(int typeID)
		{
			this.typeID = typeID;
		}

		public boolean equals(Object obj)
		{
			return this == obj;
		}

		/**
		 * Each constant has its own ID, so the hash matches the identity equality.
		 */
		public int hashCode()
		{
			return this.typeID;
		}

		public int getID()
		{
			return this.typeID;
		}

		public String toString()
		{
			return toXmlTag();
		}

		public String toXmlTag()
		{
			switch (this.typeID)
			{
				case ID_CLASS:
					return "CLASS";
				case ID_CLASSNAME:
					return "CLASSNAME";
				case ID_INSTANCE:
					return "INSTANCE";
				case ID_INSTANCENAME:
					return "INSTANCENAME";
				case ID_QUALIFIERDECLARATION:
					return "QUALIFIER.DECLARATION";
				case ID_VALUE:
					return "VALUE";
				case ID_VALUEARRAY:
					return "VALUE.ARRAY";
				case ID_VALUENAMEDINSTANCE:
					return "VALUE.NAMEDINSTANCE";
				case ID_VALUEREFERENCE:
					return "VALUE.REFERENCE";
				default:
					// Cannot be reached through the constants, since every defined ID is handled
					// above.
					throw new CIMIllegalStateException("Undefined CIM parameter value type ID: {0}", new Object[]
					{ new Integer(this.typeID) });
			}
		}

	}

	/**
	 * A type-safe enum like CIMParamValueType, but its IDs are numbered separately, so the two ID
	 * sets must not be mixed.
	 */
	public static final class CIMReturnValueType
	{

		public static final int				ID_CLASS						= 1;
		public static final int				ID_CLASSNAME					= 2;
		public static final int				ID_INSTANCE						= 3;
		public static final int				ID_INSTANCENAME					= 4;
		public static final int				ID_OBJECTPATH					= 5;
		public static final int				ID_QUALIFIERDECLARATION			= 6;
		public static final int				ID_VALUE						= 7;
		public static final int				ID_VALUEARRAY					= 8;
		public static final int				ID_VALUENAMEDINSTANCE			= 9;
		public static final int				ID_VALUEOBJECTWITHPATH			= 10;
		public static final int				ID_VALUEREFERENCE				= 11;
		public static final int				ID_TABLE						= 12;

		public static final CIMReturnValueType	CLASS							= new CIMReturnValueType(ID_CLASS);

		public static final CIMReturnValueType	CLASSNAME						= new CIMReturnValueType(ID_CLASSNAME);

		public static final CIMReturnValueType	INSTANCE						= new CIMReturnValueType(ID_INSTANCE);

		public static final CIMReturnValueType	INSTANCENAME					= new CIMReturnValueType(ID_INSTANCENAME);

		public static final CIMReturnValueType	OBJECTPATH						= new CIMReturnValueType(ID_OBJECTPATH);

		public static final CIMReturnValueType	QUALIFIERDECLARATION			= new CIMReturnValueType(ID_QUALIFIERDECLARATION);

		public static final CIMReturnValueType	VALUE							= new CIMReturnValueType(ID_VALUE);

		public static final CIMReturnValueType	VALUEARRAY						= new CIMReturnValueType(ID_VALUEARRAY);

		public static final CIMReturnValueType	VALUENAMEDINSTANCE				= new CIMReturnValueType(ID_VALUENAMEDINSTANCE);

		public static final CIMReturnValueType	VALUEOBJECTWITHPATH				= new CIMReturnValueType(ID_VALUEOBJECTWITHPATH);

		public static final CIMReturnValueType	VALUEREFERENCE					= new CIMReturnValueType(ID_VALUEREFERENCE);

		public static final CIMReturnValueType	TABLE							= new CIMReturnValueType(ID_TABLE);

		private final int						typeID;

		private CIMReturnValueType(int typeID)
		{
			this.typeID = typeID;
		}

		public boolean equals(Object obj)
		{
			return this == obj;
		}

		public int hashCode()
		{
			return this.typeID;
		}

		public int getID()
		{
			return this.typeID;
		}

		public String toString()
		{
			String name = "IRETURNVALUE";
			String xml = toXmlTag();
			// For example, VALUE.ARRAY gives "IRETURNVALUE VALUE.ARRAY"; the buffer size is both
			// parts plus one space.
			return new StringBuffer(1 + name.length() + xml.length()).append(name).append(' ').append(xml).toString();
		}

		public String toXmlTag()
		{
			switch (this.typeID)
			{
				case ID_CLASS:
					return "CLASS";
				case ID_CLASSNAME:
					return "CLASSNAME";
				case ID_INSTANCE:
					return "INSTANCE";
				case ID_INSTANCENAME:
					return "INSTANCENAME";
				case ID_OBJECTPATH:
					return "OBJECTPATH";
				case ID_QUALIFIERDECLARATION:
					return "QUALIFIER.DECLARATION";
				case ID_VALUE:
					return "VALUE";
				case ID_VALUEARRAY:
					return "VALUE.ARRAY";
				case ID_VALUENAMEDINSTANCE:
					return "VALUE.NAMEDINSTANCE";
				case ID_VALUEOBJECTWITHPATH:
					return "VALUE.OBJECTWITHPATH";
				case ID_VALUEREFERENCE:
					return "VALUE.REFERENCE";
				case ID_TABLE:
					return "TABLE";
				default:
					throw new CIMIllegalStateException("Undefined CIM parameter value type ID: {0}", new Object[]
					{ new Integer(this.typeID) });
			}
		}

		/**
		 * The match is exact and case-sensitive, and it is the inverse of toXmlTag. A null tag
		 * throws a NullPointerException, not the illegal argument exception.
		 */
		public static CIMReturnValueType parseFromXmlTag(String tag) throws CIMIllegalArgumentException
		{
			if (tag.equals("CLASS"))
			{
				return CLASS;
			}
			else if (tag.equals("CLASSNAME"))
			{
				return CLASSNAME;
			}
			else if (tag.equals("INSTANCE"))
			{
				return INSTANCE;
			}
			else if (tag.equals("INSTANCENAME"))
			{
				return INSTANCENAME;
			}
			else if (tag.equals("OBJECTPATH"))
			{
				return OBJECTPATH;
			}
			else if (tag.equals("QUALIFIER.DECLARATION"))
			{
				return QUALIFIERDECLARATION;
			}
			else if (tag.equals("VALUE"))
			{
				return VALUE;
			}
			else if (tag.equals("VALUE.ARRAY"))
			{
				return VALUEARRAY;
			}
			else if (tag.equals("VALUE.NAMEDINSTANCE"))
			{
				return VALUENAMEDINSTANCE;
			}
			else if (tag.equals("VALUE.OBJECTWITHPATH"))
			{
				return VALUEOBJECTWITHPATH;
			}
			else if (tag.equals("VALUE.REFERENCE"))
			{
				return VALUEREFERENCE;
			}
			else if (tag.equals("TABLE"))
			{
				return TABLE;
			}
			else
			{
				throw new CIMIllegalArgumentException("Invalid CIM return value type: {0}", new Object[]
				{ tag });
			}
		}

	}

	private final String	id;

	private final String	protocolVersion;

	private CIMElementList	subElements;

	/**
	 * Null until the first add; after that it fixes whether the message holds requests or
	 * responses.
	 */
	private Boolean			isRequest;

	public CIMMessage(String id, String protocolVersion)
	{
		InternalUtil.checkNonNull(id, "ID", this);
		InternalUtil.checkNonNull(protocolVersion, "PROTOCOLVERSION", this);
		this.id = id;
		this.protocolVersion = protocolVersion;
		// Holds either requests only or responses only; addImpl enforces this.
		this.subElements = new CIMElementList();
	}

	protected boolean allowsReadOnlySubelements()
	{
		return true;
	}

	protected void acceptVisitor(CIMElementVisitor visitor) throws CIMException
	{
		if (visitor.startMessage(this))
		{
			this.subElements.acceptVisitor(visitor);
			visitor.endMessage(this);
		}
	}

	protected void addSubelement(CIMElement subelement) throws CIMException
	{
		if (subelement instanceof CIMRequest)
		{
			addRequest((CIMRequest) subelement);
		}
		else if (subelement instanceof CIMResponse)
		{
			addResponse((CIMResponse) subelement);
		}
		else
		{
			throw newInvalidSubelementException(subelement);
		}
	}

	protected void cloneMembers(boolean deep)
	{
		if (deep)
		{
			// A shallow clone shares this list, and so its contents, with the original.
			this.subElements = (CIMElementList) this.subElements.clone();
		}
	}

	/**
	 * Returns the message ID.
	 */
	public String getId()
	{
		return this.id;
	}

	/**
	 * Returns the CIM protocol version.
	 */
	public String getProtocolVersion()
	{
		return this.protocolVersion;
	}

	/**
	 * Returns a list of requests or <code>null</code> if this message does not contain requests but
	 * responses.
	 */
	public CIMElementList getRequests()
	{
		// An empty message reports its list as both requests and responses, so callers may add to
		// it either way.
		return (this.isRequest == null ? this.subElements : (this.isRequest.booleanValue() ? this.subElements
				: null));
	}

	/**
	 * Returns a list of responses or <code>null</code> if this message does not contain responses but
	 * requests.
	 */
	public CIMElementList getResponses()
	{
		return (this.isRequest == null ? this.subElements : (this.isRequest.booleanValue() ? null
				: this.subElements));
	}

	/**
	 * Adds the given request to this message. If the message already contains responses an exception is
	 * thrown.
	 */
	public void addRequest(CIMRequest request) throws CIMIllegalStateException
	{
		addImpl(request, true);
	}

	/**
	 * Adds the given response to this message. If the message already contains requests an exception is
	 * thrown.
	 */
	public void addResponse(CIMResponse response) throws CIMIllegalStateException
	{
		addImpl(response, false);
	}

	private void addImpl(Object obj, boolean shouldBeRequest) throws CIMIllegalStateException
	{
		// Fails on a read-only message before the request or response kind is fixed.
		checkWritable();

		// Check for a request/response conflict.
		if (this.isRequest == null)
		{
			// The first element added decides the message kind for good; clearing the list never
			// resets it.
			this.isRequest = (shouldBeRequest ? Boolean.TRUE : Boolean.FALSE);
		}
		else if (this.isRequest.booleanValue() != shouldBeRequest)
		{
			throw new CIMIllegalStateException(shouldBeRequest ? "Can not add a request to a response message"
					: "Can not add a response to a request message", null);
		}
		this.subElements.add(obj);
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(64);
		if (this.isRequest == null)
		{
			buf.append("Empty");
		}
		else if (this.isRequest.booleanValue())
		{
			buf.append("Request");
		}
		else
		{
			buf.append("Response");
		}
		buf.append(" message ");
		buf.append(this.id);
		return buf.toString();
	}

}
