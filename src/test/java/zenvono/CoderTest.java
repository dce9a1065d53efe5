/*
 * JUnit checks of GenericCoder round trips, the frame layout on the wire, GsmMessages encoding and
 * decoding, and Communicator's money formatting. Each test writes bytes into a StringBuffer or a
 * byte stream and reads them back, so a change to either the writing or the reading side shows up
 * as a mismatch.
 */
package zenvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

// The wire rules that calls, SMS and balance rest on: values, frames, messages and money
public class CoderTest {

    @Test
    public void valuesReadBackAsWritten() {
        StringBuffer data = new StringBuffer();
        // 0xF3 is negative as a byte. writeByte masks it into the single char 0xF3, and readByte
        // casts that char back to the byte.
        GenericCoder.writeByte((byte) 0xF3, data);
        GenericCoder.writeInt(-2, data);
        GenericCoder.writeUInt(0xFFFFFFFEL, data);
        // -5000000000 splits into a high int of -2 and a low int of 0xD5FA0E00, which is negative
        // as an int. readLong reads the low half unsigned, so its sign does not spill into the
        // high half.
        GenericCoder.writeLong(-5000000000L, data);
        // The é is 0xE9, below 256, so the one-byte-per-char write keeps it. The string costs 4
        // length bytes plus 6 chars.
        GenericCoder.writeString("0612 \u00e9", data);
        assertEquals(1 + 4 + 4 + 8 + 4 + 6, data.length());
        GenericCoder coder = new GenericCoder();
        assertEquals((byte) 0xF3, GenericCoder.readByte(data, coder));
        assertEquals(-2, GenericCoder.readInt(data, coder));
        assertEquals(0xFFFFFFFEL, GenericCoder.readUInt(data, coder));
        assertEquals(-5000000000L, GenericCoder.readLong(data, coder));
        assertEquals("0612 \u00e9", GenericCoder.readString(data, coder));
        // Every written char has been consumed.
        assertEquals(data.length(), coder.iPos);
    }

    @Test
    public void framesCarryTheirLengthAndKind() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        GenericCoder.sendMessage(wire, new StringBuffer("abc"));
        // The ready frame follows the message frame. Bytes 0-3 hold length 3, byte 4 holds kind 3
        // and bytes 5-7 hold "abc"; bytes 8-12 hold length 0 and kind 1.
        GenericCoder.sendReady(wire);
        byte[] bytes = wire.toByteArray();
        StringBuffer header = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            header.append((char) bytes[i]);
        }
        assertEquals(3, GenericCoder.decodeHeader(header, new GenericCoder()));
        assertEquals(3, header.charAt(4));
        assertEquals("[0, 0, 0, 0, 1]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(bytes, 8, 13)));

        StringBuffer message = new StringBuffer();
        assertTrue(GenericCoder.readMessage(new ByteArrayInputStream(bytes, 5, 3), message, 3));
        assertEquals("abc", message.toString());
        // Only 2 of the 3 bytes are available, so readMessage meets the end of the stream and
        // returns false.
        assertFalse(GenericCoder.readMessage(new ByteArrayInputStream(bytes, 5, 2), new StringBuffer(), 3));
    }

    @Test
    public void messagesDecodeWhatIsEncodedAndNeedTheirElements() {
        GsmMessages progress = new GsmMessages();
        progress.iMessageType = GsmMessages.MT_CallProgress;
        // A call-progress message with none of its elements set is expected to fail to encode.
        assertFalse(progress.Encode(new StringBuffer()));
        // 4000000000 is beyond the int range, so this checks that the call id travels as an
        // unsigned 4-byte value.
        progress.Prepare_IE_RequestDetails(4000000000L);
        progress.tIE_CallProgress = new GsmMessages.cl_CallProgress();
        progress.tIE_CallProgress.iCallProgress = GsmMessages.ECS_BSideAnswered;
        progress.tIE_ChargeInfo = new GsmMessages.cl_ChargeInfo();
        progress.tIE_ChargeInfo.iBSideTariff = 30000;
        progress.tIE_ChargeInfo.uiBSideTariffInterval = 60;
        StringBuffer data = new StringBuffer();
        assertTrue(progress.Encode(data));
        // an element the phone does not know is passed over by its length
        GenericCoder.writeByte((byte) 99, data);
        // An element of kind 99 with length 2, followed by its 2 chars.
        GenericCoder.writeUInt(2L, data);
        data.append("xy");

        GsmMessages decoded = new GsmMessages();
        assertTrue(decoded.Decode(data, ""));
        assertEquals(GsmMessages.MT_CallProgress, decoded.iMessageType);
        assertEquals(4000000000L, decoded.tIE_RequestDetails.uiCallId);
        assertEquals("Connected", GsmMessages.CallProgressToString(decoded.tIE_CallProgress.iCallProgress));
        assertEquals(30000, decoded.tIE_ChargeInfo.iBSideTariff);
        assertEquals(60, decoded.tIE_ChargeInfo.uiBSideTariffInterval);

        StringBuffer noRequestId = new StringBuffer();
        GenericCoder.writeByte((byte) GsmMessages.MT_SessionEnd, noRequestId);
        // A session end made of just its type byte lacks request details, and the decoder must
        // refuse it.
        assertFalse(new GsmMessages().Decode(noRequestId, ""));
    }

    @Test
    public void moneyIsRoundedToCents() {
        // Format rounds instead of truncating: 12299999 gives "12.30", not "12.29". FormatBalance
        // works on its own scale, with 490000 giving "4.90".
        assertEquals("0.02", Communicator.LongToMoney.Format(15000));
        assertEquals("12.30", Communicator.LongToMoney.Format(12299999));
        assertEquals("4.90", Communicator.LongToMoney.FormatBalance(490000));
    }
}
