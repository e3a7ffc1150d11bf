/*
 * Turns a user query into Lucene queries in which text with no field name is analyzed separately
 * against each configured field, and the per-field results are ORed together. getFieldQuery
 * handles the field-less case by calling createFieldQuery once per field, applying that field's
 * boost and the slop, and wrapping each non-null result as an optional clause; when a field is
 * named it delegates directly. createFieldQuery runs the analyzer over the text and picks the
 * query shape from the token count and position increments. Several tokens at distinct positions
 * become a boolean OR of term queries, not a phrase query.
 */
package com.sylelix.search;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MultiPhraseQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class WebMultiFieldQueryParser extends MultiFieldQueryParser {

    /**
     * Map from field name to Float boost; stays null when the two-argument constructor is used,
     * and then no boosts are applied.
     */
    private Map boosts;

    /**
     * Fields searched when a query part names no field; getFieldQuery iterates them in this order.
     */
    private String[] fields;

    public WebMultiFieldQueryParser(String[] fields, Analyzer analyzer, Map boosts) {
        super(fields, analyzer, boosts);
        this.boosts = boosts;
        this.fields = fields;
    }

    public WebMultiFieldQueryParser(String[] fields, Analyzer analyzer) {
        super(fields, analyzer);
        this.fields = fields;
    }

    /**
     * With field null, builds one SHOULD clause per configured field and skips fields whose
     * analysis yields nothing. Example: fields {title, body}, boosts {title: 2.0}, text "lucene"
     * gives (title:lucene^2.0 body:lucene).
     */
    protected Query getFieldQuery(String field, String queryText, int slop) throws ParseException {
        if (field == null) {
            Vector clauses = new Vector();
            for (int i = 0; i < fields.length; i++) {
                Query q = createFieldQuery(fields[i], queryText);
                if (q != null) {
                    if (this.boosts != null) {
                        // Values must be Float, or the cast throws ClassCastException; a field
                        // with no entry keeps the default boost.
                        Float boost = (Float) boosts.get(fields[i]);
                        if (boost != null) {
                            q.setBoost(boost.floatValue());
                        }
                    }

                    if (q instanceof PhraseQuery) {
                        ((PhraseQuery) q).setSlop(slop);
                    }
                    if (q instanceof MultiPhraseQuery) {
                        ((MultiPhraseQuery) q).setSlop(slop);
                    }
                    clauses.add(new BooleanClause(q, BooleanClause.Occur.SHOULD));
                }
            }
            // Null signals that the text produced no terms in any field, for example when it held
            // only words the analyzer drops.
            if (clauses.size() == 0)
                return null;
            // The true argument disables coord scoring for the combined clauses.
            return getBooleanQuery(clauses, true);

        }
        // A named field is analyzed only against itself; no boost from the map is applied and the
        // slop argument is not passed on.
        return createFieldQuery(field, queryText);
    }

    protected Query createFieldQuery(String field, String queryText) throws ParseException {
        // Tokens are collected into v before any query is built, so the shape can depend on the
        // total count and on the position increments.
        TokenStream source = getAnalyzer().tokenStream(field, new StringReader(queryText));
        Vector v = new Vector();
        org.apache.lucene.analysis.Token t;
        int positionCount = 0;
        boolean severalTokensAtSamePosition = false;
        while (true) {
            try {
                // An IOException ends reading as if the stream were exhausted, so the tokens read
                // so far are still used.
                t = source.next();
            } catch (IOException e) {
                t = null;
            }
            if (t == null) {
                break;
            }
            v.addElement(t);
            // positionCount sums the increments; an increment of 0 stacks a token on the previous
            // position (for example a synonym) and sets the flag instead.
            if (t.getPositionIncrement() != 0)
                positionCount += t.getPositionIncrement();
            else
                severalTokensAtSamePosition = true;
        }
        try {
            source.close();
        } catch (IOException e) {
            // ignore
        }
        // No tokens yields null, which getFieldQuery skips.
        if (v.size() == 0)
            return null;
        else if (v.size() == 1) {
            // Exactly one token becomes a plain term query.
            t = (org.apache.lucene.analysis.Token) v.elementAt(0);
            return new TermQuery(new Term(field, t.termText()));
        } else {
            if (severalTokensAtSamePosition) {
                // All tokens share one position: for example "car" plus "auto" at increment 0
                // gives positionCount 1 and the query (f:car f:auto).
                if (positionCount == 1) {
                    // all tokens share one position: OR them, coord disabled
                    BooleanQuery q = new BooleanQuery(true);
                    for (int i = 0; i < v.size(); i++) {
                        t = (org.apache.lucene.analysis.Token) v.elementAt(i);
                        TermQuery currentQuery = new TermQuery(new Term(field, t.termText()));
                        q.add(currentQuery, BooleanClause.Occur.SHOULD);
                    }
                    return q;
                } else {
                    // Mixed positions: tokens are grouped by position into a MultiPhraseQuery
                    // whose slop comes from getPhraseSlop.
                    MultiPhraseQuery mpq = new MultiPhraseQuery();
                    mpq.setSlop(getPhraseSlop());
                    List multiTerms = new ArrayList();
                    for (int i = 0; i < v.size(); i++) {
                        t = (org.apache.lucene.analysis.Token) v.elementAt(i);
                        // Only an increment of exactly 1 closes the current group. Example: a(1),
                        // b(0), c(1) gives the groups [a, b] and [c]; a token with an increment
                        // above 1 joins the current group.
                        if (t.getPositionIncrement() == 1 && multiTerms.size() > 0) {
                            mpq.add((Term[]) multiTerms.toArray(new Term[0]));
                            multiTerms.clear();
                        }
                        multiTerms.add(new Term(field, t.termText()));
                    }
                    // Adds the last group; it is non-empty because this branch is reached only
                    // with at least two tokens.
                    mpq.add((Term[]) multiTerms.toArray(new Term[0]));
                    return mpq;
                }
            } else {
                // coord disabled
                BooleanQuery q = new BooleanQuery(true);
                for (int i = 0; i < v.size(); i++) {
                    t = (org.apache.lucene.analysis.Token) v.elementAt(i);
                    TermQuery currentQuery = new TermQuery(new Term(field, t.termText()));
                    q.add(currentQuery, BooleanClause.Occur.SHOULD);
                }
                return q;
            }
        }
    }
}
