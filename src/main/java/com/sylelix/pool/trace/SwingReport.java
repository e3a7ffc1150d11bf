/*
 * Displays a set of object-pool trace records in a Swing window with a summary tab, five chart
 * tabs and a raw-record table. It also lets the user open records from a file or URL, save them as
 * XML and export each chart as a JPEG image. make stores the records and calls refresh, which
 * rebuilds an Analyzer and an ImagesBuilder from the current records; the chart panels paint, size
 * themselves and answer tooltips from that one ImagesBuilder, while the table model reads cells
 * straight from the records. Widgets are built lazily by getter methods on first call and reused
 * afterwards, so listeners always reach the same instances through those getters. Any code that
 * replaces the records must call refresh afterwards so every view matches them.
 */
package com.sylelix.pool.trace;

import com.sylelix.io.FileUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Constants;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.TimeUtil;
import com.sylelix.utils.BASE64;
import com.sylelix.utils.ImageSelection;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;

/**
 * 基于Swing的跟踪报告浏览器.
 * 该类是用于对TraceRecords的跟踪记录的显示.
 *
 */
public class SwingReport implements Report {
	/**
	 * Used only by the two-argument prompt, to log a failure together with its stack trace before
	 * it is shown in a dialog.
	 */
	private static Log LOG = LogFactory.getLog(SwingReport.class.getName());

	/**
	 * Built and made visible on the first getJFrame call; every chooser, option pane and dialog in
	 * this class uses it as the parent window.
	 */
	private JFrame _jFrame = null;

	private JPanel _jContentPane = null;

	private JTabbedPane _jTabbedPane = null;

	private JScrollPane _jTrendScrollPane = null;

	private JPanel _jTrendPanel = null;

	private JScrollPane _jGeneralScrollPane = null;

	private JTextPane _jGeneralTextPane = null;

	private JScrollPane _jCreationScrollPane = null;

	private JPanel _jCreationPanel = null;

	private JScrollPane _jAllocationScrollPane = null;

	private JPanel _jAllocationPanel = null;

	private JScrollPane _jProcessScrollPane = null;

	private JPanel _jProcessPanel = null;

	private JScrollPane _jDistributeScrollPane = null;

	private JPanel _jDistributePanel = null;

	private JScrollPane _jRawScrollPane = null;

	private JTable _jRawTable = null;

	/**
	 * Holds no cell data of its own: refresh sets only its row count, and each cell is computed
	 * from _records when the table asks for it.
	 */
	private DefaultTableModel _rawTableModel = null;

	private JFileChooser _jFileChooser = null;

	private JMenuBar _jJMenuBar = null;

	private JMenu _jFileMenu = null;

	private JMenu _jBrowseMenu = null;

	private JMenu _jHelpMenu = null;

	private JMenuItem _jFileOpenMenuItem = null;

	private JMenuItem _jFileSaveMenuItem = null;

	private JMenuItem _jFileUrlMenuItem = null;

	private JMenu _jFileExportMenu = null;

	private JMenuItem _jFileExitItem = null;

	private JMenuItem _jExportTrendImageMenuItem = null;

	private JMenuItem _jExportCreationImageMenuItem = null;

	private JMenuItem _jExportAllocationImageMenuItem = null;

	private JMenuItem _jExportProcessImageMenuItem = null;

	private JMenuItem _jExportDistributeImageMenuItem = null;

	private JMenuItem _jBrowseRefreshMenuItem = null;

	private JMenuItem _jHelpAboutMenuItem = null;

	private JPopupMenu _jEditPopupMenu = null;

	private JMenuItem _jEditCopyItem = null;

	private JMenuItem _jEditSelectAllItem = null;

	private JCheckBoxMenuItem _jTrendDrawLineItem = null;

	private JMenuItem _jOpenNewWindowItem = null;

	/**
	 * The records currently shown. They are set by make and replaced by the open-file and open-URL
	 * actions, and they are read by refresh, the save action and the table model.
	 */
	TraceRecords _records;

	/**
	 * Rebuilt on every refresh. It supplies the summary text and is passed to the ImagesBuilder so
	 * the charts and the summary come from the same analysis.
	 */
	private Analyzer _analyzer;

	/**
	 * Built by refresh from the analyzer, the records and the line checkbox. Chart painting, chart
	 * tooltips and every export read from it, so it must exist before a chart panel paints or
	 * receives mouse movement.
	 */
	ImagesBuilder _imagesBuilder;

	/**
	 * Thirteen headers; entry i labels the value that getValueAt returns for column i, so adding,
	 * removing or reordering a header needs the same change in that switch.
	 */
	private static String[] COLUMNNAMES = new String[] {
		"索引", 
		"对象标识", 
		"事件", 
		"记录时间", 
		"相关数据", 
		"异常", 
		"池上限", 
		"池中对象总数", 
		"池中已分配对象数量", 
		"池中空闲对象数量", 
		"池已关闭", 
		"缓冲模式", 
		"冲突等待时间(毫秒)" };
	
	/**
	 * Built from the constants of TraceRecord and used by table column 2, which passes an event
	 * code to findKey and shows the result.
	 */
	static Constants EVENTS = new Constants(TraceRecord.class);

	/**
	 * @see com.sylelix.pool.trace.Report#make(com.sylelix.pool.trace.TraceRecords)
	 */
	public void make(TraceRecords records) throws ReportException {
		// Rejects a null argument before anything is stored, so _records is never set to null
		// through this path.
		Assert.notNull(records, "records");
		_records = records;
		// On the first call, getJFrame also builds and shows the window. The title marks the
		// records as unnamed because they came from a caller rather than from a file or URL.
		getJFrame().setTitle("跟踪报告浏览器 - [无标题]");
		refresh();
	}

