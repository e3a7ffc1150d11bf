package com.sylelix.mast.security;

/**<p>操作标识: a named operation of a Res, with its text and flag.</p>
 */
public class Operation implements java.io.Serializable{

	private String name;
	private String text;
	//为1为已经授权的，为-1未授权的，为0未表态的
	private int flag;

	public String getName(){
            return name;
	}

	public void setName(String name){
            this.name = name;
	}

	public String getText(){
            return text;
	}

	public void setText(String text){
            this.text = text;
	}

	public int getFlag(){
            return flag;
	}

	public void setFlag(int flag){
            this.flag = flag;
	}
}
