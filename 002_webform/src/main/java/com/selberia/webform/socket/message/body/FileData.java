/*
 * Abstract file attachment whose subclasses supply a field name, a file name, a declared size and
 * a content stream. It frames these as a 4-byte record length, a 50-byte field name, a 256-byte
 * file name and the content copied in 4 KB chunks. getSize relies on the declared file size, while
 * the copy follows whatever the stream yields. Each serialize call closes the stream returned by
 * getInputStream once copying ends.
 */
package com.selberia.webform.socket.message.body;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.Serializeable;
import com.selberia.webform.socket.message.converter.ByteConverter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class FileData implements Serializeable {
  public static final int FIELD_NAME_SIZE = 50;
  public static final int FILE_NAME_SIZE = 256;

  abstract public String getFieldName();
  abstract public String getFileName();
  abstract public int getFileSize();
  abstract public InputStream getInputStream();

  /**
   * Example: a 1000-byte file gives 4 + 50 + 256 + 1000 = 1310 bytes.
   */
  public int getSize() {
    int size = 0;
    // 4-byte size field
    size += 4;
    size += FIELD_NAME_SIZE;
    size += FILE_NAME_SIZE;
    size += getFileSize();
    return size;
  }

  @Override
  public byte[] serialize() {
    ByteBuffer buffer = ByteBuffer.allocate(getSize());
    serialize(buffer);
    return buffer.array();
  }

  @Override
  public int serialize(ByteBuffer buffer) {
    int readTotal = 0;
    // The length written covers the whole record, including this field and both name fields, not
    // only the content.
    buffer.putInt(getSize());
    // Names are written into fixed-width fields of 50 and 256 bytes, and readers depend on those
    // widths.
    buffer.put(ByteConverter.toBytes(getFieldName(), FIELD_NAME_SIZE));
    buffer.put(ByteConverter.toBytes(getFileName(), FILE_NAME_SIZE));

    InputStream fis = getInputStream();
    int bufSize = 1024 * 4;
    byte[] buf = new byte[bufSize];
    try {
      while (true) {
        // The loop stops on the first read that returns 0 or less; each positive chunk is copied
        // straight into the buffer.
        int readByte = fis.read(buf);
        readTotal += readByte;
        if (readByte > 0) {
          buffer.put(buf, 0, readByte);
        } else {
          break;
        }
      }
    } catch (IOException e) {
      // The ByteBuffer variant cannot declare IOException, so read failures are rethrown as an
      // unchecked ServiceException.
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
    } finally {
      if (fis != null) {
        try {
          // Close failures are swallowed so they do not hide the result or an exception already
          // thrown.
          fis.close();
        } catch (IOException e1) {
        }
      }
    }
    return readTotal;
  }

  @Override
  public int serialize(OutputStream os) throws IOException {
    int readTotal = 0;
    DataOutputStream dos = null;
    if (os instanceof DataOutputStream) {
      dos = (DataOutputStream)os;
    } else {
      dos = new DataOutputStream(os);
    }
    dos.writeInt(getSize());
    dos.write(ByteConverter.toBytes(getFieldName(), FIELD_NAME_SIZE));
    dos.write(ByteConverter.toBytes(getFileName(), FILE_NAME_SIZE));
    
    InputStream fis = getInputStream();
    int bufSize = 1024 * 4;
    byte[] buf = new byte[bufSize];
    try {
      while (true) {
        // Unlike the buffer variant, read and write failures propagate as IOException, and the
        // input stream is still closed in finally.
        int readByte = fis.read(buf);
        readTotal += readByte;
        if (readByte > 0) {
          dos.write(buf, 0, readByte);
        } else {
          break;
        }
      }
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e1) {
        }
      }
    }
    return readTotal;
  }
}
