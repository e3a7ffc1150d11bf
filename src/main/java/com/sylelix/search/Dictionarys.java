/*
 * Merges word lists from every file directly under a directory into one sorted, duplicate-free
 * file. Each source file is read as GBK, and its lines are split into tokens at whitespace, quotes
 * and punctuation. With revise set, each token also loses its printable ASCII characters and some
 * full-width punctuation. All unique tokens are collected in one HashSet, sorted, and written one
 * per line with CRLF endings in the requested charset.
 */
package com.sylelix.search;

import com.sylelix.io.Resource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.logging.Log;

public class Dictionarys {
    
    private static final Log LOG = LogFactory.getLog(Dictionarys.class
            .getName());
    
    /**
     * Null arguments return silently. Subdirectories are skipped by the per-file combine, not
     * descended into.
     */
    public void combine(Resource srcDir, Resource dest, String destCharSet, boolean revise) throws Throwable {
        if (srcDir == null || dest == null){
            return;
        }
        Resource[] rs = srcDir.children();
        int len = rs == null ? 0 : rs.length;
        int size = 0;
        HashSet set = new HashSet();
        for (int i = 0 ;i < len; i++){
            combine(rs[i], set, revise);
            if (LOG.isDebugEnabled()){
                LOG.debug("增加:" + (set.size() - size) + ",  总数:" + set.size());
                // size is updated only with debug logging on, since only the debug message uses
                // it.
                size = set.size();
            }
        }
        OutputStreamWriter writer = null;
        try{
            writer = new OutputStreamWriter(dest.createOutputStream(), destCharSet);
            String[] all = (String[]) set.toArray(new String[0]);
            // Strings are sorted by their natural order, which compares UTF-16 code units, not a
            // locale collation.
            Arrays.sort(all);
            int count = all.length;
            for (int i = 0; i < count; i++){
                writer.write(all[i]);
                writer.write("\r\n");
            }
            writer.close();
            // Clearing the reference after closing keeps finally from closing the writer again. An
            // error from this close propagates, while one from the finally close is ignored.
            writer = null;
        } catch(Throwable t){
            throw t;
        } finally{
            try{if (writer != null){writer.close();}}catch(Throwable e){}
        }
    }
    
    private void combine(Resource res, HashSet set, boolean revise) throws Throwable {
        if (res.isDirectory()){
            return;
        }
        BufferedReader reader = null;
        try {
            if (LOG.isDebugEnabled()){
                LOG.debug(res.name());
            }
            // Sources are always decoded as GBK, whatever destCharSet is.
            reader = new BufferedReader(new InputStreamReader(res.createInputStream(), "GBK"), 512);
            String s = null;
            while ((s = reader.readLine()) != null){
                s = s.trim();
                if (s.length() == 0){
                    continue;
                }
                // The delimiter string lists backspace, tab, space, quotes, and both ASCII and
                // full-width punctuation.
                String[] tokens = StringUtil.split(s, "\b\t '\",.?:;，。：；“”‘’");
                for (int i = 0, len = tokens.length; i < len; i++){
                    String txt = tokens[i].trim();
                    if (txt.length() == 0){
                        continue;
                    }
                    if (revise){
                        txt = revise(txt);
                    }
                    // Checked again because revise can strip a token to nothing, e.g. a purely
                    // ASCII word.
                    if (txt.length() == 0){
                        continue;
                    }
                    if (!set.contains(txt)){
                        set.add(txt);
                    }
                }
            }
        } catch(Throwable t){
            throw t;
        } finally{
            try{if (reader != null){reader.close();}}catch(Throwable e){}
        }
    }
    
    /**
     * Drops every printable ASCII character, tab and space, and the listed full-width marks; for
     * example "abc中文（x）" becomes "中文".
     */
    private String revise(String text){
        StringBuffer out = new StringBuffer();
        for (int i = 0, len = text.length(); i < len; i++){
            char c = text.charAt(i);
            if ((c >= '!' && c <= '~') || c == '\t' ||
                    c == 32 || c == ' ' || c == '！' || 
                    c == '·' || c == '￥' || c == '…' ||
                    c == '（' || c == '）' || c == '：' ||
                    c == '；' || c == '，' || c == '。' ||
                    c == '《' || c == '》' || c == '？'){
                continue;
            }
            out.append(c);
        }
        return out.toString().trim();
    }

}
