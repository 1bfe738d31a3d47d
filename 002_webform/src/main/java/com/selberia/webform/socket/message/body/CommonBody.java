/*
 * Represents a message body as a typed byte payload, framed as a 2-byte type code, a 4-byte length
 * and the raw bytes. Subclass builders collect the type and the data (raw bytes, a string or a
 * JSON-encoded object), and the protected constructor copies them, taking the length from the
 * array. Writing and reading use the same layout. Deserialize overwrites the fields of an existing
 * instance, which is why subclass builders create an instance first and then fill it from input.
 */
package com.selberia.webform.socket.message.body;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.MessageBuilder;
import com.selberia.webform.socket.message.Serializeable;
import com.selberia.webform.socket.message.converter.ByteConverter;
import com.selberia.webform.socket.message.types.BodyDataTypes;

import java.io.DataOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class CommonBody implements Serializeable {
  private BodyDataTypes dataType;
  /**
   * Kept separately from data so that a body with null data still writes a length field of 0.
   */
  private int dataSize;
  private byte[] data;

  abstract public static class Builder<T extends CommonBody> implements MessageBuilder<T> {
    /**
     * Defaults to EMPTY, so a builder that is never given data yields an EMPTY body with null
     * data.
     */
    private BodyDataTypes _dataType = BodyDataTypes.EMPTY;
    private byte[] _data;

    public BodyDataTypes get_dataType() {
      return _dataType;
    }

    public byte[] get_data() {
      return _data;
    }

    public Builder<T> dataType(BodyDataTypes dataType) {
      _dataType = dataType;
      return this;
    }

    public Builder<T> data(byte[] data) {
      _data = data;
      return this;
    }

    public Builder<T> data(String data) {
      // Setting the type here is a side effect; a later dataType call on the same builder
      // overrides it.
      _dataType = BodyDataTypes.STRING;
      _data = ByteConverter.toBytes(data);
      return this;
    }

    public Builder<T> dataJson(Object data) throws JsonProcessingException {
      ObjectMapper mapper = new ObjectMapper();
      // If Jackson fails, the exception is thrown before either builder field changes. The type is
      // set after data, so it ends as JSON.
      data(mapper.writeValueAsBytes(data));
      _dataType = BodyDataTypes.JSON;
      return this;
    }

    @Override
    abstract public T build();
  }
  
  protected CommonBody(Builder builder) {
    this.dataType = builder._dataType;
    this.dataSize = (builder._data == null) ? 0 : builder._data.length;
    // Stores the builder's array itself, so later changes to that array show up in the body.
    this.data = builder._data;
  }

  public BodyDataTypes getDataType() {
    return dataType;
  }

  public int getDataSize() {
    return dataSize;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Example: a 10-byte payload gives 16 bytes on the wire.
   */
  public int getSize() {
    // 2-byte type code + 4-byte data size
    return dataSize + 6;
  }

  @Override
  public byte[] serialize() {
    ByteBuffer buffer = ByteBuffer.allocate(getSize());
    serialize(buffer);
    return buffer.array();
  }

  // 직렬화 하고, 그 길이(바이트 사이즈)를 반환한다.
  @Override
  public int serialize(ByteBuffer buffer) {
    checkValidation();
    // Must produce exactly 2 bytes, because deserialize reads the type code from a fixed 2-byte
    // field.
    buffer.put(ByteConverter.toBytes(dataType.getCode()));
    buffer.putInt(dataSize);
    if (data != null) {
      buffer.put(data);
    }
    // Returns the computed frame size rather than counting the bytes written.
    return getSize();
  }

  @Override
  public int serialize(OutputStream os) throws IOException {
    checkValidation();
    DataOutputStream dos = null;
    if (os instanceof DataOutputStream) {
      dos = (DataOutputStream)os;
    } else {
      dos = new DataOutputStream(os);
    }
    dos.write(ByteConverter.toBytes(dataType.getCode()));
    dos.writeInt(dataSize);
    if (data != null) {
      dos.write(data);
    }
    return getSize();
  }

  @Override
  public void deserialize(ByteBuffer in) {
    // The type code is read from exactly 2 bytes; an unknown code stops with ServiceException
    // before the length is read.
    byte[] buf = new byte[2];
    in.get(buf);
    String dataTypeCode = ByteConverter.toString(buf);
    dataType = BodyDataTypes.fromCode(dataTypeCode);
    if (dataType == BodyDataTypes.UNKNOWN) {
      throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "Unknown body data type.");
    }
    // A negative length makes the array allocation throw NegativeArraySizeException, and a length
    // beyond the remaining bytes makes get throw BufferUnderflowException.
    dataSize = in.getInt();
    data = new byte[dataSize];
    in.get(data);
    checkValidation();
  }

  @Override
  public void deserialize(InputStream is) throws IOException {
    byte[] buf = new byte[2];
    // readFully blocks until all bytes arrive or throws EOFException. The DataInputStream wrappers
    // are not closed, so the caller's stream stays open and keeps its position for later reads.
    new DataInputStream(is).readFully(buf);
    String dataTypeCode = ByteConverter.toString(buf);
    dataType = BodyDataTypes.fromCode(dataTypeCode);
    if (dataType == BodyDataTypes.UNKNOWN) {
      throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "Unknown body data type.");
    }
    dataSize = ByteConverter.readInt(is);
    data = new byte[dataSize];
    new DataInputStream(is).readFully(data);
    checkValidation();
  }

  public boolean checkValidation() {
    // Only a non-null payload is checked; the constructor sets a size of 0 when data is null.
    if (data != null) {
      if (getDataSize() != data.length) {
        throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Body checkValidation error. data size miss matched.");
      }
    }
    return true;
  }
}
