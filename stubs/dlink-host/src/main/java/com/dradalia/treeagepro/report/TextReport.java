// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's text report: rows of text cells.
 */
public class TextReport
{
	private final List<String[]> rows = new ArrayList<String[]>();

	public void addRow(String... cells)
	{
		rows.add(cells);
	}

	public List<String[]> getRows()
	{
		return rows;
	}
}
