/*
 * Swing window that shows live JVM heap use and a table of running threads, each in its own tab.
 * showMonitor builds the panel, wraps it in a frame and starts the memory panel's worker thread.
 * Clicking the other tab starts that tab's worker and stops the one that was running. The memory
 * worker (Surface) sizes an off-screen image to the panel and calls repaint every _sleepTime ms;
 * paint then reads Runtime free and total memory and draws text, a 20-block bar and a scrolling
 * history graph into that image before copying it to the screen. The thread worker queues
 * ThreadTable.flash on the event thread, which reloads the rows from RuntimeUtil.getThreads, while
 * menu items change either poll interval, toggle console printing through the shared static
 * _println, request garbage collection or close the window.
 */
package com.sylelix.utils;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.RuntimeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;

/**
 * 内存监视器
 * 
 */
public class MemoryMonitor extends JPanel implements ActionListener {
	/**
	 * Log
	 */
	static Log LOG = LogFactory.getLog(MemoryMonitor.class.getName());
	/**
	 * Properties
	 */
	static Properties PROPS = null;

	static {
		// Labels for the whole class come from a locale-specific properties resource, passed
		// through PropertiesUtil.converEncoding with ISO-8859-1.
		try {
			PROPS = PropertiesUtil.converEncoding(PropertiesUtil.loadProperties(MemoryMonitor.class.getName(),
					Locale.getDefault()), "ISO-8859-1");
		} catch (MissingResourceException e) {
			LOG.error("load property file", e);
			// With no resource found, every PROPS.getProperty lookup below returns null rather
			// than the class failing to load.
			PROPS = new Properties();
		}
	}

	/**
	 * 默认字体
	 */
	static Font FONT = new Font("宋体", Font.PLAIN, 12);

	/**
	 * Shared by every Surface worker: when true, each poll cycle also prints a timestamp and
	 * RuntimeUtil.getMemory() to standard output; the checkbox menu item sets it.
	 */
	static boolean _println = false;

	/**
	 * 多页选项卡窗口
	 */
	JTabbedPane _jTab = new JTabbedPane(JTabbedPane.BOTTOM);
	/**
	 * 主窗口
	 */
	public JFrame _jFrame;
	/**
	 * 内存运行状态
	 */
	public Surface _jSurface;
	/**
	 * 线程运行状态
	 */
	public ThreadSurface _jThreadSurface;
	/**
	 * 系统线程信息列表
	 */
	JTable _jTable;
	/**
	 * 主菜单栏
	 */
	public JMenuBar _jBar = new JMenuBar();
	/**
	 * 设置监视器菜单栏
	 */
	JMenu _jMenu1 = new JMenu(PROPS.getProperty("Menu1"));
	/**
	 * 命令菜单栏
	 */
	JMenu _jMenu2 = new JMenu(PROPS.getProperty("Menu2"));
	/**
	 * 设置内存更新时间菜单项
	 */
	JMenuItem _jMenuItem1 = new JMenuItem(PROPS.getProperty("MenuItem1"));
	/**
	 * 在控制台打印内存状况菜单项(选择框)
	 */
	JCheckBoxMenuItem _jMenuItem2 = new JCheckBoxMenuItem(PROPS.getProperty("MenuItem2"));
	/**
	 * 设置线程更新时间菜单项
	 */
	JMenuItem _jMenuItem3 = new JMenuItem(PROPS.getProperty("MenuItem3"));
	/**
	 * 释放空间菜单项
	 */
	JMenuItem _jMenuItem4 = new JMenuItem(PROPS.getProperty("MenuItem4"));
	/**
	 * 关闭菜单项
	 */
	JMenuItem _jMenuItem5 = new JMenuItem(PROPS.getProperty("MenuItem5"));
	/**
	 * 判断内存和线程是否在运行
	 */
	boolean _control;
	/**
	 * 当前选项卡的索引
	 */
	int _selectedTab = 0;

