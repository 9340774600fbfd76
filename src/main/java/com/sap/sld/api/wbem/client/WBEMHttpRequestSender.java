/*
 * Sends CIM messages to a CIM object manager as HTTP POST requests and turns the replies back into
 * CIMMessage objects. send builds the request with createHttpRequest, sends it on the shared
 * Connection, and hands the reply to processResponse. A ConfigAndCapabilities instance holds both
 * the client's wire choices (binary or XML body, deflate or identity encoding) and what the first
 * successful replies reveal about the server. Format negotiation works by retry: a 415, or a 400
 * while binary support is still unknown, switches off one untested feature and resends the same
 * message. The writer and parser are cached and rebuilt only when the binary/XML choice changes.
 */
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.transform.CIMBinaryParser;
import com.sap.sld.api.wbem.transform.CIMBinaryWriter;
import com.sap.sld.api.wbem.transform.CIMXmlParser;
import com.sap.sld.api.wbem.transform.CIMXmlWriter;
import com.sap.sld.api.wbem.transform.ICIMParser;
import com.sap.sld.api.wbem.transform.ICIMWriter;
import com.tssap.dtr.client.lib.protocol.Connection;
import com.tssap.dtr.client.lib.protocol.HTTPException;
import com.tssap.dtr.client.lib.protocol.IRequest;
import com.tssap.dtr.client.lib.protocol.IResponse;
import com.tssap.dtr.client.lib.protocol.ISessionContext;
import com.tssap.dtr.client.lib.protocol.entities.ByteArrayEntity;
import com.tssap.dtr.client.lib.protocol.requests.RequestBase;

import java.io.IOException;
import java.io.InputStream;

public class WBEMHttpRequestSender extends WBEMRequestSender {

  /**
   * Shared by request building, response handling and the parser factory; cloneMembers gives each
   * copy its own instance.
   */
  private ConfigAndCapabilities configAndCapabilities;

  /**
   * Sent in the client version header of every request.
   */
  private static final Version VERSION = new Version(4, 1, 0);

  /**
   * Servers whose version is below this, or not yet known, get the accepted-cookie header.
   */
  private static final Version VERSION_30 = new Version(3, 0);

  /**
   * Accept value used while binary format is enabled; octet-stream is listed before the XML types.
   */
  private static final String ACCEPT_XML_AND_BINARY =
      new StringBuffer()
          .append("application/octet-stream")
          .append(", ")
          .append("application/xml")
          .append(", ")
          .append("text/xml")
          .toString();

  private static final String ACCEPT_XML_ONLY =
      new StringBuffer()
          .append("application/xml")
          .append(", ")
          .append("text/xml")
          .toString();

  /**
   * Cached writer, replaced when the binary/XML choice changes and set to null by cloneMembers.
   */
  private ICIMWriter cimWriter;

  /**
   * Cached parser; its kind follows the reply's content type, not the configured format.
   */
  private ICIMParser cimParser;

  /**
   * Computed on first use from the connection's base path and then kept, so a later base path
   * change is not picked up.
   */
  private String cimomServletPath;

  private Connection connection;

  /**
   * Compression and binary format start enabled with all server capabilities unknown; the default
   * read timeout is applied only when asked for.
   */
  protected WBEMHttpRequestSender(Connection connection, boolean setDefaultReadTimeout)
      throws CIMException {
    this.connection = connection;
    if (setDefaultReadTimeout) {
      connection.setSocketReadTimeout(WBEMHttpUtil.DEFAULT_READ_TIMEOUT_MS);
    }
    this.configAndCapabilities = new ConfigAndCapabilities();
  }

  /**
   * Prepares a copy: a field-by-field clone of the settings, a new Connection built from this one,
   * and no cached writer or parser, so the copy creates its own on first use.
   */
  protected void cloneMembers() {
    this.configAndCapabilities = (ConfigAndCapabilities) this.configAndCapabilities.clone();
    this.connection = new Connection(this.connection);
    this.cimWriter = null;
    this.cimParser = null;
  }

