/*
 * A Swing table that lists permission levels as rows and permissions as columns, with a radio in
 * column 0 marking the lead-selected row and checkboxes for each permission. setLevels builds a
 * PermissionTableModel that turns each level's colon-separated perms string into a bit mask over
 * the sorted permissions the service reports, keeping unlisted ones aside. setMode must run before
 * setLevels, because groupId is read when the model and column layout are built. With no group,
 * checkbox edits go into a separate custom permission string for the selected row; with a group
 * they change row masks, which getLevels writes back into the PermissionsInfo objects.
 */
package com.fenrerix.trackgw.users;

import com.fenrerix.neotrack.dto.PermissionDescription;
import com.fenrerix.neotrack.dto.PermissionsInfo;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class PermissionTable extends JTable{
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Model columns 0 to 3 are the selection radio, hidden flag, level name and rank, so
	 * permission k sits at model column k+4 and at bit k of its row mask.
	 */
	public static final int reservedCols = 4;
	/**
	 * Background for a selected cell the model reports as editable; both renderers use it so the
	 * cells a user can change stand out in the selected row.
	 */
	public static final Color colorEditable = new Color(128,255,128);  
	/**
	 * Passed to every new model in setLevels; null selects custom-permission mode, non-null
	 * selects group mode, where rows with a matching groupId are editable.
	 */
	private String groupId;
	
	/**
	 * A column class of its own for column 0, so the table uses RadioCellRenderer there instead of
	 * the Boolean checkbox renderer.
	 */
	public static class BoolSel{
		public BoolSel(boolean s){sel=s;}
		public boolean sel;
	}
	
	public static class RadioCellRenderer implements TableCellRenderer 
	{
	    private JRadioButton radio;
	    private PermissionTable owner;
	    
	    public RadioCellRenderer(PermissionTable o) 
	    {
	        this.owner = o;
	        radio = new JRadioButton();
	    }
	 
	    /* 
	     * This method is called each time a cell in a column 
	     * using this renderer needs to be rendered.
	     */
	    public Component getTableCellRendererComponent(JTable table, Object value,
	                                                   boolean isSelected, boolean hasFocus, 
	                                                   int row, int column) 
	    {
	                radio.setSelected(((BoolSel)value).sel);
	                // The view column is converted to a model index because setLevels removes
	                // columns from the column model in custom mode, so view and model indices
	                // differ.
	                boolean canEdit = table.getModel().isCellEditable(row, table.convertColumnIndexToModel(column));
	    	        Color bc = isSelected?owner.getSelectionBackground():owner.getBackground();
	    	        if(canEdit && isSelected)bc = colorEditable;
	                radio.setBackground(bc);
	                return radio;
	    }
	}
	
	public static class CheckboxCellRenderer implements TableCellRenderer {
	    TableCellRenderer
			delegate;
	    private PermissionTable owner;
	    
	    
	    public CheckboxCellRenderer(PermissionTable o, TableCellRenderer r) {
	        this.delegate = r;
	        owner = o;
	    }
 
	    public Component getTableCellRendererComponent(JTable table, Object value, 
	                                                   boolean isSelected, boolean hasFocus, 
	                                                   int row, int column) 
	    {
	    	// The delegate is the table's original Boolean renderer, so the checkbox look is kept
	    	// and only the background is replaced.
	    	Component comp = delegate.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
	        boolean canEdit = table.getModel().isCellEditable(row, table.convertColumnIndexToModel(column));
	        Color bc = isSelected?owner.getSelectionBackground():owner.getBackground();
	        if(canEdit && isSelected)bc = colorEditable;
	        comp.setBackground(bc);
	        return comp;
	    }
	}

	/**
	 * Draws header text turned 90 degrees so narrow 30-pixel permission columns can carry long
	 * names; setLevels shares one instance across all columns, and text holds the value of the
	 * latest call.
	 */
	public static class HeaderRenderer extends JComponent implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		JLabel label = new JLabel();
		
		String text = "";

		@Override
		protected void paintComponent(Graphics g) {
			    Rectangle b = getBounds();
			    Graphics2D g2 = (Graphics2D)g;

			    FontMetrics fm = g.getFontMetrics();
			    int h = fm.getHeight();

			    // Moves the origin to the bottom edge with the baseline centred: width 30, line
			    // height 16 and descent 4 give x = 23 - 4 = 19; the rotation then makes the text
			    // read upwards.
			    g2.translate((b.width+h)/2-fm.getDescent(), b.height);
			    g2.rotate(-Math.PI / 2.0);
			    g2.drawString(text, 0, 0);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			   text = column>=0 ? (String)value : "";
			    FontMetrics fm = getFontMetrics(label.getFont());
			    int w = SwingUtilities.computeStringWidth(fm, text);
			    int h = fm.getHeight();

			    // Width and height are swapped relative to the string, height being the text
			    // width, to match the rotated drawing.
			    setBounds(0,0, h, w);

			    return this;
		}

	}

	
	/**
	 * An inner class rather than a static one, because several methods read the enclosing table's
	 * selection model to find the lead selected row.
	 */
	public class PermissionTableModel extends AbstractTableModel
	{
		 private static final long serialVersionUID = 1L;

		 ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		 
		 /**
		  * Rows in reverse order of the input array; lperms holds each row's bit mask and lextra
		  * its unlisted permissions as a string beginning with ":".
		  */
		 Vector<PermissionsInfo> levels = new Vector<PermissionsInfo>();
		 Vector<Long> lperms = new Vector<Long>();
		 Vector<String> lextra = new Vector<String>();
		 List<PermissionDescription> perms = new ArrayList<PermissionDescription>();
		 private String group;
		 /**
		  * Custom permission string in ":a:b:" form, used only when group is null; null means no
		  * custom set.
		  */
		 private String cperms;
		 int currentLevel = 0;
		 
		 public PermissionTableModel(PermissionsInfo[] levels, String group)
		 {
			 this.group = group;
			 // The table's constructor passes null, giving a model with no rows and only the
			 // reserved columns.
			 if(levels==null) return;
			 perms.clear();

			 Set<String> uniq = new HashSet<String>();
			 List<String> names = new ArrayList<String>();
			 
			 // Splitting on ":" yields empty strings at the ends, which are skipped.
			 for(PermissionsInfo info:levels)
				 for(String perm:info.perms.split(":"))
					 if(perm.length()>0)uniq.add(perm);
			 // Only permissions that both the service lists and some level uses become columns, so
			 // the column set depends on the input.
			 for(PermissionDescription pd:TrackGW.Request.Service.getAllPermissions())
			 {
				 if(!uniq.contains(pd.permission)) continue;
				 perms.add(pd);
			 }
			 
			 Collections.sort(perms, new Comparator<PermissionDescription>() 
			 {
				public int compare(PermissionDescription o1,
						PermissionDescription o2) {
					return o1.permission.compareTo(o2.permission);
				}
			 });

			 // names mirrors the sorted perms, so names.indexOf(perm) is the bit position for that
			 // permission.
			 for(PermissionDescription pd:perms) names.add(pd.permission);
			 
			 this.levels.clear();
			 this.lperms.clear();
			 // With no group, hidden levels are skipped, so a row index need not match the
			 // reversed array index.
			 for (int i = levels.length - 1; i >= 0; --i){
				 
				  if(group==null && levels[i].hidden)continue;
				  this.levels.add(levels[i]);
				  Long p = 0L; 
				  // Perms the service does not list get no bit and are written back unchanged.
				  String extra = ":";
				  for(String perm:levels[i].perms.split(":"))
					 if(perm.length()>0 && names.indexOf(perm)>=0)p |= 1L << names.indexOf(perm);
					 else if(perm.length()>0)extra += perm+":";
				  lperms.add(p);
				  lextra.add(extra);
			 	}
		 }
		 
		 public String getColumnName(int column)
		 {
			 if(column >= perms.size()+reservedCols)return null;
			 if(column == 0) return "";
			 if(column == 1) return bundle.getString ( "UserPerm.H.Hidden" );
			 if(column == 2) return bundle.getString ( "UserPerm.H.Level" );
			 if(column == 3) return bundle.getString ( "UserPerm.H.Rank" );
			 return perms.get(column-reservedCols).name;
		 }
		 
		 
		 public String getColumnTip(int column)
		 {
			 if(column >= perms.size()+reservedCols)return null;
			 if(column == 0) return "";
			 if(column == 1) return bundle.getString ( "UserPerm.D.Hidden" );
			 if(column == 2) return bundle.getString ( "UserPerm.D.Level" );
			 if(column == 3) return bundle.getString ( "UserPerm.D.Rank" );
			 if(column >= reservedCols) return perms.get(column-reservedCols).description ;
			 return null;
		 }

		 
		 
		 /**
		  * Scans from the last row to the first, keeping the lowest row whose level does not
		  * exceed the argument; row levels [30, 20, 10] and level 25 give 2, then 1, and 30 leaves
		  * it at 1.
		  */
		 public int levelToIndex(int level)
		 {
			 if(levels .size()==0) return -1;
			 int index = -1;
			 for (int i = levels .size() - 1; i >= 0; --i)
				 if(levels.get(i).level <= level)index = i; 
			 return index;
		 }
		 
		 public int indexToLevel(int index)
		 {
			 // No selection (-1) or an out-of-range index maps to level 0.
			 if(index==-1 || index>= levels .size())return 0;
			 return levels.get(index).level;
		 }
		 
		 public String getLevelDescription(int level)
		 {
			 int index = levelToIndex(level);
			 if(index==-1)return "";
			 return levels .get(index).description;
		 }
		 
		 public boolean isCellEditable(int row, int column)
		 {
			 boolean curLevel = group!=null&&group.equals(levels.get(row).groupId);
			 if(column==0)return false;
			 // The hidden flag can be changed only on rows that do not belong to the current
			 // group.
			 if(column==1)return curLevel? false:true;
			 if(column==2)return false;
			 if(column==3)return false;
			 int sel = getSelectionModel().getLeadSelectionIndex();
			 // In custom mode only the lead-selected row's permission cells are editable, and only
			 // where the level's mask already has the bit, so the custom set can only narrow that
			 // level's permissions.
			 if(group==null)
				 return sel!=row ? false:
					 (lperms.get(row) & (1L<<(column-reservedCols)))!=0;
			 return curLevel;
		 }

		 public Class<?> getColumnClass(int columnIndex)
		 {
			 if(columnIndex==0)return BoolSel.class;
			 if(columnIndex==2)return String.class;
			 if(columnIndex==3)return Integer.class;
			 return Boolean.class;
		 }
		 
		 
		 public int getColumnCount() {
			 return perms.size()+reservedCols;
		 }

		 public int getRowCount() {
			 return levels.size();
		 }

		 public Object getValueAt(int row, int column) 
		 {
			 // Built fresh from the selection on each call rather than stored.
			 if(column==0) return new BoolSel(getSelectionModel().getLeadSelectionIndex()==row); 
			 if(column==1) return levels.get(row).hidden;
			 if(column==2) return levels.get(row).name;
			 if(column==3) return levels.get(row).level;
			 boolean val = (lperms.get(row) & (1L<<(column-reservedCols))) != 0;
			 
			 // On the selected row in custom mode, a permission the level grants shows unchecked
			 // unless the custom string contains ":name:"; other rows show the level mask.
			 if(group==null && cperms!=null
					 && row == getSelectionModel().getLeadSelectionIndex()
					 && !cperms.contains(":"+perms.get(column-reservedCols).permission+":"))
				val = false;
			 
			 return new Boolean(val);
		 }
		 
		 public void setValueAt(Object value, int row, int column) 
		 {
			 if(column==1) levels.get(row).hidden = (Boolean)value;
			 if(column==2) levels.get(row).name = value.toString();
			 if(column==3) levels.get(row).level = (Integer)value;
			 if(column>=reservedCols)
			 {
				 if(group==null)
				 {
					 // The first edit seeds the custom string from the row's own perms string.
					 if(cperms==null)cperms = levels.get(row).perms;
					 String p = perms.get(column-reservedCols).permission;
					 if((Boolean)value)cperms = cperms + p + ":";
					 else {
						 String msk = ":"+p+":";
                         int idx = cperms.indexOf(msk);
                         // Cuts ":p" and keeps the following colon: removing b from ":a:b:c:"
                         // finds idx 2 and joins ":a" with ":c:" into ":a:c:".
                         if(idx>=0)cperms=cperms.substring(0, idx)+cperms.substring(idx+p.length()+1);
					 }
				 }
				 else
				 {
					 Long prm = lperms.get(row);
					 // In group mode the edit sets or clears bit k of the row mask instead.
					 prm = (Boolean)value ? prm|(1L<<(column-reservedCols)):
						 prm & ~(1L<<(column-reservedCols));
					 lperms.set(row,prm);
				 }
			 }
			 super.setValueAt(value, row, column);
		 }
		 
		 
		 
		public Map<Integer, PermissionsInfo> getLevels() {
			Map<Integer, PermissionsInfo> levels = new HashMap<Integer, PermissionsInfo>();
			for (int i=0;i< this.levels.size(); ++i) {
				PermissionsInfo
					info = this.levels.get(i);
				 long
					 p = lperms.get(i),
					 m = 1;
				 int pn = 0;
				 info.perms = lextra.get(i);
				 // This rebuilds ":a:c:" from the bits, after the perms the service does not list,
				 // stopping once no set bits remain. It overwrites perms on the stored PermissionsInfo
				 // objects. Rows sharing a level number collapse to the last one.
				 while(p>0L)
				 {
					 if((p&m)!=0) info.perms += perms.get(pn).permission+":";
					 p>>=1;
					 pn++;
				 }
				 levels.put(info.level, info);
			 }
			return levels;
		}
		
		/**
		 * Adds a leading and trailing colon so the ":name:" checks in getValueAt and the removal
		 * in setValueAt can match the first and last names; null clears the set.
		 */
		public void setCustomPerms(String perms)
		{
			cperms = perms;
			if(cperms!=null)
			{
				if(!cperms.startsWith(":"))cperms=":"+cperms;
				if(!cperms.endsWith(":"))cperms=cperms+":";
			}
		}
		
		public String getCustomPerms()
		{
			return cperms;
		}
		
	}
	 

	public int getSelectedLevel() 
	{
		PermissionTableModel model = (PermissionTableModel)getModel();
		// The lead row index becomes a level number, or 0 when nothing is selected.
		return model.indexToLevel(getSelectionModel().getLeadSelectionIndex());
	}

	public void setSelectedLevel(int level) 
	{
		PermissionTableModel model = (PermissionTableModel)getModel();
		int index = model.levelToIndex(level);
		getSelectionModel().setSelectionInterval(index, index);
		((PermissionTableModel)getModel()).setCustomPerms(null);
	}
	
	
	protected JTableHeader createDefaultTableHeader(){
		return new JTableHeader(columnModel){
			public String getToolTipText(MouseEvent e) {
			      java.awt.Point p = e.getPoint();
			      // The view column under the mouse is mapped to its model index, since custom
			      // mode removes columns from the view.
			      int index = columnModel.getColumnIndexAtX(p.x);
			      int realIndex = columnModel.getColumn(index).getModelIndex();
			      return ((PermissionTableModel)getModel()).getColumnTip(realIndex);
			    }
		};
	}

	public PermissionTable() {
		super();
		
		// groupId is still null here, so the initial empty model uses the custom-mode layout.
		setLevels(null);
		setDefaultRenderer(Boolean.class, new CheckboxCellRenderer(this, getDefaultRenderer(Boolean.class)));
		setDefaultRenderer(BoolSel.class, new RadioCellRenderer(this));
	}

	public void setLevels(PermissionsInfo[] levels) 
	{
		PermissionTableModel model = 
			new PermissionTableModel(levels, groupId);
		setModel(model);
		getColumnModel().getColumn(2).setMinWidth(100);
		int first = 2;
		if(groupId==null)
		{
			// Rank (3) is removed before hidden (1) so index 1 still points at the hidden column;
			// afterwards the view holds radio, name, then permissions from view column 2.
			getColumnModel().removeColumn(getColumnModel().getColumn(3));
			getColumnModel().removeColumn(getColumnModel().getColumn(1));
		}
		else 
		{
			// In group mode all four reserved columns stay, so permissions start at view column 4.
			first=4;
            getColumnModel().getColumn(1).setPreferredWidth(30);
            getColumnModel().getColumn(1).setMinWidth(30);
			
		}
		getColumnModel().getColumn(0).setPreferredWidth(30);
		getColumnModel().getColumn(0).setMinWidth(30);
		int count = getColumnModel().getColumnCount();
		HeaderRenderer headerRenderer = new HeaderRenderer();
		for(int i=0;i<count;i++)getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
		for(int i=first;i<count;i++)
		{
			getColumnModel().getColumn(i).setPreferredWidth(30);
			getColumnModel().getColumn(i).setMinWidth(30);
		}
		
	}

	public String getLevelDesc(int level) {
		PermissionTableModel model = 
			(PermissionTableModel)getModel();
		return model.getLevelDescription(level);
	}

	public Map<Integer, PermissionsInfo> getLevels() {
		PermissionTableModel model = 
			(PermissionTableModel)getModel();
		return model.getLevels();
	}

	public void setMode(String group) 
	{
		// Only takes effect at the next setLevels, which builds a new model and column layout.
		groupId = group;
	}

	public void setCustomPerms(String perms) {
		((PermissionTableModel)getModel()).setCustomPerms(perms);
	}

	public String getCustomPerms() {
		return ((PermissionTableModel)getModel()).getCustomPerms();
	}
	

}
