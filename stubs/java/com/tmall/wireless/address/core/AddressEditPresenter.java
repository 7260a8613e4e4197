package com.tmall.wireless.address.core;

import com.tmall.wireless.address.bean.AddressInfo;
import com.tmall.wireless.address.bean.District;
import com.tmall.wireless.address.bean.Division;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tmall address library's address-edit presenter, reduced to the area part: it
 * gives the divisions to choose from (AddressDataManager, loaded beforehand) and writes a chosen
 * area into the view's address.
 */
public class AddressEditPresenter {

    private final AddressEditView view;
    private final boolean areaOnly;

    /**
     * @param areaOnly true when the view edits nothing but the area: choosing an area then
     *                 finishes the edit at once (finishEdit with the chosen division code); false
     *                 only writes it into editingAddress() and leaves the edit open
     */
    public AddressEditPresenter(AddressEditView view, boolean areaOnly) {
        this.view = view;
        this.areaOnly = areaOnly;
    }

    public List<Division> getProvinces() {
        return AddressDataManager.getProvinces();
    }

    /**
     * @return the divisions from the province down to the one the editing address's divisionCode
     *         names; empty when it names none
     */
    public List<Division> getEditingDivisions() {
        AddressInfo address = view.editingAddress();
        if (address == null) {
            return new ArrayList<Division>();
        }
        return AddressDataManager.findPath(address.divisionCode);
    }

    /**
     * Sets the area: the address's divisionCode becomes that of the deepest chosen division.
     */
    public void selectArea(District district) {
        Division deepest = district.area() != null ? district.area()
                : district.city() != null ? district.city() : district.province();
        String code = deepest == null ? null : deepest.divisionCode;
        if (areaOnly) {
            AddressInfo result = new AddressInfo();
            result.divisionCode = code;
            view.finishEdit(result);
        } else {
            AddressInfo editing = view.editingAddress();
            if (editing != null) {
                editing.divisionCode = code;
            }
        }
    }
}
