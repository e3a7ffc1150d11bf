/*
 * Serializable descriptive data for a kind of configurator: a localized title and comment, an
 * icon, and a flag named single.
 */
package com.sylelix.mast.config;

import com.sylelix.io.Resource;
import com.sylelix.lang.LocalizedText;

import java.io.Serializable;

public class ConfiguratorInfo implements Serializable
{
	private LocalizedText title=null;
	
	private LocalizedText comment=null;
	
	private boolean single=false;
	
	private Resource icon=null;
	
	public ConfiguratorInfo()
	{
		
	}
	
	public Resource getIcon()
	{
		return icon;
	}

	public void setIcon(Resource icon)
	{
		this.icon=icon;
	}

	/**
	 * Created on first access, so this getter never returns null, even after setComment(null).
	 */
	public LocalizedText getComment()
	{
		if(comment==null)
		{
			comment=new LocalizedText();
		}
		
		return comment;
	}

	public void setComment(LocalizedText comment)
	{
		this.comment=comment;
	}

	public boolean isSingle()
	{
		return single;
	}

	public void setSingle(boolean single)
	{
		this.single=single;
	}

	public LocalizedText getTitle()
	{
		// Same lazy creation as getComment, so the title is never null when read.
		if(title==null)
		{
			title=new LocalizedText();
		}
		
		return title;
	}

	public void setTitle(LocalizedText title)
	{
		this.title=title;
	}
}
