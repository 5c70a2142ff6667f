/*
 * Lets users drag selected nodes of a JCheckBoxTree and drop them onto a node of the same tree,
 * always as a move. createTransferable packs the selected ArboNode objects into a NodeTransferable
 * under NodeFlavor. canImport and importData read that array back through getArboNode.
 * Arbo.canMove decides whether each node may go under the drop target, and Arbo.moveNode performs
 * each move. exportDone does nothing, so the whole move happens on the import side.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.CrashReporter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ArboDragAndDrop extends TransferHandler
{
  private static final long serialVersionUID = 1L;
  /**
   * Private flavor whose transfer data is an ArboNode array; NodeTransferable offers only this
   * flavor, and canImport refuses anything else.
   */
  public static DataFlavor NodeFlavor = new DataFlavor(ArboNode.class,
      "x-private/ArboNode; class=<com.fenrerix.trackgw.arbo.ArboNode>;");
  protected ArboTreeModel model;
  protected Arbo          arbo;

  public ArboDragAndDrop(Arbo arbo, ArboTreeModel model)
  {
    super();
    this.arbo = arbo;
    this.model = model;
  }

  /**
   * Returns null after reporting when the transferable lacks NodeFlavor or its data cannot be
   * read; every caller treats null as a refused drop.
   */
  protected ArboNode[] getArboNode(Transferable t)
  {
    ArboNode result[] = null;
    try
    {
      result = (ArboNode[]) t.getTransferData(NodeFlavor);
    } catch (UnsupportedFlavorException e)
    {
      CrashReporter.reportCrash(e);
      e.printStackTrace();
    } catch (IOException e)
    {
      CrashReporter.reportCrash(e);
      e.printStackTrace();
    }
    return result;
  }

  public Icon getVisualRepresentation(Transferable t)
  {
    ArboNode n[] = getArboNode(t);
    if (n==null) return super.getVisualRepresentation(t);
    // The first dragged node's icon stands for the whole selection.
    return n[0].getIcon();
  }

  public int getSourceActions(JComponent c)
  {
    return MOVE;
  }

  /**
   * Collects the last component of each selected path, in selection order; that order becomes the
   * order of the moves in importData.
   */
  public Transferable createTransferable(JComponent c)
  {
    JCheckBoxTree tree = (JCheckBoxTree) c;
    TreePath paths[] = tree.getSelectionPaths();
    ArboNode nodes[] = new ArboNode[paths.length];
    for (int i = 0; i < paths.length; i++)
      nodes[i] = (ArboNode) paths[i].getLastPathComponent();
    return new NodeTransferable(this, nodes);
  }

  public void exportDone(JComponent c, Transferable t, int action)
  {
  }

  // ~ Inner classes
  // ----------------------------------------------------------------------------------

  public static class NodeTransferable implements Transferable
  {
    private ArboNode nodes[];

    /**
     * Holds the node array as given, without copying it.
     */
    public NodeTransferable(ArboDragAndDrop transferHandler, ArboNode[] nodes)
    {
      super();
      this.nodes = nodes;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
      if (!flavor.equals(NodeFlavor))
        throw new UnsupportedFlavorException(flavor);
      return nodes;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      return new DataFlavor[]
      {NodeFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      if (flavor.equals(NodeFlavor))
        return true;
      return false;
    }

  }

  /**
   * Refuses a drop that has no target row, and refuses the whole drop if Arbo.canMove rejects even
   * one dragged node.
   */
  public boolean canImport(TransferSupport support)
  {
    if (!support.isDataFlavorSupported(NodeFlavor))
      return false;
    ArboNode nodes[] = getArboNode(support.getTransferable());
    if (nodes == null)
      return false;
    JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
    TreePath tp = dl.getPath();
    if (tp == null)
      return false;
    ArboNode node = (ArboNode) tp.getLastPathComponent();

    boolean result = true;
    for (ArboNode n : nodes)
    {
      if (!arbo.canMove(n, node))
        result = false;
    }
    return result;
  }

  public boolean importData(TransferSupport support)
  {
    if (!canImport(support))
      return false;
    ArboNode nodes[] = getArboNode(support.getTransferable());
    if (nodes == null)
      return false;
    JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
    int newIndex = dl.getChildIndex();
    ArboNode parent = (ArboNode) dl.getPath().getLastPathComponent();
    // A group still marked stub goes through updateGroup before the child lookups below read its
    // children.
    if (parent.stub && (parent.type == ArboNode.NODE_TYPE_GROUP))
    {
      arbo.getTree().updateGroup(model, parent, false, null);
    }
    // The drop index counts the model's children, so it is mapped to the index of that same child
    // among the node's own children. An index of -1 (a drop onto the node itself) or an index past
    // the model's last child appends.
    if ((newIndex == -1) || (newIndex >= model.getChildCount(parent)))
      newIndex = parent.getChildCount();
    else
      newIndex = parent.getIndex((TreeNode) model.getChild(parent, newIndex));
    // A moved node that already sits under the parent before the insertion point leaves a gap, so
    // the target shifts down by one. Example: children A,B,C,D and A dropped before D give index
    // 3, then 2, then B,C,A,D. The increment after each move keeps the dragged nodes consecutive,
    // in drag order.
    for (ArboNode n : nodes)
    {
      ArboNode existsthen = parent.childById(n.type, n.id);
      if ((existsthen != null) && (parent.getIndex(existsthen) >= 0))
        if (parent.getIndex(existsthen) < newIndex)
          newIndex--;
      arbo.moveNode(n, parent, newIndex);
      newIndex++;
    }
    return true;
  }
}