  /**
   * Sends a LogOut request and then closes the connection, also when the request fails. Failures
   * are ignored, so disconnecting never throws.
   */
  protected void disconnect() {
    try {
      IRequest request = new RequestBase("LogOut", getCIMOMServletPath());
      connection.send(request);
    }
    catch(IOException e) {}
    catch(HTTPException e) {}
    finally {
      connection.close();
    }
  }

  /**
   * For batches the socket read timeout is scaled by the square root of the request count, e.g. 4
   * requests with 30000 ms give round(2 * 30000) = 60000 ms; the old value is restored in finally,
   * also when sending fails.
   */
  protected CIMMessage send(CIMMessage request) throws CIMException {
    // Only read and restored when the batch has more than one request.
    int originalReadTimeout = 0;
    int requestCount = request.getRequests().size();
    if (requestCount > 1) {
      originalReadTimeout = connection.getSocketReadTimeout();
      connection.setSocketReadTimeout(
          (int) Math.round(Math.sqrt(requestCount) * originalReadTimeout));
    }

    try {
      IResponse response = connection.send(createHttpRequest(request));
      return processResponse(response, request);
    }
    catch(IllegalArgumentException e) {
      throw new CIMCommunicationException(
          "Illegal connection arguments: {0}", new Object[] {e.getMessage()}, e);
    }
    catch(java.io.IOException e) {
      throw new CIMCommunicationException("IO error: {0}", new Object[] {e.getMessage()}, e);
    }
    catch(com.tssap.dtr.client.lib.protocol.HTTPException e) {
      throw new CIMCommunicationException("HTTP error: {0}", new Object[] {e.getMessage()}, e);
    } finally {
      if (requestCount > 1) {
        connection.setSocketReadTimeout(originalReadTimeout);
      }
    }
  }

  public Connection getConnection() {
    return connection;
  }

  public ConfigAndCapabilities getConfigAndCapabilities() {
    return configAndCapabilities;
  }

  private IRequest createHttpRequest(CIMMessage cimRequest) throws CIMException {
    IRequest httpRequest = new RequestBase("POST", getCIMOMServletPath());
    httpRequest.setHeader("CIMProtocolVersion", "1.0");
    httpRequest.setHeader("CIMOperation", "MethodCall");

    // A single request is described by the CIMMethod and CIMObject headers, escaped for non-ASCII
    // names; a batch carries an empty CIMBatch header instead.
    if (cimRequest.getRequests().size() == 1) {
      CIMMessage.CIMRequest cimReq = (CIMMessage.CIMRequest) cimRequest.getRequests().get(0);
      httpRequest.setHeader(
          "CIMMethod", WBEMHttpUtil.escapeUnicodeHeader(cimReq.getName()));
      httpRequest.setHeader(
          "CIMObject",
          WBEMHttpUtil.escapeUnicodeHeader(cimReq.getNamespace().toString()));
    }
    else {
      httpRequest.setHeader("CIMBatch", "");
    }

    // accept CIM-XML and binary types
    httpRequest.setHeader(
        "Accept",
        configAndCapabilities.useBinaryFormat ? ACCEPT_XML_AND_BINARY : ACCEPT_XML_ONLY);
    httpRequest.setHeader("Accept-Charset", "UTF-8");

    // With compression on, the body itself is deflated by toCompressed and the server is told it
    // may answer deflated as well.
    if (configAndCapabilities.useCompression) {
      httpRequest.setHeader("Accept-Encoding", "identity, deflate");
      httpRequest.setHeader("Content-Encoding", "deflate");
    }
    else {
      httpRequest.setHeader("Accept-Encoding", "identity");
      httpRequest.setHeader("Content-Encoding", "identity");
    }

    httpRequest.setHeader("SAP-CIM-Client", VERSION.toString());

    // set Accept-Cookie header only for SLD server < 3.0
    Version svrVersion = configAndCapabilities.getSLDServerVersion();
    // A null version means no successful reply has been processed yet, so the cookie header is
    // sent to be on the safe side.
    if (svrVersion == null || svrVersion.isLowerThan(VERSION_30)) {
      httpRequest.setHeader("SAP-Accepted-Cookie", "JSESSIONID");
    }

    // serialize request
    ICIMWriter writer;
    String contentType;
    // The content type must match the writer chosen here, because the server decodes the body from
    // that header.
    if (configAndCapabilities.useBinaryFormat) {
      writer = getCIMWriter(true);
      contentType = "application/octet-stream";
    }
    else {
      writer = getCIMWriter(false);
      contentType = "application/xml; charset=utf-8";
    }

    // and compress it if necessary
    byte[] byteRequest =
        configAndCapabilities.useCompression
            ? writer.toCompressed(cimRequest)
            : writer.toByteArray(cimRequest);

    httpRequest.setRequestEntity(new ByteArrayEntity(byteRequest, contentType));

    return httpRequest;
  }

