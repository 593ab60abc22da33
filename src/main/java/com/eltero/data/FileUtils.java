/*
 * Stores and loads whole strings as files in the app's private internal storage. A write replaces
 * any earlier content and only prints failures. A read returns "" when the file is missing or
 * unreadable, the same result as for an empty file.
 */
package com.eltero.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils
{
    public static void writeFile (String fileName, String stringToWrite, Context context)
    {

        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE))
        {
            // getBytes and the FileReader in readFile both use the platform default charset.
            outputStream.write(stringToWrite.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String readFile(String fileName, Context context)
    {
        File file = new File(context.getFilesDir(), fileName);

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file)))
        {
            StringBuilder stringBuilder = new StringBuilder();
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null)
            {
                // readLine strips line breaks, so text written as "a\nb" reads back as "ab".
                stringBuilder.append(nextLine);
            }
            return stringBuilder.toString();
        }
        catch (FileNotFoundException e)
        {
            return "";
        }
        catch (IOException e)
        {
            return "";
        }
    }
}
