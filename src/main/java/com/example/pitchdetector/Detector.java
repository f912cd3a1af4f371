/*
 * Thin Java wrapper around the native "detector" library, which is loaded when the class is first
 * used. initPitch passes its settings to native initialization, and detectPitch returns the native
 * result for a buffer and length.
 */
package com.example.pitchdetector;

public class Detector {

    static{
        System.loadLibrary("detector");
    }
    public static void initPitch(int[] start_point,int[] end_point,int size,int len,int per_len,int proc_size,int sil_th,int freq_th,int enhanced){
        apiInit(start_point,end_point,size,len,per_len,proc_size,sil_th,freq_th,enhanced);
    }

    public static int detectPitch(byte[] buf,int len){
        return apiDetect(buf,len);
    }

    private native static void apiInit(int[] start_point,int[] end_point,int size,int len,int per_len,int proc_size,int sil_th,int freq_th,int enhanced);
    private native static int apiDetect(byte[] buf,int len);
}
