/*
 * Draws five charts of pool trace data into BufferedImages when the object is built, and records a
 * hit-test rectangle with an HTML tooltip for every plotted mark so a viewer can ask for the
 * tooltip under a pixel. The constructor runs one build method per chart; each writes only its own
 * image field and its own Area array, and all of them read the same Summary. The charts are a
 * count trend over time, bars for creation, allocation and process durations, and bars for request
 * counts per time span. A chart with zero duration or no entries becomes a 1x1 image with no
 * areas. The getters return the images, and each tooltip lookup scans its array in drawing order.
 */
package com.sylelix.pool.trace;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.StringEscaper;
import com.sylelix.lang.TimeUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 图生成器
 *
 */
public class ImagesBuilder {

	protected static Font FONT = new Font("宋体", Font.PLAIN, 12);
	/**
	 * Shared chart colours: LIGHT_GRAY draws the horizontal grid line at each y tick, and
	 * DEEP_GREEN fills the successful, initiative and span bars.
	 */
	protected static Color LIGHT_GRAY = new Color(240, 240, 240);
	protected static Color GRAY = new Color(200, 200, 200);
	protected static Color DEEP_GREEN = new Color(153, 193, 153);

	/**
	 * One image per chart. Each build method assigns its field once during construction, either a
	 * full chart or a 1x1 placeholder, so these fields are set once the constructor returns.
	 */
	private BufferedImage _trendImage;
	private BufferedImage _creationImage;
	private BufferedImage _allocationImage;
	private BufferedImage _processImage;
	private BufferedImage _distributeImage;
	/**
	 * Hit-test regions for each chart, kept in drawing order. They start empty, so a lookup on a
	 * chart without data returns null. Each plotted mark replaces the array with the one returned
	 * by ArrayUtil.addElement, grown by that mark.
	 */
	private Area[] _trendAreas = new Area[0];
	private Area[] _creationAreas = new Area[0];
	private Area[] _allocationAreas = new Area[0];
	private Area[] _processAreas = new Area[0];
	private Area[] _distributeAreas = new Area[0];

	/**
	 * Every chart is drawn eagerly here from the same Summary. Each build touches only its own
	 * fields, so the order of the calls does not matter. Assert rejects a null analyzer or records
	 * before any drawing starts.
	 */
	public ImagesBuilder(Analyzer analyzer, TraceRecords records, boolean drawTrendLine) {
		Assert.notNull(analyzer, "analyzer");
		Assert.notNull(records, "records");

		buildTrendImage(analyzer.getSummary(), records, drawTrendLine);
		buildCreationImage(analyzer.getSummary(), analyzer.getCreations());
		buildAllocationImage(analyzer.getSummary(), analyzer.getAllocations());
		buildProcessImage(analyzer.getSummary(), analyzer.getProcesses());
		buildDistributeImage(analyzer.getSummary(), analyzer.getSpans());
	}

