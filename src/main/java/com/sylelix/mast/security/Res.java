/*
 * Models a node in a tree of protected resources. Each node carries a path, display text, a
 * three-valued grant flag and an array of named operations. Nodes are linked both ways: addChild
 * appends the child and sets its parent, and removeChild drops it and clears that parent. This
 * keeps upward walks (depth, root, toFullQualifiedText, findValidOperation, enabled) consistent
 * with downward walks (visit, allRes, allOperations). Id lookups run visit with the private
 * Searcher, which ends the depth-first walk at the first match. A flag of 0 is undecided, and the
 * grant checks then climb to the nearest ancestor that holds a decided value.
 */
package com.sylelix.mast.security;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.utils.Sequencer;

/** <p>资源标识.</p>.
 */
public class Res implements java.io.Serializable{  

	/**
	 * Assigned lazily by getResid when unset; addChild, removeChild, indexOf and findResById all
	 * compare nodes by this value.
	 */
	private String resid;
	private String path;//资源路径
	private String text;
	private String image;
	private String comment;
	//为1为已经授权的，为-1未授权的，为0未表态的
	private int flag;
	private Res parent;
	/**
	 * Can stay null; the tree walks in this class test it for null before iterating.
	 */
	private Res[] children;
	/**
	 * Names are kept unique by addOperation, but setOperations replaces the array without that
	 * check.
	 */
	private Operation[] operations;
	private boolean showOnGranted;
	
	//供选择"授权"资源对象树时使用的扩展属性，在RAC设置“可调控的控制对象树”时有意义
	private java.util.Properties appendix;

	public java.util.Properties getAppendix(){
            // Creates an empty Properties on first call and keeps it, so callers can put values
            // without a null check; after setAppendix(null) the next call creates a fresh one.
            if(appendix == null){
                appendix = new java.util.Properties();
            }
            return appendix;
	}
	
	public void setAppendix(java.util.Properties appendix){
            this.appendix = appendix;
	}
	
	/** <p>复核授权视图中，若该属性为true，应呈现在该可控资源对象。.
	 */ 
	public boolean isShowOnGranted(){
            return showOnGranted;
	}
	
	/** <p>.
	 * @see #isShowOnGranted()
	 */ 
	public void setShowOnGranted(boolean showOnGranted){
            this.showOnGranted = showOnGranted;
	}
	
	/**<p>读取授权标志.</p>.
	 */ 
	public int getFlag(){
            return flag;
	}

	/**<p>设置授权标志.</p>.
	 * @param flag 授权标志，值域为{0,-1,1}
	 */ 
	public void setFlag(int flag){
            // Assert.isTrue rejects anything outside {0,-1,1} before storing, so the flag checks
            // only need to tell 1 from -1 and 0.
            Assert.isTrue(flag == 0 || flag == -1 || flag == 1,"Value of flag must in {0,-1,1}");
            this.flag = flag;
	}
	
	/**<p>返回属于该资源标识的操作标识</p>.
	 */ 
	public Operation[] getOperations(){
            // Replaces a null array with an empty one and stores it, so after this call
            // operationOf and removeOperation see an array instead of null.
            if(operations == null){
                operations = new Operation[0];
            }
            return operations;
	}
	
	/**<p>设置该资源标识的操作标识</p>.
	 */ 
	public void setOperations(Operation[] operations){
            this.operations = operations;
	}
	
	/**<p>添加一个操作标识</p>.
	 */ 
	public boolean addOperation(Operation operation){
            if(operation == null){
                return false;
            }
            // Duplicates are judged by name: a second operation named "read" is refused with false
            // and the array is left unchanged.
            if(operationOf(operation.getName()) != null){
                return false;
            }

            this.operations = (Operation[])ArrayUtil.addElement(this.operations,operation,Operation.class);
            return true;
	}
	
	/**<p>移除一个操作标识</p>.
	 */ 
	public boolean removeOperation(String name){
            if(name == null || this.operations == null){
                return false;
            }

            int len = operations.length;
            for(int i=0;i<len;i++){
                // Only the first operation with a matching name is removed; false is returned when
                // none matches.
                if(name.equals(operations[i].getName())){
                    this.operations = (Operation[])ArrayUtil.removeElement(
                                this.operations
                            ,i
                            ,Operation.class
                    );
                    return true;
                }
            }

            return false;
	}
	
