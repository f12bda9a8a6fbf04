/*
 * Converts between JSON text and objects with Gson. createObject accepts only HAL or problem JSON.
 * A HAL body is deserialized into the requested HalJson subtype. A problem body always ends in an
 * IOException that carries the problem's detail, or the parse error message if the body can't be
 * parsed.
 */
package com.melderel.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.logging.Logger;

public class ObjectFactory
{
	private static final Logger log = Logger.getLogger(ObjectFactory.class.getName());
	
	private ObjectFactory()
	{}
	
	public static HalJson createObject(String json, String contentType, Class<? extends HalJson> clazz) throws IOException
	{
		if (!(contentType.equals("application/hal+json") || contentType.equals("application/problem+json")))
			throw new IOException(new StringBuilder("Wrong content type: ").append(contentType).toString());
		
		// Keeps only the first of several concatenated objects: for "{a}{b}" the cut at the index
		// of "}{" plus one leaves "{a}".
		int i = json.indexOf("}{");
		if (i != -1)
			json = json.substring(0, i+1);
		
		Gson gson = new Gson();
		if (contentType.equals("application/hal+json"))
		{
			try
			{
				return gson.fromJson(json, clazz);
			}
			catch(JsonSyntaxException ex)
			{
				throw new IOException(ex.getMessage());
			}
		}
		else
		{
			log.info(json);
			String error = "";
			try
			{
				ProblemJson problemJson = gson.fromJson(json, ProblemJson.class);
				error = problemJson.getDetail();
			}
			catch(JsonSyntaxException ex)
			{
				error = ex.getMessage();
			}
			throw new IOException(error);
		}
	}
	
	public static String createString(Object obj)
	{
		Gson gson = new Gson();
		return gson.toJson(obj);
	}
}
