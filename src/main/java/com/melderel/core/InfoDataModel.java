/*
 * Builds the localized label/value pages that describe a book or one of its chapters, for an info
 * window. InfoDataModel is itself the ordered list of DataPage objects, and each constructor fills
 * it completely: the book constructor adds general, detail, source and reference pages, and the
 * chapter constructor adds general and detail pages. Every label and pattern comes from
 * I18nModule, and values are formatted into strings before they are stored as rows. Pages other
 * than the general one are sorted before being added, so the general page is the only one that
 * keeps its addRow order. getTitle returns the window title picked by whichever constructor ran.
 */
package com.melderel.core;

import com.melderel.i18n.I18nModule;
import com.melderel.util.TimeConverter;

import java.util.ArrayList;

import shared.util.KeyValuePairList;

public class InfoDataModel extends ArrayList<InfoDataModel.DataPage> {

	private static final long serialVersionUID = 0L;

	/**
	 * One titled page of rows, where each addRow call pairs a localized label with its already
	 * formatted value.
	 */
	public static class DataPage extends KeyValuePairList {

		private static final long serialVersionUID = 0L;

		private String title;

		public DataPage(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

	private String title;

	/**
	 * Needs a selected chapter, because its elapsed time is read without a null check and a
	 * missing chapter fails with a NullPointerException.
	 */
	public InfoDataModel(Book book) {
		title = I18nModule.getString("bookinfo_window_title");

		Chapter chapter = book.getSelectedChapter();

		long timeT = book.getTotalTime();
		long timeE = chapter.getTotalElapsedTime();
		// Remaining time is derived as total minus elapsed; if elapsed exceeds total, both are
		// shown as zero while total stays as is, e.g. total 3600 and elapsed 4000 give -400, so
		// elapsed and remaining become 0.
		long timeR = timeT - timeE;
		if (timeR < 0) {
			timeE = timeR = 0;
		}

		// Entries 0 to 2 of each array are passed in that order to the model_book_hmspattern
		// format below.
		long[] timeTArray = TimeConverter.splitIntoTimeArray(timeT);
		long[] timeEArray = TimeConverter.splitIntoTimeArray(timeE);
		long[] timeRArray = TimeConverter.splitIntoTimeArray(timeR);

		// Depth 1 uses a fixed singular text; any other depth goes through the plural pattern,
		// e.g. depth 3 is formatted into model_book_depth_2_several with 3.
		String depth = "";
		if (book.getDepth() == 1) {
			depth = I18nModule.getString("model_book_depth_2_single");
		} else {
			depth = String.format(
					I18nModule.getString("model_book_depth_2_several"),
					book.getDepth());
		}

		DataPage page;

		// Left unsorted so the three time rows stay at the top, followed by the rest in the order
		// written here.
		page = new DataPage(I18nModule.getString("model_page_general_title"));
		page.addRow(
				I18nModule.getString("model_book_totaltime"),
				String.format(I18nModule.getString("model_book_hmspattern"),
						timeTArray[0], timeTArray[1], timeTArray[2]));
		page.addRow(
				I18nModule.getString("model_book_elapsedtime"),
				String.format(I18nModule.getString("model_book_hmspattern"),
						timeEArray[0], timeEArray[1], timeEArray[2]));
		page.addRow(
				I18nModule.getString("model_book_remainingtime"),
				String.format(I18nModule.getString("model_book_hmspattern"),
						timeRArray[0], timeRArray[1], timeRArray[2]));
		page.addRow(
				I18nModule.getString("model_book_tocitems_1"),
				String.format(I18nModule.getString("model_book_tocitems_2"),
						book.getTocItems()));
		page.addRow(I18nModule.getString("model_book_depth_1"), depth);
		page.addRow(I18nModule.getString("model_book_title"), book.getTitle());
		page.addRow(I18nModule.getString("model_book_creator"),
				book.getCreator());
		page.addRow(I18nModule.getString("model_book_narrator"),
				book.getNarrator());
		page.addRow(I18nModule.getString("model_book_multimediatype"), book
				.getMedium().getType().toString());
		// The set pattern receives the current item first and the total count second, e.g. 2 and
		// 3.
		page.addRow(
				I18nModule.getString("model_book_setinfo_1"),
				String.format(I18nModule.getString("model_book_setinfo_2"),
						book.getSetInfo().getCurrent(), book.getSetInfo()
								.getCount()));
		page.addRow(I18nModule.getString("model_book_date"), book.getDate());
		add(page);

		page = new DataPage(I18nModule.getString("model_page_detail_title"));
		page.addRow(I18nModule.getString("model_book_contributor"),
				book.getContributor());
		page.addRow(I18nModule.getString("model_book_coverage"),
				book.getCoverage());
		page.addRow(I18nModule.getString("model_book_description"),
				book.getDescription());
		page.addRow(I18nModule.getString("model_book_files"),
				Integer.toString(book.getFiles()));
		page.addRow(I18nModule.getString("model_book_format"), book.getFormat());
		page.addRow(I18nModule.getString("model_book_generator"),
				book.getGenerator());
		page.addRow(I18nModule.getString("model_book_genre"), book.getGenre());
		page.addRow(I18nModule.getString("model_book_identifier"),
				book.getIdentifier());
		// The " KB" suffix is appended literally and is not localized.
		page.addRow(I18nModule.getString("model_book_kbytesize"),
				book.getKByteSize() + " KB");
		page.addRow(I18nModule.getString("model_book_language"),
				book.getLanguage());
		page.addRow(I18nModule.getString("model_book_produceddate"),
				book.getProducedDate());
		page.addRow(I18nModule.getString("model_book_producer"),
				book.getProducer());
		page.addRow(I18nModule.getString("model_book_publisher"),
				book.getPublisher());
		page.addRow(I18nModule.getString("model_book_relation"),
				book.getRelation());
		page.addRow(I18nModule.getString("model_book_revision"),
				book.getRevision());
		page.addRow(I18nModule.getString("model_book_revisiondate"),
				book.getRevisionDate());
		page.addRow(I18nModule.getString("model_book_rights"), book.getRights());
		page.addRow(I18nModule.getString("model_book_subject"),
				book.getSubject());
		// Sorting reorders the rows by the rule in KeyValuePairList, so the addRow order in this
		// block does not decide the displayed order.
		page.sort();
		add(page);

		page = new DataPage(I18nModule.getString("model_page_source_title"));
		page.addRow(I18nModule.getString("model_book_source"),
				book.getSource());
		page.addRow(I18nModule.getString("model_book_sourcedate"),
				book.getSourceDate());
		page.addRow(I18nModule.getString("model_book_sourceedition"),
				book.getSourceEdition());
		page.addRow(I18nModule.getString("model_book_sourcepublisher"),
				book.getSourcePublisher());
		page.addRow(I18nModule.getString("model_book_sourcerights"),
				book.getSourceRights());
		page.addRow(I18nModule.getString("model_book_sourcetitle"),
				book.getSourceTitle());
		page.sort();
		add(page);

		// Numeric counts are converted with Integer.toString, while getMaxPageNormal is stored as
		// returned.
		page = new DataPage(I18nModule.getString("model_page_ref_title"));
		page.addRow(I18nModule.getString("model_book_footnotes"),
				Integer.toString(book.getFootNotes()));
		page.addRow(I18nModule.getString("model_book_maxpagenormal"),
				book.getMaxPageNormal());
		page.addRow(I18nModule.getString("model_book_pagefront"),
				Integer.toString(book.getPageFront()));
		page.addRow(I18nModule.getString("model_book_pagenormal"),
				Integer.toString(book.getPageNormal()));
		page.addRow(I18nModule.getString("model_book_pagespecial"),
				Integer.toString(book.getPageSpecial()));
		page.addRow(I18nModule.getString("model_book_prodnotes"),
				Integer.toString(book.getProdNotes()));
		page.addRow(I18nModule.getString("model_book_sidebars"),
				Integer.toString(book.getSidebars()));
		page.sort();
		add(page);
	}

	/**
	 * The caller supplies chaptCount because the chapter only knows its own index; the shown
	 * number is 1-based, so index 0 with a count of 5 is formatted with 1 and 5.
	 */
	public InfoDataModel(Chapter chapter, int chaptCount) {
		title = I18nModule.getString("chapterinfo_window_title");

		int chaptNum = chapter.getIndex() + 1;

		DataPage page;

		page = new DataPage(I18nModule.getString("model_page_general_title"));
		page.addRow(I18nModule.getString("model_chapter_text"),
				chapter.getText());
		page.addRow(
				I18nModule.getString("model_chapter_number_1"),
				String.format(I18nModule.getString("model_chapter_number_2"),
						chaptNum, chaptCount));
		page.addRow(I18nModule.getString("model_chapter_level_1"),
				String.format(I18nModule.getString("model_chapter_level_2"),
						chapter.getLevel()));
		add(page);

		page = new DataPage(I18nModule.getString("model_page_detail_title"));
		page.addRow(I18nModule.getString("model_chapter_format"),
				chapter.getFormat());
		page.addRow(I18nModule.getString("model_chapter_generator"),
				chapter.getGenerator());
		page.addRow(I18nModule.getString("model_chapter_identifier"),
				chapter.getIdentifier());
		// Needs a non-null resource, since its name is read directly.
		page.addRow(I18nModule.getString("model_chapter_resource"),
				chapter.getResource().getName());
		page.addRow(I18nModule.getString("model_chapter_style"),
				chapter.getStyle());
		page.sort();
		add(page);
	}

	/**
	 * Returns the book or chapter window title, depending on which constructor built this model.
	 */
	public String getTitle() {
		return title;
	}
}
