package com.sap.sld.api.wbem.client;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.tssap.dtr.client.lib.protocol.Connection;
import com.tssap.dtr.client.lib.protocol.HTTPException;
import com.tssap.dtr.client.lib.protocol.URL;
import com.tssap.dtr.client.lib.protocol.requests.RequestBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.StringTokenizer;

/**
 * String constants needed for building (DMTF-compliant) CIM-XML requests.
 *
 */
public final class WBEMHttpUtil
{
  /** SLD deployment context root. */
  public static final String SLD_CONTEXT_ROOT =
    "sld";

  /**
   * SLD CIMOM servlet path.
   *
   * @see    #addMissingSLDLocation( com.tssap.dtr.client.lib.protocol.URL )
   */
  public static final String SLD_CIMOM_SERVLET_PATH =
    '/' + SLD_CONTEXT_ROOT + "/cimom";

  /** SLD <em>r</em>eal <em>t</em>ime <em>c</em>heck servlet path. */
  private static final String SLD_RTC_SERVLET_PATH =
    '/' + SLD_CONTEXT_ROOT + "/rtc";

  /** Default request readout timeout. */
  public static final int DEFAULT_READ_TIMEOUT_MS =
                                                    1_000 * 90;

  /** M-POST method. See WBEM Specification. */
  public static final String METHOD_M_POST =
    "M-POST";

  /** Standard HTTP POST method. */
  public static final String METHOD_POST =
    "POST";

  /** SLD logout method. */
  public static final String METHOD_LOGOUT =
    "LogOut";

  /** SLD ping. */
  public static final String METHOD_PING =
    "PING";

  /** Content-encoding value indicating no compression. */
  public static final String IDENTITY =
    "identity";

  /** Content-encoding value indicating deflate compression. */
  public static final String DEFLATE =
    "deflate";

  /** See RFC. */
  public static final String TEXT_XML =
    "text/xml";

  /** See RFC. */
  public static final String APPL_XML =
    "application/xml";

  /** See RFC. */
  public static final String APPL_OCTET_STREAM =
    "application/octet-stream";

  /** See RFC. */
  public static final String TEXT_XML_UTF8   =
    TEXT_XML + "; charset=utf-8";

  /** See RFC. */
  public static final String APPL_XML_UTF8   =
    APPL_XML + "; charset=utf-8";

  /** standard HTTP header. */
  public static final String HDR_ACCEPT =
    "Accept";

  /** standard HTTP header. */
  public static final String HDR_ACCEPT_CS =
    "Accept-Charset";

  /** standard HTTP header. */
  public static final String HDR_ACCEPT_ENC =
    "Accept-Encoding";

  /** standard HTTP header. */
  public static final String HDR_CONTENT_ENC =
    "Content-Encoding";

  /** standard HTTP header. */
  public static final String HDR_CONTENT_TYPE =
    "Content-Type";

  /** SLD-specific HTTP header sent by the client. */
  public static final String HDR_SAP_CIM_CLIENT =
    "SAP-CIM-Client";

  /** SLD-specific HTTP header sent by the server. */
  public static final String HDR_SAP_CIM_SERVER =
    "SAP-CIM-Server";

  /** <code>CIMOperation</code> header. WBEM Spec. */
  public static final String HDR_CIMOperation =
    "CIMOperation";

  /** <code>CIMMethod</code> header. WBEM Spec. */
  public static final String HDR_CIMMethod =
    "CIMMethod";

  /** <code>CIMObject</code> header. WBEM Spec. */
  public static final String HDR_CIMObject =
    "CIMObject";

  /** <code>CIMBatch</code> header. */
  public static final String HDR_CIMBatch =
    "CIMBatch";

  /** <code>CIMError</code> header. WBEM Spec. */
  public static final String HDR_CIMError =
    "CIMError";

  /** <code>CIMProtocolVersion</code> header. WBEM Spec. */
  public static final String HDR_CIMProtocolVersion =
    "CIMProtocolVersion";


  /** "MethodCall" value of the <code>CIMOperation</code> header. WBEM Spec. */
  public static final String CIMOP_CALL =
    "MethodCall";

  /** "MethodResponse" value of the <code>CIMOperation</code> header. WBEM Spec. */
  public static final String CIMOP_RESPONSE =
    "MethodResponse";

  /** "CIMError: unsupported-protocol-version". */
  public static final String ERR_PROT_VERSION =
    "unsupported-protocol-version";

