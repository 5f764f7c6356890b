/*
 * Starts the unit by passing a new boot instance to Simplex's main.
 */
package jp.dralefen.whitecanvas;

import jp.common.Simplex;

public class boot extends Simplex {
	
	public static void main(String[] args) {

		boot util = new boot();
		// Simplexの起動処理に委ねる
		main(util);
	}


}
