/*
 * Reads the SAP CIM binary format and builds a single CIM element tree from it; the input is UTF-8
 * text with a header, a version line and then single-character tokens. Uppercase IDs open and
 * close elements, and the lowercase IDs after an opening ID carry that element's attributes.
 * parseBinaryData drives the loop, parseAttributes fills the shared BinaryAttributes record, and
 * one build method per ID turns that record into an element for the assembler, which does the
 * nesting. All parse state lives in instance fields and is reset after each parse, so an instance
 * handles one parse at a time.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMDeclaration;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.cim.CIMElementAssembler;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.CIMNamespace;
import com.sap.sld.api.wbem.cim.CIMObject;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMPropertyArray;
import com.sap.sld.api.wbem.cim.CIMPropertyReference;
import com.sap.sld.api.wbem.cim.CIMQualifier;
import com.sap.sld.api.wbem.cim.CIMQualifierDeclaration;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMTable;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIMValueArray;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;

/**
* Transformer for the binary stream representation of SAP CIM elements.
*/
public final class CIMBinaryParser extends AbstractCIMParser {

	/**
	 * Scratch space shared by the header check, the version string and every string attribute
	 * read, so its length also bounds the version string.
	 */
	private final char[] buffer;

	/**
	 * Holds the attributes of the element currently being opened; it is cleared before each
	 * element's attributes are read, so build methods must use it right away.
	 */
	private final BinaryAttributes attributes;

	/**
	 * Receives each built element and nests it under the currently open one; the parse ends when
	 * it reports the outermost element finished.
	 */
	private final CIMElementAssembler assembler;
	
	
	public CIMBinaryParser( )
	{
		buffer = CIMBinaryUtil.getNewReadBuffer( );
		attributes = new BinaryAttributes( );
		assembler = new BinaryAssembler( );
	}
	
	
	
	/*
	 * Parsing state, only used during the binary parsing
	 */
	
	private char[] idStack = new char[ 32 ];
	/**
	 * Number of IDs on the stack, so the stack top is at one below this index.
	 */
	private int idStackNextIndex;
	private Reader reader;
	/**
	 * currentID is the open element and nextID is the one-character lookahead; when they are
	 * equal, the token read closes the open element.
	 */
	private char currentID, nextID;
	/**
	 * Kept only to name the element in the error raised when data follows the outermost element.
	 */
	private CIMElement lastFinishedElement;
	/**
	 * This field is set by buildTable and cleared after each parse. A 'Z' row is added to the most
	 * recently built table of the same parse.
	 */
	private CIMTable table = null;
	
	
	
	/**
	 * Closing the reader in try-with-resources also closes the given stream, which therefore
	 * cannot be read further after this call.
	 */
	@Override
	protected CIMElement parseFromStream( InputStream is ) throws CIMException {
		try (InputStreamReader bais = new InputStreamReader( is, "UTF-8" );
			 Reader reader = new BufferedReader( bais )) {
			return parseFromReader( reader );
		}
		catch( IOException e ) {
			throw CIMBinaryUtil.newIOError( e, false );
		}
	}
	
	
	
	/**
	 * This method is not thread-safe, because all parse state lives in fields. The finally block
	 * resets that state, so one instance can be reused for sequential parses.
	 */
	@Override
	protected CIMElement parseFromReader( Reader reader ) throws CIMException
	{
		//setup fields for parsing the binary data
		this.reader = reader;
		
		// The header and version must be consumed first, so that the first char read after them is
		// the first element ID.
		try
		{
			//check the header of binary data
			checkHeader( );
			
			
			//prepare token buffer
			nextID = ( char ) CIMBinaryUtil.readChecked( reader );
			
			//read and parse binary data and assemble CIM elements
			parseBinaryData( );
			
			//return resulting CIM element
			return assembler.getResultElement( );
			
		}
		
		catch( CIMRuntimeException ex )
		{
			//translate CIM runtime exceptions to CIM checked exceptions
			throw new CIMException( "Invalid binary data encountered: {0}", new Object [ ] {ex.getMessage( )}, ex );
		}
		
		catch( IOException e )
		{
			throw CIMBinaryUtil.newIOError( e, false );
		}
		
		//finally restore all references of the parser to the default
		finally
		{
			//reader reference
			this.reader = null;
			
			//state attributes
			attributes.clear( );
			
			//assembler state
			assembler.reinit( );
			
			//any additional state
			lastFinishedElement = null;
			
			// the ID stack and the table of this parse
			idStackNextIndex = 0;
			table = null;
			// Zero for both IDs means the next parse starts with no element open.
			nextID = currentID = 0;
		}
	}




