package BrataFen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and files whose names end in one of the given
 * extensions, ignoring case.
 */
class SimpleFileFilter extends FileFilter
{
  private String[] extensions;
  private String description;

  SimpleFileFilter(String[] extensions, String description)
  {
    this.extensions = extensions;
    this.description = description;
  }

  public boolean accept(File file)
  {
    if (file.isDirectory())
      return true;
    String name = file.getName().toLowerCase();
    for (String extension : extensions)
      if (name.endsWith(extension.toLowerCase()))
        return true;
    return false;
  }

  public String getDescription()
  {
    return description;
  }
}
