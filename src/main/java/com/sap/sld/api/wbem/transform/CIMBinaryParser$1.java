package com.sap.sld.api.wbem.transform;

/**
 * This class has no members.
 */
class CIMBinaryParser$1 {
}
