/*
 * Wraps an org.json object and reads values by key, turning most lookup failures into a fallback
 * value instead of an exception: null for strings, 0 for numbers, -1 for array lengths. The text
 * constructor or setParam parses the root once. The string and number getters then read that root
 * through getJSONParam, which also tolerates an empty root.
 */
package jp.co.bririnix.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParam {
	private JSONObject rootObject = null;

	static final int RESPOND_FLAG_NONE            = -1;
	static final int RESPOND_FLAG_NG              = 0x00;
	static final int RESPOND_FLAG_OK              = 0x01;

    //デフォルトコンストラクタ
    public JSONParam(){
        
    }
    public JSONParam(String jsonText){
        setParam(jsonText);
    }
    public JSONParam(JSONObject jsonObj){
		if ( rootObject != null ) {
			rootObject = null;
		}
		rootObject = jsonObj;
    }
    
    /**
     * Returns false when the text isn't a JSON object, for example "[1]" or "abc". The root is
     * then left null, so the string getters return null.
     */
    public boolean setParam(String jsonText){
        boolean ret = true;

        try {
			if ( rootObject != null ) {
				rootObject = null;
			}
			rootObject = new JSONObject(jsonText);
		} catch (JSONException e) {
			ret = false;
		}
        return ret;
    }

	public JSONObject getJSONObject(String keyStr) {
		JSONObject ret = null;

		try {

			ret = rootObject.getJSONObject(keyStr);
		}
		catch(JSONException e) {
			ret = null;
		}

		return ret;
	}


	private String getJSONParam(String keyStr) {
		return getJSONParam(rootObject, keyStr);
	}

	/**
	 * getString also turns non-string values into text; for example, {"pushId":12} gives "12". A
	 * missing key returns null.
	 */
	private String getJSONParam(JSONObject jObj, String keyStr) {
		String ret = null;

		//オブジェクトが空のとき、クラッシュするので判定
		if(jObj!=null)
		{
			try {
				ret = jObj.getString(keyStr);
			}catch(JSONException e) {
				ret = null;
			}
		}


		return ret;
	}
	
    //レスポンス値を数値型で取得
    public int getResponseInteger(String keyStr) {

		// Missing keys and non-integers both give 0: "12" gives 12, but "1.5" or an absent key
		// gives 0, so a result of 0 can't tell these cases apart.
		String data = getJSONParam(rootObject, keyStr);
		int ret = 0;
		try{
			ret = Integer.parseInt(data);
		}catch(Exception e) {
		}
        return ret;
    }
    
	//レスポンス値を16進数の数値型で取得(直値）
	public int getResponseHexInteger(String keyStr) {
		// Integer.decode reads a radix prefix: "0x1F" and "#1F" give 31, "017" gives 15 as octal,
		// and "42" stays 42. Anything else gives 0.
		String data = getJSONParam(rootObject, keyStr);
		int ret = 0;
		try{
			ret = Integer.decode(data);
		}catch(Exception e) {
		}
		return ret;
	}

    public String getResponseData(String keyStr) {
		return getJSONParam(rootObject, keyStr);
	}

	//レスポンス値をJSON配列から取得
	public String getResponseData(String arrayStr, int id, String keyStr) {
		// For example, {"items":[{"id":"a"}]} with ("items", 0, "id") gives "a". A wrong array
		// name or an out-of-range index leaves pData null, so the result is null.
		JSONObject pData = null;
		try{
			JSONArray pDataArray = rootObject.getJSONArray(arrayStr);
			pData = pDataArray.getJSONObject(id);
		}catch(JSONException e) {
		}
		return getJSONParam(pData, keyStr);
	}

	//配列の長さを取得
	public int getResponseArrayLength(String arrayStr)
	{
		// -1 means there is no root or no array under that key, which sets it apart from 0 for an
		// empty array.
		int ret = -1;
		if ( rootObject != null ) {

			try {
				JSONArray pData = rootObject.getJSONArray(arrayStr);
				ret = pData.length();
			}catch(JSONException e) {
				ret = -1;
			}
		}
		return ret;
	}
}
