/*
 * Runs a data export on a SwingWorker background thread and picks one of three paths by the
 * engine's runtime type. An activity export is left wholly to the engine. A frame export pages
 * frames straight from the server into the engine. A table export loads frames into a private
 * ModuleTable window by window and lets the engine write from its visible rows. Both paged paths
 * fill missing time bounds with one-frame queries, fetch up to a chunk, move the window one second
 * past the last frame, and stop on an empty page, on the frame limit or on cancellation; at the
 * end they restore the table's export filter times and finish the engine.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.export.ExportActivity;
import com.fenrerix.trackgw.export.ExportEngine;
import com.fenrerix.trackgw.export.ExportFormat;
import com.fenrerix.trackgw.export.ExportFrames;
import com.fenrerix.trackgw.map.MapEngine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableCellRenderer;

public class ExportTask extends SwingWorker<Boolean, String>
{
    public static final int	    NMEA_EXPORT		    = 0;
    public static final int	    CSV_EXPORT		    = 1;
    public static final int	    KML_EXPORT		    = 2;
    public static final int	    PDF_EXPORT		    = 3;
    public static final int	    ACT_EXPORT		    = 4;
    /**
     * Set by done(), which SwingWorker runs after success, failure or cancellation, so pollers can
     * tell the task has ended.
     */
    public boolean		    done		    = false;
    private File		    file;
    private ArboNode		    node;
    private ModuleTable		    table;
    private List<String>	    fields;
    private int			    frameLimit;
    private Date		    startTime		    = null;
    private Date		    endTime		    = null;
    Color			    backgroundColor	    = new Color(255, 255, 255);
    Color			    alternateColor	    = new Color(240, 240, 255);
    Color			    selectionColor	    = new Color(192, 255, 48);
    private ExportEngine	    engine		    = null;
    private ExportFormat	    format		    = null;

    public ExportTask(File file, ArboNode node, int frameLimit, Date startTime, Date endTime, ExportEngine engine, List<String> fields, ExportFormat format) {
	this.file = file;
	this.node = node;
	this.frameLimit = frameLimit;
	this.startTime = startTime;
	this.endTime = endTime;
	this.fields = fields;
	this.format = format;
	this.engine = engine;
    }

    private Boolean exportActivity() {
	engine.initialize(this, file, format, fields);

	if (isCancelled())
	    return false;

	if (TrackGW.Request.ServerVersion >= 737)
	    TrackGW.Request.Service.logOperation(null, "Export activity");

	engine.output(0);
	return engine.finish();
    }

    private Boolean exportTable() {
	table = new ModuleTable();
	// The caller's bounds, which may be null, are kept here so the export filter can be reset to
	// them after startTime and endTime have been moved window by window.
	Date startFilterTime = startTime;
	Date endFilterTime = endTime;
	String nodeId = node.id;

	try {
	    List<TDataFrame> frames;
	    // A missing bound is filled from a one-frame query, with the sixth argument true for the
	    // start and false for the end (exportFrames passes format.chronological in that slot);
	    // with no frames the bound stays null and no rows are exported.
	    if (startTime == null && (frames = TrackGW.Request.Service.getFrames(nodeId, null, null, 1, true, true, null)).size() == 1)
		startTime = frames.get(0).time;
	    if (endTime == null && (frames = TrackGW.Request.Service.getFrames(nodeId, null, null, 1, true, false, null)).size() == 1)
		endTime = frames.get(0).time;

	    /*
	     * Get the field list for export
	     */
	    Vector<String> v = new Vector<>();
	    v.addAll(fields);
	    String[] fieldList = new String[v.size()];
	    v.copyInto(fieldList);
	    table.model.setFieldList(fieldList);

	    int total, done = 0;
	    // With no frame limit, the expected total is the server's count for the span; it is the
	    // divisor for the progress percentage.
	    if ((total = frameLimit) == 0)
		total = TrackGW.Request.Service.getFrameCount(nodeId, startTime, endTime, true);

	    /**
	     * Change period of time
	     */
	    table.model.setExportFilterTime(startTime, endTime);
	    table.model.clearUpToDate();
	    // The table is loaded once with a limit of one row before the engine is set up on it, and
	    // the removal that follows keeps that row out of the chunk loop's counts.
	    table.model.exportModule(node, 1, format.chronological, false);
	    table.model.waitUpToDate();
	    table.table.validate();

	    if (table.model.getRowCount() > 0) {
		table.model.removeRows(0, 0);
	    }

	    engine.initialize(table, file, format);

	    if (TrackGW.Request.ServerVersion >= 737)
		TrackGW.Request.Service.logOperation(nodeId, "Export frames");

	    if (format.exportMap) {
		MapEngine map = TrackGW.Action.getMap();
		if (map != null) {
		    JComponent comp = map.getComponent();
		    if (comp != null) {
			// Captures the map at its current on-screen size by printing the component into an RGB
			// image; a zero width or height makes BufferedImage throw, and the outer catch prints
			// it.
			BufferedImage im = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
			comp.print(im.getGraphics());
			engine.outputMap(im);
		    }
		}
	    }

	    if (format.exportTable) {
		// The filter comes from the shared ModuleTable instance, so rows hidden there are dropped
		// from the export too.
		RowFilter filter = ModuleTable.getInstance().model.getCurrentFilter();

		setProgress(0);

		// Each window loads at least 100 rows and at least one chunk; for example, chunkSize 250
		// gives 250 and chunkSize 50 gives 100.
		int prevCount = 0, max = 100;
		if (max < format.chunkSize)
		    max = format.chunkSize;

		if (startTime != null && endTime != null) {
		    for (;;) {

			// Once the end is before the start nothing is loaded, so count equals prevCount, the
			// remaining rows are flushed and the loop ends.
			if (!endTime.before(startTime)) {
			    table.model.setExportFilterTime(startTime, endTime);
			    table.model.clearUpToDate();
			    int lim = max;
			    if (frameLimit != 0 && frameLimit < lim)
				lim = frameLimit;
			    table.model.exportModule(node, lim, format.chronological, true);
			    table.model.waitUpToDate();
			    table.table.validate();

			    if (filter != null) {
				table.model.setFilter(filter);
			    }
			}

			if (isCancelled())
			    break;

			final int count = table.model.getRowCount();
			if (count == 0)
			    break;

			int tc = table.table.getRowCount();
			RowInfo f = table.model.getRowInfo(0);
			RowInfo l = table.model.getRowInfo(count - 1);
			// prevCount rows were carried over unwritten from the last window, so only the
			// difference is new: 130 rows with 30 carried adds 100.
			done += count - prevCount;
			System.out.println("Export Chunk:" + count + "/" + prevCount + " First:" + f.date + " Last:" + l.date + " tc:" + tc + " Limit:" + frameLimit + " Done:" + done + "/" + total);

			int pro;
			// SwingWorker.setProgress rejects values outside 0 to 100, which is why the percentage
			// is range-checked first.
			if ((pro = done * 100 / total) >= 0 && pro <= 100)
			    setProgress(done * 100 / total);

			// Remove model rows hidden by the filter
			if (filter != null) {
			    int rows[] = new int[tc];
			    for (int i = 0; i < tc; ++i)
				rows[i] = table.table.convertRowIndexToModel(i);

			    // Visible rows are walked from last to first so each removal lies above the
			    // indices still to be used, and a hidden run of more than three rows is cut down
			    // to its edge rows. For example, 10 model rows with only row 3 visible remove
			    // bounds (5, 8) and then (0, 2).
			    int end = count;
			    for (int i = rows.length - 1; i >= 0; --i) {
				int a = rows[i];
				if (end - a > 3)
				    table.model.removeRows(a + 2, end - 2);
				end = a;
			    }

			    if (end > 1)
				table.model.removeRows(0, end - 1);
			}

			boolean finish = false;
			// Rows are written only in whole chunks (130 visible rows with chunkSize 50 write 100
			// and carry 30), except on the final pass with no new rows, where all visible rows go
			// out.
			if (tc >= format.chunkSize || count == prevCount) {
			    int todo;
			    if (count != prevCount)
				todo = format.chunkSize * (tc / format.chunkSize);
			    else
				todo = tc;

			    // The limit is charged for the planned rows before writing, and reaching zero ends
			    // the export after this flush.
			    if (frameLimit != 0) {
				frameLimit -= todo;
				if (frameLimit <= 0)
				    finish = true;
			    }

			    if (todo > 0) {
				do {
				    // The engine returns how many visible rows it wrote; 0 ends the export,
				    // otherwise the model rows up to the one behind the last written view row are
				    // removed so the next write starts at the top.
				    int r = engine.output(todo);
				    System.out.println("EO:" + r + "/" + todo);
				    if (r == 0) {
					finish = true;
					break;
				    }
				    int end = table.table.convertRowIndexToModel(r - 1);
				    table.model.removeRows(0, end);
				    if ((todo -= r) <= 0)
					break;
				} while (count == prevCount || todo >= format.chunkSize);
			    }

			}

			if (count == prevCount || finish)
			    break;

			// Unwritten rows stay in the model and become the carried-over count for the next
			// window.
			prevCount = table.model.getRowCount();

			if (isCancelled())
			    break;

			if (format.chronological) {
			    // The next window starts one second past the last loaded row, in the export
			    // direction, so that row is not loaded again.
			    startTime = new Date(l.date.getTime() + 1000);
			}
			else {
			    endTime = new Date(l.date.getTime() - 1000);
			}
		    }
		}
	    }
	}
	catch (Exception err) {
	    err.printStackTrace();
	}

	// This is reached after success, cancellation or a caught error alike, and the result is
	// finish's alone, even after an error.
	table.model.setExportFilterTime(startFilterTime, endFilterTime);
	return engine.finish();
    }

    private Boolean exportFrames() {
	ExportFrames export = (ExportFrames) engine;
	// The private table exists here only so the filter times can be restored at the end; frames go
	// straight from the server to the engine.
	table = new ModuleTable();
	Date startFilterTime = startTime;
	Date endFilterTime = endTime;
	String nodeId = node.id;

	boolean failed = false;
	try {
	    List<TDataFrame> frames;
	    if (startTime == null && (frames = TrackGW.Request.Service.getFrames(nodeId, null, null, 1, true, true, null)).size() == 1)
		startTime = frames.get(0).time;
	    if (endTime == null && (frames = TrackGW.Request.Service.getFrames(nodeId, null, null, 1, true, false, null)).size() == 1)
		endTime = frames.get(0).time;

	    int total, done = 0;
	    if ((total = frameLimit) == 0)
		total = TrackGW.Request.Service.getFrameCount(nodeId, startTime, endTime, true);

	    export.initialize(file, format, nodeId);

	    if (TrackGW.Request.ServerVersion >= 737)
		TrackGW.Request.Service.logOperation(nodeId, "Export frames");

	    if (format.exportTable) {
		setProgress(0);

		int max = 100;
		if (max < format.chunkSize)
		    max = format.chunkSize;

		if (startTime != null && endTime != null) {
		    for (;;) {
			List<TDataFrame> list = new ArrayList<>();
			if (!endTime.before(startTime)) {
			    int lim = max;
			    if (frameLimit != 0 && frameLimit < lim)
				lim = frameLimit;
			    list = TrackGW.Request.Service.getFrames(nodeId, startTime, endTime, lim, true, format.chronological, null);
			}

			if (isCancelled())
			    break;

			final int count = list.size();
			if (count == 0)
			    break;

			done += count;
			int pro;
			if ((pro = done * 100 / total) >= 0 && pro <= 100)
			    setProgress(done * 100 / total);

			TDataFrame lastFrame = list.get(count - 1);
			export.output(list);

			// A limit of 250 with max 100 fetches 100, 100 and then a page capped at 50, after
			// which the limit reaches zero.
			if (frameLimit != 0 && (frameLimit -= count) <= 0)
			    break;

			if (format.chronological) {
			    startTime = new Date(lastFrame.time.getTime() + 1000);
			}
			else {
			    endTime = new Date(lastFrame.time.getTime() - 1000);
			}
		    }
		}
	    }
	}
	catch (Exception err) {
	    err.printStackTrace();
	    failed = true;
	}

	table.model.setExportFilterTime(startFilterTime, endFilterTime);
	// Unlike the table path, a caught error makes the result false even when finish succeeds.
	return export.finish() && !failed;
    }

    @Override
    protected Boolean doInBackground() throws Exception {

	if (isCancelled())
	    return false;

	// ExportActivity is tested before ExportFrames, so an engine of both types takes the activity
	// path, and any other engine goes through the table.
	if (engine instanceof ExportActivity)
	    return exportActivity();

	if (engine instanceof ExportFrames)
	    return exportFrames();

	return exportTable();
    }

    @Override
    public void done() {
	// Runs on the event thread; it clears the table's export flag and calls get only to print any
	// exception or cancellation from the background work.
	done = true;
	if (table != null)
	    table.model.setIsExport(false);

	try {
	    get();
	}
	catch (InterruptedException | ExecutionException | CancellationException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Public route to SwingWorker's protected final setProgress for code that holds this task,
     * such as an engine given it in exportActivity; the value must stay within 0 to 100.
     */
    public void setPro(int value) {
	super.setProgress(value);
    }

    /**
     * Lays out the tree depth-first, with each container laid out before its children.
     */
    public static void recursiveLayout(Component component) {
	component.doLayout();
	if (component instanceof Container) {
	    for (int i = 0; i < ((Container) component).getComponentCount(); ++i) {
		Component child = ((Container) component).getComponent(i);
		recursiveLayout(child);
	    }
	}
    }

    /**
     * A non-static inner class, so each renderer reads the colours of the task that created it.
     */
    public class CellStringRenderer extends JLabel implements TableCellRenderer
    {

	private static final long serialVersionUID	= 1L;

	public CellStringRenderer() {
	    super();
	    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
	    setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    String str;
	    // Cell values must be String or null; any other type fails this cast.
	    str = (String) value;
	    // Selected rows take selectionColor; otherwise odd rows take alternateColor and even rows
	    // backgroundColor.
	    setBackground(isSelected ? selectionColor : (row & 1) == 1 ? alternateColor : backgroundColor);

	    int lineHeight = table.getRowHeight();
	    int width = table.getColumnModel().getColumn(column).getPreferredWidth();

	    setMaximumSize(new Dimension(width, lineHeight));
	    FontMetrics fm = getFontMetrics(getFont());
	    Rectangle viewR = new Rectangle(0, 0, width, lineHeight);
	    Rectangle textR = new Rectangle(1, 1, 1, 1);
	    Rectangle iconR = new Rectangle(0, 0, 0, 0);

	    // Fits the text to the column's preferred width and the row height; layoutCompoundLabel
	    // returns the text clipped with an ellipsis when it does not fit.
	    str = SwingUtilities.layoutCompoundLabel(fm, str, null, getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), viewR, iconR, textR, 0);

	    setText(str);

	    return this;
	}
    }
}
