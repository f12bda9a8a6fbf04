/*
 * Reads an OPF package file into the shared Book. It copies metadata entries into the book and
 * takes the first manifest item whose href ends in .ncx. It then loads that NCX file with
 * NCXLoader and walks book.getChapters(). Each chapter resource is resolved against the NCX file's
 * folder: .smil resources go to SMILLoader, and other resources become HtmlDocuments cached in the
 * book's document pool under the resource name. Bytes of files read here add up to a total that,
 * when positive, replaces the kbyte size taken from metadata. The stream variant resolves only
 * metadata and the manifest.
 */
package com.melderel.loader;

import com.melderel.converter.Converter;
import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.HtmlDocument;
import com.melderel.core.SetInfo;
import com.melderel.media.MediaControlInterface;
import com.melderel.util.TimeConverter;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shared.util.FileHelper;
import shared.xml.XMLHelper;

class OPFLoader extends Loader
{
	private static final Logger log = Logger.getLogger(OPFLoader.class.getName());
	/**
	 * Href of the .ncx manifest item, relative to the OPF folder; stays empty until loadDocument
	 * has run, so getNcxFile returns "" before that.
	 */
	private String ncxFile;

	public OPFLoader(Book book, MediaControlInterface mediaControl)
	{
		super(book, mediaControl);		
		ncxFile = "";
	}

	public String getNcxFile()
	{
		return ncxFile;
	}
	
	@Override
	public void load(File file) throws Exception
	{		
		Document doc = correctAndParse(file);
		
		loadDocument(doc);
		
		// The NCX path is checked against the OPF's own folder, so an href such as "../x.ncx" that
		// resolves outside it throws StructureResolveException before anything is read.
		File ncxEntry = requireInsideFolder(file.getParent(), new File(file.getParent(), ncxFile));
		log.info("fileName=" + ncxEntry);
		
		NCXLoader ncxLoader = new NCXLoader(book, mediaControl);
		ncxLoader.load(ncxEntry);

		long bytes = 0;

		for (Chapter chapter : book.getChapters())
		{
			// Chapter files are resolved relative to the NCX folder, but the containment check
			// still uses the OPF folder as its base.
			File chaptFile = requireInsideFolder(file.getParent(), new File(ncxEntry.getParent(), chapter.getResource().getName()));
			log.info("fileName=" + chaptFile);
			
			if (FileHelper.hasExtension(chaptFile, ".smil"))
			{
				SMILLoader smilLoader = new SMILLoader(book, chapter, mediaControl);
				smilLoader.load(chaptFile);					
			}
			else 
			{
				String key = chapter.getResource().getName();
				HtmlDocument hdoc = book.getDocumentPool().get(key);
				
				// Only a pool miss reads the file and adds to the byte total, so a resource shared
				// by several chapters is read and counted once.
				if (hdoc == null) 
				{									
					// Example: chaptFile ".../book_split_000.html" gives the pattern
					// ".../book_split_%03d.html", from which mergeChunks builds
					// book_split_001.html, book_split_002.html and so on; both the match and the
					// replacement ignore case.
					if (key.matches("(?i)^.+_split_000\\.html$")) 
					{
						// A one-element array lets mergeChunks hand back the summed chunk sizes
						// alongside the document.
						long[] chunkSize = { 0L };
						String pattern = chaptFile.toString().replaceFirst("(?i)(_split_)000(\\.html)$", "$1%03d$2");

						hdoc = mergeChunks(chaptFile, pattern, chunkSize);
						bytes += chunkSize[0];
					}
					else
					{
						hdoc = createHtmlDocument(chaptFile);
						bytes += chaptFile.length();
					}

					book.getDocumentPool().put(key, hdoc);
				}				

				chapter.setHtmlDocument(hdoc);				
				chapter.setSelector(chapter.getResource().getAnchor());
			}
		}
		
		// When no HTML file was read here, for example because every chapter is SMIL or a pool
		// hit, the dtb:kbytesize from metadata is kept. Example: 3,000,000 bytes gives 2929 by
		// integer division.
		if (bytes > 0) 
		{
			book.setKByteSize((int) (bytes / 1024));
		}				
	}

	/**
	 * Fills only the book metadata and ncxFile; neither the NCX nor any chapter is loaded, and
	 * callers can read getNcxFile afterwards.
	 */
	public void load(InputStream istream) throws Exception
	{
		Document doc = correctAndParse(istream);
		
		loadDocument(doc);
	}
	
