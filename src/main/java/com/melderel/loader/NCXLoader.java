package com.melderel.loader;

import com.melderel.core.Book;
import com.melderel.core.Chapter;
import com.melderel.core.PageNumber;
import com.melderel.core.TargetResource;
import com.melderel.media.MediaControlInterface;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import shared.xml.XMLHelper;

/**
 * Diese Klasse läd die Inhaltsinformationen einer NCX-Datei in ein
 * Book-Modell.
 */
class NCXLoader extends Loader {

	/** The log. */
	private static final Logger LOG = Logger.getLogger(NCXLoader.class.getName());

	/**
	 * Instantiates a new nCX-Loader.
	 *
	 * @param book
	 *            the book
	 * @param mediaControl
	 *            the media control
	 */
	public NCXLoader(final Book book, final MediaControlInterface mediaControl) {
		super(book, mediaControl);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.melderel.loader.Loader#load(java.io.File)
	 */
	@Override
	public void load(final File file) throws Exception {
		Document doc = correctAndParse(file);
		loadDocument(doc);
	}

	public void load(InputStream istream) throws Exception {
		Document doc = correctAndParse(istream);
		loadDocument(doc);
	}

	/**
	 * Resolves the nav map and page list of the parsed document.
	 *
	 * @param doc
	 *            the parsed NCX document
	 * @throws Exception
	 *             the exception
	 */
	private void loadDocument(Document doc) throws Exception {
		// resolving navMap
		final NodeList navMap = XMLHelper.getNodeList(doc, "//ncx/navMap");
		// The nav map must be resolved before the page list, because page targets are matched
		// against its chapters.
		resolveNavMapElement(navMap);

		// resolving pageList
		final NodeList pageTarget = XMLHelper.getNodeList(doc, "//ncx/pageList/pageTarget");
		resolvePageTargetElements(pageTarget);

		// post-process structure
		if (book.getFiles() == 0) {
			// A files or tocItems count still at 0 is replaced by the number of chapters.
			book.setFiles(book.getChapters().size());
		}
		if (book.getTocItems() == 0) {
			book.setTocItems(book.getChapters().size());
		}
	}

	/**
	 * Resolve nav map element.
	 *
	 * @param nodes
	 *            the nodes
	 * @throws Exception
	 *             the exception
	 */
	private void resolveNavMapElement(final NodeList nodes) throws Exception {
		LOG.info("navMap.count=" + nodes.getLength());

		// Exactly one <navMap> is required. None and more than one both raise the same error.
		if (nodes.getLength() == 1) {
			Node mapNode = nodes.item(0);

			// Only direct navPoint children are level 1; other child nodes are ignored here.
			for (int i = 0; i < mapNode.getChildNodes().getLength(); i++) {
				Node node = mapNode.getChildNodes().item(i);

				if (node.getNodeName().equals("navPoint")) {
					resolveNavPointElement(node, 1);
				}
			}

		} else {
			throw new StructureResolveException("The <navMap> tag is missing.");
		}
	}

	/**
	 * Resolve nav point element.
	 *
	 * @param node
	 *            the node
	 * @param level
	 *            the level
	 * @throws Exception
	 *             the exception
	 */
	private void resolveNavPointElement(final Node node, final int level) throws Exception {
		String id = XMLHelper.getAttributeValue(node, "id");
		if (id.equals("")) {
			throw new StructureResolveException("The <navPoint> tag has no id attribute.", node);
		}

		String text = "";
		// Children are checked by position: the first must be <navLabel> and the second <content>.
		// Any other node before them, text included, fails the check.
		Node child = node.getChildNodes().item(0);
		if (child == null || !child.getNodeName().equals("navLabel")) {
			throw new StructureResolveException("The <navPoint> tag has no <navLabel> child element.", node);
		}

		// The <text> must be the first child of <navLabel>.
		child = child.getFirstChild();
		if (child == null || !child.getNodeName().equals("text")) {
			throw new StructureResolveException("The <navLabel> tag has no <text> child element.", node);
		}
		text = child.getTextContent();

		child = node.getChildNodes().item(1);
		if (child == null || !child.getNodeName().equals("content")) {
			throw new StructureResolveException("The <navPoint> tag has no <content> child element.", node);
		}

		final String src = XMLHelper.getAttributeValue(child, "src");
		if (src.equals("")) {
			throw new StructureResolveException("The <content> tag has no src attribute.", child);
		}

		final TargetResource resource = splitFileLink(src);

		// insert this heading as chapter into the book
		final Chapter newChapter = new Chapter(id, "", text, level, resource);
		// Each navPoint is added before its children, so the chapter list follows document order,
		// depth first.
		book.addChapter(newChapter);

		LOG.info("chapter=" + newChapter.toLogString());

		// numbers the depth
		if (newChapter.getLevel() > book.getDepth()) {
			LOG.info("depth changed from " + book.getDepth() + " to " + newChapter.getLevel() + ".");

			book.setDepth(newChapter.getLevel());
		}

		// resolving children
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			final Node obj = node.getChildNodes().item(i);

			if (obj.getNodeName().equals("navPoint")) {
				resolveNavPointElement(obj, level + 1);
			}
		}
	}

	/**
	 * Resolve page target elements.
	 *
	 * @param nodes
	 *            the nodes
	 * @throws Exception
	 *             the exception
	 */
	private void resolvePageTargetElements(final NodeList nodes) throws Exception {
		LOG.info("pageTarget.count=" + nodes.getLength());

		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);

			String id = XMLHelper.getAttributeValue(node, "id");
			if (id.equals("")) {
				throw new StructureResolveException("The <pageTarget> tag has no id attribute.", node);
			}

			String text = "";
			// Same positional rule as for navPoint: navLabel first, content second.
			Node child = node.getChildNodes().item(0);
			if (child == null || !child.getNodeName().equals("navLabel")) {
				throw new StructureResolveException("The <pageTarget> tag has no <navLabel> child element.", node);
			}

			child = child.getFirstChild();
			if (child == null || !child.getNodeName().equals("text")) {
				throw new StructureResolveException("The <navLabel> tag has no <text> child element.", node);
			}
			text = child.getTextContent();

			child = node.getChildNodes().item(1);
			if (child == null || !child.getNodeName().equals("content")) {
				throw new StructureResolveException("The <pageTarget> tag has no <content> child element.", node);
			}

			final String src = XMLHelper.getAttributeValue(child, "src");
			if (src.equals("")) {
				throw new StructureResolveException("The <content> tag has no src attribute.", child);
			}
			// check for valid file link pattern ("XXX.smil#YYY")
			if (!src.matches(SMIL_FILE_PATTERN)) {
				throw new StructureResolveException("The link target must have the format \"filename.smil#anchor\".",
						child);
			}

			final TargetResource resource = splitFileLink(src);

			// insert this page number into the book under its parent chapter
			for (final Chapter chapter : book.getChapters()) {
				if (chapter.getResource().equals(resource)) {
					final PageNumber newPageNum = new PageNumber(id, "", text, chapter);
					book.addPageNumber(newPageNum);
					LOG.info("pagenum=" + newPageNum.toLogString());
					break;
				}
			}
		}
	}
}
