package com.qihoo.padbrowser;

import com.qihoo.padbrowser.dialogs.Destroyable;

import java.util.ArrayList;

/**
 * Keeps what must be released when the main activity is destroyed.
 */
public class ActivityListenerHub {
	private static ActivityListenerHub instance;
	private final ArrayList<Destroyable> destroyables = new ArrayList<Destroyable>();

	public static synchronized ActivityListenerHub getInstance() {
		if (instance == null) {
			instance = new ActivityListenerHub();
		}
		return instance;
	}

	public synchronized void register(Destroyable destroyable) {
		if (!destroyables.contains(destroyable)) {
			destroyables.add(destroyable);
		}
	}

	/**
	 * Releases everything registered so far, in the order of registration, and forgets it.
	 */
	public void releaseAll() {
		ArrayList<Destroyable> list;
		synchronized (this) {
			list = new ArrayList<Destroyable>(destroyables);
			destroyables.clear();
		}
		for (Destroyable destroyable : list) {
			destroyable.release();
		}
	}
}
