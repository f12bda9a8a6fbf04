/*
 * Holds a book's descriptive metadata on top of a MediaContainer built from a loaded JwaMedium.
 * Text fields start empty and counters start at zero. Count setters ignore values below 1, so once
 * a count is set it cannot be put back to zero. Date setters drop everything from the first 'T'
 * onward, creator values accumulate into a comma-separated list, and getText joins creator and
 * title into one display label.
 */
package com.melderel.core;

import com.melderel.persist.JwaMedium;

public class Book extends MediaContainer {

    /**
     * Every String field starts as empty rather than null, so getText and setCreator can compare
     * and concatenate without null checks unless a setter is given null.
     */
    private String contributor = "";
    private String coverage = "";
    private String creator = "";
    private String date = "";
    private int depth = 0;
    private String description = "";
    private int files = 0;
    private int footNotes = 0;
    private String format = "";
    private String generator = "";
    private String genre = "";
    private String identifier = "";
    private int kByteSize = 0;
    private String language = "";
    /**
     * Kept as a String, unlike the int page counts, and defaults to "0"; setMaxPageNormal stores
     * whatever it is given without any range check.
     */
    private String maxPageNormal = "0";
    private String narrator = "";
    private int pageFront = 0;
    private int pageNormal = 0;
    private int pageSpecial = 0;
    private int prodNotes = 0;
    private String producedDate = "";
    private String producer = "";
    private String publisher = "";
    private String relation = "";
    private String revision = "";
    private String revisionDate = "";
    private String rights = "";
    /**
     * Defaults to a SetInfo built from "1 of 1" and is replaced as a whole by setSetInfo.
     */
    private SetInfo setInfo = new SetInfo("1 of 1");
    private int sidebars = 0;
    private String source = "";
    private String sourceDate = "";
    private String sourceEdition = "";
    private String sourcePublisher = "";
    private String sourceRights = "";
    private String sourceTitle = "";
    private String subject = "";
    private String title = "";
    private int tocItems = 0;
    /**
     * setTotalTime applies the same rule as the count setters: values below 1 are dropped and the
     * previous value stays.
     */
    private long totalTime = 0;

    /**
     * Passes the loaded medium straight to MediaContainer; every metadata field keeps its default
     * until a setter fills it.
     */
    public Book(JwaMedium loadedMedium) {

        super(loadedMedium);
    }

    public String getContributor() {

        return contributor;
    }

    public void setContributor(String value) {

        contributor = value;
    }

    public String getCoverage() {

        return coverage;
    }

    public void setCoverage(String value) {

        coverage = value;
    }

    public String getCreator() {

        return creator;
    }

    /**
     * Appends instead of replacing, so calling with "A" and then "B" leaves "A, B". Nothing clears
     * the field, and an empty value after "A" leaves "A, " with a dangling separator.
     */
    public void setCreator(String value) {

        if (!creator.equals("")) {
            creator += ", ";
        }

        creator += value;
    }

    public String getDate() {

        return date;
    }

    /**
     * Goes through removeTimeIfExists, as do setProducedDate, setRevisionDate and setSourceDate; a
     * null value makes indexOf throw a NullPointerException there.
     */
    public void setDate(String value) {

        date = removeTimeIfExists(value);
    }

    public int getDepth() {

        return depth;
    }

    /**
     * Accepts only 1 to 6; any other value is dropped, so depth keeps its previous value, which is
     * 0 until a valid call.
     */
    public void setDepth(int value) {

        if (value >= 1 && value <= 6) {
            depth = value;
        }
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String value) {

        description = value;
    }

    public int getFiles() {

        return files;
    }

    /**
     * Values below 1 are ignored, so files stays 0 until a positive count arrives and can never
     * return to 0. The footnote, page, production-note, sidebar, table-of-contents and size
     * setters follow the same rule.
     */
    public void setFiles(int value) {

        if (value >= 1) {
            files = value;
        }
    }

    public int getFootNotes() {

        return footNotes;
    }

    public void setFootNotes(int value) {

        if (value >= 1) {
            footNotes = value;
        }
    }

    public String getFormat() {

        return format;
    }

    public void setFormat(String value) {

        format = value;
    }

    public String getGenerator() {

        return generator;
    }

    public void setGenerator(String value) {

        generator = value;
    }

    public String getGenre() {

        return genre;
    }

    public void setGenre(String value) {

        genre = value;
    }

    public String getIdentifier() {

        return identifier;
    }

    public void setIdentifier(String value) {

        identifier = value;
    }

    public int getKByteSize() {

        return kByteSize;
    }

