/*
 * Connects the qualification screen's base model to the shared MerchantSettleCacheImpl.
 * makeRequest takes the eid and the initial purchaser JSON from the arguments, reads through the
 * cache, and passes the result to the base model's onSuccess with the template in the
 * requestContext slot and the purchaser as data; saveRequestData splits them back into two fields.
 * Submitting builds JSON with the cache's getCommitData and sends it through the business object
 * from produceBussiness, and only the save-purchaser reply is handled, by opening the success
 * screen or showing the server's message.
 */
package com.taobao.alijk.model;

import android.os.Bundle;

import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.in.PurchaserInData;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.control.B2BUserInfoManager;
import com.taobao.alijk.mvp.model.BaseModel;
import com.taobao.alijk.presenter.MerchantSettleQualificationPresenter;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public class MerchantSettleQualificationModel extends BaseModel<MerchantSettleBusiness, MerchantSettleQualificationPresenter, MerchantSettleQualificationPresenter, PurchaserInData> {

	/**
	 * Kept so commitPurchaserInfo can send through the same business object the base model uses.
	 */
	private MerchantSettleBusiness merchantSettleBusiness;
	private SettleDataTemplateOutData templateOutData;
	private PurchaserInfoOutData purchaserInfoOutData;

	public SettleDataTemplateOutData getTemplateOutData() {
		return templateOutData;
	}

	public PurchaserInfoOutData getPurchaserInfoOutData() {
		return purchaserInfoOutData;
	}

	public MerchantSettleQualificationModel(MerchantSettleQualificationPresenter dataListener, MerchantSettleQualificationPresenter sessionListener, Bundle bundle) {
		super(dataListener, sessionListener, bundle);
	}

	protected boolean openMock() {
		return false;
	}

	protected Object mockData() {
		return null;
	}

	@Override
	protected PurchaserInData produceApiInData() {
		return new PurchaserInData();
	}

	@Override
	protected int makeRequest(MerchantSettleBusiness merchantSettleBusiness, PurchaserInData purchaserInData) {
		// "purchaser_eid" becomes the cache's tag for filtering the template; without arguments
		// the tag is null and the template comes back unfiltered.
		String eid = null;
		if (getArguments() != null) {
			eid = getArguments().getString("purchaser_eid");
		}
		String initData = null;
		if (getArguments() != null) {
			initData = getArguments().getString("purchaserInfo");
		}
		MerchantSettleCacheImpl.getInstance().readData(eid, initData, new MerchantSettleCacheImpl.ReadDataCallBack() {

			@Override
			public void onError(String errorMsg) {
				// The cache's message is dropped here; the base model's onError receives only
				// nulls and request type 0.
				MerchantSettleQualificationModel.this.onError(null, null, 0, null);
			}

			@Override
			public void onSuccess(SettleDataTemplateOutData templateInfo, PurchaserInfoOutData purchaserInfo) {
				// The template travels in the requestContext slot; saveRequestData reads it back
				// from there.
				MerchantSettleQualificationModel.this.onSuccess(null, templateInfo, 0, purchaserInfo);
			}
		});
		return 0;
	}

	public void commitPurchaserInfo() {
		String commitData = MerchantSettleCacheImpl.getInstance().getCommitData();
		// postPurchaserInfo runs through the business object created in produceBussiness; calling
		// this before the base model has produced it would fail on null.
		merchantSettleBusiness.postPurchaserInfo(commitData);
	}

	@Override
	protected MerchantSettleBusiness produceBussiness() {
		merchantSettleBusiness = new MerchantSettleBusiness();
		return merchantSettleBusiness;
	}

	protected void saveRequestData(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
		// Both casts rely on makeRequest's success path, which places the template in
		// requestContext and the purchaser in data.
		this.templateOutData = (SettleDataTemplateOutData) requestContext;
		this.purchaserInfoOutData = (PurchaserInfoOutData) data;
	}

	protected void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
		if (requestType == MerchantSettleBusiness.t_POST_SAVE_PURCHASER) {
			TaoLog.Logi("MerchantSettleQualificationModel", "commit success");
			// A non-null requestContext on the save reply is stored as a string in
			// B2BUserInfoManager before the success screen opens.
			if (requestContext != null) {
				B2BUserInfoManager.getInstance().setPurchaserBaseInfo((String) requestContext);
			}
			((MerchantSettleQualificationActivity) getDataListener().getView()).jumpToCommitSuccess();
		}
	}

	protected void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
		// The view must be a MerchantSettleQualificationActivity; the server's retMsg is shown as
		// the commit error.
		if (requestType == MerchantSettleBusiness.t_POST_SAVE_PURCHASER) {
			((MerchantSettleQualificationActivity) getDataListener().getView()).showCommitError(mtopResponse.getRetMsg());
		}
	}

}
