/*
 * Builds and parses the binary messages exchanged with a GSM call proxy. Each message is a
 * one-byte message type followed by tagged information elements: a tag byte, a length written with
 * GenericCoder.writeUInt, then the element's fields. Each element lives in a nullable tIE_ field.
 * The Prepare_ methods or Decode fill these fields, Encode writes every non-null one in a fixed
 * order, and hasRequiredElements checks the elements each message type needs. Decode never clears
 * earlier elements, so a reused instance needs Clear first, or old elements carry over into the
 * next message.
 */
package zenvono;

public class GsmMessages {

	/**
	 * Each tIE_ field holds one element of the current message, and null means the element is
	 * absent. Encode skips null elements, Decode sets only the ones it finds, and
	 * hasRequiredElements tests these fields for null.
	 */
	public cl_StartCallInfo					tIE_StartCallInfo;
	public cl_RequestDetails				tIE_RequestDetails;
	public cl_EndCause						tIE_EndCause;
	public cl_ChargeInfo					tIE_ChargeInfo;
	public cl_CallProgress					tIE_CallProgress;
	public cl_UserBalance					tIE_UserBalance;
	public cl_Sms							tIE_Sms;
	public cl_UserDetails					tIE_UserDetails;
	public cl_SmsChargeInfo					tIE_SmsChargeInfo;
	public cl_SmsDeliveryResult				tIE_SmsDeliveryResult;
	
	/**
	 * Decode sets this from the first byte. Before Encode the caller must set it, because it
	 * becomes the first byte written and selects the required-element check.
	 */
	public int								iMessageType;

	/**
	 * Message type codes, used as the first byte of every message; no type uses 0 or 1.
	 */
	public static final int					MT_StartCallToProxyRequest = 2;                                                                                                                     
	public static final int					MT_CallProgress = 3;
    public static final int                 MT_SessionEnd = 4;
    public static final int                 MT_RequestIdToGsm = 5;
    public static final int                 MT_DisconnectRequest = 6;
    public static final int                 MT_SendSms = 7;
	public static final int                 MT_UserBalanceRequest = 8;
	public static final int                 MT_UserBalanceResponse = 9;
    /**
     * Element tag codes, used as the tag byte before each element; no element uses tag 5, so
     * Decode skips a tag 5 element by its length like any unknown tag.
     */
    public static final int					IE_StartCallInfo = 1;                                                                                                                     
    public static final int                 IE_RequestDetails = 2;
    public static final int                 IE_EndCause = 3;
    public static final int                 IE_ChargeInfo = 4;
    public static final int                 IE_CallProgress = 6;
	public static final int                 IE_UserBalance = 7;
	public static final int                 IE_Sms = 8;
	public static final int                 IE_UserDetails = 9;
	public static final int                 IE_SmsChargeInfo = 10;
	public static final int                 IE_SmsDeliveryResult =11;
	
