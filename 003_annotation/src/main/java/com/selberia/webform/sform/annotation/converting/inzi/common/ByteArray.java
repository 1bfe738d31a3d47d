/*
 * Wraps a mutable byte buffer that both holds raw bytes and converts them to and from big-endian
 * byte, short and int values through ByteBuffer. Each from-method, and each to-method that takes
 * an argument, replaces the held buffer, so later calls without an argument act on the last value
 * stored. read fills the current buffer from a stream and can reverse its bytes, so a caller
 * allocates a buffer of the wanted width, reads it, then decodes it with toShort or toInt.
 */
package com.selberia.webform.sform.annotation.converting.inzi.common;

import com.selberia.webform.sform.annotation.converting.inzi.exception.InvalidInziAnnotationFormatException;
import com.selberia.webform.sform.annotation.converting.inzi.exception.NullBufferException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteArray {
	private byte[] byteArray;
	
	public ByteArray(int bytes)
	{
		byteArray = new byte[bytes];
	}
	
	public ByteArray(byte[] byteArray)
	{
		this.byteArray = byteArray;		
	}
	
	public byte[] get()
	{
		return byteArray;
	}
	
	public void set(byte[] byteArray)
	{
		this.byteArray = byteArray;
	}

	public byte[] fromByte(byte value)
	{
		byteArray = new byte[1];
		byteArray[0] = value;

		return byteArray;
	}

	public byte toByte()
	{
		return byteArray[0];
	}

	public byte toByte(byte[] value)
	{
		byteArray = value;

		return byteArray[0];
	}
	
	public byte[] fromShort(short value)
	{
		byteArray = ByteBuffer.allocate(2).putShort(value).array();
		
		return byteArray;
	}
	
	public short toShort()
	{
		// ByteBuffer reads big-endian, so {0x01, 0x02} gives 258; a buffer shorter than two bytes
		// throws BufferUnderflowException.
		return ByteBuffer.wrap(byteArray).getShort();
	}
	
	public short toShort(byte[] value)
	{
		byteArray = value;
		
		return ByteBuffer.wrap(byteArray).getShort();
	}
	
	public byte[] fromInt(int value)
	{
		byteArray = ByteBuffer.allocate(4).putInt(value).array();
		
		return byteArray;
	}
	
	public int toInt()
	{
		return ByteBuffer.wrap(byteArray).getInt();
	}
	
	public int toInt(byte[] value)
	{
		byteArray = value;
		
		return ByteBuffer.wrap(byteArray).getInt();
	}
	
	public ByteArray read(ByteArrayInputStream bais, boolean bSwap) throws IOException, NullBufferException, InvalidInziAnnotationFormatException
	{
		if(byteArray == null)
			throw new NullBufferException("버퍼에 할당된 메모리가 없습니다.");

		// A single read may return fewer bytes than asked for, or -1 at end of stream, and either
		// case is reported as a format error.
		int readBytes = bais.read(byteArray);
		if(readBytes != byteArray.length)
			throw new InvalidInziAnnotationFormatException(byteArray.length + "바이트의 정보를 읽을 수 없습니다.");

		// Reversing turns little-endian input into the big-endian order the to-methods expect,
		// e.g. {0x02, 0x01} becomes {0x01, 0x02}.
		if(bSwap)
		{
			byteArray = swapByteOrder(byteArray);
		}		
		
		return this;
	}
 
	/**
	 * Builds a new reversed array and leaves the input array unchanged.
	 */
	private byte[] swapByteOrder(byte[] value)
	{
		int idx = value.length;
		byte[] Temp = new byte[idx];

		for(int i = 0; i < idx; i++)
		{
			Temp[i] = value[idx - (i + 1)];
		}
		return Temp;
	}
}
