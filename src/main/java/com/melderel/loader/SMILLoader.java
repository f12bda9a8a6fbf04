/*
 * Reads one chapter's SMIL file into the Chapter given to the constructor. Head meta elements set
 * the chapter's timing and identity. The single body seq becomes a tree of parallel groupings and
 * nested sequences rooted at mainSequence. Text and audio references must lie inside the SMIL
 * file's folder, and text documents are cached in the book's document pool. After parsing, the
 * tree is walked to attach the HTML document and selector matching the chapter anchor, and to
 * append audio phrases in document order.
 */
package com.melderel.loader;

import com.melderel.core.AudioPhrase;
import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.HtmlDocument;
import com.melderel.core.TargetResource;
import com.melderel.data.SupportedFormats;
import com.melderel.loader.smil.AbstractSequence;
import com.melderel.loader.smil.AudioDataObject;
import com.melderel.loader.smil.MainSequence;
import com.melderel.loader.smil.NestedSequence;
import com.melderel.loader.smil.NestedSequenceList;
import com.melderel.loader.smil.ParallelTimeGrouping;
import com.melderel.loader.smil.TextDataObject;
import com.melderel.media.MediaControlInterface;
import com.melderel.util.TimeConverter;

import java.io.File;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shared.xml.XMLHelper;

class SMILLoader extends Loader
{
	private static final Logger log = Logger.getLogger(SMILLoader.class.getName());
	/**
	 * Receives every result of this loader; the same Chapter is also held by the caller.
	 */
	private Chapter chapter;
	private MainSequence mainSequence;
	/**
	 * Folder of the SMIL file; set by load before any data object is built, since all src paths
	 * resolve against it.
	 */
	private String parent;

	public SMILLoader(Book book, Chapter chapter, MediaControlInterface mediaControl)
	{
		super(book, mediaControl);
				
		this.chapter = chapter;
		mainSequence = new MainSequence();
		parent = "";
	}
	
	@Override
	public void load(File file) throws Exception
	{		
		Document doc = correctAndParse(file);
		
		parent = file.getParent();
		
		// Metas are resolved first so resolveSeqElement can tell whether a time was already set
		// before falling back to the seq dur.
		resolveMetaElements(XMLHelper.getNodeList(doc, "//smil/head/meta"));
		resolveSeqElement(XMLHelper.getNodeList(doc, "//smil/body/seq"));
		
		// Runs only after the whole tree is built, so every referenced text document is already in
		// the pool.
		lookupContentAfterReading(mainSequence);
	}

	private AudioDataObject createAudioDataObject(Node node) throws Exception
	{
		String src = XMLHelper.getAttributeValue(node, "src");				

		if (!src.equals(""))
		{			
			if (SupportedFormats.isDaisyAudio(src))
			{
				File file = requireInsideFolder(parent, new File(parent, src), node);
				// Clip begin is checked before clip end is read, so a bad begin is reported first.
				double clipBegin = clipToSeconds(node, "clip-begin", "clipBegin");

				if (clipBegin < 0)
				{
					throw new StructureResolveException("The clip-begin attribute must be a numeric value greater or equal 0.", node);
				}

				double clipEnd = clipToSeconds(node, "clip-end", "clipEnd");

				if (clipEnd < 0)
				{
					throw new StructureResolveException("The clip-end attribute must be a numeric value greater or equal 0.", node);
				}
				
				return new AudioDataObject(file, clipBegin, clipEnd);
			}
			else
			{
				throw new StructureResolveException("The audio format is not supported.", node);
			}
		}
		else
		{
			throw new StructureResolveException("The <audio> tag has no src attribute.", node);
		}		
	}

	// SMIL 2 (DAISY 3) names the attributes clipBegin/clipEnd and uses clock values like 0:00:02.000
	private static double clipToSeconds(Node node, String name, String smil2Name)
	{
		String value = XMLHelper.getAttributeValue(node, name);
		if (value.equals(""))
		{
			// The SMIL 2 name is consulted only when the older attribute is absent or empty.
			value = XMLHelper.getAttributeValue(node, smil2Name);
		}
		// Accepts h:m:s or m:s with an optional fraction, accumulating base 60: "0:00:02.000"
		// gives 0, then 0, then 2.0; "1:30" gives 90. Anything else, including an empty value,
		// goes to TimeConverter.simpleClockToSeconds.
		if (value.matches("(\\d+:)?\\d+:\\d+(\\.\\d+)?"))
		{
			double seconds = 0;
			for (String part : value.split(":"))
			{
				seconds = seconds * 60 + Double.parseDouble(part);
			}
			return seconds;
		}
		return TimeConverter.simpleClockToSeconds(value);
	}