	/**
	 * 更新图形界面内容
	 */
	protected void refresh() {
		// A new Analyzer is created each time, so the summary and the charts reflect whatever
		// _records holds now, whether it came from make, an open action or a repeated refresh.
		_analyzer = new Analyzer(_records);
		// The checkbox state is read here, so toggling it only changes the trend chart through
		// this rebuild.
		_imagesBuilder = new ImagesBuilder(_analyzer, _records, getTrendDrawLineItem().isSelected());
		getJGeneralTextPane().setText(_analyzer.getSummary().toText());
		BufferedImage img = _imagesBuilder.getTrendImage();
		// Each panel's preferred size is set to its image size so the enclosing scroll pane can
		// scroll across the whole chart. For example, a 1200 by 400 image inside the 760 by 570
		// frame gets a horizontal scroll bar but no vertical one.
		getJTrendPanel().setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
		img = _imagesBuilder.getCreationImage();
		getJCreationPanel().setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
		img = _imagesBuilder.getAllocationImage();
		getJAllocationPanel().setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
		img = _imagesBuilder.getProcessImage();
		getJProcessPanel().setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
		img = _imagesBuilder.getDistributeImage();
		getJDistributePanel().setPreferredSize(new Dimension(img.getWidth(), img.getHeight()));
		getJRawTable().removeAll();
		// The row count equals the length of the records array, or 0 when either the records or
		// the array is null. getValueAt indexes the array by row, so this count keeps every
		// requested row inside it.
		getRawTableModel().setRowCount(_records != null && _records.getTraceRecords() != null ? _records
				.getTraceRecords().length : 0);
		// Switching to tab 0 and then back to the previous tab shows the current tab anew after
		// the rebuild, and each real switch fires the tab colour listener. When tab 0 was already
		// selected, neither call changes the selection.
		int sel = getJTabbedPane().getSelectedIndex();
		getJTabbedPane().setSelectedIndex(0);
		getJTabbedPane().setSelectedIndex(sel);
	}