	// EndCause identifiers
	public static final int					IDS_CAUSE_LOW_BALANCE = 1;
	public static final int					IDS_CAUSE_UNKNOWN_ASIDE = 2;
	public static final int					IDS_CAUSE_UNKNOWN_BSIDE = 3;
	public static final int					IDS_CAUSE_UNKNOWN = 4;
	public static final int					IDS_CAUSE_NORMAL_ASIDE = 5;
	public static final int					IDS_CAUSE_NORMAL_BSIDE = 6;
    /**
     * No constant uses 7, so EndCauseToString(7) falls through its switch and returns an empty
     * string.
     */
    public static final int					IDS_CAUSE_BUSY_ASIDE = 8;
    public static final int					IDS_CAUSE_BUSY_BSIDE = 9;
    public static final int					IDS_CAUSE_NOANSWER_ASIDE = 10;
    public static final int					IDS_CAUSE_NOANSWER_BSIDE = 11;
    public static final int					IDS_CAUSE_NETFAIL_ASIDE = 12;
    public static final int					IDS_CAUSE_NETFAIL_BSIDE = 13;
    public static final int					IDS_CAUSE_NETFAIL = 14;
    /**
     * No constant uses 15, which likewise maps to an empty string.
     */
    public static final int					IDS_CAUSE_NOT_FREE = 16;
    public static final int					IDS_CAUSE_TIMELIMIT = 17;
    public static final int					IDS_CAUSE_BLOCKED = 18;
	public static final int					IDS_CAUSE_INVALID_NUMBER = 19;
	public static final int					IDS_CAUSE_INVALID_NUMBER_ASIDE = 20;
	public static final int					IDS_CAUSE_INVALID_NUMBER_BSIDE = 21;
	public static final int					IDS_CAUSE_CONDITION_RED = 22;
	public static final int					IDS_CAUSE_MAX_FREE_CALLS_REACHED = 23;
	public static final int					IDS_CAUSE_REJECTED_ASIDE = 24;
	public static final int					IDS_CAUSE_REJECTED_BSIDE = 25;
	public static final int					IDS_CAUSE_REJECTED = 26;
	public static final int					IDS_CAUSE_DESTINATION_NOT_SUPPORTED = 27;
	public static final int					IDS_CAUSE_LOGIN_FAILED = 28;
	/**
	 * Stands apart from the run 1 to 28, but EndCauseToString handles it like the others.
	 */
	public static final int					IDS_CAUSE_NOWXXACCOUNT = 123;
	
	// CallProgress identifiers
	public static final int					ECS_ASideDialing = 1;
	public static final int					ECS_ASideRinging = 2;
	public static final int					ECS_ASideAnswered = 3;
	public static final int					ECS_BSideDialing = 4;
	public static final int					ECS_BSideRinging = 5;
	public static final int					ECS_BSideAnswered = 6;
	public static final int					ECS_CallCleared = 7;
	public static final int					ECS_StartingCall = 8;
	public static final int					ECS_EndingCall = 9;

	// Caller <A> and destination <B> numbers of a call to start
	public static class cl_StartCallInfo {	
		public String						sANr;
		public String						sBNr;
		public void cl_StatCallInfo() {
			sANr = new String();
			sBNr = new String();
		}
	}
	
	// Request id; required by every message type
	public static class cl_RequestDetails
	{
		/**
		 * Held in a long, but written and read with the unsigned-int helpers, so the value must
		 * fit that range to survive a round trip.
		 */
		public long								uiCallId;
	}

	// reason a call ended
	public static class cl_EndCause {
		public int								iEndCause;
	}

	/**
	 * Setup charges and tariffs go on the wire through the long helpers and the two intervals
	 * through the unsigned-int helpers, in the order declared here.
	 */
	public static class cl_ChargeInfo {
		public long								iASideSetupCharge;
		public long								iASideTariff;
		public long								uiASideTariffInterval;
		public long								iBSideSetupCharge;	
		public long								iBSideTariff;
		public long								uiBSideTariffInterval;
	}

	// status update of the call
	public static class cl_CallProgress {
		public int								iCallProgress;
	}

	public static class cl_UserBalance {
		public long								iBalance;
	}

	/**
	 * The empty-string defaults are replaced by Prepare_IE_Sms or decodeSms, which can also store
	 * null if given null.
	 */
	public static class cl_Sms {
		public String						sDestination = new String();
		public String						sMessage = new String();
	}

	public static class cl_UserDetails
	{
		public String						sUserName = new String();
		public String						sHashResult = new String();
		/**
		 * The wire order is WxxProduct, CdrProduct, CdrBrand, which differs from the parameter
		 * order of Prepare_IE_UserDetails.
		 */
		public int							nWxxProductNr;
		public int							nCdrProductNr;
		public int							nCdrBrandNr;
	}
	
	public static class cl_SmsChargeInfo {
		public long							iTotalCost;
	}
	
	public static class cl_SmsDeliveryResult {
		/**
		 * Sent as one byte: 1 for true and 0 for false.
		 */
		public boolean						bSuccess;
	}


	/**
	 * Starts with no elements present; iMessageType keeps its default of 0 until set.
	 */
	public GsmMessages() {
		Clear();
	}
	
