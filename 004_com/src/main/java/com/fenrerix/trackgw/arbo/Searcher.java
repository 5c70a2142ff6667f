/*
 * Background search for SearchGUI. The worker sends the typed text to the search service as a
 * pattern. On the Swing thread it then replaces the dialog's results and releases the
 * "searchItems" key.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.OnceScheduler;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.trackgw.TrackGW;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.SwingWorker;

class Searcher extends SwingWorker<List<TItem>,Void> {

    private String searchText;
    private SearchGUI gui;

    public Searcher(SearchGUI gui,String searchText) {
        super();
        this.gui = gui;
        this.searchText = searchText;
    }
    
    protected void done() {
        try {
            gui.resultLst.clearSelection();
            DefaultListModel mod = (DefaultListModel) gui.resultLst.getModel();
            mod.removeAllElements();
            // get rethrows a failure of doInBackground. The list is already cleared by then, so a
            // failed search shows no results.
            List<TItem> tsList = get();
            for( TItem item : tsList ) {
                mod.addElement(item);
            }  
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Outside the try, so the key is released even when the search failed.
        OnceScheduler.release("searchItems");
        super.done();
    }
    
    protected List<TItem> doInBackground() throws Exception {
        return TrackGW.Request.Service.searchItems(
                new StringBuilder(".*").append(searchText).append(".*").toString(),null);
    }    
}