	/**
	 * Each element is encoded as its ID, its attributes, its children, then the same ID again. For
	 * example "C…P…PC" opens C, opens P as a child since P differs from C, closes P when P is read
	 * again, reads C, pops C back as current, and closes it because C equals C. The first element
	 * pushes the starting ID 0, so the stack stays in step with nesting depth.
	 */
	private void parseBinaryData( ) throws CIMException, IOException
	{
		while( true )
		{
			//any element finished?
			if( currentID == nextID )
			{
				//remember last finished element
				lastFinishedElement = assembler.finishCurrentElement( );
				
				//outer most element finished?
				if( assembler.isFinished( ) )
				{
					//no more binary data expected
					int next = reader.read( );
					
					// Once the outermost element is closed, any further char, even whitespace, is
					// an error.
					if( next != -1 )
					{
						throw new CIMException( "End of data expected after {0}, but 0x{1} found", 
							new Object [ ] { MiscUtil.getClassName( lastFinishedElement ), Integer.toHexString( next ) } );
					}
					
					//everything used just return
					return;
				}
				
				//parse next element
				else
				{
					// The char after a closing ID is read now so the loop can compare it with the
					// parent ID that is popped next.
					nextID = ( char ) CIMBinaryUtil.readChecked( reader );
					
					// More closing IDs than opened elements would pop below the stack bottom; this
					// catches that before popID is called.
					if( idStackNextIndex <= 0 )
					{
						throw new CIMException( "Unexpected end of element 0x{0} encountered",
								new Object [ ] { Integer.toHexString( currentID ) } );
					}
					
					//pop current element
					currentID = popID( );
				}
			}
			
			else
			{
				//push current element as new element is found
				pushID( currentID );
				
				//mark new element
				currentID = nextID;
				
				//parse attributes
				parseAttributes( );
				
				//New element builder
				CIMElement newElement = null;
				
				//parse known elements
				switch( currentID )
				{
				
					// By this point parseAttributes has filled attributes and already moved nextID
					// to the first char after them, which is either a child's ID or this element's
					// closing ID.
					case 'A':
						newElement = buildPropertyArray( );
					break;
				
					case 'B':
						newElement = buildQualifierDeclaration( );
					break;
					
					case 'C':
						newElement = buildClass( );
					break;
					
					case 'D':
						newElement = buildDeclaration( );
					break;
				
					case 'E':
						newElement = buildResponse( );
					break;
				
					case 'F':
						newElement = buildRequest( );
					break;
				
					case 'G':
						newElement = buildGroup( );
					break;
				
					case 'H':
						newElement = buildParamValue( );
					break;
				
					case 'I':
						newElement = buildInstance( );
					break;
					
					// May return null after registering a pending key with the assembler, in which
					// case nothing is added here.
					case 'K':
						newElement = buildKey( );
					break;
					
					case 'L':
						newElement = buildReference( );
					break;
					
					case 'M':
						newElement = buildValueArray( );
					break;
					
					case 'N':
						newElement = buildMessage( );
					break;
					
					// Always null: the assembler records the pending object itself, and the real
					// content comes from nested elements.
					case 'O':
						newElement = buildObjectWithReference( );
					break;
					
					case 'P':
						newElement = buildProperty( );
					break;
					
					case 'Q':
						newElement = buildQualifier( );
					break;
					
					case 'R':
						newElement = buildPropertyReference( );
					break;
				
					case 'T':
						newElement = buildTable( );
					break;
				
					case 'V':
						newElement = buildValue( );
					break;
				
					case 'W':
						newElement = buildTableRowDeclaration( );
					break;
				
					case 'X':
						newElement = buildTableCellDeclaration( 'X' );
					break;
				
					case 'Y':
						newElement = buildTableCellDeclaration( 'Y' );
					break;
				
					// This only checks that some 'T' was built earlier in the same parse, not that
					// the row is nested directly inside it.
					case 'Z':
						if( table == null )
						{
							throw new CIMException( "Table row encountered outside of a table: 0x{0}",
									new Object [ ] { Integer.toHexString( currentID ) } );
						}
						newElement = buildTableRow( );
					break;
				
					// Lowercase chars never reach here, because parseAttributes ends only on a
					// char outside 'a' to 'z'.
					default:
						throw new CIMException( "Unknown element ID: 0x{0}", 
								new Object [ ] { Integer.toHexString( currentID ) } );
				}
				
				// if a new element was constructed at the marked position post construct it
				if( newElement != null )
				{
					// Builders that return null have already told the assembler what to expect, so
					// adding them here would register them twice.
					assembler.addNewElement( newElement );
				}
			}
		}
	}




