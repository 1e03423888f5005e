/*
 * Sends readings and authentication requests to the cloud as HTTP POSTs through xUtils HttpUtils.
 * authenticate posts a signed device request, and AuthCallback stores the reply through SugarDao.
 * uploadData needs those stored tokens: the access token goes in the signed header, and the
 * session key encrypts the readings that buildGlucoseJson serializes. AuthCallback and
 * UploadCallback handle the replies asynchronously.
 */
package com.dortano.sync;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dortano.bluetooth.AppConfig;
import com.dortano.bluetooth.BluetoothConnectionManager;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.AesUtils;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SignatureUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtils {
	// The cloud's base URL; the system property dortano.sync.host points it elsewhere (tests: a loopback stand-in).
	static String host() {
		// Read on each call rather than cached, so a property set at runtime applies to the next
		// request.
		return System.getProperty("dortano.sync.host", "http://sdk.cloud-service.example:5000");
	}

	/**
	 * Posts the readings as one encrypted batch. UploadCallback keeps the same list, so a "00"
	 * reply flags exactly these items. SugarDao.getAuthTokens must already return a row, because
	 * both the header token and the encryption key come from it.
	 */
	public static <T> void uploadData(final ArrayList<T> list) {

		HttpUtils httpClient = new HttpUtils();
		String path = host() + "/SDK/v1/sendData";

		RequestParams params = new RequestParams();
		long timeStamp = System.currentTimeMillis();
		String randomNumber = SignatureUtil.randomString(timeStamp, 16);

		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode", "1");

		try {
			JSONObject postJson = new JSONObject();
			JSONObject head = new JSONObject();
			head.put("timeStamp", timeStamp + "");
			head.put("randomNumber", randomNumber);
			head.put("accessKey", AppConfig.accessKey);
			head.put("phoneId", SN_MainHandler.IMEI);
			String[] authTokens = SugarDao.getAuthTokens();
			head.put("accessToken", authTokens[0]);

			// The signed string is built from the same five values placed in the header, then
			// signed with AppConfig.secretKey, which itself is not put in the request.
			String baseStr = SignatureUtil.joinSorted(timeStamp + "", randomNumber, authTokens[0], AppConfig.accessKey, SN_MainHandler.IMEI);
			String signature = SignatureUtil.hmacSha256(AppConfig.secretKey, baseStr);
			head.put("signature", signature);

			postJson.put("head", head);
			postJson.put("reservedCode", "00");
			postJson.put("msgData", buildGlucoseJson(list));

			String postData = postJson.toString();
			params.setBodyEntity(new StringEntity(postData, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(HttpMethod.POST, path, params, new UploadCallback(list));

	}

	public static void authenticate(Integer resultCode) {

		HttpUtils httpClient = new HttpUtils();
		String path = host() + "/SDK/v1/getSDKAuth";

		RequestParams params = new RequestParams();
		long timeStamp = System.currentTimeMillis();
		String randomNumber = SignatureUtil.randomString(timeStamp, 16);

		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode", "1");
		// The connected device's Bluetooth address with colons removed, which is the same form
		// used for deviceId in uploaded readings.
		String deviceId = BluetoothConnectionManager.getDevice().getAddress().replace(":", "");
		String deviceType = "1";

		String baseStr = SignatureUtil.joinSorted(timeStamp + "", randomNumber, deviceId, deviceType, AppConfig.accessKey, SN_MainHandler.IMEI);
		try {
			String signature = SignatureUtil.hmacSha256(AppConfig.secretKey, baseStr);

			JSONObject postJson = new JSONObject();
			postJson.put("timeStamp", timeStamp + "");
			postJson.put("randomNumber", randomNumber);
			postJson.put("deviceId", deviceId);
			postJson.put("deviceType", deviceType);
			postJson.put("accessKey", AppConfig.accessKey);
			postJson.put("phoneId", SN_MainHandler.IMEI);
			postJson.put("signature", signature);
			String postData = postJson.toString();
			params.setBodyEntity(new StringEntity(postData, "UTF-8"));

			LogUtil.log("AuthenticateUtils", postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// resultCode travels to AuthCallback, which reports it only after the token is stored.
		httpClient.send(HttpMethod.POST, path, params, new AuthCallback(resultCode));

	}

	/**
	 * Serializes the list to JSON and AES-encrypts it with the stored session key; returns null if
	 * building the JSON or encrypting it fails. The branch is chosen by the first element's type,
	 * so the list must be non-empty and hold one type.
	 */
	private static <T> String buildGlucoseJson(ArrayList<T> list) {
		JSONObject json;
		JSONObject glucoseData;
		JSONArray array = null;
		try {
			json = new JSONObject();
			json.put("glucoseDataCount", list.size() + "");
			array = new JSONArray();
			if (list.get(0) instanceof BloodSugarData) {
				for (int i = 0; i < list.size(); i++) {
					glucoseData = new JSONObject();
					BloodSugarData bloodSugarData = (BloodSugarData) list.get(i);
					glucoseData.put("deviceId", BluetoothConnectionManager.getDevice().getAddress().replace(":", ""));
					glucoseData.put("unit", "1");
					float bloodSugarValue = bloodSugarData.getBloodSugarValue();
					// Locale.US keeps a dot as the decimal separator whatever the device locale,
					// and two places are always shown, so 5.6 becomes "5.60".
					DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
					String tmpData = df.format(bloodSugarValue);
					glucoseData.put("result", tmpData);
					glucoseData.put("deviceType", "1");
					glucoseData.put("foodStatus", "1");
					// testTime is in whole seconds: 1234567 ms becomes "1234".
					glucoseData.put("testTime", bloodSugarData.getCreatTime().getTime() / 1000 + "");
					glucoseData.put("isHistoricalData", bloodSugarData.getIsHistory());

					array.put(i, glucoseData);
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					BloodSugarRecord bloodSugarData = (BloodSugarRecord) list.get(i);
					glucoseData = new JSONObject();
					glucoseData.put("deviceId", bloodSugarData.getMacAddress().replace(":", ""));
					glucoseData.put("unit", "1");

					DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
					// Stored values are text, so they are parsed back to a number before the same
					// two-place formatting.
					String tmpData = df.format(Double.valueOf(bloodSugarData.getBloodSugarValue()));
					glucoseData.put("result", tmpData);
					glucoseData.put("deviceType", "1");
					glucoseData.put("foodStatus", "1");
					glucoseData.put("testTime", bloodSugarData.getCreatTime().getTime() / 1000 + "");
					glucoseData.put("isHistoricalData", bloodSugarData.getHistoryFlag());

					array.put(i, glucoseData);
				}

			}
			json.put("glucoseDatas", array);
			String glucoseStr = json.toString();
			String aesKey = SugarDao.getAuthTokens()[1];
			try {
				return AesUtils.encrypt(glucoseStr, aesKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