	/**
	 * This method initializes _jFileSaveMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJFileSaveMenuItem() {
		// Only the first call builds the item; later calls return the same instance, so the
		// listener is registered once.
		if (_jFileSaveMenuItem == null) {
			_jFileSaveMenuItem = new JMenuItem();
			_jFileSaveMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jFileSaveMenuItem.setText("保存跟踪记录...");
			// Ctrl+S opens the same save dialog as the menu item.
			_jFileSaveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK, false));
			_jFileSaveMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/com/sylelix/images/file_save.gif")));
			_jFileSaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chooser is shared by open, save and export, so every action resets its
					// filters, dialog type and title before showing it.
					getJFileChooser().resetChoosableFileFilters();
					getJFileChooser().setDialogType(JFileChooser.SAVE_DIALOG);
					getJFileChooser().setDialogTitle("保存跟踪记录");
					// Directories are accepted so the user can navigate between folders. Files are
					// listed only when their extension is .xml in any letter case. The filter only
					// limits what is listed; it does not add an extension to a name the user
					// types.
					getJFileChooser().setFileFilter(new FileFilter() {
						public boolean accept(File f) {
							if (f.isDirectory()) {
								return true;
							}
							return ".xml".equalsIgnoreCase(FileUtil.getExtension(f.getName()));
						}

						public String getDescription() {
							return "跟踪记录文件(*.xml)";
						}

					});
					// The suggested name embeds the current time with hyphens in place of colons,
					// which keeps it a valid file name on file systems that reject colons.
					getJFileChooser().setSelectedFile(
							new File("跟踪记录-" + TimeUtil.current("yyyy-MM-dd HH-mm-ss") + ".xml"));
					if (getJFileChooser().showSaveDialog(getJFrame()) == JFileChooser.APPROVE_OPTION) {
						File file = getJFileChooser().getSelectedFile();
						// An existing file is overwritten only after the user answers Yes to the
						// confirmation; a new file is written without asking.
						if (!file.exists() || confirm(file.getPath() + "\n已存在，您是否要覆盖该文件?")) {
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(file);
								// Any Throwable raised while writing, including I/O and
								// serialization errors, is caught below and shown with prompt
								// rather than reaching the event thread.
								TraceRecordsStorage.write(_records, out);
								prompt("保存成功");
							}
							catch (Throwable t) {
								prompt("保存失败", t);
							}
							finally {
								// Closing happens in finally so the file handle is released after
								// a failure as well. An exception from close is ignored because
								// the outcome has already been reported.
								if (out != null) {
									try {
										out.close();
									}
									catch (IOException e1) {
									}
								}
							}
						}
					}
				}
			});
		}
		return _jFileSaveMenuItem;
	}

	/**
	 * This method initializes _jTrendScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJTrendScrollPane() {
		if (_jTrendScrollPane == null) {
			_jTrendScrollPane = new JScrollPane();
			// The trend panel is placed in this scroll pane's viewport, and its preferred size,
			// set in refresh, decides the scroll range.
			_jTrendScrollPane.setViewportView(getJTrendPanel());
			_jTrendScrollPane.setBackground(SystemColor.control);
		}
		return _jTrendScrollPane;
	}

	/**
	 * This method initializes _jTrendPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	final JPanel getJTrendPanel() {
		if (_jTrendPanel == null) {
			// The panel lets Swing paint its white background first, then draws the current trend
			// image at the origin at its own size. This means the panel must not paint before
			// refresh has created _imagesBuilder.
			_jTrendPanel = new JPanel() {
				public void paint(Graphics graphics) {
					super.paint(graphics);
					BufferedImage img = _imagesBuilder.getTrendImage();
					graphics.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				}
			};
			_jTrendPanel.setBackground(Color.white);
			// This transfer handler is what the popup's Copy item uses to put this panel's image
			// on the system clipboard.
			_jTrendPanel.setTransferHandler(new ImageSelection());
			_jTrendPanel.setFont(new Font("宋体", Font.PLAIN, 10));
			_jTrendPanel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					// The popup opens on mouse release only when the platform reports this event
					// as a popup trigger.
					if (e.isPopupTrigger()) {
						getJEditPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			_jTrendPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
				public void mouseMoved(java.awt.event.MouseEvent e) {
					// The mouse coordinates are passed unchanged because the image is drawn at
					// 0,0, so panel and image coordinates coincide. The tooltip text is replaced
					// on every movement.
					String tooltip = _imagesBuilder.getTrendImageTooltip(e.getX(), e.getY());
					getJTrendPanel().setToolTipText(tooltip);
				}
			});
		}
		return _jTrendPanel;
	}

	/**
	 * This method initializes _jFileExportMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJFileExportMenu() {
		if (_jFileExportMenu == null) {
			// Holds one export entry for each of the five chart tabs, in the same order as the
			// tabs.
			_jFileExportMenu = new JMenu();
			_jFileExportMenu.setIcon(new ImageIcon(this.getClass().getResource("/com/sylelix/images/export.gif")));
			_jFileExportMenu.setFont(new Font("宋体", Font.PLAIN, 12));
			_jFileExportMenu.setText("导出");
			_jFileExportMenu.add(getJExportTrendImageMenuItem());
			_jFileExportMenu.add(getJExportCreationImageMenuItem());
			_jFileExportMenu.add(getJExportAllocationImageMenuItem());
			_jFileExportMenu.add(getJExportProcessImageMenuItem());
			_jFileExportMenu.add(getJExportDistributeImageMenuItem());
		}
		return _jFileExportMenu;
	}

	/**
	 * This method initializes _jFileExitItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJFileExitItem() {
		if (_jFileExitItem == null) {
			_jFileExitItem = new JMenuItem();
			_jFileExitItem.setText("退出");
			// Ctrl+X does the same as the close button: it disposes only this frame, so windows
			// opened with the new-window item stay open.
			_jFileExitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK, false));
			_jFileExitItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jFileExitItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getJFrame().dispose();
				}
			});
		}
		return _jFileExitItem;
	}

	/**
	 * This method initializes _jBrowseMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJBrowseMenu() {
		if (_jBrowseMenu == null) {
			_jBrowseMenu = new JMenu();
			_jBrowseMenu.setFont(new Font("宋体", Font.PLAIN, 12));
			_jBrowseMenu.setText("浏览");
			_jBrowseMenu.setActionCommand("");
			// Refresh and new window come first, then a separator, then the line checkbox that
			// changes how the trend chart is drawn.
			_jBrowseMenu.add(getJBrowseRefreshMenuItem());
			_jBrowseMenu.add(getOpenNewWindowItem());
			_jBrowseMenu.addSeparator();
			_jBrowseMenu.add(getTrendDrawLineItem());
		}
		return _jBrowseMenu;
	}

	/**
	 * This method initializes _jHelpMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJHelpMenu() {
		if (_jHelpMenu == null) {
			_jHelpMenu = new JMenu();
			_jHelpMenu.setFont(new Font("宋体", Font.PLAIN, 12));
			_jHelpMenu.setText("帮助");
			_jHelpMenu.add(getJHelpAboutMenuItem());
		}
		return _jHelpMenu;
	}

	/**
	 * This method initializes _jHelpAboutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJHelpAboutMenuItem() {
		if (_jHelpAboutMenuItem == null) {
			_jHelpAboutMenuItem = new JMenuItem();
			_jHelpAboutMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jHelpAboutMenuItem.setText("关于...");
			_jHelpAboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Shows a plain message dialog with the program name, version and an icon
					// loaded from the classpath.
					JOptionPane.showMessageDialog(getJFrame(),
							"对象池跟踪报告浏览器\n版本:1.0.1\n\nCopyright (c) 2006 Example Soft.\nAll rights reserved.\n\n", "关于",
							JOptionPane.PLAIN_MESSAGE, new ImageIcon(this.getClass().getResource("/com/sylelix/images/sylelix.gif")));
				}
			});
		}
		return _jHelpAboutMenuItem;
	}

	/**
	 * This method initializes _jBrowseRefreshMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJBrowseRefreshMenuItem() {
		if (_jBrowseRefreshMenuItem == null) {
			_jBrowseRefreshMenuItem = new JMenuItem();
			_jBrowseRefreshMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jBrowseRefreshMenuItem
					.setIcon(new ImageIcon(this.getClass().getResource("/com/sylelix/images/refresh.gif")));
			// F5 with no modifier runs refresh, which rebuilds the analysis and charts from the
			// records already in memory without reading the file again.
			_jBrowseRefreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false));
			_jBrowseRefreshMenuItem.setText("刷新");
			_jBrowseRefreshMenuItem.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					refresh();
				}
			});
		}
		return _jBrowseRefreshMenuItem;
	}

	/**
	 * This method initializes _JGeneralScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJGeneralScrollPane() {
		if (_jGeneralScrollPane == null) {
			_jGeneralScrollPane = new JScrollPane();
			_jGeneralScrollPane.setViewportView(getJGeneralTextPane());
		}
		return _jGeneralScrollPane;
	}

	/**
	 * This method initializes _jGeneralTextPane
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getJGeneralTextPane() {
		if (_jGeneralTextPane == null) {
			_jGeneralTextPane = new JTextPane();
			// The text pane uses a 14-point font, a dark green text colour and the default arrow
			// cursor.
			_jGeneralTextPane.setFont(new Font("隶书", Font.PLAIN, 14));
			_jGeneralTextPane.setCaretColor(Color.white);
			_jGeneralTextPane.setForeground(new Color(31, 69, 50));
			// The arrow cursor replaces the text cursor the pane would otherwise show.
			_jGeneralTextPane.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			_jGeneralTextPane.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					// The text pane shares the same popup menu as the chart panels; the menu's
					// listener enables Select All only when this pane opened it.
					if (e.isPopupTrigger()) {
						getJEditPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			_jGeneralTextPane.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// Alt+P asks for text and shows its BASE64 encoding. The result is placed as
					// the initial value of an input dialog so the user can select and copy it.
					// Consuming the event stops the typed character from reaching the pane.
					if (e.isAltDown() && (e.getKeyChar() == 'P' || e.getKeyChar() == 'p')) {
						e.consume();
						String str = JOptionPane.showInputDialog(getJFrame(), "加密工具，请输入明文：", "跟踪报告浏览器",
								JOptionPane.QUESTION_MESSAGE);
						// A cancelled dialog returns null and an empty entry has length 0; in both
						// cases nothing else happens.
						if (str != null && str.length() > 0) {
							try {
								// getBytes uses the platform default charset, and the decode
								// branch below also builds its String with the default charset, so
								// the two directions match on the same machine.
								String pass = BASE64.encode(str.getBytes());
								JOptionPane.showInputDialog(getJFrame(), "加密[" + str + "], 密文为：", "跟踪报告浏览器",
										JOptionPane.INFORMATION_MESSAGE, null, null, pass);
							}
							catch (Throwable t) {
								prompt("加密出错", t);
							}
						}
					}
					else if (e.isAltDown() && (e.getKeyChar() == 'U' || e.getKeyChar() == 'u')) {
						// Alt+U is the reverse tool. It BASE64-decodes the entered text and shows
						// the result in the same kind of prefilled input dialog.
						e.consume();
						String str = JOptionPane.showInputDialog(getJFrame(), "解密工具，请输入密文：", "跟踪报告浏览器",
								JOptionPane.QUESTION_MESSAGE);
						if (str != null && str.length() > 0) {
							try {
								// Input that BASE64 cannot decode throws, and the error is
								// reported through prompt instead of being shown as text.
								String pass = new String(BASE64.decode(str));
								JOptionPane.showInputDialog(getJFrame(), "解密[" + str + "], 明文为：", "跟踪报告浏览器",
										JOptionPane.INFORMATION_MESSAGE, null, null, pass);
							}
							catch (Throwable t) {
								prompt("解密出错", t);
							}
						}
					}
				}
			});
		}
		return _jGeneralTextPane;
	}

	/**
	 * This method initializes _jEditPopupMenu
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	final JPopupMenu getJEditPopupMenu() {
		// One popup serves the summary text pane and all five chart panels; getInvoker tells the
		// listener and the menu items which component opened it.
		if (_jEditPopupMenu == null) {
			_jEditPopupMenu = new JPopupMenu();
			_jEditPopupMenu.add(getJEditCopyItem());
			_jEditPopupMenu.addSeparator();
			_jEditPopupMenu.add(getJEditSelectAllItem());
			_jEditPopupMenu.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				// Select All is enabled only when the text pane opened the menu, because the chart
				// panels have no text to select.
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					if (getJEditPopupMenu().getInvoker() == getJGeneralTextPane()) {
						getJEditSelectAllItem().setEnabled(true);
					}
					else {
						getJEditSelectAllItem().setEnabled(false);
					}
				}
			});
		}
		return _jEditPopupMenu;
	}

	/**
	 * This method initializes _jEditCopyItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJEditCopyItem() {
		if (_jEditCopyItem == null) {
			_jEditCopyItem = new JMenuItem();
			_jEditCopyItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jEditCopyItem.setIcon(new ImageIcon(this.getClass().getResource("/com/sylelix/images/copy.gif")));
			_jEditCopyItem.setText("复制");
			_jEditCopyItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// For the text pane, Copy copies the current text selection.
					if (getJEditPopupMenu().getInvoker() == getJGeneralTextPane()) {
						getJGeneralTextPane().copy();
					}
					else {
						// Every other component that opens this menu is a chart panel with an
						// ImageSelection handler, so the cast and getTransferHandler succeed and
						// the panel's image is exported to the system clipboard.
						Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
						JComponent comp = (JComponent) getJEditPopupMenu().getInvoker();
						comp.getTransferHandler().exportToClipboard(comp, cb, TransferHandler.COPY);
					}
				}
			});
		}
		return _jEditCopyItem;
	}

	/**
	 * This method initializes _jEditSelectAllItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJEditSelectAllItem() {
		if (_jEditSelectAllItem == null) {
			_jEditSelectAllItem = new JMenuItem();
			_jEditSelectAllItem.setText("全部选中");
			_jEditSelectAllItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jEditSelectAllItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The item is also guarded here, so it acts only on the text pane even if it
					// is invoked while the menu came from a chart panel.
					if (getJEditPopupMenu().getInvoker() == getJGeneralTextPane()) {
						getJGeneralTextPane().selectAll();
					}
				}
			});
		}
		return _jEditSelectAllItem;
	}

	/**
	 * This method initializes _jCreationScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJCreationScrollPane() {
		if (_jCreationScrollPane == null) {
			_jCreationScrollPane = new JScrollPane();
			// The creation panel's preferred size, set in refresh, gives this scroll pane its
			// range.
			_jCreationScrollPane.setViewportView(getJCreationPanel());
		}
		return _jCreationScrollPane;
	}

	/**
	 * This method initializes _jCreationPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	final JPanel getJCreationPanel() {
		if (_jCreationPanel == null) {
			// Same painting as the trend panel, using the creation-time image, which must already
			// exist in _imagesBuilder.
			_jCreationPanel = new JPanel() {
				public void paint(Graphics graphics) {
					super.paint(graphics);
					BufferedImage img = _imagesBuilder.getCreationImage();
					graphics.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				}
			};
			_jCreationPanel.setBackground(Color.white);
			_jCreationPanel.setTransferHandler(new ImageSelection());
			_jCreationPanel.setFont(new Font("楷体_GB2312", Font.PLAIN, 12));
			_jCreationPanel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					if (e.isPopupTrigger()) {
						getJEditPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			_jCreationPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
				public void mouseMoved(java.awt.event.MouseEvent e) {
					// Panel coordinates are passed straight to the builder, which returns the
					// tooltip text for that point of the creation image.
					String tooltip = _imagesBuilder.getCreationImageTooltip(e.getX(), e.getY());
					getJCreationPanel().setToolTipText(tooltip);
				}
			});
		}
		return _jCreationPanel;
	}

	/**
	 * This method initializes _jAllocationScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJAllocationScrollPane() {
		if (_jAllocationScrollPane == null) {
			_jAllocationScrollPane = new JScrollPane();
			_jAllocationScrollPane.setViewportView(getJAllocationPanel());
		}
		return _jAllocationScrollPane;
	}

	/**
	 * This method initializes _jAllocationPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	final JPanel getJAllocationPanel() {
		if (_jAllocationPanel == null) {
			// Paints the allocation-time image at the origin at its own size after the background
			// has been painted.
			_jAllocationPanel = new JPanel() {
				public void paint(Graphics graphics) {
					super.paint(graphics);
					BufferedImage img = _imagesBuilder.getAllocationImage();
					graphics.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				}
			};
			_jAllocationPanel.setBackground(Color.white);
			_jAllocationPanel.setTransferHandler(new ImageSelection());
			_jAllocationPanel.setFont(new Font("楷体_GB2312", Font.PLAIN, 12));
			_jAllocationPanel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					if (e.isPopupTrigger()) {
						getJEditPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			_jAllocationPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
				public void mouseMoved(java.awt.event.MouseEvent e) {
					// Tooltip text comes from the allocation image at the mouse position, and it
					// is replaced on every movement.
					String tooltip = _imagesBuilder.getAllocationImageTooltip(e.getX(), e.getY());
					getJAllocationPanel().setToolTipText(tooltip);
				}
			});
		}
		return _jAllocationPanel;
	}

	/**
	 * This method initializes _jProcessScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJProcessScrollPane() {
		if (_jProcessScrollPane == null) {
			_jProcessScrollPane = new JScrollPane();
			_jProcessScrollPane.setViewportView(getJProcessPanel());
		}
		return _jProcessScrollPane;
	}

	/**
	 * This method initializes _jProcessPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	final JPanel getJProcessPanel() {
		if (_jProcessPanel == null) {
			// Paints the usage-time image at the origin after the background, like the other chart
			// panels.
			_jProcessPanel = new JPanel() {
				public void paint(Graphics graphics) {
					super.paint(graphics);
					BufferedImage img = _imagesBuilder.getProcessImage();
					graphics.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				}
			};
			_jProcessPanel.setFont(new Font("宋体", Font.PLAIN, 12));
			_jProcessPanel.setBackground(Color.white);
			_jProcessPanel.setTransferHandler(new ImageSelection());
			_jProcessPanel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					if (e.isPopupTrigger()) {
						getJEditPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			_jProcessPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
				public void mouseMoved(java.awt.event.MouseEvent e) {
					// Tooltip text comes from the usage-time image at the mouse position.
					String tooltip = _imagesBuilder.getProcessImageTooltip(e.getX(), e.getY());
					getJProcessPanel().setToolTipText(tooltip);
				}
			});
		}
		return _jProcessPanel;
	}

	/**
	 * This method initializes _jDistributeScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJDistributeScrollPane() {
		if (_jDistributeScrollPane == null) {
			_jDistributeScrollPane = new JScrollPane();
			_jDistributeScrollPane.setViewportView(getJDistributePanel());
		}
		return _jDistributeScrollPane;
	}

	/**
	 * This method initializes _jDistributePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	final JPanel getJDistributePanel() {
		if (_jDistributePanel == null) {
			// Paints the request-distribution image at the origin after the background.
			_jDistributePanel = new JPanel() {
				public void paint(Graphics graphics) {
					super.paint(graphics);
					BufferedImage img = _imagesBuilder.getDistributeImage();
					graphics.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				}
			};
			_jDistributePanel.setBackground(Color.white);
			_jDistributePanel.setFont(new Font("宋体", Font.PLAIN, 12));
			_jDistributePanel.setTransferHandler(new ImageSelection());
			_jDistributePanel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					if (e.isPopupTrigger()) {
						getJEditPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			_jDistributePanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
				public void mouseMoved(java.awt.event.MouseEvent e) {
					// Tooltip text comes from the distribution image at the mouse position.
					String tooltip = _imagesBuilder.getDistributeImageTooltip(e.getX(), e.getY());
					getJDistributePanel().setToolTipText(tooltip);
				}
			});
		}
		return _jDistributePanel;
	}

	/**
	 * This method initializes _jFileChooser
	 * 
	 * @return javax.swing.JFileChooser
	 */
	final JFileChooser getJFileChooser() {
		if (_jFileChooser == null) {
			// A single chooser instance is reused, so the directory the user last visited carries
			// over between open, save and export.
			_jFileChooser = new JFileChooser();
			_jFileChooser.setFont(new Font("宋体", Font.PLAIN, 12));
			// The font is pushed down to every component already inside the chooser so its labels,
			// lists and buttons match the rest of the window.
			setChildrenFront(_jFileChooser, new Font("宋体", Font.PLAIN, 12));
		}
		return _jFileChooser;
	}

