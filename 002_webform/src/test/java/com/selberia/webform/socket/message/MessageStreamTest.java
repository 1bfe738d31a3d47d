package com.selberia.webform.socket.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

import com.selberia.webform.common.exception.ServiceError;
import com.selberia.webform.common.exception.ServiceException;
import com.selberia.webform.common.exception.ServiceExceptionHandler;
import com.selberia.webform.common.model.ErrorResponse;
import com.selberia.webform.socket.message.body.RequestBody;
import com.selberia.webform.socket.message.body.ResponseBody;
import com.selberia.webform.socket.message.header.MessageHeader;
import com.selberia.webform.socket.message.types.BodyDataTypes;
import com.selberia.webform.socket.message.types.Command;

class MessageStreamTest {

	/** a socket that hands over one byte per read() */
	private static InputStream trickle(byte[] data) {
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	void framesSurviveShortReads() throws Exception {
		RequestBody body = (RequestBody) RequestBody.getBuilder().data("{\"channelId\":\"C1\"}".getBytes())
				.dataType(BodyDataTypes.JSON).build();
		MessageHeader header = MessageHeader.getBuilder().totalSize(21 + body.getSize())
				.command(Command.SYNC_CHANNEL_INFO).bodySize(body.getSize()).build();
		byte[] frame = RequestMessage.getBuilder().header(header).body(body).build().serialize();
		assertEquals(45, frame.length);

		RequestMessage request = RequestMessage.getBuilder().deserialize(trickle(frame));
		assertEquals(Command.SYNC_CHANNEL_INFO, request.getHeader().getCommand());
		assertEquals("{\"channelId\":\"C1\"}", new String(request.getBody().getData()));

		ResponseBody error = ResponseBody.getBuilder()
				.setError(new ServiceException(ServiceError.NOT_FOUND_CHANNEL, "Channel not found.")).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResponseMessage.getBuilder().command(Command.SYNC_CHANNEL_INFO).body(error).build().serialize(out);
		ResponseBody back = ResponseMessage.getBuilder().deserialize(trickle(out.toByteArray())).getBody();
		assertFalse(back.isSuccess());
		assertEquals(40406, back.getErrorCode());
		assertEquals("Channel not found.", back.getMessage());
	}

	@Test
	void serviceExceptionWithoutErrorAnswers500() {
		ResponseEntity<ErrorResponse> res = new ServiceExceptionHandler().handleServiceException(new ServiceException("boom"));
		assertEquals(500, res.getStatusCodeValue());
		assertEquals(50000, res.getBody().getErrorCode());
		assertEquals("boom", res.getBody().getMessage());
	}
}
