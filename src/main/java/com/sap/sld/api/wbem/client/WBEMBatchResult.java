package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMCommunicationException;
import com.sap.sld.api.wbem.exception.CIMException;

/**
 * Container for the result of a batch call on the WBEMBatchClient.
 */
public final class WBEMBatchResult {
    /** The results as a CIM element list */
    private final CIMElementList responses;
    /** The individual interpreted results */
    private final Object[] analysedResponses;
    
    /**
     * Creates a batch result.
     * @param responses The responses of the remote invocation
     */
    WBEMBatchResult(final CIMElementList responses) {
        this.responses = responses;
        // The array has one slot per response. An id outside 0..size()-1 raises
        // ArrayIndexOutOfBoundsException.
        analysedResponses = new Object[responses.size()];
    }
    
    /**
     * Returns the result of a call. The result can be an
     * object, a list, or <CODE>null</CODE>.
     * <CODE>null</CODE> means "return value void".
     * @param id The index of the call in the list
     */
    public Object getResult(int id) throws CIMException {
        Object result = analyse(id);
        if (result instanceof CIMException) {
            // method failed, throw exception from method call
            throw (CIMException) result;
        }
        // success, return (null is valid return value for void methods)
        return result;
    }
    
    /**
     * Returns true, if the call succeeded.
     * @param id The index of the call in the list
     */
    public boolean succeeded(int id) {
        // analyse and determine if exception was provided as result
        Object result = analyse(id);
        return ! (result instanceof CIMException);
    }
    
    /**
     * Returns the number of responses analysed/available by this
     * result container.
     */
    public int size() {
        return analysedResponses.length;
    }
    
    /**
     * Returns an array containing the IDs of all
     * requests that succeeded.
     */
    public int[] getSucceeded() {
        return collectIDs(true);
    }
    
    /**
     * Returns an array containing the IDs of all
     * requests that failed.
     */
    public int[] getFailed() {
        return collectIDs(false);
    }
    
    /**
     * Collects IDs
     * @param success true to collect successful IDs, false to collect failed IDs
     */
    private int[] collectIDs(boolean success) {
        final int len = analysedResponses.length;
        int[] tmp = new int[len];
        int tmpIndex = 0;
        for (int i=0; i<len; i++) {
            // This calls succeeded(), so collecting IDs forces analysis of every response.
            if (success == succeeded(i)) {
                tmp[tmpIndex++] = i;
            }
        } // for: all requests
        // The full buffer is returned uncopied only when every ID matched, which includes an empty
        // batch. Example: with 5 responses where 1 and 3 failed, getFailed() copies [1, 3] out of
        // the 5-slot buffer.
        if (tmpIndex == len) {
            // all requests matched: return entire array
            return tmp;
        }
        else {
            // create copy of the collected entries only
            int[] result = new int[tmpIndex];
            System.arraycopy(tmp, 0, result, 0, tmpIndex);
            return result;
        }
    }
    
    /**
     * Analyse the response of the call.
     * @param id The ID of the request
     */
    private Object analyse(int id){
        // response already analysed?
        Object result = analysedResponses[id];
        if (result == null) {
            try {
                result = analysedResponses[id] = 
                    getIResult((CIMMessage.CIMResponse) responses.get(id));
            }
            catch (CIMException ex) {
                // Failures are cached as well. Repeated getResult(id) calls throw the same
                // exception instance.
                analysedResponses[id] = ex;
                result = ex;
            }
            // The raw response is released once it has been interpreted, so each ID is analysed at
            // most once. From then on, only the cached entry is valid.
            responses.set(id, null);
        }
        // A void result is stored as a marker because a plain null would look unanalysed. A second
        // call would then cast the released null response and fail.
        if (result == null) {
            // assume void-result
            analysedResponses[id] = void.class;
        }
        // Turns the void marker back into null for callers.
        return (result ==  void.class) ? null : result;
    }
    
    
    // Interpreting CIMResponse
    /**
     * Interpret CIMResponse
     */
    static Object getIResult(final CIMMessage.CIMResponse response) 
    throws CIMException {
        // The error is thrown here and then caught and cached by analyse(), so it surfaces through
        // getResult().
        if (response.isErrorResponse()){
            // error response: throw exception
            throw WBEMClient.convertErrorResponse(response);
        }
        
        String methodName = response.getName();
        CIMElementList returnValues = response.getReturnValues();
        boolean intExpected = false;
        int expectedCount; // expected number of rvals
        
        // check number of return values
        if (methodName.equals("GetInstance")
                || methodName.equals("GetClass")
                || methodName.equals("CreateInstance")
                || methodName.equals("GetProperty")
                || methodName.equals("SAPExt_GetObjectServer")
                || methodName.equals("GetQualifier")) 
        {
            expectedCount = 1;
        }
        else if (methodName.equals("SAPExt_GetInstanceCount")
                || methodName.equals("SAPExt_ReferenceCount") ) {
            expectedCount = 1;
            intExpected = true;
        }
        else if (methodName.equals("DeleteInstance")
                || methodName.equals("ModifyInstance")
                || methodName.equals("SAPExt_MergeInstance")
                || methodName.equals("SAPExt_SetProviderSyncTime")
                || methodName.equals("SetProperty")
                || methodName.equals("CreateClass")
                || methodName.equals("ModifyClass")
                || methodName.equals("DeleteClass")
                || methodName.equals("SetQualifier")
                || methodName.equals("DeleteQualifier") ) {
            expectedCount = 0;
        }
        else {
            // -1 skips the count check; the whole list is returned as received.
            expectedCount = -1; // determined from response value list
        }
        
        // A missing return value list counts as 0 values.
        int returnSize = (returnValues == null) ? 0 : returnValues.size();
        if ((expectedCount >= 0) && (returnSize != expectedCount)) {
            throw new CIMCommunicationException(
                    "Corrupt response for {0}: {1} return value(s) "
                    + "expected, {2} received",
                    new Object[] {
                            methodName, 
                            new Integer(expectedCount),
                            new Integer(returnSize),
                    });
        }
        switch (expectedCount) {
            case 0 : return null;
            case 1 : {
                Object value = returnValues.get(0);
                // Counts are parsed from the value's text. Text that is not a decimal integer
                // raises NumberFormatException, which is not a CIMException and is not cached.
                return intExpected ? 
                        new Integer(value.toString()) : value;
            }
            default : // return element list
                if (returnValues == null) {
                    // This is the shared empty list constant rather than a new list.
                    return CIMElementList.EMPTY;
                }
                else if (CIMMessage.CIMReturnValueType.CLASSNAME.equals(
                        response.getReturnValueType())) {
                    for (int i=0; i<returnValues.size(); i++) {
                        // replace strings by class names
                        Object next = returnValues.get(i);
                        if (next instanceof String) {
                            // The response's own list is changed in place, so class-name results
                            // hold ElementName objects instead of strings.
                            returnValues.set(i, new ElementName(next.toString()));
                        }
                    }
                }
                return returnValues;
        }
    } // getIResult()
    
}
