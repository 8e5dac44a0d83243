package no.lorlalor.edd.utils.misc;

import java.math.BigDecimal;

   public class MathMethods {
   
      /**
       * Cuts off digits beyond scale decimals. For 2.567 with scale 2 the steps are 256.7, then
       * 256, then 2.56; -2.567 gives -2.56. A null inDoub throws NullPointerException.
       */
      public static Double round(Double inDoub,
                                 int scale) {
         
         double factor = Math.pow(10, scale);
         Double factorised = inDoub * factor;
         // The decimal digits of inDoub are moved, not its binary value multiplied, so 0.29 gives
         // 29 hundredths; a long holds products past the int range.
         long rounded = Double.isFinite(factorised) ? new BigDecimal(inDoub.toString()).movePointRight(scale).longValue() : factorised.longValue();
         return (rounded / factor);
      }
      
   } // End class
