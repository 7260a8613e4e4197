/*
 * An invoice-type choice that pairs a display name with a type id.
 */
package com.taobao.alijk.business.out;

public class InvoiceTypeTemplate {
    public String name;
    public String typeId;
}
