/*
 * Embeds an annotation byte payload into a TIFF image's root IFD as two custom tags and writes the
 * result through a jaiimageio TIFF writer. One tag holds the payload bytes and the other holds its
 * length. setOutput must be called first, because it creates the writer and binds it to an
 * ImageOutputStream. The two-argument writeIFormAnnotation writes a whole image carrying the new
 * metadata. The three-argument form replaces the metadata of an image already in the output and
 * then disposes the writer. main reads an image and its annotation with TiffDataReader and writes
 * them into a second file.
 */
package com.selberia.webform.sform.annotation.embedding.Tiff;

import com.github.jaiimageio.impl.plugins.tiff.TIFFIFD;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;
import com.github.jaiimageio.plugins.tiff.TIFFField;
import com.github.jaiimageio.plugins.tiff.TIFFTag;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

public class TiffDataWriter {
    
    /** Image writer for write Info data of TIFF file. */
    private TIFFImageWriter tiffImageWriter = null;

    /**
     * Sets output.
     *
     * @param os Output stream
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void setOutput(OutputStream os) throws IOException {
        // Only the first call creates and binds the writer, so later calls with another stream are
        // ignored.
        if( this.tiffImageWriter == null ) {
            this.tiffImageWriter = new TIFFImageWriter(new TIFFImageWriterSpi());
            ImageOutputStream ios = ImageIO.createImageOutputStream(os);
            this.tiffImageWriter.setOutput(ios);
        }
    }
    
    /**
     * Needs setOutput beforehand and TIFF metadata on the image, because the cast below fails on
     * any other metadata class.
     */
    public void writeIFormAnnotation(IIOImage iioImage, byte[] data) throws IOException {
        TIFFImageMetadata metadata = (TIFFImageMetadata)iioImage.getMetadata();
        TIFFIFD ifd = metadata.getRootIFD();
      
        // Existing entries are removed first so that each tag number appears once and a repeated
        // write replaces the annotation.
        if (ifd.containsTIFFField(TiffTag.IFORM_ANNOT.getNumber())) {
            ifd.removeTIFFField(TiffTag.IFORM_ANNOT.getNumber());
        }
      
        if (ifd.containsTIFFField(TiffTag.IFORM_ANNOT_LEN.getNumber())) {
            ifd.removeTIFFField(TiffTag.IFORM_ANNOT_LEN.getNumber());
        }
      
        //Annotation tag and field
        TIFFTag tagAnnot = new TIFFTag(TiffTag.IFORM_ANNOT.getName(),
                							TiffTag.IFORM_ANNOT.getNumber(),
                							TiffTag.IFORM_ANNOT.getDataTypes());
        // The count equals the array length, so a 120-byte payload becomes a field of count 120.
        TIFFField fieldAnnot = new TIFFField(tagAnnot, tagAnnot.getDataTypes(), data.length, data);
        ifd.addTIFFField(fieldAnnot);
      
        //Annotation-length tag and field
        TIFFTag tagAnnotLen = new TIFFTag( TiffTag.IFORM_ANNOT_LEN.getName(),
									                TiffTag.IFORM_ANNOT_LEN.getNumber(),
									                TiffTag.IFORM_ANNOT_LEN.getDataTypes());
        // The length tag holds one LONG value, so a 120-byte payload stores {120}.
        long[] annotLen = new long[1];
        annotLen[0] = data.length;
           
        TIFFField fieldAnnotLen = new TIFFField(tagAnnotLen, tagAnnotLen.getDataTypes(), 1, annotLen);
        ifd.addTIFFField(fieldAnnotLen);
        
        // Rebuilds metadata from the edited IFD, and the writer uses it as the image metadata.
        IIOMetadata newMetaData = ifd.getAsMetadata();
        
        ImageWriteParam writeParam =  this.tiffImageWriter.getDefaultWriteParam();
        // MODE_COPY_FROM_METADATA makes the writer take the compression settings from the image
        // metadata instead of choosing its own.
        writeParam.setCompressionMode(ImageWriteParam.MODE_COPY_FROM_METADATA);
                
        // flush pushes buffered bytes to the underlying stream but leaves it open.
        this.tiffImageWriter.write(newMetaData, iioImage, writeParam);
        ((ImageOutputStream)this.tiffImageWriter.getOutput()).flush();
      
    }
    