  /** "CIMError: multiple-requests-unsupported". */
  public static final String ERR_MULTIREQ_NOT_SUPPORTED =
    "multiple-requests-unsupported";

  /** "CIMError: unsupported-cim-version". */
  public static final String ERR_CIM_VERSION =
    "unsupported-cim-version";

  /** "CIMError: unsupported-dtd-version". */
  public static final String ERR_DTD_VERSION =
    "unsupported-dtd-version";

  /** "CIMError: request-not-valid". */
  public static final String ERR_INVALID_REQ =
    "request-not-valid";

  /** "CIMError: request-not-well-formed". */
  public static final String ERR_WELL_FORMEDNESS =
    "request-not-well-formed";

  /** "CIMError: request-not-loosely-valid". */
  public static final String ERR_NOT_LOOSELY_VALID =
    "request-not-loosely-valid";

  /** "CIMError: header-mismatch". */
  public static final String ERR_HEADER_MISMATCH =
    "header-mismatch";

  /** "CIMError: unsupported-operation". */
  public static final String ERR_UNSUPPORTED_OP =
    "unsupported-operation";

  /**
   * This is the default value of the <code>CIMProtocolVersion</code>
   * header field.
   */
  public static final String CIM_PROTOCOL_VERSION_DEFAULT =
    "1.0";

  /** namespace URL parameter. The <em>lhs</em> is a String constant, not a pattern. */
  private static final String CIM_NAMESPACE_QUERY_PARAM_NAME =
    "CIMNameSpace";

  /** accept compression. */
  public static final String ACCEPT_WITH_COMPRESSION =
    IDENTITY + ", " + DEFLATE;

  private WBEMHttpUtil()
  {}

  /**
   * Escapes all characters that are not allowed in a URL or HTTP header
   * in UTF-8 encoding and escaped binary.
   *
   * @param      arg the unescaped (arbitrary) text.
   *
   * @return     the escaped text.
   *
   * @see        java.net.URLEncoder
   */
  public static String escapeUnicodeHeader
    ( final String arg )
  {
    // Reserved characters such as '/', '?', '&' and '=' stay literal here; only characters outside
    // the unreserved and reserved sets become %XX of their UTF-8 bytes.
    final byte[] bytes =
      encodeURLElement( arg, false );
    // The escaped bytes are pure ASCII, so a Latin-1 decode maps each byte to exactly one char.
    return MiscUtil.fromLatin1( bytes );
  }

  /**
   * Reverses the effect of
   * {@link #escapeUnicodeHeader( java.lang.String )}.
   *
   * @param      arg the escaped text.
   *
   * @return     the unescaped (i.e. proper) text.
   *
   * @see        java.net.URLDecoder
   */
  public static String unescapeUnicodeHeader
    ( final String arg )
  {
    // A null header value passes through as null, while encodeURLElement is given the value as is.
    if( arg == null )
      return null;

    // The capacity is an upper bound: each input char yields one byte, since "%XX" collapses three
    // chars into one byte.
    final ByteArrayOutputStream buf =
      new ByteArrayOutputStream( arg.length() );

    int i = 0;
    while( i < arg.length() )
    {
      char c = arg.charAt( i );
      if( c != '%' )
      {
        i++;
        // Non-escaped chars are written as their low 8 bits only, so a char above U+00FF loses its
        // high byte; the input is expected to be the ASCII output of escapeUnicodeHeader.
        buf.write( c & 0xFF );
      }
      else
      {
        // The index is advanced past "%XX" first; if that overshoots the end, it is stepped back
        // to just after the '%' so the '%' is written literally and the remaining one char (if
        // any) is handled normally.
        i += 3;
        if( i > arg.length() )
        {
          // A % near the end of the text without two following
          // hex digits is taken literally.
          i -= 2;
          buf.write( c & 0xFF );
        }
        else
        {
          final String hex =
            arg.substring( (i-2), i );
          // A non-hex pair after '%' throws NumberFormatException; there is no literal fallback
          // for it. Example: "%41" writes byte 0x41.
          buf.write( Integer.parseInt( hex, 16 ) );
        }
      }
    }

    // Bytes from %XX sequences are reassembled as UTF-8, so a multi-byte character such as
    // "%C3%A4" becomes one char.
    return MiscUtil.fromUTF8( buf.toByteArray() );
  }

