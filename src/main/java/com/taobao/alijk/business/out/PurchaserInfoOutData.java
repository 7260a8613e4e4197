/*
 * The register-info response. Each section object is created on construction, so a freshly built
 * instance never has a null section before fields are assigned.
 */
package com.taobao.alijk.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class PurchaserInfoOutData implements IMTOPDataObject {
	public String uicId;
	public String purchaserId;
	public QualificationInfo qualificationInfo =new QualificationInfo();  //资质信息
	public RegInfo regInfo =new RegInfo();              //注册信息
	public BasicInfo basicInfo =new BasicInfo();             //基本信息
	public DeliverInfo deliverInfo =new DeliverInfo();         //提货信息

	public EntInvoiceInfo invoiceInfo =new EntInvoiceInfo();
}