	/**
	 * Resets all elements to absent but leaves iMessageType as it is.
	 */
	public void Clear() {
		tIE_StartCallInfo = null;
		tIE_RequestDetails = null;
		tIE_EndCause = null;
		tIE_ChargeInfo = null;
		tIE_CallProgress = null;
		tIE_UserBalance = null;
		tIE_Sms = null;
		tIE_UserDetails = null;
		tIE_SmsChargeInfo = null;
		tIE_SmsDeliveryResult = null;
	}

	/**
	 * Replaces any earlier start-call element. The two numbers are stored as given, with no check
	 * for null or format.
	 */
	public void Prepare_IE_StartCallInfo( String sANr, String sBNr) {
		tIE_StartCallInfo = new cl_StartCallInfo();
		tIE_StartCallInfo.sANr = sANr;
		tIE_StartCallInfo.sBNr = sBNr;
	}

	/**
	 * Every message type that hasRequiredElements checks needs this element, so nearly every
	 * encode needs this call.
	 */
	public void Prepare_IE_RequestDetails( long uiCallId) {
		tIE_RequestDetails = new cl_RequestDetails();
		tIE_RequestDetails.uiCallId = uiCallId;
	}
	public void Prepare_Ie_EndCause( ) {
	}

	public void Prepare_IE_ChargeInfo( ) {
	}

	public void Prepare_IE_CallProgress( ) {
	}

	public void Prepare_IE_UserBalance( ) {
	}
	/**
	 * Together with Prepare_IE_RequestDetails and Prepare_IE_UserDetails, this supplies everything
	 * an MT_SendSms message needs.
	 */
	public void Prepare_IE_Sms(String sDestination, String sMessage) {
		tIE_Sms = new cl_Sms();
		tIE_Sms.sDestination = sDestination;
		tIE_Sms.sMessage = sMessage;
	}

	/**
	 * Brand comes before product here, but on the wire product comes before brand, so callers must
	 * follow this parameter order, not the field order.
	 */
	public void Prepare_IE_UserDetails(String sUserName, String sHashResult, int nWxxProductNr, int nCdrBrandNr, int nCdrProductNr) {
		tIE_UserDetails = new cl_UserDetails();
		tIE_UserDetails.sUserName = sUserName;
		tIE_UserDetails.sHashResult = sHashResult;
		tIE_UserDetails.nWxxProductNr = nWxxProductNr;
		tIE_UserDetails.nCdrBrandNr = nCdrBrandNr;
		tIE_UserDetails.nCdrProductNr = nCdrProductNr;
	}
	
	public void Prepare_IE_SmsChargeInfo() {
		
	}
	
	public void Prepare_IE_SmsDeliveryResult() {
		
	}

