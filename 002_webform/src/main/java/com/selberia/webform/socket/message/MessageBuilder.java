/*
 * Contract for builders that either assemble an object from their collected fields or read one
 * from a buffer or stream.
 */
package com.selberia.webform.socket.message;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public interface MessageBuilder<T> {
  abstract public T build();

  abstract public T deserialize(ByteBuffer in);

  abstract public T deserialize(InputStream is) throws IOException;
}
