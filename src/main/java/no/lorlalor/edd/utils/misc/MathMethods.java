package no.lorlalor.edd.utils.misc;

   public class MathMethods {
   
      /**
       * Cuts off digits beyond scale decimals. For 2.567 with scale 2 the steps are 256.7, then
       * 256, then 2.56; -2.567 gives -2.56. A null inDoub throws NullPointerException.
       */
      public static Double round(Double inDoub,
                                 int scale) {
         
         double factor = Math.pow(10, scale);
         Double factorised = inDoub * factor;
         int rounded = factorised.intValue();
         return (rounded / factor);
      }
      
   } // End class
