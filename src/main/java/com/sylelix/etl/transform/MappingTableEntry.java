/*
 * Holds one mapping entry: an id plus user and system keyword lists. Helpers score how close a
 * string is to the keywords and turn keyword lists into and out of newline-separated text.
 */
package com.sylelix.etl.transform;

import com.sylelix.lang.StringUtil;

import java.io.Serializable;

public class MappingTableEntry implements Serializable
{
  private String entryid;
  private String[] systemKeywords;
  private String[] userKeywords;

  public String getEntryid()
  {
    return this.entryid;
  }
  public void setEntryid(String entryid)
  {
    this.entryid = entryid;
  }
  public String[] getSystemKeywords()
  {
    return this.systemKeywords;
  }
  public void setSystemKeywords(String[] systemKeywords)
  {
    this.systemKeywords = systemKeywords;
  }
  public String[] getUserKeywords()
  {
    return this.userKeywords;
  }
  public void setUserKeywords(String[] userKeywords)
  {
    this.userKeywords = userKeywords;
  }
  
  /**
   * Returns the smallest StringUtil.getSimilarity value between the lowercased input and any user
   * keyword, then any system keyword, stopping at the first 0. A null input or no keywords gives
   * Integer.MAX_VALUE.
   */
  public int getLevenshteinDistance(String str)
  {
    if(str==null)return Integer.MAX_VALUE;
    str = str.toLowerCase();
    int i,len,min = Integer.MAX_VALUE;
    int x;
    len = this.userKeywords==null?0:this.userKeywords.length;
    for(i=0;i<len;i++){
      x = StringUtil.getSimilarity(this.userKeywords[i],str);
      if(x==0)return 0;
      if(min>x)min = x;
    }
    len = this.systemKeywords==null?0:this.systemKeywords.length;
    for(i=0;i<len;i++){
      x = StringUtil.getSimilarity(this.systemKeywords[i],str);
      if(x==0)return 0;
      if(min>x)min = x;
    }
    return min;
  }

  /**
   * Puts splitter between items, e.g. {"a","b"} with "," gives "a,b"; null or empty gives "".
   */
  public static String keywordsToString(String[] keywords,String splitter)
  {
    String s = "";
    int i,len;
    len = keywords==null?0:keywords.length;
    for(i=0;i<len;i++){
      if(i>0)s += splitter;
      s += keywords[i];
    }
    return s;
  }
  /**
   * Splits on "\r\n" and lowercases each keyword; null or empty input yields an empty array.
   */
  public static String[] stringToKeywords(String str)
  {
    if(str==null || str.length()==0)return new String[0];
    int i,len;
    String[] keywords = StringUtil.split(str,"\r\n");
    len = keywords.length;
    for(i=0;i<len;i++){
      keywords[i] = keywords[i].toLowerCase();
    }
    return keywords;
  }
}
