/*
 * Adapts a Lucene Analyzer to the classifier4J ITokenizer interface. tokenize runs the analyzer
 * over the input and returns the token texts in stream order.
 */
package com.sylelix.search;

import com.sylelix.lang.Assert;

import java.io.StringReader;
import java.util.ArrayList;

import net.sf.classifier4J.ITokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class DefaultTokenizer implements ITokenizer {
    
    private Analyzer _analyzer;
    
    public DefaultTokenizer(Analyzer analyzer) {
        Assert.notNull(analyzer, "analyzer");
        _analyzer = analyzer;
    }

    /* (non-Javadoc)
     * @see net.sf.classifier4J.ITokenizer#tokenize(java.lang.String)
     */
    public String[] tokenize(String input) {
        // The field name is fixed, so an analyzer that varies by field always sees this name.
        TokenStream src = _analyzer.tokenStream("TestField" , new StringReader(input));
        ArrayList list = new ArrayList();
        Token t = null;
        while (true) {
            try {
                // An exception from the stream ends tokenizing the same way as the end of the
                // stream, so the tokens gathered so far are returned.
                t = src.next();
            } catch (Throwable tt) {
                t = null;
            }
            if (t == null){
                break;
            }
            list.add(t.termText());
        }
        String[] ret = (String[]) list.toArray(new String[0]);
        list.clear();
        return ret;
    }

}
