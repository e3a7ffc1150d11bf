/*
 * A single-row SWT composite that shows an object as read-only text: its class name, then a
 * flattened dump of its properties. Two 16-pixel icon labels sit beside the text. The class icon
 * lists the classes in the Java type hierarchy of the configured base class name, found through
 * the project, and creates an instance of the one the user picks. The edit icon opens a bean
 * dialog on a copy of the current object. Both paths end in setObject, which redraws the text and
 * notifies every registered CDynaListener. setBaseClassName and a project, set directly or as
 * widget data, must be in place before the class icon is used.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.style.FlatToStringStyle;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.sylelix.beans.Copy;
import com.sylelix.beans.GenericEventWrapper;

public class CDyna extends Composite {
		  
	private Text _text;
	private CLabel _editLabel;
	private CLabel _typeLabel;
		  	
	/**
	 * Stays null until the first addCDynaListener call; fireEvent treats null as no listeners.
	 */
	private CDynaListener[] _listeners;
	
	/**
	 * Fully qualified name, looked up through the project's Java model when the class icon is
	 * clicked.
	 */
	String _className;
	Object _obj;

	private IProject _project;
	
	public CDyna(Composite parent,int style) {
		super(parent,style);
		
		GridLayout layout=new GridLayout();
		layout.numColumns=3;		
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		layout.marginHeight=0;
		layout.marginWidth=0;
		
		setLayout(layout);
		
		// Read-only, so the value changes only through the two icons or a call to setObject.
		_text=new Text(this,SWT.SINGLE|SWT.FLAT);
		_text.setEditable(false);
		
		_text.setLayoutData(new GridData(GridData.FILL_BOTH));
		_text.setBackground(Colors.WHITE);
		
		_typeLabel =new CLabel(this,SWT.NONE );
		_typeLabel.setBackground(Colors.WHITE);
		_typeLabel.setBackground(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/class.gif")));
		GridData gd=new GridData(GridData.FILL_VERTICAL);
		gd.widthHint=16;
		gd.heightHint=16;		
		_typeLabel.setLayoutData(gd);
		_typeLabel.setCursor(_typeLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		
		_typeLabel.setToolTipText(MessageUtil.getMessage("swt.edit.setType"));		
		_typeLabel.addMouseListener(new MouseAdapter(){
			
			public void mouseUp(MouseEvent e) {			
				// Clicks are ignored while the control is disabled, as CDynaBinding arranges for
				// read-only states or when no bean is set.
				if(!isEnabled()){
					return;
				}
				try{
					IType type=JavaCore.create(getProject()).findType(_className);
					
					// getAllClasses covers the whole hierarchy, both supertypes and subtypes.
					// java.lang.Object is then dropped, so a base class that extends Object
					// directly lists itself and its subclasses.
					ITypeHierarchy h=type.newTypeHierarchy(null);					
					IType[] ts=h.getAllClasses();
									
					
					String[] in=new String[0];
					
					for(int i=0;i<ts.length;i++){
						if(!"java.lang.Object".equals(ts[i].getFullyQualifiedName())){
							in=(String[])ArrayUtil.addElement(
									in,ts[i].getFullyQualifiedName(),String.class);
						}
					}
					
					
					SWTSelectionDialog dialog=new SWTSelectionDialog(
							getShell(),								
							MessageUtil.getMessage("swt.edit.setType"),
							null);
	
					dialog.setSelections(in);
									
					String[] result=dialog.show();
					if(result!=null&&result.length>0){
						// Only the first selection is used. The class is loaded through the shared
						// loader and built with its no-argument constructor, and any failure is
						// shown in an error dialog.
						setObject(SingletonClassLoader.getInstance().loadClass(result[0]).newInstance()); 
					}
					
				}catch(Throwable t){
					DialogUtil.showError(getShell(),t);
				}
			}});
		
		_editLabel =new CLabel(this,SWT.NONE );
		_editLabel.setBackground(Colors.WHITE);
		_editLabel.setBackground(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/edit.gif")));
		gd=new GridData(GridData.FILL_VERTICAL);
		gd.widthHint=16;
		gd.heightHint=16;		
		_editLabel.setLayoutData(gd);
		_editLabel.setCursor(_editLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		
		_editLabel.setToolTipText(MessageUtil.getMessage("swt.edit.modify"));
		_editLabel.addMouseListener(new MouseAdapter(){
			
			public void mouseUp(MouseEvent e) {		
				
				try{
										
					if(!isEnabled()){
						return;
					}
					
					if(getObject()==null){
						return;
					}
					
					// The dialog edits a property copy held in a fresh instance of the same class,
					// so a null result (cancel) leaves _obj untouched. The class needs a
					// no-argument constructor.
					Object bean=_obj.getClass().newInstance();
					Copy.to(_obj,bean);
					
					
					BeanDialog dialog=new BeanDialog(getShell(),
							bean.getClass(),new GenericEventWrapper(),false);
											
					dialog.create();
					
					
					// Hands the project to the dialog's form under the same key that getProject
					// falls back to.
					dialog.getForm().setData("current.project",getProject());
					
					Object result=dialog.open(bean);
					if(result==null){
						return;
					}
					
					// The edited copy, not the original, becomes the new value and is passed on to
					// the listeners.
					setObject(bean); 
					
				}catch(Throwable t){
					DialogUtil.showError(getShell(),t);
				}
			}});
		
	}
		
	private void fireEvent(Object obj){
		
		if(_listeners==null){
			return;
		}
		
		int len=_listeners.length;
		for(int i=0;i<len;i++){
			_listeners[i].modifyValue(this,obj);
		}
	}
	
	
	
	public Object getObject(){
		return _obj;
	}
	
	/**
	 * Fires the listeners on every call, including for null and for an unchanged value. A caller
	 * that must not receive its own update removes itself first, as CDynaBinding does.
	 */
	public void setObject(Object obj){
		
		_obj=obj;
		
		if(obj==null){
			_text.setText("");
		}else{
		
			_text.setText(obj.getClass().getName()+"  {"+
					new FlatToStringStyle().style("",obj)+"}");
			
		}
		
		fireEvent(obj);
	}
	
	
	public void setBaseClassName(String className){
			
		_className=className;
														
	}
	
	
	/**
	 * A project set explicitly wins; otherwise the widget data under current.project is used,
	 * which may be null.
	 */
	public IProject getProject() {		
		if(_project==null){
			return (IProject)getData("current.project");
		}else{
			return _project;
		}
	}

	public void setProject(IProject project) {
		_project = project;
	}

	public void addCDynaListener(CDynaListener listener){
		if(listener==null)return;
		_listeners=(CDynaListener[])ArrayUtil.addElement(_listeners,listener,CDynaListener.class);
	}
	
	public void removeCDynaListener(CDynaListener listener){
		if(listener==null)return;
		_listeners=(CDynaListener[])ArrayUtil.removeElement(_listeners,listener,CDynaListener.class);
	}

}
