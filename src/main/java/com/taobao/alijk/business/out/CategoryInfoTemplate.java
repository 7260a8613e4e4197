/*
 * A category choice that Android can parcel. writeToParcel writes name and then typeId, and the
 * Parcel constructor, used by CREATOR, reads them back in that same order.
 */
package com.taobao.alijk.business.out;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryInfoTemplate implements Parcelable {
	public String name;
	public String typeId;
	
	public CategoryInfoTemplate(){
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(typeId);
	}

	public static final Parcelable.Creator<CategoryInfoTemplate> CREATOR = new Parcelable.Creator<CategoryInfoTemplate>() {  
	    public CategoryInfoTemplate createFromParcel(Parcel in) {  
	        return new CategoryInfoTemplate(in);  
	    }  
	  
	    public CategoryInfoTemplate[] newArray(int size) {  
	        return new CategoryInfoTemplate[size];  
	    }  
	};  
	
	/**
	 * Must read the fields in exactly the order writeToParcel writes them.
	 */
	public CategoryInfoTemplate(Parcel in){
		name=in.readString();
		typeId=in.readString();
	}
}
