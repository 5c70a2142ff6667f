/*
 * Holds lists of items and configurations, plus lists of data frames keyed by string, as public
 * fields with no behaviour.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TItem;

import java.util.List;
import java.util.Map;

public class JsonArchive {
	public List<TItem> items;
	public List<TConfiguration> confs;
	public Map<String, List<TDataFrame>> frames;
}