    /**
     * Unlike the two-argument form, this edits an image that is already in the output, chosen by
     * imageIndex, and writes no pixels.
     */
    public void writeIFormAnnotation(IIOImage iioImage, int imageIndex, byte[] data) throws IOException {
        TIFFImageMetadata metadata = (TIFFImageMetadata)iioImage.getMetadata();
        TIFFIFD ifd = metadata.getRootIFD();
      
        if (ifd.containsTIFFField(TiffTag.IFORM_ANNOT.getNumber())) {
            ifd.removeTIFFField(TiffTag.IFORM_ANNOT.getNumber());
        }
      
        if (ifd.containsTIFFField(TiffTag.IFORM_ANNOT_LEN.getNumber())) {
            ifd.removeTIFFField(TiffTag.IFORM_ANNOT_LEN.getNumber());
        }
      
        //Annotation tag and field
        TIFFTag tagAnnot = new TIFFTag(TiffTag.IFORM_ANNOT.getName(),
                							TiffTag.IFORM_ANNOT.getNumber(),
                							TiffTag.IFORM_ANNOT.getDataTypes());
        TIFFField fieldAnnot = new TIFFField(tagAnnot, tagAnnot.getDataTypes(), data.length, data);
        ifd.addTIFFField(fieldAnnot);
      
        //Annotation-length tag and field
        TIFFTag tagAnnotLen = new TIFFTag( TiffTag.IFORM_ANNOT_LEN.getName(),
									                TiffTag.IFORM_ANNOT_LEN.getNumber(),
									                TiffTag.IFORM_ANNOT_LEN.getDataTypes());
        long[] annotLen = new long[1];
        annotLen[0] = data.length;
           
        TIFFField fieldAnnotLen = new TIFFField(tagAnnotLen, tagAnnotLen.getDataTypes(), 1, annotLen);
        ifd.addTIFFField(fieldAnnotLen);
        
        IIOMetadata newMetaData = ifd.getAsMetadata();
        
        this.tiffImageWriter.replaceImageMetadata( imageIndex, newMetaData );
        // After dispose the field stays non-null, so setOutput will not create a fresh writer for
        // this instance.
        this.tiffImageWriter.dispose();
    }
    
    /**
     * Copies the annotation of the first image in one file into a newly written file.
     */
    public static void main(String[] args) {
    	String strImageFile = "D:\\Work\\Sample\\team2\\Test\\annotation\\iForm\\testSample05_02.tif";
    	String strImageFile2 = "D:\\Work\\Sample\\team2\\Test\\annotation\\iForm\\testSample05_03.tif";
    	String strIdxFile = "D:\\Work\\Sample\\team2\\Test\\annotation\\iForm\\Tulips.idx";
    	
    	TiffDataReader tiffReader = new TiffDataReader();
    	TiffDataWriter tiffWriter = new TiffDataWriter();
    	try {
    		FileInputStream fis = new FileInputStream(strImageFile);
    		tiffReader.setInput(new FileInputStream(strImageFile));
    		// Index 0 is the first image, and the image and its annotation both come from it.
    		IIOImage iioImage = tiffReader.getIIOImage(0);
    		byte[] data = tiffReader.getIFormAnnotation(0);
    		fis.close();
			// setOutput has to run before the write, because that is where the writer is created.
			tiffWriter.setOutput(new FileOutputStream(strImageFile2));
			tiffWriter.writeIFormAnnotation(iioImage, data);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
	}
     
}
