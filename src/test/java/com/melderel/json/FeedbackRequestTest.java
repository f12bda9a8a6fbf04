/*
 * Sends a feedback request end to end to a web service started locally before each test and
 * stopped after it. The request is filled the way the feedback dialog fills it, including a log
 * file encoded as Base64. ObjectFactory turns it into JSON, HttpJson posts it, and the reply is
 * parsed back into a Response using the reply's content type. The test then reads what the service
 * received and compares each field and the decoded log bytes.
 */
package com.melderel.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shared.util.Base64Coder;
import shared.ws.HttpJson;
import shared.ws.Webservice;
import vendor.VendorWebService;

class FeedbackRequestTest
{
	/**
	 * The service records the JSON bodies it receives, grouped by request path, which the
	 * assertions read back.
	 */
	private VendorWebService service;

	@BeforeEach
	void start() throws Exception
	{
		service = VendorWebService.startForProgram("1.8.2", "");
	}

	@AfterEach
	void stop()
	{
		service.stop();
	}

	@Test
	void feedbackIsReceivedWithItsFieldsAndLog(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("melderel.log").toFile();
		// The log holds a non-ASCII character written as UTF-8, so the final byte comparison also
		// checks that the encoding survives the round trip.
		Files.writeString(file.toPath(), "SEVERE: Fehler beim Öffnen\n", StandardCharsets.UTF_8);

		// the request as FeedbackDialog.okPressed builds and sends it
		FeedbackRequest feedbackRequest = new FeedbackRequest();
		feedbackRequest.setName("Ada");
		feedbackRequest.setEmail("ada@example.org");
		feedbackRequest.setVersion("1.8.2");
		feedbackRequest.setPlatform("Linux 6.1");
		feedbackRequest.setScreenReader("Orca");
		feedbackRequest.setSubject("PDF-Seiten");
		// An ampersand and angle brackets in the body must arrive exactly as written, not escaped
		// as markup.
		feedbackRequest.setBody("Seite 2 fehlt & <mehr>");
		JsonFile logFile = new JsonFile();
		logFile.setFileName(file.getName());
		// The content is Base64 of the file bytes. It is decoded at the end with the MIME decoder,
		// which skips line breaks, so the check holds whether or not the encoding wraps its lines.
		logFile.setContent(Base64Coder.encodeFileToBase64Binary(file));
		feedbackRequest.setLog(logFile);

		String json = ObjectFactory.createString(feedbackRequest);
		HttpJson webservice = Webservice.createJson("https://api.service-host.example/rest/ext/feedback",
				"https://api.service-host.example/rest/oauth");
		webservice.addJSONString(json);
		// finish sends the request and returns the response body. The content type of the same
		// call is needed because ObjectFactory chooses how to parse by content type.
		json = webservice.finish();
		Response feedbackResponse = (Response) ObjectFactory.createObject(json, webservice.getContentType(), Response.class);

		assertEquals("OK", feedbackResponse.getSuccess());
		// Exactly one request reached the feedback path.
		assertEquals(1, service.getReceived("/rest/ext/feedback").size());
		JsonObject received = service.getReceived("/rest/ext/feedback").get(0);
		assertEquals("Ada", received.get("name").getAsString());
		assertEquals("ada@example.org", received.get("email").getAsString());
		assertEquals("1.8.2", received.get("version").getAsString());
		assertEquals("Linux 6.1", received.get("platform").getAsString());
		// The JSON keys are not always spelled like the setters: the screen reader arrives under
		// "screenreader", and the log's name arrives under "filename".
		assertEquals("Orca", received.get("screenreader").getAsString());
		assertEquals("PDF-Seiten", received.get("subject").getAsString());
		assertEquals("Seite 2 fehlt & <mehr>", received.get("body").getAsString());
		JsonObject log = received.getAsJsonObject("log");
		assertEquals("melderel.log", log.get("filename").getAsString());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Base64.getMimeDecoder().decode(log.get("content").getAsString()));
	}
}