	/**
	 * Reads attributes until the first char outside 'a' to 'z', which stays in nextID as the next
	 * token. Each attribute sets one field of attributes, and a later repeat of the same ID
	 * overwrites the earlier one, except for 'v'.
	 */
	private void parseAttributes( ) throws CIMException
	{
		attributes.clear( );
		while( true )
		{
			nextID = ( char ) CIMBinaryUtil.readChecked( reader );
			
			// 97 and 122 are 'a' and 'z', so any lowercase letter counts as an attribute ID and
			// any other char ends the list.
			if( nextID < 97 || nextID > 122 ) return;
			
			switch( nextID )
			{
				case 'm':		// attribute with secondary name
					attributes.secondary = CIMBinaryUtil.readStringAttribute( reader, buffer );
				break;
				
				
				case 'o':		// attribute with origin name
					attributes.origin = CIMBinaryUtil.readStringAttribute( reader, buffer );
				break;
				
				
				case 'n':		// attribute with name
					attributes.name = CIMBinaryUtil.readStringAttribute( reader, buffer );
				break;
				
				
				case 'b':		// attribute with boolean flag value
					attributes.flag = CIMBinaryUtil.readBooleanAttribute( reader ) ? Boolean.TRUE : Boolean.FALSE;
				break;
				
				
				// The Set flags let builders tell an explicit 0 apart from an absent number, since
				// clear leaves both at 0.
				case 'z':		// attribute with first integer value
					attributes.num1 = CIMBinaryUtil.readIntAttribute( reader );
					attributes.num1Set = true;
				break;
				
				
				case 'y':		// attribute with second integer value
					attributes.num2 = CIMBinaryUtil.readIntAttribute( reader );
					attributes.num2Set = true;
				break;
				
				
				case 'x':		// attribute with third integer value
					attributes.num3 = CIMBinaryUtil.readIntAttribute( reader );
					attributes.num3Set = true;
				break;
				
				
				case 'w':		// attribute with fourth integer value
					attributes.num4 = CIMBinaryUtil.readIntAttribute( reader );
					attributes.num4Set = true;
				break;
				
				
				// Stored as a raw char code; 0 stays the marker for no type, which buildKey relies
				// on.
				case 't':		// attribute with type (used for datatype, type of parameter, return value and key value)
					attributes.type = CIMBinaryUtil.readChecked( reader );
				break;
				
				
				// One 'v' leaves only value set; a second 'v' creates valueArray holding both
				// values, so "v a v b v c" gives value a and the array a, b, c.
				case 'v':		// attribute with value, repeated values form a value array
					String value = CIMBinaryUtil.readStringAttribute( reader, buffer );
					if( attributes.value == null )
					{
						attributes.value = value;
					}
					else
					{
						if( attributes.valueArray == null )
						{
							attributes.valueArray = new CIMValueArray( );
							attributes.valueArray.addValue( attributes.value );
						}
						attributes.valueArray.addValue( value );
					}
				break;
				
				// Lowercase IDs without a case here, such as 'a', are rejected, not skipped.
				default:
				{
					throw new CIMException( "Invalid attribute ID 0x{0} encountered",
							new Object [ ] { Integer.toHexString( nextID ) } );
				}
			}
		}
	}

	
	/**
	 * When full, the capacity doubles, for example from 32 to 64 on the thirty-third push, so
	 * nesting depth has no fixed limit.
	 */
	private void pushID( char id )
	{
		int len = idStack.length;
		if( idStackNextIndex >= len ) {
			char[] newStack = new char[ 2 * len ];
			System.arraycopy( idStack, 0, newStack, 0, len );
			idStack = newStack;
		}
		
		idStack[ idStackNextIndex++ ] = id;
	}


