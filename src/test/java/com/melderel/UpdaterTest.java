/*
 * Checks Updater against a VendorWebService started with a program version and a response text. A
 * newer version must be reported with that text and an equal one must not. An uploaded statistic
 * must arrive unchanged and leave the local one reset.
 */
package com.melderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.melderel.data.Statistic;
import com.melderel.json.ObjectFactory;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import vendor.VendorWebService;

class UpdaterTest
{
	private VendorWebService service;

	/**
	 * Stops a service left over from an earlier call in the same test before starting the next
	 * one, so a test can switch versions. The field then holds the latest service for stop().
	 */
	private void start(String version, String text) throws IOException
	{
		if (service != null)
			service.stop();
		service = VendorWebService.startForProgram(version, text);
	}

	@AfterEach
	void stop()
	{
		service.stop();
	}

	@Test
	void newerVersionIsReportedWithItsTextAndEqualOneIsNot() throws IOException
	{
		// 1.10.0 is newer than 1.8.2 although it sorts before it as a string
		start("1.10.0", "Neu: Seiten aus PDF-Dateien");
		Updater updater = new Updater(0);
		assertTrue(updater.isNewVersionAvailable());
		assertEquals("Neu: Seiten aus PDF-Dateien", updater.getResponse());

		start("1.8.2", "unverändert");
		assertFalse(new Updater(0).isNewVersionAvailable());
	}

	@Test
	void statisticIsClearedAfterSuccessfulUpload() throws IOException
	{
		start("1.8.2", "");
		Statistic statistic = new Statistic();
		statistic.setImproveProgram(true);
		statistic.increment("BOOK_INFO");
		statistic.increment("BOOK_INFO");
		statistic.increment("WRITE_NOTE");
		// The JSON is captured before the upload because the statistic is expected to be emptied
		// by it.
		String sent = ObjectFactory.createString(statistic);

		new Updater(0).putStatistic(statistic);

		assertEquals(1, service.getReceived("/rest/ext/statistic").size());
		assertEquals(JsonParser.parseString(sent), service.getReceived("/rest/ext/statistic").get(0));
		assertEquals(ObjectFactory.createString(new Statistic()), ObjectFactory.createString(statistic));
	}
}
