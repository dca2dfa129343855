/*
 * Keeps a lazily created singleton, built with double-checked locking on a volatile field, that
 * caches a "gaid" string. The getter returns "" unless aa_2.XT().mZB("gaid") is true; otherwise it
 * returns the cache or fills it from kbJ_2.Qr(aa_2.Qr()).ZpL. The instance setter changes only the
 * cache, while the static Qr(String) passes non-empty values to kbJ_2 without touching the cache.
 */
package com.com.bytedance.overseas.sdk.ZpL;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.aa_2;
import com.bytedance.sdk.openadsdk.core.kbJ_2;

public class Qr {

	private String Qr = "";
	private static volatile Qr ZpL;

	private Qr() {
	};

	public static Qr Qr() {
		if (ZpL == null) {
			synchronized (Qr.class) {
				if (ZpL == null) {
					ZpL = new Qr();
				}
			}
		}
		return ZpL;
	}

	public void ZpL(String gaid) {
		this.Qr = gaid;
	}
	
	public String ZpL() {
	    if (!aa_2.XT().mZB("gaid")) {
	        return "";
	    } else {
	        if (!TextUtils.isEmpty(Qr)) {
	            return Qr;
	        } else { 
	            // An empty cache is looked up again on every call until the lookup returns a
	            // non-empty value.
	            return Qr = kbJ_2.Qr(aa_2.Qr()).ZpL("gaid", "");
	        }
	    }
	}

	public static void Qr(String gaid) {
	    if (!TextUtils.isEmpty(gaid)) {
	        kbJ_2.Qr(aa_2.Qr()).Qr("gaid", gaid);
	    }
	}
}