	/**
	 * Callers must ensure idStackNextIndex is above zero; parseBinaryData checks this before
	 * calling.
	 */
	private char popID( )
	{
		return idStack[ --idStackNextIndex ];
	}




	/**
	 * Thirteen characters including the trailing space; the version string follows right after it.
	 */
	private static final String HEADER = "SAPCIMBINARY ";

	
	/**
	 * Reads the fixed header, then the version chars up to a carriage return, and rejects versions
	 * outside the compatible range kept in CIMBinaryUtil.
	 */
	private void checkHeader( ) throws CIMException
	{
		try
		{
			int len = HEADER.length( );
			// A single read call may return fewer characters than requested even before end of
			// stream, so reading goes on until the header is in or the data ends.
			int read = 0;
			int count;
			// A read result of 0 or -1 ends the loop early, and the check below then reports
			// truncated data.
			while( read < len && ( count = reader.read( buffer, read, len - read ) ) > 0 )
			{
				read += count;
			}
					
			if( read != len )
			{
				throw new CIMException( "Unexpected end of data during check of binary header.", null );
			}
			
			for( int i = 0; i < len; ++i )
			{
				if( buffer[ i ] != HEADER.charAt( i ) )
				{
					throw new CIMException( "No SAP CIM binary data: {0}", new Object [ ] { new String( buffer, 0, len ) } );
				}
			}
			
			// Reuses buffer from index 0, overwriting the header chars already checked.
			int index = 0;
			
			while( true )
			{
				read = CIMBinaryUtil.readChecked( reader );
				
				//end of version string is a carriage return ('\r')
				if( read == '\r' )
				{
					// Only versions at or above the lowest compatible one and strictly below the
					// lowest incompatible one are accepted.
					Version version = new Version( new String( buffer, 0, index ), Version.ZERO );
					
					if( !( version.isHigherOrEqualTo( CIMBinaryUtil.LOWEST_COMPATIBLE_VERSION ) &&
							version.isLowerThan( CIMBinaryUtil.LOWEST_INCOMPATIBLE_VERSION ) ) ) {
						throw new CIMException( "Unsupported version of SAP CIM binary data: {0}", new Object [ ] { version } );
					}
					
					//finished successfully
					return;
				}
				
				// A version line longer than buffer would overflow it, so it is rejected before
				// the write.
				if( index >= buffer.length )
				{
					throw new CIMException( "Version string of SAP CIM binary data too long.", null );
				}
				
				buffer[ index++ ] = ( char ) read;
			}
		}
		catch( IOException e )
		{
			throw CIMBinaryUtil.newIOError( e, false );
		}
	}

	
	
	
	private CIMClass buildClass( )
	{
		return new CIMClass( toElementName( attributes.name ), toElementName( attributes.secondary ) );
	}


	private CIMDeclaration buildDeclaration( )
	{
		return new CIMDeclaration( );
	}


	private CIMDeclaration.CIMGroup buildGroup( )
	{
		return new CIMDeclaration.CIMGroup( );
	}


	private CIMInstance buildInstance( )
	{
		return new CIMInstance( toElementName( attributes.name ) );
	}

	
	/**
	 * Three outcomes: no name and no type gives the shared singleton key, a missing value defers
	 * the key to the assembler so nested data can fill it, and otherwise a typed key is built from
	 * the type and value.
	 */
	private CIMReference.CIMKey buildKey( ) throws CIMException
	{
		if ( attributes.name == null && attributes.type == 0 )
		{
			// key has neither name nor type
			return CIMReference.CIMKey.SINGLETON;
		}
		if ( attributes.value == null ) {
			//create not type safe Key to be prepared for data
			assembler.addNewReferenceKey( toElementName( attributes.name ) );
			return null;
		}
		else {
			return new CIMReference.CIMKey( toElementName( attributes.name ), CIMBinaryUtil.translateKeyType( attributes.type ), attributes.value );
		}
	}


