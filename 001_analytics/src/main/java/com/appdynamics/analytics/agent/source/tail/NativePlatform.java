package com.appdynamics.analytics.agent.source.tail;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

/**
 * Platform specific behavior of file tailing. {@link #getInstance()} gives {@link WindowsNativePlatform} on
 * Windows, else the plain one here, which asks the JDK.
 */
public class NativePlatform
{
    private static volatile NativePlatform instance;

    protected NativePlatform()
    {
    }

    public static NativePlatform getInstance()
    {
        if (instance == null)
        {
            synchronized (NativePlatform.class)
            {
                if (instance == null)
                {
                    instance = SystemUtils.IS_OS_WINDOWS ? new WindowsNativePlatform() : new NativePlatform();
                }
            }
        }
        return instance;
    }

    /**
     * @return the size of the file in bytes, or -1 when it cannot be had
     */
    public long getFileSize(String fileName)
    {
        File file = new File(fileName);
        return file.isFile() ? file.length() : -1;
    }
}