  /**
   * Status 200 and 207 are parsed as CIM replies; 400 and 415 may trigger a retry with fewer
   * features; 401 and everything else end in an exception carrying the HTTP status.
   */
  private CIMMessage processResponse(IResponse httpResponse, CIMMessage request)
      throws CIMException {
    int responseCode = httpResponse.getStatus();

    switch(responseCode) {
      case 200 :
      case 207 :
        String hdrCimOp = httpResponse.getHeaderValue("CIMOperation");
        // A 200 without "CIMOperation: MethodResponse" usually comes from a non-CIM page, so the
        // message names the URL in use, the default path, the session user and the protocol.
        if (!"MethodResponse".equals(hdrCimOp)) {
          String user = null;
          ISessionContext sessionContext = connection.getSessionContext();
          if (sessionContext != null) {
            user = sessionContext.getUser();
          }

          if (user == null) {
            user = "the corresponding user";
          }
          else {
            StringBuffer sb =
                new StringBuffer().append("user \"").append(user).append("\"");
            user = sb.toString();
          }

          throw new CIMCommunicationException(
              "Received response is not a CIM Operation Response! Check \"{0}\" is the correct URL for the SLD CIM Object Manager (default is \"{1}\") and that {2} has access to the SLD via {3} and is not required to change his/her password.",
              new Object[] {
                connection.getUrl(connection.getBasePath()),
                connection.getUrl("/sld/cimom"),
                user,
                connection.getProtocol()
              });
        }

        // Capabilities are learned only until every field is known; after that this step is
        // skipped.
        if (!configAndCapabilities.serverInfoComplete()) {
          updateServerCapabilities(httpResponse);
        }
        // parse response
        InputStream in = httpResponse.getStream();
        try {
          // This exception is thrown inside the try, so the finally still releases the stream.
          if (in == null) {
            throw new CIMCommunicationException("Unable to obtain http response input stream.", null);
          }

          // The parser follows the server's actual content type, since a server may answer in XML
          // even when binary was offered.
          boolean binaryFormat =
              "application/octet-stream".equalsIgnoreCase(
                  httpResponse.getContentType());
          ICIMParser parser = getCIMParser(binaryFormat);
          Object result = parser.parse(in);
          try {
            return (CIMMessage) result;
          }
          catch(ClassCastException e) {
            throw new CIMCommunicationException(
                "Invalid server response ({0} received instead of CIMMessage",
                new Object[] {result.getClass().getName()},
                e);
          }
        }
        finally {
          // Runs after a return as well as after a throw; an IOException here replaces whatever
          // the try block produced.
          try {
            httpResponse.releaseStream();
          }
          catch(IOException e) {
            throw new CIMCommunicationException(
                "IO error on releasing response stream", null, e);
          }
        }

      // A 400 while binary use is on and untested is taken as a possible rejection of the binary
      // body and retried once in XML.
      case 400 :
        // may indicate that the server does not support one of the supported features
        if (configAndCapabilities.serverSupportsBinaryFormat == null
            && configAndCapabilities.useBinaryFormat) {
          return retryOnUnsupportedMediaType(request);
        }

        throw newCommunicationException(httpResponse);

      // A 415 first disables an untested binary format, then untested compression, and only then
      // fails.
      case 415 : // unsupported media type
        return retryOnUnsupportedMediaType(request);

      case 401 :
        throw newCommunicationException(
            "User credentials are invalid or user is denied access", responseCode);

      default :
        throw newCommunicationException(httpResponse);
    }
  }

  /**
   * Builds an exception with a fixed text and tags it with the given status.
   */
  private CIMCommunicationException newCommunicationException(String msg, int responseCode) {
    CIMCommunicationException exception = new CIMCommunicationException(msg, null);
    exception.setHttpStatusCode(responseCode);
    return exception;
  }

