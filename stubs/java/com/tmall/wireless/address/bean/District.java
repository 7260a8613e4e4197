package com.tmall.wireless.address.bean;

/**
 * Stand-in for the Tmall address library's area choice: the chosen province, city and district.
 */
public class District {

    private final Division province;
    private final Division city;
    private final Division area;

    /**
     * @param area null where the city has no districts
     */
    public District(Division province, Division city, Division area) {
        this.province = province;
        this.city = city;
        this.area = area;
    }

    public Division province() {
        return province;
    }

    public Division city() {
        return city;
    }

    /**
     * @return the district, or null where the city has none
     */
    public Division area() {
        return area;
    }
}
