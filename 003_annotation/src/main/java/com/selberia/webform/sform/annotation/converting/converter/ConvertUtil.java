package com.selberia.webform.sform.annotation.converting.converter;

import com.selberia.webform.sform.annotation.converting.exception.AnnotationError;
import com.selberia.webform.sform.annotation.converting.exception.AnnotationException;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

import javax.xml.bind.DatatypeConverter;

/**
 * Conversion helpers for colors, matrices, rectangles, encodings and font sizes.
 */
public class ConvertUtil
{
    
	/**
	 * Return Color String from Color int value
	 * @param color	Color INT value
	 * @return Color String (#808080)
	 */
	public static String getColorStringFromInt(int color) {

		// The input holds red in the low byte (0xAABBGGRR), and the output string puts red first.
		// For example, 0x00FF8000 gives "#0080FF".
		int r = (color) & 0xFF;
		int g = (color & 0xFF00) >> 8;
		int b = (color & 0xFF0000) >> 16;
		// The arithmetic shift sign-extends alpha, but shifting it back left by 24 discards the
		// extra bits.
		int a = (color & 0xff000000) >> 24;

		int rgb = (a << 24) | (r << 16) | (g << 8) | b;

		// %06X pads to six digits only, so a nonzero alpha yields eight, such as "#FF0080FF".
		return String.format("#%06X", rgb);
		
	}

	/**
	 * Return Color Integer from Color value in #rgb 
	 * @param color Color #RGB value (#808080)
	 * @return color int value
	 */
	public static int getColorIntFromString(String color) {
		
		// Only the first '#' is removed. Eight-digit values of 0x80000000 or more exceed int and
		// throw NumberFormatException.
		int rgb = Integer.parseInt(color.replaceFirst("#", ""), 16);
		
		/***************
		 * JSON -> iForm *
		 **************/

		/*	#808080 */

		int b = (rgb) & 0xFF;
		int g = (rgb & 0xFF00) >> 8;
		int r = (rgb & 0xFF0000) >> 16;
		int a = (rgb & 0xff000000);

		// Swaps red and blue back into the low-byte-red layout, so "#0080FF" gives 0x00FF8000, the
		// inverse of getColorStringFromInt.
		return a | (b << 16) | (g << 8) | (r);
	}

