package com.tmall.wireless.address.bean;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tmall address library's division bean: one province, city or district, read
 * from the stand-in's data file (address/divisions.json).
 */
public class Division {

    /** 6-digit division code, e.g. "330100". */
    public String divisionCode;

    /** Name, e.g. "杭州市". */
    public String divisionName;

    private List<Division> children;

    /**
     * @return the divisions one level down (a province's cities, a city's districts); empty for a
     *         district or a city without districts
     */
    public List<Division> getChildren() {
        return children == null ? Collections.<Division>emptyList() : Collections.unmodifiableList(children);
    }
}
