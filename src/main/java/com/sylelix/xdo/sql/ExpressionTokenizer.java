/*
 * Splits an expression string into tokens, scanning characters left to right. A buffered word is
 * flushed whenever a space, quote, bracket, comma or operator begins. Quoted literals, including
 * doubled quotes, stay whole. A '(' after a plain word pulls the whole bracketed argument list
 * into that word, giving one function token such as "max(a.?)". Operators are matched greedily
 * against a fixed list, and the tokens are read back through getTokens.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Cleaner;

import java.util.ArrayList;

/**
 * Parsing the expression built by frame kernel, it will return the tag recognized by the framework parser.
 */
public class ExpressionTokenizer {
    /**
     * Creates a paser and parses the expression at once.
     * @param clause String type Expression.
     */
    public ExpressionTokenizer(String clause) throws ExpressionException {

        // A null or empty expression yields no tokens instead of an error.
        if(clause == null || clause.length() == 0){
        	_tokens = new String[0];
        	return;
        }

        int len = clause.length();

        ArrayList words = new ArrayList();
        StringBuffer word = new StringBuffer(32);
        try {
            for (int i=0; i<len; i++) {
                char ch = clause.charAt(i);

                // Both the ASCII space and the full-width space separate words.
                if ((ch == ' ') || (ch == '　')) {
                    push(words, word);
                }
                else if (ch == '\'') {
                    push(words, word);

                    // The literal, quotes included, becomes one token, and the scan resumes after
                    // its closing quote.
                    int index = asStringValue(clause, i);
                    words.add(clause.substring(i, index+1));
                    i = index;
                }
                else if (ch == '(') {
                    push(words, word);

                    // A '(' at the start, after an operator or after another bracket opens a
                    // group. After anything else it belongs to a call on the previous token, so
                    // "max (a)" becomes the single token "max(a)".
                    if (isOperatorBefore(words)) {
                        words.add("(");
                    }
                    else if (isBracketBefore(words)) {
                        words.add("(");
                    }
                    else {
                        int index = asFunction(clause, i);

                        String s = (String)words.get(words.size()-1);
                        words.set(words.size()-1, s + clause.substring(i, index+1));

                        i = index;
                    }
                }
                else if (ch == ')') {
                    push(words, word);
                    words.add(")");
                }
                else if ((ch == ',') || (ch == '，')) {
                    // ASCII and full-width commas both become ",".
                    push(words, word);
                    words.add(",");
                }
                else {
                    // An operator ends the current word, so "a>=1" splits into "a", ">=" and "1".
                    int index = asOperator(clause, i);
                    if (index != -1) {
                        push(words, word);
                        words.add(clause.substring(i, index+1));
                        i = index;
                    }
                    else
                        word.append(ch);
                }
            }

            // Flushes the word still buffered at the end of the input.
            push(words, word);

            _tokens = (String[])words.toArray(new String[0]);
        }
        catch (ExpressionException e) {
            throw e;
        }
        catch (Throwable t) {
            throw new ExpressionException(ERROR + clause, t);
        }
        finally {
            Cleaner.clean(words);
        }
    }

    /**
     * Get the recognized words.
     * @return String[]
     */
    public String[] getTokens() {
        return _tokens;
    }

    /**
     * Adds the buffered word to the list, if any, and clears the buffer.
     */
    private void push(ArrayList words, StringBuffer buff) {
        // An empty buffer adds nothing, so runs of spaces or adjacent separators produce no empty
        // tokens.
        if (buff.length() > 0) {
            words.add(buff.toString());
            buff.delete(0, buff.length());
        }
    }

    private int asFunction(String clause, int start) throws ExpressionException {
        // Scans forward from the '(' at start, counting the nesting depth and skipping quoted
        // literals, and returns the index of the matching ')'. For "f(a(b)c)" with start 1, the
        // result is 7.
        int depth = 0;
        for (int pos = start; pos < clause.length(); pos++) {
            char ch = clause.charAt(pos);
            if (ch == '\'') {
                pos = asStringValue(clause, pos);
            }
            else if (ch == '(') {
                depth++;
            }
            else if (ch == ')') {
                depth--;
                if (depth == 0) return pos;
            }
        }
        throw new ExpressionException(ERROR + " missing char ')' in " + clause);
    }

    private boolean isOperatorBefore(ArrayList words) {
        if (words.size() == 0) return true;

        String ret = (String)words.get(words.size()-1);
        for (int i=0; i<OPERATORS.length; i++) {
            if (OPERATORS[i].equals(ret))
                return true;
        }

        return false;
    }

    private boolean isBracketBefore(ArrayList words) {
        if (words.size() == 0) return true;

        String ret = (String)words.get(words.size()-1);
        if ("(".equals(ret) || ")".equals(ret))
                return true;

        return false;
    }

    /**
     * Tries the operators in list order and returns the end index of the first match.
     * Two-character operators come before their one-character prefixes, so ">=" wins over ">".
     * Near the end of the input the probe is clamped to the string length, which keeps substring
     * in range.
     */
    private int asOperator(String clause, int start) {
        for (int i=0; i<OPERATORS.length; i++) {
            int pos = start + OPERATORS[i].length();
            if (pos > clause.length()) pos = clause.length();
            if (OPERATORS[i].equals(clause.substring(start, pos))) {
                return pos - 1;
            }
        }

        return -1;
    }

    /**
     * Returns the index of the closing quote of the literal that opens at start, treating doubled
     * quotes as escapes; for "'it''s'" starting at 0 the result is 6. A literal without a closing
     * quote throws.
     */
    private int asStringValue(String clause, int start) throws ExpressionException {
        int len = clause.length();
        for (int i=start+1; i<len; i++) {
            char ch = clause.charAt(i);
            if (ch == '\'') {
                if (i+1 < len) {
                    if (clause.charAt(i+1) == '\'') {
                        i++;
                    }
                    else {
                        return i;
                    }
                }
                else {
                    return i;
                }
            }
        }

        throw new ExpressionException(ERROR + " missing char ''' in " + clause);
    }

    private static String ERROR = "Invalid expression:";
    private static String[] OPERATORS = {
            "==",
            "!=",
            ">=",
            "<=",
            "##",     // like
            "!#",     // not like
            "$$",     // in
            "!$",     // not in
            "&&",
            "||",
            ">",
            "<",
            "+",
            "-",
            "*",
            "/",
            "=",
            "|"
            };

    private String[] _tokens;
}
