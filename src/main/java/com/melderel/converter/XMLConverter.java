/*
 * Turns an XML file into HTML by running the stylesheet daisyTransform.xsl, found in the input
 * file's own directory, over it. Both documents are read through namespace-aware SAX readers that
 * skip external entities and external DTDs, and the whole output is returned as a one-element
 * array.
 */
package com.melderel.converter;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLConverter extends Converter {

	@Override
	public String[] toHTML(File file) throws Exception {

		// If the input has no parent directory, getParentFile returns null and the stylesheet is
		// looked up relative to the working directory.
		Source xslDoc = createSource(new File(file.getParentFile(), "daisyTransform.xsl"));
		Source xmlDoc = createSource(file);

		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Transformer transformer = factory.newTransformer(xslDoc);

		Writer writer = new StringWriter();
		StreamResult result = new StreamResult(writer);

		transformer.transform(xmlDoc, result);

		return new String[] { writer.toString() };
	}

	private Source createSource(File file) throws Exception {

		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		XMLReader reader = parserFactory.newSAXParser().getXMLReader();

		// Using the file URI as the system ID lets relative references in the document resolve
		// against its location.
		return new SAXSource(reader, new InputSource(file.toURI().toString()));
	}
}
