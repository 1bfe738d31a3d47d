/*
 * Stand-in for the remote web form server that WebFormServer (001_com, profile formserver) asks for form information.
 * An HTTP server (com.sun.net.httpserver) answering
 *   GET /api/form/info?formId=<code>&version=<n>  ->  JSON FormInfoResponse
 *       {statusCode, message, formId, formNm, formDesc, formVsn, pageCount, xmlId, pdfId, webId, regDt, modDt}
 * from a form list file: a JSON array of such objects without statusCode/message (file IDs relative to the
 * program's form file storage root). The file is read on every request. version 0 = the highest listed version.
 * A form not listed answers statusCode 404, message NOT_FOUND_FORM; a missing formId or a bad version 400.
 * Given the storage root, it builds at start the web container (webId) of every listed form that has none yet
 * from its pdfId and xmlId (through the MFAIConverter stand-in), as the form server keeps the containers of its forms.
 * Usage: FormInfoServer <port> <form list file> [storage root]
 */
package com.selberia.formserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selberia.eform.mfaic.MFAIConverter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormInfoServer {
	private static final Logger logger = LoggerFactory.getLogger(FormInfoServer.class);
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static HttpServer start(int port, File formList, File storageRoot) throws Exception {
		if (storageRoot != null) {
			for (Map<String, Object> form : read(formList)) {
				File web = new File(storageRoot, String.valueOf(form.get("webId")));
				if (!web.exists()) {
					logger.info("building web container {}", web);
					MFAIConverter.convertPDF2SVG(new File(storageRoot, String.valueOf(form.get("pdfId"))).getPath(),
							new File(storageRoot, String.valueOf(form.get("xmlId"))).getPath(), web.getPath(), 1.5f, true, false);
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/form/info", exchange -> {
			try {
				answer(exchange, info(formList, query(exchange.getRequestURI().getRawQuery())));
			} catch (Exception e) {
				logger.error("form info failed", e);
				answer(exchange, status(500, String.valueOf(e.getMessage())));
			}
		});
		server.start();
		return server;
	}

	private static Map<String, Object> info(File formList, Map<String, String> params) throws IOException {
		String formId = params.get("formId");
		int version;
		try {
			version = Integer.parseInt(params.getOrDefault("version", "0"));
		} catch (NumberFormatException e) {
			return status(400, "bad version");
		}
		if (formId == null || formId.isEmpty()) {
			return status(400, "formId required");
		}
		Map<String, Object> found = null;
		for (Map<String, Object> form : read(formList)) {
			int vsn = Integer.parseInt(String.valueOf(form.get("formVsn")));
			if (formId.equals(form.get("formId")) && (version == vsn
					|| version == 0 && (found == null || vsn > Integer.parseInt(String.valueOf(found.get("formVsn")))))) {
				found = form;
			}
		}
		if (found == null) {
			return status(404, "NOT_FOUND_FORM");
		}
		Map<String, Object> response = status(200, "OK");
		response.putAll(found);
		return response;
	}

	private static List<Map<String, Object>> read(File formList) throws IOException {
		return MAPPER.readValue(formList, new TypeReference<List<Map<String, Object>>>() { });
	}

	private static Map<String, Object> status(int statusCode, String message) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("statusCode", statusCode);
		map.put("message", message);
		return map;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: FormInfoServer <port> <form list file> [storage root]");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? new File(args[2]) : null);
		System.out.println("form server stand-in listening on port " + server.getAddress().getPort() + " (form list " + args[1] + ")");
	}
}