	private CIMMessage buildMessage( )
	{
		return new CIMMessage( attributes.name, attributes.secondary );
	}


	/**
	 * The enclosing object and its reference arrive as children; BinaryAssembler.finishReplacement
	 * merges them once this element closes.
	 */
	private CIMObjectWithReference buildObjectWithReference( )
	{
		assembler.addNewObjectWithReference( );
		return null;
	}

	
	/**
	 * Without a recognized type, a parameter with a null string value is built. Class names and
	 * values are built in place. Any other type is left to the assembler to fill from nested elements.
	 */
	private CIMMessage.CIMParamValue buildParamValue( ) throws CIMException
	{
		// An unrecognized type code yields null here, which picks the untyped parameter branch.
		CIMMessage.CIMParamValueType pvt = CIMBinaryUtil.translateParamValueType( attributes.type );
		if ( pvt == null ) return new CIMMessage.CIMParamValue( attributes.name, (String)null );
		
		switch ( pvt.getID() )
		{
		case CIMMessage.CIMParamValueType.ID_CLASSNAME:
			return new CIMMessage.CIMParamValue( attributes.name, toElementName( attributes.value ), true );
		case CIMMessage.CIMParamValueType.ID_VALUE:
			return new CIMMessage.CIMParamValue( attributes.name, attributes.value );
		default:
			assembler.addNewParamValue( attributes.name, pvt );
			return null;
		}
	}

	
	private CIMProperty buildProperty( ) throws CIMException
	{
		// An absent 'b' attribute means the property is not propagated.
		CIMProperty p = new CIMProperty( toElementName( attributes.name ), CIMBinaryUtil.translateType( attributes.type ), attributes.value );
		
		p.setClassOrigin( toElementName( attributes.origin ) );
		p.setPropagated( toPrimitive( attributes.flag, false ) );
		
		return p;
	}


	private CIMPropertyArray buildPropertyArray( ) throws CIMException
	{
		CIMPropertyArray pa = new CIMPropertyArray( toElementName( attributes.name ), CIMBinaryUtil.translateType( attributes.type ), null );
		
		pa.setClassOrigin( toElementName( attributes.origin ) );
		pa.setPropagated( toPrimitive( attributes.flag, false ) );
		
		// Only an explicit 'z' attribute sets the size, so an absent one is not turned into size
		// 0.
		if( attributes.num1Set )
		{
			pa.setArraySize( attributes.num1 );
		}
		
		return pa;
	}


	private CIMPropertyReference buildPropertyReference( )
	{
		CIMPropertyReference pr = new CIMPropertyReference( toElementName( attributes.name ), null );
		
		pr.setClassOrigin( toElementName( attributes.origin ) );
		pr.setPropagated( toPrimitive( attributes.flag, false ) );
		pr.setReferenceClass( toElementName( attributes.secondary ) );
		
		return pr;
	}


	private CIMQualifier buildQualifier( ) throws CIMException
	{
		CIMQualifier q = new CIMQualifier( toElementName( attributes.name ), CIMBinaryUtil.translateType( attributes.type ), attributes.value );
		
		q.setPropagated( toPrimitive( attributes.flag, false ) );
		
		// With no 'z' attribute, num1 is 0 and that value is still passed on for translation.
		CIMBinaryUtil.translateFlavors( attributes.num1, q );
		
		return q;
	}


	/**
	 * The number attributes are read in their own order here: 'z' for flavors, 'y' for array size
	 * and 'x' for scope.
	 */
	private CIMQualifierDeclaration buildQualifierDeclaration( ) throws CIMException
	{
		CIMQualifierDeclaration qd = new CIMQualifierDeclaration( toElementName( attributes.name ), CIMBinaryUtil.translateType( attributes.type ) );
		
		qd.setValue( attributes.value );
		qd.setIsArray( attributes.flag );
		
		if( attributes.num2Set )
		{
			qd.setArraySize( attributes.num2 );
		}
		
		CIMBinaryUtil.translateFlavors( attributes.num1, qd );
		CIMBinaryUtil.translateScope( attributes.num3, qd );
		
		return qd;
	}