	/**
	 * Reads the type byte, then loops over tagged elements until the shared GenericCoder position
	 * reaches the buffer end. Each known tag is handed to its decode method, which reads its
	 * fields and moves the position on. Returns false only when a required element for the type is
	 * missing. Elements already held from an earlier call stay unless they are overwritten.
	 */
	public boolean Decode( StringBuffer sbData, String sMobileNr) {
		int iLength;
		byte by;
		GenericCoder tGenHlp;
		
		// tGenHlp carries the read position (iPos) that every GenericCoder read and every decode
		// method below shares and advances.
		tGenHlp = new GenericCoder();
		iMessageType = GenericCoder.readByte( sbData, tGenHlp);
		// Known types need no action here, and an unknown type is not rejected; parsing continues
		// and hasRequiredElements accepts any type it does not list.
		switch( iMessageType) {
		case MT_StartCallToProxyRequest:
			break;
		case MT_CallProgress:
			break;
		case MT_SessionEnd:
			break;
		case MT_RequestIdToGsm:
			break;
		case MT_DisconnectRequest:
			break;
		case MT_SendSms:
			break;
		case MT_UserBalanceRequest:
			break;
		case MT_UserBalanceResponse:
			break;
		default:
			(new StringBuffer()).append("Unsupported messagetype received ").append(iMessageType).toString();
			break;
		}
		// Ends when the position reaches or passes the buffer length, so a message with only a
		// type byte gives no elements.
		while( tGenHlp.iPos < sbData.length()) {
			by = GenericCoder.readByte( sbData, tGenHlp);
			// The length is read for every element, but only the default branch uses it; known
			// elements move the position by exactly the fields their decode method reads.
			iLength = (int)GenericCoder.readUInt( sbData, tGenHlp);
			// by is a byte compared with the int tag constants; tags 1 to 11 fit a byte, so the
			// matches work.
			switch( by) {
			case GsmMessages.IE_StartCallInfo: // 1
				decodeStartCallInfo(sbData, tGenHlp);
				break;
			case GsmMessages.IE_RequestDetails: // 2
				decodeRequestDetails(sbData, tGenHlp);
				break;
			case GsmMessages.IE_EndCause: // 3
				decodeEndCause(sbData, tGenHlp);
				break;
			case GsmMessages.IE_ChargeInfo: // 4
				decodeChargeInfo(sbData, tGenHlp);
				break;
			case GsmMessages.IE_CallProgress: // 6
				decodeCallProgress(sbData, tGenHlp);
				break;
			case GsmMessages.IE_UserBalance: // 7
				decodeUserBalance(sbData, tGenHlp);
				break;
			case GsmMessages.IE_Sms: // 8
				decodeSms(sbData, tGenHlp);
				break;
			case GsmMessages.IE_UserDetails: // 9
				decodeUserDetails(sbData, tGenHlp);	
				break;
			case GsmMessages.IE_SmsChargeInfo: // 10
				decodeSmsChargeInfo(sbData, tGenHlp);
				break;
			case GsmMessages.IE_SmsDeliveryResult: // 11
				decodeSmsDeliveryResult(sbData, tGenHlp);
				break;
			// Jumps over the element body by its declared length; for example, tag 12 with length
			// 5 moves iPos forward by 5 without reading.
			default:
				// skip unknown information elements
				tGenHlp.iPos += iLength;
			}
		}
		// The check comes after all elements are parsed, so elements may arrive in any order.
		if(!hasRequiredElements(iMessageType))
			return false;
		return true;
	}
	
	/**
	 * Checks required elements before writing anything, so on false sbDataOut is left unchanged.
	 */
	public boolean Encode( StringBuffer sbDataOut) {
		if(!hasRequiredElements(iMessageType))
			return false;
		GenericCoder.writeByte( (byte) iMessageType, sbDataOut);
		// Elements are appended in tag order 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, whatever order they
		// were prepared in; each encode method writes nothing when its element is null.
		encodeStartCallInfo(sbDataOut);
		encodeRequestDetails(sbDataOut);
		encodeEndCause(sbDataOut);
		encodeChargeInfo(sbDataOut);
		encodeCallProgress(sbDataOut);
		encodeUserBalance(sbDataOut);
		encodeSms(sbDataOut);
		encodeUserDetails(sbDataOut);
		encodeSmsChargeInfo(sbDataOut);
		encodeSmsDeliveryResult(sbDataOut);
		return true;
	}

	/**
	 * Maps a progress code to display text, and any code outside 1 to 9 returns an empty string,
	 * never null.
	 */
	public static String CallProgressToString(int iCallProgress) {
		String sRet;
		
		sRet = new String();
		switch( iCallProgress) {
		case GsmMessages.ECS_ASideDialing: //1
			sRet = "Dialing";
			break;
		case GsmMessages.ECS_ASideRinging: // 2
			sRet = "Pick up your phone";
			break;

		case GsmMessages.ECS_ASideAnswered: //=3
			sRet = "You answered";
			break;

		case GsmMessages.ECS_BSideDialing: //4
			sRet = "Dialing other party";
			break;
		case GsmMessages.ECS_BSideRinging: //5
			sRet = "Other party is ringing";
			break;
		case GsmMessages.ECS_BSideAnswered: //=6
			sRet = "Connected";
			break;
		case GsmMessages.ECS_CallCleared: //7
			sRet = "Call ended";
			break;
		case GsmMessages.ECS_StartingCall: //=8
			sRet = "Start call";
			break;
		case GsmMessages.ECS_EndingCall: //9
			sRet = "End call";
			break;
		}
		return sRet;
	}
	
