package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.util.StringBufferWriter;
import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * This class is responsible for transforming java CIM model objects to an
 * XML representation.
 */
abstract class AbstractCIMWriter implements ICIMWriter {

    // ----------------  private fields -------------------------------

    private static final int BUFFER_SIZE = 4096;

    /**
     * writes the in-memory java object to the specified writer.
     * @param writer the writer to write to
     * @param cimElement the java object to write
     * @throws CIMException in case any XML generation errors occurs
     */
    protected abstract void writeImpl(Writer writer, CIMElement cimElement) throws CIMException;

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#write(java.io.Writer, com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final void write(Writer writer, CIMElement cimElement) throws CIMException {
        writeImpl(writer, cimElement);
    }

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#write(java.io.OutputStream, com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final void write(OutputStream out, CIMElement cimElement) throws CIMException {
        try {
            // The byte form is always UTF-8, and the buffered writer must be flushed, or buffered
            // characters never reach the stream.
            Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            write(writer, cimElement);
            // Only flushed, not closed, so the caller's stream stays open for further use.
            writer.flush();
        } catch (IOException e) {
            // IO failures, including one from flushing, surface as an XML generation error rather
            // than a raw IOException.
            throw CIMXmlUtil.newXmlGenerationIOError(e);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#write(java.lang.StringBuffer, com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final void write(StringBuffer sb, CIMElement cimElement) throws CIMException {
        // Output is appended to the caller's buffer; existing content is kept.
        write(new StringBufferWriter(sb, BUFFER_SIZE), cimElement);
    }

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#writeCompressed(java.io.OutputStream, com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final void writeCompressed(OutputStream out, CIMElement cimElement) throws CIMException {
        Deflater deflater = new Deflater();
        try {
            // The caller's stream is wrapped and left open; only the deflater's own data is
            // completed, and the deflater is ended.
            DeflaterOutputStream deflaterOut = new DeflaterOutputStream(out, deflater);
            write(deflaterOut, cimElement);
            // finish writes the remaining compressed data and trailer; without it the output
            // cannot be inflated, and flush alone does not do this.
            deflaterOut.finish();
            deflaterOut.flush();
        } catch (IOException e) {
            throw CIMXmlUtil.newXmlGenerationIOError(e);
        } finally {
            deflater.end();
        }
    }

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#toCompressed(com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final byte[] toCompressed(CIMElement cimElement) throws CIMException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // The in-memory stream needs no closing; its bytes are complete once writeCompressed has
        // called finish.
        writeCompressed(byteOut, cimElement);
        return byteOut.toByteArray();
    }

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#toByteArray(com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final byte[] toByteArray(CIMElement cimElement) throws CIMException {
        // The buffer starts at 4096 bytes and grows as needed, so larger documents are still fully
        // written.
        ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
        write(out, cimElement);
        return out.toByteArray();
    }

    /* (non-Javadoc)
     * @see com.sap.sld.api.wbem.transform.ICIMWriter#toString(com.sap.sld.api.wbem.cim.CIMElement)
     */
    @Override
	public final String toString(CIMElement cimElement) throws CIMException {
        StringBufferWriter writer = new StringBufferWriter(BUFFER_SIZE);
        // The element is written straight into the in-memory writer, so no UTF-8 encoding step
        // happens for string output.
        write(writer, cimElement);
        return writer.toString();
    }

}