	/**
	 * This method initializes _jExportTrendImageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportTrendImageMenuItem() {
		if (_jExportTrendImageMenuItem == null) {
			_jExportTrendImageMenuItem = new JMenuItem();
			_jExportTrendImageMenuItem.setText("对象数量走势图...");
			_jExportTrendImageMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jExportTrendImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Each export passes the image the builder holds now, so the exported file
					// matches the chart as of the last refresh.
					exportImage("对象数量走势图", _imagesBuilder.getTrendImage());
				}
			});
		}
		return _jExportTrendImageMenuItem;
	}

	/**
	 * This method initializes _jExportCreationImageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportCreationImageMenuItem() {
		if (_jExportCreationImageMenuItem == null) {
			_jExportCreationImageMenuItem = new JMenuItem();
			_jExportCreationImageMenuItem.setText("对象创建耗时图...");
			_jExportCreationImageMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jExportCreationImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					exportImage("对象创建耗时图", _imagesBuilder.getCreationImage());
				}
			});
		}
		return _jExportCreationImageMenuItem;
	}

	/**
	 * This method initializes _jExportAllocationImageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportAllocationImageMenuItem() {
		if (_jExportAllocationImageMenuItem == null) {
			_jExportAllocationImageMenuItem = new JMenuItem();
			_jExportAllocationImageMenuItem.setText("对象分配耗时图...");
			_jExportAllocationImageMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jExportAllocationImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					exportImage("对象分配耗时图", _imagesBuilder.getAllocationImage());
				}
			});
		}
		return _jExportAllocationImageMenuItem;
	}

	/**
	 * This method initializes _jExportProcessImageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportProcessImageMenuItem() {
		if (_jExportProcessImageMenuItem == null) {
			_jExportProcessImageMenuItem = new JMenuItem();
			_jExportProcessImageMenuItem.setText("对象使用耗时图...");
			_jExportProcessImageMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jExportProcessImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					exportImage("对象使用耗时图", _imagesBuilder.getProcessImage());
				}
			});
		}
		return _jExportProcessImageMenuItem;
	}

	/**
	 * This method initializes _jExportDistributeImageMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportDistributeImageMenuItem() {
		if (_jExportDistributeImageMenuItem == null) {
			_jExportDistributeImageMenuItem = new JMenuItem();
			_jExportDistributeImageMenuItem.setText("分配请求分布图...");
			_jExportDistributeImageMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jExportDistributeImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					exportImage("分配请求分布图", _imagesBuilder.getDistributeImage());
				}
			});
		}
		return _jExportDistributeImageMenuItem;
	}

	/**
	 * Asks for a .jpg path through the shared chooser, suggesting the chart name plus a timestamp.
	 * If the file exists it asks before overwriting, then encodes the given image as JPEG into the
	 * file. Success and failure are both reported in dialogs; the image must not be null.
	 */
	private void exportImage(String name, BufferedImage image) {
		getJFileChooser().resetChoosableFileFilters();
		getJFileChooser().setDialogType(JFileChooser.SAVE_DIALOG);
		getJFileChooser().setDialogTitle("导出" + name);
		getJFileChooser().setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				// As with the XML filter, directories stay listed for navigation, and only names
				// ending in .jpg in any letter case are shown.
				return ".jpg".equalsIgnoreCase(FileUtil.getExtension(f.getName()));
			}