	/**
	 * Maps an end-cause code to display text, and codes with no case, such as 7, 15 or 29, return
	 * an empty string.
	 */
	public static String EndCauseToString(int iEndCause) {
		String sRet;
		
		sRet = new String();
		switch( iEndCause) {
		case GsmMessages.IDS_CAUSE_LOW_BALANCE: // 1
			sRet = "Not enough credit available";
			break;
		case GsmMessages.IDS_CAUSE_UNKNOWN_ASIDE: // 2
			sRet = "You disconnected, unknown reason";
			break;
		case GsmMessages.IDS_CAUSE_UNKNOWN_BSIDE: // 3
			sRet = "Other party disconnected, unknown reason";
			break;
		case GsmMessages.IDS_CAUSE_UNKNOWN: // 4
			sRet = "Disconnect, unknown reason";
			break;
		case GsmMessages.IDS_CAUSE_NORMAL_ASIDE: // 5
			sRet = "You ended the call";
			break;
		case GsmMessages.IDS_CAUSE_NORMAL_BSIDE: // 6
			sRet = "Other party ended";
			break;
		case GsmMessages.IDS_CAUSE_BUSY_ASIDE: // 8
			sRet = "You where busy";
			break;
		case GsmMessages.IDS_CAUSE_BUSY_BSIDE: // 9
			sRet = "Other party is busy";
			break;
		case GsmMessages.IDS_CAUSE_NOANSWER_ASIDE: // 10
			sRet = "You did not answer your own call";
			break;
		case GsmMessages.IDS_CAUSE_NOANSWER_BSIDE: // 11
			sRet = "No answer";
			break;
		case GsmMessages.IDS_CAUSE_NETFAIL_ASIDE: //12
			sRet = "A local phonenetwork problem ended this call";
			break;
		case GsmMessages.IDS_CAUSE_NETFAIL_BSIDE: //13
			sRet = "A remote phonenetwork problem ended this call";
			break;
		case GsmMessages.IDS_CAUSE_NETFAIL:
			sRet = "A phonenetwork problem ended this call";
			break;
		case GsmMessages.IDS_CAUSE_NOT_FREE:
			sRet = "Destination is not free, buy credit";
			break;
		case GsmMessages.IDS_CAUSE_TIMELIMIT:
			sRet = "Timelimit of call reached";
			break;
		case GsmMessages.IDS_CAUSE_BLOCKED:
			sRet = "You are not allowed to make calls";
			break;
		case GsmMessages.IDS_CAUSE_INVALID_NUMBER:
			sRet = "Invalid number";
			break;
		case GsmMessages.IDS_CAUSE_INVALID_NUMBER_ASIDE:
			sRet = "Your own number is invalid";
			break;
		case GsmMessages.IDS_CAUSE_INVALID_NUMBER_BSIDE:
			sRet = "Destination number is invalid";
			break;
		case GsmMessages.IDS_CAUSE_CONDITION_RED:
			sRet = "Problem with your account";
			break;
		case GsmMessages.IDS_CAUSE_MAX_FREE_CALLS_REACHED:
			sRet = "Max free calls reached";
			break;
		case GsmMessages.IDS_CAUSE_REJECTED_ASIDE:
			sRet = "You rejected the call";
			break;
		case GsmMessages.IDS_CAUSE_REJECTED_BSIDE:
			sRet = "Other party rejected";
			break;
		// Gives the same text as the B-side rejection above it, so the two codes cannot be told
		// apart once converted.
		case GsmMessages.IDS_CAUSE_REJECTED:
			sRet = "Other party rejected";
			break;
		case GsmMessages.IDS_CAUSE_DESTINATION_NOT_SUPPORTED:
			sRet = "Unsupported destination";
			break;
		case GsmMessages.IDS_CAUSE_LOGIN_FAILED:
			sRet = "Wrong username/password";
			break;
		case GsmMessages.IDS_CAUSE_NOWXXACCOUNT:
			sRet = "No wxx-account found";
			break;
		}
		return sRet;
	}
	
