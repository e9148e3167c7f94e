/*
 * Holds four nested listener interfaces: one receives a View, one a Bundle on completion or on
 * error, one a View with input text, and one a flag saying whether GPS data arrived.
 */
package net.calretor.framework.app.interfaces;

import android.os.Bundle;
import android.view.View;

public class Callback {
	/**
	 * ダイアログ等に利用する単純なインターフェース
	 * 
	 */
	public static interface OnDialogResult {

		public void result(View v);

	}

	public static interface RequestCallback {
		public void complete(Bundle bundle);
		public void errord(Bundle bundle);
	}
	
	public static interface OnDialogInit {
		public void init(View v, String inputText);
	}
	

	public static interface GpsReceiveCallback {

		/**
		 * GPS位置情報取得院の処理
		 * @param isReceivedGpsData
		 */
		public void received(boolean isReceivedGpsData);
	}
}
