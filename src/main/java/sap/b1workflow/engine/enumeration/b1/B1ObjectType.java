/*
 * Holds numeric object-type codes as public String constants, one per named type, and two checks
 * that compare an incoming type code against the two workflow codes declared first. Nothing here
 * keeps state. The constants are read directly by other code. Both checks take a possibly null
 * String and return false rather than throwing, so a caller can pass a raw field value without
 * testing it first.
 */
package sap.b1workflow.engine.enumeration.b1;

/**
 * Only static members are declared and no constructor is written, so Java supplies a public
 * no-argument one. An instance carries no data, and every use goes through the class name. Each
 * field is a static final String set from a literal, which makes it a compile-time constant that
 * Java copies into any class referring to it. Changing a value here therefore only reaches other
 * classes once they are recompiled too. Because they are constant expressions, these fields can
 * also serve as case labels in a switch on a String.
 */
public class B1ObjectType {

	/**
	 * This is the only code isB1WorkflowInstanceObject accepts. It differs from b1obj_workflowList
	 * on the next line only in its last digit ("3" against "0"). So for any one input at most one
	 * of the two checks can return true.
	 */
	public static final String b1obj_workflowInstance = "1620000003";
	/**
	 * This is the only code isB1WorkflowListObject accepts. Like every constant here it is text,
	 * not a number, so matching depends on the exact characters a caller supplies.
	 */
	public static final String b1obj_workflowList = "1620000000";

	/**
	 * The negative codes start here. They carry a leading minus sign as part of the text, so a
	 * caller holding an int must format it with the sign, for example String.valueOf(-1939) gives
	 * "-1939", before comparing it with these strings.
	 */
	public static final String b1obj_WDDV = "-1939";
	public static final String b1obj_INV5V = "-1937";
	public static final String b1obj_CRD1X = "-17";
	public static final String b1obj_RIN9V = "-16";
	public static final String b1obj_BASE = "-15";
	public static final String b1obj_SEWU = "-14";
	public static final String b1obj_EWAX = "-13";
	public static final String b1obj_RDFL = "-11";
	public static final String b1obj_CCRC = "-10";
	public static final String b1obj_OPB = "-9";
	public static final String b1obj_BTX = "-8";
	public static final String b1obj_SRX = "-7";
	public static final String b1obj_SQR = "-6";
	public static final String b1obj_PRM = "-5";
	public static final String b1obj_CFL = "-4";
	public static final String b1obj_GUO = "-3";
	public static final String b1obj_TMP = "-2";
	/**
	 * "-1" here and "1" on b1obj_ACT below differ only by the sign. Any matching that trims or
	 * ignores a leading minus would make these two codes collide.
	 */
	public static final String b1obj_NOB = "-1";

