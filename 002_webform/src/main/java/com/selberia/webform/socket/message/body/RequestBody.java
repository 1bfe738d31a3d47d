/*
 * Concrete body type with no fields of its own. Its Builder either builds a body from the
 * collected type and data, or creates a body from the builder's current settings and then
 * overwrites them by reading from a buffer or stream.
 */
package com.selberia.webform.socket.message.body;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class RequestBody extends CommonBody {

  public static class Builder extends CommonBody.Builder<RequestBody> {
    @Override
    public RequestBody build() {
      return RequestBody.getInstance(this);
    }
    
    @Override
    public RequestBody deserialize(ByteBuffer in) {
      // Any type or data set on the builder only seeds this instance; deserialize replaces the
      // type, size and data from the input.
      RequestBody requestBody = RequestBody.getInstance(this);
      requestBody.deserialize(in);
      return requestBody;
    }
    
    @Override
    public RequestBody deserialize(InputStream is) throws IOException {
      RequestBody requestBody = RequestBody.getInstance(this);
      requestBody.deserialize(is);
      return requestBody;
    }
  }
  
  /**
   * The Builder creates every instance through this factory.
   */
  protected static RequestBody getInstance(RequestBody.Builder builder) {
    return new RequestBody(builder);
  }
  
  public static RequestBody.Builder getBuilder() {
    return new RequestBody.Builder();
  }

  protected RequestBody(RequestBody.Builder builder) {
    super(builder);
  }
}
