package com.tmall.wireless.address.core;

import com.tmall.wireless.address.bean.AddressInfo;
import com.tmall.wireless.address.bean.District;
import com.tmall.wireless.address.bean.Division;

import java.util.List;

/**
 * Stand-in for the Tmall address library's address-edit presenter, reduced to the area part: it
 * gives the divisions to choose from (AddressDataManager, loaded beforehand) and hands a chosen
 * area back to the view as the finished edit.
 */
public class AddressEditPresenter {

    private final AddressEditView view;

    /**
     * @param areaOnly not used: the area is all this stand-in edits, so choosing an area finishes
     *                 the edit at once (finishEdit with the chosen division code)
     */
    public AddressEditPresenter(AddressEditView view, boolean areaOnly) {
        this.view = view;
    }

    public List<Division> getProvinces() {
        return AddressDataManager.getProvinces();
    }

    /**
     * @return the divisions from the province down to the one the editing address's divisionCode
     *         names; empty when it names none
     */
    public List<Division> getEditingDivisions() {
        return AddressDataManager.findPath(view.editingAddress().divisionCode);
    }

    /**
     * Finishes the edit with an address whose divisionCode is that of the deepest chosen division.
     */
    public void selectArea(District district) {
        Division deepest = district.area() != null ? district.area()
                : district.city() != null ? district.city() : district.province();
        AddressInfo result = new AddressInfo();
        result.divisionCode = deepest == null ? null : deepest.divisionCode;
        view.finishEdit(result);
    }
}
