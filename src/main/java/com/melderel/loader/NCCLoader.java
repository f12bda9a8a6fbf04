/*
 * Builds a Book model from an NCC navigation document. After correctAndParse reads the file, meta
 * elements fill the book's metadata, h1–h6 headings become chapters, and body spans become page
 * numbers attached to a chapter. Each chapter's SMIL file is then loaded by SMILLoader. All steps
 * share the inherited book and mediaControl. They must run in this order, since page numbers look
 * up chapters and SMIL loading walks the chapter list. A malformed heading or span aborts loading
 * with a StructureResolveException.
 */
package com.melderel.loader;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.PageNumber;
import com.melderel.core.SetInfo;
import com.melderel.core.TargetResource;
import com.melderel.media.MediaControlInterface;
import com.melderel.util.TimeConverter;

import java.io.File;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shared.xml.XMLHelper;

/**
 * Diese Klasse läd die Inhaltsinformationen einer NCC-Datei in ein Book-Modell.
 */
class NCCLoader extends Loader {

	/** The log. */
	private static final Logger LOG = Logger.getLogger(NCCLoader.class.getName());

	/**
	 * Konstruktor.
	 *
	 * @param book
	 *            the book
	 * @param mediaControl
	 *            the media control
	 */
	public NCCLoader(final Book book, final MediaControlInterface mediaControl) {
		super(book, mediaControl);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.melderel.loader.Loader#load(java.io.File)
	 */
	@Override
	public void load(final File file) throws Exception {
		final Document doc = correctAndParse(file);

		// resolving meta-elements
		final NodeList meta = XMLHelper.getNodeList(doc, "//html/head/meta");
		resolveMetaElements(meta);

		// resolving headings
		final NodeList headings = XMLHelper.getNodeList(doc,
				"//html/body/*[name()='h1' or name()='h2' or name()='h3' or name()='h4' or name()='h5' or name()='h6']");
		// Headings must be resolved before spans and SMIL files, because both later steps iterate
		// over the chapters created here.
		resolveHeadingElements(headings);

		// resolving span elements
		final NodeList spans = XMLHelper.getNodeList(doc, "//html/body/span");
		resolveSpanElements(spans);

		// resolving smil files
		for (final Chapter chapter : book.getChapters()) {
			// The file name from the heading's link is resolved against the NCC file's directory.
			// A SMILLoader runs once per chapter, so chapters whose links name the same file load
			// that file once each.
			final File chaptFile = new File(file.getParent(), chapter.getResource().getName());

			LOG.info("fileName=" + chaptFile);

			final SMILLoader smilLoader = new SMILLoader(book, chapter, mediaControl);
			smilLoader.load(chaptFile);
		}

		// post-process structure
		if (book.getFiles() == 0) {
			book.setFiles(book.getChapters().size());
		}
		if (book.getTocItems() == 0) {
			book.setTocItems(book.getChapters().size());
		}
	}

	/**
	 * Resolve heading elements.
	 *
	 * @param nodes
	 *            the nodes
	 * @throws Exception
	 *             the exception
	 */
	private void resolveHeadingElements(final NodeList nodes) throws Exception {
		LOG.info("headings.count=" + nodes.getLength());

		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);

			final String id = XMLHelper.getAttributeValue(node, "id");
			if (id.equals("")) {
				throw new StructureResolveException("The <" + node.getNodeName() + "> tag has no id attribute.",
						node);
			}

			Node child = node.getFirstChild();
			// The link must be the very first child node. A text node placed before the <a>, such
			// as whitespace kept by the parser, has a node name other than "a" and fails this
			// check.
			if (child == null || !child.getNodeName().equals("a")) {
				throw new StructureResolveException(
						"The <" + node.getNodeName() + "> tag has no <a> child element.", node);
			}

			// The level is the number after the "h" in the tag name, so an h3 element gives level
			// 3.
			int level = Integer.parseInt(node.getNodeName().substring(1));
			String style = XMLHelper.getAttributeValue(node, "class");
			// The first heading is forced to level 1 with style "title", which gives the clamping
			// of later headings a fixed base level.
			if (i == 0) {
				if (level > 1) {
					LOG.info("level changed from " + level + " to 1.");

					level = 1;
				}
				if (!style.equalsIgnoreCase("title")) {
					LOG.info("style changed from " + style + " to title.");

					style = "title";
				}

			} else {
				// increase level max one step
				final int lastLevel = book.getChapters().get(i - 1).getLevel();
				if (level > lastLevel + 1) {

					LOG.info("level changed from " + level + " to " + (lastLevel + 1) + ".");

					level = lastLevel + 1;
				}
			}

			final String href = XMLHelper.getAttributeValue(child, "href");
			if (href.equals("")) {
				throw new StructureResolveException("The <a> tag has no href attribute.", child);
			}
			// check for valid file link pattern ("XXX.smil#YYY")
			if (!href.matches(SMIL_FILE_PATTERN)) {
				throw new StructureResolveException("The link target must have the format \"filename.smil#anchor\".",
						child);
			}

			// The resource's name is later used to locate the chapter's SMIL file. Its equality
			// with a span's resource decides which chapter a page number belongs to.
			final TargetResource resource = splitFileLink(href);

			// insert this heading as chapter into the book
			final Chapter newChapter = new Chapter(id, style, child.getTextContent(), level, resource);
			book.addChapter(newChapter);

			LOG.info("chapter=" + newChapter.toLogString());

			// numbers the depth
			if (newChapter.getLevel() > book.getDepth()) {
				LOG.info("depth changed from " + book.getDepth() + " to " + newChapter.getLevel() + ".");

				book.setDepth(newChapter.getLevel());
			}
		}
	}

	/**
	 * Resolve meta elements.
	 *
	 * @param nodes
	 *            the nodes
	 * @throws Exception
	 *             the exception
	 */
	private void resolveMetaElements(final NodeList nodes) throws Exception {
		LOG.info("meta.count=" + nodes.getLength());

		for (int i = 0; i < nodes.getLength(); i++) {
			final Node obj = nodes.item(i);

			String mname = XMLHelper.getAttributeValue(obj, "name");
			final String content = XMLHelper.getAttributeValue(obj, "content");
			// Elements missing either name or content are skipped. Names are compared in
			// lowercase, so "NCC:Depth" matches "ncc:depth", while the content keeps its case.
			if (!mname.equals("") && !content.equals("")) {
				mname = mname.toLowerCase();
				if (mname.equals("ncc:depth")) {
					// Numeric fields go through Integer.parseInt, so non-numeric content throws
					// NumberFormatException and aborts the whole load. Each if is checked
					// independently, so a repeated name overwrites the earlier value.
					book.setDepth(Integer.parseInt(content));
				}
				if (mname.equals("ncc:files")) {
					book.setFiles(Integer.parseInt(content));
				}
				if (mname.equals("ncc:footnotes")) {
					book.setFootNotes(Integer.parseInt(content));
				}
				// ncc:format and dc:format set the same field, as do ncc:identifier and
				// dc:identifier. Whichever of the pair appears last in the document wins.
				if (mname.equals("ncc:format")) {
					book.setFormat(content);
				}
				if (mname.equals("ncc:generator")) {
					book.setGenerator(content);
				}
				if (mname.equals("ncc:identifier")) {
					book.setIdentifier(content);
				}
				if (mname.equals("ncc:kbytesize")) {
					book.setKByteSize(Integer.parseInt(content));
				}
				if (mname.equals("ncc:maxpagenormal")) {
					book.setMaxPageNormal(content);
				}
				if (mname.equals("ncc:narrator")) {
					book.setNarrator(content);
				}
				// Both the hyphenated and unhyphenated spellings of the page counts are accepted
				// and feed the same setter.
				if (mname.equals("ncc:page-front")) {
					book.setPageFront(Integer.parseInt(content));
				}
				if (mname.equals("ncc:pagefront")) {
					book.setPageFront(Integer.parseInt(content));
				}
				if (mname.equals("ncc:page-normal")) {
					book.setPageNormal(Integer.parseInt(content));
				}
				if (mname.equals("ncc:pagenormal")) {
					book.setPageNormal(Integer.parseInt(content));
				}
				if (mname.equals("ncc:page-special")) {
					book.setPageSpecial(Integer.parseInt(content));
				}
				if (mname.equals("ncc:pagespecial")) {
					book.setPageSpecial(Integer.parseInt(content));
				}
				if (mname.equals("ncc:prodnotes")) {
					book.setProdNotes(Integer.parseInt(content));
				}
				if (mname.equals("ncc:produceddate")) {
					book.setProducedDate(content);
				}
				if (mname.equals("ncc:producer")) {
					book.setProducer(content);
				}
				if (mname.equals("ncc:revision")) {
					book.setRevision(content);
				}
				if (mname.equals("ncc:revisiondate")) {
					book.setRevisionDate(content);
				}
				if (mname.equals("ncc:setinfo")) {
					book.setSetInfo(new SetInfo(content));
				}
				if (mname.equals("ncc:sidebars")) {
					book.setSidebars(Integer.parseInt(content));
				}
				if (mname.equals("ncc:sourcedate")) {
					book.setSourceDate(content);
				}
				if (mname.equals("ncc:sourceedition")) {
					book.setSourceEdition(content);
				}
				if (mname.equals("ncc:sourcepublisher")) {
					book.setSourcePublisher(content);
				}
				if (mname.equals("ncc:sourcerights")) {
					book.setSourceRights(content);
				}
				if (mname.equals("ncc:sourcetitle")) {
					book.setSourceTitle(content);
				}
				if (mname.equals("ncc:tocitems")) {
					book.setTocItems(Integer.parseInt(content));
				}
				if (mname.equals("ncc:totaltime")) {
					// The total time arrives as an hour-minute-second string and is stored as a
					// number of seconds.
					book.setTotalTime(TimeConverter.hourMinSecStringToSeconds(content));
				}

				if (mname.equals("dc:contributor")) {
					book.setContributor(content);
				}
				if (mname.equals("dc:coverage")) {
					book.setCoverage(content);
				}
				if (mname.equals("dc:creator")) {
					book.setCreator(content);
				}
				if (mname.equals("dc:date")) {
					book.setDate(content);
				}
				if (mname.equals("dc:description")) {
					book.setDescription(content);
				}
				if (mname.equals("dc:format")) {
					book.setFormat(content);
				}
				if (mname.equals("dc:identifier")) {
					book.setIdentifier(content);
				}
				if (mname.equals("dc:language")) {
					book.setLanguage(content);
				}
				if (mname.equals("dc:publisher")) {
					book.setPublisher(content);
				}
				if (mname.equals("dc:relation")) {
					book.setRelation(content);
				}
				if (mname.equals("dc:rights")) {
					book.setRights(content);
				}
				if (mname.equals("dc:source")) {
					book.setSource(content);
				}
				if (mname.equals("dc:subject")) {
					book.setSubject(content);
				}
				if (mname.equals("dc:title")) {
					book.setTitle(content);
				}
				if (mname.equals("dc:type")) {
					// dc:type is stored as the book's genre.
					book.setGenre(content);
				}
			}
		}
	}

	/**
	 * Resolve span elements.
	 *
	 * @param nodes
	 *            the nodes
	 * @throws Exception
	 *             the exception
	 */
	private void resolveSpanElements(final NodeList nodes) throws Exception {
		LOG.info("span.count=" + nodes.getLength());

		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);

			final String id = XMLHelper.getAttributeValue(node, "id");
			if (id.equals("")) {
				throw new StructureResolveException("The <span> tag has no id attribute.", node);
			}

			// The same first-child rule as for headings applies, so any node before the <a> makes
			// the span invalid.
			final Node child = node.getFirstChild();
			if (child == null || !child.getNodeName().equals("a")) {
				throw new StructureResolveException("The <span> tag has no <a> child element.", node);
			}

			final String style = XMLHelper.getAttributeValue(node, "class");
			final String href = XMLHelper.getAttributeValue(child, "href");
			if (href.equals("")) {
				throw new StructureResolveException("The <a> tag has no href attribute.", child);
			}
			// check for valid file link pattern ("XXX.smil#YYY")
			if (!href.matches(SMIL_FILE_PATTERN)) {
				throw new StructureResolveException("The link target must have the format \"filename.smil#anchor\".",
						child);
			}

			final TargetResource resource = splitFileLink(href);

			// insert this page number into the book under its parent chapter
			for (final Chapter chapter : book.getChapters()) {
				if (chapter.getResource().equals(resource)) {
					final PageNumber newPageNum = new PageNumber(id, style, child.getTextContent(), chapter);
					book.addPageNumber(newPageNum);
					LOG.info("pagenum=" + newPageNum.toLogString());

					break;
				}
			}
		}
	}
}