	/**
	 * Same canonical containment test as in OPFLoader, but the exception carries the offending
	 * node.
	 */
	private static File requireInsideFolder(String folder, File target, Node node) throws Exception
	{
		File base = new File(folder != null ? folder : "").getCanonicalFile();

		if (!target.getCanonicalFile().toPath().startsWith(base.toPath()))
		{
			throw new StructureResolveException("The file " + target + " lies outside the book folder.", node);
		}

		return target;
	}

	private TextDataObject createTextDataObject(Node node) throws Exception
	{
		String id = XMLHelper.getAttributeValue(node, "id");
		String src = XMLHelper.getAttributeValue(node, "src");

		if (!src.equals(""))
		{
			// splitFileLink separates src into a file name and an anchor; only the name is
			// resolved, checked and used as the pool key.
			TargetResource resource = splitFileLink(src);

			if (SupportedFormats.isDaisyText(resource.getName()))
			{
				String name = resource.getName();
				File file = requireInsideFolder(parent, new File(parent, name), node);
				
				// The pool belongs to the book, so a text file referenced from many pars or SMIL
				// files is parsed once.
				if (! book.getDocumentPool().containsKey(name))
				{
					HtmlDocument hdoc = createHtmlDocument(file);
					
					book.getDocumentPool().put(name, hdoc);
				}
				
				return new TextDataObject(id, resource);
			}
			else
			{
				throw new StructureResolveException("The text format is not supported.", node);
			}
		}
		else
		{
			throw new StructureResolveException("The <text> tag has no src attribute.", node);
		}	
	}
	
	private void lookupContentAfterReading(AbstractSequence sequence)
	{
		for (ParallelTimeGrouping ptg : sequence.getParallelTimeGroupings())
		{
			TextDataObject tdo = ptg.getTextDataObject();
			
			if (tdo != null)
			{
				// A grouping matches when either its own id or its text id equals the chapter
				// anchor; each match overwrites the last, so the final match in document order
				// sets document and selector.
				if (chapter.getResource().getAnchor().equals(ptg.getID()) ||
					chapter.getResource().getAnchor().equals(tdo.getID())) 
				{
					String key = tdo.getResource().getName(); 
					HtmlDocument hdoc = book.getDocumentPool().get(key);

					chapter.setHtmlDocument(hdoc);				
					chapter.setSelector(tdo.getResource().getAnchor());
				}
			}

			AudioDataObject ado = ptg.getAudioDataObject();
			
			if (ado != null)
			{
				// Only the first audio object encountered sets the chapter's audio file; every
				// object adds a phrase with its begin and end.
				if (! chapter.hasAudio())
				{
					chapter.setAudioFile(ado.getFile());					
				}
				
				AudioPhrase phrase = new AudioPhrase(ado.getClipBegin(), ado.getClipEnd());
				chapter.getAudioPhrases().add(phrase);					
			}
			else
			{
				// Nested sequences are visited only when the grouping has no direct audio; each
				// sequence's audio objects are added before its own groupings are walked
				// recursively.
				for (NestedSequence nseq : ptg.getNestedSequences())
				{
					for (AudioDataObject ado1 : nseq.getAudioDataObjects())
					{
						if (! chapter.hasAudio())
						{
							chapter.setAudioFile(ado1.getFile());							
						}

						AudioPhrase phrase = new AudioPhrase(ado1.getClipBegin(), ado1.getClipEnd());
						chapter.getAudioPhrases().add(phrase);
					}
					
					lookupContentAfterReading(nseq);
				}
			}
		}					
	}
	
