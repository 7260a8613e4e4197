/*
 * An option in a bottom selection dialog: the dialog shows its name, and the id stays with the
 * item for the caller.
 */
package com.taobao.alijk.model;

public class MerchantSettleSelectDialogItem implements BottomSelectDialogItem {

	private String id;
	private String name;

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MerchantSettleSelectDialogItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getItemContent() {
		return this.name;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
        boolean nameResult = false;
        boolean idResult = false;
		if (o instanceof MerchantSettleSelectDialogItem) {
            MerchantSettleSelectDialogItem other = (MerchantSettleSelectDialogItem)o;
            if (other.name != null && other.name.equals(this.name)) { 
                nameResult = true;
            }
            
            if (other.id != null && this.id != null && !other.id.equals(this.id)) {
                idResult = false;
            } else {
                idResult = true;
            }
			result = nameResult && idResult;
        }
		return result;
	}

}