	/**
	 * The block of small positive codes starts here. It runs upward from "1" and its highest value
	 * is "279". Every value is a plain decimal string with no leading zeros, so an input such as
	 * "01" does not equal "1" under String comparison even though both parse to the same int.
	 */
	public static final String b1obj_ACT = "1";
	public static final String b1obj_CRD = "2";
	public static final String b1obj_DSC = "3";
	public static final String b1obj_ITM = "4";
	public static final String b1obj_VTG = "5";
	public static final String b1obj_PLN = "6";
	public static final String b1obj_SPP = "7";
	public static final String b1obj_ITG = "8";
	public static final String b1obj_RTM = "9";
	public static final String b1obj_CRG = "10";
	public static final String b1obj_CPR = "11";
	public static final String b1obj_USR = "12";
	public static final String b1obj_INV = "13";
	public static final String b1obj_RIN = "14";
	public static final String b1obj_DLN = "15";
	public static final String b1obj_RDN = "16";
	public static final String b1obj_RDR = "17";
	public static final String b1obj_PCH = "18";
	public static final String b1obj_RPC = "19";
	public static final String b1obj_PDN = "20";
	public static final String b1obj_RPD = "21";
	public static final String b1obj_POR = "22";
	public static final String b1obj_QUT = "23";
	public static final String b1obj_RCT = "24";
	public static final String b1obj_DPS = "25";
	public static final String b1obj_MTH = "26";
	public static final String b1obj_CHH = "27";
	public static final String b1obj_BTF = "28";
	public static final String b1obj_BTD = "29";
	public static final String b1obj_JDT = "30";
	public static final String b1obj_ITW = "31";
	public static final String b1obj_ADP = "32";
	public static final String b1obj_CLG = "33";
	public static final String b1obj_RCR = "34";
	public static final String b1obj_NNM = "35";
	public static final String b1obj_CRC = "36";
	public static final String b1obj_CRN = "37";
	public static final String b1obj_IDX = "38";
	public static final String b1obj_ADM = "39";
	public static final String b1obj_CTG = "40";
	public static final String b1obj_PRF = "41";
	public static final String b1obj_BNK = "42";
	public static final String b1obj_MRC = "43";
	public static final String b1obj_CQG = "44";
	public static final String b1obj_TRC = "45";
	public static final String b1obj_VPM = "46";
	public static final String b1obj_SRL = "47";
	public static final String b1obj_ALC = "48";
	public static final String b1obj_SHP = "49";
	public static final String b1obj_LGT = "50";
	public static final String b1obj_WGT = "51";
	public static final String b1obj_ITB = "52";
	public static final String b1obj_SLP = "53";
	public static final String b1obj_FLT = "54";
	public static final String b1obj_TRT = "55";
	public static final String b1obj_ARG = "56";
	public static final String b1obj_CHO = "57";
	public static final String b1obj_INM = "58";
	public static final String b1obj_IGN = "59";
	public static final String b1obj_IGE = "60";
	public static final String b1obj_PRC = "61";
	public static final String b1obj_OCR = "62";
	public static final String b1obj_PRJ = "63";
	public static final String b1obj_WHS = "64";
	public static final String b1obj_COG = "65";
	public static final String b1obj_ITT = "66";
	public static final String b1obj_WTR = "67";
	public static final String b1obj_WKO = "68";
	public static final String b1obj_IPF = "69";
	public static final String b1obj_CRP = "70";
	public static final String b1obj_CDT = "71";
	public static final String b1obj_CRH = "72";
	public static final String b1obj_SCN = "73";
	public static final String b1obj_CRV = "74";
	public static final String b1obj_RTT = "75";
	public static final String b1obj_DPT = "76";
	public static final String b1obj_BGT = "77";
	public static final String b1obj_BGD = "78";
	public static final String b1obj_RCN = "79";
	public static final String b1obj_ALT = "80";
	public static final String b1obj_ALR = "81";
	public static final String b1obj_AIB = "82";
	public static final String b1obj_AOB = "83";
	public static final String b1obj_CLS = "84";
	public static final String b1obj_SPG = "85";
	public static final String b1obj_SPRG = "86";
	public static final String b1obj_MLS = "87";
	public static final String b1obj_ENT = "88";
	public static final String b1obj_SAL = "89";
	public static final String b1obj_TRA = "90";
	public static final String b1obj_BGS = "91";
	public static final String b1obj_IRT = "92";
	public static final String b1obj_UDG = "93";
	public static final String b1obj_SRI = "94";
	public static final String b1obj_FRT = "95";
	public static final String b1obj_FRC = "96";
	public static final String b1obj_OPR = "97";
	public static final String b1obj_OIN = "98";
	public static final String b1obj_OIR = "99";
	public static final String b1obj_OSR = "100";
	public static final String b1obj_OST = "101";
	public static final String b1obj_OFR = "102";
	public static final String b1obj_CLT = "103";
	public static final String b1obj_CLO = "104";
	public static final String b1obj_ISR = "105";
	public static final String b1obj_IBT = "106";
	public static final String b1obj_ALI = "107";
	public static final String b1obj_PRT = "108";
	public static final String b1obj_CMT = "109";
	public static final String b1obj_UVV = "110";
	public static final String b1obj_FPR = "111";
	public static final String b1obj_DRF = "112";
	public static final String b1obj_SRD = "113";
	public static final String b1obj_UDC = "114";
	public static final String b1obj_PVL = "115";
	public static final String b1obj_DDT = "116";
	public static final String b1obj_DDG = "117";
	public static final String b1obj_UBR = "118";
	public static final String b1obj_UDP = "119";
	public static final String b1obj_WST = "120";
	public static final String b1obj_WTM = "121";
	public static final String b1obj_WDD = "122";
	public static final String b1obj_CHD = "123";
	public static final String b1obj_CINF = "124";
	public static final String b1obj_EXD = "125";
	public static final String b1obj_STA = "126";
	public static final String b1obj_STT = "127";
	public static final String b1obj_STC = "128";
	public static final String b1obj_CRY = "129";
	public static final String b1obj_CST = "130";
	public static final String b1obj_ADF = "131";
	public static final String b1obj_CIN = "132";
	public static final String b1obj_CDC = "133";
	public static final String b1obj_QCN = "134";
	public static final String b1obj_IND = "135";
	public static final String b1obj_DMW = "136";
	public static final String b1obj_CSTN = "137";
	public static final String b1obj_IDC = "138";
	public static final String b1obj_GSP = "139";
	public static final String b1obj_PDF = "140";
	public static final String b1obj_QWZ = "141";
	public static final String b1obj_ASG = "142";
	public static final String b1obj_ASC = "143";
	public static final String b1obj_LCT = "144";
	public static final String b1obj_TNN = "145";
	public static final String b1obj_CYC = "146";
	public static final String b1obj_PYM = "147";
	public static final String b1obj_TOB = "148";
	public static final String b1obj_RIT = "149";
	public static final String b1obj_BPP = "150";
	public static final String b1obj_DUN = "151";
	public static final String b1obj_UFD = "152";
	public static final String b1obj_UTB = "153";
	public static final String b1obj_CUMI = "154";
	public static final String b1obj_PYD = "155";
	public static final String b1obj_PKL = "156";
	public static final String b1obj_PWZ = "157";
	public static final String b1obj_PEX = "158";
	public static final String b1obj_PYB = "159";
	public static final String b1obj_UQR = "160";
	public static final String b1obj_CBI = "161";
	public static final String b1obj_MRV = "162";
	public static final String b1obj_CPI = "163";
	public static final String b1obj_CPV = "164";
	public static final String b1obj_CSI = "165";
	public static final String b1obj_CSV = "166";
	public static final String b1obj_SCS = "167";
	public static final String b1obj_SCT = "168";
	public static final String b1obj_SCP = "169";
	public static final String b1obj_CTT = "170";
	public static final String b1obj_HEM = "171";
	public static final String b1obj_HTY = "172";
	public static final String b1obj_HST = "173";
	public static final String b1obj_HTR = "174";
	public static final String b1obj_HED = "175";
	public static final String b1obj_INS = "176";
	public static final String b1obj_AGP = "177";
	public static final String b1obj_WHT = "178";
	public static final String b1obj_RFL = "179";
	public static final String b1obj_VTR = "180";
	public static final String b1obj_BOE = "181";
	public static final String b1obj_BOT = "182";
	public static final String b1obj_FRM = "183";
	public static final String b1obj_PID = "184";
	public static final String b1obj_DOR = "185";
	public static final String b1obj_HLD = "186";
	public static final String b1obj_CRB = "187";
	public static final String b1obj_SST = "188";
	public static final String b1obj_SLT = "189";
	public static final String b1obj_CTR = "190";
	public static final String b1obj_SCL = "191";
	public static final String b1obj_SCO = "192";
	public static final String b1obj_UKD = "193";
	public static final String b1obj_QUE = "194";
	public static final String b1obj_IWZ = "195";
	public static final String b1obj_DUT = "196";
	public static final String b1obj_DWZ = "197";
	public static final String b1obj_FCT = "198";
	public static final String b1obj_MSN = "199";
	public static final String b1obj_TER = "200";
	public static final String b1obj_OND = "201";
	public static final String b1obj_WOR = "202";
	public static final String b1obj_DPI = "203";
	public static final String b1obj_DPO = "204";
	public static final String b1obj_PKG = "205";
	public static final String b1obj_UDO = "206";
	public static final String b1obj_DOW = "207";
	public static final String b1obj_DOX = "208";
	public static final String b1obj_ADN = "209";
	public static final String b1obj_HPS = "210";
	public static final String b1obj_HTM = "211";
	public static final String b1obj_ORL = "212";
	public static final String b1obj_RCM = "213";
	public static final String b1obj_UPT = "214";
	public static final String b1obj_PDT = "215";
	public static final String b1obj_BOX = "216";
	public static final String b1obj_CLA = "217";
	public static final String b1obj_CHF = "218";
	public static final String b1obj_CSHS = "219";
	public static final String b1obj_ACP = "220";
	public static final String b1obj_ATC = "221";
	public static final String b1obj_GFL = "222";
	public static final String b1obj_LNG = "223";
	public static final String b1obj_MLT = "224";
	public static final String b1obj_APA3 = "225";
	public static final String b1obj_APA4 = "226";
	public static final String b1obj_APA5 = "227";
	public static final String b1obj_SDIS = "229";
	public static final String b1obj_SVR = "230";
	public static final String b1obj_DSC1 = "231";
	public static final String b1obj_RDOC = "232";
	public static final String b1obj_DGP = "233";
	public static final String b1obj_MHD = "234";
	public static final String b1obj_ALD = "235";
	public static final String b1obj_VTR4 = "236";
	public static final String b1obj_VTR5 = "237";
	public static final String b1obj_ACG = "238";
	public static final String b1obj_BCA = "239";
	public static final String b1obj_CSQ = "240";
	public static final String b1obj_CFT = "241";
	public static final String b1obj_CFW = "242";
	public static final String b1obj_CFH = "243";
	public static final String b1obj_ENC = "244";
	public static final String b1obj_VRT = "245";
	public static final String b1obj_SRT = "246";
	public static final String b1obj_BPL = "247";
	public static final String b1obj_VNM = "248";
	public static final String b1obj_BCG = "249";
	public static final String b1obj_JPE = "250";
	public static final String b1obj_DIM = "251";
	public static final String b1obj_MDR = "252";
	public static final String b1obj_CCAL = "253";
	public static final String b1obj_SCD = "254";
	public static final String b1obj_SGP = "255";
	public static final String b1obj_MGP = "256";
	public static final String b1obj_NCM = "257";
	public static final String b1obj_CFP = "258";
	public static final String b1obj_TSC = "259";
	public static final String b1obj_USG = "260";
	public static final String b1obj_CDP = "261";
	public static final String b1obj_WTT = "262";
	public static final String b1obj_NFN = "263";
	public static final String b1obj_NFT = "264";
	public static final String b1obj_CNT = "265";
	public static final String b1obj_TCD = "266";
	public static final String b1obj_DTY = "267";
	public static final String b1obj_PTF = "268";
	public static final String b1obj_IST = "269";
	public static final String b1obj_MIN = "270";
	public static final String b1obj_TPS = "271";
	public static final String b1obj_TPA = "272";
	public static final String b1obj_TPR = "273";
	public static final String b1obj_SCG = "274";
	public static final String b1obj_TFC = "275";
	public static final String b1obj_FML = "276";
	public static final String b1obj_DLL = "277";
	public static final String b1obj_CNA = "278";
	public static final String b1obj_TNC = "279";