			public String getDescription() {
				return "图像文件(*.jpg)";
			}

		});
		getJFileChooser().setSelectedFile(new File(name + "-" + TimeUtil.current("yyyy-MM-dd HH-mm-ss") + ".jpg"));
		if (getJFileChooser().showSaveDialog(getJFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = getJFileChooser().getSelectedFile();
			if (!file.exists() || confirm(file.getPath() + "\n已存在，您是否要覆盖该文件?")) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// The encoder writes directly into the file stream. flush runs before the
					// success message so the data has been handed on before the user is told it is
					// saved.
					JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
					encoder.encode(image);
					out.flush();
					prompt("导出成功");
				}
				catch (Throwable t) {
					prompt("导出失败", t);
				}
				finally {
					// The stream is closed even after an encoding failure; an error from close is
					// ignored because the result has already been shown.
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException e1) {
						}
					}
				}
			}
		}
	}

	/**
	 * This method initializes _jFileUrlMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJFileUrlMenuItem() {
		if (_jFileUrlMenuItem == null) {
			_jFileUrlMenuItem = new JMenuItem();
			_jFileUrlMenuItem.setText("打开URL...");
			_jFileUrlMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/com/sylelix/images/url.gif")));
			// Ctrl+U opens the URL prompt.
			_jFileUrlMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK, false));
			_jFileUrlMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jFileUrlMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String url = JOptionPane.showInputDialog(getJFrame(),
							"请输入URL:\n如:http://www.host.example/跟踪记录文件.xml               ", "打开URL",
							JOptionPane.PLAIN_MESSAGE);
					// A cancelled dialog returns null and an empty entry has length 0; in both
					// cases nothing is opened.
					if (url != null && url.length() > 0) {
						InputStream in = null;
						try {
							in = new URL(url).openStream();
							// _records is assigned only after read returns. If opening or parsing
							// throws, the previous records, title and views all stay as they were.
							_records = TraceRecordsStorage.read(in);
							// The title shows the URL the records came from, and refresh then
							// rebuilds every view from them.
							getJFrame().setTitle("跟踪报告浏览器 - [" + url + "]");
							refresh();
						}
						catch (Throwable t) {
							prompt("打开失败", t);
						}
						finally {
							// The input stream is closed in finally whether reading succeeded or
							// not; errors from close are ignored.
							if (in != null) {
								try {
									in.close();
								}
								catch (IOException e1) {
								}
							}
						}
					}
				}
			});
		}
		return _jFileUrlMenuItem;
	}

	/**
	 * This method initializes _jRawScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJRawScrollPane() {
		if (_jRawScrollPane == null) {
			_jRawScrollPane = new JScrollPane();
			_jRawScrollPane.setFont(new Font("宋体", Font.PLAIN, 12));
			_jRawScrollPane.setViewportView(getJRawTable());
		}
		return _jRawScrollPane;
	}

	/**
	 * This method initializes _jRawTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJRawTable() {
		if (_jRawTable == null) {
			_jRawTable = new JTable();
			// Rows are a fixed 18 pixels high, and only one row can be selected at a time.
			_jRawTable.setRowHeight(18);
			_jRawTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Auto-resize is off, so the thirteen columns keep their own widths and the table
			// scrolls horizontally instead of squeezing them into the viewport.
			_jRawTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			_jRawTable.setModel(getRawTableModel());
			_jRawTable.setVerifyInputWhenFocusTarget(false);
			// The grid is switched off and both line directions are then switched back on, which
			// shows horizontal and vertical lines in the light grey colour set below.
			_jRawTable.setShowGrid(false);
			_jRawTable.setShowVerticalLines(true);
			_jRawTable.setShowHorizontalLines(true);
			_jRawTable.setGridColor(new Color(226, 223, 219));
			_jRawTable.setSelectionBackground(new Color(212, 215, 224));
			_jRawTable.setSelectionForeground(Color.black);
			_jRawTable.setFont(new Font("宋体", Font.PLAIN, 12));
			_jRawTable.getTableHeader().setFont(new Font("宋体", Font.PLAIN, 12));
		}
		return _jRawTable;
	}

	/**
	 * This method initializes _rawTableModel
	 * 
	 * @return javax.swing.table.DefaultTableModel
	 */
	private DefaultTableModel getRawTableModel() {
		if (_rawTableModel == null) {
			// The anonymous subclass computes every cell from _records when asked instead of
			// storing rows. The row count set by refresh is what keeps row within the records
			// array.
			_rawTableModel = new DefaultTableModel() {

				public boolean isCellEditable(int row, int column) {
					// Every cell is read-only, so the table never writes values back into the
					// model.
					return false;
				}

				public Object getValueAt(int row, int column) {
					TraceRecord r = _records.getTraceRecords()[row];
					switch (column) {
					case 0:
						// The index column is 1-based; for example, row 0 shows "1" and row 9
						// shows "10".
						return row + 1 + "";
					case 1:
						return r.getPoolableId() == null ? "" : r.getPoolableId();
					case 2:
						// The event code is boxed as an Integer so EVENTS can be searched for the
						// matching key.
						return EVENTS.findKey(new Integer(r.getEventCode()));
					case 3:
						// The record time is shown down to milliseconds.
						return TimeUtil.format(r.getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
					case 4:
						return r.getData() + "" == null ? "" : r.getData();
					case 5:
						return r.getExceptionMessage() == null ? "" : r.getExceptionMessage();
					case 6:
						// Numeric and boolean fields are turned into strings by concatenation, so
						// for example a maximum of 20 shows as "20" and a closed pool shows as
						// "true".
						return r.getMax() + "";
					case 7:
						return r.getTotal() + "";
					case 8:
						return r.getAllocated() + "";
					case 9:
						return r.getFree() + "";
					case 10:
						return r.isClosed() + "";
					case 11:
						return r.isBufferEnabled() + "";
					case 12:
						return r.getWaitTimeout() + "";
					default:
						// Columns outside 0 to 12 fall back to the stored model value; with
						// thirteen column identifiers set below, the table has no such column.
						return super.getValueAt(row, column);
					}
				}
			};
			// Setting the identifiers gives the model its thirteen columns; refresh adjusts only
			// the row count.
			_rawTableModel.setColumnIdentifiers(COLUMNNAMES);
		}
		return _rawTableModel;
	}

	/**
	 * This method initializes _jTrendDrawLineItem
	 * 
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getTrendDrawLineItem() {
		if (_jTrendDrawLineItem == null) {
			_jTrendDrawLineItem = new JCheckBoxMenuItem();
			_jTrendDrawLineItem.setFont(new Font("宋体", Font.PLAIN, 12));
			_jTrendDrawLineItem.setText("点之间连线[对象数量走势图]");
			// The item listener fires on both checking and unchecking, and each change causes a
			// full refresh that rebuilds the builder with the new flag.
			_jTrendDrawLineItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					refresh();
				}
			});
		}
		return _jTrendDrawLineItem;
	}

	/**
	 * This method initializes _jOpenNewWindowItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOpenNewWindowItem() {
		if (_jOpenNewWindowItem == null) {
			_jOpenNewWindowItem = new JMenuItem();
			_jOpenNewWindowItem.setFont(new Font("宋体", Font.PLAIN, 12));
			// Ctrl+N opens another window.
			_jOpenNewWindowItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK, false));
			_jOpenNewWindowItem.setText("打开新窗口");
			_jOpenNewWindowItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Starts another independent window with its own SwingReport and empty
					// records. The argument array is not read by main.
					SwingReport.main(null);
				}
			});
		}
		return _jOpenNewWindowItem;
	}

	/**
	 * 主方法.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Sets the look and feel by class name. Any Throwable here or from make below is
			// caught and its stack trace printed to standard error.
			UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticLookAndFeel");
			// A new window starts with an empty TraceRecordsBean; the user then loads records
			// through the open-file or open-URL actions.
			new SwingReport().make(new TraceRecordsBean());
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Walks the component tree depth-first and sets the font on each descendant, recursing into
	 * every child that is itself a Container. It is used for the file chooser and the option-pane
	 * dialogs so their inner labels and buttons use the same font.
	 */
	private void setChildrenFront(Container parent, Font font) {
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component child = parent.getComponent(i);
			child.setFont(font);
			if (child instanceof Container) {
				setChildrenFront((Container) child, font);
			}
		}
	}

	/**
	 * This method initializes _jFrame
	 * 
	 * @return javax.swing.JFrame
	 */
	final JFrame getJFrame() {
		if (_jFrame == null) {
			_jFrame = new JFrame();
			// The initial window size is 760 by 570 pixels.
			_jFrame.setSize(new Dimension(760, 570));
			// Disposing only this frame on close matters because several windows can be open at
			// once through the new-window item.
			_jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			_jFrame.setTitle("跟踪报告浏览器");
			_jFrame.setFont(new Font("楷体_GB2312", Font.PLAIN, 12));
			_jFrame.setContentPane(getJContentPane());
			_jFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource("/com/sylelix/images/report.gif")));
			_jFrame.setJMenuBar(getJJMenuBar());
			// The frame becomes visible on the first getJFrame call, which make reaches before it
			// calls refresh.
			_jFrame.setVisible(true);
			Font font = new Font("宋体", Font.PLAIN, 12);
			// These UIManager entries are set after the frame is built, so they apply to
			// components whose look-and-feel defaults are installed later, such as tooltips,
			// rather than to the widgets already created.
			UIManager.put("ToolTip.font", font);
			UIManager.put("ToolTip.background", new Color(255, 255, 214));
			UIManager.put("Button.font", font);
			UIManager.put("Label.font", font);
			UIManager.put("TextField.font", font);
		}
		return _jFrame;
	}

	/**
	 * This method initializes _jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (_jContentPane == null) {
			// A one-row grid holding a single component makes the tabbed pane fill the whole
			// content pane.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			gridLayout.setHgap(4);
			gridLayout.setVgap(3);
			_jContentPane = new JPanel();
			_jContentPane.setLayout(gridLayout);
			_jContentPane.add(getJTabbedPane(), null);
			// Selecting tab 1 and then tab 0 fires the colour listener, so the first tab starts
			// out highlighted; selecting 0 alone would not change the selection and would fire
			// nothing.
			getJTabbedPane().setSelectedIndex(1);
			getJTabbedPane().setSelectedIndex(0);
		}
		return _jContentPane;
	}

	/**
	 * This method initializes _jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (_jTabbedPane == null) {
			_jTabbedPane = new JTabbedPane();
			_jTabbedPane.setFont(new Font("宋体", Font.PLAIN, 12));
			_jTabbedPane.setTabPlacement(JTabbedPane.TOP);
			_jTabbedPane.setName("_jTabbedPane");
			_jTabbedPane.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			// A 5-pixel matte border in the control colour along the top leaves a gap between the
			// menu bar and the tabs.
			_jTabbedPane.setBorder(BorderFactory.createMatteBorder(5, 0, 0, 0, SystemColor.control));
			// The tab order is: index 0 summary text, indexes 1 to 5 the charts in export-menu
			// order, and index 6 the raw table. refresh and getJContentPane select tabs by these
			// indexes.
			_jTabbedPane.addTab(" 概况 ", null, getJGeneralScrollPane(), null);
			_jTabbedPane.addTab(" 对象数量走势图 ", null, getJTrendScrollPane(), null);
			_jTabbedPane.addTab(" 对象创建耗时图 ", null, getJCreationScrollPane(), null);
			_jTabbedPane.addTab(" 对象分配耗时图 ", null, getJAllocationScrollPane(), null);
			_jTabbedPane.addTab(" 对象使用耗时图 ", null, getJProcessScrollPane(), null);
			_jTabbedPane.addTab(" 分配请求分布图 ", null, getJDistributeScrollPane(), null);
			_jTabbedPane.addTab(" 原始记录 ", null, getJRawScrollPane(), null);
			_jTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Every tab is first reset to the control background with black text; then
					// only the selected tab gets the highlight colours.
					for (int i = 0; i < getJTabbedPane().getTabCount(); i++) {
						getJTabbedPane().setBackgroundAt(i, SystemColor.control);
						getJTabbedPane().setForegroundAt(i, Color.BLACK);
					}
					getJTabbedPane().setBackgroundAt(getJTabbedPane().getSelectedIndex(), SystemColor.activeCaption);
					getJTabbedPane().setForegroundAt(getJTabbedPane().getSelectedIndex(), SystemColor.desktop);
				}
			});
		}
		return _jTabbedPane;
	}

	/**
	 * This method initializes _jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		if (_jJMenuBar == null) {
			_jJMenuBar = new JMenuBar();
			// Menu order on the bar is File, Browse, Help.
			_jJMenuBar.add(getJFileMenu());
			_jJMenuBar.add(getJBrowseMenu());
			_jJMenuBar.add(getJHelpMenu());
		}
		return _jJMenuBar;
	}

	/**
	 * This method initializes _jFileMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJFileMenu() {
		if (_jFileMenu == null) {
			_jFileMenu = new JMenu();
			_jFileMenu.setText("文件");
			_jFileMenu.setFont(new Font("宋体", Font.PLAIN, 12));
			_jFileMenu.add(getJFileOpenMenuItem());
			_jFileMenu.add(getJFileUrlMenuItem());
			_jFileMenu.addSeparator();
			_jFileMenu.add(getJFileSaveMenuItem());
			_jFileMenu.addSeparator();
			_jFileMenu.add(getJFileExportMenu());
			_jFileMenu.addSeparator();
			_jFileMenu.add(getJFileExitItem());
		}
		return _jFileMenu;
	}

	/**
	 * This method initializes _jFileOpenMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJFileOpenMenuItem() {
		if (_jFileOpenMenuItem == null) {
			_jFileOpenMenuItem = new JMenuItem();
			_jFileOpenMenuItem
					.setIcon(new ImageIcon(this.getClass().getResource("/com/sylelix/images/file_open.gif")));
			_jFileOpenMenuItem.setFont(new Font("宋体", Font.PLAIN, 12));
			// Ctrl+O opens the same dialog as the menu item.
			_jFileOpenMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK, false));
			_jFileOpenMenuItem.setText("打开跟踪记录...");
			_jFileOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getJFileChooser().resetChoosableFileFilters();
					getJFileChooser().setDialogType(JFileChooser.OPEN_DIALOG);
					getJFileChooser().setDialogTitle("打开跟踪记录");
					getJFileChooser().setFileFilter(new FileFilter() {
						public boolean accept(File f) {
							if (f.isDirectory()) {
								return true;
							}
							return ".xml".equalsIgnoreCase(FileUtil.getExtension(f.getName()));
						}

						public String getDescription() {
							return "跟踪记录文件(*.xml)";
						}

					});
					if (getJFileChooser().showOpenDialog(getJFrame()) == JFileChooser.APPROVE_OPTION) {
						File file = getJFileChooser().getSelectedFile();
						// A typed name that does not exist is reported and the action returns
						// before any stream is opened.
						if (!file.exists()) {
							prompt(file.getPath() + "\n不存在，无法打开。");
							return;
						}
						FileInputStream in = null;
						try {
							in = new FileInputStream(file);
							// Records are replaced only after read succeeds, so a parse failure
							// keeps the current records and views.
							_records = TraceRecordsStorage.read(in);
							getJFrame().setTitle("跟踪报告浏览器 - [" + file.getPath() + "]");
							refresh();
						}
						catch (Throwable t) {
							prompt("打开失败", t);
						}
						finally {
							if (in != null) {
								try {
									in.close();
								}
								catch (IOException e1) {
								}
							}
						}
					}
				}
			});
		}
		return _jFileOpenMenuItem;
	}

	/**
	 * Shows a modal Yes/No question over the frame, with the font applied to every child of the
	 * dialog. It returns true only when the user picks Yes; picking No or closing the dialog
	 * returns false.
	 */
	final boolean confirm(String msg) {
		JOptionPane jPane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null);
		jPane.setFont(new Font("宋体", Font.PLAIN, 12));
		JDialog jDialog = jPane.createDialog(getJFrame(), "跟踪报告浏览器");
		jDialog.setFont(new Font("宋体", Font.PLAIN, 12));
		setChildrenFront(jDialog, new Font("宋体", Font.PLAIN, 12));
		jDialog.setResizable(true);
		// pack runs after the fonts are set so the dialog is sized to the fonted content.
		// setVisible blocks until the user dismisses the dialog, because createDialog returns a
		// modal dialog.
		jDialog.pack();
		jDialog.setVisible(true);
		// getValue holds the Integer of the chosen option, so equals against YES_OPTION separates
		// Yes from No. It also separates Yes from a window that was closed without a choice.
		if (new Integer(JOptionPane.YES_OPTION).equals(jPane.getValue())) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Shows a modal information message with the same fonts as confirm and returns once the user
	 * closes it.
	 */
	final void prompt(String msg) {
		JOptionPane jPane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
		jPane.setFont(new Font("宋体", Font.PLAIN, 12));
		JDialog jDialog = jPane.createDialog(getJFrame(), "跟踪报告浏览器");
		jDialog.setFont(new Font("宋体", Font.PLAIN, 12));
		setChildrenFront(jDialog, new Font("宋体", Font.PLAIN, 12));
		jDialog.setResizable(true);
		jDialog.pack();
		jDialog.setVisible(true);
		// The chosen option is read but not used, since the dialog offers only one answer.
		jPane.getValue();
	}

	/**
	 * Logs the message and throwable through LOG, then shows an error dialog. The throwable's
	 * toString is added after a blank line when it is not null, and the message is shown alone
	 * when it is null.
	 */
	final void prompt(String msg, Throwable t) {
		LOG.error(msg, t);
		JOptionPane jPane = new JOptionPane(msg + (t == null ? "" : "\n\n" + t.toString()),
				JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null);
		jPane.setFont(new Font("宋体", Font.PLAIN, 12));
		JDialog jDialog = jPane.createDialog(getJFrame(), "跟踪报告浏览器");
		jDialog.setFont(new Font("宋体", Font.PLAIN, 12));
		setChildrenFront(jDialog, new Font("宋体", Font.PLAIN, 12));
		jDialog.setResizable(true);
		jDialog.pack();
		jDialog.setVisible(true);
		jPane.getValue();
	}
}
