/*
 * Install strategy that calls DexInstaller.performInstall with the tag "zip" and an
 * ElementsCollector, and injects secondary dexes by passing a DexInstallerV14 to ReflectionHelper.
 */
package app.multidex;

import java.io.File;
import java.util.HashSet;

final class ZipInstallerV4 implements DexInstallStrategy {
   public ZipInstallerV4() {
   }

   @Override
   public final boolean install(ClassLoader oldClassLoader, File zipFile, File optimizedDir, boolean AUTO_INSTALL_CSH) {
      return DexInstaller.performInstall(oldClassLoader, zipFile, optimizedDir, AUTO_INSTALL_CSH, new DexPathElementsMakerV19(), "zip", new ElementsCollector());
   }

   @Override
   public final void injectSecondaryDexes(ClassLoader loader, HashSet<File> extractedFiles) {
      ReflectionHelper.injectElements(loader, extractedFiles, new DexInstallerV14());
   }

}
