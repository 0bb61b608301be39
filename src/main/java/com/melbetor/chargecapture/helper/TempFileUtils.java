/*
 * Writes a string to a fixed file in the app's cache directory and reads it back as text.
 * createTempFile and readTempFile build the same path from the activity's base context, so a read
 * returns what the last write stored. Before any write, or when the read fails, readTempFile
 * returns the empty string.
 */
package com.melbetor.chargecapture.helper;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public  class TempFileUtils {

    private String TEMP_FILE_NAME="loginResponse.json";
    File tempFile;
    Activity activity;

    public TempFileUtils(Activity activity){
        this.activity=activity;
    }

    public boolean createTempFile(String data){
        try {
            File outputDir = activity.getBaseContext().getCacheDir();
            tempFile = new File(outputDir.getPath()+"/"+ TEMP_FILE_NAME);
            FileWriter writer = new FileWriter(tempFile);

            writer.write(data);
            writer.close();
        }catch (Exception e){

        }
        return true;
    }

    public String readTempFile(){
        String readString="";
        try {
            File outputDir = activity.getBaseContext().getCacheDir();
            tempFile = new File(outputDir.getPath()+"/"+ TEMP_FILE_NAME);
            StringBuilder text = new StringBuilder();
            FileReader fileReader = new FileReader(tempFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            // readLine drops line endings, and a '\n' is added after every line. For example,
            // "a\r\nb" reads back as "a\nb\n".
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            bufferedReader.close();
            readString=text.toString();
        }
        catch (Exception e){

        }
        return readString;
    }
}
