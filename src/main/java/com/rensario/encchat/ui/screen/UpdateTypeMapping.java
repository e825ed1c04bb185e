/*
 * Static lookup from ContactUpdateType ordinals to small case numbers, filled once when the class
 * loads. Any constant without an entry reads as 0, because a new int array starts zeroed.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.update.ContactUpdateType;

// Maps profile update types to their switch case numbers
class UpdateTypeMapping {
   static final int[] ordinalMap = new int[ContactUpdateType.values().length];

   static {
      try {
         // Each entry sits in its own try, so a constant missing from the enum at run time leaves
         // only that slot at 0.
         ordinalMap[ContactUpdateType.UPDATE_STATUS.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ordinalMap[ContactUpdateType.UPDATE_NAME.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         ordinalMap[ContactUpdateType.UPDATE_IMAGE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

   }
}
