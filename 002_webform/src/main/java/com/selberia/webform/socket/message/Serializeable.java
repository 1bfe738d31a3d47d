/*
 * Common contract for objects that write themselves to a byte array, a ByteBuffer or an
 * OutputStream and fill themselves back in from a buffer or stream.
 */
package com.selberia.webform.socket.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public interface Serializeable {
  abstract public byte[] serialize();

  // 직렬화 하고, 그 길이(바이트 사이즈)를 반환한다.
  abstract public int serialize(ByteBuffer buffer);

  abstract public int serialize(OutputStream os) throws IOException;

  abstract public void deserialize(ByteBuffer buffer);

  abstract public void deserialize(InputStream is) throws IOException;
}