	private CIMReference buildReference( ) throws CIMException
	{
		// The three-argument form is used only when an 'o' attribute was present.
		if( attributes.origin == null )
		{
			return new CIMReference( toElementName( attributes.name ), toNamespace( attributes.secondary ) );
		}
		else
		{
			return new CIMReference( toElementName( attributes.name ), toNamespace( attributes.secondary ), toElementName( attributes.origin ) );
		}
	}
	
	
	private CIMMessage.CIMRequest buildRequest( ) throws CIMException
	{
		return new CIMMessage.CIMRequest( attributes.name, toNamespace( attributes.secondary ) );
	}

	
	/**
	 * An explicit 'z' number picks the first form. Otherwise a recognized return type collects the
	 * values, all of them when 'v' was repeated, or just the one, or none.
	 */
	private CIMMessage.CIMResponse buildResponse( ) throws CIMException
	{
		if ( attributes.num1Set )
		{
			return new CIMMessage.CIMResponse( attributes.name, attributes.num1, attributes.secondary );
		}
		else {
			CIMMessage.CIMReturnValueType rvt = CIMBinaryUtil.translateReturnValueType( attributes.type );
			if ( rvt == null ) {
				return new CIMMessage.CIMResponse( attributes.name, null, null );
			}
			else {
				CIMElementList rv = new CIMElementList( );
				if ( attributes.valueArray != null ) {
					attributes.valueArray.addTo( rv );
				}
				else {
					if ( attributes.value != null ) {
						rv.add( attributes.value );
					}
				}
				return new CIMMessage.CIMResponse( attributes.name, rvt, rv );
			}
		}
	}
	

	/**
	 * Reuses the array built from repeated 'v' attributes; otherwise it wraps the single value, or
	 * stays empty when no 'v' was given.
	 */
	private CIMValueArray buildValueArray( )
	{
		CIMValueArray va = attributes.valueArray;
		
		if( va == null )
		{
			va = new CIMValueArray( );
			
			if( attributes.value != null )
			{
				va.addValue( attributes.value );
			}
		}
		
		return va;
	}


	private CIMTable buildTable( )
	{
		// Also remembered in table so that later 'Z' rows of this parse are attached to it.
		return table = new CIMTable( );
	}


	private CIMTable.RowDeclaration buildTableRowDeclaration( )
	{
		return new CIMTable.RowDeclaration( );
	}


	private CIMTable.CellDeclaration buildTableCellDeclaration( char id ) throws CIMException
	{
		final ElementName name = new ElementName( attributes.name );
		
		// 'y' holds a one-based position, so y=3 gives index 2; an absent 'y' leaves num2 at 0 and
		// gives -1.
		final int cellIndex = attributes.num2 - 1;
		
		// Cell declarations need a 'b' attribute.
		if( attributes.flag == null )
		{
			throw new CIMException( "Missing boolean attribute for table cell: {0}", new Object [ ] { attributes.name } );
		}
		// Unboxing is safe only because of the null check just above.
		final boolean isArray = attributes.flag;

		// A missing array size, sort position or direction stays not set.
		final int arraySize = attributes.num1Set ? attributes.num1 : CIMTable.CellDeclaration.ARRAYSIZE_NOT_SET;
		final int sortPos = attributes.num3Set ? attributes.num3 : CIMTable.CellDeclaration.SORTPOS_NOT_SET;
		final int sortDir = attributes.num4Set ? attributes.num4 : CIMTable.CellDeclaration.SORTDIR_NOT_SET;
		
		final CIMType type;
		final ElementName refClassName;
		final boolean isRef;
		
		// Value cells take their data type from 't', while reference cells take their class from
		// 'm' and have no data type.
		switch( id )
		{
		case 'X':	//value cell
			isRef = false;
			type = CIMBinaryUtil.translateType( attributes.type );
			refClassName = null;
			break;
			
		case 'Y':	//reference cell
			isRef = true;
			type = null;
			refClassName = toElementName( attributes.secondary );
			break;
			
		default:
			throw new IllegalArgumentException( "" + //$JL-NLS-STRING$
					"Illegal element id for table cell: " + id ); //$JL-NLS-STRING$
		}
		
		return new CIMTable.CellDeclaration( name, cellIndex, isRef, type, refClassName, isArray, arraySize, sortPos, sortDir );
	}


