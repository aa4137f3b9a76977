package com.obnefen.jdbc.oracle.net8;

import com.obnefen.util.UtilException;
import com.obnefen.util.UtilTransliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Buffers outgoing request bytes into packets of at most MAXSENDPACKETSIZE bytes and sends each
 * one on the socket as it fills. Offset 0-1 holds the size, offset 4 the packet type, and for
 * continuation DATA packets offset 8-9 holds the data flag.
 */
public class OracleDataConsumer
{
	private static String footprint = "$Revision:   1.5.1.3  $";
	private OracleNet8Communication comm;
	private OutputStream socketOutputStream;

	public UtilTransliterator transliterator;
	public UtilTransliterator transliteratorForNationalCharset;

	/**
	 * One reused packet buffer. Header and payload share it, and numBytesInPrimaryPacketBuffer is
	 * both the write position and the packet size.
	 */
	private byte[] primaryPacketData;
	private static final int MAXSENDPACKETSIZE = 2048;

	private static final boolean ISFIRSTPACKET = true;
	private static final boolean ISNOTFIRSTPACKET = false;

	private static final boolean LASTPACKETOFREQUEST = true;
	private static final boolean MOREPACKETSTOCOME = false;

	private int numBytesInPrimaryPacketBuffer;
	private int NSPacketType;

	public OracleDataConsumer(OracleNet8Communication c)
	{
		comm = c;
		this.transliterator = comm.transliterator;
		this.transliteratorForNationalCharset = comm.transliteratorForNationalCharset;

		try
		{
			socketOutputStream = c.socket.getOutputStream();
		}
		catch (IOException e)
		{
		}
		;

		// NSPacketType is still 0 here, so the first header never reserves the two data flag
		// bytes. setNSPTPacketType patches byte 4 later.
		this.primaryPacketData = new byte[MAXSENDPACKETSIZE];
		this.numBytesInPrimaryPacketBuffer = 0;

		// make room for the header
		this.signalStartOfPacket(ISFIRSTPACKET);
	}

	/**
	 * Resets the header and places the write position after it. That is 8 bytes, or 10 when a DATA
	 * packet (type 6) continues an earlier packet of the same request, because offsets 8-9 then
	 * carry the data flag.
	 */
	protected void signalStartOfPacket(boolean firstPacketOfThisRequest)
	{
		primaryPacketData[2] = (byte) 0;
		primaryPacketData[3] = (byte) 0;
		primaryPacketData[4] = (byte) this.NSPacketType;
		primaryPacketData[5] = (byte) 0;
		primaryPacketData[6] = (byte) 0;
		primaryPacketData[7] = (byte) 0;

		/* packet type 6 is a DATA packet */
		if ((this.NSPacketType == OracleNet8Define.NSPTDA)
			&& (firstPacketOfThisRequest == false))
		{
			/*
			 * if this is a DATA packet, then two bytes are occupied by the Data flag.
			 * Because we do not want to use the Data Flag, make sure they are cleared.
			 */
			primaryPacketData[8] = (byte) 0;
			primaryPacketData[9] = (byte) 0;
			this.numBytesInPrimaryPacketBuffer = 8 + 2;
		}
		else
		{
			/* 8 byte packet header */
			this.numBytesInPrimaryPacketBuffer = 8;
		}
	}

	/**
	 * Stores the total size big-endian in bytes 0-1. For example, 2048 becomes 0x08, 0x00. On a
	 * non-final packet it also sets the CONTINUE flag 0x0020 in bytes 8-9, the data flags that
	 * signalStartOfPacket reserved or, in a first packet, that OracleNet8NSPTDAPacket wrote.
	 */
	public final void signalEndOfPacket(boolean lastPacketOfThisRequest)
	{
		primaryPacketData[0] = (byte) (numBytesInPrimaryPacketBuffer >> 8); /* set size */
		primaryPacketData[1] = (byte) numBytesInPrimaryPacketBuffer;

		if (!lastPacketOfThisRequest)
		{
			primaryPacketData[8] = (byte) 0x00; /* set Flag CONTINUE */
			primaryPacketData[9] = (byte) 0x20;
		}
	}

	/**
	 * Also rewrites byte 4 of the packet being built, so the type can be changed after writing has
	 * started.
	 */
	public void setNSPTPacketType(int type)
	{
		this.NSPacketType = type;
		primaryPacketData[4] = (byte) NSPacketType;
	}

	public void writeBoolean(boolean b) throws UtilException
	{
		if (b == true)
		{
			writeByte((byte) 1);
		}
		else
		{
			writeByte((byte) 0);
		}
	}