	/**
	 * Both paths are made canonical, resolving "..", before a Path prefix test that compares whole
	 * name elements, so "/books/ab/x" is not inside "/books/a". A null folder falls back to the
	 * working directory. The target is returned as given, not canonical.
	 */
	private static File requireInsideFolder(String folder, File target) throws Exception
	{
		File base = new File(folder != null ? folder : "").getCanonicalFile();

		if (!target.getCanonicalFile().toPath().startsWith(base.toPath()))
		{
			throw new StructureResolveException("The file " + target + " lies outside the book folder.");
		}

		return target;
	}

	/**
	 * Each resolver throws StructureResolveException unless its XPath matches exactly one element,
	 * so a metadata error is reported before a manifest error.
	 */
	private void loadDocument(Document doc) throws Exception
	{
		resolveMetadataElement(XMLHelper.getNodeList(doc, "//package/metadata"));
		resolveManifestElement(XMLHelper.getNodeList(doc, "//package/manifest"));		
	}

	// The combined size of all chunks is accumulated in totalSize[0]
	private HtmlDocument mergeChunks(File firstFile, String splitPattern, long[] totalSize) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		Converter converter = new Converter();

		// Only the first page of each Converter.toHTML result is used.
		builder.append(converter.toHTML(firstFile)[0]);
		totalSize[0] += firstFile.length();

		// Numbering stops at the first missing chunk, so a gap after 002 ignores 004 and later; at
		// most 999 chunks follow 000.
		for (int i = 1; i <= 999; i++) 
		{
			File file = new File(String.format(splitPattern, i));

			if (!file.exists()) 
			{
				break;
			}

			builder.append(converter.toHTML(file)[0]);
			totalSize[0] += file.length();
		}

		// All chunks end up concatenated in a single page.
		String[] pages = { builder.toString() };

