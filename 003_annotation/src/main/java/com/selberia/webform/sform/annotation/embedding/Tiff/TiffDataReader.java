package com.selberia.webform.sform.annotation.embedding.Tiff;

import com.github.jaiimageio.impl.plugins.tiff.TIFFIFD;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReaderSpi;
import com.github.jaiimageio.impl.plugins.tiff.TIFFStreamMetadata;
import com.github.jaiimageio.plugins.tiff.TIFFField;
import com.github.jaiimageio.plugins.tiff.TIFFTag;
import com.github.jaiimageio.stream.FileChannelImageInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TiffDataReader {

	private static final Logger logger = LoggerFactory.getLogger(TiffDataReader.class);
  
    private InputStream is;
    /** Image reader for read Info data of TIFF file. */
    private TIFFImageReader tiffImageReader = null;

    /**
     * Sets input.
     *
     * @param is Input stream
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void setInput(InputStream is) throws IOException {
        if( this.tiffImageReader == null ) {
            this.tiffImageReader = new TIFFImageReader(new TIFFImageReaderSpi());
            this.tiffImageReader.setInput(ImageIO.createImageInputStream(is), false, false);
     }
    }
    
    public byte[] getIFormAnnotation(int imageIndex) throws IOException {
    	
    	TIFFImageMetadata tiffImageMetadata;
        TiffImageAnnotationBuffer tiab = null;
        TIFFStreamMetadata tiffStreamMetadata;
        try {
            int page = tiffImageReader.getNumImages(true);
            logger.debug("tiff image page = " + page);
            tiffImageMetadata = (TIFFImageMetadata)tiffImageReader.getImageMetadata( imageIndex );
            tiffStreamMetadata = (TIFFStreamMetadata)tiffImageReader.getStreamMetadata();
        } catch (IIOException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }

        TIFFIFD tiffIFD = tiffImageMetadata.getRootIFD();
        TIFFField[] tiffFields = tiffIFD.getTIFFFields();
        logger.debug("TiffDataReader.extractImageAnno() Image[" + imageIndex + "] : Number of Fields = " + tiffFields.length);

        //  Field 값을 읽어 온다.
        TIFFTag tiffTag; 
        int tiffType;
        int tiffCount;
        int tagNumber;
        String tiffValueString;
        byte[] annoBuf = null;
        int annoLength = 0;
        for (TIFFField tiffField : tiffFields) {
            tiffTag = tiffField.getTag();
            tiffType = tiffField.getType();
            tiffCount = tiffField.getCount();
            tagNumber = tiffTag.getNumber();
            tiffValueString = tiffField.getValueAsString(0);
            logger.debug("TiffDataReader.extractImageAnno()     TAG   = "
                    + tagNumber + ", 0x"
                    + Integer.toHexString(tagNumber) + " - " + tiffTag.getName());
            logger.debug("TiffDataReader.extractImageAnno()     Type  = " + tiffType + " - " 
                    + TIFFField.getTypeName(tiffType) + " (" + TiffDataReader.getTIFFTypeBytes(tiffType) + "bytes)");
            logger.debug("TiffDataReader.extractImageAnno()     Count = "  + tiffCount);
            logger.debug("TiffDataReader.extractImageAnno()     Value = " + tiffValueString);

            switch( tagNumber )
            {
                case TiffTag.IFORM_ANNOT_NUM:
                    annoBuf = tiffField.getAsBytes();
                      break; 
                case TiffTag.IFORM_ANNOT_LEN_NUM:
                    annoLength = tiffField.getAsInt(0);
                    break;
                default:
                    continue;
            }
            // 	주석과 길이 두 가지 모두 취득되었으면, 주석 버퍼를 반환.
            if( annoBuf != null && annoLength > 0 )
            {
                break;
            }
        }

        return annoBuf;
    }
    
    public IIOImage getIIOImage(int imageIndex) throws IOException {
    	return tiffImageReader.readAll(imageIndex, null);
    }
    
    private static final byte[] tiffTypeBytes = { 0, 1, 1, 2, 4,
        8, 1, 1, 2, 4, 8, 4, 8, 4 };

    /** Returns the size in bytes of a given TIFF type. */
    public static byte getTIFFTypeBytes(int dataType) {
        if ((dataType < 1) ||
                (dataType > 13)) {
            throw new IllegalArgumentException("Unknown data type " + dataType);
        }
        return tiffTypeBytes[dataType];
    }
    
     /**
     * 기능 : TIFF 파일의 이미지(페이지) 수 계산.
     *
     * @param strTiffFilePath 읽어들일 TIFF 파일의 경로
     */
     private int countImages(String strTiffFilePath) {
          int nImages = 0;

         try {
        	 
              //  계산을 원하는 TIFF 파일의 경로 표시한다.
              System.out.println("TiffDataReader.countImages() Image File Path = " + strTiffFilePath);
              System.out.println("");

        	 
            //  RAF 에 읽기 및 쓰기 할 파일 저장
            RandomAccessFile file = new RandomAccessFile(strTiffFilePath, "rw");
            //  RAF에서 읽을 수 있게 채널 설정
            FileChannel fileChannel = file.getChannel();
            //  TIFF 파일의 정보를 get 받기 위해 TIFF ImageReader 선언
            TIFFImageReader tiffImageReader =
                    new TIFFImageReader(new TIFFImageReaderSpi());
            //  TIFF Image Reader 에게 input 쓰일 이미지를 알려준다.
            tiffImageReader.setInput(new FileChannelImageInputStream(fileChannel), false, false);
            //  이미지의 페이지 수를 구함
            nImages = tiffImageReader.getNumImages(true);
            System.out.println("TiffDataReader.countImages() Number of Images(Pages) = " + nImages);
            
            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
         
        return nImages;
    }
    
    /**
     * 기능 : 주석이 삽입된 TIFF 파일의 TAG 값 출력.
     *
     * @param strTiffFilePath 읽어들일 TIFF 파일의 경로
     */
     private void printAllImageFields(String strTiffFilePath) {

        try {
            //  경로에 있는 TIFF 파일의 정보를 읽기 위해 선언한다.
            System.out.println("TiffDataReader.printAnnoData() Image File Path = " + strTiffFilePath);
            System.out.println("");

            //  RAF 에 읽기 및 쓰일 파일 저장
            RandomAccessFile file = new RandomAccessFile(strTiffFilePath, "rw");
            //  RAF에서 읽을 수 있게 채널 설정
            FileChannel fileChannel = file.getChannel();
            //  TIFF 파일의 정보를 get 받기 위해 TIFF ImageReader 선언
            TIFFImageReader tiffImageReader =
                    new TIFFImageReader(new TIFFImageReaderSpi());
            //  TIFF Image Reader 에게 input 쓰일 이미지를 알려준다.
            tiffImageReader.setInput(new FileChannelImageInputStream(fileChannel), false, false);
            
            //	전체 이미지 수를 구한다.
            int nImages = tiffImageReader.getNumImages(true);
            
            System.out.println("TiffDataReader.printAnnoData() Number of Images(Pages) = " + nImages);

            for( int imageIndex = 0; imageIndex < nImages; imageIndex++ )
            {
                System.out.println("");

                TIFFImageMetadata tiffImageMetadata = (TIFFImageMetadata)tiffImageReader.getImageMetadata( imageIndex );
                // 해당 이미지 따른 TIF's Directory => 디렉토리 값들을 읽을 수 있다.
                TIFFIFD tiffIFD = tiffImageMetadata.getRootIFD();
                //  해당 TAGS 의 결과 값들을 TIFFField 배열로 구한다.
                TIFFField[] tiffFields = tiffIFD.getTIFFFields();
                System.out.println("TiffDataReader.printAnnoData() Image[" + imageIndex + "] : Number of Fields = " + tiffFields.length);

                //  Field 값을 읽어 온다.
                TIFFField tiffField;
                TIFFTag tiffTag; 
                int tiffType;
                int tiffCount;
                String tiffValueString;
                for (int fieldIndex = 0; fieldIndex < tiffFields.length; fieldIndex++) {
                    tiffField = tiffFields[fieldIndex];
                    tiffTag = tiffField.getTag();
                    tiffType = tiffField.getType();
                    tiffCount = tiffField.getCount();
                    tiffValueString = tiffField.getValueAsString(0);
                    //Field 의 결과물
                    System.out.println("TiffDataReader.printAnnoData()   Field[" + fieldIndex + "]");
                    System.out.println("TiffDataReader.printAnnoData()     TAG   = "
                            + tiffTag.getNumber() + ", 0x"
                            + Integer.toHexString(tiffTag.getNumber()) + " - " + tiffTag.getName());
                    System.out.println("TiffDataReader.printAnnoData()     Type  = " + tiffType + " - " 
                            + TIFFField.getTypeName(tiffType) + " (" + TiffDataReader.getTIFFTypeBytes(tiffType) + "bytes)");
                    System.out.println("TiffDataReader.printAnnoData()     Count = "  + tiffCount);
                    System.out.println("TiffDataReader.printAnnoData()     Value = " + tiffValueString);
                }
            }
            //	파일을 종료 한다.
            file.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
    	String strImageFile = "D:\\Work\\Sample\\team2\\Test\\annotation\\iForm\\testSample05_01.tif";
    	try {
        	TiffDataReader tiffReader = new TiffDataReader();
    		FileInputStream fis = new FileInputStream(strImageFile);
        	tiffReader.setInput(fis);
    		tiffReader.getIFormAnnotation(0);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
     
}
