/*
 * Collects allowed string values as public constants, grouped by the prefix before the underscore,
 * with a suffix built from the literal itself. There are no methods and no state: callers read the
 * strings directly. Every field is a constant variable initialised with a literal, so the compiler
 * copies the value into each class that uses it, and a changed literal takes effect there only
 * after that class is recompiled.
 */
package com.sap.sld.api.wbem.sap;

public final class SLDValues {

    /**
     * The class is final and has only this private constructor, so it can be neither instantiated
     * nor subclassed and exists purely to hold the constants.
     */
    private SLDValues() {
    }

    /**
     * Groups, and the entries inside each group, are laid out in ASCII order of their identifiers,
     * with uppercase before lowercase: NameFormat_X25 precedes NameFormat_others, and TypeOfUsage_
     * precedes Type_ because 'O' sorts before '_'. New entries should keep that order.
     */
    public static final String AllocationState_FINRES = "FINRES";
    public static final String AllocationState_PRERES = "PRERES";
    public static final String AllocationState_UNRES = "UNRES";

    public static final String ApplicationType_J2EE = "J2EE";
    public static final String ApplicationType_other = "other";

    /**
     * Suffixes drop spaces, hyphens and other punctuation from the literal, so
     * Category_InterEnterpriseApplication holds "Inter-Enterprise Application". Any stored or
     * compared text must match the literal, not the identifier.
     */
    public static final String Category_InterEnterpriseApplication = "Inter-Enterprise Application";
    public static final String Category_InterEnterpriseApplicationComponent = "Inter-Enterprise Application Component";
    public static final String Category_InterEnterpriseProduct = "Inter-Enterprise Product";
    public static final String Category_IntraEnterpriseApplication = "Intra-Enterprise Application";
    public static final String Category_IntraEnterpriseApplicationComponent = "Intra-Enterprise Application Component";
    public static final String Category_IntraEnterpriseProduct = "Intra-Enterprise Product";
    public static final String Category_LocalApplication = "Local Application";
    public static final String Category_LocalApplicationComponent = "Local Application Component";
    public static final String Category_TechnologyComponent = "Technology Component";
    public static final String Category_TechnologyFeature = "Technology Feature";
    public static final String Category_TechnologyProduct = "Technology Product";

    /**
     * This is the only value defined for DBSysBits. It differs in case from Status_Unknown, so
     * String.equals between the two returns false.
     */
    public static final String DBSysBits_unknown = "unknown";

    public static final String DBTypeForSAP_ADA = "ADA";
    public static final String DBTypeForSAP_DB2 = "DB2";
    public static final String DBTypeForSAP_DB4 = "DB4";
    public static final String DBTypeForSAP_DB6 = "DB6";
    public static final String DBTypeForSAP_INF = "INF";
    public static final String DBTypeForSAP_MSS = "MSS";
    public static final String DBTypeForSAP_ORA = "ORA";
    public static final String DBTypeForSAP_SAP = "SAP";

    /**
     * Several groups use "other", while others use "Other", "Others" or "others". These are
     * distinct strings under String.equals, so code should take the constant from the matching
     * group rather than borrow one from another group.
     */
    public static final String DeliveryType_customer = "customer";
    public static final String DeliveryType_internal = "internal";
    public static final String DeliveryType_other = "other";

    public static final String DevRole_Baseline = "Baseline";
    public static final String DevRole_Branch = "Branch";
    public static final String DevRole_LiveTest = "Live Test";
    public static final String DevRole_Other = "Other";
    public static final String DevRole_QA = "QA";
    public static final String DevRole_Release = "Release";

    public static final String ExportType_Delta = "Delta";
    public static final String ExportType_Full = "Full";
    public static final String ExportType_Other = "Other";

    /**
     * InstallType_ and UpdateType_ define the same seven literals under parallel names. Each pair
     * is equal and, because equal string literals are interned, is even the same String object.
     */
    public static final String InstallType_Other = "Other";
    public static final String InstallType_SAINT = "SAINT";
    public static final String InstallType_SAPinst = "SAPinst";
    public static final String InstallType_SAPsdm = "SAPsdm";
    public static final String InstallType_SAPupgrade = "SAPupgrade";
    public static final String InstallType_SPAM = "SPAM";
    public static final String InstallType_Smart = "Smart";