	/**
	 * 初始化
	 */
	public MemoryMonitor() {
		setLayout(new BorderLayout());

		ThreadTable tt = new ThreadTable(this);
		// The model is filled once before the table is built, so the thread tab has rows before
		// its worker first runs.
		tt.flash();
		JScrollPane js = new JScrollPane();

		_jTable = new JTable(tt);
		_jTable.setFont(FONT);
		_jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_jTable.setAutoscrolls(true);
		_jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_jTable.setSelectionForeground(Color.white);
		_jTable.setSelectionBackground(new Color(100, 100, 255));

		js.setViewportView(_jTable);

		// ThreadSurface is an inner class, so its worker tests this MemoryMonitor's visibility and
		// size, not the table's.
		_jThreadSurface = new ThreadSurface(_jTable, tt);
		_jTable.setSize(new Dimension(390, 250));

		_jTab.setFont(FONT);
		// Tab index 0 holds the memory graph and index 1 the thread table; the mouse handler below
		// relies on that order.
		_jTab.add(PROPS.getProperty("Tab1"), _jSurface = new Surface(this));
		_jTab.add(PROPS.getProperty("Tab2"), js);
		add(_jTab);
		_jTab.addMouseListener(new MouseAdapter() {
			/** @see MouseListener#mouseClicked(MouseEvent) */
			public void mouseClicked(MouseEvent e) {
				int selectedTab = _jTab.getSelectedIndex();
				// A click that leaves the selected tab unchanged does nothing; without this check
				// start would be called again and replace the running worker thread.
				if (_selectedTab == selectedTab)
					return;
				// Start the worker for the newly visible tab, then stop the other one.
				if (selectedTab == 1) {
					_jThreadSurface.start();
					_jSurface.stop();
				} else {
					_jSurface.start();
					_jThreadSurface.stop();
				}
				// Remembered for the check above; it starts at 0 to match showMonitor starting
				// only the memory worker.
				_selectedTab = selectedTab;
				MemoryMonitor.this.validate();
				MemoryMonitor.this.repaint();
			}
		});

		_jMenu1.add(_jMenuItem1);
		_jMenu1.add(_jMenuItem3);
		_jMenu1.addSeparator();
		_jMenu1.add(_jMenuItem2);
		_jMenu2.add(_jMenuItem4);
		_jMenu2.addSeparator();
		_jMenu2.add(_jMenuItem5);
		// The command menu is added before the settings menu, so it appears first in the bar.
		_jBar.add(_jMenu2);
		_jBar.add(_jMenu1);

		_jMenu1.setFont(FONT);
		_jMenu2.setFont(FONT);
		_jMenuItem1.setFont(FONT);
		_jMenuItem2.setFont(FONT);
		_jMenuItem3.setFont(FONT);
		_jMenuItem4.setFont(FONT);
		_jMenuItem5.setFont(FONT);

		// All five items share this panel as listener; actionPerformed tells them apart by event
		// source.
		_jMenuItem1.addActionListener(this);
		_jMenuItem2.addActionListener(this);
		_jMenuItem3.addActionListener(this);
		_jMenuItem4.addActionListener(this);
		_jMenuItem5.addActionListener(this);

	}

