/*
 * Builds path element objects from an existing path list and files, given a list that receives
 * suppressed IOExceptions.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public interface PathElementsFactory {
   Object[] makePathElements(Object oldPathList, ArrayList<File> files, ArrayList<IOException> suppressedExceptionsHolder);
}
