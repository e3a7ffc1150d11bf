/*
 * Keeps one resource tree, reached through the identity, and a set of roles, where each role holds
 * a control tree that mirrors that resource tree. Every structural edit changes the resource tree
 * first. It then repeats the same change on each role's control tree, finding the matching control
 * by the resource id. New roles get a control tree copied from the identity's root resource by the
 * recursive createControl. Allocations are created on first access and initialized with the
 * identity id. setIdentity initializes them again whenever the identity changes.
 */
package com.sylelix.mast.security;

import java.io.Serializable;

public class ACL implements Serializable {

	private Identity identity;
	private Roles roles;
	private Allocations allocations;

	public ACL(){
		
	}

	public Allocations getAllocations(){
		// Both steps are lazy: the allocations object is created when first needed. It is
		// initialized only while its target is unset, and getIdentity may create an empty Identity
		// to supply the id.
		if(allocations==null)allocations=new Allocations();
		if(allocations.target()==null)allocations.init(getIdentity().getIdentityid());
		return allocations;
	}
	public void setAllocations(Allocations allocations){
		this.allocations=allocations;
	}

	public Identity getIdentity(){
		if(identity==null)identity=new Identity();
		return identity;		
	}
	public void setIdentity(Identity identity){
		this.identity=identity;
		// A null identity leaves the allocations as they are. A non-null one makes the existing
		// allocations initialize with the new identity id.
		if(this.identity!=null)getAllocations().init(this.identity.getIdentityid());
	}
	public Roles getRoles(){
		if(roles==null)roles=new Roles();
		return roles;
	}
	public void setRoles(Roles roles){
		this.roles=roles;
	}
	