	/** @see ActionListener#actionPerformed(ActionEvent) */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _jMenuItem1) {
			// The prompt shows the current memory interval in milliseconds, and the modal dialog
			// blocks here until it is closed.
			JOptionPane jPane = new JOptionPane(PROPS.getProperty("prompt") + " " + _jSurface._sleepTime,
					JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			jPane.setWantsInput(true);
			jPane.setFont(FONT);
			jPane.createDialog(this, PROPS.getProperty("Dialog.title.memory")).setVisible(true);
			// getValue holds the pressed button as an Integer; only OK applies the typed value.
			Integer action = (Integer) jPane.getValue();
			if (action != null && action.intValue() == JOptionPane.OK_OPTION) {
				try {
					// The new value takes effect at the worker's next sleep, because Surface.run
					// reads _sleepTime on every cycle.
					_jSurface._sleepTime = Long.parseLong((String) jPane.getInputValue());
				} catch (NumberFormatException ex) {
					// Input that is not a number keeps the current interval.
				}
			}
			return;
		}

		if (e.getSource() == _jMenuItem3) {
			// Same input flow as the memory item, for the thread-list worker's interval.
			JOptionPane jPane = new JOptionPane(PROPS.getProperty("prompt") + " " + _jThreadSurface._sleepTime,
					JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			jPane.setWantsInput(true);
			jPane.setFont(FONT);
			jPane.createDialog(this, PROPS.getProperty("Dialog.title.thread")).setVisible(true);

			Integer action = (Integer) jPane.getValue();
			if (action != null && action.intValue() == JOptionPane.OK_OPTION) {
				try {
					_jThreadSurface._sleepTime = Long.parseLong((String) jPane.getInputValue());
				} catch (NumberFormatException ex) {
					// Input that is not a number keeps the current interval.
				}
			}
			return;
		}

		if (e.getSource() == _jMenuItem2) {
			// Copy the checkbox state into the static flag that the memory worker reads.
			_println = _jMenuItem2.getState();
			return;
		}

		if (e.getSource() == _jMenuItem4) {
			// Only a request to the JVM; any change shows up in the graph on a later repaint.
			System.gc();
			return;
		}
		if (e.getSource() == _jMenuItem5) {
			// The thread worker is not stopped here: its loop requires isShowing(), so it ends
			// once the disposed window is no longer shown. _jFrame is assigned by showMonitor.
			_jSurface.stop();
			_jFrame.dispose();
			return;
		}
	}

	/**
	 * 线程运行状态
	 * 
	 */
	public class ThreadSurface implements Runnable {
		/**
		 * 线程列表
		 */
		public JTable _jTable1;
		/**
		 * 线程变量
		 */
		private Thread _thread;
		/**
		 * 休眠时间
		 */
		public long _sleepTime = 3000L;
		/**
		 * 线程对象
		 */
		public ThreadTable _table;

		/**
		 * 初始化
		 * 
		 * @param jTable
		 * @param table
		 */
		public ThreadSurface(JTable jTable, ThreadTable table) {
			this._jTable1 = jTable;
			this._table = table;
		}

		/**
		 * 线程开始运行
		 */
		public void start() {
			// Each start creates a new low-priority thread; storing it in _thread makes any
			// earlier worker fail its _thread == me check and exit.
			_thread = new Thread(this);
			_thread.setPriority(Thread.MIN_PRIORITY);
			_thread.setName(PROPS.getProperty("Thread.name"));
			_thread.start();
		}

		/**
		 * 线程停止运行
		 */
		public synchronized void stop() {
			// Interrupting ends a sleeping worker at once; clearing _thread ends it at the next
			// loop check otherwise.
			if (_thread != null)
				_thread.interrupt();
			_thread = null;
			notify();
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			Thread me = Thread.currentThread();
			// Waits in half-second steps until the panel is shown; by operator precedence the
			// zero-width test stands alone, so a width of 0 keeps the loop waiting whatever
			// _thread holds.
			while (_thread == me && !isShowing() || getSize().width == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
			while (_thread == me && isShowing()) {
				// Table model changes belong on the event dispatch thread, so the refresh is
				// queued there rather than run on this worker.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_table.flash();
					}
				});
				try {
					// After each interval, the loop repeats only while this is still the current
					// worker and the panel is still showing.
					Thread.sleep(_sleepTime);
				} catch (InterruptedException e) {
					break;
				}
			}
			_thread = null;
		}

	}

	/**
	 * 线程列表
	 * 
	 */
	public static class ThreadTable extends AbstractTableModel {

		/**
		 * 线程纵向标题
		 */
		private String[] _title;
		/**
		 * 线程名
		 */
		private com.sylelix.lang.RuntimeUtil.ThreadProperty[] _threads;
		final MemoryMonitor monitor;

		/**
		 * 初始化
		 */
		public ThreadTable(MemoryMonitor monitor) {
			this.monitor = monitor;

			// Column headers in the order getValueAt returns name, priority and group.
			this._title = new String[] { PROPS.getProperty("Thread.title.name"),
					PROPS.getProperty("Thread.title.priority"), PROPS.getProperty("Thread.title.group") };
			// Starts empty, so getRowCount is 0 until flash loads the threads.
			this._threads = new com.sylelix.lang.RuntimeUtil.ThreadProperty[0];
		}

		/**
		 * 列数
		 * 
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return 3;
		}

		/**
		 * 行数
		 * 
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			return _threads.length;
		}

		/** @see javax.swing.table.AbstractTableModel#getColumnName(int) */
		public String getColumnName(int columnIndex) {
			return _title[columnIndex];
		}

		/** @see javax.swing.table.TableModel#getValueAt(int, int) */
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return _threads[rowIndex].getName();
			case 1:
				return new Integer(_threads[rowIndex].getPriority());
			case 2:
				return _threads[rowIndex].getGroupName();
			}
			// Any column index outside 0 to 2 yields null.
			return null;
		}

		/**
		 * 刷新线程列表
		 */
		public void flash() {
			// Announces removal of all current rows, swaps in a fresh snapshot, then announces the
			// new rows, so the table redraws everything even when the thread count changes.
			fireTableRowsDeleted(0, getRowCount() - 1);
			_threads = RuntimeUtil.getThreads();
			fireTableRowsInserted(0, getRowCount() - 1);
		}
	}

	/**
	 * 内存运行状态
	 * 
	 */
	public static class Surface extends JPanel implements Runnable {
		/**
		 * 线程变量
		 */

		private Thread _thread;
		/**
		 * 休眠时间
		 */

		public long _sleepTime;
		/**
		 * 组件的宽度
		 */
		private int _width;
		/**
		 * 组件的高度
		 */
		private int _height;
		/**
		 * 背景图片
		 */
		private BufferedImage _bufferedImage = null;
		/**
		 * 作图变量
		 */
		private Graphics2D _graphics;
		/**
		 * 绘图字体
		 */
		private Font _font;
		/**
		 * 运行对象
		 */
		private Runtime _runtime;
		/**
		 * 作图时的偏移
		 */
		private int _columnInc;
		/**
		 * 符合条件的点
		 */
		private int[] _points;
		/**
		 * 点的数量
		 */
		private int _pointNum;
		/**
		 * graphics.font.ascent
		 */
		private int _ascent;
		/**
		 * graphics.font.descent
		 */
		private int _descent;
		/**
		 * 剩余内存容量
		 */
		private float _freeMemory;
		/**
		 * 总内存容量
		 */
		private float _totalMemory;
		/**
		 * 框图的外边框
		 */
		private Rectangle _graphOutlineRect;
		/**
		 * 剩余内存用量
		 */
		private Rectangle2D _mfRect;
		/**
		 * 总内存用量
		 */
		private Rectangle2D _muRect;
		/**
		 * 线
		 */
		private Line2D _graphLine;
		/**
		 * 框图的颜色
		 */
		private Color _graphColor;
		/**
		 * 表记颜色
		 */
		private Color _mfColor;
		/**
		 * 显示用于Memory的文字
		 */
		private String _usedStr;
		final MemoryMonitor monitor;

		/**
		 * 初始化
		 */
		public Surface(MemoryMonitor monitor) {
			this.monitor = monitor;

			// Default memory poll interval is 1000 ms; the thread list uses 3000 ms.
			_sleepTime = 1000L;
			// _font is only used in run to measure ascent and descent; paint draws its text with
			// the shared FONT.
			_font = new Font("serif", Font.PLAIN, 12);
			_runtime = Runtime.getRuntime();
			_graphOutlineRect = new Rectangle();
			_mfRect = new Rectangle2D.Float();
			_muRect = new Rectangle2D.Float();
			_graphLine = new Line2D.Float();
			_graphColor = new Color(46, 139, 87);
			_mfColor = new Color(0, 100, 0);
			setBackground(Color.black);

		}

		/** @see JComponent#getMinimumSize() */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/** @see JComponent#getMaximumSize() */
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		/** @see JComponent#getPreferredSize() */
		public Dimension getPreferredSize() {
			// Fixed preferred size, also returned as minimum and maximum.
			return new Dimension(135, 80);
		}

		/** @see JComponent#paint(Graphics) */
		public void paint(Graphics g) {
			// _graphics exists only after the worker's first sizing pass in run, so paints before
			// that draw nothing.
			if (_graphics == null)
				return;
			_graphics.setFont(FONT);
			_graphics.setBackground(getBackground());
			_graphics.clearRect(0, 0, _width, _height);
			// Both values are bytes, read once per paint and shown below divided by 1024.
			_freeMemory = _runtime.freeMemory();
			_totalMemory = _runtime.totalMemory();
			_graphics.setColor(Color.green);
			// The cast applies before the division: the float total becomes an int, which is then
			// divided by 1024.
			_graphics.drawString(String.valueOf((int) _totalMemory / 1024) + PROPS.getProperty("Total"), 4,
					(float) _ascent + 0.5F);

			Format formater = new SimpleDateFormat("HH:mm:ss");
			Date date = new Date();
			// The clock and the free-memory text use fixed x positions (335 and 310) that do not
			// scale with the panel width.
			_graphics.drawString(formater.format(date), 335, (float) _ascent + 0.5F);
			_usedStr = String.valueOf((int) (_totalMemory - _freeMemory) / 1024) + PROPS.getProperty("Used");
			_graphics.drawString(_usedStr, 4, _height - _descent);
			_graphics.drawString(String.valueOf((int) _freeMemory / 1024) + PROPS.getProperty("Free"), 310.0F, _height
					- _descent);
			// ssH is the height of one text line; text fills the top and bottom lines, and the bar
			// and graph use the height left between them.
			float ssH = (float) _ascent + (float) _descent;
			float remainingHeight = ((float) _height - ssH * 2.0F) - 0.5F;
			float blockHeight = remainingHeight / 20F;
			float blockWidth = 20F;
			_graphics.setColor(_mfColor);
			// Number of the 20 bar blocks drawn from the top in the dark free colour; e.g. 30 MB
			// free of 100 MB total gives (int)(0.3*20)=6, leaving 14 bright green blocks below.
			int MemUsage = (int) ((_freeMemory / _totalMemory) * 20F);
			int i;
			for (i = 0; i < MemUsage; i++) {
				_mfRect.setRect(5D, ssH + (float) i * blockHeight, blockWidth, blockHeight - 1.0F);
				_graphics.fill(_mfRect);
			}

			_graphics.setColor(Color.green);
			// i carries on from MemUsage, so the two loops together fill exactly 20 blocks.
			for (; i < 20; i++) {
				_muRect.setRect(5D, ssH + (float) i * blockHeight, blockWidth, blockHeight - 1.0F);
				_graphics.fill(_muRect);
			}

			_graphics.setColor(_graphColor);
			// The graph starts at x=30, right of the 20-wide bar drawn at x=5, and keeps a 5-pixel
			// right margin.
			int graphX = 30;
			int graphY = (int) ssH;
			int graphW = ((_width - graphX) - 5);
			int graphH = (int) remainingHeight;
			_graphOutlineRect.setRect(graphX, graphY, graphW, graphH);
			_graphics.draw(_graphOutlineRect);
			// Ten horizontal rows; e.g. graphH 200 gives a line every 20 pixels from graphY down
			// to the bottom edge.
			int graphRow = graphH / 10;
			for (int j = graphY; j <= graphH + graphY; j += graphRow) {
				_graphLine.setLine(graphX, j, graphX + graphW, j);
				_graphics.draw(_graphLine);
			}

			// Vertical lines every graphW/15 pixels begin at offset _columnInc; lowering it by one
			// each paint moves the grid one pixel left per repaint, and it is reset to a full
			// spacing when it reaches 0.
			int graphColumn = graphW / 15;
			if (_columnInc == 0)
				_columnInc = graphColumn;
			for (int j = graphX + _columnInc; j < graphW + graphX; j += graphColumn) {
				_graphLine.setLine(j, graphY, j, graphY + graphH);
				_graphics.draw(_graphLine);
			}

			_columnInc--;
			// The first paint only allocates one slot per graph pixel column; sampling starts on
			// the next paint.
			if (_points == null) {
				_points = new int[graphW];
				_pointNum = 0;
			} else if (_points.length == graphW) {
				_graphics.setColor(Color.yellow);
				// Each sample is stored as a y pixel, so more free memory puts it lower; e.g.
				// graphY 17, graphH 200 and 25% free give 17+50=67.
				_points[_pointNum] = (int) ((float) graphY + (float) graphH * (_freeMemory / _totalMemory));
				// Samples are laid out right-aligned with index 0 leftmost; neighbours at
				// different heights are joined by a line, and equal ones get a single pixel.
				int j = graphX + graphW - _pointNum;
				for (int k = 0; k < _pointNum; j++) {
					if (k != 0)
						if (_points[k] != _points[k - 1])
							_graphics.drawLine(j - 1, _points[k - 1], j, _points[k]);
						else
							_graphics.fillRect(j, _points[k], 1, 1);
					k++;
				}

				// Once the count reaches graphW-2, the oldest sample is dropped by shifting left
				// and the count falls by one; e.g. with graphW 365 the count climbs to 363 and
				// then alternates between 362 and 363.
				if (_pointNum + 2 == _points.length) {
					for (int k = 1; k < _pointNum; k++)
						_points[k - 1] = _points[k];

					_pointNum--;
				} else {
					_pointNum++;
				}
			} else {
				// The width changed. Up to graphW-2 samples are kept as they are.
				// Otherwise the last graphW entries are kept and the count is capped at graphW-2.
				int tmp[] = null;
				if (_pointNum + 2 <= graphW) {
					tmp = new int[_pointNum];
					System.arraycopy(_points, 0, tmp, 0, tmp.length);
				} else {
					tmp = new int[graphW];
					System.arraycopy(_points, _points.length - tmp.length, tmp, 0, tmp.length);
					_pointNum = tmp.length - 2;
				}
				_points = new int[graphW];
				System.arraycopy(tmp, 0, _points, 0, tmp.length);
			}
			// Copy the finished off-screen image to the screen in one step.
			g.drawImage(_bufferedImage, 0, 0, this);
		}

		/**
		 * 线程开始运行
		 */
		public void start() {
			_thread = new Thread(this);
			_thread.setPriority(Thread.MIN_PRIORITY);
			_thread.setName(PROPS.getProperty("Memory.name"));
			_thread.start();
		}

		/**
		 * 线程停止运行
		 */
		public synchronized void stop() {
			if (_thread != null)
				_thread.interrupt();
			_thread = null;
			notify();
		}

		/**
		 * @see Runnable#run()
		 */
		public void run() {
			Thread me = Thread.currentThread();
			// Same wait as the thread worker: half-second steps until the panel is shown, with the
			// zero-width test applying whatever _thread holds.
			while (_thread == me && !isShowing() || getSize().width == 0) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					return;
				}
			}
			while (_thread == me && isShowing()) {
				Dimension d = getSize();
				// The off-screen image and its graphics are rebuilt only when the size changes,
				// and they are set before the repaint below so paint can use them.
				if (d.width != _width || d.height != _height) {
					_width = d.width;
					_height = d.height;
					_bufferedImage = (BufferedImage) createImage(_width, _height);
					_graphics = _bufferedImage.createGraphics();
					_graphics.setFont(_font);
					FontMetrics fm = _graphics.getFontMetrics(_font);
					// Ascent and descent place the top and bottom text lines in paint.
					_ascent = fm.getAscent();
					_descent = fm.getDescent();
				}
				// repaint only schedules paint on the event thread, and memory is sampled there,
				// not in this loop.
				repaint();
				try {
					Thread.sleep(_sleepTime);
				} catch (InterruptedException e) {
					break;
				}
				// The console line is printed after each sleep, so its rate follows _sleepTime.
				if (_println) {
					Format formater = new SimpleDateFormat("HH:mm:ss");
					Date date = new Date();
					System.out.println(formater.format(date) + "   " + RuntimeUtil.getMemory());
				}
			}
			_thread = null;
		}
	}

	/**
	 * 显示监视器
	 */
	public static void showMonitor() {
		MemoryMonitor monitor = new MemoryMonitor();
		final JFrame jFrame = new JFrame(PROPS.getProperty("title"));
		jFrame.setJMenuBar(monitor._jBar);
		jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jFrame.getContentPane().add("Center", monitor);
		jFrame.pack();
		// Setting the size after pack fixes the window at 400 by 300 whatever size pack chose.
		jFrame.setSize(new Dimension(400, 300));
		jFrame.setVisible(true);
		Toolkit tk = Toolkit.getDefaultToolkit();
		jFrame.setIconImage(tk.getImage(MemoryMonitor.class.getResource("/com/sylelix/images/memmon.gif")));

		// Must be set before the Close item is used, since actionPerformed disposes this frame.
		monitor._jFrame = jFrame;

		// 开始线程
		monitor._jSurface.start();
	}

	/**
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			// A failure to load the look and feel is printed and ignored, so the monitor still
			// opens with the default one.
			UIManager.setLookAndFeel("org.fife.plaf.OfficeXP.OfficeXPLookAndFeel");
		} catch (Throwable t) {
			t.printStackTrace();
		}

		showMonitor();
	}
}