		return new HtmlDocument(pages);
	}	
	
	private void resolveManifestElement(NodeList nodes) throws Exception
	{
		log.info("manifest.count=" + nodes.getLength());
		
		if (nodes.getLength() == 1)
		{
			Node manifestNode = nodes.item(0);

			// Only direct children named exactly "item" are scanned; the first href ending in
			// ".ncx", in any case, wins and the method returns at once.
			for (int i = 0; i < manifestNode.getChildNodes().getLength(); i++)
			{
				Node node = manifestNode.getChildNodes().item(i);
				
				if (node.getNodeName().equals("item"))
				{
					String href = XMLHelper.getAttributeValue(node, "href");
					
					if (!href.equals("") && href.toLowerCase().endsWith(".ncx"))
					{
						ncxFile = href;
						
						return;
					}
				}
			}
			
			// Reached when no item qualifies, including an empty manifest.
			throw new StructureResolveException("No file found with the .ncx extension.");				
		}
		else
		{
			throw new StructureResolveException("The <manifest> tag is missing.");
		}	
	}

	/**
	 * Recursive: a dc-metadata or x-metadata list found under the element is passed back to this
	 * method, which again demands exactly one node, so two dc-metadata elements raise "The
	 * <metadata> tag is missing." Direct children are then processed too.
	 */
	private void resolveMetadataElement(NodeList nodes) throws Exception
	{
		log.info("metadata.count=" + nodes.getLength());
		
		if (nodes.getLength() == 1)
		{
			Node metadataNode = nodes.item(0);
			NodeList dcMetadataNodes = XMLHelper.getNodeList(metadataNode, "dc-metadata");
			
			if (dcMetadataNodes.getLength() > 0)
			{
				resolveMetadataElement(dcMetadataNodes);
			}
			
			NodeList xMetadataNodes = XMLHelper.getNodeList(metadataNode, "x-metadata");
			
			if (xMetadataNodes.getLength() > 0)
			{
				resolveMetadataElement(xMetadataNodes);
			}
			
			for (int i = 0; i < metadataNode.getChildNodes().getLength(); i++)
			{
				Node node = metadataNode.getChildNodes().item(i);
				String mname = "";
				String content = "";
				
				// A meta element supplies name and content attributes; any other child, such as
				// dc:title, uses its node name and text. Whitespace text nodes pass the emptiness
				// check under the name "#text" but match no key.
				if (node.getNodeName().equals("meta"))
				{
					mname = XMLHelper.getAttributeValue(node, "name");
					content = XMLHelper.getAttributeValue(node, "content");
				}
				else
				{
					mname = node.getNodeName();
					content = node.getTextContent();
				}
				
				if (!mname.equals("") && !content.equals(""))
				{
					// Lowercasing lets "dtb:totalTime" or "DC:Title" match. Content is not
					// trimmed, so Integer.parseInt on " 3" throws NumberFormatException, which
					// propagates out of load.
					mname = mname.toLowerCase();

					if (mname.equals("dtb:depth"))
					{
						book.setDepth(Integer.parseInt(content));
					}
					
					if (mname.equals("dtb:files"))
					{
						book.setFiles(Integer.parseInt(content));
					}
									
					if (mname.equals("dtb:footnotes"))
					{
						book.setFootNotes(Integer.parseInt(content));
					}
									
					// dtb:format and dc:format share one setter, as do the two identifier keys and
					// the hyphenated and plain page keys; the later element in document order
					// wins.
					if (mname.equals("dtb:format"))
					{
						book.setFormat(content);
					}
									
					if (mname.equals("dtb:generator"))
					{
						book.setGenerator(content);
					}
									
					if (mname.equals("dtb:identifier"))
					{
						book.setIdentifier(content);
					}
									
					if (mname.equals("dtb:kbytesize"))
					{
						// load(File) overwrites this value when it reads any HTML bytes itself.
						book.setKByteSize(Integer.parseInt(content));
					}
									
					if (mname.equals("dtb:maxpagenormal"))
					{
						book.setMaxPageNormal(content);
					}
									
					if (mname.equals("dtb:narrator"))
					{
						book.setNarrator(content);
					}
									
					if (mname.equals("dtb:page-front"))
					{
						book.setPageFront(Integer.parseInt(content));
					}
					
					if (mname.equals("dtb:pagefront"))
					{
						book.setPageFront(Integer.parseInt(content));
					}
									
					if (mname.equals("dtb:page-normal"))
					{
						book.setPageNormal(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:pagenormal"))
					{
						book.setPageNormal(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:page-special"))
					{
						book.setPageSpecial(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:pagespecial"))
					{
						book.setPageSpecial(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:prodnotes"))
					{
						book.setProdNotes(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:produceddate"))
					{
						book.setProducedDate(content);
					}
										
					if (mname.equals("dtb:producer"))
					{
						book.setProducer(content);
					}
										
					if (mname.equals("dtb:revision"))
					{
						book.setRevision(content);
					}
										
					if (mname.equals("dtb:revisiondate"))
					{
						book.setRevisionDate(content);
					}
										
					if (mname.equals("dtb:setinfo"))
					{
						book.setSetInfo(new SetInfo(content));
					}
										
					if (mname.equals("dtb:sidebars"))
					{
						book.setSidebars(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:sourcedate"))
					{
						book.setSourceDate(content);
					}
										
					if (mname.equals("dtb:sourceedition"))
					{
						book.setSourceEdition(content);									
					}
										
					if (mname.equals("dtb:sourcepublisher"))
					{
						book.setSourcePublisher(content);
					}
										
					if (mname.equals("dtb:sourcerights"))
					{
						book.setSourceRights(content);
					}
										
					if (mname.equals("dtb:sourcetitle"))
					{
						book.setSourceTitle(content);
					}
										
					if (mname.equals("dtb:tocitems"))
					{
						book.setTocItems(Integer.parseInt(content));
					}
										
					if (mname.equals("dtb:totaltime"))
					{
						book.setTotalTime(TimeConverter.hourMinSecStringToSeconds(content));
					}
					
					if (mname.equals("dc:contributor"))
					{
						book.setContributor(content);
					}

					if (mname.equals("dc:coverage"))
					{
						book.setCoverage(content);
					}
					
					if (mname.equals("dc:creator"))
					{
						book.setCreator(content);
					}

					if (mname.equals("dc:date"))
					{
						book.setDate(content);
					}
					
					if (mname.equals("dc:description"))
					{
						book.setDescription(content);
					}

					if (mname.equals("dc:format"))
					{
						book.setFormat(content);
					}
					
					if (mname.equals("dc:identifier"))
					{
						book.setIdentifier(content);
					}

					if (mname.equals("dc:language"))
					{
						book.setLanguage(content);
					}
					
					if (mname.equals("dc:publisher"))
					{
						book.setPublisher(content);
					}

					if (mname.equals("dc:relation"))
					{
						book.setRelation(content);
					}
					
					if (mname.equals("dc:rights"))
					{
						book.setRights(content);
					}

					if (mname.equals("dc:source"))
					{
						book.setSource(content);
					}
					
					if (mname.equals("dc:subject"))
					{
						book.setSubject(content);
					}

					if (mname.equals("dc:title"))
					{
						book.setTitle(content);
					}
					
					// dc:type is stored as the genre.
					if (mname.equals("dc:type"))
					{
						book.setGenre(content);
					}
				}
			}
		}
		else
		{
			throw new StructureResolveException("The <metadata> tag is missing.");
		}
	}
}
