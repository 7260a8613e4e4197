/*
 * Describes one qualification document an enterprise must supply. required and needValidity
 * default to true. The copy constructor copies all seven fields, and a null argument leaves those
 * defaults.
 */
package com.taobao.alijk.business.out;

public class EntQualificationItemTemplate {

    public String name;
    public String desc;

    public String typeId;
    public boolean required=true;
    public boolean needValidity=true;//是否需要有效期
    /**
     * A date in yyyy-MM-dd form.
     */
    public String validityDate;//yyyy-MM-dd
    public String qualificationUrl;

    public EntQualificationItemTemplate(){

    }

    public EntQualificationItemTemplate(EntQualificationItemTemplate  other){
        if(other != null){
            qualificationUrl=other.qualificationUrl;
            needValidity=other.needValidity;
            typeId = other.typeId;
            required = other.required;
            name = other.name;
            validityDate=other.validityDate;
            desc=other.desc;
        }
    }
}