	/**
	 * Each listed type needs RequestDetails, and some need more: StartCallToProxyRequest needs
	 * StartCallInfo and UserDetails, CallProgress needs CallProgress, SendSms needs Sms and
	 * UserDetails, UserBalanceRequest needs UserDetails, and UserBalanceResponse needs
	 * UserBalance. For example, type 7 with only RequestDetails and Sms set returns false.
	 */
	private boolean hasRequiredElements( int messageType) {
		switch( messageType)
		{
		case GsmMessages.MT_StartCallToProxyRequest: //2
			if((tIE_RequestDetails == null) || (tIE_StartCallInfo == null) || (tIE_UserDetails == null))
				return false;
			break;
		case GsmMessages.MT_CallProgress: //3
			if((tIE_RequestDetails == null) || (tIE_CallProgress == null))
				return false;
			break;
		case GsmMessages.MT_SendSms: //7		
			if((tIE_RequestDetails == null) || (tIE_Sms == null) || (tIE_UserDetails == null))
				return false;
			break;
		case GsmMessages.MT_RequestIdToGsm: // 5
			if((tIE_RequestDetails == null))
				return false;
			break;
		case GsmMessages.MT_DisconnectRequest: // 6
			if((tIE_RequestDetails == null))
				return false;
			break;
		case GsmMessages.MT_UserBalanceRequest: // 8 
			if((tIE_RequestDetails == null) || (tIE_UserDetails == null))
				return false;
			break;
		case GsmMessages.MT_UserBalanceResponse: // 9
			if((tIE_RequestDetails == null) || (tIE_UserBalance == null))
				return false;
			break;
		case GsmMessages.MT_SessionEnd: // 4
			if((tIE_RequestDetails == null))
				return false;
			break;
		// Unlisted types, including unknown ones, pass with no element required.
		default:
			break;
		}
		return true;
	}

	/**
	 * Each decode method reads its fields in the same order the matching encode method writes
	 * them. Any change to one side must be mirrored on the other, or later elements will be read
	 * from the wrong position.
	 */
	private void decodeStartCallInfo(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_StartCallInfo = new GsmMessages.cl_StartCallInfo();
		tIE_StartCallInfo.sANr = GenericCoder.readString(sbData, tGenHlp);
		tIE_StartCallInfo.sBNr = GenericCoder.readString(sbData, tGenHlp);
	}

	private void decodeRequestDetails(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_RequestDetails = new GsmMessages.cl_RequestDetails();
		tIE_RequestDetails.uiCallId = GenericCoder.readUInt(sbData, tGenHlp);
	}

	private void decodeEndCause(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_EndCause = new GsmMessages.cl_EndCause();
		tIE_EndCause.iEndCause = GenericCoder.readInt(sbData, tGenHlp);
	}
	
	/**
	 * Reads six values in wire order: A-side setup charge, tariff, interval, then B-side setup
	 * charge, tariff, interval.
	 */
	private void decodeChargeInfo(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_ChargeInfo = new GsmMessages.cl_ChargeInfo();
		tIE_ChargeInfo.iASideSetupCharge = GenericCoder.readLong(sbData, tGenHlp);
		tIE_ChargeInfo.iASideTariff = GenericCoder.readLong(sbData, tGenHlp);
		tIE_ChargeInfo.uiASideTariffInterval = GenericCoder.readUInt(sbData, tGenHlp);
		tIE_ChargeInfo.iBSideSetupCharge = GenericCoder.readLong(sbData, tGenHlp);
		tIE_ChargeInfo.iBSideTariff= GenericCoder.readLong(sbData, tGenHlp);
		tIE_ChargeInfo.uiBSideTariffInterval = GenericCoder.readUInt(sbData, tGenHlp);	
	}
	
