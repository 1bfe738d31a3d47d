/*
 * Writes a 16×8 grayscale image, its default jai-imageio TIFF metadata and an annotation byte
 * array through TiffDataWriter into memory. It then reads the annotation of page 0 back with
 * TiffDataReader and checks that the bytes match.
 */
package com.selberia.webform.sform.annotation.embedding.Tiff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriterSpi;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import org.junit.jupiter.api.Test;

class TiffDataWriterTest {

	@Test
	void annotationTagIsWrittenAndReadBack() throws Exception {
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
		// A null write param asks the writer for its default image metadata for this image type.
		IIOMetadata metadata = new TIFFImageWriter(new TIFFImageWriterSpi())
				.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
		// getBytes() uses the platform charset, but the expected bytes and the compared bytes are
		// the same array, so the charset does not matter.
		byte[] annotation = "INZI annotation blob".getBytes();

		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		TiffDataWriter writer = new TiffDataWriter();
		writer.setOutput(tiff);
		writer.writeIFormAnnotation(new IIOImage(image, null, metadata), annotation);

		TiffDataReader reader = new TiffDataReader();
		// The reader gets the exact bytes the writer produced, so the round trip needs no files.
		reader.setInput(new ByteArrayInputStream(tiff.toByteArray()));
		// Index 0 is the only page written.
		assertArrayEquals(annotation, reader.getIFormAnnotation(0));
	}
}
