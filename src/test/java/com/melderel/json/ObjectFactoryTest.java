package com.melderel.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ObjectFactoryTest
{
	@Test
	void contentTypeParametersAreIgnoredButOtherTypesRefused() throws IOException
	{
		Response response = (Response) ObjectFactory.createObject("{\"success\":\"OK\"}", "application/hal+json; charset=utf-8", Response.class);
		assertEquals("OK", response.getSuccess());

		IOException e = assertThrows(IOException.class, () -> ObjectFactory.createObject("{\"detail\":\"Kein Zugriff\"}",
				"application/problem+json;charset=UTF-8", Response.class));
		assertEquals("Kein Zugriff", e.getMessage());

		assertThrows(IOException.class, () -> ObjectFactory.createObject("<html/>", "text/html; charset=utf-8", Response.class));
	}
}
