/*
 * In-memory URLCache that records each accepted URL as a URLEntry and decides which URLs a crawl
 * may still visit. isToBeAddressed rejects URLs already present and those deeper than maxDeepth.
 * add stores the entry, increments the parent's reference counter and, for a root URL, marks its
 * host as local. Depth is 0 on local hosts and otherwise one more than the parent's depth. Host
 * names are compared in upper case, both for local hosts and for group ids.
 */
package com.sylelix.search;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalSystem;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class DefaultURLCache implements URLCache {
    
    protected Properties   groupids;
    
    /**
     * With the default 0, only depth-0 URLs are accepted; a negative value turns the depth limit
     * off.
     */
    protected int maxDeepth = 0;
    
    /**
     * Maps getKey(url) to its URLEntry; add puts an entry here after creating it, so a URL added
     * twice keeps only the newer entry.
     */
    protected HashMap  entries;
    
    /**
     * Upper-case host names whose URLs always count as depth 0.
     */
    protected HashSet  hosts;
    
    /**
     * 构造器
     */
    public DefaultURLCache() {
        groupids = new Properties();
        entries = new HashMap();
        hosts = new HashSet();
        hosts.add("127.0.0.1");
        hosts.add("LOCALHOST");
        putHost(LocalSystem.getProperty("com.sylelix.sys.localhost", "127.0.0.1"));
    }

    /**
     * @return maxDeepth
     */
    public int getMaxDeepth() {
        return this.maxDeepth;
    }

    /**
     * @param maxDeepth 要设置的 maxDeepth
     */
    public void setMaxDeepth(int maxDeepth) {
        this.maxDeepth = maxDeepth;
    }
    
    /**
     * 设置host
     */
    public void putHost(String host){
        if (host == null || host.length() == 0){
            return;
        }
        String uHost = host.toUpperCase();
        if (!hosts.contains(uHost)){
            hosts.add(uHost);
        }
    }
    
    /**
     * 设置某Host属于某种分组
     */
    public void putGroupid(String host, String groupid){
        if (host == null || groupid == null){
            return;
        }
        groupids.setProperty(host.toUpperCase(), groupid);
    }
    
    public boolean isToBeAddressed(URL myUrl, URL parentUrl) {
        if (myUrl == null){
            return false;
        }
        if (contains(myUrl, parentUrl)){
            return false;
        }
        // Example with maxDeepth 0: a link from a depth-0 page to a non-local host gets depth 1
        // and is refused. An unknown parent gives Integer.MAX_VALUE, which exceeds any
        // non-negative limit.
        if (maxDeepth >= 0 && computeDeepth(myUrl, parentUrl) > maxDeepth){
            return false;
        }
        return true;
    }
    
    /**
     * @return Entry代表
     */
    public URLEntry add(URL myUrl, URL parentUrl){
        Assert.notNull(myUrl, "myUrl");
        // The entry is built before being stored, so computeDeepth sees only the parent's entry
        // and not this one.
        URLEntry entry = createEntry(myUrl, parentUrl);
        entries.put(getKey(myUrl), entry);
        if (parentUrl != null){
            URLEntry pEntry = (URLEntry) entries.get(getKey(parentUrl));
            if (pEntry != null){
                pEntry.setRefCounter(pEntry.getRefCounter() + 1);
            }
        } else{
            // A root URL's host becomes local, so later pages on that host are at depth 0 whatever
            // their distance from the root.
            putHost(myUrl.getHost());
        }
        return entry;
    }

    public boolean contains(URL myUrl, URL parentUrl){
        if (myUrl == null){
            return false;
        }
        // The parent URL plays no part; membership depends only on the key.
        return entries.containsKey(getKey(myUrl));
    }
    
    public URLEntry getEntry(URL myUrl, URL parentUrl){
        return (URLEntry) entries.get(getKey(myUrl));
    }

    public Iterator iterator() {
        return entries.values().iterator();
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        Cleaner.clean(groupids);
        Cleaner.clean(hosts);
        Cleaner.clean(entries);
    }
    
    /**
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    public void finalize() throws Throwable {
        clear();
        super.finalize();
    }

    /**
     * Hosts without a configured group, and URLs without a host, fall into "default".
     */
    protected String getGroupId(URL myUrl, URL parentUrl) {
        Assert.notNull(myUrl, "myUrl");
        String host = myUrl.getHost();
        if (host == null){
            return "default";
        }
        return groupids.getProperty(host.toUpperCase(), "default");
    }

    protected URLEntry createEntry(URL myUrl, URL parentUrl) {
        URLEntry entry = new URLEntry();
        entry.setUrl(myUrl);
        entry.setParentUrl(parentUrl);
        entry.setRefCounter(size());
        entry.setRefCounter(0);
        entry.setGroupid(getGroupId(myUrl, parentUrl));
        entry.setDeepth(computeDeepth(myUrl, parentUrl));
        return entry;
    }

    protected int computeDeepth(URL myUrl, URL parentUrl) {
        String host = myUrl.getHost();
        if (host == null || host.length() == 0){
            return 0;
        }
        host = host.toUpperCase();
        if (hosts.contains(host)){
            return 0;
        }
        if (parentUrl == null){
            return 0;
        }
        URLEntry entry = (URLEntry) entries.get(getKey(parentUrl));
        if (entry == null){
            return Integer.MAX_VALUE;
        }
        return entry.getDeepth() + 1;
    }
    
    /**
     * Uses the URL object itself, so keys compare by java.net.URL equality; subclasses can
     * override this to key on something else.
     */
    protected Object getKey(URL url){
        return url;
    }
    
    
}
