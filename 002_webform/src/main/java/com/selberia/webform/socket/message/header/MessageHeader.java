/*
 * Defines the fixed 21-byte header that frames each socket message: a magic string, a version
 * byte, the total message size, a 3-character command code, a response flag, the body size and a
 * file count. The nested Builder collects field values and either builds a header directly or
 * creates one and fills it from a ByteBuffer or an InputStream. Writing and reading use the same
 * field order, and every write and read path runs checkValidation, so the declared total size must
 * cover the header, the body and a per-file allowance.
 */
package com.selberia.webform.socket.message.header;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.MessageBuilder;
import com.selberia.webform.socket.message.Serializeable;
import com.selberia.webform.socket.message.converter.ByteConverter;
import com.selberia.webform.socket.message.types.Command;

import java.io.DataOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class MessageHeader implements Serializeable {
    /**
     * Unset builder fields stay at zero, null or false, so a header built without totalSize fails
     * validation on serialize because 0 is below the 21-byte minimum.
     */
    public static class Builder implements MessageBuilder<MessageHeader> {
        
        private int _totalSize;
        private Command _command;
        private boolean _isResponse;
        private int _bodySize;
        private int _fileCount;
        
        public Builder() {
            
        }
        
        public Builder totalSize(int totalSize) {
            _totalSize = totalSize;
            
            return this;
        }
        
        public Builder command(Command command) {
            _command = command;
            
            return this;
        }
        
        public Builder isResponse(boolean isResponse) {
            _isResponse = isResponse;
            
            return this;
        }
        
        public Builder bodySize(int bodySize) {
            _bodySize = bodySize;
            
            return this;
        }
        
        public Builder fileCount(int fileCount) {
            _fileCount = fileCount;
            
            return this;
        }
        
        @Override
        public MessageHeader build() {
            return MessageHeader.getInstance(this);
        }
        
        @Override
        public MessageHeader deserialize(ByteBuffer in) {
            // The builder's values are only a starting point here; deserialize overwrites every
            // field from the buffer.
            MessageHeader messageHeader = MessageHeader.getInstance(this);
            messageHeader.deserialize(in);
            
            return messageHeader;
        }
        
        @Override
        public MessageHeader deserialize(InputStream is) throws IOException {
            MessageHeader messageHeader = MessageHeader.getInstance(this);
            messageHeader.deserialize(is);
            return messageHeader;
        }
    }
    
    public static Builder getBuilder() {
        return new Builder();
    }
    
    protected static MessageHeader getInstance(Builder builder) {
        return new MessageHeader(builder);
    }
    
    /**
     * Matches the read layout: 4 magic + 1 version + 4 total size + 3 command + 1 flag + 4 body
     * size + 4 file count = 21, so it must change whenever a field is added or resized.
     */
    public static final int HEADER_SIZE = 21;
    public static final String MASIC = "MLWF";
    public static final byte version = 0x01;
    private int totalSize = 0;
    private Command command;
    protected boolean isResponse = false;
    private int bodySize;
    private int fileCount = 0;
    
    protected MessageHeader(Builder builder) {
        this.totalSize = builder._totalSize;
        this.command = builder._command;
        this.isResponse = builder._isResponse;
        this.bodySize = builder._bodySize;
        this.fileCount = builder._fileCount;
    }
    
    public int getTotalSize() {
        return this.totalSize;
    }
    
    public Command getCommand() {
        return this.command;
    }
    
    public boolean isResponse() {
        return this.isResponse;
    }
    
    public int getBodySize() {
        return this.bodySize;
    }
    
    public int getFileCount() {
        return this.fileCount;
    }
    
    public int getSize() {
        return HEADER_SIZE;
    }
    
    @Override
    public byte[] serialize() {
        // The buffer is sized exactly to the header, so the returned backing array holds just the
        // serialized header.
        ByteBuffer buffer = ByteBuffer.allocate(getSize());
        serialize(buffer);
        return buffer.array();
    }
    
    @Override
    public int serialize(ByteBuffer buffer) {
        // Validation runs before anything is written, so a failing header leaves the buffer or
        // stream untouched.
        checkValidation();
        
        buffer.put(ByteConverter.toBytes(MASIC));
        buffer.put(version);
        // ByteBuffer defaults to big-endian, giving the same int byte order as
        // DataOutputStream.writeInt on the stream path.
        buffer.putInt(this.totalSize);
        buffer.put(ByteConverter.toBytes(this.command.getCode()));
        buffer.put(isResponse ? (byte)1 : (byte)0);
        buffer.putInt(this.bodySize);
        buffer.putInt(this.fileCount);
        
        return getSize();
    }
    
    @Override
    public int serialize(OutputStream os) throws IOException {
        checkValidation();
        
        DataOutputStream dos = null;
        // An existing DataOutputStream is reused rather than wrapped again; the flush at the end
        // pushes the bytes through whichever wrapper is used.
        if(os instanceof DataOutputStream) {
            dos = (DataOutputStream) os;
        }
        else {
            dos = new DataOutputStream(os);
        }
        
        dos.write(ByteConverter.toBytes(MASIC));
        dos.write(version);
        dos.writeInt(this.totalSize);
        dos.write(ByteConverter.toBytes(this.command.getCode()));
        dos.write(isResponse ? (byte)1 : (byte)0);
        dos.writeInt(this.bodySize);
        dos.writeInt(this.fileCount);
        dos.flush();
        return getSize();
    }
    
    @Override
    public void deserialize(ByteBuffer in) {
        byte[] buf = new byte[4];
        // Reading starts at the buffer's current position and advances it by 21 bytes. Fields are
        // assigned as they are read, so an exception midway leaves earlier fields already
        // overwritten.
        in.get(buf);
        String masic = ByteConverter.toString(buf);
        // The magic check ignores case, so lower-case magic bytes are accepted.
        if(masic.equalsIgnoreCase(MASIC) == false) {
            throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "Masic not matched");
        }
        byte inVersion = in.get();
        if(version != inVersion) {
            throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "version not matched");
        }
        
        this.totalSize = in.getInt();
        
        buf = new byte[3];
        in.get(buf);
        String commandCode = ByteConverter.toString(buf);
        this.command = Command.formCode(commandCode);
        if(this.command == Command.UNKNOWN) {
            throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "Unknown command.");
        }
        
        byte reqRes = in.get();
        // The byte is signed, so only values 1 to 127 mean response; 0 and 0x80 to 0xFF read as
        // false. Serialization always writes 0 or 1.
        this.isResponse = reqRes > 0;
        
        this.bodySize = in.getInt();
        
        this.fileCount = in.getInt();
        
        // The size check can only run once totalSize, bodySize and fileCount have all been read.
        checkValidation();
    }
    
    @Override
    public void deserialize(InputStream is) throws IOException {
        byte[] buf = new byte[4];
        // readFully blocks until all 4 bytes arrive, or throws EOFException if the stream ends
        // first.
        new DataInputStream(is).readFully(buf);
        String masic = ByteConverter.toString(buf);
        if(masic.equalsIgnoreCase(MASIC) == false) {
            throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "Masic not matched");
        }
        byte inVersion = (byte)is.read();
        if(version != inVersion) {
            throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "version not matched");
        }
        
        this.totalSize = ByteConverter.readInt(is);
        
        buf = new byte[3];
        new DataInputStream(is).readFully(buf);
        String commandCode = ByteConverter.toString(buf);
        this.command = Command.formCode(commandCode);
        if(this.command == Command.UNKNOWN) {
            throw new ServiceException(ServiceError.INVALID_REQUEST_PARAMETER, "Unknown command.");
        }
        
        byte reqRes = (byte)is.read();
        this.isResponse = reqRes > 0;
        
        this.bodySize = ByteConverter.readInt(is);
        
        this.fileCount = ByteConverter.readInt(is);
        
        checkValidation();
    }
    
    /**
     * Each file is allowed 300 bytes. For example, bodySize 100 and fileCount 2 give 21 + 100 +
     * 600 = 721, so a totalSize of 720 throws. The method either throws or returns true and never
     * returns false.
     */
    public boolean checkValidation() {
        int minSize = getSize() + getBodySize() + getFileCount() * 300;
        if(getTotalSize() < minSize) {
            throw new ServiceException(ServiceError.INTERNAL_SERVER_ERROR, "Message checkValidation error. total size less than minSize.");
        }
        
        return true;
    }
}
