/*
 * Hands the editor given at construction to the static MapEditor.openTypeMenu each time it runs.
 */
package unnamed;

final class ForwardAction2 implements Task {
   private MapEditor editor;
   private static int opaqueFlagC;

   ForwardAction2(MapEditor editor) {
      this.editor = editor;
   }

   @Override
   public final void run2() {
      MapEditor.openTypeMenu(this.editor);
   }
}
