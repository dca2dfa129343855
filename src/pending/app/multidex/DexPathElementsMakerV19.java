/*
 * Builds path elements by reflectively calling the path list's makePathElements with the optimized
 * directory; as a FileValidator it accepts every file.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class DexPathElementsMakerV19 implements PathElementsMaker, FileValidator {
   public DexPathElementsMakerV19() {
   }

   @Override
   public final Object[] makePathElements(Object dexPathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> suppressedExceptions) {
      String makePathElementsMethodName = "makePathElements";
      return (Object[]) ReflectionHelper.invokeMethod(dexPathList, makePathElementsMethodName, List.class, files, optimizedDirectory, List.class, suppressedExceptions);
   }

   @Override
   public final boolean isValidDexFile(Object dexPathList, File dexFile, File optimizedDirectory) {
      // Returns true whatever the arguments, so this validator never filters out a dex file.
      return true;
   }
}
