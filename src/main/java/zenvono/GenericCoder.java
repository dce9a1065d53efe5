package zenvono;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

////////////////////////////////////////////////////////////////////////////////
// GenericCoder
//
// Description;
//	Reads and writes the values of a message, one char a byte, big-endian,
//	and the frames on the wire: 4 bytes of length and a kind byte
//	(1 ready, 2 dummy, 3 message), followed by the message
////////////////////////////////////////////////////////////////////////////////
public class GenericCoder
{
	/**
	 * Kind byte 2 is carried in frames but no constant or sender for it is defined in this class.
	 */
	public static final byte Frame_Ready = 1;
	public static final byte Frame_Message = 3;

	// read position in the decoded StringBuffer
	public int iPos = 0;

	// reads a byte
	public static byte readByte(StringBuffer sbData, GenericCoder tGenHlp)
	{
		// Writers store only chars 0..255, so the cast gives back the byte written: char 0xF3
		// reads as (byte) -13.
		return (byte) sbData.charAt(tGenHlp.iPos++);
	}

	// reads a signed 4-byte int
	public static int readInt(StringBuffer sbData, GenericCoder tGenHlp)
	{
		int iValue = 0;
		for (int i = 0; i < 4; i++)
			iValue = (iValue << 8) | (sbData.charAt(tGenHlp.iPos++) & 0xFF);
		return iValue;
	}

	// reads an unsigned 4-byte value
	public static long readUInt(StringBuffer sbData, GenericCoder tGenHlp)
	{
		// The mask drops the sign extension: -2 becomes 4294967294 (0xFFFFFFFE).
		return readInt(sbData, tGenHlp) & 0xFFFFFFFFL;
	}

	// reads a signed 8-byte long
	public static long readLong(StringBuffer sbData, GenericCoder tGenHlp)
	{
		// The low half is read unsigned; a plain int would sign-extend and set every bit of the
		// high half.
		return ((long) readInt(sbData, tGenHlp) << 32) | readUInt(sbData, tGenHlp);
	}

	// reads a string: its 4-byte length and its chars
	public static String readString(StringBuffer sbData, GenericCoder tGenHlp)
	{
		int iLength = readInt(sbData, tGenHlp);
		// The length counts chars, one per byte. A negative length, or one past the buffer's end,
		// makes substring throw.
		String sValue = sbData.toString().substring(tGenHlp.iPos, tGenHlp.iPos + iLength);
		tGenHlp.iPos += iLength;
		return sValue;
	}

	public static void writeByte(byte by, StringBuffer sbDataOut)
	{
		sbDataOut.append((char) (by & 0xFF));
	}

	// writes 4 bytes
	public static void writeInt(int iValue, StringBuffer sbDataOut)
	{
		// Shifts 24, 16, 8, 0 put the most significant byte first, matching readInt.
		for (int i = 24; i >= 0; i -= 8)
			sbDataOut.append((char) ((iValue >> i) & 0xFF));
	}

	// writes the low 4 bytes
	public static void writeUInt(long lValue, StringBuffer sbDataOut)
	{
		// Bits above the low 32 are dropped.
		writeInt((int) lValue, sbDataOut);
	}

	// writes 8 bytes
	public static void writeLong(long lValue, StringBuffer sbDataOut)
	{
		writeInt((int) (lValue >> 32), sbDataOut);
		writeInt((int) lValue, sbDataOut);
	}

	public static void writeString(String sValue, StringBuffer sbDataOut)
	{
		writeInt(sValue.length(), sbDataOut);
		for (int i = 0; i < sValue.length(); i++)
			sbDataOut.append((char) (sValue.charAt(i) & 0xFF));
	}

	public static void writeBuffer(StringBuffer sbData, StringBuffer sbDataOut)
	{
		sbDataOut.append(sbData.toString());
	}

	// returns the message length of a received frame header
	public static int decodeHeader(StringBuffer sbHeader, GenericCoder tGenHlp)
	{
		// A header is 5 chars; the kind byte at index 4 is left for the caller to read.
		return readInt(sbHeader, tGenHlp);
	}

	public static void sendReady(OutputStream output) throws IOException
	{
		writeFrame(output, Frame_Ready, new StringBuffer());
	}

	public static void sendMessage(OutputStream output, StringBuffer sbMessage) throws IOException
	{
		writeFrame(output, Frame_Message, sbMessage);
	}

	// reads iLength bytes; false when the stream ends first
	public static boolean readMessage(InputStream input, StringBuffer sbMessage, int iLength) throws IOException
	{
		// Reads one byte at a time until iLength bytes arrive. On false, sbMessage keeps the bytes
		// read so far.
		for (int i = 0; i < iLength; i++)
		{
			int nReadChar = input.read();
			if (nReadChar == -1)
				return false;
			sbMessage.append((char) nReadChar);
		}
		return true;
	}

	/**
	 * Frame: 4-byte length of the message alone (the 5 header bytes not counted), the kind byte,
	 * then the message. "abc" goes out as 8 bytes.
	 */
	private static void writeFrame(OutputStream output, byte byKind, StringBuffer sbMessage) throws IOException
	{
		StringBuffer sbFrame = new StringBuffer();
		writeInt(sbMessage.length(), sbFrame);
		writeByte(byKind, sbFrame);
		writeBuffer(sbMessage, sbFrame);
		byte[] abFrame = new byte[sbFrame.length()];
		for (int i = 0; i < abFrame.length; i++)
			abFrame[i] = (byte) sbFrame.charAt(i);
		output.write(abFrame);
		// Flushes so the frame leaves now and is not held in a buffered stream.
		output.flush();
	}
}
