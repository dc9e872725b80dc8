/*
 * Connects the game layer to the GooglePay SDK. Calls here start SDK work: init, config fetch,
 * local price lookup, owned-product query, purchase and consume. Results come back later through
 * the listener registered in setPayLisenter, which forwards each event to LuaHelper.callSDKMethod
 * under a fixed event name. initPaySdk must run before a purchase, because the purchase call reads
 * the static activity it stores. Shared state is the last product list seen and a retry counter
 * for the server config fetch.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.internal.Product;
import com.google.gson.Gson;

import java.util.ArrayList;

public class GooglePayBridge {

	/**
	 * Set only by initPaySdk and read by purchaseProductWithIndentifier.
	 */
	public static Activity activity;
	private static String localPriceData;
	private static int reRequestServerDataCount;

	public GooglePayBridge() {
	}

	public static void initPaySdk(Activity activity) {
		GooglePayBridge.activity = activity;
		GooglePay.initPaySDK(activity);
	}

	/**
	 * Only starts the fetch and always returns null. The config arrives later through
	 * onSeverConfigDataSuccess or onSeverConfigDataFailed.
	 */
	public static String getPayConfig() {
		GooglePay.requestServerData();
		return null;
	}

	public static void purchaseProductWithIndentifier(String identifier, String playerLevel, String vipLevel, String playerName, String playerEntityId, String groupName) {
		try {
			GooglePay.payForProductWithId(activity,identifier,groupName);
		} catch (Exception e) {
		}
	}

	public static void useCnServer() {
	}

	public static void searchAllProduct(){

		// The query runs on a new thread, so this returns at once. The results arrive through
		// onQueryOwnedProducts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GooglePay.queryOwnedProducts();
			}
		}).start();

	}

	//注册谷歌支付监听回调
	public static void setPayLisenter(){

		GooglePay.setPayListener(new OnPayListener() {
			@Override
			public void onPaySuccess(int type,String orderTransaction) {
				LuaHelper.callSDKMethod("onPurchaseComplete",orderTransaction);
			}

			@Override
			public void onPayFailed(int type, String msg) {
				LuaHelper.callSDKMethod("onPurchaseFail",msg);
			}

			@Override
			public void onPayCancel() {
				LuaHelper.callSDKMethod("onPurchaseCancel","");
			}

			@Override
			public void onRequestProducts(ArrayList<String> data) {
				if(data != null && !data.isEmpty()) {
					// Kept so getMoneyLocalData can return it. A null or empty list leaves the
					// previous value, which stays null until the first non-empty list.
					localPriceData = data.toString();
					LuaHelper.callSDKMethod("onRequestProductsComplete", localPriceData);
				}
			}

			@Override
			public void onSeverConfigDataFailed(String code, String msg) {
				LuaHelper.callSDKMethod("onPurchaseConfigDataFailed", code);
				// The counter is reset only on success. After the first failure, failures 1 to 3
				// each post a retry 3 s later and failure 4 does not. Later failures keep the
				// counter above 3 until a success resets it.
				reRequestServerDataCount ++;
				if(reRequestServerDataCount <= 3){
					new Handler(Looper.getMainLooper()).postDelayed(() -> GooglePay.requestServerData(), 1000 * 3);
				}
			}

			@Override
			public void onSeverConfigDataSuccess(String res) {
				reRequestServerDataCount = 0;
				LuaHelper.callSDKMethod("onPurchaseConfigDataSucess",res);
			}

			@Override
			public void onQueryOwnedProducts(ArrayList<String> products) {
				if(products != null && !products.isEmpty()) {
					LuaHelper.callSDKMethod("onSearchProduct",products.toString());
				}
			}


		});

	}

	private static void loadProductsLocalPrice(String priceData) {
		if (TextUtils.isEmpty(priceData)) {
			return;
		}
		try {
			// Malformed JSON or a price that Double.valueOf cannot parse lands in the catch below
			// and is printed. In that case no product request is made.
			GoogleProductInfo productInfo = new Gson().fromJson(priceData, GoogleProductInfo.class);
			ArrayList<Product> list = new ArrayList<Product>();
			for (GoogleProduct info : productInfo.inAppProductInfo) {
				list.add(new Product(info.name, info.shopItemId, info.payId,info.consumable, Double.valueOf(info.price)));
			}
			GooglePay.requestGoogleProducts(list, productInfo.groupIndex);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getShopMoneyLocal(String priceData) {
		loadProductsLocalPrice(priceData);
	}

	public static String getMoneyLocalData() {
		return localPriceData;
	}

	public static void setPayProcessComplete(String purchaseToken,boolean isConsumable) {
		GooglePay.consumePurchase(purchaseToken);
	}

	public static boolean supportSubs() {
		return GooglePay.supportSubs();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public static void destroy() {
	}
}
