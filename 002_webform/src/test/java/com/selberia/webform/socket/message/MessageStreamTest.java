/*
 * Checks socket message framing and error mapping. Request and response frames are serialized,
 * then read back through a stream that yields one byte per bulk read, so every length-driven read
 * must loop until done. Other tests check the HTTP status and error code that
 * ServiceExceptionHandler picks, a header built from a command alone, padded numeric fields in
 * ByteConverter, and a file attachment carried in a request.
 */
package com.selberia.webform.socket.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.ResponseEntity;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.exception.ServiceExceptionHandler;
import com.selberia.webform.common.model.ErrorResponse;
import com.selberia.webform.socket.message.body.ReceiveFileData;
import com.selberia.webform.socket.message.body.RequestBody;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.converter.ByteConverter;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.BodyDataTypes;
import com.selberia.webform.socket.message.types.Command;

class MessageStreamTest {

	/** a socket that hands over one byte per read() */
	private static InputStream trickle(byte[] data) {
		// Only the bulk read is capped at one byte, so any deserializer that takes a single short
		// read as complete fails here.
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Math.min keeps a zero-length request a zero-length read.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	void framesSurviveShortReads() throws Exception {
		RequestBody body = RequestBody.getBuilder().data("{\"channelId\":\"C1\"}".getBytes())
				.dataType(BodyDataTypes.JSON).build();
		// totalSize and bodySize are set by hand here and must agree with body.getSize().
		MessageHeader header = MessageHeader.getBuilder().totalSize(MessageHeader.HEADER_SIZE + body.getSize())
				.command(Command.SYNC_CHANNEL_INFO).bodySize(body.getSize()).build();
		byte[] frame = RequestMessage.getBuilder().header(header).body(body).build().serialize();
		// The frame length is pinned at 45 bytes, so any change to the header or body layout shows
		// up here.
		assertEquals(45, frame.length);

		RequestMessage request = RequestMessage.getBuilder().deserialize(trickle(frame));
		assertEquals(Command.SYNC_CHANNEL_INFO, request.getHeader().getCommand());
		assertEquals("{\"channelId\":\"C1\"}", new String(request.getBody().getData()));

		// The error body comes from a ServiceException with NOT_FOUND_CHANNEL and must come back
		// as a failure with code 40406 and the same message.
		ResponseBody error = ResponseBody.getBuilder()
				.setError(new ServiceException(ServiceError.NOT_FOUND_CHANNEL, "Channel not found.")).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResponseMessage.getBuilder().command(Command.SYNC_CHANNEL_INFO).body(error).build().serialize(out);
		// The response goes out to a byte array and is read back one byte at a time.
		ResponseBody back = ResponseMessage.getBuilder().deserialize(trickle(out.toByteArray())).getBody();
		assertFalse(back.isSuccess());
		assertEquals(40406, back.getErrorCode());
		assertEquals("Channel not found.", back.getMessage());
	}

	@Test
	void serviceExceptionWithoutErrorAnswers500() {
		// A ServiceException carrying only a message, with no ServiceError, must map to HTTP 500
		// and error code 50000.
		ResponseEntity<ErrorResponse> res = new ServiceExceptionHandler().handleServiceException(new ServiceException("boom"));
		assertEquals(500, res.getStatusCodeValue());
		assertEquals(50000, res.getBody().getErrorCode());
		assertEquals("boom", res.getBody().getMessage());
	}

	@Test
	void imageProcessingErrorAnswers500() {
		// IMAGE_PROCESSING_ERROR must map to HTTP 500 and error code 50022.
		ResponseEntity<ErrorResponse> res = new ServiceExceptionHandler().handleServiceException(new ServiceException(ServiceError.IMAGE_PROCESSING_ERROR));
		assertEquals(500, res.getStatusCodeValue());
		assertEquals(50022, res.getBody().getErrorCode());
	}

	@Test
	void requestBuiltFromCommandIsDecodedAsThatRequest() {
		RequestBody body = RequestBody.getBuilder().data("{}").dataType(BodyDataTypes.JSON).build();
		// No header is given; the builder gets only the command, so build() must make the header.
		// It is then read back through the ByteBuffer overload.
		byte[] frame = RequestMessage.getBuilder().command(Command.E_FORM_MAKE).body(body).build().serialize();
		MessageHeader header = RequestMessage.getBuilder().deserialize(ByteBuffer.wrap(frame)).getHeader();
		assertEquals(Command.E_FORM_MAKE, header.getCommand());
		// A frame built this way must be flagged as a request, not a response.
		assertFalse(header.isResponse());
	}

	@Test
	void paddedNumbersAreRead() {
		// "42" padded to a width of 5 must read back as 42 as both int and long.
		assertEquals(42, ByteConverter.toInt(ByteConverter.toBytes("42", 5)));
		assertEquals(42L, ByteConverter.toLong(ByteConverter.toBytes("42", 5)));
	}

	@Test
	void requestFileSurvivesShortReads(@TempDir Path tmp) throws Exception {
		ReceiveFileData file = new ReceiveFileData("pdf", "scan.txt", Files.write(tmp.resolve("scan.txt"), "page one".getBytes()).toFile());
		RequestBody body = RequestBody.getBuilder().data("{}").dataType(BodyDataTypes.JSON).build();
		// totalSize counts the file's size along with the header and body, and fileCount(1)
		// announces one attachment.
		MessageHeader header = MessageHeader.getBuilder().totalSize(MessageHeader.HEADER_SIZE + body.getSize() + file.getSize())
				.command(Command.E_FORM_UPLOAD).bodySize(body.getSize()).fileCount(1).build();
		byte[] frame = RequestMessage.getBuilder().header(header).body(body).fileDataList(Collections.singletonList(file)).build().serialize();

		// The attachment is read back through the one-byte stream; its field name, file name and
		// content must all survive.
		ReceiveFileData back = (ReceiveFileData) RequestMessage.getBuilder().deserialize(trickle(frame)).getFileDataList().get(0);
		assertEquals("pdf", back.getFieldName());
		assertEquals("scan.txt", back.getFileName());
		assertEquals("page one", Files.readString(back.getFile().toPath()));
		// The received file must exist on disk, and the test removes it.
		assertTrue(back.getFile().delete());
	}
}
