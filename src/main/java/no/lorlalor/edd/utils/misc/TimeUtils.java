/*
 * Prints the current time to standard output twice over: as the Date text and as epoch seconds
 * with three decimals. Both sit between a prefix and a postfix, and the shorter overloads pass
 * empty strings for these.
 */
package no.lorlalor.edd.utils.misc;

import java.util.Calendar;

   public class TimeUtils {
   
      /** Prints information about the current time to stdout.
       */
      public static void stampTime(String prefix,
                                   String postfix) {
         
         Calendar cal = Calendar.getInstance();
         String timeStamp = cal.getTime().toString();
         String timeString = String.valueOf(cal.getTimeInMillis());
         // Inserts a point before the last three digits, so 123456789012 milliseconds prints as
         // 123456789.012.
         timeString = timeString.substring(0, timeString.length() - 3) + "."
               + timeString.substring(timeString.length() - 3);
         System.out.println(prefix + timeStamp + " (" + timeString + ")"
               + postfix);
         
         return;
      }
      
      public static void stampTime(String prefix) {
         stampTime(prefix, "");
         
         return;
      }
      
      public static void stampTime() {
         stampTime("", "");
         
         return;
      }
      
   } // End class
