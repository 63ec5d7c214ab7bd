package net.tormera.TayoX.network;

import org.json.JSONObject;

/**
 * 네트워크 요청 결과 콜백
 */
public interface OnNetworkCallback {
  public void onSuccess(JSONObject object);
  public void onFail(String failMessage);
}
