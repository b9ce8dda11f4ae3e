package com.melvaren.calculator.Model;

/**
 * One news item: the header shown in the list and the content shown when it is expanded. Stored
 * in the Hawk list "news_list", so it keeps a no-arg constructor and plain fields.
 */
public class NewsData {

    private String header;
    private String content;

    public NewsData() {
    }

    public NewsData(String header, String content) {
        this.header = header;
        this.content = content;
    }

    public String getHeader() {
        return header;
    }

    public String getContent() {
        return content;
    }
}
