/*
 * createObject chooses by content type. A HAL JSON body is parsed into the given class, a problem
 * JSON body raises an IOException carrying its "detail" text, and any other type, such as
 * text/html, raises an IOException.
 */
package com.melderel.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ObjectFactoryTest
{
	@Test
	void problemJsonThrowsItsDetailAndOtherTypesAreRefused() throws IOException
	{
		Response response = (Response) ObjectFactory.createObject("{\"success\":\"OK\"}", "application/hal+json", Response.class);
		assertEquals("OK", response.getSuccess());

		// The exception message is only the detail value, with nothing around it.
		IOException e = assertThrows(IOException.class, () -> ObjectFactory.createObject("{\"detail\":\"Kein Zugriff\"}",
				"application/problem+json", Response.class));
		assertEquals("Kein Zugriff", e.getMessage());

		assertThrows(IOException.class, () -> ObjectFactory.createObject("<html/>", "text/html", Response.class));
	}
}
