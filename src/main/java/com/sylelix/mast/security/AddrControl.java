/*
 * Decides whether a host address is allowed, using a blacklist and a whitelist of AddrSpan ranges.
 * checkAddress turns the host into a long with AddrSpan.valueOf, then tests the blacklist before
 * the whitelist. Adding or removing an item replaces the list with a new array. The getters turn a
 * null list into an empty array.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.logging.Log;

public class AddrControl implements Serializable {

	private static Log LOG=LogFactory.getLog(AddrControl.class.getName());
	/**
	 * Defaults to true. When false, checkAddress allows every host.
	 */
	private boolean check=true;
	private AddrSpan []blackList;
	private AddrSpan []whiteList;
	/**
	 * Delegates to each span's own validate. A list that is still null is skipped.
	 */
	public void validate(){
		if(blackList!=null){
			int len=blackList.length;
			for(int i=0;i<len;i++){
				blackList[i].validate();
			}
		}
		if(whiteList!=null){
			int len=whiteList.length;
			for(int i=0;i<len;i++){
				whiteList[i].validate();
			}
		}
	}
	public boolean isCheck(){
		return check;
	}
	public void setCheck(boolean check){
		this.check=check;
	}
	public AddrSpan[] getBlackList(){
		if(blackList==null)blackList=new AddrSpan[0];
		return blackList;
	}
	public void setBlackList(AddrSpan []blackList){
		this.blackList=blackList;
	}
	public boolean hasBlackListItem(AddrSpan item){
		if(ArrayUtil.indexOf(getBlackList(),item)!=null)return true;
		return false;
	}
	public boolean addBlackListItem(AddrSpan item){
		if(item==null)return false;
		if(hasBlackListItem(item))return false;
		AddrSpan []blackList=getBlackList();
		setBlackList((AddrSpan[])ArrayUtil.addElement(blackList,item,AddrSpan.class));
		return true;
	}
	public boolean removeBlackListItem(AddrSpan item){
		if(item==null)return false;
		if(!hasBlackListItem(item))return false;
		AddrSpan []blackList=getBlackList();
		setBlackList((AddrSpan[])ArrayUtil.removeElement(blackList,item,AddrSpan.class));
		return true;
	}
	public AddrSpan[] getWhiteList(){
		if(whiteList==null)whiteList=new AddrSpan[0];
		return whiteList;
	}
	public void setWhiteList(AddrSpan []whiteList){
		this.whiteList=whiteList;
	}
	public boolean hasWhiteListItem(AddrSpan item){
		if(ArrayUtil.indexOf(getWhiteList(),item)!=null)return true;
		return false;
	}
	public boolean addWhiteListItem(AddrSpan item){
		if(item==null)return false;
		if(hasWhiteListItem(item))return false;
		AddrSpan []whiteList=getWhiteList();
		setWhiteList((AddrSpan[])ArrayUtil.addElement(whiteList,item,AddrSpan.class));
		return true;
	}
	public boolean removeWhiteListItem(AddrSpan item){
		if(item==null)return false;
		if(!hasWhiteListItem(item))return false;
		AddrSpan []whiteList=getWhiteList();
		setWhiteList((AddrSpan[])ArrayUtil.removeElement(whiteList,item,AddrSpan.class));
		return true;
	}
	/**
	 * Sorts both arrays in place, which needs AddrSpan to be Comparable. The set calls store the
	 * same arrays again.
	 */
	public void sort(){
		Arrays.sort(getBlackList());
		Arrays.sort(getWhiteList());
		setBlackList(getBlackList());
		setWhiteList(getWhiteList());
	}
	public boolean checkAddress(String host){
		// A host that cannot be parsed is logged and denied. A blacklist match always wins over
		// the whitelist.
		if(check==false)return true;
		long value=Long.MAX_VALUE;
		try{
			value=AddrSpan.valueOf(host);
		}catch(Throwable t){
			LOG.error("check address",t);
			return false;
		}
		AddrSpan []spans=getBlackList();
		for(int i=0;i<spans.length;i++){
			if(spans[i].inSpan(value))return false;
		}
		spans=getWhiteList();
		boolean empty=true;
		for(int i=0;i<spans.length;i++){
			if(spans[i].inSpan(value))return true;
			if(spans[i].isEffective())empty=false;
		}
		// The whitelist counts as empty when no span is effective, and then every host not
		// blacklisted is allowed. For example, a single non-effective span allows an unmatched
		// host, while a single effective span that misses denies it.
		if(empty)return true;
		return false;
	}
}