	/**
	 * The 'Z' case checks that table is not null before calling this.
	 */
	private CIMTable.Row buildTableRow( )
	{
		// rows are added to the most recently built table
		return table.newRow( );
	}


	private CIMTable.Value buildValue( )
	{
		return new CIMTable.Value( attributes.value );
	}


	/**
	 * Passing null through keeps absent attributes absent, instead of creating an empty name.
	 */
	private ElementName toElementName( String name )
	{
		return name == null ? null : new ElementName( name );
	}
	

	private CIMNamespace toNamespace( String name ) throws CIMException
	{
		return name == null ? null : new CIMNamespace( name );
	}
	

	/**
	 * Turns an absent 'b' attribute into the given default.
	 */
	private boolean toPrimitive( java.lang.Boolean v, boolean defaultValue )
	{
		return v == null ? defaultValue : v.booleanValue( );
	}



	//Inner utility classes used during parsing

	private static class BinaryAssembler extends CIMElementAssembler
	{
		/**
		 * Runs when an object-with-reference element closes. For an instance reference it copies
		 * each key into the object, but fills only properties or property references that are
		 * still empty, so values already parsed win over key values.
		 */
		@Override
		protected void finishReplacement( CIMElementReplacement replacement )
		{
			if( replacement instanceof CIMObjectWithReferenceReplacement )
			{
				CIMObjectWithReferenceReplacement orr = ( CIMObjectWithReferenceReplacement ) replacement;
				
				CIMReference ref = orr.getReference( );
				
				// Class references are left alone; only instance references carry key values.
				if( ref.isInstance( ) )
				{
					CIMObject object = orr.getObject( );
					
					for ( Iterator<CIMReference.CIMKey> keysIter = ref.iterateKeys( ) ; keysIter.hasNext( ); )
					{
						CIMReference.CIMKey key = keysIter.next( );
						ElementName keyName = key.getElementName( );
						CIMReference refVal = key.getReference( );
						// A key with no reference value carries a plain value for a property;
						// otherwise its value is a reference for a property reference.
						if ( refVal == null )
						{
							CIMProperty keyProp = object.getProperty( keyName );
							if ( keyProp != null && keyProp.getValue( ) == null )
							{
								keyProp.setValue( key.getValue( ) );
							}
						}
						else
						{
							CIMPropertyReference keyPropRef = object.getPropertyReference( keyName );
							if ( keyPropRef != null && keyPropRef.getReference( ) == null )
							{
								// The reference is cloned so the object and the key do not share
								// one mutable reference.
								keyPropRef.setReference( ( CIMReference ) refVal.clone( ) );
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Plain record of the current element's attributes, filled by parseAttributes and read by the
	 * build methods.
	 */
	private static class BinaryAttributes
	{
		String name;
		String secondary;
		String origin;
		Boolean flag;
		/**
		 * Generic numbers whose meaning depends on the element, for example array size, flavors,
		 * scope or sort settings.
		 */
		int num1, num2, num3, num4;
		boolean num1Set, num2Set, num3Set, num4Set;
		/**
		 * Type char code, with 0 meaning that no 't' attribute was seen.
		 */
		int type;
		String value;
		CIMValueArray valueArray;

		BinaryAttributes( )
		{
			clear( );
		}

		/**
		 * Restores the state of no attributes, which the build methods read as absent values.
		 */
		void clear( )
		{
			origin = secondary = name = null;
			flag = null;
			num4 = num3 = num2 = num1 = 0;
			num4Set = num3Set = num2Set = num1Set = false;
			type = 0;
			value = null;
			valueArray = null;
		}
	}




}