	/**<p>交换第index1和第index2个操作标识的位置</p>.
	 */ 
	public boolean swapOperations(int index1,int index2){
            // Returns whatever ArrayUtil.swap reports for the two indexes on the current array.
            return ArrayUtil.swap(this.operations,index1,index2);
	}
	
	/**<p>返回该资源标识本身及子资源标识树的所有操作标识</p>.
	 */ 
	public Operation[] allOperations(){
            // Own operations come first and are copied into a new array, so adding to os never
            // changes this.operations.
            int len = (this.operations == null) ? 0 : this.operations.length;
            Operation[] os = new Operation[len];
            for(int i=0;i<len;i++){
                os[i] = this.operations[i];
            }

            if(children == null){
                return os;
            }

            len = this.children.length;
            for(int i=0;i<len;i++){
                // Each child's result is already merged for its own subtree. An entry is added
                // only if os has no operation with that name yet, so the first one met wins.
                // Example: own {read}, child A {read, write} and child B {write, delete} give
                // {read (own), write (A), delete (B)}.
                Operation[] cos = children[i].allOperations();
                int size = cos.length;
                for(int k=0;k<size;k++){
                    int count = os.length;
                    boolean contains = false;
                    for(int j=0;j<count;j++){
                        if(os[j].getName().equals(cos[k].getName())){
                            contains = true;
                            break;
                        }
                    }
                    if(!contains){
                        os = (Operation[])ArrayUtil.addElement(os,cos[k],Operation.class);
                    }
                }
            }

            return os;
	}

	/**<p>返回该资源标识本身及子资源标识树的所有子资源标识</p>.
	 */ 
	public Res[] allRes(){
            // Pre-order: this node first, then each child's subtree in children order. For
            // example, n1 with children n2 and n3, where n3 has child n4, gives [n1, n2, n3, n4].
            Res[] reses = new Res[]{this};

            if(children == null){
                return reses;
            }

            int len = this.children.length;
            for(int i=0;i<len;i++){
                reses = (Res[])ArrayUtil.addElements(reses,children[i].allRes(),Res.class);
            }

            return reses;
	}

	
	/**<p>返回该资源标识在资源森林中的层数</p>.
	 */ 
	public int depth(){
            int depth = 0;
            // Counts parent links up to the root, so a root has depth 0 and n4 in n1>n3>n4 has
            // depth 2.
            for(Res r=this;r.getParent() != null;r = r.getParent()){
                depth += 1;
            }

            return depth;
	}

	
	public java.lang.String getComment(){
            return comment;
	}

	
	public void setComment(java.lang.String comment){
            this.comment = comment;
	}
	
	/**<p>获取子资源标识列表</p>.
	 */ 
	public Res[] getChildren(){
            // Returns the live array, which is null when no child was ever added or set.
            return children;
	}

	/**<p>设置一个子资源标识的列表</p>.
	 */ 
	public void setChildren(Res[] children){
            // Sets the array only; unlike addChild, it does not set the parent links of the given
            // nodes.
            this.children = children;
	}
	
	/**<p>添加一个子资源标识到当前节点</p>.
	 */ 
	public boolean addChild(Res child){
            if(child == null){
                return false;
            }
            // Duplicate ids are checked against the whole tree reached from root(), not just
            // direct children; the getResid call also assigns an id to a child that has none.
            if(findResById(child.getResid(),true) != null){
                return false;
            }

            this.children = (Res[])ArrayUtil.addElement(this.children,child,Res.class);
            // This back link is what depth, root, toFullQualifiedText and the upward grant lookups
            // follow.
            child.setParent(this);

            return true;
	}

	
	/**<p>移除一个子资源标识</p>.
	 */ 
	public boolean removeChild(String resid){
            if(resid == null || this.children == null){
                return false;
            }

            int len = children.length;
            for(int i=0;i<len;i++){
                if(resid.equals(children[i].getResid())){
                    Res r = children[i];
                    children = (Res[])ArrayUtil.removeElement(
                                this.children
                            ,i
                            ,Res.class
                    );
                    // Clearing the parent detaches the removed node, so its root() and full text
                    // no longer reach this tree.
                    r.setParent(null);
                    return true;
                }
            }

            return false;
	}
	
