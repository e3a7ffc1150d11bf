package com.sylelix.search;

import java.io.Serializable;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class Entry implements Serializable {

    private String url;
    
    private String groupid;
    
    private String title;
    
    private String digist;
    
    private String fileType;
    
    private String content;

    public Entry() {
    }
    
    /**
     * url and fileType are stored but not searchable. groupid is indexed as one untokenized term
     * for exact matching. title and digist are stored and tokenized. content is searchable but not
     * stored, so a hit cannot return the full text, only the stored digist.
     */
    public Document toDocument(){
        Document doc = new Document();
        doc.add(new Field("url", getUrl(), Field.Store.YES, Field.Index.NO));
        doc.add(new Field("groupid", getGroupid(), Field.Store.YES, Field.Index.UN_TOKENIZED));
        doc.add(new Field("title", getTitle(), Field.Store.YES, Field.Index.TOKENIZED));
        doc.add(new Field("digist", getDigist(), Field.Store.YES, Field.Index.TOKENIZED));
        doc.add(new Field("fileType", getFileType(), Field.Store.YES, Field.Index.NO));
        doc.add(new Field("content", getContent(), Field.Store.NO, Field.Index.TOKENIZED));
        return doc;
    }
    
    /**
     * @return content
     */
    public String getContent() {
        if (content == null){
            return "";
        }
        return this.content;
    }

    /**
     * @param content 要设置的 content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return digist
     */
    public String getDigist() {
        // An empty digist counts as unset. A 500-character content then yields its first 200
        // characters, and a shorter content is returned whole.
        if (digist == null || digist.length() == 0){
            if (getContent().length() > 200){
                return getContent().substring(0, 200);
            }
            return getContent();
        }
        return this.digist;
    }

    /**
     * @param digist 要设置的 digist
     */
    public void setDigist(String digist) {
        this.digist = digist;
    }

    /**
     * @return fileType
     */
    public String getFileType() {
        if (fileType == null){
            return "";
        }
        return this.fileType;
    }

    /**
     * @param fileType 要设置的 fileType
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * @return groupid
     */
    public String getGroupid() {
        if (groupid == null){
            return "";
        }
        return this.groupid;
    }

    /**
     * @param groupid 要设置的 groupid
     */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /**
     * @return title
     */
    public String getTitle() {
        // An empty title counts as unset and falls back to the first 40 characters of the content,
        // or all of it if shorter.
        if (title == null || title.length() == 0){
            if (getContent().length() > 40){
                return getContent().substring(0, 40);
            }
            return getContent();
        }
        return this.title;
    }

    /**
     * @param title 要设置的 title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return url
     */
    public String getUrl() {
        if (url == null){
            return "";
        }
        return this.url;
    }

    /**
     * @param url 要设置的 url
     */
    public void setUrl(String url) {
        this.url = url;
    }
    
}
