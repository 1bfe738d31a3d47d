/*
 * Represents a server reply on the socket protocol, in the same format as a request but with the
 * header flagged as a response. Its Builder holds a header, a body, a file list and a command.
 * build() fills in a header from the command when none is given, and deserialize on the builder
 * returns a fresh instance that has parsed itself. Parsing consumes the header, the body and then
 * the announced number of file records, in that order, from a single source, and ends with
 * checkValidation.
 */
package com.selberia.webform.socket.message;

import com.selberia.webform.socket.message.body.FileData;
import com.selberia.webform.socket.message.body.ReceiveFileData;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.Command;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class ResponseMessage extends Message<ResponseBody> {

  public static class Builder implements MessageBuilder<ResponseMessage> {
    private MessageHeader _header;
    private ResponseBody _body;
    private List<FileData> _fileDataList;
    private Command _command;

    public Builder header(MessageHeader header) {
      _header = header;
      return this;
    }

    public Builder body(ResponseBody body) {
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
    public ResponseMessage build() {
      // With no header but a command, a header is derived with isResponse true, fileCount 0 and
      // sizes taken from the body, so the body must be set first. For example, a 40-byte body
      // yields bodySize 40 and totalSize HEADER_SIZE + 40. A supplied header is used as is, even
      // if a command is also set.
      if (_header == null && _command != null) {
        _header = MessageHeader.getBuilder().totalSize(MessageHeader.HEADER_SIZE + _body.getSize())
          .command(_command).isResponse(true).bodySize(_body.getSize()).fileCount(0).build();
      }
      return ResponseMessage.getInstance(this);
    }

    @Override
    public ResponseMessage deserialize(ByteBuffer in) {
      ResponseMessage msg = ResponseMessage.getInstance(this);
      msg.deserialize(in);
      return msg;
    }

    @Override
    public ResponseMessage deserialize(InputStream is) throws IOException {
      // The stream is read directly into a new instance, replacing the header and body the builder
      // supplied.
      ResponseMessage msg = ResponseMessage.getInstance(this);
      msg.deserialize(is);
      return msg;
    }
  }

  protected static ResponseMessage getInstance(Builder builder) {
    return new ResponseMessage(builder);
  }
  
  public static Builder getBuilder() {
    return new Builder();
  }

  protected ResponseMessage(MessageHeader header, ResponseBody body, List<FileData> fileDataList) {
    super(header, body, fileDataList);
  }

  protected ResponseMessage(MessageHeader header, ResponseBody body) {
    this(header, body, null);
  }

  protected ResponseMessage(Builder builder) {
    this(builder._header, builder._body, builder._fileDataList);
  }
  
  @Override
  public void deserialize(ByteBuffer in) {
    // Header
    header = MessageHeader.getBuilder().deserialize(in);
    // Body
    body = ResponseBody.getBuilder().deserialize(in);
    // FileList
    if (header.getFileCount() > 0) {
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
    body = ResponseBody.getBuilder().deserialize(is);
    // FileList
    if (header.getFileCount() > 0) {
      // Each ReceiveFileData consumes the number of bytes its own size field claims, so the next
      // iteration starts where that record ends.
      for (int i = 0; i < header.getFileCount(); i++) {
        FileData fileData = new ReceiveFileData(is);
        addFileData(fileData);
      }
    }
    checkValidation();
  }
}
