/*
 * Edits a list of name/value entries held in KeyValueStore through LCDUI screens: a List of
 * numbered keys, an edit Form with name and value fields plus an option ChoiceGroup, and
 * confirmation or error Alerts. run2 reloads the store and builds either the list or an
 * empty-state form. commandAction branches on both the command and the displayable that raised it,
 * so one listener serves every screen. selectedIndex carries the current row between the list, the
 * delete alert and the edit form, and pendingSelectName lets run2 reselect an entry that was just
 * saved. The static block fills the texts and numericTable before any instance exists, because the
 * field initialisers and the constructor read them.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class ItemManagerScreen implements Task, CommandListener, ItemStateListener {
   private static String errorTitle;
   private static String confirmTitle;
   private static String editTitle;
   private static String cancelLabel;
   private static String emptyListMessage;
   private static String confirmMessage;
   private static String listTitle;
   private static String saveLabel;
   /**
    * Static, so the option state outlives one screen instance and the constructor reapplies it to
    * each new edit form.
    */
   private static boolean optionChecked;
   private static String editLabel;
   private static int[] numericTable;
   private static String selectLabel;
   private static String optionLabel;
   private static String closeLabel;
   private static String duplicatePrefix;
   private static String deleteLabel;
   private static String nameFieldLabel;
   private static int opaqueMarker;

   private static String duplicateSuffix;
   private static String valueFieldLabel;
   private static String numbersPacked;
   private static String missingFieldsMessage;
   private static String removeLabel;
   private static String editItemTitle;
   private static String dismissLabel;
   private static String newItemLabel;
   private final TextField nameField;
   private final TextField valueField;
   private final ChoiceGroup optionGroup;
   private final Form editForm;
   private List itemList;
   private Alert currentAlert;
   /**
    * Row that the list, delete alert and edit form act on; saveEntry treats any value outside
    * 0..size-1 as adding a new entry.
    */
   private int selectedIndex;
   /**
    * Name of the entry saved last, consumed by the next run2 to select that row; an empty string
    * means nothing is pending.
    */
   private String pendingSelectName;
   private final Command closeCommand;
   private final Command removeCommand;
   private final Command editCommand;
   /**
    * Field initialisers run before the constructor body, so numericTable must already be filled by
    * the static block when this line executes.
    */
   private final Command selectCommand = new Command(selectLabel, numericTable[0], numericTable[1]);
   private final Command newCommand;
   private final Command saveCommand;
   private final Command cancelCommand;
   private final Command confirmDeleteCommand;
   private final Command dismissCommand;

   public ItemManagerScreen() {
      this.closeCommand = new Command(closeLabel, numericTable[2], numericTable[2]);
      this.removeCommand = new Command(removeLabel, numericTable[1], numericTable[2]);
      this.editCommand = new Command(editLabel, numericTable[1], numericTable[2]);
      this.newCommand = new Command(newItemLabel, numericTable[1], numericTable[2]);
      this.saveCommand = new Command(saveLabel, numericTable[0], numericTable[1]);
      this.cancelCommand = new Command(cancelLabel, numericTable[3], numericTable[2]);
      this.confirmDeleteCommand = new Command(deleteLabel, numericTable[0], numericTable[1]);
      this.dismissCommand = new Command(dismissLabel, numericTable[1], numericTable[2]);
      this.nameField = new TextField(nameFieldLabel, null, numericTable[4], numericTable[5]);
      this.valueField = new TextField(valueFieldLabel, null, numericTable[4], numericTable[6]);
      // The option array's size and its one filled slot come from numericTable; itemStateChanged
      // reads that same slot index numericTable[5] back.
      int choiceType = numericTable[2];
      String[] options;
      (options = new String[numericTable[1]])[numericTable[5]] = optionLabel;
      this.optionGroup = new ChoiceGroup("", choiceType, options, null);
      this.editForm = new Form("");
      this.selectedIndex = numericTable[7];
      this.pendingSelectName = "";
      this.editForm.append(this.nameField);
      this.editForm.append(this.valueField);
      this.editForm.append(this.optionGroup);
      this.editForm.addCommand(this.saveCommand);
      this.editForm.addCommand(this.cancelCommand);
      // Restores the remembered option: when it is checked, the value field uses constraints
      // numericTable[5] instead of numericTable[6] and the box is shown as selected.
      if(optionChecked) {
         this.valueField.setConstraints(numericTable[5]);
         this.optionGroup.setSelectedIndex(numericTable[5], numericTable[1] != 0);
      }

      this.editForm.setCommandListener(this);
      this.editForm.setItemStateListener(this);
   }

   public final void itemStateChanged(Item item) {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      // Only the option group matters; toggling it swaps the value field's constraints and then
      // reads and sets the field's text again under the new constraints.
      if(item == this.optionGroup) {
         optionChecked = this.optionGroup.isSelected(numericTable[5]);
         this.valueField.setConstraints(optionChecked?numericTable[5]:numericTable[6]);
         this.valueField.setString(this.valueField.getString());
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      // Close and new are handled first, whichever screen sent them; only the other commands
      // depend on the displayable.
      if(command == this.closeCommand) {
         ScreenNavigator.showMainScreen();
      } else if(command == this.newCommand) {
         // Sets selectedIndex to the same marker value that run2 tests before it matches the
         // account name.
         this.selectedIndex = numericTable[7];
         this.editForm.setTitle(editTitle);
         this.nameField.setString("");
         this.valueField.setString("");
         ScreenNavigator.showScreen(this.editForm);
      } else {
         // The delete alert removes the entry only on the confirm command with an in-range index;
         // both commands then rebuild the list through run2.
         if(displayable == this.currentAlert) {
            if(command == this.confirmDeleteCommand && this.selectedIndex >= 0 && this.selectedIndex < KeyValueStore.size()) {
               // The key is read before removal because removing shifts the indices of later rows.
               String key = KeyValueStore.getKey(this.selectedIndex);
               // When the selection sits numericTable[1] from the end and is not the first row, it
               // is moved back by that amount, so it still points inside the shorter list.
               if(this.selectedIndex > 0 && this.selectedIndex == KeyValueStore.size() - numericTable[1]) {
                  this.selectedIndex -= numericTable[1];
               }

               KeyValueStore.remove(key);
            }

            this.run2();
         } else if(displayable == this.itemList) {
            // The list selection is read first because every list command acts on that row.
            this.selectedIndex = this.itemList.getSelectedIndex();
            if(command == this.selectCommand || command == List.SELECT_COMMAND) {
               // Passes the chosen key and value to ScreenNavigator as labels, then returns to the
               // main screen.
               ScreenNavigator.setLabels(KeyValueStore.getKey(this.selectedIndex), KeyValueStore.getValue(this.selectedIndex));
               ScreenNavigator.showMainScreen();
            } else if(command == this.removeCommand) {
               // A fresh alert is built each time and kept in currentAlert, so that the alert
               // branch above can recognise it by identity.
               this.currentAlert = new Alert(confirmTitle, confirmMessage, null, AlertType.WARNING);
               this.currentAlert.setTimeout(numericTable[8]);
               this.currentAlert.addCommand(this.confirmDeleteCommand);
               this.currentAlert.addCommand(this.dismissCommand);
               this.currentAlert.setCommandListener(this);
               ScreenNavigator.showScreen(this.currentAlert);
            } else {
               if(command == this.editCommand) {
                  this.editForm.setTitle(editItemTitle);
                  this.nameField.setString(KeyValueStore.getKey(this.selectedIndex));
                  this.valueField.setString(KeyValueStore.getValue(this.selectedIndex));
                  ScreenNavigator.showScreen(this.editForm);
               }

            }
         } else {
            if(displayable == this.editForm) {
               if(command == this.cancelCommand) {
                  this.run2();
                  return;
               }

               if(command == this.saveCommand) {
                  this.saveEntry();
                  return;
               }
            } else {
               // Commands from any other screen just return to the main screen.
               ScreenNavigator.showMainScreen();
            }

         }
      }
   }

   // Unpacks four chars of the decoded string into each int.
   private static void initNumbers() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      String packed = numbersPacked;
      int count = packed.length() / 4;
      numericTable = new int[count];

      for(int index = 0; index < count; ++index) {
         numericTable[index] = packed.charAt(index * 4) << 24 | packed.charAt(index * 4 + 1) << 16 | packed.charAt(index * 4 + 2) << 8 | packed.charAt(index * 4 + 3);
      }

   }

   /**
    * Validates and stores the edit form; after a successful store run2 rebuilds the list and
    * reselects the saved name through pendingSelectName.
    */
   private void saveEntry() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      String name = this.nameField.getString().trim();
      String value = this.valueField.getString().trim();
      if(name.length() != 0 && value.length() != 0) {
         // Set before the duplicate checks, so it also stays pending after an error alert until
         // the next run2 consumes it.
         this.pendingSelectName = name;
         int existingIndex = KeyValueStore.indexOfKey(name);
         // In edit mode the selected row is overwritten unless another row already holds the name;
         // a match on the row itself is allowed, so only the value may change.
         if(this.selectedIndex >= 0 && this.selectedIndex < KeyValueStore.size()) {
            if(existingIndex >= 0 && existingIndex != this.selectedIndex) {
               ScreenNavigator.showScreen(new Alert(errorTitle, (new StringBuilder(duplicatePrefix)).append(name).append(duplicateSuffix).toString(), null, AlertType.ERROR));
               return;
            }

            KeyValueStore.setEntry(this.selectedIndex, name, value);
         } else if(existingIndex < 0) {
            KeyValueStore.addIfAbsent(name, value);
         } else {
            if(value.equals(KeyValueStore.getValue(existingIndex))) {
               ScreenNavigator.showScreen(new Alert(errorTitle, (new StringBuilder(duplicatePrefix)).append(name).append(duplicateSuffix).toString(), null, AlertType.ERROR));
               return;
            }

            KeyValueStore.setEntry(existingIndex, name, value);
         }

         this.run2();
      } else {
         // Reached when either field is blank after trimming.
         ScreenNavigator.showScreen(new Alert(errorTitle, missingFieldsMessage, null, AlertType.WARNING));
      }
   }

   /**
    * Fills every label and message before initNumbers reads numbersPacked.
    */
   private static void initTexts() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      selectLabel = decodePackedText(new byte[]{});
      closeLabel = decodePackedText(new byte[]{});
      removeLabel = decodePackedText(new byte[]{});
      editLabel = decodePackedText(new byte[]{});
      newItemLabel = decodePackedText(new byte[]{});
      saveLabel = decodePackedText(new byte[]{});
      cancelLabel = decodePackedText(new byte[]{});
      deleteLabel = decodePackedText(new byte[]{});
      dismissLabel = decodePackedText(new byte[]{});
      nameFieldLabel = decodePackedText(new byte[]{});
      valueFieldLabel = decodePackedText(new byte[]{});
      optionLabel = decodePackedText(new byte[]{});
      editTitle = decodePackedText(new byte[]{});
      emptyListMessage = decodePackedText(new byte[]{});
      listTitle = decodePackedText(new byte[]{});
      confirmTitle = decodePackedText(new byte[]{});
      confirmMessage = decodePackedText(new byte[]{-107, 79, -51, 118, 76, -8, -5, 125, 11, 86, 43, -17, -14, -92, -96, 83, -52, -105, -39, -34, 124, -91, -87, 16, 3, 52, 11, 24, -22, 51, -115, 75, -39, 25, 125, -44, -84, 77, -58, 14, 60, 120, -42, -117, -6, -85, 4, -69, -15, -31, 107, 108, 101, 20, -56, -5, -21, -108, -86, 71, 102, -13, 115, -21, -38, 41, -107, 112, -49, 121, 57, -67, -114, -60, -124, -120, 89, 77, 53, -103, -116, -117, -118, 96, 127, 50, -69, 83, 27, -90, -33, -40, 41, 29, 5, -76, 109, 52, 90, 33, -61, -39, -11, 14, 43, -64, 25, 53, -23, 69, -16, -10, 42, 100, -104, -69, -118, 9, 75, -117, -32, 6, 127, -33, 11, -107, 0, 62, 93, 0, 93, 68, 15, 57, 20, -26, -52, -43, 9, -17, 59, -27, 83, 24, -33, 120, 13, -124, -111, 105, 43, -106, 24, 90, 87, 120, -23, -87, 30, 8, 82, -103, 40, -39, -124, 122, 107, 95, -21, -80, 11, -49, -30, -60, -64, 115, 126, -103, -60, 4, -118, -55, -2, -51, -69, -69, 103, -41, -96});
      editItemTitle = decodePackedText(new byte[]{});
      errorTitle = decodePackedText(new byte[]{});
      duplicatePrefix = decodePackedText(new byte[]{});
      duplicateSuffix = decodePackedText(new byte[]{});
      missingFieldsMessage = decodePackedText(new byte[]{});
      numbersPacked = decodePackedText(new byte[]{});
   }

   // Decodes a packed string; yields "" when the trailing checksum does not match.
   private static String decodePackedText(byte[] packed) {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      int length = packed.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((packed[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum == ((packed[length] & 255) << 8 | packed[length + 1] & 255)) {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            ;
         }
      }

      return "";
   }

   @Override
   public final void run2() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      // The waiting indicator covers the store reload and the screen rebuild and is hidden at the
      // end in both branches.
      Game.showWaiting();
      KeyValueStore.load();
      int count = KeyValueStore.size();
      // An empty store gets a form offering only close and new, so the row commands never reach an
      // empty store.
      if(count == 0) {
         Form emptyForm;
         (emptyForm = new Form(editTitle)).append(emptyListMessage);
         emptyForm.addCommand(this.closeCommand);
         emptyForm.addCommand(this.newCommand);
         emptyForm.setCommandListener(this);
         ScreenNavigator.showScreen(emptyForm);
      } else {
         this.itemList = new List(listTitle, numericTable[3]);
         // The trimmed, lower-cased account name is used to preselect a matching key without
         // regard to case when no selection has been made yet.
         String currentName = AccountScreen.getInstance().nameField.getText().trim().toLowerCase();

         for(int index = numericTable[5]; index < count; ++index) {
            String key = KeyValueStore.getKey(index);
            // Each row shows its position offset by numericTable[1], followed by the key.
            this.itemList.append(index + numericTable[1] + ". " + key, null);
            // A pending saved name wins and must match exactly; otherwise a row is matched against
            // the account name only while selectedIndex still holds the marker value, and a later
            // match overwrites an earlier one.
            if(this.pendingSelectName.length() > 0) {
               if(this.pendingSelectName.equals(key)) {
                  this.selectedIndex = index;
               }
            } else if(this.selectedIndex == numericTable[7] && key.trim().toLowerCase().equals(currentName)) {
               this.selectedIndex = index;
            }
         }

         // Cleared so that the reselection applies to one rebuild only.
         this.pendingSelectName = "";
         // Clamps the selection into the list: a negative value becomes numericTable[5], and a
         // stale index at or beyond count becomes count - numericTable[1].
         if(this.selectedIndex < 0) {
            this.selectedIndex = numericTable[5];
         } else if(this.selectedIndex >= count) {
            this.selectedIndex = count - numericTable[1];
         }

         this.itemList.addCommand(this.selectCommand);
         this.itemList.addCommand(this.editCommand);
         this.itemList.addCommand(this.removeCommand);
         this.itemList.addCommand(this.newCommand);
         this.itemList.addCommand(this.closeCommand);
         this.itemList.setSelectedIndex(this.selectedIndex, numericTable[1] != 0);
         this.itemList.setCommandListener(this);
         ScreenNavigator.showScreen(this.itemList);
      }

      Game.hideWaiting();
   }

   static {
      // The order matters: the texts first, then the numbers decoded from one of them.
      initTexts();
      initNumbers();
   }
}