	private void decodeCallProgress(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_CallProgress = new GsmMessages.cl_CallProgress();
		tIE_CallProgress.iCallProgress = GenericCoder.readInt(sbData, tGenHlp);
	}
	
	private void decodeUserBalance(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_UserBalance = new GsmMessages.cl_UserBalance();
		tIE_UserBalance.iBalance = GenericCoder.readLong(sbData, tGenHlp);
	}
	
	private void decodeSms(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_Sms = new GsmMessages.cl_Sms();
		tIE_Sms.sDestination = GenericCoder.readString(sbData, tGenHlp);
		tIE_Sms.sMessage = GenericCoder.readString(sbData, tGenHlp);
	}
	
	/**
	 * Reads the three numbers as WxxProduct, CdrProduct, CdrBrand, the same order
	 * encodeUserDetails writes them.
	 */
	private void decodeUserDetails(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_UserDetails = new GsmMessages.cl_UserDetails();
		tIE_UserDetails.sUserName = GenericCoder.readString(sbData, tGenHlp);
		tIE_UserDetails.sHashResult = GenericCoder.readString(sbData, tGenHlp);
		tIE_UserDetails.nWxxProductNr = GenericCoder.readInt(sbData, tGenHlp);
		tIE_UserDetails.nCdrProductNr = GenericCoder.readInt(sbData, tGenHlp);
		tIE_UserDetails.nCdrBrandNr = GenericCoder.readInt(sbData, tGenHlp);
	}
	
	private void decodeSmsChargeInfo(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_SmsChargeInfo = new GsmMessages.cl_SmsChargeInfo();
		tIE_SmsChargeInfo.iTotalCost = GenericCoder.readLong(sbData, tGenHlp);
	}
	
	private void decodeSmsDeliveryResult(StringBuffer sbData, GenericCoder tGenHlp) throws Error {
		tIE_SmsDeliveryResult = new GsmMessages.cl_SmsDeliveryResult();
		// Only a byte of exactly 1 counts as success, and any other value, including 0, gives
		// false.
		tIE_SmsDeliveryResult.bSuccess = (GenericCoder.readByte( sbData, tGenHlp) == 1);
	}
	
	/**
	 * The strings are written into a scratch buffer first, so the element length can be written
	 * before the body.
	 */
	private void encodeStartCallInfo(StringBuffer sbDataOut) {
		StringBuffer sbData;
		
		if(tIE_StartCallInfo == null) return;
		sbData = new StringBuffer();
		GenericCoder.writeString( tIE_StartCallInfo.sANr, sbData);
		GenericCoder.writeString( tIE_StartCallInfo.sBNr, sbData);
		GenericCoder.writeByte( (byte) IE_StartCallInfo, sbDataOut); // 1
		// The length written is the scratch buffer's character count, which decodeStartCallInfo
		// does not use but Decode uses to skip the element.
		GenericCoder.writeUInt( sbData.length(), sbDataOut);
		GenericCoder.writeBuffer( sbData, sbDataOut);
	}

	private void encodeRequestDetails(StringBuffer sbDataOut) {
		if( tIE_RequestDetails == null) return;
		GenericCoder.writeByte( (byte) IE_RequestDetails, sbDataOut); // 2
		// Declares a fixed body length of 4 instead of measuring the body.
		GenericCoder.writeUInt( 4L, sbDataOut);
		GenericCoder.writeUInt( tIE_RequestDetails.uiCallId, sbDataOut);
	}

	private void encodeEndCause(StringBuffer sbDataOut) {
		if(tIE_EndCause == null) return;
		GenericCoder.writeByte( (byte) IE_EndCause, sbDataOut); // 3
		GenericCoder.writeUInt( 4L, sbDataOut);
		GenericCoder.writeInt( tIE_EndCause.iEndCause, sbDataOut);
	}
	