	/**
	 * Return matrix value string from {@code AffineTransform}
	 * @param matrix	AffineTransform matrix value
	 * @return matrix(a,b,c,d,e,f) string
	 */
	public static String getMatrixString(AffineTransform matrix)
	{
		// Locale.ROOT keeps '.' as the decimal mark, because a comma decimal would break the comma
		// split in getMatrixFromString. The order a..f is m00, m10, m01, m11, m02, m12, and %f
		// keeps six decimals.
		return String.format(Locale.ROOT, "matrix(%f,%f,%f,%f,%f,%f)", matrix.getScaleX(), 
				matrix.getShearY(),
				matrix.getShearX(), 
				matrix.getScaleY(), 
				matrix.getTranslateX(), 
				matrix.getTranslateY());
		
	}

	
	/**
	 * Return {@code AffineTransform} from transform value string
	 * @param matrixString  transform (matrix) string
	 * @return AffineTransform
	 */
	public static AffineTransform getMatrixFromString(String matrixString)
	{
		
		// A null or empty string means the identity transform.
		if(matrixString == null || matrixString.isEmpty())
		{
			return new AffineTransform();
		}
		else
		{
			/* Matrix Transformation 
			 * type : matrix
			 * format : matrix( a, b, c, d, e, f)
			 *
			*/
			String numberMatrix = matrixString.substring(matrixString.indexOf("(") + 1, matrixString.indexOf(")"));
			// Float.parseFloat trims whitespace, so "matrix( 1, 0, 0, 1, 5, 5)" parses. If no ')'
			// is present, the substring call throws.
			String[] matrix = numberMatrix.split(","); 
			// Any count other than six values, for example a space-separated list, silently yields
			// the identity.
			if( matrix.length == 6)
			{
				return new AffineTransform( Float.parseFloat(matrix[0]),                                                                      
                                             Float.parseFloat(matrix[1]),                                                                                    
                                             Float.parseFloat(matrix[2]),                                                                                    
                                             Float.parseFloat(matrix[3]),                                                                                    
                                             Float.parseFloat(matrix[4]),                                                                                   
                                             Float.parseFloat(matrix[5]) ); 
			}
			else
			{
				return new AffineTransform();
			}
				
		}
	}
	
	
	/**
     * Rotate {@code Rectangle2D} angle
     * @param x		Rectangle2D x
     * @param y		Rectangle2D y
     * @param width	Rectangle2D width
     * @param height Rectangle2D height
     * @param angle rotate angle in degrees
     * @return Rectangle2d  
     */
    public static Rectangle2D rotate(float x, float y, float width, float height, int angle)
    {    	    	
    	// Only the top-left and bottom-right corners are rotated about the centre, so width and
    	// height can come out negative. For example, (0,0,4,2) at 90 gives (3,-1,-2,4), and
    	// correctRect turns that into (1,-1,2,4).
    	Rectangle2D srcRect = new Rectangle2D.Float(x, y, width, height);
    	Point2D pt = new Point2D.Double(srcRect.getCenterX(), srcRect.getCenterY());
    	
    	float left = x;
    	float top = y;
    	float right = x + width;
    	float bottom = y + height;
    	float cx = (float)pt.getX();
    	float cy = (float)pt.getY();
    	
    	// Degree - Counter Clock wise    	
    	double ang = Math.toRadians(360 - angle);
    	float cos_angle = (float) Math.cos(ang);
    	float sin_angle = (float) Math.sin(ang);

    	float sx = left - cx;
    	float sy = top - cy;
    	    	
    	float ex = right - cx;
    	float ey = bottom - cy;

    	float rsx = cos_angle * sx + sin_angle * sy;
    	float rsy = cos_angle * sy - sin_angle * sx;
    	
    	float rex = cos_angle * ex + sin_angle * ey;
    	float rey = cos_angle * ey - sin_angle * ex;

    	left = cx + rsx;
    	top = cy + rsy;    	
    	right = cx + rex;    	
    	bottom = cy + rey;    	
    	    	
    	return new Rectangle2D.Double(left, top, right-left, bottom-top);
    	
    }
    
    
    /**
     * Uses the same corner formula as the rectangle overload, with an explicit centre. The result
     * is single precision.
     */
    public static Point2D rotate(float x, float y, Point2D centerPoint, int angle)
    {    	    	  
    	// Degree - Counter Clock wise    	
    	double ang = Math.toRadians(360 - angle);
    	float cos_angle = (float) Math.cos(ang);
    	float sin_angle = (float) Math.sin(ang);
    
    	float sx = x - (float)centerPoint.getX();
    	float sy = y - (float)centerPoint.getY();
    	    
    	float rsx = cos_angle * sx + sin_angle * sy;
    	float rsy = cos_angle * sy - sin_angle * sx;    	
    	    	    	    	
    	return new Point2D.Float((float)centerPoint.getX() + rsx, (float)centerPoint.getY()+ rsy);
    	
    }
    
    
    public static Rectangle2D rotate(float x, float y, float width, float height, int angle, float imageWidth, float imageHeight)
    {
    		
    		Rectangle2D rect = null;
    		
    		// Only exact 90, 180 and 270 are handled. Any other value, including -90 or 450,
    		// returns an unchanged copy.
    		switch (angle) {
			case 90:
				rect = rotateRight90(x, y, width, height, imageWidth, imageHeight);
				break;
				
			case 180:
				rect = rotate180(x, y, width, height, imageWidth, imageHeight);
				break;				
			
			case 270:
				rect = rotateLeft90(x, y, width, height, imageWidth, imageHeight);
				break;				
			default:
				rect = new Rectangle2D.Float(x, y, width, height);
				break;
			}
    		
    		return rect;
    		
    }
    
    
    /**
     * Rotate Rectangle2D left 90 degree
     * @param x		rectangle x
     * @param y		rectangle y
     * @param width	rectangle width
     * @param height 	rectangle height
     * @param imageWidth	Image Width
     * @param imageHeight	Image height
     * @return	Rectangle2D
     */
	public static Rectangle2D rotateLeft90(float x, float y, float width, float height, float imageWidth,
			float imageHeight) {
		Rectangle2D srcRect = new Rectangle2D.Float(x, y, width, height);
		Point2D pt = new Point2D.Double(srcRect.getCenterX(), srcRect.getCenterY());
		
		// The centre (cx,cy) moves to (cy, imageWidth - cx) while width and height stay as given.
		// For example, a 100-wide image with centre (12,21) gives (21,88).
		double x1 = pt.getY();
		double y1 = imageWidth - pt.getX();		
		double left = x1 - (srcRect.getWidth() / 2);
		double right = x1 + (srcRect.getWidth() / 2);
		double top = y1 - (srcRect.getHeight() / 2);
		double bottom = y1 + (srcRect.getHeight() / 2);
		return new Rectangle2D.Double(left, top, right - left, bottom - top);
	}

	/**
     * Rotate Rectangle2D right 90 degree
     * @param x		rectangle x
     * @param y		rectangle y
     * @param width	rectangle width
     * @param height 	rectangle height
     * @param imageWidth	Image Width
     * @param imageHeight	Image height
     * @return	Rectangle2D
     */	
	public static Rectangle2D rotateRight90(float x, float y, float width, float height, float imageWidth,
			float imageHeight) {
		Rectangle2D srcRect = new Rectangle2D.Float(x, y, width, height);
		Point2D pt = new Point2D.Double(srcRect.getCenterX(), srcRect.getCenterY());
		
		 // The centre (cx,cy) moves to (imageHeight - cy, cx). For example, an image 50 high with
		 // centre (12,21) gives (29,12).
		 double x1 = imageHeight - pt.getY();
		 double y1 = pt.getX();		
		 double left = x1 - (srcRect.getWidth() / 2);
		 double right = x1 + (srcRect.getWidth() / 2);
		 double top = y1 - (srcRect.getHeight() / 2);
		 double bottom = y1 + (srcRect.getHeight() / 2);		
        return new Rectangle2D.Double(left, top, right - left, bottom - top);
	}
	

