/*
 * Builds a Swing menu bar from an XML description and forwards every menu choice to a
 * MenuInterface callback. The constructor parses the string and takes the single eddMenu element.
 * Its menu children become top-level menus, their menu children become submenus, and menuItem
 * elements at either level become items. Each item has this object as its action listener, so
 * actionPerformed receives the clicks and passes the item's accessible name on. getMenuBar returns
 * the bar, which is empty but not null after rejected input.
 */
package no.lorlalor.edd.utils.menuutils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

   public class MenuStorage implements ActionListener {
   
      /**
       * Filled once by the constructor and handed out by getMenuBar; it stays empty when the XML
       * is rejected.
       */
      private JMenuBar           menuBar;
      
      /**
       * Receives the choice string from actionPerformed on every click.
       */
      private MenuInterface      myMenuInterface;
      
      public MenuStorage(String menuContentsXml,
                         MenuInterface inMenuInterface) {
         
         myMenuInterface = inMenuInterface;
         
         menuBar = new JMenuBar();
         // Reused for every menu and item; each is overwritten before it is read, so no value
         // carries over from one entry to the next.
         String menuName = "";
         String menuDescription = "";
         String menuKeyStroke = "";
         // On a parse error DomUtils prints a stack trace and returns null, which is handled just
         // below.
         Document doc = DomUtils.parseStringAsXML(menuContentsXml);
         if (doc == null) {
            System.err
                  .println("Internal error: malformed menu setup XML.");
            
         } else {
            
            // getElementsByTagName searches at any depth, so eddMenu need not be the root; zero or
            // several matches leave the bar empty.
            NodeList nodeListEddMenu = doc
                  .getElementsByTagName("eddMenu");
            if (nodeListEddMenu.getLength() != 1) {
               System.err
                     .println("Internal error: malformed menu setup XML: Wrong number of eddMenu's.");
               
            } else {
               
               NodeList nodeListMenuLevel1 = nodeListEddMenu.item(0)
                     .getChildNodes();
               // Child lists also hold whitespace text and comments, hence the element type check;
               // only direct children named menu are used, and all others are skipped.
               for (int i = 0; i < nodeListMenuLevel1.getLength(); i++) {
                  Node nodeMenuLevel1 = nodeListMenuLevel1.item(i);
                  if (nodeMenuLevel1.getNodeType() == Node.ELEMENT_NODE
                        && nodeMenuLevel1.getNodeName().equals("menu")) {
                     Element elementMenuLevel1 = (Element) nodeMenuLevel1;
                     menuName = elementMenuLevel1.getAttribute("name");
                     JMenu menuLevel1 = new JMenu(menuName);
                     menuBar.add(menuLevel1);
                     NodeList nodeListMenuLevel2 = nodeMenuLevel1
                           .getChildNodes();
                     // A second-level element is either a submenu or an item placed straight in
                     // the top-level menu; other names are ignored.
                     for (int j = 0; j < nodeListMenuLevel2.getLength(); j++) {
                        Node nodeMenuLevel2 = nodeListMenuLevel2.item(j);
                        if (nodeMenuLevel2.getNodeType() == Node.ELEMENT_NODE) {
                           if (nodeMenuLevel2.getNodeName().equals("menu")) {
                              Element elementMenuLevel2 = (Element) nodeMenuLevel2;
                              menuName = elementMenuLevel2
                                    .getAttribute("name");
                              JMenu menuLevel2 = new JMenu(menuName);
                              menuLevel1.add(menuLevel2);
                              NodeList nodeListMenuLevel3 = nodeMenuLevel2
                                    .getChildNodes();
                              // Only menuItem children are read here, so a menu nested a third
                              // level deep is dropped.
                              for (int k = 0; k < nodeListMenuLevel3
                                    .getLength(); k++) {
                                 Node nodeMenuLevel3 = nodeListMenuLevel3
                                       .item(k);
                                 if (nodeMenuLevel3.getNodeType() == Node.ELEMENT_NODE
                                       && nodeMenuLevel3.getNodeName()
                                             .equals("menuItem")) {
                                    Element elementMenuLevel3 = (Element) nodeMenuLevel3;
                                    menuName = elementMenuLevel3
                                          .getAttribute("name");
                                    // getAttribute gives an empty string for a missing attribute,
                                    // so an item without a description gets an empty accessible
                                    // description.
                                    menuDescription = elementMenuLevel3
                                          .getAttribute("description");
                                    JMenuItem menuItem = new JMenuItem(
                                          menuName);
                                    menuItem.getAccessibleContext()
                                          .setAccessibleDescription(
                                                menuDescription);
                                    // All items share this listener, and actionPerformed tells
                                    // them apart only by name, so two items with the same name
                                    // report the same choice.
                                    menuItem.addActionListener(this);
                                    menuKeyStroke = elementMenuLevel3
                                          .getAttribute("keyStroke");
                                    // A missing keyStroke attribute comes back as an empty string,
                                    // and the item then gets no accelerator.
                                    if (menuKeyStroke != null
                                          && menuKeyStroke.length() > 0) {
                                       // KeyStroke.getKeyStroke parses forms such as "control S";
                                       // text it cannot parse yields null, and the item is then
                                       // left without a shortcut.
                                       KeyStroke shortcut = KeyStroke
                                             .getKeyStroke(menuKeyStroke);
                                       if (shortcut != null) {
                                          menuItem
                                                .setAccelerator(shortcut);
                                       }
                                    }
                                    menuLevel2.add(menuItem);
                                 }
                              }
                              
                           } else if (nodeMenuLevel2.getNodeName().equals(
                                 "menuItem")) {
                              // Built the same way as an item in a submenu, except that it is
                              // added directly to the top-level menu.
                              Element elementMenuLevel2 = (Element) nodeMenuLevel2;
                              menuName = elementMenuLevel2
                                    .getAttribute("name");
                              menuDescription = elementMenuLevel2
                                    .getAttribute("description");
                              JMenuItem menuItem = new JMenuItem(menuName);
                              menuItem.getAccessibleContext()
                                    .setAccessibleDescription(
                                          menuDescription);
                              menuItem.addActionListener(this);
                              menuKeyStroke = elementMenuLevel2
                                    .getAttribute("keyStroke");
                              if (menuKeyStroke != null
                                    && menuKeyStroke.length() > 0) {
                                 KeyStroke shortcut = KeyStroke
                                       .getKeyStroke(menuKeyStroke);
                                 if (shortcut != null) {
                                    menuItem.setAccelerator(shortcut);
                                 }
                              }
                              menuLevel1.add(menuItem);
                           }
                           
                        }
                     }
                     
                  }
               }
            }
         }
      }
      
      @Override
      public void actionPerformed(ActionEvent e) {
         // The cast holds because this listener is registered only on the JMenuItems built in the
         // constructor.
         JMenuItem source = (JMenuItem) e.getSource();
         // No accessible name is set, so this falls back to the item's text, which is the name
         // attribute from the XML.
         String choice = source.getAccessibleContext()
               .getAccessibleName();
         myMenuInterface.menuChoice(choice);
      }
      
      /**
       * Returns the same bar instance, built by the constructor, on every call.
       */
      public JMenuBar getMenuBar() {
         return menuBar;
      }
      
   } // End class
