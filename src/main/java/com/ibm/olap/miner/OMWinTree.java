/*
 * Shows the server's applications, databases, runs and run results as a Swing tree inside a panel,
 * loading each level only when it is first expanded. It also keeps the main window's table and
 * menus in step with the tree's selection. Each node that can be expanded starts with a blank
 * child so it shows an expand handle. treeWillExpand requires a live connection and then replaces
 * that blank child with names fetched from the client for that level. Selection changes, focus,
 * mouse presses and popups branch on the type of the node's user object and read the application,
 * database and run names from its ancestor nodes. A run rename goes through the tree editor and
 * then the model listener, which sends the old name saved by renameddNode and the new name to the
 * server.
 */
package com.ibm.olap.miner;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//******************************************************************************
// Administration and Miner Tree class.
//******************************************************************************
public class OMWinTree extends JPanel
                       implements TreeWillExpandListener,
                                  TreeSelectionListener
{
    /**
     * Root of the tree; its user object is a server node that is replaced on connect and reset,
     * and its children are the application nodes.
     */
    DefaultMutableTreeNode rootNode;
    /**
     * Last run result node selected, set by onValueChanged even when populating its table fails;
     * static, so one value is shared by every instance.
     */
    static DefaultMutableTreeNode selectedResultNode = null;
    DefaultTreeModel treeModel;
    JTree tree;
    /**
     * The main window, cast from the constructor argument; static so the static PopupListener can
     * set its cursor, and overwritten by each new OMWinTree.
     */
    static OMWinWindow olapMinerFrame;
    OMWinTreeNodeRenderer treeRenderer;
    /**
     * Run name captured by renameddNode before editing starts; the model listener sends it to the
     * server with the new name and puts it back if the rename fails.
     */
    String nodeOldName;

    //**************************************************************************
    //* Constructor method.
    //**************************************************************************
    public OMWinTree(JFrame f) {
      // The cast throws ClassCastException unless the frame passed in is an OMWinWindow.
      olapMinerFrame = (OMWinWindow)f;
      // The root starts with an empty server name until setRootNodeName installs the connected
      // server's name.
      rootNode = new DefaultMutableTreeNode(
                     new OMWinServerNode("", OMWinWindow.serverIcon));
      treeModel = new DefaultTreeModel(rootNode);
      // This listener turns a finished in-place edit into a rename on the server.
      treeModel.addTreeModelListener(new OMWinTreeModelListener());
      tree = new JTree(treeModel);
      //To change row height for tree nodes, use addition to better fit icons.
      // A row height of 0 (the look and feel sizes each row) is kept: 0 + 2 would make rows 2 pixels high.
      if (tree.getRowHeight() > 0) tree.setRowHeight(tree.getRowHeight() +2);
      // Single selection means getLastSelectedPathComponent is the one node that every handler
      // below works on.
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      // Shows a handle on the root itself, so the application level can be expanded like any
      // other.
      tree.setShowsRootHandles(true);
      // Expansion passes through treeWillExpand first, which can veto it or load the children.
      tree.addTreeWillExpandListener(this);
      tree.addTreeSelectionListener(this);

      treeRenderer = new OMWinTreeNodeRenderer();
      tree.setCellRenderer(treeRenderer);
      // One listener both shows popup menus and turns a double-click into a fresh selection event.
      PopupListener popupListener = new PopupListener(this);
      tree.addMouseListener(popupListener);
      // When the tree gains focus, update the menu items for the
      // selected node without repopulating the table.
      tree.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
          try {
            olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // With false, only the action bar is updated; failures are ignored here and the cursor
            // is still restored below.
            onValueChanged(false);
          } catch (OMComSvrClientException ex) { }
          olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        public void focusLost(FocusEvent e) { }
      });
      setLayout(new GridLayout(1, 0));
      add(tree);
      // The blank placeholder gives the root a child so it can be expanded; the first expansion
      // calls treeWillExpand, which replaces it with the application nodes.
      rootNode.add(new DefaultMutableTreeNode(" "));

      // Set accessibility text for the Tree.
      getAccessibleContext().setAccessibleName("OMWinTree");
      getAccessibleContext().setAccessibleDescription("A tree of information related to the application, database and results.");
    }

    //**************************************************************************
    //* When the value of the tree changes, set the table and the menu items.
    //**************************************************************************
    public void valueChanged(TreeSelectionEvent e)
    {
      olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
        // With true, the table is repopulated for the selected node as well as the menus being
        // updated.
        onValueChanged(true);
      } catch (OMComSvrClientException ex) {
        OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.toString(),
                OMComResource.getPanelText("OM_TTL_ERROR"),
                JOptionPane.ERROR_MESSAGE,true);
        // A return code of -999 ends the program once the error dialog has been shown; for any
        // other code the window is repainted and work continues.
        if (ex.rc == -999) System.exit(0);
        olapMinerFrame.repaintWindow();
      }
      olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      // Reset the tree to be not editable after a selection change.
      if (tree.isEditable())
        tree.setEditable(false);
    }

    //**************************************************************************
    //* Call methods to populate table and set menu items for selected tree node.
    //**************************************************************************
    protected void onValueChanged(boolean populateTable) throws OMComSvrClientException {
      // Under single selection this is the only selected node; it is null when the selection is
      // cleared, e.g. by the double-click handler's removeSelectionPath, and then nothing is
      // updated.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
      if (node == null) return;
      Object nodeInfo = node.getUserObject();
      // The type of the user object fixes the depth: server is the root, then application,
      // database, run and result. Ancestor names come from the parents' toString, so a result node
      // passes its great-grandparent (application), grandparent (database), parent (run) and
      // itself.
      if (nodeInfo instanceof OMWinServerNode) {
        try {
          OMWinWindow.actionBar.setMenuItemsDisabled();
          if (populateTable)
            OMWinWindow.tableModel.populateAppTable();
        } catch (OMComSvrClientException ex) {
          // On failure the table is emptied so it does not keep the previous node's rows, and the
          // exception is rethrown; valueChanged reports it, while the focus handler ignores it.
          OMWinWindow.tableModel.resetTable();
          throw ex;
        }
      } else if (nodeInfo instanceof OMWinAppNode) {
        try {
          OMWinWindow.actionBar.setMenuItemsDisabled();
          if (populateTable)
            OMWinWindow.tableModel.populateDbTable(node.toString());
        } catch (OMComSvrClientException ex) {
          OMWinWindow.tableModel.resetTable();
          throw ex;
        }
      } else if (nodeInfo instanceof OMWinDbNode) {
        try {
          // Database menus depend on the application name (the parent) and the database name.
          OMWinWindow.actionBar.setDbMenuItems(node.getParent().toString(),
                                               node.toString());
          if (populateTable)
            OMWinWindow.tableModel.populateDDRunTable(node.getParent().toString(),
                                                      node.toString());
        } catch (OMComSvrClientException ex) {
          OMWinWindow.tableModel.resetTable();
          throw ex;
        }
      } else if (nodeInfo instanceof OMWinDDNode) {
        try {
          // A run node's menus are keyed on its application (grandparent) and database (parent),
          // not on the run itself.
          OMWinWindow.actionBar.setDefMenuItems(node.getParent().getParent().toString(),
                                                node.getParent().toString());
          if (populateTable)
            OMWinWindow.tableModel.populateDDResultTable(
                                        node.getParent().getParent().toString(),
                                        node.getParent().toString(),
                                        node.toString());
        } catch (OMComSvrClientException ex) {
          OMWinWindow.tableModel.resetTable();
          throw ex;
        }
      } else if (nodeInfo instanceof OMWinDDResultNode) {
        try {
          // A result node's menus are keyed on its application and database, three and two levels
          // above it.
          OMWinWindow.actionBar.setResMenuItems(
                                        node.getParent().getParent().getParent().toString(),
                                        node.getParent().getParent().toString());
          if (populateTable) {
           // Any exception while populating the deviation table is ignored.
           try {
            OMWinWindow.tableModel.populateDeviationTable(node.getParent().getParent().getParent().toString(),
                                                          node.getParent().getParent().toString(),
                                                          node.getParent().toString(),
                                                          node.toString(),
                                                          false);
           } catch (Exception ex) { }
         }
        } catch (OMComSvrClientException ex) {
          // Keep printing enabled and remember the result node even on failure.
          OMWinWindow.actionBar.setPrintMenuItemEnabled(true);
          // The node is recorded before the rethrow, so selectedResultNode tracks the selection
          // whether or not populating the table succeeded.
          selectedResultNode = node;
          OMWinWindow.tableModel.resetTable();
          throw ex;
        }
        // The success path ends with the same two steps the failure path took above.
        OMWinWindow.actionBar.setPrintMenuItemEnabled(true);
        selectedResultNode = node;
      }
    }

    //**************************************************************************
    //* For the following methods the interface, TreeWillExpandListener,
    //* is being implemented so a user cannot expand a node if not connected.
    //**************************************************************************
    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
      TreePath path = e.getPath();
      // A node already loaded is expanded again without a new fetch while the connection is live,
      // so its children reflect the state at first expansion until they are reloaded.
      if ((tree.hasBeenExpanded(path)) && (OMWinWindow.connection.getConnectionState())) return;
      if (!(OMWinWindow.connection.getConnectionState())) {
        // Without a connection, the connection is reset and the user is asked to connect before
        // anything is fetched.
        OMWinWindow.resetConnection();
        OMWinWindow.showConnectDialog(olapMinerFrame);
        if (OMWinWindow.connection.getConnectionState()) {
          // If the dialog connected, setRootNodeName rebuilds the root for the new server, so this
          // expansion is vetoed and the user expands again to load from that server.
          setRootNodeName();
          throw new ExpandVetoException(e);
        }
      }
      // Still unconnected after the dialog: the veto leaves the node collapsed with its
      // placeholder.
      if (!(OMWinWindow.connection.getConnectionState()))
        throw new ExpandVetoException(e);
      olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Replaces the expanding node's children with fetched ones before JTree displays them.
      showChildNodes((DefaultMutableTreeNode)path.getLastPathComponent());
      olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Collapsing is never vetoed and needs no server work.
     */
    public void treeWillCollapse(TreeExpansionEvent e) { }

    //**************************************************************************
    //* Contained class listening to mouse events for the Popup menu.
    //**************************************************************************
    static  class PopupListener extends MouseAdapter {

      /**
       * The tree panel whose JTree this listener inspects and selects in.
       */
      private final OMWinTree owner;

      PopupListener(OMWinTree tree) {
        owner = tree;
      }

      public void mousePressed(MouseEvent e) {
        // Row -1 means the press missed every node; such presses are ignored entirely.
        int selRow = owner.tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = owner.tree.getPathForLocation(e.getX(), e.getY());
        if (selRow != -1) {
          // A single press may be the popup trigger on platforms that raise it on press;
          // maybeShowPopup checks that.
          if (e.getClickCount()==1) {
            olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            maybeShowPopup(e);
            olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
          else if (e.getClickCount()==2) {
            // Setting an already selected path fires no selection event, so the path is cleared
            // first; re-selecting it then fires valueChanged and a double-click reloads the table
            // for that node.
            owner.tree.removeSelectionPath(selPath);
            owner.tree.setSelectionPath(selPath);
          }
        }
      }

      /**
       * Covers platforms that raise the popup trigger on release; here any click count is checked.
       */
      public void mouseReleased(MouseEvent e) {
        int selRow = owner.tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = owner.tree.getPathForLocation(e.getX(), e.getY());
        if (selRow != -1) {
          olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          maybeShowPopup(e);
          olapMinerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }

      private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          Component component = e.getComponent();
          if (component instanceof JTree) {
            // The node under the pointer is selected first so the menu's actions apply to it; this
            // also fires valueChanged and updates the table and menus.
            TreePath path = ((JTree)e.getComponent()).getClosestPathForLocation(e.getX(), e.getY());
            ((JTree)e.getComponent()).setSelectionPath(path);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)((JTree)e.getComponent()).getLastSelectedPathComponent();
            // With nothing selected, all menu items are disabled and no popup is shown.
            if (node == null) {
              OMWinWindow.actionBar.setMenuItemsDisabled();
              return;
            }

            Object nodeInfo = node.getUserObject();
            if (nodeInfo instanceof OMWinServerNode) {
              // Popup menu options for the Server node.
              OMWinActionBar.popupServer.show(e.getComponent(),e.getX(), e.getY());
            } else if (nodeInfo instanceof OMWinAppNode) {
              // Popup menu options for the Application nodes.
              OMWinActionBar.popupApp.show(e.getComponent(),e.getX(), e.getY());
            } else if (nodeInfo instanceof OMWinDbNode) {
              // Popup menu options for the Database nodes.
              boolean isSuper = false;
              try {
                // The full database menu is shown only when the user is a superuser for this
                // application and database, otherwise only a refresh menu; if the check fails no
                // menu appears.
                isSuper = OMWinWindow.actionBar.isSuperUser(node.getParent().toString(), node.toString());
              } catch (OMComSvrClientException ex) {
                return;
              }
              if (isSuper) {
                OMWinActionBar.popupDb.show(e.getComponent(), e.getX(), e.getY());
              } else {
                OMWinActionBar.popupRefresh.show(e.getComponent(), e.getX(), e.getY());
              }
            } else if (nodeInfo instanceof OMWinDDNode) {
              // Popup menu options for the DDRun nodes.
              boolean isSuper = false;
              try {
                // For a run node the check uses its grandparent (application) and parent
                // (database).
                isSuper = OMWinWindow.actionBar.isSuperUser(node.getParent().getParent().toString(), node.getParent().toString());
              } catch (OMComSvrClientException ex) {
                return;
              }
              if (isSuper) {
                OMWinActionBar.popupDDRun.show(e.getComponent(), e.getX(), e.getY());
              } else {
                OMWinActionBar.popupRefresh.show(e.getComponent(), e.getX(), e.getY());
              }
            } else if (nodeInfo instanceof OMWinDDResultNode) {
              // Popup menu options for the DDRun result nodes.
              boolean isSuper = false;
              try {
                isSuper = OMWinWindow.actionBar.isSuperUser(node.getParent().getParent().getParent().toString(),
                                                            node.getParent().getParent().toString());
              } catch (OMComSvrClientException ex) {
                return;
              }
              if (isSuper){
                // Result nodes show a menu only to superusers; other users get no popup at all.
                OMWinActionBar.popupDDRes.show(e.getComponent(),e.getX(), e.getY());
              }
            }
          }
        }
      }
    }

    //**************************************************************************
    //* Contained class listening to the Model.
    //**************************************************************************
    class OMWinTreeModelListener implements TreeModelListener {
      /**
       * Fired after an in-place edit: DefaultTreeModel stores the edited value, a String, as the
       * user object, then reports the parent's path with the child's index.
       */
      public void treeNodesChanged(TreeModelEvent e) {
        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode)(e.getTreePath().getLastPathComponent());
        /*
         * If the event lists children, then the changed node
         * is the child of the node we've already gotten. Find
         * the child, and then use it.
         */
        try {
          // For the root, the event carries no child indices, so the NullPointerException is
          // caught and the node at the end of the path is used.
          node = (DefaultMutableTreeNode)(node.getChildAt(e.getChildIndices()[0]));
        } catch (NullPointerException exc) {}
        String newName = node.getUserObject().toString();
        DefaultMutableTreeNode appNode;
        DefaultMutableTreeNode dbNode;
        // Application and database come from the ancestors of the selected node, not of the node
        // just edited.
        dbNode = getCurNodeParent();
        appNode = getCurNodeGrandParent();
        // Rename the run on the server; on failure keep the old name.
        try {
          OMWinConnection.client.RenameRun(appNode.getUserObject().toString(),
                                           dbNode.getUserObject().toString(),
                                           nodeOldName, newName);
        } catch (OMComSvrClientException ex) {
          OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.toString(),
                                  OMComResource.getPanelText("OM_TTL_ERROR"),
                                  JOptionPane.ERROR_MESSAGE,true);
          if (ex.rc == -999) System.exit(0);
          // After a failed rename the node gets its old name back, so the tree keeps matching the
          // server.
          newName = nodeOldName;
          olapMinerFrame.repaintWindow();
        }
        // Wraps the name in a run node again, replacing the plain String the editor left, so the
        // instanceof dispatch elsewhere still treats it as a run.
        node.setUserObject(new OMWinDDNode(newName, appNode, dbNode, OMWinWindow.ddIcon));
        // reload fires a structure-changed event rather than nodes-changed, so this listener is
        // not re-entered.
        treeModel.reload(node);
        // Editing is turned off again until the next renameddNode call.
        tree.setEditable(false);
      }

      public void treeNodesInserted(TreeModelEvent e) { }
      public void treeNodesRemoved(TreeModelEvent e) { }
      public void treeStructureChanged(TreeModelEvent e) { }
    }

     //**************************************************************************
     //* A series of other methods for populating the tree nodes.
     //**************************************************************************

     //**************************************************************************
     //* Differentiate between methods for removing all nodes and reloading
     //* and just removing all nodes.
     //**************************************************************************
     public  void clear(DefaultMutableTreeNode node) {
       // Removes children without notifying the model; the populate methods call it right before
       // adding fresh children.
       node.removeAllChildren();
     }

     public void clearAll(DefaultMutableTreeNode node) {
       node.removeAllChildren();
       // Reloading notifies the JTree so the emptied subtree is redrawn.
       treeModel.reload(node);
     }
     //**************************************************************************
     //* Clear out old server name, put in new name, reset and reload with a blank.
     //**************************************************************************
     public void setRootNodeName() {
       rootNode.setUserObject(new OMWinServerNode(OMWinWindow.OlapMinerServerName,
                                                  OMWinWindow.serverIcon));
       clearAll(rootNode);
       // Selecting row 0 (the root) fires valueChanged, which updates the table and menus for the
       // newly connected server.
       tree.setSelectionRow(0); // Change to first node when a new Server is connected.
       // The placeholder is added after the reload so the root can be expanded again to load this
       // server's applications.
       rootNode.add(new DefaultMutableTreeNode(" "));
     }
     //**************************************************************************
     //* Clear out anything left from connection and reset.
     //**************************************************************************
     public void resetTree() {
       // The server name is emptied, as in the constructor.
       rootNode.setUserObject(new OMWinServerNode("", OMWinWindow.serverIcon));
       rootNode.removeAllChildren();
       // Reloads from the root so the JTree drops every expanded subtree from the old connection.
       treeModel.reload();
       rootNode.add(new DefaultMutableTreeNode(" "));
       tree.requestFocus();
     }
     //**************************************************************************
     //* Reload method that uses parent node to find children.
     //**************************************************************************
     public void showChildNodes(DefaultMutableTreeNode node) {
       DefaultMutableTreeNode parent;
       // Each level passes its ancestors explicitly to the fetch; a result node matches no branch
       // and gets no children.
       Object nodeInfo = node.getUserObject();
       if (nodeInfo instanceof OMWinServerNode) {
         populateAppNodes(node);
       } else if (nodeInfo instanceof OMWinAppNode) {
         populateDbNodes(node);
       } else if (nodeInfo instanceof OMWinDbNode) {
         parent = (DefaultMutableTreeNode)node.getParent();
         populateDDNodes(parent, node);
       } else if (nodeInfo instanceof OMWinDDNode) {
         parent  = (DefaultMutableTreeNode)node.getParent();
         populateDDResultsNodes((DefaultMutableTreeNode)parent.getParent(), parent, node);
       }
     }

     //**************************************************************************
     //* Populate the method for applications.
     //**************************************************************************
     public  void populateAppNodes(DefaultMutableTreeNode node) {
       // Existing children, including the placeholder, are dropped before the fetch, so on error
       // the node is left with no children.
       clear(node);
       try {
         OMComSvrClientRC rc =  OMWinConnection.client.CListOlapApp();
         // Each returned name becomes one child; an empty array leaves the node with none.
         String names[] = rc.message();
         DefaultMutableTreeNode app;
         for (int i=0; i < names.length; i++) {
           app = new DefaultMutableTreeNode(new OMWinAppNode(names[i],
                                                             OMWinWindow.appIcon,
                                                             OMWinWindow.appExpandedIcon));
           // Every application gets its own placeholder so it can be expanded to list its
           // databases.
           app.add(new DefaultMutableTreeNode(" "));
           node.add(app);
         }
       } catch (OMComSvrClientException ex) {
         OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.toString(),
                                 OMComResource.getPanelText("OM_TTL_ERROR"),
                                 JOptionPane.ERROR_MESSAGE,true);
         if (ex.rc == -999) System.exit(0);
         olapMinerFrame.repaintWindow();
       }
     }

     //**************************************************************************
     //* Populate the method for databases with a pointer to parent node.
     //**************************************************************************
     public void populateDbNodes(DefaultMutableTreeNode node) {
       clear(node);
       try {
         // The application name is the node's toString, which DefaultMutableTreeNode takes from
         // its user object.
         OMComSvrClientRC rc =  OMWinConnection.client.CListOlapDb(node.toString());
         String names[] = rc.message();
         DefaultMutableTreeNode db;
         for (int i=0; i < names.length; i++) {
           db = new DefaultMutableTreeNode(new OMWinDbNode(names[i],
                                                           node,
                                                           OMWinWindow.dbIcon));
           db.add(new DefaultMutableTreeNode(" "));
           node.add(db);
         }
       } catch (OMComSvrClientException ex) {
         OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.toString(),
                                 OMComResource.getPanelText("OM_TTL_ERROR"),
                                 JOptionPane.ERROR_MESSAGE,true);
         if (ex.rc == -999) System.exit(0);
         olapMinerFrame.repaintWindow();
       }
     }

     //**************************************************************************
     //* Populate the method for ddruns with a pointer to grandparent nodes.
     //**************************************************************************
     public void populateDDNodes(DefaultMutableTreeNode gparent, DefaultMutableTreeNode parent) {
       clear(parent);
       try {
         // Runs are listed per application (grandparent) and database (parent).
         OMComSvrClientRC rc =  OMWinConnection.client.CListRun(gparent.toString(), parent.toString());
         String names[] = rc.message();
         DefaultMutableTreeNode dDRun;
         for (int i=0; i < rc.message.length; i++) {
           dDRun = new DefaultMutableTreeNode(new OMWinDDNode(names[i],
                                                              gparent,
                                                              parent,
                                                              OMWinWindow.ddIcon));
           // Each run gets a placeholder so its results are fetched when it is first expanded.
           dDRun.add(new DefaultMutableTreeNode(" "));
           parent.add(dDRun);
         }
       } catch (OMComSvrClientException ex) {
         OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.toString(),
                                 OMComResource.getPanelText("OM_TTL_ERROR"),
                                 JOptionPane.ERROR_MESSAGE,true);
         if (ex.rc == -999) System.exit(0);
         olapMinerFrame.repaintWindow();
       }
     }


     //**************************************************************************
     //* Populate the method for app results with pointers to ddNode and its ancestors.
     //**************************************************************************
     public void populateDDResultsNodes(DefaultMutableTreeNode gparent,
                                        DefaultMutableTreeNode parent,
                                        DefaultMutableTreeNode ddNode) {
      clear(ddNode);
        try {
          // Results are listed per application, database and run.
          OMComSvrClientRC rc =  OMWinConnection.client.CListRunResFiles(gparent.toString(), parent.toString(),
                                                                         ddNode.toString() );
          String names[] = rc.message();
          for (int i=0; i < names.length; i++) {
            // Result nodes get no placeholder, so they are leaves and never reach treeWillExpand.
            ddNode.add(new DefaultMutableTreeNode(new OMWinDDResultNode(names[i],
                                                                           gparent,
                                                                           parent,
                                                                           ddNode,
                                                                           OMWinWindow.ddResultIcon)));
          }
        } catch (OMComSvrClientException ex) {
          OMComMessageDialog.showMessageDialog(olapMinerFrame, ex.toString(),
                                 OMComResource.getPanelText("OM_TTL_ERROR"),
                                 JOptionPane.ERROR_MESSAGE,true);
          if (ex.rc == -999) System.exit(0);
          olapMinerFrame.repaintWindow();
        }
      }

    //**************************************************************************
    //* Current selected tree node retrieval methods.
    //**************************************************************************
    public DefaultMutableTreeNode getCurNode() {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
      if (curNode == null) return null;
      return curNode;
    }

    public DefaultMutableTreeNode getRootNode() {
      if (rootNode == null) return null;
      return rootNode;
    }


    public DefaultMutableTreeNode getCurNodeParent() {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
      if (curNode == null) return null;
      return (DefaultMutableTreeNode)curNode.getParent();
    }

    public DefaultMutableTreeNode getCurNodeGrandParent() {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
      if (curNode == null) return null;
      // Expects the selected node to be at least two levels deep; on the root getParent() returns
      // null and the chained call throws.
      return (DefaultMutableTreeNode)curNode.getParent().getParent();
    }
    public DefaultMutableTreeNode getCurNodeGrandGrandParent() {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
      if (curNode == null) return null;
      // Expects the selected node to be at least three levels deep, such as a run result.
      return (DefaultMutableTreeNode)curNode.getParent().getParent().getParent();
    }

    public void removeCurrentNode() {
      TreePath currentSelection = tree.getSelectionPath();
      if (currentSelection != null) {
          DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                       (currentSelection.getLastPathComponent());
          // The root has no parent, so it is never removed by this method.
          MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
          if (parent != null)
            treeModel.removeNodeFromParent(currentNode);
      }
    }

    //**************************************************************************
    // * Force the tree to expand a node.

    public void expandCurNode(DefaultMutableTreeNode node) {
      TreePath path = new TreePath(node.getPath());
      // expandPath goes through treeWillExpand, so a first expansion loads children and may be
      // vetoed while disconnected.
      tree.expandPath(path);
    }
    //**************************************************************************
    // * Allows the ability to change the DDRun name within the tree and table
    // * when using Edit->Rename option.
    //**************************************************************************
    public void renameddNode(DefaultMutableTreeNode node) {
      // Editing is turned on only here; the next selection change or the model listener turns it
      // off again.
      tree.setEditable(true);
      TreePath path = new TreePath(node.getPath());
      if (path != null) {
        // The old name is saved before editing so the model listener can send both names to the
        // server.
        nodeOldName = node.toString();
        // When the edit is committed, OMWinTreeModelListener.treeNodesChanged renames the run on
        // the server.
        tree.startEditingAtPath(path);
      }
    }

    //**************************************************************************
    // * Select the root node in the tree.
    //**************************************************************************
    public void selectRootNode() {
      // Rows 0 and 1 are requested, but in single selection mode the selection model keeps only
      // the first path, the root.
      tree.setSelectionInterval(0, 1);
    }

    public DefaultMutableTreeNode addObject(Object child) {
      DefaultMutableTreeNode parentNode = null;
      // The new node goes under the selected node, or under the root when nothing is selected, and
      // is scrolled into view.
      TreePath parentPath = tree.getSelectionPath();

      if (parentPath == null) {
            parentNode = rootNode;
      } else {
            parentNode = (DefaultMutableTreeNode)
                         (parentPath.getLastPathComponent());
      }

      return addObject(parentNode, child, true);
    }

    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
                                            Object child) {
        // This form leaves scrolling alone, so the new node may stay out of view.
        return addObject(parent, child, false);
    }

    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
                                            Object child,
                                            boolean shouldBeVisible) {
          DefaultMutableTreeNode childNode =
                          new DefaultMutableTreeNode(child);

          // A null parent falls back to the root.
          if (parent == null) parent = rootNode;
          // Inserting at the current child count appends the node and fires a nodes-inserted
          // event, so the JTree updates without a reload.
          treeModel.insertNodeInto(childNode, parent,
                  parent.getChildCount());

          //Make sure the user can see the lovely new node.
          if (shouldBeVisible) {
            // Scrolling the path into view also expands the new node's ancestors.
            tree.scrollPathToVisible(new TreePath(childNode.getPath()));
          }
          return childNode;

    }
}
