/*
 * Describes one overlay layer: file path, centre offset, rotation, scale and bt–et time window,
 * plus a check for GIF input.
 */
package com.mc.mediakit.render;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MKRenderLayer
{
    public String path = null;
    public int type = 0;
    public float bt = 0.0f;
    public float et = 0.0f;
    public int px = 0;
    public int py = 0;
    public float angle = 0.0f;
    public float scale = 1.0f;
    
    /**
     * Reports a GIF when the file starts with "GIF8" and its last byte is the ';' trailer of the
     * GIF format; a missing, empty or unreadable file returns false.
     */
    public boolean isGifFile() {
    	
    	if (path == null || path.contentEquals("")) {
    		return false;
    	}
    	
		File file = new File(path);
		try {
			FileInputStream inputStream = new FileInputStream(file);
			int a = inputStream.read()& 0xFF;
			int b = inputStream.read()& 0xFF;
			int c = inputStream.read()& 0xFF;
			int d = inputStream.read()& 0xFF;
			inputStream.skip(inputStream.available()-1);
			int e = inputStream.read()& 0xFF;
			inputStream.close();
			
			if (a=='G' && b=='I' && c=='F' && d=='8' && e==';') {
				return true;
			}
			else {
				return false;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

    	
		return false;
    }
    
}