	private void resolveMetaElements(NodeList nodes) throws Exception
	{
		log.info("meta.count=" + nodes.getLength());
		
		// Several keys feed the same chapter field, for example time-in-this-smil and
		// dtb:timeinthissmil; the later meta in document order wins.
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			String mname = XMLHelper.getAttributeValue(node, "name");
			String content = XMLHelper.getAttributeValue(node, "content");
			
			if (!mname.equals("") && !content.equals(""))
			{
				mname = mname.toLowerCase();
							
				if (mname.equals("format"))
				{
					chapter.setFormat(content);
				}
				
				if (mname.equals("time-in-this-smil"))
				{
					chapter.setTimeInThisSmil(TimeConverter.hourMinSecStringToSeconds(content));
				}
				
				if (mname.equals("total-elapsed-time"))
				{
					chapter.setTotalElapsedTime(TimeConverter.hourMinSecStringToSeconds(content));
				}
				
				if (mname.equals("ncc:generator"))
				{
					chapter.setGenerator(content);
				}
				
				if (mname.equals("ncc:timeinthissmil") || mname.equals("dtb:timeinthissmil"))
				{
					chapter.setTimeInThisSmil(TimeConverter.hourMinSecStringToSeconds(content));
				}
				
				if (mname.equals("ncc:totalelapsedtime") || mname.equals("dtb:totalelapsedtime"))
				{
					chapter.setTotalElapsedTime(TimeConverter.hourMinSecStringToSeconds(content));
				}
				
				if (mname.equals("dc:format"))
				{
					chapter.setFormat(content);
				}
				
				if (mname.equals("dc:identifier"))
				{
					chapter.setIdentifier(content);
				}								
			}
		}
	}

	/**
	 * A seq holding audio children becomes a list of audio objects; otherwise it must hold exactly
	 * two par children, or StructureResolveException is thrown. An empty node list adds nothing.
	 */
	private void resolveNestedSeqElements(NodeList nodes, NestedSequenceList nestedSequences) throws Exception
	{
		log.info("seq.count=" + nodes.getLength());
		
		for (int i = 0; i < nodes.getLength(); i ++)
		{						
			Node node = nodes.item(i);
			NestedSequence nseq = new NestedSequence();
			nestedSequences.add(nseq);
			
			NodeList audioNodes = XMLHelper.getNodeList(node, "audio");
			
			log.info("audio.count=" + audioNodes.getLength());
			
			if (audioNodes.getLength() > 0)
			{
				for (int j = 0; j < audioNodes.getLength(); j ++)
				{									
					AudioDataObject ado = createAudioDataObject(audioNodes.item(j));
					
					nseq.getAudioDataObjects().add(ado);
				}
			}
			else
			{				
				NodeList parNodes = XMLHelper.getNodeList(node, "par");
				
				log.info("par.count=" + parNodes.getLength());
				
				if (parNodes.getLength() == 2)
				{
					resolveParElements(parNodes, nseq);	
				}
				else
				{
					throw new StructureResolveException("The <seq> tag has no valid child elements.", node);
				}
			}
		}
	}
	
	private void resolveParElements(NodeList nodes, AbstractSequence sequence) throws Exception
	{		
		log.info("par.count=" + nodes.getLength());
		
		for (int i = 0; i < nodes.getLength(); i ++)
		{			
			Node node = nodes.item(i);
			String id = XMLHelper.getAttributeValue(node, "id");
			String systemRequired = XMLHelper.getAttributeValue(node, "system-required");				
			
			NodeList textNodes = XMLHelper.getNodeList(node, "text");
			
			log.info("text.count=" + textNodes.getLength());
			
			TextDataObject tdo = null;
			
			// Text and audio are taken only when exactly one such child exists; zero or several
			// leave the field null without error.
			if (textNodes.getLength() == 1)
			{
				tdo = createTextDataObject(textNodes.item(0));
			}
			
			NodeList audioNodes = XMLHelper.getNodeList(node, "audio");

			log.info("audio.count=" + audioNodes.getLength());
			
			AudioDataObject ado = null;
			
			if (audioNodes.getLength() == 1)
			{
				ado = createAudioDataObject(audioNodes.item(0));
			}
			
			ParallelTimeGrouping ptg = new ParallelTimeGrouping(id, systemRequired, ado, tdo);
			sequence.getParallelTimeGroupings().add(ptg);
			
			NodeList seqNodes = XMLHelper.getNodeList(node, "seq");
			
			// Seq children of each par are resolved into that grouping's nested sequences, which
			// may recurse back into resolveParElements.
			resolveNestedSeqElements(seqNodes, ptg.getNestedSequences());			
		}
	}

	private void resolveSeqElement(NodeList nodes) throws Exception
	{
		log.info("seq.count=" + nodes.getLength());
		
		if (nodes.getLength() == 1)
		{
			Node node = nodes.item(0);
			String dur = XMLHelper.getAttributeValue(node, "dur");				

			// The dur attribute is only a fallback when no meta set the time; the long cast drops
			// any fraction of a second.
			if (! dur.equals("") && chapter.getTimeInThisSmil() == 0)
			{
				chapter.setTimeInThisSmil((long) TimeConverter.simpleClockToSeconds(dur));				
			}
						
			NodeList parNodes = XMLHelper.getNodeList(node, "par");
			
			if (parNodes.getLength() > 0)
			{
				resolveParElements(parNodes, mainSequence);	
				// An empty grouping with no id, text or audio carries the body seq's own nested
				// seq children; because its audio is null, lookupContentAfterReading still
				// descends into them.
				ParallelTimeGrouping ptg = new ParallelTimeGrouping("", "", null, null);
				mainSequence.getParallelTimeGroupings().add(ptg);
				resolveNestedSeqElements(XMLHelper.getNodeList(node, "seq"), ptg.getNestedSequences());				
			}
			else
			{
				throw new StructureResolveException("The <par> tag is missing.", node);
			}
		}
		else
		{
			throw new StructureResolveException("The <seq> tag is missing.");
		}
	}
}
