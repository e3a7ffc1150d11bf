/*
 * Serializable grant of one named operation within a Control; flag 1 grants, -1 denies and 0
 * leaves the decision to an ancestor Control's function of that name in Control.granted.
 */
package com.sylelix.mast.security;

/**<p>角色对一个操作的授权: the Operation's name and a flag.</p>
 */
public class Function implements java.io.Serializable{

	private String name;
	//为1为已经授权的，为-1未授权的，为0未表态的
	private int flag;

	public String getName(){
            return name;
	}

	public void setName(String name){
            this.name = name;
	}

	public int getFlag(){
            return flag;
	}

	public void setFlag(int flag){
            this.flag = flag;
	}
}