	/**
	 * Performs no duplicate check. The role's control tree is copied from the resource tree as it
	 * stands now.
	 */
	public Role createRole(String text){
		Role r=new Role();
		r.setText(text);
		r.setControl(createControl(getIdentity().getRes()));
		getRoles().addItem(r);
		return r;
	}
	public Role createRole(String roleid,String text)throws RoleAlreadyExists{
		// The duplicate check runs only for a non-null id, so any number of roles may be created
		// with a null roleid.
		if(roleid!=null&&getRoles().findRoleById(roleid)!=null)throw new RoleAlreadyExists(roleid);
		Role r=new Role();
		r.setRoleid(roleid);
		r.setText(text);
		r.setControl(createControl(getIdentity().getRes()));
		getRoles().addItem(r);
		return r;
	}
	public Res createRes(String parentid,String text)throws NoSuchResException, NoSuchControlException{
		Res pRes=getIdentity().findResById(parentid,true);
		if(pRes==null)throw new NoSuchResException(parentid);
		Role []rs=getRoles().getItems();
		int len=rs.length;
		Control []pCtls=new Control[len];
		// Every role is checked for the parent control before anything is changed. A missing
		// control throws before the resource is attached, so a failure never leaves a half-applied
		// change.
		for(int i=0;i<len;i++){
			pCtls[i]=rs[i].findControlById(parentid,true);
			if(pCtls[i]==null)throw new NoSuchControlException(parentid+" not exists in "+rs[i].getText());
		}
		Res res=new Res();
		res.setText(text);
		pRes.addChild(res);
		for(int i=0;i<len;i++){
			Control ctl=new Control();
			// Each role gets a new child control under its parent control, carrying the id of the
			// resource just attached.
			ctl.setResid(res.getResid());
			pCtls[i].addChild(ctl);
		}
		return res;
	}
	public Res removeRes(String resid)throws RootResException,RootControlException{
		Res res=getIdentity().findResById(resid,true);
		// An unknown id returns null rather than throwing. A resource without a parent is the root
		// and cannot be removed.
		if(res==null)return null;
		if(res.getParent()==null)throw new RootResException(resid);
		Role []rs=getRoles().getItems();
		int len=rs.length;
		Control []ctls=new Control[len];
		// Roles lacking the control are skipped. A role whose matching control is its root aborts
		// the call before anything is removed.
		for(int i=0;i<len;i++){
			ctls[i]=rs[i].findControlById(resid,true);
			if(ctls[i]!=null){
				if(ctls[i].getParent()==null)throw new RootControlException(resid+" in "+rs[i].getText());
			}
		}
		res.getParent().removeChild(resid);
		for(int i=0;i<len;i++){
			if(ctls[i]==null)continue;
			ctls[i].getParent().removeChild(resid);
		}
		return res;
	}
	public boolean upRes(String resid){
		Res res=getIdentity().findResById(resid,true);
		if(res==null||res.getParent()==null)return false;
		Res pRes=res.getParent();
		// The control tree is swapped at the resource's sibling index, so this relies on each
		// control's children being ordered like the resource's children. At index 0 the swap
		// targets index -1, and swapChildren decides the outcome.
		int index=pRes.indexOf(resid);
		boolean ret=pRes.swapChildren(index,index-1);
		Role []rs=getRoles().getItems();
		int len=rs.length;
		for(int i=0;i<len;i++){
			Control ctl=rs[i].findControlById(resid,true);
			if(ctl==null||ctl.getParent()==null)continue;
			ctl.getParent().swapChildren(index,index-1);
		}
		// Only the result of the resource swap is returned. Control swaps are done whether or not
		// it succeeded.
		return ret;
	}
	public boolean downRes(String resid){
		Res res=getIdentity().findResById(resid,true);
		if(res==null||res.getParent()==null)return false;
		Res pRes=res.getParent();
		int index=pRes.indexOf(resid);
		boolean ret=pRes.swapChildren(index,index+1);
		Role []rs=getRoles().getItems();
		int len=rs.length;
		for(int i=0;i<len;i++){
			Control ctl=rs[i].findControlById(resid,true);
			if(ctl==null||ctl.getParent()==null)continue;
			ctl.getParent().swapChildren(index,index+1);
		}
		return ret;
	}
	public boolean moveRes(String resid,String parentid){
		Res res=getIdentity().findResById(resid,true);
		Res parent=getIdentity().findResById(parentid,true);
		// The move is refused when either id is unknown, or when the resource is already a direct
		// child of the target. It is also refused when res.findResById finds the target under the
		// resource being moved, which would create a cycle.
		if(res==null||parent==null||parent.indexOf(resid)>=0||res.findResById(parentid,false)!=null)return false;
		Res pRes=res.getParent();
		if(pRes!=null)pRes.removeChild(resid);
		boolean ret=parent.addChild(res);
		Role []rs=getRoles().getItems();
		int len=rs.length;
		for(int i=0;i<len;i++){
			Control ctl=rs[i].findControlById(resid,true);
			Control pCtl=rs[i].findControlById(parentid,true);
			// Roles that lack either control keep their tree unchanged.
			if(ctl==null||pCtl==null)continue;
			if(ctl.getParent()!=null)ctl.getParent().removeChild(resid);
			pCtl.addChild(ctl);
		}
		return ret;
	}
	public boolean addOperation(String resid,Operation op){
		// A null or empty operation name is rejected before any lookup.
		if(resid==null||op==null||op.getName()==null||op.getName().length()==0)return false;
		Res res=getIdentity().findResById(resid,true);
		if(res==null)return false;
		boolean ret=res.addOperation(op);
		// Functions are mirrored only when the resource accepted the operation.
		if(ret==false)return false;
		Role []rs=getRoles().getItems();
		int len=rs.length;
		for(int i=0;i<len;i++){
			Control ctl=rs[i].findControlById(resid,true);
			if(ctl==null)continue;
			// The mirrored function copies only the name. createControl, in contrast, also copies
			// each operation's flag.
			Function f=new Function();
			f.setName(op.getName());
			ctl.addFunction(f);
		}
		return ret;
	}
	public boolean removeOperation(String resid,String operationName){
		if(resid==null||operationName==null)return false;
		Res res=getIdentity().findResById(resid,true);
		if(res==null)return false;
		boolean ret=res.removeOperation(operationName);
		if(ret==false)return false;
		Role []rs=getRoles().getItems();
		int len=rs.length;
		for(int i=0;i<len;i++){
			Control ctl=rs[i].findControlById(resid,true);
			if(ctl==null)continue;
			ctl.removeFunction(operationName);
		}
		return ret;
	}
	public boolean swapOperation(String resid,int index1,int index2){
		if(resid==null)return false;
		Res res=getIdentity().findResById(resid,true);
		if(res==null)return false;
		// Functions are swapped in every role even when swapOperations returned false.
		boolean ret=res.swapOperations(index1,index2);
		Role []rs=getRoles().getItems();
		int len=rs.length;
		for(int i=0;i<len;i++){
			Control ctl=rs[i].findControlById(resid,true);
			if(ctl==null)continue;
			ctl.swapFunctions(index1,index2);
		}
		return ret;
	}
	/**
	 * Builds a control tree by depth-first copy: the control takes the resource id and flag, and
	 * gets one function per operation with matching name and flag. It then recurses into each
	 * child, and null children end the recursion.
	 */
	private Control createControl(Res res){
		Control ctl=new Control();
		ctl.setResid(res.getResid());
		ctl.setFlag(res.getFlag());
		Operation []os=res.getOperations();
		int len=os.length;
		Function []fs=new Function[len];
		for(int i=0;i<len;i++){
			fs[i]=new Function();
			fs[i].setName(os[i].getName());
			fs[i].setFlag(os[i].getFlag());
		}
		ctl.setFunctions(fs);
		Res []children=res.getChildren();
		if(children==null)return ctl;
		len=children.length;
		for(int i=0;i<len;i++){
			Control child=createControl(children[i]);
			ctl.addChild(child);
		}
		return ctl;
	}
}