	/**
	 * Minimal length-prefixed form: one count byte, then only the significant bytes, high first. 0
	 * gives 0; 0x05 gives 1,0x05; 0x0105 gives 2,0x01,0x05. A negative short sets high bits, so it
	 * always takes 2 bytes.
	 */
	public void writeB2(short i) throws UtilException
	{ /* Do not write 2 bytes if not needed */
		if (i != (byte) 0)
		{
			if ((i & 0xFF00) != 0)
			{
				writeByte((byte) 2);
				writeByte((byte) (i >> 8));
			}
			else
			{
				writeByte((byte) 1);
			}
			writeByte((byte) i);
		}
		else
		{
			writeByte((byte) 0);
		}
	}

	/**
	 * Same scheme as writeB2, up to 4 bytes. For example, 0x012345 gives 3,0x01,0x23,0x45, and a
	 * negative int always takes 4 bytes.
	 */
	public void writeB4(int i) throws UtilException
	{ /* Do not write 4 bytes if not needed */

		if (i != (byte) 0)
		{
			if ((i & 0xFFFFFF00) != 0)
			{
				if ((i & 0xFFFF0000) != 0)
				{
					if ((i & 0xFF000000) != 0)
					{
						writeByte((byte) 4);
						writeByte((byte) (i >> 24));
					}
					else
					{
						writeByte((byte) 3);
					}
					writeByte((byte) (i >> 16));
				}
				else
				{
					writeByte((byte) 2);
				}
				writeByte((byte) (i >> 8));
			}
			else
			{
				writeByte((byte) 1);
			}
			writeByte((byte) i);
		}
		else
		{
			writeByte((byte) 0);
		}
	}

	/**
	 * Returns a stream that writes CLR-encoded data through consumer. One call to flush is needed
	 * to finish the value. Later flushes do nothing, and later writes are not sent.
	 */
	public OutputStream getCLROutputStream(final OracleDataConsumer consumer, int initialBufferSize)
			throws UtilException
	{
		/*
		 * Data is buffered in chunks of 64 bytes. Once more than one chunk is
		 * written, the chunked CLR format is used.
		 */
		return new OutputStream()
		{
			private boolean flushed = false;
			private byte[] tempbuf = new byte[64];
			private int bytesintempbuf;
			private boolean firstchunk = true;
			private int totalwrittensofar = 0;
			private OracleDataConsumer writer = consumer;
			byte[] singleByteBuffer;

			public void flush() throws IOException
			{
				if (flushed == false)
				{
					try
					{
						/*
						 * Write the remaining buffered bytes as the last chunk, and
						 * terminate the chunk sequence if one was started.
						 */
						writer.writeByte((byte) bytesintempbuf);
						writer.writeBytes(tempbuf, 0, bytesintempbuf);

						if (firstchunk == false)
						{
							writer.writeByte((byte) 0);
						}
						flushed = true;
					}
					catch (UtilException e)
					{
						throw new IOException();
					}
				}
			}

			public void write(int b) throws IOException
			{
				if (singleByteBuffer == null)
				{
					singleByteBuffer = new byte[1];
				}
				singleByteBuffer[0] = (byte) (b & 0xff);
				write(singleByteBuffer, 0, 1);
			}

			public void write(byte[] inbuf, int offset, int len) throws IOException
			{
				/* do we have space? */
				int spaceInBuf = tempbuf.length - bytesintempbuf;

				try
				{
					// loop through the entire buffer
					while (len > spaceInBuf)
					{
						System.arraycopy(inbuf, offset, tempbuf, bytesintempbuf, spaceInBuf);
						len -= spaceInBuf;
						offset += spaceInBuf;
						bytesintempbuf = tempbuf.length;

						if (firstchunk)
						{
							// The 0xFE marker comes once, before the first 64-byte chunk. After
							// it, each chunk is a length byte plus data.
							writer.writeByte((byte) 0xFE);
							firstchunk = false;
						}
						writer.writeByte((byte) (bytesintempbuf & 0xFF));
						writer.writeBytes(tempbuf, 0, bytesintempbuf);
						bytesintempbuf = 0;
						spaceInBuf = tempbuf.length;
					}
					System.arraycopy(inbuf, offset, tempbuf, bytesintempbuf, len);
					bytesintempbuf += len;
					spaceInBuf -= len;
				}
				catch (UtilException e)
				{
					throw new IOException();
				}
			}
		};
	}

