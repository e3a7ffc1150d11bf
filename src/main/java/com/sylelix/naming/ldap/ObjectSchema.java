/*
 * Holds a set of attribute definitions and derives from them the distinct object classes and the
 * required or optional subsets. A null array counts as empty in every query.
 */
package com.sylelix.naming.ldap;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjectSchema implements Serializable{
	
	private AttributeDefinition[] attributes;
	
	public ObjectSchema(){
	}

	public AttributeDefinition[] getAttributes() {
		if(attributes == null) return new AttributeDefinition[0];
		// This is the stored array itself, so a caller's changes to it show up here.
		return attributes;
	}

	public void setAttributes(AttributeDefinition[] definitions) {
		this.attributes = definitions;
	}

	public String[] getObjectClasses(){
		if(attributes == null) return new String[0];

		String[] ocs;
		ArrayList list = new ArrayList();
		for(int i=0; i<attributes.length; i++){
			// list.contains keeps only the first of equal names, in the order first seen; classes
			// person, person, top give [person, top].
			if(!list.contains(attributes[i].getObjectClass()))
				list.add(attributes[i].getObjectClass());
		}
		
		ocs = (String[])list.toArray(new String[0]);
		list.clear();
		
		return ocs;
	}
	
	public AttributeDefinition[] findAttributes(boolean optional){
		if(attributes == null) return new AttributeDefinition[0];

		ArrayList list = new ArrayList();
		for(int i=0; i<attributes.length; i++){
			// Passing false selects the non-optional, that is required, definitions.
			if(attributes[i].isOptional() == optional)
				list.add(attributes[i]);
		}
		
		AttributeDefinition[] defs = (AttributeDefinition[])list.toArray(new AttributeDefinition[0]);
		list.clear();
		
		return defs;
	}
}
