package com.sylelix.search;

import java.io.Serializable;
import java.net.URL;

/**
 * What a URLCache keeps of one visited URL: the page that linked to it, its group, its depth from
 * the known hosts and how many new URLs were found on it.
 */
public class URLEntry implements Serializable {

    private URL url;

    private URL parentUrl;

    private String groupid;

    private int deepth;

    private int refCounter;

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setParentUrl(URL parentUrl) {
        this.parentUrl = parentUrl;
    }

    public String getGroupid() {
        return this.groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public int getDeepth() {
        return this.deepth;
    }

    public void setDeepth(int deepth) {
        this.deepth = deepth;
    }

    public int getRefCounter() {
        return this.refCounter;
    }

    public void setRefCounter(int refCounter) {
        this.refCounter = refCounter;
    }
}
