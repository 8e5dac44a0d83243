/*
 * Callback that receives the name of each chosen menu item.
 */
package no.lorlalor.edd.utils.menuutils;

   public interface MenuInterface {
      
      public void menuChoice(String menuChoice);
   }
