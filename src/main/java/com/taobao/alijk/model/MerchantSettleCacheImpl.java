/*
 * Keeps one process-wide copy of a purchaser's settlement data and of the server's form template,
 * and hands both to callers once both are present. readData queues a callback and starts a
 * template request when no template is held. It then loads the purchaser from memory, or through a
 * background ReadRunnable that merges the stored file with incoming JSON and posts the result over
 * EventBus back to the main thread. readDataSuccess runs after each arrival but answers the queued
 * callbacks only when both fields are set, so the two loads may finish in either order. Saves
 * write the purchaser as StringXOR-encoded JSON to a per-user file, with saveRunning and
 * needSaveAgain folding overlapping saves into one follow-up write, and a login-success broadcast
 * drops both in-memory fields.
 */
package com.taobao.alijk.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.QualificationInfo;
import com.taobao.alijk.business.out.ScopeItem;
import com.taobao.alijk.business.out.ScopeItemTemplate;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.utils.JKHexUtil;
import com.taobao.android.task.Coordinator;
import com.taobao.diandian.filecache.FileCache;
import com.taobao.diandian.filecache.FileDir;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.mobile.dipei.zipttid.StringXOR;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class MerchantSettleCacheImpl implements IRemoteBusinessRequestListener {
	/**
	 * Prefix of the cache file name; getCacheFileName appends the user id and hex-encodes the
	 * result, so each logged-in user reads and writes a separate file.
	 */
	public static final String FILE_NAME = "purchaser_info_t";
	public static final String CACHE_DIR_NAME = "local_cache";
	private static final String TAG = "MerchantSettleCacheImpl";
	/**
	 * Set from the start of a read until readDataSuccess or readDataError answers the queue; while
	 * it is set, further readData calls only add their callback.
	 */
	private boolean isReading = false;
	private PurchaserInfoOutData mPurchaserInfo;
	private SettleDataTemplateOutData mTemplateInfo;
	/**
	 * Callbacks waiting on the current read; readDataSuccess and readDataError answer every entry
	 * and then clear the list together.
	 */
	private List<CallBack> mCallBackList;
	private static MerchantSettleCacheImpl mInstance;
	private RemoteBusiness mRequester;
	private MerchantSettleBusiness mBusiness;
	private FileDir mFileCache;
	/**
	 * Together with needSaveAgain this keeps at most one background write in flight; a save
	 * requested during a write is remembered, not started.
	 */
	private boolean saveRunning = false;
	private boolean needSaveAgain = false;
	/**
	 * Passed to StringXOR for both encoding and decoding; files written with one value read back
	 * only with the same value.
	 */
	private static final String ENCRYPT_KEY = "s_cache";

	/**
	 * Pairs a caller's tag, which readDataSuccess uses to filter the template, with the callback
	 * that receives the result.
	 */
	private class CallBack {
		String tag;
		ReadDataCallBack callback;

		public CallBack(String tag, ReadDataCallBack callback) {
			this.tag = tag;
			this.callback = callback;
		}
	}

	/**
	 * Runs on a Coordinator thread, so it touches no shared fields and hands its result back only
	 * by posting it on EventBus.
	 */
	private class ReadRunnable implements Runnable {
		String jsonData = null;
		public ReadRunnable(String incomeData) {
			jsonData = incomeData;
		}
		@Override
		public void run() {
			PurchaserInfoOutData fileObj = readCacheObj();
			PurchaserInfoOutData incomeObj = null;
			if (!TextUtils.isEmpty(jsonData)) {
				try {
					// Text that is not a purchaser's JSON is read as no incoming data.
					incomeObj = JSON.parseObject(jsonData, PurchaserInfoOutData.class);
				} catch (Exception e) {
					TaoLog.Loge(TAG, "-------------------- income parse error");
				}
			}
			PurchaserInfoOutData resultData = null;
			// The stored object wins: when both exist, only regInfo and purchaserId come from the
			// incoming data, and the rest of the stored object is kept.
			if (fileObj != null) {
				if (incomeObj != null) {
					fileObj.regInfo = incomeObj.regInfo;
					fileObj.purchaserId = incomeObj.purchaserId;
				}
				resultData = fileObj;
			} else {
				if (incomeObj != null) {
					resultData = incomeObj;
					// Fresh server data has its selection state cleared before use; a qualification
					// section or scope list sent as null is read as an empty one.
					if (resultData.qualificationInfo == null) {
						resultData.qualificationInfo = new QualificationInfo();
					}
					if (resultData.qualificationInfo.scopeList == null) {
						resultData.qualificationInfo.scopeList = new ArrayList<ScopeItem>();
					}
					for (ScopeItem scope : resultData.qualificationInfo.scopeList) {
						scope.resetSelected();
					}
				} else {
					// With neither a stored nor an incoming purchaser, an empty object is posted
					// so readDataSuccess still gets non-null data.
					resultData = new PurchaserInfoOutData();
				}
			}
			// The post reaches onEventMainThread, which stores the result and checks whether the
			// template has also arrived.
			EventBus.getDefault().post(resultData);
		}
	}

	private MerchantSettleCacheImpl() {
		// If the first lookup returns null the second flag is tried; if both are null, mFileCache
		// stays null and reads return null while writes do nothing.
		mFileCache = FileCache.getInsatance(GlobalConfig.getApplication()).getFileDirInstance(CACHE_DIR_NAME, true);
		if (mFileCache == null) {
			mFileCache = FileCache.getInsatance(GlobalConfig.getApplication()).getFileDirInstance(CACHE_DIR_NAME, false);
		}
		if (mFileCache != null) {
			mFileCache.init(null, null);
			mFileCache.setCapacity(2000);
			TaoLog.Logi(TAG, "cache dir path:" + mFileCache.getDirPath());
		}

		mCallBackList = new ArrayList<CallBack>();
		// Registered once for the singleton's lifetime; after a login success the next readData
		// requests the template again and reloads the purchaser from the new user's file.
		LoginBroadcastHelper.registerLoginReceiver(GlobalConfig.getApplication().getApplicationContext(), new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					TaoLog.Logi(TAG, "loginReceiver onReceive action: " + action);
					LoginAction loginAction = LoginAction.valueOf(action);
					if (loginAction != null) {
						/* 通知登录成功后，需要清空数据 */
						if (loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
							mTemplateInfo = null;
							mPurchaserInfo = null;
						}
					}
				}
			}
		});
	}

	/**
	 * Synchronized so concurrent first calls build only one instance and register only one login
	 * receiver.
	 */
	public static synchronized MerchantSettleCacheImpl getInstance() {
		if (mInstance == null) {
			mInstance = new MerchantSettleCacheImpl();
		}
		return mInstance;
	}

	/**
	 * The tag is the eid used to filter the template, and incomeData is purchaser JSON to merge
	 * with the stored copy; a null callback is rejected before anything is queued.
	 */
	public void readData(String tag, String incomeData, ReadDataCallBack callback) {
		if (callback == null) {
			TaoLog.Loge(TAG, "callback is null");
			return;
		} else {
			mCallBackList.add(new CallBack(tag, callback));
		}

		// A call made during a read starts nothing new; its callback is answered with the same
		// loads but filtered by its own tag.
		if (isReading) {
			TaoLog.Logw(TAG, "read data is already running");
		} else {
			isReading = true;
			TaoLog.Logi(TAG, "start read data...");
			/* 1.request template data */
			if (mTemplateInfo == null) {
				requestTemplateInfo();
			}

			/* 2.load local data and incomming data, and merge the data. */
			readPurchaserInfo(incomeData);
		}
	}

	/**
	 * Builds the JSON for submission. It needs a prior successful read, because mPurchaserInfo is
	 * dereferenced without a null check. When both sections are there, the invoice title is
	 * overwritten with the basic-info name on the shared invoiceInfo object, so the cached data
	 * changes too.
	 */
	public String getCommitData() {
		PurchaserInfoOutData resultData = new PurchaserInfoOutData();
		// Nulled so these fields stay out of the JSON that fastjson writes, which by default omits
		// null fields.
		resultData.regInfo = null;
		resultData.uicId = null;
		resultData.purchaserId = mPurchaserInfo.purchaserId;
		resultData.basicInfo = mPurchaserInfo.basicInfo;
		resultData.deliverInfo = mPurchaserInfo.deliverInfo;
		resultData.invoiceInfo = mPurchaserInfo.invoiceInfo;
		if (resultData.invoiceInfo != null && mPurchaserInfo.basicInfo != null) {
			resultData.invoiceInfo.invoiceTitle = mPurchaserInfo.basicInfo.name;
		}
		resultData.qualificationInfo = new QualificationInfo();
		resultData.qualificationInfo.status = null;
		if (mPurchaserInfo.basicInfo != null && mTemplateInfo != null) {
			List<EntQualificationListItem> resultList = new ArrayList<EntQualificationListItem>();
			// Only qualifications that the template lists for this eid and license setting, and
			// that have a non-empty imgList, are submitted.
			List<EntQualificationItemTemplate> templateList = mTemplateInfo.getEntAllQualificationListThreeInOne(mPurchaserInfo.basicInfo.eid, mPurchaserInfo.basicInfo.licenseInOne);
			for (EntQualificationItemTemplate template : templateList) {
				EntQualificationListItem item = mPurchaserInfo.qualificationInfo.getEntQualificationItem(template.typeId);
				if (item != null && !TextUtils.isEmpty(item.imgList)) {
					resultList.add(item);
				}
			}
			resultData.qualificationInfo.entQualificationList = resultList;
		}

		// Only selected scopes are sent; each one is a copy, so clearing isSelected keeps the flag
		// out of the JSON without changing the cached scope.
		for (ScopeItem scope : mPurchaserInfo.qualificationInfo.scopeList) {
			if (scope.isSelected) {
				ScopeItem item = scope.copy();
				item.isSelected = null;
				resultData.qualificationInfo.scopeList.add(item);
			}
		}
		String commitData = JSON.toJSONString(resultData);
		TaoLog.Logi(TAG, "commit data=" + commitData);
		return commitData;
	}

	/**
	 * Replaces the cached purchaser and calls resetSelected on every scope before writing, so the
	 * written object carries reset selection state.
	 */
	public void savePurchaserInfo(PurchaserInfoOutData purchaserInfoOutData) {
		TaoLog.Logi(TAG, "save cache from call");
		mPurchaserInfo = purchaserInfoOutData;
		for (ScopeItem scope : mPurchaserInfo.qualificationInfo.scopeList) {
			scope.resetSelected();
		}
		save();
	}

	public void save() {
		TaoLog.Logi(TAG, "save cache from auto cache");
		saveToFile();
	}

	/**
	 * Example: save A starts a write; saves B and C during that write only set needSaveAgain;
	 * saveFinish then writes once more with whatever mPurchaserInfo holds, so B and C cost one
	 * write.
	 */
	private void saveToFile() {
		if (saveRunning) {
			needSaveAgain = true;
			TaoLog.Logw(TAG, "save data is running");
		} else {
			needSaveAgain = false;
			// With no purchaser or empty JSON no write starts, and saveRunning stays false.
			if (mPurchaserInfo != null) {
				String cacheData = JSON.toJSONString(mPurchaserInfo);
				if (!TextUtils.isEmpty(cacheData)) {
					// Set only when a write starts: saveFinish, which clears it, comes from that write.
					saveRunning = true;
					writeStringToFile(getCacheFileName(), cacheData);
				}
			}
		}
	}

	/**
	 * Posted to the main looper after each background write attempt, whether the write succeeded
	 * or threw.
	 */
	public void saveFinish() {
		saveRunning = false;
		if (needSaveAgain) {
			TaoLog.Logi(TAG, "save cache from cycles");
			saveToFile();
		}
	}

	private void requestTemplateInfo() {
		if (mBusiness == null) {
			mBusiness = new MerchantSettleBusiness();
			mBusiness.setRemoteBusinessRequestListener(this);
		}
		// Any request still held is cancelled before a new one starts, so mRequester holds at most
		// one template request.
		if (mRequester != null) {
			mRequester.cancelRequest();
			mRequester = null;
		}
		mRequester = mBusiness.getRegisterCommonInfo();
	}

	/**
	 * Returns without doing anything until both template and purchaser are present, leaving
	 * isReading set and the callbacks queued for the other arrival.
	 */
	private void readDataSuccess() {
		if (mTemplateInfo != null && mPurchaserInfo != null) {
			for (CallBack callBack : mCallBackList) {
				if (callBack.callback != null) {
					SettleDataTemplateOutData resultData = mTemplateInfo;
					/* without a tag the data is handed over unfiltered */
					if (!TextUtils.isEmpty(callBack.tag)) {
						// With a tag, the purchaser's qualification list is rebuilt in template
						// order with names from the template, and items whose template needs no
						// validity get the long-term date; this rewrites the shared
						// mPurchaserInfo, so in memory the last tag served wins.
						List<EntQualificationItemTemplate> entAllQualificationList = mTemplateInfo.getEntAllQualificationList(callBack.tag);
						List<EntQualificationListItem> resultList = new ArrayList<EntQualificationListItem>();
						for (EntQualificationItemTemplate template : entAllQualificationList) {
							EntQualificationListItem item = mPurchaserInfo.qualificationInfo.getEntQualificationItem(template.typeId);
							item.name = template.name;
							if (!template.needValidity) {
								item.validityDate = SettleConstants.LONG_TERM_VALIDATE_DATE;
							}
							resultList.add(item);
						}
						mPurchaserInfo.qualificationInfo.entQualificationList = resultList;

						List<ScopeItem> scopeList = new ArrayList<ScopeItem>();
						List<ScopeItemTemplate> scopeTemplateList = mTemplateInfo.getScopeList(callBack.tag);
						// The scope list is replaced only when the template has scopes for this
						// tag; otherwise the earlier list is left as it was.
						if (scopeTemplateList != null) {
							for (ScopeItemTemplate scopeTemplate : scopeTemplateList) {
								ScopeItem scopeItem = mPurchaserInfo.qualificationInfo.getScopeItem(scopeTemplate.scopeId);
								scopeItem.scopeName = scopeTemplate.scopeName;
								scopeList.add(scopeItem);
								List<EntQualificationListItem> scopeQualificationList = new ArrayList<EntQualificationListItem>();
								for (EntQualificationItemTemplate template :scopeTemplate.categoryQualificationList) {
									EntQualificationListItem item = scopeItem.getEntQualificationItem(template.typeId);
									item.name = template.name;
									scopeQualificationList.add(item);
								}
								scopeItem.categoryQualificationList = scopeQualificationList;
							}
							mPurchaserInfo.qualificationInfo.scopeList = scopeList;
						}
					}
					callBack.callback.onSuccess(resultData, mPurchaserInfo);
				}
			}
			mCallBackList.clear();
			isReading = false;
		}
	}

	/**
	 * Every queued callback gets the same message and the read ends, so the next readData starts
	 * over; mTemplateInfo stays null and is requested again then.
	 */
	private void readDataError(String errorMsg) {
		TaoLog.Loge(TAG, "readDataError:" + errorMsg);
		for (CallBack callBack : mCallBackList) {
			if (callBack.callback != null) {
				callBack.callback.onError(errorMsg);
			}
		}
		mCallBackList.clear();
		isReading = false;
	}

	/**
	 * A purchaser already in memory is reused; otherwise the subscription is made before the task
	 * starts, so the posted result cannot arrive before registration.
	 */
	private void readPurchaserInfo(String jsonData) {
		if (mPurchaserInfo != null) {
			readDataSuccess();
		} else {
			EventBus.getDefault().register(this);
			Coordinator.execute(new ReadRunnable(jsonData));
		}
	}

	public void onEventMainThread(PurchaserInfoOutData purchaserInfo) {
		// Unregistering first makes each subscription receive exactly one result per read.
		EventBus.getDefault().unregister(this);
		mPurchaserInfo = purchaserInfo;
		readDataSuccess();
	}

	@Override
	public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
		// Request types other than the template call on this listener are ignored.
		if (requestType == MerchantSettleBusiness.t_GET_REGISTER_COMMON_INFO) {
			// Clearing mRequester means the next template request has nothing to cancel.
			mRequester = null;
			readDataError(mtopResponse.getRetMsg());
			TaoLog.Loge(TAG, "request template error:" + mtopResponse.getRet());
		}
	}

	@Override
	public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
		if (requestType == MerchantSettleBusiness.t_GET_REGISTER_COMMON_INFO) {
			printLog("request template success: ", data);
			mRequester = null;
			// A null reply counts as an error and ends the read with a fixed message, so callbacks
			// never receive a null template.
			if (data == null) {
				readDataError("服务器错误");
			} else {
				mTemplateInfo = (SettleDataTemplateOutData) data;
				readDataSuccess();
			}
		}
	}

	private String getCacheFileName() {
		// Example: user id "42" gives "purchaser_info_t42", whose bytes JKHexUtil turns into a hex
		// string used as the file name.
		String fileName = FILE_NAME + Login.getUserId();
		return JKHexUtil.bytesToHexString(fileName.getBytes());
	}

	/**
	 * Skips silently when there is no cache dir or file name; otherwise encoding and writing
	 * happen on a background thread, and saveFinish is posted even when the write throws.
	 */
	private void writeStringToFile(final String fileName, final String data) {
		if (mFileCache == null || TextUtils.isEmpty(fileName)) {
			return;
		}
		TaoLog.Logd(TAG, "writeStringToFile:" + data);
		Coordinator.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String encodeString = StringXOR.encode(data, ENCRYPT_KEY);
					mFileCache.write(fileName, ByteBuffer.wrap(encodeString.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					TaoLog.Loge(TAG, "-------------------- save error");
				}
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						saveFinish();
					}
				});
			}
		});
	}

	/**
	 * Parse failures are caught and give null, which ReadRunnable treats as no stored purchaser.
	 */
	private PurchaserInfoOutData readCacheObj() {
		String cacheData = readStringFromFile(getCacheFileName());
		PurchaserInfoOutData result = null;
		try {
			result = JSON.parseObject(cacheData, PurchaserInfoOutData.class);
		} catch (Exception e) {
			e.printStackTrace();
			TaoLog.Loge(TAG, "-------------------- parse error");
		}
		return result;
	}

	/**
	 * Reverses writeStringToFile by turning the raw bytes into a string and decoding it with the
	 * same key; the result is null without a cache dir, without a file, or after an exception.
	 */
	private String readStringFromFile(final String fileName) {
		String result = null;
		if (mFileCache != null && !TextUtils.isEmpty(fileName)) {
			try {
				byte[] bytes = mFileCache.read(fileName);
				if (bytes != null) {
					String encodeString = new String(bytes);
					result = StringXOR.decode(encodeString, ENCRYPT_KEY);
				}
			} catch (Exception e) {
				e.printStackTrace();
				TaoLog.Loge(TAG, "-------------------- read error");
			}
			TaoLog.Logi(TAG, "readStringFromFile:" + result);
		}
		return result;
	}

	/**
	 * Serializes only for the log line; if serialization fails or data is null, the log shows the
	 * prefix followed by "null".
	 */
	private void printLog(String pre, Object data) {
		String parsedData = null;
		if (data != null) {
			try {
				parsedData = JSON.toJSONString(data);
			} catch (Exception e) {
				e.printStackTrace();
				TaoLog.Loge(TAG, "printLog parse Exception:" + e.getMessage());
			}
		}
		TaoLog.Logi(TAG, pre + parsedData);
	}

	/**
	 * Exactly one of the two methods is called per queued callback; on success with a tag, the
	 * purchaser's lists already follow that tag's template.
	 */
	public interface ReadDataCallBack {
		public void onSuccess(SettleDataTemplateOutData templateInfo, PurchaserInfoOutData purchaserInfo);
		public void onError(String errorMsg);
	}

}
