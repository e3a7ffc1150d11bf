package com.sylelix.facet.swt;

import com.sylelix.lang.ArrayUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Static helpers that open modal SWT and JFace dialogs and turn a cancelled dialog into a null
 * result.
 */
public class DialogUtil
{
	/**
	 * 显示一个带文本框的对话框
	 * 
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题
	 * @param message 对话框内容
	 * @param initialValue 对话框中文本框的初值
	 * @param validator 文本框的验证器
	 * @return 用户输出的内容，无输入返回null且必然不为null
	 */
	public static String showInput(Shell parent, String dialogTitle, String message, String initialValue,
			IInputValidator validator)
	{
		String str;
		InputDialog dialog = new InputDialog(parent, dialogTitle, message, initialValue, validator);
		// Only OK yields the text. Cancel or closing the window gives null. The value can still be
		// read after open() returns, although the dialog is closed by then.
		if (InputDialog.OK == dialog.open())
		{
			str = dialog.getValue();
		}
		else
		{
			str = null;
		}
		dialog = null;

		return str;
	}

	/**
	 * 显示一个错误对话框
	 * 
	 * @param parent 父窗口
	 * @param t 任意可抛出对象
	 * @return 对话框出口值
	 */
	public static int showError(Shell parent, Throwable t)
	{
		return showError(parent, null, "An error occurred!", t);
	}

	/**
	 * 显示一个错误对话框
	 * 
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题
	 * @param message 对话框内容
	 * @param t 任意可抛出对象
	 * @return 对话框出口值
	 */
	public static int showError(Shell parent, String dialogTitle, String message, Throwable t)
	{
		// A CoreException already carries its own status, possibly with children, so it is shown
		// as it is instead of being wrapped together with the message.
		if (t instanceof CoreException)
		{
			return ErrorDialog.openError(parent, dialogTitle, message, ((CoreException) t).getStatus());
		}
		return ErrorDialog.openError(parent, dialogTitle, message, new Status(t, message));
	}

	/**
	 * 显示一个文件选择框，并选择一个文件
	 * 
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题
	 * @param extensions 可以选择的文件扩展名，可以为null，
	 * 扩展名以.开头，文件扩展名之间以;分隔，如
	 * *.bmp;*.jpg,为null表示所有文件
	 * @param fileName 默认文件名，可以无路径，为null为空白
	 * @return 用户选择的文件，无选择为null
	 */
	public static String openFile(Shell parent, String dialogTitle, String[] extensions, String fileName)
	{
		FileDialog dialog = new FileDialog(parent, SWT.OPEN);
		dialog.setText(dialogTitle);
		if (fileName != null)
		{
			dialog.setFileName(fileName);
		}
		if (extensions != null)
		{
			dialog.setFilterExtensions(extensions);
		}

		// SWT returns null here when the user cancels.
		return dialog.open();
	}

	/**
	 * 显示一个文件选择框，并保存为一个文件
	 * 
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题
	 * @param extensions 可以选择的文件扩展名，可以为null，
	 * 扩展名以.开头，文件扩展名之间以;分隔，如
	 * *.bmp;*.jpg,为null表示所有文件
	 * @param fileName 默认文件名，可以无路径，可以无路径，为null为空白
	 * @return 用户选择的文件，无选择为null
	 */
	public static String saveFile(Shell parent, String dialogTitle, String[] extensions, String fileName)
	{
		FileDialog dialog = new FileDialog(parent, SWT.SAVE);
		dialog.setText(dialogTitle);
		if (fileName != null)
		{
			dialog.setFileName(fileName);
		}
		if (extensions != null)
		{
			dialog.setFilterExtensions(extensions);
		}

		return dialog.open();
	}

	/**
	 * 显示一个用户选择项目对话框，并选择有项目
	 * 
	 * @param parent 父窗口
	 * @return 用户选择的项目，无选择为null
	 * 注意无法排除打开项目，强制转换会失败
	 */
	public static Object[] selectProject(Shell parent)
	{
		// Lists the children of the workspace root as the workbench content provider gives them.
		// No message line is passed.
		return showList(parent, ProjectUtil.getWorkspaceRoot(), MessageUtil.getMessage("DialogUtil.selectproject"),
				null);
	}

	/**
	 * 显示一个用户选择资源对话框，并选择有资源
	 * 
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题
	 * @return 用户选择的资源，无选择为null
	 * 注意无法排除打开项目，强制转换会失败
	 */
	public static Object[] selectResource(Shell parent, String dialogTitle)
	{
		return showTree(parent, ProjectUtil.getWorkspaceRoot(), dialogTitle);
	}

