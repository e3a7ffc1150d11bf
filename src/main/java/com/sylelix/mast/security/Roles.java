/*
 * Keeps an ordered collection of Role objects keyed by roleid in an array that addItem and
 * removeItem replace through ArrayUtil. Lookups compare roleid with equals and return the first
 * match.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.ArrayUtil;

/** <p>主体角色集合.</p>.
 */
public class Roles implements java.io.Serializable{  

	/**
	 * Ids are kept unique by addItem, but setItems replaces the array without that check.
	 */
	private Role[] items;
	
	public Role[] getItems(){
            // A null array is replaced by an empty one and stored, so this getter never returns
            // null.
            if(items == null){
                items = new Role[0];
            }
            return items;
	}
	
	/**<p>设置角色.</p>.
	 */ 
	public void setItems(Role[] items){
            this.items = items;
	}
	
	/**<p>找出指定roleid的Role对象.</p>.
	 */ 
	public Role findRoleById(String roleid){
            // A null id or no items yields null; calling getRoleid on each item can assign that
            // item a generated id as a side effect.
            if(roleid == null || items == null){
                return null;
            }

            int len = items.length;
            for(int i=0;i<len;i++){
                if(roleid.equals(items[i].getRoleid())){
                    return items[i];
                }
            }

            return null;
	}
	
	/**<p>搜索出指定roleid的Role对象在items中的位置.</p>.
	 */ 
	public int indexOf(String roleid){
            if(roleid == null || items == null){
                return -1;
            }

            int len = items.length;
            for(int i=0;i<len;i++){
                if(roleid.equals(items[i].getRoleid())){
                    return i;
                }
            }

            return -1;
	}

	/**<p>添加一个角色.</p>
	 */ 
	public boolean addItem(Role item){
            if(item == null){
                return false;
            }

            // A role whose roleid already exists is refused with false; getRoleid here first gives
            // an id-less role its generated id.
            if(findRoleById(item.getRoleid()) != null){
                return false;
            }

            this.items = (Role[])ArrayUtil.addElement(this.items,item,Role.class);
            return true;
	}
	
	
	/**<p>移除一个角色.</p>
	 */
	public boolean removeItem(String roleid){
            if(roleid == null || this.items == null){
                return false;
            }

            int len = items.length;
            for(int i=0;i<len;i++){
                // Only the first role with that id is removed; false is returned when none
                // matches.
                if(roleid.equals(items[i].getRoleid())){
                    this.items = (Role[])ArrayUtil.removeElement(
                                this.items
                            ,i
                            ,Role.class
                    );
                    return true;
                }
            }

            return false;
	}
	
	/**<p>交换索引为index1和index2的两个角色对象的位置.</p>.
	 */ 
	public boolean swapItems(int index1,int index2){
            return ArrayUtil.swap(this.items,index1,index2);
	}
	
}//end of class Roles