	private void encodeChargeInfo(StringBuffer sbDataOut) {
		if(tIE_ChargeInfo == null) return;
		GenericCoder.writeByte( (byte) IE_ChargeInfo, sbDataOut); // 4
		GenericCoder.writeUInt( 49L, sbDataOut);
		GenericCoder.writeLong( tIE_ChargeInfo.iASideSetupCharge, sbDataOut);
		GenericCoder.writeLong( tIE_ChargeInfo.iASideTariff, sbDataOut);
		GenericCoder.writeUInt( tIE_ChargeInfo.uiASideTariffInterval, sbDataOut);
		GenericCoder.writeLong( tIE_ChargeInfo.iBSideSetupCharge, sbDataOut);
		GenericCoder.writeLong( tIE_ChargeInfo.iBSideTariff, sbDataOut);
		GenericCoder.writeUInt( tIE_ChargeInfo.uiBSideTariffInterval, sbDataOut);	
	}
	
	private void encodeCallProgress(StringBuffer sbDataOut) {
		if(tIE_CallProgress == null) return;
		GenericCoder.writeByte( (byte) IE_CallProgress, sbDataOut); // 6
		GenericCoder.writeUInt( 4L, sbDataOut);
		GenericCoder.writeInt( tIE_CallProgress.iCallProgress, sbDataOut);
	}
	
	private void encodeUserBalance(StringBuffer sbDataOut) {
		if( tIE_UserBalance == null) return;
		GenericCoder.writeByte( (byte) IE_UserBalance, sbDataOut); // 7
		// Fixed declared length of 8 for the single long balance value.
		GenericCoder.writeUInt( 8L, sbDataOut);
		GenericCoder.writeLong( tIE_UserBalance.iBalance, sbDataOut);
	}
	
	private void encodeSms(StringBuffer sbDataOut) {
		if( tIE_Sms == null) return;
		StringBuffer sbData = new StringBuffer();
		GenericCoder.writeString( tIE_Sms.sDestination, sbData);
		GenericCoder.writeString( tIE_Sms.sMessage, sbData);
		GenericCoder.writeByte( (byte) IE_Sms, sbDataOut); // 8
		GenericCoder.writeUInt( sbData.length(), sbDataOut);
		GenericCoder.writeBuffer( sbData, sbDataOut);		
	}
	
	private void encodeUserDetails(StringBuffer sbDataOut) {
		if( tIE_UserDetails == null) return;
		StringBuffer sbData = new StringBuffer();
		GenericCoder.writeString( tIE_UserDetails.sUserName, sbData);
		GenericCoder.writeString( tIE_UserDetails.sHashResult, sbData);
		// These three ints follow the order decodeUserDetails reads them: WxxProduct, CdrProduct,
		// CdrBrand.
		GenericCoder.writeInt( tIE_UserDetails.nWxxProductNr, sbData);
		GenericCoder.writeInt( tIE_UserDetails.nCdrProductNr, sbData);
		GenericCoder.writeInt( tIE_UserDetails.nCdrBrandNr, sbData);
		GenericCoder.writeByte( (byte) IE_UserDetails, sbDataOut); // 9
		GenericCoder.writeUInt( sbData.length(), sbDataOut);
		GenericCoder.writeBuffer( sbData, sbDataOut);		
	}
	
	private void encodeSmsChargeInfo(StringBuffer sbDataOut) {
		if( tIE_SmsChargeInfo == null) return;
		GenericCoder.writeByte( (byte) IE_SmsChargeInfo, sbDataOut); // 10
		GenericCoder.writeUInt( 8L, sbDataOut);
		// Fixed declared length of 8, matching decodeSmsChargeInfo, which reads a single long.
		GenericCoder.writeLong( tIE_SmsChargeInfo.iTotalCost, sbDataOut);	
	}
	
	private void encodeSmsDeliveryResult(StringBuffer sbDataOut) {
		if( tIE_SmsDeliveryResult == null) return;
		GenericCoder.writeByte( (byte) IE_SmsDeliveryResult, sbDataOut); // 11
		// Declared length 1, and the body is the byte 1 or 0 that decodeSmsDeliveryResult tests
		// against 1.
		GenericCoder.writeUInt( 1L, sbDataOut);
		GenericCoder.writeByte( (byte)(tIE_SmsDeliveryResult.bSuccess? 1 : 0), sbDataOut);	
	}
}
