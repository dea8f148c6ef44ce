/*
 * A ProxyCacheException4 subtype that adds no state and only passes a message, a cause or both to
 * its parent's constructors.
 */
package com.renvozo.openad.ads.reward.module.videocache.library;

public class ProxyCacheException3 extends ProxyCacheException4 {

	private static final long serialVersionUID = -3733307563115619302L;

	public ProxyCacheException3(String detailMessage) {
		super(detailMessage);
	}

	public ProxyCacheException3(String message, Throwable cause) {
		super(message, cause);
	}

	public ProxyCacheException3(Throwable cause) {
		super(cause);
	}

}
