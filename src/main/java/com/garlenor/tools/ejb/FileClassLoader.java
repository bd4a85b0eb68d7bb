/*
 * Class loader that defines classes from .class files on disk. loadClassBytes reads one file,
 * remembers its directory and defines the class. Later loadClass calls look first among classes
 * already loaded, then in the system loader, and only then in that remembered directory, so
 * loadClassBytes must run first for the starting class.
 */
package com.garlenor.tools.ejb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
    File Class Loader
 */

class FileClassLoader extends ClassLoader
{
    private String path;

    public Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException
    {
        Class result;

        result = findLoadedClass(className);
        try
        {
            if (result == null) result = findSystemClass(className);
        }
        catch (ClassNotFoundException cnfe)
        {
        }
        // The classes compiled with the bean share its package, so the file is looked up by the
        // class's simple name in that directory.
        if (result == null) result = loadClassBytes(new File(path, className.substring(className.lastIndexOf('.') + 1) + ".class"));

        return(result);
    }

    public Class loadClassBytes(File path) throws ClassNotFoundException
    {
        FileInputStream input = null;
        byte           rawBytes[] = null;

        try
        {
            input = new FileInputStream(path);
            rawBytes = new byte[(int)path.length()];
            input.read(rawBytes,0,rawBytes.length);
        }
        catch (IOException ioe)
        {
            throw new ClassNotFoundException("Class could not be loaded!");
        }
        finally
        {
            try
            {
                if (input != null) input.close();
            }
            catch (IOException ioe2)
            {
            }
        }

        // Saved so that classes the defined class refers to, which this loader resolves through
        // loadClass, are found in the same directory.
        this.path = path.getParent();

        // A null name lets defineClass take the class name from the bytes themselves.
        return(defineClass(null,rawBytes,0,rawBytes.length));
    }
}

/* end of FileClassLoader.java */