	/**
	 * Plots each trace record as up to four dots (upper limit, total, free, allocated) on a shared
	 * count axis, with time on the x axis. The plot area is 695x420 inside the margins, giving a
	 * 744x480 image. When drawTrendLine is set, each series is also joined to its previous point.
	 */
	private void buildTrendImage(Summary summary, TraceRecords records, boolean drawTrendLine) {
		TraceRecord[] traceRecords = records.getTraceRecords();
		// The duration must be non-zero because x positions divide by it, and there must be at
		// least one record; otherwise the else branch installs a placeholder.
		if (summary.getDuration() != 0 && traceRecords != null && traceRecords.length != 0) {
			int top = 35;
			int left = 30;
			int bottom = 25;
			int right = 19;
			int height = 420;
			int width = 695;

			// The y scale is the larger of the highest upper limit and the highest total. It is
			// floored at 6 so the divisions below never divide by zero and a small pool still gets
			// several ticks; e.g. maxima 4 and 3 give max 6.
			int max = (summary.getMaximalMax() > summary.getMaximalTotal()) ? summary.getMaximalMax() : summary.getMaximalTotal();
			max = (max < 6) ? 6 : max;

			_trendImage = new BufferedImage(width + left + right, height + top + bottom, BufferedImage.TYPE_INT_RGB);
			Graphics g = _trendImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width + left + right, height + top + bottom);

			// 标识
			g.setColor(Color.BLACK);
			// Legend: each label sits at x = left - 10 + offset, with its coloured dot-and-dash
			// marker 30 px to the right, one entry every 100 px.
			g.drawString("上限", left - 10 + 100, top - 10);
			g.setColor(Color.RED);
			g.fillOval(left - 10 + 130, top - 16, 4, 4);
			g.drawLine(left - 10 + 126, top - 14, left - 10 + 138, top - 14);

			g.setColor(Color.BLACK);
			g.drawString("总数", left - 10 + 200, top - 10);
			g.setColor(Color.BLUE);
			g.fillOval(left - 10 + 230, top - 16, 4, 4);
			g.drawLine(left - 10 + 226, top - 14, left - 10 + 238, top - 14);

			g.setColor(Color.BLACK);
			g.drawString("空闲", left - 10 + 300, top - 10);
			g.setColor(Color.GREEN);
			g.fillOval(left - 10 + 330, top - 16, 4, 4);
			g.drawLine(left - 10 + 326, top - 14, left - 10 + 338, top - 14);

			g.setColor(Color.BLACK);
			g.drawString("分配", left - 10 + 400, top - 10);
			g.setColor(Color.MAGENTA);
			g.fillOval(left - 10 + 430, top - 16, 4, 4);
			g.drawLine(left - 10 + 426, top - 14, left - 10 + 438, top - 14);

			// Y 轴
			int step = (max <= 30) ? 1 : ((max <= 60) ? 2 : ((max <= 90) ? 3 : ((max <= 120) ? 4 : ((max <= 150) ? 5 : ((max <= 180) ? 6 : ((max <= 210) ? 7 : max / 30))))));
			// Tick spacing grows with max to keep at most about 30 labels: max 100 gives step 4
			// (0, 4, ... 100), and max 500 gives 500 / 30 = 16 (0 ... 496). Value i maps to y =
			// 455 - i / max * 420, so 0 lands on the x axis and max on the top margin.
			for (int i = 0; i <= max; i += step) {
				int y = (int) (height + top - ((double) i / max) * height);
				g.setColor(Color.BLACK);
				g.drawLine(left - 3, y, left, y);
				g.drawString(i + "", 6, y + 5);
				g.setColor(LIGHT_GRAY);
				g.drawLine(left, y, width + left, y);
			}
			g.setColor(Color.BLACK);
			g.drawLine(left, top, left, height + top);

			// X 轴
			g.drawLine(left, height + top, width + left, height + top);

			// 文字说明
			g.drawString("数量", left - 10, top - 10);
			g.drawString("时", width + left + 5, height + top - 10);
			g.drawString("间", width + left + 5, height + top + 5);
			// The start time is written at the left end of the x axis and the end time 138 px
			// before the right end, with the duration and record count between them.
			g.drawString(TimeUtil.format(summary.getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS"), left, height + top + 15);
			g.drawString(TimeUtil.format(summary.getEndTime(), "yyyy-MM-dd HH:mm:ss.SSS"), width + left - 138, height + top + 15);
			g.drawString(TimeUtil.spanToString(summary.getDuration()) + "[Count=" + traceRecords.length + "]", left + 200, height + top + 15);

			// 记录
			int x;
			int y;
			int totalY;
			int freeY;
			int allocatedY;
			// The previous-point coordinates start at Integer.MIN_VALUE as a no-previous-point
			// marker, so the first record draws no connecting lines.
			int px = Integer.MIN_VALUE;
			int pmaxY = Integer.MIN_VALUE;
			int ptotalY = Integer.MIN_VALUE;
			int pfreeY = Integer.MIN_VALUE;
			int pallocatedY = Integer.MIN_VALUE;
			Area a;
			for (int i = 0; i < traceRecords.length; i++) {
				// Linear time mapping: a record at the start time lands on x = 30 and one at the
				// end time on x = 725. Halfway through the duration gives 30 + 347 = 377 after
				// truncation.
				x = (int) (((double) traceRecords[i].getTime() - summary.getStartTime()) / summary.getDuration() * width) + left;

				// The upper-limit dot is drawn and registered only when the record's max is
				// positive. pmaxY changes only here, so the next upper-limit line joins back to
				// the y of the last positive one.
				if (traceRecords[i].getMax() > 0) {
					g.setColor(Color.RED);
					y = (int) (height + top - ((double) traceRecords[i].getMax() / max) * height);
					// Each series is shifted by a few pixels (-6 for the limit, -3 for the total,
					// 0 for free and allocated) so dots with equal values do not fully cover each
					// other. The Area uses the same 3x3 box as the dot.
					g.fillOval(x - 6, y - 6, 3, 3);
					if (drawTrendLine && pmaxY != Integer.MIN_VALUE) {
						g.drawLine(x - 6, y - 6, px - 6, pmaxY - 6);
					}
					a = new Area();
					a._rectangle = new Rectangle(x - 6, y - 6, 3, 3);
					a._tooltip = "<html>上限:" + traceRecords[i].getMax() + "<br>记录时间:" + TimeUtil.format(traceRecords[i].getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "</html>";
					// Areas are appended per record in the order limit, total, free, allocated.
					// The lookup returns the first rectangle that contains the point, so where
					// dots overlap, the earlier series' tooltip wins.
					_trendAreas = (Area[]) ArrayUtil.addElement(_trendAreas, a, Area.class);
					pmaxY = y;
				}

				g.setColor(Color.BLUE);
				totalY = (int) (height + top - ((double) traceRecords[i].getTotal() / max) * height);
				g.fillOval(x - 3, totalY - 3, 3, 3);
				a = new Area();
				a._rectangle = new Rectangle(x - 3, totalY - 3, 3, 3);
				a._tooltip = "<html>总数:" + traceRecords[i].getTotal() + "<br>记录时间:" + TimeUtil.format(traceRecords[i].getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "</html>";
				_trendAreas = (Area[]) ArrayUtil.addElement(_trendAreas, a, Area.class);
				if (drawTrendLine && ptotalY != Integer.MIN_VALUE) {
					g.drawLine(x - 1, totalY - 1, px - 1, ptotalY - 1);
				}

				g.setColor(Color.GREEN);
				freeY = (int) (height + top - ((double) traceRecords[i].getFree() / max) * height);
				g.fillOval(x, freeY, 3, 3);
				a = new Area();
				a._rectangle = new Rectangle(x, freeY, 3, 3);
				a._tooltip = "<html>空闲:" + traceRecords[i].getFree() + "<br>记录时间:" + TimeUtil.format(traceRecords[i].getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "</html>";
				_trendAreas = (Area[]) ArrayUtil.addElement(_trendAreas, a, Area.class);
				if (drawTrendLine && pfreeY != Integer.MIN_VALUE) {
					g.drawLine(x, freeY, px, pfreeY);
				}

				g.setColor(Color.MAGENTA);
				allocatedY = (int) (height + top - ((double) traceRecords[i].getAllocated() / max) * height);
				g.fillOval(x, allocatedY, 3, 3);
				a = new Area();
				a._rectangle = new Rectangle(x, allocatedY, 3, 3);
				a._tooltip = "<html>分配:" + traceRecords[i].getAllocated() + "<br>记录时间:" + TimeUtil.format(traceRecords[i].getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "</html>";
				_trendAreas = (Area[]) ArrayUtil.addElement(_trendAreas, a, Area.class);
				if (drawTrendLine && pallocatedY != Integer.MIN_VALUE) {
					g.drawLine(x, allocatedY, px, pallocatedY);
				}

				// pmaxY is left alone here; it is updated only inside the positive-max branch.
				px = x;
				ptotalY = totalY;
				pfreeY = freeY;
				pallocatedY = allocatedY;
			}
			// Releases the Graphics taken from the image; the drawn pixels stay in _trendImage.
			g.dispose();
		} else {
			// With no duration or no records, a 1x1 image stands in and _trendAreas stays empty.
			_trendImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * Draws one vertical bar per creation in array order, with height set by the time it took:
	 * green for success, red for failure. Orange reference lines mark the summary minimum, average
	 * and maximum.
	 */
	private void buildCreationImage(Summary summary, Creation[] creations) {
		if (summary.getDuration() != 0 && creations != null && creations.length != 0) {
			int top = 35;
			int left = 50;
			int bottom = 25;
			int right = 19;
			int height = 390;
			int scale = 8;
			// Bars are 8 px apart. The plot is at least 675 px wide and widens with the count,
			// e.g. 100 creations give 800 px.
			int width = ((scale * creations.length) < 675) ? 675 : (scale * creations.length);

			// Adds three units of headroom above the slowest creation (truncated to int), then
			// floors at 6: a 10 ms maximum gives a 13 ms axis.
			int max = (int) summary.getMaximalCreateTime() + 3;
			max = (max < 6) ? 6 : max;

			_creationImage = new BufferedImage(width + left + right, height + top + bottom, BufferedImage.TYPE_INT_RGB);
			Graphics g = _creationImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width + left + right, height + top + bottom);

			// 标识
			g.setColor(Color.BLACK);
			g.drawString("成功", left - 10 + 200, top - 10);
			g.setColor(DEEP_GREEN);
			g.fillRect(left - 10 + 230, top - 16, 5, 5);

			g.setColor(Color.BLACK);
			g.drawString("失败", left - 10 + 260, top - 10);
			g.setColor(Color.RED);
			g.fillRect(left - 10 + 290, top - 16, 5, 5);

			// Y 轴
			int step = (max <= 30) ? 1 : ((max <= 60) ? 2 : ((max <= 90) ? 3 : ((max <= 120) ? 4 : ((max <= 150) ? 5 : ((max <= 180) ? 6 : ((max <= 210) ? 7 : max / 30))))));
			// Same tick rule as the trend chart, but with a 390 px plot height, so y = 425 - i /
			// max * 390.
			for (int i = 0; i <= max; i += step) {
				int y = (int) (height + top - ((double) i / max) * height);
				g.setColor(Color.BLACK);
				g.drawLine(left - 3, y, left, y);
				g.drawString(i + "", 8, y + 5);
				g.setColor(LIGHT_GRAY);
				g.drawLine(left, y, width + left, y);
			}

			// 最小值 / 平均值 / 最大值
			g.setColor(Color.ORANGE);
			// Orange guide lines run across the full width at the minimum, average and maximum
			// creation time, using the same value-to-y mapping as the bars.
			g.drawLine(left, (int) (height + top - ((double) summary.getMinimalCreateTime() / max) * height), width + left, (int) (height + top - ((double) summary.getMinimalCreateTime() / max) * height));
			g.drawLine(left, (int) (height + top - (summary.getAverageCreateTime() / max) * height), width + left, (int) (height + top - (summary.getAverageCreateTime() / max) * height));
			g.drawLine(left, (int) (height + top - ((double) summary.getMaximalCreateTime() / max) * height), width + left, (int) (height + top - ((double) summary.getMaximalCreateTime() / max) * height));

			// 坐标轴
			g.setColor(Color.BLACK);
			g.drawLine(left, top, left, height + top);
			g.drawLine(left, height + top, width + left, height + top);

			// 文字说明
			g.drawString("耗时(毫秒)", left - 10, top - 10);
			g.drawString("记", width + left + 5, height + top - 10);
			g.drawString("录", width + left + 5, height + top + 5);
			g.drawString("Min=" + summary.getMinimalCreateTime() + " ms      Max=" + summary.getMaximalCreateTime() + " ms      Avg=" + summary.getAverageCreateTime() + " ms      Count=" + creations.length, left + 50, height + top + 15);

			// 记录
			int x;
			int y;
			Area a;
			for (int i = 0; i < creations.length; i++) {
				// Bar i starts 2 px inside slot i: i = 0 gives x = 52 and i = 1 gives x = 60.
				x = left + i * scale + 2;
				y = (int) (height + top - ((double) creations[i].getTimeSpending() / max) * height);
				if (creations[i].isSuccessful()) {
					g.setColor(DEEP_GREEN);
				} else {
					g.setColor(Color.RED);
				}

				// Each bar runs from its top y down to the axis at 425 and is 5 px wide, leaving a
				// 3 px gap before the next slot. The Area covers exactly the filled rectangle.
				g.fillRect(x, y, scale - 3, height + top - y);
				a = new Area();
				a._rectangle = new Rectangle(x, y, scale - 3, height + top - y);
				// The exception message is HTML-escaped before it goes into the HTML tooltip, so
				// its characters show as text rather than markup. With no message, that line is
				// left out.
				a._tooltip = "<html>对象标识:" + creations[i].getPoolableId() + "<br>耗时(毫秒):" + creations[i].getTimeSpending() + "<br>记录时间:" + TimeUtil.format(creations[i].getRecordTime(), "yyyy-MM-dd HH:mm:ss.SSS") + (creations[i].getExceptionMessage() == null ? "" : ("<br>发生异常:" + StringEscaper.escapeHtml(creations[i].getExceptionMessage(), true))) + "</html>";
				_creationAreas = (Area[]) ArrayUtil.addElement(_creationAreas, a, Area.class);
			}
			g.dispose();
		} else {
			_creationImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * Same layout as the creation chart but for allocation times. Slots are 2 px, so many more
	 * records fit before the image grows past the 665 px minimum.
	 */
	private void buildAllocationImage(Summary summary, Allocation[] allocations) {
		if (summary.getDuration() != 0 && allocations != null && allocations.length != 0) {
			int top = 35;
			int left = 60;
			int bottom = 25;
			int right = 19;
			int height = 390;
			int scale = 2;
			int wide = scale;
			// e.g. 400 allocations need 800 px, so the plot widens; 300 need only 600 px and keep
			// 665.
			int width = ((scale * allocations.length) < 665) ? 665 : (scale * allocations.length);

			int max = (int) summary.getMaximalAllocateTime() + 3;
			max = (max < 6) ? 6 : max;

			_allocationImage = new BufferedImage(width + left + right, height + top + bottom, BufferedImage.TYPE_INT_RGB);
			Graphics g = _allocationImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width + left + right, height + top + bottom);

			// 标识
			g.setColor(Color.BLACK);
			g.drawString("成功", left - 10 + 200, top - 10);
			g.setColor(DEEP_GREEN);
			g.fillRect(left - 10 + 230, top - 16, 5, 5);

			g.setColor(Color.BLACK);
			g.drawString("失败", left - 10 + 260, top - 10);
			g.setColor(Color.RED);
			g.fillRect(left - 10 + 290, top - 16, 5, 5);

			// Y 轴
			int step = (max <= 30) ? 1 : ((max <= 60) ? 2 : ((max <= 90) ? 3 : ((max <= 120) ? 4 : ((max <= 150) ? 5 : ((max <= 180) ? 6 : ((max <= 210) ? 7 : max / 30))))));
			for (int i = 0; i <= max; i += step) {
				int y = (int) (height + top - ((double) i / max) * height);
				g.setColor(Color.BLACK);
				g.drawLine(left - 3, y, left, y);
				g.drawString(i + "", 8, y + 5);
				g.setColor(LIGHT_GRAY);
				g.drawLine(left, y, width + left, y);
			}

			// 最小值 / 平均值 / 最大值
			g.setColor(Color.ORANGE);
			g.drawLine(left, (int) (height + top - ((double) summary.getMinimalAllocateTime() / max) * height), width + left, (int) (height + top - ((double) summary.getMinimalAllocateTime() / max) * height));
			g.drawLine(left, (int) (height + top - (summary.getAverageAllocateTime() / max) * height), width + left, (int) (height + top - (summary.getAverageAllocateTime() / max) * height));
			g.drawLine(left, (int) (height + top - ((double) summary.getMaximalAllocateTime() / max) * height), width + left, (int) (height + top - ((double) summary.getMaximalAllocateTime() / max) * height));

			// 坐标轴
			g.setColor(Color.BLACK);
			g.drawLine(left, top, left, height + top);
			g.drawLine(left, height + top, width + left, height + top);

			// 文字说明
			g.drawString("耗时(毫秒)", left - 10, top - 10);
			g.drawString("记", width + left + 5, height + top - 10);
			g.drawString("录", width + left + 5, height + top + 5);
			g.drawString("Min=" + summary.getMinimalAllocateTime() + " ms      Max=" + summary.getMaximalAllocateTime() + " ms      Avg=" + summary.getAverageAllocateTime() + " ms      Count=" + allocations.length, left + 50, height + top + 15);

			// 记录
			int x;
			int y;
			Area a;
			for (int i = 0; i < allocations.length; i++) {
				x = left + i * scale + 2;
				y = (int) (height + top - ((double) allocations[i].getTimeSpending() / max) * height);
				if (allocations[i].isSuccessful()) {
					g.setColor(DEEP_GREEN);
				} else {
					g.setColor(Color.RED);
				}

				// wide - 1 makes each bar 1 px wide, with a 1 px gap between bars.
				g.fillRect(x, y, wide - 1, height + top - y);
				a = new Area();
				a._rectangle = new Rectangle(x, y, wide - 1, height + top - y);
				a._tooltip = "<html>对象标识:" + allocations[i].getPoolableId() + "<br>耗时(毫秒):" + allocations[i].getTimeSpending() + "<br>记录时间:" + TimeUtil.format(allocations[i].getRecordTime(), "yyyy-MM-dd HH:mm:ss.SSS") + (allocations[i].getExceptionMessage() == null ? "" : ("<br>发生异常:" + StringEscaper.escapeHtml(allocations[i].getExceptionMessage(), true))) + "</html>";
				_allocationAreas = (Area[]) ArrayUtil.addElement(_allocationAreas, a, Area.class);
			}
			g.dispose();
		} else {
			_allocationImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * Same bar layout as the allocation chart, with bar height set by each process's duration. The
	 * colour follows isInitiative: green when true and red when false, matching the two legend
	 * entries.
	 */
	private void buildProcessImage(Summary summary, Process[] processes) {
		if (summary.getDuration() != 0 && processes != null && processes.length != 0) {
			int top = 35;
			int left = 60;
			int bottom = 25;
			int right = 19;
			int height = 390;
			int scale = 2;
			int wide = scale;
			int width = ((scale * processes.length) < 665) ? 665 : (scale * processes.length);

			int max = (int) summary.getMaximalProcessTime() + 3;
			max = (max < 6) ? 6 : max;

			_processImage = new BufferedImage(width + left + right, height + top + bottom, BufferedImage.TYPE_INT_RGB);
			Graphics g = _processImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width + left + right, height + top + bottom);

			// 标识
			g.setColor(Color.BLACK);
			// The legend labels here are longer, so each marker sits 50 px after its label instead
			// of 30.
			g.drawString("主动回收", left - 10 + 200, top - 10);
			g.setColor(DEEP_GREEN);
			g.fillRect(left - 10 + 250, top - 16, 5, 5);

			g.setColor(Color.BLACK);
			g.drawString("被动回收", left - 10 + 290, top - 10);
			g.setColor(Color.RED);
			g.fillRect(left - 10 + 340, top - 16, 5, 5);

			// Y 轴
			int step = (max <= 30) ? 1 : ((max <= 60) ? 2 : ((max <= 90) ? 3 : ((max <= 120) ? 4 : ((max <= 150) ? 5 : ((max <= 180) ? 6 : ((max <= 210) ? 7 : max / 30))))));
			for (int i = 0; i <= max; i += step) {
				int y = (int) (height + top - ((double) i / max) * height);
				g.setColor(Color.BLACK);
				g.drawLine(left - 3, y, left, y);
				g.drawString(i + "", 8, y + 5);
				g.setColor(LIGHT_GRAY);
				g.drawLine(left, y, width + left, y);
			}

			// 最小值 / 平均值 / 最大值
			g.setColor(Color.ORANGE);
			g.drawLine(left, (int) (height + top - ((double) summary.getMinimalProcessTime() / max) * height), width + left, (int) (height + top - ((double) summary.getMinimalProcessTime() / max) * height));
			g.drawLine(left, (int) (height + top - (summary.getAverageProcessTime() / max) * height), width + left, (int) (height + top - (summary.getAverageProcessTime() / max) * height));
			g.drawLine(left, (int) (height + top - ((double) summary.getMaximalProcessTime() / max) * height), width + left, (int) (height + top - ((double) summary.getMaximalProcessTime() / max) * height));

			// 坐标轴
			g.setColor(Color.BLACK);
			g.drawLine(left, top, left, height + top);
			g.drawLine(left, height + top, width + left, height + top);

			// 文字说明
			g.drawString("耗时(毫秒)", left - 10, top - 10);
			g.drawString("记", width + left + 5, height + top - 10);
			g.drawString("录", width + left + 5, height + top + 5);
			g.drawString("Min=" + summary.getMinimalProcessTime() + " ms      Max=" + summary.getMaximalProcessTime() + " ms      Avg=" + summary.getAverageProcessTime() + " ms      Count=" + processes.length, left + 50, height + top + 15);

			// 记录
			int x;
			int y;
			Area a;
			for (int i = 0; i < processes.length; i++) {
				x = left + i * scale + 2;
				y = (int) (height + top - ((double) processes[i].getDuration() / max) * height);
				if (processes[i].isInitiative()) {
					g.setColor(DEEP_GREEN);
				} else {
					g.setColor(Color.RED);
				}

				g.fillRect(x, y, wide - 1, height + top - y);
				a = new Area();
				a._rectangle = new Rectangle(x, y, wide - 1, height + top - y);
				// The tooltip shows the start-end time range and names the reclaim mode chosen by
				// isInitiative.
				a._tooltip = "<html>对象标识:" + processes[i].getPoolableId() + "<br>耗时(毫秒):" + processes[i].getDuration() + "<br>记录时间:" + TimeUtil.format(processes[i].getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS") + " - " + TimeUtil.format(processes[i].getEndTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "<br>回收方式:" + (processes[i].isInitiative() ? "主动回收" : "被动回收") + "</html>";
				_processAreas = (Area[]) ArrayUtil.addElement(_processAreas, a, Area.class);
			}
			g.dispose();
		} else {
			_processImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * Draws one bar per span, sized by the span's amount. The plot has a fixed 680 px width that
	 * the spans share evenly.
	 */
	private void buildDistributeImage(Summary summary, Span[] spans) {
		if (summary.getDuration() != 0 && spans != null && spans.length != 0) {
			int top = 35;
			int left = 45;
			int bottom = 25;
			int right = 19;
			int height = 420;
			int width = 680;

			// Integer slot width: 20 spans give 34 px slots and 31 px bars. The remainder of 680 /
			// spans.length is left empty on the right.
			int scale = width / spans.length;

			// This scale comes from the largest span amount rather than from the Summary, again
			// floored at 6.
			int max = 0;
			for (int i = 0; i < spans.length; i++) {
				if (max < spans[i].getAmount()) {
					max = spans[i].getAmount();
				}
			}
			max = (max < 6) ? 6 : max;

			_distributeImage = new BufferedImage(width + left + right, height + top + bottom, BufferedImage.TYPE_INT_RGB);
			Graphics g = _distributeImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width + left + right, height + top + bottom);

			// Y 轴
			int step = (max <= 30) ? 1 : ((max <= 60) ? 2 : ((max <= 90) ? 3 : ((max <= 120) ? 4 : ((max <= 150) ? 5 : ((max <= 180) ? 6 : ((max <= 210) ? 7 : max / 30))))));
			for (int i = 0; i <= max; i += step) {
				int y = (int) (height + top - ((double) i / max) * height);
				g.setColor(Color.BLACK);
				g.drawLine(left - 3, y, left, y);
				g.drawString(i + "", 8, y + 5);
				g.setColor(LIGHT_GRAY);
				g.drawLine(left, y, width + left, y);
			}

			// 坐标轴
			g.setColor(Color.BLACK);
			g.drawLine(left, top, left, height + top);
			g.drawLine(left, height + top, width + left, height + top);

			// 文字说明
			g.drawString("分配请求数", left - 10, top - 10);
			g.drawString("分", width + left + 5, height + top - 10);
			g.drawString("组", width + left + 5, height + top + 5);
			// The group length in the caption is taken only from the first span's start and end.
			g.drawString("分为" + spans.length + "组      每组时间跨度为" + TimeUtil.spanToString(spans[0].getEndTime() - spans[0].getStartTime()), left + 50, height + top + 15);

			// 记录
			int x;
			int y;
			Area a;
			for (int i = 0; i < spans.length; i++) {
				x = left + i * scale + 2;
				y = (int) (height + top - ((double) spans[i].getAmount() / max) * height);

				g.setColor(DEEP_GREEN);
				g.fillRect(x, y, scale - 3, height + top - y);
				a = new Area();
				a._rectangle = new Rectangle(x, y, scale - 3, height + top - y);
				a._tooltip = "<html>请求数:" + spans[i].getAmount() + "<br>记录时间:" + TimeUtil.format(spans[i].getStartTime(), "yyyy-MM-dd HH:mm:ss.SSS") + " - " + TimeUtil.format(spans[i].getEndTime(), "yyyy-MM-dd HH:mm:ss.SSS") + "</html>";
				_distributeAreas = (Area[]) ArrayUtil.addElement(_distributeAreas, a, Area.class);
			}
			g.dispose();
		} else {
			_distributeImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
	}

	public BufferedImage getAllocationImage() {
		return _allocationImage;
	}

	/**
	 * Linear scan in drawing order over the rectangles recorded while the chart was drawn. x and y
	 * are image pixel coordinates, and null means no bar contains the point.
	 */
	public String getAllocationImageTooltip(int x, int y) {
		for (int i = 0; i < _allocationAreas.length; i++) {
			if (_allocationAreas[i]._rectangle.contains(x, y)) {
				return _allocationAreas[i]._tooltip;
			}
		}
		return null;
	}

	public BufferedImage getCreationImage() {
		return _creationImage;
	}

	/**
	 * Same lookup as for allocations, over the creation bars.
	 */
	public String getCreationImageTooltip(int x, int y) {
		for (int i = 0; i < _creationAreas.length; i++) {
			if (_creationAreas[i]._rectangle.contains(x, y)) {
				return _creationAreas[i]._tooltip;
			}
		}
		return null;
	}

	public BufferedImage getDistributeImage() {
		return _distributeImage;
	}

	/**
	 * Same lookup, over the span bars.
	 */
	public String getDistributeImageTooltip(int x, int y) {
		for (int i = 0; i < _distributeAreas.length; i++) {
			if (_distributeAreas[i]._rectangle.contains(x, y)) {
				return _distributeAreas[i]._tooltip;
			}
		}
		return null;
	}

	public BufferedImage getProcessImage() {
		return _processImage;
	}

	/**
	 * Same lookup, over the process bars.
	 */
	public String getProcessImageTooltip(int x, int y) {
		for (int i = 0; i < _processAreas.length; i++) {
			if (_processAreas[i]._rectangle.contains(x, y)) {
				return _processAreas[i]._tooltip;
			}
		}
		return null;
	}

	public BufferedImage getTrendImage() {
		return _trendImage;
	}

	/**
	 * Same lookup over the trend dots. Where dots overlap, the series appended first for that
	 * record answers.
	 */
	public String getTrendImageTooltip(int x, int y) {
		for (int i = 0; i < _trendAreas.length; i++) {
			if (_trendAreas[i]._rectangle.contains(x, y)) {
				return _trendAreas[i]._tooltip;
			}
		}
		return null;
	}

	/**
	 * Inner hit-test record that pairs a drawn rectangle with its HTML tooltip. The enclosing
	 * class reads and writes its private fields directly.
	 */
	public class Area {

		private Rectangle _rectangle;
		private String _tooltip;
	}
}