    /**
     * Same guard as setFiles: zero or negative sizes leave the stored size unchanged.
     */
    public void setKByteSize(int value) {

        if (value >= 1) {
            kByteSize = value;
        }
    }

    public String getLanguage() {

        return language;
    }

    public void setLanguage(String value) {

        language = value;
    }

    public String getMaxPageNormal() {

        return maxPageNormal;
    }

    public void setMaxPageNormal(String value) {

        maxPageNormal = value;
    }

    public String getNarrator() {

        return narrator;
    }

    public void setNarrator(String value) {

        narrator = value;
    }

    public int getPageFront() {

        return pageFront;
    }

    public void setPageFront(int value) {

        if (value >= 1) {
            pageFront = value;
        }
    }

    public int getPageNormal() {

        return pageNormal;
    }

    public void setPageNormal(int value) {

        if (value >= 1) {
            pageNormal = value;
        }
    }

    public int getPageSpecial() {

        return pageSpecial;
    }

    /**
     * Same guard as setFiles: only positive counts replace the stored value.
     */
    public void setPageSpecial(int value) {

        if (value >= 1) {
            pageSpecial = value;
        }
    }

    public int getProdNotes() {

        return prodNotes;
    }

    public void setProdNotes(int value) {

        if (value >= 1) {
            prodNotes = value;
        }
    }

    public String getProducedDate() {

        return producedDate;
    }

    public void setProducedDate(String value) {

        producedDate = removeTimeIfExists(value);
    }

    public String getProducer() {

        return producer;
    }

    public void setProducer(String value) {

        producer = value;
    }

    public String getPublisher() {

        return publisher;
    }

    public void setPublisher(String value) {

        publisher = value;
    }

    public String getRelation() {

        return relation;
    }

    public void setRelation(String value) {

        relation = value;
    }

    public String getRevision() {

        return revision;
    }

    public void setRevision(String value) {

        revision = value;
    }

    public String getRevisionDate() {

        return revisionDate;
    }

    public void setRevisionDate(String value) {

        revisionDate = removeTimeIfExists(value);
    }

    public String getRights() {

        return rights;
    }

    public void setRights(String value) {

        rights = value;
    }

    public SetInfo getSetInfo() {

        return setInfo;
    }

    public void setSetInfo(SetInfo value) {

        setInfo = value;
    }

    public int getSidebars() {

        return sidebars;
    }

    public void setSidebars(int value) {

        if (value >= 1) {
            sidebars = value;
        }
    }

    public String getSource() {

        return source;
    }

    public void setSource(String value) {

        source = value;
    }

    public String getSourceDate() {

        return sourceDate;
    }

    public void setSourceDate(String value) {

        sourceDate = removeTimeIfExists(value);
    }

    public String getSourceEdition() {

        return sourceEdition;
    }

    public void setSourceEdition(String value) {

        sourceEdition = value;
    }

    public String getSourcePublisher() {

        return sourcePublisher;
    }

    public void setSourcePublisher(String value) {

        sourcePublisher = value;
    }

    public String getSourceRights() {

        return sourceRights;
    }

    public void setSourceRights(String value) {

        sourceRights = value;
    }

    public String getSourceTitle() {

        return sourceTitle;
    }

    public void setSourceTitle(String value) {

        sourceTitle = value;
    }

    public String getSubject() {

        return subject;
    }

    public void setSubject(String value) {

        subject = value;
    }

    /**
     * Joins creator and title with " - ", or returns just the title when creator is empty. With
     * creator "A, B" and title "T" it returns "A, B - T"; with creator "A" and an empty title it
     * returns "A - ".
     */
    public String getText() {

        String text = creator;

        if (!text.equals("")) {
            text += " - ";
        }

        text += title;

        return text;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String value) {

        title = value;
    }

    public int getTocItems() {

        return tocItems;
    }

    public void setTocItems(int value) {

        if (value >= 1) {
            tocItems = value;
        }
    }

    public long getTotalTime() {

        return totalTime;
    }

    public void setTotalTime(long value) {

        if (value >= 1) {
            totalTime = value;
        }
    }

    /**
     * Cuts the string at the first uppercase 'T', so "abcTdef" becomes "abc", a leading 'T' yields
     * an empty string, and a string with no 'T' comes back unchanged. A lowercase 't' is not
     * matched.
     */
    private String removeTimeIfExists(String dateTime) {

        int i = dateTime.indexOf("T");

        if (i != -1) {
            dateTime = dateTime.substring(0, i);
        }

        return dateTime;
    }
}
