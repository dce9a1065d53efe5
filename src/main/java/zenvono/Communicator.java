/*
 * Runs one socket session with the server per request, as a small state machine on a worker
 * thread. TryExecute picks a mode (call, SMS or balance), and run opens the socket and reads
 * five-character headers. On a message header it reads the body and passes it to the handler for
 * the current mode. Each handler answers the server's request-id message with the matching request
 * built from MyWorker.getInstance() fields. It reports progress or the final result through
 * CommunicatorCallback and closes the session on the end message. The stream and socket fields are
 * shared by the worker thread and the public disconnect methods.
 */
package zenvono;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

////////////////////////////////////////////////////////////////////////////////
// Communicator
//
// Description;
//	Main class which currently handles all communication finite state machine
////////////////////////////////////////////////////////////////////////////////
public class Communicator implements Runnable
{        	

	////////////////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////////////////	
	private CommunicatorCallback callback;
	private Thread worker; 
	private String host;
	private String port;
    private InputStream input;
	private OutputStream output;
    private SocketConnection socket;
	/**
	 * Set once a disconnect request has been sent in call mode. A later request-id message then
	 * ends the session instead of starting the call, and a second PerformDisconnectRequest closes
	 * the socket directly.
	 */
	private boolean cancelRequested;
	/**
	 * When true, an exception in run is not shown to the user. Handlers set it before closing the
	 * session themselves, so the failed read that follows stays silent.
	 */
	private boolean aborted;	
	public static final int ComMode_Webcall = 0;
	public static final int ComMode_Sms = 1;
	public static final int ComMode_Balance = 2;
	/**
	 * Selects which handler dispatchResponse uses for incoming messages; each start overwrites it.
	 */
	private int mode = ComMode_Webcall;

	////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////

	public Communicator(CommunicatorCallback callback)
	{
		this.callback = callback;

        aborted = false;

        input = null;
        output = null;

        socket = null;
        cancelRequested = false;
	}

