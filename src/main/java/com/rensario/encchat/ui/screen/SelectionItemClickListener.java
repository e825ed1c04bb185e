/*
 * Turns a tapped row into its displayed contact and acts on it by the screen's mode. Mode 0
 * selects the contact, mode 1 opens the forward dialog, and any other mode does nothing.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.model.contact.Contact;

class SelectionItemClickListener implements AdapterView.OnItemClickListener {
   final SingleSelection selection;

   SelectionItemClickListener(SingleSelection selection) {
      this.selection = selection;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Contact contact = this.selection.contactAdapter.getDisplayedItem(position);
      // Rows with no displayed contact are ignored.
      if(contact != null) {
         switch(this.selection.mode) {
         case 0:
            this.selection.selectContact(contact);
            break;
         case 1:
            this.selection.showForwardDialog(contact);
            break;
         default:
            break;
         }
      }

   }
}
