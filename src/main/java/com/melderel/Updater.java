/*
 * Decides whether to check a remote update service, at most once every 14 days counted from a
 * stored timestamp, and reports whether the version it offers is newer than 1.8.2. The constructor
 * fixes that decision and the timestamp to store back. isNewVersionAvailable and putStatistic make
 * network calls only when the period is over.
 */
package com.melderel;

import com.melderel.data.Statistic;
import com.melderel.json.ObjectFactory;
import com.melderel.json.Response;
import com.melderel.json.UpdateResponse;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Logger;

import shared.ws.HttpGet;
import shared.ws.HttpJson;
import shared.ws.Webservice;

public class Updater
{
	private static final Logger log = Logger.getLogger(Updater.class.getName());
	private boolean periodIsOver;
	private String response = "";
	private long timestamp;

	public Updater(long old_timestamp)
	{
		/* Update every 14 days */
		Calendar calendar = Calendar.getInstance();
		// 14 days in milliseconds: 14 × 24 × 3600 × 1000 = 1209600000.
		long period = 1209600000L;

		/* period elapsed? */
		if (period <= (calendar.getTime().getTime() - old_timestamp))
		{
			this.periodIsOver = true;
			// Resetting to now starts the next 14-day window. Otherwise the old timestamp is kept,
			// so the elapsed time keeps growing.
			this.timestamp = calendar.getTime().getTime();
		}
		else
		{
			this.periodIsOver = false;
			this.timestamp = old_timestamp;
		}
	}

	public String getResponse()
	{
		return this.response;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public boolean isNewVersionAvailable()
	{
		String json;

		if (this.periodIsOver == true)
		{
			try
			{
				HttpGet webservice = Webservice.createGet("https://api.mediashelf.example/rest/ext/update", "https://api.mediashelf.example/rest/oauth");
				json = webservice.finish();
 				UpdateResponse response = (UpdateResponse) ObjectFactory.createObject(json, webservice.getContentType(), UpdateResponse.class);
				String[] s_version = response.getVersion().split("\\.");

				// The text is kept before the format check, so getResponse returns it even when
				// the version is rejected.
				this.response = response.getText();

				if (s_version.length != 3)
					return false;

				short major = Short.parseShort(s_version[0]);
				short minor = Short.parseShort(s_version[1]);
				short build = Short.parseShort(s_version[2]);

				// Compares major, then minor, then build against 1.8.2. For example, "1.9.0"
				// returns true at the minor step, and "1.8.2" returns false at the build step.
				if (1 < major)
					return true;
				else if (1 != major)
					return false;

				if (8 < minor)
					return true;
				else if (8 != minor)
					return false;

				if (2 < build)
					return true;
				else
					return false;
			}
			catch (IOException e)
			{
				log.severe(e.toString());
				return false;
			}
		}

		return false;
	}

	public void putStatistic(Statistic statistic)
	{
		String json;

		// Sends data only when the period is over and the user has opted in through
		// getImproveProgram.
		if ((this.periodIsOver == true) && (statistic.getImproveProgram() == true))
		{
			try
			{
				json = ObjectFactory.createString(statistic);

				HttpJson webservice = Webservice.createJson("https://api.mediashelf.example/rest/ext/statistic", "https://api.mediashelf.example/rest/oauth");
				webservice.addJSONString(json);

				json = webservice.finish();

				Response result = (Response) ObjectFactory.createObject(json, webservice.getContentType(), Response.class);

				// The statistic is cleared only on an "OK" reply, so data that was not accepted
				// stays for the next attempt.
				if (result.getSuccess().equals("OK"))
					statistic.clear();
			}
			catch (IOException e)
			{
				log.severe(e.toString());
			}
		}
	}
}
