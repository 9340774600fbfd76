package com.sap.sld.api.wbem.client;

import com.sap.sld.api.util.MiscUtil;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Abstract request sender. Used by a {@link WBEMClient} to send WBEM requests
 * to the server and to disconnect from the server.
 * 
 * @see WBEMClient
 */
public abstract class WBEMRequestSender implements Cloneable {

	/**
	 * Creates and returns a copy of this <code>WBEMRequestSender</code>
	 * instance.
	 * 
	 * @return a clone of this instance.
	 */
	protected Object clone() {
		// Wraps the checked CloneNotSupportedException in a runtime exception. This class
		// implements Cloneable, so that path should not be reached.
		try {
			WBEMRequestSender clone = (WBEMRequestSender) super.clone();
			// The shallow copy from super.clone still shares member objects, so each subclass
			// separates its own state here.
			clone.cloneMembers();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw MiscUtil.newRuntimeException(e);
		}
	}

	/**
	 * Called on the new clone only, to replace any members that must not be shared with the
	 * original.
	 */
	protected abstract void cloneMembers();

	/**
	 * Disconnects from the WBEM server.
	 */
	protected abstract void disconnect();

	/**
	 * Sends a CIM message to the server.
	 * 
	 * @param message
	 *            the message to be sent.
	 * @return the response CIM message from the server.
	 * @exception CIMException
	 *                if an error occurs during the operation.
	 */
	protected abstract CIMMessage send(CIMMessage message) throws CIMException;
}