    public static final String MachineCategory_I386 = "I386";
    public static final String MachineCategory_IA64 = "IA64";
    public static final String MachineCategory_OTHER = "OTHER";
    public static final String MachineCategory_PPC = "PPC";

    public static final String Manufacturer_IBM = "IBM";
    public static final String Manufacturer_Informix = "Informix";
    public static final String Manufacturer_Microsoft = "Microsoft";
    public static final String Manufacturer_Oracle = "Oracle";
    public static final String Manufacturer_SAP = "SAP";
    public static final String Manufacturer_unknown = "unknown";

    public static final String MessagingType_Businesscomponent = "Business component";
    public static final String MessagingType_Otherstandard = "Other standard";
    public static final String MessagingType_SAPstandard = "SAP standard";
    public static final String MessagingType_Technicalcomponent = "Technical component";
    public static final String MessagingType_Worldstandard = "World standard";

    /**
     * NameFormat_Other and NameFormat_others are separate values that differ in case and a
     * trailing s. The suffixes of NameFormat_E164 and NameFormat_OIDOSI drop the '.' and '/' found
     * in their literals.
     */
    public static final String NameFormat_AS = "AS";
    public static final String NameFormat_ATM = "ATM";
    public static final String NameFormat_DCC = "DCC";
    public static final String NameFormat_Dial = "Dial";
    public static final String NameFormat_E164 = "E.164";
    public static final String NameFormat_FC = "FC";
    public static final String NameFormat_FrameRelay = "Frame Relay";
    public static final String NameFormat_HID = "HID";
    public static final String NameFormat_HWA = "HWA";
    public static final String NameFormat_IB = "IB";
    public static final String NameFormat_ICD = "ICD";
    public static final String NameFormat_IP = "IP";
    public static final String NameFormat_IPX = "IPX";
    public static final String NameFormat_ISDN = "ISDN";
    public static final String NameFormat_LAN = "LAN";
    public static final String NameFormat_NAP = "NAP";
    public static final String NameFormat_NOC = "NOC";
    public static final String NameFormat_NWA = "NWA";
    public static final String NameFormat_OIDOSI = "OID/OSI";
    public static final String NameFormat_Other = "Other";
    public static final String NameFormat_POP = "POP";
    public static final String NameFormat_RNP = "RNP";
    public static final String NameFormat_SAPstandard = "SAP standard";
    public static final String NameFormat_SNA = "SNA";
    public static final String NameFormat_WAN = "WAN";
    public static final String NameFormat_X25 = "X25";
    public static final String NameFormat_others = "others";
    public static final String NameFormat_userdriven = "user-driven";

    /**
     * OpSysBits_ and RequiredOpSysBits_ hold the same two literals, "other" and "undefined";
     * neither group defines any further value.
     */
    public static final String OpSysBits_other = "other";
    public static final String OpSysBits_undefined = "undefined";

    /**
     * OpSysCategory_HPUX holds "HP-UX" and OpSysCategory_WindowsNT holds "Windows NT", so here as
     * well the literal keeps punctuation and spaces that the suffix leaves out.
     */
    public static final String OpSysCategory_AIX = "AIX";
    public static final String OpSysCategory_HPUX = "HP-UX";
    public static final String OpSysCategory_Linux = "Linux";
    public static final String OpSysCategory_OTHER = "OTHER";
    public static final String OpSysCategory_SunOS = "SunOS";
    public static final String OpSysCategory_WindowsNT = "Windows NT";

    public static final String PartnerType_BusinessPartner = "Business Partner";
    public static final String PartnerType_Others = "Others";

    /**
     * These five lowercase literals appear again, unchanged, at the end of the Status_ group.
     */
    public static final String ProductionState_developed = "developed";
    public static final String ProductionState_planned = "planned";
    public static final String ProductionState_published = "published";
    public static final String ProductionState_released = "released";
    public static final String ProductionState_started = "started";

    public static final String Protocol_SAPni = "SAPni";
    public static final String Protocol_SAPrfc = "SAPrfc";
    public static final String Protocol_cpic = "cpic";
    public static final String Protocol_ftp = "ftp";
    public static final String Protocol_http = "http";
    public static final String Protocol_https = "https";
    public static final String Protocol_other = "other";
    public static final String Protocol_smtp = "smtp";
    public static final String Protocol_snmp = "snmp";
    public static final String Protocol_telnet = "telnet";
    public static final String Protocol_tftp = "tftp";

