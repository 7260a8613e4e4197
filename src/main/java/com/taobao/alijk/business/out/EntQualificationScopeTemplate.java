/*
 * Groups the qualification templates. scopeList starts as an empty list, while the four licence
 * and qualification lists start null until they are assigned.
 */
package com.taobao.alijk.business.out;

import java.util.ArrayList;
import java.util.List;

public class EntQualificationScopeTemplate {
    public List<ScopeItemTemplate> scopeList =new ArrayList<ScopeItemTemplate>();
    public List<EntQualificationItemTemplate> licenseInThree; //三证
    public List<EntQualificationItemTemplate> licenseInOne; //许可证
    public List<EntQualificationItemTemplate> changes; //证照变更
    public List<EntQualificationItemTemplate> others; //其他资质
}