	/**
	 * Reads up to 64 bytes ahead to decide the format. At most 64 bytes are sent as a single
	 * length-prefixed run. Anything longer is sent as 0xFE, then 64-byte chunks, then a 0
	 * terminator. Returns the payload byte count.
	 */
	public int writeCLR(InputStream is) throws UtilException
	{
		int bytesWritten = 0;

		try
		{
			byte[] readBuf = new byte[64];

			// The first 64 bytes are read in full, whatever each read returns.
			int bytesRead = 0, n;
			while (bytesRead < 64 && (n = is.read(readBuf, bytesRead, 64 - bytesRead)) > 0)
				bytesRead += n;

			if (bytesRead < 64)
			{
				/*
				 * If input read less than max buffer, then everything needs to be
				 * written in one chunk (because we don't know data size)
				 */
				this.writeByte((byte) bytesRead);
				this.writeBytes(readBuf, 0, bytesRead);

				bytesWritten = bytesRead;
			}
			else
			{
				/*
				 * Try to read more. If more than max bytes is read, then
				 * we continue reading and writing. Else we don't use
				 * chunkwise transfer.
				 */
				byte[] rebuf = new byte[64];

				// This second read only decides whether chunking is needed. Its bytes are sent as
				// the second chunk.
				if ((bytesRead = is.read(rebuf)) <= 0)
				{
					this.writeByte((byte) 64);
					this.writeBytes(readBuf, 0, 64);

					bytesWritten = 64;
				}
				else
				{
					/*
					 * The stream has more data than the minimal buffer size, so chunkwise write
					 * must be used.
					 */
					this.writeByte((byte) 0xFE);
					this.writeByte((byte) 64);
					this.writeBytes(readBuf, 0, 64);

					bytesWritten += 64;

					// Later chunks are sized by whatever each read returns, so they can be shorter
					// than 64.
					do
					{
						this.writeByte((byte) bytesRead);
						this.writeBytes(rebuf, 0, bytesRead);
						bytesWritten += bytesRead;
					} while ((bytesRead = is.read(rebuf)) > 0);
					this.writeByte((byte) 0);
				}
			}
		}
		catch (IOException ioe)
		{
			throw new UtilException(1002);
		}
		return bytesWritten;
	}

	/**
	 * Same encoding from an array. For example, len 150 gives FE, 64,<64>, 64,<64>, 22,<22>, 0.
	 * len 64 or less gives len,<data>.
	 */
	public int writeCLR(byte[] buf, int pos, int len) throws UtilException
	{
		if (len > 64)
		{
			/*
			 * The stream has more data than the minimal buffer size, so chunkwise write
			 * must be used.
			 */
			int currpos = 0;

			this.writeByte((byte) -2);

			do
			{
				int chunkSize = (len - currpos) > 64 ?
					64 : (len - currpos);

				this.writeByte((byte) chunkSize);
				this.writeBytes(buf, pos + currpos, chunkSize);

				currpos += chunkSize;
			} while (currpos < len);
			this.writeByte((byte) 0);
		}
		else
		{
			/*
			 * If the data fits in one chunk, it is written without chunking
			 */
			this.writeByte((byte) len);
			this.writeBytes(buf, pos, len);
		}
		return len;
	}