  /**
   * Builds the message from the reply status, its description (empty when null) and the CIMError
   * header when present, e.g. 500, "Internal Server Error", "x" gives "HTTP response code: 500
   * Internal Server Error (x)".
   */
  private CIMCommunicationException newCommunicationException(IResponse response) {
    int status = response.getStatus();
    String statusDescription = response.getStatusDescription();
    if (statusDescription == null) {
      statusDescription = "";
    }

    String cimErrorMsg = response.getHeaderValue("CIMError");

    CIMCommunicationException result;

    if (cimErrorMsg == null) {
      result =
          new CIMCommunicationException(
              "HTTP response code: {0} {1}", new Object[] {new Integer(status), statusDescription});
    }
    else {
      result =
          new CIMCommunicationException(
              "HTTP response code: {0} {1} ({2})",
              new Object[] {new Integer(status), statusDescription, cimErrorMsg});
    }

    result.setHttpStatusCode(status);

    return result;
  }

  /**
   * Strips one trailing slash, e.g. "/a/b/" becomes "/a/b"; a path of "/" becomes the empty
   * string.
   */
  private String getCIMOMServletPath() {
    if (this.cimomServletPath == null) {
      this.cimomServletPath = connection.getBasePath();
      if (this.cimomServletPath.endsWith("/")) {
        this.cimomServletPath =
            this.cimomServletPath.substring(0, cimomServletPath.length() - 1);
      }
    }

    return this.cimomServletPath;
  }

  /**
   * Fills only fields that are still null, so values learned from the first successful reply are
   * kept.
   */
  private void updateServerCapabilities(IResponse httpResponse) {
    // this implementation does not reflect the exact server capabilities
    // but only it's capabilities relating to configuration

    // as soon as the first successful response is received we know
    // the server uses compression if we use it ourselves
    if (configAndCapabilities.serverSupportsCompression == null
        && configAndCapabilities.useCompression) {
      configAndCapabilities.serverSupportsCompression = Boolean.TRUE;
    }

    // as soon as the first successful response is received we know
    // whether the server supports binary transport of the CIM XML
    // entity data contained in that response
    if (configAndCapabilities.serverSupportsBinaryFormat == null
        && configAndCapabilities.useBinaryFormat) {
      // TRUE only when the reply was actually binary; an XML answer to a binary-capable request
      // marks the format as unsupported.
      configAndCapabilities.serverSupportsBinaryFormat =
          new Boolean(
              "application/octet-stream".equalsIgnoreCase(
                  httpResponse.getContentType()));
    }

    // try to derive SLD server version from server information header field
    if (configAndCapabilities.serverVersion == null) {
      // A missing or unreadable header is handled by the Version constructor with Version.ZERO as
      // fallback, so serverVersion is set after the first call.
      String serverVersionHeader = httpResponse.getHeaderValue("SAP-CIM-Server");
      configAndCapabilities.serverVersion =
          new Version(serverVersionHeader, Version.ZERO);
    }
  }

  /**
   * Each feature is marked FALSE before resending, so binary is retried once and compression once,
   * at most two extra sends per message; the resend goes through send, which again adjusts the
   * read timeout for batches.
   */
  private CIMMessage retryOnUnsupportedMediaType(CIMMessage request) throws CIMException {
    boolean retry = false;

    if (configAndCapabilities.serverSupportsBinaryFormat == null) {
      configAndCapabilities.serverSupportsBinaryFormat = Boolean.FALSE;
      configAndCapabilities.useBinaryFormat = false;
      retry = true;
    }
    else if (configAndCapabilities.serverSupportsCompression == null) {
      configAndCapabilities.serverSupportsCompression = Boolean.FALSE;
      configAndCapabilities.useCompression = false;
      retry = true;
    }

    if (retry) {
      // retry last request before reporting a 'real' exception
      return send(request);
    }

    throw newCommunicationException("Unsupported media type", 415);
  }

