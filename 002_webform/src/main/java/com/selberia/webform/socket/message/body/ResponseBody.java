/*
 * Carries a response's status code, error code and optional text message in binary form, and hands
 * the remaining fields to CommonBody. The layout is the status int, the error int, the message
 * byte length, the UTF-8 message bytes, then whatever the parent writes. The serialize and
 * deserialize methods must keep this order in step. Builder starts from internal-server-error
 * codes unless setOk or an error setter replaces them. It creates instances through getInstance,
 * both to build and to read.
 */
package com.selberia.webform.socket.message.body;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.socket.message.converter.ByteConverter;

import java.io.DataOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ResponseBody extends CommonBody {
    
    protected int statusCode;
    protected int errorCode;
    /**
     * Holds the encoded byte count, not the character count, and stays 0 for a null or empty
     * message; "OK" gives 2.
     */
    protected int messageLength;
    protected String message;
    
    public static class Builder extends CommonBody.Builder<ResponseBody> {
        /**
         * A builder used with no setter therefore yields an internal-server-error response.
         */
        protected int _statusCode = ServiceError.INTERNAL_SERVER_ERROR.getStatus();
        protected int _errorCode = ServiceError.INTERNAL_SERVER_ERROR.getErrorCode();
        protected String _message;
        
        public Builder statusCode(int statusCode) {
            this._statusCode = statusCode;
            return this;
        }
        
        public Builder errorCode(int errorCode) {
            this._errorCode = errorCode;
            return this;
        }
        
        public Builder message(String message) {
            this._message = message;
            return this;
        }
        
        public Builder setOk() {
            this._statusCode = 200;
            this._errorCode = 0;
            this._message = "OK";
            return this;
        }
        
        /**
         * Falls back to INTERNAL_SERVER_ERROR codes when the exception carries no ServiceError,
         * but the text is always the exception's own message.
         */
        public Builder setError(ServiceException e) {
            ServiceError error = e.getServiceError();
            if(error != null) {
                return setServiceError(error, e.getMessage());
            }
            
            return setServiceError(ServiceError.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        
        public Builder setServiceError(ServiceError error) {
            return setServiceError(error, error.getDescription());
        }
        
        public Builder setServiceError(ServiceError error, String message) {
            this._statusCode = error.getStatus();
            this._errorCode = error.getErrorCode();
            this._message = message;
            return this;
        }
        
        @Override
        public ResponseBody build() {
            return ResponseBody.getInstance(this);
        }
        
        @Override
        public ResponseBody deserialize(ByteBuffer in) {
            // The instance first takes the builder's current values, then the fields read from the
            // buffer overwrite them.
            ResponseBody responseBody = ResponseBody.getInstance(this);
            responseBody.deserialize(in);
            return responseBody;
        }
        
        @Override
        public ResponseBody deserialize(InputStream is) throws IOException {
            ResponseBody responseBody = ResponseBody.getInstance(this);
            responseBody.deserialize(is);
            return responseBody;
        }
    }
    
    protected static ResponseBody getInstance(Builder builder) {
        return new ResponseBody(builder);
    }
    
    public static Builder getBuilder() {
        return new Builder();
    }
    
    protected ResponseBody(Builder builder) {
        super(builder);
        
        this.statusCode = builder._statusCode;
        this.errorCode = builder._errorCode;
        this.message = builder._message;
        // Measures the message with the same UTF-8 conversion that serialize uses, so getSize
        // matches the bytes written even when multi-byte characters make it longer than
        // message.length().
        if(message != null && !message.isEmpty()) {
            byte[] messageBinary = ByteConverter.toBytes(this.message);
            this.messageLength = messageBinary.length;
        }
    }
    
    @Override
    public int getSize() {
        // The 12 covers the three 4-byte ints; message "OK" gives 12 + 2 + the parent's size.
        return 12 + this.messageLength + super.getSize();
    }
    
    /**
     * Only errorCode decides success; statusCode is not consulted, so error code 0 with any status
     * counts as success.
     */
    public boolean isSuccess() {
        if(this.errorCode == 0) {
            return true;
        }
        
        return false;
    }
    
    public int getStatusCode() {
        return this.statusCode;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    @Override
    public int serialize(ByteBuffer buffer) {
        buffer.putInt(this.statusCode);
        buffer.putInt(this.errorCode);
        // Null and empty messages both write length 0, so a reader cannot tell them apart.
        if(this.message != null && !this.message.isEmpty()) {
            byte[] messageBinary = ByteConverter.toBytes(this.message);
            buffer.putInt(messageBinary.length);
            buffer.put(messageBinary);
        }
        else {
            buffer.putInt(0);
        }
        
        super.serialize(buffer);
        
        // Reports getSize rather than counting the bytes written, which holds only while
        // messageLength matches the encoded message.
        return getSize();
    }
    
    @Override
    public int serialize(OutputStream os) throws IOException {
        DataOutputStream dos = null;
        // Reuses a caller's DataOutputStream and wraps any other stream so writeInt emits 4
        // big-endian bytes.
        if(os instanceof DataOutputStream) {
            dos = (DataOutputStream) os;
        }
        else {
            dos = new DataOutputStream(os);
        }
        
        dos.writeInt(this.statusCode);
        dos.writeInt(this.errorCode);
        if(this.message != null && !this.message.isEmpty()) {
            byte[] messageBinary = ByteConverter.toBytes(this.message);
            dos.writeInt(messageBinary.length);
            dos.write(messageBinary);
        }
        else {
            dos.writeInt(0);
        }
        super.serialize(dos);
        
        return getSize();
    }
    
    @Override
    public void deserialize(ByteBuffer in) {
        this.statusCode = in.getInt();
        this.errorCode = in.getInt();
        this.messageLength = in.getInt();
        // A length of 0 or less skips the message bytes entirely.
        if(this.messageLength > 0) {
            byte[] messageBinary = new byte[this.messageLength];
            in.get(messageBinary);
            this.message = ByteConverter.toString(messageBinary);
        }
        
        super.deserialize(in);
    }
    
    @Override
    public void deserialize(InputStream is) throws IOException {
        // The three ints are read as 4 big-endian bytes each, matching DataOutputStream.writeInt
        // on the writing side.
        this.statusCode = ByteConverter.readInt(is);
        this.errorCode = ByteConverter.readInt(is);
        this.messageLength = ByteConverter.readInt(is);
        if(this.messageLength > 0) {
            byte[] messageBinary = new byte[this.messageLength];
            // readFully keeps reading until every message byte arrives or throws EOFException, so
            // a partial read cannot shorten the text silently.
            new DataInputStream(is).readFully(messageBinary);
            this.message = ByteConverter.toString(messageBinary);
        }
        
        super.deserialize(is);
    }
}