  /**
   * Percent-encodes the UTF-8 bytes of a URL element. Unreserved
   * characters are never encoded; reserved characters are only encoded
   * if <code>escape_reserved_chars</code> is <code>true</code>.
   *
   * @param      url                   the text to encode.
   *
   * @param      escape_reserved_chars flag indicating that
   *                                   reserved chars are to be encoded.
   *
   * @return     <code>url</code> with special characters encoded.
   */
  public static byte[] encodeURLElement
    ( final String  url,
      final boolean escape_reserved_chars )
  {
    final byte[] bytes =
      MiscUtil.toUTF8( url );

    // The worst case is every byte becoming "%XX", so 3 bytes of output per input byte.
    final ByteArrayOutputStream buf =
      new ByteArrayOutputStream( 3*bytes.length );

    for( int i = 0; i < bytes.length; i++ )
    {
      // Masking with 0xFF turns the signed byte into 0..255, so bytes of multi-byte UTF-8
      // sequences (0x80..0xFF) fall into the escape branch.
      char current = (char)(0xFF & bytes[ i ]);

      if(   (  'a' <= current )
          &&( current <= 'z' )
        || (  'A' <= current )
          &&( current <= 'Z' )
        || (  '0' <= current )
          &&( current <= '9' )
        || current == '-'
        || current == '_'
        || current == '.'
        || current == '!'
        || current == '~'
        || current == '*'
        || current == '\''
        || current == '('
        || current == ')'
         )
      {
        // these chars are always allowed in a URL
        buf.write( current );
      }
      else if
        ( !escape_reserved_chars
          &&(   current == ';'
              ||current == '/'
              ||current == '?'
              ||current == ':'
              ||current == '@'
              ||current == '&'
              ||current == '='
              ||current == '+'
              ||current == '$'
              ||current == ','
           )
        )
      {
        // reserved characters
        buf.write( current );
      }
      else
      {
        // any other byte is written as %XX

        final String hex =
          Integer.toHexString( current );

        buf.write( '%' );
        // toHexString gives no leading zero, so a byte below 0x10 is padded. Example: '\n' (10)
        // gives "a", written as "%0a". Hex digits are lower case.
        if( hex.length() == 1 )
        {
          buf.write( '0' );
          buf.write( hex.charAt( 0 ) );
        }
        else
        {
          buf.write( hex.charAt( 0 ) );
          buf.write( hex.charAt( 1 ) );
        }
      }
    }

    return buf.toByteArray();
  }

  /**
   * Gets the namespace parameter out of a WBEM URL. The namespace
   * is extracted from a URL with the format . . .'?CIMNameSpace=<namespace>&'.
   *
   * @param      cimom_url a WBEM CIM-XML connection URL.
   *
   * @return     the namespace, without <em>web locator</em> and without URL
   *             delimiter &quot;<code>&amp;</code>&quot;.
   */
  public static String getNamespaceQueryParameter
    ( final URL cimom_url )
  {
    // The raw parameter value is still percent-encoded, so it is unescaped before being returned.
    final String paramValue =
      cimom_url.getQueryParameter( CIM_NAMESPACE_QUERY_PARAM_NAME );
    if( paramValue == null )
      return null;
    else
      return WBEMHttpUtil.unescapeUnicodeHeader( paramValue );
  }

  /**
   * Returns a URL with the given CIM namespace.
   *
   * @param      in_url a WBEM CIM-XML connection URL.
   *
   * @param      namespace the CIM namespace.
   *
   * @return     the URL with the same <em>web locator</em> and a fragment -
   *             if any - as <code>in_url</code> with a query string containing
   *             <code>namespace</code>.
   */
  public static URL setNamespaceQueryParameter
    ( final URL in_url,
      final String  namespace )