	/**
	 * 显示一个带列表的对话框
	 * 
	 * @param parent 父窗口
	 * @param input 输入对象，非空
	 * @param dialogTitle 对话框标题
	 * @param message 对话框内容
	 * @return 用户选择的内容，无选择返回null且必然不为null
	 */
	public static Object[] showList(Shell parent, Object input, String dialogTitle, String message)
	{
		Object[] objs;
		ListSelectionDialog dialog = new ListSelectionDialog(parent, input, new BaseWorkbenchContentProvider(),
				new WorkbenchLabelProvider(), message);
		if (dialogTitle != null)
		{
			dialog.setTitle(dialogTitle);
		}
		if (ListSelectionDialog.OK == dialog.open())
		{
			objs = dialog.getResult();
		}
		else
		{
			objs = null;
		}
		dialog = null;

		return objs;
	}

	/**
	 * 显示一个带树的选择框
	 * 
	 * @param parent 父窗口
	 * @param input 输入对象，非空
	 * @param dialogTitle 对话框标题
	 * @return 用户选择的内容，无选择返回null且必然不为null
	 */
	public static Object[] showTree(Shell parent, Object input, String dialogTitle)
	{
		Object[] objs;
		CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialog(parent, new WorkbenchLabelProvider(),
				new BaseWorkbenchContentProvider());
		if (dialogTitle != null)
		{
			dialog.setTitle(dialogTitle);
		}
		if (input != null)
		{
			dialog.setInput(input);
		}
		// In container mode, checking a parent also checks its children, so the result may hold
		// both a parent and its descendants.
		dialog.setContainerMode(true);
		if (ListSelectionDialog.OK == dialog.open())
		{
			objs = dialog.getResult();
		}
		else
		{
			objs = null;
		}
		dialog = null;

		return objs;
	}

	/**
	 * 显示一个用户选择项目目录并只返回第一个目录
	 * 
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题，可为null
	 * @return 用户选择的文件夹，无选择为null
	 */
	public static IFolder selectFolder(Shell parent, String dialogTitle, IFolder initial)
	{
		Object[] objs;
		objs = showElmentTree(parent, ProjectUtil.getWorkspaceRoot(), dialogTitle, initial);
		// Only the first selected element is returned, and any others are dropped.
		if (objs == null || objs.length == 0 || !(objs[0] instanceof IFolder))
		{
			return null;
		}
		return (IFolder) objs[0];
	}

	/**
	 * 显示一个带树的选择框，仅限目录
	 * 
	 * @param parent 父窗口
	 * @param input 输入对象，非空
	 * @param dialogTitle 对话框标题
	 * @param initial 初始对象，可为null
	 * @return 用户选择的内容，无选择返回null且必然不为null
	 */
	public static Object[] showElmentTree(Shell parent, Object input, String dialogTitle, Object initial)
	{
		Object[] objs;
		// Filters each level down to containers, so only container resources appear as tree nodes.
		ITreeContentProvider provider = new BaseWorkbenchContentProvider()
		{
			public Object[] getChildren(Object element)
			{
				IWorkbenchAdapter adapter = getAdapter(element);
				if (adapter != null)
				{
					// objs must not be null, since its length is read directly.
					Object[] objs = adapter.getChildren(element);
					int len = objs.length;
					// An empty child list is returned as it is. Otherwise a new array holding only
					// the IContainer children is built, and it is empty when none of them are
					// containers.
					if (len > 0)
					{
						IResource[] ress = new IResource[0];
						for (int i = 0; i < len; i++)
						{
							if (objs[i] instanceof IContainer)
							{
								ress = (IResource[]) ArrayUtil.addElement(ress, objs[i], IResource.class);
							}
						}
						return ress;
					}
					else
					{
						return objs;
					}
				}
				return new Object[0];
			}
		};

		FolderSelectionDialog dialog = new FolderSelectionDialog(parent, new WorkbenchLabelProvider(),
				provider);
		if (dialogTitle != null)
		{
			dialog.setTitle(dialogTitle);
		}
		if (input != null)
		{
			dialog.setInput(input);
		}
		if (initial != null)
		{
			// The initial element is preselected only when one is given. Otherwise the dialog
			// opens with no selection.
			dialog.setInitialSelection(initial);
		}
		if (ListSelectionDialog.OK == dialog.open())
		{
			objs = dialog.getResult();
		}
		else
		{
			objs = null;
		}
		dialog = null;

		return objs;
	}