	/**<p>交换两个子资源标签的位置</p>.
	 */ 
	public boolean swapChildren(int index1,int index2){
            return ArrayUtil.swap(this.children,index1,index2);
	}
	
	/**<p>查找资源标识某一子资源标识的位置</p>.
	 */ 
	public int indexOf(String resid){
            // Returns -1 for a null id, for no children, or for no match; only direct children are
            // searched.
            if(resid == null || children == null){
                return -1;
            }

            int len = children.length;
            for(int i=0;i<len;i++){
                if(resid.equals(children[i].getResid())){
                    return i;
                }
            }

            return -1;
	}
	
	/**<p>返回资源标识唯一ID</p>.
	 */ 
	public String getResid(){
            if(resid == null){
                // The first call builds an id as "rs" followed by Sequencer.numberSequence() and
                // stores it, so later calls return the same value.
                resid = new StringBuffer("rs").append(Sequencer.numberSequence()).toString();
            }
            return resid;
	}
	
	public void setResid(String resid){
            this.resid = resid;
	}

	/**<p>获取资源标识图标文件</p>.
	 */ 
	public String getImage(){
            return image;
	}

	/**<p>设置资源标识图标文件</p>.
	 */ 
	public void setImage(String image){
            this.image = image;
	}
	
	/**<p>获取父标识</p>.
	 */ 
	public Res getParent(){
            return parent;
	}
	
	/**<p>.
	 * @see #getParent()
	 */ 
	public void setParent(Res parent){
            this.parent = parent;
	}

	/**<p>获取资源标识在资源森林中的路径，本属性用于在授权访问时辨识各类资源；例如现有一棵资源树： n1 --+---n2<br>
		 *	|<br>
		 *	+---n3 --+---n4<br>
		 *	|<br>
		 *	+---n5<br><br>
		 * 这时节点n4的路径可表示为："n1&gt;n3&gt;n4"。决策器在访问控制节点n4时，会依次请求类似以下路径：<br><br>
		 * n1<br>
		 * n1&gt;n3<br>
		 * n1&gt;n3&gt;n4<br>
	 * </p>.
	 */ 
	public String getPath(){
            return path;
	}
	
	/**<p>.
	 * @see #getPath()
	 */
	public void setPath(String path){
            this.path = path;
	}

	/**<p>返回资源标识的显示文本</p>.
	 */ 
	public String getText(){
            return text;
	}
	
	public void setText(String text){
            this.text = text;
	}
	
	/**<p>显示资产标识的完整限定名称，包含各级父资源标识的text属性，如"root >> firstChild >> xxx" </p>.
	 */ 
	public String toFullQualifiedText(){
            return toFullQualifiedText(" >> ");	
	}

	
	/**<p>显示资产标识的完整限定名称，包含各级父资源标识的text属性，如"root xxx firstChild xxx" </p>.
	 */ 
	public String toFullQualifiedText(String delimiter){
            String out = "";
            // Walks from this node up to the root and puts each ancestor's text in front. Example:
            // root "root" > "a" > this "b" yields "root >> a >> b"; a null text shows as "null".
            for(Res res = this;res != null;res = res.getParent()){
                if(out.length() > 0){
                    out = res.getText() + delimiter + out;
                }
                else{
                    out = String.valueOf(res.getText());
                }
            }
            return out;
	}

    
	/**<p>返回此资源标识所在的一棵资源树的根结点，该方法用于授权</p>.
	 */ 
	public Res root(){
            Res root = this;
            while(root.getParent() != null){
                root = root.getParent();
            }
            return root;
	}

	/**<p>访问器</p>.
	 */ 
	public boolean visit(ResVisitor visitor){
            Assert.notNull(visitor,"visitor");

            // Depth-first pre-order: the visitor sees this node before its children. A false
            // return at any node stops the whole walk and makes every enclosing visit return
            // false.
            if(!visitor.visit(this)){
                return false;
            }
            if(children != null){
                int len = children.length;
                for(int i=0;i<len;i++){
                    if(!children[i].visit(visitor)){
                        return false;
                    }
                }

                return true;
            }
            return true;
	}
	