	/**
	 * A short separate group sits between the small codes and the nine-digit ones. Sorted as
	 * strings rather than numbers it would land out of place: "996".compareTo("10000001") is
	 * positive, because '9' comes after '1'. So any ordering of these codes should parse them to
	 * numbers first.
	 */
	public static final String b1obj_SHR = "996";
	public static final String b1obj_GBI = "997";
	public static final String b1obj_KRT = "998";
	public static final String b1obj_SVT = "999";

	/**
	 * The codes in this group share the prefix "1400000" and sit between 140000005 and 140000042.
	 * Only their trailing digits tell them apart, so a prefix or length-limited comparison would
	 * treat them as equal.
	 */
	public static final String b1obj_BST = "140000005";
	public static final String b1obj_CHP = "140000007";
	public static final String b1obj_TPW = "140000008";
	public static final String b1obj_OEI = "140000009";
	public static final String b1obj_IEI = "140000010";
	public static final String b1obj_MTP = "140000012";
	public static final String b1obj_VTP = "140000013";
	public static final String b1obj_MIV = "140000014";
	public static final String b1obj_DNF = "140000041";
	public static final String b1obj_ERN = "140000042";

	/**
	 * From here to the end the declaration order no longer follows numeric order. For example,
	 * "280" is followed by "10000001" and then "120000000", and "10000003" comes after those. Code
	 * that needs these values sorted or ranged must sort them itself and not rely on where they
	 * are declared.
	 */
	public static final String b1obj_TSI = "280";
	public static final String b1obj_TPI = "281";
	public static final String b1obj_CCD = "283";
	public static final String b1obj_AMD = "287";
	public static final String b1obj_VCP = "320";
	public static final String b1obj_ITR = "321";
	public static final String b1obj_CAR = "10000001";
	public static final String b1obj_MTC = "120000000";
	public static final String b1obj_BOC = "120000001";
	public static final String b1obj_BTC = "120000002";
	public static final String b1obj_BNH = "10000003";
	public static final String b1obj_PPA = "10000009";
	public static final String b1obj_RTS = "10000010";
	public static final String b1obj_TAX = "10000011";
	public static final String b1obj_UTX = "10000013";
	public static final String b1obj_REQ = "10000020";
	public static final String b1obj_TRS = "10000026";
	public static final String b1obj_DIB = "10000028";
	public static final String b1obj_DSR = "10000029";
	public static final String b1obj_IN10V = "10000030";
	public static final String b1obj_BDC = "10000031";
	public static final String b1obj_STQ = "10000033";
	/**
	 * This code has nine digits while its neighbours have eight. Sorting as strings puts
	 * "200000000" after "10000044" because of the first digit, which here matches numeric order
	 * only by chance. A numeric sort is still needed in general.
	 */
	public static final String b1obj_CASE1 = "200000000";
	public static final String b1obj_BTN = "10000044";
	public static final String b1obj_SRN = "10000045";
	public static final String b1obj_DAR = "10000046";
	public static final String b1obj_ILM = "10000048";
	public static final String b1obj_IMT = "10000049";
	public static final String b1obj_ITL = "10000053";
	public static final String b1obj_BTNT = "10000056";
	public static final String b1obj_SRNT = "10000057";
	public static final String b1obj_IVL = "10000062";
	public static final String b1obj_SRQ = "10000066";
	public static final String b1obj_BTQ = "10000067";
	public static final String b1obj_DBN = "10000068";
	public static final String b1obj_DSN = "10000069";
	public static final String b1obj_CSPI = "10000070";
	public static final String b1obj_IQR = "10000071";
	public static final String b1obj_IVK = "310000000";
	public static final String b1obj_IQI = "310000001";
	public static final String b1obj_IVQ = "310000003";
	public static final String b1obj_IVE = "310000005";
	public static final String b1obj_IAR = "310000007";
	public static final String b1obj_BTW = "310000008";
	public static final String b1obj_SRW = "310000009";
	public static final String b1obj_FYM = "10000073";
	public static final String b1obj_SEC = "10000074";
	public static final String b1obj_CSN = "10000075";
	public static final String b1obj_NOA = "10000077";
	public static final String b1obj_ACK = "10000078";
	public static final String b1obj_JST = "10000079";
	public static final String b1obj_ACM = "10000081";
	public static final String b1obj_MSG = "10000105";
	public static final String b1obj_MRVF = "10000109";
	/**
	 * The largest value in the class is "2000000002", two lines down. It is below
	 * Integer.MAX_VALUE (2147483647), so Integer.parseInt would accept every constant declared
	 * here without overflow. The most negative value, "-1939", is well inside the int range too.
	 */
	public static final String b1obj_LTB = "2000000000";
	public static final String b1obj_ERX = "2000000001";
	public static final String b1obj_ERT = "2000000002";
	public static final String b1obj_DBW = "10000136";
	public static final String b1obj_DSW = "10000137";
	public static final String b1obj_UILM = "10000162";
	public static final String b1obj_DATB = "10000163";
	public static final String b1obj_DADB = "10000164";
	public static final String b1obj_EJD = "350000002";
	public static final String b1obj_EJB = "350000004";
	public static final String b1obj_TRX = "350000007";
	public static final String b1obj_LIVI = "10000174";
	public static final String b1obj_CIVI = "10000176";
	public static final String b1obj_CMN = "410000000";
	public static final String b1obj_CDPM = "410000001";
	public static final String b1obj_RPRS = "410000002";
	public static final String b1obj_DGL = "530000000";
	public static final String b1obj_SSP = "350000008";
	public static final String b1obj_LLF = "410000005";
	public static final String b1obj_MAP = "410000006";
	public static final String b1obj_PRO = "410000009";
	public static final String b1obj_LLR = "410000010";
	public static final String b1obj_UIVL = "10000179";
	public static final String b1obj_UIVQ = "10000181";
	public static final String b1obj_UIVE = "10000182";
	public static final String b1obj_UIVK = "10000184";
	public static final String b1obj_UITM = "10000185";
	public static final String b1obj_CRT = "10000186";
	public static final String b1obj_UITW = "10000187";
	public static final String b1obj_EULA = "470000000";
	public static final String b1obj_UWOR = "10000192";
	public static final String b1obj_UWKO = "10000194";
	public static final String b1obj_RTYP = "10000196";
	public static final String b1obj_TIZ = "510000000";
	public static final String b1obj_HET = "480000001";
	/**
	 * Ten-digit codes such as this one occur alongside eight- and nine-digit codes. A fixed-width
	 * check on the length of a type code would reject some valid entries.
	 */
	public static final String b1obj_WTQ = "1250000001";
	public static final String b1obj_SRA = "530000002";
	public static final String b1obj_RLD = "540000003";
	public static final String b1obj_TCX = "540000005";
	public static final String b1obj_PQT = "540000006";
	public static final String b1obj_PQN = "540000024";
	public static final String b1obj_SITM = "540000025";
	public static final String b1obj_SITW = "540000026";
	public static final String b1obj_SIVE = "540000030";
	public static final String b1obj_SIVK = "540000031";
	public static final String b1obj_SIVQ = "540000032";
	public static final String b1obj_SIVL = "540000033";
	public static final String b1obj_PQW = "540000035";
	public static final String b1obj_RCP = "540000040";
	public static final String b1obj_CCT = "540000042";
	public static final String b1obj_RCL = "540000043";
	public static final String b1obj_ISL = "540000044";
	public static final String b1obj_ACR = "540000048";
	public static final String b1obj_RND = "540000052";
	public static final String b1obj_PAC = "540000057";
	public static final String b1obj_CPT = "1210000000";
	public static final String b1obj_WDT = "1210000002";
	public static final String b1obj_CCFG = "1250000021";
	public static final String b1obj_CFN = "1210000003";
	public static final String b1obj_ODW = "1210000005";
	public static final String b1obj_DAB = "1210000007";
	public static final String b1obj_WPK = "1210000008";
	public static final String b1obj_ODC = "1210000009";
	public static final String b1obj_MPS = "1210000010";
	/**
	 * This value shares its "48000000" prefix with b1obj_HET further up, and only the last digit
	 * differs ("3" against "1"). Because the two are declared far apart, a search by prefix has to
	 * scan the whole class.
	 */
	public static final String b1obj_MAO = "480000003";
	public static final String b1obj_TWS = "1160000000";
	public static final String b1obj_IVM = "1150000000";
	public static final String b1obj_GTM = "1230000002";
	public static final String b1obj_GTI = "1230000004";
	public static final String b1obj_BOD = "1150000002";
	public static final String b1obj_KPS = "1320000000";
	public static final String b1obj_OAT = "1250000025";
	public static final String b1obj_CHL = "1250000043";
	public static final String b1obj_MDC = "1270000000";
	/**
	 * This negative code is declared among large positive ones, not with the negative group near
	 * the top. A scan that stops at the first positive value to collect the negative codes would
	 * miss it, as would one that assumes all negative codes lie between b1obj_WDDV and b1obj_NOB.
	 */
	public static final String b1obj_OAT4V = "-1938";
	public static final String b1obj_TGG = "1320000002";
	public static final String b1obj_TBP = "1320000004";
	public static final String b1obj_TRN = "1320000005";
	public static final String b1obj_IPO = "1320000011";
	public static final String b1obj_CPN = "1320000012";
	public static final String b1obj_DCC = "540000053";
	public static final String b1obj_NFM = "540000056";
	public static final String b1obj_BSI = "540000065";
	public static final String b1obj_BNI = "540000066";
	public static final String b1obj_BFI = "540000067";
	public static final String b1obj_BBI = "540000068";
	public static final String b1obj_CIG = "540000069";
	public static final String b1obj_CUP = "540000070";
	public static final String b1obj_LNK = "540000071";
	public static final String b1obj_PWB = "1320000018";
	public static final String b1obj_TOF = "1320000021";
	public static final String b1obj_THL = "1520000000";
	public static final String b1obj_IDT = "1560000000";
	public static final String b1obj_JET = "1560000001";
	public static final String b1obj_LGL = "540000073";
	public static final String b1obj_TPL = "1320000024";
	public static final String b1obj_ROC = "1320000028";
	public static final String b1obj_RTW = "1320000029";
	public static final String b1obj_OCC = "1320000032";
	public static final String b1obj_UGP = "10000197";
	public static final String b1obj_UOM = "10000199";
	public static final String b1obj_BFC = "10000203";
	public static final String b1obj_BAT = "10000204";
	public static final String b1obj_BSL = "10000205";
	public static final String b1obj_BIN = "10000206";
	public static final String b1obj_IBQ = "10000207";
	public static final String b1obj_SBQ = "10000208";
	public static final String b1obj_BBQ = "10000209";
	public static final String b1obj_IGW = "10000210";
	/**
	 * A run of codes sharing the "147000" prefix starts here and goes to the end of the constants.
	 * The gaps between their trailing numbers are uneven, so a neighbouring code cannot be found
	 * by adding a fixed step.
	 */
	public static final String b1obj_DTP = "1470000000";
	public static final String b1obj_ADT = "1470000002";
	public static final String b1obj_DPA = "1470000003";
	public static final String b1obj_DPP = "1470000004";
	public static final String b1obj_BTL = "1470000005";
	public static final String b1obj_ACS = "1470000032";
	public static final String b1obj_DCI = "1470000035";
	public static final String b1obj_CIF = "1470000040";
	public static final String b1obj_FPC = "1470000043";
	public static final String b1obj_FIX = "1470000044";
	public static final String b1obj_AGS = "1470000046";
	public static final String b1obj_ISW = "1470000047";
	public static final String b1obj_DMC = "1470000048";
	public static final String b1obj_ACQ = "1470000049";
	public static final String b1obj_PJT = "1470000055";
	public static final String b1obj_GAR = "1470000057";
	public static final String b1obj_DPV = "1470000058";
	public static final String b1obj_ACD = "1470000060";
	public static final String b1obj_BCD = "1470000062";
	public static final String b1obj_INC = "1470000065";
	public static final String b1obj_DRN = "1470000071";
	public static final String b1obj_MDP = "1470000075";
	public static final String b1obj_EDG = "1470000077";
	public static final String b1obj_FAR = "1470000085";
	public static final String b1obj_FTR = "1470000090";
	public static final String b1obj_CCS = "1470000092";
	public static final String b1obj_RTI = "1470000094";
	public static final String b1obj_RTC = "1470000096";
	public static final String b1obj_CPL = "1470000098";
	public static final String b1obj_CPC = "1470000108";
	public static final String b1obj_ICD = "1470000109";
	public static final String b1obj_PRQ = "1470000113";
	public static final String b1obj_IOD = "1470000131";
	public static final String b1obj_IPD = "1470000136";

	/**
	 * Returns true only when objType matches "1620000003". A null input returns false through the
	 * short-circuit && before any method is called on it. The code holds only digits, which have
	 * no upper or lower case, so equalsIgnoreCase works here exactly as equals would. Worked
	 * cases: "1620000003" gives true, while " 1620000003" with a leading space and "01620000003"
	 * both give false, since neither is trimmed nor parsed.
	 */
	public static boolean isB1WorkflowInstanceObject(String objType) {
		return objType != null && objType.equalsIgnoreCase(b1obj_workflowInstance);
	}

	/**
	 * Follows the same rules as isB1WorkflowInstanceObject, with "1620000000" as the only accepted
	 * text. For example "1620000000" gives true and "1620000003" gives false. A caller holding a
	 * numeric type code must turn it into its plain decimal string first, because no conversion is
	 * done here.
	 */
	public static boolean isB1WorkflowListObject(String objType) {
		return objType != null && objType.equalsIgnoreCase(b1obj_workflowList);
	}
}
