/*
 * Tracks which URLs a crawl has recorded and decides whether a URL, reached from a given parent,
 * should be visited. Crawler calls isToBeAddressed and then add while holding the cache's lock.
 */
package com.sylelix.search;

import java.io.Serializable;
import java.net.URL;
import java.util.Iterator;

public interface URLCache extends Serializable {

    public boolean isToBeAddressed(URL myUrl, URL parentUrl);
    
    /**
     * @return Entry代表
     */
    public URLEntry add(URL myUrl, URL parentUrl);
    
    public boolean contains(URL myUrl, URL parentUrl);
    
    public URLEntry getEntry(URL myUrl, URL parentUrl);

    public int size();

    public Iterator iterator();

    public void clear();
    
}