    public static final String RequiredOpSysBits_other = "other";
    public static final String RequiredOpSysBits_undefined = "undefined";

    /**
     * Apart from "other", the literals here are short uppercase codes.
     * RoleInDevelopmentLandscape_QA equals DevRole_QA under String.equals.
     */
    public static final String RoleInDevelopmentLandscape_DEV = "DEV";
    public static final String RoleInDevelopmentLandscape_PRD = "PRD";
    public static final String RoleInDevelopmentLandscape_QA = "QA";
    public static final String RoleInDevelopmentLandscape_other = "other";

    /**
     * ServiceType_ literals keep their underscores, so each suffix matches its literal exactly.
     */
    public static final String ServiceType_db_db2 = "db_db2";
    public static final String ServiceType_db_maxdb = "db_maxdb";
    public static final String ServiceType_db_oracle = "db_oracle";
    public static final String ServiceType_other = "other";
    public static final String ServiceType_trex = "trex";
    public static final String ServiceType_webas_app = "webas_app";
    public static final String ServiceType_webas_ci = "webas_ci";

    public static final String StartMode_Automatic = "Automatic";
    public static final String StartMode_Manual = "Manual";

    /**
     * Status_ mixes two sets of values. The first is capitalised literals, some with spaces, such
     * as "Lost Comm" and "Pred Fail". The second is the five lowercase literals shared with
     * ProductionState_, so Status_released equals ProductionState_released.
     */
    public static final String Status_Degraded = "Degraded";
    public static final String Status_Error = "Error";
    public static final String Status_LostComm = "Lost Comm";
    public static final String Status_NoContact = "No Contact";
    public static final String Status_NonRecover = "NonRecover";
    public static final String Status_OK = "OK";
    public static final String Status_PredFail = "Pred Fail";
    public static final String Status_Service = "Service";
    public static final String Status_Starting = "Starting";
    public static final String Status_Stopped = "Stopped";
    public static final String Status_Stopping = "Stopping";
    public static final String Status_Stressed = "Stressed";
    public static final String Status_Unknown = "Unknown";
    public static final String Status_developed = "developed";
    public static final String Status_planned = "planned";
    public static final String Status_published = "published";
    public static final String Status_released = "released";
    public static final String Status_started = "started";

    /**
     * TypeOfUsage_ is a group separate from Type_ below, even though the two prefixes begin alike.
     */
    public static final String TypeOfUsage_Calling = "Calling";
    public static final String TypeOfUsage_Enhancing = "Enhancing";
    public static final String TypeOfUsage_Modifying = "Modifying";

    /**
     * "Service Pack" and "Support Package" are two distinct values in this group.
     */
    public static final String Type_Development = "Development";
    public static final String Type_Integration = "Integration";
    public static final String Type_Others = "Others";
    public static final String Type_Production = "Production";
    public static final String Type_ServicePack = "Service Pack";
    public static final String Type_Shipment = "Shipment";
    public static final String Type_SupportPackage = "Support Package";

    public static final String UpdateType_Other = "Other";
    public static final String UpdateType_SAINT = "SAINT";
    public static final String UpdateType_SAPinst = "SAPinst";
    public static final String UpdateType_SAPsdm = "SAPsdm";
    public static final String UpdateType_SAPupgrade = "SAPupgrade";
    public static final String UpdateType_SPAM = "SPAM";
    public static final String UpdateType_Smart = "Smart";

    /**
     * UserHandling_ suffixes match their literals exactly, including camel case.
     */
    public static final String UserHandling_other = "other";
    public static final String UserHandling_useCurrentUser = "useCurrentUser";
    public static final String UserHandling_useDefinedUser = "useDefinedUser";
    public static final String UserHandling_useMappedUser = "useMappedUser";
    public static final String UserHandling_useSSO = "useSSO";
    public static final String UserHandling_useX509 = "useX509";

    /**
     * Visibility_bygroup holds "by group" with a space and is the only literal in this group that
     * differs from its suffix.
     */
    public static final String Visibility_bygroup = "by group";
    public static final String Visibility_extern = "extern";
    public static final String Visibility_intern = "intern";

}
