/*
 * A one-column composite wrapping a single-selection SWT List, with a popup menu to add, modify,
 * cut, copy, paste and delete string items. It uses a text clipboard tied to the list's display.
 * Every edit goes through addItem, modifyItem or deleteItem, which act at the current selection
 * and then tell each CListListner that the list changed. The enabled flag is kept in this class
 * rather than on the widgets, and it only decides whether the menu items are enabled when the menu
 * opens. The clipboard is created at the end of the constructor and disposed with the composite.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.ArrayUtil;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class CList extends Composite{
	
	List _list;
	
	/**
	 * Replaces the widget's own enabled state for this class: isEnabled and setEnabled read and
	 * write only this flag.
	 */
	boolean _enabled;
		
	Clipboard _clipboard;
	
	/**
	 * Starts as an empty array rather than null, so fireChangeEvent needs no null check.
	 */
	private CListListner[] _listeners=new CListListner[0];
				
	/**
	 * Passed to the input dialogs for both adding and modifying items.
	 */
	IInputValidator _validator;
	
	public CList(Composite parent,int style) {
		    
		super(parent,style);
					
		GridLayout layout=new GridLayout();
		layout.numColumns=1;		
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		layout.marginHeight=0;
		layout.marginWidth=0;
		
		setLayout(layout);
		
		_enabled=true;
		
		
		_list=new List(this,SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL);
		_list.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The creation order below fixes the indices used in menuShown: 0 add, 1 separator, 2
		// modify, 3 separator, 4 cut, 5 copy, 6 paste, 7 delete. Inserting an item means updating
		// those indices.
		Menu menu=new Menu(_list);
		
		MenuItem item=new MenuItem(menu,SWT.PUSH);

		item.setText(MessageUtil.getMessage("swt.edit.add"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/add.gif")));
		
		item.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
						
					String str=DialogUtil.showInput(
							getShell(),
							MessageUtil.getMessage("swt.edit.add"),
							"",
							"",_validator);
					
					if(str==null){
						return;
					}
					
					addItem(str);		        		
					}});
				
		item=new MenuItem(menu,SWT.SEPARATOR);
		
		item=new MenuItem(menu,SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.modify"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/edit.gif")));
		
		item.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
						
					// Relies on menuShown disabling this item when nothing is selected, since
					// getSelectionIndex then returns -1.
					String str=_list.getItem(_list.getSelectionIndex());
					
					str=DialogUtil.showInput(
							getShell(),
							MessageUtil.getMessage("swt.edit.modify"),
							"",
							str,_validator);
					
					if(str==null){
		        		return;
		        	}
								        	
		        	modifyItem(str);
		        	
		        	
					}});
			
		item=new MenuItem(menu,SWT.SEPARATOR);
				
		item=new MenuItem(menu,SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.cut"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/cut.gif")));
		item.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
		        	
		        	String str=_list.getItem(_list.getSelectionIndex());		        	
		        	
		        	//剪贴
		        	_clipboard.setContents(new Object[]{str},new Transfer[]{TextTransfer.getInstance()});
		        	
		        	// The text goes onto the clipboard before the item is removed, so a later
		        	// paste puts it back.
		        	deleteItem();
		        	
					}});
		
		item=new MenuItem(menu,SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.copy"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/copy.gif")));
		item.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
		        	
		        	String str=_list.getItem(_list.getSelectionIndex());
		        	
		        	_clipboard.setContents(new Object[]{str},new Transfer[]{TextTransfer.getInstance()});
		        	
		        	
					}});
		
		item=new MenuItem(menu,SWT.PUSH);
		
		item.setText(MessageUtil.getMessage("swt.edit.paste"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/paste.gif")));
		item.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
		        			        	
		        	
		        	// Pasted text is inserted the same way as a typed addition: before the
		        	// selected item, or at the end.
		        	String str=(String)_clipboard.getContents(TextTransfer.getInstance());
		        	if(str==null){
		        		return;
		        	}
		        	
		        	addItem(str);
		        		        	
		        	
					}});
		
		item=new MenuItem(menu,SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.delete"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/delete.gif")));
		item.addSelectionListener(
				new SelectionAdapter(){
					
					public void widgetSelected(SelectionEvent e) {
		        	
					if(MessageDialog.openConfirm(
		        			getShell(),
		        			MessageUtil.getMessage("swt.edit.delete"),
		        			MessageUtil.getMessage("swt.edit.delete.confirm"))){
						        		
		        		deleteItem();
					}
					
					}});
				
		_list.setMenu(menu);
		
		menu.addMenuListener(new MenuAdapter(){

			public void menuShown(MenuEvent e) {
				
				
				// Every item is re-enabled first and then the ones needing a selection or
				// clipboard text are switched off, so no state carries over from the previous
				// showing.
				if(_enabled&&_list!=null){
					
					MenuItem[] items=((Menu)e.getSource()).getItems();
					for(int i=0;i<items.length;i++){
						items[i].setEnabled(true);		
					}
									
					if(_list.getSelectionCount()==0){//未选择任何
						//编辑 copy,cut,delete
						items[2].setEnabled(false);
						items[4].setEnabled(false);
						items[5].setEnabled(false);
						items[7].setEnabled(false);
					}
					
					// The clipboard is read each time the menu opens, so text copied elsewhere on
					// the system also enables paste.
					Object o=_clipboard.getContents(TextTransfer.getInstance());
					
		        	if(o==null){//剪帖为空
		        		items[6].setEnabled(false);
		        	}
										
				}else{
					
					MenuItem[] items=((Menu)e.getSource()).getItems();
					for(int i=0;i<items.length;i++){
						items[i].setEnabled(false);						
					}
					
				}
												
			}});
		
		
	      //存储类可用于使用该显示器的，在同一操作系统进程中设备间共享数据 
	      _clipboard = new Clipboard(_list.getDisplay()); 		
		// The clipboard is an operating-system resource owned by this composite and is released
		// with it.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_clipboard.dispose();
			}
		});
		
	}
	
	public List getList(){
		return _list;
	}
		
	public Menu getMenu() {
		return _list.getMenu();
	}

	public void setMenu(Menu menu) {
		_list.setMenu(menu);
	}

	public boolean isEnabled(){
		return _enabled;
	}
	
	/**
	 * Does not disable the list itself: selection still works, and only the menu actions are
	 * blocked.
	 */
	public void setEnabled(boolean enabled){
		_enabled=enabled;
	}
	
	public Color getBackground() {		
		return _list.getBackground();
	}

	public Color getForeground() {
		return _list.getForeground();
	}

	public void setBackground(Color color) {
		_list.setBackground(color);
	}

	public void setForeground(Color color) {
		_list.setForeground(color);
	}
	
	
	public IInputValidator getInputValidator() {
		return _validator;
	}

	public void setInputValidator(IInputValidator validator) {
		_validator = validator;
	}

	public void addListener(CListListner listener){
		if(listener==null){
			return;
		}
		
		
		_listeners=(CListListner[])ArrayUtil.addElement(_listeners,listener,CListListner.class);
		
    }
	
	/**
	 * Removes only the first entry identical to the listener, found by index.
	 */
	public void removeListener(CListListner listener){
	
		if(listener==null){
			return;
		}
		
		int len=_listeners.length;
		
		for(int i=0;i<len;i++){
			if(_listeners[i]==listener){
				_listeners=(CListListner[])ArrayUtil.removeElement(_listeners,i,CListListner.class);
				return;
			}
		}
		
	}
	
	/**
	 * Inserts at the selected index, pushing the selected item down. For items a, b, c with c
	 * selected, adding x gives a, b, x, c. With no selection the text is appended.
	 */
	final void addItem(String str){
		
		if(_list.getSelectionCount()>0){
			_list.add(str,_list.getSelectionIndex());
		}else{
			_list.add(str);		        		
		}
		
		fireChangeEvent();
	}
	
	/**
	 * Needs a selection; the modify menu item is enabled only when one exists.
	 */
	final void modifyItem(String str){
 	    
		_list.setItem(_list.getSelectionIndex(),str);
		
		fireChangeEvent();
	}
	
	
	final void deleteItem(){
		
		_list.remove(_list.getSelectionIndex());
		
		fireChangeEvent();
	}
	
    /**
     * Passes only this control, not which item changed, so listeners must inspect the list
     * themselves.
     */
    private void fireChangeEvent(){
    	
    	int len=_listeners.length;
    	for(int i=0;i<len;i++){
    		_listeners[i].listChanged(this);
    	}
    	
    }

}
