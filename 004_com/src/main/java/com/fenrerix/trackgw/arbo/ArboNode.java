/*
 * Builds the tree node for one server item and identifies it by id, a numeric type code and a
 * name. createNode picks a subclass from the item's class, and groups use this base class. equals
 * compares id, type, name and stub, and updateFrom copies those fields from a fresh node, so the
 * tree can be refreshed in place. Display names depend on the profile and on mission references.
 * Icons come from a cached TaggedIcon, whose tags are derived from mission dates. The lookup
 * helpers search direct children, the subtree, or the groups along the path from the root.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TMapAnnotation;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TPlaceholder;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.trackgw.MainApplet;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.ServerFlavour;
import com.fenrerix.trackgw.TrackGW;

import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNode extends DefaultMutableTreeNode implements TaggedIcon.TaggableIcon
{
  private static final long serialVersionUID = 1L;

  public String             name;
  public TItem              item;
  public String             id;
  public int                type;
  public final static int   NODE_TYPE_GROUP         = 0;
  public final static int   NODE_TYPE_BALISE        = 1;
  public final static int   NODE_TYPE_GEOFENCE      = 2;
  public final static int   NODE_TYPE_USER          = 3;
  public final static int   NODE_TYPE_SIMCARD       = 4;
  public final static int   NODE_TYPE_CREDIT        = 5;
  public final static int   NODE_TYPE_MAPANNOTATION = 6;
  public final static int   NODE_TYPE_SMARTPHONE    = 7;
  public final static int   NODE_TYPE_PLACEHOLDER   = 8;
  /**
   * Combined with AND in updateFrom, so once a node stops being a stub it stays so. A dropped-on
   * group that is still a stub is updated first.
   */
  public boolean            stub;
  public boolean            checkbox;
  public boolean            selected;
  public transient Vector<ArboNode> modelState;
  public int                order;
  public Date               ts;
  /**
   * Built lazily by getIcon and not serialized, so it is rebuilt on first use after
   * deserialization.
   */
  private transient Icon              icon;

  /**
   * Copies item data and identity from a fresh node. Children, checkbox, selection, stats and the
   * cached icon are left untouched.
   */
  public void updateFrom(ArboNode node)
  {
    item = node.item;
    name = node.name;
    type = node.type;
    id = node.id;
    ts = node.ts;
    stub = stub && node.stub;
  }

  /**
   * Uses null-safe string comparison on id and name. The item and the children play no part, so
   * two nodes for the same item with different contents can still be equal.
   */
  public boolean equals(Object node)
  {
    if (!(node instanceof ArboNode)) return false;
    ArboNode n = (ArboNode) node;
    return stringEquals(this.id, n.id) && (this.type == n.type) && stringEquals(this.name, n.name) && (this.stub == n.stub);
  }

  /**
   * A group reports itself as a non-leaf even with no children.
   */
  public boolean isLeaf()
  {
    if (type == NODE_TYPE_GROUP) return false;
    return super.isLeaf();
  }

  /**
   * While the node is being edited, the raw name is shown so the editor works on the stored name
   * and not on the reference-decorated form.
   */
  public String toString()
  {
    if (Arbo.isEditing(this)) return name;
    return getName();
  }

  public String getId()
  {
    return id;
  }

  /**
   * The first matching instanceof test wins, so the order of the tests decides the type of an item
   * that matches several classes. Items of no listed class give -1.
   */
  public static int getTypeForTItem(TItem t)
  {
    int type = -1;
    if (t instanceof TPlaceholder) type = ArboNode.NODE_TYPE_PLACEHOLDER;
    else if (t instanceof TSmartphone) type = ArboNode.NODE_TYPE_SMARTPHONE;
    else if (t instanceof TModule) type = ArboNode.NODE_TYPE_BALISE;
    else if (t instanceof TGeofence) type = ArboNode.NODE_TYPE_GEOFENCE;
    else if (t instanceof TUser) type = ArboNode.NODE_TYPE_USER;
    else if (t instanceof TSimCard) type = ArboNode.NODE_TYPE_SIMCARD;
    else if (t instanceof TCredit) type = ArboNode.NODE_TYPE_CREDIT;
    else if (t instanceof TGroup) type = ArboNode.NODE_TYPE_GROUP;
    else if (t instanceof TMapAnnotation) type = ArboNode.NODE_TYPE_MAPANNOTATION;
    return type;
  }

  /**
   * arboStats holds per-type counts taken from TItemInfo.typeCounts. It is filled only for group
   * items and stays null otherwise, or when no info is found.
   */
  public Map<String, Integer> arboStats    = null;
  public int                  arboCount    = -1;

  /**
   * Needs a non-null item. For a group on server version 957 or later with no info passed in, it
   * makes one service call for this id to get the counts.
   */
  public ArboNode(TItem item, boolean checkbox, TItemInfo info)
  {
    super();
    this.item = item;
    this.name = item.name;
    this.id = item.id;
    this.type = getTypeForTItem(item);

    selected = false;
    this.checkbox = checkbox;
    ts = item.DBtimestamp;

    if (item instanceof TGroup && TrackGW.Request.ServerVersion >= 957) // Groups :
                                                                       // do stats
    {
      if (info == null)
      {
        Map<String, TItemInfo> c = TrackGW.Request.Service.getItemsInfo(new String[]
        { id }, false, false);
        info = c.get(id);
      }
      if (info != null) arboStats = info.typeCounts;
    }
  }

  /**
   * Two nulls count as equal; one null against a string does not.
   */
  public static boolean stringEquals(String s1, String s2)
  {
    if ((s1 == null) && (s2 == null)) return true;
    if (s1 == null || s2 == null) return false;
    return s1.equals(s2);
  }

  /**
   * Groups use this base class, so the group case matches every node. An unknown type code never
   * matches.
   */
  public static boolean kindOf(ArboNode n, int type)
  {
    switch (type)
    {
    case NODE_TYPE_GROUP:
      return n instanceof ArboNode;
    case NODE_TYPE_BALISE:
      return n instanceof ArboNodeModule;
    case NODE_TYPE_GEOFENCE:
      return n instanceof ArboNodeGeofence;
    case NODE_TYPE_USER:
      return n instanceof ArboNodeUser;
    case NODE_TYPE_SIMCARD:
      return n instanceof ArboNodeSimcard;
    case NODE_TYPE_CREDIT:
      return n instanceof ArboNodeCredit;
    case NODE_TYPE_MAPANNOTATION:
      return n instanceof ArboNodeAnnotation;
    case NODE_TYPE_SMARTPHONE:
      return n instanceof ArboNodeSmartphone;
    case NODE_TYPE_PLACEHOLDER:
      return n instanceof ArboNodePlaceholder;
    default:
      return false;
    }
  }

  /**
   * Items of none of the listed classes, groups included, get a plain ArboNode.
   */
  public static ArboNode createNode(TItem item, boolean checkbox, TItemInfo info)
  {
    ArboNode result = null;
    if (item instanceof TPlaceholder) result = new ArboNodePlaceholder((TPlaceholder) item, checkbox, info);
    else if (item instanceof TSmartphone) result = new ArboNodeSmartphone((TSmartphone) item, checkbox, info);
    else if (item instanceof TMapAnnotation) result = new ArboNodeAnnotation((TMapAnnotation) item, checkbox, info);
    else if (item instanceof TModule) result = new ArboNodeModule((TModule) item, checkbox, info);
    else if (item instanceof TGeofence) result = new ArboNodeGeofence((TGeofence) item, checkbox, info);
    else if (item instanceof TUser) result = new ArboNodeUser((TUser) item, checkbox, info);
    else if (item instanceof TSimCard) result = new ArboNodeSimcard((TSimCard) item, checkbox, info);
    else if (item instanceof TCredit) result = new ArboNodeCredit((TCredit) item, checkbox, info);
    else result = new ArboNode(item, checkbox, info);
    return result;
  }

  /**
   * Outside the Balgic profile and the GIC flavour, a mission with a reference shows its name
   * followed by the reference: name "Alpha" with reference "R1" gives "Alpha (R1)", and a null
   * name gives " (R1)". Every other case falls back to getName.
   */
  public String getExtendedName()
  {
    if ((item instanceof TMission) && (((TMission) item).reference != null) && !MainApplet.ProfileBalgic() && !ServerFlavour.check("GIC", item))
    {
      return ((name != null) ? name : "") + " (" + ((TMission) item).reference + ")";
    }
    return getName();
  }

  /**
   * Under the Balgic profile or the GIC flavour this gives "R1 (Alpha)", or just "R1" when the
   * name is null. Otherwise a null name becomes the empty string.
   */
  public String getName()
  {
    // Missions that use References show reference before name
    if ((MainApplet.ProfileBalgic() || ServerFlavour.check("GIC", item)) && item instanceof TMission && ((TMission) item).reference != null)
    {
      return (((TMission) item).reference + (name == null ? "" : " (" + name + ")"));
    }

    if (name == null) return "";
    return name;
  }

  /**
   * Reloads the item's attributes from the service, one call per refresh; a node without an item
   * is left alone.
   */
  public void refresh()
  {
    if (item != null) item.attributes = TrackGW.Request.Service.getItemAttributes(item.id);
  }

  public Icon getIcon()
  {
    if (icon == null)
    {
      icon = new TaggedIcon(this);
    }
    return icon;
  }

  public String getIconResource()
  {
    return ModuleType.getIconResourceForItem(item);
  }

  /**
   * Only missions get tags. A closed mission adds the lock tag. An end date 7 days or less away
   * adds the red alert, and an end already past also counts, since its day count is negative. An
   * end 10 days away adds the plain alert, and an end 15 days or more away adds nothing.
   */
  @Override
  public int getTags()
  {
    int x = 0;
    if (this.item instanceof TMission) // Missions display tags
    {
      TMission m = (TMission) item;
      Date now = new Date();
      if (m.closed) x |= TaggedIcon.TAG_LOCK; // Closed mission
      if (m.missionEnd != null)
      {
        long dates = m.missionEnd.getTime() - now.getTime();
        double days = ((double) dates) / (1000 * 60 * 60 * 24);
        if (days <= 7) x |= TaggedIcon.TAG_RED_ALERT; // Mission end 7 days or less
        else if (days < 15) x |= TaggedIcon.TAG_ALERT; // Mission end less than 15 days
      }

    }
    return x;
  }

  @Override
  public Icon getBaseIcon()
  {
    return ModuleType.getIconForItem(item);
  }

  /**
   * Lists the direct children of a group; any other node type gives an empty vector.
   */
  public Vector<ArboNode> getPersistentSubNodes()
  {
    Vector<ArboNode> result = new Vector<ArboNode>();
    if ((this.type == ArboNode.NODE_TYPE_GROUP) && (children() != null))
    {
      Enumeration c = children();
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        result.add(n);
      }
    }
    return result;
  }

  /**
   * Same as getPersistentSubNodes, but keeps only the children whose type code matches.
   */
  public Vector<ArboNode> getSubNodes(int type)
  {
    Vector<ArboNode> result = new Vector<ArboNode>();
    if ((this.type == ArboNode.NODE_TYPE_GROUP) && (children() != null))
    {
      Enumeration c = children();
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        if (n.type == type) result.add(n);
      }
    }
    return result;
  }

  /**
   * Walks from the root down to this node and, for each group on that path, collects the direct
   * children of the given type. Results come root first, and nodes in sibling branches are never
   * included.
   */
  public ArboNode[] getAccessibleNodes(int type)
  {
    Vector<ArboNode> result = new Vector<ArboNode>();
    Enumeration c = pathFromAncestorEnumeration(getRoot());
    if (c != null)
    {
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        if ((n.type == ArboNode.NODE_TYPE_GROUP) && (n.children() != null))
        {
          Enumeration cc = n.children();
          while (cc.hasMoreElements())
          {
            ArboNode nn = (ArboNode) cc.nextElement();
            if (nn.type == type) result.add(nn);
          }
        }
      }
    }
    return result.toArray(new ArboNode[0]);
  }

  /**
   * Unlike getAccessibleNodes, this also scans the children of non-group nodes on the path. Every
   * match is cast to ArboNodeGeofence, so the type passed must be the geofence type.
   */
  public ArboNodeGeofence[] getAccessibleGeoNodes(int type)
  {
    Vector<ArboNodeGeofence> result = new Vector<ArboNodeGeofence>();
    Enumeration c = pathFromAncestorEnumeration(getRoot());
    if (c != null)
    {
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        if ((n.children() != null))
        {
          Enumeration cc = n.children();
          while (cc.hasMoreElements())
          {
            ArboNode nn = (ArboNode) cc.nextElement();
            if (nn.type == type) result.add((ArboNodeGeofence) nn);
          }
        }
      }
    }
    return result.toArray(new ArboNodeGeofence[0]);
  }

  /**
   * Searches this subtree depth-first, visiting children before their parent and ending with this
   * node, and returns the first match of any type. Every visited node must have a non-null id.
   */
  public ArboNode lookupById(String objectId)
  {
    Enumeration c = depthFirstEnumeration();
    if (c != null)
    {
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        if (n.id.equals(objectId))
        {
          return n;
        }
      }
    }
    return null;
  }

  /**
   * Same search as the one-argument version, but a node must match both the type code and the id.
   */
  public ArboNode lookupById(int type, String objectId)
  {
    Enumeration c = depthFirstEnumeration();
    if (c != null)
    {
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        if ((n.type == type) && (n.id.equals(objectId))) return n;
      }
    }
    return null;
  }

  /**
   * Looks only at direct children; importData uses it to find a dragged node already under the
   * drop target.
   */
  public ArboNode childById(int type, String objectId)
  {
    Enumeration c = children();
    if (c != null)
    {
      while (c.hasMoreElements())
      {
        ArboNode n = (ArboNode) c.nextElement();
        if ((n.type == type) && (n.id.equals(objectId))) return n;
      }
    }
    return null;
  }
}
