package com.melderel.json;

public class ProblemJson
{
	private String detail = "";
	
	public String getDetail()
	{
		return detail;
	}
	
	/*
	application/problem+json (RFC 7807)
	{
		"type": "about:blank",
		"title": "Not Found",
		"status": 404,
		"detail": <message>
	}
	*/
}
