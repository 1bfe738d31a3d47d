/*
 * Pairs an annotation byte array with the byte order used to interpret it. The array reference is
 * stored and returned as given, with no copy, and both fields can be replaced through the setters.
 */
package com.selberia.webform.sform.annotation.embedding.Tiff;

import java.nio.ByteOrder;

public class TiffImageAnnotationBuffer {

    private byte[] 	imageAnnotationBuffer;
    private ByteOrder 	byteOrder;

    public TiffImageAnnotationBuffer( byte[] imageAnnotationBuffer, ByteOrder byteOrder ) {
        this.imageAnnotationBuffer = imageAnnotationBuffer;        
        this.byteOrder 	= byteOrder;
    }

    public byte[] getImageAnnotationBuffer() {
        return imageAnnotationBuffer;
    }

    public void setImageAnnotationBuffer(byte[] imageAnnotationBuffer) {
        this.imageAnnotationBuffer = imageAnnotationBuffer;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
    }
    
}