	/**
	 * 显示一个用户选择包，并选择有包
	 * 
	 * @param parent 父窗口
	 * @param name 项目名，如ProjectUtil.getJavaProjectName()
	 * @param dialogTitle 对话框标题
	 * @param errorMessage 错误消息，项目为null时显示
	 * @return 用户选择的包，无选择为null
	 */
	public static IPackageFragment[] selectPackage(Shell parent, String name, String dialogTitle,
			String errorMessage)
	{
		// A null or empty name shows the caller's errorMessage and skips the project lookup.
		if (name == null || name.length() == 0)
		{
			showError(parent, dialogTitle, errorMessage, null);
			return null;
		}
		IProject project;
		project = ProjectUtil.getProject(name);
		// A missing project is reported with its name appended to the message, and null is
		// returned.
		if (!project.exists())
		{
			showError(parent, dialogTitle, MessageUtil.getMessage("DialogUtil.projectnotexists")
					+ name, null);
			return null;
		}
		try
		{
			SelectionDialog dialog;
			// The number is passed unchanged as the dialog style.
			dialog = JavaUI.createPackageDialog(parent, JavaCore.create(project),
					32);
			dialog.setTitle(dialogTitle);
			if (Dialog.OK == dialog.open())
			{
				Object[] result = dialog.getResult();
				// Each element is cast separately because getResult returns Object[]. A confirmed
				// dialog with nothing selected still gives null, never an empty array.
				if (result != null && result.length > 0)
				{
					IPackageFragment[] ipfs = new IPackageFragment[result.length];
					for (int i = 0; i < result.length; i++)
					{
						ipfs[i] = (IPackageFragment) result[i];
					}
					return ipfs;
				}
			}
		}
		catch (Throwable t)
		{
			// Any failure while building or running the dialog, including a failed cast, is
			// reported with the not-a-Java-project message, and null is returned.
			showError(parent, dialogTitle,
					MessageUtil.getMessage("DialogUtil.notjavaproject"), t);
		}
		return null;
	}

	/**
	 * 显示一个用户选择类的对话框，并选择有类
	 * 
	 * @param parent 父窗口
	 * @param context 用户操作上下文
	 * @param name 项目名，如ProjectUtil.getJavaProjectName()
	 * @param dialogTitle 对话框标题
	 * @param errorMessage 错误消息，项目为null时显示
	 * @return 用户选择的类，无选择为null
	 */
	public static IType[] selectClass(Shell parent, IRunnableContext context, String name, String dialogTitle,
			String errorMessage)
	{
		// selectClass and selectInterface differ only in the style value they pass through.
		return selectType(parent, context, name, 2, dialogTitle, errorMessage);
	}

	/**
	 * 显示一个用户选择接口的对话框，并选择有接口
	 * 
	 * @param parent 父窗口
	 * @param context 用户操作上下文
	 * @param name 项目名，如ProjectUtil.getJavaProjectName()
	 * @param dialogTitle 对话框标题
	 * @param errorMessage 错误消息，项目为null时显示
	 * @return 用户选择的接口，无选择为null
	 */
	public static IType[] selectInterface(Shell parent, IRunnableContext context, String name, String dialogTitle,
			String errorMessage)
	{
		return selectType(parent, context, name, 4, dialogTitle, errorMessage);
	}

	/**
	 * 显示一个用户选择类型的对话框，并选择有类型
	 * 
	 * @param parent 父窗口
	 * @param context 用户操作上下文
	 * @param name 项目名，如ProjectUtil.getJavaProjectName()
	 * @param style 类型
	 * @param dialogTitle 对话框标题
	 * @param errorMessage 错误消息，项目为null时显示
	 * @return 用户选择的类型，无选择为null
	 */
	public static IType[] selectType(Shell parent, IRunnableContext context, String name, int style,
			String dialogTitle, String errorMessage)
	{
		if (name == null || name.length() == 0)
		{
			showError(parent, dialogTitle, errorMessage, null);
			return null;
		}
		IProject project;
		project = ProjectUtil.getProject(name);
		if (!project.exists())
		{
			showError(parent, dialogTitle, MessageUtil.getMessage("DialogUtil.projectnotexists")
					+ name, null);
			return null;
		}
		try
		{
			SelectionDialog dialog;
			// The scope covers the project's children and, through true, the projects it
			// references. false allows only a single type to be picked, and the filter starts
			// empty.
			dialog = JavaUI.createTypeDialog(parent, context, SearchEngine.createJavaSearchScope(
					JavaCore.create(project).getChildren(), true), style, false, "");
			dialog.setTitle(dialogTitle);
			if (Dialog.OK == dialog.open())
			{
				Object[] result = dialog.getResult();
				if (result != null && result.length > 0)
				{
					IType[] its = new IType[result.length];
					for (int i = 0; i < result.length; i++)
					{
						its[i] = (IType) result[i];
					}
					return its;
				}
			}
		}
		catch (Throwable t)
		{
			showError(parent, dialogTitle,
					MessageUtil.getMessage("DialogUtil.notjavaproject"), t);
		}
		return null;
	}
}
