package com.taobao.ecoupon.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Stand-in for the ecoupon network library's DianApiInData: the request of one mtop call, that
 * is the API name, its version and the parameters. Parameters come from addDataParam and from the
 * public fields that subclasses declare (e.g. PurchaserInData.purchaserInfo); a field that is null
 * is not sent.
 */
public class DianApiInData implements IMTOPDataObject {

    private String apiName;
    private String version;
    private final Map<String, String> dataParams = new LinkedHashMap<String, String>();

    public void setAPI_NAME(String apiName) {
        this.apiName = apiName;
    }

    public String getAPI_NAME() {
        return apiName;
    }

    public void setVERSION(String version) {
        this.version = version;
    }

    public String getVERSION() {
        return version;
    }

    public void addDataParam(String key, String value) {
        dataParams.put(key, value);
    }

    /**
     * All parameters sent with the request: those added with addDataParam, then the public
     * instance fields of the subclasses (a field wins over an added parameter of the same name).
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<String, String>(dataParams);
        for (Class<?> c = getClass(); c != null && c != DianApiInData.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
                    continue;
                }
                try {
                    Object value = field.get(this);
                    if (value != null) {
                        params.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }
}
