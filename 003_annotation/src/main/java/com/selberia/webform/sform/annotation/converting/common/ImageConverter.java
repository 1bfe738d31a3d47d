package com.selberia.webform.sform.annotation.converting.common;

import com.selberia.webform.common.utils.MediaTypes;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageConverter {

	/**
	 * Convert image with {@code MediaTypes}
	 * @param src source {@code MediaTypes}
	 * @param is source stream
	 * @param dst destination {@code MediaTypes}
	 * @param os destination stream
	 * @throws IOException 
	 */
	public static void convert(MediaTypes src, InputStream is, MediaTypes dst, OutputStream os) throws IOException {
		
		// Identical types are copied byte for byte without decoding, so this path accepts any
		// format, even ones the switch below rejects.
		if (src == dst)	
		{
			ImageConverter.copyStream(is, os);
		}
		else
		{
			// Only these source types are decoded. JPE, JPG and JPEG are distinct constants, so
			// converting between them still decodes and re-encodes.
			switch (src) {
            case BMP:            	
            case JPE:
            case JPG:
            case JPEG:
            case PNG:
            case GIF:
                _convert(is, dst, os);
                break;
            default:
                throw new IOException("This image is not supported format");
            }
		}
		
	}
	

	/**
	 * Rotate image with {@code MediaTypes} angle
	 * @param is source stream
	 * @param angle rotate angle
	 * @param dst destination {@code MediaTypes}
	 * @param os destination stream
	 * @throws IOException 
	 */
	public static void rotate(InputStream is, float angle, MediaTypes dst, OutputStream os) throws IOException {
		BufferedImage image = ImageConverter.getBufferedImage(is);
		double radians = Math.toRadians(angle);
		
		// Rotated image keeps the source dimensions
		BufferedImage rotatedImage = new BufferedImage(image.getWidth(), image.getHeight(), image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType());
		// A TYPE_CUSTOM source is drawn into TYPE_INT_RGB because the BufferedImage constructor
		// rejects TYPE_CUSTOM, so any alpha it carries is lost.
		Graphics2D graphics = (Graphics2D) rotatedImage.getGraphics();

	    // Rotates about the integer centre (a width of 101 gives 50) on a canvas of unchanged
	    // size, so a non-square image turned 90 degrees is clipped.
	    graphics.rotate(radians, rotatedImage.getWidth() / 2, rotatedImage.getHeight() / 2);
	    graphics.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);  
        	    
	    // ImageIO.write returns false when no writer exists for the extension, and that is turned
	    // into an IOException.
	    if (!ImageIO.write(rotatedImage, dst.getExtension(), os))
	    	throw new IOException("No image writer for " + dst.getExtension());
	}	

	private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = is.read(buf)) > -1)
            os.write(buf, 0, len);

        // Flushes but closes neither stream, since the caller owns both.
        os.flush();
    }
	
    private static BufferedImage getBufferedImage(InputStream is) throws IOException

    {        
    		// Returns null when no installed ImageIO reader recognises the data.
    		return ImageIO.read(is);
    }

    
    private static void _convert(InputStream is, MediaTypes dst, OutputStream os) throws IOException {
    	BufferedImage image = ImageConverter.getBufferedImage(is);
        if (!ImageIO.write(image, dst.getExtension(), os))
        	throw new IOException("No image writer for " + dst.getExtension());
    }
    
	
}