	/**<p>查找子孙节点中的某一Res.</p>.
	 */ 
	public Res findResById(String resid,boolean whole){
            if(resid == null){
                return null;
            }

            // Searcher keeps the first node whose id equals resid and returns false there, which
            // ends the walk early.
            Searcher s = new Searcher(resid);
            // When whole is true, the entire tree reached from root() is searched; otherwise only
            // this node and its descendants are searched.
            if(whole){
                root().visit(s);
            }
            else{
                visit(s);
            }

            return s.getResult();
	}
	
	/**<p>返回该资源标识名为name的操作标识</p>.
	 */	
	public Operation operationOf(String operationName){
            // Exact name match on this node only, with no parent lookup.
            if(operationName == null || operations == null){
                return null;
            }

            int len = operations.length;
            for(int i=0;i<len;i++){
                if(operationName.equals(operations[i].getName())){
                    return operations[i];
                }
            }

            return null;
	}
	
	/**<p>在当前选定资源上查找自身已经给出授权但未取消授权的Operation对象。该方法将首先在自身的操作列表中进行查找，若未找到，且lookupParent为true，则逐层向上端自己的父资源授权请求。.</p>.
	 */ 
	public Operation findValidOperation(String operationName,boolean lookupParent){
            if(operationName == null){
                return null;
            }

            if(operations != null){
                int len = operations.length;
                for(int i=0;i<len;i++){
                    if(operationName.equals(operations[i].getName())){
                        // A flag of 0 means undecided: the scan stops at the first name match, and
                        // an undecided match falls through to the parent lookup.
                        if(operations[i].getFlag() != 0){
                            return operations[i];
                        }
                        break;
                    }
                }
            }

            if(!lookupParent){
                return null;
            }

            // Each ancestor is asked with the same lookupParent, so the nearest ancestor holding a
            // decided operation of that name gives the answer.
            for(Res p =getParent();p != null;p = p.getParent()){
                Operation o =p.findValidOperation(operationName,lookupParent);
                if(o != null){
                    return o;
                }
            }

            return null;
	}

	
	/**<p>判断当前选定资源对象自身或它的父孙是否已经给出授权但未取消授权的给定的Operation对象。.</p>.
	 */ 
	public boolean granted(String operationName,boolean lookupParent){
            //只要离operationName最近有一个operation不是未表态的，就以他的值作为函数的返回值。

            Operation o = findValidOperation(operationName,lookupParent);

            if(o == null){
                return false;
            }

            // A decided operation with flag -1 gives false, the same as when none is found.
            if(o.getFlag() == 1){
                return true;
            }

            return false;
	}	
	
	/**<p>判断该节点是否启用.</p>.
	 */ 
	public boolean enabled(boolean lookupParent){
            // A decided flag on this node wins: 1 enables and -1 disables.
            if(getFlag() != 0){
                if(getFlag() == 1){
                        return true;
                }

                return false;
            }
            else{
                if(!lookupParent){
                    return false;
                }

                // Uses the nearest ancestor with a non-zero flag; if every ancestor is 0, the
                // result is false. Example: this 0, parent 0 and grandparent -1 give false.
                for(Res p = getParent();p != null;p = p.getParent()){
                    int f = p.getFlag();
                    if(f != 0){
                        if(f == 1){
                            return true;
                        }

                        return false;
                    }
                }

                return false;
            }
	}	
	
	/**
	 * A visitor used by findResById; each search creates a new instance, so its result is never
	 * shared between searches.
	 */
	private class Searcher implements ResVisitor,java.io.Serializable{  

            private Res _result;
            private String _resid;

            private Searcher(String resid){
                _resid = resid;
            }

            public boolean visit(Res res){		
                // Expects a non-null id, since findResById returns null before creating a Searcher
                // for a null id.
                if(_resid.equals(res.getResid())){
                    _result = res;
                    return false;
                }
                return true;
            }
            private Res getResult(){
                return _result;
            }	
	}//end of class Searcher
	
}//end of class Res
