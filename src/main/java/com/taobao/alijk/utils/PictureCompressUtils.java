/*
 * Shrinks a picture into a JPEG file in a cache directory and can wipe that directory:
 * compressPicture reads the image scaled to the longer screen side, lowers JPEG quality until the
 * bytes fit in 2 MB and writes them to a file under getCompressCacheDir, and clearCompressCache
 * deletes that directory recursively.
 */
package com.taobao.alijk.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.taobao.windvane.util.ImageTool;

import com.taobao.alijk.GlobalConfig;
import com.taobao.mobile.dipei.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureCompressUtils {
	private static final String COMPRESS_CACHE_PATH="/alihealth/compress/";
	/**
	 * 图片压缩
	 * @param imagePath
	 * @return the compressed file's path, or null when the picture cannot be read or written
	 */
	public static String compressPicture(String imagePath) {
		int screenSize=Math.max(Constants.screen_height,Constants.screen_width);
		Bitmap largeImage=ImageTool.readZoomImage(imagePath, screenSize);
		
		File cacheDir=getCompressCacheDir();
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		// The timestamp prefix keeps repeated compressions of files with the same name from
		// overwriting one another.
		File targetFile=new File(cacheDir,"compress_"+System.currentTimeMillis() + "_" + new File(imagePath).getName());		
		
		FileOutputStream out=null;
		ByteArrayOutputStream baos=null;
		try {
			//将bitmap压缩成JPEG，并且达到压缩后size<=2MB
			baos=new ByteArrayOutputStream();
			int quality=100;//压缩比例0-100
			out=new FileOutputStream(targetFile);
			// Quality drops by 10 on each pass and the bytes from the last pass are written; e.g.
			// 3 MB at 100 and then 1.8 MB at 90 writes the quality-90 result. Past quality 0, the
			// next pass asks for -10, which Bitmap.compress rejects, ending in the catch.
			do{
				baos.reset();
				largeImage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				quality-=10;
			}while(baos.toByteArray().length>2048*1024);
			
			out.write(baos.toByteArray());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// The output stream was opened before compressing, so a failure leaves a file behind
			// that is removed here.
			targetFile.delete();
			return null;
		}finally{
			try {
				if(baos!=null){
					baos.close();
				}
				if(out!=null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return targetFile.getPath();
	}
	
	public static void clearCompressCache(){
		File cacheDir=getCompressCacheDir();
		if(cacheDir.exists()){
			// The directory itself is removed too; compressPicture recreates it on its next call.
			delete(cacheDir);
		}
	}
	
	private static void delete(File file){
		if(file.isFile()){
			file.delete();
		}else if(file.isDirectory()){
			File[] files=file.listFiles();
			if(files==null || files.length==0){
				file.delete();
			}else{
				for(int i=0;i<files.length;i++){
					// Children are deleted first because File.delete fails on a directory that is
					// not empty.
					delete(files[i]);
				}
				file.delete();
			}
		}
	}
	
	private static File getCompressCacheDir(){
	   	File cacheDir=null;
    	String state=Environment.getExternalStorageState();
    	// Falls back to the same relative path under the app's internal files directory when
    	// external storage is not mounted.
    	if(Environment.MEDIA_MOUNTED.equals(state)){//SDCard可用
    		File sdCardDir=Environment.getExternalStorageDirectory();
    		cacheDir=new File(sdCardDir,COMPRESS_CACHE_PATH);
    	}else{//SDCard不可用
    		cacheDir=new File(GlobalConfig.getApplication().getFilesDir(),COMPRESS_CACHE_PATH);
    	}
    	return cacheDir;
	}
}