	public void setConnInfo(String host, String port)
	{
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Clears aborted so that errors of the new session are shown again, then starts a fresh worker
	 * thread.
	 */
	public void TryExecute(int nMode)
	{
		aborted = false;
		start(nMode);
	}

	private void start(int nMode)
	{
		// The mode is stored even when settings are missing and no thread starts.
		mode = nMode;

		if(isConfigured()) {
			cancelRequested = false;
			callback.CommDisplayProgress("Connecting...");
			// run executes on this new thread, so every callback from the session comes from it
			// rather than from the caller's thread.
			worker = new Thread(this);
			worker.start();				
		}
		else {
			callback.CommDisplayError("Settings missing");
		}
	}

	private boolean isConfigured()
	{
		// Requires setConnInfo to have been called first, since a null host or port makes trim
		// throw.
		if(host.trim().equals("") || port.trim().equals(""))
			return false;
		return true;
	}
	
	/**
	 * Only sets the flag that silences later errors; it does not close the connection.
	 */
	public void abort()
	{
		aborted = true;
	}
	public void run()
	{
        try 
        {
			openConnection();
			callback.CommDisplayProgress("Requesting access...");

			GenericCoder iDecoder = new GenericCoder();
			int nReadChar;
			StringBuffer read = new StringBuffer();
			// Characters are collected until exactly five are held; that header is then acted on
			// by its fifth character, and the buffer starts over.
			while((nReadChar = input.read()) != -1)
			{
				read.append((char)nReadChar);
				if(read.length() == 5)
				{
                                                  // If the received data is not as expected, stop handling the 
                                                  // messages from server
						int messageLen = GenericCoder.decodeHeader(read,iDecoder);                                                          
						switch (read.toString().toCharArray()[4])
						{
							case '\1': // The remote buffer is ready to receive another message
								GenericCoder.sendReady(output);
							break;
								case '\2': // Dummy
							break;
							case '\3':
								// start receiving a message from server
								StringBuffer recStrBuf = new StringBuffer();
								if (!GenericCoder.readMessage(input, recStrBuf, messageLen)) 
								{
									disconnect();
								}
								// A false result, such as a cancelled request or an undecodable
								// message, closes the session. The next input.read then fails on
								// the null stream, and the catch below ends the thread.
								if(!dispatchResponse(recStrBuf)) 
								{
									disconnect();
								}
							break;
							default:
							// An unknown header type closes the socket and returns without
							// reporting any error.
							disconnect();
							return;
						}

						// Resetting iPos and starting a new buffer readies the loop for the next
						// five-character header.
						iDecoder.iPos = 0;
						read = new StringBuffer();
				}
			}
			// Reached only when the server closes the stream, which read reports as -1.
			callback.CommDisplayError("Lost connection with server");

        }        
        catch(Exception e)
        {
           // Errors from a session that a handler ended on purpose, or after abort, are not
           // reported.
           if(aborted==false)
           {
			 callback.CommDisplayError(e.getMessage());
           }

		   disconnect();
		   return;
        }

		disconnect();
	}

	private boolean dispatchResponse(StringBuffer recStrBuf) throws IOException 
	{
		boolean ret = false;
		// An unknown mode yields false, which makes run close the session.
		switch (this.mode) 
		{
			case ComMode_Webcall:
				ret = handleWebcallResponse(recStrBuf);
				break;
			case ComMode_Sms:
				ret = handleSmsResponse(recStrBuf);
				break;
			case ComMode_Balance:
				ret = handleBalanceResponse(recStrBuf);
				break;
			default:
				break;
		}
		return ret;
	}

	private boolean handleWebcallResponse(StringBuffer recStrBuf) throws IOException 
	{
		String sDecodeInfo = new String();
		GsmMessages msg = new GsmMessages();
		if (msg.Decode(recStrBuf, sDecodeInfo)) 
		{
			switch (msg.iMessageType) 
			{
			case GsmMessages.MT_RequestIdToGsm:
				// The server's call id is kept for the call request and for any later disconnect
				// request.
				MyWorker.getInstance().callId  = msg.tIE_RequestDetails.uiCallId;
				// If the user cancelled before the id arrived, returning false makes run close the
				// socket instead of starting the call.
				if (cancelRequested) 
				{
					return false;
				}

				sendCallRequest();
				break;
			case GsmMessages.MT_CallProgress:
				String callProgressReceivedText = GsmMessages
						.CallProgressToString(msg.tIE_CallProgress.iCallProgress);				
			    callback.CommDisplayProgress(callProgressReceivedText);

				// Charge info is optional; TarifInfo reports it through the callback as soon as it
				// is constructed.
				if (msg.tIE_ChargeInfo != null) {
					new TarifInfo(msg.tIE_ChargeInfo);
				}
				break;

			case GsmMessages.MT_SessionEnd:
				String statusStr = GsmMessages
						.EndCauseToString(msg.tIE_EndCause.iEndCause);
				// Only the two normal end causes count as success; every other cause is shown as
				// an error.
				switch (msg.tIE_EndCause.iEndCause) {
				case GsmMessages.IDS_CAUSE_NORMAL_ASIDE:
				case GsmMessages.IDS_CAUSE_NORMAL_BSIDE:
					callback.CommDisplaySuccess(statusStr);
					break;
				default:
					callback.CommDisplayError(statusStr);
				}
				// Setting aborted before closing keeps the failed read that follows from being
				// reported.
				aborted = true;
				disconnect();
				break;
			default:
				break;
			}
		} 
		else 
		{
			callback.CommDisplayError("Unknown server response");
			return false;
		}
		return true;
	}

	private boolean handleBalanceResponse(StringBuffer recStrBuf)
			throws IOException {
		String sDecodeInfo = new String();
		GsmMessages msg = new GsmMessages();
		if (msg.Decode(recStrBuf, sDecodeInfo)) {
			switch (msg.iMessageType) {
			case GsmMessages.MT_SessionEnd:
				String statusStr = GsmMessages
						.EndCauseToString(msg.tIE_EndCause.iEndCause);
				// In balance mode a session end never carries a balance, so it is always shown as
				// an error.
				callback.CommDisplayError(statusStr);
				aborted = true;
				disconnect();
				break;
			case GsmMessages.MT_RequestIdToGsm:
				MyWorker.getInstance().callId  = msg.tIE_RequestDetails.uiCallId;
				if (cancelRequested) {
					return false;
				}

				// This sends an MT_UserBalanceRequest message.
				sendCallStatusRequest();
				break;

			case GsmMessages.MT_UserBalanceResponse:
				String balStr = "Balance = "
						+ LongToMoney.FormatBalance(msg.tIE_UserBalance.iBalance);
				// Example: a balance of 100000 is multiplied by 10 in FormatBalance and shown as
				// "Balance = 1.00".
				callback.CommDisplaySuccess(balStr);
				aborted = true;
				disconnect();
				break;
			default:
				break;
			}
		} else {
			callback.CommDisplayError("Unknown server response");
			return false;
		}
		return true;
	}

	private boolean handleSmsResponse(StringBuffer recStrBuf)
			throws IOException {
		String sDecodeInfo = new String();
		GsmMessages msg = new GsmMessages();
		if (msg.Decode(recStrBuf, sDecodeInfo)) {
			switch (msg.iMessageType) {
			case GsmMessages.MT_SessionEnd:
				String statusStr = null;
				// The delivery result decides success or failure; without it, the end cause alone
				// is shown as an error.
				if (msg.tIE_SmsDeliveryResult != null) {
					if (msg.tIE_SmsDeliveryResult.bSuccess) {
						if (msg.tIE_SmsChargeInfo == null) {
							statusStr = "SMS delivered, (no charge info rxd)";
						} else {
							statusStr = "SMS delivered, charge "
									+ LongToMoney.Format(msg.tIE_SmsChargeInfo.iTotalCost);
						}
						callback.CommDisplaySuccess(statusStr);
					} else {
						statusStr = "SMS delivery failed "
								+ GsmMessages
										.EndCauseToString(msg.tIE_EndCause.iEndCause);
						callback.CommDisplayError(statusStr);
					}
				} else {
					statusStr = GsmMessages
							.EndCauseToString(msg.tIE_EndCause.iEndCause);
					callback.CommDisplayError(statusStr);
				}
				aborted = true;
				disconnect();
				break;

			case GsmMessages.MT_RequestIdToGsm:
				MyWorker.getInstance().callId  = msg.tIE_RequestDetails.uiCallId;
				if (cancelRequested) {
					return false;
				}

				sendSmsRequest();
				break;

			default:
				break;
			}
		} else {
			callback.CommDisplayError("Unknown server response");
			return false;
		}
		return true;
	}

	private void sendCallRequest() throws IOException 
	{
			GsmMessages item = new GsmMessages();
			StringBuffer localTempStringBuffer = new StringBuffer();
			item.iMessageType = GsmMessages.MT_StartCallToProxyRequest;
			// Each request carries the call id the server sent in its request-id message.
			item.Prepare_IE_RequestDetails(MyWorker.getInstance().callId);
			MyWorker.getInstance().CalcMd5Hash();
			item.Prepare_IE_UserDetails(MyWorker.getInstance().username,
					MyWorker.getInstance().passwordHash,
					MyWorker.getInstance().wxxProductNr,
					MyWorker.getInstance().cdrBrandNr,
					MyWorker.getInstance().cdrProductNr);
			item.Prepare_IE_StartCallInfo(MyWorker.getInstance().phoneNumber,
					MyWorker.getInstance().destinationNumber);
			item.Encode(localTempStringBuffer);
			GenericCoder.sendMessage(output, localTempStringBuffer);

	}

	private void sendCallStatusRequest() throws IOException 
	{

			GsmMessages item = new GsmMessages();
			StringBuffer localTempStringBuffer = new StringBuffer();
			item.iMessageType = GsmMessages.MT_UserBalanceRequest;
			item.Prepare_IE_RequestDetails(MyWorker.getInstance().callId);
			MyWorker.getInstance().CalcMd5Hash();
			item.Prepare_IE_UserDetails(MyWorker.getInstance().username,
					MyWorker.getInstance().passwordHash,
					MyWorker.getInstance().wxxProductNr,
					MyWorker.getInstance().cdrBrandNr,
					MyWorker.getInstance().cdrProductNr);
			item.Encode(localTempStringBuffer);
			GenericCoder.sendMessage(output, localTempStringBuffer);
	}

	private void sendSmsRequest() throws IOException
	{

			GsmMessages item = new GsmMessages();
			StringBuffer localTempStringBuffer = new StringBuffer();
			item.iMessageType = GsmMessages.MT_SendSms;
			item.Prepare_IE_RequestDetails(MyWorker
					.getInstance().callId);
			MyWorker.getInstance().CalcMd5Hash();
			item.Prepare_IE_UserDetails(MyWorker.getInstance().username,
					MyWorker.getInstance().passwordHash,
					MyWorker.getInstance().wxxProductNr,
					MyWorker.getInstance().cdrBrandNr,
					MyWorker.getInstance().cdrProductNr);
			item.Prepare_IE_Sms(
					MyWorker.getInstance().destinationNumber,
					MyWorker.getInstance().smsText);
			item.Encode(localTempStringBuffer);
			GenericCoder.sendMessage(output, localTempStringBuffer);

	}

	/**
	 * Closes input, output and socket in that order and nulls each one. An IOException stops the
	 * sequence, leaving the remaining ones open and non-null. Calling it again after a full close
	 * does nothing.
	 */
	public void disconnect()
	{
		try 
		{
            // Close the opened connections 
            if(input != null) 
            {
                input.close();
                input = null;
            }

            if (output != null) 
            {
                output.close();
                output = null;
            }

            if (socket != null) 
            {
                socket.close();
                socket = null;
            }
		}
		catch(IOException e1)
		{
		   e1.printStackTrace();
		}
	}

	/**
	 * Returns true when the session is already closed or has now been closed. Returns false when a
	 * disconnect request was sent and the session stays open until the server's end message.
	 */
	public boolean PerformDisconnectRequest() throws IOException 
	{
		if (this.output == null) {
			return true;
		}
		// SMS and balance sessions have no call to cancel, so they are simply closed.
		if (mode != ComMode_Webcall) {
			disconnect();
			return true;
		}

		// A second cancel while the first is still pending closes the socket at once.
		if (this.cancelRequested == true) {
			disconnect();
			return true;
		}

	    GsmMessages item = new GsmMessages();
	    StringBuffer localTempStringBuffer = new StringBuffer();

	    item.iMessageType = GsmMessages.MT_DisconnectRequest;
	    item.Prepare_IE_RequestDetails(MyWorker.getInstance().callId);

	    item.Encode(localTempStringBuffer);
	    GenericCoder.sendMessage(this.output, localTempStringBuffer);

	    this.callback.CommDisplayProgress("Cancel call requested");
	    this.cancelRequested = true;
	    return false;
	}

	private void openConnection() throws Exception 
	{
    	// Closing any earlier connection first keeps at most one socket open per Communicator.
    	disconnect();
        String url = "socket://" + host + ":" + port;
        socket = (SocketConnection) Connector.open(url);
        output = socket.openOutputStream();
        input = socket.openInputStream();
	}

	////////////////////////////////////////////////////////////////////////////
	// LongToMoney
	//
	// Description:
	//		Converts a long amount to a currency string
	////////////////////////////////////////////////////////////////////////////
	public static class LongToMoney
	{
		
		/**
		 * Rounds to two decimals, with 1,000,000 input units per whole unit. For example, 1234567
		 * plus 5000 is 1239567, and dividing by 10000 gives 123, so 1 and 23 print as "1.23".
		 */
		public static String Format(long lMoney)
		{
			long Euros;
			long Cents;
			String sTemp = new String("");

			lMoney += 5000;
			lMoney /= 10000;

			Euros = lMoney / 100;

			Cents = lMoney - Euros * 100;

			// Cents under ten get a leading zero: 50000 becomes 5 after rounding and prints as
			// "0.05".
			if(Cents<10)
				sTemp = Euros+".0"+Cents;
			else
				sTemp = Euros+"."+Cents;

			return(sTemp);
		}

		public static String FormatBalance(long lBalance)
		{
			// Balances come in units ten times larger than Format expects, so 100000 becomes
			// 1000000 and prints as "1.00".
			lBalance *= 10;
			return(Format(lBalance));
		}
	}

	/**
	 * An inner class, so it can use the enclosing Communicator's callback. Building an instance
	 * reports the tariff, and the object itself is not kept.
	 */
	public class TarifInfo 
	{
		public TarifInfo(GsmMessages.cl_ChargeInfo chargeInfo) 
		{
			// A-side and B-side values are summed, so the display shows one total for the tariff
			// and one for the setup charge.
			callback.CommDisplayTariff(LongToMoney.Format(chargeInfo.iASideTariff + chargeInfo.iBSideTariff),
					LongToMoney.Format(chargeInfo.iASideSetupCharge + chargeInfo.iBSideSetupCharge));
		}
	}
}
////////////////////////////////////////////////////////////////////////////////
// End of file Communicator.java
////////////////////////////////////////////////////////////////////////////////