  /**
   * Reuses the cached parser when its kind matches; a new XML parser takes the current
   * strict-validation setting.
   */
  private ICIMParser getCIMParser(boolean binary) throws CIMException {
    if (cimParser != null) {
      boolean isBinary = cimParser instanceof CIMBinaryParser;
      if (isBinary == binary) {
        return cimParser;
      }
    }

    if (binary) {
      cimParser = new CIMBinaryParser();
    }
    else {
      CIMXmlParser xmlParser = new CIMXmlParser();
      xmlParser.setStrictValidating(configAndCapabilities.strictlyValidatingXml);
      cimParser = xmlParser;
    }

    return cimParser;
  }

  /**
   * Same caching rule as getCIMParser, keyed on whether the cached writer is a CIMBinaryWriter.
   */
  private ICIMWriter getCIMWriter(boolean binary) {
    if (cimWriter != null) {
      boolean isBinary = cimWriter instanceof CIMBinaryWriter;
      if (isBinary == binary) {
        return cimWriter;
      }
    }

    if (binary) {
      cimWriter = new CIMBinaryWriter();
    }
    else {
      cimWriter = new CIMXmlWriter(false);
    }

    return cimWriter;
  }

  /**
   * Non-static inner class, so setStrictlyValidatingXml can reach the sender's cached parser.
   */
  public final class ConfigAndCapabilities implements Cloneable {

    boolean useCompression = true;

    boolean useBinaryFormat = true;

    boolean strictlyValidatingXml;

    /**
     * null means not yet known; TRUE or FALSE is set from replies or a failed retry.
     */
    Boolean serverSupportsBinaryFormat;

    Boolean serverSupportsCompression;

    Version serverVersion;

    /**
     * Latches to true once all three capability fields are known and is never reset.
     */
    boolean serverInfoComplete;

    ConfigAndCapabilities() {}

    /**
     * Object.clone copies fields one by one, so the Boolean and Version references are shared with
     * the original.
     */
    protected Object clone() {
      try {
        return super.clone();
      }
      catch(CloneNotSupportedException ex) {
        throw MiscUtil.newRuntimeException(ex);
      }
    }

    public boolean isUseCompression() {
      return useCompression;
    }

    /**
     * Once the server is known not to support compression, it cannot be switched back on, e.g.
     * setUseCompression(true) with FALSE support leaves useCompression false.
     */
    public void setUseCompression(boolean compression) {
      // if server capability is yet unknown just set the use-value
      // otherwise set the logical combination of capability and given value
      if (serverSupportsCompression == null) {
        useCompression = compression;
      }
      else {
        useCompression = compression && serverSupportsCompression.booleanValue();
      }
    }

    public boolean isUseBinaryFormat() {
      return useBinaryFormat;
    }

    /**
     * Same rule as setUseCompression, applied to the binary format.
     */
    public void setUseBinaryFormat(boolean useBinary) {
      // if server capability is yet unknown just set the use-value
      // otherwise set the logical combination of capability and given value
      if (serverSupportsBinaryFormat == null) {
        useBinaryFormat = useBinary;
      }
      else {
        useBinaryFormat = useBinary && serverSupportsBinaryFormat.booleanValue();
      }
    }

    public boolean isStrictlyValidatingXml() {
      return strictlyValidatingXml;
    }

    /**
     * Also updates a cached XML parser so the change applies to the next parse without rebuilding
     * it.
     */
    public void setStrictlyValidatingXml(boolean strictlyValidatingXml) {
      this.strictlyValidatingXml = strictlyValidatingXml;
      if (cimParser instanceof CIMXmlParser) {
        CIMXmlParser xmlParser = (CIMXmlParser) cimParser;
        xmlParser.setStrictValidating(strictlyValidatingXml);
      }
    }

    public Boolean serverSupportsCompression() {
      return serverSupportsCompression;
    }

    public Boolean serverSupportsBinaryFormat() {
      return serverSupportsBinaryFormat;
    }

    public Version getSLDServerVersion() {
      return serverVersion;
    }

    /**
     * Recomputed only until it becomes true.
     */
    boolean serverInfoComplete() {
      if (!serverInfoComplete) {
        serverInfoComplete =
            serverSupportsBinaryFormat != null
                && serverSupportsCompression != null
                && serverVersion != null;
      }
      return serverInfoComplete;
    }
  }
}
