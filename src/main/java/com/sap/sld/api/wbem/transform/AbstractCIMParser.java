package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.zip.InflaterInputStream;

/**
 * A content handler for transforming XML input to java CIM model objects.
 */
abstract class AbstractCIMParser implements ICIMParser {

    // ---------------------- private fields  -------------------

    private boolean useCompression;

    // ---------------------- constructors  -------------------

    /**
     * default constructor
     */
    protected AbstractCIMParser() {
        super();
    }

    /**
     * constructs a new CIM object model from the input stream
     * @param is the input stream to read the XML input from
     * @return the CIM root object
     * @throws CIMException in case of an parsing or processing errors
     * @throws IOException in case of an IO error during reading from the stream
     */
    protected abstract CIMElement parseFromStream(InputStream is) throws CIMException, IOException;

    /**
     * constructs a new CIM object model from the reader
     * @param reader the input character stream to read from
     * @return the CIM root object
     * @throws CIMException in case of an XML parsing or processing errors
     * @throws IOException in case of an IO error during reading from the stream
     */
    protected abstract CIMElement parseFromReader(Reader reader) throws CIMException, IOException;


    /**
     * Byte arrays go through parse(InputStream), so the compression flag applies here too; the
     * array must hold deflated data while compression is on.
     */
    @Override
	public final CIMElement parse(byte[] xml) throws CIMException {
        return parse(new ByteArrayInputStream(xml));
    }

    @Override
	public final CIMElement parse(File file) throws CIMException {
        try {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(file), 4096);
                // Delegating to parse(InputStream) applies the compression setting to file content
                // as well.
                return parse(is);
            } finally {
                if (is!=null) {
                    is.close();
                }
            }
        } catch (IOException ioEx) {
            throw new CIMException(ioEx);
        }
    }

    @Override
	public final CIMElement parse(InputStream is) throws CIMException {
        try {
            // The flag is read on each call, so changing it affects only later parse calls; the
            // caller's stream is wrapped, not replaced.
            if (useCompression) {
                is = new InflaterInputStream(is);
            }
            return parseFromStream(is);
        } catch (IOException e) {
            throw new CIMException(e);
        }
    }

    @Override
    public final CIMElement parse(Reader xml) throws CIMException {
        // Character input skips the compression flag entirely, since inflation works only on
        // bytes.
        try {
            return parseFromReader(xml);
        } catch (IOException e) {
            throw new CIMException(e);
        }
    }

    @Override
	public final CIMElement parse(String xml) throws CIMException {
        // A string is always parsed as plain text, whatever the compression setting is.
        try {
            return parseFromReader(new StringReader(xml));
        } catch (IOException e) {
            throw new CIMException(e);
        }
    }

    @Override
	public final boolean isUseCompression() {
        return useCompression;
    }

    @Override
	public final void setUseCompression(boolean useCompression) {
        this.useCompression = useCompression;
    }

}
