package com.melderel.converter;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vendor.VendorWebService;

class PDFConverterTest
{
	private VendorWebService service;

	@TempDir
	Path dir;

	@BeforeEach
	void start() throws IOException
	{
		service = VendorWebService.startForProgram("1.8.2", "");
	}

	@AfterEach
	void stop()
	{
		service.stop();
	}

	@Test
	void errorAnswerSurfacesAsIOExceptionWithTheProblemDetail() throws Exception
	{
		File file = dir.resolve("broken.pdf").toFile();
		Files.writeString(file.toPath(), "no PDF at all");

		IOException e = assertThrows(IOException.class, () -> new PDFConverter().toHTML(file));
		assertTrue(e.getMessage().startsWith("No readable PDF in broken.pdf"), e.getMessage());
	}
}
