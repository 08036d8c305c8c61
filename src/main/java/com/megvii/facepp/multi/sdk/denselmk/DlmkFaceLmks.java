/*
 * Holds one facial region's dense landmark points, plus a descriptor point and pupil radius, and
 * writes them to a text file. The constructor fills all 200 slots with point objects so that code
 * filling the array writes into existing objects. pointNum says how many slots writeResult emits,
 * and detailType picks the region name used in the file name.
 */
package com.megvii.facepp.multi.sdk.denselmk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DlmkFaceLmks {
    public int pointNum = 0;
    public int detailType = 1;
    public DlmkDescriptor desc = new DlmkDescriptor();
    /**
     * Capacity of data; a pointNum above this would make writeResult index past the array.
     */
    static int s_max_point_num = 200;
    public DlmkPoint[] data = new DlmkPoint[s_max_point_num];

    public DlmkFaceLmks(){
        for(int i = 0; i < s_max_point_num; ++i){
            data[i] = new DlmkPoint();
        }
    }

    /**
     * Writes "<info>_<region>.txt" under the directory file: one x and y line for each point from
     * 0 to pointNum-1, then a last line with the descriptor point and pupil radius. IO errors are
     * printed, not thrown.
     */
    public void writeResult(File file ,String info){
        try {
            File file1 = new File(file, info + "_" + getName() + ".txt");
            FileWriter fileWriter = new FileWriter(file1);
            try {
                for (int i = 0; i < pointNum; ++i){
                    DlmkPoint pp = data[i];
                    fileWriter.write(pp.x + "  " + pp.y);
                    fileWriter.write("\r\n");
                }
                fileWriter.write(desc.point.x + "  " + desc.point.y + "  " + desc.pupilRadius);
                fileWriter.flush();
            } finally {
                // Closing in finally releases the file even when a write fails.
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getName(){
        // Maps single bit values to region names, so a detailType of 8 with info "img" gives
        // "img_LeftEye.txt". Combined bits or any other value give an empty name and a file like
        // "img_.txt".
        switch(detailType){
            case 1:
                return "HairLine";
            case 2:
                return "LeftEyebrow";
            case 4:
                return "RightEyebrow";
            case 8:
                return "LeftEye";
            case 16:
                return "RightEye";
            case 32:
                return "NoseMidLine";
            case 64:
                return "Nose";
            case 128:
                return "Mouth";
            case 256:
                return "Contour";
            case 512:
                return "FaceMidLine";
            case 1024:
                return "Lmk81";
            default:
                return "";
        }
    }
}
