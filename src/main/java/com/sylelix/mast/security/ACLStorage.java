/*
 * Stores an ACL as files in one directory: a single *.identity_ file, an optional single
 * *.allocations_ file, and one *.role_ file per role, named by the role id. read scans the
 * directory once and assembles a new ACL. write dispatches on the object's type, going from an ACL
 * into its identity, allocations and each role. The getResource overloads reuse a matching
 * existing file or create one relative to the directory. Other failures are wrapped in the
 * storage's own exception with only the directory in its context; the original cause is not
 * attached.
 */
package com.sylelix.mast.security;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;

public class ACLStorage {

	private Resource _dir;

	public ACLStorage(Resource dir) {
		Assert.notNull(dir,"dir");
		_dir=dir;
	}

	public ACL read() throws ACLReadException {
		String iid=null;
		Resource afile=null;
		try {
			Resource[] ress = _dir.children();
			// A null child list means the resource is not a directory.
			if (ress == null)throw new ACLReadException("Not a directory:" + _dir);
			ACL acl = new ACL();
			int len = ress.length;
			for (int i = 0; i < len; i++) {
				String name = ress[i].name();
				if (name.endsWith(".identity_")) {
					// iid is set by the first identity file, so a second *.identity_ file is
					// rejected.
					if(iid!=null)throw new ACLReadException("Multiple identity file:" + _dir);
					acl.setIdentity(Identity.read(ress[i]));
					iid=acl.getIdentity().getIdentityid();
				} else if (name.endsWith(".allocations_")) {
					if(afile!=null)throw new ACLReadException("Multiple allocations file:" + _dir);
					afile=ress[i];
				} else if (name.endsWith(".role_")) {
					acl.getRoles().addItem(Role.read(ress[i]));
				}
			}
			// The identity file is mandatory. The allocations file is optional, and without it the
			// ACL's own lazily initialized allocations remain.
			if(iid==null) throw new ACLReadException("Missing identity file:" + _dir);
			// Runs after the loop, so the allocations read from the file replace the ones
			// setIdentity initialized.
			if(afile!=null)acl.setAllocations(Allocations.read(afile));
			return acl;
		}catch(ACLReadException e){
			throw e;
		} catch (Throwable t) {
			// Unexpected failures lose their cause; only the directory is recorded.
			ACLReadException e = new ACLReadException();
			e.context().add("dir", _dir + "");
			throw e;
		}
	}
	public void removeRole(Role role)throws ACLWriteException{
		try {
			// The role's file is located by role id; if none exists, the resource for a new file
			// is created and then deleted.
			getResource(role).delete();
		}catch(ACLWriteException e){
			throw e;
		} catch (Throwable t) {
			ACLWriteException e = new ACLWriteException();
			e.context().add("dir", _dir + "");
			throw e;
		}
	}
	public void write(Object obj) throws ACLWriteException{
		// A null object and any unlisted type are ignored without error.
		if(obj==null)return;
		try {
			if(obj instanceof ACL){
				ACL acl=(ACL)obj;
				write(acl.getIdentity());
				// getAllocations never returns null, so writing an ACL always writes an
				// allocations file.
				write(acl.getAllocations());
				write(acl.getRoles());
			}else if(obj instanceof Identity){
				Identity identity=(Identity)obj;
				identity.write(getResource(identity));
			}else if(obj instanceof Allocations){
				Allocations allocs=(Allocations)obj;
				allocs.write(getResource(allocs));
			}else if(obj instanceof Roles){
				Role[] roles=((Roles)obj).getItems();
				int len=roles.length;
				for(int i=0;i<len;i++){
					write(roles[i]);
				}
			}else if(obj instanceof Role){
				Role role=(Role)obj;
				role.write(getResource(role));
			}
		}catch(ACLWriteException e){
			throw e;
		} catch (Throwable t) {
			ACLWriteException e = new ACLWriteException();
			e.context().add("dir", _dir + "");
			throw e;
		}
	}
	/**
	 * Returns the first existing *.identity_ file whatever its name. A new <identityid>.identity_
	 * is created only when none exists, so changing the id does not rename the file.
	 */
	private Resource getResource(Identity identity) throws ACLWriteException{
		try {
			Resource[] ress = _dir.children();
			if (ress == null)throw new ACLWriteException("Not a directory:" + _dir);
			int len = ress.length;
			for (int i = 0; i < len; i++) {
				String name = ress[i].name();
				if (name.endsWith(".identity_")) {
					return ress[i];
				}
			}
			return _dir.createRelative(identity.getIdentityid()+".identity_");
		}catch(ACLWriteException e){
			throw e;
		} catch (Throwable t) {
			ACLWriteException e = new ACLWriteException();
			e.context().add("dir", _dir + "");
			throw e;
		}
	}
	private Resource getResource(Role role) throws ACLWriteException{
		try {
			String fname=role.getRoleid()+".role_";
			Resource[] ress = _dir.children();
			if (ress == null)throw new ACLWriteException("Not a directory:" + _dir);
			int len = ress.length;
			for (int i = 0; i < len; i++) {
				String name = ress[i].name();
				// Matching ignores case; for example, role id "Admin" reuses an existing
				// "admin.role_".
				if (name.equalsIgnoreCase(fname)) {
					return ress[i];
				}
			}
			return _dir.createRelative(fname);
		}catch(ACLWriteException e){
			throw e;
		} catch (Throwable t) {
			ACLWriteException e = new ACLWriteException();
			e.context().add("dir", _dir + "");
			throw e;
		}
	}
	private Resource getResource(Allocations allocs) throws ACLWriteException{
		try {
			Resource[] ress = _dir.children();
			if (ress == null)throw new ACLWriteException("Not a directory:" + _dir);
			int len = ress.length;
			for (int i = 0; i < len; i++) {
				String name = ress[i].name();
				if (name.endsWith(".allocations_")) {
					return ress[i];
				}
			}
			// A new allocations file is named after the allocations target.
			return _dir.createRelative(allocs.target()+".allocations_");
		}catch(ACLWriteException e){
			throw e;
		} catch (Throwable t) {
			ACLWriteException e = new ACLWriteException();
			e.context().add("dir", _dir + "");
			throw e;
		}
	}
}
