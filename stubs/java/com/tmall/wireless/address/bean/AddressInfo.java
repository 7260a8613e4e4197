package com.tmall.wireless.address.bean;

/**
 * Stand-in for the Tmall address library's address bean: only the division code of the address's
 * area is kept (the deepest chosen division: district, or city where none).
 */
public class AddressInfo {

    /** 6-digit division code, e.g. "330106"; null when no area is set. */
    public String divisionCode;
}
