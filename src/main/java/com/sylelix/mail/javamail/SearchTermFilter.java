/*
 * Adapts a javax.mail SearchTerm to the MessageFilter interface, accepting an object only when it
 * is a Message that the term matches.
 */
package com.sylelix.mail.javamail;

import com.sylelix.lang.Assert;
import com.sylelix.mail.MessageFilter;

import javax.mail.Message;
import javax.mail.search.SearchTerm;

/**
 * 基于javax.mail.search.SearchTerm实现的邮件过滤器.
 * @see javax.mail.search.SearchTerm
 */
public class SearchTermFilter implements MessageFilter {
    private SearchTerm _term;
    
    /**
     * 构造.
     * @param   term    javax.mail.search.SearchTerm
     */
    public SearchTermFilter(SearchTerm term) {
        Assert.notNull(term, "searchTerm");
        
        _term = term;
    }

    /**
     * 过滤Message.
     * @param   message     javax.mail.Message
     */
    public boolean accept(Object message) {
        // Anything that is not a Message, including null, is rejected without consulting the term.
        if (message instanceof Message) {
            return _term.match((Message)message);
        } else {
            return false;
        }

    }
}