      throws MalformedURLException
  {
    final StringBuffer new_url_buffer =
      new StringBuffer();

    // web locator
    new_url_buffer.append( in_url.getWebLocator() );

    // get HTTP path
    String path = in_url.getPath();
    // A URL without a path gets "/" so that the query string follows a path separator.
    if( path == null || path.length() == 0 )
      path = "/";
    new_url_buffer.append( path );

    final StringBuffer query_parameters_buf =
      new StringBuffer();

    // The namespace is escaped before it is appended; getNamespaceQueryParameter unescapes it.
    if( namespace != null )
      query_parameters_buf
        .append( '?' )
        .append( CIM_NAMESPACE_QUERY_PARAM_NAME )
        .append( '=' )
        .append( escapeUnicodeHeader( namespace ) );

    // get any other query parameters
    final String orgQuery = in_url.getQuery();
    // The query is rebuilt from the original one, dropping every "CIMNameSpace=" parameter so the
    // new namespace is the only one. Example: "a=1&CIMNameSpace=x&b=2" with namespace "y" gives
    // "?CIMNameSpace=y&a=1&b=2".
    if( orgQuery != null && orgQuery.length() > 0 )
    {
      final String queryParam = CIM_NAMESPACE_QUERY_PARAM_NAME + '=';
      // When no namespace was written, the first kept parameter has to open the query with '?';
      // all later ones use '&'.
      boolean appendQuestionMark = namespace == null;
      final StringTokenizer paramTokenizer
          = new StringTokenizer( orgQuery, "&" );
      while( paramTokenizer.hasMoreTokens() )
      {
        final String nextQueryPart = paramTokenizer.nextToken();
        if( !nextQueryPart.startsWith( queryParam ) )
        {
          query_parameters_buf.append( appendQuestionMark ? '?' : '&' );
          query_parameters_buf.append( nextQueryPart );
          appendQuestionMark = false;
        }
      }
    }

    new_url_buffer.append( query_parameters_buf );

    // The fragment goes after the query, matching URL syntax.
    final String orgFragmentPart = in_url.getFragment();
    if( orgFragmentPart != null && orgFragmentPart.length() != 0 )
      new_url_buffer.append( '#' ).append( orgFragmentPart );

    return new URL( new_url_buffer.toString() );
  }

  /**
   * Sets the HTTP path part of the given <code>cimom_url</code> to
   * &quot;/sld/cimom&quot; if this part does not exist, is empty or is
   * &quot;/&quot;. The resulting URL specifies the SLD CIMOM servlet.
   *
   * @param      cimom_url a WBEM CIM-XML connection URL.
   *
   * @return     a URL just as <code>cimom_url</code> but with an HTTP path
   *             that points to &quot;/sld/cimom&quot;. If the URL already
   *             points <em>explicitly</em> somewhere, this URL is returned.
   */
  public static URL addMissingSLDLocation
    ( final URL cimom_url )

      throws MalformedURLException
  {
    final String path_part =
      cimom_url.getPath();

    // Only an absent, empty or "/" path counts as unspecified; any other path, even one not
    // pointing to the SLD, is kept.
    final boolean is_root_location =
         path_part == null
      || path_part.length() == 0
      || path_part.equals( "/" );

    if( is_root_location )
    {
      // The new URL keeps protocol, host and port, and any query (such as the namespace
      // parameter) or fragment of the input.
      return new URL
             ( cimom_url.getWebLocator()
               + SLD_CIMOM_SERVLET_PATH
               + ( cimom_url.getQuery() == null ? "" : "?" + cimom_url.getQuery() )
               + ( cimom_url.getFragment() == null ? "" : "#" + cimom_url.getFragment() )
             );
    }
    else
    {
      return cimom_url;
    }
  }

  /**
   * Pings the SLD via HTTP.
   *
   * @param      connection an HTTP connection to the SLD.
   *
   * @param      no_session if <code>true</code>, the ping is sent to the
   *             real time check servlet instead of the CIMOM servlet.
   *
   * @throws     CIMCommunicationException on IO or HTTP errors.
   *
   * @see        #SLD_RTC_SERVLET_PATH
   */
  public static void pingHttp
    ( final Connection connection,
      final boolean    no_session )

      throws CIMCommunicationException
  {
    try
    {
      final String servlet_path =
        no_session
        ? SLD_RTC_SERVLET_PATH
        : SLD_CIMOM_SERVLET_PATH;
      // The ping only checks that the request can be sent and answered without an IO or HTTP
      // error; the response is not examined.
      final RequestBase request =
        new RequestBase( METHOD_PING, servlet_path );
      connection.send( request );
    }
    catch( IOException ex )
    {
      // Both failure kinds are wrapped so callers only have to handle CIMCommunicationException.
      throw new CIMCommunicationException
        ( "IO error during ping", null, ex );
    }
    catch( HTTPException ex )
    {
      throw new CIMCommunicationException
        ( "HTTP error during ping", null, ex );
    }
  }

}
