/*
 * Holds one article row as six private strings, which the constructor sets and nothing changes
 * afterwards. Getters expose five of them, and lang has none.
 */
package com.syradex.travoved.model;

/**
 * One row of the Article table.
 */
public class PregWeekByWeekArticle {

    private String lang;
    private String section;
    private String title;
    private String fileName;
    private String htmlArticle;
    private String imgPath;

    /**
     * Every parameter is a String, so arguments given in the wrong order still compile and only
     * show up as wrong values.
     */
    public PregWeekByWeekArticle(String lang, String section, String title, String fileName,
                                 String htmlArticle, String imgPath) {
        this.lang = lang;
        this.section = section;
        this.title = title;
        this.fileName = fileName;
        this.htmlArticle = htmlArticle;
        this.imgPath = imgPath;
    }

    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHtmlArticle() {
        return htmlArticle;
    }

    public String getImgPath() {
        return imgPath;
    }
}
