package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.Writer;

/**
 * This class writes CIM elements into a binary representation.
 */
public final class CIMBinaryWriter extends AbstractCIMWriter {

    // ------------------------------------------------------------------------

    /** The visitor instance to use for writing */
    private final CIMBinaryWriterElementVisitor visitor;

    // ------------------------------------------------------------------------

    /** The constructor */
    public CIMBinaryWriter() {
        // One visitor is created per writer and reused for every write, so concurrent writes
        // through the same instance share its state.
        this.visitor = new CIMBinaryWriterElementVisitor();
    }

    // ------------------------------------------------------------------------

    /**
     * @see com.sap.sld.api.wbem.transform.AbstractCIMWriter#writeImpl(java.io.Writer, com.sap.sld.api.wbem.cim.CIMElement)
     */
    protected void writeImpl(final Writer writer, final CIMElement element) throws CIMException {
        // Delegates all encoding to the visitor. The element is serialized in the binary format
        // defined by CIMBinaryUtil.
        visitor.writeCIMElement(writer, element);
    }

    // ------------------------------------------------------------------------

}
