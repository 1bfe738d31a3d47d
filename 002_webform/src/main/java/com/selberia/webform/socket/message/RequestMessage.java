/*
 * Represents a client request on the socket protocol and converts it to and from its wire form.
 * The nested Builder collects a header, a body, attached files and a command. build() can derive
 * the header from the command and the body, and the builder's deserialize methods create an
 * instance and let it parse itself. Parsing reads the header first, then the body, then as many
 * file records as the header announces, all from one buffer or stream, and finishes with
 * checkValidation.
 */
package com.selberia.webform.socket.message;

import com.selberia.webform.socket.message.body.FileData;
import com.selberia.webform.socket.message.body.ReceiveFileData;
import com.selberia.webform.socket.message.body.RequestBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.Command;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class RequestMessage extends Message<RequestBody> {

  public static class Builder implements MessageBuilder<RequestMessage> {
    private MessageHeader _header;
    private RequestBody _body;
    private List<FileData> _fileDataList;
    private Command _command;

    public Builder header(MessageHeader header) {
      _header = header;
      return this;
    }

    public Builder body(RequestBody body) {
      _body = body;
      return this;
    }

    public Builder fileDataList(List<FileData> fileDataList) {
      _fileDataList = fileDataList;
      return this;
    }

    public Builder command(Command command) {
      _command = command;
      return this;
    }

    @Override
    public RequestMessage build() {
      // A header is generated only when none was supplied and a command was set; otherwise the
      // given header, or null, is used. _body must already be set here because its size is read.
      // For example, a 100-byte body gives bodySize 100 and totalSize HEADER_SIZE + 100, with no
      // files counted and isResponse false.
      if (_header == null && _command != null) {
        _header = MessageHeader.getBuilder().totalSize(MessageHeader.HEADER_SIZE + _body.getSize())
          .command(_command).isResponse(false).bodySize(_body.getSize()).fileCount(0).build();
      }
      return RequestMessage.getInstance(this);
    }

    @Override
    public RequestMessage deserialize(ByteBuffer in) {
      // The instance starts with whatever the builder holds, and parsing then replaces its header
      // and body.
      RequestMessage msg = RequestMessage.getInstance(this);
      msg.deserialize(in);
      return msg;
    }

    @Override
    public RequestMessage deserialize(InputStream is) throws IOException {
      RequestMessage msg = RequestMessage.getInstance(this);
      msg.deserialize(is);
      return msg;
    }
  }

  protected static RequestMessage getInstance(Builder builder) {
    return new RequestMessage(builder);
  }
  
  public static Builder getBuilder() {
    return new Builder();
  }

  protected RequestMessage(MessageHeader header, RequestBody body, List<FileData> fileDataList) {
    super(header, body, fileDataList);
  }

  protected RequestMessage(MessageHeader header, RequestBody body) {
    this(header, body, null);
  }

  protected RequestMessage(Builder builder) {
    this(builder._header, builder._body, builder._fileDataList);
  }

  @Override
  public void deserialize(ByteBuffer in) {
    // Header
    header = MessageHeader.getBuilder().deserialize(in);
    // Body
    body = RequestBody.getBuilder().deserialize(in);
    // FileList
    if (header.getFileCount() > 0) {
      // The header must be parsed first because its file count decides how many records follow the
      // body; a count of zero or less reads none.
      for (int i = 0; i < header.getFileCount(); i++) {
        FileData fileData = new ReceiveFileData(in);
        addFileData(fileData);
      }
    }
    checkValidation();
  }

  @Override
  public void deserialize(InputStream is) throws IOException {
    // Header
    header = MessageHeader.getBuilder().deserialize(is);
    // Body
    body = RequestBody.getBuilder().deserialize(is);
    // FileList
    if (header.getFileCount() > 0) {
      for (int i = 0; i < header.getFileCount(); i++) {
        FileData fileData = new ReceiveFileData(is);
        addFileData(fileData);
      }
    }
    checkValidation();
  }
}
