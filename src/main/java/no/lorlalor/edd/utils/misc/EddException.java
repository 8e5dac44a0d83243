/*
 * Checked exception that carries only a message and no cause.
 */
package no.lorlalor.edd.utils.misc;

   public class EddException extends Exception {
      
      private static final long serialVersionUID = 1L;
      
      public EddException(String msg) {
         super(msg);
      }
   }
