/*
 * Tree node of a role's access controls: each node keys a resource id, carries a tri-state flag
 * and named Functions, and links to its parent and children. addChild keeps resids unique across
 * the whole tree by searching from the root, and sets the child's parent link. enabled and granted
 * resolve a decision by walking parent links until a non-zero flag appears, so a 0 flag inherits
 * from above. containEnabled walks down instead, reporting whether any node in the subtree
 * resolves as enabled.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.ArrayUtil;

/**<p>访问控制节点.</p>
 * A role's copy of one Res: the Res's id, a flag and one Function per Operation. The Control tree
 * of a role has the shape of the identity's Res tree (ACL keeps the two parallel), and its flags
 * and functions decide what the role may reach.
 */
public class Control implements java.io.Serializable{

	private String resid;
	//为1为已经授权的，为-1未授权的，为0未表态的
	private int flag;
	/**
	 * Null until set or until getFunctions replaces it with an empty array; functionOf and
	 * removeFunction treat null as no functions.
	 */
	private Function[] functions;
	private Control parent;
	private Control[] children;

	public String getResid(){
            return resid;
	}

	public void setResid(String resid){
            this.resid = resid;
	}

	public int getFlag(){
            return flag;
	}

	public void setFlag(int flag){
            this.flag = flag;
	}

	public Function[] getFunctions(){
            if(functions == null){
                functions = new Function[0];
            }
            return functions;
	}

	public void setFunctions(Function[] functions){
            this.functions = functions;
	}

	public Control getParent(){
            return parent;
	}

	public void setParent(Control parent){
            this.parent = parent;
	}

	/**
	 * Null when the node has no children; find, containEnabled and removeChild check for that
	 * before looping.
	 */
	public Control[] getChildren(){
            return children;
	}

	public void setChildren(Control[] children){
            this.children = children;
	}

	/**<p>添加一个子节点, refused when its resid is already in the tree.</p>
	 */
	public boolean addChild(Control child){
            if(child == null){
                return false;
            }
            // The search starts at the root, so a resid found anywhere in the tree, not only among
            // this node's children, refuses the add; this keeps resids unique per tree.
            if(findControlById(child.getResid(),true) != null){
                return false;
            }
            this.children = (Control[])ArrayUtil.addElement(this.children,child,Control.class);
            // Sets the back link that findControlById with whole set, enabled and granted all walk
            // upward.
            child.setParent(this);
            return true;
	}

	public boolean removeChild(String resid){
            if(resid == null || this.children == null){
                return false;
            }
            int len = children.length;
            for(int i=0;i<len;i++){
                if(resid.equals(children[i].getResid())){
                    Control c = children[i];
                    children = (Control[])ArrayUtil.removeElement(this.children,i,Control.class);
                    // Clears the back link so the detached subtree no longer inherits flags from
                    // this tree or finds it from its root.
                    c.setParent(null);
                    return true;
                }
            }
            return false;
	}

	public boolean swapChildren(int index1,int index2){
            return ArrayUtil.swap(this.children,index1,index2);
	}

	public boolean addFunction(Function function){
            // Refuses a second function with the same name on this node, so functionOf finds at
            // most one match.
            if(function == null || functionOf(function.getName()) != null){
                return false;
            }
            this.functions = (Function[])ArrayUtil.addElement(this.functions,function,Function.class);
            return true;
	}

	public boolean removeFunction(String name){
            if(name == null || this.functions == null){
                return false;
            }
            int len = functions.length;
            for(int i=0;i<len;i++){
                if(name.equals(functions[i].getName())){
                    this.functions = (Function[])ArrayUtil.removeElement(this.functions,i,Function.class);
                    return true;
                }
            }
            return false;
	}

	public boolean swapFunctions(int index1,int index2){
            return ArrayUtil.swap(this.functions,index1,index2);
	}

	private Function functionOf(String name){
            if(name == null || functions == null){
                return null;
            }
            int len = functions.length;
            for(int i=0;i<len;i++){
                if(name.equals(functions[i].getName())){
                    return functions[i];
                }
            }
            return null;
	}

	/**<p>查找子孙节点中的某一Control; with whole set the search starts at the root.</p>
	 */
	public Control findControlById(String resid,boolean whole){
            if(resid == null){
                return null;
            }
            Control start = this;
            if(whole){
                // Climbs parent links to the root, so the whole tree is searched rather than only
                // this subtree.
                while(start.getParent() != null){
                    start = start.getParent();
                }
            }
            return start.find(resid);
	}

	/**
	 * Depth-first pre-order search: this node first, then each child's subtree in array order,
	 * returning the first match.
	 */
	private Control find(String resid){
            if(resid.equals(getResid())){
                return this;
            }
            if(children != null){
                for(int i=0;i<children.length;i++){
                    Control c = children[i].find(resid);
                    if(c != null){
                        return c;
                    }
                }
            }
            return null;
	}

	/**<p>判断该节点是否启用: a non-zero own flag decides, else the nearest ancestor's.</p>
	 */
	public boolean enabled(boolean lookupParent){
            // Example: own flag 0, parent 0, grandparent -1 with lookupParent gives false; with
            // lookupParent false an own flag of 0 gives false at once. Reaching the root without a
            // non-zero flag also gives false.
            for(Control c = this;c != null;c = c.getParent()){
                if(c.getFlag() != 0){
                    return c.getFlag() == 1;
                }
                if(!lookupParent){
                    return false;
                }
            }
            return false;
	}

	/**<p>该节点或其任一子孙节点是否启用.</p>
	 */
	public boolean containEnabled(){
            // A node counts when it or an ancestor resolves as enabled; a disabled node still
            // counts when any descendant is enabled, e.g. parent flag -1 and child flag 1 gives
            // true for the parent.
            if(enabled(true)){
                return true;
            }
            if(children != null){
                for(int i=0;i<children.length;i++){
                    if(children[i].containEnabled()){
                        return true;
                    }
                }
            }
            return false;
	}

	/**<p>判断操作是否已授权: the nearest function of that name with a non-zero flag decides.</p>
	 */
	public boolean granted(String functionName,boolean lookupParent){
            if(functionName == null){
                return false;
            }
            // A missing function or one with flag 0 passes the decision to the parent; e.g. own
            // function flag 0 and parent's function flag 1 gives true when lookupParent is set.
            for(Control c = this;c != null;c = c.getParent()){
                Function f = c.functionOf(functionName);
                if(f != null && f.getFlag() != 0){
                    return f.getFlag() == 1;
                }
                if(!lookupParent){
                    return false;
                }
            }
            return false;
	}
}
