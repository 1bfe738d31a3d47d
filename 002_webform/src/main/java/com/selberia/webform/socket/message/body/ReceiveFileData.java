/*
 * Holds one uploaded file attachment as a field name, a file name and a file on disk. It is either
 * built from an existing file or parsed from a wire record. The record holds a 4-byte size that
 * includes itself, a fixed-width field name, a fixed-width file name and then the content. The
 * content is copied into a new temporary file in 4 KiB chunks, and the size and input-stream
 * accessors then read from that file.
 */
package com.selberia.webform.socket.message.body;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.converter.ByteConverter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ReceiveFileData extends FileData {
  private String fieldName;
  private String fileName;
  private File file;

  public ReceiveFileData(String fieldName, String fileName, File file) {
    this.fieldName = fieldName;
    this.fileName = fileName;
    this.file = file;
  }

  public ReceiveFileData(InputStream is) throws IOException {
    this.deserialize(is);
  }

  public ReceiveFileData(ByteBuffer in) {
    this.deserialize(in);
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  @Override
  public int getFileSize() {
    return (int)file.length();
  }

  /**
   * Each call opens a new stream that the caller must close; a missing file becomes a
   * ServiceException with FILE_NOT_EXIST.
   */
  @Override
  public InputStream getInputStream() {
    try {
      return new FileInputStream(file);
    } catch (FileNotFoundException e) {
      throw new ServiceException(ServiceError.FILE_NOT_EXIST, e);
    }
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  @Override
  public void deserialize(ByteBuffer in) {
    int bufSize = 1024 * 4;
    int remain = in.getInt();
    // the size field counts itself
    remain -= 4;
    byte[] buf = new byte[FIELD_NAME_SIZE];
    in.get(buf);
    // String.trim strips leading and trailing characters up to space, including NUL, so
    // fixed-width padding does not end up in the name.
    fieldName = ByteConverter.toString(buf).trim();
    remain -= FIELD_NAME_SIZE;
    buf = new byte[FILE_NAME_SIZE];
    in.get(buf);
    fileName = ByteConverter.toString(buf).trim();
    remain -= FILE_NAME_SIZE;
    FileOutputStream fos = null;
    try {
      file = File.createTempFile("wfm_", "_" + fileName);
      fos = new FileOutputStream(file);
      buf = new byte[bufSize];
      // For example, a size of 4 + FIELD_NAME_SIZE + FILE_NAME_SIZE + 10000 leaves remain at
      // 10000, which is copied as 4096, 4096 and 1808 bytes. With remain at 0 the loop still runs
      // once and writes nothing.
      do {
        int readByte = 0;
        if (remain <= bufSize) {
          in.get(buf, 0, remain);
          readByte = remain;
        } else {
          in.get(buf, 0, bufSize);
          readByte = bufSize;
        }
        fos.write(buf, 0, readByte);
        remain -= readByte;
      } while (remain > 0);
    } catch (IOException e) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e1) {
        }
      }
    }
  }

  @Override
  public void deserialize(InputStream is) throws IOException {
    int bufSize = 1024 * 4;
    int remain = ByteConverter.readInt(is);
    // the size field counts itself
    remain -= 4;
    // readFully waits until the whole slice arrives or throws EOFException, where a plain read may
    // return fewer bytes. A short read of the names escapes as an IOException, while one during
    // the content copy is wrapped in a ServiceException.
    DataInputStream dis = new DataInputStream(is);
    byte[] buf = new byte[FIELD_NAME_SIZE];
    dis.readFully(buf);
    fieldName = ByteConverter.toString(buf).trim();
    remain -= FIELD_NAME_SIZE;
    buf = new byte[FILE_NAME_SIZE];
    dis.readFully(buf);
    fileName = ByteConverter.toString(buf).trim();
    remain -= FILE_NAME_SIZE;
    
    FileOutputStream fos = null;
    try {
      file = File.createTempFile("wfm_", "_" + fileName);
      fos = new FileOutputStream(file);
      buf = new byte[bufSize];
      do {
        int readByte = 0;
        if (remain <= bufSize) {
          dis.readFully(buf, 0, remain);
          readByte = remain;
        } else {
          dis.readFully(buf, 0, bufSize);
          readByte = bufSize;
        }
        fos.write(buf, 0, readByte);
        remain -= readByte;
      } while (remain > 0);
    } catch (IOException e) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, e);
    } finally {
      // An error from close is ignored, so the outcome of the copy decides what the caller sees.
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e1) {
        }
      }
    }
  }
}
