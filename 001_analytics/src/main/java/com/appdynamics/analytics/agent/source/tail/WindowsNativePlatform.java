package com.appdynamics.analytics.agent.source.tail;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.W32APIOptions;

import lombok.extern.slf4j.Slf4j;

/**
 * Implementation of platform specific behavior for Windows.
 *
 */
@Slf4j
public class WindowsNativePlatform extends NativePlatform
{
    public interface Kernel32Library extends Library
    {
        long FILE_TYPE_PIPE = 0x0003;

        int GetLastError();

        int FormatMessage(int dwFlags, Pointer lpSource, int dwMessageId, int dwLanguageId,
                  PointerByReference lpBuffer, int nSize, Pointer Arguments);

        Pointer LocalFree(Pointer hMem);

        HANDLE CreateFile(
                String lpFileName, // file name
                int dwDesiredAccess, // access mode
                int dwShareMode, // share mode
                Pointer lpSecurityAttributes, // SD
                int dwCreationDisposition, //  how to create
                int dwFlagsAndAttributes, //  file attributes
                HANDLE hTemplateFile //  handle to template file
        );

        /**
         * Determines the specified file's type.
         *
         * @param hFile A handle to the file.
         * @return The type of the file.
         */
        int GetFileType(HANDLE hFile);

        boolean CloseHandle(HANDLE hf);

        boolean GetFileSizeEx(HANDLE hFile, LongByReference lpFileSize);
    }

    private Kernel32Library kernel32Instance;

    protected WindowsNativePlatform()
    {
        // UNICODE_OPTIONS binds the wide-character API variants, so Java Strings are passed as
        // UTF-16 and FormatMessage output is read as wide text.
        this.kernel32Instance =
                Native.loadLibrary("kernel32",
                        Kernel32Library.class, W32APIOptions.UNICODE_OPTIONS);
    }

    @Override
    public long getFileSize(String fileName)
    {
        // -1 is the result of every failure path, including the pipe check and any thrown error.
        long fileSize = -1;
        HANDLE hFile = null;
        try
        {
            HANDLE fileToTestFor = new HANDLE();
            // With zero access and all three share flags (1|2|4 = 7), the open does not block
            // writers, renamers or deleters of the tailed file.
            hFile = this.kernel32Instance.CreateFile(
                    fileName,
                    0, // Specify 0 so as to only get the attributes for this file
                    7, // FILE_SHARE_READ | FILE_SHARE_WRITE | FILE_SHARE_DELETE
                    Pointer.NULL,
                    3, // OPEN_EXISTING
                    128, // FILE_ATTRIBUTE_NORMAL
                    fileToTestFor);

            // On failure CreateFile returns INVALID_HANDLE_VALUE, not null, so the pointer values
            // are compared.
            if (hFile == null || WinBase.INVALID_HANDLE_VALUE.getPointer().equals(hFile.getPointer()))
            {
                String pointerValue = hFile != null ? hFile.getPointer().toString() : "";
                logGetLastError(String.format("opening file hf=%s", pointerValue), fileName);
                return fileSize;
            }

            // Check for a piped file.
            int type = this.kernel32Instance.GetFileType(hFile);
            // A pipe has no fixed length, so its size is reported as -1.
            if (type == Kernel32Library.FILE_TYPE_PIPE)
            {
                log.error("Couldn't open file [{}] because it is a piped file.", fileName);
                return fileSize;
            }

            // GetFileSizeEx writes a 64-bit LARGE_INTEGER, which a native long on Windows cannot hold.
            LongByReference lpFileSize = new LongByReference();
            boolean fileSizePassed = this.kernel32Instance.GetFileSizeEx(hFile, lpFileSize);
            // The value is read before the result is checked; a failed call overwrites it with -1
            // below.
            fileSize = lpFileSize.getValue();

            if (!fileSizePassed)
            {
                logGetLastError(String.format("retrieve file size hf=%s", hFile.getPointer()), fileName);
                // set the file size to -1 to indicate failure
                fileSize = -1;
            }

        } catch (Throwable e)
        {
            // Throwable also covers native linkage errors, so callers get -1 rather than an Error.
            log.error("Failed to open file [{}] to get file size.", fileName, e);
            fileSize = -1;

        } finally
        {
            // Runs on the early returns too, so the handle is closed on every path.
            if (hFile != null)
            {
                try
                {
                    this.kernel32Instance.CloseHandle(hFile);
                } catch (Exception e)
                {
                    log.error("An exception was thrown while closing the handle for [{}]", fileName, e);
                }
            }
        }

        return fileSize;
    }

    /**
     * Logs error number in the context provided with the error message if the error number can be translated.
     *
     * @param contextMessage The context message to provide insight of the observed behavior.
     * @param fileName The name of the file for insight into the failing file.
     */
    public void logGetLastError(String contextMessage, String fileName)
    {
        // Read first, before formatMessage makes further kernel32 calls that could replace the
        // error code.
        int errorCode = this.kernel32Instance.GetLastError();
        String message = formatMessage(errorCode);
        if (message != null)
        {
            log.error("Error code [{}] with message [{}] in context [{}] opening file [{}]",
                    new Object[] {errorCode, message, contextMessage, fileName});
        } else
        {
            log.error("Error code [{}] opening file [{}] in context [{}]",
                    new Object[] {errorCode, fileName, contextMessage});
        }
    }

    /**
     * Formats the message code provided to a message.
     *
     * @param errorCode The code for which the message is to be retrieved.
     * @return The message if found, otherwise null.
     */
    public String formatMessage(int errorCode)
    {
        try
        {
            PointerByReference buffer = new PointerByReference();
            // The flags are 0x100 | 0x200 | 0x1000 = 0x1300 = 4864. With ALLOCATE_BUFFER the
            // system allocates the text and stores its pointer in buffer. A size of 0 sets no
            // minimum, and language 0 uses the default lookup.
            int nLen = this.kernel32Instance.FormatMessage(
                    4864, // FORMAT_MESSAGE_ALLOCATE_BUFFER | FORMAT_MESSAGE_IGNORE_INSERTS | FORMAT_MESSAGE_FROM_SYSTEM
                    null,
                    errorCode,
                    0,
                    buffer,
                    0,
                    null);

            // A return of 0 means no text; null makes the caller use the log line without a
            // message.
            if (nLen == 0)
            {
                int formatErrorCode = this.kernel32Instance.GetLastError();
                log.error("Failed to get format message with error code [{}]", formatErrorCode);
                return null;
            }

            Pointer ptr = buffer.getValue();

            try
            {
                String formatMessage = ptr.getWideString(0);
                // Strip surrounding whitespace from the system message
                return formatMessage.trim();
            } finally
            {
                // The buffer allocated by FormatMessage is released even if reading the string
                // throws.
                freeLocalMemory(ptr);
            }
        } catch (Exception e)
        {
            log.error("Failed to format message.", e);
        }

        return null;
    }

    /**
     * Frees the memory pointed to by ptr
     *
     * @param ptr Pointer to memory to deallocate.
     */
    private void freeLocalMemory(Pointer ptr)
    {
        try
        {
            Pointer res = this.kernel32Instance.LocalFree(ptr);
            // LocalFree returns null on success and the original pointer on failure.
            if (res != null)
            {
                int formatErrorCode = this.kernel32Instance.GetLastError();
                log.error("Failed to get format message with error code [{}] in freeLocalMemory.", formatErrorCode);
            }
        } catch (Exception e)
        {
            log.error("Failed to release memory.", e);
        }
    }
}
