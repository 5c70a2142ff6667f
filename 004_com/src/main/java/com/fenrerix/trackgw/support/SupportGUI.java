/*
 * A panel module with three text panes, news, download and credits, whose contents are fetched as
 * localized global documents. The constructor builds the layout first, then starts one
 * DocumentLoader per pane. Each loader looks its document up off the event thread and sets the
 * pane text when done. Clicked links in the download and credits panes go through
 * htmlHyperlinkUpdate to the desktop browser. The table, node and panel callbacks are empty, so
 * selection never changes what the panel shows.
 */
package com.fenrerix.trackgw.support;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URI;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SupportGUI extends JPanel implements PanelModule {
    private static final long serialVersionUID = 1L;

    /**
     * Used by getTitle; initComponents loads its own local bundle with the same base name.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    /**
     * Tries the document for the current language, then falls back to English: baseName "sa.news"
     * with Lang "FR" looks up "sa.news.fr", then "sa.news.en". Returns null when neither exists,
     * and DocumentLoader then leaves the pane empty.
     */
    public static TDocument getLocalizedDocument(String baseName) {
    	TDocument doc;
		if ((doc = TrackGW.Request.getGlobalDocument(baseName + "." + TrackGW.Lang.toLowerCase())) == null) {
			doc=TrackGW.Request.getGlobalDocument(baseName + ".en");
		}
		return doc;
    }

	
    public SupportGUI() {
        // initComponents must run before the loaders are built, because each DocumentLoader
        // captures the pane field at construction and a null pane would make its done fail.
        initComponents();
        
        (new DocumentLoader("sa.news",newsArea)).execute();
        (new DocumentLoader("sa.download",downloadPane)).execute();
        (new DocumentLoader("sa.credits",creditsPane)).execute();
    }


    private void browse(URI uri) {
        if (Desktop.isDesktopSupported()) {
            Desktop dt = Desktop.getDesktop();
            try {
                dt.browse(uri);
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
        }
    }

    /**
     * hyperlink clicked
     * 
     * @param e
     *            event data
     */
    final void htmlHyperlinkUpdate(HyperlinkEvent e) {
        // Same rule as JClickableHtml: only ACTIVATED events open a link, and any failure to build
        // the URI, such as a null URL, is printed.
        if (HyperlinkEvent.EventType.ACTIVATED != e.getEventType())
            return;

        try {
            String url = e.getURL().toString();
            browse(new URI(url));
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        label10 = new JLabel();
        label1 = new JLabel();
        newsSp = new JScrollPane();
        newsArea = new JTextPane();
        scrollPane2 = new JScrollPane();
        downloadPane = new JEditorPane();
        label2 = new JLabel();
        scrollPane1 = new JScrollPane();
        creditsPane = new JEditorPane();
    	
        //======== this ========
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[3];
        ((GridBagLayout)getLayout()).rowHeights = new int[5];
        ((GridBagLayout)getLayout()).rowHeights[3] = 200;
        ((GridBagLayout)getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 1.0, 0.0, 0.0, 1.0E-4};

        //---- label10 ----
        label10.setText(bundle.getString("CreditsGUI.News"));
        // Unlike the other labels, which bold their current font, this one uses a fixed Tahoma
        // bold 11.
        label10.setFont(new Font("Tahoma", Font.BOLD, 11));
        // In the grid set above, extra width splits 3:1 between the news and download columns
        // through their weightx values. Every component has weighty 0, so extra height goes to row
        // 1, and row 3 keeps a minimum height of 200 pixels.
        add(label10, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- label1 ----
        label1.setText(bundle.getString("CreditsGUI.Download"));
        label1.setFont(label1.getFont().deriveFont(label1.getFont().getStyle() | Font.BOLD));
        add(label1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- newsArea ----
        newsArea.setEditable(false);
        // Unlike the other two panes, newsArea gets no HTML content type and no hyperlink
        // listener.
        newsSp.setViewportView(newsArea);
        add(newsSp, new GridBagConstraints(0, 1, 1, 1, 3.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //======== downloadPane ========
        downloadPane.setContentType("text/html");
        downloadPane.setEditable(false);
        downloadPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                htmlHyperlinkUpdate(e);
            }
        });
        scrollPane2.setViewportView(downloadPane);
        // A gridheight of 3 makes the download pane span rows 1 to 3, beside the news pane, the
        // credits label and the credits pane.
        add(scrollPane2, new GridBagConstraints(1, 1, 1, 3, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- label2 ----
        label2.setText(bundle.getString("CreditsGUI.Credits"));
        label2.setFont(label2.getFont().deriveFont(label2.getFont().getStyle() | Font.BOLD));
        add(label2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        //======== creditsPane ========
        creditsPane.setContentType("text/html");
        creditsPane.setEditable(false);
        creditsPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                htmlHyperlinkUpdate(e);
            }
        });
        scrollPane1.setViewportView(creditsPane);
        // Credits sit under their label in column 0, at least as tall as the 200-pixel row 3.
        add(scrollPane1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Created in initComponents and handed to the DocumentLoaders by the constructor.
     */
    private JLabel label10;
    private JLabel label1;
    private JScrollPane newsSp;
    private JTextPane newsArea;
    private JScrollPane scrollPane2;
    private JEditorPane downloadPane;
    private JLabel label2;
    private JScrollPane scrollPane1;
    private JEditorPane creditsPane;

	@Override
	public boolean isTableBased() {
		return false;
	}

	/**
	 * This and the node and panel callbacks below do nothing; the panel's content comes only from
	 * the loaders.
	 */
	@Override
	public void tableSelect(ModuleInfo ModuleInfo, RowInfo rowInfo) {
		// do nothing
	}

	@Override
	public double getViewRatio() {
		return 0;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public String getTitle() {
		// Uses the same bundle key as the download label.
		return bundle.getString("CreditsGUI.Download");
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("iconWelcome.png");
	}

	@Override
	public void selectNode(ArboNode node) {
		// do nothing
	}

	@Override
	public void checkNode(ArboNode node) {
		// do nothing
	}

	@Override
	public void updateNode(ArboNode node) {
		// do nothing
	}

	@Override
	public void uncheckNode(ArboNode node) {
		// do nothing
	}

	@Override
	public void overrideTableFields(Vector<String> fields, Vector<ModuleInfo> modinfos,
			boolean isLocal, boolean isAdmin) {
		// do nothing
	}

	@Override
	public void selectPanel(PanelModule panelModule) {
		// do nothing
	}

	@Override
	public boolean activeOnly() {
		return false;
	}

	// loads a localized global document in the background and shows it in the given pane
	static class DocumentLoader extends SwingWorker<TDocument, Void> {
		/**
		 * The name passed to getLocalizedDocument and the pane whose text done replaces are fixed
		 * at construction. A SwingWorker runs only once, so reloading a pane needs a new loader.
		 */
		private String documentName;
		private JEditorPane pane;

		/**
		 * Runs on the event dispatch thread. A null document leaves the pane empty. Exceptions
		 * from get(), such as a failed lookup or interruption, are printed.
		 */
		@Override
		protected void done() {
			try {
				// done is called after doInBackground has finished, so get() does not block here.
				TDocument d=get();
				if(d!=null) {
					// The pane's content type decides how this text is rendered, as HTML for
					// download and credits.
					pane.setText(d.content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.done();
		}

		public DocumentLoader(String documentName, JEditorPane pane) {
			this.documentName = documentName;
			this.pane = pane;
		}

		@Override
		protected TDocument doInBackground() throws Exception {
			// Runs on a worker thread, which keeps the global-document lookup off the event
			// dispatch thread.
			return SupportGUI.getLocalizedDocument(documentName);
		}
	}
}
