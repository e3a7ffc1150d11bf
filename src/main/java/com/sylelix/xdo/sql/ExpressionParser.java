/*
 * Translates a filter expression written with symbolic operators into an SQL clause, plus the
 * ordered list of entity properties bound to its "?" placeholders. The constructor tokenizes the
 * text with ExpressionTokenizer, then walks the tokens once, appending SQL text and collecting
 * parameters. A function token is handed to a nested parser, and that parser's clause and
 * parameters are spliced in. Property names are resolved through the given SQLEntityClass, results
 * are read back through getClause and getParameters, and failures surface as ExpressionException.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * SQL expression analysis, translating a kind of expressionality into standard SQL clause.
 */
public class ExpressionParser {
    /**
     * Creates a expression parser and parses the expression into SQL sentence.
     * @param clause the expression
     * @param clazz SQL declarer information
     */
    public ExpressionParser(String clause, SQLEntityClass clazz) throws ExpressionException {
        ExpressionTokenizer suare = new ExpressionTokenizer(clause);
        String[] words = suare.getTokens();
        String sql = "";
        ArrayList params = new ArrayList();

        try {
            for (int i=0; i<words.length; i++) {
                // Matches a token made only of '(' characters, only of ')' characters, or a lone
                // comma; these pass through unchanged.
                if (StringUtil.replace(words[i], "(", "").length() == 0 ||
                    StringUtil.replace(words[i], ")", "").length() == 0 ||
                    ",".equals(words[i])) {
                    // char '(' or ')' or ','
                    sql += words[i] + " ";
                }
                else if (words[i].startsWith("'")) {
                    // it's a string
                    sql += words[i] + " ";
                    // After a like or not-like operator, a literal that contains an escaped %, _
                    // or backslash gets an escape clause, so those sequences match literally.
                    // Index 0 is the opening quote, so testing for a position above 0 covers the
                    // whole literal.
                    if (i > 0 &&
                        (words[i-1].equals("##") || words[i-1].equals("!#")) &&
                        (words[i].indexOf("\\%") > 0 || words[i].indexOf("\\_") > 0 || words[i].indexOf("\\\\") > 0)) {
                        sql += "escape'\\' ";
                    }
                }
                else if (isNumber(words[i])) {
                    // it's a number
                    sql += words[i] + " ";
                }
                else if (isOperator(words[i])) {
                    // it's operator
                    if (i >= words.length-1) {
                        // An operator that is the last token has no right operand, so the clause
                        // is rejected.
                        ExpressionException t = new ExpressionException(ERROR + clause, null);
                        t.context().add("entityClass", clazz.getClassName());

                        throw t;
                    }
                    // Comparing with null must become IS NULL or IS NOT NULL, so "a == null" emits
                    // "is null" after a's column. Any operator other than == or != before null
                    // throws, and i++ consumes the null token.
                    if (words[i+1].equals("null")) {
                        if (words[i].equals("==")) {
                            sql += "is null ";
                        }
                        else if (words[i].equals("!=")) {
                            sql += "is not null ";
                        }
                        else {
                            ExpressionException t = new ExpressionException(ERROR + clause, null);
                            t.context().add("entityClass", clazz.getClassName());

                            throw t;
                        }
                        i++;
                    }
                    else {
                        // convert cannot return null here, because isOperator has just matched the
                        // token; for example "##" becomes "like" and "&&" becomes "and".
                        sql += convert(words[i], OPERATORS) + " ";
                    }
                }
                else if (isFunction(words[i])) {
                    // For the token "max(a.?)" this emits "max", then the nested parser turns
                    // "(a.?)" into "( ? ) ". Property a is appended to params at this point, so
                    // the placeholder order stays aligned.
                    int index = words[i].indexOf('(');
                    sql += words[i].substring(0, index);

                    ExpressionParser parser = new ExpressionParser(words[i].substring(index), clazz);
                    sql += parser.getClause() + " ";

                    SQLEntityProperty[] props = parser.getParameters();
                    for (int k=0; k<props.length; k++) {
                        params.add(props[k]);
                    }
                }
                else {
                    // word[i] is a declarer
                    if (words[i].endsWith(".?")) {
                        // parameter SQL field
                        SQLEntityProperty property = (SQLEntityProperty)clazz.findByPropertyName(words[i].substring(0, words[i].length()-2));

                        // A token such as "age.?" resolves property "age" and writes a
                        // placeholder; parameters are therefore recorded left to right in
                        // placeholder order. An unknown name throws.
                        if (property == null) {
                            ExpressionException t = new ExpressionException(ERROR + clazz.getClassName() + " has no property:" + words[i], null);
                            t.context().add("expression", clause);

                            throw t;
                        }

                        sql += "? ";
                        params.add(property);
                    }
                    else {
                        // Any other token is treated as a property name and written as its column
                        // name, not bound as a value.
                        SQLEntityProperty property = (SQLEntityProperty)clazz.findByPropertyName(words[i].trim());

                        if (property == null) {
                            ExpressionException t = new ExpressionException(ERROR + clazz.getClassName() + " has no property:" + words[i].trim(), null);
                            t.context().add("expression", clause);

                            throw t;
                        }

                        sql += getQulifiedName(property, clazz.getObjectType()) + " ";
                    }
                }
            }

            _clause = sql;
            // toArray returns a separate array, so handing the list to Cleaner afterwards leaves
            // the stored parameters as they are.
            _parameters = (SQLEntityProperty[])params.toArray(new SQLEntityProperty[0]);
        }
        catch (ExpressionException e)  {
            // Parser errors are rethrown as they are; only other failures are wrapped with the
            // expression text below.
            throw e;
        }
        catch (Throwable t) {
            ExpressionException e = new ExpressionException(ERROR + clause, t);
            e.context().add("entityClass", clazz.getClassName());

            throw e;
        }
        finally {
            Cleaner.clean(params);
        }
    }

