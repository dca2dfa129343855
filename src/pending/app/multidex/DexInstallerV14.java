/*
 * Serves as both a PathElementsFactory and a DexInstallStrategy. makePathElements calls the path
 * list's own makePathElements by reflection, with no optimized directory. install hands the work
 * to DexInstaller.performInstall with the tag "path" and a DexPathElementsMakerV19 in both maker
 * slots. Injection of secondary dexes uses an ElementsCollector.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class DexInstallerV14 implements PathElementsFactory, DexInstallStrategy {
   public DexInstallerV14() {
   }

   @Override
   public final Object[] makePathElements(Object dexPathList, ArrayList<File> files, ArrayList<IOException> suppressedExceptions) {
      String makePathElementsMethodName = "makePathElements";
      // This is the same reflective call as in DexPathElementsMakerV19, except that null goes
      // where that class passes the optimized directory.
      return (Object[]) ReflectionHelper.invokeMethod(dexPathList, makePathElementsMethodName, List.class, files, null, List.class, suppressedExceptions);
   }

   @Override
   public final boolean install(ClassLoader classLoader, File additionalClassPathEntry, File optimizedDirectory, boolean AUTO_INSTALL_CSH) {
      return DexInstaller.performInstall(classLoader, additionalClassPathEntry, optimizedDirectory, AUTO_INSTALL_CSH, new DexPathElementsMakerV19(), "path", new DexPathElementsMakerV19());
   }

   @Override
   public final void injectSecondaryDexes(ClassLoader loader, HashSet<File> extractedFiles) {
      ReflectionHelper.injectElements(loader, extractedFiles, new ElementsCollector());
   }

}
