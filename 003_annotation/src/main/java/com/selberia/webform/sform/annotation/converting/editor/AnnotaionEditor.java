/*
 * Contract for loading a document from a stream, rotating one of its pages, and writing it out.
 */
package com.selberia.webform.sform.annotation.converting.editor;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;

import java.io.InputStream;
import java.io.OutputStream;

public interface AnnotaionEditor {
    void open(InputStream is) throws AnnotationException;

    void save(OutputStream os) throws AnnotationException;

    /**
     * The caller passes in the page width and height along with the page index and angle.
     */
    void rotate(int pageIndex, float angle, float pageWidth, float pageHeight) throws AnnotationException;
}