    /**
     * Get the standard SQL clause which has been parsed from the expression.
     * @return String the standard SQL clause
     */
    public String getClause() {
        return _clause;
    }

    /**
     * After calling the method {@link ExpressionParser}, the parser will parse the expression into SQL sentence and extract the parameter
     * information, the method will return the parameter information which be extracted.
     * @return SQLEntityProperty[]
     */
    public SQLEntityProperty[] getParameters() {
        if (_parameters == null)
            _parameters = new SQLEntityProperty[0];

        return _parameters;
    }

    /**
     * Table and view classes, and properties whose appendix sets virtual to "true", use the bare
     * field name. Otherwise the alias prefixes the field when it is set, and the declarer when it
     * is not; for example declarer "T_USER" and field "NAME" give "T_USER.NAME".
     */
    private String getQulifiedName(SQLEntityProperty property, String objectType) {
        if (SQLEntityClass.TABLE.equals(objectType))
            return property.getFieldName();
        else if (SQLEntityClass.VIEW.equals(objectType))
            return property.getFieldName();
        else if ("true".equalsIgnoreCase(property.getAppendix().getProperty("virtual", "")))
            return property.getFieldName();
        else if (property.getFieldDeclarerAlias() != null)
            return property.getFieldDeclarerAlias() + "." + property.getFieldName();

        return property.getFieldDeclarer() + "." + property.getFieldName();
    }

    private String convert(String s, String[][] work) {
        for (int i=0; i<work.length; i++) {
            if (work[i][0].equals(s))
                return work[i][1];
        }
        return null;
    }

    private boolean isOperator(String s) {
        for (int i=0; i<OPERATORS.length; i++) {
            if (OPERATORS[i][0].equals(s))
                return true;
        }
        return false;
    }

    /**
     * Accepts whatever BigDecimal parses, such as "12", "1.5" or "1E3". The tokenizer splits a
     * leading minus off as its own token, so "-3" arrives as "-" followed by "3".
     */
    private boolean isNumber(String s) {
        try {
            new BigDecimal(s);
            return true;
        }
        catch (Throwable t) {}
        return false;
    }

    /**
     * A function token has a '(' after at least one character and is not a quoted literal; the
     * tokenizer builds such tokens by gluing a name to its bracketed arguments.
     */
    private boolean isFunction(String s) {
        if (s.startsWith("'") || s.indexOf("(") <= 0)
            return false;

        return true;
    }

    private static String ERROR = "Invalid clause:";
    /**
     * isOperator needs an exact match, so these spellings must agree with the tokenizer's operator
     * list.
     */
    private static String[][] OPERATORS = {
            {"==", "="},      // equals
            {"!=", "<>"},     // unequal
            {">=", ">="},     // greate than or equal to
            {"<=", "<="},     // less than or equal to
            {"##", "like"},        // like
            {"!#", "not like"},    // not like
            {"$$", "in"},          // in
            {"!$", "not in"},      // not in
            {"&&", "and"},    // and
            {"||", "or"},     // or
            {">", ">"},
            {"<", "<"},
            {"+", "+"},
            {"-", "-"},
            {"*", "*"},
            {"/", "/"},
            {"=", "="},
            {"|", "|"}
    };

    private String _clause = "";
    private SQLEntityProperty[] _parameters;
}
