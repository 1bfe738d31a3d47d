/*
 * Holds a header, a typed body and an optional list of file attachments, and writes them in that
 * fixed order (header, body, then each file) into a ByteBuffer or onto an OutputStream. Both write
 * paths first run checkValidation, which compares the counts recorded in the header with the
 * body's own size and the number of attached files. The header must therefore be filled in to
 * match the body and attachments before sending. The byte-array form sizes its buffer from the
 * header's total size. Reading is left to subclasses.
 */
package com.selberia.webform.socket.message;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.body.CommonBody;
import com.selberia.webform.socket.message.body.FileData;
import com.selberia.webform.socket.message.header.MessageHeader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class Message<T extends CommonBody> implements Serializeable {

  protected MessageHeader header;
  protected T body;
  /**
   * May stay null; hasFile and getFileCount treat null the same as empty, and addFileData creates
   * the list on first use.
   */
  protected List<FileData> fileDataList;

  protected Message(MessageHeader header, T body, List<FileData> fileDataList) {
    this.header = header;
    this.body = body;
    this.fileDataList = fileDataList;
  }
  
  public MessageHeader getHeader() {
    return header;
  }

  public T getBody() {
    return body;
  }

  public List<FileData> getFileDataList() {
    return fileDataList;
  }

  public boolean hasFile() {
    if (fileDataList == null || fileDataList.isEmpty()) {
      return false;
    } else {
      return true;
    }
  }

  public int getFileCount() {
    if (fileDataList == null || fileDataList.isEmpty()) {
      return 0;
    } else {
      return fileDataList.size();
    }
  }

  public void addFileData(FileData fileData) {
    if (fileDataList == null) {
      fileDataList = new ArrayList<FileData>();
    }
    fileDataList.add(fileData);
  }

  /**
   * Taken from the header rather than summed from the parts, so serialize() allocates exactly what
   * the header claims; if the parts write more bytes than that, ByteBuffer.put throws
   * BufferOverflowException.
   */
  public int getSize() {
    return header.getTotalSize();
  }

  @Override
  public byte[] serialize() {
    ByteBuffer buffer = ByteBuffer.allocate(getSize());
    serialize(buffer);
    return buffer.array();
  }

  @Override
  public int serialize(ByteBuffer out) {
    // Validation runs before any byte is written, so a mismatched message throws ServiceException
    // without leaving partial output in the buffer.
    checkValidation();
    int size = 0;
    // Header
    size += header.serialize(out);
    // Body
    size += body.serialize(out);
    // FileList
    if (hasFile()) {
      for (FileData fileData : fileDataList) {
        size += fileData.serialize(out);
      }
      return size;
    }

    return size;
  }

  @Override
  public int serialize(OutputStream os) throws IOException {
    checkValidation();
    DataOutputStream dos = null;
    // An existing DataOutputStream is reused rather than wrapped again; the wrapper is never
    // closed here, so the caller keeps ownership of the underlying stream.
    if (os instanceof DataOutputStream) {
      dos = (DataOutputStream)os;
    } else {
      dos = new DataOutputStream(os);
    }

    int size = 0;
    // Header
    size += header.serialize(dos);
    // Body
    size += body.serialize(dos);
    // FileList
    if (hasFile()) {
      for (FileData fileData : fileDataList) {
        size += fileData.serialize(dos);
      }
      return size;
    }
    
    return size;
  }

  /**
   * Each check throws instead of returning false, so true is the only normal result. Example: a
   * header with fileCount 2 and one attached file fails the fileCount check. The header's body
   * size must equal body.getSize(), which is the payload length plus 6.
   */
  public boolean checkValidation() {
    if (header == null) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Message checkValidation error. header is null.");
    }
    if (body == null) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Message checkValidation error. body is null.");
    }
    if (header.getTotalSize() != getSize()) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Message checkValidation error. total size miss matched.");
    }
    if (header.getBodySize() != body.getSize()) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Message checkValidation error. body size miss matched.");
    }
    if (header.getFileCount() != getFileCount()) {
      throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Message checkValidation error. fileCount miss matched.");
    }
    return true;
  }

  /**
   * Each concrete message defines how its header, body and files are read back.
   */
  @Override
  abstract public void deserialize(ByteBuffer in);

  @Override
  abstract public void deserialize(InputStream is) throws IOException;
}
