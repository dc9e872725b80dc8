// Stand-in for the maker's billing library (called members only): see GooglePay.java.
package com.framework.pay;

import java.util.ArrayList;

public interface OnPayListener {
    void onPaySuccess(int type, String orderTransaction);

    void onPayFailed(int type, String msg);

    void onPayCancel();

    void onRequestProducts(ArrayList<String> data);

    void onSeverConfigDataFailed(String code, String msg);

    void onSeverConfigDataSuccess(String res);

    void onQueryOwnedProducts(ArrayList<String> products);
}