	/**
	 * The 16-bit and little-endian writers store directly, without a packet-full check, and never
	 * trigger a send. Callers must know there is room for them.
	 */
	public final void writeBigEndianInt16(int data) throws UtilException
	{
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data >> 8);
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data);
	}

	public final void writeInt16(int data) throws UtilException
	{
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data);
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data >> 8);
	}

	public final void writeBigEndianInt32(int data) throws UtilException
	{
		writeByte((byte) (data >> 24));
		writeByte((byte) (data >> 16));
		writeByte((byte) (data >> 8));
		writeByte((byte) (data));
	}

	public final void writeBigEndianInt64(long data) throws UtilException
	{
		writeBigEndianInt32((int) (data >> 32));
		writeBigEndianInt32((int) data);
	}

	public final void writeInt32(int data) throws UtilException
	{

		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data);
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data >> 8);
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data >> 16);
		primaryPacketData[numBytesInPrimaryPacketBuffer++] = (byte) (data >> 24);
	}

	/* java string object which is converted to Java byte array */

	public final void writeString(String strdata) throws UtilException
	{
		byte[] bytearray;
		try
		{
			// Fixed Cp1252 bytes, not the transliterators. If that charset is missing, the
			// platform default is used.
			bytearray = strdata.getBytes("Cp1252");
		}
		catch (UnsupportedEncodingException uee)
		{
			bytearray = strdata.getBytes();
		}

		this.writeBytes(bytearray, 0, bytearray.length);
	}

	/* low level routine to write bytes to send to the database */

	public final void writeByte(byte data) throws UtilException
	{
		// A full packet is sent as a non-final packet before the byte is stored. That means a
		// packet is never sent empty of payload from here.
		if (numBytesInPrimaryPacketBuffer < MAXSENDPACKETSIZE)
		{
			primaryPacketData[numBytesInPrimaryPacketBuffer++] = data;
		}
		else
		{
			signalEndOfPacket(MOREPACKETSTOCOME);
			mysend();
			signalStartOfPacket(ISNOTFIRSTPACKET);
			primaryPacketData[numBytesInPrimaryPacketBuffer++] = data;
		}
	}

	/* low level routine to write a byte array to be sent to the Oracle server */

	public final void writeBytes(byte[] data, int offset, int length) throws UtilException
	{
		// While the bytes fit, they are only copied. Runs under 15 bytes are copied in a loop,
		// longer ones with arraycopy.
		if ((numBytesInPrimaryPacketBuffer + length) <= MAXSENDPACKETSIZE)
		{
			/*
			 * The write will not cause a flush, because the length will not exceed
			 * the buffer
			 */
			if (length < 15)
			{
				/*
				 * Short runs are copied byte by byte
				 */
				while (length > 0)
				{
					primaryPacketData[numBytesInPrimaryPacketBuffer++] = data[offset++];
					length--;
				}
			}
			else
			{
				System.arraycopy(data, offset, primaryPacketData, numBytesInPrimaryPacketBuffer, length);
				numBytesInPrimaryPacketBuffer += length;
			}
		}
		else
		{
			// The current packet is filled to exactly MAXSENDPACKETSIZE and sent as a
			// continuation. The recursive call then places the remainder after the new header,
			// splitting it again if needed.
			int spaceLeftInPacket = MAXSENDPACKETSIZE - numBytesInPrimaryPacketBuffer;

			if (spaceLeftInPacket < 15)
			{
				/*
				 * Short runs are copied byte by byte
				 */
				for (int remaining = spaceLeftInPacket; remaining > 0; remaining--)
				{
					primaryPacketData[numBytesInPrimaryPacketBuffer++] = data[offset++];
				}
			}
			else
			{
				System.arraycopy(data, offset, primaryPacketData, numBytesInPrimaryPacketBuffer, spaceLeftInPacket);
				numBytesInPrimaryPacketBuffer += spaceLeftInPacket;
				offset += spaceLeftInPacket;
			}

			signalEndOfPacket(MOREPACKETSTOCOME);
			mysend();
			signalStartOfPacket(ISNOTFIRSTPACKET);
			/*
			 * Spawn the writeBytes' responsibility to a new call to handle any
			 * fragmentation of this write
			 */
			writeBytes(data, offset, length - spaceLeftInPacket);
		}
	}

	/* mysend is the low level routine to send data to the oracle server */

	private final void mysend() throws UtilException
	{
		try
		{
			// The flush pushes each packet out at once. The position is reset only after a
			// successful write, so a failed send leaves the buffer as it was.
			socketOutputStream.write(primaryPacketData, 0, numBytesInPrimaryPacketBuffer);
			socketOutputStream.flush();
		}
		catch (java.io.InterruptedIOException e)
		{
			// A timeout or interrupt is reported as error 1018 with the localized 1033 reason.
			// Other I/O errors carry the exception message.
			String localizedString = UtilException.getLocalizedReason(1033, null);
			throw new UtilException(1018, localizedString);
		}
		catch (java.io.IOException e)
		{
			throw new UtilException(1018, e.getMessage());
		}

		numBytesInPrimaryPacketBuffer = 0;
	}

	/* The called routine to send really only exercises mysend */

	public final void send() throws UtilException
	{
		/*
		 * this is after the last write operation, so put in the
		 * end of packet signal
		 */
		this.signalEndOfPacket(LASTPACKETOFREQUEST);

		/* we have something to send, go ahead */
		this.mysend();

		/* We are now using a new packet buffer, so setup a new header */
		this.signalStartOfPacket(ISFIRSTPACKET);
	}

	public void setTransliterator(UtilTransliterator trans)
	{
		transliterator = trans;
	}

	public void setTransliteratorForNationalCharacterSet(UtilTransliterator trans)
	{
		transliteratorForNationalCharset = trans;
	}

	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	public UtilTransliterator getTransliteratorForNationalCharset()
	{
		return transliteratorForNationalCharset;
	}

	public int getPosition() throws UtilException
	{
		throw new java.lang.UnsupportedOperationException("Method getPosition() not implemented.");
	}

	public void setPosition(int pos) throws UtilException
	{
		throw new java.lang.UnsupportedOperationException("Method setPosition() not implemented.");
	}

};
