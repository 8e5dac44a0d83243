/*
 * Table cell renderer that shows each cell value as an icon and sets no text; a value that is not
 * an ImageIcon fails the cast.
 */
package no.lorlalor.edd.utils.imageviewer;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

   public class EddImageRenderer extends DefaultTableCellRenderer {
      
      private static final long serialVersionUID = 1L;
      
      @Override
      protected void setValue(Object value) {
         setIcon((ImageIcon) value);
      }
   }