	/**
     * Rotate Rectangle2D 180 degree
     * @param x		rectangle x
     * @param y		rectangle y
     * @param width	rectangle width
     * @param height 	rectangle height
     * @param imageWidth	Image Width
     * @param imageHeight	Image height
     * @return	Rectangle2D
     */	
	public static Rectangle2D rotate180(float x, float y, float width, float height, float imageWidth,
			float imageHeight) {
		Rectangle2D srcRect = new Rectangle2D.Float(x, y, width, height);
		Point2D pt = new Point2D.Double(srcRect.getCenterX(), srcRect.getCenterY());
		
		// The centre is mirrored in both axes. For example, a 100x50 image with centre (12,21)
		// gives (88,29).
		double x1 = imageWidth - pt.getX();
		double y1 = imageHeight - pt.getY();		
		double left = x1 - (srcRect.getWidth() / 2);
		double right = x1 + (srcRect.getWidth() / 2);
		double top = y1 - (srcRect.getHeight() / 2);
		double bottom = y1 + (srcRect.getHeight() / 2);
		return new Rectangle2D.Double(left, top, right - left, bottom - top);
	}	
	
	/**
	 * Extract ROTATE angle from {@code AffineTransform} 
	 * @param matrix {@code AffineTransform} for ROTATE angle  
	 * @return angle in radians
	*/
	
	public static double extractAngle(AffineTransform matrix) {
		Point2D origin = new Point();
		Point2D unitPoint = new Point(1, 0);
		// The difference of the two transformed points is the first matrix column (scaleX,
		// shearY), so translation cancels out. The result lies in (-pi, pi], with 0 for the
		// identity.
		Point2D transformedOrigin = matrix.transform(origin, null);
		Point2D transformedUnitPoint = matrix.transform(unitPoint, null);

		// Get angle
		double dx = transformedUnitPoint.getX() - transformedOrigin.getX();
		double dy = transformedUnitPoint.getY() - transformedOrigin.getY();
		return Math.atan2(dy, dx);
	}	
	
	
   /** 
    * Get Normal position for rotate, skew 
    * @param matrix {@code AffineTransform}
    * @param p {@code Point2D} point
    * @return Normal position for rotate, skew 
    * @throws AnnotationException
    */
   public static Point2D getNormalPosition(AffineTransform matrix, Point2D p) throws AnnotationException
   {
	   AffineTransform invertMatrix = null;
	   Point2D ptDst = null;
	   
	   try {
			// createInverse throws when the determinant is zero, for example with a zero scale.
			// With a null destination, transform allocates a new point and p is left untouched.
			invertMatrix = matrix.createInverse();
			ptDst = invertMatrix.transform(p, ptDst);						
		} catch (NoninvertibleTransformException e) {
			throw new AnnotationException(AnnotationError.NON_INVERTIBLE_TRANSFORM, e);
		}
	   
	   return ptDst;
   }	

   
   /**
    * Correct a rectangle with negative width or height to one with positive dimensions
    * @param rect {@code Rectangle2D}
    * @return {@code Rectangle2D}
    */
   public static Rectangle2D correctRect(Rectangle2D rect)
   {
	   double left = rect.getX();
	   double top = rect.getY();
	   double right = rect.getWidth() + left;
	   double bottom = rect.getHeight() + top;
	   double width = rect.getWidth();
	   double height = rect.getHeight(); 
	   Rectangle2D cRect =  rect;
	   
	   // A negative extent moves the origin to the far edge, so (10,5,-4,3) becomes (6,5,4,3). The
	   // same instance is returned when neither extent is negative.
	   if(width < 0)
	   {
		if(height < 0)
		{
			cRect = new Rectangle2D.Double(right, bottom, -width, -height);
		} else {
			cRect =  new Rectangle2D.Double(right, top, -width, height);				
		}
	   } else {
		   if(height < 0) {
			cRect = new Rectangle2D.Double(left, bottom, width, -height);
		   }
	   }
	  
	  return cRect; 
   }   
   
   
   /**
    * Produces uppercase hex, two characters per byte.
    */
   public static String toHexString(byte[] data) {
	    return DatatypeConverter.printHexBinary(data);
  }
   
  
  public static String toBase64String(byte[] data) {
	    return DatatypeConverter.printBase64Binary(data);
  }
   
  
  public static byte[] toByteArrayFromBase64String(String base64String) {
	    return DatatypeConverter.parseBase64Binary(base64String);
  }
  
  
  public static float calculateFontSize(int lfHeight)
  {
	  // Converts 96-dpi pixels to 72-dpi points (factor 0.75) and drops the sign, so -16 and 16
	  // both give 12.0.
	  float value = (lfHeight * 72f) / 96f;
	  
	  if(value < 0)
	  {
		  value = -value;
	  }  

	  return value;
		  
  }
  
  
  public static int calculateLogFontHeight(float fontSize)
  {
	  // The cast truncates, so 11 points gives 14. The sign removed by calculateFontSize is not
	  // restored.
	  return (int)((fontSize * 96) / 72);
  }
  
  
   
}
